/*
 * Applies a signed square root to every sample of each trace in an ensemble, changing the data in
 * place. work stores the ensemble, then for each trace with data copies the samples into a
 * reusable float buffer, replaces each sample by the root of its magnitude with its sign kept, and
 * writes the buffer back. The same ensemble is the single output, valid once work has stored it.
 * There are no parameters, so the editor is an empty vertical layout made on first request and
 * widget changes only broadcast a notification. Names and ids come from a static string table
 * filled when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class SquareRootWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    /**
     * Set before any trace is touched, so output 0 becomes valid even when a run stops early or
     * fails partway.
     */
    protected Ensemble ensemble = null;
    /**
     * Scratch buffer shared by every trace and every call; it is replaced whenever a trace's
     * length differs, so traces of mixed lengths cause reallocation.
     */
    protected float[] values = null;

   public SquareRootWorker()
   {
       try
       {
           workerName=stringTable[1];
           workerGroup=stringTable[2];
           workerDescription=stringTable[0];
           enabled=true;
       }
       catch(Exception ex)
       {
           ExceptionMonitor.add(ex);
       }
   }
   @Override
   public String uniqueID()
   {
       	 return stringTable[3];
   }
    public void handleParameterWidgetChanged(Object source)
    {
        try
        {
            // With no parameters to read, a widget change only forwards the broadcast to
            // listeners.
            broadcast(this,stringTable[5]);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        // The worker reports no editor, though editorWidget still returns an empty layout if
        // asked.
        return false;
    }

    protected LinearLayoutWidget layoutWidget;

    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            // Built once and reused, so repeated calls return the same component.
            if(layoutWidget==null) layoutWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
            return layoutWidget;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void getParametersFromWidget()
    {
    }
    protected void work(Ensemble ensemble) throws Exception
    {
        	// Read once per call; if false, the loop returns on its first trace, leaving every
        	// trace unchanged and workSucceeded untouched.
        	final boolean allowed=ModelProject.isProcessingAllowed();
        try
        {
            this.ensemble=ensemble;

            for(int iTrace=0;iTrace<ensemble.traceCount();iTrace++)
            {
                EnsembleTrace trace=ensemble.trace(iTrace);
                // nothing is processed unless the project allows it
                if(!allowed) return;
                if(trace.hasData())
				{
                    FloatArrayWrapper data=trace.data();
                    if(values==null) values=new float[data.length()];
                    if(values.length!=data.length()) values=new float[data.length()];
                    data.copyToArray(values);

                    // signed square root: sqrt(|x|) keeping the sign of x
                    for(int ii=0;ii<values.length;ii++)
                    {
                        // Zero fails both tests and stays zero; for example 9 becomes 3, 0.25
                        // becomes 0.5 and -4 becomes -2. A positive root stays positive, so the
                        // second test cannot change a sample twice.
                        if(values[ii]>0)
						   values[ii]=(float)Math.sqrt(values[ii]);
                        if(values[ii]<0)
						   values[ii]=-(float)Math.sqrt(-values[ii]);
                    }

                    // Writing back into the trace's own data is what changes the input ensemble
                    // itself.
                    data.insertArray(values,values.length);
                }

            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            // An exception ends the whole run, so later traces keep their original samples; the
            // failure is reported through workSucceeded and errorMessage.
            workSucceeded=false;
            errorMessage=ex.getMessage();
        }
    }

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid( int index) throws Exception
    {
        switch(index)
        {
            case 0:
                return (ensemble!=null);
        }
        return false;
    }

    public String outputName( int index) throws Exception
    {
        switch(index)
        {
            case 0:
                return stringTable[4];
        }
        // Any index other than 0 lies outside the single output and gets a fallback name.
        return stringTable[6];
    }

    @Override
    public Ensemble output( int index) throws Exception
    {
        switch(index)
        {
            case 0:
                return ensemble;
        }
        return null;
    }

    @Override
    public void reloadEditorWidgetFromParams()
    {
    }

    private static final String[] stringTable;
    // decodes the string table from its encoded form
    static
    {
        String[] strings=new String[7];
        int stringCount=0;
        String encoded="";
        int encodedLength="".length();
        char chunkLength='\t';
        int offset=-1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
        runLoop:
        while(true)
        {
            int key=119;
            offset++;
            String chunk=encoded.substring(offset, offset+chunkLength);
            int phase=-1;
            while(true)
            {
                char[] chars=chunk.toCharArray();
                for(int i=0;i<chars.length;i++)
                {
                    int mask;
                    switch(i%7)
                    {
                        case 0: mask=37; break;
                        case 1: mask=62; break;
                        case 2: mask=113; break;
                        case 3: mask=120; break;
                        case 4: mask=48; break;
                        case 5: mask=59; break;
                        default: mask=66; break;
                    }
                    // Each character is XORed with the key combined with a mask that repeats every
                    // seven positions; the character right after each chunk gives the next chunk's
                    // length.
                    chars[i]=(char)(chars[i]^(key^mask));
                }
                strings[stringCount++]=new String(chars).intern();
                if(phase==0)
                {
                    if((offset+=chunkLength)<encodedLength)
                    {
                        chunkLength=encoded.charAt(offset);
                    }
                    else
                    {
                        break runLoop;
                    }
                }
                else
                {
                    if((offset+=chunkLength)<encodedLength)
                    {
                        chunkLength=encoded.charAt(offset);
                        continue runLoop;
                    }
                    // When the first text runs out, decoding switches to a second text with key
                    // 50, and running out of that one ends the loop.
                    encoded="";
                    encodedLength="".length();
                    chunkLength='\b';
                    offset=-1;
                }
                key=50;
                offset++;
                chunk=encoded.substring(offset, offset+chunkLength);
                phase=0;
            }
        }
        stringTable=strings;
    }
}
