package com.SoldeBex.Tools;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/** String helpers: number formatting, name checks and clean-up, and splitting lines into tokens. */
public class Tools_Strings
{
	/** The value with the given number of decimals ("12.35" for 12.345 and 2). */
	public static String getString(double value, int decimals)
	{
		// Locale.US makes the decimal mark '.', whatever the default locale is. Negative decimals
		// are treated as 0.
		return String.format(Locale.US, "%." + Math.max(0, decimals) + "f", value);
	}

	/** The value with as many decimals as a span of the given size needs to tell its values apart. */
	public static String doubleToString(double value, double range)
	{
		return doubleToString(value, range, false);
	}

	/** As doubleToString(value, range); with trimZeros the trailing zeros of the fraction are left off. */
	public static String doubleToString(double value, double range, boolean trimZeros)
	{
		// The number of decimals is 2 - floor(log10(span)), kept within 0..10. Span 250 gives 0,
		// span 1 gives 2, span 0.5 gives 3 ("1.235" for 1.23456). A zero, NaN or infinite span
		// gives 0.
		double span = Math.abs(range);
		int decimals = 0;
		if (span > 0 && !Double.isInfinite(span) && !Double.isNaN(span))
			decimals = Math.max(0, Math.min(10, 2 - (int) Math.floor(Math.log10(span))));
		String text = getString(value, decimals);
		// Only text with a fraction is trimmed, otherwise "100" would become "1". "2.500" gives
		// "2.5", and "3.000" gives "3".
		if (trimZeros && text.indexOf('.') >= 0) {
			text = text.replaceAll("0+$", "");
			if (text.endsWith("."))
				text = text.substring(0, text.length() - 1);
		}
		// A small negative value rounded to nothing prints as "-0", which is shown as "0".
		if (text.equals("-0"))
			text = "0";
		return text;
	}

	/**
	 * Surrounding spaces are allowed. "NaN" and "Infinity" are accepted by parseDouble and count
	 * as numbers.
	 */
	public static boolean canConvertToDouble(String text)
	{
		if (text == null)
			return false;
		try {
			Double.parseDouble(text.trim());
			return true;
		}
		catch (NumberFormatException e) {
			return false;
		}
	}

	/** True when the text is not empty and holds only letters and digits, and the '_' or ' ' that the flags allow. */
	public static boolean isAlphaNumeric(String text, boolean allowUnderscore, boolean allowSpace)
	{
		if (text == null || text.isEmpty())
			return false;
		// Character.isLetterOrDigit also accepts letters and digits outside ASCII.
		for (char c : text.toCharArray()) {
			if (Character.isLetterOrDigit(c))
				continue;
			if (c == '_' && allowUnderscore)
				continue;
			if (c == ' ' && allowSpace)
				continue;
			return false;
		}
		return true;
	}

	public static boolean startsWithNumber(String text)
	{
		// Only a digit counts, so "-5" and ".5" give false.
		return text != null && !text.isEmpty() && Character.isDigit(text.charAt(0));
	}

