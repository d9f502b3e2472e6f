/*
 * Adds four items to the menu it is given and handles their clicks itself: each click creates a
 * new dialog of the matching kind. Nothing is kept between clicks beyond the item references that
 * tell the event sources apart.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The section of the delay-time menu that opens the dialogs which do their job themselves: the
 * delay-time method, the layer velocities, the refraction velocity correction and the trace scan.
 */
public class MenuSection implements ActionListener
{
    protected JMenuItem optionsItem, velocityItem, correctionItem, scanItem;

    public MenuSection(JMenu menu)
    {
        try {
            optionsItem = addItem(menu, "Delay-time method...");
            velocityItem = addItem(menu, "Layer velocities...");
            correctionItem = addItem(menu, "Refraction velocity correction...");
            scanItem = addItem(menu, "Scan traces...");
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Registers this object as the item's listener, so all four clicks reach actionPerformed,
     * which matches the source by identity.
     */
    protected JMenuItem addItem(JMenu menu, String label)
    {
        JMenuItem item = new JMenuItem(label);
        menu.add(item);
        item.addActionListener(this);
        return item;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            // Only the options dialog is shown with an explicit open(); the other three are just
            // constructed here. Errors from any of them are recorded by ExceptionMonitor.
            if (e.getSource() == optionsItem)
                new DelayTimeOptionsDialog().open();
            if (e.getSource() == velocityItem)
                new VelocityDialog();
            if (e.getSource() == correctionItem)
                new RefractionCorrectionDialog();
            if (e.getSource() == scanItem)
                new TraceScanDialog();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
