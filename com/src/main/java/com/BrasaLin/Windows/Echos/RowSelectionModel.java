package com.BrasaLin.Windows.Echos;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * The row selection of the ECHOS line and file lists: a click toggles a row in or out of the selection,
 * so several rows are chosen without modifier keys.
 */
public class RowSelectionModel extends DefaultListSelectionModel
{
    public RowSelectionModel()
    {
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    @Override
    public void setSelectionInterval(int index0, int index1)
    {
        if (index0 == index1 && isSelectedIndex(index0)) removeSelectionInterval(index0, index1);
        else addSelectionInterval(index0, index1);
    }
}
