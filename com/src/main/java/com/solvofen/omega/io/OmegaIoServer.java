/*
 * Wraps three native entry points (start, stop, run) as a plugin configuration service, where a
 * native result of 1 means success. A static initializer builds a five-entry string table and
 * loads the native library before any instance exists. The constructor then sets ready, and every
 * public lifecycle method returns false until ready is set. Exceptions are passed to
 * ExceptionMonitor rather than thrown. The static disabled flag is stored on its own and no
 * lifecycle method reads it.
 */
package com.solvofen.omega.io;

import com.SoldeBex.Plugins.IPluginConfigService;
import com.SoldeBex.Shared.ExceptionMonitor;

public class OmegaIoServer implements IPluginConfigService
{
   /**
    * Set only after the constructor's print succeeds, so a failed construction leaves every
    * lifecycle method returning false.
    */
   protected boolean ready = false;
   /**
    * Process-wide and starts true; only setDisabled changes it.
    */
   private static boolean disabled = true;

   public OmegaIoServer() {
      try {
         System.out.println(strings[0]);
         ready = true;
      } catch( Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public boolean start() {
      try {
         if( !ready )
            return false;
         // Any native result other than 1, including 0 or a negative value, is treated as failure.
         int ret = start0();
         if( ret != 1 )
            return false;
         return true;
      } catch( Exception ex) {
         ExceptionMonitor.add(ex);
         return false;
      }
   }

   public boolean stop() {
      try {
         if( !ready )
            return false;
         int ret = stop0();
         if( ret != 1 )
            return false;
         return true;
      } catch( Exception ex) {
         ExceptionMonitor.add(ex);
         return false;
      }
   }

   public boolean checkConfig() {
      try {
         if( !ready )
            return false;
         // Runs start, run, stop in that order and returns at the first failure, so stop is not
         // called when start or run fails.
         if( !this.start() )
            return false;
         if( !this.run() )
            return false;
         if( !this.stop() )
            return false;
         return true;
      } catch( Exception ex) {
         ExceptionMonitor.add(ex);
         return false;
      }
   }

   public boolean reset() {
      try {
         if( !ready )
            return false;
         // The result of stop is ignored, so reset still calls start even when stop reports
         // failure.
         this.stop();
         return this.start();
      } catch( Exception ex) {
         ExceptionMonitor.add(ex);
         return false;
      }
   }

   public boolean run() {
      try {
         if( !ready )
            return false;
         int ret = run0();
         if( ret != 1 )
            return false;
         return true;
      } catch( Exception ex ) {
         ExceptionMonitor.add(ex);
         return false;
      }
   }

   /******************************** NATIVE METHODS *****************************/

   private static native int start0() throws Exception;
   private static native int stop0() throws Exception;
   private static native int run0() throws Exception;

   /**
    * Assigned once in the static initializer and read by index 0 to 4.
    */
   private static final String[] strings;

   public static void setDisabled(boolean disable) {
      disabled = disable;
   }

   public static boolean isDisabled( ) {
      return disabled;
   }

   public static boolean isEnabled( ) {
      if( !isDisabled() )
         return true;
      return false;
   }

   /**
    * Returns the given exception itself, unchanged.
    */
   private static Exception wrapException(final Exception theSourceException)
   {
      return theSourceException;
   }

   /**
    * Runs at class initialization, before any constructor; if loadLibrary throws, class
    * initialization fails and the constructor's catch is never reached.
    */
   static
   {
      /*
       * Decode the string table, then load in the native library
       */

      String data = "";
      int dataLength = "".length();
      int chunkLength = 38;
      int p = -1;
      int key = 64;
      boolean secondBlock = false;
      int i = 0;
      final int L = 5;
      final String[] decoded = new String[L];
      if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
      while (true)
      {
         // p starts at -1 so the first chunk begins at index 0; for later chunks this increment
         // steps over the length character.
         p++;
         final char[] chars = data.substring(p, p + chunkLength).toCharArray();
         final int charsLength = chars.length;
         for (int m = 0; m < charsLength; m++)
         {
            int mask;
            // The mask repeats every seven positions within a chunk and is XORed with the block
            // key, so applying the same XOR again restores the input.
            switch (m % 7)
            {
               case 0:
                  mask = 98;
                  break;
               case 1:
                  mask = 45;
                  break;
               case 2:
                  mask = 75;
                  break;
               case 3:
                  mask = 14;
                  break;
               case 4:
                  mask = 124;
                  break;
               case 5:
                  mask = 64;
                  break;
               default:
                  mask = 37;
                  break;
            }
            chars[m] ^= key ^ mask;
         }
         decoded[i++] = new String(chars).intern();
         // Example: with chunkLength 38 and p 0, p becomes 38, charAt(38) gives the next length,
         // and the next pass reads from 39.
         if ((p += chunkLength) < dataLength)
         {
            // each further chunk is prefixed by its length
            chunkLength = data.charAt(p);
            continue;
         }
         if (secondBlock)
         {
            break;
         }
         // switch to the second encoded block, which uses its own key
         data = "";
         dataLength = "".length();
         chunkLength = 11;
         p = -1;
         key = 45;
         // i keeps counting across both blocks, so together they must hold at most five chunks or
         // the write to decoded throws.
         secondBlock = true;
      }
      strings = decoded;
      final String rawLibName = strings[1];
      System.out.println(strings[4]);
      // The name is entries 1 and 3 joined; loadLibrary maps it to a platform file name and throws
      // UnsatisfiedLinkError if it is not found.
      System.loadLibrary(rawLibName + strings[3]);
      System.out.println(strings[2]);
   }
}
