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
		assertTrue(project.loadNodes(table(2.5)));
		assertEquals(2.5, project.nodes.get(0).posX);
		assertEquals(2.5, project.nodes.get(0).offsetZ);
	}

	@Test
	void aTableWithTheValidColumnMarksItsPointsValid() throws Exception
	{
		assertTrue(new CoordinateSet(table(1.0)).isValid(0));
	}
}
