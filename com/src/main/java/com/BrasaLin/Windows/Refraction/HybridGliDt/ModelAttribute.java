/*
 * Shows a short HTML summary of the open project: its name, path, and counts of shots, receivers
 * and traces, all read from the RefractionHelper singleton. refresh runs at construction and again
 * each time the panel becomes visible, so the page reflects whatever project is open at that
 * moment.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The information page of the hybrid GLI set-up: the project the analysis runs on (its folder, stations
 * and traces), shown again each time the page is shown.
 */
public class ModelAttribute extends JPanel
{
    protected final JEditorPane text = new JEditorPane("text/html", "");

    public ModelAttribute()
    {
        super(new BorderLayout());
        text.setEditable(false);
        add(new JScrollPane(text), BorderLayout.CENTER);
        // Only a SHOWING_CHANGED event that leaves the panel showing triggers a refresh; hiding
        // the panel does nothing.
        addHierarchyListener(e -> { if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) refresh(); });
        refresh();
    }

    public void refresh()
    {
        try
        {
            RefractionHelper helper = RefractionHelper.getInstance();
            if (!helper.isProjectOpen()) { text.setText("<html>No project is open</html>"); return; }
            text.setText("<html><h3>" + helper.projectName() + "</h3><p>" + helper.projectPath() + "</p><p>"
                + helper.shotTable().row_count() + " shots, " + helper.receiverTable().row_count() + " receivers, "
                + helper.countTraces() + " traces</p></html>");
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
