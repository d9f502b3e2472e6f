/*
 * Offers a combo box of stack keys, the default key first and then the other keys of the project's
 * stack parameters, and broadcasts the chosen key to its owner on every combo action. getSourceKey
 * trims the selection and falls back to the default key when it is empty.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Stack.StackParameters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Chooses the stack a stack panel shows: one of the keys of the project's stack parameters. Its owner
 * hears of every change.
 */
public class ValueType extends LinearLayoutWidget implements ActionListener
{
    protected final GenericObjectListener listener = new GenericObjectListener();
    protected final JComboBox<String> keyCombo = new JComboBox<String>();

    public ValueType(GenericObjectListener.Listener owner)
    {
        super(Direction.Horizontal, 3, null);
        try
        {
            if (owner != null) listener.addListener(owner);
            addComponent(new JLabel("Stack"), 0);
            addComponent(keyCombo, 10);
            // Editable, so a key that is not in the list can be typed in.
            keyCombo.setEditable(true);
            keyCombo.addItem(StackParameters.DEFAULT_KEY);
            StackParameters parameters = RefractionHelper.getInstance().getStackParameters();
            if (parameters != null)
                for (String key : parameters.getKeys()) if (!key.equals(StackParameters.DEFAULT_KEY)) keyCombo.addItem(key);
            keyCombo.setSelectedIndex(0);
            // The listener is attached after filling and selecting, so setting up the combo does
            // not broadcast.
            keyCombo.addActionListener(this);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** The key of the stack chosen */
    public String getSourceKey()
    {
        Object item = keyCombo.getSelectedItem();
        // A null, empty or blank selection gives the default key; "  deep " gives "deep".
        return item == null || item.toString().trim().isEmpty() ? StackParameters.DEFAULT_KEY : item.toString().trim();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Broadcasts with this widget as source and the key as data.
        listener.broadcast(this, getSourceKey());
    }
}
