/*
 * Tests of ensembles and their helpers: the header dictionary, sorting, filtering, removing killed
 * traces, copying and cloning, trace reuse, grouping by an integer header, and the Tools_Ensemble
 * offset, linear moveout and shot detection. gather() builds a new six-trace fixture for each
 * test, and column() reads one integer SEG-Y header of every trace into an array for the
 * assertions.
 */
package com.SoldeBex.Ensemble;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import org.junit.jupiter.api.Test;

class EnsembleTest
{
	/**
	 * Every header of the fixture lives in the SEG-Y table.
	 */
	static final String T = Segy_Dictionary.TABLE_NAME;

	/** Six traces: records 2,1,2,1,2,1, channels 6..1, groups east of the source at 100 m a channel */
	static Ensemble gather() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		int record = ensemble.dictionary().addEntry(T, Segy_Dictionary.FIELD_RECORD, DataType.Int);
		int channel = ensemble.dictionary().addEntry(T, Segy_Dictionary.TRACE_NUMBER, DataType.Int);
		// SOURCE_X, SOURCE_Y and GROUP_Y are never written; the offsets asserted in
		// geometryAndMoveout show that they read zero.
		for(String name : new String[] { Segy_Dictionary.SOURCE_X, Segy_Dictionary.SOURCE_Y, Segy_Dictionary.GROUP_X, Segy_Dictionary.GROUP_Y })
			ensemble.dictionary().addEntry(T, name, DataType.Double);
		int groupX = ensemble.dictionary().getEntryIndex(T, Segy_Dictionary.GROUP_X);
		for(int t = 0; t < 6; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(record, 2 - t % 2);
			trace.header().putInt(channel, 6 - t);
			trace.header().putDouble(groupX, 100.0 * (6 - t));
			// Each trace holds three samples that all equal its position t.
			trace.data().insertArray(new float[] { t, t, t }, 3);
			trace.data().setSampleInterval(4f);
		}
		return ensemble;
	}

	static int[] column(Ensemble ensemble, String name) throws Exception
	{
		int index = ensemble.dictionary().getEntryIndex(T, name);
		int[] values = new int[ensemble.traceCount()];
		for(int t = 0; t < values.length; t++) values[t] = ensemble.trace(t).header().getInt(index);
		return values;
	}

	@Test
	void dictionaryAndHeaders() throws Exception
	{
		Ensemble ensemble = gather();
		// TRACE_NUMBER was the second entry, so the lowercase names give back index 1 instead of
		// adding a duplicate.
		assertEquals(1, ensemble.dictionary().addEntry(T.toLowerCase(), Segy_Dictionary.TRACE_NUMBER.toLowerCase(), DataType.Int), "an entry is added once");
		assertEquals(-1, ensemble.dictionary().getEntryIndex(T, "missing"));
		int late = ensemble.dictionary().addEntry("Shot", "Depth", DataType.Float);
		assertEquals(0.0, ensemble.trace(0).header().getDouble(late), "an entry added later reads zero");
		assertThrows(IndexOutOfBoundsException.class, () -> ensemble.trace(0).header().getInt(-1));
		// The text is parsed into the Float entry.
		ensemble.trace(1).header().putString(late, "12.5");
		assertEquals(12.5f, ensemble.trace(1).header().getFloat(late));
		assertEquals(DataType.Float, ensemble.dictionary().getPreferredType("Shot", "Depth"));
		// The two tables are the SEG-Y table and Shot.
		assertEquals(2, ensemble.dictionary().getListOfTableNames().size());
		assertTrue(ensemble.dictionary().compare(ensemble.dictionary().createExactCopy()));
	}

	@Test
	void sortFilterRemoveAndCopy() throws Exception
	{
		Ensemble ensemble = gather();
		// Odd channels belong to record 1 (t odd gives record 1 and channel 6 - t), so after
		// sorting by record and then channel, the order is channels 1, 3, 5, then 2, 4, 6.
		ensemble.sortInt(0, T, Segy_Dictionary.FIELD_RECORD, T, Segy_Dictionary.TRACE_NUMBER);
		assertArrayEquals(new int[] { 1, 1, 1, 2, 2, 2 }, column(ensemble, Segy_Dictionary.FIELD_RECORD));
		assertArrayEquals(new int[] { 1, 3, 5, 2, 4, 6 }, column(ensemble, Segy_Dictionary.TRACE_NUMBER));

		Ensemble copy = new Ensemble();
		ensemble.copyToOtherEnsemble(copy);
		// The filter keeps trace numbers 2 to 4 in their current order: 3, 2, 4.
		ensemble.filter(T, Segy_Dictionary.TRACE_NUMBER, 2, 4);
		assertArrayEquals(new int[] { 3, 2, 4 }, column(ensemble, Segy_Dictionary.TRACE_NUMBER));
		ensemble.trace(0).killed = true;
		ensemble.removeKilledTraces();
		assertEquals(2, ensemble.traceCount());
		assertEquals(6, copy.traceCount(), "the copy keeps its own traces");
		// Entry 0 is FIELD_RECORD, and copy's first trace is record 1; the clone's edit to 99
		// leaves it unchanged, so the clone has its own headers.
		Ensemble clone = copy.clone();
		clone.trace(0).header().putInt(0, 99);
		assertEquals(1, copy.trace(0).header().getInt(0));

		EnsembleTrace reused = ensemble.trace(0);
		// After clearing, addTrace gives back the same trace object, now without data.
		ensemble.clearTraces(false);
		assertSame(reused, ensemble.addTrace(), "cleared traces are reused");
		assertFalse(reused.hasData());
	}

	@Test
	void groupsOfAnIntegerHeader() throws Exception
	{
		EnsembleGroupManager manager = new EnsembleGroupManager();
		Ensemble parent = gather();
		manager.setParentEnsemble(parent);
		// FIELD_RECORD takes the values 1 and 2, so two groups are formed; the second, key 2,
		// holds traces 0, 2 and 4 in parent order, with channels 6, 4 and 2.
		manager.prepareGroupsBasedOnInteger(T, Segy_Dictionary.FIELD_RECORD);
		assertEquals(2, manager.groups.size());
		EnsembleGroupManager.GroupInfo second = manager.groups.get(1);
		assertEquals(2, second.key);
		assertEquals(3, second.ensemble.traceCount());
		assertArrayEquals(new int[] { 6, 4, 2 }, column(second.ensemble, Segy_Dictionary.TRACE_NUMBER));

		second.ensemble.trace(0).data().insertArray(new float[] { 9, 9, 9 }, 3);
		assertEquals(9f, parent.trace(0).data().getSample(0), "a worker filters a group in place: its traces are the parent's");
	}

	@Test
	void geometryAndMoveout() throws Exception
	{
		Ensemble ensemble = gather();
		// Trace 5 moves to x = -100, west of the source; its offset stays 100 and its azimuth
		// becomes atan2(0, -100) = π, while every other trace has azimuth 0.
		ensemble.trace(5).header().putDouble(ensemble.dictionary().getEntryIndex(T, Segy_Dictionary.GROUP_X), -100.0);
		assertTrue(Tools_Ensemble.computeAzimuthAndOffset(ensemble));
		// Offsets are stored as doubles and read through getInt: 600 down to 100.
		assertArrayEquals(new int[] { 600, 500, 400, 300, 200, 100 }, column(ensemble, Segy_Dictionary.OFFSET));

		// The shift is -1000 × |offset| / velocity: trace 0 gives -1000 × 600 / 2000 = -300.
		assertTrue(Tools_Ensemble.applyLinearMoveout(ensemble, 2000.0));
		assertEquals(-300f, ensemble.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-4, "600 m at 2000 m/s is 300 ms");

		AzimuthSelector selector = new AzimuthSelector();
		selector.setLimits(0.0, 0.5, false);
		ensemble.filterAzimuth(selector);
		assertEquals(5, ensemble.traceCount(), "the trace west of the source is dropped");

		// The child holds the record-2 traces that are left; it has no shot-table Station and no
		// energy source point, so isShotEnsemble falls back to FIELD_RECORD and finds 2.
		assertEquals(2, Tools_Ensemble.isShotEnsemble(Tools_Ensemble.createChildEnsemble(ensemble, T, Segy_Dictionary.FIELD_RECORD, 2)));
		assertEquals(-1, Tools_Ensemble.isShotEnsemble(ensemble), "two records are no shot ensemble");
	}
}
