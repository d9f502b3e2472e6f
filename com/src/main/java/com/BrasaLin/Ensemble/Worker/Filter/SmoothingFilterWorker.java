package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.FilterDesign;
import com.BrasaLin.Math.Filter.SmoothingFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SmoothingFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Major class members.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    protected SmoothingFilter firstFilter = new SmoothingFilter();
    protected FilterDesign secondFilter = new FilterDesign();

    protected Ensemble ensemble = null;
    protected float[] buffer = null;

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Widgets.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    protected LinearLayoutWidget editorLayout;
    protected SliderWidget slider;

    protected JTextField orderField;
    protected JTextField windowField;

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Constructor.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public SmoothingFilterWorker()
    {
        try {
            workerName = stringTable[8];

            workerCategory = stringTable[1];

            workerDescription = stringTable[14];

            firstFilter.setFilter(secondFilter);
            enabled = true;
        }

		catch (Exception e) {
            ExceptionMonitor.add(e);
		}
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Unique id.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String uniqueID()
    {
        return stringTable[13];
	}

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Respond to events.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public void handleParameterWidgetChanged(Object source)
    {
        try {
            saveParameters(true);
        }

        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {
            if (event.getSource() == windowField)
                saveParameters(true);

            if (event.getSource() == orderField)
                saveParameters(true);

        }

        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Save the parameters that are in the widget by setting them on this worker, and then
    /// broadcast that the change has been made. If doBroadcast is false, then it will not be broadcast.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    protected void saveParameters(boolean doBroadcast)
    {
        try {
            if (editorLayout == null)
                return;

            int windowLength = Tools_Widget.extractInteger(windowField, 21, 11, 121);
            parameters.int_put(stringTable[4], windowLength);

            int filterOrder = Tools_Widget.extractInteger(orderField, 4, 1, 20);

            parameters.int_put(stringTable[2], filterOrder);
            parameters.double_put(stringTable[9], slider.getDoubleValue());

            if (doBroadcast)
                broadcast(this, stringTable[15]);
        }

        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Store the parameters currently shown in the widget, without broadcasting the change.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void getParametersFromWidget()
    {
        try {
            if (editorLayout == null)
                return;

            saveParameters(false);
        }

        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Does the worker have a widget.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Get parameter widget always.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public JComponent editorWidget() throws Exception
    {
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // create the slider
                double percent = parameters.double_get(stringTable[9], 35.0);
                slider = new SliderWidget(this, null, stringTable[6], 0, percent, 1.0, 100.0);
                slider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
                editorLayout.addComponent(slider, 0);

                GridLayoutWidget gridLayout = editorLayout.createGridLayoutWidget(3, 0);
                int smoothingLength = parameters.int_get(stringTable[4], 21);
                int filterOrder = parameters.int_get(stringTable[2], 4);
                windowField = new JTextField(Integer.toString(smoothingLength));
                orderField = new JTextField(Integer.toString(filterOrder));
                windowField.addActionListener(this);
                orderField.addActionListener(this);

                gridLayout.addSimple(0, new JLabel(stringTable[10]), windowField);
                gridLayout.addSimple(1, new JLabel(stringTable[0]), orderField);
                editorLayout.addStretch(10);
            }

            return editorLayout;
        }

        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Set the new value for the parameter.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public void setSliderValue(double newValue)
    {
        try {
            parameters.double_put(stringTable[9], newValue);
        }

        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Set the new value for the parameter.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public void setSmoothingLength(int newValue)
    {
        try {
            parameters.int_put(stringTable[5], newValue);
        }

        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Set the new value for the parameter.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public void setOrder(int newValue)
    {
        try {
            parameters.int_put(stringTable[2], newValue);
        }

        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Nothing to reload; the widget reads the parameters when it is created.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public void reloadEditorWidgetFromParams()
    {

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// This method performs smoothing on the ensemble.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void work(Ensemble input) throws Exception
    {
        String tag = getCurrentTag();

        // First, retrieve a reference to the ensemble and get the parameters
        // we are going to use.
        try {
            ensemble = input;
            int smoothingLength = parameters.int_get(stringTable[4], 21);
            int filterOrder = parameters.int_get(stringTable[7], 4);
            double pct = parameters.double_get(stringTable[11], 35.0);
            secondFilter.setCutoff((float)pct);
            secondFilter.setOrder(filterOrder);
            firstFilter.setKernelSize(smoothingLength);

            // loop through every trace in the ensemble
            for( int i = 0 ; i < input.traceCount() ; i++ ) {
                // get the i'th trace from the ensemble
                EnsembleTrace curTrace = input.trace( i );

                // stop as soon as a tag has been set
                if( tag != null )
                    return;

                // only traces that contain data are filtered.
                if( curTrace.hasData() ) {
                    FloatArrayWrapper data = curTrace.data();

                    // if we haven't yet initialized the buffer we need, or the
                    // size of the buffer we need has changed, we need to resize the component buffer.
                    if( buffer == null )
                        buffer = new float[ data.length() ];

                    if( buffer.length != data.length() )
                        buffer = new float[ data.length() ];

                    // copy the data to the buffer we have for processing.
                    data.copyToArray( buffer );

                    // pass the sample interval to the smoothing filter and apply it to the buffer.
                    firstFilter.setCutoff(data.getSampleInterval());
                    firstFilter.applyFilter(buffer, buffer.length);

                    // after the smooth has been applied, we need to insert the array back to the dataset.
                    data.insertArray( buffer, buffer.length );
                }
            }
        }

        catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// There is a single output.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public int outputCount()
    {
        return 1;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// No outputs at first.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean outputValid(int index) throws Exception
    {
        try {
            if ( index == 0 ) {
                return (ensemble != null);
            }
        }

        catch (Exception e) {
            throw unwrapException(e);
        }

        return false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// There is only one outputted ensemble
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public String outputName(int index) throws Exception
    {
        try {
            if ( index == 0 ) {
                return stringTable[12];
            }
        }

        catch (Exception e) {
            throw unwrapException(e);
        }

        return stringTable[3];
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Outputs.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Ensemble output(int index) throws Exception
    {
        try {
            if ( index == 0 ) {
                return ensemble;
            }
        }

        catch (Exception e) {
            throw unwrapException(e);
        }

        return null;
    }

    private static final String[] stringTable;

    // Decodes the string table: length-prefixed chunks of two packed blocks, each character
    // xor-ed with the block key and a key that depends on its position.
    static {
        String[] table = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0018';
        int position = -1;
        int key = 88;
        boolean lastBlock = false;
        setCurrentTag(null);

        if (packed.isEmpty()) { java.util.Arrays.fill(table, ""); } else
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();

            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 122;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 53;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }

            table[count++] = new String(chars).intern();

            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            if (lastBlock)
                break;

            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 41;
            lastBlock = true;
        }

        stringTable = table;
    }

	// Shared tag; while it is set, the filter workers stop early.
	private static String currentTag;
	public static void setCurrentTag(String ct) {
		SmoothingFilterWorker.currentTag = ct;
	}

	public static String getCurrentTag() {
		return SmoothingFilterWorker.currentTag;
	}

	private static Exception unwrapException(Exception ex) {
		return ex;
	}
}
