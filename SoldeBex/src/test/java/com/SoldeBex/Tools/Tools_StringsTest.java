/*
 * Checks the string helpers used for import lines, names, file suffixes and number texts, with one
 * example input per rule. The tokenizer cases show how separators, quoted fields and the
 * keep-empty flag decide which fields come back. The name cases show which characters each cleaner
 * keeps, and the number cases show rounding and the form of run-time messages.
 */
package com.SoldeBex.Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class Tools_StringsTest
{
	@Test
	void tokenizersSplitImportLines()
	{
		assertEquals(List.of("101", "2500.5", "12"), Tools_Strings.tokenizer("  101, 2500.5\t12 "));
		// The field holding only a space is trimmed to empty; it is kept when the flag is true and
		// dropped when it is false.
		assertEquals(List.of("Shot", "", "Elev"), Tools_Strings.tokenizer_comma("Shot, ,Elev", true));
		assertEquals(List.of("Shot", "Elev"), Tools_Strings.tokenizer_comma("Shot, ,Elev", false));
		assertEquals(List.of("1", "2", "3"), Tools_Strings.tokenizer_space(" 1  2\t3 ", false));
		// quotes keep a separator inside one field
		assertEquals(List.of("name", "Line 1, north", ""), Tools_Strings.tokenizer_improved("name,\"Line 1, north\",", ','));
		// Spaces around the separator are trimmed from both fields.
		assertEquals(List.of("key", "value"), Tools_Strings.tokenizer_improved("key = value", '='));
		// a file name is cut at its delimiters and spaces; without delimiters at spaces only
		assertEquals(List.of("line7", "shots.sgy"), Tools_Strings.tokenizer("line7_shots.sgy", "_", false));
		assertEquals(List.of("line7_shots.sgy"), Tools_Strings.tokenizer("line7_shots.sgy", "", false));
		assertEquals(List.of("a", "", "b"), Tools_Strings.tokenizer("a;;b", ";", true));
		assertTrue(Tools_Strings.containsDoubleChar("1,,2", ','));
		assertFalse(Tools_Strings.containsDoubleChar("1,2", ','));
	}

	@Test
	void namesAreCheckedAndCleaned()
	{
		assertTrue(Tools_Strings.isAlphaNumeric("Delay_2", true, false));
		// With the second argument false, the underscore makes the name fail.
		assertFalse(Tools_Strings.isAlphaNumeric("Delay_2", false, false));
		assertFalse(Tools_Strings.isAlphaNumeric("Delay 2", true, false));
		assertFalse(Tools_Strings.isAlphaNumeric("", true, true));
		assertTrue(Tools_Strings.startsWithNumber("2D"));
		assertFalse(Tools_Strings.startsWithNumber(""));
		assertEquals("Line7north", Tools_Strings.removeCrap("Line 7-north"));
		// With true, each removed character becomes an underscore instead of vanishing.
		assertEquals("Line_7_north", Tools_Strings.removeCrap("Line 7-north", true));
		assertEquals("Line 7-north.sgy", Tools_Strings.removeMostSpecialChars("Line 7-north#.sgy!"));
		assertEquals("abc", Tools_Strings.removeSpace(" a b\tc "));
		assertTrue(Tools_Strings.startsWithIgnoreCase("SHOT_TABLE", "shot"));
		assertTrue(Tools_Strings.canConvertToDouble(" -1.5e3 "));
		assertFalse(Tools_Strings.canConvertToDouble("1,5"));
	}

	@Test
	void fileNamesGetAndLoseSuffixes()
	{
		assertEquals("seq.xml", Tools_Strings.confirmSuffix("seq", "xml"));
		// A suffix already present in another case is left as it is, and the dot in the suffix
		// argument is optional.
		assertEquals("seq.XML", Tools_Strings.confirmSuffix("seq.XML", ".xml"));
		assertEquals("seq", Tools_Strings.confirmSuffix("seq", ""));
		assertEquals("line.north", Tools_Strings.removeFileSuffix("line.north.sgy"));
		// A dot inside a folder name is not taken as a suffix.
		assertEquals("/data.d/line", Tools_Strings.removeFileSuffix("/data.d/line"));
	}

	@Test
	void numbersAndTimesAsText()
	{
		assertEquals("12.35", Tools_Strings.getString(12.345, 2));
		assertEquals("-3", Tools_Strings.getString(-3.2, 0));
		// The second argument changes the decimals shown: against 2000, 1250.4 shows none; against
		// 1, 0.125 shows two, rounded to 0.13.
		assertEquals("1250", Tools_Strings.doubleToString(1250.4, 2000));
		assertEquals("0.13", Tools_Strings.doubleToString(0.125, 1));
		assertEquals("0.5", Tools_Strings.doubleToString(0.5, 1, true));
		assertEquals("45 s", Tools_Strings.runTimeMessage(45));
		// The units after the first are padded to two digits: 125 s is 2 min and 5 s, shown as 2
		// min 05 s.
		assertEquals("2 min 05 s", Tools_Strings.runTimeMessage(125));
		assertEquals("1 h 02 min 05 s", Tools_Strings.runTimeMessage(3725));
	}
}
