/*
 * Replaces each trace's samples in an ensemble with the result of the normalizer's rms routine,
 * working on a reused scratch copy and writing it back in place. It has no editor or parameters,
 * so the widget methods do nothing. A static active flag, shared by every instance and also read
 * by LogAmplitudeWorker, lets other code halt processing: setActive(false) makes isStopped true.
 * work checks a snapshot of that flag while walking the traces, and the processed input ensemble
 * is the single output.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;

import javax.swing.JComponent;

public class RmsWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    /**
     * Kept for the life of the worker; its rms call rewrites the scratch buffer's contents on each
     * trace.
     */
    protected ArrayRenormalization normalizer;
    /**
     * Assigned at the start of work, so outputValid stays false until work has run at least once.
     */
    protected Ensemble outputEnsemble;

    //  scratch memory
    protected float[] sampleBuffer;

    //  ------------------------------------------------------
    //  life
    //  ------------------------------------------------------
    public RmsWorker()
    {
        super();
        normalizer = new ArrayRenormalization();
        outputEnsemble = null;
        sampleBuffer = null;

        try
        {
            knownAs = _strings[3];
            knownAs_menuRoot = _strings[0];
            knownAs_menuLeaf = _strings[2];
            useProgressMeter = true;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    //  ------------------------------------------------------
    //  Info
    //  ------------------------------------------------------
    public String uniqueID() { return(_strings[1]); }

    //  ------------------------------------------------------
    //  IParameterWidgetListener
    //  ------------------------------------------------------
    public void handleParameterWidgetChanged(Object changedFrom) {}
    public void getParametersFromWidget() {}
    /**
     * No editor exists, so editorWidget returns null and the listener methods above have nothing
     * to copy or report.
     */
    public boolean hasEditorWidget() { return(false); }
    public JComponent editorWidget()
    throws Exception { return(null); }

    //  ------------------------------------------------------
    //  EnsembleWorker_Base
    //  ------------------------------------------------------
    protected void work(Ensemble ensemble)
    throws Exception
    {
        // This resolves to the static isStopped below and is read only once, so the flag's value
        // at entry decides whether any trace is processed.
        boolean isStopped = isStopped();
        try
        {
            outputEnsemble = ensemble;
            EnsembleTrace trace;
            FloatArrayWrapper data;
            for(int i=0; i<ensemble.traceCount(); ++i)
            {
                trace = ensemble.trace(i);
                // With the snapshot fixed, this returns on the first trace, before any sample
                // changes, or never returns at all.
                if (isStopped) return;
                if(!trace.hasData()) continue;
                data = trace.data();

                // The buffer is reused across traces and calls and is reallocated only when a
                // trace's length differs from the buffer's.
                if(sampleBuffer == null) sampleBuffer = new float[data.length()];
                if(sampleBuffer.length != data.length()) sampleBuffer = new float[data.length()];

                data.copyToArray(sampleBuffer);

                //  apply rms and insert back into data
                normalizer.rms(sampleBuffer);
                // The result is written back over the trace's own samples, so the input ensemble
                // is modified directly.
                data.insertArray(sampleBuffer, sampleBuffer.length);
            }
        }
        catch(Exception ex)
        {
            // Errors are logged and reported through success and errorMessage rather than
            // rethrown.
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
        if(which == 0) return(_strings[5]);
        return(_strings[4]); // tenchniclaly, this line never happens
    }
    public Ensemble output(int which)
    throws Exception
    {
        if(which == 0) return(outputEnsemble);
        return(null);
    }
    public void reloadEditorWidgetFromParams() {}
    /**
     * Starts true, so workers run unless setActive(false) is called; being static, one call
     * affects every instance of this class and of LogAmplitudeWorker.
     */
    private static boolean active = true;

    public static void setActive(boolean active_)
    {
        active = active_;
    }

    public  static boolean isActive()
    {
        return active;
    }

    /**
     * True exactly when the active flag is false.
     */
    public  static boolean isStopped()
    {
        if(isActive() == false) return true;
        return false;
    }

    /**
     * Strings
     */
    private static final String[] _strings;

    /**
     * The six slots cover indices 0 through 5, used for this worker's labels and output names.
     */
    static
    {
        //  unpack the string table: two segments of length-prefixed entries,
        //  each entry xor-masked with its segment's key
        String[] strings = new String[6];
        int count = 0;
        String packed = "";
        int key = 68;
        int entryLength = '\u0011';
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
                    case 0: mask = 63; break;
                    case 1: mask = 28; break;
                    case 2: mask = 108; break;
                    case 3: mask = 121; break;
                    case 4: mask = 1; break;
                    case 5: mask = 75; break;
                    default: mask = 24; break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();

            pos += entryLength;
            // After each entry, the next character gives the following entry's length; when a
            // segment runs out, the loop moves once to the second segment with its own key and
            // first length, then stops.
            if(pos < packed.length())
            {
                entryLength = packed.charAt(pos);
                ++pos;
                continue;
            }
            if(secondSegment) break;

            secondSegment = true;
            packed = "";
            key = 94;
            entryLength = 5;
            pos = 0;
        }
        _strings = strings;
    }
}
//  RmsWorker___EOF
