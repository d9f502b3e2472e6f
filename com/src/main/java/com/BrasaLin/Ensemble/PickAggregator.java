package com.BrasaLin.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.util.ArrayList;

/**
 * Aggregates the picks of neighbouring traces into a robust pick (picks as EnsembleOps keeps them).
 */
public class PickAggregator
{
	/**
	 * Sets the pick outputName of each trace to the median of the picks inputName of the traces whose absolute offset
	 * lies within radius times the ensemble's offset span of its own (without offsets the trace number stands for
	 * the offset); a trace with no such pick gets none.
	 */
	public static void aggregate(Ensemble ensemble, String inputName, String outputName, float radius) throws Exception
	{
		int input = EnsembleOps.pickColumn(ensemble, inputName);
		float[] picks = EnsembleOps.picks(ensemble, input);
		int output = EnsembleOps.pickColumn(ensemble, outputName);
		int offset = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET);
		double[] x = new double[picks.length];
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for(int t = 0; t < x.length; t++)
		{
			// Without an offset header the trace number stands in, so neighbours are counted by
			// trace position.
			x[t] = offset < 0 ? t : Math.abs(ensemble.trace(t).header().getDouble(offset));
			min = Math.min(min, x[t]);
			max = Math.max(max, x[t]);
		}
		// Example: radius 0.1 over offsets 100 to 1100 gives a distance of 100. On an empty
		// ensemble max - min is negative infinity, and the clamp keeps the distance at 0.
		double distance = radius * Math.max(0.0, max - min);
		for(int t = 0; t < picks.length; t++)
		{
			ArrayList<Float> near = new ArrayList<Float>();
			for(int k = 0; k < picks.length; k++)
			{
				// The trace's own pick counts too. The loop is quadratic in the trace count.
				if(picks[k] != EnsembleOps.NO_PICK && Math.abs(x[k] - x[t]) <= distance) near.add(picks[k]);
			}
			ensemble.trace(t).header().putFloat(output, near.isEmpty() ? EnsembleOps.NO_PICK : EnsembleOps.median(near));
		}
	}
}
