package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;

/**
 * A file of seismic traces that ensembles are filled from.
 */
public interface ISeismicFile
{
	public GenericObjectListener getListenerController();

	public boolean isFileOK();

	public int traceCount();

	public int samplesPerTrace();

	/** Adds the traces at the given zero-based positions to the ensemble */
	public void populateEnsemble(Ensemble ensemble, long[] traceIndices, int count, boolean loadSamples, boolean append);

	/** Reads the samples of the ensemble's traces that belong to the file */
	public void populateEnsembleWithData(Ensemble ensemble, int fileId);
}
