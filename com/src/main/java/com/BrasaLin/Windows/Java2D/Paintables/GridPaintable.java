/*
 * Paints horizontal and optional vertical grid lines across the whole view on drawing pass 0, with
 * optional value labels at the left or right edge of each horizontal line. The line step comes
 * from MathUtil.gridStep, applied to the visible world span and a target line count. That count is
 * ten, or with auto scaling it is derived from the pixel size by lineCount. The grid adds nothing
 * to the ranges and never reports itself dirty.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Tools.Fonts;
import com.BrasaLin.Tools.MathUtil;
import com.BrasaLin.Tools.Strokes;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

public class GridPaintable
  implements Drawable
{
  public boolean showHorizontal = true;
  public boolean showVertical = false;
  public double minSpacing = 50.0D;
  public double maxSpacing = 100.0D;
  public Color gridColor = Color.LIGHT_GRAY;
  public Color verticalGridColor = Color.LIGHT_GRAY;
  public boolean labelLeft = false;
  public boolean labelRight = false;
  // further switches for the horizontal and vertical lines, under the names some windows set
  public boolean horizontalLines = false;
  public boolean verticalLines = false;
  // when set, the step keeps the lines about minSpacing pixels apart instead of ten over the view
  public boolean autoScaleX = false;
  public boolean autoScaleY = false;
  
  @Override
  public boolean isDirty(int layer)
  {
    // Always false, so the grid never asks for a repaint by itself.
    return false;
  }
  
  @Override
  public int getStackSize(int layer)
  {
    return 0;
  }
  
  @Override
  public void draw(DrawContext context, int layer)
  {
    // a non-null flag ends the work early
    int[] abortFlag = Polygon.getAbortFlag();
    try
    {
      if (context.pass != 0) {
        return;
      }
      Canvas canvas = context.canvas;
      ViewTransform transform = context.transform;
      Graphics2D graphics = context.graphics;
      graphics.setStroke(Strokes.DEFAULT);
      double scaleX = transform.getScaleX();
      double offsetX = transform.getOffsetX();
      double scaleY = transform.getScaleY();
      double offsetY = transform.getOffsetY();
      graphics.setFont(Fonts.DEFAULT);
      graphics.getFontMetrics().getHeight();
      int firstIndex;
      int pos;
      // Either flag turns on vertical lines, as showHorizontal or horizontalLines does below for
      // horizontal ones.
      boolean drawVertical = this.showVertical || this.verticalLines;
      if (this.showHorizontal || this.horizontalLines)
      {
        graphics.setColor(this.gridColor);
        double spanY = transform.getRangeY();
        double stepY = MathUtil.gridStep(spanY, this.autoScaleY ? lineCount(transform.getPixelHeight()) : 10);
        // Starts one step below the truncated quotient so the first line lies at or below the view
        // minimum. For example, minY 23 with step 10 gives index 1 and y 10, and minY -23 gives -2
        // - 1 = -3 and y -30.
        firstIndex = (int)(transform.getMinY() / stepY) - 1;
        double y = firstIndex * stepY;
        // Lines are drawn only while y is below maxY, so a line exactly on the top bound is left
        // out.
        while (y < transform.getMaxY())
        {
          pos = (int)(scaleY * y + offsetY);
          String label = Tools_Strings.doubleToString(y, spanY, true);
          graphics.setColor(this.gridColor);
          graphics.drawLine(0, pos, transform.getPixelWidth(), pos);
          if (abortFlag != null)
          {
            // on abort the left-label setting decides the vertical pass
            drawVertical = this.labelLeft;
            break;
          }
          if (this.labelLeft)
          {
            graphics.setColor(Color.BLACK);
            // Labels sit 3 pixels in from the edge and 4 pixels below the line position.
            graphics.drawString(label, 3, pos + 4);
          }
          if (this.labelRight)
          {
            graphics.setColor(Color.BLACK);
            // Right-aligned by subtracting the label width and a 3-pixel margin from the view
            // width.
            graphics.drawString(label, transform.getPixelWidth() - graphics.getFontMetrics().stringWidth(label) - 3, pos + 4);
          }
          y += stepY;
        }
      }
      if (drawVertical)
      {
        graphics.setColor(this.verticalGridColor);
        double spanX = transform.getRangeX();
        double stepX = MathUtil.gridStep(spanX, this.autoScaleX ? lineCount(transform.getPixelWidth()) : 10);
        // Uses the same one-step-back start as the horizontal lines, so the first vertical line
        // lies at or left of the view minimum.
        firstIndex = (int)(transform.getMinX() / stepX) - 1;
        double x = firstIndex * stepX;
        while (x < transform.getMaxX())
        {
          pos = (int)(scaleX * x + offsetX);
          graphics.setColor(this.verticalGridColor);
          graphics.drawLine(pos, 0, pos, transform.getPixelHeight());
          x += stepX;
          if (abortFlag != null) {
            return;
          }
        }
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  // the number of lines that keeps them about minSpacing pixels apart
  protected int lineCount(int pixels)
  {
    // With 400 pixels and minSpacing 50 this gives 8. A minSpacing below 1 counts as 1, and any
    // result under two is raised to 2, so 60 pixels at spacing 50 still gives 2.
    return Math.max(2, (int)(pixels / Math.max(this.minSpacing, 1.0D)));
  }
  
  @Override
  public void extendRanges(Range_Double xRange, Range_Double yRange, int layer) {}
  
  @Override
  public void extendValueRange(Range_Double valueRange, int layer) {}
  
  @Override
  public void prepare(DrawContext context) {}
}
