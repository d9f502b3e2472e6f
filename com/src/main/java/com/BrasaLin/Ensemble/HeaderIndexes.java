package com.BrasaLin.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.Arrays;

/**
 * The header indexes that the delay-time analysis reads from an ensemble of the project's trace table: shot and
 * receiver positions and their azimuth (under the trace table's name, as it fills them), the
 * delay time to which offsets are reduced, and the delay times of the refractors 1 to 9 at the shots and receivers
 * (as DelayTimeModel2.Columns copies them from the shot and receiver tables).
 * An index is -1 when the ensemble lacks the header.
 */
public class HeaderIndexes
{
	public int shotXIndex = -1;
	public int shotYIndex = -1;
	public int receiverXIndex = -1;
	public int receiverYIndex = -1;
	public int azimuthIndex = -1;
	public int delayTimeIndex = -1;
	/**
	 * Slot 0 stays -1; refractors 1 to 9 use slots 1 to 9, so the slot number is the refractor
	 * number.
	 */
	public int[] shotDelayIndexes = new int[10];
	public int[] receiverDelayIndexes = new int[10];

	/** Finds the indexes in the ensemble; computes its offsets and azimuths, and its refractor velocity indexes */
	public void findIndexes(Ensemble ensemble) throws Exception
	{
		String traces = RefractionHelper.getInstance().traceTableName();
		// Offsets and azimuths are filled before the lookups, so the azimuth header exists when
		// its index is read below.
		Tools_Ensemble.computeAzimuthAndOffset(ensemble, traces);
		ensemble.prepDelayTimeAnalysisIndices();
		EnsembleHeaderDictionary d = ensemble.dictionary();
		shotXIndex = d.getEntryIndex(traces, Segy_Dictionary.SOURCE_X);
		shotYIndex = d.getEntryIndex(traces, Segy_Dictionary.SOURCE_Y);
		receiverXIndex = d.getEntryIndex(traces, Segy_Dictionary.GROUP_X);
		receiverYIndex = d.getEntryIndex(traces, Segy_Dictionary.GROUP_Y);
		azimuthIndex = d.getEntryIndex(traces, Tools_Ensemble.AZIMUTH);
		// Resets both arrays so slot 0 and any refractor a table lacks read -1, even when this
		// object is reused for another ensemble.
		Arrays.fill(shotDelayIndexes, -1);
		Arrays.fill(receiverDelayIndexes, -1);
		for(int k = 1; k < 10; k++)
		{
			shotDelayIndexes[k] = d.getEntryIndex(Ensemble.SHOT_TABLE, Pecos.getColNameDT(k));
			receiverDelayIndexes[k] = d.getEntryIndex(Ensemble.RECEIVER_TABLE, Pecos.getColNameDT(k));
		}
	}
}
