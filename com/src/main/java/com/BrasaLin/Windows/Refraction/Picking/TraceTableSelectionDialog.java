/*
 * A modal Swing dialog that lets the user pick a column of the active project's trace table and
 * run a RangeFlagColumn scan that writes into it. The useRange flag fixed at construction decides
 * the layout: range mode shows only lower and upper range fields, while the other mode shows a
 * radio pair that switches the column list, an option check box, a CheckBoxGroupWidget and four
 * filter rows. showDialog fills the column lists and then blocks while the modal dialog is
 * visible. The Run button checks the column against six reserved names and asks for confirmation
 * before building the RangeFlagColumn from the widgets and scanning with this dialog as the
 * progress monitor. Exceptions are passed to ExceptionMonitor rather than rethrown.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.RangeFlagColumn;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.CheckBoxGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TraceTableSelectionDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor {

    /**
     * Read through s(int) by every outer-class label and name; the static block fills it before
     * any instance field initialiser calls s.
     */
    private static final String[] STRINGS = new String[38];
    /**
     * Read only by ColumnFilterRow's own s(int), which shadows the outer one inside that class.
     */
    private static final String[] ROW_STRINGS = new String[8];

    static {
        // Each table is filled by two decodePart calls; the index returned by the first becomes
        // the start of the second, so the two parts land in consecutive slots.
        int next = decodePart(STRINGS, 0, "", 30, 32, false);
        decodePart(STRINGS, next, "", 31, 19, false);
        next = decodePart(ROW_STRINGS, 0, "", 4, 101, true);
        decodePart(ROW_STRINGS, next, "", 5, 54, true);
    }

    /**
     * Filled only when rangeMode is false; in range mode every loop over it does nothing, so no
     * filter criteria reach the scan.
     */
    protected ArrayList<TraceTableSelectionDialog.ColumnFilterRow> rows = new ArrayList<ColumnFilterRow>();
    protected JButton runButton = new JButton(s(16));
    protected JButton cancelButton = new JButton(s(29));
    protected JRadioButton radioAlternate = new JRadioButton(s(3));
    protected JRadioButton radioDefault = new JRadioButton(s(34));
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
    protected CheckBoxGroupWidget optionsPanel = new CheckBoxGroupWidget();
    protected JCheckBox optionCheckBox = new JCheckBox(s(12));
    protected JTextField lowerField = new JTextField("");
    protected JTextField upperField = new JTextField(s(1));
    protected JProgressBar progressBar = new JProgressBar();

    /**
     * showDialog sets this to false, and only a scan that returns without throwing sets it to
     * true; Cancel, closing the window or a failed scan leave it false.
     */
    public boolean finished = false;
    protected boolean rangeMode;

    public TraceTableSelectionDialog(boolean useRange) {
        try {
            this.rangeMode = useRange;
            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget vb = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget g = vb.createGridLayoutWidget(3, s(14), 0);
            g.addSimple(0, new JLabel(s(9)), this.columnCombo);
            // The combo has no items yet at this point; its list is set later by loadColumns in
            // showDialog.
            this.columnCombo.setPreferredSelected(s(37));
            if (!this.rangeMode) {
                LinearLayoutWidget radioBox = vb.createVertical(3, s(6), 0);
                this.radioGroup.add(this.radioDefault);
                this.radioGroup.add(this.radioAlternate);
                this.radioDefault.addActionListener(this);
                this.radioAlternate.addActionListener(this);
                radioBox.addComponent(this.radioDefault, 0);
                radioBox.addComponent(this.radioAlternate, 0);
                // In range mode the radio buttons are never selected, so loadColumns takes its
                // all-columns branch.
                this.radioDefault.setSelected(true);
            }
            if (this.rangeMode) {
                g = vb.createGridLayoutWidget(3, s(27), 0);
                g.addSimple(0, new JLabel(s(28)), this.lowerField);
                g.addSimple(1, new JLabel(s(22)), this.upperField);
            }
            if (!this.rangeMode) {
                LinearLayoutWidget optionPanelBox = vb.createVertical(3, s(7), 0);
                optionPanelBox.addComponent(this.optionCheckBox, 0);
                vb.addComponent(this.optionsPanel, 0);
                g = vb.createGridLayoutWidget(2, s(4), 0);
                int yg = 0;
                JLabel titleLabel = new JLabel(s(11));
                titleLabel.setForeground(Color.blue);
                g.addComponent(titleLabel, yg, 0, 1.0, 1.0, 1, 5);
                ++yg;
                g.addComponent(new JLabel(s(35)), yg, 0, 1.0, 1.0);
                g.addComponent(new JLabel(s(10)), yg, 1, 1.0, 1.0);
                g.addComponent(new JLabel(s(13)), yg, 2, 1.0, 21.0);
                g.addComponent(new JLabel(s(17)), yg, 3, 1.0, 1.0);
                g.addComponent(new JLabel(s(5)), yg, 4, 1.0, 1.0);
                ++yg;
                // Each row's type combo reports to itemStateChanged, which refills the column
                // lists of all rows and not just the row that changed.
                for (int row = 0; row < 4; ++row) {
                    ColumnFilterRow cfr = new ColumnFilterRow();
                    g.addComponent(cfr.enabledBox, yg, 0, 1.0, 1.0);
                    g.addComponent(cfr.typeCombo, yg, 1, 1.0, 1.0);
                    g.addComponent(cfr.columnCombo, yg, 2, 1.0, 21.0);
                    g.addComponent(cfr.lowerField, yg, 3, 1.0, 1.0);
                    g.addComponent(cfr.upperField, yg, 4, 1.0, 1.0);
                    cfr.typeCombo.addItemListener(this);
                    ++yg;
                    this.rows.add(cfr);
                }
            }
            // A maximum of 1000 lets setPercentDone show tenths of a percent.
            this.progressBar.setMaximum(1000);
            vb.addComponent(this.progressBar, 0);
            vb.addStretch(10);
            LinearLayoutWidget hb = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            hb.addComponent(this.runButton, 0);
            hb.addComponent(this.cancelButton, 0);
            this.runButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            hb.addStretch(10);
            this.getContentPane().add(vb, s(30));
            this.getContentPane().add(hb, s(19));
            // With application modality, setVisible(true) in showDialog does not return until the
            // dialog is hidden or disposed.
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // 1 is WindowConstants.HIDE_ON_CLOSE, so closing the window hides the dialog and it
            // can be shown again; only Cancel disposes it.
            this.setDefaultCloseOperation(1);
            this.pack();
            this.setSize(this.getSize().width + 300, this.getSize().height);
            this.setTitle(s(21));
            this.setLocationRelativeTo(null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void setPercentDone(double percentDone) {
        try {
            // Clamps to the range 0 to 99.99. For example, 45.67 becomes 456, 150 becomes 999 and
            // -3 becomes 0, so the bar never reaches its maximum during a scan.
            percentDone = Math.max(percentDone, 0.0);
            percentDone = Math.min(percentDone, 99.99);
            this.progressBar.setValue((int) (10.0 * percentDone));
            // The scan runs inside actionPerformed on the event thread, so queued repaints would
            // wait until it ended; painting the region at once keeps the bar moving.
            this.progressBar.paintImmediately(0, 0, 500, 30);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Messages from the scanner are dropped; only the percentage is shown.
     */
    public void setMessage(String message) {
    }

    /**
     * Returns null on failure; callers that use the result right away then throw, and their own
     * catch reports it.
     */
    protected DatabaseConnection getConnection() {
        try {
            return RefractionHelper.getInstance().getDatabaseConnection();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected void refreshColumnLists() {
        try {
            // Both lists are queried each time any type combo changes.
            ArrayList<String> floatCols = this.getConnection().listColumns(s(8));
            ArrayList<String> integerCols = this.getConnection().listColumns(s(15));
            ArrayList<String> columns = new ArrayList<String>();
            columns.add(s(33));
            for (ColumnFilterRow row : this.rows) {
                // Type index 0 gets the integer list, 1 the float list and anything else the
                // one-entry list. This is the same order that getSelectedType maps.
                if (row.typeCombo.getSelectedIndex() == 0) {
                    row.columnCombo.setStringArray(integerCols);
                    continue;
                }
                if (row.typeCombo.getSelectedIndex() == 1) {
                    row.columnCombo.setStringArray(floatCols);
                    continue;
                }
                row.columnCombo.setStringArray(columns);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        try {
            this.refreshColumnLists();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadColumns() {
        try {
            ITraceTable wellInfo = RefractionHelper.getInstance().getActiveProject().traceTable();
            ArrayList<String> columns = null;
            // The default radio asks the trace table for columns filtered by a name argument; the
            // alternate radio, or range mode, lists every column.
            if (this.radioDefault.isSelected()) {
                columns = wellInfo.columns(s(18));
            } else {
                columns = wellInfo.columns();
            }
            this.columnCombo.setStringArray(columns);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The order matters: the reset and list loading must happen before setVisible, because the
     * modal setVisible blocks until the dialog closes.
     */
    public void showDialog() {
        try {
            this.finished = false;
            this.loadColumns();
            this.optionsPanel.updateEnabledState();
            this.refreshColumnLists();
            this.progressBar.setValue(0);
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean isSelectionValid() {
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Switching the radio only reloads the main column list and does not run anything.
            if (event.getSource() == this.radioAlternate || event.getSource() == this.radioDefault) {
                this.loadColumns();
                return;
            }
            if (event.getSource() == this.runButton) {
                ITraceTable wellInfo = RefractionHelper.getInstance().getActiveProject().traceTable();
                String rowFlagColumn = this.columnCombo.getSelectedString();
                // ok is true when the chosen column matches one of six names case-insensitively;
                // such a column is refused with an error dialog (message type 0) and no scan runs.
                boolean ok = rowFlagColumn.equalsIgnoreCase(s(26)) || rowFlagColumn.equalsIgnoreCase(s(24)) || rowFlagColumn.equalsIgnoreCase(s(32)) || rowFlagColumn.equalsIgnoreCase(s(31)) || rowFlagColumn.equalsIgnoreCase(s(25)) || rowFlagColumn.equalsIgnoreCase(s(20));
                if (ok) {
                    JOptionPane.showMessageDialog(null, s(36), s(23), 0);
                    return;
                }
                StringBuilder builder = new StringBuilder();
                // Uses OK_CANCEL_OPTION with a warning icon; only OK (0) goes on, while Cancel or
                // closing the prompt (-1) returns.
                int choice = JOptionPane.showConfirmDialog(this, builder.append(s(0)).append(rowFlagColumn).append("").toString(), s(2), 2, 2, null);
                if (choice != 0) {
                    return;
                }
                // 3 is the wait cursor; it is restored both after the scan and in the catch block.
                this.setCursor(Cursor.getPredefinedCursor(3));
                RangeFlagColumn rfs = new RangeFlagColumn();
                rfs.outputValue = -9999.0f;
                // The target column is found by the name shown in the combo.
                rfs.columnIndex = wellInfo.column_indexOfColumn(rowFlagColumn);
                rfs.rangeEnabled = this.rangeMode;
                // Read in either mode but enabled only through rangeEnabled; the text is parsed
                // with 0.0 and 20000.0 as the values passed for lower and upper, and 0.0 and
                // 40000.0 as the bounds passed.
                rfs.rangeMin = Tools_Widget.extractDouble(this.lowerField, 0.0, 0.0, 40000.0);
                rfs.rangeMax = Tools_Widget.extractDouble(this.upperField, 20000.0, 0.0, 40000.0);
                // The options map in order: first to the shot polygon, second to the receiver
                // polygon and third to the midpoint polygon.
                rfs.checkMidpointPolygon = this.optionsPanel.isThirdOptionSelected();
                rfs.checkReceiverPolygon = this.optionsPanel.isSecondOptionSelected();
                rfs.checkShotPolygon = this.optionsPanel.isFirstOptionSelected();
                rfs.rangeCheckNeeded = this.optionCheckBox.isSelected();
                // Unchecked rows are skipped; checked rows add criteria in row order.
                for (ColumnFilterRow cfr : this.rows) {
                    if (!cfr.enabledBox.isSelected()) continue;
                    rfs.addCriterion(cfr.getSelectedType(), cfr.getSelectedColumn(), cfr.getLowerBound(), cfr.getUpperBound());
                }
                // Runs synchronously and passes this dialog as the ITraceTableScannerMonitor; the
                // dialog stays open afterwards.
                rfs.scan(wellInfo, this);
                this.setCursor(Cursor.getDefaultCursor());
                this.progressBar.setValue(0);
                this.finished = true;
            } else if (event.getSource() == this.cancelButton) {
                this.dispose();
                return;
            }
        } catch (Exception e) {
            // On any failure the cursor is restored and finished stays false.
            this.setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(e);
        }
    }

    private static String s(int index) {
        return STRINGS[index];
    }

    // Strings are stored XOR-masked in chunks, each later chunk prefixed by its length.
    private static int decodePart(String[] table, int start, String data, int firstLength, int partKey, boolean rowMasks) {
        // The first chunk is firstLength chars long. Each char is XORed with partKey ^ mask(k % 7)
        // and the result is interned into the next slot. The char after a chunk gives the length
        // of the next one, and the next free index is returned when the data runs out. Empty data
        // fills the whole table instead and returns start unchanged.
        int index = start;
        int pos = 0;
        int length = firstLength;
        if (data.isEmpty()) { java.util.Arrays.fill(table, ""); return start; } else
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (partKey ^ mask(k % 7, rowMasks)));
            }
            table[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return index;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

    /**
     * Positions are k % 7, so 0 to 6; the default case covers 6. rowMasks chooses between the two
     * seven-value tables.
     */
    private static int mask(int position, boolean rowMasks) {
        if (rowMasks) {
            switch (position) {
                case 0:
                    return 53;
                case 1:
                    return 89;
                case 2:
                    return 121;
                case 3:
                    return 18;
                case 4:
                    return 93;
                case 5:
                    return 11;
                default:
                    return 9;
            }
        }
        switch (position) {
            case 0:
                return 9;
            case 1:
                return 91;
            case 2:
                return 58;
            case 3:
                return 41;
            case 4:
                return 55;
            case 5:
                return 33;
            default:
                return 7;
        }
    }

    /**
     * One filter line of the grid: an enable box, a type combo, a column combo and lower and upper
     * bounds that are passed to addCriterion when the box is checked.
     */
    protected class ColumnFilterRow {
        public JCheckBox enabledBox = new JCheckBox(s(3));
        public JComboBox<String> typeCombo = new JComboBox<String>();
        public ComboStringListWrapper columnCombo = new ComboStringListWrapper();
        public JTextField lowerField = new JTextField("");
        public JTextField upperField = new JTextField(s(2));

        public ColumnFilterRow() {
            // The three type entries are in the index order that refreshColumnLists and
            // getSelectedType rely on.
            this.typeCombo.addItem(s(0));
            this.typeCombo.addItem(s(4));
            this.typeCombo.addItem(s(6));
            this.typeCombo.setSelectedIndex(0);
        }

        /**
         * Both bounds pass 0.0 and the limits ±1e30 to extractDouble.
         */
        public double getLowerBound() {
            return Tools_Widget.extractDouble(this.lowerField, 0.0, -1.0E30, 1.0E30);
        }

        public double getUpperBound() {
            return Tools_Widget.extractDouble(this.upperField, 0.0, -1.0E30, 1.0E30);
        }

        /**
         * Returns null on failure, and that null is passed on to addCriterion.
         */
        public String getSelectedColumn() {
            try {
                return this.columnCombo.getSelectedString();
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return null;
            }
        }

        /**
         * Index 2, or -1 when nothing is selected, falls through to the last type.
         */
        public String getSelectedType() {
            if (this.typeCombo.getSelectedIndex() == 0) {
                return s(7);
            }
            if (this.typeCombo.getSelectedIndex() == 1) {
                return s(5);
            }
            return s(1);
        }

        /**
         * Shadows the outer s, so this class's field initialisers and methods read ROW_STRINGS and
         * not STRINGS.
         */
        private String s(int index) {
            return ROW_STRINGS[index];
        }
    }

}
