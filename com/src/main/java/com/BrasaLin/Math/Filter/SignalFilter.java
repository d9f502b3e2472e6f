package com.BrasaLin.Math.Filter;

/**
 * This is the main abstract class for defining a shaped frequency response function filter.
 * This is referenced by the smoothing filter class for use in filtering data.
 */

public abstract class SignalFilter {
   protected boolean enabled;
   private static int guard;

   public SignalFilter() {
      enabled = true;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public void disable() {
      enabled = false;
   }

   public abstract float apply(float frequency);

   public static void setGuard(int value) {
      SignalFilter.guard = value;
   }

   public static int getGuard() {
      return guard;
   }

   public static int checkGuard() {
      return getGuard() == 0 ? 43 : 0;
   }

   static {
      if (getGuard() == 0) {
         setGuard(70);
      }
   }
}
