package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableAnalyzer;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.RefractionSettings;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Widget that groups traces into distance bins and lets the user step through
 * them.
 */
public class PickingWidget extends LinearLayoutWidget implements ActionListener, ListSelectionListener, ITraceTableScannerMonitor {

    /** Table used to track individual bins. */
    protected BinTableModel table = new BinTableModel();

    /** Bin width. */
    protected JTextField sizeField = new JTextField(labels[0]);

    /** Checkbox to determine whether bins are split by the sign of the offset difference. */
    protected JCheckBox modeCheckBox = new JCheckBox(labels[4]);

    /** Button used to recompute bins. */
    protected JButton runButton = new JButton(labels[10]);

    /** Progress bar used while recomputing bins. */
    protected JProgressBar progressBar = new JProgressBar();

    /** Button used to advance to the next bin. */
    protected JButton nextButton = new JButton(labels[6]);

    /** Button used to advance to the previous bin. */
    protected JButton previousButton = new JButton(labels[7]);

    /** Flag set whenever we need to disable event processing. */
    protected boolean suppressEvents = true;

    /** If true, then we broadcast a message to dependents on selection change. */
    protected boolean broadcastOnSelect = false;

    /** Holds the table. */
    protected TableScrollPane tableWidget = new TableScrollPane();

    /** Traces of the selected bin. */
    protected Ensemble ensemble = new Ensemble();

    /** Listener used to broadcast changes to dependents. */
    protected GenericObjectListener listener = new GenericObjectListener();

