/*
 * Wraps the standard JAXP DOM parser and transformer so callers can build, load and save XML
 * documents and read parts of an element. Each parse makes a fresh factory with default settings.
 * The file and string writers share one transformer setup, so both give indented output. The
 * element helpers look at direct children only and fall back to a default instead of throwing,
 * while the readers and writers pass every exception to the caller.
 */
package com.SoldeBex.Tools;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Reading, writing and walking XML documents (org.w3c.dom). */
public class Tools_XML
{
	public static Document createDocument() throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	public static Document readDocument(String path) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
	}

	public static Document readDocumentFromString(String text) throws Exception
	{
		// The text is read as characters from a StringReader, so an encoding named in its XML
		// declaration does not decide how it is decoded.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
	}

	public static void writeDocumentToFile(Document document, String path) throws Exception
	{
		createTransformer().transform(new DOMSource(document), new StreamResult(new File(path)));
	}

	public static String writeDocumentToString(Document document) throws Exception
	{
		StringWriter writer = new StringWriter();
		// The output is collected in memory and returned whole once the transform ends.
		createTransformer().transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	/** The child elements (direct children only) with the tag name, in document order. */
	public static ArrayList<Element> getChildListWithTagName(Element parent, String tagName)
	{
		ArrayList<Element> list = new ArrayList<Element>();
		// Walks the siblings because getElementsByTagName would also return deeper descendants;
		// text and comment nodes fail the instanceof test.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && ((Element) node).getTagName().equals(tagName))
				list.add((Element) node);
		return list;
	}

	/** The number in the element's attribute, or the default when it is missing or not a number. */
	public static double getDouble(Element element, String attribute, double defaultValue)
	{
		try {
			if (!element.hasAttribute(attribute))
				return defaultValue;
			// Trimming lets a value such as " 2.5 " parse to 2.5.
			return Double.parseDouble(element.getAttribute(attribute).trim());
		}
		catch (Exception e) {
			return defaultValue;
		}
	}

	/** Appends a comment to the element, ahead of what is appended after it. */
	public static void addBlockComment(Element element, String text)
	{
		// The padding makes the output read as <!-- text -->.
		element.appendChild(element.getOwnerDocument().createComment(" " + text + " "));
	}

	private static Transformer createTransformer() throws Exception
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Sets two spaces per nesting level; INDENT alone only asks for line breaks.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		return transformer;
	}
}
