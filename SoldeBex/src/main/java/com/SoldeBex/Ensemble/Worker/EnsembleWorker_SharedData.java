package com.SoldeBex.Ensemble.Worker;

/**
 * State that the workers of one running sequence share.
 */
public class EnsembleWorker_SharedData
{
	/** Whether a sequence action is running with these data */
	public boolean active = false;
	/** Kind of the sequence that runs */
	public EnsembleWorker_Sequence.SequenceType sequenceType = EnsembleWorker_Sequence.SequenceType.Interactive;
}
