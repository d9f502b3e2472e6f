/*
 * Works as a source. prepareSource takes the shot or receiver table from RefractionHelper and
 * fixes the row range. The sequence then calls hasMoreEnsembles and nextEnsemble in turn, and each
 * call fills the one reused Ensemble with the gather of the current row and advances the row. The
 * gather type, mode and first row live in the parameters, written by the editor's combo boxes and
 * field. percentDone reports progress over the range fixed in prepareSource.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Reads the gathers of the open statics project as the ensembles of a sequence: the shot gathers (one a row of the
 * shot table) or the receiver gathers (one a row of the receiver table), with the project's headers. In Single
 * mode it reads the one gather of the chosen row, in Sequential mode every gather from that row on.
 */
public class ImportLog extends EnsembleWorker_Base implements ActionListener
{
	public enum GatherType { Shot, Receiver }

	public enum Mode { Single, Sequential }

	public static final String GATHER_TYPE = "gatherType";
	public static final String MODE = "mode";
	public static final String FIRST_ROW = "firstRow";

	/**
	 * One Ensemble is reused for every gather and nextEnsemble clears its traces before each fill,
	 * so a caller still holding an earlier gather sees it replaced.
	 */
	protected Ensemble ensemble = new Ensemble();
	protected Table_Abstract table;
	/**
	 * row is the next row to read, endRow is one past the last row, and firstRow is the start kept
	 * for percentDone.
	 */
	protected int row = 0, endRow = 0, firstRow = 0;
	protected LinearLayoutWidget layout;
	protected JComboBox<GatherType> typeCombo;
	protected JComboBox<Mode> modeCombo;
	protected JTextField rowField;

	public ImportLog()
	{
		displayName = "Project gathers";
		groupName = "Import";
		description = "Reads the shot or receiver gathers of the statics project";
		needsInput = false;
		isSource = true;
	}

	public void setMode(Mode mode)
	{
		parameters.string_put(MODE, mode.name());
	}

	public Mode getMode()
	{
		String name = parameters.string_get(MODE, Mode.Single.name());
		// Any stored text other than Sequential, compared without regard to case, means Single.
		return name.equalsIgnoreCase(Mode.Sequential.name()) ? Mode.Sequential : Mode.Single;
	}

	public GatherType getGatherType()
	{
		String name = parameters.string_get(GATHER_TYPE, GatherType.Shot.name());
		// Any stored text other than Receiver, compared without regard to case, means Shot.
		return name.equalsIgnoreCase(GatherType.Receiver.name()) ? GatherType.Receiver : GatherType.Shot;
	}

	@Override
	public boolean prepareSource()
	{
		try
		{
			RefractionHelper helper = RefractionHelper.getInstance();
			table = getGatherType() == GatherType.Shot ? helper.getShotTable() : helper.getRecTable();
			// A missing table counts as zero rows, so the range is empty and prepareSource returns
			// false.
			int rows = table == null ? 0 : table.row_count();
			firstRow = row = Math.max(0, parameters.int_get(FIRST_ROW, 0));
			// Single reads one row: with 10 rows and first row 3, endRow is 4, while Sequential
			// reads rows 3 to 9. A first row past the end leaves row at or above endRow, so
			// nothing is read.
			endRow = getMode() == Mode.Single ? Math.min(rows, row + 1) : rows;
			return row < endRow;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	@Override
	public boolean hasMoreEnsembles()
	{
		return table != null && row < endRow;
	}

	@Override
	public Ensemble nextEnsemble()
	{
		try
		{
			RefractionHelper helper = RefractionHelper.getInstance();
			ensemble.clearTraces(false);
			if(getGatherType() == GatherType.Shot)
			{
				// A shot gather is keyed by the value in the first column of this row.
				helper.ensemble_Shot(ensemble, table.getInt(row, 0), true);
			}
			else
			{
				// For a receiver gather, the first column's name and this row's value select the
				// traces, with the station as both bounds; prepareEnsemble is then called on the
				// filled ensemble.
				String key = table.column_name(0);
				int station = table.getInt(row, 0);
				helper.getTraceTableWrapper().populateEnsemble(ensemble, key, station, station);
				helper.prepareEnsemble(ensemble, true, true);
			}
			// The row is shown counting from 1, against the whole table rather than the chosen
			// range.
			statusMessage = getGatherType() + " gather " + (row + 1) + " of " + table.row_count();
			row++;
			return ensemble;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			// The row also advances on failure, so a bad gather is skipped rather than retried,
			// and null is returned for it.
			row++;
			return null;
		}
	}

	@Override
	public double percentDone()
	{
		// For example, firstRow 3, endRow 7 and row 5 give 50%. An empty range reports 100, which
		// avoids a division by zero.
		return endRow > firstRow ? 100.0 * (row - firstRow) / (endRow - firstRow) : 100.0;
	}

	public int outputCount() { return 1; }
	public boolean outputValid(int index) throws Exception { return index == 0 && ensemble != null; }
	public String outputName(int index) throws Exception { return index == 0 ? "Gathers" : ""; }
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
			parameters.string_put(GATHER_TYPE, ((GatherType) typeCombo.getSelectedItem()).name());
			setMode((Mode) modeCombo.getSelectedItem());
			// The first row is kept non-negative here, and prepareSource clamps it again.
			parameters.int_put(FIRST_ROW, Tools_Widget.extractInteger(rowField, 0, 0, Integer.MAX_VALUE));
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
				typeCombo = new JComboBox<GatherType>(GatherType.values());
				typeCombo.setSelectedItem(getGatherType());
				modeCombo = new JComboBox<Mode>(Mode.values());
				modeCombo.setSelectedItem(getMode());
				rowField = new JTextField(Integer.toString(parameters.int_get(FIRST_ROW, 0)));
				typeCombo.addActionListener(this);
				modeCombo.addActionListener(this);
				rowField.addActionListener(this);
				int r = 0;
				grid.addSimple(r++, new JLabel("Gathers"), typeCombo);
				grid.addSimple(r++, new JLabel("Mode"), modeCombo);
				grid.addSimple(r++, new JLabel("First row"), rowField);
				layout.addStretch(10);
			}
			return layout;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	/** A source has no input to work on: the ensembles come from nextEnsemble */
	protected void work(Ensemble input) throws Exception
	{
		// A non-null input becomes the output; with null, the ensemble filled by nextEnsemble
		// stays the output.
		if(input != null) ensemble = input;
	}
}
