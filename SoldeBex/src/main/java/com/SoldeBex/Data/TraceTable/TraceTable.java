package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

/**
 * A trace table held whole in memory: the file of a huge trace table, read as one section
 */
public class TraceTable extends TraceTable_Huge {

	/**
	 * Open a trace table written before
	 * @param path Folder of the table
	 * @param name Name of the table
	 * @throws Exception No table of that name in the folder, or unreadable
	 */
	public TraceTable(String path, String name) throws Exception {
		super(path, name);
	}

	@Override
	protected void updateSectionRows() {
		super.updateSectionRows();
		// One section holds all rows, capped so its bytes fit an int-sized buffer. With rowBytes
		// 100 that is at most 21474836 rows, and never fewer than one, even for an empty table.
		sectionRows = (int)Math.max(1, Math.min(Integer.MAX_VALUE / Math.max(1, rowBytes), rowCount));
	}
}
