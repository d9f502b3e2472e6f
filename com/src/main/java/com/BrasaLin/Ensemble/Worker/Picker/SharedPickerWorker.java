/*
 * work makes two passes over the ensemble. The first pass reads, for each trace with data and an
 * input pick, a window of samples around the pick with the cubic interpolator. Each window is wide
 * enough for the pilot plus the largest shift on each side, and its unit-energy centre is added to
 * the pilot. The second pass slides each stored window against the pilot, takes the lag of highest
 * correlation (the smallest lag on ties) and writes the shifted pick to the output column. Other
 * traces get their input pick copied. Window sizes are fixed from the sample interval of the first
 * usable trace.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Picks with a wavelet shared by the ensemble: the windows of the traces around their input picks, each scaled to
 * unit energy, are stacked into a pilot; each trace's pick then moves by the lag (up to the largest shift) at
 * which its samples best correlate with the pilot. The result goes to the output pick (picks as EnsembleOps keeps
 * them).
 */
public class SharedPickerWorker extends EnsembleWorker_Base implements ActionListener
{
	public static final String PICK = "pick";
	public static final String OUTPUT = "output";
	public static final String WINDOW = "window";
	public static final String MAX_SHIFT = "maxShift";

	protected Ensemble ensemble = null;
	/**
	 * Shared by all traces; prepareInput is called for each trace before interpolate reads from
	 * it.
	 */
	protected final CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
	protected LinearLayoutWidget layout;
	protected JTextField pickField, outputField, windowField, shiftField;

	public SharedPickerWorker()
	{
		displayName = "Shared wavelet picker";
		category = "Picking";
		description = "Aligns the picks of an ensemble by correlating each trace with the stack of all traces around their picks";
	}

	public int outputCount() { return 1; }
	public boolean outputValid(int index) throws Exception { return index == 0 && ensemble != null; }
	public String outputName(int index) throws Exception { return index == 0 ? "Picked" : ""; }
	@Override public Ensemble output(int index) throws Exception { return index == 0 ? ensemble : null; }
	@Override public boolean hasEditorWidget() { return true; }

