package com.BrasaLin.Windows.Java2D.ColorWidgets;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Tools.ColorDefaults;
import com.BrasaLin.Tools.MathUtil;
import com.BrasaLin.Windows.Java2D.Canvas;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * ColorRangeBar paints a row of color swatches with the color ramp
 * and its value labels above it.
 */
public class ColorRangeBar extends JPanel implements MouseMotionListener, MouseListener, ActionListener {
    /** The canvas model that represents the colors, stops, and so on. */
    protected Canvas model = new Canvas(80);

    //----- Used for interactivity
    /** The top y value of the color swatches. */
    protected int barHeight;

    /** Maps a value to an x coordinate: x = value*scale + offset. */
    protected double scale, offset;

    /** The number of pixels that each item takes up on the screen. */
    protected double pixelsPerItem = 1.0;

    //----- For tracking mouse gestures and selection
    /** Is an item is selected. */
    protected boolean hasSelection = false;

    /** The start of the current selection. */
    protected int selectionAnchor = 0;

    /** The end of the current selection. Can be smaller than the start. */
    protected int selectionEnd = 0;

    /** Is the user dragging a new range onto the color ramp area */
    protected boolean dragging = false;

    //----- Drag state
    /** The start of x-axis dragging. */
    protected int dragStartX = -999999;
    /** The end of x-axis dragging. */
    protected int dragEndX = -999999;

    /** The color ramp listener. */
    protected WeakReference<Listener> listenerRef;

    /** The popup menu of handy canned functions. */
    protected JPopupMenu popupMenu;

    //----- Popup Items
    protected JMenuItem fifthPresetItem;

    protected JMenuItem firstPresetItem;

    protected JMenuItem secondPresetItem;

    protected JMenuItem thirdPresetItem;

    protected JMenuItem fourthPresetItem;

    protected JMenuItem sixthPresetItem;

    protected JMenuItem seventhPresetItem;

    protected JMenuItem eighthPresetItem;

    protected JMenuItem ninthPresetItem;

    protected JMenuItem tenthPresetItem;

    /** An optional name for user display. */
    protected String label = "";

