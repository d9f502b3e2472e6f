/*
 * Lets the user pick key, label and value columns of one database table, query it, and plot the
 * returned rows as point symbols in a split pane. The constructor builds the controls on the left
 * and the plot on the right, then loads the table's column names into all four combos; the refresh
 * button repeats that load. The run button builds an SQL string, optionally bounded by a min/max
 * filter on a chosen column, stores the result and draws it as a point layer. After a successful
 * run, clicks on the canvas are matched to a point and broadcast as either a shot or a receiver
 * selection.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.SourceContext;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickCaptureListener;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Shared.EntryPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class JdbcQueryPanel2 extends JSplitPane implements ActionListener, GenericObjectListener.Listener  {

	protected DatabaseConnection connection;
	public String tableName;

	protected SourceContext context;
	protected boolean isDerived = false;

	/**
	 * table and pointLayer are cleared at the start of every run, so a failed run leaves nothing
	 * selectable; handleGenericObjectListener checks pointLayer for null for this reason.
	 */
	protected ArrayList<String> columnNames = null;
	protected Table_Abstract table = null;
	protected PointSymbolLayer pointLayer;

	protected PlotPanel map = new PlotPanel(false);
	/**
	 * Becomes the canvas event handler only after a successful query, so clicks before the first
	 * run never reach handleGenericObjectListener.
	 */
	protected ClickCaptureListener clickHandler = new ClickCaptureListener(1);
	protected EntryPanel optionsPanel = new EntryPanel();

	protected ComboStringListWrapper keyCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper labelCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper valueCombo = new ComboStringListWrapper();
	protected JButton refreshButton = new JButton(strings[3]);
	protected JButton runButton = new JButton(strings[17]);
	protected JCheckBox basemapCheckBox = new JCheckBox(strings[12]);

	protected JCheckBox filterCheckBox = new JCheckBox(strings[9]);
	protected ComboStringListWrapper filterCombo = new ComboStringListWrapper();
	protected JTextField minField = new JTextField(strings[1]);
	protected JTextField maxField = new JTextField(strings[14]);

	public JdbcQueryPanel2(DatabaseConnection newDatabaseConnection, String newTableName, SourceContext newContext) {

		super(JSplitPane.HORIZONTAL_SPLIT);
		// Any exception during setup, including a null table name reaching equalsIgnoreCase, is
		// passed to ExceptionMonitor instead of being thrown, which can leave a partly built
		// panel.
		try {
			connection = newDatabaseConnection;
			context = newContext;
			tableName = newTableName;
			isDerived = newTableName.equalsIgnoreCase(strings[18]) || newTableName.equalsIgnoreCase(strings[7]);

			setRightComponent(map);

			setLeftComponent(optionsPanel);
			optionsPanel.addEntry(strings[13], createControlPanel());

			// Runs after connection and tableName are assigned, because loadColumnNames reads
			// both.
			loadColumnNames();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createControlPanel() {

		try {
			// These registrations deliver combo changes to handleGenericObjectListener, which acts
			// only when the source is clickHandler, so they trigger nothing there.
			keyCombo.listener().addListener(this);
			labelCombo.listener().addListener(this);
			valueCombo.listener().addListener(this);

			LinearLayoutWidget lw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			lw.addComponent(refreshButton, 0);
			refreshButton.addActionListener(this);

			GridLayoutWidget gw = lw.createGridLayoutWidget(0, strings[10], 0);
			int row = 0;
			gw.addComponent(new JLabel(strings[6]), row, 0, 1, 0);
			// The post-increment places each label and its combo on the same row before moving on,
			// giving rows 0, 1 and 2.
			gw.addComponent(keyCombo, row++, 1, 1, 10);
			gw.addComponent(new JLabel(strings[11]), row, 0, 1, 0);
			gw.addComponent(labelCombo, row++, 1, 1, 10);
			gw.addComponent(new JLabel(strings[8]), row, 0, 1, 0);
			gw.addComponent(valueCombo, row++, 1, 1, 10);
			Tools_FontChanger.changeSizeOfFont(gw, -2, null, true);

			lw.addComponent(createFilterPanel(), 0);

			lw.addComponent(basemapCheckBox, 0);
			lw.addComponent(runButton, 0);
			runButton.addActionListener(this);

			lw.addStretch(10);
			return lw;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			// On failure the constructor receives null and passes it to addEntry.
			return null;
		}
	}

	protected JComponent createFilterPanel() {

		try {
			LinearLayoutWidget lw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[21]);

			lw.addComponent(filterCheckBox, 0);
			filterCheckBox.setSelected(false);

			LinearLayoutWidget lw1 = lw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			lw1.createLabel(strings[20], 2, 0);
			lw1.addComponent(filterCombo, 10);

			lw.createLabel(strings[5], 2, 0);

			lw1 = lw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			lw1.addComponent(minField, 10);
			lw1.createLabel(strings[19], 2, 0);
			lw1.addComponent(maxField, 10);

			Tools_FontChanger.changeSizeOfFont(lw, -2, null, true);
			return lw;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			if (e.getSource() == refreshButton) {
				loadColumnNames();
			}
			else if (e.getSource() == runButton) {
				runQuery();
			}

		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object source, Object value) {

		try {
			if (source == clickHandler) {
				if (pointLayer != null) {
					// pressX and pressY come from the last press the handler captured; the id
					// found there is sent as a shot selection when the table name matches one
					// fixed entry of the string table, and as a receiver selection otherwise.
					int id = pointLayer.findPointAt(clickHandler.pressX, clickHandler.pressY);
					if (tableName.equalsIgnoreCase(strings[0]))
						Messenger.broadcastShotSelected(this, id);
					else Messenger.broadcastReceiverSelected(this, id);
				}
			}

		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void runQuery() {
		try {

			// The old layer and plot are cleared before anything else, so an empty or failing
			// query leaves a blank, reset canvas rather than the previous result.
			pointLayer = null;
			table = null;
			PlotCanvas canvas = map.getCanvas();
			canvas.clearPaintables();
			canvas.resetView();

			// With no columns loaded there is nothing to select, so the run stops after clearing.
			if (keyCombo.getItemCount() < 1)
				return;

			String key = keyCombo.getSelectedString();
			String label = labelCombo.getSelectedString();
			String value = valueCombo.getSelectedString();
			map.setKeyColumn(key);
			map.setLabelColumn(label);
			map.setValueColumn(value);

			if (filterCheckBox.isSelected()) {
				String filter = filterCombo.getSelectedString();
				double min = Tools_Widget.extractDouble(minField, -9998, -1.0E50, 1.0E50);
				// The parsed min is passed as the lower bound for max.
				double max = Tools_Widget.extractDouble(maxField, 100000, min, 1.0E50);
				String q1 = strings[2];
				// Argument order is key, label, value, table name plus suffix, table name, then
				// the filter column with min and again with max; the format string must consume
				// them in that order.
				String sql = String.format(strings[15], key, label, value, tableName + q1, tableName, filter, min, filter, max);
				table = getConnection().query(tableName, sql, Pecos.B);
			}
			else {
				String q1 = strings[4];
				String sql = String.format(strings[16], key, label, value, tableName + q1, tableName);
				table = getConnection().query(tableName, sql, Pecos.B);
			}

			// The layer type is chosen again on every run from the checkbox's current state.
			if (basemapCheckBox.isSelected())
				canvas.getViewTransform().setLayerType(ViewTransform.LayerType.Basemap);
			else canvas.getViewTransform().setLayerType(ViewTransform.LayerType.Normal);

			pointLayer = new PointSymbolLayer();
			pointLayer.enabled = true;
			pointLayer.setTable(table);
			pointLayer.setKeyColumn(key);
			pointLayer.setLabelColumn(label);
			pointLayer.setValueColumn(value);
			pointLayer.symbolSize = 5;
			pointLayer.symbolType = Java2D_PointSymbol.FilledOval;
			canvas.addPaintable(pointLayer, -9999);

			// Zooming after the layer is added makes the fit cover the new points; refresh then
			// repaints with that view.
			canvas.zoomToFit();
			canvas.refresh();
			canvas.setUserEventHandler(clickHandler);
			clickHandler.addListener(this);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			table = null;
		}
	}

	protected void loadColumnNames() {
		try {
			// One list fills all four combos, so they always offer the same columns after a load.
			columnNames = getConnection().getColumnNames(tableName);
			keyCombo.setStringArray(columnNames);
			labelCombo.setStringArray(columnNames);
			valueCombo.setStringArray(columnNames);
			filterCombo.setStringArray(columnNames);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);

		}
	}

	protected DatabaseConnection getConnection() {
		try {

			DatabaseConnection conn = connection;

			return conn;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Holds the button captions, labels and SQL format strings, each read by a fixed index
	 * throughout the class.
	 */
	private final static String[] strings;

	// decodes the packed string table; each chunk is preceded by its length
	static {
		String[] decoded = new String[22];
		int i = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 4;
		int key = 24;
		boolean secondPart = false;
		int start = -1;
		// When the packed text is empty, every entry is filled directly and the decoding loop is
		// skipped.
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			start++;
			// The first chunk's length is given by chunkLength; start was advanced by the
			// increment above, which also steps over each length character read below.
			char[] chars = packed.substring(start, start + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {

				int off;
				// The offset repeats every 7 characters of a chunk, so chunk positions 0 and 7 use
				// the same offset.
				switch (k % 7) {
					case 0:
						off = 88;
						break;
					case 1:
						off = 6;
						break;
					case 2:
						off = 111;
						break;
					case 3:
						off = 25;
						break;
					case 4:
						off = 81;
						break;
					case 5:
						off = 108;
						break;
					default:
						off = 55;
				}
				// Each character is XORed with the key and its positional offset; applying the
				// same XOR again restores the input.
				chars[k] ^= key ^ off;
			}
			decoded[i++] = new String(chars).intern();
			start += chunkLength;
			// The character right after a chunk gives the next chunk's length; reaching the end
			// moves to the second packed string or stops.
			if (start < packedLength) {
				chunkLength = packed.charAt(start);
				continue;
			}
			if (secondPart)
				break;
			// the second packed string uses its own key
			packed = "";
			packedLength = packed.length();
			// The second string restarts from its own initial chunk length and key, and secondPart
			// ensures the loop ends after it.
			chunkLength = 13;
			key = 16;
			start = -1;
			secondPart = true;
		}
		strings = decoded;
	}
}
