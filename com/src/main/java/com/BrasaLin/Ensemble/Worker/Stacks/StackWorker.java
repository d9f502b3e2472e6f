/*
 * A worker that offers an editor with three numeric text fields and uses the stored values to
 * drive a StackBuilder over the incoming ensemble. Edits flow from the fields through
 * updateParametersFromWidgets into mParameters, followed by a broadcast. work() later reads the
 * parameters, limits spacing to half the size and calls build and setMinimum. The input ensemble
 * is kept as the single output. All parameter keys, labels and names come from the static strings
 * table, which is filled at class load before any constructor runs.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Stack.StackBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The three listener callbacks all funnel into updateParametersFromWidgets, so every edit rewrites
 * all three parameters at once.
 */
public class StackWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
   {
   //
   //-----------------------------------------------------------------------------------
   // Construction
   //-----------------------------------------------------------------------------------
   public StackWorker()
      {
      try
         {
         // The identity fields can read strings here because the static initializer has already
         // filled the table before any instance is built.
         P_TYPE             = strings[3];
         P_Group            = strings[0];
         P_Name             = strings[7];
         mUsesMask          = true;
         }
      catch (Exception e)
         {
         // A failure is only logged, and the object is still constructed with whatever fields were
         // set before the exception.
         ExceptionMonitor.add(e);
         }
      }

   //
   //-----------------------------------------------------------------------------------
   // Data members
   //-----------------------------------------------------------------------------------
   protected StackBuilder      stackBuilder   = new StackBuilder();
   /**
    * This is assigned at the start of every work() call, before building, and is what output(0)
    * returns and outputValid(0) tests.
    */
   protected Ensemble          inputEnsemble  = null;
   protected float []          floatBuffer    = null;          

   //
   //-----------------------------------------------------------------------------------
   // Identification
   //-----------------------------------------------------------------------------------
   @Override
   public String uniqueID()
      {
      return strings[9];
      }

   //
   //-----------------------------------------------------------------------------------
   // IParameterWidgetListener implementation
   //-----------------------------------------------------------------------------------
   public void handleParameterWidgetChanged(Object sender)
      {
      try { updateParametersFromWidgets(); } catch (Exception e) { ExceptionMonitor.add(e); }
      }
   @Override 
   public void getParametersFromWidget()
      {
      try
         {
         // The text fields are assigned only inside editorWidget, so this skips reading them until
         // the editor has been built.
         if (editorPanel == null)
            return;
         updateParametersFromWidgets();
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      } 

   //
   //-----------------------------------------------------------------------------------
   // Editor widget
   //-----------------------------------------------------------------------------------
   @Override
   public boolean hasEditorWidget()
      {
      return true;
      }
   @Override
   public JComponent editorWidget() throws Exception
      {
      try
         {
         // The panel is built lazily once, and later calls return the same instance, so the
         // initialize call and listener registration happen only on first use.
         if (editorPanel == null)
            {
            RefractionHelper.instance().initialize();
            //--------------------------------------------------------------------------------------------------------------------------
            // Create main panel
            //--------------------------------------------------------------------------------------------------------------------------
            editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            // The fields start from the stored parameters, with defaults 2, 48.0 and 16.0 when a
            // key is absent.
            int stackCount    = mParameters.int_get(strings[1], 2);
            double size       = mParameters.double_get(strings[6], 48.0);
            double spacing    = mParameters.double_get(strings[16], 16.0);
            sizeField      = new JTextField(Double.toString(size));
            spacingField   = new JTextField(Double.toString(spacing));
            stackCountField = new JTextField(Integer.toString(stackCount));
            // Pressing Enter in any field fires actionPerformed, which writes all three fields
            // back, not just the edited one.
            sizeField.addActionListener(this);
            spacingField.addActionListener(this);
            stackCountField.addActionListener(this);
            //--------------------------------------------------------------------------------------------------------------------------
            // Align the three label/edit rows using a grid.
            //--------------------------------------------------------------------------------------------------------------------------
            GridLayoutWidget grid  = editorPanel.createGridLayoutWidget(3, 0);
            // Rows 0, 1 and 2 hold the size, spacing and count pairs in that order.
            int rowIndex = 0;
            grid.addSimple(rowIndex++, new JLabel(strings[15]), sizeField);
            grid.addSimple(rowIndex++, new JLabel(strings[8]),    spacingField);
            grid.addSimple(rowIndex++, new JLabel(strings[2]), stackCountField);
            //--------------------------------------------------------------------------------------------------------------------------
            // A stretch below the grid takes up the remaining space.
            //--------------------------------------------------------------------------------------------------------------------------
            editorPanel.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);
            }
         return editorPanel;
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         // The exception is logged and then rethrown, so the caller still sees the failure.
         throw e;
         }
      }
   protected void updateParametersFromWidgets()
      {
      try
         {
         // The three numeric arguments passed with each field (1, 1, 10 here, and the pairs below)
         // are interpreted by Tools_Widget; the result is stored whatever value the field held.
         int stackCount = Tools_Widget.extractInteger(stackCountField, 1, 1, 10);
         mParameters.int_put(strings[1], stackCount);

         double size = Tools_Widget.extractDouble(sizeField, 100.0, 32.0, 500.0);
         mParameters.double_put(strings[6], size);

         double spacing = Tools_Widget.extractDouble(spacingField, 8.0, 4.0, 64.0);
         mParameters.double_put(strings[16], spacing);

         // The broadcast comes only after all three values are stored, so listeners never observe
         // a partly updated set.
         broadcast(this, strings[14]);
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }
   @Override
   public String getColumnName()
      {
      try
         {
         // The column name is a fixed prefix plus a stored string that defaults to empty; any
         // failure yields an empty name instead of an exception.
         return strings[17] + mParameters.string_get(strings[11],"");
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         return "";
         }
      }
   /**
    * Intentionally empty here, so changing the parameters elsewhere does not refresh the text
    * fields.
    */
   public void reloadEditorWidgetFromParams()
      {
      }
   @Override
   public void itemStateChanged(ItemEvent e)
      {
      try { updateParametersFromWidgets(); } catch (Exception e2) { ExceptionMonitor.add(e2); }
      }
   @Override
   public void actionPerformed(ActionEvent e)
      {
      try { updateParametersFromWidgets(); } catch (Exception e2) { ExceptionMonitor.add(e2); }
      }

   //
   //-----------------------------------------------------------------------------------
   // Work and outputs
   //-----------------------------------------------------------------------------------
 
   protected void work(Ensemble iEnsemble) throws Exception
      {
      try
         {
         //--------------------------------------------------------------------------------------------------------------------------
         // Get the input
         //--------------------------------------------------------------------------------------------------------------------------
         inputEnsemble = iEnsemble;  
         // The parameters are read by table entries 13, 18, 5 and 10, with defaults 2, 48.0, 16.0
         // and 0.0.
         int stackCount    = mParameters.int_get(strings[13],2);
         double size       = mParameters.double_get(strings[18], 48.0);
         double spacing    = mParameters.double_get(strings[5], 16.0);
         double min        = mParameters.double_get(strings[10], 0.0);
         // Spacing is capped at half the size; for example, size 48 and spacing 30 give min(30,
         // 24) = 24, while spacing 16 stays 16.
         spacing           = Math.min(spacing, size / 2.0);
         // Size and spacing are narrowed to float for the builder, and the minimum is set only
         // after the build has completed.
         stackBuilder.build(iEnsemble, stackCount, (float) size, (float) spacing);
         stackBuilder.setMinimum(min);
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         // On failure the worker is marked invalid with the exception's message, but inputEnsemble
         // has already been assigned.
         mValid = false;
         mErrorMessage = e.getMessage();
         }
      }

   public int outputCount()
      {
      // Exactly one output exists, which is why only index 0 has a real case in the methods below.
      return 1;
      }
   
   public boolean outputValid(int index) throws Exception
      {
      try
         {
         switch (index)
            {
            // Validity depends only on whether work() has received an ensemble.
            case 0: return inputEnsemble != null;
            default:  return false;
            }
         }
      catch (Exception e)
         {
         throw wrapException(e);
         }
      }
   
   public String outputName(int index) throws Exception
      {
      try
         {
         switch (index)
            {
            case  0:    return strings[4];
            // Any index other than 0 still returns a name, a fallback entry from the table, rather
            // than failing.
            default:    return strings[12];
            }
         }
      catch (Exception e)
         {
         throw wrapException(e);
         }
      }

   @Override
   public Ensemble output(int index) throws Exception
      {
      try
         {
         switch (index)
            {
            // The same ensemble object passed to work() is handed on, after stackBuilder.build has
            // been called with it.
            case 0: return inputEnsemble;
            default:    return null;
            }
         }
      catch (Exception e)
         {
         throw wrapException(e);
         }
      }

   //
   //-----------------------------------------------------------------------------------
   // Data members
   //-----------------------------------------------------------------------------------
   protected LinearLayoutWidget editorPanel;
   protected JTextField sizeField;
   protected JTextField spacingField;
   protected JTextField stackCountField;

   /**
    * This is assigned exactly once in the static initializer, on whichever branch finishes.
    */
   private static final String[] strings;

   // Decodes the string table: each chunk's characters are XORed with a seed and a 7-entry mask.
   static
      {
      // The table has 19 slots, and the code above uses indices 0 through 18.
      String[] values = new String[19];
      int index = 0;
      String source = "";
      int sourceLength = ""
            .length();
      char step = '\f';
      int pos = -1;
      // With an empty source, every slot is set to an empty string and the decoding loop is
      // skipped entirely.
      if (source.isEmpty()) { java.util.Arrays.fill(values, ""); strings = values; } else
      outer:
      while (true)
         {
         // Each chunk starts one character after pos and is step characters long, and the first
         // step is '\f', which is 12.
         int seed = 21;
         pos++;
         String chunk = source.substring(pos, pos + step);
         int mode = -1;

         while (true)
            {
            char[] chars = chunk.toCharArray();
            for (int i = 0; i < chars.length; i++)
               {
               int mask;
               switch (i % 7)
                  {
                  case 0:  mask = 107; break;
                  case 1:  mask = 86;  break;
                  case 2:  mask = 55;  break;
                  case 3:  mask = 65;  break;
                  case 4:  mask = 67;  break;
                  case 5:  mask = 87;  break;
                  default: mask = 14;  break;
                  }
               // Each character is XORed with the seed combined with one of seven masks chosen by
               // its position modulo 7.
               chars[i] = (char) (chars[i] ^ (seed ^ mask));
               }
            // Interning makes equal decoded strings share one instance.
            String value = new String(chars).intern();

            if (mode == 0)
               {
               values[index++] = value;
               // The character just after a chunk gives the length of the next chunk; running past
               // the end finishes the table.
               if ((pos += step) < sourceLength)
                  {
                  step = source.charAt(pos);
                  }
               else
                  {
                  strings = values;
                  break outer;
                  }
               }
            else
               {
               values[index++] = value;
               if ((pos += step) < sourceLength)
                  {
                  step = source.charAt(pos);
                  continue outer;
                  }
               // Once the first source is used up, decoding switches to a second source with step
               // 4 and mode 0, which uses seed 26.
               source = "";
               sourceLength = "".length();
               step = 4;
               pos = -1;
               }

            seed = 26;
            pos++;
            chunk = source.substring(pos, pos + step);
            mode = 0;
            }
         }
      }

   /**
    * The exception is returned unchanged, so the output methods rethrow exactly what they caught.
    */
   private static Exception wrapException(Exception iE) { return iE; }
}
