/*
 * Tracks a single mouse drag in the viewport and turns it into an angle and length measured in
 * world coordinates. A press of the chosen button starts tracking and records the start point.
 * Drags and the release update the end point, recompute the measurement and broadcast it. A
 * movement smaller than 3 pixels on both axes counts as a click and zeroes angle and length. While
 * a real drag is in progress, draw renders guideCount/2·2+1 parallel copies of the drag segment,
 * offset perpendicular to it.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.DrawContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

/**
 * A two-point guide line drawn interactively in the viewport by dragging.  Computes the
 * angle and length of the drag and draws a set of parallel guide lines along it.
 */
public class GuideLineHandler extends BaseEventHandler {

  public Color highlightColor = Color.MAGENTA;
  public Stroke guideStroke = new BasicStroke(3);
  /**
   * True between a matching press and the following release; it selects which branch handleMouse
   * takes.
   */
  public boolean dragging = false;
  public boolean enabled = true;
  public int button = MouseEvent.BUTTON1;
  /**
   * Screen coordinates of the press, used for the 3-pixel click test.
   */
  public int startX, startY;
  public int lastX2, lastY2;
  public double startWorldX, startWorldY;
  public double worldX, worldY;
  public boolean clicked = true;
  /**
   * Drag direction in radians from atan2 of the world delta, in the range −π to π; it is zero for
   * a click.
   */
  public double angle = 0.0;
  public double length;

  /**
   * An even count draws one more line than requested. For example, 4 gives p = 2 and five lines.
   */
  public int guideCount = 3;
  /**
   * Perpendicular spacing between neighbouring guide lines, in world units.
   */
  public double guideLength = 5000;
  
  @Override
  public void handleMouse(InputEvent event) {
    RefractionHelper[] helpers = BaseEventHandler.getHelpers();
    try {
      if (!dragging) {
        dragged = false;
        //handle start of a drag event
        if (event.type == EventType.MousePressed && event.mouseEvent.getButton() == button) {
          // At press time the end point equals the start point, so the first measurement starts
          // from zero length.
          startX = event.screenX;
          startY = event.screenY;
          startWorldX = event.view.toWorldX(startX);
          startWorldY = event.view.toWorldY(startY);
          lastX2 = startX;
          lastY2 = startY;
          worldX = event.view.toWorldX(lastX2);
          worldY = event.view.toWorldY(lastY2);
          dragging = true;
        }
      } else {
        if (event.type == EventType.MouseDragged) {
          dragged = true;
          lastX2 = event.screenX;
          lastY2 = event.screenY;
          worldX = event.view.toWorldX(lastX2);
          worldY = event.view.toWorldY(lastY2);
          //a drag of less than 3 pixels counts as a click
          clicked = (Math.abs(lastX2 - startX) < 3 && Math.abs(lastY2 - startY) < 3);
          // For example, a press at (100,100) and a drag to (102,101) are within 3 pixels on both
          // axes, so this counts as a click with zero angle and length.
          if (clicked) {
            angle = length = 0;
          }
          if (!clicked || helpers != null) {
            double dx = worldX - startWorldX;
            double dy = worldY - startWorldY;
            // The measurement uses world coordinates, so the angle follows the world axes rather
            // than screen pixels.
            angle = Math.atan2(dy, dx);
            length = Math.sqrt(dx * dx + dy * dy);
          }
          // Intermediate drag updates are broadcast only when enabled; the release below always
          // broadcasts.
          if (enabled) {
            broadcast(this, null);
          }
        } else if (event.type == EventType.MouseReleased) {
          // Releasing ends the drag, which also stops draw from rendering the guides.
          dragged = false;
          dragging = false;
          lastX2 = event.screenX;
          lastY2 = event.screenY;
          worldX = event.view.toWorldX(lastX2);
          worldY = event.view.toWorldY(lastY2);
          clicked = (Math.abs(lastX2 - startX) < 3 && Math.abs(lastY2 - startY) < 3);
          if (clicked) {
            angle = length = 0;
          }
          if (!clicked || helpers != null) {
            double dx = worldX - startWorldX;
            double dy = worldY - startWorldY;
            angle = Math.atan2(dy, dx);
            length = Math.sqrt(dx * dx + dy * dy);
          }
          broadcast(this, null);
        }
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////

  @Override
  public void draw(DrawContext context) {
    RefractionHelper[] helpers = BaseEventHandler.getHelpers();
    try {
      // Guides appear only during a drag that has moved at least 3 pixels; clicked starts true, so
      // nothing is drawn before the first drag.
      if (!dragging) {
        return;
      }
      if (clicked) {
        return;
      }
      Graphics2D g = context.graphics;
      g.setStroke(guideStroke);
      g.setColor(highlightColor);
      int p = guideCount / 2;
      //compute points
      double dx = worldX - startWorldX;
      double dy = worldY - startWorldY;
      double angleUp = Math.atan2(dy, dx);
      // Rotating the drag direction by 90° gives the offset direction. For example, a drag along
      // +x offsets each copy by guideLength along +y.
      double angleLeft = angleUp + Math.PI / 2;
      double dxLeft = guideLength * Math.cos(angleLeft);
      double dyLeft = guideLength * Math.sin(angleLeft);
      // With the default count of 3, p = 1 and i takes the values −1, 0 and 1, so the centre line
      // lies exactly on the drag.
      for (int i = -p; i <= p; ++i) {
        double x1 = startWorldX + i * dxLeft;
        double y1 = startWorldY + i * dyLeft;
        double x2 = worldX + i * dxLeft;
        double y2 = worldY + i * dyLeft;
        context.drawLine(x1, y1, x2, y2);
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
    // Clears only the drag flags; the last angle, length and end points remain readable.
    try {
      dragging = false;
      dragged = false;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
}
