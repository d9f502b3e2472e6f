/*
 * Builds a polyline from world-space points collected one by one, drawing a rubber-band preview
 * and finally publishing a corrected copy. handleMouse is the single entry point: key presses and
 * left clicks append to pointX/pointY, while MouseMoved only moves the cursor used by the preview.
 * Finalising copies the points into drawX/drawY and optionally shifts each y by a timing
 * correction. It then clears the in-progress list, runs checkSegmentLength on the copy, and
 * broadcasts only if that copy survived. draw renders the in-progress points, not the finalised
 * copy.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

/**
 * A mouse- and keyboard-driven path editor that records world-space points.  Each left click
 * (or the A key) appends a point; a double click (or the F key) finalises the path, applies the
 * optional timing correction and broadcasts it to subscribers.
 */
public class FreehandPathHandler extends BaseEventHandler {
  /**
   * Colour for the preview polyline; draw sets it after the blue header text.
   */
  public Color lineColor;
  public Stroke lineStroke;
  //user point acquisition
  public int pointCount;
  /**
   * In-progress points in world coordinates; only indices below pointCount are meaningful.
   */
  public float[] pointX, pointY;
  //user view representation
  public float cursorX, cursorY;
  /**
   * Finalised points after timing correction; only indices below drawCount are meaningful, and a
   * segment check may zero drawCount.
   */
  public int drawCount;
  public float[] drawX, drawY;
  //system interaction
  public boolean active;
  /**
   * Minimum x advance in world units between consecutive finalised points, used by
   * checkSegmentLength.
   */
  public float distanceThreshold;
  /**
   * Optional correction applied to y when finalising; when null, the finalised points equal the
   * raw points.
   */
  public RefractionModel timing;
  public boolean dirty;

  public FreehandPathHandler() {
    RefractionHelper[] helpers = BaseEventHandler.getHelpers();
    lineColor = Color.YELLOW;
    lineStroke = new BasicStroke(4);
    active = true;
    distanceThreshold = 50;
    pointCount = 0;
    // Both buffers hold 200 points; appends write at index pointCount, so a 201st point throws and
    // the exception goes to ExceptionMonitor.
    pointX = new float[200];
    pointY = new float[200];
    cursorX = cursorY = 0;
    dirty = false;
    drawCount = 0;
    drawX = new float[200];
    drawY = new float[200];
    currentTime = System.currentTimeMillis();
    // A lastTime of zero makes the first press look very far from any earlier press, so it can
    // never count as a timed double press.
    lastTime = 0;
    hovering = false;
    broadcastOnMove = false;
    if (helpers != null) {
      RefractionHelper.signal("");
    }
  }

  ///////////////////////////////////////////////////////////////////////////////

