package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;

/** The file list of one kind of geometry file: a {@link FileListWidget} marked as the primary list or not. */
public class FileListPanel extends FileListWidget
{
    /** Set by the caller for the list of the primary (source) files. */
    public boolean primary = false;

    public FileListPanel(String title)
    {
        super(title);
    }

    public GenericObjectListener getObjectListener()
    {
        return getChangeListener();
    }
}
