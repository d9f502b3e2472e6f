package com.BrasaLin.Ensemble.Worker.Attribute;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.SpectrumPlotBuffer;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FftAmplitudeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{

	protected FFT_ShortWindowAnalysis shortWindowFft = new FFT_ShortWindowAnalysis();
	protected Ensemble outputEnsemble = null;
	protected float[]traceSamples = null;
	protected LinearLayoutWidget  editorLayout;
	protected JTextField windowLengthField;
	protected JTextField overlapField;
	protected JTextField lowStartField, lowEndField;
	protected JTextField highStartField, highEndField;
	protected SpectrumPlotBuffer plotBuffer = new SpectrumPlotBuffer();

	/**
	 *	Set up the worker's descriptive strings.
	 */
	public FftAmplitudeWorker()
	{
		try
		{
			workerName = stringTable[29];
			workerGroup = stringTable[24];
			workerDescription = stringTable[19];
			enabled = true;
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID()
	{
		return stringTable[10];
	}

	/**
	 *	When editor widgets generate a broadcast on changed values, we just update our parameters.
	 */
	@Override
	public void handleParameterWidgetChanged(Object originator)
	{
		try
		{
			updateParameters();
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 *	When an editor widget's action listener is activated, we just update our parameters.
	 */
	@Override
	public void actionPerformed(ActionEvent arg0)
	{
		try
		{
			updateParameters();
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Use the editor's current widget values to update our parameters.
	 */
	protected void updateParameters()
	{
		ParameterTree pt = parameters;
		try
		{
			float lowDbMin = 0.0f;
			float lowDbMax = 120.0f;
			float lowLowDefault = 35.0f;
			float lowHighDefault = 80.0f;
			float highDbMin = 0.0f;
			float highDbMax = 120.0f;
			float highLowDefault = 0.0f;
			float highHighDefault = 25.0f;
			float frequencyMax = 240.0f;
			float windowLengthMin = 10.0f;
			float windowLengthMax = 1020.0f;
			float windowLengthDefault = 64.0f;
			float overlapMin = 4.0f;
			float overlapMax = 100.0f;
			float overlapDefault = 12.0f;
			float lowStart = (float)Tools_Widget.extractDouble(lowStartField, lowLowDefault, lowDbMin, lowDbMax);
			float lowEnd = (float)Tools_Widget.extractDouble(lowEndField, lowHighDefault, lowStart+1.0f, frequencyMax);
			float highStart = (float)Tools_Widget.extractDouble(highStartField, highLowDefault, highDbMin, highDbMax);
			float highEnd = (float)Tools_Widget.extractDouble(highEndField, highHighDefault, highStart+1.0f, frequencyMax);
			float windowLength = (float)Tools_Widget.extractDouble(windowLengthField, windowLengthDefault, windowLengthMin, windowLengthMax);
			float overlap = (float)Tools_Widget.extractDouble(overlapField, overlapDefault, overlapMin, overlapMax);
			pt.double_put(stringTable[20], windowLength);
			pt.double_put(stringTable[21], overlap);
			pt.double_put(stringTable[18], lowStart);
			pt.double_put(stringTable[26], lowEnd);
			pt.double_put(stringTable[4], highStart);
			pt.double_put(stringTable[3], highEnd);
			broadcast ( this, stringTable[30]);
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}


	/**
	 *	Called by the rest of the library when new parameters arrive (from other widgets for example).
	 */
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if ( editorLayout == null )
				return;
			updateParameters();
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 *  This worker has an editor widget.
	 */
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}


	/**
	 *  Create the editor widget on first use and return it.
	 */
	@Override
	public JComponent editorWidget() throws Exception
	{
		int flagCode = getFlagCode();
		// Create the editor widget on demand.
		try
		{
			if ( editorLayout == null )
			{
				editorLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
				ParameterTree pt = parameters;
				float windowLength = (float)pt.double_get(stringTable[20],64.0);
				float overlap = (float)pt.double_get(stringTable[21],12.0);
				float lowStart = (float)pt.double_get(stringTable[18],35.0);
				float lowEnd = (float)pt.double_get(stringTable[26],80.0);
				float highStart = (float)pt.double_get(stringTable[4],5.0);
				float highEnd = (float)pt.double_get(stringTable[3],25.0);
				windowLengthField = new JTextField ( Float.toString(windowLength));
				overlapField = new JTextField ( Float.toString(overlap));
				lowStartField = new JTextField ( Float.toString(lowStart));
				lowEndField = new JTextField ( Float.toString(lowEnd));
				highStartField = new JTextField ( Float.toString(highStart));
				highEndField = new JTextField ( Float.toString(highEnd));
				windowLengthField.addActionListener(this);
				overlapField.addActionListener(this);
				lowStartField.addActionListener(this);
				lowEndField.addActionListener(this);
				highStartField.addActionListener(this);
				highEndField.addActionListener(this);
				GridLayoutWidget gridLayout = editorLayout.createGridLayoutWidget(3, stringTable[28], 0);
				gridLayout.addSimple(1,new JLabel(stringTable[9]), windowLengthField);
				gridLayout.addSimple(2,new JLabel(stringTable[6]), overlapField);
				gridLayout = editorLayout.createGridLayoutWidget(3, stringTable[12], 0);
				gridLayout.addSimple(1,new JLabel(stringTable[15]), lowStartField);
				gridLayout.addSimple(2,new JLabel(stringTable[8]), lowEndField);
				gridLayout = editorLayout.createGridLayoutWidget(3, stringTable[22], 0);
				gridLayout.addSimple(3,new JLabel(stringTable[0]), highStartField);
				gridLayout.addSimple(4,new JLabel(stringTable[16]), highEndField);
				editorLayout.addStretch(10);																	// A stretch region to absorb extra space if any.
			}
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
			throw e;
		}
		if ( RefractionHelper.current() != null )
		{
			flagCode++;
			setFlag ( flagCode );
		}
		return editorLayout;
	}

	/**
	 * Add the amplitudes in the frequency range indicated to the plot buffer.
	 *
	 * @param amp is the FFT amplitude spectrum.
	 * @param frequencyStep  is the frequency step represented by the spectrum.
	 * @param frequencyLow is the low end of the frequency range in Hertz.
	 * @param frequencyHigh  is the high end of the frequency range in Hertz.
	 * @param doLog is true to convert amplitude to log10(amplitude).
	 */
	protected void addSpectrumPoints(float[]amp, float frequencyStep, float frequencyLow,float frequencyHigh, boolean doLog)
	{
		int flag = getFlag();
		try
		{
			int low = (int)(0.5+frequencyLow/frequencyStep);
			int high = (int)(0.5+frequencyHigh/frequencyStep);
			low = Math.max(0, low);
			high = Math.min(high,amp.length/2);
			plotBuffer.reset();
			for ( int frequencyIndex = low; frequencyIndex <= high; frequencyIndex++ )
			{
				float amplitude = amp[frequencyIndex];
				if ( flag != 0 )
					return;
				if ( doLog )
				{
					amplitude = (float)Math.log10(amplitude);
				}
				plotBuffer.addPoint( frequencyIndex*frequencyStep, amplitude );
				if ( flag != 0 )
					break;
			}
			plotBuffer.compute();
		}
		catch ( Exception e ) { ExceptionMonitor.add(e); }
	}

	/**
	 * Return a buffer of the requested size. If possible, use the buffer "reuse" but create a new buffer if needed.
	 * @param reuse is the old buffer or null.
	 * @param requestedSize is the requested size at least 10 samples.
	 * @returns a buffer of the requested size.
	 */
	protected float []resizeBuffer(int requestedSize, float[] reuse)
	{
		try
		{
			requestedSize = Math.max(10, requestedSize);
			if ( reuse == null )
				return new float[requestedSize];
			if ( reuse.length == requestedSize )
				return reuse;
			return new float[requestedSize];
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
		}
		return new float[requestedSize];
	}

	/**
	 * Compute spectral values of each trace in the first frequency band and attach them to the trace.
	 *
	 * @param ensemble is the input ensemble, treated as output.
	 */
	@Override
	protected void work(Ensemble ensemble) throws Exception
	{
		int flag = getFlag();
		try
		{
			outputEnsemble = ensemble;		// Output the input Ensemble
			ParameterTree pt = parameters;
			pt.int_get(stringTable[14],21);
			float frequencyLow1 = (float)pt.double_get(stringTable[27],35.0); 	// Min Frequency of band 1
			float frequencyHigh1 = (float)pt.double_get(stringTable[13],80.0);	// Max Frequency of band 1
			float frequencyLow2 = (float)pt.double_get(stringTable[25],5.0); 	// Min Frequency of band 2
			float frequencyHigh2 = (float)pt.double_get(stringTable[7],25.0);	// Max Frequency of band 2
			float windowLength = (float)pt.double_get(stringTable[1],64.0);		// STFT length in milliseconds
			float windowOverlapPercent = (float)pt.double_get(stringTable[23],12.0); // STFT overlap percent
			float[] majorBuffer = new float[10];
			float[] minorBuffer = new float[10];
			for ( int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++ )
			{
				EnsembleTrace trace = ensemble.trace(traceIndex);
				if ( flag != 0 )
					return;
				if ( !trace.hasData() )
					continue;
				FloatArrayWrapper data = trace.data();
				majorBuffer = resizeBuffer(  data.length(), majorBuffer );
				minorBuffer = resizeBuffer(  data.length(), minorBuffer );
				traceSamples = resizeBuffer(  data.length(), traceSamples );
				data.copyToArray(traceSamples);
				this.shortWindowFft.insertTraceData(traceSamples, data.getFirstSampleCoord_WithShifts(), data.getSampleInterval());
				this.shortWindowFft.computeResampledTrace();
				this.shortWindowFft.computeAllData(windowLength,windowOverlapPercent,true);
				float[][] amp = this.shortWindowFft.fftAmp();
				for ( int sampleIndex = 0; sampleIndex < data.length(); sampleIndex++ )
				{
					addSpectrumPoints(
							amp[sampleIndex],
							this.shortWindowFft.frequencyIncrement(),
							frequencyLow1,
							frequencyHigh1,
							false);
					minorBuffer[sampleIndex] = (float)plotBuffer.minorValue;
					majorBuffer[sampleIndex] = (float)plotBuffer.majorValue;
					if ( flag != 0 )
						return;
					if ( flag == 0 )
						continue;
					RefractionHelper.report("");
					break;
				}
				float w = data.getSampleInterval();
				float s = data.getFirstSampleCoord_WithShifts();
				trace.putSupplementalData(stringTable[2], majorBuffer, w, s );
				trace.putSupplementalData(stringTable[11], minorBuffer, w, s );
			}
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}



	/* Output Ensembles */
	@Override
	public int outputCount() { return 1; }
	@Override
	public boolean outputValid(int i) throws Exception { return i==0 && outputEnsemble != null; }
	@Override
	public String outputName(int i) throws Exception { return i==0 ? stringTable[5] : stringTable[17]; }
	@Override
	public Ensemble output(int i) throws Exception { return i==0 ? outputEnsemble : null; }

	public void reloadEditorWidgetFromParams() {}

	// Shared state; any non-zero value stops processing early.
	private static int flagState;
	public static void setFlag(int x) {flagState = x;}
	public static int getFlag() {return flagState;}

	public static int getFlagCode ()
	{
		return getFlag() == 0 ? 72 : 0;
	}

	private static final String[] stringTable;
	static
	{
		// Decode the string table from two encoded segments, each made of length-prefixed parts.
		String[] strings = new String[31];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		int partLength = '\r';
		int key = 32;
		boolean lastSegment = false;
		setFlag(0);
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
				case 0:
					mask = 54;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 113;
					break;
				case 4:
					mask = 59;
					break;
				case 5:
					mask = 77;
					break;
				default:
					mask = 59;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			position += partLength;
			if (position < encodedLength)
			{
				partLength = encoded.charAt(position);
				continue;
			}
			if (lastSegment)
				break;
			encoded = "";
			encodedLength = "".length();
			partLength = '\u0007';
			position = -1;
			key = 40;
			lastSegment = true;
		}
		stringTable = strings;
	}

}
