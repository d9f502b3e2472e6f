package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel that lays out the components added to it in one line, left to right (Horizontal) or top
 * to bottom (Vertical). Each component gets a stretch factor: the space left over along the line is
 * shared among the components in proportion to their stretch (0 = keeps its preferred length);
 * across the line every component fills the panel. Neighbours are set apart by the spacing; a title
 * puts a titled border round the panel.
 */
@SuppressWarnings("serial")
public class LinearLayoutWidget extends JPanel
{
    public enum Direction { Horizontal, Vertical }

    protected Direction direction;
    protected int spacing;
    /**
     * Index of the next cell along the line; every component added takes the next cell, and
     * removeAll sets it back to 0.
     */
    protected int count = 0;

    public LinearLayoutWidget(Direction direction, int spacing, String title)
    {
        super(new GridBagLayout());
        // A null direction gives a vertical line.
        this.direction = direction == null ? Direction.Vertical : direction;
        this.spacing = Math.max(spacing, 0);
        if (title != null) setBorder(BorderFactory.createTitledBorder(title));
    }

    public static LinearLayoutWidget vert(int spacing, String title)
    {
        return new LinearLayoutWidget(Direction.Vertical, spacing, title);
    }

    public static LinearLayoutWidget horz(int spacing, String title)
    {
        return new LinearLayoutWidget(Direction.Horizontal, spacing, title);
    }

    public Direction getDirection() { return direction; }

    /** appends the component at the end of the line with the given stretch */
    public void addComponent(Component component, int stretch)
    {
        try
        {
            if (component == null) return;
            add(component, nextConstraints(stretch));
            revalidate();
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** the cell after the last one along the line */
    protected GridBagConstraints nextConstraints(int stretch)
    {
        GridBagConstraints c = new GridBagConstraints();
        boolean horizontal = direction == Direction.Horizontal;
        c.gridx = horizontal ? count : 0;
        c.gridy = horizontal ? 0 : count;
        // Across the line the weight is always 1, so every component fills the panel's width
        // (Vertical) or height (Horizontal). Along the line it is the stretch, with negatives
        // taken as 0.
        c.weightx = horizontal ? Math.max(stretch, 0) : 1.0;
        c.weighty = horizontal ? 1.0 : Math.max(stretch, 0);
        c.fill = GridBagConstraints.BOTH;
        // The gap goes before every component but the first, so the line starts flush with the
        // panel's edge.
        int gap = count > 0 ? spacing : 0;
        c.insets = horizontal ? new Insets(0, gap, 0, 0) : new Insets(gap, 0, 0, 0);
        // Advancing here means every call claims a cell of its own.
        count++;
        return c;
    }

    /** a component added plainly (add(component)) goes at the end of the line without stretch */
    @Override
    protected void addImpl(Component component, Object constraints, int index)
    {
        // A plain add(component) arrives with null constraints and index -1; giving it the next
        // cell keeps it in line instead of stacking it on cell 0. addComponent passes constraints,
        // so it never counts twice. Once the layout is replaced, plain adds are left to that
        // layout.
        if (constraints == null && index == -1 && getLayout() instanceof GridBagLayout)
            constraints = nextConstraints(0);
        super.addImpl(component, constraints, index);
    }

    @Override
    public void removeAll()
    {
        super.removeAll();
        // Without this reset, the components added after a removeAll would start past empty cells
        // and with a leading gap.
        count = 0;
    }

    /** appends empty space that takes the given share of the space left over */
    public void addStretch(int stretch)
    {
        addComponent(Box.createGlue(), stretch);
    }

    /** appends a fixed gap of the given number of pixels along the line */
    public JLabel createGapLabel(int size)
    {
        JLabel label = new JLabel();
        // Only the size along the line is set. Across the line the label still fills, because fill
        // is BOTH.
        Dimension d = direction == Direction.Horizontal ? new Dimension(size, 0) : new Dimension(0, size);
        label.setPreferredSize(d);
        // Setting the minimum as well keeps the gap when the panel is squeezed. The spacing still
        // applies on both sides: with spacing 5, a gap of 10 between two components gives 5 + 10 +
        // 5 = 20 pixels.
        label.setMinimumSize(d);
        addComponent(label, 0);
        return label;
    }

    public JLabel createLabel(String text, int horizontalAlignment, int stretch)
    {
        JLabel label = new JLabel(text, horizontalAlignment);
        addComponent(label, stretch);
        return label;
    }

    public JButton createButton(String text, ActionListener listener, int stretch)
    {
        JButton button = new JButton(text);
        if (listener != null) button.addActionListener(listener);
        addComponent(button, stretch);
        return button;
    }

    public JCheckBox createCheckBox(String text, int stretch, ItemListener listener)
    {
        JCheckBox box = new JCheckBox(text);
        if (listener != null) box.addItemListener(listener);
        addComponent(box, stretch);
        return box;
    }

    public JTextField createTextField(String text, ActionListener listener, int stretch)
    {
        JTextField field = new JTextField(text);
        if (listener != null) field.addActionListener(listener);
        addComponent(field, stretch);
        return field;
    }

    /** appends a line of a label and a text field that takes the rest of the line */
    public JTextField createSubTextField(String label, String text, ActionListener listener)
    {
        // The pair line takes no stretch along this panel's line and uses this panel's spacing
        // between its label and its field.
        LinearLayoutWidget pair = createHorizontal(spacing, null, 0);
        pair.createLabel(label, JLabel.LEFT, 0);
        // The label has stretch 0, so the field takes all the space left over; any positive
        // stretch would do the same here.
        return pair.createTextField(text, listener, 10);
    }

    /** appends a line of a label and a combo box that takes the rest of the line */
    public JComboBox<String> createSubComboBox(String label, ItemListener listener)
    {
        LinearLayoutWidget pair = createHorizontal(spacing, null, 0);
        pair.createLabel(label, JLabel.LEFT, 0);
        JComboBox<String> combo = new JComboBox<String>();
        if (listener != null) combo.addItemListener(listener);
        pair.addComponent(combo, 10);
        return combo;
    }

    /** appends a line of two components with their stretches; returns the line */
    public LinearLayoutWidget addHorzPair(Component first, int firstStretch, Component second, int secondStretch)
    {
        // Stretch 0 for the pair: in a vertical parent it keeps its preferred height, and across
        // the line it still fills the width.
        LinearLayoutWidget pair = createHorizontal(spacing, null, 0);
        pair.addComponent(first, firstStretch);
        pair.addComponent(second, secondStretch);
        return pair;
    }

    public LinearLayoutWidget createLinearLayoutWidget(Direction direction, int spacing, String title, int stretch)
    {
        LinearLayoutWidget child = new LinearLayoutWidget(direction, spacing, title);
        addComponent(child, stretch);
        return child;
    }

    public LinearLayoutWidget createHorizontal(int spacing, String title, int stretch)
    {
        return createLinearLayoutWidget(Direction.Horizontal, spacing, title, stretch);
    }

    public LinearLayoutWidget createVertical(int spacing, String title, int stretch)
    {
        return createLinearLayoutWidget(Direction.Vertical, spacing, title, stretch);
    }

    public GridLayoutWidget createGridLayoutWidget(int spacing, String title, int stretch)
    {
        GridLayoutWidget child = new GridLayoutWidget(spacing, title);
        addComponent(child, stretch);
        return child;
    }

    public GridLayoutWidget createGridLayoutWidget(int spacing, int stretch)
    {
        return createGridLayoutWidget(spacing, null, stretch);
    }
}
