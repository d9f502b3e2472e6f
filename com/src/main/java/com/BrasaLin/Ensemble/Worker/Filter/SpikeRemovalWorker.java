/*
 * Removes frequency spikes from every trace of an ensemble through an FFT helper, using a
 * threshold that the user edits in a text field. editorWidget builds the field from the stored
 * parameters. Pressing Enter in the field, or a widget change, calls storeParameter, which writes
 * the threshold back into parameters and can broadcast the change. work reads that threshold and
 * copies each trace's samples into a shared buffer. It then runs removeFrequencySpikes on the
 * buffer and writes the result back into the same trace. The ensemble passed to work is cached so
 * that output port 0 can return it.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SpikeRemovalWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Internal Member Variables
	
	protected Ensemble inputEnsemble = null; // cached input 
	/**
	 * Reused across traces and reallocated only when a trace's length differs from the buffer's,
	 * so an ensemble whose traces alternate in length reallocates at every change.
	 */
	protected float [] dataBuffer = null;
	/**
	 * One FFT helper per worker, reused for every trace that work processes.
	 */
	protected FFT_1D_Wrapper fftWrapper = new FFT_1D_Wrapper(32);
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Form Accessor / Utility Functions
	
	
	protected LinearLayoutWidget editorLayout;
	/**
	 * Stays null until editorWidget runs, which is why storeParameter and getParametersFromWidget
	 * first check editorLayout.
	 */
	protected JTextField thresholdField;
	
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Constructor / Destructor / Initialization
	
	
	public SpikeRemovalWorker() {
		
		super();
		
		try {
			
			displayName = strings[2];
			description = strings[8];
			typeName    = strings[1];
			hasParameters = true;
			
			
		} catch (Exception e) {
			
			ExceptionMonitor.add(e);
			
		}
		
	}
	
	
	@Override
	public String uniqueID() {
		
		return strings[7];
		
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Parameter Handling
	
	
	public void handleParameterWidgetChanged(Object widget) {
		
		try {
			
			storeParameter(true);
			
		} catch (Exception e) {
			
			ExceptionMonitor.add(e);
			
		}
		
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Action Event Handling
	
	
	@Override
	public void actionPerformed(ActionEvent event) {
		
		try {
			
			// Only thresholdField registers this listener in the code here, so the source is not
			// checked.
			storeParameter(true);
			
		} catch (Exception e) {
			
			ExceptionMonitor.add(e);
			
		}
		
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Functions
	
	
	protected void storeParameter(boolean notifyListeners) {
		
		try {
			
			// Before the editor exists there is no field to read, so nothing is stored and no
			// broadcast is sent.
			if (editorLayout == null) { return; }
			
			// The 20.0 passed here is the same default that editorWidget and work use when the
			// parameter is absent.
			float threshold = (float)Tools_Widget.extractDouble(thresholdField, 20.0, 10.0, 200.0);
			
			try {
				
				parameters.double_put(strings[4], threshold);
				
				// getParametersFromWidget passes false, so pulling values for a run does not
				// broadcast. The UI event handlers pass true.
				if (notifyListeners) {
					
					broadcast(this, strings[9]);
					
				}
				
			} catch (Exception e) { throw unwrapException(e); }
			
		} catch (Exception e) {
			
			ExceptionMonitor.add(e);
			
		}
		
	}
	
	
	@Override
	public void getParametersFromWidget() {
		
		try {
			
			if (editorLayout == null) { return; }
			
			storeParameter(false);
			
		} catch (Exception e) {
			
			ExceptionMonitor.add(e);
			
		}
		
	}
	
	@Override
	public boolean hasEditorWidget() { return true; }
	
	@Override
	public JComponent editorWidget() throws Exception {
		
		try {
			
			// Built once and cached, so later calls return the same component and the same
			// thresholdField.
			if (editorLayout == null) {
				
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				// threshold
				{
					
					// Falls back to 20.0 when no threshold has been saved. Float.toString then
					// shows it as "20.0".
					float threshold = (float)parameters.double_get(strings[5], 20.0);
					
					thresholdField = new JTextField(Float.toString(threshold));
					thresholdField.addActionListener(this);
					
					editorLayout.addComponent(new JLabel(strings[0]), 0);
					editorLayout.addComponent(thresholdField, 0);
					
				}
				
				editorLayout.addStretch(10);
				
			}
			
			return editorLayout;
			
		} catch (Exception e) {
			
			ExceptionMonitor.add(e);
			
			throw e;
			
		}
		
	}
	
	
	public void reloadEditorWidgetFromParams() {
		
		
		
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Thread Functions
	
	
	protected void work(Ensemble ensemble) throws Exception {
		
		// Read once before the loop, so both checks inside the loop test this same value.
		String cancelString = ModelAttribute.cancelRequest();
		
		try {
			
			// Cached first so that output(0) can return this ensemble, whose traces are changed in
			// place below.
			this.inputEnsemble = ensemble; // cache incoming pointer
			
			// load parameters
			float threshold = (float)parameters.double_get(strings[4], 20.0);
			
			
			for (int i = 0; i < ensemble.traceCount(); i++) {
				
				EnsembleTrace trace = ensemble.trace(i);
				
				try {
					if (cancelString != null) { break; }
				} catch (Exception e) { throw unwrapException(e); }
				
				try {
					// A trace without data is left untouched, and the loop moves on to the next
					// one.
					if (!trace.hasData()) { continue; } // nothing to do, silently continue 
				} catch (Exception e) { throw unwrapException(e); }
				
				FloatArrayWrapper data = trace.data();
				
				try {
					// Example: a first trace of 1000 samples allocates 1000 floats, and later
					// 1000-sample traces reuse that buffer.
					if (dataBuffer == null) { dataBuffer = new float [data.length()]; }
				} catch (Exception e) { throw unwrapException(e); }
				
				try {
					// A following trace of 2048 samples fails this length test and gets a fresh
					// 2048-float buffer, so copyToArray and insertArray always see matching
					// lengths.
					if (dataBuffer.length != data.length()) { dataBuffer = new float [data.length()]; }
				} catch (Exception e) { throw unwrapException(e); }
				
				data.copyToArray(dataBuffer);
				
				// Works on dataBuffer in place; the next line writes that same array back.
				fftWrapper.removeFrequencySpikes(dataBuffer, threshold);
				
				// Writes the processed samples back into the trace's own storage rather than into
				// a new trace.
				data.insertArray(dataBuffer, dataBuffer.length);
				
				
				try {
					if (cancelString != null) { break; }
				} catch (Exception e) { throw unwrapException(e); }
				
			}
			
		} catch (Exception e) {
			
			ExceptionMonitor.add(e);
			
			// An exception ends the loop with the remaining traces unprocessed. The failure is
			// recorded in workSucceeded and errorMessage instead of being thrown to the caller.
			workSucceeded = false;
			errorMessage = e.getMessage();
			
		}
		
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Output Function Overrides
	
	
	public int outputCount() { return 1; }
	
	public boolean outputValid(int port) throws Exception {
		
		try {
			
			switch (port) {
				
				// True only after work has stored an ensemble, even if that run failed partway.
				case 0: return (inputEnsemble != null);
					
				default: return false;
					
			}
			
		} catch (Exception e) { throw unwrapException(e); }
		
	}
	
	
	public String outputName(int port) throws Exception {
		
		try {
			
			switch (port) {
				
				case 0: return strings[6];
					
			}
			
		} catch (Exception e) { throw unwrapException(e); }
		
		
		// Every port other than 0 falls through to this name.
		return strings[3];
		
	}
	
	
	@Override
	public Ensemble output(int port) throws Exception {
		
		try {
			
			switch (port) {
				
				// Returns the very object given to work, not a copy. Any other port yields null.
				case 0: return inputEnsemble;
					
			}
			
		} catch (Exception e) { throw unwrapException(e); }
		
		
		return null;
		
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Static intializers
	
	
	private   static final String[] strings;
	
	// decodes the string table
	static {
		// Fills the ten-entry table that the display names, parameter keys and port names are read
		// from. It runs once, when the class loads.
		String[] decoded = new String[10];
		int index = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0011';
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true) {
			int key = 59;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int mode = pass;
				int modeCopy = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int chunkKey = key;
				int charIndex = 0;
				while (true) {
					int countCopy = charCount;
					char[] bufferCopy = buffer;
					int keyCopy = chunkKey;
					charCount = countCopy;
					if (countCopy <= charIndex) {
						String plain = new String(buffer).intern();
						int countAfter = charCount;
						switch (mode) {
							case 0:
								decoded[index++] = plain;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[index++] = plain;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0017';
								position = -1;
								break;
						}
						key = 72;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					char[] target = buffer;
					int xorKey = chunkKey;
					int pos = charIndex;
					char original = target[pos];
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 101;
							break;
						case 1:
							mask = 69;
							break;
						case 2:
							mask = 105;
							break;
						case 3:
							mask = 103;
							break;
						case 4:
							mask = 38;
							break;
						case 5:
							mask = 72;
							break;
						default:
							mask = 109;
							break;
					}
					target[pos] = (char) (original ^ (xorKey ^ mask));
					charIndex++;
				}
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Debugging
	
	private static Exception unwrapException(Exception e) { return e; }
	
}
