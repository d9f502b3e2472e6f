/*
 * Builds synthetic seismic-style traces: work replaces each trace of the input ensemble with weak
 * random noise plus one decaying cosine pulse per layer. Each pulse sits at a moveout time
 * computed by computeVelocity from the layer's parameters and two header values per trace, one
 * used as the offset and one as an angle in radians. The editor widget holds a span field and a
 * five-row layer table, and storeWidgetValues copies those fields into parameters. work calls
 * storeWidgetValues before reading parameters, so what is typed in the editor wins over stored
 * values. The outputs only expose the ensemble once work has run.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.NumericHelper;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DispersionSyntheticWorker extends EnsembleWorker_Base
				implements  ActionListener
{
    
    //--------------------------------------------------------------------
    protected Ensemble                  ensemble            = null;
    /**
     * Built lazily by editorWidget; while it is null, storeWidgetValues leaves parameters
     * unchanged.
     */
    protected LinearLayoutWidget        editorPanel         = null;
    /**
     * Five parallel lists indexed by layer; element i of each list is one cell of table row i.
     */
    protected ArrayList<JTextField>     frequencyFields;
    protected ArrayList<JTextField>     velocityFields;
    protected ArrayList<JTextField>     ellipticityFields;
    protected ArrayList<JTextField>     phaseFields;
    protected ArrayList<JTextField>     weightFields;
    protected JTextField                spanField;

    /**
     * Sets the number of layer rows in the editor and the number of pulses added to every trace.
     */
    protected final static int          LAYER_COUNT         = 5;

    protected NumericHelper             calculator            = new NumericHelper();
    
    /** Creates a new instance and sets up its description and worker flags */
    public DispersionSyntheticWorker() {
        try {
            workerName        = lookupStrings[17];
            workerCategory    = lookupStrings[6];
            workerDescription = lookupStrings[3];

            workerIsBuiltIntoPackage         = true;
            workerResidesOnLocalMachineOnly  = false;
            workerAlwaysNeedsParameters      = false;
        }
        catch(Exception e) {
            // A failure here is only logged, so the worker is still created, possibly with
            // incomplete description fields.
            ExceptionMonitor.add(e);

        }

    } // end of constructor ---------------------------------------------



    //==================================================================
    public String uniqueID()
    {
        return lookupStrings[13];

    } // end of uniqueID ----------------------------------------------


    
    
    
    //=========================================================================
    public void actionPerformed(ActionEvent evt)
    {
        try {
            // Pressing Enter in any editor field lands here and pushes the values with a broadcast
            // so listeners see the change.
            storeWidgetValues(true);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);

        }
    }
    
            
    //=========================================================================
    public void getParametersFromWidget()
    {
        try {
            // Same copy as actionPerformed but without a broadcast; work and editorWidget use this
            // quiet path.
            storeWidgetValues(false);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);

        }
    }
    
    
    //=========================================================================
    public void storeWidgetValues(boolean doBroadcast)
    {
    	String[] stringTable = SyntheticWorker.getStringTable();
        try {
            // Before the editor exists the field lists are null, so returning here also avoids
            // null list access.
            if(editorPanel == null)
                return;

            parameters.double_put(lookupStrings[10],
                Tools_Widget.extractDouble(spanField, 3000.0f, 1000.0f, 6000.0f));

            double defaultFrequency = 500.0f;
			for(int i=0;i<LAYER_COUNT;++i){
				// defaultFrequency carries the previous row's frequency, so each row's three
				// numeric arguments are offsets from the row above. Example: if row 0 yields 5000,
				// row 1 is called with 5100, 5010 and 10000; row 0 starts from 500, giving 600,
				// 510 and 5500.
				double frequency = Tools_Widget.extractDouble(frequencyFields.get(i), defaultFrequency+100, defaultFrequency+10, defaultFrequency+5000);
                double velocity = Tools_Widget.extractDouble(velocityFields.get(i), 400.0f, 10.0f, 5000.0f);
				double ellipticity = Tools_Widget.extractDouble(ellipticityFields.get(i), 0.0f, -2.0f, +2.0f);
				double phase = Tools_Widget.extractDouble(phaseFields.get(i), 0.0f, -360.0f, +360.0f);
                double weight = Tools_Widget.extractDouble(weightFields.get(i), 0.0f, 0.0f, 20.0f);
            
                // The parameter keys are the layer index as text, so all five values of one row
                // use the same key.
                parameters.double_put             ("" + Integer.toString(i),
                                               frequency);
                parameters.double_put             ("" + Integer.toString(i),
                                               velocity);
                parameters.double_put             ("" + Integer.toString(i),
                                               ellipticity);
                parameters.double_put             ("" + Integer.toString(i),
                                               phase);
                parameters.double_put             ("" + Integer.toString(i),
                                               weight);

                // Updates the base for the next row's arguments; this must happen after the row is
                // read, not before.
                defaultFrequency = frequency;

                if(stringTable == null)
                    return;
            }

            // The broadcast happens only after all rows are written, so listeners never see a
            // half-updated set.
            if(doBroadcast) {
                broadcast(this, lookupStrings[4]);
            }
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);

        }
    }

    //=========================================================================
    public boolean hasEditorWidget()
    {
        return true;

    } // end of hasEditorWidget ---------------------------------------------
    
    
