/*
 * Drives an application-modal dialog that runs a ConditionalTraceWriter over the project's trace
 * table, using a chosen X and Y column, range and offset settings, polygon options and up to four
 * filter rows. openWithPreset reloads the column lists from the trace table and database and then
 * shows the dialog. The run button builds the writer from the current widget state, scans the
 * table while progress comes back through setPercentDone, and then sets finished. The FilterRow
 * objects read the dialog's shared column lists, so refreshColumns must fill those lists before
 * the rows display them. One lazily created instance is reused, and closing it calls
 * RefractionManager.processPicks only when the last run targeted one particular Y column.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.ConditionalTraceWriter;
import com.BrasaLin.Data.TraceTable.LogColumn;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.RefractionManager;
import com.BrasaLin.Windows.Shared.CheckBoxGroupWidget;
import com.BrasaLin.Windows.Shared.InputFormDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PickDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
{
    /**
     * The button labels and other texts come from STRINGS, which the static block below fills
     * before these field initialisers run, since static initialisation precedes any instance
     * creation.
     */
    protected JButton addColumnButton = new JButton(STRINGS[7]);
    /**
     * Only actionPerformed compares event sources against this field, and configureRanges is
     * reached through that comparison.
     */
    protected JButton rangeButton;
    protected JButton runButton = new JButton(STRINGS[10]);
    protected JButton closeButton = new JButton(STRINGS[46]);
    protected JRadioButton allColumnsRadio = new JRadioButton(STRINGS[37]);
    protected JRadioButton presetColumnsRadio = new JRadioButton(STRINGS[13]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JCheckBox zeroStartCheck = new JCheckBox(STRINGS[56]);
    protected JCheckBox reverseCheck = new JCheckBox(STRINGS[38]);
    protected CheckBoxGroupWidget optionsPanel = new CheckBoxGroupWidget();
    protected JCheckBox outputCheck = new JCheckBox(STRINGS[19]);
    protected JTextField offsetField = new JTextField("");
    protected JCheckBox enableRangeCheck = new JCheckBox(STRINGS[45]);
    protected JComboBox<String> rangeCombo = new JComboBox<String>();
    protected ComboStringListWrapper xColumnList = new ComboStringListWrapper();
    protected ComboStringListWrapper yColumnList = new ComboStringListWrapper();
    protected JProgressBar progressBar = new JProgressBar();
    /**
     * Set to true only after a run completes, and reset by openWithPreset, so a caller can check
     * it once the modal setVisible call returns.
     */
    public boolean finished = false;
    /**
     * Holds the four rows created by createFilterPanel, in display order, and actionPerformed
     * walks them in that order when it adds conditions.
     */
    protected ArrayList<FilterRow> filterRows = new ArrayList<FilterRow>();
    /**
     * Singleton slot filled on the first call to getInstance and kept after dispose, so a later
     * openWithPreset reuses the same widgets and settings.
     */
    protected static PickDialog instance = null;
    protected ArrayList<String> savedNames;
    protected ArrayList<String> namedColumns;
    /**
     * Every trace-table column, with one extra entry inserted at index 0 by refreshColumns, and
     * shown by filter rows whose type index is 1.
     */
    protected ArrayList<String> columnsWithBlank;
    protected ArrayList<String> filteredColumns = new ArrayList<String>();

    InputFormDialog rangeDialog;
    protected ColumnNameDialog pickCalculator = new ColumnNameDialog();

    /**
     * True only after a run whose Y column matched a specific name; the close button then
     * processes picks once and clears it.
     */
    protected boolean canStop = false;

    private static final String[] STRINGS;

    // Decodes the text table used by the dialog, stored as two encoded parts.
    static
    {
        // Each chunk read from the data fills the next slot; the character after a chunk gives the
        // next chunk's length, and when the first part runs out the loop switches to the second
        // part with a new key and start length, then stops after it.
        String[] decoded = new String[58];
        int count = 0;
        String data = "";
        int length = "".length();
        int chunkLength = 6;
        int key = 77;
        boolean lastPart = false;
        int pos = -1;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            pos++;
            // pos was just moved past the length character, so the chunk starts one place after
            // it; the first pass starts at 0 because pos begins at -1.
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos < length)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            data = "";
            length = "".length();
            chunkLength = 38;
            key = 117;
            pos = -1;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * XORs each character with key ^ mask, where the mask cycles through seven values by index mod
     * 7, so applying it twice restores the input. For example, with key 77 the character at index
     * 0 is XORed with 77 ^ 74 = 7. The result is interned.
     */
    private static String decode(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 7)
            {
            case 0:
                mask = 74;
                break;
            case 1:
                mask = 12;
                break;
            case 2:
                mask = 40;
                break;
            case 3:
                mask = 67;
                break;
            case 4:
                mask = 82;
                break;
            case 5:
                mask = 105;
                break;
            default:
                mask = 39;
                break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Creates the dialog on the first call and returns the same object afterwards; if construction
     * throws, the trace is printed and null is returned.
     */
    public static PickDialog getInstance()
    {
        try
        {
            if (instance == null)
                instance = new PickDialog();
            return PickDialog.instance;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    protected PickDialog()
    {
        try
        {
            getContentPane().setLayout(new BorderLayout());
            // Widgets are stacked top to bottom: the X/Y grid, column-source radios, offset group,
            // range group, filter grid, polygon options and progress bar, with the button row
            // placed separately below.
            LinearLayoutWidget vert = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget grid = vert.createGridLayoutWidget(3, STRINGS[4], 0);
            grid.addSimple(0, new JLabel(STRINGS[33]), xColumnList);
            grid.addSimple(1, new JLabel(STRINGS[27]), yColumnList);
            xColumnList.setPreferredSelected(STRINGS[52]);
            yColumnList.setPreferredSelected(STRINGS[52]);

            LinearLayoutWidget group = vert.createVertical(3, STRINGS[1], 0);
            radioGroup.add(presetColumnsRadio);
            radioGroup.add(allColumnsRadio);
            presetColumnsRadio.addActionListener(this);
            allColumnsRadio.addActionListener(this);
            group.addComponent(presetColumnsRadio, 0);
            group.addComponent(allColumnsRadio, 0);
            // Selecting the preset radio here does not fire an action event, so the column lists
            // stay unloaded until refreshColumns runs from openWithPreset.
            presetColumnsRadio.setSelected(true);

            group = vert.createVertical(3, STRINGS[34], 0);
            group.addComponent(outputCheck, 0);
            group.addHorzPair(new JLabel(STRINGS[21]), 0, offsetField, 9);

            group = vert.createVertical(3, STRINGS[49], 0);
            group.addComponent(zeroStartCheck, 0);
            reverseCheck.setSelected(true);
            group.addComponent(reverseCheck, 0);
            // Index 0 is the first entry and indices 1 to 9 follow it, so the selected index
            // doubles as the count passed to the writer as layCount (0 to 9).
            rangeCombo.addItem(STRINGS[17]); // 0

            for (int i = 1; i < 10; i++)
            {
                rangeCombo.addItem(String.format(STRINGS[6], i)); // up to 9
            }
            rangeCombo.setSelectedIndex(0);
            // The combo starts enabled only if the checkbox is already ticked; later toggles are
            // mirrored in actionPerformed.
            rangeCombo.setEnabled(enableRangeCheck.isSelected());
            group.addHorzPair(enableRangeCheck, 0, rangeCombo, 10);
            enableRangeCheck.addActionListener(this);

            vert.addComponent(createFilterPanel(), 0);

            vert.addComponent(optionsPanel, 0);

            // The maximum of 1000 matches setPercentDone, which maps percentages to tenths of a
            // percent.
            progressBar.setMaximum(1000);
            vert.addComponent(progressBar, 0);

            vert.addStretch(10);

            LinearLayoutWidget horz = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            horz.addComponent(runButton, 0);
            horz.addComponent(closeButton, 0);
            runButton.addActionListener(this);
            closeButton.addActionListener(this);

            horz.addStretch(10);
            horz.addComponent(addColumnButton, 0);
            addColumnButton.addActionListener(this);

            getContentPane().add(vert, STRINGS[24]);
            getContentPane().add(horz, STRINGS[14]);
            // Because the dialog is application-modal, setVisible(true) in openWithPreset blocks
            // until the dialog is hidden or disposed.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setSize(getSize().width + 100, getSize().height);
            setTitle(STRINGS[51]);
            setLocationRelativeTo(null);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Builds a header row plus four FilterRow rows in grid rows 1 to 4, and registers each row in
     * filterRows so runs and refreshes can reach it. Returns null if building fails.
     */
    public JComponent createFilterPanel()
    {
        try
        {
            GridLayoutWidget grid = new GridLayoutWidget(0, STRINGS[25]);
            grid.addSimple(0, new JLabel(STRINGS[0]), new JLabel(STRINGS[50]), new JLabel(STRINGS[31]), new JLabel(STRINGS[55]));
            for (int i = 0; i < 4; i++)
            {
                // FilterRow is an inner class, so each row reads this dialog's column lists
                // directly instead of holding copies.
                FilterRow row = this.new FilterRow();
                filterRows.add(row);
                grid.addSimple(i + 1, row.typeCombo, row.columnList, row.minField, row.maxField);
            }
            return grid;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    @Override
    public void setPercentDone(double percentDone)
    {
        try
        {
            percentDone = Math.max(percentDone, 0);
            percentDone = Math.min(percentDone, 99.99);
            int value = (int) (percentDone * 10);
            progressBar.setValue(value);
            // Scans are called synchronously from actionPerformed, so a normal repaint request
            // would wait until the scan ended; this paints the bar region at once.
            progressBar.paintImmediately(0, 0, 500, 30);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void setMessage(String message)
    {
    }

    /**
     * Reloads the X/Y choices from either the preset-filtered or the full column set, queries two
     * name lists from the database, rebuilds columnsWithBlank, and then makes every filter row
     * re-read the list that matches its type.
     */
    protected void refreshColumns()
    {
        try
        {
            ITraceTable table = RefractionHelper.getInstance().getProject().traceTable();
            ArrayList<String> columns = null;
            if (presetColumnsRadio.isSelected())
            {
                columns = table.columns(STRINGS[26]);
            }
            else
            {
                columns = table.columns();
            }
            xColumnList.setStringArray(columns);
            yColumnList.setStringArray(columns);

            savedNames = RefractionHelper.getInstance().getDatabase().queryColumns(STRINGS[54]);
            namedColumns = RefractionHelper.getInstance().getDatabase().queryColumns(STRINGS[11]);
            // A fresh list is fetched here, apart from the one used for the X/Y lists, before the
            // extra entry is inserted at index 0.
            columnsWithBlank = table.columns();
            columnsWithBlank.add(0, STRINGS[47]);

            for (FilterRow row : filterRows)
            {
                row.refreshItems();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Resets the run flags, reloads the columns, preselects the preset X column when one is given,
     * clears the progress bar and shows the dialog.
     */
    public void openWithPreset(String preset)
    {
        try
        {
            canStop = false;
            finished = false;

            refreshColumns();
            // A failure while preselecting is only printed, so the dialog still opens with the
            // default selection.
            try
            {
                if (preset != null && preset.length() >= 1)
                {
                    xColumnList.setPreferredSelected(preset);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            progressBar.setValue(0);
            optionsPanel.updateEnabledState();
            setVisible(true);
            requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean allowsRun()
    {
        return true;
    }

    /**
     * Asks for confirmation, then collects three depth values in a reusable input form, derives an
     * exponent and runs a LogColumn scan over the trace table. Cancelling either prompt leaves the
     * table untouched.
     */
    protected void configureRanges()
    {
        try
        {
            int result = JOptionPane.showConfirmDialog(this, STRINGS[53], STRINGS[8], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if (result != JOptionPane.OK_OPTION)
            {
                return;
            }
            if (rangeDialog == null)
            {
                rangeDialog = new InputFormDialog(null, STRINGS[30], STRINGS[32], STRINGS[5], STRINGS[2]);
            }
            rangeDialog.display();
            if (!rangeDialog.confirmed)
            {
                return;
            }

            double depth1 = rangeDialog.getFieldDouble(0, 3000, 500, 10000);
            double depth2 = rangeDialog.getFieldDouble(1, 500, 100, 2000);
            double depth3 = rangeDialog.getFieldDouble(2, 100 + depth1, 50 + depth1, 30000);
            // The exponent is the gap between the third and first depths divided by the second;
            // for example, 3000, 500 and 3100 give (3100 − 3000) / 500 = 0.2.
            double exponent = (depth3 - depth1) / (depth2);

            LogColumn processor = new LogColumn();
            processor.exponent = exponent;
            processor.depth = depth1;

            ITraceTable table = RefractionHelper.getInstance().getProject().traceTable();
            processor.scan(table, this);

            setCursor(Cursor.getDefaultCursor());
            progressBar.setValue(0);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            RefractionHelper helper = RefractionHelper.getInstance();
            if (event.getSource() == allColumnsRadio || event.getSource() == presetColumnsRadio)
            {
                refreshColumns();
            }
            else if (event.getSource() == rangeButton)
            {
                configureRanges();
            }
            else if (event.getSource() == addColumnButton)
            {
                // Refuses to open the add-column dialog when the table reports that it would need
                // more memory for a new float column.
                if (helper.getProject().traceTable().needToExpandTableMemory(DataType.Float))
                {
                    JOptionPane.showMessageDialog(null, STRINGS[41], STRINGS[44], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                pickCalculator.showDialog();
                if (pickCalculator.accepted)
                {
                    refreshColumns();
                    // Other listeners learn about the new column only when the column-name dialog
                    // was accepted.
                    Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
                }

                return;
            }
            else if (event.getSource() == enableRangeCheck)
            {
                rangeCombo.setEnabled(enableRangeCheck.isSelected());
            }
            else if (event.getSource() == runButton)
            {
                ITraceTable table = RefractionHelper.getInstance().getProject().traceTable();
                String xColumn = xColumnList.getSelectedString();
                String yColumn = yColumnList.getSelectedString();
                // The run is refused when the Y column matches, ignoring case, any of six reserved
                // names.
                boolean isInvalid = yColumn.equalsIgnoreCase(STRINGS[57]) || yColumn.equalsIgnoreCase(STRINGS[3]) || yColumn.equalsIgnoreCase(STRINGS[22]) || yColumn.equalsIgnoreCase(STRINGS[36]) || yColumn.equalsIgnoreCase(STRINGS[40]) || yColumn.equalsIgnoreCase(STRINGS[18]);
                if (isInvalid)
                {
                    JOptionPane.showMessageDialog(null, STRINGS[16], STRINGS[35], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                int result = JOptionPane.showConfirmDialog(this, STRINGS[12] + yColumn + "", STRINGS[9], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                if (result != JOptionPane.OK_OPTION)
                {
                    return;
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                int layCount = rangeCombo.getSelectedIndex();

                // -1e30 acts as no lower bound in practice; ticking the zero-start box raises it
                // to 0.
                float minCross = -1e30f;
                if (zeroStartCheck.isSelected())
                {
                    minCross = 0.0f;
                }

                ConditionalTraceWriter writer = new ConditionalTraceWriter(table, xColumn, yColumn, enableRangeCheck.isSelected(), layCount, reverseCheck.isSelected(), -1.0f, minCross);
                writer.applyOffset = outputCheck.isSelected();
                // An empty or unparsable offset becomes 0, and the value is confined to
                // −20000…20000.
                writer.offset = (float) Tools_Widget.extractDouble(offsetField, 0.0, -20000, 20000);
                writer.checkMidpointPolygon = optionsPanel.isThirdOptionSelected();
                writer.checkReceiverPolygon = optionsPanel.isSecondOptionSelected();
                writer.checkShotPolygon = optionsPanel.isFirstOptionSelected();

                // Type index 0 adds no condition, and indices 1 to 3 each add a different
                // condition kind on the row's chosen column. Empty min and max fields both read as
                // 0.
                for (FilterRow row : filterRows)
                {
                    double min = Tools_Widget.extractDouble(row.minField, 0.0, -1e20, 1e20);
                    double max = Tools_Widget.extractDouble(row.maxField, 0.0, -1e20, 1e20);
                    // Each bound is widened by 1e-8, so values sitting exactly on min or max still
                    // count as inside despite floating-point rounding.
                    double tweak = 1e-8;
                    if (row.typeCombo.getSelectedIndex() == 1)
                    {
                        writer.addCondition(STRINGS[43], row.columnList.getSelectedString(), min - tweak, max + tweak);
                    }
                    if (row.typeCombo.getSelectedIndex() == 2)
                    {
                        writer.addCondition(STRINGS[42], row.columnList.getSelectedString(), min - tweak, max + tweak);
                    }
                    if (row.typeCombo.getSelectedIndex() == 3)
                    {
                        writer.addCondition(STRINGS[15], row.columnList.getSelectedString(), min - tweak, max + tweak);
                    }
                }
                long start = System.currentTimeMillis();
                writer.scan(table, this);
                long duration = System.currentTimeMillis() - start;
                double seconds = 0.001 * duration;
                double minutes = seconds / 60.0;
                // Computes rows per minute, with 1e-5 added so an instant scan cannot divide by
                // zero, and then scales by 1e-6. For example, 2,000,000 rows in 30 s is 0.5 min,
                // about 4,000,000 per minute, printed as roughly 4.0.
                double timePerMillionTraces = table.rowCount() / (1e-5 + minutes);
                double timePerBillionTraces = 1e-6 * timePerMillionTraces;

                System.out.println(STRINGS[29] + Double.toString(timePerBillionTraces) + STRINGS[48]);
                // Decides whether closing the dialog will trigger pick processing; any other Y
                // column clears the flag.
                canStop = yColumn.equalsIgnoreCase(STRINGS[28]);

                setCursor(Cursor.getDefaultCursor());
                progressBar.setValue(0);
                JOptionPane.showMessageDialog(null, STRINGS[20] + xColumn + STRINGS[39] + yColumn, STRINGS[23], JOptionPane.ERROR_MESSAGE);

                finished = true;
                return;
            }
            else if (event.getSource() == closeButton)
            {
                // Pick processing runs at most once per qualifying run, because the flag is
                // cleared right after.
                if (canStop)
                {
                    RefractionManager.getInstance().processPicks();
                }
                canStop = false;

                dispose();
            }
        }
        catch (Exception e)
        {
            // Restores the cursor so a failed run does not leave the wait cursor showing.
            setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(e);
        }
    }

    /**
     * One filter line of the dialog. The type combo's selected index chooses both the list of
     * column names offered and, at run time, which condition kind is added.
     */
    protected class FilterRow implements ItemListener
    {
        public JComboBox<String> typeCombo = new JComboBox<String>();
        public ComboStringListWrapper columnList = new ComboStringListWrapper();
        public JTextField minField = new JTextField("");
        public JTextField maxField = new JTextField("");
        private static final String[] ITEM_STRINGS;

        // Decodes the condition names, stored as two encoded parts.
        static
        {
            // Uses the same two-part chunk scheme as the dialog's table, with different keys and
            // start lengths, and yields four condition names.
            String[] decoded = new String[4];
            int count = 0;
            String data = "";
            int length = "".length();
            int chunkLength = 10;
            int key = 82;
            boolean lastPart = false;
            int pos = -1;
            if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            while (true)
            {
                pos++;
                decoded[count++] = decodeItem(data.substring(pos, pos + chunkLength), key);
                pos += chunkLength;
                if (pos < length)
                {
                    chunkLength = data.charAt(pos);
                    continue;
                }
                if (lastPart)
                {
                    break;
                }
                data = "";
                length = "".length();
                chunkLength = 5;
                key = 44;
                pos = -1;
                lastPart = true;
            }
            ITEM_STRINGS = decoded;
        }

        /**
         * Like decode but with its own seven-value mask cycle; for example, with key 82 the
         * character at index 0 is XORed with 82 ^ 74 = 24.
         */
        private static String decodeItem(String chunk, int key)
        {
            char[] chars = chunk.toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 51;
                    break;
                case 2:
                    mask = 26;
                    break;
                case 3:
                    mask = 45;
                    break;
                case 4:
                    mask = 110;
                    break;
                case 5:
                    mask = 125;
                    break;
                default:
                    mask = 112;
                    break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            return new String(chars).intern();
        }

        public FilterRow()
        {
            try
            {
                // The entries are added in order 0, 2, 1, 3, so combo index 1 shows
                // ITEM_STRINGS[2] and index 2 shows ITEM_STRINGS[1]. The index checks elsewhere
                // rely on combo positions, not on ITEM_STRINGS positions.
                typeCombo.addItem(ITEM_STRINGS[0]);
                typeCombo.addItem(ITEM_STRINGS[2]);
                typeCombo.addItem(ITEM_STRINGS[1]);
                typeCombo.addItem(ITEM_STRINGS[3]);
                typeCombo.addItemListener(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void itemStateChanged(ItemEvent event)
        {
            try
            {
                refreshItems();
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

        /**
         * Index 0 shows filteredColumns, 1 all columns plus the leading extra entry, 2 the saved
         * names and 3 the named columns. The lists are the ones stored by the latest
         * refreshColumns call.
         */
        public void refreshItems()
        {
            try
            {
                if (typeCombo.getSelectedIndex() == 0)
                {
                    columnList.setStringArray(filteredColumns);
                }
                if (typeCombo.getSelectedIndex() == 1)
                {
                    columnList.setStringArray(columnsWithBlank);
                }
                if (typeCombo.getSelectedIndex() == 2)
                {
                    columnList.setStringArray(savedNames);
                }
                if (typeCombo.getSelectedIndex() == 3)
                {
                    columnList.setStringArray(namedColumns);
                }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

    }
}
