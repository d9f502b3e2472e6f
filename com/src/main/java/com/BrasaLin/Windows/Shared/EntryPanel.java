package com.BrasaLin.Windows.Shared;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A form: one row per entry, its label on the left and its component stretched on the right. */
public class EntryPanel extends JPanel
{
    protected int rows = 0;

    public EntryPanel()
    {
        super(new GridBagLayout());
    }

    public void addEntry(String label, JComponent component)
    {
        GridBagConstraints c = new GridBagConstraints();
        // rows is the next free grid row, so entries stack in the order they are added.
        c.gridy = rows;
        c.insets = new Insets(2, 3, 2, 3);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        add(new JLabel(label == null ? "" : label), c);
        c.gridx = 1;
        // Only the component column takes extra width; labels keep their preferred size.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(component, c);
        rows++;
        revalidate();
    }
}
