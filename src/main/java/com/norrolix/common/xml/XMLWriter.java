package com.norrolix.common.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds DOM documents and writes them to files as indented UTF-8 XML; documents and elements
 * are passed around as Object. Failures are thrown as RuntimeException.
 */
public class XMLWriter {

	/** A new empty DOM Document. */
	public Object createDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new RuntimeException("Cannot create an XML document: " + e.getMessage(), e);
		}
	}

	/** Appends a new element to the parent (the document itself or an element) and returns it. */
	public Object addChildElement(Object parent, String name) {
		Node parentNode = (Node) parent;
		Document document = parentNode instanceof Document ? (Document) parentNode : parentNode.getOwnerDocument();
		Element element = document.createElement(name);
		parentNode.appendChild(element);
		return element;
	}

	public void addAttribute(Object element, String name, String value) {
		((Element) element).setAttribute(name, value == null ? "" : value);
	}

	/** Replaces the element's content with the text; null leaves it empty. */
	public void setElementValue(Object element, String value) {
		((Element) element).setTextContent(value == null ? "" : value);
	}

	public void write(Object document, File file) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource((Document) document), new StreamResult(file));
		} catch (Exception e) {
			throw new RuntimeException("Cannot write the XML file " + file + ": " + e.getMessage(), e);
		}
	}
}
