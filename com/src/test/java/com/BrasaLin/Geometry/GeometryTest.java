/*
 * Checks geometry loading from tables and the per-point samples of CoordinateSet. table() builds a
 * one-row, one-column table whose single double serves every column lookup. rows() builds sample
 * arrays whose values encode point and degree, so each read-back can be traced to a single cell.
 */
package com.BrasaLin.Geometry;

import com.BrasaLin.Application.StartupTesting;
import com.SoldeBex.Data.Column_Double;
import com.SoldeBex.Data.Table_Memory;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GeometryTest
{
	/** A table of one row whose one column carries the hidden name "", so every column lookup finds it */
	static Table_Memory table(double value) throws Exception
	{
		// Double-brace initialisation subclasses Table_Memory and Column_Double anonymously, which
		// gives access to the columns list and the columnName field.
		Table_Memory t = new Table_Memory() {{ columns.add(new Column_Double() {{ columnName = ""; }}); }};
		t.row_increment();
		t.putDouble(0, 0, value);
		return t;
	}

	@Test
	void nodePositionsKeepTheirFraction() throws Exception
	{
		StartupTesting.home();
		GeometryProject project = new GeometryProject("g");
		// Every node field reads the same single value 2.5. Getting 2.5 in both posX and offsetZ
		// shows the fraction is kept in each.
		assertTrue(project.loadNodes(table(2.5)));
		assertEquals(2.5, project.nodes.get(0).posX);
		assertEquals(2.5, project.nodes.get(0).offsetZ);
	}

	@Test
	void aTableWithTheValidColumnMarksItsPointsValid() throws Exception
	{
		assertTrue(new CoordinateSet(table(1.0)).isValid(0));
	}

	static float[][] rows(int n, int dim, float base)
	{
		// Cell [ii][d] holds base + 10·ii + d. So rows(3, 1, 0)[2][1] is 21 and rows(3, 1,
		// 100)[1][0] is 110, the values the next test reads back.
		float[][] a = new float[n][dim + 1];
		for (int ii = 0; ii < n; ii++) for (int d = 0; d <= dim; d++) a[ii][d] = base + 10 * ii + d;
		return a;
	}

	@Test
	void filledSamplesReadBackByPointAndDegree() throws Exception
	{
		CoordinateSet set = new CoordinateSet(3);
		for (int ii = 0; ii < 3; ii++) set.setId(ii, ii);
		// The second array passed to fill is the one getSampleB reads. Degree 1 means two values
		// per point.
		set.fill(1, new int[] {0, 1, 2}, rows(3, 1, 0), rows(3, 1, 100), rows(3, 1, 0), rows(3, 1, 0), rows(3, 1, 0), rows(3, 1, 0));
		assertEquals(21f, set.getSampleA(2, 1));
		assertEquals(110f, set.getSampleB(1, 0));
	}

	@Test
	void fillingDegreeZeroStoresTheSamples() throws Exception
	{
		CoordinateSet set = new CoordinateSet(1);
		// At degree 0 each point carries a single value, and it must still be stored and read
		// back.
		set.fill(0, new int[] {0}, rows(1, 0, 5), rows(1, 0, 7), rows(1, 0, 0), rows(1, 0, 0), rows(1, 0, 0), rows(1, 0, 0));
		assertEquals(7f, set.getSampleB(0, 0));
	}
}
