package com.norrolix.common.xml;

/**
 * Hands out the XML reader and writer (both over the JDK's DOM).
 */
public class XMLHandlerFactory {

	private static final XMLReader READER = new XMLReader();
	private static final XMLWriter WRITER = new XMLWriter();

	private XMLHandlerFactory() {
	}

	public static XMLReader getXMLReader() {
		return READER;
	}

	public static XMLWriter getXMLWriter() {
		return WRITER;
	}
}
