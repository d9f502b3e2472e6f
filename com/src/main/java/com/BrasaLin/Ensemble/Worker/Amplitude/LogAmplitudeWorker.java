/*
 * Rescales the samples of every trace in an ensemble in place with a log-amplitude normalization
 * over a sliding window, and offers two sliders to set the window length and gain. The editor is
 * built lazily; each slider change copies both values into the inherited parameters and then
 * broadcasts a change. work reads those parameters and converts the window length to a sample
 * count using each trace's sample interval. It hands a reused scratch copy of each trace to the
 * normalizer and writes the result back. The input ensemble itself becomes the single output once
 * work has run.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class LogAmplitudeWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    /**
     * Kept for the life of the worker and reused on every call to work to rescale the scratch
     * buffer.
     */
    protected ArrayRenormalization normalizer;
    /**
     * Set to the input ensemble at the start of work, before any check, so outputValid reports
     * false only until work has run once, even a run that later fails.
     */
    protected Ensemble outputEnsemble;

    //  scratch memory
    protected float[] sampleBuffer;

    //  gui
    protected LinearLayoutWidget layoutWidget;
    /**
     * Both sliders stay null until editorWidget first runs; getParametersFromWidget tests
     * layoutWidget to tell whether they exist yet.
     */
    protected SliderWidget thresholdSlider;
    protected SliderWidget gainSlider;

    //  ------------------------------------------------------
    //  life
    //  ------------------------------------------------------
    public LogAmplitudeWorker()
    {
        super();
        normalizer = new ArrayRenormalization();
        outputEnsemble = null;
        sampleBuffer = null;
        layoutWidget = null;
        thresholdSlider = null;
        gainSlider = null;

        try
        {
            knownAs = _strings[2];
            knownAs_menuRoot = _strings[1];
            knownAs_menuLeaf = _strings[4];
            useProgressMeter = true;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    //  ------------------------------------------------------
    //  Info
    //  ------------------------------------------------------
    public String uniqueID() { return(_strings[9]); }

    //  ------------------------------------------------------
    //  IParameterWidgetListener
    //  ------------------------------------------------------
    public void handleParameterWidgetChanged(Object changedFrom)
    {
        try
        {
            // Parameters are copied before the broadcast so anything reacting to it sees the new
            // slider values.
            getParametersFromWidget();
            broadcast(this, _strings[7]);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void getParametersFromWidget()
    {
        try
        {
            // Before editorWidget has been called the sliders are null, so nothing is read and the
            // parameters keep their previous values.
            if(layoutWidget == null) return;
            parameters.double_put(_strings[5], gainSlider.getDoubleValue());
            parameters.double_put(_strings[13], thresholdSlider.getDoubleValue());
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public boolean hasEditorWidget() { return(true); }

    public JComponent editorWidget()
    throws Exception
    {
        try
        {
            // Built only once; later calls return the same component, so slider positions persist
            // between openings of the editor.
            if(layoutWidget == null)
            {
                layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                //  threshold slider
                double thresholdInitialValue = parameters.double_get(_strings[10], 200.0);
                // The threshold slider spans 12 to 2000 and starts at 200 when the parameter is
                // absent; passing this as listener makes each move call
                // handleParameterWidgetChanged.
                thresholdSlider = new SliderWidget(this, null, _strings[6], 0,
                                                   thresholdInitialValue, 12.0, 2000.0);
                thresholdSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);

                //  gain slider
                double gainInitialValue = parameters.double_get(_strings[3], 10.0);
                // The gain slider spans 0 to 100 and starts at 10; work multiplies the stored
                // value by 0.01, so 10 becomes a factor of 0.1.
                gainSlider = new SliderWidget(this, null, _strings[0], 0,
                                              gainInitialValue, .0, 100.);
                gainSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(gainSlider, -1, null, true);

                layoutWidget.addComponent(thresholdSlider, 0);
                layoutWidget.addComponent(gainSlider, 0);
                layoutWidget.addStretch(10);
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); throw(ex); }

        return(layoutWidget);
    }

    //  ------------------------------------------------------
    //  EnsembleWorker_Base
    //  ------------------------------------------------------
    protected void work(Ensemble ensemble)
    throws Exception
    {
        // The stop flag is the static one kept by RmsWorker, shared by every instance of both
        // workers, and it is read once here, so a change made while the loop runs is not seen
        // until the next call.
        boolean isStopped = RmsWorker.isStopped();
        try
        {
            outputEnsemble = ensemble;
            // Defaults of 200 for the window and 1 for gain apply when the parameters were never
            // set.
            double threshold = parameters.double_get(_strings[13], 200.0);
            float gain = (float)parameters.double_get(_strings[5], 1.0);

            //  reject a window too short for log amp
            if(Math.abs(threshold) < 4.0)
            {
                // A window below 4 in magnitude ends the run as a failure before any trace is
                // touched; a negative value of magnitude 4 or more passes this check.
                success = false;
                errorMessage = _strings[11];
                return;
            }

            //  do it
            EnsembleTrace trace;
            FloatArrayWrapper data;
            for(int i=0; i<ensemble.traceCount(); ++i)
            {
                trace = ensemble.trace(i);
                // Because the snapshot cannot change inside the loop, this either returns on the
                // first trace, before any trace is changed, or never returns.
                if(isStopped) return;
                if(!trace.hasData()) continue;
                data = trace.data();

                // The scratch buffer is reused across traces and calls and is reallocated only
                // when a trace's length differs from the buffer's.
                if(sampleBuffer == null) sampleBuffer = new float[data.length()];
                if(sampleBuffer.length != data.length()) sampleBuffer = new float[data.length()];

                // After this copy the window is turned into samples by dividing by the trace's
                // sample interval and truncating: a threshold of 200 with an interval of 4 gives
                // 50 samples, and with an interval of 3 gives 66.
                data.copyToArray(sampleBuffer);

                //  resolve sample window size
                int windowSize = (int)(threshold / data.getSampleInterval());

                //  apply log amp and insert back into data
                normalizer.applyLogAmp(sampleBuffer, gain * .01, windowSize);
                // The rescaled buffer is written back over the trace's own samples, so the
                // caller's ensemble is modified directly.
                data.insertArray(sampleBuffer, sampleBuffer.length);
            }
        }
        catch(Exception ex)
        {
            // Failures are logged and reported through success and errorMessage instead of being
            // rethrown, so callers must check those fields.
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }

    //  ------------------------------------------------------
    //  output
    //  ------------------------------------------------------
    public int outputCount() { return(1); }
    /**
     * Only index 0 exists, and it becomes valid once work has assigned an ensemble.
     */
    public boolean outputValid(int which)
    throws Exception
    {
        if(which != 0) return(false);
        return(outputEnsemble != null);
    }
    public String outputName(int which)
    throws Exception
    {
        if(which == 0) return (_strings[8]);
        return(_strings[12]);  // tenchniclaly, this line never happens
    }
    public Ensemble output(int which)
    throws Exception
    {
        if(which == 0) return(outputEnsemble);
        return(null);
    }
    public void reloadEditorWidgetFromParams() {}

    /**
     * Strings
     */
    private static final String[] _strings;

    /**
     * The 14 slots cover every index read above, 0 through 13, for labels, parameter keys and the
     * error message.
     */
    static
    {
        //  unpack the string table: two segments of length-prefixed entries,
        //  each entry xor-masked with its segment's key
        String[] strings = new String[14];
        int count = 0;
        String packed = "";
        int key = 101;
        int entryLength = '\u0017';
        int pos = 0;
        boolean secondSegment = false;
        if (packed.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
        while(true)
        {
            char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
            for(int i=0; i<chars.length; ++i)
            {
                int mask;
                switch(i % 7)
                {
                    case 0: mask = 62; break;
                    case 1: mask = 60; break;
                    case 2: mask = 23; break;
                    case 3: mask = 125; break;
                    case 4: mask = 82; break;
                    case 5: mask = 114; break;
                    default: mask = 27; break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();

            pos += entryLength;
            // After each entry, the next character gives the length of the following entry; when a
            // segment's text runs out, the loop switches once to the second segment with its own
            // key and first length, then stops.
            if(pos < packed.length())
            {
                entryLength = packed.charAt(pos);
                ++pos;
                continue;
            }
            if(secondSegment) break;

            secondSegment = true;
            packed = "";
            key = 119;
            entryLength = 5;
            pos = 0;
        }
        _strings = strings;
    }
}
//  LogAmplitudeWorker___EOF
