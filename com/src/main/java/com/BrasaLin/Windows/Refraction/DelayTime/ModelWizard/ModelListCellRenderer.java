/*
 * Renders list entries by taking the default label from DefaultListCellRenderer, which keeps its
 * selection and focus colours, and then replacing the text. A DelayLayer shows its toString, and
 * any other value shows blank.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class ModelListCellRenderer extends DefaultListCellRenderer {

    // method
    @Override
    public Component getListCellRendererComponent(final JList list,
                                                  final Object value,
                                                  final int index,
                                                  final boolean isSelected,
                                                  final boolean cellHasFocus)
    {
        final JLabel result = (JLabel) super.getListCellRendererComponent(
                                         list, value, index, isSelected, cellHasFocus);

        // instanceof is false for null, so null entries take the blank branch.
        if (value instanceof DelayLayer) {
            final DelayLayer layer = (DelayLayer) value;
            result.setText(layer.toString());
            return result;
        }
        result.setText("");
        
        return result;
    }
}
