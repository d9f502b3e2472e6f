package com.SoldeBex.Shared;

/**
 * Names and values shared by the statics projects: the column names of the per-layer values in the
 * shot and receiver tables, the bin size of a grid option, the kinds of geometry project, and the
 * row limit given to database reads.
 */
public class Pecos
{
	/** Row limit of a database read: 0 reads every row. */
	public static final int B = 0;
	public static final int stopProcessMonitor = 0;
	public static final int QUERY_MODE = 0;

	/** Geometry project kinds: one copied from a geometry folder, one built as a table report. */
	public static final String E = "Geometry";
	public static final String F = "TableReport";

	private static final double defaultGridSize = 100.0;

	/**
	 * Each column name joins a fixed prefix and the layer number, so layer 2 gives "Velocity2".
	 * Code that writes these columns and code that reads them must both use these methods to agree
	 * on the names.
	 */
	public static String getColNameVel(int layer) { return "Velocity" + layer; }
	public static String getColNameElev(int layer) { return "Elevation" + layer; }
	public static String getColNameDT(int layer) { return "DelayTime" + layer; }
	public static String getColNameDtAnisMag(int layer) { return "DelayTimeAnisMag" + layer; }
	public static String getColNameDtAnisAz(int layer) { return "DelayTimeAnisAz" + layer; }
	public static String getColNameError(int layer) { return "Error" + layer; }
	public static String getColNameCount(int layer) { return "Count" + layer; }
	public static String getColNameHorizon(int horizon) { return "Horizon" + horizon; }
	public static String getConvWave_Vel(int layer) { return "ConvWaveVelocity" + layer; }
	public static String getConvWave_DT(int layer) { return "ConvWaveDelayTime" + layer; }

	/** The bin size that a grid option names: the first positive number in its text, else the default. */
	public static double gridSize(String option)
	{
		if (option != null) {
			// The pattern has no sign and needs a digit before any point, so "-50 m" yields 50,
			// ".5" yields 5 and "12.5 m bins" yields 12.5.
			java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\d+(\\.\\d+)?").matcher(option);
			if (matcher.find()) {
				double size = Double.parseDouble(matcher.group());
				// A matched zero, as in "0 m", falls back to the default of 100.
				if (size > 0)
					return size;
			}
		}
		return defaultGridSize;
	}
}
