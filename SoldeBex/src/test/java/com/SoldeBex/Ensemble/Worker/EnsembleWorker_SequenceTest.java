/*
 * Builds three small workers on EnsembleWorker_Base and runs them in EnsembleWorker_Sequence: a
 * sample scaler, a worker that outputs a new one-trace ensemble or fails on empty input, and a
 * one-ensemble source. The tests follow an ensemble through the enabled workers in order and check
 * how a failed or output-less worker passes its input on. Others repeat a sequence through an
 * iteration override, follow a worker's broadcast to the sequence's listeners, and carry
 * parameters through cloning and an XML element.
 */
package com.SoldeBex.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.GenericObjectListener;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;

class EnsembleWorker_SequenceTest
{
	/** Multiplies the samples by its "factor" parameter, in place */
	public static class ScaleWorker extends EnsembleWorker_Base
	{
		public ScaleWorker()
		{
			// The sequence tests rely on this default of 2.0: a sample of 10 comes out as 20.
			parameters.double_put("factor", 2.0);
		}

		@Override
		protected void work(Ensemble ensemble) throws Exception
		{
			// If no factor is present, the factor is 1.0 and the samples are left unchanged.
			float factor = (float) params.double_get("factor", 1.0);
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				// Samples are copied out, scaled and inserted back, so the trace's data is
				// replaced with data of the same length.
				float[] samples = new float[trace.data().length()];
				trace.data().copyToArray(samples);
				for(int k = 0; k < samples.length; k++) samples[k] *= factor;
				trace.data().insertArray(samples, samples.length);
			}
		}
	}

	/** Puts the first trace of its input, plus one, into a new ensemble; fails on an empty input */
	public static class FirstTraceWorker extends EnsembleWorker_Base
	{
		/**
		 * Holds the output of the last run; it is reset at the start of each run, so a failure
		 * leaves no output from an earlier ensemble.
		 */
		Ensemble result = null;

		@Override
		protected void work(Ensemble ensemble) throws Exception
		{
			result = null;
			if(ensemble.traceCount() < 1)
			{
				// The sequence reports this failure as the worker's statusText ("no traces") and
				// clears its valid flag.
				workSucceeded = false;
				workerDescription = "unused";
				errorText = "no traces";
				return;
			}
			result = new Ensemble();
			EnsembleTrace trace = result.addTrace();
			// copyFrom brings over the input's first trace; its samples then get one added, which
			// the sequence test sees as {1, 21}.
			trace.copyFrom(ensemble.trace(0));
			float[] samples = new float[trace.data().length()];
			trace.data().copyToArray(samples);
			for(int k = 0; k < samples.length; k++) samples[k] += 1f;
			trace.data().insertArray(samples, samples.length);
		}

		@Override
		public Ensemble output(int index)
		{
			// Only output 0 exists, and it is null after a failed run.
			return index == 0 ? result : null;
		}
	}

	/** An import: produces one ensemble of two traces */
	public static class SourceWorker extends EnsembleWorker_Base
	{
		int produced = 0;

		/**
		 * Resetting the counter lets the same source be prepared again and yield its one ensemble
		 * once more.
		 */
		@Override public boolean prepareSource() { produced = 0; return true; }
		@Override public boolean hasMoreEnsembles() { return produced < 1; }

		@Override
		public Ensemble nextEnsemble()
		{
			produced++;
			Ensemble ensemble = new Ensemble();
			// Trace t holds the two samples {t, 10 + t}, so trace 0 is {0, 10} and trace 1 is {1,
			// 11}.
			for(int t = 0; t < 2; t++) ensemble.addTrace().data().insertArray(new float[] { t, 10 + t }, 2);
			return ensemble;
		}
	}

	static float[] samples(Ensemble ensemble, int trace)
	{
		float[] values = new float[ensemble.trace(trace).data().length()];
		ensemble.trace(trace).data().copyToArray(values);
		return values;
	}

	@Test
	void sequenceRunsItsWorkersInOrder() throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		SourceWorker source = new SourceWorker();
		sequence.add(source);
		sequence.add(new ScaleWorker());
		sequence.add(new FirstTraceWorker());
		assertTrue(source.isEnsembleSource());
		assertFalse(sequence.worker(1).isEnsembleSource());

		assertTrue(source.prepareSource());
		// The source's ensemble is passed into the sequence: trace 0, {0, 10}, is scaled to {0,
		// 20}, and the first-trace worker then adds 1.
		Ensemble output = sequence.work(source.nextEnsemble());
		assertEquals(1, output.traceCount());
		assertArrayEquals(new float[] { 1f, 21f }, samples(output, 0), "scaled by 2, then plus 1");
		assertTrue(sequence.worker(2).valid);

		Ensemble empty = new Ensemble();
		assertSame(empty, sequence.work(empty), "a worker without output passes its input on");
		EnsembleWorker_Base failed = sequence.worker(2);
		// The failed worker's valid flag and status text come from the failure it set in its work.
		assertFalse(failed.valid);
		assertEquals("no traces", failed.statusText);

		sequence.worker(1).enabled = false;
		assertTrue(source.prepareSource());
		// With the scaler disabled, {0, 10} only gets the added 1.
		assertArrayEquals(new float[] { 1f, 11f }, samples(sequence.work(source.nextEnsemble()), 0), "a disabled worker is passed by");
	}

	@Test
	void overrideRunsTheSequenceForEachIteration() throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(new SourceWorker());
		ScaleWorker scale = new ScaleWorker();
		sequence.add(scale);
		EnsembleWorker_Base repeat = new EnsembleWorker_Base()
		{
			// Asks for three iterations instead of the default.
			@Override public int getIterationCount() { return 3; }
		};
		sequence.add(repeat);
		repeat.work_OverrideSequence(null);
		// The result equals one pass of doubling over trace 1, {1, 11}, not three compounded
		// passes ({8, 88}), and the scaler's progress ends at 100.
		assertArrayEquals(new float[] { 2f, 22f }, samples(scale.output(0), 1));
		assertEquals(100.0, scale.progress);
	}

	@Test
	void workerChangesReachTheSequenceListeners()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		ScaleWorker scale = new ScaleWorker();
		sequence.add(scale);
		// Clearing the dirty flag first means that isDirty below can only come from the broadcast.
		sequence.setDirty(false);
		ArrayList<Object> heard = new ArrayList<Object>();
		// The listener records the message while the sequence's status asks for reprocessing and
		// "state" otherwise, so the two kinds of notification can be told apart.
		GenericObjectListener.Listener listener = (source, message) -> heard.add(sequence.status.reprocess ? message : "state");
		sequence.addListener(listener);

		// A worker's broadcast reaches the sequence's listener with reprocessing asked for; it
		// also marks the sequence dirty and names the worker as the status source.
		scale.broadcast(scale, "factor changed");
		assertEquals("factor changed", heard.get(heard.size() - 1));
		assertTrue(sequence.isDirty());
		assertSame(scale, sequence.status.source);

		// After a run, the last notification no longer asks for reprocessing.
		sequence.work(new Ensemble());
		assertEquals("state", heard.get(heard.size() - 1), "running the sequence asks for no new run");
		assertFalse(sequence.settings.applyOnChange);
	}

	@Test
	void parametersSurviveCloningAndTheSequenceFile() throws Exception
	{
		ScaleWorker scale = new ScaleWorker();
		scale.parameters.double_put("factor", 3.5);
		// The clone keeps the subclass and the changed factor 3.5, not the constructor's 2.0.
		EnsembleWorker_Base clone = scale.cloneWithParameterTree();
		assertTrue(clone instanceof ScaleWorker);
		assertEquals(3.5, clone.parameterTree().double_get("factor", 0.0));

		org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		org.w3c.dom.Element element = document.createElement("Worker");
		document.appendChild(element);
		// Parameters written into a DOM element are read back into a fresh worker, where 3.5
		// replaces its default of 2.0.
		scale.saveParametersInXmlNode(element);
		ScaleWorker read = new ScaleWorker();
		read.readParametersFromXmlNode(element);
		assertEquals(3.5, read.params.double_get("factor", 0.0));
		assertEquals("ScaleWorker", read.concat());
	}
}
