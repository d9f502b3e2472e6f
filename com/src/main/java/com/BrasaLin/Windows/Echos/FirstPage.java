package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * First page of the ECHOS compare wizard: the choice of the set of station tables (the combo of
 * {@link SelectionComboWidget}) under a label and title of its own, with the survey lines the chosen set was last
 * compared with.
 */
public class FirstPage extends SelectionComboWidget
{
    protected final JLabel linesLabel = new JLabel();

    public FirstPage(String labelText, EchoSettings selection, StringSource itemSource, String title)
    {
        super(selection, itemSource);
        try
        {
            label.setText(labelText);
            setBorder(BorderFactory.createTitledBorder(title));
            addComponent(linesLabel, 0);
            comboBox.addItemListener(e -> showLines());
            showLines();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected void showLines()
    {
        Object name = comboBox.getSelectedItem();
        int index = name == null ? -1 : itemSource.findTableIndex(name.toString());
        linesLabel.setText("Survey lines of the last comparison: " + String.join(", ", itemSource.getLineNames(index)));
    }
}
