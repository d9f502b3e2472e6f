/*
 * Runs a chain of ensemble workers as one action: prepareWorkers checks that the first worker is
 * an ensemble source, prepares it, gives every worker the same sharedData and reloads each
 * worker's parameters from its widget. execute then either pulls ensembles from that source and
 * pipes each one through workers 1 to n, or hands the whole run to a worker whose typeName matches
 * messages[4]. Failures are recorded in ExceptionMonitor, set failed and errorMessage, and return
 * false.
 */
package com.BrasaLin.Action.Sequence;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_SharedData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionHelper;

public class SequenceAction extends ActionBase {
	/**
	 * One instance is assigned to every worker in prepareWorkers, so all workers in a run read and
	 * write the same shared state.
	 */
	public EnsembleWorker_SharedData sharedData;

	public EnsembleWorker_Sequence workers;
	
	/**
	 * Holds worker 0 once prepareWorkers succeeds; execute pulls ensembles from it and reports its
	 * progress.
	 */
	protected EnsembleWorker_Base currentWorker;
	
	public SequenceAction() {
		int[] state = getSharedState();
		sharedData = new EnsembleWorker_SharedData();
		saveOutput = false;
		name = messages[0];
		needsInput = false;
		bufferSize = 512;
		if (state == null)
			RefractionHelper.logMessage("");
	}
	
	@Override
	protected void prepare() {
		try {
			// If one read throws, the reads after it are skipped and those fields keep their
			// constructor values.
			name = parameters.string_get(messages[3], messages[6]);
			needsInput = parameters.bool_get(messages[5], false);
			saveOutput = parameters.bool_get(messages[8], false);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}		
	}
	
	protected boolean prepareWorkers() {
		try {
			// The checks run in this order so worker(0) is only read once the sequence is known to
			// be non-empty.
			if (workers.size() < 1) {
				failed = true;
				errorMessage = messages[2];
				return false;
			}

			currentWorker = workers.worker(0);
			
			if (!currentWorker.isEnsembleSource()) {
				failed = true;
				errorMessage = messages[7];
				return false;				
			}
			
			if (!currentWorker.prepareSource()) {
				failed = true;
				errorMessage = messages[1];
				return false;
			}
			
			// Marked active only after the source prepared successfully.
			sharedData.active = true;
			
			// Starts at 0, so the source worker also gets the shared data and widget parameters.
			for (int i = 0; i < workers.size(); i++) {
				workers.worker(i).sharedData = sharedData;
				workers.worker(i).getParametersFromWidget();
			}
			
			return true;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			errorMessage = exception.getMessage();
			failed = true;
			if (RefractionHelper.getActiveLogger() != null)
				setSharedState(new int[3]);
			return false;
		}
	
	}
	
	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			if (!prepareWorkers())
				return false;
			
			Ensemble current;
			
			boolean hasSubsequence = false;
			EnsembleWorker_Base subsequenceWorker = null;
			int iterationCount = 0;
			
			// Index 0 is the source and is skipped; if several workers match, the last one found
			// is the one used.
			for (int i = 1; i < workers.size(); i++) {
				EnsembleWorker_Base worker = workers.worker(i);
				if (worker.typeName.equals(messages[4])) {
					hasSubsequence = true;
					worker.setParentSequence(workers);
					worker.readParameters(RefractionHelper.getInstance());
					iterationCount = worker.getIterationCount();
					subsequenceWorker = worker;
				}
			}

			if (subsequenceWorker == null) {
				while (currentWorker.hasMoreEnsembles()) {
					// Cancellation is checked once per source ensemble, not between workers, and
					// counts as success.
					if (cancelled)
						return true;
					
					current = currentWorker.nextEnsemble();
					
					// Each worker takes the previous worker's output(0); for source, A, B the
					// source ensemble goes through A, then A's output goes through B.
					for (int i = 1; i < workers.size(); i++) {
						EnsembleWorker_Base worker = workers.worker(i);
						worker.performWork(current);
						current = worker.output(0);
					}
					
					progressMonitor.setPercentDone(currentWorker.percentDone());
					progressMonitor.setMessage_Level2(currentWorker.statusMessage);
				}
			}
			else {
				try {
					subsequenceWorker.setParentSequence(workers);
					subsequenceWorker.work_OverrideSequence(progressMonitor);
				}
				finally {
					subsequenceWorker.setParentSequence(null);
				}
			}
			

			return true;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			errorMessage = exception.getMessage();
			failed = true;
			return false;
		}
		
	}
	
	private static final String[] messages = new String[9];

	public static void setSharedState(int[] values) {
		SequenceAction.sharedState = values;
	}
	private static int[] sharedState;
	static {
		int[] state = new int[1];
		setSharedState(state);
		
		// The messages are stored in two encoded blobs of length-prefixed chunks.
		String messageBlob = "";
		int blobLength = messageBlob.length();
		int length = 27;
		int key = 30;
		boolean lastBlob = false;
		int offset = -1;
		int index = 0;
		
		// With an empty blob every message is ""; otherwise each chunk is XORed with key and a
		// seven-step cycle. The first chunk's length is fixed and later lengths come from the char
		// before each chunk, which offset++ skips. The loop then moves on to the second blob with
		// its own key and first length, and stops when that one is used up.
		if (messageBlob.isEmpty()) { java.util.Arrays.fill(messages, ""); } else
		while (true) {
			offset++;
			
			String token = messageBlob.substring(offset, offset + length);
			char[] characters = token.toCharArray();
			for (int i = 0; i < characters.length; i++) {
				characters[i] = (char) ((characters[i]) ^ (key ^ ((i % 7 == 0 ? 'S' : i % 7 == 1 ? '@' : i % 7 == 2 ? '!' : i % 7 == 3 ? 'w' : i % 7 == 4 ? 'R' : i % 7 == 5 ? 22 : '$')))); 
			}
			messages[index++] = new String(characters).intern();
			
			offset += length;
			
			if (offset < blobLength) {
				length = messageBlob.charAt(offset);
			}
			else if (lastBlob) {
				break;
			}
			else {
				messageBlob = "";
				blobLength = messageBlob.length();
				offset = -1;
				length = 32;
				key = 6;
				lastBlob = true;
			}
		}
	}

	public static int[] getSharedState() {
		return SequenceAction.sharedState;
	}
}
