/*
 * Builds a fixed-width text report of delay-time and velocity statistics per layer and shows it in
 * a read-only monospaced area. report reads the shot and receiver tables through the
 * RefractionHelper singleton, and line adds one row for each layer column that exists. The
 * constructor fills the text once; after that, only the Refresh button rebuilds it, so it does not
 * follow later table changes.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A report of the delay-time solution: for each layer, the count, lowest, highest and mean delay time and
 * velocity of the shots and of the receivers (values of -9999 are left out).
 */
public class ReportPanel extends JPanel implements TabInfo, ActionListener
{
    protected JTextArea text = new JTextArea();
    protected JButton refreshButton;

    public ReportPanel()
    {
        try {
            setLayout(new BorderLayout());
            text.setEditable(false);
            text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            add(new JScrollPane(text), BorderLayout.CENTER);
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            refreshButton = buttons.createButton("Refresh", this, 0);
            buttons.addStretch(10);
            add(buttons, BorderLayout.SOUTH);
            text.setText(report());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** The report of the current project */
    public static String report()
    {
        StringBuilder sb = new StringBuilder();
        RefractionHelper helper = RefractionHelper.getInstance();
        sb.append(String.format("%-10s %-10s %-12s %8s %10s %10s %10s%n", "Stations", "Layer", "Value", "Count", "Min", "Max", "Mean"));
        // Shots come first, then receivers. Layers 1 to 20 are looked up by column name, and a
        // missing column adds no line; a null table adds nothing for that station kind.
        for (boolean shots : new boolean[] { true, false }) {
            Table_Abstract table = shots ? helper.shotTable() : helper.receiverTable();
            for (int layer = 1; table != null && layer <= 20; layer++) {
                line(sb, table, shots ? "Shots" : "Receivers", layer, "Delay time", Pecos.getColNameDT(layer));
                line(sb, table, shots ? "Shots" : "Receivers", layer, "Velocity", Pecos.getColNameVel(layer));
            }
        }
        return sb.toString();
    }

    protected static void line(StringBuilder sb, Table_Abstract table, String stations, int layer, String what, String column)
    {
        try {
            if (!table.column_exists(column))
                return;
            // min and max start from the first kept value. Entries of -9999 are skipped, so a
            // column holding only those prints count 0 and zeros for min, max and mean.
            int c = table.column_indexOfColumn(column), n = 0;
            double min = 0.0, max = 0.0, sum = 0.0;
            for (int r = 0; r < table.row_count(); r++) {
                double v = table.getDouble(r, c);
                if (v == -9999.0)
                    continue;
                min = n == 0 ? v : Math.min(min, v);
                max = n == 0 ? v : Math.max(max, v);
                sum += v;
                n++;
            }
            // Example: the values 10, -9999 and 20 give count 2, min 10.00, max 20.00 and mean
            // 15.00.
            sb.append(String.format("%-10s %-10d %-12s %8d %10.2f %10.2f %10.2f%n", stations, layer, what, n, min, max, n > 0 ? sum / n : 0.0));
        } catch (Exception e) {
            // A failure on one column is reported and drops only that line; the rest of the report
            // is still built.
            ExceptionMonitor.add(e);
        }
    }

    @Override public String getTitle() { return "Delay-time report"; }
    @Override public String getTooltip() { return "Statistics of the delay times and velocities of each layer"; }
    @Override public String getIdentifier() { return "DelayTimeReport"; }
    @Override public boolean isTabVisible() { return true; }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Rebuilds the whole report from the current tables.
        if (e.getSource() == refreshButton)
            text.setText(report());
    }
}
