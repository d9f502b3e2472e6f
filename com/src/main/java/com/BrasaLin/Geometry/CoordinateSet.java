/*
 * Holds a fixed-size set of points as parallel per-point arrays (coordinates, weight, validity
 * flag, id, shift, scale), plus per-point rows of float values indexed 0..degree. The table
 * constructor or allocate sizes the per-point arrays. fill then copies caller rows in, placing
 * each one by point id through a lazily built id-to-row lookup, and readSamplesA/readSamplesB copy
 * the stored rows back out in the caller's order after checking coordinates. evaluate,
 * addToSampleB, fixOrdering and the two clear methods then read or change the stored rows in
 * place. Failures in the table constructor, fill and the in-place methods are passed to
 * ExceptionMonitor before being rethrown.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class CoordinateSet
{
   /**
    * Number of points; after allocate every per-point array has exactly this length.
    */
   int count = 0;
   double[] xs = null;
   double[] ys = null;
   double[] zs = null;
   float[] weights = null;
   boolean[] valid = null;
   int[] ids = null;

   /**
    * Per-point rows shaped [count][degree + 1]; they stay null until the first fill.
    */
   float[][] samplesA = null;
   float[][] samplesB = null;
   float[][] phases = null;
   float[][] amplitudes = null;
   /**
    * Same shape as the sample rows, written by fill and zeroed by clearDerivA/clearDerivB; they
    * are public, so outside code can also replace them.
    */
   public float[][] derivA = null;
   public float[][] derivB = null;
   float[] shifts = null;
   float[] scales = null;

   /**
    * Highest column index in each sample row, so each row holds degree + 1 values; it stays 0
    * until fill sets it.
    */
   int degree = 0;

   /**
    * Maps a point id to its row position, with -1 for ids not present; it is built on the first
    * indexOf call and dropped by allocate. Being transient, Java serialization skips it, and it is
    * rebuilt on demand.
    */
   transient int[] indexLookup = null;

   //=============================================================================================
   public CoordinateSet()
   {
   }
   //=============================================================================================
   public CoordinateSet(int count)
   {
      // Only the per-point arrays are created here; the sample rows wait for fill.
      allocate(count);
   }
   //=============================================================================================
   public int getDegree()
   {
      return degree;
   }
   //=============================================================================================
   public float[][] getSamplesA()
   {
      return samplesA;
   }
   //=============================================================================================
   public float[][] getSamplesB()
   {
      return samplesB;
   }
   //=============================================================================================
   public float[] getWeights()
   {
      return weights;
   }
   //=============================================================================================
   public float[] getShifts()
   {
      return shifts;
   }
   //=============================================================================================
   public float[] getScales()
   {
      return scales;
   }
   //=============================================================================================
   public double[] getXs()
   {
      return xs;
   }
   //=============================================================================================
   public double[] getYs()
   {
      return ys;
   }
   //=============================================================================================
   public boolean[] getValid()
   {
      return valid;
   }
   //=============================================================================================
   public int[] getIds()
   {
      return ids;
   }
   //=============================================================================================
   final void allocate(int count)
   {
      // Replaces every per-point array with a zeroed one of the new length, so earlier values are
      // lost; sample rows are not touched here.
      this.count = count;
      xs = new double[count];
      ys = new double[count];
      zs = new double[count];
      weights = new float[count];
      ids = new int[count];
      valid = new boolean[count];

      // Cleared so the next indexOf rebuilds the lookup from the new ids.
      indexLookup = null;

      shifts = new float[count];
      scales = new float[count];
   }
   //=============================================================================================
   public CoordinateSet(Table_Abstract poTable) throws Exception
   {
      try
      {
         count = 0;
         xs = null;
         ys = null;
         zs = null;
         weights = null;
         valid = null;
         ids = null;

         samplesA = null;
         samplesB = null;
         phases = null;
         amplitudes = null;

         derivA = null;
         derivB = null;

         shifts = null;
         scales = null;

         degree = 0;

         indexLookup = null;

         // The id column's name is the table's own name followed by a fixed suffix from the
         // message table, so tables with different names are read the same way.
         String elementIdFieldName = poTable.name() + messages[24];
         int elementIdColumn = poTable.column_indexOfColumn(elementIdFieldName);
         int yColumn = poTable.column_indexOfColumn(messages[16]);
         int xColumn = poTable.column_indexOfColumn(messages[10]);
         int zColumn = poTable.column_indexOfColumn(messages[6]);
         int validColumn = -1;
         try
         {
            // The validity column is looked up only when its marker column exists; otherwise every
            // point's flag stays false.
            if (poTable.column_exists(messages[11]))
            {
               validColumn = poTable.column_indexOfColumn(messages[29]);
            }
         } catch (Exception error)
         {
            throw error;
         }

            // optional columns stay at -1 when absent
         int weightColumn = -1;
         if (poTable.column_exists(messages[12]))
         {
            weightColumn = poTable.column_indexOfColumn(messages[17]);
         }
         int shiftsColumn = -1;
         if (poTable.column_exists(messages[25]))
         {
            shiftsColumn = poTable.column_indexOfColumn(messages[1]);
         }
         int scalesColumn = -1;
         if (poTable.column_exists(messages[18]))
         {
            scalesColumn = poTable.column_indexOfColumn(messages[0]);
         }

         // One point per table row, kept in row order: row ii of the table becomes point ii.
         int nTableRows = poTable.row_count();
         allocate(nTableRows);

         for (int ii = 0; ii < nTableRows; ++ii)
         {
            int elementId = poTable.getInt(ii, elementIdColumn);
            double xval = poTable.getDouble(ii, xColumn);
            double yval = poTable.getDouble(ii, yColumn);
            double zval = poTable.getDouble(ii, zColumn);

            // Defaults used when an optional column is absent: zero for weight, shift and scale,
            // and false for validity.
            float weight = (float) 0.0;
            float shift = (float) 0.0;
            float scale = (float) 0.0;
            boolean valid = false;

            try
            {
               if (weightColumn >= 0)
               {
                  weight = poTable.getFloat(ii, weightColumn);
               }
               if (validColumn >= 0)
               {
                  valid = poTable.getBool(ii, validColumn);
               }
               if (shiftsColumn >= 0)
               {
                  shift = poTable.getFloat(ii, shiftsColumn);
               }
               if (scalesColumn >= 0)
               {
                  scale = poTable.getFloat(ii, scalesColumn);
               }
            } catch (Exception error)
            {
               throw error;
            }
            this.xs[ii] = xval;
            this.ys[ii] = yval;
            this.zs[ii] = zval;
            this.weights[ii] = weight;
            this.shifts[ii] = shift;
            this.scales[ii] = scale;
            this.valid[ii] = valid;

            // Ids are stored without any duplicate check; indexOf later resolves a duplicated id
            // to its last row.
            this.ids[ii] = elementId;
         }
      } catch (Exception error)
      {
         // The failure is recorded, and then the same exception is rethrown to the caller.
         ExceptionMonitor.add(error);
         throw error;
      }
   }
   //=============================================================================================
   public int indexOf(int key)
   {
      // The lookup is built once; later calls only read it. Its size comes from the largest id, so
      // sparse ids give a large array: ids {3, 7} give length 8, with 3→0, 7→1 and every other
      // slot -1.
      if (indexLookup == null)
      {
         int maxId = 0;
         for (int ii = 0; ii < count; ii++)
         {
            int id = ids[ii];
            if (id >= maxId)
            {
               maxId = id;
            }
         }
         indexLookup = new int[maxId + 1];
         for (int ii = 0; ii <= maxId; ii++)
         {
            indexLookup[ii] = -1;
         }
         // If an id repeats, the later row overwrites the earlier entry.
         for (int ii = 0; ii < count; ii++)
         {
            int id = ids[ii];
            indexLookup[id] = ii;
         }
      }
      // Keys outside the array, including negative ones, get -1 just like ids that are not
      // present.
      if ((key >= 0) && (key < indexLookup.length))
      {
         return indexLookup[key];
      }
      return -1;
   }
   //=============================================================================================
   public double getX(int ii)
   {
      // The per-point getters and setters index by row position, not by id; use indexOf to turn an
      // id into a position.
      return xs[ii];
   }
   //=============================================================================================
   public void setX(int ii, double value)
   {
      xs[ii] = value;
   }
   //=============================================================================================
   public double getY(int ii)
   {
      return ys[ii];
   }
   //=============================================================================================
   public void setY(int ii, double value)
   {
      ys[ii] = value;
   }
   //=============================================================================================
   public double getZ(int ii)
   {
      return zs[ii];
   }
   //=============================================================================================
   public void setZ(int ii, double value)
   {
      zs[ii] = value;
   }
   //=============================================================================================
   public float getWeight(int ii)
   {
      return weights[ii];
   }
   //=============================================================================================
   public void setWeight(int ii, float value)
   {
      weights[ii] = value;
   }
   //=============================================================================================
   public float getScale(int ii)
   {
      return scales[ii];
   }
   //=============================================================================================
   public void setScale(int ii, float value)
   {
      scales[ii] = value;
   }
   //=============================================================================================
   public float getShift(int ii)
   {
      return shifts[ii];
   }
   //=============================================================================================
   public void setShift(int ii, float value)
   {
      shifts[ii] = value;
   }
   //=============================================================================================
   public int getId(int ii)
   {
      return ids[ii];
   }
   //=============================================================================================
   public void setId(int ii, int value)
   {
      ids[ii] = value;
   }
   //=============================================================================================
   public boolean isValid(int ii)
   {
      return valid[ii];
   }
   //=============================================================================================
   public void setValid(int ii, boolean value)
   {
      valid[ii] = value;
   }
   //=============================================================================================
   public int getCount()
   {
      return count;
   }
   //=============================================================================================
   public float getSampleA(int ii, int d)
   {
      // The sample accessors need fill to have run, and d runs from 0 to degree inclusive.
      return samplesA[ii][d];
   }
   //=============================================================================================
   public void setSampleA(int ii, int d, float value)
   {
      samplesA[ii][d] = value;
   }
   //=============================================================================================
   public float getSampleB(int ii, int d)
   {
      return samplesB[ii][d];
   }
   //=============================================================================================
   public void setSampleB(int ii, int d, float value)
   {
      samplesB[ii][d] = value;
   }
   //=============================================================================================
   public float evaluate(int ii, int d, double t, boolean doCos, boolean useCache)
   {
      // With doCos set, the stored B value is offset by a cosine term; otherwise it is returned
      // unchanged.
      if (doCos)
      {
         float z0 = samplesB[ii][d];
         float phase0 = phases[ii][d];
         float amp0 = amplitudes[ii][d];
         // The term is amp0 · cos(2(t − phase0)). For example, B 1.0, amplitude 0.5, phase 0: t =
         // 0 gives 1.0 + 0.5 = 1.5, and t = π/2 gives cos(π) = −1, so 0.5.
         double v = amp0 * Math.cos(2.0 * (t - phase0));
         return z0 + (float) v;
      }
      else
      {
         // Phase and amplitude are not read on this path.
         return samplesB[ii][d];
      }
   }
   //=============================================================================================
   public void fill(int dim, int[] inputIds, float[][] a, float[][] b, float[][] phase, float[][] amplitude, float[][] derivA, float[][] derivB) throws Exception
   {
      try
      {
         // Each input array is required; a null one throws with its own message before any stored
         // row changes.
         if (inputIds == null)
         {
            throw new Exception(messages[4]);
         }
         if (a == null)
         {
            throw new Exception(messages[15]);
         }
         if (b == null)
         {
            throw new Exception(messages[14]);
         }
         if (phase == null)
         {
            throw new Exception(messages[30]);
         }
         if (amplitude == null)
         {
            throw new Exception(messages[2]);
         }
         if (derivA == null)
         {
            throw new Exception(messages[21]);
         }   
         if (derivB == null)
         {
            throw new Exception(messages[5]);
         }
         int nInputIds = inputIds.length;
         // The caller must supply exactly one row per stored point, so a subset of ids is
         // rejected.
         if (nInputIds != this.count)
         {
            throw new Exception(messages[7] + Integer.toString(this.count) + messages[20] + Integer.toString(nInputIds));
         }
         // The six row arrays are recreated only when the degree changes or on the first call,
         // which discards previous values; with the same degree, the existing arrays are reused
         // and overwritten row by row.
         if ((degree != dim) || (samplesA == null))
         {
            degree = dim;
            this.samplesA = new float[this.count][degree + 1];
            this.samplesB = new float[this.count][degree + 1];
            this.phases = new float[this.count][degree + 1];
            this.amplitudes = new float[this.count][degree + 1];
            this.derivA = new float[this.count][degree + 1];
            this.derivB = new float[this.count][degree + 1];
         }
         // Input row ii is written to the stored row of its id, so the caller's order may differ
         // from table order: input ids {7, 3} against stored ids {3, 7} send input row 0 to stored
         // row 1.
         for (int ii = 0; ii < nInputIds; ++ii)
         {
            int pointId = inputIds[ii];
            int index = indexOf(pointId);
            if (index < 0)
            {
               // An unknown id aborts the copy, but rows handled before it have already been
               // written.
               throw new Exception(messages[27] + Integer.toString(pointId));
            }

            // The bound is inclusive: degree 2 copies columns 0, 1 and 2, so each input row needs
            // at least degree + 1 entries.
            for (int d = 0; d <= degree; ++d)
            {
              float samplesA = a[ii][d];
              float samplesB = b[ii][d];
              float phases = phase[ii][d];
              float amplitudes = amplitude[ii][d];
              float derivAValue = derivA[ii][d];
              float derivBValue = derivB[ii][d];
              this.samplesA[index][d] = samplesA;
              this.samplesB[index][d] = samplesB;
              this.phases[index][d] = phases;
              this.amplitudes[index][d] = amplitudes;
              this.derivA[index][d] = derivAValue;
              this.derivB[index][d] = derivBValue;
            }
         }
      } catch (Exception error)
      {
         ExceptionMonitor.add(error);
         throw error;
      }
   }
   //=============================================================================================
   public void readSamplesB(int dim, int[] inputIds, float[][] b, double[] xs, double[] ys) throws Exception
   {
      // This is the reverse of fill for the B rows. It needs an earlier fill with the same dim,
      // and b must already hold count rows of at least degree + 1 entries.
      int nInputIds = inputIds.length;
      if (nInputIds != this.count)
      {
         throw new Exception(messages[9] + Integer.toString(nInputIds) + messages[26] + Integer.toString(this.count));
      }
      if (degree != dim)
      {
         throw new Exception(messages[19]);
      }
      for (int ii = 0; ii < nInputIds; ++ii)
      {
         int pointId = inputIds[ii];
         int index = indexOf(pointId);
         if (index < 0)
         {
            throw new Exception(messages[27] + Integer.toString(pointId));
         }

         double x = xs[ii];
         double y = ys[ii];
         double xExpected = this.xs[index];
         double yExpected = this.ys[index];
         // Doubles are compared exactly, so the caller's coordinates must be the very values
         // stored for that id; any rounding raises the exception.
         if ((x != xExpected) || (y != yExpected))
         {
            throw new Exception(messages[3]);
         }

         for (int d = 0; d <= degree; ++d)
         {
           float samplesB = this.samplesB[index][d];
           // The value is copied from the stored row of the id to the caller's position ii.
           b[ii][d] = samplesB;
         }
      }
   }
   //=============================================================================================
   public void readSamplesA(int dim, int[] inputIds, float[][] a, double[] xs, double[] ys) throws Exception
   {
      // This mirrors readSamplesB for the A rows, with its own message entries for each failure.
      int nInputIds = inputIds.length;
      if (nInputIds != this.count)
      {
         throw new Exception(messages[22] + Integer.toString(nInputIds) + messages[23] + Integer.toString(this.count));
      }
      if (degree != dim)
      {
         throw new Exception(messages[8]);
      }
      for (int ii = 0; ii < nInputIds; ++ii)
      {
         int pointId = inputIds[ii];
         int index = indexOf(pointId);
         if (index < 0)
         {
            throw new Exception(messages[28] + Integer.toString(pointId));
         }

         double x = xs[ii];
         double y = ys[ii];
         double xExpected = this.xs[index];
         double yExpected = this.ys[index];
         if ((x != xExpected) || (y != yExpected))
         {
            throw new Exception(messages[13]);
         }

         for (int d = 0; d <= degree; ++d)
         {
           float samplesA = this.samplesA[index][d];
           a[ii][d] = samplesA;
         }
      }
   }
   //=============================================================================================
   public void addToSampleB(int dim, double value) throws Exception
   {
      try
      {
         // Adds the value to column dim of every row; the value is narrowed to float before the
         // add. A dim outside 0..degree raises an index exception, which is recorded and rethrown.
         for (int ii = 0; ii < count; ++ii)
         {
            samplesB[ii][dim] += (float) value;
         }
      } catch (Exception error)
      {
         ExceptionMonitor.add(error);
         throw error;
      }
   }
   //=============================================================================================
   public boolean fixOrdering() throws Exception
   {
      try
      {
         boolean changed = false;
         // For each row, working upward from column 2, each B value is forced to be at least 1
         // above the one before it; the ascending order makes raises cascade, so [0, 3, 3, 2]
         // becomes [0, 3, 4, 5]. Columns 0 and 1 are never changed.
         for (int ii = 0; ii < count; ++ii)
         {
            for (int d = 2; d <= degree; ++d)
            {
               double nk = samplesB[ii][d - 1];
               double nkPlus1 = samplesB[ii][d];
               double target = nk + 1;
               // A value that is already at least 1 above its left neighbour is kept, so 3
               // followed by 4.5 stays as it is.
               if (nkPlus1 < target)
               {
                  samplesB[ii][d] = samplesB[ii][d - 1] + 1;
                  changed = true;
               }
            }
         }
         // True when at least one value in any row was raised.
         return changed;
      } catch (Exception error)
      {
         ExceptionMonitor.add(error);
         throw error;
      }
   }
   //=============================================================================================
   public void clearDerivB() throws Exception
   {
      try
      {
         // Zeroes every derivative B entry; this needs fill to have allocated the rows.
         for (int d = 0; d <= degree; ++d)
         {
            for (int ii = 0; ii < count; ++ii)
            {
               derivB[ii][d] = 0F;
            }
         }
      } catch (Exception error)
      {
         ExceptionMonitor.add(error);
         throw error;
      }
   }
   //=============================================================================================
   public void clearDerivA() throws Exception
   {
      try
      {
         // Zeroes every derivative A entry in the same way; it also needs fill to have run first.
         for (int d = 0; d <= degree; ++d)
         {
            for (int ii = 0; ii < count; ++ii)
            {
               derivA[ii][d] = 0F;
            }
         }
      } catch (Exception error)
      {
         ExceptionMonitor.add(error);
         throw error;
      }
   }
   //=== string lookup table ===
   private static final String[] messages;

   static
   {
      String[] decoded = new String[31];
      int index = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      char chunkLength = 10;
      int position = -1;
      // For each chunk, every character is XORed with the key combined with a mask that cycles
      // over seven values. The character after a chunk gives the length of the next chunk, and
      // reading stops once the position passes the end of the encoded text.
      if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
      outer:
      while (true)
      {
         int key = 79;
         position++;
         String chunk = encoded.substring(position, position + chunkLength);
         int stage = -1;
         while (true)
         {
            char[] chars = chunk.toCharArray();
            for (int ii = 0; ii < chars.length; ii++)
            {
               int mask;
               switch (ii % 7)
               {
                  case 0:
                     mask = 71;
                     break;
                  case 1:
                     mask = 34;
                     break;
                  case 2:
                     mask = 67;
                     break;
                  case 3:
                     mask = 71;
                     break;
                  case 4:
                     mask = 118;
                     break;
                  case 5:
                     mask = 31;
                     break;
                  default:
                     mask = 126;
                     break;
               }
               chars[ii] = (char) (chars[ii] ^ (key ^ mask));
            }
            String value = new String(chars).intern();
            switch (stage)
            {
               case 0:
                  decoded[index++] = value;
                  if ((position += chunkLength) < encodedLength)
                  {
                     chunkLength = encoded.charAt(position);
                     break;
                  }
                  break outer;
               default:
                  decoded[index++] = value;
                  if ((position += chunkLength) < encodedLength)
                  {
                     chunkLength = encoded.charAt(position);
                     continue outer;
                  }
                  encoded = "";
                  encodedLength = encoded.length();
                  chunkLength = 6;
                  position = -1;
                  break;
            }
            key = 14;
            position++;
            chunk = encoded.substring(position, position + chunkLength);
            stage = 0;
         }
      }
      // The finished table is assigned only here, once, at class load.
      messages = decoded;
   }
}
