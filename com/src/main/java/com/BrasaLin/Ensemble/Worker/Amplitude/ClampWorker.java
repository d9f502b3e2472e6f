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

/*
Overview:
    The clamp worker does this:
1. We look at all traces of the ensemble
2. For each trace we compute the average absolute value
3. We calculate an upper and lower value (3 x the average for example)
4. We clamp the data to the upper and lower
*/

public class ClampWorker  extends EnsembleWorker_Base implements IParameterWidgetListener
{
    protected ArrayRenormalization renormalizer=new ArrayRenormalization();
    protected Ensemble ensemble=null;
    protected float[] values=null;

   public ClampWorker()
   {
       try
       {
	       workerName=stringTable[3];
	       workerGroup=stringTable[8];
	       workerDescription=stringTable[5];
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
       	 return stringTable[6];
   }
   public void setFactor(double factor)
   {
    	try{
    	factor=Math.max(1.0, factor); //don't allow less than 1.0
        parameters.double_put(stringTable[1], factor);
        }
        catch(Exception ex){ExceptionMonitor.add(ex);}
   }

    public void handleParameterWidgetChanged(Object source)
    {
        try
        {
            getParametersFromWidget();
            broadcast(this,stringTable[7]);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if(layoutWidget==null) return;
            parameters.double_put(stringTable[2],slider.getDoubleValue());
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    protected LinearLayoutWidget layoutWidget;
    protected SliderWidget slider;

    @Override
    public JComponent editorWidget() throws Exception
	{
    	try{
        if(layoutWidget == null)
        {
            layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            double factor=parameters.double_get(stringTable[1], 3.0);	
            slider = new SliderWidget(this, null, stringTable[1], 0, factor, 1.0, 10.0);
            slider.setRangeLocked(false);
            Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
            layoutWidget.addComponent(slider, 0);

            layoutWidget.addStretch(10);
        }
        return layoutWidget;
    	 }
         catch(Exception ex)
         {
             ExceptionMonitor.add(ex);
             throw ex;
         }
    }
    protected void work(Ensemble ensemble) throws Exception
    {
        	final boolean blocked=ModelProject.isProcessingBlocked();
       try
        {
            this.ensemble=ensemble;
            double factor=parameters.double_get(stringTable[1], 3.0);

            for(int iTrace=0;iTrace < ensemble.traceCount();iTrace++)
            {
                EnsembleTrace trace=ensemble.trace(iTrace);
                // nothing is processed while the project blocks it
                if(blocked) return;
                if(trace.hasData())
				{
                    FloatArrayWrapper data=trace.data();
                    if(values == null) values = new float[data.length()];
                    if(values.length != data.length()) values = new float[data.length()];
                    data.copyToArray(values);
                    
                    double averageZ=0;
                    for(int ii=0;ii<values.length;ii++)
                    {
                        averageZ += Math.abs(values[ii]);
                    }
                    averageZ /= 0.01+values.length;
                    double upper = factor*averageZ;
                    double lower = -factor*averageZ;
               
                    for(int ii=0;ii<values.length;ii++)
                    {
	                	if(values[ii] > (float)upper)
                    		values[ii]=(float)upper;
                    	if(values[ii] < (float)lower)
                    		values[ii]=(float)lower;
                    }

                    data.insertArray(values, values.length);
                }

            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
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
                return stringTable[0];
        }
        return stringTable[4];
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
        String[] strings=new String[9];
        int stringCount=0;
        String encoded="";
        int encodedLength="".length();
        char chunkLength='\u0007';
        int offset=-1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
        runLoop:
        while(true)
        {
            int key=115;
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
                        case 0: mask=123; break;
                        case 1: mask=20; break;
                        case 2: mask=23; break;
                        case 3: mask=101; break;
                        case 4: mask=35; break;
                        case 5: mask=21; break;
                        default: mask=14; break;
                    }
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
                    encoded="";
                    encodedLength="".length();
                    chunkLength='\b';
                    offset=-1;
                }
                key=17;
                offset++;
                chunk=encoded.substring(offset, offset+chunkLength);
                phase=0;
            }
        }
        stringTable=strings;
    }
}
