package com.SoldeBex.Windows.Parameter;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows one node of the parameter tree in the tree: its label, and its value when it holds one
 * (or the text for a switched-off parameter).
 */
@SuppressWarnings("serial")
public class ParameterPanel extends JPanel
{
    protected JLabel label = new JLabel();
    protected JLabel value = new JLabel();

    public ParameterPanel(ParameterTreeModelNode node)
    {
        super(new BorderLayout(5, 0));
        setOpaque(false);
        add(label, BorderLayout.WEST);
        add(value, BorderLayout.CENTER);
        update(node);
    }

    public void update(ParameterTreeModelNode node)
    {
        label.setText(node.label);
        if (node.type == ParameterTreeModelNodeType.Group) value.setText("");
        else value.setText(node.getActivated() ? node.getStringValue() : node.getDeactivatedText());
    }
}
