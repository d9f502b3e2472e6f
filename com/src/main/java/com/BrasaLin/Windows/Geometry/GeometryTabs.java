/*
 * Shows a geometry project as three tabs: two table tabs and a summary tab built from the same
 * `GeometryProject`. Each table tab pairs a file chooser and reader-options panel from a
 * `PanelType` with a `TablePanel` that displays rows loaded by `loadTable`. Each load stores a
 * fresh `Table_Memory` in the project's `tables` map under the panel's key, so `buildTablePane`
 * must set that key before any load runs. Loads happen once at construction, again when a refresh
 * button is pressed, and again when either grid reports a change; a grid change also writes the
 * chosen file back into the project.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryBase;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Geometry.GeometryProject;
import com.BrasaLin.Windows.ASCII.AsciiFileLoader;
import com.BrasaLin.Windows.ASCII.PanelType;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class GeometryTabs extends JTabbedPane implements ActionListener,
		GenericObjectListener.Listener {

	/**
	 * Shared by every tab: it supplies layers, settings and file strings, and collects each loaded
	 * table.
	 */
	protected GeometryProject sourceFile;

	/**
	 * The left grid reads the base-folder layer and feeds the left view; the right grid reads the
	 * data-folder layer and feeds the right view.
	 */
	protected PanelType leftGrid;
	protected PanelType rightGrid;

	protected TablePanel leftView;
	protected TablePanel rightView;

	protected TraceFileRef summary;

	// Construction

	public GeometryTabs(String file) {
		super();
		try {
			this.sourceFile = new GeometryProject(file);

			// Both grids are built from project layers before any tab exists, because
			// `buildTablePane` registers listeners on them and reads their readers.
			this.leftGrid = new PanelType(true, true, this.sourceFile
					.getLayer(GeometryBase.baseFolder));
			this.rightGrid = new PanelType(true, true, this.sourceFile
					.getLayer(GeometryBase.dataFolder));

			this.leftView = new TablePanel();
			this.rightView = new TablePanel();

			this.summary = new TraceFileRef(this.sourceFile);

			this.addTab(GeometryTabs.labels[7],
					buildTablePane(this.leftGrid, this.leftView,
							GeometryLoader.elementsKey));
			this.addTab(GeometryTabs.labels[2],
					buildTablePane(this.rightGrid, this.rightView,
							GeometryLoader.edgesKey));

			this.addTab(GeometryTabs.labels[1], this.summary);

			// Runs last so both views already have their keys and widgets.
			this.refresh();
		} catch (Exception ex) {
			// A failure here is only reported, so the pane may hold fewer than three tabs.
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * `startRow` counts from one: with three files and `startRow` 2, files at indices 1 and 2 are
	 * loaded.
	 */
	protected void loadTable(ArrayList<String> filenames,
			AsciiFileLoader loader, TablePanel panel, int startRow) {

		try {

			// The old model and table are replaced before any check, so an early return leaves an
			// empty table both on screen and in the project map.
			panel.tableWidget.getTable().setModel(new DefaultTableModel());
			panel.table = new Table_Memory();

			this.sourceFile.tables.put(panel.key, panel.table);

			// Each failed check sets a red status message and keeps the empty table.
			if (filenames.size() < 1) {
				panel.statusLabel.setText(GeometryTabs.labels[5]);
				panel.statusLabel.setForeground(Color.red);
				return;
			}

			if (loader.getColumnCount() < 1) {
				panel.statusLabel.setText(GeometryTabs.labels[6]);
				panel.statusLabel.setForeground(Color.red);
				return;
			}

			Table_Abstract table = panel.table;

			// `loadInto` prepares the table; if it returns false, no file is read.
			if (!loader.loadInto(table)) {
				panel.statusLabel.setText(GeometryTabs.labels[0]);
				panel.statusLabel.setForeground(Color.red);
				return;
			}

			// All selected files go into the same table, so their rows are appended in list order.
			for (int i = startRow - 1; i < filenames.size(); i++) {
				String filename = filenames.get(i);

				loader.load(table, filename, -999999);
			}

			if (table.row_count() < 1) {
				table = null;
				panel.statusLabel.setText(GeometryTabs.labels[4]);
				panel.statusLabel.setForeground(Color.red);
				return;
			}

			// Success shows the row count in blue and only then binds the table to the visible
			// grid.
			panel.statusLabel
					.setText(GeometryTabs.labels[3] + table.row_count());
			panel.statusLabel.setForeground(Color.blue);

			panel.tableWidget.getTable().setModel(
					new TableModelAdapter(panel.table));

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Reloads the right view first, then the left; each reads the current file list, reader and
	 * start row from its grid.
	 */
	protected void refresh() {
		try {
			ArrayList<String> filenames = this.rightGrid.getFileList()
					.getFiles();
			AsciiFileLoader loader = this.rightGrid.getReader();
			int startRow = this.rightGrid.getStartRow();
			this.loadTable(filenames, loader, this.rightView, startRow);
			this.leftGrid.getStartRow();
			filenames = this.leftGrid.getFileList().getFiles();
			loader = this.leftGrid.getReader();
			startRow = this.leftGrid.getStartRow();
			this.loadTable(filenames, loader, this.leftView, startRow);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {

			// Buttons are told apart by identity, so only the view whose button was pressed is
			// reloaded.
			if (event.getSource() == this.rightView.refreshButton) {
				ArrayList<String> filenames = this.rightGrid.getFileList()
						.getFiles();
				AsciiFileLoader loader = this.rightGrid.getReader();
				int startRow = this.rightGrid.getStartRow();
				this.loadTable(filenames, loader, this.rightView, startRow);
			} else if (event.getSource() == this.leftView.refreshButton) {
				ArrayList<String> filenames = this.leftGrid.getFileList()
						.getFiles();
				AsciiFileLoader loader = this.leftGrid.getReader();
				int startRow = this.leftGrid.getStartRow();
				this.loadTable(filenames, loader, this.leftView, startRow);
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Returns null if setup fails, and the caller then adds a tab with no content.
	 */
	protected JComponent buildTablePane(PanelType grid, TablePanel view,
			String key) {

		try {

			// The pane listens to both the reader's change source and the grid itself, so option
			// edits and file changes both reach `handleGenericObjectListener`.
			grid.getReader().getChangeSource().addListener(this);
			grid.getChangeListener().addListener(this);

			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

			// Path and file come from project entries under the same key that later names the
			// loaded table.
			grid.getFormatTable().setPath(this.sourceFile.getSetting(key));
			grid.setFile(this.sourceFile.getString(key));
			grid.getFormatTable().setFileControlsEnabled(false);
			grid.getFormatTable().setFileBarHidden(false);

			split.setLeftComponent(grid.getFileView());
			split.setRightComponent(grid.getOptionsView());

			view.key = key;

			// The refresh button and status label share one row above the table; weight 10 lets
			// the label and the table take the spare space.
			LinearLayoutWidget top = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget left = top.createHorizontal(0, null, 0);
			left.addComponent(view.refreshButton, 0);
			left.addComponent(view.statusLabel, 10);
			view.refreshButton.addActionListener(this);
			top.addComponent(view.tableWidget, 10);

			JSplitPane panel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			panel.setTopComponent(split);
			panel.setBottomComponent(top);

			return panel;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	/**
	 * Matches the sender by identity, stores that grid's file in the project under its folder key,
	 * then reloads both views.
	 */
	public void handleGenericObjectListener(Object that, Object old) {
		try {
			if (that == this.leftGrid) {
				this.sourceFile.setString(GeometryBase.baseFolder, this.leftGrid
						.getFile());
				this.refresh();
			} else if (that == this.rightGrid) {
				this.sourceFile.setString(GeometryBase.dataFolder, this.rightGrid
						.getFile());
				this.refresh();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Holds one table tab's widgets and its current table; `table` is swapped for a new instance
	 * on every load.
	 */
	protected class TablePanel {
		public boolean changed = false;
		public String key = "";

		public TableScrollPane tableWidget = new TableScrollPane();
		public JButton refreshButton = new JButton(buttonText);
		public JLabel statusLabel = new JLabel("", SwingConstants.CENTER);

		public Table_Abstract table = new Table_Memory();

		// Construction

		public TablePanel() {

		}

		// Attributes

		private static final String buttonText;

		// Decodes the button text
		static
		{
			// Each character is XORed with `key ^ mask`, and the mask cycles every seven
			// positions; at index 0 that is 26 ^ 127 = 101.
			String text = "";
			char[] array = text.toCharArray();
			int key = 26;
			for (int index = 0; index < array.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0 :
						mask = 127;
						break;
					case 1 :
						mask = 42;
						break;
					case 2 :
						mask = 53;
						break;
					case 3 :
						mask = 21;
						break;
					case 4 :
						mask = 122;
						break;
					case 5 :
						mask = 98;
						break;
					default :
						mask = 27;
						break;
				}
				array[index] = (char)(array[index] ^ (key ^ mask));
			}
			buttonText = new String(array).intern();
		}
	}

	private static final String[] labels;

	// Decodes the string table
	static
	{
		// The text is read as length-prefixed segments: the character at `textIndex` gives the
		// length of the next segment, and each decoded segment fills the next array slot.
		String[] array = new String[8];
		int index = 0;
		String text = "";
		int textLength = text.length();
		char nextModifier = '\u001c';
		int textIndex = -1;
		// With no text, every slot is set to an empty string, so indexing into `labels` never
		// yields null.
		if (text.isEmpty()) { java.util.Arrays.fill(array, ""); labels = array; } else
		outer : while(true)
		{
			int key = 13;
			textIndex++;
			String nextString = text.substring(textIndex, textIndex + nextModifier);
			int stringIndex = -1;
			while(true)
			{
				char[] array2 = nextString.toCharArray();
				for (int index2 = 0; index2 < array2.length; index2++)
				{
					int mask;
					switch (index2 % 7)
					{
						case 0 :
							mask = 13;
							break;
						case 1 :
							mask = 20;
							break;
						case 2 :
							mask = 107;
							break;
						case 3 :
							mask = 93;
							break;
						case 4 :
							mask = 121;
							break;
						case 5 :
							mask = 120;
							break;
						default :
							mask = 59;
							break;
					}
					array2[index2] = (char)(array2[index2] ^ (key ^ mask));
				}
				String decoded = new String(array2).intern();
				// `stringIndex` starts at -1, and while text remains the default branch keeps
				// decoding; when the text runs out, it switches to a second text with key 48, and
				// case 0 finishes once that text is used up.
				switch (stringIndex)
				{
					case 0 :
						array[index++] = decoded;
						if ((textIndex += nextModifier) < textLength)
						{
							nextModifier = text.charAt(textIndex);
							break;
						}
						labels = array;
						break outer;
					default :
						array[index++] = decoded;
						if ((textIndex += nextModifier) < textLength)
						{
							nextModifier = text.charAt(textIndex);
							continue outer;
						}
						text = "";
						textLength = text.length();
						nextModifier = ')';
						textIndex = -1;
						break;
				}
				key = 48;
				textIndex++;
				nextString = text.substring(textIndex, textIndex + nextModifier);
				stringIndex = 0;
			}
		}
	}
}
