package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The base of the panels that correct the station tables from the stations' own values (delay-time
 * corrections, tomography delays, elevations, scaled statics): a percentage, the layer whose columns
 * are corrected, and two buttons. Each button fills {@link #ensemble} with one trace per station of the
 * shot (receiver) table, its headers the table's columns and its A and id the station id, and calls
 * {@link #applyShotCorrections()} ({@link #applyReceiverCorrections()}); the subclass writes the new
 * values to the table and records each change through {@link #delayTimes()}.
 */
public abstract class DelayTimeBase extends LinearLayoutWidget implements ActionListener
{
    /** One trace per station of the table being corrected */
    protected Ensemble ensemble = new Ensemble();
    /** The layer whose delay-time columns are corrected (1 ..) */
    protected int dataType = 1;
    /** The percentage of the correction applied */
    protected JTextField valueField = new JTextField("50");
    protected JComboBox<String> layerCombo;
    protected JButton shotButton;
    protected JButton receiverButton;
    protected JLabel statusLabel = new JLabel(" ");
    protected EditLog log = new EditLog();
    /** The number of the panel among the correction panels */
    protected final int panelNumber;

    private static String marker = "";

    /** Where the values the panels change are recorded: the project log and the list of changes */
    public static class EditLog
    {
        public final ArrayList<String> changes = new ArrayList<String>();

        /** Records that a station's column got a new value */
        public void setValue(String table, String column, int id, double value)
        {
            String text = table + " " + id + ": " + column + " = " + value;
            changes.add(text);
            RefractionHelper.log(text);
            // Every recorded change also marks the project as modified.
            RefractionHelper.getInstance().setModified(true);
        }
    }

    public DelayTimeBase(int panelNumber)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        this.panelNumber = panelNumber;
        try {
            layerCombo = createSubComboBox("Layer", null);
            // Combo index i stands for layer i + 1 (1 to 10).
            for (int i = 1; i <= 10; i++)
                layerCombo.addItem(Integer.toString(i));
            addComponent(new JLabel("Percent applied"), 0);
            addComponent(valueField, 0);
            shotButton = createButton("Apply to shots", this, 0);
            receiverButton = createButton("Apply to receivers", this, 0);
            addComponent(statusLabel, 0);
            addStretch(10);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Applies the correction to the shots of {@link #ensemble} */
    public abstract void applyShotCorrections();

    /** Applies the correction to the receivers of {@link #ensemble} */
    public abstract void applyReceiverCorrections();

    /** Whether the panel is listed among the windows the user can open */
    public boolean isAvailable() { return true; }

    /**
     * Follows isAvailable, so a subclass overriding that changes both.
     */
    public boolean isTabVisible() { return isAvailable(); }

    public EditLog delayTimes() { return log; }

    /** Fills the ensemble with one trace per row of a station table */
    public void loadStations(Table_Abstract table)
    {
        try {
            // A fresh ensemble each time, so stations of the other table never remain. A null
            // table leaves it empty, and the apply methods then return early.
            ensemble = new Ensemble();
            if (table == null)
                return;
            table.fillEnsemble(ensemble);
            // Without an id column the row index is used as the station id.
            int id = table.column_exists(table.idColumnName()) ? table.column_indexOfColumn(table.idColumnName()) : -1;
            for (int r = 0; r < ensemble.traceCount(); r++)
                ensemble.trace(r).A = ensemble.trace(r).id = id >= 0 ? table.getInt(r, id) : r;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            // No selection (-1) falls back to layer 1.
            dataType = 1 + Math.max(0, layerCombo.getSelectedIndex());
            RefractionHelper helper = RefractionHelper.getInstance();
            // The status shows only the changes made by this click, counted against the log size
            // before it.
            int before = log.changes.size();
            if (e.getSource() == shotButton) {
                loadStations(helper.shotTable());
                applyShotCorrections();
            }
            if (e.getSource() == receiverButton) {
                loadStations(helper.receiverTable());
                applyReceiverCorrections();
            }
            statusLabel.setText((log.changes.size() - before) + " values changed");
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /** The marker the panels' loops run on (null stops them) */
    public static String getMarker() { return marker; }

    /**
     * All four getters return the same field.
     */
    public static String getSentinel() { return marker; }

    public static String getBaseTitle() { return marker; }

    public static String getSelectionKey() { return marker; }
}