    /** Constructor. */
    public ColorRangeBar(Listener listener) {
        try {
            model.attach(this);
            addMouseMotionListener(this);
            addMouseListener(this);

            if (listener != null) {
                listenerRef = new WeakReference<Listener>(listener);
            }
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /** The color model. */
    public Canvas getModel() { return model; }

    /** An optional name for user display. */
    public void setLabel(String label) {
        try {
            this.label = label;
            if (label == null) { this.label = ""; }
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /** Paint the control. */
    public void paintComponent(Graphics g) {
        final String[] strings = DoubleRangeWidget.getStrings();
        try {
            Graphics2D g2 = (Graphics2D) g;
            int w = getSize().width;
            int h = getSize().height;

            //----- Clear background to the page color
            g2.setColor(ColorDefaults.background);
            g2.fillRect(0, 0, w, h);

            //----- Draw the color bar
            barHeight = 2*h/3;

            pixelsPerItem = (double) w / (double) model.getItemCount();

            int pw = 1+(int)pixelsPerItem;
            int ph = h - barHeight + 1;
            boolean swatchesCut = false;
            for (int pass=0; pass<model.getItemCount(); ++pass) {
                g2.setColor(model.getColor(pass)); 
                int x = (int) (pass * pixelsPerItem);
                g2.fillRect(x, barHeight, pw, ph);
                if (strings == null) { swatchesCut = true; break; }
            }

            //----- Highlight the selection
            if (hasSelection && !swatchesCut) {
                g2.setColor(ColorDefaults.selection); 
                int a = Math.min(selectionAnchor, selectionEnd);
                int b = Math.max(selectionAnchor, selectionEnd);

                int ax = (int)(a*pixelsPerItem);
                int bx = (int)((b+1)*pixelsPerItem);
                int aw = bx-ax;
                g2.fillRect(ax, barHeight, aw, ph);
            }

            //----- Coordinate system for the value labels
            double mn = model.getMinimum();
            double mx = model.getMaximum();
            scale = (w-1) / (mx - mn);
            offset = 0 - scale*mn;

            //----- Draw color ramp
            ArrayList<Canvas.ColorStop> stops = model.getColorStops();
            g2.setColor(ColorDefaults.ramp);

            for (Canvas.ColorStop stop : stops) {
                int a = (int)(stop.start*w);
                int b = (int)(stop.end*w);
                g2.fillRect(a, 0, b-a, barHeight);
                if (strings == null) return;
            }

            //----- Generate tics
            double range = Math.abs(mx - mn);
            double rangeMax = Math.max(mn, mx);
            double rangeMin = Math.min(mn, mx);

            //----- Draw the labels
            g2.setColor(Color.BLACK);

            //----- Pick a round tic interval for the value range.
            double interval = MathUtil.ticInterval(range, 10);
            int rnd = g2.getFontMetrics().getHeight()/2;
            int xBoundary = -100;
            boolean labelDone = false;

            for (double tic = interval*(Math.round(rangeMin/interval)-2); tic<rangeMax; tic+=interval) {
                int xtic = (int)(tic*scale + offset);
                String label = Tools_Strings.doubleToString(tic, range);
                int lw = g2.getFontMetrics().stringWidth(label);
                int xx = xtic-lw/2;

                if (strings == null) {
                    g2.setColor(Color.blue);
                    g2.drawString(this.label, (xx-xBoundary)-20, g2.getFontMetrics().getHeight());
                    labelDone = true;
                    break;
                }

                //----- Skip labels that would overlap the previous one
                if (xx-xBoundary > 20) {
                    xBoundary = xx+lw;
                    g2.setColor(Color.BLACK);
                    g2.drawString(label, xx, barHeight-1);
                }
            }

            if (!labelDone) {
                //----- Draw the feedback range
                if (dragging) {
                    g2.setColor(ColorDefaults.dragFeedback);
                    int startX = Math.min(dragStartX, dragEndX);
                    int endX = Math.max(dragStartX, dragEndX);
                    g2.fillRect(startX, 0, endX-startX, barHeight);
                }

                if (!dragging && !hasSelection && label.length()>0) {
                    //----- Draw a label in blue in the middle of the control
                    int sw = g2.getFontMetrics().stringWidth(label);
                    int x = w/2-sw/2;
                    int baseline = g2.getFontMetrics().getHeight();
                    int y = baseline+0;

                    g2.setColor(Color.blue);
                    g2.drawString(label, x, y);
                }
            }

            if (hasSelection || dragging||listenerRef==null) return;
            Listener listener = listenerRef.get();
            if (listener!=null) { listener.onPainted(this); }
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /** The mouse was clicked on this component. */
    public void mouseClicked(MouseEvent evt) { }

    /** The mouse entered this component. */
    public void mouseEntered(MouseEvent evt) { }

    /** The mouse left this component. */
    public void mouseExited(MouseEvent evt) { }

    protected JMenuItem createMenuItem(String txt) {
        try {
            JMenuItem item = new JMenuItem(txt);
            popupMenu.add(item);
            item.addActionListener(this);
            return item;
        } catch (Exception ex) { ExceptionMonitor.add(ex); return null; }
    }

    public void actionPerformed(ActionEvent evt) {
        try {
            boolean changed = false;
            if (evt.getSource()==ninthPresetItem) { 
                changed = true;
                model.applyNinthPreset();
            }
            if (evt.getSource()==tenthPresetItem) { 
                changed = true;
                model.applyTenthPreset();
            }
            if (evt.getSource()==seventhPresetItem) { 
                changed = true;
                model.applySeventhPreset();
            }
            if (evt.getSource()==eighthPresetItem) { 
                changed = true;
                model.applyEighthPreset();
            }
            if (evt.getSource()==sixthPresetItem) { 
                changed = true;
                model.applySixthPreset();
            }
            if (evt.getSource()==fifthPresetItem) { 
                changed = true;
                model.applyFifthPreset();
            }
            if (evt.getSource()==thirdPresetItem) { 
                changed = true;
                model.applyThirdPreset();
            }
            if (evt.getSource()==fourthPresetItem) { 
                changed = true;
                model.applyFourthPreset();
            }
            if (evt.getSource()==secondPresetItem) { 
                changed = true;
                model.applySecondPreset();
            }
            if (evt.getSource()==firstPresetItem) { 
                changed = true;
                model.applyFirstPreset();
            }

            if (!changed) return;
            repaint();
            if (listenerRef==null) return;
            Listener listener = listenerRef.get();
            if (listener!=null) { listener.onChanged(this); } 
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    static final private String[] uiStrings;
    //----- Decodes the menu and dialog texts.
    static {
        String[] decoded = new String[11];
        int count = 0;
        String encoded = "";
        int chunkLength = '\u001b';
        int key = 120;
        boolean lastPart = false;
        int pos = -1;

        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            ++pos;
            char[] ch = encoded.substring(pos, pos+chunkLength).toCharArray();

            for (int n=0; n<ch.length; ++n) {
                int mask;
                switch (n % 7) {
                    case 0: mask = 107; break;
                    case 1: mask = 109; break;
                    case 2: mask = 4; break;
                    case 3: mask = 11; break;
                    case 4: mask = 66; break;
                    case 5: mask = 44; break;
                    default: mask = 15; break;
                }
                ch[n] = (char) (ch[n] ^ (key ^ mask));
            }

            decoded[count++] = new String(ch).intern();
            pos += chunkLength;
            if (pos < encoded.length()) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastPart) break;

            encoded = "";
            chunkLength = '(';
            key = 7;
            lastPart = true;
            pos = -1;
        }
        uiStrings = decoded;
    }

    /** The user pressed down. */
    public void mousePressed(MouseEvent evt) {
        try {
            hasSelection = false;
            dragging = false;

            if (evt.getButton()==MouseEvent.BUTTON3) {
                if (popupMenu==null) {
                    popupMenu = new JPopupMenu(); 

                    firstPresetItem = createMenuItem(uiStrings[3]);
                    secondPresetItem = createMenuItem(uiStrings[4]);
                    thirdPresetItem = createMenuItem(uiStrings[9]);
                    fourthPresetItem = createMenuItem(uiStrings[2]);
                    fifthPresetItem = createMenuItem(uiStrings[0]);
                    sixthPresetItem = createMenuItem(uiStrings[1]);
                    seventhPresetItem = createMenuItem(uiStrings[8]);
                    eighthPresetItem = createMenuItem(uiStrings[10]);
                    ninthPresetItem = createMenuItem(uiStrings[6]);
                    tenthPresetItem = createMenuItem(uiStrings[5]);
                }

                popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                popupMenu.setVisible(true);
            }

            //----- Left button: select swatches below the bar, or drag a range above it.
            if (evt.getButton()==MouseEvent.BUTTON1) {
                if (evt.getY()>barHeight) {
                    //----- Begin the selection. The selection is finished when
                    //----- they let up on the mouse button.
                    selectionAnchor = (int)(evt.getX() / pixelsPerItem);
                    selectionEnd = selectionAnchor;

                    hasSelection = true;
                    repaint(); 
                } else if (evt.getY()<barHeight) {
                    //----- Start dragging the feedback bar.
                    dragStartX = evt.getX();
                    dragEndX = evt.getX();
                    dragging = true;
                }
            }
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /** The user released a selection or a range dragged in the ramp area. */
    public void mouseReleased(MouseEvent evt) {
        final String[] strings = DoubleRangeWidget.getStrings();
        try {
            //----- The user released down. If they dragged a range in the 
            //----- top row then it is added to the model.
            if (dragging) {
                dragging = false;

                if (Math.abs(dragEndX - dragStartX)<4) {
                    repaint();
                    return;
                }

                //----- Did the drag start off the side of the control?
                //----- If so, make sure to set that edge to ~(-1, w+1) to 
                //----- make it in the model.
                int w = getSize().width;
                int a = Math.min(dragEndX, dragStartX);
                int b = Math.max(dragEndX, dragStartX);

                if (a<2) { a=-1; }
                if (b>=w-2) { b=w+1; }

                double aa = (double)a / (double)w;
                double bb = (double)b / (double)w;

                model.addRange(aa, bb);

                repaint();

                //----- Is there a listener?
                if (listenerRef!=null) {
                    Listener listener = listenerRef.get();
                    if (listener!=null) { listener.onChanged(this); }
                }
            }

            //----- Finish a selection in the swatch row
            if (hasSelection) {
                hasSelection = false;

                if (selectionEnd == selectionAnchor) {
                    //----- They clicked a single item. Let the user pick its color.
                    Color c = model.getColor(selectionAnchor);

                    c = JColorChooser.showDialog(this, uiStrings[7], c);
                    if (c!=null) { model.setColor(selectionEnd, c); }
                }
                if (selectionEnd != selectionAnchor || strings == null) {
                    //----- They dragged over two or more items.
                    int a = Math.min(selectionAnchor, selectionEnd);
                    int b = Math.max(selectionAnchor, selectionEnd);
                    model.fillRange(a, b);
                }

                repaint(); 

                //----- Is there a listener?
                if (listenerRef!=null) {
                    Listener listener = listenerRef.get();
                    if (listener!=null) { listener.onChanged(this); }
                }
            }
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /** User is dragging the mouse onto the image. */
    public void mouseDragged(MouseEvent evt) {
        try {
            //----- User is dragging a line onto the ramp. Draw feedback.
            if (dragging) {
                dragEndX = evt.getX();
                repaint();
            }

            //----- The user is draging an item in the selector
            if (hasSelection) {
                //----- Highlight it. 
                int newSelectionEnd = (int)(evt.getX() / pixelsPerItem);
                if (newSelectionEnd == selectionEnd) return;

                selectionEnd = newSelectionEnd;
                repaint(); 
            }
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /** The mouse pointer moved over this item. */
    public void mouseMoved(MouseEvent evt) { 
    }

    /** Notified when the bar is painted or its colors are changed. */
    public interface Listener {
        /** The bar was painted while no drag or selection was active. */
        void onPainted(Object source); 
            /** The colors were changed by the user. */
        void onChanged(Object source); }
}
