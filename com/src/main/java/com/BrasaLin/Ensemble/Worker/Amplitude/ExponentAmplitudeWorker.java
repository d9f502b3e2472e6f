package com.BrasaLin.Ensemble.Worker.Amplitude;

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
import javax.swing.SwingConstants;

public class ExponentAmplitudeWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    protected Ensemble input = null;
    protected float[] samples = null;

    protected LinearLayoutWidget layoutWidget;
    protected SliderWidget exponentSlider;

    private final static String strings[] = decodeStrings();

    /**
     * Decodes the packed string table
     * @return The decoded strings
     */
    private static String[] decodeStrings()
    {
        String[] result = new String[9];
        int count = decodeSegment("", 5, 47, result, 0);
        decodeSegment("", 7, 16, result, count);
        return result;
    }

    /**
     * Decodes the length-prefixed entries of one packed segment
     * @param packed The packed segment
     * @param firstLength Length of the first entry
     * @param key Segment key mixed into every character
     * @param result Array receiving the decoded strings
     * @param count Number of entries already decoded
     * @return Number of entries decoded so far
     */
    private static int decodeSegment(String packed, int firstLength, int key, String[] result, int count)
    {
        int length = firstLength;
        int position = 0;
        if (packed.isEmpty()) { java.util.Arrays.fill(result, ""); return count; } else
        while(true)
        {
            char[] chars = packed.substring(position, position + length).toCharArray();
            for(int j=0; j<chars.length; j++)
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
            result[count++] = new String(chars).intern();

            //  The character after each entry holds the length of the next one
            position += length;
            if(position >= packed.length()) return count;
            length = packed.charAt(position);
            position++;
        }
    }

    /**
     * Gets the rotating mask value for a character position
     * @param index Position of the character within its entry
     * @return The mask value
     */
    private static int mask(int index)
    {
        switch(index % 7)
        {
            case 0: return 6;
            case 1: return 108;
            case 2: return 95;
            case 3: return 111;
            case 4: return 104;
            case 5: return 74;
            default: return 20;
        }
    }

    public ExponentAmplitudeWorker()
    {
        try
        {
            title = strings[2];
            subtitle = strings[8];
            category = strings[5];
            editable = true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Gets the unique identifier for this class
     * @return The unique identifier
     */
    @Override
    public String uniqueID()
    {
        return strings[3];
    }

    /**
     * Sets the exponent
     * @param exponent The exponent to apply to the amplitudes
     */
    public void setExponent(double exponent)
    {
        try
        {
            exponent = Math.max(0.1, exponent);
            parameters.double_put(strings[1], exponent);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Handles widget parameter changed messages
     * @param sender Object responsible for message
     */
    @Override
    public void handleParameterWidgetChanged(Object sender)
    {
        try
        {
            getParametersFromWidget();
            broadcast(this, strings[6]);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Determines whether or not this worker has an editor widget
     */
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    /**
     * Gets the editor widget, creating it on first use
     * @return Component used as editor
     */
    @Override
    public JComponent editorWidget() throws Exception
    {

        try
        {
            if(layoutWidget == null)
            {
                layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                final double initialExponent = parameters.double_get(strings[1], 1.0);
                exponentSlider = new SliderWidget(this, null, strings[1], SwingConstants.HORIZONTAL, initialExponent, 0.1, 10.0);
                exponentSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(exponentSlider, -1, null, true);

                layoutWidget.addComponent(exponentSlider, 0);
                layoutWidget.addStretch(10);
            }

            return layoutWidget;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Updates the parameters from the widget
     */
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if(layoutWidget == null) return;
            parameters.double_put(strings[4], exponentSlider.getDoubleValue());
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Worker specialization to carry out work
     *
     * @param preparedTraces The ensemble to process
     */
    @Override
    protected void work(Ensemble preparedTraces) throws Exception
    {
        try
        {
            //  Keep track of the input
            input = preparedTraces;

            //  Exponent operation
            final double exponent = parameters.double_get(strings[1], 1.0);

            //  Apply the exponent to each trace
            for(int i=0; i<preparedTraces.traceCount(); i++)
            {
                EnsembleTrace trace = preparedTraces.trace(i);

                //  Apply the algorithm if the trace has data
                if(trace.hasData())
                {
                    FloatArrayWrapper data = trace.data();
                    if(samples == null) samples = new float[data.length()];
                    if(samples.length != data.length()) samples = new float[data.length()];
                    data.copyToArray(samples);

                    //  Raise the magnitude to the exponent and keep the sign
                    for(int j=0; j<samples.length; ++j)
                    {
                        float x = samples[j];
                        if(x > 0.0f)
                        {
                            x = (float)(Math.exp(exponent*Math.log(x)));
                        }
                        if(x < 0.0f)
                        {
                            x = 0.0f - (float)(Math.exp(exponent*Math.log(-x)));
                        }
                        samples[j] = x;
                    }

                    data.insertArray(samples, samples.length);
                }
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            success = false;
            statusMessage = e.getMessage();
        }
    }

    /**
     * Number of outputs from this Worker
     */
    @Override
    public int outputCount()
    {
        return 1;
    }

    /**
     * Determines whether or not the requested output is valid for this Worker
     *
     * @param index Index of the output whose validity is to be determined
     * @return 'true' if the output can be requested.  'False' if not
     */
    @Override
    public boolean outputValid(int index) throws Exception
    {
        try
        {
            if(index != 0) return false;
            return input != null;
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Gets the name to be used for the output
     * @param index Index of the output.  This is the base zero number of the output
     * @return Name of the output
     */
    @Override
    public String outputName(int index) throws Exception
    {
        try
        {
            if(index == 0) return strings[7];
            return strings[0];
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Gets the requested output from this Worker
     *
     * @param index Index of the output.  This is the base zero number of the output
     * @return The output ensemble, or null for any other index
     */
    @Override
    public Ensemble output(int index) throws Exception
    {
        try
        {
            if(index == 0)
                return input;
            return null;
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    @Override
    public void reloadEditorWidgetFromParams() {}

}
