package com.BrasaLin.Action.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.ModelProject;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.Tomography.RefractionTomography;
import com.BrasaLin.Refraction.Tomography.RefractionTomography.TomographyEntry;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;

import java.util.ArrayList;
import java.util.Iterator;

public class TravelTimeTomography extends ActionBase {
   public int passCount;
   public int maxIterations;
   public double initialVelocity;
   public double minDistance;
   public double distanceScale;
   public int cycleCount;
   public boolean useDamping;
   public String tableName;
   public double offset;
   public RefractionTomography model;
   public boolean useReceiverCorrection;
   public double bias;
   public double coneAngle;
   public boolean recordTimes;
   public double slownessScale;
   public double offsetBias;
   public boolean debug;
   public String inputName;
   public String outputName;
   public String modelName;
   public String resultName;
   public String logName;
   public int stepCount;
   public boolean trackProgress;
   private static final String[] stringTable;

   static {
      // Decodes the packed string table.
      String[] decoded = new String[2];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0017';
      int start = -1;
      if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); stringTable = decoded; } else
      while (true) {
         start++;
         char[] chars = packed.substring(start, start + chunkLength).toCharArray();
         for (int position = 0; position < chars.length; position++) {
            int mask;
            switch (position % 7) {
               case 0:
                  mask = 18;
                  break;
               case 1:
                  mask = 54;
                  break;
               case 2:
                  mask = 90;
                  break;
               case 3:
                  mask = 9;
                  break;
               case 4:
                  mask = 81;
                  break;
               case 5:
                  mask = 88;
                  break;
               default:
                  mask = 58;
                  break;
            }
            chars[position] = (char) (chars[position] ^ (96 ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         if ((start += chunkLength) < packedLength) {
            chunkLength = packed.charAt(start);
            continue;
         }
         stringTable = decoded;
         break;
      }
   }

   public TravelTimeTomography() {
      this.passCount = 2;
      this.maxIterations = 10;
      this.initialVelocity = 12000.0D;
      this.minDistance = 0.0D;
      this.distanceScale = 1000.0D;
      this.cycleCount = 3;
      this.useDamping = false;
      this.tableName = stringTable[1];
      this.offset = 0.0D;
      this.useReceiverCorrection = false;
      this.bias = 0.0D;
      this.coneAngle = (Math.PI / 4D);
      this.recordTimes = false;
      this.slownessScale = 20000.0D;
      this.offsetBias = 200.0D;
      this.debug = false;
      this.stepCount = 1;
      this.trackProgress = false;
      this.inputName = "";
      this.outputName = "";
      this.modelName = "";
      this.resultName = "";
      this.logName = "";
      this.hasResult = true;
      this.actionName = stringTable[0];
      this.active = false;
      this.bufferSize = 512;
      this.enabled = true;
      this.closed = false;
   }

   protected HashMap_Integers<TomographyEntry> normalizeByColumn(Table_Abstract table, String columnName, HashMap_Integers<TomographyEntry> entries) {
      int stopState = ModelProject.stopFlag();

      try {
         HashMap_Integers<TomographyEntry> result = new HashMap_Integers();
         int column = table.column_indexOfColumn(columnName);

         for (TomographyEntry entry : (ArrayList<TomographyEntry>) (ArrayList) entries.getValues()) {
            try {
               entry.id = table.getInt(entry.id, column);
               entry.residualTotal /= entry.count;
               entry.changeTotal /= entry.count;
               entry.meanResidual = entry.residualTotal;
               if (stopState != 0) {
                  return result;
               }

               result.put(entry, entry.id);
            } catch (Exception exception) {
               throw wrapException(exception);
            }
         }

         return result;
      } catch (Exception exception) {
         ExceptionMonitor.add(exception);
         return null;
      }
   }

   @Override
   public boolean execute(IProgressMonitor monitor) {
      return false;
   }

   private static Exception wrapException(Exception exception) {
      return exception;
   }

   protected class WorkerThread extends Thread {
      protected RayProcessor processor;

      public WorkerThread(RayProcessor processor) {
         this.processor = processor;
      }

      @Override
      public void run() {
         try {
            this.processor.process();
         } catch (Exception exception) {
            ExceptionMonitor.add(exception);
         }

      }
   }

   protected class RayProcessor {
      public RefractionTomography tomography;
      public TomographyGrid grid;
      public int index;
      public long numberRays = 0L;
      public Table_Abstract shots;
      public int sx;
      public int sy;
      public int sz;
      public int sd = -9999;
      public Table_Abstract receivers;
      public int rx;
      public int ry;
      public int rz;
      public long[] traceIds;
      public short[] recordedTimes;
      public int[] shotIndices;
      public int[] receiverIndices;
      public float[] pickTimes;
      public int sampleCount = 0;
      public HashMap_Integers<TomographyEntry> shotEntries = new HashMap_Integers();
      public HashMap_Integers<TomographyEntry> receiverEntries = new HashMap_Integers();
      public int iteration;
      public int maximumIterations;
      public double residualSum;
      public double meanAbsoluteResidual;
      public double residualCount;
      private static final String[] strings;

      static {
         // Decodes the packed string table, which is stored in two parts.
         String[] decoded = new String[10];
         int count = 0;
         String packed = "";
         int packedLength = "".length();
         char chunkLength = '\u0015';
         int start = -1;
         int key = 51;
         boolean lastPart = false;
         if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
         while (true) {
            start++;
            char[] chars = packed.substring(start, start + chunkLength).toCharArray();
            for (int position = 0; position < chars.length; position++) {
               int mask;
               switch (position % 7) {
                  case 0:
                     mask = 126;
                     break;
                  case 1:
                     mask = 110;
                     break;
                  case 2:
                     mask = 47;
                     break;
                  case 3:
                     mask = 11;
                     break;
                  case 4:
                     mask = 105;
                     break;
                  case 5:
                     mask = 55;
                     break;
                  default:
                     mask = 36;
                     break;
               }
               chars[position] = (char) (chars[position] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((start += chunkLength) < packedLength) {
               chunkLength = packed.charAt(start);
               continue;
            }
            if (lastPart) {
               strings = decoded;
               break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0007';
            start = -1;
            key = 18;
            lastPart = true;
         }
      }

      public RayProcessor(int index, RefractionTomography source, int capacity) {
         try {
            this.index = index;
            this.tomography = new RefractionTomography(source);
            this.grid = this.tomography.createGrid();
            capacity = 100 + Math.max(capacity, 1000);
            this.shotIndices = new int[capacity];
            this.receiverIndices = new int[capacity];
            this.traceIds = new long[capacity];
            this.recordedTimes = new short[capacity];
            this.pickTimes = new float[capacity];
            RefractionHelper helper = RefractionHelper.getInstance();

            try {
               this.receivers = helper.receiverTable();
               this.rx = this.receivers.column_indexOfColumn(strings[8]);
               this.ry = this.receivers.column_indexOfColumn(strings[9]);
               this.rz = this.receivers.column_indexOfColumn(strings[3]);
               this.shots = helper.shotTable();
               this.sx = this.shots.column_indexOfColumn(strings[5]);
               this.sy = this.shots.column_indexOfColumn(strings[6]);
               this.sz = this.shots.column_indexOfColumn(strings[2]);
               if (this.shots.column_exists(strings[4])) {
                  this.sd = this.shots.column_indexOfColumn(strings[1]);
               }
            } catch (Exception exception) {
               throw wrapException(exception);
            }
         } catch (Exception exception) {
            ExceptionMonitor.add(exception);
         }

      }

      public void addSample(float pickTime, int shot, int receiver, long traceId) {
         try {
            if (this.sampleCount >= this.shotIndices.length) {
               return;
            }

            this.traceIds[this.sampleCount] = traceId;
            this.pickTimes[this.sampleCount] = pickTime;
            this.receiverIndices[this.sampleCount] = receiver;
            this.shotIndices[this.sampleCount] = shot;
            ++this.sampleCount;
         } catch (Exception exception) {
            ExceptionMonitor.add(exception);
         }
      }

      protected void accumulate(HashMap_Integers<TomographyEntry> entries, int id, float residual) {
         try {
            try {
               if (!entries.containsKey(id)) {
                  entries.put(new TomographyEntry(id), id);
               }
            } catch (Exception exception) {
               throw wrapException(exception);
            }

            TomographyEntry entry = (TomographyEntry) entries.get(id);
            entry.add(residual);
         } catch (Exception exception) {
            ExceptionMonitor.add(exception);
         }

      }

      public void mergeInto(HashMap_Integers<TomographyEntry> target, HashMap_Integers<TomographyEntry> source) {
         int loopState = ModelProject.runFlag();

         try {
            Iterator iterator = source.getValues().iterator();

            do {
               if (!iterator.hasNext()) {
                  return;
               }

               TomographyEntry entry = (TomographyEntry) iterator.next();
               int id = entry.id;

               try {
                  if (loopState == 0) {
                     return;
                  }

                  try {
                     if (!target.containsKey(id)) {
                        target.put(new TomographyEntry(id), id);
                     }
                  } catch (Exception exception) {
                     throw wrapException(exception);
                  }
               } catch (Exception exception) {
                  throw wrapException(exception);
               }

               TomographyEntry merged = (TomographyEntry) target.get(id);
               merged.count += entry.count;
               merged.changeTotal += entry.changeTotal;
               merged.residualTotal += entry.residualTotal;
            } while (loopState != 0);

         } catch (Exception exception) {
            ExceptionMonitor.add(exception);
         }
      }

      public void process() {
         int stopState = ModelProject.stopFlag();

         try {
            this.shotEntries.clear();
            this.receiverEntries.clear();
            System.out.println(strings[0] + this.index);
            int smoothingPasses = 3;
            if (this.iteration >= 4) {
               smoothingPasses = 2;
            }

            float damping = 0.5F;
            if (this.iteration >= 4) {
               damping = 0.3F;
            }

            this.meanAbsoluteResidual = 0.0D;
            this.residualSum = 0.0D;
            this.residualCount = 1.0E-10D;
            // Rays shorter than this are traced straight through the model instead of on the grid.
            double maxStraightDistance = 5.0D * Math.max(this.tomography.getCellSizeX(), this.tomography.getCellSizeY());

            for (int sample = 0; sample < this.sampleCount && !TravelTimeTomography.this.cancelled; ++sample) {
               ++this.numberRays;
               int shot = this.shotIndices[sample];
               int receiver = this.receiverIndices[sample];
               float pickTime = this.pickTimes[sample];
               double shotX = this.shots.getDouble(shot, this.sx);
               double shotY = this.shots.getDouble(shot, this.sy);
               double shotZ = this.shots.getDouble(shot, this.sz);
               double shotDepth = 0.0D;
               if (this.sd >= 0) {
                  shotDepth = this.shots.getDouble(shot, this.sd);
               }

               double receiverX = this.receivers.getDouble(receiver, this.rx);
               double receiverY = this.receivers.getDouble(receiver, this.ry);
               double receiverZ = this.receivers.getDouble(receiver, this.rz);
               double dx = shotX - receiverX;
               double dy = shotY - receiverY;
               double squaredDistance = dx * dx + dy * dy + 0.01D;
               double distance = Math.sqrt(squaredDistance);
               double weight = TravelTimeTomography.this.distanceScale / (TravelTimeTomography.this.distanceScale + distance);
               weight *= 100.0D * weight;
               weight = Math.max(weight, 0.01D);
               boolean straightRay = false;
               if (distance < maxStraightDistance) {
                  try {
                     this.tomography.traceRay(shotX, shotY, shotZ - shotDepth, receiverX, receiverY, receiverZ);
                     straightRay = true;
                     if (this.iteration < this.maximumIterations) {
                        this.tomography.addObservation(pickTime, (float) weight);
                        if (stopState != 0) {
                           straightRay = false;
                        }
                     }
                  } catch (Exception exception) {
                     throw wrapException(exception);
                  }
               }

               if (!straightRay) {
                  try {
                     this.tomography.prepareGrid(this.grid, shotX, shotY, receiverX, receiverY);
                     this.grid.setSourceElevation((float) (shotZ - shotDepth));
                     this.grid.traceToReceiver((double) ((float) receiverZ), pickTime);
                     if (this.iteration < this.maximumIterations) {
                        if (this.grid.cellCount > 0) {
                           this.tomography.addGridObservation(this.grid, pickTime, (float) weight, smoothingPasses, damping);
                        }
                     }
                  } catch (Exception exception) {
                     throw wrapException(exception);
                  }
               }

               double residual = (straightRay ? this.tomography.directValue : this.grid.travelTime) - (double) pickTime;
               try {
                  if (this.iteration == this.maximumIterations) {
                     this.accumulate(this.shotEntries, shot, (float) residual);
                     this.accumulate(this.receiverEntries, receiver, (float) residual);
                  }
               } catch (Exception exception) {
                  throw wrapException(exception);
               }

               if (TravelTimeTomography.this.recordTimes) {
                  double recordedTime = TravelTimeTomography.this.offsetBias + 1000.0D * distance / TravelTimeTomography.this.slownessScale + residual;
                  this.recordedTimes[sample] = (short) ((int) recordedTime);
               }

               residual = Math.abs(residual);
               this.residualSum += residual;
               ++this.residualCount;
               this.meanAbsoluteResidual = this.residualSum / this.residualCount;
               if (stopState != 0) {
                  break;
               }
            }
         } catch (Exception exception) {
            ExceptionMonitor.add(exception);
         }

         System.out.println(strings[7] + this.index);
      }

      private static Exception wrapException(Exception exception) {
         return exception;
      }
   }
}
