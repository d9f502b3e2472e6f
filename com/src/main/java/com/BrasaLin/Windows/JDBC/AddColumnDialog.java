/*
 * Collects a new column's name and numeric type in a modal dialog, then appends that column
 * through the database connection and, optionally, to two in-memory tables. The constructor builds
 * the form and shows it, blocking until the dialog closes. The OK button runs addColumn, which
 * checks the name, issues the appends and then broadcasts a columns-modified message. Labels and
 * layout constraints come from a string table built once in the static initializer.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.FileUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Modal dialog in which the user enters the name and type of a new column, which is then added to the database and,
 * when selected, to the associated tables.
 */
public class AddColumnDialog extends JDialog implements ActionListener, ItemListener
{
	// Definitions.
	protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	protected GridLayoutWidget   inputPanel  = new GridLayoutWidget(3, null);

	protected JButton okButton     = new JButton(strings[9]);
	protected JButton cancelButton = new JButton(strings[7]);

	protected JCheckBox firstTableCheckBox = new JCheckBox(strings[8]);
	protected JCheckBox secondTableCheckBox = new JCheckBox(strings[12]);

	protected JTextField  nameField     = new JTextField("");
	protected JComboBox<String> typeComboBox = new JComboBox<>();

	protected DatabaseConnection dbAccess = null;

	/**
	 * Holds the mode string passed to the constructor; addColumn uses it as a table argument of
	 * appendColumn.
	 */
	protected String  columnName      = null;
	/**
	 * True when the mode matches either of two entries of the string table; only then are the
	 * check boxes shown and the two-table branch of addColumn taken.
	 */
	protected boolean dualTarget      = false;
	protected Table_Abstract primaryTable   = null;
	protected Table_Abstract secondaryTable = null;

	@Override
	public void itemStateChanged(ItemEvent arg0)
	{

	}

	/**
	 * Instantiates a new Dialog.
	 *
	 * @param owner The Frame from which the dialog is displayed.
	 * @param title The title of the dialog window.
	 */
	public AddColumnDialog(String mode, Frame owner, String title, DatabaseConnection database, Table_Abstract primary, Table_Abstract secondary)
	{
		// The dialog is modal, so the setVisible call at the end of this constructor blocks until
		// dispose is called.
		super(owner, title, true);
		try
		{
			primaryTable = primary;
			secondaryTable = secondary;

			dbAccess = database;

			columnName = mode;

			// A null mode throws here; the catch below records it and the dialog is never shown.
			dualTarget = (mode.equalsIgnoreCase(strings[0])) || (mode.equalsIgnoreCase(strings[11]));

			// Layout.
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(inputPanel, strings[2]);

			int row = 0;
			// The two check boxes take the first rows, so the name and type rows start at row 2
			// instead of 0.
			if (dualTarget)
			{
				inputPanel.addComponent(firstTableCheckBox, row, 1, 1.0, 5.0);
				firstTableCheckBox.setSelected(true);
				row += 1;

				inputPanel.addComponent(secondTableCheckBox, row, 1, 1.0, 5.0);
				secondTableCheckBox.setSelected(true);
				row += 1;
			}

			inputPanel.addComponent(new JLabel(strings[13]), row, 0, 1.0, 1.0);
			inputPanel.addComponent(nameField, row, 1, 1.0, 5.0);
			row += 1;

			inputPanel.addComponent(new JLabel(strings[5]), row, 0, 1.0, 1.0);
			inputPanel.addComponent(typeComboBox, row, 1, 1.0, 5.0);
			typeComboBox.setEditable(false);
			typeComboBox.addItem(strings[4]);
			typeComboBox.addItem(strings[1]);
			// Index 1 is preselected, so addColumn defaults to Double; only index 0 maps to Int.
			typeComboBox.setSelectedIndex(1);

			buttonPanel.addComponent(okButton, 0);
			buttonPanel.addComponent(cancelButton, 0);
			buttonPanel.addStretch(12);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(buttonPanel, strings[6]);

			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setLocationRelativeTo(null);
			setVisible(true);
		}
		catch (Exception ex)
		{
			// Failures are recorded rather than rethrown, so the caller always gets an instance
			// back.
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Adds the entered column. Returns false if the name is empty or adding failed.
	 */
	protected boolean addColumn()
	{
		// Read once, before any append, so every branch below sees the same value.
		boolean inRootDir = TableTabbedPane.isNotInitialized();

		try
		{
			DataType type = DataType.Double;

			if (typeComboBox.getSelectedIndex() == 0) type = DataType.Int;

			String name = nameField.getText();
			name = FileUtils.sanitizeName(name, true, false);

			// For example, input that sanitizes to nothing clears the field and returns false, and
			// actionPerformed then keeps the dialog open.
			if (name.length() < 1)
			{
				nameField.setText("");
				return false;
			}

			if (dualTarget)
			{
				// The second table is handled before the first. For each checked box, the column
				// is added to the in-memory table if it exists and appended in the database under
				// a fixed name from the string table.
				if (secondTableCheckBox.isSelected())
				{
					if (secondaryTable != null) secondaryTable.column_append(name, type);

					dbAccess.appendColumn(strings[10], name, type);
				}

				if (firstTableCheckBox.isSelected())
				{
					if (primaryTable != null) primaryTable.column_append(name, type);

					dbAccess.appendColumn(strings[3], name, type);

					// In the root-directory case the column also goes to the table named by the
					// mode string.
					if (inRootDir) dbAccess.appendColumn(columnName, name, type);
				}
			}
			else
			{
				dbAccess.appendColumn(columnName, name, type);
			}

			// Reached only when every append above succeeded.
			Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			// Appends made before the failure are not undone here.
			return false;
		}

		return true;
	}

	/**
	 * When the Dialog receives an actionPerformed event, processes it.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == okButton)
			{
				// On failure the dialog stays open so the user can correct the input.
				if (addColumn() == false) return;

				dispose();
			}
			else if (event.getSource() == cancelButton)
			{
				dispose();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	// strings
	private static final String[] strings;
	/**
	 * Fills the 14-entry table from one or two encoded parts, each a run of length-prefixed
	 * entries.
	 */
	static
	{
		String[] decoded = new String[14];
		int decodedCount = 0;

		String encoded = "";

		int     encodedLength = encoded.length();
		int     count         = 4;
		int     index         = -1;
		int     key           = 13;
		boolean secondPart    = false;

		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{
			index++;
			char[] chars = encoded.substring(index, index + count).toCharArray();

			for (int i = 0; i < chars.length; i++)
			{
				int mask;

				// The mask repeats every 7 characters, and i restarts at 0 for each entry.
				switch (i % 7)
				{
					case 0 :
						mask = 102;
						break;

					case 1 :
						mask = 112;
						break;

					case 2 :
						mask = 32;
						break;

					case 3 :
						mask = 31;
						break;

					case 4 :
						mask = 58;
						break;

					case 5 :
						mask = 105;
						break;

					default :
						mask = 94;
						break;
				}

				// For example, with key 13 and mask 102 the character is XORed with 107.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}

			decoded[decodedCount++] = new String(chars).intern();

			index += count;

			// The character after each entry gives the length of the next entry.
			if (index < encodedLength)
			{
				// Each entry is preceded by its length.
				count = encoded.charAt(index);
			}
			else if (!secondPart)
			{
				// Switches to the second part with its own key and a first entry of 28 characters;
				// index -1 makes the next increment land on 0.
				encoded = "";
				encodedLength = encoded.length();
				count = 28;
				index = -1;
				key = 105;
				secondPart = true;
			}
			else
			{
				break;
			}
		}

		strings = decoded;
	}
}
