/*
 * A dialog that lets the user set a velocity for each trace of the current project and apply it
 * row by row. The constructor builds a three-column grid with one row per trace, each holding a
 * numbered label, a value field and an apply button. It then shows the dialog modally, so
 * construction does not finish until the dialog closes. `rowButtons` and `rowFields` are parallel
 * lists: row i's button, field and velocity column, named by `Pecos.getColNameVel(i + 1)`, belong
 * together. Pressing a row's button parses that field, appends two log lines, recalculates the
 * session and records a timestamped history entry.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class VelocityDialog 
	extends JDialog 
	implements ActionListener, GenericObjectListener.Listener
{
	protected JButton closeButton;
	/**
	 * Indexed in step with `rowFields`; position i in both lists belongs to the same grid row.
	 */
	protected ArrayList<JButton> rowButtons;
	protected ArrayList<JTextField> rowFields;
	
	//Constructor
	public VelocityDialog() 
	{
		String error = DelayTimeBase.getBaseTitle();

		closeButton = new JButton(strings[8]);
		rowButtons = new ArrayList<JButton>();
		rowFields = new ArrayList<JTextField>();
		try 
		{
			getContentPane().setLayout(new BorderLayout());
			RefractionHelper session = RefractionHelper.getInstance();
			// The trace count sets the number of rows; with zero traces the grid is empty and only
			// the close button remains.
			int n = session.getProject().getTraces().countTraces();

			GridLayoutWidget grid = new GridLayoutWidget(3);
			int row = 0;

			//one label, value field and apply button per trace
			for (int i = 1; i <= n; i++)
			{
				// The label is formatted with the 1-based trace number, so the first row gets 1
				// and the third gets 3.
				String text = String.format(strings[1], i);
				JLabel prompt = new JLabel(text);
				JTextField field = new JTextField(strings[0]);
				JButton button = new JButton(strings[6]);
				button.addActionListener(this);
				rowButtons.add(button);
				rowFields.add(field);
				// Columns 0, 1 and 2 hold the label, the field and the apply button of the same
				// row.
				grid.addComponent(prompt, row, 0, 1, 0);
				grid.addComponent(field, row, 1, 1, 2);
				grid.addComponent(button, row, 2, 1, 0);
				row++;
				if (error == null) return;
			}
			//centered close button
			LinearLayoutWidget hlayoutButtons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			hlayoutButtons.addStretch(10);
			hlayoutButtons.addComponent(closeButton, 0);
			hlayoutButtons.addStretch(10);			
			closeButton.addActionListener(this);

			getContentPane().add(grid, strings[2]);
			getContentPane().add(hlayoutButtons, strings[3]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// Unlike the other dialogs, closing disposes this one; it has no method to reopen it.
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			// Widens the packed size by 100 pixels and keeps its height, so a packed width of 300
			// becomes 400.
			setSize(getSize().width + 100, getSize().height);
			setTitle(strings[4]);
			setLocationRelativeTo(null);
			// Modal, so `setVisible(true)` blocks here and the constructor returns only after the
			// dialog has closed.
			setVisible(true);
			requestFocus();
			return;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sender, Object argument) {}

	//a row button applies that row's velocity, the close button disposes the dialog
	public void actionPerformed(ActionEvent event) 
	{
		String error = DelayTimeBase.getBaseTitle();

		try 
		{
			RefractionHelper session = RefractionHelper.getInstance();
			// A linear scan finds which row button fired; its index selects the matching field and
			// column, e.g. index 0 uses `getColNameVel(1)`.
			for (int i = 0; i < rowButtons.size(); i++)
			{
				if (error == null) break;
				if (event.getSource() == rowButtons.get(i))
				{
					double v = Tools_Widget.extractDouble(rowFields.get(i), 2000.0, 10.0, 50000.0);
					String colname = Pecos.getColNameVel(i + 1);

					// Two log lines are written from different format strings, each taking the
					// column name and the parsed velocity.
					String text = String.format(strings[10], colname, v);
					session.getLog().append(text);

					text = String.format(strings[9], colname, v);
					session.getLog().append(text);
					// Recalculation runs after logging and before the history is updated, so an
					// exception here leaves no history entry for the change.
					session.recalculate();

					History history = session.getHistoryHolder().getHistory();
					// History gets a timestamped header line followed by one line of column name,
					// separator and value.
					history.addWithTime(strings[7]);
					StringBuilder sb = new StringBuilder();
					sb.append(colname)
					.append(strings[5])
					.append(Double.toString(v));
					history.add(sb.toString());
				}
			}
			// Checked after the row loop; false whenever a row button fired, so only the close
			// button disposes the dialog.
			if (event.getSource() == closeButton)
			{
				dispose();
				return;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

private static final String[] strings;
//decoded string table
static
{
	// Eleven entries, filled once at class load and used for labels, format strings, layout
	// constraints, history text and the title.
	String[] ss = new String[11];
	int sn = 0;

	String ktd = "";
	int ktl = ktd.length();
	char kts = 7;
	int kti = -1;
	int keySum = 84;
	int mode = -1;
	String[] result = null;
	char[] key1 = { 3, 118, 7, 42, 85, 88, 11 };
	if (ktd.isEmpty()) { java.util.Arrays.fill(ss, ""); result = ss; } else
	while (result == null)
	{
		kti++;
		String device = ktd.substring(kti, kti + kts);
		char[] buffer = device.toCharArray();
		int limit2 = buffer.length;
		for (int j = 0; j < limit2; j++)
		{
			int piece = j % key1.length;
			buffer[j] ^= keySum ^ key1[piece];
		}
		ss[sn++] = new String(buffer).intern();
		kti += kts;
		if (kti < ktl)
		{
			// Each chunk's length is read from the character that follows the previous chunk;
			// after the first block ends, a second block with its own length and key sum is read
			// before the table is returned.
			kts = ktd.charAt(kti);
		}
		else if (mode == 0)
		{
			result = ss;
		}
		else
		{
			//second block
			ktd = "";
			ktl = ktd.length();
			kts = 27;
			kti = -1;
			keySum = 57;
			mode = 0;
		}
	}
	strings = result;
}

}
