/*
 * Checks TableParser, which folds the trace headers of gathers into a table with one row per ID.
 * Values that disagree with the stored row beyond a tolerance are counted as conflicts, summarised
 * per row and written to CSV. In marine mode, positions are compared within half the station
 * spacing and averaged when merging.
 */
package com.SoldeBex.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableParserTest
{
	@TempDir
	Path folder;

	/** A gather whose traces carry receiver IDs and X coordinates */
	private static Ensemble gather(String table, String idColumn, int[] ids, double[] xs) throws Exception
	{
		// The entries carry the receiver table's name and that table's ID column name, which is
		// how the parser below reads them.
		Ensemble ensemble = new Ensemble();
		int id = ensemble.dictionary().addEntry(table, idColumn, DataType.Int);
		int x = ensemble.dictionary().addEntry(table, "X", DataType.Double);
		for (int i = 0; i < ids.length; i++)
		{
			Column_Abstract header = ensemble.addTrace().header();
			header.putInt(id, ids[i]);
			header.putDouble(x, xs[i]);
		}
		return ensemble;
	}

	@Test
	void oneRowPerIdAndConflictsBeyondTheTolerance() throws Exception
	{
		Table_Memory receivers = new Table_Memory();
		receivers.setName("Receiver");
		String idColumn = receivers.idColumnName();
		TableParser parser = new TableParser(receivers);

		parser.handleEnsemble(gather("Receiver", idColumn, new int[] {1, 2, 3}, new double[] {0, 25, 50}));
		// Receivers 2 and 3 are seen again and 4 is new, giving four rows; receiver 4's X of 75
		// fills the new row.
		parser.handleEnsemble(gather("Receiver", idColumn, new int[] {2, 3, 4}, new double[] {25.3, 58, 75}));
		assertEquals(4, receivers.row_count());
		assertEquals(75.0, receivers.getDouble(3, receivers.column_indexOfColumn("X")));
		// receiver 3 moved by 8, receiver 2 by 0.3 (within the tolerance)
		assertEquals(1, parser.totalConflicts());
		// Conflicts are looked up by ID 3; startIndex 2 matches the row of receiver 3, as the file
		// below also shows, and the conflict covers one column.
		TableParserConflict conflict = parser.conflicts().get(3);
		assertEquals(2, conflict.startIndex);
		assertEquals(1, conflict.columnCount);

		Table_Abstract summary = parser.createSimpleTable();
		assertEquals(4, summary.row_count());
		// Row 2 is receiver 3, which was seen in both gathers, hence two traces and one conflict.
		assertEquals(2, summary.getInt(2, summary.column_indexOfColumn("Traces")));
		assertEquals(1, summary.getInt(2, summary.column_indexOfColumn("Conflicts")));

		Path file = folder.resolve("conflicts.csv");
		parser.saveConflicts(file.toString());
		// Traces are counted across all ensembles: the first gather gave traces 0–2, so receiver 3
		// in the second gather is trace 4.
		assertEquals(List.of("ID,Row,Column,Value,Trace", "3,2,X,58.0,4"), Files.readAllLines(file));

		// a marine spread compares positions within half the station spacing; a merge averages them
		TableParser marine = new TableParser(receivers, false);
		marine.marineMode = true;
		marine.marineSpacing = 25.0;
		marine.mergeMode = true;
		// A spacing of 25 gives a tolerance of 12.5. Receiver 3 at 60 is 10 from the stored 50, so
		// there is no conflict, and the merge stores the average 55; receiver 5 adds a fifth row.
		marine.handleEnsemble(gather("Receiver", idColumn, new int[] {3, 5}, new double[] {60, 100}));
		assertEquals(0, marine.totalConflicts());
		assertEquals(5, receivers.row_count());
		assertEquals(55.0, receivers.getDouble(2, receivers.column_indexOfColumn("X")));
	}
}
