/*
 * Converts between world map coordinates and integer inline/crossline indices of a rotated,
 * regularly binned grid. Geometry parameters (origin, indices at origin, increments, bin sizes,
 * rotation) come from the constructors, setters or read methods, and the paths that change bin
 * size, origin or angle call computeInternals. That method clamps values and caches the trig and
 * reciprocal factors the conversions use. Conversions write their results into public scratch
 * fields instead of returning them, so each call overwrites the last one's output. A range finder
 * gathers min and max indices over many world points, and the geometry can be stored either as a
 * fixed binary record or as keyed ParameterTree entries.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Point2D;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.List;

/**
 * This class converts from various coordinate systems associated with 3D data.
 */
public class Grid3D_Conversion implements Serializable {

  /**
   * World coordinates of the grid origin, the point where inlineAtOrigin and crosslineAtOrigin
   * meet.
   */
  public double      originX           = 0.0;
  public double      originY           = 0.0;
  /**
   * Index labels at the origin; indices elsewhere are these plus a multiple of the matching
   * increment.
   */
  public int         inlineAtOrigin    = 0;
  public int         crosslineAtOrigin = 0;
  /**
   * Index step per bin; computeInternals raises values below 1 to 1, which also keeps the integer
   * divisions in setInlineCrossline away from zero divisors.
   */
  public int         inlineIncrement   = 1;
  public int         crosslineIncrement= 1;
  /**
   * Bin spacing in world units along each axis; computeInternals raises anything under 10.0 to
   * 10.0.
   */
  public double      inlineBinSize     = 25;
  public double      crosslineBinSize  = 25;
  public double      rotationAngle     = 0;   //radians
  /**
   * Cached cos and sin of rotationAngle; they stay 0 until computeInternals runs, which each
   * constructor and each read does.
   */
  protected double   cosAngle          = 0;
  protected double   sinAngle          = 0;
  /**
   * Reciprocals cached so the conversions multiply instead of divide; they are valid only after
   * computeInternals.
   */
  protected double   inverseInlineIncrement    = 1.0;
  protected double   inverseCrosslineIncrement = 1.0;
  protected double   inverseInlineBinSize      = 1.0;
  protected double   inverseCrosslineBinSize   = 1.0;
  /**
   * Index range. setBinCounts fills it as 0..count-1, the range finder overwrites it with observed
   * extremes, and any computeInternals(true) resets it to sentinels.
   */
  protected int      minInline;
  protected int      maxInline;
  /**
   * Set only by setBinCounts and returned by getNumInline, not by numInline(), which derives its
   * count from min and max.
   */
  protected int      numInline;
  protected int      minCrossline;
  protected int      maxCrossline;
  protected int      numCrossline;

  //range finder utility
  public double      minLocalX;
  /**
   * With minLocalX above, the smallest local coordinates seen by the range finder; worldX and
   * worldY hold that local corner mapped back to world space, recomputed after each added point.
   */
  public double      minLocalY;
  public double      worldY;
  public double      worldX;

  //parameter keys
  public static final String headerKey;
  public static final String originXKey;
  public static final String originYKey;
  public static final String inlineAtOriginKey;
  public static final String crosslineAtOriginKey;
  public static final String inlineIncrementKey;
  public static final String crosslineIncrementKey;
  public static final String inlineBinSizeKey;
  public static final String crosslineBinSizeKey;
  public static final String rotationAngleKey;

  //temporary fields used in calculations
  public double lastWorldX;
  /**
   * Output of the last conversion: setWorldLocation, setInlineCrossline and the getWorld methods
   * overwrite these, so read them before the next call.
   */
  public double lastWorldY;
  public double localInline;
  public double localCrossline;
  public int    inlineSteps;
  public int    crosslineSteps;
  public int    inlineIndex;
  public int    crosslineIndex;
  /**
   * Index offsets from the current minimum, computed by setWorldLocation from whatever minInline
   * and minCrossline hold at that moment.
   */
  public int    inlineRelativeToMin;
  public int    crosslineRelativeToMin;

  /**
   * Decoded string table; the named key constants and some exception messages are taken from it by
   * index.
   */
  private static final String[] keys;

