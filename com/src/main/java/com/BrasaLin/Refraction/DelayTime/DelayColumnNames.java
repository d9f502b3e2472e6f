/*
 * Builds a single shared table of 20 column entries and serves their key, label, unit and code by
 * index through instance getters and static shortcuts. The static initializer runs first: it fills
 * the 15-slot strings table, then sets the named constants from it. The constructor then reads
 * that table to build each entry, so it depends on the static block having finished. Each static
 * shortcut goes through getInstance, which creates the instance on first use.
 */
package com.BrasaLin.Refraction.DelayTime;

public class DelayColumnNames
{
	/**
	 * One column's four texts; as a non-static inner class it needs an enclosing DelayColumnNames,
	 * which the constructor supplies.
	 */
	protected class ColumnEntry
	{
		String key;
		String label;
		String unit;
		String code;
	}

	/**
	 * These static finals get their single assignment at the end of the static block, each taken
	 * from one slot of the strings table.
	 */
	public static final String timeLabel;
	public static final String timeUnit;
	public static final String sourceName;
	public static final String targetName;
	public static final String stateName;
	public static final String modeName;
	public static final String typeName;
	public static final String flagName;
	public static final String heightName;
	public static final String widthName;
	public static final String depthName;
	/**
	 * Always 20 entries, so the valid index range for every getter is 0 to 19.
	 */
	public ColumnEntry[] columns;
	protected static DelayColumnNames instance;

	/**
	 * Each entry's text is a fixed prefix from the strings table followed by the index, so column
	 * 7's key is strings[14] followed by "7".
	 */
	protected DelayColumnNames() {
		var defaults = DelayTimeModel2.getDefaults();

		columns = new ColumnEntry[20];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new ColumnEntry();
			columns[i].key = strings[14] + Integer.toString(i);
			columns[i].label = strings[3] + Integer.toString(i);
			columns[i].unit = strings[8] + Integer.toString(i);
			columns[i].code = strings[0] + Integer.toString(i);
		}
	}

	/**
	 * Creates the instance on the first call and reuses it afterwards; if construction throws, the
	 * trace is printed and null is returned, so the static shortcuts would then fail with a
	 * NullPointerException.
	 */
	public static DelayColumnNames getInstance() {
		try {
			if (instance == null)
				instance = new DelayColumnNames();
			return instance;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * An index outside 0 to 19 throws ArrayIndexOutOfBoundsException.
	 */
	public String getLabel(int index) {
		return columns[index].label;
	}

	public static String labelOf(int index)
	{
		return getInstance().getLabel(index);
	}

	public String getUnit(int index)
	{
		return columns[index].unit;
	}

	public static String unitOf(int index)
	{
		return getInstance().getUnit(index);
	}

	public String getCode(int index)
	{
		return columns[index].code;
	}

	public static String codeOf(int index)
	{
		return getInstance().getCode(index);
	}

	public String getKey(int index) {
		return columns[index].key;
	}

	public static String keyOf(int index)
	{
		return getInstance().getKey(index);
	}

	/**
	 * Slots 0, 3, 8 and 14 serve as per-column prefixes and the other eleven back the named
	 * constants, so all 15 are used.
	 */
	private static final String[] strings = new String[15];
	// decodes the strings in two parts, each with its own key; every segment is prefixed by the length of the next one
	static {
		String obfuscatedString = "";
		int obfuscatedLength = obfuscatedString.length();
		int index = -1;
		int i = 0;
		char segmentLength = '\r';
		int key = 48;
		boolean secondPart = false;
		// An empty source skips the loop and fills every slot, so no slot is left null.
		if (obfuscatedString.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while (true) {
			index++;
			char[] charArray = obfuscatedString.substring(index, index + segmentLength).toCharArray();
			for (int k = 0; k < charArray.length; k++) {
				// The mask repeats every seven positions and is combined with the current part's
				// key, so characters k and k+7 share a mask.
				charArray[k] = (char) (charArray[k] ^ (key ^ (k % 7 != 0 ? k % 7 != 1 ? k % 7 != 2 ? k % 7 != 3 ? k % 7 != 4 ? k % 7 != 5 ? 121 : 116 : 19 : 125 : 113 : 59 : 3)));
			}
			strings[i++] = new String(charArray).intern();
			// Moves past the segment; if input remains, the character there gives the next
			// segment's length, and the increment at the top of the loop steps over it.
			if ((index += segmentLength) < obfuscatedLength) {
				segmentLength = obfuscatedString.charAt(index);
				continue;
			}
			// The second exhaustion ends the loop; the first switches to the second source with
			// its own key and starting length, and sets index to -1 so the pre-increment starts at
			// 0.
			if (secondPart)
				break;
			secondPart = true;
			obfuscatedString = "";
			obfuscatedLength = obfuscatedString.length();
			segmentLength = '\u0019';
			index = -1;
			key = 88;
		}
		timeLabel = strings[6];
		timeUnit = strings[13];
		sourceName = strings[9];
		targetName = strings[4];
		stateName = strings[12];
		modeName = strings[5];
		typeName = strings[11];
		flagName = strings[7];
		heightName = strings[1];
		widthName = strings[10];
		depthName = strings[2];
		// Leaves the instance unset so the first getInstance call builds the column table.
		instance = null;
	}
}
