package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileListWidget;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The source of an ASCII import: the files to read (a file list, the first file the one the format is
 * made from) and the format of their columns ({@link AsciiFileLoader}, edited in an {@link AsciiTable}),
 * with the file from which reading starts. Listeners hear when the files or the format change.
 */
public class PanelType implements GenericObjectListener.Listener, ChangeListener
{
    /** The list of files, refreshed when the format changes */
    public static class FileList extends FileListWidget
    {
        public FileList(String title) { super(title); }

        public void refresh() { revalidate(); repaint(); }
    }

    protected final AsciiFileLoader reader;
    protected final AsciiTable formatTable;
    protected final FileList fileList = new FileList("Files");
    /**
     * The start file counts from 1; the model keeps the value between 1 and Integer.MAX_VALUE, in
     * steps of 1.
     */
    protected final JSpinner startSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
    protected final GenericObjectListener changeListener = new GenericObjectListener();
    protected LinearLayoutWidget fileView;

    public PanelType(boolean showCount, boolean useTypes, AsciiFileLoader loader)
    {
        // A null loader is replaced by a new one, so reader is never null and the table always has
        // a loader to edit.
        reader = loader != null ? loader : new AsciiFileLoader();
        formatTable = new AsciiTable(showCount, useTypes, reader);
        try
        {
            fileView = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            fileView.addComponent(fileList, 10);
            fileView.addHorzPair(new JLabel("First file"), 0, startSpinner, 10);
            // This panel listens to the file list, the loader, the table and the spinner, and
            // passes each change on through changeListener.
            fileList.getChangeListener().addListener(this);
            reader.getBroadcaster().addListener(this);
            formatTable.getBroadcaster().addListener(this);
            startSpinner.addChangeListener(this);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public AsciiFileLoader getReader() { return reader; }
    public AsciiTable getFormatTable() { return formatTable; }
    public FileList getFileList() { return fileList; }
    public GenericObjectListener getChangeListener() { return changeListener; }

    /** The list of files */
    public JComponent getFileView() { return fileView; }

    /** The format: the column definitions and the page of the file they are made from */
    public JComponent getOptionsView()
    {
        LinearLayoutWidget view = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
        view.addComponent(formatTable.getTopWidget(), 10);
        view.addComponent(formatTable.getTableWidget(), 10);
        return view;
    }

    /** The file the format is made from: the first of the list */
    public String getFile()
    {
        ArrayList<String> files = fileList.getFiles();
        // With no files this returns an empty string rather than null.
        return files.isEmpty() ? "" : files.get(0);
    }

    /** Puts a file first in the list, and shows its lines in the format's page */
    public void setFile(String file)
    {
        if (file == null || file.isEmpty()) return;
        // Works on a copy, and removes the file before inserting it so it never appears twice. For
        // example, [a, b, c] with b gives [b, a, c].
        ArrayList<String> files = new ArrayList<String>(fileList.getFiles());
        files.remove(file);
        files.add(0, file);
        fileList.setFiles(files, false);
        formatTable.setTitleText(file);
    }

    /** The first file read (from 1) */
    public int getStartRow() { return ((Number) startSpinner.getValue()).intValue(); }
    /**
     * Values below 1 are raised to 1 to match the spinner's minimum. A change of value fires
     * stateChanged.
     */
    public void setStartRow(int row) { startSpinner.setValue(Math.max(1, row)); }

    @Override
    public void handleGenericObjectListener(Object source, Object data)
    {
        // A change in the file list may change which file is first, so the table title follows it.
        // Every change is then passed on with its data.
        if (source == fileList) formatTable.setTitleText(getFile());
        changeListener.broadcast(this, data);
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        // Spinner changes carry no data; listeners read getStartRow themselves.
        changeListener.broadcast(this, null);
    }
}
