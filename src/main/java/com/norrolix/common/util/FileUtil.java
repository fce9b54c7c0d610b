package com.norrolix.common.util;

import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;

/**
 * File helpers: an empty XML file, a file copy and a readable file size.
 */
public class FileUtil {

	private static final String[] SIZE_UNITS = { "KB", "MB", "GB", "TB", "PB", "EB" };

	private FileUtil() {
	}

	/**
	 * Creates the file, with its missing parent folders, holding only an empty root element; an
	 * existing file is left as it is.
	 */
	public static void createXmlFile(String path, String rootElementName) {
		File file = new File(path);
		if (file.exists()) {
			return;
		}
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new RuntimeException("Cannot create the folder " + parent);
		}
		XMLWriter writer = XMLHandlerFactory.getXMLWriter();
		Object document = writer.createDocument();
		writer.addChildElement(document, rootElementName);
		writer.write(document, file);
	}

	/** Copies a file's content to another file, replacing it if it exists. */
	public static void copy(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** A size in bytes for people: "512 B", "1.5 KB", "20.25 MB". */
	public static String getFileSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		double value = size;
		int unit = -1;
		while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("0.##").format(value) + " " + SIZE_UNITS[unit];
	}
}
