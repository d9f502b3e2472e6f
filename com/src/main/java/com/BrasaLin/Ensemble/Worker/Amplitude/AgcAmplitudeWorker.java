package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class AgcAmplitudeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, GenericObjectListener.Listener
{
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    protected Ensemble input = null;
    protected float[] samples = null;

    protected LinearLayoutWidget layoutWidget;
    protected SliderWidget windowSlider;
    protected SliderWidget gainSlider;
    protected RadioGroupWidget radioGroup;

    private final static String strings[] = decodeStrings();

    /**
     * Decodes the packed string table
     * @return The decoded strings
     */
    private static String[] decodeStrings()
    {
        String[] result = new String[20];
        int count = decodeSegment("", 15, 57, result, 0);
        decodeSegment("", 7, 50, result, count);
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
            case 0: return 69;
            case 1: return 104;
            case 2: return 127;
            case 3: return 74;
            case 4: return 40;
            case 5: return 81;
            default: return 62;
        }
    }

    public AgcAmplitudeWorker()
    {
        try
        {
            title = strings[10];
            subtitle = strings[11];
            category = strings[17];
            editable = true;

            parameters.double_put(strings[4], 400.0);
            parameters.double_put(strings[12], 0.0);

            double agcSeconds = parameters.double_get(strings[4], 200.0);
            float gain = (float) parameters.double_get(strings[12], 0.0);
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
        return strings[14];
    }

    /**
     * Sets the length of the AGC window, which is never less than 20
     * @param seconds The length of the window
     */
    public void setWindowLength(double seconds)
    {
        try
        {
            seconds = Math.max(20, seconds);
            parameters.double_put(strings[4], seconds);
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
            broadcast(this, strings[16]);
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
     * Handles a Generic Object Listener
     * @param sender Object responsible for message
     * @param message User message that depends on the design
     */
    @Override
    public void handleGenericObjectListener(Object sender, Object message)
    {
        try
        {
            getParametersFromWidget();
            broadcast(this, strings[1]);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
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

                final double initialWindowMs = parameters.double_get(strings[4], 200.0);
                windowSlider = new SliderWidget(this, null, strings[5], SwingConstants.HORIZONTAL, initialWindowMs, 12.0, 2000.0);
                windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);

                final double initialGain = parameters.double_get(strings[12], 0.0);
                gainSlider = new SliderWidget(this, null, strings[6], SwingConstants.HORIZONTAL, initialGain, 0.0, 100.0);
                gainSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(gainSlider, -1, null, true);

                radioGroup = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, strings[0], strings[15], strings[9]);
                if(parameters.int_get(strings[13], 0) == 0) radioGroup.selectIndex(0);  else radioGroup.selectIndex(1);
                radioGroup.getListeners().addListener(this);

                layoutWidget.addComponent(windowSlider, 0);
                layoutWidget.addComponent(gainSlider, 0);
                layoutWidget.addComponent(radioGroup, 0);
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
            parameters.double_put(strings[12], gainSlider.getDoubleValue());
            parameters.double_put(strings[4], windowSlider.getDoubleValue());
            parameters.int_put(strings[13], radioGroup.getSelectedIndex());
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

            //  Determine the size of the window to be used for this calculation
            double windowInMilliseconds = parameters.double_get(strings[8], 200.0);
            float targetLevel = (float) parameters.double_get(strings[3], 0.0);

            //  Reject windows that are too small
            if(Math.abs(windowInMilliseconds) < 4) {success = false; statusMessage = strings[19]; return; }

            //  Get the type of calculation to be done
            int method = parameters.int_get(strings[7], 0);
            ArrayRenormalization.AgcMethod calculation = ArrayRenormalization.AgcMethod.Center;
            if(method == 1 ) calculation = ArrayRenormalization.AgcMethod.Bottom;

            //  Apply the AGC algorithm to each trace
            //  and store the result in the output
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
                    int window = (int) (windowInMilliseconds / data.getSampleInterval());
                    renormalizer.applyAGC(samples, targetLevel, window, calculation);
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
            if(index == 0) return strings[18];
            return strings[2];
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
