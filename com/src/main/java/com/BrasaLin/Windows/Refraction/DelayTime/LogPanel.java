/*
 * Shows a copy of the text in RefractionHelper's shared log in a read-only text area. The copy is
 * taken in the constructor and on each button press, so messages logged later appear only after
 * Refresh. Clear empties the shared log itself, not just this view, and then refreshes.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The project's log: what the delay-time jobs and windows reported, newest last; it can be shown again
 * and cleared.
 */
public class LogPanel extends JPanel implements TabInfo, ActionListener
{
    protected JTextArea text = new JTextArea();
    protected JButton refreshButton;
    protected JButton clearButton;

    public LogPanel()
    {
        try {
            setLayout(new BorderLayout());
            text.setEditable(false);
            add(new JScrollPane(text), BorderLayout.CENTER);
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            refreshButton = buttons.createButton("Refresh", this, 0);
            clearButton = buttons.createButton("Clear", this, 0);
            buttons.addStretch(10);
            add(buttons, BorderLayout.SOUTH);
            refresh();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void refresh()
    {
        // The whole log is copied each time, so a refresh replaces the text rather than appending
        // to it.
        text.setText(RefractionHelper.getInstance().getLog().toString());
    }

    @Override public String getTitle() { return "Log"; }
    @Override public String getTooltip() { return "The messages of the project"; }
    @Override public String getIdentifier() { return "DelayTimeLog"; }
    @Override public boolean isTabVisible() { return true; }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // setLength(0) empties the helper's log buffer, so every reader of the log sees it
        // cleared; the refresh after it runs for both buttons.
        if (e.getSource() == clearButton)
            RefractionHelper.getInstance().getLog().setLength(0);
        refresh();
    }
}
