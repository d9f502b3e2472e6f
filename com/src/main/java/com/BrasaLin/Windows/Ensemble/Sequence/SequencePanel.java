/*
 * Draws the steps of an EnsembleWorker_Sequence as a vertical list of fixed-height rows, each with
 * an icon, a name and a status line, and lets a mouse press select a row. The constructor
 * registers the panel as a listener on the worker and on its own input events. Events from the
 * worker trigger a repaint when the worker's state asks for one. Each paint recomputes
 * viewportHeight and contentHeight and clamps scrollOffset, and mousePressed uses scrollOffset and
 * rowHeight to turn a click into a row index. Weakly held paint listeners are notified after the
 * rows are drawn.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.Strokes;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

public class SequencePanel extends JPanel implements ComponentListener, KeyListener, MouseWheelListener, MouseMotionListener, MouseListener, GenericObjectListener.Listener {

  /**
   * Filled once in the static initializer: indexes 0 and 2 are font names, 1 is the label for
   * invalid rows, and 3 is a format pattern that takes the progress as a float.
   */
  private static final String[] panelStrings;
  /**
   * Weak references keep a registration from holding a listener alive; cleared entries stay in the
   * list and are skipped when painting.
   */
  protected ArrayList<WeakReference<PaintListener>> paintListeners;
  protected EnsembleWorker_Sequence worker;
  protected Image statusIcon;
  protected Image progressIcon;
  protected Image errorIcon;
  protected Color selectionColor;
  /**
   * Pixel height of one row, taken from the status icon; also the divisor that maps a click to a
   * row.
   */
  protected int rowHeight;
  /**
   * Pixels the list is shifted upward; clamped on each paint.
   */
  public int scrollOffset;
  public int contentHeight;
  public int viewportHeight;
  /**
   * X position where row text starts; the default of 24 is replaced by the icon width plus 5.
   */
  protected int labelX;
  protected Font labelFont;
  protected Font smallFont;

  static {
    // The second call starts writing at the count returned by the first, so its strings follow the
    // first block in the same array.
    final String[] strings = new String[4];
    final int count = unpackStrings("", '\n', 109, strings, 0);
    unpackStrings("", '\n', 118, strings, count);
    panelStrings = strings;
  }

  // Decodes a block of XOR-scrambled strings; every string after the first is preceded by its length.
  private static int unpackStrings(final String packed, final int firstLength, final int key, final String[] target, int count) {
    int position = 0;
    int partLength = firstLength;
    // Empty input fills every slot of target, including slots already written, and returns count
    // unchanged.
    if (packed.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
    while (true) {
      // The first part's length is passed in; each later part's length is read from the single
      // char just before it.
      final char[] chars = packed.substring(position, position + partLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        // The scramble value repeats every 7 chars and restarts at index 0 for each part.
        chars[index] = (char)(chars[index] ^ (key ^ scrambleKey(index)));
      }
      target[count++] = new String(chars).intern();
      position += partLength;
      if (position >= packed.length()) {
        return count;
      }
      // The char's code is the next part's length; for example, code 5 means the next 5 chars form
      // one string.
      partLength = packed.charAt(position);
      position++;
    }
  }

  /**
   * Picks a fixed value by index mod 7; for example, index 8 gives 8 % 7 = 1, which returns 20.
   */
  private static int scrambleKey(final int index) {
    switch (index % 7) {
      case 0:
        return 84;
      case 1:
        return 20;
      case 2:
        return 82;
      case 3:
        return 117;
      case 4:
        return 16;
      case 5:
        return 66;
      default:
        return 84;
    }
  }

  /**
   * Duplicates are not checked, so a listener added twice is notified twice per paint.
   */
  public void addPaintListener(final PaintListener paintListener) {
    try {
      this.paintListeners.add(new WeakReference<>(paintListener));
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Fields are set before the try block, so they keep these defaults if a later step throws.
   */
  public SequencePanel(final EnsembleWorker_Sequence sequenceWorker) {
    this.paintListeners =  new ArrayList<>();
    this.selectionColor =  new Color(192, 255, 255);
    this.scrollOffset =     0;
    this.labelX =           24;
    try {
      this.worker = sequenceWorker;
      this.worker.addListener(this);
      this.addComponentListener(this);
      this.addMouseMotionListener(this);
      this.addMouseWheelListener(this);
      this.addMouseListener(this);
      this.addKeyListener(this);
      // Icons are drawn at x 0, so text starts 5 pixels past the icon's width.
      this.rowHeight = ButtonFactory.getStatusIcon().getIconHeight();
      this.labelX = ButtonFactory.getStatusIcon().getIconWidth() + 5;
      this.statusIcon = ButtonFactory.getStatusIcon().getImage();
      this.progressIcon = ButtonFactory.getProgressIcon().getImage();
      this.errorIcon = ButtonFactory.getErrorIcon().getImage();
      this.labelFont = new Font(SequencePanel.panelStrings[2], 0, 12);
      this.smallFont = new Font(SequencePanel.panelStrings[0], 0, 10);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void paintComponent(final Graphics graphics) {
    final boolean errorsShown = SequenceWidget.areErrorsShown();
    try {
      this.viewportHeight = this.getSize().height;
      final int width = this.getSize().width;
      final Graphics2D graphics2D = (Graphics2D)graphics;
      graphics2D.setColor(Color.WHITE);
      graphics2D.setStroke(Strokes.defaultStroke);
      graphics2D.fillRect(0, 0, width, this.viewportHeight);
      // Example: rows of 20 with 10 workers give 200; with a viewport of 150, scrollOffset 80 is
      // clamped to 50, and content that fits resets the offset to 0.
      this.contentHeight = this.rowHeight * this.worker.size();
      if (this.contentHeight <= this.viewportHeight) {
        this.scrollOffset = 0;
      }
      if (this.contentHeight > this.viewportHeight || errorsShown) {
        final int maxOffset = this.contentHeight - this.viewportHeight;
        int offset = this.scrollOffset;
        this.scrollOffset = Math.min(offset, maxOffset);
      }
      // With offset 50, the first row starts at y -50 and is partly above the visible area.
      int rowY = -this.scrollOffset;
      int index = 0;
      while (index < this.worker.size()) {
        final EnsembleWorker_Base ensembleWorker_Base = this.worker.worker(index);
        if (errorsShown) {
          return;
        }
        // The selection fill is drawn first so the separator, icon and text appear on top of it.
        if (index == this.worker.getSelectedIndex()) {
          graphics2D.setColor(this.selectionColor);
          graphics2D.fillRect(0, rowY, width, this.rowHeight);
        }
        graphics2D.setColor(Color.LIGHT_GRAY);
        graphics2D.drawLine(0, rowY + this.rowHeight, width, rowY + this.rowHeight);
        graphics2D.setColor(Color.BLACK);
        graphics2D.setFont(this.labelFont);
        final int textHeight = graphics2D.getFontMetrics().getHeight();
        // The name's baseline sits one font height below the row top.
        graphics2D.drawString(ensembleWorker_Base.displayName, this.labelX, rowY + textHeight);
        graphics2D.setFont(this.smallFont);
        // The status text's baseline is 2 pixels above the row's bottom edge.
        final int statusY = rowY + this.rowHeight - 2;
        graphics2D.setColor(Color.red);
        graphics2D.getFontMetrics().getHeight();
        // An invalid worker shows the error icon even while running; progress is shown only for
        // valid workers.
        if (!ensembleWorker_Base.valid) {
          graphics2D.drawImage(this.errorIcon, 0, rowY, null);
          graphics2D.setColor(Color.red);
          graphics2D.drawString(SequencePanel.panelStrings[1], this.labelX, statusY);
        }
        else if (ensembleWorker_Base.running) {
          graphics2D.drawImage(this.progressIcon, 0, rowY, null);
          graphics2D.setColor(Color.BLUE);
          graphics2D.drawString(String.format(SequencePanel.panelStrings[3], (float)ensembleWorker_Base.progress), this.labelX, statusY);
        }
        else {
          graphics2D.drawImage(this.statusIcon, 0, rowY, null);
          graphics2D.setColor(Color.red);
          graphics2D.drawString(ensembleWorker_Base.statusText, this.labelX, statusY);
        }
        rowY += this.rowHeight;
        ++index;
      }
      // Listeners are notified after all rows are drawn; a collected referent yields null and is
      // skipped.
      final Iterator<WeakReference<PaintListener>> iterator = this.paintListeners.iterator();
      while (iterator.hasNext()) {
        final WeakReference<PaintListener> weakReference = iterator.next();
        final PaintListener paintListener = weakReference.get();
        if (errorsShown) {
          return;
        }
        if (paintListener != null) {
          paintListener.onPaint(this);
        }
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Only events from this panel's own worker whose state flags needsRepaint cause a repaint; value
   * is ignored.
   */
  public void handleGenericObjectListener(final Object source, final Object value) {
    try {
      if (source == this.worker && this.worker.state.needsRepaint) {
        this.repaint();
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void componentHidden(final ComponentEvent componentEvent) {
  }

  @Override
  public void componentMoved(final ComponentEvent componentEvent) {
  }

  @Override
  public void componentResized(final ComponentEvent componentEvent) {
  }

  @Override
  public void componentShown(final ComponentEvent componentEvent) {
  }

  @Override
  public void mouseClicked(final MouseEvent mouseEvent) {
  }

  /**
   * Takes keyboard focus as soon as the pointer enters the panel.
   */
  @Override
  public void mouseEntered(final MouseEvent mouseEvent) {
    try {
      this.requestFocus();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void mouseExited(final MouseEvent mouseEvent) {
  }

  /**
   * Example: scrollOffset 50, click at y 30, rowHeight 20 gives 80 / 20 = 4, which selects the
   * fifth row.
   */
  @Override
  public void mousePressed(final MouseEvent mouseEvent) {
    try {
      final int clickY = this.scrollOffset + mouseEvent.getY();
      this.worker.setSelectedIndex(clickY / this.rowHeight);
      this.repaint();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void mouseReleased(final MouseEvent mouseEvent) {
  }

  @Override
  public void keyPressed(final KeyEvent keyEvent) {
  }

  @Override
  public void keyReleased(final KeyEvent keyEvent) {
  }

  @Override
  public void keyTyped(final KeyEvent keyEvent) {
  }

  @Override
  public void mouseDragged(final MouseEvent mouseEvent) {
  }

  @Override
  public void mouseMoved(final MouseEvent mouseEvent) {
  }

  @Override
  public void mouseWheelMoved(final MouseWheelEvent mouseWheelEvent) {
  }

  /**
   * Implemented by code that must react each time the panel repaints; it receives the panel, not
   * the Graphics object.
   */
  public interface PaintListener
  {
    void onPaint(final SequencePanel panel);
  }
}
