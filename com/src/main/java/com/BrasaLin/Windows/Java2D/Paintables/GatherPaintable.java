/*
 * Holds parallel arrays of point positions, values, weights and indices, and paints them as
 * symbols through a view transform on drawing pass 0. The arrays are filled either from a gather
 * manager's CMP coordinates, which marks the set highlighted, or by allocate followed by the
 * per-index setters. allocate must run before any setter, because the setters write straight into
 * the arrays. draw clears the valid flag when it finishes and isDirty reports that flag, so
 * markValid or allocate asks for another paint. Exceptions are passed to ExceptionMonitor instead
 * of propagating.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

public class GatherPaintable
  implements Drawable
{
  /**
   * allocate creates xs, ys, values, weights and indices together with one length, and draw reads
   * values at the same position as xs and ys.
   */
  protected double[] xs;
  protected double[] ys;
  protected double[] values;
  protected double[] weights;
  protected int[] indices;
  /**
   * Set by allocate and markValid, cleared at the end of a completed draw, and returned by
   * isDirty.
   */
  protected boolean valid = true;
  protected Java2D_PointSymbol symbol = Java2D_PointSymbol.FilledOval;
  public Color color = Color.BLUE;
  public int symbolSize = 5;
  public boolean roundSymbols = true;
  /**
   * When true, draw takes the fixed 13-pixel oval path and extendValueRange adds nothing.
   */
  protected boolean highlighted = false;
  
  public GatherPaintable(SparseCmpGatherManager gatherManager)
  {
    // a non-null flag ends the work early
    int[] abortFlag = Polygon.getAbortFlag();
    try
    {
      // Set before the size check, so an empty manager still yields a highlighted paintable with
      // null arrays.
      this.highlighted = true;
      if (gatherManager.size() < 1) {
        return;
      }
      allocate(gatherManager.size());
      int i = 0;
      while (i < this.xs.length)
      {
        this.xs[i] = gatherManager.getCmpX(i);
        this.ys[i] = gatherManager.getCmpY(i);
        // Values and weights stay zero, which is why a highlighted set is kept out of the value
        // range.
        this.values[i] = 0.0D;
        this.weights[i] = 0.0D;i++;
        if (abortFlag != null) {
          return;
        }
      }
      // Translucent red with alpha 128, applied only when the loop runs to its end.
      this.color = new Color(255, 111, 111, 128);
      this.symbol = Java2D_PointSymbol.FilledOval;
      this.symbolSize = 11;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  public GatherPaintable() {}
  
  /**
   * Builds count points on the line y = 2x with value and weight equal to the index, so point 3 is
   * (3, 6) with value 3. A count below 1 returns a paintable with null arrays, and null is
   * returned only after an exception is reported.
   */
  public static GatherPaintable createSample(int count)
  {
    int[] abortFlag = Polygon.getAbortFlag();
    try
    {
      GatherPaintable paintable = new GatherPaintable();
      paintable.allocate(count);
      int i = 0;
      while (i < count)
      {
        paintable.setX(i, i);
        paintable.setY(i, 2 * i);
        paintable.setValue(i, i);
        if (abortFlag != null) {
          return paintable;
        }
        paintable.setWeight(i, i);i++;
      }
      return paintable;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return null;
  }
  
  /**
   * Drops the earlier arrays first, so a size below 1 leaves all five null and hasCoordinates
   * false instead of holding stale data.
   */
  public void allocate(int size)
  {
    try
    {
      this.valid = true;
      this.xs = null;
      this.ys = null;
      this.values = null;
      this.weights = null;
      this.indices = null;
      if (size < 1) {
        return;
      }
      this.xs = new double[size];
      this.ys = new double[size];
      this.values = new double[size];
      this.weights = new double[size];
      this.indices = new int[size];
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  public void markValid()
  {
    this.valid = true;
  }
  
  /**
   * No bounds or null check is made here, so index must be below the size given to allocate.
   */
  public void setX(int index, double x)
  {
    this.xs[index] = x;
  }
  
  public void setY(int index, double y)
  {
    this.ys[index] = y;
  }
  
  public void setValue(int index, double value)
  {
    this.values[index] = value;
  }
  
  public void setWeight(int index, double weight)
  {
    this.weights[index] = weight;
  }
  
  public void setIndex(int index, int value)
  {
    this.indices[index] = value;
  }
  
  public boolean hasValues()
  {
    if (this.values == null) {
      return false;
    }
    if (this.values.length < 1) {
      return false;
    }
    return true;
  }
  
  /**
   * Both axes must be present and non-empty; draw and extendRanges use this as their guard.
   */
  public boolean hasCoordinates()
  {
    if (this.xs == null) {
      return false;
    }
    if (this.xs.length < 1) {
      return false;
    }
    if (this.ys == null) {
      return false;
    }
    if (this.ys.length < 1) {
      return false;
    }
    return true;
  }
  
  /**
   * Returns the valid flag unchanged, and draw clears that flag after a completed pass.
   */
  @Override
  public boolean isDirty(int layer)
  {
    return this.valid;
  }
  
  @Override
  public int getStackSize(int layer)
  {
    return 0;
  }
  
  @Override
  public void draw(DrawContext context, int layer)
  {
    int[] abortFlag = Polygon.getAbortFlag();
    try
    {
      if (!hasCoordinates()) {
        return;
      }
      // Only pass 0 draws, and other passes return without clearing valid.
      if (context.pass != 0) {
        return;
      }
      Canvas canvas = context.canvas;
      ViewTransform transform = context.transform;
      Graphics2D graphics = context.graphics;
      double scaleX = transform.getScaleX();
      double offsetX = transform.getOffsetX();
      double scaleY = transform.getScaleY();
      double offsetY = transform.getOffsetY();
      graphics.setColor(this.color);
      // force an odd symbol size so it centres on the point
      int half = this.symbolSize / 2;
      // A size of 4 gives half 2 and size 5, while a size of 0 or 1 gives half 0, raised to 1, so
      // size 3. The rounded size is written back to symbolSize.
      half = Math.max(half, 1);
      this.symbolSize = (2 * half + 1);
      int i;
      int px;
      int py;
      if (this.highlighted)
      {
        graphics.setColor(this.color);
        // Highlighted points always use 13, which rounds to half 6, so each oval spans px-6 to
        // px+6.
        this.symbolSize = 13;
        half = this.symbolSize / 2;
        half = Math.max(half, 1);
        this.symbolSize = (2 * half + 1);
        i = 0;
        while (i < this.xs.length)
        {
          // The screen position is scale times the world coordinate plus the offset, truncated
          // toward zero.
          px = (int)(scaleX * this.xs[i] + offsetX);
          py = (int)(scaleY * this.ys[i] + offsetY);
          graphics.fillOval(px - half, py - half, this.symbolSize, this.symbolSize);i++;
          if (abortFlag != null) {
            return;
          }
        }
      }
      else if (!this.roundSymbols)
      {
        // With roundSymbols false, every point gets a filled square in the fixed colour.
        graphics.setColor(this.color);
        i = 0;
        while (i < this.xs.length)
        {
          px = (int)(scaleX * this.xs[i] + offsetX);
          py = (int)(scaleY * this.ys[i] + offsetY);
          graphics.fillRect(px - half, py - half, this.symbolSize, this.symbolSize);i++;
          if (abortFlag != null) {
            return;
          }
        }
      }
      else
      {
        // Otherwise each square takes the canvas colour for its value, and points whose value has
        // no canvas colour are skipped.
        i = 0;
        while (i < this.xs.length)
        {
          if (abortFlag != null) {
            return;
          }
          if (canvas.hasColor(this.values[i]))
          {
            px = (int)(scaleX * this.xs[i] + offsetX);
            py = (int)(scaleY * this.ys[i] + offsetY);
            Color valueColor = canvas.getColor(this.values[i]);
            graphics.setColor(valueColor);
            graphics.fillRect(px - half, py - half, this.symbolSize, this.symbolSize);
          }
          i++;
        }
      }
      // Reached only when the loops finish without an abort or exception, so isDirty stays true
      // after an interrupted paint.
      this.valid = false;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void extendRanges(Range_Double xRange, Range_Double yRange, int layer)
  {
    try
    {
      if (!hasCoordinates()) {
        return;
      }
      // Widens the view ranges by every point position on both axes.
      xRange.expandRange(this.xs);
      yRange.expandRange(this.ys);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void extendValueRange(Range_Double valueRange, int layer)
  {
    try
    {
      // Highlighted sets carry only zero values, so they are kept out of the value range used for
      // colouring.
      if (this.highlighted) {
        return;
      }
      if (!hasValues()) {
        return;
      }
      valueRange.expandRange(this.values);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void prepare(DrawContext context) {}
}
