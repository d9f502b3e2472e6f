package com.BrasaLin.Echos;

import com.SoldeBex.Ensemble.Ensemble;

import java.util.ArrayList;
import java.util.List;

/**
 * How the rows of a station table (shots or receivers) are matched with those of another table: the key column
 * that both tables hold, and the value column that is compared or copied. The line of the ECHOS survey that the
 * last run with the handle met is kept in it. The first handle serves the shot tables, the second the receiver
 * tables.
 */
public class EchoHandle
{
	public static final String DEFAULT_KEY = Ensemble.STATION;
	public static final String DEFAULT_VALUE = "Elevation";

	/**
	 * Shared handles. Both start with the same key and value columns, and their fields are public,
	 * so changing a column here changes it for every later run.
	 */
	private static final EchoHandle shotHandle = new EchoHandle(DEFAULT_KEY, DEFAULT_VALUE);
	private static final EchoHandle receiverHandle = new EchoHandle(DEFAULT_KEY, DEFAULT_VALUE);

	public String keyColumn;
	public String valueColumn;
	/**
	 * Replaced on each run. getLines returns this live list.
	 */
	protected final List<EchoLine> lines = new ArrayList<EchoLine>();

	public EchoHandle(String keyColumn, String valueColumn)
	{
		this.keyColumn = keyColumn;
		this.valueColumn = valueColumn;
	}

	/** The handle of the shot tables */
	public static EchoHandle getFirst()
	{
		return shotHandle;
	}

	/** The handle of the receiver tables */
	public static EchoHandle getSecond()
	{
		return receiverHandle;
	}

	/** The handle of the shot tables, under the name the compare and test wizards use */
	public static EchoHandle getEchosUser2()
	{
		return getFirst();
	}

	/** The handle of the receiver tables, under the names the compare and test wizards use */
	public static EchoHandle getEchosUser3()
	{
		return getSecond();
	}

	/**
	 * The same handle as getSecond.
	 */
	public static EchoHandle getSecondValue()
	{
		return getSecond();
	}

	/** The lines that the last run met */
	public List<EchoLine> getLines()
	{
		return lines;
	}

	void setLine(String text)
	{
		// After a run the list holds exactly that run's line.
		lines.clear();
		lines.add(new EchoLine(text));
	}
}
