/*
 * Parses a gateway XML answer into one static DOM document and answers lookups by element name
 * against it. parse must run before any getter, because document stays null until then. Every
 * later getString or getInt reads whichever answer was parsed last.
 */
package com.sydalia.ovx;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Reads the gateway's XML answers: the last one parsed is the one queried. */
public class ParseOVX {

	private static Document document;

	public static void parse(String xml) {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Unreadable gateway answer: " + xml, e);
		}
	}

	/** The text of the first element of that name, or null. */
	public static String getString(String name) {
		NodeList nodes = document.getElementsByTagName(name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	/** The number in the first element of that name, or 0 when there is none. */
	public static int getInt(String name) {
		String value = getString(name);
		// Leading and trailing spaces are trimmed before parsing, so an element holding " 42 "
		// gives 42.
		return value == null ? 0 : Integer.parseInt(value.trim());
	}
}
