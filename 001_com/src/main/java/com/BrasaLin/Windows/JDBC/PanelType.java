package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;

import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The list of the tables of a database; choosing one gives the listeners a query of all its rows.
 */
public class PanelType extends LinearLayoutWidget implements ListSelectionListener
{
    /** Hears which table was chosen, as a query of its rows */
    public interface TableSelectionListener
    {
        void onTableSelected(PanelType panelID, String query);
    }

    protected final DefaultListModel<String> names = new DefaultListModel<String>();
    protected final JList<String> list = new JList<String>(names);
    protected final ArrayList<TableSelectionListener> listeners = new ArrayList<TableSelectionListener>();

    public PanelType(DatabaseConnection connection)
    {
        super(Direction.Vertical, 3, null);
        try
        {
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.addListSelectionListener(this);
            addComponent(new JScrollPane(list), 10);
            if (connection != null) for (String name : connection.listTables()) names.addElement(name);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void addTableSelectionListener(TableSelectionListener listener) { listeners.add(listener); }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting() || list.getSelectedValue() == null) return;
        String query = "SELECT * FROM " + list.getSelectedValue();
        for (TableSelectionListener listener : listeners) listener.onTableSelected(this, query);
    }
}
