/*
 * Paints a table cell whose value is a Color as an opaque label filled with that colour,
 * optionally framed in the table's background or selection colour, with the RGB components as its
 * tooltip.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Shows a table cell's colour as a filled cell, with a border when wanted (the editor is {@link ColorCellEditor}). */
public class ColorCellRenderer extends JLabel implements TableCellRenderer
{
    protected final boolean bordered;

    public ColorCellRenderer(boolean bordered)
    {
        this.bordered = bordered;
        // Without opacity a JLabel does not paint its background, and the colour would not show.
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Any value that is not a Color, including null, is painted white.
        Color color = value instanceof Color ? (Color)value : Color.WHITE;
        setBackground(color);
        if (bordered)
            setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5, isSelected ? table.getSelectionBackground() : table.getBackground()));
        else
            setBorder(null);
        setToolTipText("RGB " + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
        return this;
    }
}
