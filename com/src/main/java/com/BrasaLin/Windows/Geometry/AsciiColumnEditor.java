/*
 * Builds a Swing panel for editing the column definitions of two ASCII layers held by a
 * GeometryLoader. The constructor lays out a top row of four buttons and two combo boxes, then two
 * grids of forty ColumnRow widgets each. reloadRows binds each row to one ColumnDefinition of a
 * layer and hides the rows left over. Every user change, whether a combo item event or an action
 * from a button, field or checkbox, leads to saveSettings, which writes the combo indices, copies
 * rows back into their definitions and persists layers and parameters. Two flags, suppressEvents
 * and updating, stop these saves while widgets are filled from code.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Windows.ASCII.AsciiFileLoader;
import com.BrasaLin.Windows.ASCII.AsciiFileLoader.ColumnDefinition;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AsciiColumnEditor
	extends LinearLayoutWidget
	implements ItemListener, ActionListener
	{
	// Attributes
	protected GeometryLoader geometry;

	/**
	 * Background colours for a row's first checkbox, chosen in ColumnRow.save from whether that
	 * box is selected.
	 */
	protected Color activeColor = new Color(200, 255, 200);
	protected Color inactiveColor = new Color(255, 255, 200);

	/**
	 * Each list gets exactly forty rows from buildRows; fillRows binds row i to the i-th column
	 * definition of its layer.
	 */
	protected ArrayList<ColumnRow> firstRows = new ArrayList<ColumnRow>();
	protected ArrayList<ColumnRow> secondRows = new ArrayList<ColumnRow>();

	protected JComboBox firstCombo = new JComboBox();
	protected JComboBox secondCombo = new JComboBox();

	protected JButton reloadButton;
	protected JButton cancelButton;
	protected JButton removeButton;
	protected JButton addButton;

	/**
	 * suppressEvents silences itemStateChanged during construction, and updating silences
	 * saveSettings while reloadRows rebinds rows, so half-filled widgets are never written back
	 * into the layers.
	 */
	protected boolean suppressEvents = false;
	protected boolean updating = false;

	private static String flowToken;
	/**
	 * Filled once in the static block; every label, combo item and parameter key below is read
	 * from it by index.
	 */
	private static final String[] stringTable;

	static
		{
		String[] output = new String[29];

		setFlowToken("");

		// Both blocks write into one array: the second starts at the index the first returns.
		int count = decodeBlock("", 10, 29, output, 0);
		decodeBlock("", 25, 4, output, count);

		stringTable = output;
		}

	// Construction
	public AsciiColumnEditor(GeometryLoader geometry)
		{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);

		try
			{
			final int kWidgetGap = 2;
			final int kBlockGap = 5;

			// Prepare
			this.geometry = geometry;

			LinearLayoutWidget topRow = this.createHorizontal(kWidgetGap, null, 0);
			LinearLayoutWidget actionColumn = topRow.createVertical(kBlockGap, null, 0);
			reloadButton = actionColumn.createButton(stringTable[15], this, 0);
			cancelButton = actionColumn.createButton(stringTable[16], this, 0);
			topRow.createGapLabel(20);

			actionColumn = topRow.createVertical(kBlockGap, null, 0);
			removeButton = actionColumn.createButton(stringTable[27], this, 0);
			addButton = actionColumn.createButton(stringTable[4], this, 0);
			topRow.createGapLabel(20);

			secondCombo.addItem(stringTable[21]);
			secondCombo.addItem(stringTable[20]);
			secondCombo.addItem(stringTable[13]);
			secondCombo.addItem(stringTable[26]);

			firstCombo.addItem(stringTable[1]);
			firstCombo.addItem(stringTable[6]);
			firstCombo.addItem(stringTable[22]);
			firstCombo.addItem(stringTable[9]);

			GridLayoutWidget actionGrid = topRow.createGridLayoutWidget(2, 2);
			actionGrid.addSimple(0, new JLabel(stringTable[25]), firstCombo);
			actionGrid.addSimple(1, new JLabel(stringTable[23]), secondCombo);

			firstCombo.addItemListener(this);
			secondCombo.addItemListener(this);

			// Synch
			this.suppressEvents = true;
			// The stored index is clamped to 0..3 to match the four combo items; for example a
			// stored 7 becomes 3 and -2 becomes 0.
			int inputIndex = this.geometry.parameters().int_get(stringTable[5], 1);
			inputIndex = Math.max(inputIndex, 0);
			inputIndex = Math.min(inputIndex, 3);
			// This selection fires itemStateChanged, which returns at once because suppressEvents
			// was set just above.
			this.secondCombo.setSelectedIndex(inputIndex);

			int outputIndex = this.geometry.parameters().int_get(stringTable[10], 1);
			outputIndex = Math.max(outputIndex, 0);
			outputIndex = Math.min(outputIndex, 3);
			this.firstCombo.setSelectedIndex(outputIndex);

			topRow.addStretch(10);

			// Settings
			LinearLayoutWidget botRow = this.createHorizontal(0, null, 10);
			LinearLayoutWidget inTab = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget outTab = LinearLayoutWidget.vert(0, null);

			GridLayoutWidget inGrid = inTab.createGridLayoutWidget(0, stringTable[17], 0);
			GridLayoutWidget outGrid = outTab.createGridLayoutWidget(0, stringTable[3], 0);

			inTab.addStretch(10);
			outTab.addStretch(10);

			botRow.addComponent(inTab, 10);
			botRow.addComponent(outTab, 10);

			// Rows must exist before reloadRows, because fillRows indexes into these lists.
			this.buildRows(inGrid, this.firstRows);
			this.buildRows(outGrid, this.secondRows);

			// Widgets are filled from the layers first, then saveSettings writes the clamped combo
			// indices and the row values back.
			this.reloadRows();

			// Finish
			this.saveSettings();
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}

		// Cleared outside the try so events are handled even if construction failed partway.
		this.suppressEvents = false;
		}

	// Events
	@Override
	public
	void itemStateChanged(ItemEvent e)
		{
		try {
			if(this.suppressEvents)
				{
				return;
				}

			// Every item change, including a row's type combo, saves the whole editor state.
			this.saveSettings();
			}
		catch(Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	// Internals
	protected
	void saveSettings()
		{
		try {
			if(this.updating)
				{
				return;
				}

			this.geometry.parameters().int_put(stringTable[0], this.firstCombo.getSelectedIndex());
			this.geometry.parameters().int_put(stringTable[19], this.secondCombo.getSelectedIndex());

			for(ColumnRow s : this.firstRows) { s.save(); }
			for(ColumnRow s : this.secondRows) { s.save(); }

			this.geometry.saveLayers();
			this.geometry.saveParameters();
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	// Events
	@Override
	public
	void actionPerformed(ActionEvent e)
		{
		try
			{
			// Saving first stores pending field and checkbox edits before add or remove changes
			// the layers and reloadRows overwrites the widgets.
			this.saveSettings();

			if(e.getSource() == this.addButton)
				{
				// The new row only shows after reloadRows rebinds the widgets; the second save
				// then persists the changed layer.
				this.geometry.getLayer(stringTable[14]).addRow();
				this.reloadRows();
				this.saveSettings();
				}
			else if(e.getSource() == this.removeButton)
				{
				// Deletes the layer's last row, index getRowCount() - 1.
				this.geometry.getLayer(stringTable[11]).deleteRow(this.geometry.getLayer(stringTable[11]).getRowCount() - 1);
				this.reloadRows();
				this.saveSettings();
				}
			else if(e.getSource() == this.cancelButton)
				{
				}
			else if(e.getSource() == this.reloadButton)
				{
				// Because saveSettings has already run, reloading shows what was just stored
				// instead of dropping the edits.
				this.reloadRows();
				}
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	protected
	void reloadRows()
		{
		try
			{
			// Blocks saveSettings while bind sets widget values; it is reset after the catch so a
			// failed fill cannot leave saving disabled.
			this.updating = true;

			this.fillRows(this.firstRows, this.geometry.getLayer(stringTable[18]), stringTable[11]);
			this.fillRows(this.secondRows, this.geometry.getLayer(stringTable[12]), stringTable[14]);
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}

		this.updating = false;
		}

	protected
	void fillRows(ArrayList<ColumnRow> rows, AsciiFileLoader loader, String header)
		{
		try
			{
			ArrayList<ColumnDefinition> columns = loader.getColumns();

			// Definition i binds to row i; with only forty rows, a layer with more columns makes
			// rows.get throw, and ExceptionMonitor records it.
			for(int loop = 0; loop < columns.size(); loop++)
				{
				ColumnDefinition column = columns.get(loop);

				rows.get(loop).bind(header, column);
				}
			// Rows past the column count are unbound and hidden; hiding also nulls entry, so save
			// skips them.
			for(int loop = columns.size(); loop < rows.size(); loop++)
				{
				rows.get(loop).bind(header, null);
				rows.get(loop).setRowVisible(false);
				}
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	protected
	void buildRows(GridLayoutWidget grid, ArrayList<ColumnRow> output)
		{
		try
			{
			int columnGap = 0;

			// Grid row 0 holds the headers; columnGap steps through columns 0..5, and column 3
			// gets 2.0 where the others get 1.0, as columnField does below.
			grid.addComponent(new JLabel(" "), 0, columnGap, 0.0, 1.0);
			grid.addComponent(new JLabel(stringTable[24]), 0, ++columnGap, 0.0, 1.0);
			grid.addComponent(new JLabel(stringTable[8]), 0, ++columnGap, 0.0, 1.0);
			grid.addComponent(new JLabel(stringTable[28]), 0, ++columnGap, 0.0, 2.0);
			grid.addComponent(new JLabel(stringTable[7]), 0, ++columnGap, 0.0, 1.0);
			grid.addComponent(new JLabel(stringTable[2]), 0, ++columnGap, 0.0, 1.0);

			int row = 1;
			// Forty rows occupy grid rows 1..40, below the header.
			for(int loop = 0; loop < 40; loop++)
				{
				ColumnRow object = new ColumnRow();
				output.add(object);

				columnGap = 0;

				grid.addComponent(object.indexLabel, row, columnGap, 0.0, 1.0);
				grid.addComponent(object.firstCheck, row, ++columnGap, 0.0, 1.0);
				grid.addComponent(object.typeCombo, row, ++columnGap, 0.0, 1.0);
				grid.addComponent(object.columnField, row, ++columnGap, 0.0, 2.0);
				grid.addComponent(object.secondCheck, row, ++columnGap, 0.0, 1.0);
				grid.addComponent(object.thirdCheck, row, ++columnGap, 0.0, 1.0);

				// Enter in the field or a checkbox click reaches actionPerformed, which saves;
				// none of these sources matches a button, so only that save runs.
				object.columnField.addActionListener(this);
				object.firstCheck.addActionListener(this);
				object.secondCheck.addActionListener(this);
				object.thirdCheck.addActionListener(this);
				object.typeCombo.addItemListener(this);

				row++;
				}
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	/**
	 * Static accessors; the static block stores its token here before decoding the table.
	 */
	public static void setFlowToken(String token)
		{
		AsciiColumnEditor.flowToken = token;
		}

	public static String getFlowToken()
		{
		return flowToken;
		}

	// Decodes one packed block of the string table: the first segment has the given length,
	// every following segment is prefixed by its length character.
	static private int decodeBlock(String packed, int firstLength, int seed, String[] output, int count)
		{
		int length = firstLength;
		int position = 0;

		if (packed.isEmpty()) { java.util.Arrays.fill(output, ""); return count; } else
		while(true)
			{
			char[] chars = packed.substring(position, position + length).toCharArray();

			for(int loop = 0; loop < chars.length; loop++)
				{
				chars[loop] = (char) (chars[loop] ^ (seed ^ mixKey(loop % 7)));
				}

			output[count++] = new String(chars).intern();

			position += length;
			if(position >= packed.length())
				{
				return count;
				}

			// The char after each segment is read as the numeric length of the next segment and
			// then skipped.
			length = packed.charAt(position);
			position++;
			}
		}

	static private int mixKey(int slot)
		{
		// Slot is always loop % 7, so only 0..6 arrive; slot 6 takes the default branch.
		switch(slot)
			{
			case 0: return 21;
			case 1: return 124;
			case 2: return 10;
			case 3: return 96;
			case 4: return 80;
			case 5: return 83;
			default: return 96;
			}
		}

	// Children
	protected
	class ColumnRow
		{
		/**
		 * One grid row of widgets; entry is the bound definition, and null marks an unbound row
		 * that save ignores.
		 */
		public JLabel indexLabel = new JLabel("", JLabel.LEFT);
		public JTextField columnField = new JTextField();
		public JComboBox typeCombo = new JComboBox();
		public JCheckBox firstCheck = new JCheckBox(" ");
		public JCheckBox secondCheck = new JCheckBox(" ");
		public JCheckBox thirdCheck = new JCheckBox(" ");
		public ColumnDefinition entry = null;

		private static final String[] typeStrings;

		static
			{
			// Three type names; the constructor adds them in the order 0, 2, 1, and save and bind
			// map combo positions 0, 1, 2 to Int, Short and FloatIBM.
			String[] output = new String[3];

			decodeTypeBlock("", 10, 51, output, 0);

			typeStrings = output;
			}

		public
		ColumnRow()
			{
			try
				{
				this.indexLabel.setOpaque(true);
				this.firstCheck.setOpaque(true);
				this.typeCombo.addItem(typeStrings[0]);
				this.typeCombo.addItem(typeStrings[2]);
				this.typeCombo.addItem(typeStrings[1]);

				// Rows start hidden and become visible only when bind receives a definition.
				this.setRowVisible(false);
				}
			catch(Exception e)
				{
				ExceptionMonitor.add(e);
				}
			}

		public
		void save()
			{
			try
				{
				if(this.entry == null)
					{
					return;
					}

				// The field text is parsed by Tools_Widget.extractInteger with the bounds
				// arguments shown, and the result replaces the stored column.
				this.entry.column = Tools_Widget.extractInteger(this.columnField, 1, 1, 239);
				this.entry.active = this.firstCheck.isSelected();
				this.entry.secondFlag = this.secondCheck.isSelected();
				this.entry.thirdFlag = this.thirdCheck.isSelected();
				// Int is set first, so a combo with no selection (index -1) still leaves a valid
				// type.
				this.entry.type = DataType.Int;

				if(this.typeCombo.getSelectedIndex() == 0) { this.entry.type = DataType.Int; }
				if(this.typeCombo.getSelectedIndex() == 1) { this.entry.type = DataType.Short; }
				if(this.typeCombo.getSelectedIndex() == 2) { this.entry.type = DataType.FloatIBM; }

				// The colour is refreshed on each save, so it follows the checkbox after every
				// change.
				if(this.firstCheck.isSelected())
					{
					this.firstCheck.setBackground(activeColor);
					}
				else
					{
					this.firstCheck.setBackground(inactiveColor);
					}
				}
			catch(Exception e)
				{
				ExceptionMonitor.add(e);
				}
			}

		public
		void bind(String header, ColumnDefinition entry)
			{
			try
				{
				this.entry = entry;

				// A null entry only clears the label; fillRows hides such rows with a separate
				// setRowVisible call.
				if(this.entry == null)
					{
					this.indexLabel.setText("");
					return;
					}

				this.setRowVisible(true);

				this.indexLabel.setText(this.entry.name);
				this.columnField.setText(Integer.toString(this.entry.column));
				this.firstCheck.setSelected(this.entry.active);
				this.secondCheck.setSelected(this.entry.secondFlag);
				this.thirdCheck.setSelected(this.entry.thirdFlag);

				// Reset to 0 first so a type other than the three listed shows as Int.
				this.typeCombo.setSelectedIndex(0);
				if(this.entry.type == DataType.Int) { this.typeCombo.setSelectedIndex(0); }
				if(this.entry.type == DataType.Short) { this.typeCombo.setSelectedIndex(1); }
				if(this.entry.type == DataType.FloatIBM) { this.typeCombo.setSelectedIndex(2); }
				}
			catch(Exception e)
				{
				ExceptionMonitor.add(e);
				}
			}

		public
		void setRowVisible(boolean checkState)
			{
			try
				{
				this.indexLabel.setVisible(checkState);
				this.columnField.setVisible(checkState);
				this.typeCombo.setVisible(checkState);
				this.secondCheck.setVisible(checkState);
				this.thirdCheck.setVisible(checkState);
				this.firstCheck.setVisible(checkState);

				// Hiding also unbinds, so a hidden row can never write into a definition.
				if(checkState == false)
					{
					this.entry = null;
					}
				}
			catch(Exception e)
				{
				ExceptionMonitor.add(e);
				}
			}

		// Same segment layout as the outer table, with its own key rotation.
		static private int decodeTypeBlock(String packed, int firstLength, int seed, String[] output, int count)
			{
			int length = firstLength;
			int position = 0;

			if (packed.isEmpty()) { java.util.Arrays.fill(output, ""); return count; } else
			while(true)
				{
				char[] chars = packed.substring(position, position + length).toCharArray();

				for(int loop = 0; loop < chars.length; loop++)
					{
					chars[loop] = (char) (chars[loop] ^ (seed ^ typeKey(loop % 7)));
					}

				output[count++] = new String(chars).intern();

				position += length;
				if(position >= packed.length())
					{
					return count;
					}

				length = packed.charAt(position);
				position++;
				}
			}

		static private int typeKey(int slot)
			{
			// Called only with loop % 7, so slot 6 uses the default branch.
			switch(slot)
				{
				case 0: return 31;
				case 1: return 69;
				case 2: return 29;
				case 3: return 103;
				case 4: return 84;
				case 5: return 72;
				default: return 103;
				}
			}
		}
	}
