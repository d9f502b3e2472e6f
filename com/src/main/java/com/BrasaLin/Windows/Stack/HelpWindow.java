/*
 * Shows a read-only HTML help page describing the stack tools and, when RefractionHelper reports
 * an open project, that project's name and its trace, shot and receiver counts. page() builds the
 * text, and the constructor sets it once, so a page reflects the project as it was when the window
 * was made. The TabInfo methods give the tab its title, tooltip and identifier.
 */
package com.BrasaLin.Windows.Stack;

import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The help page of the stack menu: what the stack tools do and what the open project offers them.
 */
public class HelpWindow extends JPanel implements TabInfo
{
    protected JEditorPane text = new JEditorPane("text/html", "");

    public HelpWindow()
    {
        super(new BorderLayout());
        text.setEditable(false);
        text.setText(page());
        add(new JScrollPane(text), BorderLayout.CENTER);
    }

    /** The help page, with the figures of the open project */
    public static String page()
    {
        StringBuilder html = new StringBuilder("<html><body>");
        html.append("<h2>Stacks</h2>");
        html.append("<p><b>Grid lines</b> draw the bin grid of the project over a map.</p>");
        html.append("<p><b>Gathers</b> show the ensembles of the project, processed by the sequence of the panel.</p>");
        html.append("<p><b>Velocity analysis</b> stacks the gathers along the line of the stations for a range of ");
        html.append("velocities (semblance) and picks stacking velocities.</p>");
        // A missing helper instance or no open project leaves the project section out of the page.
        RefractionHelper helper = RefractionHelper.getInstance();
        if (helper != null && helper.isProjectOpen())
        {
            // The shot and receiver figures are the row counts of the helper's shot and receiver
            // tables.
            html.append("<h3>").append(helper.projectName()).append("</h3><p>")
                .append(helper.countTraces()).append(" traces, ")
                .append(helper.shotTable().row_count()).append(" shots, ")
                .append(helper.receiverTable().row_count()).append(" receivers.</p>");
        }
        return html.append("</body></html>").toString();
    }

    @Override public String getTitle() { return "Stack help"; }
    @Override public String getTooltip() { return getTitle(); }
    /**
     * The identifier is the class's fully qualified name, so every HelpWindow shares it.
     */
    @Override public String getIdentifier() { return HelpWindow.class.getName(); }
    /**
     * The tab is always reported visible.
     */
    @Override public boolean isTabVisible() { return true; }
}
