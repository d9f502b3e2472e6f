package com.BrasaLin.Echos;

/**
 * Counts of a comparison of a station table with the one it updates: rows read, rows labelled with the survey
 * line, rows whose value changed (or would change) and rows skipped because the updated table lacks their key.
 * The counts are kept under two sets of names, the ones the compare wizard reads (read, label, changed, skipped)
 * and the ones the test wizard reads (first to fourth).
 */
public class EchoResult
{
	public int readCount, labelCount, changedCount, skippedCount;
	public int firstCount, secondCount, thirdCount, fourthCount;

	/**
	 * Both name sets are always set together. readCount equals skippedCount plus the matched rows.
	 * labelCount equals the matched rows when a label was given, otherwise 0.
	 */
	void set(int read, int labelled, int changed, int skipped)
	{
		readCount = firstCount = read;
		labelCount = secondCount = labelled;
		changedCount = thirdCount = changed;
		skippedCount = fourthCount = skipped;
	}
}
