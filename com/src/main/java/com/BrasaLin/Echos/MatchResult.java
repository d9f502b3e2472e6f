package com.BrasaLin.Echos;

/**
 * Counts of a match of a station table against another: rows checked, rows whose key the other table holds
 * (detected), rows among those whose values agree within the tolerance (matched) and rows whose values differ
 * (flagged).
 */
public class MatchResult
{
	/**
	 * Each count starts at zero; matched and flagged count among detected rows.
	 */
	public int checkedCount = 0;
	public int detectedCount = 0;
	public int matchedCount = 0;
	public int flaggedCount = 0;
}
