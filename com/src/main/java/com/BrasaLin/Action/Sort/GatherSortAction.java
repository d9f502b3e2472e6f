/*
 * Reads the whole trace table in blocks of 1000 rows into one reused Ensemble and appends each
 * block to the gather manager, which is set up with the gather width, step and offset window. Once
 * appending finishes, the table section is saved unless the run was cancelled.
 */
package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionHelper;

public class GatherSortAction extends ActionBase {
	private static final String[] messages = new String[2];
	static {
		
		// The messages are stored in an encoded blob of length-prefixed chunks.
		String messageBlob = "";
		int blobLength = messageBlob.length();
		int length = 14;
		int offset = -1;
		int index = 0;
		
		// With an empty blob both messages are ""; otherwise each chunk is XORed with a seven-step
		// cycle, the first chunk has a fixed length and later lengths come from the char before
		// each chunk.
		if (messageBlob.isEmpty()) { java.util.Arrays.fill(messages, ""); } else
		while (true) {
			offset++;
			
			String token = messageBlob.substring(offset, offset + length);
			char[] characters = token.toCharArray();
			for (int i = 0; i < characters.length; i++) {
				characters[i] = (char) ((characters[i]) ^ (1 ^ ((i % 7 == 0 ? '@' : i % 7 == 1 ? '8' : i % 7 == 2 ? 'r' : i % 7 == 3 ? 'Q' : i % 7 == 4 ? 'w' : i % 7 == 5 ? 17 : 16)))); 
			}
			messages[index++] = new String(characters).intern();
			
			offset += length;
			
			if (offset >= blobLength)
				break;
			
			length = messageBlob.charAt(offset);
		}
	}

	
	public GatherSortAction() {
		saveOutput = true;
		name = messages[1];
		needsInput = false;
		bufferSize = 512;
	}
	
	
	public double gatherWidth = 5000;
	public double gatherStep = 200;
	public double startOffset = 0;
	public double endOffset = 20000;


	@Override
	protected void prepare() {}
	
	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			// Keeps the window at least 1000 wide: start 0 and end 500 become end 1000.
			endOffset = Math.max(endOffset, startOffset+1000);

			Ensemble ensemble = new Ensemble();
			long position = 0;
			RefractionHelper helper = RefractionHelper.getInstance();
			ITraceTable table = helper.getDataSet().traceTable();
			long count = table.rowCount();
			SparseCmpGatherManager manager = helper.getGatherManager();
			manager.prepare(gatherWidth, gatherStep);
			manager.minOffset = startOffset;
			manager.maxOffset = endOffset;
			helper.beginProcessing();
			
			// For 2500 rows the loop reads from positions 0, 1000 and 2000 and reports 0, 40 and
			// 80 percent; each read asks for 1000 rows even near the end.
			while (!cancelled && position < count) {
				percentDone = 100.0 * position / count;
				progressMonitor.setPercentDone(percentDone);
				progressMonitor.setMessage_Level1(String.format(messages[0], position, count));
				helper.readEnsemble(ensemble, position, 1000, true);
				manager.append(ensemble);
				position += 1000;
			}
			
			// These still run after a cancel; only the save below is skipped.
			manager.finishAppending();
			helper.endProcessing();

			if (cancelled)
				return true;
			
			table.saveCurrentSection();
			return true;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			errorMessage = exception.getMessage();
			failed = true;
			// Ends processing on failure too, so the helper is not left in processing mode.
			RefractionHelper.getInstance().endProcessing();
			return false;
		}
		
		
	}
}