//=========================================================================
public JComponent editorWidget() throws Exception 
{
	String[] stringTable = SyntheticWorker.getStringTable();
    try {
        // The panel is built once and cached; later calls return the same component with its
        // current field contents.
        if( editorPanel == null){
            editorPanel = LinearLayoutWidget.vert(3, null);
         
            double spanValue = parameters.double_get     (lookupStrings[10],
                                                  3000.0f);
	        spanField = new JTextField               (""+spanValue);
	        spanField.addActionListener              (this);
		    editorPanel.addHorzPair                  (new JLabel(lookupStrings[18]),
                                                  0, spanField, 10);
			frequencyFields = new ArrayList<JTextField>();
			velocityFields = new ArrayList<JTextField>();
			ellipticityFields = new ArrayList<JTextField>();
			phaseFields = new ArrayList<JTextField>();
			weightFields = new ArrayList<JTextField>();
			for(int i=0;i<LAYER_COUNT;++i){
				// Defaults grow by layer, giving 5000, 5500, 6000 and so on for frequency and 500,
				// 800, 1100 and so on for velocity when nothing is stored yet.
				double frequency = parameters.double_get("" + Integer.toString(i), 5000 + (500*i));
				double velocity = parameters.double_get("" + Integer.toString(i), 500 + (300*i));

				frequencyFields.add(new JTextField("" + frequency));
				velocityFields.add(new JTextField("" + velocity));
				// The int constructor of JTextField sets a column count, so these three cells
				// start with no text.
				ellipticityFields.add(new JTextField(0));
				phaseFields.add(new JTextField(0));
				weightFields.add(new JTextField(0));

				if(stringTable == null)
					return editorPanel;
			}
			
			// The table comes after the span row because the grid is created from the vertical
			// panel after addHorzPair.
			GridLayoutWidget panel = editorPanel.createGridLayoutWidget(0, null, 0);

			int rowCount = 0;
            panel.addSimple( rowCount++,
                                new JLabel(lookupStrings[1]),
                                new JLabel(lookupStrings[7]),
                                new JLabel(lookupStrings[9]),
                                new JLabel(lookupStrings[8]),
                                new JLabel(lookupStrings[2]));

			// Listeners are attached here rather than at creation, so no events fire while the
			// fields are being filled.
			layout: {
				for(int i=0;i<LAYER_COUNT;++i){
					frequencyFields.get(i).addActionListener(this);
					velocityFields.get(i).addActionListener(this);
					ellipticityFields.get(i).addActionListener(this);
					phaseFields.get(i).addActionListener(this);
					weightFields.get(i).addActionListener(this);
					panel.addSimple(rowCount++,
                                frequencyFields.get(i),
								velocityFields.get(i),
								ellipticityFields.get(i),
								phaseFields.get(i),
								weightFields.get(i));

					if(stringTable == null)
						break layout;
				}
								
	            editorPanel.addStretch(10);
            
	            // Shrinks every font inside the editor by two points.
	            Tools_FontChanger.changeSizeOfFont(editorPanel, -2,null,true);
			}

            // Writes the freshly built fields into parameters at once, so parameters match what
            // the editor shows.
            getParametersFromWidget();
		}
        return editorPanel;
        
    } catch (Exception e) {
	    ExceptionMonitor.add(e);
        // The error is logged and also rethrown, so the caller still sees the failure.
        throw e;
    }
	
} // end of editorWidget -----------------------------------------------
	
			


