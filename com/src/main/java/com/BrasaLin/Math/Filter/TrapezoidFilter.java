/*
 * Defines a trapezoid frequency response for SmoothingFilter's kernel: zero below lowerStart, a
 * linear rise to 1 by lowerEnd, flat to upperStart, a linear fall to zero at upperEnd.
 */
package com.BrasaLin.Math.Filter;

import com.BrasaLin.Refraction.RefractionHelper;

/**
 * This class is used to contain a trapezoidal shaped band pass filter function.
 */

public class TrapezoidFilter extends SignalFilter {
   protected float lowerStart;
   protected float lowerEnd;
   protected float upperStart;
   protected float upperEnd;

   public TrapezoidFilter() {
      lowerStart = 10.0F;
      lowerEnd = 15.0F;
      upperStart = 35.0F;
      upperEnd = 45.0F;
   }

   public void setRange(float ls, float le, float us, float ue) {
      if (Math.abs(ls - lowerStart) < 0.001F && Math.abs(le - lowerEnd) < 0.001F && Math.abs(us - upperStart) < 0.001F && Math.abs(ue - upperEnd) < 0.001F) {
         return;
      } else {
         lowerStart = ls;
         // Each corner is raised to at least 1e-4 above the previous one, so setRange(20, 10, ...)
         // gives lowerEnd 20.0001 and both ramps keep a nonzero divisor.
         lowerStart = Math.max(1.0E-5F, lowerStart);
         lowerEnd = le;
         lowerEnd = Math.max(lowerStart + 1.0E-4F, lowerEnd);
         upperStart = us;
         upperStart = Math.max(lowerEnd + 1.0E-4F, upperStart);
         upperEnd = ue;
         upperEnd = Math.max(upperStart + 1.0E-4F, upperEnd);
         // Re-enabling the filter makes SmoothingFilter.applyFilter rebuild its kernel on the next
         // call.
         enabled = true;

         if (RefractionHelper.instance() != null) {
            SignalFilter.setGuard(SignalFilter.getGuard() + 1);
         }
      }
   }

   @Override
   public float apply(float frequency) {
      if (frequency <= lowerStart) {
         return 0.0F;
      } else if (frequency >= lowerStart && frequency <= lowerEnd) {
         // With the defaults, 12.5 gives (12.5-10)/5 = 0.5 on the rising ramp.
         return (frequency - lowerStart) / (lowerEnd - lowerStart);
      } else if (frequency >= lowerEnd && frequency <= upperStart) {
         return 1.0F;
      } else if (frequency >= upperStart && frequency <= upperEnd) {
         // With the defaults, 40 gives (45-40)/10 = 0.5 on the falling ramp.
         return (upperEnd - frequency) / (upperEnd - upperStart);
      } else {
         return 0.0F;
      }
   }
}
