package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

// --------------------------------------------------------------------------------------------------------------------
/** Filter ensemble traces by a value range */
public class ValueRangeSelector extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {
	
	// ----------------------------------------------------------------------------------------------------------------
	/** Ensemble processed by the last call to work */
	protected Ensemble ensemble = null;
	
	// widget
	protected LinearLayoutWidget layoutWidget;
	protected JTextField nameField;
	protected JTextField categoryField;
	protected JTextField minField;
	protected JTextField maxField;
	
	// ----------------------------------------------------------------------------------------------------------------
	/** Constructor */
	public ValueRangeSelector() {
		
		// set worker description
		try {
			String[] sl = strings;
			workerName = sl[21];
			workerGroup = sl[15];
			workerInfo = sl[8];
			experimental = false;
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	// ----------------------------------------------------------------------------------------------------------------
	/** Return a unique ID for this worker */
	@Override
	public String uniqueID() { return strings[18]; }
	
	// ----------------------------------------------------------------------------------------------------------------
	/** Called by the parameter widget when the parameter value changes */
	public void handleParameterWidgetChanged(Object sourceObject) {
		try {
			storeValues(true);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	// ----------------------------------------------------------------------------------------------------------------
	/** Store the current values in the parameters */
	protected void storeValues(boolean broadcastChangeEvent) {
		try {
			double valMin = Tools_Widget.extractDouble(minField, 0.0, -1e20, +1e20);
			double valMax = Tools_Widget.extractDouble(maxField, 0.0, -1e20, +1e20);
			try {
				parameters.string_put(strings[ 7], nameField.getText( ));
				parameters.string_put(strings[ 2], categoryField.getText( ));
				parameters.double_put(strings[10], valMin);
				parameters.double_put(strings[17], valMax);
				if (broadcastChangeEvent) broadcast(this, strings[11]);
			} catch (Exception e) { throw passThrough(e); }
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	// ----------------------------------------------------------------------------------------------------------------
	/** GenericObjectListener.Listener event */
	public void handleGenericObjectListener(Object sender, Object parameter) { }
	
	// ----------------------------------------------------------------------------------------------------------------
	/** Called when an item state changed. */
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			storeValues(true);
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
	}
	
	// ----------------------------------------------------------------------------------------------------------------
	/** Called when an action (Button press/Enter key) is performed */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			storeValues(true);
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
	}
	
	// ----------------------------------------------------------------------------------------------------------------
	/** Get the layout parameters from the widget. */
	@Override
	public void getParametersFromWidget() {
		try {
			if (layoutWidget == null) return;
			storeValues(false);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	// ----------------------------------------------------------------------------------------------------------------
	/** Returns true if this worker has an editor widget. */
	@Override
	public boolean hasEditorWidget() { return true; }
	
	// ----------------------------------------------------------------------------------------------------------------
	/** Get the editor widget */
	@Override
	public JComponent editorWidget() throws Exception {
		try {
			
			// subsequent attempt?
			if (layoutWidget != null) return layoutWidget;
			
			// create layout widget
			layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			
			// read parameters
			String[] sl = strings;
			String paramName     = parameters.string_get(sl[ 7], "");
			String paramCategory = parameters.string_get(sl[ 2], "");
			double paramMin      = parameters.double_get(sl[10], 0.0);
			double paramMax      = parameters.double_get(sl[17], 1000.0);
			parameters.bool_get  (sl[20], true);
			
			// create input fields
			nameField     = new JTextField(paramName);
			categoryField = new JTextField(paramCategory);
			nameField    .addActionListener(this);
			categoryField.addActionListener(this);
			
			minField = new JTextField(Double.toString(paramMin));
			maxField = new JTextField(Double.toString(paramMax));
			minField.addActionListener(this);
			maxField.addActionListener(this);
			
			// create grid layout of labels and field widgets
			GridLayoutWidget gridLayout = layoutWidget.createGridLayoutWidget(3,0);
			gridLayout.addSimple(0, new JLabel(sl[ 6]), nameField);
			gridLayout.addSimple(1, new JLabel(sl[16]), categoryField);
			gridLayout.addSimple(2, new JLabel(sl[12]), minField);
			gridLayout.addSimple(3, new JLabel(sl[ 4]), maxField);
			
			// add stretching
			layoutWidget.addStretch(10);
			
			// apply font
			Tools_FontChanger.changeSizeOfFont(layoutWidget, -2, null, true);
			
			// return the widget
			return layoutWidget;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------------
	/** Reload the values from the params into the widget's input/output elements */
	public void reloadEditorWidgetFromParams() { }
	
	// ----------------------------------------------------------------------------------------------------------------
	/** Perform the work on the ensemble */
	protected void work(Ensemble ensemble) throws Exception {
		String[] buffer = getStringBuffer();
		try {
			
			// store
			this.ensemble = ensemble;
			
			// get settings
			String[] sl = strings;
			String name     = parameters.string_get(sl[ 1], "");
			String category = parameters.string_get(sl[14], "");
			double min      = parameters.double_get(sl[ 9], 0.0);
			double max      = parameters.double_get(sl[ 0], 1000.0);
			parameters.bool_get(sl[5], true);
			
			// get dictionary index
			if (!ensemble.dictionary().containsEntry(name,category)) {
				success = false;
				errorMessage = sl[19];
				return;
			}
			int idx = ensemble.dictionary().getEntryIndex(name,category);
			
			// loop over traces
			int traceCnt = ensemble.traceCount( );
			for (int ti=traceCnt-1; ti>=0; ti--) {
				
				// get value
				double traceValue = ensemble.trace(ti).header().getDouble(idx);
				
				// stop without a string buffer
				if (buffer == null) return;
				
				// value outside the specified range?
				if ((traceValue < min) || (traceValue > max)) {
					ensemble.removeTrace(ti);
				}
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage( );
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------------
	/** Return the number of outputs from this worker */
	public int outputCount( ) { return 1; }
	
	// ================================================================================================================
	// ----------------------------------------------------------------------------------------------------------------
	/** Returns true if the specified output is valid. */
	public boolean outputValid(int outputIndex) throws Exception {
		try {
			if      (outputIndex != 0) return false;
			return (ensemble  != null);
		} catch (Exception e) { throw passThrough(e); }
	}
	
	// ================================================================================================================
	// ----------------------------------------------------------------------------------------------------------------
	/** Return the name of the specified output. */
	public String outputName(int outputIndex) throws Exception {
		try {
			if (outputIndex == 0) return strings[3];
		} catch (Exception e) { throw passThrough(e); }
		return strings[13];
	}
	
	// ================================================================================================================
	// ----------------------------------------------------------------------------------------------------------------
	/** Return the data of the specified output. */
	@Override
	public Ensemble output(int outputIndex) throws Exception {
		try {
			if      (outputIndex == 0) return ensemble;
			else return null;
		} catch (Exception e) { throw passThrough(e); }
	}
	
	// ----------------------------------------------------------------------------------------------------------------
	/** Return the given exception unchanged */
	private static Exception passThrough(Exception e) { return e; }
	
	
	// ================================================================================================================
	// String definitions
	// ----------------------------------------------------------------------------------------------------------------
	/** String buffer */
	private static String[] stringBuffer;
	/** Set the string buffer */
	public static void setStringBuffer(String[] stringBuffer) { ValueRangeSelector.stringBuffer = stringBuffer; }
	/** Get the string buffer */
	public static String[] getStringBuffer() { return ValueRangeSelector.stringBuffer; }
	/** Reference to the current set of strings */
	private static final String[] strings;
	static {
		// decode the string table chunk by chunk
		String[] decoded = new String[22];
		int count = 0;
		String[] buffer = new String[3];
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0007';
		setStringBuffer(buffer);
		int pos = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true) {
			int seed = 121;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (phase) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\u0005';
								pos = -1;
								break;
						}
						seed = 15;
						pos++;
						chunk = data.substring(pos, pos + chunkLength);
						phase = 0;
						break;
					}
					int key;
					switch (index % 7) {
						case 0: key = 33; break;
						case 1: key = 60; break;
						case 2: key = 25; break;
						case 3: key = 20; break;
						case 4: key = 13; break;
						case 5: key = 84; break;
						default: key = 39; break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ key));
					index++;
				}
			}
		}
	}
}
// --------------------------------------------------------------------------------------------------------------------
