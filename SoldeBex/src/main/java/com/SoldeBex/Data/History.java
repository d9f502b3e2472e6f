/*
 * Keeps a text log in memory as a list of lines and writes the whole list back to one file on
 * save. The list can first be loaded from that file. Entries are added either as given or with a
 * prefix of the current wall-clock time or of the time since startTime. The prefixed forms join
 * their pieces with text from the static string table. The list can also be copied into a Swing
 * list model for display. Failures go to ExceptionMonitor instead of being thrown, so callers get
 * no sign that a load, add or save did not happen.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;

public class History
{
   /**
    * Set even when the file does not exist yet, so a later save creates the file at this path.
    */
   protected String fileName;
   protected ArrayList<String> lines = new ArrayList<String>();
   /**
    * Reference point for the elapsed-time entries; set when the object is built and moved only by
    * resetStartTime.
    */
   protected long startTime = System.currentTimeMillis();

   public History(String fileName)
   {
      boolean showData = Table_Abstract.isNotSilent();

      try
      {
         this.fileName = fileName;

         // A missing file is not an error: the log simply starts empty, with fileName already set.
         if (!Tools_FileSystem.exists_file(fileName))
         {
            return;
         }

         BufferedReader br = new BufferedReader(new FileReader(this.fileName));

         for (String line = br.readLine(); line != null; line = br.readLine())
         {
            lines.add(line);

            if (!showData)
            {
               return;
            }
         }

         br.close();
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   public void resetStartTime()
   {
      this.startTime = System.currentTimeMillis();
   }

   public void fillDefaultListModel(DefaultListModel<String> model)
   {
      boolean showData = Table_Abstract.isSilent();

      try
      {
         // Cleared first so the model mirrors the list rather than piling up entries across calls.
         model.clear();

         for (String how : lines)
         {
            model.addElement(how);

            if (showData)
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

   public String getFileName()
   {
      return (this.fileName);
   }

   public void add(String how)
   {
      try
      {
         lines.add(how);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   private static final String[] decodedStrings;

   /**
    * Fills the table of joining texts that the timed add methods index, slots 0 to 5.
    */
   static
   {
      // Decodes the string table; after the first segment, each segment's length is stored in the character before it.
      int[] mask = {85, 82, 63, 96, 72, 13, 105};
      String[] texts = new String[6];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      int segmentLength = 3;
      int key = 25;
      boolean lastPart = false;
      int position = -1;

      if (packed.isEmpty()) { java.util.Arrays.fill(texts, ""); } else
      while (true)
      {
         position++;
         // position starts at -1 and is increased before each read, so the first segment starts at
         // index 0. Each later segment starts just past its length character. For example, with
         // length 3, chars 0 to 2 are read and position becomes 3; the char at 3 gives the next
         // length, and the next pass starts at 4.
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();

         for (int index = 0; index < chars.length; index++)
         {
            // Each char is XORed with key ^ mask[index % 7], so the mask repeats every seven
            // characters within a segment.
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
            // When the first packed text runs out, the loop starts once more on a second packed
            // text with its own starting length and key. lastPart makes the next run-out end the
            // loop.
            packed = "";
            packedLength = "".length();
            segmentLength = 13;
            key = 70;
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
         Date now = new Date();
         String time = now.toString();

         // Date.toString gives the "EEE MMM dd HH:mm:ss zzz yyyy" form in the JVM's default time
         // zone.
         lines.add(time + decodedStrings[3] + how);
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
         // Milliseconds are cut down to whole seconds before formatting; for example, 61,999 ms
         // since startTime becomes 61.
         String elapsedTime = Tools_Strings.runTimeMessage( (int) (elapsed / 1000L));

         lines.add(elapsedTime + decodedStrings[4] + how);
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
         String elapsedTime = Tools_Strings.runTimeMessage( (int) (elapsed / 1000L));

         // Each call adds two entries: a fixed line from the table, then the timed line.
         lines.add(decodedStrings[1]);
         lines.add(elapsedTime + decodedStrings[5] + how);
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
         Date now = new Date();
         String time = now.toString();

         // Same two-entry pattern as addWithElapsedTime, but with the wall-clock time.
         lines.add(decodedStrings[0]);
         lines.add(time + decodedStrings[2] + how);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   public void save()
   {
      boolean showData = Table_Abstract.isSilent();

      try
      {
         // FileWriter without an append flag empties the file first, so the in-memory list
         // replaces everything that was there.
         BufferedWriter bf = new BufferedWriter(new FileWriter(fileName));

         for (String how : lines)
         {
            bf.write(how);
            // newLine writes the platform line separator, which readLine in the constructor
            // accepts when the file is loaded again.
            bf.newLine();

            if (showData)
            {
               return;
            }
         }

         bf.close();
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
}
