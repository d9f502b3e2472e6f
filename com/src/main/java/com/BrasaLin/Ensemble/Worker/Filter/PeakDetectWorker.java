package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import javax.swing.JComponent;

public class PeakDetectWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Major class members.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    protected Ensemble ensemble = null;
    protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(512);
    protected float[] magnitudes = null;
    protected boolean[] peakFlags = null;

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Widgets.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    protected LinearLayoutWidget editorLayout;

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Constructor.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public PeakDetectWorker()
    {
        try {
            workerName = stringTable[3];

            workerCategory = stringTable[5];

            workerDescription = stringTable[4];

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
        return stringTable[1];
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Respond to events.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public void handleParameterWidgetChanged(Object source)
    {

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// There are no parameters to read from the widget.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void getParametersFromWidget()
    {
        try {
            if (editorLayout == null)
                return;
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
        return false;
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
            }

            return editorLayout;
        }

        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// This method replaces every trace by the linear interpolation between the local maxima of
    /// its absolute values.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void work(Ensemble input) throws Exception
    {
        String tag = SmoothingFilterWorker.getCurrentTag();

        try {
            ensemble = input;

            NEXT_TRACE:
            for( int i = 0 ; i < input.traceCount() ; i++ ) {
                // get the i'th trace from the ensemble
                EnsembleTrace curTrace = input.trace( i );

                // stop as soon as a tag has been set
                if( tag != null )
                    break;

                // only traces that contain data are processed.
                if( curTrace.hasData() ) {
                    FloatArrayWrapper data = curTrace.data();

                    // if we haven't yet initialized the buffer we need, or the
                    // size of the buffer we need has changed, we need to resize the component buffer.
                    if( peakFlags == null )
                        peakFlags = new boolean[ data.length() ];

                    if( peakFlags.length != data.length() )
                        peakFlags = new boolean[ data.length() ];

                    if( magnitudes == null )
                        magnitudes = new float[ data.length() ];

                    if( magnitudes.length != data.length() )
                        magnitudes = new float[ data.length() ];

                    // copy the data to the buffer we have for processing.
                    data.copyToArray( magnitudes );
                    for (int s = 0; s < magnitudes.length; s++)
                        magnitudes[s] = Math.abs(magnitudes[s]);

                    // the end points always count as peaks; inner samples are peaks when they are local maxima.
                    peakFlags[0] = true;
                    peakFlags[magnitudes.length - 1] = true;

                    for (int s = 1; s < magnitudes.length - 1; s++) {
                        float first = magnitudes[s - 1];
                        float second = magnitudes[s];
                        float third = magnitudes[s + 1];

                        int signOfSlope = (second > first) ? 1 : (second == first ? 0 : -1);

                        peakFlags[s] = (signOfSlope > 0) && (second > third);

                        if( tag != null )
                            break NEXT_TRACE;
                    }

                    // every sample that is not a peak is interpolated between the nearest peaks on both sides.
                    for (int s = 1; s < magnitudes.length - 1; s++) {
                        if (peakFlags[s]) continue;

                        int prevIndex = s;
                        while (!peakFlags[prevIndex]) {
                            prevIndex--;

                            if( tag != null )
                                break NEXT_TRACE;
                        }

                        int nextIndex = s;
                        while (!peakFlags[nextIndex]) {
                            nextIndex++;

                            if( tag != null )
                                break NEXT_TRACE;
                        }

                        float left = magnitudes[prevIndex];
                        float right = magnitudes[nextIndex];
                        magnitudes[s] = left + (s - prevIndex) * (right - left) / (nextIndex - prevIndex);

                        if( tag != null )
                            break NEXT_TRACE;
                    }

                    data.insertArray( magnitudes, magnitudes.length );
                }
            }
        }

        catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }

        if( RefractionHelper.getCurrentTag() != null )
            SmoothingFilterWorker.setCurrentTag("");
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
                return stringTable[0];
            }
        }

        catch (Exception e) {
            throw unwrapException(e);
        }

        return stringTable[2];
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

    public void reloadEditorWidgetFromParams()
    {

    }

    private static final String[] stringTable;

    // Decodes the string table: length-prefixed chunks of two packed blocks, each character
    // xor-ed with the block key and a key that depends on its position.
    static {
        String[] table = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        int key = 51;
        boolean lastBlock = false;

        if (packed.isEmpty()) { java.util.Arrays.fill(table, ""); } else
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();

            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 105;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 46;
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
            chunkLength = '\t';
            position = -1;
            key = 97;
            lastBlock = true;
        }

        stringTable = table;
    }

	private static Exception unwrapException(Exception ex) {
		return ex;
	}
}
