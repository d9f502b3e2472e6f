/*
 * Collects up to a requested number of traces whose shot–receiver midpoints lie within a radius of
 * a point, keeping the shortest shot–receiver offsets, and loads them into an ensemble. One linear
 * pass over the trace table resolves each trace's shot and receiver rows through the helper's
 * index maps. Candidates go into two parallel arrays, traceIndex and radii. The chosen rows are
 * then copied into a Column_Long and passed to the trace table and helper to fill and finalize the
 * ensemble. Column positions come from lookupNames, which the static initializer fills before any
 * call.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

public class EnsemblePopulator {
  /**
   * The ensemble is cleared first, so if nothing qualifies it stays empty; any exception,
   * including a negative qty, is passed to ExceptionMonitor and the ensemble is left as it stands.
   */
  public static void populateNearestTraces(Ensemble ensemble, double x, double y, double radius, int qty) {
    boolean debug = FileUtils.isDebug();
    try {
      ensemble.clearTraces(false);
      RefractionHelper helper = RefractionHelper.getInstance();
      // Squared distances are compared throughout, so no square root is needed for the radius
      // test.
      double radius2 = radius * radius;
      int foundCount = 0;
      long[] traceIndex = new long[qty];
      double[] radii = new double[qty];
      ITraceTable traceTable = helper.getSectionReader().traceTable();
      int t_shot_id = traceTable.column_indexOfColumn(lookupNames[1]);
      int t_rec_id = traceTable.column_indexOfColumn(lookupNames[7]);
      Table_Abstract shotTable = helper.shotTable();
      HashMap_Integer shotIndex = helper.getShotIndex();
      int s_live = shotTable.column_indexOfColumn(lookupNames[0]);
      int s_x = shotTable.column_indexOfColumn(lookupNames[6]);
      int s_y = shotTable.column_indexOfColumn(lookupNames[4]);
      Table_Abstract receiverTable = helper.receiverTable();
      HashMap_Integer receiverIndex = helper.getReceiverIndex();
      int r_live = receiverTable.column_indexOfColumn(lookupNames[2]);
      int r_x = receiverTable.column_indexOfColumn(lookupNames[5]);
      int r_y = receiverTable.column_indexOfColumn(lookupNames[3]);
      long t = 0L;
      int available;
      while (true) {
        if (t >= traceTable.rowCount()) {
          available = foundCount;
          break;
        }
        int sline = traceTable.getInt(t, t_shot_id);
        int sindex = shotIndex.get(sline);
        int rline = traceTable.getInt(t, t_rec_id);
        int rindex = receiverIndex.get(rline);
        boolean shotLive = shotTable.getBool(sindex, s_live);
        if (debug) {
          // with the flag set the scan stops at the first trace
          available = shotLive ? 1 : 0;
          break;
        }
        // A trace goes on to the geometry test only when the boolean columns read for both its
        // shot row and its receiver row are false.
        boolean skip = (shotLive || receiverTable.getBool(rindex, r_live));
        if (!skip) {
          double shotX = shotTable.getDouble(sindex, s_x);
          double shotY = shotTable.getDouble(sindex, s_y);
          double recX = receiverTable.getDouble(rindex, r_x);
          double recY = receiverTable.getDouble(rindex, r_y);
          // The offset from the point is measured to the midpoint of shot and receiver, e.g. shot
          // (0,0), receiver (10,0) gives midpoint (5,0); with point (5,3) dist2 is 9.
          double deltaX = 0.5 * (shotX + recX) - x;
          double deltaY = 0.5 * (shotY + recY) - y;
          double dist2 = deltaX * deltaX + deltaY * deltaY;
          // Strict comparison: a midpoint exactly on the radius is excluded; with radius 4, dist2
          // 9 < 16 passes.
          if (dist2 < radius2) {
            // The stored ranking key is the full shot–receiver distance, 10 in the example above,
            // not the midpoint distance.
            double sdist2 = (recX - shotX) * (recX - shotX) + (recY - shotY) * (recY - shotY);
            double sdist = Math.sqrt(sdist2);
            boolean stored = false;
            // While fewer than qty are held the trace is appended unconditionally; with qty 0
            // nothing is ever stored, because the replacement test compares against an initial
            // maximum of 0.
            if (foundCount < qty) {
              traceIndex[foundCount] = t;
              radii[foundCount] = sdist;
              foundCount++;
              stored = !debug;
            }
            if (!stored) {
              // replace the trace with the largest offset if this one is shorter
              int outsideIndex = 0;
              double outside = 0.0D;
              boolean closer;
              int i = 0;
              while (true) {
                if (i >= qty) {
                  closer = sdist < outside;
                  break;
                }
                if (debug) {
                  closer = !(radii[i] >= outside);
                  break;
                }
                if (radii[i] > outside) {
                  outside = radii[i];
                  outsideIndex = i;
                }
                i++;
              }
              if (closer) {
                radii[outsideIndex] = sdist;
                traceIndex[outsideIndex] = t;
              }
            }
          }
        }
        t++;
        if (debug) {
          available = foundCount;
          break;
        }
      }
      if (available < 1)
        return;
      // Only the first foundCount slots are copied, so unused array entries are never passed on.
      Column_Long selection = new Column_Long();
      for (int j=0; j<foundCount; j++) {
        selection.putLong(j, traceIndex[j]);
        if (debug)
          return;
      }
      // Filling, updating and finishing run in this order on the same ensemble; the stored trace
      // order is fill order, not sorted by offset.
      traceTable.populateEnsemble(ensemble, selection, foundCount);
      helper.updateEnsemble(ensemble, true, true);
      helper.finishEnsemble(ensemble, false, false);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Column names used to look up table columns; the array is indexed by fixed positions in both
   * methods.
   */
  private static final String[] lookupNames;

  static {
    String[] names = new String[8];
    // The second decode continues writing at the index returned by the first, so both segments
    // share one array of eight slots.
    int count = decode("", 6, 51, names, 0);
    decode("", 7, 64, names, count);
    lookupNames = names;
  }

  // splits the data into length-prefixed segments and unmasks each one
  private static int decode(String data, int length, int key, String[] out, int count) {
    int pos = 0;
    if (data.isEmpty()) { java.util.Arrays.fill(out, ""); return count; } else
    while (true) {
      // The first segment's length is the argument; each later segment's length is the character
      // code that follows the previous segment, so the data alternates length marker and payload.
      char[] chars = data.substring(pos, pos + length).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        // Each character is XORed with the key combined with a position mask that repeats every
        // seven characters, restarting at each segment.
        chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
      }
      // Decoded strings are interned so equal names share one instance.
      out[count++] = new String(chars).intern();
      pos += length;
      if (pos >= data.length()) {
        return count;
      }
      length = data.charAt(pos);
      pos++;
    }
  }

  private static int mask(int position) {
    switch (position % 7) {
      case 0:
        return 27;
      case 1:
        return 83;
      case 2:
        return 111;
      case 3:
        return 114;
      case 4:
        return 37;
      case 5:
        return 33;
      default:
        return 62;
    }
  }

}
