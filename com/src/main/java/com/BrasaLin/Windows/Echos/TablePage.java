package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchoHandle;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Page of the ECHOS tool wizards that chooses the key and the value column of a kind of station table: the first
 * table page made on the settings serves the shot tables (the settings' first handle), the second the receiver
 * tables (the second handle). It offers the columns that both the current table and the chosen set's table hold,
 * and stores the choice in the handle.
 */
public class TablePage extends LinearLayoutWidget implements WizardPage
{
    protected final EchoSettings settings;
    protected final StringSource source;
    protected final boolean shots;
    protected final boolean writes;
    protected final EchoHandle handle;
    protected final JComboBox<String> keyCombo = new JComboBox<String>();
    protected final JComboBox<String> valueCombo = new JComboBox<String>();
    protected final JLabel errorLabel = new JLabel();

    /**
     * @param updatesOther The run writes the value and the label column of the chosen set's table
     * @param title Title of the page's frame
     * @param prompt Text above the choices
     * @param flagsTable The run writes the label column (its flags) into the current table
     */
    public TablePage(boolean updatesOther, String title, String prompt, EchoSettings settings, StringSource source, boolean flagsTable)
    {
        super(Direction.Vertical, 3, title);
        this.settings = settings;
        this.source = source;
        // Either kind of write means the label column must not be chosen.
        writes = updatesOther || flagsTable;
        // Only the page that takes sequence from -1 to 0 serves shots; every other page gets the
        // second handle.
        shots = ++settings.sequence == 0;
        handle = shots ? settings.first : settings.second;
        try
        {
            addComponent(new JLabel(prompt), 0);
            GridLayoutWidget grid = createGridLayoutWidget(3, 0);
            grid.addSimple(0, new JLabel("Key column"), keyCombo);
            grid.addSimple(1, new JLabel("Value column"), valueCombo);
            addComponent(errorLabel, 0);
            addStretch(10);
            errorLabel.setForeground(Color.red);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public EchoHandle getHandle()
    {
        return handle;
    }

    public EchoHandle getEchosHandle()
    {
        return handle;
    }

    public EchoHandle getEchoHandle()
    {
        return handle;
    }

    /** Lists the columns both tables hold, the handle's columns selected */
    @Override
    public void loadValues()
    {
        try
        {
            errorLabel.setText("");
            Table_Abstract table = shots ? source.getShotTable() : source.getRecTable();
            ArrayList<String> names = table.column_listOfNames();
            // The set is found by the name chosen on the selection page; when none matches, all of
            // the current table's columns are offered.
            int index = source.findTableIndex(settings.comment);
            if (index >= 0)
            {
                ArrayList<String> others = (shots ? source.getShotTableAt(index) : source.getRecTableAt(index)).column_listOfNames();
                // Matching ignores case and keeps the current table's spelling: current [X, Elev]
                // with other [x] gives [X].
                names.removeIf(name -> others.stream().noneMatch(name::equalsIgnoreCase));
            }
            fill(keyCombo, names, handle.keyColumn);
            fill(valueCombo, names, handle.valueColumn);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Selects the name equal to selected but for case, the last one when several are; with no
     * match, or a null selected, the first item added stays selected.
     */
    protected static void fill(JComboBox<String> combo, ArrayList<String> names, String selected)
    {
        combo.removeAllItems();
        for (String name : names)
        {
            combo.addItem(name);
            if (name.equalsIgnoreCase(selected)) combo.setSelectedItem(name);
        }
    }

    /** Both columns are chosen and differ, and neither is the column the run writes */
    @Override
    public boolean checkInput()
    {
        errorLabel.setText("");
        String key = (String) keyCombo.getSelectedItem();
        String value = (String) valueCombo.getSelectedItem();
        if (key == null || value == null)
        {
            errorLabel.setText("Choose the key and the value column.");
            return false;
        }
        if (key.equalsIgnoreCase(value))
        {
            errorLabel.setText("The key and the value column must differ.");
            return false;
        }
        if (writes && (settings.label.equalsIgnoreCase(key) || settings.label.equalsIgnoreCase(value)))
        {
            errorLabel.setText("The run writes column " + settings.label + ": it can't be the key or the value column.");
            return false;
        }
        return true;
    }

    @Override
    public void saveValues()
    {
        // A null choice keeps the handle's earlier column.
        if (keyCombo.getSelectedItem() != null) handle.keyColumn = (String) keyCombo.getSelectedItem();
        if (valueCombo.getSelectedItem() != null) handle.valueColumn = (String) valueCombo.getSelectedItem();
    }
}