//=========================================================================
// Returns the anisotropic moveout time (ms) for the given zero-offset time (ms),
// offset, velocity and anisotropy parameter; 0 when the squared time is not positive.
protected double computeVelocity
    (double zeroOffsetTime, double offset, double velocity, double thomsenEps)
    {
    SyntheticWorker.getStringTable();
    
    // Converts the zero-offset time from milliseconds to seconds before squaring: 1000 ms gives
    // 1.0 s squared.
    double t0Squared       = 1.0e-6 * zeroOffsetTime * zeroOffsetTime;
    double offsetSquared   = offset * offset;
    double velocitySquared = velocity * velocity;
    // The fourth-power offset term is divided by the denominator below, which adds the anisotropic
    // correction to plain hyperbolic moveout; with thomsenEps of 0 it vanishes.
    double anisotropyTerm  = 2.0 * thomsenEps * offsetSquared * offsetSquared;
    // The 1.0e-20 keeps the division finite when the time and offset are both zero.
    double denominator     = 1.0e-20 + t0Squared * velocitySquared + (1.0 + 2.0 * thomsenEps) * offsetSquared;

    // Example: t0 of 1000 ms, offset 0 gives 1.0, so the method returns 1000 ms. Offset 1000 and
    // velocity 1000 with no anisotropy give 2.0, about 1414 ms.
    double slowness_squared_omega = t0Squared + (offsetSquared - anisotropyTerm / denominator) / velocitySquared;
            
	if(slowness_squared_omega > 0.0){
        return 1000.0 * Math.sqrt (slowness_squared_omega);
    }
    if(RefractionHelper.getStringTable()!=null){
		SyntheticWorker.setStringTable(new String[4]);
	}
    return 0.0;

    }
    
	

    protected void work(Ensemble inputEnsemble)  throws Exception 
    {
    	String[] stringTable = SyntheticWorker.getStringTable();
        try {
            ensemble = inputEnsemble;

            // An empty ensemble is still stored in the field above, so outputValid reports true
            // even though nothing was written.
            if(inputEnsemble.traceCount() < 1)
                return;

            // Pulls the editor values into parameters first, so the reads below reflect what is on
            // screen.
            storeWidgetValues(false);

            double smpDistance = parameters.double_get(lookupStrings[16],
                                              3000.0f);
	 		double smpRate = 4.0f;
	  		// Rounds to the nearest sample count: a span of 3000 at 4 ms per sample gives 750
	  		// samples.
	  		int outsize = (int)(0.5f + smpDistance/smpRate);
	  		// One buffer is shared by every trace; it is reset with fresh noise at the start of
	  		// each trace.
	  		float[] outdata = new float[outsize];
			Random generator = new Random();

			int baselineIndex = inputEnsemble.dictionary().getEntryIndex
                         (lookupStrings[0],
                          lookupStrings[5]);

    	 	int angleIndex = inputEnsemble.dictionary().getEntryIndex
                         (lookupStrings[14],
                          lookupStrings[12]);

			if(stringTable == null)
				return;

			for(int i=0;i<inputEnsemble.traceCount();++i){
    	 		for(int k=0; k<outsize;++k)
    	 		{
    	    	  	// nextDouble is in [0, 1), so each noise sample lies in (-0.2, 0.2].
    	    	  	outdata[k] = 0.4f * (0.5f - (float)generator.nextDouble());
                }
    	 		EnsembleTrace trace = inputEnsemble.trace(i);
    	 		
                double baseline = trace.header().getDouble(baselineIndex);
    	 		// This header value goes straight into cos and sin below, so it must already be in
    	 		// radians.
    	 		double angle_rad = trace.header().getDouble(angleIndex);
    	 
				for(int k=0;k<LAYER_COUNT;k++){
			 
					double eps = parameters.double_get("" + Integer.toString(k),0.0f);
				 
					double frequency = parameters.double_get("" + Integer.toString(k),5000 + (500*k));
			 
					// The default 1000 becomes 1.0 here and is scaled back to 1000 ms in the call
					// below.
					double zc = 0.001 * parameters.double_get("" + Integer.toString(k),1000.0f);
			 
					double phase = parameters.double_get("" + Integer.toString(k),0.0f);
			 
					double ellipticity = parameters.double_get("" + Integer.toString(k),0.0f);
			 
					phase = phase * 3.141592653589793/180.0;
					// Ellipticity is a percent spread around the frequency value: 5000 with
					// ellipticity 2 gives a maximum of 5100 and a minimum of 4900.
					double Vmax = frequency * (1.0 + 0.01*ellipticity);
					double Vmin = frequency * (1.0 - 0.01*ellipticity);
					double cosine = Math.cos(phase-angle_rad);
					double sine = Math.sin(phase-angle_rad);
					double cc = cosine * cosine / (Vmax*Vmax);
					double ss = sine * sine / (Vmin*Vmin);

					// Elliptical interpolation between the two values: when the phase equals the
					// trace angle, cosine is 1 and the result is the maximum, and at 90 degrees
					// away it is the minimum.
					frequency = 1.0/Math.sqrt(cc+ss);
			 
					// computeVelocity returns milliseconds; the 0.001 turns it into seconds to
					// match the sample times below.
					double arrival = 0.001 * computeVelocity(1000.0*zc,baseline,frequency,eps);
			 
					for(int s=0; s < outsize;s++){
						// h is the distance in seconds between sample s and the arrival; at 4 ms
						// per sample, sample 250 sits at 1.0 s.
						float h = (float)Math.abs(arrival - s*0.001*smpRate);
						// Oscillates with h/0.007 and decays with a 12 ms constant, so the pulse
						// is symmetric about the arrival and fades within a few tens of
						// milliseconds.
						float sum = (float)(Math.cos(h/0.007f) * Math.exp(0.0 - h/0.012f));
						outdata[s] += 5.0f * sum;
					}
				}
    	 		// The buffer is copied into the trace here, and its sample interval and start time
    	 		// are set in milliseconds.
    	 		trace.data().insertArray(outdata, outsize);
	 			trace.data().setSampleInterval((float)smpRate);
	 			trace.data().setFirstSampleCoord(0.0f);
			}
		}catch (Exception e) {
            ExceptionMonitor.add(e);
            // A failure marks the run as failed with the exception text instead of throwing to the
            // caller.
            workSucceeded = false;
            workErrorMessage = e.getMessage();
		}
	}

    //-----------------------------------------------------------------------------------------
    public int     outputCount()
    {
        return 1;

    }

    //------------------------------------------------------------------------------------------
    public boolean outputValid(int outputIndex) throws  Exception
    {
        try {
            // Only index 0 exists, and it becomes valid once work has stored an ensemble.
            if(outputIndex != 0)
                return false;

            if(ensemble == null)
                return false;
        }
        catch(Exception x) {
            throw rethrow(x);
        }
        return true;

    } // end of outputValid --------------------------------------------------------------------


 
    //---------------------------------------------------------------------------------
    public String  outputName(int outputIndex) throws Exception
    {
		try {    
			// Index 0 gets its own name and every other index shares a second one.
			if(outputIndex == 0)
 	            return lookupStrings[15];
        }
 	    catch(Exception x) {
		    throw rethrow(x);
		}
 	    return lookupStrings[11];

    } // end of outputName ------------------------------------------------------------------------



    //-----------------------------------------------------------------------------------
    public Ensemble  output(int outputIndex) throws  Exception
    {
        try {
            if(outputIndex == 0)
                return ensemble;

            return null;
        }
        catch(Exception x) {
            throw rethrow(x);

        }

    } // end of output ----------------------------------------------------------------------------

	public void reloadEditorWidgetFromParams()
	{

	} // end of reloadEditorWidgetFromParams ------------------------------

    
    
    //-------------------------------------------------------------------------------------------
    // encoded strings
    
    private static Exception rethrow(Exception x){
        // Returns the exception so callers can write throw rethrow(x) and keep every path of the
        // method terminated.
        return x;
    }

    /**
     * Filled once by the static block below and read by index across the class for names, keys and
     * labels.
     */
    private static final String[] lookupStrings;
    static{
    	String[] table = new String[19];
    	int count = 0;
    	String packed = "";
    	int packedLength = packed.length();
    	int segmentLength = 5;
    	int pos = -1;
    	// The first block starts with a five-character segment and key 56; the second block uses
    	// six and 120.
    	int key = 56;
    	boolean secondBlock = false;
    	// each length-prefixed segment is XOR-decoded with the block key and a position-dependent mask
    	if (packed.isEmpty()) { java.util.Arrays.fill(table, ""); } else
    	while (true) {
    		pos++;
    		// After the first segment, the character just past each segment gives the length of
    		// the next one.
    		char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
    		for (int k = 0; k < chars.length; k++) {
    			int mask;
    			switch (k % 7) {
    				case 0:
    					mask = 65;
    					break;
    				case 1:
    					mask = 40;
    					break;
    				case 2:
    					mask = 75;
    					break;
    				case 3:
    					mask = 126;
    					break;
    				case 4:
    					mask = 99;
    					break;
    				case 5:
    					mask = 24;
    					break;
    				default:
    					mask = 26;
    					break;
    			}
    			// The mask cycles every seven characters, so the same character decodes
    			// differently depending on its position in the segment.
    			chars[k] = (char) (chars[k] ^ (key ^ mask));
    		}
    		table[count++] = new String(chars).intern();
    		// Moves past the segment; if more text remains, the length character is read and the
    		// loop continues within the block.
    		if ((pos += segmentLength) < packedLength) {
    			segmentLength = packed.charAt(pos);
    			continue;
    		}
    		// The loop stops only after the second block runs out; the first exhaustion switches
    		// to the second block's settings.
    		if (secondBlock)
    			break;
    		packed = "";
    		packedLength = packed.length();
    		segmentLength = 6;
    		pos = -1;
    		key = 120;
    		secondBlock = true;
    	}
    	lookupStrings = table;
    }
	

} // end of class -------------------------------------------------------------------------------
