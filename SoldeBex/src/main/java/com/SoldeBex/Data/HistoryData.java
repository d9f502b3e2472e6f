/*
 * Collects log entries in an in-memory list with no file behind it. The class is Serializable, so
 * the list and the start time can be carried with serialized objects. Entries are added as given,
 * or with a prefix of the wall-clock time or of the seconds since startTime. The seconds are
 * formatted by Tools_Strings.runTimeMessage and joined with text from the static string table. The
 * list can be copied into a Swing list model or handed out directly. Exceptions go to
 * ExceptionMonitor instead of propagating.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;

public class HistoryData
    implements Serializable
{
   /**
    * Entries in the order they were added; timed calls may add two entries each.
    */
   protected ArrayList<String> history = new ArrayList<String> ();
   protected long startTime = System.currentTimeMillis();

   public HistoryData()
   {
   }

   /**
    * Returns the live list itself, not a copy, so changes made through the result change this
    * history.
    */
   public List<String> getHistoryAsList()
   {
      return (history);
   }

   public long getStartTimeInMS()
   {
      return (startTime);
   }

   public void resetStartTime()
   {
      this.startTime = System.currentTimeMillis();
   }

   public void fillDefaultListModel(DefaultListModel<String> model)
   {
      boolean bShowAllData = Table_Abstract.isNotSilent();

      try
      {
         // Cleared before refilling so repeated calls do not duplicate entries in the model.
         model.clear();

         for (String how : history)
         {
            model.addElement(how);

            if (!bShowAllData)
            {
               break;
            }
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   public void add(String how)
   {
      try
      {
         history.add(how);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   private static final String[]   decodedStrings;

   /**
    * Fills the six joining texts used by the add methods. It uses the same segment-and-XOR scheme
    * as History, with its own mask, keys and starting lengths (13, then 4 for the second packed
    * text).
    */
   static
   {
      // Decodes the string table; after the first segment, each segment's length is stored in the character before it.
      int[] mask = {102, 117, 36, 68, 60, 64, 28};
      String[] texts = new String[6];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      int segmentLength = 13;
      int key = 33;
      boolean lastPart = false;
      int position = -1;

      if (packed.isEmpty()) { java.util.Arrays.fill(texts, ""); } else
      while (true)
      {
         position++;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();

         for (int index = 0; index < chars.length; index++)
         {
            chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
         }

         texts[count++] = new String(chars).intern();
         position += segmentLength;

         if (position < packedLength)
         {
            segmentLength = packed.charAt(position);
         }
         else if (lastPart)
         {
            break;
         }
         else
         {
            packed = "";
            packedLength = "".length();
            segmentLength = 4;
            key = 125;
            lastPart = true;
            position = -1;
         }
      }

      decodedStrings = texts;
   }

   public void addWithTimeNoSpace(String how)
   {
      try
      {
         Date now   = new Date();
         String time = now.toString();

         history.add(time+decodedStrings[3] + how);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   public void addWithElapsedTimeNoSpace(String how)
   {
      try
      {
         long elapsed = System.currentTimeMillis() - startTime;
         // Elapsed milliseconds are cut down to whole seconds; for example, 3,500 ms becomes 3
         // before runTimeMessage formats it.
         String elapsedTime = Tools_Strings.runTimeMessage((int)(elapsed / 1000));

         history.add(elapsedTime + decodedStrings[5] + how);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   public void addWithElapsedTime(String how)
   {
      try
      {
         long elapsed = System.currentTimeMillis() - startTime;
         String elapsedTime = Tools_Strings.runTimeMessage((int)(elapsed / 1000));

         // A fixed table line goes in before the timed entry, so each call adds two entries.
         history.add(decodedStrings[2]);
         history.add(elapsedTime + decodedStrings[0]+ how);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   public void addWithTime(String how)
   {
      try
      {
         Date now   = new Date();
         String time = now.toString();

         // Same two-entry pattern as addWithElapsedTime, but with the wall-clock time from
         // Date.toString.
         history.add(decodedStrings[1]);
         history.add(time+decodedStrings[4]+how);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
}
