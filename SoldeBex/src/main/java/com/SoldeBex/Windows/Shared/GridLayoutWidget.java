package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel that lays out its components in a grid of rows and columns. Each component is put in a
 * cell (row, column), may span several rows and columns, and carries a vertical and a horizontal
 * stretch: the space left over goes to the rows and columns in proportion to the largest stretch in
 * each. Cells are set apart by the spacing; a title puts a titled border round the panel.
 */
@SuppressWarnings("serial")
public class GridLayoutWidget extends JPanel
{
    protected int spacing;

    public GridLayoutWidget(int spacing)
    {
        this(spacing, null);
    }

    public GridLayoutWidget(int spacing, String title)
    {
        super(new GridBagLayout());
        // Negative spacing is treated as 0.
        this.spacing = Math.max(spacing, 0);
        if (title != null) setBorder(BorderFactory.createTitledBorder(title));
    }

    public void addComponent(Component component, int row, int column)
    {
        // With no stretches given there is no vertical stretch, and only non-labels stretch
        // horizontally.
        addComponent(component, row, column, 0.0, defaultStretch(component), 1, 1);
    }

    public void addComponent(Component component, int row, int column, double verticalStretch, double horizontalStretch)
    {
        addComponent(component, row, column, verticalStretch, horizontalStretch, 1, 1);
    }

    public void addComponent(Component component, int row, int column, double verticalStretch, double horizontalStretch,
                             int rowSpan, int columnSpan)
    {
        try
        {
            if (component == null) return;
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = column;
            c.gridy = row;
            // Spans below 1 become 1 and negative stretches become 0.
            c.gridwidth = Math.max(columnSpan, 1);
            c.gridheight = Math.max(rowSpan, 1);
            c.weightx = Math.max(horizontalStretch, 0.0);
            c.weighty = Math.max(verticalStretch, 0.0);
            c.fill = GridBagConstraints.BOTH;
            // The gap goes only above and left of cells past the first row or column, so the
            // panel's edges get none. With spacing 5, cell (0, 2) gets insets top 0, left 5.
            c.insets = new Insets(row > 0 ? spacing : 0, column > 0 ? spacing : 0, 0, 0);
            add(component, c);
            revalidate();
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * fills one row: the components go into columns 0, 1, 2, ... in turn; whole numbers that follow
     * them are the horizontal stretches of those columns (without them a label keeps its width and
     * the other components share the space left over)
     */
    public void addSimple(int row, Object... cells)
    {
        try
        {
            int components = 0;
            while (components < cells.length && !(cells[components] instanceof Number)) components++;
            for (int column = 0; column < components; column++)
            {
                // A non-component here throws and is recorded; the components already added stay
                // in the panel.
                Component component = (Component) cells[column];
                // The stretch of column i sits at index components + i. For addSimple(0, label,
                // field, 0, 3), components = 2, the label gets 0 and the field 3. Columns without
                // a number take defaultStretch.
                int stretchIndex = components + column;
                double stretch = stretchIndex < cells.length ? ((Number) cells[stretchIndex]).doubleValue()
                                                             : defaultStretch(component);
                addComponent(component, row, column, 0.0, stretch, 1, 1);
            }
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected static double defaultStretch(Component component)
    {
        return component instanceof JLabel ? 0.0 : 1.0;
    }

    public JLabel createLabel(String text, int row, int column)
    {
        JLabel label = new JLabel(text);
        // This overload gives no stretch, so the label keeps its preferred size.
        addComponent(label, row, column, 0.0, 0.0, 1, 1);
        return label;
    }

    public JLabel createLabel(String text, int row, int column, double verticalStretch, double horizontalStretch)
    {
        JLabel label = new JLabel(text);
        addComponent(label, row, column, verticalStretch, horizontalStretch, 1, 1);
        return label;
    }

    public JButton createButton(String text, ActionListener listener, int row, int column)
    {
        JButton button = new JButton(text);
        if (listener != null) button.addActionListener(listener);
        // Buttons keep their preferred size in both directions.
        addComponent(button, row, column, 0.0, 0.0, 1, 1);
        return button;
    }

    public JTextField createTextField(String text, int row, int column, double verticalStretch, double horizontalStretch,
                                      int rowSpan, int columnSpan)
    {
        JTextField field = new JTextField(text);
        addComponent(field, row, column, verticalStretch, horizontalStretch, rowSpan, columnSpan);
        return field;
    }
}
