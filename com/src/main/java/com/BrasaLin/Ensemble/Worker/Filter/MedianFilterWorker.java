/*
 * Replaces every sample of each trace that has data by the median of its neighbours within the
 * WINDOW parameter. Results go to a separate array, so every median is taken from unfiltered
 * samples. The editor has one field, and its action stores the window and broadcasts
 * WorkerChanged. work keeps the input ensemble as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Median filter along the traces: each sample becomes the median of the samples in a window of odd length
 * centred on it (the window is cut at the trace ends). It removes spikes and keeps steps such as first breaks.
 */
public class MedianFilterWorker extends EnsembleWorker_Base implements ActionListener
{
	/** Window length in samples, odd, 3 to 101 */
	public static final String WINDOW = "window";

	protected Ensemble ensemble = null;
	protected LinearLayoutWidget editorPanel;
	protected JTextField windowField;

	public MedianFilterWorker()
	{
		title = "Median filter";
		category = "Filter";
		description = "Replaces each sample by the median of a window of samples along the trace";
		modifiesData = true;
	}

	public int outputCount() { return 1; }
	public boolean outputValid(int index) throws Exception { return index == 0 && ensemble != null; }
	public String outputName(int index) throws Exception { return index == 0 ? "Filtered" : ""; }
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
			if(editorPanel == null) return;
			// The default 5 and the range 3 to 101 go to Tools_Widget. Nothing here checks for an
			// odd value; work handles an even window through its half width.
			parameters.int_put(WINDOW, Tools_Widget.extractInteger(windowField, 5, 3, 101));
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(editorPanel == null)
			{
				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget grid = editorPanel.createGridLayoutWidget(3, 0);
				windowField = new JTextField(Integer.toString(parameters.int_get(WINDOW, 5)));
				windowField.addActionListener(this);
				grid.addSimple(0, new JLabel("Window (samples)"), windowField);
				editorPanel.addStretch(10);
			}
			return editorPanel;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	protected void work(Ensemble ensemble) throws Exception
	{
		this.ensemble = ensemble;
		// Clamped again, because stored parameters need not come from the editor.
		int window = Math.max(3, Math.min(101, parameters.int_get(WINDOW, 5)));
		// An even window rounds up: 6 gives half 3 and a window of 7 samples, so the window used
		// is odd.
		int half = window / 2;
		// Sized for the widest window and reused for every sample; only its first n slots are
		// filled and sorted each time.
		float[] buffer = new float[2 * half + 1];
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if(!trace.hasData()) continue;
			FloatArrayWrapper data = trace.data();
			float[] samples = data.cloneData();
			// Results go to a separate array because writing into samples would feed earlier
			// medians into later windows.
			float[] filtered = new float[samples.length];
			for(int i = 0; i < samples.length; i++)
			{
				// Near the trace ends the window is cut short. With half 2, i = 0 uses samples 0
				// to 2, so n = 3.
				int from = Math.max(0, i - half), to = Math.min(samples.length, i + half + 1);
				int n = to - from;
				System.arraycopy(samples, from, buffer, 0, n);
				Arrays.sort(buffer, 0, n);
				// A full window has odd n. A cut window can have even n, and then the two middle
				// values are averaged: with half 2 and i = 1, samples 0 to 3 give n = 4 and the
				// mean of sorted slots 1 and 2.
				filtered[i] = n % 2 == 1 ? buffer[n / 2] : 0.5f * (buffer[n / 2 - 1] + buffer[n / 2]);
			}
			data.insertArray(filtered, filtered.length);
		}
	}
}
