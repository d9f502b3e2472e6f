/*
 * A modal dialog that moves one Float column of the project's trace table to or from a text file.
 * The constructor fills the column list with the table's Float columns. actionPerformed handles
 * Browse, OK and Cancel, and on OK calls the static exportPicks or importPicks with the kind and
 * header flag fixed when the dialog was built. Both methods find a trace's key columns through
 * keyColumns, which throws when any of them is missing. After an import, a PicksChanged message
 * names the column that changed.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Pick files: exports a pick column of the trace table to a text file, or imports one into it. Each line
 * holds the keys of a trace (which ones, the {@link PickKind} says) and its pick time, separated by
 * blanks or commas; with a header the file's first line names the columns. On import a line's pick goes
 * to every trace whose keys match.
 */
public class PickDialog2 extends JDialog implements ActionListener
{
    /** The keys that name a trace in a pick file */
    public enum PickKind
    {
        /**
         * Each constant lists the trace table column names that make up a trace's key, in the
         * order they are written to and read from a line.
         */
        Coords(Segy_Dictionary.SOURCE_X, Segy_Dictionary.SOURCE_Y, Segy_Dictionary.GROUP_X, Segy_Dictionary.GROUP_Y),
        FFID(Segy_Dictionary.FIELD_RECORD, Segy_Dictionary.TRACE_NUMBER),
        FFIDPointNumber(Segy_Dictionary.FIELD_RECORD, PickDialog2.RECEIVER_POINT),
        CombinedLinePoint(PickDialog2.SOURCE_STATION, PickDialog2.RECEIVER_STATION),
        LinePoint(PickDialog2.SOURCE_LINE, Segy_Dictionary.SHOT_POINT, PickDialog2.RECEIVER_LINE, PickDialog2.RECEIVER_POINT);

        public final String[] keys;

        PickKind(String... keys) { this.keys = keys; }
    }

    /**
     * Key column names used by some kinds; the trace table must have columns of exactly these
     * names for those kinds to work.
     */
    public static final String SOURCE_LINE = "SOURCE_LINE";
    public static final String RECEIVER_LINE = "RECEIVER_LINE";
    public static final String RECEIVER_POINT = "RECEIVER_POINT";
    public static final String SOURCE_STATION = "SOURCE_STATION";
    public static final String RECEIVER_STATION = "RECEIVER_STATION";

    protected final boolean importMode;
    protected final PickKind kind;
    protected final boolean header;

    protected JTextField fileField = new JTextField(30);
    protected JButton browseButton = new JButton("...");
    protected JComboBox<String> columnCombo = new JComboBox<String>();
    protected JButton okButton = new JButton("OK");
    protected JButton cancelButton = new JButton("Cancel");

