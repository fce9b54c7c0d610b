package com.norrolix.common.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads XML files into DOM documents; documents and elements are passed around as Object.
 * Failures are thrown as RuntimeException.
 */
public class XMLReader {

	/** Parses the file into a DOM Document. */
	public Object parse(File file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			return factory.newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new RuntimeException("Cannot read the XML file " + file + ": " + e.getMessage(), e);
		}
	}

	public Object getRootElement(Object document) {
		return ((Document) document).getDocumentElement();
	}

	/** The child elements, in document order (text and comments are left out). */
	public List<Object> getChildNodes(Object element) {
		List<Object> children = new ArrayList<Object>();
		NodeList nodes = ((Node) element).getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				children.add(nodes.item(i));
			}
		}
		return children;
	}

	/** The attribute's value, or null when the element has no such attribute. */
	public String getAttributeValue(Object element, String name) {
		Element el = (Element) element;
		return el.hasAttribute(name) ? el.getAttribute(name) : null;
	}

	public String getElementName(Object element) {
		return ((Element) element).getTagName();
	}

	/** The element's text content. */
	public String getElementValue(Object element) {
		return ((Element) element).getTextContent();
	}
}
