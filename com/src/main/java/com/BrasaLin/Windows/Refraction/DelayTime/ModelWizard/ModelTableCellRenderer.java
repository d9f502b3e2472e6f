/*
 * Draws each table cell as a button showing the cell value's text. Its colours come from the table
 * and from a UIManager colour key that is unmasked when the class loads. One instance paints every
 * cell, so each call resets the foreground, background and text.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class ModelTableCellRenderer 
    extends JButton 
    implements TableCellRenderer
{
    private static final String bgColorKey;

    static {
        // unmask the stored key
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:  mask = 61;  break;
                case 1:  mask = 94;  break;
                case 2:  mask = 31;  break;
                case 3:  mask = 117; break;
                case 4:  mask = 100; break;
                case 5:  mask = 35;  break;
                default: mask = 15;  break;
            }
            // Each char is XORed with 119 XOR a mask that repeats every seven positions.
            chars[i] = (char) (chars[i] ^ (119 ^ mask));
        }
        bgColorKey = new String(chars).intern();
    }

    // c'tor
    public ModelTableCellRenderer() {
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(
                        final JTable table, final Object value, 
                        final boolean isSelected, final boolean hasFocus,
                        final int row, final int column)
    {
        final RefractionHelper[] helpers = DelayTimeWizard.getHelpers();
        // As in the cell editor, selection colours are kept only when getHelpers returns null.
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
            if (helpers != null) {
                setForeground(table.getForeground());
                // UIManager.getColor returns null for a key with no entry, and a null background
                // makes the button use its parent's background.
                setBackground(UIManager.getColor(bgColorKey));
            }
        }
        else {
            setForeground(table.getForeground());
            setBackground(UIManager.getColor(bgColorKey));
        }

        // A null value shows as blank text.
        setText((value == null) ? "" : value.toString());
        return this;
    }
}
