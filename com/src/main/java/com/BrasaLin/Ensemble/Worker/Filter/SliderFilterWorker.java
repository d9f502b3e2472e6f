package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.FilterParams;
import com.BrasaLin.Math.Filter.SmoothingFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SliderFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
	
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Internal Member Variables
	
	protected SmoothingFilter filter = new SmoothingFilter();// filter object
	protected FilterParams filterSettings = new FilterParams(); // filter settings
	
	protected Ensemble inputEnsemble = null; // cached input
	protected float [] dataBuffer = null; // persistent storage to avoid constant reallocations
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Form Accessor / Utility Functions
	
	
	protected LinearLayoutWidget editorLayout;
	
	protected SliderWidget firstSlider;
	protected SliderWidget secondSlider;
	
	protected JTextField intField;
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Constructor / Destructor / Initialization
	
	
	public SliderFilterWorker() {
		
		super();
		
		try {
			
			displayName = strings[0];
			description = strings[11];
			typeName    = strings[2];
			
			// setup filter defaults
			filter.setFilter(filterSettings);
			
			hasParameters = true;
			
		} catch (Exception e) {
			
			ExceptionMonitor.add(e);
			
		}
		
	}
	
	
	@Override
	public String uniqueID() {
		
		return strings[1];
		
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
			
			if (event.getSource() == intField) {
				
				storeParameter(true);
				
			}
			
		} catch (Exception e) {
			
			ExceptionMonitor.add(e);
			
		}
		
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Functions
	
	
	protected void storeParameter(boolean notifyListeners) {
		
		try {
			
			int kernelSize = Tools_Widget.extractInteger(intField, 41, 11, 121);
			
			try {
				
				parameters.int_put(strings[10], kernelSize);
				parameters.double_put(strings[15], (firstSlider.getDoubleValue()));
				parameters.double_put(strings[14], (secondSlider.getDoubleValue()));
				
				if (notifyListeners) {
					
					broadcast(this, strings[5]);
					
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
			
			if (editorLayout == null) {
				
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				// frequency slider
				{
					
					double frequency = parameters.double_get(strings[8], 60.0);
					
					firstSlider = new SliderWidget(this, null, strings[13], 0, frequency, 1.0, 120.0);
					firstSlider.setRangeLocked(false);
					
					Tools_FontChanger.changeSizeOfFont(firstSlider, -1, null, true);
					
					editorLayout.addComponent(firstSlider, 0);
					
				}
				
				// Order Slider
				{
					
					double order = parameters.double_get(strings[12], 2.0);
					secondSlider = new SliderWidget(this, null, strings[9], 0, order, 1.0, 20.0);
					
					secondSlider.setRangeLocked(false);
					
					Tools_FontChanger.changeSizeOfFont(secondSlider, -1, null, true);
					
					editorLayout.addComponent(secondSlider, 0);
					
				}
				
				GridLayoutWidget threadLayout = editorLayout.createGridLayoutWidget(3, 0);
				
				// kernel size int field
				{
					
					int kernelSize = parameters.int_get(strings[7], 41);
					
					intField = new JTextField(Integer.toString(kernelSize));
					intField.addActionListener(this);
					
					threadLayout.addSimple(0, new JLabel(strings[3]), intField);
					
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
		
		String cancelString = ModelAttribute.cancelRequest();
		
		try {
			
			this.inputEnsemble = ensemble; // cache incoming pointer
			
			// load parameters
			int kernelSize = parameters.int_get(strings[10], 41);
			double frequency = parameters.double_get(strings[15], 60.0);
			double order = parameters.double_get(strings[14], 2.0);
			
			filterSettings.setFrequency((float)frequency);
			filterSettings.setOrder((float)order);
			
			filter.setKernelSize(kernelSize);
			
			for (int i = 0; i < ensemble.traceCount(); i++) {
				
				EnsembleTrace trace = ensemble.trace(i);
				
				try {
					if (cancelString != null) { break; }
				} catch (Exception e) { throw unwrapException(e); }
				
				try {
					if (!trace.hasData()) { continue; } // nothing to do, silently continue 
				} catch (Exception e) { throw unwrapException(e); }
				
				FloatArrayWrapper data = trace.data();
				
				try {
					if (dataBuffer == null) { dataBuffer = new float [data.length()]; }
				} catch (Exception e) { throw unwrapException(e); }
				
				try {
					if (dataBuffer.length != data.length()) { dataBuffer = new float [data.length()]; }
				} catch (Exception e) { throw unwrapException(e); }
				
				data.copyToArray(dataBuffer);
				
				filter.setCutoff(data.getSampleInterval());
				filter.applyFilter(dataBuffer, dataBuffer.length);
				
				data.insertArray(dataBuffer, dataBuffer.length);
				
				
				try {
					if (cancelString != null) { break; }
				} catch (Exception e) { throw unwrapException(e); }
				
			}
			
		} catch (Exception e) {
			
			ExceptionMonitor.add(e);
			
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
		
		
		return strings[4];
		
	}
	
	
	@Override
	public Ensemble output(int port) throws Exception {
		
		try {
			
			switch (port) {
				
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
		String[] decoded = new String[16];
		int index = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0004';
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true) {
			int key = 119;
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
								chunkLength = '\u0005';
								position = -1;
								break;
						}
						key = 115;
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
							mask = 118;
							break;
						case 1:
							mask = 95;
							break;
						case 2:
							mask = 77;
							break;
						case 3:
							mask = 18;
							break;
						case 4:
							mask = 41;
							break;
						case 5:
							mask = 31;
							break;
						default:
							mask = 94;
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
