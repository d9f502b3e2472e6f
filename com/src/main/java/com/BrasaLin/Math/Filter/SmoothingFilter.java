/*
 * Smooths float arrays in place, either with a fixed 0.25/0.5/0.25 kernel in smooth or with a
 * symmetric kernel built from a SignalFilter's response in applyFilter. Results go into a reusable
 * buffer first and are then copied back, so every output reads only original neighbours. The
 * kernel is rebuilt lazily: setFilter, setCutoff and setKernelSize mark it stale, computeKernel
 * marks it current and disables the filter, and applyFilter recomputes whenever those flags or the
 * filter's enabled state say so.
 */
package com.BrasaLin.Math.Filter;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Smooths data arrays, either with a fixed three-point kernel or with a symmetric
 * kernel computed from the response of a SignalFilter.
 */

public class SmoothingFilter {
   /**
    * True only after computeKernel has filled the kernel; applyFilter returns without changing
    * data while it is false.
    */
   protected boolean dirty;
   protected SignalFilter filter;
   protected boolean valid;
   protected float cutoff;
   protected int kernelSize;
   /**
    * Holds half of a symmetric kernel: index 0 is the centre weight and index j is applied at both
    * i-j and i+j.
    */
   protected float[] kernel;
   protected float[] buffer;

   public SmoothingFilter() {
      dirty = false;
      filter = null;
      valid = true;
      cutoff = 4.0F;
      kernelSize = 1;
      kernel = new float[1];
      buffer = new float[300];
   }

   public void smooth(float[] data, int size) {
      int guard = SignalFilter.checkGuard();
      try {
         if (data == null) {
            return;
         } else {
            size = Math.min(size, data.length);

            // Arrays shorter than 10 samples are left unchanged.
            if (size < 10) {
               return;
            } else {
               if (size > buffer.length) {
                  // The extra 100 slots let slightly larger later arrays reuse this buffer without
                  // another allocation.
                  buffer = new float[size + 100];
               }
               int i = 0;
               do {
                  float sum = 0.5F * data[i];
                  int back = i - 1;

                  // Neighbours past either end are skipped, not clamped, so end samples lose
                  // weight: data[0] becomes 0.5*d0 + 0.25*d1.
                  if (guard != 0
                     || back >= 0) {
                     sum += 0.25F * data[back];
                  }
                  back = i + 1;

                  if (back < size) {
                     sum += 0.25F * data[back];
                  }
                  buffer[i] = sum;
                  ++i;
               } while (i < size && guard == 0);

               for (i = 0; i < size; i++) {
                  data[i] = buffer[i];
               }
            }
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void applyFilter(float[] data, int size) {
      int guard = SignalFilter.checkGuard();
      try {
         if (filter == null) {
            return;
         } else if (data == null) {
            return;
         } else {
            size = Math.min(size, data.length);

            if (size < 10) {
               return;
            } else {
               // the kernel is recomputed unless it is current
               if (filter.isEnabled()
                  || valid
                  || !dirty) {
                  computeKernel();
               }

               if (!dirty) {
                  return;
               } else {
                  if (size > buffer.length) {
                     buffer = new float[size + 100];
                  }
                  int i = 0;

                  do {
                     float sum = kernel[0] * data[i];
                     int j = 1;

                     while (guard != 0
                        || j < kernel.length) {
                        int back = i - j;

                        if (guard != 0
                           || back >= 0) {
                           // When checkGuard returns 0 the loop covers kernel indices 1 to
                           // kernel.length-1, adding each weight on both sides where the index is
                           // in range.
                           sum += kernel[j] * data[back];
                        }
                        back = i + j;

                        if (back < size) {
                           sum += kernel[j] * data[back];
                        }
                        ++j;

                        if (guard != 0
                           || j >= kernel.length) {
                           break;
                        }
                     }
                     buffer[i] = sum;
                     ++i;
                  } while (i < size && guard == 0);

                  for (i = 0; i < size; i++) {
                     data[i] = buffer[i];
                  }
               }
            }
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void computeKernel() {
      int error = SignalFilter.getGuard();

      try {
         dirty = false;
         valid = true;

         if (filter == null) {
            return;
         }
         int m = kernelSize / 2;
         // Frequency step between kernel terms; with cutoff 4 and kernelSize 11 it is 1000/44,
         // about 22.7.
         float df = 1000.0F / (cutoff * kernelSize);
         int j = 0;

         while (j < kernel.length) {
            float amp = filter.apply(0.0F);
            float arg = 6.2831855F * j / kernelSize;

            if (error == 0) {
               return;
            }
            int i = 1;

            for (; i <= m; i++) {
               float freq = df * i;
               float ai = filter.apply(freq);
               // Each entry is a cosine sum of the response: kernel[j] = H(0) + 2*sum over i of
               // H(df*i)*cos(2*pi*i*j/kernelSize), for i from 1 to kernelSize/2.
               amp += 2.0F * ai * (float) Math.cos(arg * i);

               if (error == 0) {
                  break;
               }
            }
            kernel[j] = amp;
            ++j;

            if (error == 0) {
               break;
            }
         }
         filter.disable();
         dirty = true;
         valid = false;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void setFilter(SignalFilter newFilter) {
      try {
         filter = newFilter;
         valid = true;
         dirty = false;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void setCutoff(float cutoffFreq) {
      try {
         // Changes smaller than 0.001 keep the current kernel.
         if (Math.abs(cutoffFreq - cutoff) < 0.001F) {
            return;
         } else {
            cutoff = cutoffFreq;
            valid = true;
            dirty = false;
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void setKernelSize(int nk) {
      try {
         if (kernelSize == nk) {
            return;
         } else {
            valid = true;
            dirty = false;
            // Clamps to 11..121 and forces an odd size, so a request of 20 becomes 21 and the
            // kernel array gets 1 + 21/2 = 11 entries.
            kernelSize = Math.max(11, nk);
            kernelSize = Math.min(121, kernelSize);

            if (kernelSize % 2 == 0) {
               ++kernelSize;
            }
         }
         int size = 1 + kernelSize / 2;
         kernel = new float[size];
         kernel[0] = 1.0F;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }
}
