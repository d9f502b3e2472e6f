/*
 * JUnit tests of the in-memory table: typed columns and cross-type reads, the default values of
 * new rows, appending another table, the binary file round trip, the ID-to-row map, row deletion
 * and clearing, and the shared buffer list in silent mode. Each test builds its own table through
 * shots(), so no test sees another's changes.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Map.HashMap_Integer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Table_MemoryTest
{
	/**
	 * JUnit creates a new temporary folder for each test and removes it afterwards, so the saved
	 * file does not outlive the test.
	 */
	@TempDir
	Path folder;

	/**
	 * Builds a three-row Shot table: an ID column with 101 to 103, then one column each of Double,
	 * Float, Bool, Long and Text; row i has X 1000.25 + i, elevation 12.5 * i, Active false only
	 * for row 1, and label "S" plus the ID.
	 */
	private Table_Memory shots() throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName("Shot");
		int id = table.column_append(table.idColumnName(), DataType.Int);
		int x = table.column_append("X", DataType.Double);
		int elev = table.column_append("Elevation", DataType.Float);
		int active = table.column_append("Active", DataType.Bool);
		int stamp = table.column_append("Stamp", DataType.Long);
		int label = table.column_append("Label", DataType.Text);
		int[] ids = {101, 102, 103};
		for (int i = 0; i < ids.length; i++)
		{
			int r = table.row_increment();
			table.putInt(r, id, ids[i]);
			table.putDouble(r, x, 1000.25 + i);
			table.putFloat(r, elev, 12.5f * i);
			table.putBool(r, active, i != 1);
			// 5,000,000,000 is above Integer.MAX_VALUE, so the Long column must keep more than 32
			// bits.
			table.putLong(r, stamp, 5_000_000_000L + i);
			table.putString(r, label, "S" + ids[i]);
		}
		return table;
	}

	@Test
	void columnsHoldTypedValuesAndNewRowsStartEmpty() throws Exception
	{
		Table_Memory table = shots();
		assertEquals(3, table.row_count());
		assertEquals(6, table.column_count());
		// The column is named "Stamp", so the lookup by "stamp" shows that column names match
		// without regard to case.
		assertEquals(DataType.Long, table.column_type(table.column_indexOfColumn("stamp")));
		// appending a column that exists gives its index
		assertEquals(1, table.column_append("X", DataType.Double));
		// Row 1 has X = 1000.25 + 1; getInt truncates it to 1001 and getString gives "1001.25".
		assertEquals(1001.25, table.getDouble(1, 1));
		assertEquals(1001, table.getInt(1, 1));
		assertEquals("1001.25", table.getString(1, 1));
		assertFalse(table.getBool(1, 3));
		assertEquals(5_000_000_002L, table.getLong(2, 4));
		assertEquals("S103", table.getString(2, 5));

		int r = table.row_increment();
		// A new row reads -999999 from an integer column, an empty string from text and false from
		// a Boolean.
		assertEquals(-999999, table.getInt(r, 0));
		assertEquals("", table.getString(r, 5));
		assertFalse(table.getBool(r, 3));
		assertThrows(Exception.class, () -> table.column_indexOfColumn("Missing"));

		// rows of another table are appended column by column
		Table_Memory more = new Table_Memory();
		more.setName("Shot");
		more.putString(more.row_increment(), more.column_append("Label", DataType.Text), "S200");
		// The table has four rows here, so S200 lands at row 4; the result 4 is both the old row
		// count and that row's index.
		assertEquals(4, table.append(more));
		assertEquals("S200", table.getString(4, 5));
	}

	@Test
	void binaryFileKeepsNameTypesAndValues() throws Exception
	{
		String path = folder.resolve("shots.bin").toString();
		shots().saveBinary(path);

		Table_Memory read = new Table_Memory();
		read.readBinary(path);
		assertEquals("Shot", read.name());
		assertEquals(3, read.row_count());
		// shots() is deterministic, so a freshly built table serves as the expected names, types
		// and values.
		assertEquals(shots().column_listOfNames(), read.column_listOfNames());
		for (int c = 0; c < read.column_count(); c++)
		{
			assertEquals(shots().column_type(c), read.column_type(c));
			for (int r = 0; r < 3; r++)
				assertEquals(shots().getString(r, c), read.getString(r, c));
		}
		assertThrows(Exception.class, () -> read.readBinary(folder.resolve("none.bin").toString()));
	}

	@Test
	void idMapRowDeleteAndClear() throws Exception
	{
		Table_Memory table = shots();
		// The map goes from ID values to row indices: 103 is on row 2 and 101 on row 0.
		HashMap_Integer rows = table.createMapID();
		assertEquals(2, rows.get(103));
		assertEquals(0, rows.get(101));

		// Deleting row 0 moves the later rows up: ID 102 is now row 0 and S103 is row 1.
		table.row_delete(0);
		assertEquals(2, table.row_count());
		assertEquals(102, table.getInt(0, 0));
		assertEquals("S103", table.getString(1, 5));

		// row_clear(false) drops every row but keeps all six columns; a new row again reads the
		// -999999 sentinel, here through the Double column.
		table.row_clear(false);
		assertEquals(0, table.row_count());
		assertEquals(6, table.column_count());
		int r = table.row_increment();
		assertEquals(-999999.0, table.getDouble(r, 1));
	}

	@Test
	void sharedBufferOfAHigherIdInSilentMode() throws Exception
	{
		// Silent mode is global, so the finally block turns it off even if the assertion fails.
		Table_Abstract.setSilent(true);
		try
		{
			// buffer 2 before buffers 0 and 1 exist: the list grows to it
			assertTrue(ByteBuffer_Shared.buffer(2, 16).capacity() >= 16);
		}
		finally
		{
			Table_Abstract.setSilent(false);
		}
	}
}