  static {
    // the strings are stored as two encoded blocks of length-prefixed chunks
    String[] decoded   = new String[21];
    int      count     = 0;
    String   data      = "";
    int      dataLength = "".length();
    int      chunkLength = 20;
    int      pos       = -1;
    int      seed      = 95;
    boolean  secondBlock = false;
    if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
    while (true) {
      // Skips the length char (or steps from -1 to 0 at the start) so the substring begins at the
      // chunk's first char.
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      decoded[count++] = decode(chunk, seed);
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondBlock) break;
      secondBlock = true;
      data        = "";
      dataLength  = "".length();
      chunkLength = 16;
      pos         = -1;
      seed        = 13;
    }
    // Only some indices get named constants; read(String) and the exception messages use other
    // indices directly.
    keys = decoded;
    crosslineBinSizeKey   = keys[10];
    rotationAngleKey      = keys[20];
    inlineBinSizeKey      = keys[1];
    crosslineIncrementKey = keys[11];
    originXKey            = keys[2];
    originYKey            = keys[16];
    crosslineAtOriginKey  = keys[9];
    inlineAtOriginKey     = keys[7];
    headerKey             = keys[0];
    inlineIncrementKey    = keys[4];
  }

  /**
   * XORs each char with the seed combined with a mask that cycles every seven positions, then
   * interns the result so equal keys share one instance.
   */
  private static String decode(String chunk, int seed) {
    char[] chars = chunk.toCharArray();
    for (int k = 0; k < chars.length; k++) {
      int mask;
      switch (k % 7) {
        case 0:  mask = 67;  break;
        case 1:  mask = 58;  break;
        case 2:  mask = 26;  break;
        case 3:  mask = 9;   break;
        case 4:  mask = 102; break;
        case 5:  mask = 16;  break;
        default: mask = 73;  break;
      }
      chars[k] = (char) (chars[k] ^ (seed ^ mask));
    }
    return new String(chars).intern();
  }


  public double  inlineAngle            () {
    return  rotationAngle;
  }
  /**
   * The recompute refreshes cosAngle and sinAngle but also resets the index range.
   */
  public void    setInlineAngle         (double angle) {
    rotationAngle = angle;
    computeInternals             (true);
  }
  /**
   * No recompute is needed here because the origin indices feed no cached value.
   */
  public void    setInlineAtOrigin      (int value) {
    inlineAtOrigin = value;
  }
  public int     inlineAtOrigin         () {
    return  inlineAtOrigin;
  }
  public void    setCrosslineAtOrigin   (int value) {
    crosslineAtOrigin = value;
  }
  public int     crosslineAtOrigin      () {
    return  crosslineAtOrigin;
  }
  public int     crosslineIncrement     () {
    return  crosslineIncrement;
  }
  public int     inlineIncrement        () {
    return  inlineIncrement;
  }


  /**
   * Replaces the range with a zero-based one; for example (200, 150) gives inlines 0..199 and
   * crosslines 0..149. Call it after setOrigin, setBinSize or setInlineAngle, because their
   * recompute resets the range.
   */
  public void  setBinCounts (int numInlines, int numCrosslines) {
    minInline     = 0;
    minCrossline  = 0;
    numInline     = numInlines;
    numCrossline  = numCrosslines;
    maxInline     = minInline    + numInline    - 1;
    maxCrossline  = minCrossline + numCrossline - 1;
  }
  public int     inlineMin            () {
    return  minInline;
  }
  public int     inlineMax            () {
    return  maxInline;
  }
  public int     crosslineMin         () {
    return  minCrossline;
  }
  public int     crosslineMax         () {
    return  maxCrossline;
  }


  /**
   * The sentinels make the first added point become both the min and the max.
   */
  public void   prepareRangeFinder() {
    minLocalX       = Double.MAX_VALUE;
    minLocalY       = Double.MAX_VALUE;
    minCrossline    = Integer.MAX_VALUE;
    maxCrossline    = Integer.MIN_VALUE;
    minInline       = Integer.MAX_VALUE;
    maxInline       = Integer.MIN_VALUE;
  }
  /**
   * Converts the world point to rounded indices through setWorldLocation and widens the range to
   * include them. It also tracks the minimum local coordinates and maps that corner back to world
   * space with the forward rotation.
   */
  public void   addToRangeFinder (double u, double v) {

    setWorldLocation (u,v);

    minInline       = Math.min(minInline, inlineIndex);
    maxInline       = Math.max(maxInline, inlineIndex);
    minCrossline    = Math.min(minCrossline, crosslineIndex);
    maxCrossline    = Math.max(maxCrossline, crosslineIndex);
    minLocalX       = Math.min(minLocalX, localInline);
    minLocalY       = Math.min(minLocalY, localCrossline);

    worldX = originX + cosAngle*minLocalX - sinAngle*minLocalY;
    worldY = originY + cosAngle*minLocalY + sinAngle*minLocalX;

  }
  /**
   * The square is in world axes, so in the rotated grid its four corners can reach different bins
   * than an axis-aligned box would.
   */
  public void   addToRangeFinder (double u, double v, double radius) {//adds four corners of a square radius around location
    addToRangeFinder (u - radius, v - radius);
    addToRangeFinder (u - radius, v + radius);
    addToRangeFinder (u + radius, v - radius);
    addToRangeFinder (u + radius, v + radius);
  }


  /**
   * When max equals min this returns 0, not 1, and it also returns 0 for the untouched sentinel
   * range, where max is Integer.MIN_VALUE. After setBinCounts(200, 150) it returns 200.
   */
  public int     numInline              () {
    if (maxInline <= minInline) return 0;
    return  maxInline - minInline + 1;
  }
  public int     numCrossline           () {
    if (maxCrossline <= minCrossline) return 0;
    return  maxCrossline - minCrossline + 1;
  }
  /**
   * computeInternals(true) makes the cached trig and reciprocals match the default field values
   * before any conversion runs.
   */
  public Grid3D_Conversion() {
    computeInternals(true);
    prepareRangeFinder();
  }
  public Grid3D_Conversion(double originU,
                           double originV,
                           int    inlineAtOrigin,
                           int    crosslineAtOrigin,
                           int    inlineIncrement,
                           int    crosslineIncrement,
                           double inlineBinSize,
                           double crosslineBinSize,
                           double rotationAngleRadians) {
    this.originX            = originU;
    this.originY            = originV;
    this.inlineAtOrigin     = inlineAtOrigin;
    this.crosslineAtOrigin  = crosslineAtOrigin;
    this.inlineIncrement    = inlineIncrement;
    this.crosslineIncrement = crosslineIncrement;
    this.inlineBinSize      = inlineBinSize;
    this.crosslineBinSize   = crosslineBinSize;
    this.rotationAngle      = rotationAngleRadians;
    computeInternals             (true);
    prepareRangeFinder();
  }
  /**
   * Copies only the nine geometry parameters. The copy's range is reset and its scratch fields
   * start fresh, so any range must be rebuilt or copied separately.
   */
  @Override
  public Grid3D_Conversion       clone() {
    Grid3D_Conversion g = new Grid3D_Conversion();
    g.originX               = originX;
    g.originY               = originY;
    g.inlineAtOrigin        = inlineAtOrigin;
    g.crosslineAtOrigin     = crosslineAtOrigin;
    g.inlineIncrement       = inlineIncrement;
    g.crosslineIncrement    = crosslineIncrement;
    g.inlineBinSize         = inlineBinSize;
    g.crosslineBinSize      = crosslineBinSize;
    g.rotationAngle         = rotationAngle;
    g.computeInternals           (true);
    return  g;
  }
  public void   setBinSize       (double inlineBinSize, double crosslineBinSize) {
    this.inlineBinSize    = inlineBinSize;
    this.crosslineBinSize = crosslineBinSize;
    computeInternals             (true);
  }
  public double crosslineBinSize () {
    return  crosslineBinSize;
  }
  public double inlineBinSize    () {
    return  inlineBinSize;
  }
  public void   setOrigin        (double originX, double originY) {
    this.originX = originX;
    this.originY = originY;
    computeInternals             (true);
  }
  public double originX          () {
    return  originX;
  }
  public double originY          () {
    return  originY;
  }
  /**
   * Reads the record written by save(RandomAccessFile): a class ID int, a version int, four index
   * ints, then five doubles in the same order. A wrong ID or version throws before any field
   * changes. Failures are logged and rethrown, while the other read and save methods only log, and
   * a read that fails midway leaves the fields read so far changed.
   */
  public void   read            (RandomAccessFile s) throws Exception {
    try {
      int classID  = s.readInt ();
      if (1000923 != classID) throw new Exception (keys[19]);
      int version  = s.readInt ();
      if (version != 1000) throw new Exception (keys[5]);
      inlineAtOrigin = s.readInt();
      crosslineAtOrigin = s.readInt();
      inlineIncrement = s.readInt();
      crosslineIncrement = s.readInt();
      originX = s.readDouble();
      originY = s.readDouble();
      inlineBinSize = s.readDouble();
      crosslineBinSize = s.readDouble();
      rotationAngle = s.readDouble();
      computeInternals(true);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }
  /**
   * Writes the layout read() expects; the version branch always runs because version is fixed.
   * Errors are logged and not thrown, so the caller gets no signal that a write failed.
   */
  public void   save(RandomAccessFile s) {
    try {
      int version = 1000;
      s.writeInt (1000923);
      s.writeInt (version);
      if (version == 1000) {
        s.writeInt(inlineAtOrigin);
        s.writeInt(crosslineAtOrigin);
        s.writeInt(inlineIncrement);
        s.writeInt(crosslineIncrement);
        s.writeDouble(originX);
        s.writeDouble(originY);
        s.writeDouble(inlineBinSize);
        s.writeDouble(crosslineBinSize);
        s.writeDouble(rotationAngle);
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  /**
   * Stores each parameter under its named key in a ParameterTree and writes the tree to fileName;
   * errors are only logged.
   */
  public void   save(String fileName) {
    try {
      ParameterTree p = new ParameterTree ();
      p.int_put  (inlineAtOriginKey    , inlineAtOrigin);
      p.int_put  (crosslineAtOriginKey , crosslineAtOrigin);
      p.int_put  (inlineIncrementKey   , inlineIncrement);
      p.int_put  (crosslineIncrementKey, crosslineIncrement);
      p.double_put(originXKey          , originX);
      p.double_put(originYKey          , originY);
      p.double_put(inlineBinSizeKey    , inlineBinSize);
      p.double_put(crosslineBinSizeKey , crosslineBinSize);
      p.double_put(rotationAngleKey    , rotationAngle);
      p.save     (fileName);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  /**
   * Missing entries default to 0. computeInternals then lifts zero increments to 1 and zero bin
   * sizes to 10.0, so a file with none of the keys yields a 10 by 10 unrotated grid at (0, 0). On
   * error the fields assigned before the failure keep their new values.
   */
  public void   read          (String fileName)  {
    try {
      ParameterTree p = new ParameterTree ();
      p.read(fileName);
      inlineAtOrigin     = p.int_get     (keys[15], 0);
      crosslineAtOrigin  = p.int_get     (keys[12], 0);
      inlineIncrement    = p.int_get     (keys[14], 0);
      crosslineIncrement = p.int_get     (keys[6], 0);
      originX            = p.double_get(keys[17], 0.0);
      originY            = p.double_get(keys[13], 0.0);
      inlineBinSize      = p.double_get(keys[18], 0.0);
      crosslineBinSize   = p.double_get(keys[3], 0.0);
      rotationAngle      = p.double_get(keys[8], 0.0);
      computeInternals(true);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  /**
   * The clamps run before the reciprocals, so none of them divides by zero. Passing true discards
   * the current index range, including one set by setBinCounts.
   */
  public void   computeInternals        (boolean resetRange) {
    try {
      inlineIncrement       = Math.max(inlineIncrement, 1);
      inverseInlineIncrement = 1.0 / (double)inlineIncrement;
      crosslineIncrement    = Math.max(crosslineIncrement, 1);
      inverseCrosslineIncrement = 1.0 / (double)crosslineIncrement;
      cosAngle            = Math.cos(rotationAngle);
      sinAngle            = Math.sin(rotationAngle);
      inlineBinSize         = Math.max(10.0, inlineBinSize);
      crosslineBinSize      = Math.max(10.0, crosslineBinSize);
      inverseInlineBinSize        = 1.0 / inlineBinSize;
      inverseCrosslineBinSize     = 1.0 / crosslineBinSize;
      if (resetRange) prepareRangeFinder();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  /**
   * Rotates the offset from the origin by minus rotationAngle into grid axes, then rounds to the
   * nearest bin. Example: origin (1000, 2000), angle 0, bin size 25, inlineAtOrigin 100, increment
   * 2, world (1060, 2000) gives localInline 60, steps round(2.4) = 2, inlineIndex 104.
   */
  public void   setWorldLocation       (double w, double z) {//w is the world x value, z the world y value
    try {
      lastWorldX = w;
      lastWorldY = z;
      w       -= originX;
      z       -= originY;
      localCrossline    = cosAngle*z - sinAngle*w;
      localInline       = cosAngle*w + sinAngle*z;
      inlineSteps           = (int)Math.round(localInline*inverseInlineBinSize);
      crosslineSteps        = (int)Math.round(localCrossline*inverseCrosslineBinSize);
      inlineIndex           = inlineAtOrigin    + inlineIncrement*inlineSteps;
      crosslineIndex        = crosslineAtOrigin + crosslineIncrement*crosslineSteps;
      inlineRelativeToMin    = inlineIndex - minInline;
      crosslineRelativeToMin = crosslineIndex - minCrossline;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  /**
   * Inverse of setWorldLocation for integer indices. The integer division truncates toward zero,
   * so an index off the increment grid snaps toward the origin: inline 105 with origin 100 and
   * increment 2 gives 2 steps, and with bin size 25 localInline is 50. The world position lands in
   * lastWorldX and lastWorldY.
   */
  public void   setInlineCrossline     (int inline, int crossline) {
    try {
      inlineIndex     = inline;
      crosslineIndex  = crossline;
      inlineSteps       = (inlineIndex - inlineAtOrigin)/inlineIncrement;
      crosslineSteps    = (crosslineIndex - crosslineAtOrigin)/crosslineIncrement;
      localInline       = inlineSteps*inlineBinSize;
      localCrossline    = crosslineSteps*crosslineBinSize;
      lastWorldX     = originX + localInline*cosAngle - localCrossline*sinAngle;
      lastWorldY     = originY + localInline*sinAngle + localCrossline*cosAngle;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  /**
   * Unlike setInlineCrossline, this accepts fractional indices and does no rounding, so it gives
   * continuous positions between bins. It overwrites localInline and localCrossline and returns
   * 0.0 on failure.
   */
  public double getWorldY(double inline, double crossline) {
    try {
      localInline     = (inline - inlineAtOrigin)*inverseInlineIncrement*inlineBinSize;
      localCrossline  = (crossline - crosslineAtOrigin)*inverseCrosslineIncrement*crosslineBinSize;
      return originY + cosAngle*localCrossline + sinAngle*localInline;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      return 0.0;
    }
  }
  /**
   * Computes the same local offsets as getWorldY, so calling both for one point computes them
   * twice.
   */
  public double getWorldX(double inline, double crossline) {
    try {
      localInline     = (inline - inlineAtOrigin)*inverseInlineIncrement*inlineBinSize;
      localCrossline  = (crossline - crosslineAtOrigin)*inverseCrosslineIncrement*crosslineBinSize;
      return originX + cosAngle*localInline - sinAngle*localCrossline;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      return 0.0;
    }
  }
  public int     getMinInline           () {
    return  minInline;
  }
  public int     getMinCrossline        () {
    return  minCrossline;
  }
  public int     getMaxInline           () {
    return  maxInline;
  }
  public int     getMaxCrossline        () {
    return  maxCrossline;
  }
  public int     getCrosslineIncrement  () {
    return  crosslineIncrement;
  }
  public int     getInlineIncrement     () {
    return  inlineIncrement;
  }
  /**
   * Returns the count set by setBinCounts; the range finder does not update it.
   */
  public int     getNumInline           () {
    return  numInline;
  }
  public int     getNumCrossline        () {
    return  numCrossline;
  }
  /**
   * Rebuilds the range from scratch, with each point adding the four corners of a square of
   * half-width padding. An empty list leaves the sentinel range, for which numInline() returns 0.
   * The catch rethrows the same exception unchanged.
   */
  public void    setGridRangeFromPoints (List<Point2D.Double> worldPoints, double padding) throws Exception {
    int num = worldPoints.size();
    prepareRangeFinder ();
    for (int i=0;i<num;i++) {
      Point2D.Double w = worldPoints.get(i);
      double u = w.x;
      double v = w.y;

      try {
        addToRangeFinder (u, v, padding);
      } catch (Exception e) {
        Exception ee = e;
        throw ee;
      }
    }
  }


  private static ExceptionMonitor[] monitors = null;
  public static ExceptionMonitor[] getMonitors() {
    return monitors;
  }

}
