package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.FileUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Fills a record of a layer from a station column: with database, any numeric column that both the shot
 * and the receiver table have; else the columns of the delay-time model (a layer's elevation, velocity,
 * delay time or thickness).
 */
public class ColumnSelectPanel extends JPanel implements ActionListener
{
    protected DelayLayer layer;
    protected ModelAttribute key;
    protected boolean database;
    protected JComboBox<String> columnCombo;
    protected JButton applyButton;
    protected JLabel statusLabel = new JLabel("");

    public ColumnSelectPanel(DelayLayer layer, ModelAttribute key, boolean database)
    {
        this.layer = layer;
        this.key = key;
        this.database = database;
        try {
            setLayout(new BorderLayout());
            LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 4, null);
            columnCombo = row.createSubComboBox("Column", null);
            applyButton = row.createButton("Apply", this, 0);
            row.addComponent(statusLabel, 1);
            add(row, BorderLayout.NORTH);
            for (String name : columnNames())
                columnCombo.addItem(name);
            String current = record().getSettings().columnName;
            if (current != null && current.length() > 0)
                columnCombo.setSelectedItem(current);
            showStatus(record().getFlagged());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected DelayTimeRecord record()
    {
        return layer.getParameter(key);
    }

    /** The columns offered */
    protected ArrayList<String> columnNames()
    {
        DelayTimeWizard model = layer.getModel();
        ArrayList<String> common = FileUtils.listNames(model.getShotTable(), model.getReceiverTable());
        if (database)
            return common;
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < model.getLayerCount(); i++)
            for (ModelAttribute attribute : ModelAttribute.values())
                if (common.contains(model.getColumnName(i, attribute)))
                    names.add(model.getColumnName(i, attribute));
        return names;
    }

    /** Takes the values of the record from a column of both station tables */
    public boolean apply(String column)
    {
        try {
            DelayTimeWizard model = layer.getModel();
            DelayTimeRecord record = record();
            boolean ok = false;
            for (boolean shots : new boolean[] { true, false }) {
                Table_Abstract table = shots ? model.getShotTable() : model.getReceiverTable();
                if (table == null || !table.column_exists(column))
                    continue;
                int c = table.column_indexOfColumn(column);
                for (int r = 0; r < table.row_count(); r++) {
                    if (shots)
                        record.setShotTime(r, table.getDouble(r, c));
                    else
                        record.setReceiverTime(r, table.getDouble(r, c));
                }
                ok = true;
            }
            record.setFlagged(ok);
            ModelSettings2 settings = new ModelSettings2();
            settings.valid = ok;
            settings.source = database ? ModelSource.Database : ModelSource.DelayTimeModel;
            settings.columnName = column;
            record.setSettings(settings);
            layer.notifyListeners("column");
            return ok;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    protected void showStatus(boolean valid)
    {
        statusLabel.setText(valid ? "Valid" : "Not set");
        statusLabel.setForeground(valid ? Color.BLUE : Color.RED);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            if (e.getSource() == applyButton && columnCombo.getSelectedItem() != null)
                showStatus(apply(columnCombo.getSelectedItem().toString()));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