    public PickDialog2(boolean importMode, PickKind kind, boolean header)
    {
        this.importMode = importMode;
        this.kind = kind;
        this.header = header;
        try
        {
            getContentPane().setLayout(new BorderLayout());
            GridLayoutWidget grid = new GridLayoutWidget(3, null);
            grid.addSimple(0, new JLabel("File"), fileField);
            grid.addSimple(1, new JLabel(""), browseButton);
            grid.addSimple(2, new JLabel("Pick column"), columnCombo);
            // The list is editable only on import, so a new column name can be typed.
            columnCombo.setEditable(importMode);
            ITraceTable table = table();
            // With no project table the list stays empty.
            if (table != null)
            {
                for (int c = 0; c < table.column_count(); c++)
                    if (table.column_type(c) == DataType.Float) columnCombo.addItem(table.column_name(c));
            }
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addStretch(10);
            buttons.addComponent(cancelButton, 0);
            buttons.addComponent(okButton, 0);
            browseButton.addActionListener(this);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            getContentPane().add(grid, BorderLayout.CENTER);
            getContentPane().add(buttons, BorderLayout.SOUTH);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setTitle((importMode ? "Import picks: " : "Export picks: ") + kind);
            pack();
            setLocationRelativeTo(null);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected static ITraceTable table()
    {
        RefractionHelper helper = RefractionHelper.getInstance();
        // Null when there is no helper or it holds no trace data.
        return helper == null || helper.getTraceData() == null ? null : helper.getTraceData().traceTable();
    }

    /** Shows the dialog; it runs the export or import when the user confirms */
    public void open()
    {
        // The dialog is application-modal, so this call blocks until the dialog is disposed.
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == browseButton)
            {
                // On import this opens a file to read; on export it asks for a file to save, with
                // a .txt extension. When the chooser returns null, the field keeps its text.
                String name = importMode ? Tools_Chooser.getFileName() : Tools_Chooser.getSaveFileName(".txt");
                if (name != null) fileField.setText(name);
                return;
            }
            if (e.getSource() == okButton)
            {
                Object column = columnCombo.getSelectedItem();
                String path = fileField.getText().trim();
                // Without a column or a path, OK returns without closing, so the user can still
                // fill them in.
                if (column == null || path.isEmpty()) return;
                long count = importMode ? importPicks(table(), kind, column.toString(), path, header)
                                   : exportPicks(table(), kind, column.toString(), path, header);
                if (importMode) Messenger.broadcast(Messenger.Message.PicksChanged, this, column.toString());
                JOptionPane.showMessageDialog(this, count + " traces", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
            // Reached after the OK work and on Cancel. An exception skips it, so the dialog stays
            // open behind the error message.
            dispose();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Writes the keys and pick of every trace; returns the number of lines written */
    public static long exportPicks(ITraceTable table, PickKind kind, String pickColumn, String path, boolean header) throws Exception
    {
        int[] keys = keyColumns(table, kind);
        int pick = table.column_indexOfColumn(pickColumn);
        long rows = table.rowCount();
        try (PrintWriter out = new PrintWriter(new FileWriter(path)))
        {
            // The header line holds the kind's key names and then the pick column name, separated
            // by blanks.
            if (header) out.println(String.join(" ", kind.keys) + " " + pickColumn);
            for (long row = 0; row < rows; row++)
            {
                StringBuilder line = new StringBuilder();
                // Each key value is followed by one blank, and the pick comes last, so a line
                // always has keys + 1 fields.
                for (int k : keys) line.append(table.getString(row, k)).append(' ');
                line.append(table.getFloat(row, pick));
                out.println(line);
            }
        }
        // The count is the number of traces written; the header line is not included.
        return rows;
    }

    /** Reads a pick file into the pick column (added when missing); returns the number of traces picked */
    public static long importPicks(ITraceTable table, PickKind kind, String pickColumn, String path, boolean header) throws Exception
    {
        int[] keys = keyColumns(table, kind);
        HashMap<String, Float> picks = new HashMap<String, Float>();
        try (BufferedReader in = new BufferedReader(new FileReader(path)))
        {
            String line;
            boolean first = true;
            while ((line = in.readLine()) != null)
            {
                // Only the first line is skipped, and only when the file has a header.
                if (first && header) { first = false; continue; }
                first = false;
                // Trimming first keeps leading blanks from producing an empty first field; any run
                // of blanks, commas or semicolons separates fields.
                String[] parts = line.trim().split("[\\s,;]+");
                // Lines with too few fields are skipped, and fields after the pick are ignored.
                if (parts.length < keys.length + 1) continue;
                StringBuilder key = new StringBuilder();
                try
                {
                    // Each normalized key is followed by '|', so the FFID values 100 and 3 give
                    // the key "1000|30|".
                    for (int k = 0; k < keys.length; k++) key.append(normalize(parts[k])).append('|');
                    // A later line with the same key replaces the earlier pick. A key or pick that
                    // is not a number drops the whole line through the catch below.
                    picks.put(key.toString(), Float.parseFloat(parts[keys.length]));
                }
                catch (NumberFormatException ignored) { }
            }
        }
        // Rows with no matching pick keep whatever value this column already holds.
        int pick = table.column_append(pickColumn, DataType.Float);
        long picked = 0;
        for (long row = 0; row < table.rowCount(); row++)
        {
            StringBuilder key = new StringBuilder();
            // Table keys pass through the same normalize as file keys, so the text "100" in the
            // file matches a table value of 100.0.
            for (int k : keys) key.append(normalize(table.getString(row, k))).append('|');
            Float value = picks.get(key.toString());
            if (value == null) continue;
            table.putFloat(row, pick, value);
            // Several traces can share one key, so one file line can set many traces.
            picked++;
        }
        // This runs once, after all the rows are written.
        table.saveCurrentSection();
        return picked;
    }

    /** A key value as a number rounded to a tenth, so 100, 100.0 and 100.04 match */
    protected static String normalize(String value)
    {
        // Values are scaled by ten and then rounded, so 100.06 gives 1001 and no longer matches
        // 100, which gives 1000.
        return String.valueOf(Math.round(Double.parseDouble(value.trim()) * 10.0));
    }

    protected static int[] keyColumns(ITraceTable table, PickKind kind) throws Exception
    {
        int[] columns = new int[kind.keys.length];
        for (int k = 0; k < columns.length; k++)
        {
            // Checking first gives a clear error that names the missing column.
            if (!table.column_exists(kind.keys[k])) throw new Exception("The trace table has no column " + kind.keys[k]);
            columns[k] = table.column_indexOfColumn(kind.keys[k]);
        }
        return columns;
    }
}
