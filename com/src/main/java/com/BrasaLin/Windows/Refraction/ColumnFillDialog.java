/*
 * A modal dialog that lets the user pick a column of the current project's trace table and
 * overwrite every row of that column with one typed value. showDialog reloads the column list,
 * checks the selection and then blocks while the dialog is visible. Each combo change re-runs
 * validateSelection, which refuses six reserved column names. The OK button leads to applyValue,
 * which asks for confirmation, writes the value row by row while driving the progress bar through
 * setPercentDone, saves, and sets completed before disposing. Callers read completed once the
 * dialog returns.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ColumnFillDialog extends JDialog
    implements ActionListener, ItemListener, ITraceTableScannerMonitor, GenericObjectListener.Listener
    {
    /**
     * Texts looked up by fixed index: button captions, labels, layout constraints, status messages
     * and the reserved column names checked in validateSelection.
     */
    private final static String[] strings;
    static
        {
        // the dialog texts are stored encoded and decoded once when the class loads
        String[] decoded = new String[18];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        // Only the first chunk's length is set here; each later chunk's length is read from the
        // character that follows the previous chunk.
        int chunkLength = '\u001e';
        int key = 54;
        boolean lastPart = false;
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
            {
            // Steps past the length character, or from -1 to 0 on the first chunk.
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
                {
                int mask;
                switch (index % 7)
                    {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 68;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 95;
                        break;
                    }
                // XOR with key combined with a mask that cycles every seven characters; applying
                // the same XOR again restores the input.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if  (position < length)
                {
                // The `continue` re-enters at position++, which skips this length character before
                // the next substring is taken.
                chunkLength = encoded.charAt(position);
                continue;
                }
            if  (lastPart)
                break;
            // When the first part runs out, decoding switches to the second part with its own
            // starting length and key; lastPart makes the loop stop after that part.
            lastPart = true;
            encoded = "";
            length = encoded.length();
            chunkLength = '\t';
            key = 23;
            position = -1;
            }
        strings = decoded;
        }
    protected JButton okButton, cancelButton;
    protected ComboStringListWrapper columnCombo;
    protected JTextField valueField;
    protected JLabel statusLabel;
    protected JProgressBar progressBar;
    /**
     * True only after applyValue has written and saved every row; showDialog resets it, so closing
     * or cancelling leaves it false.
     */
    public boolean completed;
    public ColumnFillDialog()
        {
        okButton = new JButton(strings[17]);
        cancelButton = new JButton(strings[2]);
        columnCombo = new ComboStringListWrapper();
        valueField = new JTextField("");
        statusLabel = new JLabel(" ");
        progressBar = new JProgressBar();
        completed = false;
		try
            {
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget leftLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget gridWidget = leftLayout.createGridLayoutWidget(3, null, 0);
            gridWidget.addSimple(0, new JLabel(strings[6]), columnCombo);
            gridWidget.addSimple(1, new JLabel(strings[7]), valueField);
            columnCombo.setPreferredSelected(strings[16]);
            // Combo selection changes arrive in handleGenericObjectListener, which re-runs
            // validateSelection so the OK button tracks the current column.
            columnCombo.listener().addListener(this);
            leftLayout.addComponent(statusLabel, 0);
            // A range of 1000 gives setPercentDone a resolution of tenths of a percent, for
            // example 42.5% becomes 425.
            progressBar.setMaximum(1000);
            leftLayout.addComponent(progressBar, 0);
            leftLayout.addStretch(10);
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addComponent(okButton, 0);
            buttons.addComponent(cancelButton, 0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttons.addStretch(10);
            getContentPane().add(leftLayout, strings[1]);
            getContentPane().add(buttons, strings[5]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing the window only hides it and does not set completed, so the caller sees the
            // fill as not done.
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            // Adds 50 pixels to the packed width and keeps the packed height.
            setSize(getSize().width + 50, getSize().height);
            setTitle(strings[4]);
            setLocationRelativeTo(null);
            }
		catch (Exception e)
            {
            ExceptionMonitor.add(e);
			}
        }
    /**
     * Clamps to 0..99.99, so 150 becomes 99.99 and then bar value 999, which keeps the bar short
     * of full. paintImmediately is needed because the fill loop runs on the event thread from
     * actionPerformed, and a normal repaint would not show until the loop ends.
     */
    @Override
    public void setPercentDone(double percent)
        {
		try
            {
            percent = Math.max(percent, 0);
            percent = Math.min(percent, 99.99);
            progressBar.setValue((int) (percent * 10));
            progressBar.paintImmediately(0, 0, 500, 30);
            }
		catch (Exception e)
            {
            ExceptionMonitor.add(e);
			}
        }
    @Override
    public void setMessage(String message)
    {
    }
    /**
     * Returns null when the helper throws, after the exception has been logged.
     */
    protected DatabaseConnection getConnection()
        {
		try
            {
            RefractionHelper helper = RefractionHelper.getInstance();
            return helper.getDatabase();
            }
		catch (Exception e)
			{
            ExceptionMonitor.add(e);
			}
        return null;
        }
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    }
    /**
     * Reloaded on every showDialog so the list matches the table's current columns.
     */
    protected void loadColumnNames()
        {
		try
            {
            RefractionHelper helper = RefractionHelper.getInstance();
            ITraceTable traceTable = helper.getProject().traceTable();
            ArrayList<String> values = null;
            values = traceTable.columns();
            columnCombo.setStringArray(values);
            }
		catch (Exception e)
            {
            ExceptionMonitor.add(e);
			}
        }
    /**
     * The column list must be loaded before validateSelection so the check sees a real selection.
     * Because the dialog is application-modal, setVisible does not return until dispose or hide.
     */
    public void showDialog()
        {
		try
            {
            completed = false;
            loadColumnNames();
            progressBar.setValue(0);
            validateSelection();
            setVisible(true);
            requestFocus();
            }
		catch (Exception e)
			{
            ExceptionMonitor.add(e);
			}
        }
    /**
     * Returns true only when the selected column is not one of the six reserved names, compared
     * case-insensitively. A failing case disables OK and shows a red status. A null selection
     * throws, is logged, and yields false.
     */
    protected boolean validateSelection()
        {
		try
            {
            String columnName = columnCombo.getSelectedString();
            boolean isTechnical = (columnName.equalsIgnoreCase(strings[3]));
            isTechnical = isTechnical  || (columnName.equalsIgnoreCase(strings[15]));
            isTechnical = isTechnical  || (columnName.equalsIgnoreCase(strings[13]));
            isTechnical = isTechnical  || (columnName.equalsIgnoreCase(strings[14]));
            isTechnical = isTechnical  || (columnName.equalsIgnoreCase(strings[10]));
            isTechnical = isTechnical  || (columnName.equalsIgnoreCase(strings[8]));
            if  (isTechnical)
                {
                okButton.setEnabled(false);
                statusLabel.setText(strings[9]);
                statusLabel.setForeground(Color.red);
                return false;
                }
            statusLabel.setText(strings[12]);
            okButton.setEnabled(true);
            return true;
            }
		catch (Exception e)
			{
            ExceptionMonitor.add(e);
            return false;
			}
        }
    @Override
    public void handleGenericObjectListener(Object source, Object value)
        {
        try
            {
            validateSelection();
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
        	}
        }
    protected void applyValue()
        {
		try
            {
            // Checked again here because the OK button's enabled state alone is not relied on.
            boolean okay = validateSelection();
            if  (!okay)
                return;
            String columnName = columnCombo.getSelectedString();
            int answer = JOptionPane.showConfirmDialog(this, strings[0] + columnName + "", strings[11], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if  (answer != JOptionPane.OK_OPTION)
                return;
            setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            ITraceTable traceTable = RefractionHelper.getInstance().getProject().traceTable();
            int index = traceTable.column_indexOfColumn(columnName);
            DataType type = traceTable.column_type(index);
            // Int and Short columns both go through putInt; every other type is written as a
            // float.
            if  ((type == DataType.Int) || (type == DataType.Short))
                {
                // Parsed once before the loop, so every row receives the same value.
                int value = Tools_Widget.extractInteger(valueField, 0, -100000000, 100000000);
                for (long row = 0; row < traceTable.rowCount(); row++)
                    {
                    traceTable.putInt(row, index, value);
                    // Reports progress on row 0 and every 10000th row after it. With 250000 rows,
                    // row 50000 reports 20%.
                    if  (row % 10000 == 0)
                        setPercentDone(100 * (double) row / (double) traceTable.rowCount());
                    }
            	}
            else
                {
                float value = (float) Tools_Widget.extractDouble(valueField, 0, -1e8, 1e8);
                for (long row = 0; row < traceTable.rowCount(); row++)
                    {
                    traceTable.putFloat(row, index, value);
                    if  (row % 10000 == 0)
                        setPercentDone(100 * (double) row / (double) traceTable.rowCount());
                    }
                }
            // Runs only after the loop finishes, so the written rows are saved together.
            traceTable.saveCurrentSection();
            setCursor(Cursor.getDefaultCursor());
            progressBar.setValue(0);
            completed = true;
            // Dispose ends the modal wait in showDialog, and completed is already true at that
            // point.
            dispose();
            }
		catch (Exception e)
			{
            ExceptionMonitor.add(e);
			}
        }
    /**
     * The source is compared against both buttons; other action sources do nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e)
        {
    	try
			{
			if  (e.getSource() == okButton)
    			applyValue();
            if  (e.getSource() == cancelButton)
                dispose();
			}
		catch (Exception ex)
            {
            // Restores the normal cursor if an exception reaches this handler.
            setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);
            }
        }
    }
