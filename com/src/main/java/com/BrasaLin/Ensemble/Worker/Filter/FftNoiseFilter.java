/*
 * Removes noise from seismic ensembles inside a fixed time window using a two-dimensional FFT.
 * work reads the parameters, splits the input into integer-keyed groups and sorts each one. For
 * each group of at least five traces, computeNoiseLevels resamples every trace's window onto a
 * 4-unit grid and stores it in a per-trace TraceState. When every trace in the group passes its
 * checks, those windows become FFT columns; they are filtered, transformed back, and
 * resampleTraces interpolates them onto each trace's own sampling. The Swing editor writes its
 * values to the parameter store through storeParameters, and work reads them on its next run;
 * traceStates, traceBuffer and workBuffer are shared between groups and reused across calls.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_2D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.SpikeFrequencyWorker;
import com.BrasaLin.Refraction.RefractionManager;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Serves as its own listener for slider, text-field and item events, and each of those paths ends
 * in storeParameters(true).
 */
public class FftNoiseFilter extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
    SpikeFrequencyWorker qcWorker = new SpikeFrequencyWorker();
    
    protected FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    /**
     * Indexed by trace position within the group being processed. The list only grows, to the size
     * of the largest group seen, so entries past the current group's trace count still hold data
     * from earlier groups.
     */
    protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>();
    
    /**
     * Holds the input of the last work call; outputValid reports false and output(0) returns null
     * until work has run.
     */
    protected Ensemble ensemble = null;
    /**
     * Scratch copy of one trace for resampleTraces; it is reallocated whenever a trace's length
     * differs from the buffer's.
     */
    protected float[] workBuffer = null;
    
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget percentSlider;
    protected SliderWidget strengthSlider;
    protected JTextField smoothField;
    protected JTextField thresholdField;
    protected JTextField shiftField;
    protected JTextField windowField;
    /**
     * Receives a copy of the whole trace before interpolation. It starts at 20 and is regrown to
     * length plus 100 whenever a trace is at least as long, so a 1500-sample trace gives a
     * 1600-element buffer.
     */
    protected float[] traceBuffer = new float[20];
    
    /**
     * Counts the traces in the current group that passed the checks in computeNoiseLevels; work
     * runs the FFT only when this equals the group's trace count.
     */
    protected int okTraceCount = 0;
    
    /**
     * Any exception while filling the display fields is recorded with ExceptionMonitor instead of
     * thrown, so construction itself never fails.
     */
    public FftNoiseFilter()
    {
        try
        {
            this.enabled = true;
            this.displayName = lookupStrings[1];
            this.description = lookupStrings[18];
            this.category = lookupStrings[10];
            this.active = true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public String uniqueID() {return(lookupStrings[28]);}

    /**
     * Must follow computeNoiseLevels and the inverse FFT for the same group, because it reads
     * ts.samples by trace index and treats them as the window on the grid that starts at startTime
     * with spacing 4. Each trace is first copied whole into workBuffer, so samples outside the
     * window keep their original values and only those inside are replaced by cubic interpolation
     * of the filtered window.
     */
    protected void resampleTraces(Ensemble ens)
    {
        // Resample the filtered window back onto each trace's own sampling.
        String exceptionText = ModelAttribute.verify();
        try
        {
            for(int tr = 0; tr < ens.traceCount(); tr++)
            {
                EnsembleTrace trace = ens.trace(tr);
                TraceState ts = this.traceStates.get(tr);
                FloatArrayWrapper traceData = trace.data();

                try
                {
                    // A non-null verify result ends the method on the first trace, before any
                    // trace data is written back.
                    if(exceptionText != null) return;
                    if(workBuffer == null) workBuffer = new float[traceData.length()];
                }
                catch(Exception e)
                {
                    throw passThrough(e);
                }

                try
                {
                    if(workBuffer.length != traceData.length()) workBuffer = new float[traceData.length()];
                }
                catch(Exception e)
                {
                    throw passThrough(e);
                }

                traceData.copyToArray(workBuffer);

                float outSample = 0.0f;
                // The window is given to the interpolator with the same origin and 4.0 spacing
                // that computeNoiseLevels used to build it.
                ts.interpolator.prepareInput(ts.samples, (float)startTime, 4.0f);
                
                for(int samp = 0; samp < traceData.length(); samp++)
                {
                    float pos = ts.firstSample + samp * ts.sampleInterval;
                    // With windowLength 500, windowSamples is 125, so for startTime -300 only
                    // positions from -300 to 196 are replaced. A trace with firstSample -400 and
                    // interval 2 keeps samples 0 to 49 and every sample from 299 on.
                    if(pos < this.startTime || pos > this.startTime + (this.windowSamples - 1) * 4.0) continue;
                    
                    try
                    {
                        outSample = ts.interpolator.interpolate(pos);
                        workBuffer[samp] = outSample;
                        if(exceptionText != null) break;
                    }
                    catch(Exception e)
                    {
                        throw passThrough(e);
                    }
                }

                // The full buffer goes back into the trace, including the untouched samples
                // outside the window.
                traceData.insertArray(workBuffer, workBuffer.length);

                if(exceptionText != null) return;
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Resets and fills the TraceState of each trace in the group: it records the trace's own
     * sampling, resamples the window onto the 4-unit grid and measures the noise level. It also
     * recounts okTraceCount, which work checks before filtering.
     */
    protected void computeNoiseLevels(Ensemble ens)
    {
        // Prepare trace states
        String exceptionText = ModelAttribute.verify();
        try
        {
            // Make sure we have the right number of trace states created.
            while(traceStates.size() < ens.traceCount())
            {
                try
                {
                    traceStates.add(new TraceState());
                    if(exceptionText != null) return;
                }
                catch(Exception e)
                {
                    throw passThrough(e);
                }
            }
            
            // Converts smoothWidth from time units to 4-unit samples, rounded to the nearest: 200
            // gives (int)(0.5 + 50) = 50.
            int halfWindow = (int)(0.5 + this.smoothWidth / 4.0);

            // Reset on each call, so the count covers only this group's traces.
            this.okTraceCount = 0;
            
            // Resample each trace window and measure its noise level.
            for(int tr = 0; tr < ens.traceCount(); tr++)
            {
                EnsembleTrace trace = ens.trace(tr);
                TraceState ts = this.traceStates.get(tr);
                FloatArrayWrapper traceData = trace.data();

                try 
                { 
                    // Every state is reset before the checks, so a trace that fails them keeps
                    // ready false and unit levels instead of values from a previous group.
                    ts.ready = false;
                    ts.sampleInterval = traceData.getSampleInterval();
                    ts.firstSample = traceData.getFirstSampleCoord_WithShifts();
                    ts.noiseLevel = 1.0f;
                    ts.peakLevel = 1.0f;
                    ts.gainLow = 1.0f;
                    ts.gainHigh = 1.0f;
                    
                    if(exceptionText != null) return;
                    if(ts.samples == null) ts.samples = new float[this.windowSamples];
                }
                catch(Exception e)
                { 
                    throw passThrough(e);
                }
                
                try
                {
                    // Resizes the window when windowLength changed between runs, so the arrays
                    // always match the FFT row count set in work.
                    if(ts.samples.length != this.windowSamples) ts.samples = new float[this.windowSamples]; 
                }
                catch(Exception e)
                {
                    throw passThrough(e);
                }
                
                // A single-pass loop, used so that break can skip the rest of one trace. Traces of
                // 10 samples or fewer, or failing traceOkay, are neither counted nor resampled.
                for(int skip = 0; skip < 1; skip++)
                {
                    try
                    {
                        if(traceData.length() <= 10) break;
                        if(!trace.traceOkay()) break;

                        this.okTraceCount++;
                        ts.ready = true;
                        // The strict test leaves at least one spare slot; growing by 100 avoids
                        // reallocating for slightly longer traces later.
                        if(this.traceBuffer.length <= traceData.length()) this.traceBuffer = new float[100 + traceData.length()];
                    }
                    catch(Exception e)
                    {
                        throw passThrough(e);
                    }

                    traceData.copyToArray(this.traceBuffer);
                    
                    // Prepare the input array in the interpolator.
                    ts.interpolator.prepareInput(this.traceBuffer, ts.firstSample, ts.sampleInterval);
                    
                    // Resample the trace values.
                    for(int samp = 0; samp < windowSamples; samp++)
                    {
                        // Window sample samp lies at startTime + 4·samp; with startTime -300,
                        // sample 10 is at -260.
                        float pos = (float)(this.startTime + samp * 4.0f);
                        
                        try
                        {
                            float outSample = ts.interpolator.interpolate(pos);
                            ts.samples[samp] = outSample;
                            if(exceptionText != null) break;
                        }
                        catch(Exception e)
                        {
                            throw passThrough(e);
                        }
                    }
                    
                    // Compute noise renormalization value.
                    ts.noiseLevel = this.renormalizer.computeNoiseLevel(ts.samples, halfWindow);
                    
                    // Above the threshold the whole window is zeroed, but the trace still counts
                    // as ready. Its column therefore enters the FFT as zeros, and resampleTraces
                    // later writes the filtered result back over that window.
                    if(ts.noiseLevel > this.noiseThreshold)
                    {
                        for(int samp = 0; samp < this.windowSamples; samp++)
                        {
                            try
                            {
                                ts.samples[samp] = 0;
                                if(exceptionText != null) break;
                            }
                            catch(Exception e)
                            {
                                throw passThrough(e);
                            }
                        }
                        
                        break;
                    }
                }

                if(exceptionText != null) return;
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    
    /**
     * Per-trace working data for one group: the trace's own first sample and interval, the
     * resampled window, the interpolator that holds the input prepared for it, and the measured
     * noise level.
     */
    protected class TraceState
    {
        protected TraceState()
        {
            String exceptionText = ModelAttribute.verify();
            if(exceptionText != null) RefractionManager.log("");
        }

        public boolean ready = false;
        public float sampleInterval;
        public float firstSample;
        public float noiseLevel;
        public float peakLevel;
        public float gainLow = 1.0f;
        public float gainHigh = 1.0f;
        public CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
        public float[] samples;
    }
    
    /**
     * These defaults are replaced at the start of every work call. windowSamples sets the length
     * that computeNoiseLevels gives each ts.samples array.
     */
    double filterStrength = 0.2;
    double upperPercent = 0.2;
    double startTime = 0.2;
    double windowLength = 0.2;
    int windowSamples = 100;
    double smoothWidth = 0.2;
    double noiseThreshold = 0.2;
    
    /**
     * Slider callback; it stores all values and broadcasts the change.
     */
    public void handleParameterWidgetChanged(Object newValue)
    {
        try { this.storeParameters(true); }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * storeParameters reads the sliders and text fields, which exist only after editorWidget has
     * built them, hence the early return. It passes false so that pulling values does not
     * broadcast.
     */
    @Override
    public void getParametersFromWidget() 
    {
        try
        {
            if(this.editorLayout == null) return;
            this.storeParameters(false);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }        
    }

    @Override
    public boolean hasEditorWidget() {return true;}

    /**
     * Builds the editor once and caches it, so later calls return the same component and its
     * current values. Exceptions are recorded and then rethrown to the caller.
     */
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if(this.editorLayout == null)
            {
                this.editorLayout = LinearLayoutWidget.vert(0, null);
                RefractionManager.getInstance().initialize();
                JLabel label = new JLabel(lookupStrings[26]);
                label.setForeground(Color.blue);
                label.setBorder(BorderFactory.createRaisedBevelBorder());
                this.editorLayout.addComponent(label, 0);

                // The stored value is truncated to an int for the slider position, so 20.7 shows
                // as 20. Both sliders are locked to 1–99.
                int pctInitialValue = (int)parameters.double_get(lookupStrings[11], 20);
                this.percentSlider = new SliderWidget(this, null, lookupStrings[29], 0, pctInitialValue, 1.0, 99.0);
                this.percentSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(this.percentSlider, 0, null, true);
                this.editorLayout.addComponent(this.percentSlider, 0);

                int lowPctInitialValue = (int)parameters.double_get(lookupStrings[19], 20);
                this.strengthSlider = new SliderWidget(this, null, lookupStrings[23], 0, lowPctInitialValue, 1.0, 99.0);
                this.strengthSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(this.strengthSlider, 0, null, true);
                this.editorLayout.addComponent(this.strengthSlider, 0);

                double initialValue;
                
                {
                    GridLayoutWidget gridLayout = this.editorLayout.createGridLayoutWidget(3, 0);
                    int row = 0;

                    // Each text field starts from a stored value read with a default and a range.
                    // Pressing Enter in a field calls actionPerformed, which stores and broadcasts
                    // every value.
                    initialValue = parameters.double_get_range(lookupStrings[9], -300, -2000, 0.0);
                    this.shiftField = new JTextField(Double.toString(initialValue));
                    this.shiftField.addActionListener(this);
                    gridLayout.addComponent(new JLabel(lookupStrings[21]), row, 0);
                    // Labels go in column 0 and fields in column 1; row advances after each pair.
                    gridLayout.addComponent(this.shiftField, row++, 1, 0, 10, 1, 1);
                    
                    initialValue = parameters.double_get_range(lookupStrings[31], 500, 200, 2000);
                    this.windowField = new JTextField(Double.toString(initialValue));
                    this.windowField.addActionListener(this);
                    gridLayout.addComponent(new JLabel(lookupStrings[27]), row, 0);
                    gridLayout.addComponent(this.windowField, row++, 1, 0, 10, 1, 1);
                    
                    initialValue = parameters.double_get_range(lookupStrings[3], 200, 50, 2000);
                    this.smoothField = new JTextField(Double.toString(initialValue));
                    this.smoothField.addActionListener(this);
                    gridLayout.addComponent(new JLabel(lookupStrings[8]), row, 0);
                    gridLayout.addComponent(this.smoothField, row++, 1, 0, 10, 1, 1);
                    
                    initialValue = parameters.double_get_range(lookupStrings[4], 0.7, 0.01, 0.99);
                    this.thresholdField = new JTextField(Double.toString(initialValue));
                    this.thresholdField.addActionListener(this);
                    gridLayout.addComponent(new JLabel(lookupStrings[6]), row, 0);
                    gridLayout.addComponent(this.thresholdField, row++, 1, 0, 10, 1, 1);
                }
                
                this.editorLayout.addStretch(10);
            }
            
            return(this.editorLayout);
        }
        catch(Exception e) 
        { 
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void reloadEditorWidgetFromParams() {}

    /**
     * Reads both sliders and all four fields into the parameter store, parsing the text with the
     * same default and bounds arguments used to read it. An exception stops the remaining writes
     * while earlier ones stay, and the broadcast happens only after all six writes succeed.
     */
    protected void storeParameters(boolean broadcast)
    {
        try
        {
            double value;
            
            value = this.strengthSlider.getDoubleValue();
            parameters.double_put(lookupStrings[15], value);
            
            value = this.percentSlider.getDoubleValue();
            parameters.double_put(lookupStrings[24], value);
            
            value = Tools_Widget.extractDouble(this.shiftField, -300, -2000, 0.0); 
            parameters.double_put(lookupStrings[20], value);
            
            value = Tools_Widget.extractDouble(this.windowField, 500, 200, 2000); 
            parameters.double_put(lookupStrings[12], value);

            value = Tools_Widget.extractDouble(this.smoothField, 200, 50, 2000); 
            parameters.double_put(lookupStrings[17], value);

            value = Tools_Widget.extractDouble(this.thresholdField, 0.2, 0.01, 0.99); 
            parameters.double_put(lookupStrings[22], value);
            
            if(broadcast) this.broadcast(this, lookupStrings[0]);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    @Override
    public String getColumnName() 
    {
        // Joins a fixed prefix with a stored string; on failure it returns an empty name.
        try { return(lookupStrings[25] + parameters.string_get(lookupStrings[30], "")); }
        catch(Exception e) { ExceptionMonitor.add(e); return(""); }
    }
    
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try { this.storeParameters(true); }
        catch(Exception e_) { ExceptionMonitor.add(e_); } 
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try { this.storeParameters(true); }
        catch(Exception e_) { ExceptionMonitor.add(e_); } 
    }

    /**
     * Reads the parameters into the fields first. Percentages become fractions (20 becomes 0.2),
     * and windowSamples is windowLength over 4, rounded (500 gives 125). A group is left unchanged
     * when it has fewer than five traces or when any of its traces failed the checks in
     * computeNoiseLevels.
     */
    protected void work(Ensemble input) throws Exception
    {
        String exceptionText = ModelAttribute.verify();
        try
        {
            this.ensemble = input;
            this.filterStrength = 0.01 * parameters.double_get(lookupStrings[24], 20.0);
            this.upperPercent = 0.01 * parameters.double_get(lookupStrings[15], 35.0);
            this.startTime = parameters.double_get_range(lookupStrings[20], -300, -2000, 0.0);
            this.windowLength = parameters.double_get_range(lookupStrings[12], 500, 200, 2000);
            this.windowSamples = (int)(0.5 + this.windowLength / 4.0);
            this.smoothWidth = parameters.double_get_range(lookupStrings[17], 200, 50, 2000);
            this.noiseThreshold = parameters.double_get_range(lookupStrings[22], 0.2, 0.01, 0.99);
           
            EnsembleGroupManager groupManager = new EnsembleGroupManager();
            groupManager.setParentEnsemble(this.ensemble);
            // Splits the input by an integer key; each group has its own sub-ensemble, which is
            // processed separately.
            groupManager.prepareGroupsBasedOnInteger(lookupStrings[5], lookupStrings[13]);
    
            for(int group = 0; group < groupManager.groups.size(); group++)
            { 
                Ensemble subEnsemble = ((EnsembleGroupManager.GroupInfo)groupManager.groups.get(group)).ensemble;
                
                try
                {
                    // Sort each group.
                    subEnsemble.sortInt(0, lookupStrings[14], lookupStrings[32], lookupStrings[14], lookupStrings[16]);
                    if(exceptionText != null) return;

                    // Checked before computeNoiseLevels, so small groups are not resampled at all.
                    if(subEnsemble.traceCount() < 5) continue;
                    
                    this.computeNoiseLevels(subEnsemble);

                    // Set up FFT.
                    FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
                    
                    // Run FFT for the group.
                    if(this.okTraceCount == subEnsemble.traceCount())
                    {
                        // Rows are the window samples and columns are the traces, so the filter
                        // acts across both time and trace position.
                        fft.setExternalDimensions(this.windowSamples, this.okTraceCount);
                        
                        for(int tr = 0; tr < this.okTraceCount; tr++)
                        {
                            try
                            {
                                // Column tr comes from traceStates index tr, which
                                // computeNoiseLevels filled from subEnsemble.trace(tr), so columns
                                // follow the sort order applied above.
                                fft.insertColumn_Float(tr, this.traceStates.get(tr).samples);
                                if(exceptionText != null) break;
                            }
                            catch(Exception e)
                            {
                                throw passThrough(e);
                            }
                        }
                        
                        fft.forward();
                        fft.filter(this.upperPercent, this.filterStrength);
                        fft.inverse();
                        
                        for(int tr = 0; tr < this.okTraceCount; tr++)
                        {
                            try
                            {
                                // The inverse result overwrites the same samples arrays that
                                // resampleTraces reads next.
                                fft.getColumn_Float(tr, this.traceStates.get(tr).samples);
                                if(exceptionText != null) return;
                            }
                            catch(Exception e)
                            {
                                throw passThrough(e);
                            }
                        }

                        this.resampleTraces(subEnsemble);
                    }
                }
                catch(Exception e2)
                {
                    // Rethrown unchanged to the outer catch, which ends the loop; groups finished
                    // before the failure keep their changes.
                    throw passThrough(e2);
                }
            }
        }
        catch(Exception e2)
        {
            // Marks the run as failed and keeps the message for the caller.
            ExceptionMonitor.add(e2);
            this.success = false;
            this.errorMessage = e2.getMessage();
        }
    }

    @Override
    public int outputCount() { return 1; }

    @Override
    public boolean outputValid(int index) throws Exception 
    { 
        try
        {
            if(index != 0) return(false);
            return(this.ensemble != null);
        }
        catch(Exception e) { throw passThrough(e); }
    }

    @Override
    public String outputName(int index) throws Exception { return(index == 0 ? lookupStrings[2] : lookupStrings[7]); }

    @Override
    public Ensemble output(int index) throws Exception 
    {
        try
        {
            // Returns the ensemble held from work for index 0 and null for every other index.
            return(index == 0 ? this.ensemble : null);
        }
        catch(Exception e) { throw passThrough(e); }
    }

    
  /**
   * Table of 33 strings built once at class load and read by index for labels, parameter keys and
   * grouping keys.
   */
  private static final String[] lookupStrings;
  /**
   * Decodes two encoded blocks in turn, each with its own key. Each character of a chunk is XORed
   * with the key combined with a value chosen by its position modulo 7. The first chunk's length
   * is fixed, and each later chunk's length is the character just before it.
   */
  static
  {
    String[] stringArray = new String[33];
    int stringCount = 0;
    String encoded = "";
    int num1 = encoded.length();
    char letter0 = 8;
    int index = -1;
    int key = 118;
    boolean secondPart = false;
    if (encoded.isEmpty()) { java.util.Arrays.fill(stringArray, ""); } else
    for (;;)
    {
      index++;
      char[] arr1 = encoded.substring(index, index + letter0).toCharArray();
      for (int i_3 = 0; i_3 < arr1.length; i_3++) arr1[i_3] ^=
               key ^ (i_3 % 7 == 0 ? 112 : (i_3 % 7 == 1 ? 31 : (i_3 % 7 == 2 ? 2 : (i_3 % 7 == 3 ? 96 : (i_3 % 7 == 4 ? 64 : (i_3 % 7 == 5 ? 63 : 120))))));
      stringArray[stringCount++] = new String(arr1).intern();
      index += letter0;
      if (index < num1)
      {
        // Each following chunk starts with its length.
        letter0 = encoded.charAt(index);
        continue;
      }
      if (secondPart) break;
      // The second encoded block uses its own key.
      encoded = "";
      num1 = encoded.length();
      letter0 = 13;
      index = -1;
      key = 14;
      secondPart = true;
    }
    lookupStrings = stringArray;
  }

  /**
   * Returns the same exception, so "throw passThrough(e)" rethrows it unchanged to the enclosing
   * catch.
   */
  private static Exception passThrough(Exception exception) {
    return exception;
  }
}
