/*
 * For the refractor chosen by REFRACTOR (1 to 9), work finds in the ensemble's header dictionary
 * the offset, the shot and receiver delay times, and the shot and receiver refractor velocities.
 * It computes offsets first if the SEG-Y table lacks them. For each trace it writes the model time
 * to a float header and moves the trace's first-sample time back by that amount. If any of the
 * five columns is missing, it stops and reports failure instead. The editor holds the refractor
 * number and broadcasts WorkerChanged on edits.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Model time shifts of the delay-time model: each trace is shifted back by its model travel time to a refractor,
 * the shot's delay time plus the receiver's plus the offset over the refractor velocity (the mean of the shot's
 * and receiver's), so that the refracted first breaks line up. The delay times and velocities are the trace
 * headers DelayTime and RefractorVelocity, followed by the refractor number, of the shot and receiver tables; the
 * model time goes to the header MODEL_TIME of the SEG-Y table. Traces lacking a velocity are left as they are.
 */
public class ModelTimeShiftWorker extends EnsembleWorker_Base implements ActionListener
{
	public static final String REFRACTOR = "refractor";
	public static final String MODEL_TIME = "MODEL_TIME";

	protected Ensemble ensemble = null;
	protected LinearLayoutWidget editorLayout;
	protected JTextField refractorField;

	public ModelTimeShiftWorker()
	{
		title = "Delay-time model shifts";
		category = "Model time shifts";
		description = "Shifts each trace back by its travel time in the delay-time model";
		visible = true;
		enabled = true;
	}

	public int outputCount() { return 1; }
	public boolean outputValid(int index) throws Exception { return index == 0 && ensemble != null; }
	public String outputName(int index) throws Exception { return index == 0 ? "Shifted" : ""; }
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
			if(editorLayout == null) return;
			// Refractor numbers run from 1 to 9 with default 1; work clamps to the same range.
			parameters.int_put(REFRACTOR, Tools_Widget.extractInteger(refractorField, 1, 1, 9));
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);
				refractorField = new JTextField(Integer.toString(parameters.int_get(REFRACTOR, 1)));
				refractorField.addActionListener(this);
				grid.addSimple(0, new JLabel("Refractor"), refractorField);
				editorLayout.addStretch(10);
			}
			return editorLayout;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	@Override
	protected void work(Ensemble input) throws Exception
	{
		try
		{
			ensemble = input;
			int k = Math.max(1, Math.min(9, parameters.int_get(REFRACTOR, 1)));
			EnsembleHeaderDictionary d = input.dictionary();
			// Offsets are computed by Tools_Ensemble only when the SEG-Y table has no offset
			// entry, so an existing offset column is used as it stands.
			if(!d.containsEntry(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET)) Tools_Ensemble.computeAzimuthAndOffset(input);
			int offset = d.getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET);
			// Delay-time column names for refractor k come from Pecos; velocity column names are
			// REFRACTOR_VELOCITY with k appended.
			int shotDelay = d.getEntryIndex(Ensemble.SHOT_TABLE, Pecos.getColNameDT(k));
			int receiverDelay = d.getEntryIndex(Ensemble.RECEIVER_TABLE, Pecos.getColNameDT(k));
			int shotVelocity = d.getEntryIndex(Ensemble.SHOT_TABLE, Ensemble.REFRACTOR_VELOCITY + k);
			int receiverVelocity = d.getEntryIndex(Ensemble.RECEIVER_TABLE, Ensemble.REFRACTOR_VELOCITY + k);
			// A negative index means the column is absent. All five are needed, so the ensemble
			// passes on unshifted, with success set to false.
			if(offset < 0 || shotDelay < 0 || receiverDelay < 0 || shotVelocity < 0 || receiverVelocity < 0)
			{
				success = false;
				errorMessage = "The gathers lack the offsets, delay times or velocities of refractor " + k;
				return;
			}
			// Added only after the check, so an ensemble that fails gets no new column.
			int modelTime = d.addEntry(Segy_Dictionary.TABLE_NAME, MODEL_TIME, DataType.Float);
			for(int t = 0; t < input.traceCount(); t++)
			{
				EnsembleTrace trace = input.trace(t);
				Column_Abstract h = trace.header();
				double velocity = 0.5 * (h.getDouble(shotVelocity) + h.getDouble(receiverVelocity));
				// The negated test also catches NaN velocities. Such traces get -9999 and keep
				// their times.
				if(!(h.getDouble(shotVelocity) > 0.0 && h.getDouble(receiverVelocity) > 0.0))
				{
					h.putFloat(modelTime, -9999.0f);
					continue;
				}
				// Offset over velocity is scaled by 1000 before the delays are added. For example,
				// delays 12 and 8, offset 1500 and velocities 2000 and 3000 give a mean of 2500
				// and a time of 20 + 1000*1500/2500 = 620.
				double time = h.getDouble(shotDelay) + h.getDouble(receiverDelay) + 1000.0 * Math.abs(h.getDouble(offset)) / velocity;
				h.putFloat(modelTime, (float) time);
				// Only the first-sample time moves, by minus the model time; the samples
				// themselves are unchanged. A trace without data still gets its header value.
				if(trace.hasData()) trace.data().addShiftToFirstSampleCoord((float) -time);
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); success = false; errorMessage = e.getMessage();}
	}
}
