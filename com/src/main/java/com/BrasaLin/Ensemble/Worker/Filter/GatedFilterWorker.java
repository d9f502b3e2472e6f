/*
 * Applies a time window with cosine edges, in place, to every trace that has data, using start,
 * end and taper from the parameters and an optional pick that shifts the window for each trace.
 * The editor fields write those parameters back through getParametersFromWidget and announce the
 * change with a WorkerChanged broadcast. work re-reads and clamps the parameters on every call, so
 * it does not depend on the editor having been built. The input ensemble, with its sample arrays
 * replaced, is the single output.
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
import com.BrasaLin.Ensemble.EnsembleOps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Time gate: keeps the samples of each trace between the gate's start and end times (ms) and zeroes the others,
 * with cosine tapers of the taper length outside the gate's edges. With a pick name the gate is relative to the
 * trace's pick of that name (EnsembleOps picks); traces without that pick are left as they are.
 */
public class GatedFilterWorker extends EnsembleWorker_Base implements ActionListener
{
	public static final String START = "start";
	public static final String END = "end";
	public static final String TAPER = "taper";
	public static final String PICK = "pick";

	protected Ensemble ensemble = null;
	protected LinearLayoutWidget editorPanel;
	protected JTextField startField, endField, taperField, pickField;

	public GatedFilterWorker()
	{
		title = "Time gate";
		category = "Filter";
		description = "Keeps the samples within a time gate, absolute or relative to a pick, and zeroes the others";
		modifiesData = true;
	}

	public int outputCount() { return 1; }
	public boolean outputValid(int index) throws Exception { return index == 0 && ensemble != null; }
	public String outputName(int index) throws Exception { return index == 0 ? "Gated" : ""; }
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
			// Start is read first because it is passed as the lowest allowed end; an unreadable
			// end defaults to 500 ms after start.
			double start = Tools_Widget.extractDouble(startField, 0.0, -100000.0, 100000.0);
			parameters.double_put(START, start);
			parameters.double_put(END, Tools_Widget.extractDouble(endField, start + 500.0, start, 100000.0));
			parameters.double_put(TAPER, Tools_Widget.extractDouble(taperField, 20.0, 0.0, 10000.0));
			parameters.string_put(PICK, pickField.getText().trim());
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
				startField = new JTextField(Double.toString(parameters.double_get(START, 0.0)));
				endField = new JTextField(Double.toString(parameters.double_get(END, 500.0)));
				taperField = new JTextField(Double.toString(parameters.double_get(TAPER, 20.0)));
				pickField = new JTextField(parameters.string_get(PICK, ""));
				int row = 0;
				for(JTextField field : new JTextField[] { startField, endField, taperField, pickField }) field.addActionListener(this);
				grid.addSimple(row++, new JLabel("Gate start (ms)"), startField);
				grid.addSimple(row++, new JLabel("Gate end (ms)"), endField);
				grid.addSimple(row++, new JLabel("Taper (ms)"), taperField);
				grid.addSimple(row++, new JLabel("Relative to pick"), pickField);
				editorPanel.addStretch(10);
			}
			return editorPanel;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	protected void work(Ensemble ensemble) throws Exception
	{
		this.ensemble = ensemble;
		double start = parameters.double_get(START, 0.0);
		// Clamping keeps end at or above start, even for parameters stored outside the editor;
		// taper is kept non-negative the same way.
		double end = Math.max(start, parameters.double_get(END, 500.0));
		double taper = Math.max(0.0, parameters.double_get(TAPER, 20.0));
		String pick = parameters.string_get(PICK, "");
		// -1 marks absolute gate times. With a pick name, each trace's gate is measured from that
		// trace's own pick.
		int pickColumn = pick.isEmpty() ? -1 : EnsembleOps.pickColumn(ensemble, pick);
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if(!trace.hasData()) continue;
			double origin = 0.0;
			if(pickColumn >= 0)
			{
				float value = trace.header().getFloat(pickColumn);
				// Traces without a pick are skipped and left untouched, rather than gated from
				// time zero.
				if(value == EnsembleOps.NO_PICK) continue;
				origin = value;
			}
			FloatArrayWrapper data = trace.data();
			// The weights are applied to the array from cloneData, and insertArray then puts it
			// back as the trace's samples.
			float[] samples = data.cloneData();
			for(int i = 0; i < samples.length; i++)
			{
				double time = EnsembleOps.time(data, i) - origin;
				// Distance in ms outside the gate: zero inside it, start minus time before it,
				// time minus end after it. For example, start 100, end 300 and time 90 give 10.
				double outside = time < start ? start - time : time > end ? time - end : 0.0;
				// A raised cosine falls from 1 at the gate edge to 0 at taper ms beyond it. With
				// taper 20 and outside 10 the weight is 0.5*(1+cos(pi/2)) = 0.5. A taper of 0
				// sends every outside sample to 0 through the second test, so the division is
				// never reached.
				double weight = outside <= 0.0 ? 1.0 : outside >= taper ? 0.0 : 0.5 * (1.0 + Math.cos(Math.PI * outside / taper));
				samples[i] *= (float) weight;
			}
			data.insertArray(samples, samples.length);
		}
	}
}
