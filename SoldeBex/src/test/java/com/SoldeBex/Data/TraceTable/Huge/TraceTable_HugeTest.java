/*
 * Exercises TraceTable_Huge, a trace table kept as files in a folder. A helper appends twelve rows
 * block by block and closes appending, and the tests then reopen the table by folder and name.
 * They check typed reads, sectioned writes, extra column slots and their expansion, filling
 * ensembles from column ranges, merging gather headers back into rows, and a wrapper that opens
 * the folder's table.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.TraceTable;
import com.SoldeBex.Ensemble.Ensemble;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTable_HugeTest
{
	@TempDir
	Path folder;

	/** Rows of 12 traces: shot 1..3, receiver 1..4, a first-break time and a row number */
	private TraceTable_Huge create(String name, int extraColumns) throws Exception
	{
		// One Table_Memory block is reused for every shot: it is cleared before each batch of four
		// rows and handed to appendTable, which reports the 4 rows it took.
		Table_Memory block = new Table_Memory();
		int shot = block.column_append("Shot", DataType.Int);
		int receiver = block.column_append("Receiver", DataType.Short);
		int pick = block.column_append("Pick", DataType.Float);
		int row = block.column_append("Row", DataType.Long);
		block.column_append("Note", DataType.Text);
		// The last argument reserves room for columns appended later; the column test shows that a
		// Float and an Int fit into it before any expansion, and a third Float does not.
		TraceTable_Huge table = new TraceTable_Huge(folder.toString(), name, block, extraColumns);
		for (int s = 1; s <= 3; s++)
		{
			block.row_clear(false);
			for (int r = 1; r <= 4; r++)
			{
				int i = block.row_increment();
				block.putInt(i, shot, s);
				block.putInt(i, receiver, r);
				block.putFloat(i, pick, 10.5f * s + r);
				// Row holds the running row number, (s − 1)·4 + r − 1, so shot 3, receiver 2 is
				// row 9.
				block.putLong(i, row, (s - 1) * 4 + r - 1);
			}
			assertEquals(4, table.appendTable(block));
		}
		// Closes the appending phase; the helper returns only after this, so every test reads a
		// finished table.
		table.finishedAppending(null);
		return table;
	}

	@Test
	void appendedRowsAreReadBackFromTheFiles() throws Exception
	{
		create("traces", 2);
		TraceTable_Huge table = new TraceTable_Huge(folder.toString(), "traces");
		assertEquals(12, table.rowCount());
		// text columns are left out of a trace table
		assertEquals(List.of("Shot", "Receiver", "Pick", "Row"), table.columns());
		// Column lookup ignores case: "pick" finds the column named Pick.
		int pick = table.column_indexOfColumn("pick");
		assertEquals(DataType.Float, table.column_type(pick));
		// Row 9 is shot 3, receiver 2, so its pick is 10.5·3 + 2 = 33.5, and reading it as an int
		// rounds this to 34 rather than truncating.
		assertEquals(10.5f * 3 + 2, table.getFloat(9, pick));
		assertEquals(34, table.getInt(9, pick));
		assertEquals("9", table.getString(9, table.column_indexOfColumn("Row")));

		// values written in small sections reach the file
		table.sectionRows = 5;
		// With five rows per section the twelve writes cross three sections; saveCurrentSection
		// writes out the last one, rows 10 and 11, before the whole table is read through
		// TraceTable.
		for (long r = 0; r < 12; r++) table.putFloat(r, pick, r * 2.0f);
		table.saveCurrentSection();
		TraceTable whole = new TraceTable(folder.toString(), "traces");
		assertEquals(12, whole.sectionRowCount());
		for (long r = 0; r < 12; r++) assertEquals(r * 2.0f, whole.getFloat(r, pick));
		// Opening a table name that has no files throws.
		assertThrows(Exception.class, () -> new TraceTable_Huge(folder.toString(), "none"));
	}

	@Test
	void columnsGoIntoFreeSlotsUntilTheRowsAreExpanded() throws Exception
	{
		TraceTable_Huge table = create("traces", 2);
		// Before any column is added, the reserved room still takes a Double.
		assertFalse(table.needToExpandTableMemory(DataType.Double));
		int first = table.column_append("PICK_A", DataType.Float);
		table.setColumnValue(first, -9999.0f);
		// After one Float column the reserved room no longer fits a Double but still fits another
		// Float; after the Int nothing fits, so a third Float column is refused.
		assertTrue(table.needToExpandTableMemory(DataType.Double));
		assertFalse(table.needToExpandTableMemory(DataType.Float));
		table.column_append("PICK_B", DataType.Int);
		assertTrue(table.needToExpandTableMemory(DataType.Float));
		assertThrows(Exception.class, () -> table.column_append("PICK_C", DataType.Float));
		// The prefix match ignores case and returns only the two added pick columns.
		assertEquals(List.of("PICK_A", "PICK_B"), table.columns("pick_"));

		// After expanding, a Double fits again. The reopened table has the 4 original columns plus
		// PICK_A, PICK_B and Static, and values set before the expansion, such as −9999 in the
		// last row, survive it.
		table.expandTableMemory(4);
		assertFalse(table.needToExpandTableMemory(DataType.Double));
		table.column_append("Static", DataType.Double);
		TraceTable_Huge reopened = new TraceTable_Huge(folder.toString(), "traces");
		assertEquals(7, reopened.column_count());
		assertEquals(-9999.0f, reopened.getFloat(11, first));
		assertEquals(3, reopened.getInt(11, reopened.column_indexOfColumn("Shot")));
		assertEquals(4, reopened.getInt(11, reopened.column_indexOfColumn("Receiver")));
	}

	@Test
	void gathersAreFilledFromRowsAndMergedBack() throws Exception
	{
		TraceTable_Huge table = create("traces", 2);
		Ensemble receiverGather = new Ensemble();
		// Receiver 2..2 selects one row per shot, so three traces; trace 1 comes from shot 2, with
		// pick 21 + 2.
		table.populateEnsemble(receiverGather, "Receiver", 2, 2);
		assertEquals(3, receiverGather.traceCount());
		// In the ensemble dictionary the entries carry the table's name "traces" as their table.
		int pickEntry = receiverGather.dictionary().getEntryIndex("traces", "Pick");
		int shotEntry = receiverGather.dictionary().getEntryIndex("traces", "Shot");
		assertEquals(21.0 + 2, receiverGather.trace(1).header().getDouble(pickEntry), 1e-6);

		Ensemble shotWindow = new Ensemble();
		// Shots 2–3 with receivers 3–4 give four traces; the row-range call that follows adds rows
		// 0 and 1 to the same ensemble, making six.
		table.populateEnsemble(shotWindow, "Shot", 2, 3, "Receiver", 3, 4);
		assertEquals(4, shotWindow.traceCount());
		table.populateEnsemble(shotWindow, 0L, 2);
		assertEquals(6, shotWindow.traceCount());

		// a new pick time goes back into the rows the traces came from, from a copy of the gather too
		for (int t = 0; t < receiverGather.traceCount(); t++)
			receiverGather.trace(t).header().putDouble(pickEntry, 100.0 + receiverGather.trace(t).header().getInt(shotEntry));
		// Each pick was set to 100 plus the trace's shot number, so row 5 (shot 2, receiver 2)
		// must read 102 after merging, while row 4, which is not in the gather, keeps 10.5·2 + 1.
		table.mergeHeaderValue(receiverGather.clone(), "Pick");
		int pick = table.column_indexOfColumn("Pick");
		assertEquals(102.0f, table.getFloat(5, pick));
		assertEquals(10.5f * 2 + 1, table.getFloat(4, pick));

		Table_Memory rows = new Table_Memory();
		// Starting at row 9 and asking for 5000 rows stops at the last row, leaving rows 9–11; the
		// first of them, shot 3, receiver 2, carries the merged 103.
		table.populateTable(rows, 9, 5000);
		assertEquals(3, rows.row_count());
		assertEquals(103.0f, rows.getFloat(0, rows.column_indexOfColumn("Pick")));
	}

	@Test
	void wrapperFillsEnsemblesByColumnRange() throws Exception
	{
		// the wrapper opens the table of the folder under its own table name
		create("", 2);
		TraceTable_Huge_Wrapper wrapper = new TraceTable_Huge_Wrapper(folder.toString());
		assertEquals(12, wrapper.traceTable().rowCount());
		Ensemble gather = new Ensemble();
		// Shot 3..3 selects that shot's four receivers.
		wrapper.populateEnsemble(gather, "Shot", 3, 3);
		assertEquals(4, gather.traceCount());

		// The prepared index selects the rows whose Receiver is 1, which are rows 0, 4 and 8; only
		// those get Shot 7, so row 1 (receiver 2) keeps shot 1.
		wrapper.prepareIndexColumn("Receiver", 1, 1);
		wrapper.setIntValueUsingPreparedIndices("Shot", 7);
		ITraceTable table = wrapper.traceTable();
		int shot = table.column_indexOfColumn("Shot");
		assertEquals(7, table.getInt(0, shot));
		assertEquals(7, table.getInt(8, shot));
		assertEquals(1, table.getInt(1, shot));
	}
}
