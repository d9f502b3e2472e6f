package com.BrasaLin.Windows.Shared;

/** A scrolled table, as the geometry panels show their tables: the {@link TableScrollPane}. */
public class TablePane extends TableScrollPane
{
    /**
     * Adds nothing beyond TableScrollPane's own construction.
     */
    public TablePane()
    {
        super();
    }
}
