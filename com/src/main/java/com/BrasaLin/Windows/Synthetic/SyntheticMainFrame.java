/*
 * Builds the top-level window that holds one SyntheticPanel in its content pane, sized 1100 by 950
 * and centred on screen. The static initializer fills labels before any instance exists. The
 * constructor reads labels[1] as the layout constraint and labels[0] as the title, so the array
 * must hold at least two entries.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class SyntheticMainFrame extends JFrame
   {
   protected SyntheticPanel panel;
   
   private final static String[] labels;

   // Decodes the obfuscated string table
   static
      {
      String[] decoded = new String[2];
      int count = 0;
      String source = "";
      int sourceLength = "".length();
      char chunkLength = '%';
      int position = -1;
      if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
      outer: while (true)
         {
         position++;
         // Position is first moved past the length character, so the slice begins at the chunk's
         // first character.
         char[] chars = source.substring(position, position + chunkLength).toCharArray();
         int charCount = chars.length;
         int key = 99;
         int index = 0;
         while (true)
            {
            if (charCount <= index)
               {
               String value = new String(chars).intern();
               decoded[count++] = value;
               // After each chunk, the character that follows gives the next chunk's length; once
               // source is used up, the array is published.
               if ((position += chunkLength) < sourceLength)
                  {
                  chunkLength = source.charAt(position);
                  break;
                  }
               labels = decoded;
               break outer;
               }
            int mask;
            switch (index % 7)
               {
               case 0:
                  mask = 73;
                  break;
               case 1:
                  mask = 29;
                  break;
               case 2:
                  mask = 117;
                  break;
               case 3:
                  mask = 19;
                  break;
               case 4:
                  mask = 19;
                  break;
               case 5:
                  mask = 25;
                  break;
               default:
                  mask = 13;
                  break;
               }
            // Each character is XORed with key ^ mask, where mask repeats every seven positions,
            // so running the same step twice gives back the input.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
            }
         }
      }


   /**
    * The constructor never calls setVisible, so the caller must show the frame. Any exception is
    * passed to ExceptionMonitor rather than thrown, which can leave the frame only partly built.
    */
   public SyntheticMainFrame()
      {
      try
         {
         panel = new SyntheticPanel();
         getContentPane().setLayout(new BorderLayout());
         getContentPane().add(panel, labels[1]);
         setSize(1100, 950);
         setLocationRelativeTo(null);
         setTitle(labels[0]);
         // Closing this window ends the whole JVM, not just the frame.
         setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }
   }
