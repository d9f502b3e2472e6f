/*
 * Lists a SEG-Y file's summary in a read-only two-column table and, when not compact, its textual
 * header in a monospaced text area below the table. The constructor builds the views, registers
 * the panel with the Segy object's listener controller and fills both views once through refresh.
 * Later broadcasts whose source is that same Segy object call refresh again. refresh empties both
 * views before refilling them, so repeated calls never pile up rows or text.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Font;
import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/**
 * The description of a SEG-Y file: its name, size, traces, samples and sample interval, the header
 * fields that the dictionary reads and, unless compact, its textual header. It follows the file: a
 * change of the Segy object shows the new file.
 */
public class HeaderTextPanel extends LinearLayoutWidget implements GenericObjectListener.Listener
{
    protected final Segy segy;
    protected final Segy_Dictionary dictionary;
    protected final boolean compact;
    /**
     * Every cell refuses editing, so the summary is display-only; each row is an Item/Value pair
     * that refresh adds.
     */
    protected final DefaultTableModel summary = new DefaultTableModel(new Object[] { "Item", "Value" }, 0)
    {
        @Override public boolean isCellEditable(int row, int column) { return false; }
    };
    /**
     * Created even in compact mode, where it is never added to the layout; refresh still clears it
     * on each call.
     */
    protected final JTextArea textHeader = new JTextArea(12, 80);

    public HeaderTextPanel(Segy segy, Segy_Dictionary dictionary, boolean compact)
    {
        super(Direction.Vertical, 3, null);
        this.segy = segy;
        this.dictionary = dictionary;
        this.compact = compact;
        try
        {
            addComponent(new JScrollPane(new JTable(summary)), 10);
            if (!compact)
            {
                textHeader.setEditable(false);
                textHeader.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
                addComponent(new JScrollPane(textHeader), 10);
            }
            // Registering is what makes handleGenericObjectListener run when the Segy object
            // broadcasts a change.
            if (segy != null) segy.getListenerController().addListener(this);
            refresh();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Shows the file of the Segy object again */
    public void refresh()
    {
        summary.setRowCount(0);
        textHeader.setText("");
        // A null Segy or a file it cannot read gives a single File row (empty for null, otherwise
        // the name with a note) and nothing else.
        if (segy == null || !segy.isFileOK())
        {
            summary.addRow(new Object[] { "File", segy == null ? "" : segy.fileName() + " (not a SEG-Y file)" });
            return;
        }
        summary.addRow(new Object[] { "File", segy.fileName() });
        // Read from disk each time, so it reflects the file as it is now; File.length returns 0
        // for a path that does not exist.
        summary.addRow(new Object[] { "Size (bytes)", new File(segy.fileName()).length() });
        summary.addRow(new Object[] { "Traces", segy.traceCount() });
        summary.addRow(new Object[] { "Samples per trace", segy.samplesPerTrace() });
        summary.addRow(new Object[] { "Sample interval", segy.sampleInterval() });
        if (dictionary != null)
            for (String name : dictionary.columns(Segy_Dictionary.TABLE_NAME)) summary.addRow(new Object[] { "Header field", name });
        if (!compact)
        {
            try
            {
                byte[] bytes = segy.ebcdicBytes();
                StringBuilder text = new StringBuilder();
                // Cuts the header bytes into 80-byte lines, at most 40, dropping a trailing
                // partial line: 3200 bytes give 40 lines, 200 bytes give 2 lines and ignore the
                // last 40 bytes. Each line is decoded with the Cp1047 charset; any exception
                // leaves the area empty and goes to ExceptionMonitor.
                for (int line = 0; line * 80 + 80 <= bytes.length && line < 40; line++)
                    text.append(new String(bytes, 80 * line, 80, "Cp1047")).append('\n');
                textHeader.setText(text.toString());
                // Moves the caret to the start so the scroll pane shows the first line rather than
                // the end of the text.
                textHeader.setCaretPosition(0);
            }
            catch (Exception e) { ExceptionMonitor.add(e); }
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object data)
    {
        // Compares by identity, so only broadcasts from this exact Segy object trigger a refresh.
        if (source == segy) refresh();
    }
}
