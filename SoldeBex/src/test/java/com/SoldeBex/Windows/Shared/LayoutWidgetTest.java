/*
 * Checks the linear and grid layout widgets by laying them out at a fixed size and reading the
 * child bounds. A line places children at their preferred length along its direction, separated by
 * the spacing, stretches them across, and gives leftover length to children with a nonzero
 * stretch. The grid makes each column as wide as its widest cell and shares leftover width by the
 * column stretches, with cells that may span columns.
 */
package com.SoldeBex.Windows.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class LayoutWidgetTest
{
    static JPanel box(int w, int h)
    {
        JPanel p = new JPanel();
        p.setPreferredSize(new Dimension(w, h));
        p.setMinimumSize(new Dimension(w, h));
        return p;
    }

    /**
     * Sets the size and lays out the container and its direct children, so bounds can be read
     * without showing a window.
     */
    static void layOut(Container c, int w, int h)
    {
        c.setSize(w, h);
        c.doLayout();
        for (java.awt.Component child : c.getComponents())
            if (child instanceof Container) ((Container) child).doLayout();
    }

    @Test
    void verticalLineStacksChildrenWithSpacingAndGivesTheRestToTheStretchedOne()
    {
        LinearLayoutWidget w = LinearLayoutWidget.vert(5, null);
        JPanel a = box(50, 20), b = box(50, 30);
        w.addComponent(a, 0);
        w.addComponent(b, 1);
        layOut(w, 200, 200);

        assertEquals(0, a.getY());
        assertEquals(20, a.getHeight());
        assertEquals(200, a.getWidth(), "across the line a child fills the panel");
        // a takes 0 to 20, the spacing of 5 puts b at 25, and 200 - 25 leaves 175 for b.
        assertEquals(25, b.getY(), "the spacing sets the second child apart");
        assertEquals(175, b.getHeight(), "the stretched child takes the space left over");
    }

    @Test
    void horizontalLineKeepsPreferredWidthsAndStretchPushesLaterChildrenToTheEnd()
    {
        LinearLayoutWidget w = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
        JPanel a = box(40, 10), b = box(50, 10);
        w.addComponent(a, 0);
        JLabel gap = w.createGapLabel(10);
        w.addStretch(10);
        w.add(b);                        // a plain add goes at the end of the line too
        layOut(w, 300, 20);

        assertEquals(0, a.getX());
        assertEquals(40, a.getWidth());
        assertEquals(40, gap.getX());
        assertEquals(10, gap.getWidth());
        // a (40) and the gap (10) fill 0 to 50, and the stretch takes the rest so that b ends at
        // 300: 300 - 50 = 250.
        assertEquals(250, b.getX());
        assertEquals(50, b.getWidth());
    }

    @Test
    void gridAlignsColumnsAndGivesTheSpaceLeftToTheFields()
    {
        GridLayoutWidget g = new GridLayoutWidget(0, null);
        JLabel l0 = new JLabel("a"), l1 = new JLabel("longer label");
        JTextField f0 = new JTextField(3), f1 = new JTextField(3);
        g.addSimple(0, l0, f0);
        g.addSimple(1, l1, f1);
        layOut(g, 400, 60);

        assertEquals(f0.getX(), f1.getX(), "the fields share a column");
        assertEquals(l1.getPreferredSize().width, f0.getX(), "the label column is as wide as its widest label");
        assertEquals(400 - f0.getX(), f0.getWidth());
        assertTrue(f1.getY() >= f0.getY() + f0.getHeight());
    }

    @Test
    void gridTakesExplicitColumnStretchesAndSpans()
    {
        GridLayoutWidget g = new GridLayoutWidget(0);
        JPanel a = box(10, 10), b = box(10, 10), c = box(10, 10), title = box(10, 10);
        g.addSimple(1, a, b, c, 0, 1, 3);
        g.addComponent(title, 0, 0, 0.0, 0.0, 1, 3);
        layOut(g, 90, 20);

        assertEquals(10, a.getWidth(), "stretch 0 keeps the preferred width");
        // Stretches 0, 1 and 3 share the 90 - 30 = 60 left over as 0, 15 and 45, so b is 25 wide
        // and c is 55.
        assertEquals(3 * (b.getWidth() - 10), c.getWidth() - 10, "the rest is shared 1:3");
        assertEquals(90, title.getWidth(), "the title spans the three columns");
    }
}
