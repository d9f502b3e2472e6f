package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.NumericHelper;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

//
// Does processing necessary to synthesize a trace, based on an existing trace and its associated geometry values
//

public class SyntheticTraceWorker3 
	extends EnsembleWorker_Base
	implements  GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
	/**
	 * Constructor, sets up class for use with the editor and workers
	 */
	public SyntheticTraceWorker3() 
	{
		try 
		{
			title = strings[40];
			tooltip = strings[45];
			category = strings[26];
			visible = true;
			stateSaved = false;
			ready = false;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		} 
	}
	public String uniqueID() { return strings[23]; }	    

    protected Ensemble ensemble = null;
    
    protected LinearLayoutWidget layoutWidget = null;

    protected RadioGroupWidget modeWidget;
    protected JTextField mode1SpeedA, mode1SpeedB, mode2SpeedA, mode2SpeedB;
    protected JTextField angleField, timeField, mode0SpeedField;
    protected ComboStringListWrapper firstCombo, secondCombo;
    protected JTextField maxOffsetField, noiseLevelField;

    protected Range_Double primaryRange = null;
    protected Range_Double secondaryRange = null;
    protected NumericHelper helper = new NumericHelper();
    
    public void handleMessenger(Messenger.Message message, Object sender, Object userData)
    {
    	try
    	{
			if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged)
			{
				refreshComboLists();
			}
    	}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}    	
    }
    
	public void handleGenericObjectListener(Object sender, Object userData)
	{
		try
		{
			storeParameters(true);

			String firstSelected = firstCombo.getSelectedString();
			String secondSelected = secondCombo.getSelectedString();

			//
			// Enable only the widgets that are relevant for this speed model
			//

			int mode = modeWidget.getSelectedIndex();

			mode1SpeedA.setEnabled(mode == 1);
			mode1SpeedB.setEnabled(mode == 1);
			mode2SpeedB.setEnabled(mode == 2);
			mode2SpeedA.setEnabled(mode == 2);
			angleField.setEnabled(mode == 1 || mode == 2);
			mode0SpeedField.setEnabled(mode == 0);

			parameters.string_put(strings[4], firstSelected);
			parameters.string_put(strings[38], secondSelected);

			broadcast(this, strings[33]);
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}	
    
	/**
	 * Called when content changes in our project; loads in the combo boxes for 
	 * selecting certain columns. 
	 */
    protected void refreshComboLists()
    {
		try
		{
			RefractionHelper.refresh();

			//
			// If our widget isn't created yet, then don't bother to finish refreshing, it'll be done when we get around to creating widget
			//

			if (layoutWidget == null) return;

			ArrayList<String> names = FileUtils.getColumnNames(strings[10]);

			Collections.sort(names);
			firstCombo.setStringArray(names);

			names = FileUtils.getAllColumnNames();
			secondCombo.setStringArray(names);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		} 
    }
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			storeParameters(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		} 
	}

	/**
	 * Used before process starts, primarily to collect parameter values into ParameterTree
	 */
	public void getParametersFromWidget()
	{
		try
		{
			storeParameters(false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		} 
   }

	public void storeParameters(boolean broadcastChangeMessage)
	{
		try
		{
			if (layoutWidget == null) return;

	    	//
			// Store widget values into ParameterTree, where the values are used to process data
	    	//
	    	
	    	// Store widget values into parameter tree, making any necessary conversions
	
			String firstSelected = firstCombo.getSelectedString();
			String secondSelected = secondCombo.getSelectedString();
	    	
	    	try
	    	{
		    	parameters.int_put(strings[54], modeWidget.getSelectedIndex());

		    	parameters.string_put(strings[62], firstSelected);
		    	parameters.string_put(strings[36], secondSelected);

		    	parameters.double_put(strings[7], Tools_Widget.extractDouble(mode2SpeedA, 500.0, 200.0, 1000.0));
		    	parameters.double_put(strings[29], Tools_Widget.extractDouble(mode2SpeedB, 500.0, 200.0, 3000.0));
		    	parameters.double_put(strings[47], Tools_Widget.extractDouble(mode1SpeedA, 500.0, 200.0, 1000.0));
		    	parameters.double_put(strings[20], Tools_Widget.extractDouble(mode1SpeedB, 500.0, 200.0, 3000.0));
		    	parameters.double_put(strings[48], Tools_Widget.extractDouble(angleField, 50.0, 5.0, 90.0));
		    	parameters.double_put(strings[12], Tools_Widget.extractDouble(mode0SpeedField, 500.0, 200.0, 1000.0));

		    	parameters.double_put(strings[3], Tools_Widget.extractDouble(timeField, 1000.0, 1000.0, 3000.0));
		    	parameters.double_put(strings[13], Tools_Widget.extractDouble(maxOffsetField, 5000.0, 1000.0, 30000.0));
		    	parameters.double_put(strings[30], Tools_Widget.extractDouble(noiseLevelField, 10.0, 0.0, 100.0));
	    	} catch (Exception ex)
			{
				throw wrapException(ex);
			}
	    	
	    	// Broadcast message to interested processes, if the caller requests
	    	
	    	if (broadcastChangeMessage)
	    	{
	    		broadcast(this, strings[18]);
	    	}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		} 
	}
	
	public void reloadEditorWidgetFromParams()
	{

	}
	
	
	public boolean hasEditorWidget() { return true; }
	
	/**
	 * @return The widget component that displays GUI
	 */
	public JComponent editorWidget()
		throws Exception
	{
		try
		{
			if (layoutWidget == null)
			{
				// Create main layout widget
				
		    	layoutWidget = LinearLayoutWidget.vert(3, null);
		    	
		    	//
		    	// Create time widget
		    	//
		    	
		    	double time = parameters.double_get(strings[24], 1000.0);
		    	timeField = new JTextField(Double.toString(time));
		    	timeField.addActionListener(this);
		    	layoutWidget.addHorzPair(new JLabel(strings[31]), 0, timeField, 10);
		    	
		    	//
		    	// Set up widgets that allow user to select types of speed model
		    	//
		    	
		    	int modeIndex = parameters.int_get(strings[9], 0);

		    	modeWidget = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, strings[27], strings[58], strings[55], strings[44]);
		    	modeWidget.selectIndex(modeIndex);
		    	layoutWidget.addComponent(modeWidget, 0);		    	
		    	modeWidget.getListeners().addListener(this);
		    	
		    	// reset
		    	modeIndex = modeWidget.getSelectedIndex();
		    	
		    	//
		    	// Set up widgets that have speeds for modes 1 and 2
		    	//
		    	
		    	GridLayoutWidget gridWidget = layoutWidget.createGridLayoutWidget(0, 0);
		    	int row = 0;
		    	
		    	double v1a = parameters.double_get(strings[61], 500.0);
		    	mode1SpeedA = new JTextField(Double.toString(v1a));
		    	mode1SpeedA.addActionListener(this);
		    	mode1SpeedA.setEnabled(modeIndex == 1);
		    	
		    	double v1b = parameters.double_get(strings[11], 500.0);
		    	mode1SpeedB = new JTextField(Double.toString(v1b));
		    	mode1SpeedB.addActionListener(this);
		    	mode1SpeedB.setEnabled(modeIndex == 1);
		    	
		    	double v2b = parameters.double_get(strings[15], 500.0);
		    	mode2SpeedB = new JTextField(Double.toString(v2b));
		    	mode2SpeedB.addActionListener(this);
		    	mode2SpeedB.setEnabled(modeIndex == 2);
		    	
		    	double v2a = parameters.double_get(strings[28], 500.0);
		    	mode2SpeedA = new JTextField(Double.toString(v2a));
		    	mode2SpeedA.addActionListener(this);
		    	mode2SpeedA.setEnabled(modeIndex == 2);
		    	
		    	double angle = parameters.double_get(strings[25], 50.0);
		    	angleField = new JTextField(Double.toString(angle));
		    	angleField.addActionListener(this);
		    	angleField.setEnabled(modeIndex == 1 || modeIndex == 2);
		    	
		    	
		    	gridWidget.addSimple(row++, new JLabel(strings[41]), mode1SpeedA);
		    	gridWidget.addSimple(row++, new JLabel(strings[21]), mode1SpeedB);
		    	gridWidget.addSimple(row++, new JLabel(strings[59]), mode2SpeedB);
		    	gridWidget.addSimple(row++, new JLabel(strings[42]), mode2SpeedA);
		    	gridWidget.addSimple(row++, new JLabel(strings[32]), angleField);

		    	//
		    	// Set up widgets that have speeds for mode 0
		    	//
		    	
		    	double v0 = parameters.double_get(strings[56], 500.0);
                mode0SpeedField = new JTextField(Double.toString(v0));
		    	mode0SpeedField.addActionListener(this);
                mode0SpeedField.setEnabled(modeIndex == 0);

		    	gridWidget.addSimple(row++, new JLabel(strings[22]), mode0SpeedField);

		    	// Read parameters and create combo boxes
		    	
		    	String firstSelected = parameters.string_get(strings[62], strings[37]);
		    	String secondSelected = parameters.string_get(strings[36], strings[14]);
		    	
		    	firstCombo = new ComboStringListWrapper();
		    	firstCombo.listener().addListener(SyntheticTraceWorker3.this);
		    	firstCombo.setPreferredSelected(firstSelected);

		    	secondCombo = new ComboStringListWrapper();
		    	secondCombo.listener().addListener(SyntheticTraceWorker3.this);
		    	secondCombo.setPreferredSelected(secondSelected);

		    	// Create other widgets
		    	
		    	gridWidget.addSimple(row++, new JLabel(strings[35]), firstCombo);
		    	gridWidget.addSimple(row++, new JLabel(strings[34]), secondCombo);

		    	double maxOffset = parameters.double_get(strings[2], 5000.0);
		    	double noiseLevel = parameters.double_get(strings[43], 0.0);
		    	
		    	maxOffsetField = new JTextField(Double.toString(maxOffset));
		    	noiseLevelField = new JTextField(Double.toString(noiseLevel));
		    	
		    	maxOffsetField.addActionListener(this);
		    	noiseLevelField.addActionListener(this);

		    	gridWidget.addSimple(row++, new JLabel(strings[60]), maxOffsetField);
		    	gridWidget.addSimple(row++, new JLabel(strings[16]), noiseLevelField);
		    	
		    	//
		    	// Call a couple functions to finish setting up widget
		    	//
		    	
		    	refreshComboLists();
		    	
		    	layoutWidget.addStretch(10);
		    	
		    	Tools_FontChanger.changeSizeOfFont(layoutWidget, -2, null, true);
		    	
		    	Messenger.singleton().addListener(this);
		    	
		    	getParametersFromWidget();
			}
			
			return layoutWidget;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
    }
 
	/**
	 * Entry point for class, called when lower layers deem it is time to process data.  This does the following:
	 * <ul>
	 * <li> Stores the average of source and receiver values in the primary and secondary columns of each trace
	 * <li> Fills each trace with synthetic data, using the speed model selected by the user
	 * </ul>
	 */
    protected void work(Ensemble inputEnsemble) throws Exception
    {
    	String[] stringTable = SyntheticWorker.getStringTable();
    				    	
    	try
	    {
			ensemble = inputEnsemble;
			
			if (inputEnsemble.traceCount() < 1) return;
			
			//
			// Carry out some preparation for modifying traces
			//

			storeParameters(false);

			if (primaryRange == null) primaryRange = FileUtils.getColumnRange(strings[19], true, true);
			if (secondaryRange == null) secondaryRange = FileUtils.getColumnRange(strings[17], true, true);

			//
			// Get, from parameter tree, other parameters we need from processing
			//
			
			int mode = parameters.int_get(strings[54], 0);
			
			double v0 = parameters.double_get(strings[7], 500.0);
			double v1 = parameters.double_get(strings[29], 500.0);
			double v2a = parameters.double_get(strings[47], 500.0);
			double v2b = parameters.double_get(strings[20], 500.0);

			double percentApplied = parameters.double_get(strings[48], 50.0);
			percentApplied = Math.max(0.1, percentApplied * 0.01);
			percentApplied = Math.min(percentApplied, 0.9);

			//
			// Calculate some intermediate values related to speed model
			//
			
			double vs1 = 0.0;		// The secondary-axis value of the speed model, where the sloped middle section for mode 2 begins
			double ve1 = 0.0;		// The secondary-axis value of the speed model, where the sloped middle section for mode 2 ends 
			double slope1 = 0.0;	// The slope of the speed model section between vs1 and ve1, where v = slope * coord + intercept 
			double intercept1 = 0.0;// The intercept of the speed model, see above
			
			double vs2 = 0.0;		// The primary-axis value of the speed model, where the sloped middle section begins
			double ve2 = 0.0;		// The primary-axis value of the speed model, where the sloped middle section ends 
			double slope2 = 0.0;	// The slope of the speed model section between vs2 and ve2, where v = slope * coord + intercept 
			double intercept2 = 0.0;// The intercept of the speed model, see above
			
			if (mode == 2)
			{ 
				// secondary-axis speed model
				
				double range = secondaryRange.range();
				double appliedRange = percentApplied * range;
				double unapplied = (range - appliedRange) / 2.0;
				
				vs1 = secondaryRange.rangeMin() + unapplied;
				ve1 = secondaryRange.rangeMax() - unapplied;

				slope1 = (v0 - v1) / (ve1 - vs1);
				intercept1 = v1 - slope1 * vs1;
			}
			{ 
				// primary-axis speed model, always calculated
				
				double range = primaryRange.range();
				double appliedRange = percentApplied * range;
				double unapplied = (range - appliedRange) / 2.0;
				
				vs2 = primaryRange.rangeMin() + unapplied;
				ve2 = primaryRange.rangeMax() - unapplied;
				
				slope2 = (v2b - v2a) / (ve2 - vs2);
				intercept2 = v2a - slope2 * vs2;
			}
			
			//
			// Loop over all traces, storing the average of source and receiver values in the primary and secondary columns
			//
	
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();

			int writeSecondaryIndex = dictionary.getEntryIndex(strings[8], strings[57]);
			int writePrimaryIndex = ensemble.dictionary().getEntryIndex(strings[1], strings[52]);

			int readSecondarySourceIndex = ensemble.dictionary().getEntryIndex(strings[50], strings[5]);
			int readPrimarySourceIndex = ensemble.dictionary().getEntryIndex(strings[6], strings[39]);
			int readSecondaryReceiverIndex = ensemble.dictionary().getEntryIndex(strings[49], strings[5]);
			int readPrimaryReceiverIndex = ensemble.dictionary().getEntryIndex(strings[46], strings[39]);

			
			for (int traceIndex = 0; traceIndex < inputEnsemble.traceCount(); traceIndex++)
			{
				EnsembleTrace trace = inputEnsemble.trace(traceIndex);
				
				//
				// Populate primary and secondary columns simply as the average of the two endpoints associated with each
				//
				
				double sourcePrimary = trace.header().getDouble(readPrimarySourceIndex);
				double receiverPrimary = trace.header().getDouble(readPrimaryReceiverIndex);
				
				double avgPrimary = 0.5 * (sourcePrimary + receiverPrimary);
				
				trace.header().putDouble(writePrimaryIndex, avgPrimary);
				
				double sourceSecondary = trace.header().getDouble(readSecondarySourceIndex);
				double receiverSecondary = trace.header().getDouble(readSecondaryReceiverIndex);
				
				double avgSecondary = 0.5 * (sourceSecondary + receiverSecondary);
				
				trace.header().putDouble(writeSecondaryIndex, avgSecondary);
				
				if (stringTable == null) return;
			}
	
			//
			// Generate synthetic data for traces
			//
			
	    	double time = parameters.double_get(strings[3], 1000.0);
			double sourceSpeed = parameters.double_get(strings[12], 500.0);

			double sampleInterval = 4.0;
			int nSamples = (int)(0.5 + time / sampleInterval);

			double maxOffset = parameters.double_get(strings[13], 5000.0);
			double noiseLevel = parameters.double_get(strings[30], 0.0);
	    	noiseLevel /= (maxOffset * maxOffset); 

			String primary = parameters.string_get(strings[62], "");
	    	String secondary = parameters.string_get(strings[36], strings[14]);

	
	    	float[] amp = new float[nSamples];
	    	
			int readPrimaryRecvIndex = ensemble.dictionary().getEntryIndex(strings[46], primary);
			int readPrimaryShotIndex = ensemble.dictionary().getEntryIndex(strings[6], primary);
			int readSecondaryRecvIndex = ensemble.dictionary().getEntryIndex(strings[46], secondary);
			int readSecondaryShotIndex = ensemble.dictionary().getEntryIndex(strings[6], secondary);
			
			int readHypotIndex = ensemble.dictionary().getEntryIndex(strings[1], strings[53]);
	    	
			for (int traceIndex = 0; traceIndex < inputEnsemble.traceCount(); traceIndex++)
			{
				EnsembleTrace trace = inputEnsemble.trace(traceIndex);
				
				double recvPrimary = trace.header().getDouble(readPrimaryRecvIndex);
				double shotPrimary = trace.header().getDouble(readPrimaryShotIndex);
				double shotSecondary = trace.header().getDouble(readSecondaryShotIndex);
				double recvSecondary = trace.header().getDouble(readSecondaryRecvIndex);
				
				double offset = trace.header().getDouble(readHypotIndex);
				
				double noise = noiseLevel * offset * offset;
				
				if (stringTable == null) return;
				
				// Pick the speed for this trace according to speed model
				if (mode == 2)
				{
					double vTest = trace.header().getDouble(writeSecondaryIndex);

					double v = sourceSpeed;
					 
					if (vTest <= vs1) v = v1; 
					if (vTest >= ve1) v = v0;
					if (vTest >= vs1 && vTest <= ve1) v = slope1 * vTest + intercept1;
	
					sourceSpeed = v;
				}

				if (mode == 1)
				{
					double vTest = trace.header().getDouble(writePrimaryIndex);
					double v = sourceSpeed;
					
					if (vTest <= vs2) v = v2a;
					if (vTest >= ve2) v = v2b; 
					if (vTest >= vs2 && vTest <= ve2) v = slope2 * vTest + intercept2;
					
					sourceSpeed = v;
				}
				
				double scale = 0.001;
				
				for (int sampleIndex = 0; sampleIndex < nSamples; sampleIndex++)
				{
					amp[sampleIndex] = 0;

					float absoluteDistance = (float)Math.abs(scale * (sourceSpeed + recvPrimary + shotPrimary + noise) - sampleIndex * scale * sampleInterval);
				
					float waveletLength = 0.007f; 
			
					double value = Math.cos(absoluteDistance / waveletLength);
					double cutoff = Math.exp(0 - (absoluteDistance / 0.012f));
	
					float fValue = (float)(value * cutoff);
	
					float floatRand = (float)(shotSecondary + recvSecondary);
					float floatNoise = floatRand * 2 * (0.5f - (float)(Math.random()));
					
					amp[sampleIndex] += 100 * (fValue + floatNoise);
				}
	
				trace.data().insertArray(amp, nSamples);
				trace.data().setFirstSampleCoord(0.0f);
				trace.data().setSampleInterval((float)sampleInterval);
			}
	    }
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		} 
    } 
	
    /**
     * @return Count of outputs this worker has
     */
	public int outputCount()
	{
		return 1;
	}
	
	/**
	 * Determines whether an output object is valid
	 * @param whichOutput Index of the output; only output 0, the ensemble, is supported
	 * @return true if an output object of specified type can be retrieved 
	 */ 
	public boolean outputValid(int whichOutput) throws Exception
	{
		try
		{
			switch (whichOutput)
			{ case 0: return ensemble != null; } 
		} catch (Exception ex)
		{
			throw wrapException(ex);
		}
		return false;
	}
	
	/**
	 * @return Name of object to be output by this worker
	 */
	public String outputName(int whichOutput) throws Exception
	{
		try
		{
			switch (whichOutput)
			{ case 0: return strings[0]; }
		} catch (Exception ex)
		{
			throw wrapException(ex);
		}
		return strings[51];
	}
	
	/**
	 * @return Specified object output from this worker.  When done being processed, read this to collect processed objects.
	 */
	public Ensemble output(int whichOutput)
		throws Exception
	{
		try
		{
			switch (whichOutput)
			{ case 0: return ensemble; } 
		} catch (Exception ex)
		{
			throw wrapException(ex);
		}
		return null;
	}

	private static Exception wrapException(Exception ex)
	{
		return ex;
	}

	final private static String[] strings;

	static
	{
		// The string table is kept encoded in two packed strings; every entry after the first of
		// each packed string is preceded by a character holding its length
		String[] decoded = new String[63];
		int count = 0;
		String[] packedParts = { "", "" };
		int[] firstLengths = { 7, 9 };
		int[] keys = { 37, 29 };

		for (int part = 0; part < packedParts.length; part++)
		{
			String packed = packedParts[part];
			int length = firstLengths[part];
			int position = 0;

			if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
			while (true)
			{
				char[] chars = packed.substring(position, position + length).toCharArray();

				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0: mask = 24; break;
						case 1: mask = 15; break;
						case 2: mask = 125; break;
						case 3: mask = 45; break;
						case 4: mask = 55; break;
						case 5: mask = 11; break;
						default: mask = 106; break;
					}
					chars[index] = (char) (chars[index] ^ (keys[part] ^ mask));
				}

				decoded[count++] = new String(chars).intern();

				position += length;
				if (position >= packed.length()) break;

				length = packed.charAt(position);
				position++;
			}
		}

		strings = decoded;
	}
}