	@Override
	public void actionPerformed(ActionEvent e)
	{
		getParametersFromWidget();
		broadcast(this, EnsembleWorker_Sequence.MessageType.WorkerChanged);
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if(layout == null) return;
			parameters.string_put(PICK, pickField.getText().trim());
			parameters.string_put(OUTPUT, outputField.getText().trim());
			parameters.double_put(WINDOW, Tools_Widget.extractDouble(windowField, 40.0, 1.0, 1000.0));
			parameters.double_put(MAX_SHIFT, Tools_Widget.extractDouble(shiftField, 10.0, 0.0, 500.0));
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(layout == null)
			{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
				pickField = new JTextField(parameters.string_get(PICK, ""));
				outputField = new JTextField(parameters.string_get(OUTPUT, ""));
				windowField = new JTextField(Double.toString(parameters.double_get(WINDOW, 40.0)));
				shiftField = new JTextField(Double.toString(parameters.double_get(MAX_SHIFT, 10.0)));
				int row = 0;
				grid.addSimple(row++, new JLabel("Input pick"), pickField);
				grid.addSimple(row++, new JLabel("Output pick"), outputField);
				grid.addSimple(row++, new JLabel("Window (ms)"), windowField);
				grid.addSimple(row++, new JLabel("Largest shift (ms)"), shiftField);
				for(JTextField field : new JTextField[] { pickField, outputField, windowField, shiftField }) field.addActionListener(this);
				layout.addStretch(10);
			}
			return layout;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	protected void work(Ensemble input) throws Exception
	{
		try
		{
			ensemble = input;
			String pick = parameters.string_get(PICK, "");
			String output = parameters.string_get(OUTPUT, "");
			// An empty output name writes the result back over the input pick.
			if(output.isEmpty()) output = pick;
			if(pick.isEmpty())
			{
				success = false;
				errorMessage = "No input pick chosen";
				return;
			}
			double window = parameters.double_get(WINDOW, 40.0);
			double maxShift = parameters.double_get(MAX_SHIFT, 10.0);
			int in = EnsembleOps.pickColumn(input, pick);
			// The input picks are read before anything is written, so when output equals input the
			// second pass still correlates around the original picks.
			float[] picks = EnsembleOps.picks(input, in);
			int out = EnsembleOps.pickColumn(input, output);

			// the pilot: the stack of the windows around the picks, each of unit energy
			float[][] windows = new float[picks.length][];
			// Both stay 0, and pilot stays null, until a usable trace is found.
			int half = 0, lags = 0;
			float[] pilot = null;
			for(int t = 0; t < picks.length; t++)
			{
				EnsembleTrace trace = input.trace(t);
				if(picks[t] == EnsembleOps.NO_PICK || !trace.hasData()) continue;
				FloatArrayWrapper data = trace.data();
				if(pilot == null)
				{
					// Half-window in samples: 40 ms at a 2 ms interval gives half 10 and a
					// 21-sample pilot, and a 10 ms largest shift gives lags 5. The floor of 1
					// keeps the pilot at 3 samples or more.
					half = Math.max(1, (int) Math.round(0.5 * window / data.getSampleInterval()));
					lags = (int) Math.round(maxShift / data.getSampleInterval());
					pilot = new float[2 * half + 1];
				}
				// the samples at the pick's time and half + lags samples each side (zero beyond the trace)
				windows[t] = new float[2 * (half + lags) + 1];
				interpolator.prepareInput(trace);
				// The start time is the pick minus half + lags intervals, so index half + lags
				// falls on the pick. With half 10 and lags 5, the 31 samples start 15 intervals
				// before it.
				interpolator.interpolate(windows[t], picks[t] - (half + lags) * data.getSampleInterval(), data.getSampleInterval());
				// Only the centre 2*half+1 samples, at the unshifted pick, go into the pilot. Unit
				// scaling keeps strong traces from dominating it.
				float[] w = unit(java.util.Arrays.copyOfRange(windows[t], lags, lags + 2 * half + 1));
				for(int i = 0; i < pilot.length; i++) pilot[i] += w[i];
			}

			for(int t = 0; t < picks.length; t++)
			{
				float value = picks[t];
				if(windows[t] != null)
				{
					int best = 0;
					double bestValue = -Double.MAX_VALUE;
					// The lag is in samples, and index lags + lag + i stays within 0 to
					// 2*(half+lags) for every lag from -lags to lags.
					for(int lag = -lags; lag <= lags; lag++)
					{
						double c = 0.0;
						for(int i = 0; i < pilot.length; i++) c += pilot[i] * windows[t][lags + lag + i];
						// Values within 1e-9 count as equal, and then the lag nearer zero wins. So
						// a flat correlation, such as an all-zero window, keeps the pick.
						if(c > bestValue + 1.0e-9 || (Math.abs(c - bestValue) <= 1.0e-9 && Math.abs(lag) < Math.abs(best)))
						{
							bestValue = c;
							best = lag;
						}
					}
					// A positive lag moves the pick later: best 2 at a 2 ms interval adds 4.
					value = picks[t] + (float) (best * input.trace(t).data().getSampleInterval());
				}
				// Traces without a window, because they lack data or a pick, get their input
				// value, NO_PICK included.
				input.trace(t).header().putFloat(out, value);
			}
			// The output pick is registered as required, given a blue filled-oval symbol, and
			// reported as this worker's output pick.
			input.pickPlotData().addRequiredPick(output);
			input.pickPlotData().add(output, Color.BLUE, 9, Java2D_PointSymbol.FilledOval);
			hasOutputPick = true;
			outputPickName = output;
		}
		catch(Exception e) {ExceptionMonitor.add(e); success = false; errorMessage = e.getMessage();}
	}

	/**
	 * Scales w in place to unit energy and returns the same array; an all-zero window comes back
	 * unchanged. For example, [3,4] has energy 25 and becomes [0.6,0.8].
	 */
	protected static float[] unit(float[] w)
	{
		double energy = 0.0;
		for(float v : w) energy += v * v;
		if(energy > 0.0)
		{
			float scale = (float) (1.0 / Math.sqrt(energy));
			for(int i = 0; i < w.length; i++) w[i] *= scale;
		}
		return w;
	}
}