	public static boolean startsWithIgnoreCase(String text, String prefix)
	{
		if (text == null || prefix == null)
			return false;
		// A prefix longer than the text gives false; an empty prefix gives true.
		return text.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/** True when the text holds the character twice in a row (an empty field between two commas, say). */
	public static boolean containsDoubleChar(String text, char c)
	{
		return text != null && text.contains(new String(new char[] { c, c }));
	}

	/** The file name with the suffix (given with or without its dot) at its end, added when missing. */
	public static String confirmSuffix(String fileName, String suffix)
	{
		// With no suffix the name is returned unchanged.
		if (fileName == null || suffix == null || suffix.isEmpty())
			return fileName;
		String ending = suffix.startsWith(".") ? suffix : "." + suffix;
		// Compared ignoring case, so "LINE.SGY" already ends with "sgy". Locale.ROOT keeps the
		// case mapping independent of the default locale.
		if (fileName.toLowerCase(Locale.ROOT).endsWith(ending.toLowerCase(Locale.ROOT)))
			return fileName;
		return fileName + ending;
	}

	/** The file name without its last suffix ("line.sgy" gives "line"); a leading dot is kept. */
	public static String removeFileSuffix(String fileName)
	{
		if (fileName == null)
			return null;
		int dot = fileName.lastIndexOf('.');
		int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		// Names with no dot, a dot only in a folder name ("dir.v2/line"), or a leading dot
		// (".profile") are returned unchanged.
		if (dot <= separator + 1)
			return fileName;
		return fileName.substring(0, dot);
	}

	public static String removeSpace(String text)
	{
		if (text == null)
			return null;
		// All white space is removed, including that between words: "a b\tc" gives "abc".
		return text.replaceAll("\\s+", "");
	}

	/** The text with every character but letters, digits and '_' left out. */
	public static String removeCrap(String text)
	{
		return removeCrap(text, false);
	}

	/** The text with every character but letters, digits and '_' left out, or with replace turned into '_'. */
	public static String removeCrap(String text, boolean replace)
	{
		if (text == null)
			return null;
		StringBuilder builder = new StringBuilder();
		for (char c : text.toCharArray()) {
			// With replace, each character that is dropped becomes one '_': "a b-c" gives "a_b_c".
			if (Character.isLetterOrDigit(c) || c == '_')
				builder.append(c);
			else if (replace)
				builder.append('_');
		}
		return builder.toString();
	}

	/** The text with the special characters left out; letters, digits, spaces and _ - . are kept. */
	public static String removeMostSpecialChars(String text)
	{
		if (text == null)
			return null;
		StringBuilder builder = new StringBuilder();
		for (char c : text.toCharArray())
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-' || c == '.')
				builder.append(c);
		return builder.toString();
	}

	/** A run time as text: "45 s", "2 min 05 s", "1 h 02 min 05 s". */
	public static String runTimeMessage(int seconds)
	{
		// 3725 s gives "1 h 02 min 05 s". The lower parts are padded to two digits only when a
		// larger unit comes first.
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int rest = seconds % 60;
		if (hours > 0)
			return String.format("%d h %02d min %02d s", hours, minutes, rest);
		if (minutes > 0)
			return String.format("%d min %02d s", minutes, rest);
		return rest + " s";
	}

	/** The tokens of a line separated by white space and commas. */
	public static ArrayList<String> tokenizer(String line)
	{
		return tokenizer(line, ",", false);
	}

	/**
	 * The tokens of a line separated by white space and by any of the delimiter characters; with
	 * keepEmpty an empty token between two delimiters is kept.
	 */
	public static ArrayList<String> tokenizer(String line, String delimiters, boolean keepEmpty)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if (line == null)
			return tokens;
		// The -1 limit keeps trailing empty fields, so with keepEmpty "a,," gives "a", "", "".
		String[] parts = (delimiters == null || delimiters.isEmpty()) ? new String[] { line }
			: line.split("[" + Pattern.quote(delimiters) + "]", -1);
		for (String part : parts) {
			String text = part.trim();
			if (text.isEmpty()) {
				// A blank line without delimiters gives no tokens rather than one empty token.
				if (keepEmpty && parts.length > 1)
					tokens.add("");
				continue;
			}
			// White space inside a field splits it further: "a b,c" gives "a", "b", "c".
			for (String word : text.split("\\s+"))
				tokens.add(word);
		}
		return tokens;
	}

	/** The fields of a comma-separated line, trimmed; with keepEmpty empty fields are kept. */
	public static ArrayList<String> tokenizer_comma(String line, boolean keepEmpty)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if (line == null)
			return tokens;
		// The -1 limit keeps trailing empty fields: ",a," with keepEmpty gives "", "a", "".
		for (String field : line.split(",", -1)) {
			String value = field.trim();
			if (keepEmpty || !value.isEmpty())
				tokens.add(value);
		}
		return tokens;
	}

	/** The tokens of a line separated by white space; with keepEmpty each extra space gives an empty token. */
	public static ArrayList<String> tokenizer_space(String line, boolean keepEmpty)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if (line == null)
			return tokens;
		// Leading and trailing space is trimmed first, so it gives no empty tokens. With keepEmpty
		// "a  b" gives "a", "", "b", and an empty line gives one "".
		for (String field : line.trim().split(keepEmpty ? "\\s" : "\\s+", -1))
			if (keepEmpty || !field.isEmpty())
				tokens.add(field);
		return tokens;
	}

	/**
	 * The fields of a line split at the separator, trimmed, where a separator inside double quotes
	 * does not split and the quotes are taken off. Empty fields are kept.
	 */
	public static ArrayList<String> tokenizer_improved(String line, char separator)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if (line == null)
			return tokens;
		StringBuilder token = new StringBuilder();
		boolean quoted = false;
		// A quote character only toggles quoting and is never copied. An unclosed quote makes the
		// rest of the line one field.
		for (char c : line.toCharArray()) {
			if (c == '"')
				quoted = !quoted;
			else if (c == separator && !quoted) {
				tokens.add(token.toString().trim());
				token.setLength(0);
			}
			else
				token.append(c);
		}
		// The last field is always added, so "" gives one empty field and "a," gives "a", "".
		tokens.add(token.toString().trim());
		return tokens;
	}
}
