/*
 * A horizontal panel holding a step label, a combo box with every SurveyType value in declaration
 * order, and a button. selectModel shows a one-based number for a DelayLayer and selects the combo
 * entry that is the same object as the layer's mode. The label, combo and button texts come from a
 * static table that is filled once at class load by XOR-decoding length-prefixed parts. Errors
 * during construction go to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelChoicePanel extends LinearLayoutWidget implements DocumentListener, ItemListener, ActionListener
{
    protected JLabel stepLabel;
    protected JComboBox modelCombo;
    protected JButton actionButton;

    public ModelChoicePanel()
    {
        super(LinearLayoutWidget.Direction.Horizontal, 3, null);

        // A placeholder label is set first so stepLabel is not null if createLabel below throws.
        stepLabel = new JLabel("");

        try
        {
            // Create the widgets.
            stepLabel = createLabel(strings[3], 0, 10);
            modelCombo = createSubComboBox(strings[0], this);
            actionButton = createButton(strings[1], this, 10);

            // The label and the combo share one 300 by 25 maximum size, so the horizontal layout
            // cannot grow them past it.
            Dimension size = new Dimension();
            size.height = 25;
            size.width = 300;
            stepLabel.setMaximumSize(size);
            modelCombo.setMaximumSize(size);

            for (SurveyType modelType : SurveyType.values())
                modelCombo.addItem(modelType);

            this.addStretch(10);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Show the number of the given DelayLayer and select its value in the combo box.
     * @param modelItem The DelayLayer to show.
     */
    public void selectModel(DelayLayer modelItem)
    {
        int modelIndex = modelItem.getModelIndex();

        // The layer index is zero-based but shown one-based, so index 0 shows the prefix followed
        // by "1".
        modelIndex++;

        String text = strings[2] + Integer.toString(modelIndex);
        stepLabel.setText(text);

        // Update which DelayLayer is selected.
        int freeIndex = -1;
        int itemCount = modelCombo.getItemCount();

        // Items are matched by reference (==), not equals; if several match, the last one wins,
        // and if none match, the current selection is left unchanged.
        for (int i = 0; i < itemCount; i++)
        {
            Object item = modelCombo.getItemAt(i);

            if (item == modelItem.getMode())
                freeIndex = i;
        }

        // Set the selection.
        if (freeIndex >= 0)
            modelCombo.setSelectedIndex(freeIndex);
    }

    public String getLabelText()
    {
        return(stepLabel.getText());
    }

    /**
     * Text set here stays until the next selectModel call overwrites it.
     */
    public void setLabelText(String text)
    {
        stepLabel.setText(text);
    }

    // DocumentListener
    @Override
    public void insertUpdate(DocumentEvent event) { }

    @Override
    public void removeUpdate(DocumentEvent event) { }

    @Override
    public void changedUpdate(DocumentEvent event) { }

    // ItemListener
    @Override
    public void itemStateChanged(ItemEvent itemEvent) { }

    // ActionListener
    @Override
    public void actionPerformed(ActionEvent actionEvent) { }

    // Strings.
    private static final String strings[];

    /**
     * Four entries are decoded in two calls; the second call starts at the count returned by the
     * first, so its parts follow on in the table.
     */
    static
    {
        String[] decoded = new String[4];
        int count = decodeStrings("", 4, 44, decoded, 0);
        decodeStrings("", 6, 63, decoded, count);
        strings = decoded;
    }

    // Decodes the length-prefixed parts of an encoded string into target, starting at position count.
    private static int decodeStrings(String encoded, int firstLength, int key, String[] target, int count)
    {
        // The caller gives the length of the first part; each later part is preceded by one char
        // that holds its length.
        int length = firstLength;
        int position = 0;

        if (encoded.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
        while (true)
        {
            char[] chars = encoded.substring(position, position + length).toCharArray();

            for (int index = 0; index < chars.length; index++)
                chars[index] = (char)(chars[index] ^ (key ^ keyPart(index)));

            target[count++] = new String(chars).intern();

            position += length;

            // Returns the next free slot in target, so a following call can append after it.
            if (position >= encoded.length())
                return(count);

            length = encoded.charAt(position);
            position++;
        }
    }

    /**
     * Cycles through seven values by index modulo 7.
     */
    private static int keyPart(int index)
    {
        switch (index % 7)
        {
            case 0:
                return(40);
            case 1:
                return(65);
            case 2:
                return(26);
            case 3:
                return(70);
            case 4:
                return(105);
            case 5:
                return(65);
            default:
                return(9);
        }
    }
}
