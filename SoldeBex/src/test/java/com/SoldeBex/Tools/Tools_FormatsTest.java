/*
 * Checks the XML helpers and the IBM float codec. A document holding a block comment and two point
 * elements is written to a file, read back, queried by tag name and attribute, and round-tripped
 * through a string. The float test compares encoded bytes with fixed ones and checks that decoding
 * a wider set of values returns them within a relative millionth.
 */
package com.SoldeBex.Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class Tools_FormatsTest
{
	@Test
	void xmlDocumentsRoundTripThroughFilesAndStrings(@TempDir Path folder) throws Exception
	{
		Document document = Tools_XML.createDocument();
		Element root = document.createElement("model");
		document.appendChild(root);
		Tools_XML.addBlockComment(root, "control points");
		for (int i = 0; i < 2; i++) {
			Element point = document.createElement("point");
			point.setAttribute("delay", Double.toString(1500.5 + i));
			root.appendChild(point);
		}
		root.appendChild(document.createElement("other"));
		String path = folder.resolve("model.xml").toString();
		Tools_XML.writeDocumentToFile(document, path);

		Element read = (Element) Tools_XML.readDocument(path).getFirstChild();
		ArrayList<Element> points = Tools_XML.getChildListWithTagName(read, "point");
		assertEquals(2, points.size());
		// The second point's delay is 1500.5 + 1 = 1501.5, parsed back from the attribute text.
		assertEquals(1501.5, Tools_XML.getDouble(points.get(1), "delay", 0), 1e-9);
		// A missing attribute gives back the default passed in.
		assertEquals(-9999, Tools_XML.getDouble(points.get(0), "width", -9999));
		// Either of the first two children of the read root may be the comment, so both are tried.
		assertTrue(read.getFirstChild() instanceof Comment || read.getFirstChild().getNextSibling() instanceof Comment);

		Document again = Tools_XML.readDocumentFromString(Tools_XML.writeDocumentToString(document));
		assertEquals(2, Tools_XML.getChildListWithTagName(again.getDocumentElement(), "point").size());
	}

	@Test
	void ibmFloatsAreEncodedAndDecodedAsSegyStoresThem()
	{
		byte[] bytes = new byte[12];
		Tools_ByteArray.convertFloatToIBM(bytes, new float[] { -118.625f, 1.0f, 0.0f }, 3);
		// -118.625 is C2 76 A0 00 and 1.0 is 41 10 00 00 in IBM System/360 format
		assertArrayEquals(new byte[] { (byte) 0xC2, 0x76, (byte) 0xA0, 0x00, 0x41, 0x10, 0x00, 0x00, 0, 0, 0, 0 }, bytes);
		assertEquals(1.0f, Tools_ByteArray.extractFloatUsingIBM(bytes, 4));

		float[] values = { 3.14159f, -2.5e-5f, 7.25e6f, 0.1f };
		byte[] encoded = new byte[16];
		Tools_ByteArray.convertFloatToIBM(encoded, values, values.length);
		float[] decoded = new float[4];
		Tools_ByteArray.populateFloatUsingIBM(encoded, decoded);
		for (int i = 0; i < values.length; i++)
			assertEquals(values[i], decoded[i], Math.abs(values[i]) * 1e-6);
	}
}
