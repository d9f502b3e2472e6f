/*
 * For the pick named in the parameters, work reads each trace's pick time from the column that
 * EnsembleOps gives and writes UNPICKED, PICKED or REJECTED to an int header named after the pick.
 * A picked trace is rejected when its absolute offset from the SEG-Y OFFSET column (computed first
 * if missing), divided by its pick time, falls outside the velocity range. With the flag option
 * on, each trace not left PICKED is marked flagged. The editor fields and check box store these
 * parameters and broadcast WorkerChanged.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The state of each trace's pick: UNPICKED, PICKED, or REJECTED when its apparent velocity (absolute offset over
 * pick time) lies outside the allowed range. The state goes to the header "&lt;pick&gt;_STATE" of the SEG-Y table;
 * optionally the traces not picked or rejected are flagged. Traces without an offset are not checked for velocity.
 */
public class PickerStateWorker extends EnsembleWorker_Base implements ActionListener
{
	public static final String PICK = "pick";
	public static final String MIN_VELOCITY = "minVelocity";
	public static final String MAX_VELOCITY = "maxVelocity";
	public static final String FLAG = "flag";
	/**
	 * The int codes written to the state header.
	 */
	public static final int UNPICKED = 0, PICKED = 1, REJECTED = 2;

	protected Ensemble ensemble = null;
	protected LinearLayoutWidget layout;
	protected JTextField pickField, minField, maxField;
	protected JCheckBox flagBox;

	public PickerStateWorker()
	{
		displayName = "Pick state";
		category = "Picking";
		description = "Marks each trace's pick as picked, not picked or rejected by its apparent velocity";
	}

	public int outputCount() { return 1; }
	public boolean outputValid(int index) throws Exception { return index == 0 && ensemble != null; }
	public String outputName(int index) throws Exception { return index == 0 ? "Checked" : ""; }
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
			// Min is read first because it is passed as the lowest allowed max.
			double min = Tools_Widget.extractDouble(minField, 200.0, 0.0, 100000.0);
			parameters.double_put(MIN_VELOCITY, min);
			parameters.double_put(MAX_VELOCITY, Tools_Widget.extractDouble(maxField, 8000.0, min, 100000.0));
			parameters.bool_put(FLAG, flagBox.isSelected());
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
				minField = new JTextField(Double.toString(parameters.double_get(MIN_VELOCITY, 200.0)));
				maxField = new JTextField(Double.toString(parameters.double_get(MAX_VELOCITY, 8000.0)));
				flagBox = new JCheckBox("Flag traces not picked or rejected", parameters.bool_get(FLAG, false));
				int row = 0;
				grid.addSimple(row++, new JLabel("Pick"), pickField);
				grid.addSimple(row++, new JLabel("Lowest velocity (m/s)"), minField);
				grid.addSimple(row++, new JLabel("Highest velocity (m/s)"), maxField);
				for(JTextField field : new JTextField[] { pickField, minField, maxField }) field.addActionListener(this);
				flagBox.addActionListener(this);
				layout.addComponent(flagBox, 0);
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
			// Without a pick name there is no column to read, so the ensemble passes on unchanged,
			// with success set to false.
			if(pick.isEmpty())
			{
				success = false;
				errorMessage = "No pick chosen";
				return;
			}
			double min = parameters.double_get(MIN_VELOCITY, 200.0);
			double max = parameters.double_get(MAX_VELOCITY, 8000.0);
			boolean flag = parameters.bool_get(FLAG, false);
			int column = EnsembleOps.pickColumn(input, pick);
			// Offsets are computed only when the SEG-Y table has no offset entry.
			if(!input.dictionary().containsEntry(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET)) Tools_Ensemble.computeAzimuthAndOffset(input);
			int offset = input.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET);
			// The header is named after the pick, so pick FB gives FB_STATE, and different picks
			// keep separate states.
			int state = input.dictionary().addEntry(Segy_Dictionary.TABLE_NAME, pick + "_STATE", DataType.Int);
			for(int t = 0; t < input.traceCount(); t++)
			{
				EnsembleTrace trace = input.trace(t);
				float time = trace.header().getFloat(column);
				// NO_PICK is the value EnsembleOps uses for a trace with no pick.
				int value = time == EnsembleOps.NO_PICK ? UNPICKED : PICKED;
				// Velocity is checked only when there is an offset column and the time is
				// positive. A zero or negative time stays PICKED and is never divided by.
				if(value == PICKED && offset >= 0 && time > 0.0f)
				{
					// Offset over pick time, times 1000. For example, offset 600 at time 150 gives
					// 4000, inside the default range of 200 to 8000.
					double velocity = 1000.0 * Math.abs(trace.header().getDouble(offset)) / time;
					if(velocity < min || velocity > max) value = REJECTED;
				}
				trace.header().putInt(state, value);
				// Flagging only sets the mark; a trace already flagged stays flagged even when its
				// pick is PICKED.
				if(flag && value != PICKED) trace.flagged = true;
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); success = false; errorMessage = e.getMessage();}
	}
}