    /**
     * Constructs a new widget.
     *
     * @param isSingleTrace
     *            If true, then add buttons to step through the bins
     * @param autoBroadcast
     *            If true, then broadcast to listeners upon selection instead of
     *            loading the ensemble
     */
    public PickingWidget(boolean isSingleTrace, boolean autoBroadcast) {
        super(Direction.Vertical, 0, null);

        try {
            // Determine if we should broadcast upon selection, or load the
            // ensemble instead
            broadcastOnSelect = autoBroadcast;

            // Create input controls
            GridLayoutWidget g = createGridLayoutWidget(0, labels[3], 0);
            int row = 0;
            g.addSimple(row++, new JLabel(labels[2]), sizeField);
            g.addSimple(row++, modeCheckBox, new JLabel(labels[11]));
            g.addSimple(row++, runButton, progressBar);
            progressBar.setMaximum(100);

            // Create navigation buttons
            if (isSingleTrace) {
                g = createGridLayoutWidget(0, labels[5], 0);
                row = 0;
                g.addSimple(row++, previousButton, nextButton);
                nextButton.addActionListener(this);
                previousButton.addActionListener(this);
            }
            runButton.addActionListener(this);

            // Create table
            tableWidget.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tableWidget.getTable().getSelectionModel()
                    .addListSelectionListener(this);
            tableWidget.getTable().setModel(table);
            addComponent(tableWidget, 10);

            // Reduce font size
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Gets the ensemble holding the traces of the selected bin.
     *
     * @return The ensemble that we hold.
     */
    public Ensemble getEnsemble() {
        return ensemble;
    }

    /**
     * Gets the event broadcasting object within this wrapper. It is notified
     * when the selection changes or when a bin has been loaded, depending on
     * the configuration during construction.
     *
     * @return The event listener that we contain.
     */
    public GenericObjectListener getListener() {
        return listener;
    }

    /**
     * React to the user clicking on a new bin. This will broadcast or call
     * refresh.
     *
     * @param e
     *            The event.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        try {
            if (suppressEvents) {
                return;
            }
            if (e.getSource() != tableWidget.getTable().getSelectionModel()) {
                return;
            }
            if (!suppressEvents) {
                if (broadcastOnSelect) {
                    listener.broadcast(this, null);
                } else {
                    refresh();
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Update the contained ensemble if broadcasting on selection is disabled,
     * preparing it for transmission to other dependents.
     */
    public void refresh() {
        try {
            if (broadcastOnSelect) {
                return;
            }
            loadSelection(ensemble, true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Loads the traces of the selected bin into an ensemble.
     *
     * @param target
     *            The ensemble to fill.
     * @param broadcast
     *            If true, then notify the listeners afterwards.
     */
    public void loadSelection(Ensemble target, boolean broadcast) {
        try {
            // Clear the target ensemble
            int selected = tableWidget.getTable().getSelectedRow();
            int total = table.data.bins.size();
            target.clearTraces(false);

            // Load all traces within the selected bin
            if ((selected >= 0) && (selected < total)) {
                PickBin i = table.data.bins.get(selected);
                RefractionHelper helper = RefractionHelper.getInstance();
                helper.ensemble_Indices(target, i.samples, i.fillCount, true);
                target.sortInt(0, labels[1], labels[8], labels[12], labels[9]);
                if (broadcast) {
                    listener.broadcast(this, null);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Updates progress during bin computation.
     *
     * @param percent
     *            The new progress value.
     */
    @Override
    public void setPercentDone(double percent) {
        try {
            progressBar.setValue((int) percent);
            progressBar.paintImmediately(0, 0, 600, 30);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Empty implementation for progress updates.
     *
     * @param text
     *            Will be ignored.
     */
    public void setMessage(String text) {
        // Do not display a message.
    }

    /**
     * Regenerate all bins according to the current bin size.
     */
    public void recompute() {
        try {
            suppressEvents = true;

            // Determine bin size
            int i = Tools_Widget.extractInteger(sizeField, 50, 1, 5000);
            table.data.useOffsets = modeCheckBox.isSelected();
            table.data.scan(this, i);

            // Reset progress bar and refresh the table
            progressBar.setValue(0);
            table.fireTableStructureChanged();
            progressBar.setValue(0);
            table.fireTableStructureChanged();
            tableWidget.getTable().setRowSelectionInterval(0, 0);

            // Re-enable selection events and load the first bin
            suppressEvents = false;
            refresh();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Advances to the next bin.
     *
     * @param sendMessage
     *            If true, then the ensemble is reloaded for the new bin.
     */
    public void selectNext(boolean sendMessage) {
        try {
            // Get the selected and max row
            int total = table.data.bins.size();
            if (total < 1) {
                return;
            }
            int i = tableWidget.getTable().getSelectedRow();
            if (i >= (total - 1)) {
                return;
            }

            // Move the selection without triggering events
            suppressEvents = true;
            tableWidget.getTable().setRowSelectionInterval(i + 1, i + 1);
            suppressEvents = false;
            if (sendMessage) {
                refresh();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Advances to the previous bin.
     *
     * @param sendMessage
     *            If true, then the ensemble is reloaded for the new bin.
     */
    public void selectPrevious(boolean sendMessage) {
        try {
            // Get the selected and max row
            int total = table.data.bins.size();
            if (total < 1) {
                return;
            }
            int i = tableWidget.getTable().getSelectedRow();
            if (i < 1) {
                return;
            }

            // Move the selection without triggering events
            suppressEvents = true;
            tableWidget.getTable().setRowSelectionInterval(i - 1, i - 1);
            suppressEvents = false;
            if (sendMessage) {
                refresh();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e
     *            The action event that occurred.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == runButton) {
                recompute();
                return;
            }
            if (e.getSource() == previousButton) {
                selectPrevious(true);
                return;
            }
            if (e.getSource() != nextButton) {
                return;
            }
            selectNext(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /** Exposes the distance bins in a table. */
    protected class BinTableModel extends AbstractTableModel {

        /** Table we are managing. */
        public PickDataTable data = new PickDataTable();

        /**
         * Returns false.
         *
         * @param rowIndex
         *            The table row.
         * @param columnIndex
         *            The table column.
         * @return Always false.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * Return column names.
         *
         * @param column
         *            The column index.
         * @return Column name.
         */
        @Override
        public String getColumnName(int column) {
            try {
                if (column == 0) {
                    return columnNames[5];
                }
                if (column == 1) {
                    return columnNames[2];
                }
                if (column == 2) {
                    return columnNames[1];
                }
                if (column == 3) {
                    return columnNames[0];
                }
                return columnNames[8];
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
            return columnNames[3];
        }

        /**
         * Gets the number of bins.
         *
         * @return The number of bins.
         */
        @Override
        public int getRowCount() {
            return data.bins.size();
        }

        /**
         * Get the number of columns.
         *
         * @return The number of columns.
         */
        @Override
        public int getColumnCount() {
            return 4;
        }

        /**
         * Gets a displayable value from a table cell.
         *
         * @param rowIndex
         *            The row of the table.
         * @param columnIndex
         *            The column of the table.
         * @return Any cell information.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            try {
                if ((rowIndex < 0) || (rowIndex >= data.bins.size())) {
                    return columnNames[10];
                }
                if (columnIndex == 0) {
                    return Integer
                            .toString((int) (0.5 + data.bins.get(rowIndex).startTime));
                }
                if (columnIndex == 1) {
                    return Integer
                            .toString((int) (0.5 + data.bins.get(rowIndex).endTime));
                }
                if (columnIndex == 2) {
                    return Integer.toString(data.bins.get(rowIndex).fillCount);
                }
                if (columnIndex == 3) {
                    if (!data.useOffsets) {
                        return columnNames[4];
                    }
                    if (data.bins.get(rowIndex).kind < 0) {
                        return columnNames[6];
                    }
                    return columnNames[9];
                }
                return columnNames[7];
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
            return columnNames[3];
        }

        /** Encoded column headers and cell texts. */
        private static final String[] columnNames;
        static {
            String[] result = new String[11];
            int index = 0;
            String data = "";
            int length = data.length();
            char chunk = '\u0004';
            int pos = -1;
            int seed = 9;
            boolean lastPart = false;
            if (data.isEmpty()) { java.util.Arrays.fill(result, ""); } else
            while (true) {
                pos++;
                char[] chars = data.substring(pos, pos + chunk).toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int key;
                    switch (k % 7) {
                    case 0:
                        key = 77;
                        break;
                    case 1:
                        key = 123;
                        break;
                    case 2:
                        key = 100;
                        break;
                    case 3:
                        key = 88;
                        break;
                    case 4:
                        key = 67;
                        break;
                    case 5:
                        key = 2;
                        break;
                    default:
                        key = 104;
                        break;
                    }
                    chars[k] = (char) (chars[k] ^ (seed ^ key));
                }
                result[index++] = new String(chars).intern();
                pos += chunk;
                if (pos < length) {
                    chunk = data.charAt(pos);
                    continue;
                }
                if (lastPart) {
                    break;
                }
                // Switch to the second encoded block
                data = "";
                length = data.length();
                chunk = '\b';
                pos = -1;
                seed = 122;
                lastPart = true;
            }
            columnNames = result;
        }
    }

    /** Single distance bin. */
    protected class PickBin {

        /** 1 normally, -1 for the bin that holds negative offset differences. */
        public int kind = 1;

        /** Number of filled samples. */
        public int fillCount = 0;

        /** Start of the distance range. */
        public double startTime;

        /** End of the distance range. */
        public double endTime;

        /** Trace indices in this bin. */
        public long[] samples;
    }

    /** Sorts all traces into distance bins. */
    protected class PickDataTable extends TraceTableAnalyzer {

        /** Bin width. */
        protected double binWidth = 100;

        /** If true, then we separate by the sign of the offset difference. */
        public boolean useOffsets = false;

        /** Bins which contain sample information. */
        public ArrayList<PickBin> bins = new ArrayList<PickBin>();

        /** Scan phase: 0 finds the range, 1 counts, 2 collects trace indices. */
        protected int phase = 0;

        /**
         * Shot positions projected onto the line direction.
         */
        protected double[] shotOffsets;

        /**
         * Receiver positions projected onto the line direction.
         */
        protected double[] receiverOffsets;

        /** Largest distance found, extended by one bin width. */
        protected double totalLength;

        /**
         * Compute projected positions over the provided line direction.
         *
         * @param direction
         *            The line direction.
         * @param table
         *            The input table.
         * @return The projected positions.
         */
        protected double[] projectTrace(double direction, Table_Abstract table) {
            try {
                // Create an output table of the correct size
                int count = table.row_count();
                double[] result = new double[count];

                // Get column indices
                int sourceColumn = table
                        .column_indexOfColumn(fieldNames[0]);
                int receiverColumn = table
                        .column_indexOfColumn(fieldNames[1]);

                // Compute scalar projection of each position to the desired
                // direction
                for (int i = 0; i < count; i++) {
                    double source = table.getDouble(i, sourceColumn);
                    double receiver = table.getDouble(i, receiverColumn);
                    result[i] = (source * Math.cos(direction))
                            + (receiver * Math.sin(direction));
                }
                return result;
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
            return null;
        }

        /**
         * Regenerate the list of distance bins.
         *
         * @param monitor
         *            Used during scan for progress updates.
         * @param i
         *            Bin width.
         */
        public void scan(ITraceTableScannerMonitor monitor, double i) {
            try {
                // Initialize bins
                bins.clear();
                binWidth = Math.max(10, i);

                // Get data source
                RefractionHelper helper = RefractionHelper.getInstance();
                ITraceTable trace = helper.getTraceSource()
                        .traceTable();
                double direction = RefractionSettings.lineAzimuth();

                // Project shot and receiver positions onto the line direction
                shotOffsets = projectTrace(direction, helper.shotTable());
                receiverOffsets = projectTrace(direction, helper.receiverTable());

                // Compute the length of this line
                phase = 0;
                totalLength = 0;
                scan(trace, monitor);
                phase++;
                totalLength += binWidth;

                // Generate all bins to populate
                int count = (int) (totalLength / binWidth);
                for (int bin = 0; bin < count; bin++) {
                    PickBin rawBin = new PickBin();
                    rawBin.startTime = bin * binWidth ;
                    rawBin.endTime = rawBin.startTime + binWidth;
                    bins.add(rawBin);

                    // Second bin of the same range for negative offset differences
                    if (useOffsets) {
                        rawBin = new PickBin();
                        rawBin.kind = -1;
                        rawBin.startTime = bin * binWidth;
                        rawBin.endTime = rawBin.startTime + binWidth;
                        bins.add(rawBin);
                    }
                }

                // Perform a count scan
                phase = 1;
                scan(trace, monitor);

                // Allocate all index lists
                for (PickBin b : bins) {
                    if (b.fillCount > 0) {
                        b.samples = new long[b.fillCount];
                    }
                    b.fillCount = 0;
                }

                // Scan over the data
                phase = 2;
                scan(trace, monitor);
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        /**
         * Called by the scan for every trace; records the maximum distance, the
         * bin counts or the trace indices, depending on the phase.
         */
        @Override
        public void processRow() throws Exception {
            try {
                // Compute the max distance
                if (phase == 0) {
                    totalLength = Math.max(totalLength, distance);
                    return;
                }

                // Find the bin of this trace
                int bin = (int) (distance / binWidth);
                PickBin rawBin = bins.get(bin);
                if (useOffsets) {
                    bin *= 2;
                    if ((receiverOffsets[receiverRow] - shotOffsets[shotRow]) < 0) {
                        bin++;
                    }
                    rawBin = bins.get(bin);
                }

                // Compute total count on fill pass
                if (phase == 1) {
                    rawBin.fillCount++;
                    return;
                }

                // Track all trace indices
                if (rawBin.fillCount < rawBin.samples.length) {
                    rawBin.samples[rawBin.fillCount++] = rowIndex;
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        /**
         * Not used by this table.
         */
        @Override
        public void finish() throws Exception {
            // Ignore this call.
        }

        /** Encoded names of the columns read by projectTrace. */
        private static final String[] fieldNames;
        static {
            String[] result = new String[2];
            int index = 0;
            String data = "";
            int length = data.length();
            char chunk = '\u0007';
            int pos = -1;
            int seed = 71;
            if (data.isEmpty()) { java.util.Arrays.fill(result, ""); } else
            while (true) {
                pos++;
                char[] chars = data.substring(pos, pos + chunk).toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int key;
                    switch (k % 7) {
                    case 0:
                        key = 121;
                        break;
                    case 1:
                        key = 121;
                        break;
                    case 2:
                        key = 113;
                        break;
                    case 3:
                        key = 83;
                        break;
                    case 4:
                        key = 52;
                        break;
                    case 5:
                        key = 19;
                        break;
                    default:
                        key = 37;
                        break;
                    }
                    chars[k] = (char) (chars[k] ^ (seed ^ key));
                }
                result[index++] = new String(chars).intern();
                pos += chunk;
                if (pos >= length) {
                    break;
                }
                chunk = data.charAt(pos);
            }
            fieldNames = result;
        }
    }

    /**
     * Encoded texts used by the widget.
     */
    private static final String[] labels;
    static {
        String[] result = new String[13];
        int index = 0;
        String data = "";
        int length = data.length();
        char chunk = '\u0003';
        int pos = -1;
        int seed = 45;
        boolean lastPart = false;
        if (data.isEmpty()) { java.util.Arrays.fill(result, ""); } else
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunk).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 7) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 71;
                    break;
                case 4:
                    key = 23;
                    break;
                case 5:
                    key = 92;
                    break;
                default:
                    key = 75;
                    break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ key));
            }
            result[index++] = new String(chars).intern();
            pos += chunk;
            if (pos < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Switch to the second encoded block
            data = "";
            length = data.length();
            chunk = '\u0003';
            pos = -1;
            seed = 23;
            lastPart = true;
        }
        labels = result;
    }
}