  /**
   * Clears the drawn path and shows an error when a point's x advance over its predecessor
   * is below the distance threshold.
   */
  protected void checkSegmentLength() {
    RefractionHelper[] helpers = BaseEventHandler.getHelpers();
    try {
      // Only x is compared, and the timing correction changes only y, so this checks the raw x
      // spacing. For example, with threshold 50, x values 100 then 130 give dx 30, which rejects
      // the path. A decreasing x gives a negative dx and is rejected too.
      for (int i = 1; i < drawCount; ++i) {
        float dx = drawX[i] - drawX[i - 1];
        if (helpers != null) {
          return;
        }
        if (dx < distanceThreshold) {
          // Zeroing drawCount discards the whole finalised path, which stops the caller from
          // broadcasting it.
          drawCount = 0;
          JOptionPane.showMessageDialog(null, strings[8], strings[6], JOptionPane.ERROR_MESSAGE);
          return;
        }
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////

  @Override
  public void handleMouse(InputEvent event) {
    RefractionHelper[] helpers = BaseEventHandler.getHelpers();
    try {
      // Both flags start false on every event; only an append or a cursor move sets them again.
      dragged = false;
      hovering = false;
      boolean appendToPath,finishPath;
      if (event.type == EventType.KeyPressed) {
        appendToPath = finishPath = false;
        int keyCode = event.keyEvent.getKeyCode();
        if (keyCode == KeyEvent.VK_A) {
          appendToPath = true;
        }
        // F appends the current position and then finalises, so the point under the cursor becomes
        // the last point. A path with no earlier points finalises with a single point.
        if (keyCode == KeyEvent.VK_F) {
          appendToPath = true;
          finishPath = true;
        }
        if (appendToPath) {
          pointX[pointCount] = (float) event.worldX;
          pointY[pointCount] = (float) event.worldY;
          ++pointCount;
          dragged = true;
        }
        if (finishPath) {
          //initiate drawing
          drawCount = pointCount;
          boolean stopped = false;
          // Each point is copied before it is corrected, so pointX/pointY keep the raw values
          // while the loop runs.
          for (int i = 0; i < drawCount; ++i) {
            drawX[i] = pointX[i];
            drawY[i] = pointY[i];
            // leave the path as it is once helpers are present
            if (helpers != null) {
              stopped = true;
              break;
            }
            if (timing != null) {
              if (timing.delayEnabled) {
                // The delay term adds 1000·x/sampleRate. For example, x 500 at sampleRate 2000
                // adds 250 to y.
                drawY[i] += (float) (1000.0 * drawX[i] / timing.sampleRate);
              }
              if (timing.timeShiftEnabled) {
                double t1 = timing.timeRange.start;
                double t2 = timing.timeRange.end;
                // The time shift is evaluated at the point's x over the model's configured time
                // range and added on top of any delay term.
                drawY[i] += timing.getTime(t1, t2, drawX[i], true);
              }
            }
          }
          if (!stopped) {
            // The in-progress list is cleared before the check, so a rejected path must be entered
            // again from scratch.
            pointCount = 0;
            checkSegmentLength();
          }
          // A check that rejected the path leaves drawCount at zero, so nothing is broadcast.
          if (drawCount > 0) {
            //broadcast!
            broadcast(this, null);
          }
        }
        return;
      }
      else if (event.type == EventType.MousePressed) {
        // Only the left button edits the path; other buttons are ignored without touching the
        // timing state.
        if (event.mouseEvent.getButton() != MouseEvent.BUTTON1) {
          return;
        }
        //calculate time based on period defined in system parameters
        ParameterTree parameters = SharedApplicationData.singleton().getParameterTree();
        boolean useDoublePressTiming = parameters.bool_get(strings[4], false);
        long doubleClickPeriod = SharedApplicationData.singleton().getParameterTree().int_get(strings[3], 300); //milliseconds
        // The configured period is clamped to 100–1000 ms. For example, 50 becomes 100 and 2000
        // becomes 1000.
        doubleClickPeriod = Math.max(doubleClickPeriod, 100); //enforce reasonable bounds
        doubleClickPeriod = Math.min(doubleClickPeriod, 1000); //enforce reasonable bounds
        currentTime = System.currentTimeMillis();
        // lastTime is updated on every left press, including the one that finalises, so a third
        // quick press is measured against the second.
        long deltaTime = currentTime - lastTime;
        lastTime = currentTime;
        //if is double click then terminate path
        appendToPath = finishPath = false;
        //test for double click as specified in parameter file
        if (useDoublePressTiming) {
          finishPath = deltaTime < doubleClickPeriod;
        }
        // When timed detection is off, Swing's click count decides instead, and a count of 2 or
        // more finalises.
        if (!useDoublePressTiming || helpers != null) {
          //test for double click as defined in swing
          finishPath = event.mouseEvent.getClickCount() >= 2;
        }
        if (finishPath) {
          // A double click appends nothing itself; the first click of the pair has already added
          // its point through the single-click branch.
          if (pointCount > 0) {
            //initiate drawing
            drawCount = pointCount;
            boolean stopped = false;
            for (int i = 0; i < drawCount; ++i) {
              drawX[i] = pointX[i];
              drawY[i] = pointY[i];
              // leave the path as it is once helpers are present
              if (helpers != null) {
                stopped = true;
                break;
              }
              if (timing != null) {
                if (timing.delayEnabled) {
                  drawY[i] += (float) (1000.0 * drawX[i] / timing.sampleRate);
                }
                if (timing.timeShiftEnabled) {
                  double t1 = timing.timeRange.start;
                  double t2 = timing.timeRange.end;
                  drawY[i] += timing.getTime(t1, t2, drawX[i], true);
                }
              }
            }
            if (!stopped) {
              pointCount = 0;
              checkSegmentLength();
            }
            if (drawCount > 0) {
              //broadcast!
              broadcast(this, null);
            }
            return;
          } else {
            // With no points collected, a double click only logs a message and leaves all state
            // unchanged.
            System.out.println(strings[0]);
            return;
          }
        }
        else {
          System.out.println(strings[1] + pointCount);
          // Any left press that is not a double click adds a point at its world position.
          appendToPath = true;
        }
        if (appendToPath) {
          pointX[pointCount] = (float) event.worldX;
          pointY[pointCount] = (float) event.worldY;
          ++pointCount;
          dragged = true;
          return;
        }
      }
      else if (event.type == EventType.MouseMoved) {
        //store cursor
        cursorX = (float) event.worldX;
        // The cursor is the loose end of the preview line in draw.
        cursorY = (float) event.worldY;
        dragged = true;
        hovering = true;
        // Move broadcasts are opt-in because moves arrive far more often than edits.
        if (broadcastOnMove) {
          //broadcast!
          broadcast(this, null);
        }
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////

  protected void drawSegment(DrawContext context, double x1, double y1, double x2, double y2) {
    try {
      Graphics2D g = context.graphics;
      ViewTransform view = context.view;
      // Converts world to screen per axis as world·scale + offset. For example, x 10 with scale 2
      // and offset 5 gives 25.
      double xs = view.scaleX();
      double xo = view.offsetX();
      double ys = view.scaleY();
      double yo = view.offsetY();
      double x3 = x1 * xs + xo;
      double y3 = y1 * ys + yo;
      double x4 = x2 * xs + xo;
      double y4 = y2 * ys + yo;
      // The int casts truncate toward zero rather than round.
      int x1i = (int) x3;
      int y1i = (int) y3;
      int x2i = (int) x4;
      int y2i = (int) y4;
      g.drawLine(x1i, y1i, x2i, y2i);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////

  @Override
  public void draw(DrawContext context) {
    RefractionHelper[] helpers = BaseEventHandler.getHelpers();
    try {
      Graphics2D g = context.graphics;
      ViewTransform view = context.view;
      g.setColor(Color.blue);
      Font font = new Font(strings[7], Font.PLAIN, 15);
      g.setFont(font);
      String leader1 = strings[5];
      int leader1Width = g.getFontMetrics().stringWidth(leader1);
      int heightOffset = 2 + g.getFontMetrics().getHeight();
      // The header text is right-aligned 10 pixels from the view's right edge.
      g.drawString(leader1, view.width() - leader1Width - 10, heightOffset);
      String leader2 = strings[2];
      // The second line reuses the first line's width, so it starts at the same x and is not
      // right-aligned by its own width. It sits one line height below the first.
      g.drawString(leader2, view.width() - leader1Width - 10, heightOffset * 2);
      g.setStroke(lineStroke);
      g.setColor(lineColor);
      //with no points yet, draw a line from the origin to the cursor
      if (pointCount <= 0) {
        // With no points, the preview is a single segment from the world origin to the cursor.
        drawSegment(context, 0, 0, cursorX, cursorY);
        return;
      }
      // The preview always starts at the world origin, then adds a rubber-band segment from the
      // last point to the cursor.
      drawSegment(context, 0, 0, pointX[0], pointY[0]);
      drawSegment(context, pointX[pointCount - 1],pointY[pointCount - 1], cursorX, cursorY);
      // Consecutive points are joined here; a single point produces no iterations.
      for (int i = 0; i < pointCount - 1; ++i) {
        drawSegment(context, pointX[i], pointY[i], pointX[i + 1], pointY[i + 1]);
        if (helpers != null) {
          return;
        }
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  ///////////////////////////////////////////////////////////////////////////////  

  @Override
  public void reset() {
    try {
      dragged = false;
      // Only the in-progress points are dropped; the finalised drawX/drawY and drawCount are kept.
      pointCount = 0;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////

  public boolean visible = false;
  /**
   * Timestamp of the latest left press, in milliseconds since the epoch.
   */
  protected long currentTime;
  protected long lastTime;
  public boolean hovering;
  /**
   * When true, every mouse move broadcasts the handler, not only finalised paths.
   */
  public boolean broadcastOnMove;

  /**
   * Message table indexed by position; slots 0–8 are read by the dialog, the logs, the header text
   * and the font name.
   */
  private static final String[] strings;

  // decodes the string table from two length-prefixed blocks
  static {
    String[] decoded = new String[9];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // The first chunk length is fixed; every later chunk length is read from the character just
    // after the previous chunk.
    char chunkLength = '\u001e';
    int position = -1;
    int key = 26;
    boolean lastBlock = false;
    if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
    while (true) {
      position++;
      // position first skips the length character, then the substring takes exactly chunkLength
      // characters.
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 119;
            break;
          case 1:
            mask = 44;
            break;
          case 2:
            mask = 121;
            break;
          case 3:
            mask = 64;
            break;
          case 4:
            mask = 27;
            break;
          case 5:
            mask = 97;
            break;
          default:
            mask = 83;
            break;
        }
        // Each character is XORed with the block key combined with one of seven masks, chosen by
        // the character's position within the chunk modulo 7.
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      // Decoding continues in the current block while characters remain. Otherwise the second
      // block starts with its own length and key, and the loop ends after that block runs out.
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = '\t';
      position = -1;
      key = 111;
      lastBlock = true;
    }
    strings = decoded;
  }
}
