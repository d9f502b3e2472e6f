package com.SoldeBex.Data.Seismic;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SparseCmpGatherManagerTest
{
	@TempDir
	File folder;

	/** Three traces at the origin, each of 50 samples */
	private static Ensemble shot()
	{
		Ensemble ensemble = new Ensemble();
		ensemble.dictionary().addEntry("", "", DataType.Double);
		for (int i = 0; i < 3; i++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.data().insertArray(new float[50], 50);
			trace.data().setSampleInterval(4.0f);
		}
		return ensemble;
	}

	/** Every appended ensemble gives its traces to the gathers, not the first one only (ExceptionMonitor's guard state) */
	@Test
	void appendingTwoEnsemblesKeepsTheTracesOfBoth() throws Exception
	{
		SparseCmpGatherManager manager = new SparseCmpGatherManager(folder.getAbsolutePath());
		manager.prepare(25.0, 100.0);
		manager.append(shot());
		manager.append(shot());
		// All traces have the same header values, so they fall in one gather; 6 = 2 ensembles × 3
		// traces.
		assertEquals(1, manager.gathers.size());
		assertEquals(6, manager.gathers.get(0).traces.size());
	}
}
