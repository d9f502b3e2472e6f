/*
 * Builds a wizard step that shows a delay-time model's source and value, and lets the user choose
 * with radio buttons how the model should change. refreshView reads the shared DelayTimeSettings
 * case flags to label and show the buttons. applySelection later reads the same flags, plus the
 * button state, to write model.change, so the flags must not change between the two calls.
 * Captions come from the optionTexts table, which the static initializer builds once. Exceptions
 * in construction, refresh and apply go to ExceptionMonitor and are not rethrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings.DelayChange;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class ModelOptionsPage extends LinearLayoutWidget implements WizardPage {
   /**
    * Shared settings object: this page reads its case flags, sourceName and value text, and writes
    * only its change field.
    */
   protected DelayTimeSettings model;

   /**
    * Both labels are filled in by refreshView and drawn in red, as set in the constructor.
    */
   protected JLabel sourceLabel = new JLabel("");
   protected JLabel valueLabel = new JLabel("");
   
   protected JRadioButton weatheringButton = new JRadioButton("");
   protected JRadioButton elevationsButton = new JRadioButton("");
   protected JRadioButton thirdButton = new JRadioButton("");
   
   //------------------------------------------------------------------------------------------------------------------------
   public ModelOptionsPage(DelayTimeSettings settings) {
      super(Direction.Vertical, 3, null);
      
      try {
         model = settings;

         sourceLabel.setForeground(Color.red);
         valueLabel.setForeground(Color.red);
         
         // Two rows: the source name, then the value text, each with a caption from optionTexts.
         GridLayoutWidget modelGrid = createGridLayoutWidget(3, 0);
         modelGrid.addSimple(0, new JLabel(optionTexts[3]), sourceLabel);
         modelGrid.addSimple(1, new JLabel(optionTexts[6]), valueLabel);
         
         // Vertical gap that separates the info grid from the option buttons.
         createGapLabel(12);
         
         // Grouping makes the buttons mutually exclusive, so applySelection sees at most one of
         // them selected.
         ButtonGroup optionsGroup = new ButtonGroup();
         
         LinearLayoutWidget optionsGrid = createLinearLayoutWidget(Direction.Vertical, 3, null, 10);
         optionsGrid.addComponent(weatheringButton, 0);
         optionsGroup.add(weatheringButton);
         optionsGrid.addComponent(elevationsButton, 0);
         optionsGroup.add(elevationsButton);
         optionsGrid.addComponent(thirdButton, 0);
         optionsGroup.add(thirdButton);
         optionsGrid.addStretch(10);
      } catch(Exception ex) {
         // A failure here leaves the page partly built, but the object is still constructed.
         ExceptionMonitor.add(ex);
      }
   }
   //------------------------------------------------------------------------------------------------------------------------
   @Override
   public void onDeactivate() {
   }
   //------------------------------------------------------------------------------------------------------------------------
   @Override
   public GenericObjectListener getListener() {
      return null;
   }
   //------------------------------------------------------------------------------------------------------------------------
   @Override
   public boolean isComplete() {
      // The page never blocks progress, because any selection, including the default, is accepted.
      return true;
   }
   //------------------------------------------------------------------------------------------------------------------------
   @Override
   public void applySelection() {
      try {
         // Defaults to Nothing, so that no change is requested when no case flag matches the
         // selection.
         model.change = DelayChange.Nothing;
         
         // Cases are checked in order and each match overwrites change, so the last match wins.
         // For example, with weatheringCase and elevationCase both true, elevationSide 0 and
         // weatheringButton selected, change ends as ModifyElevations.
         if(model.weatheringCase) {
            try {
               if(weatheringButton.isSelected()) {
                  model.change = DelayChange.ModifyWeathering;
               }
            } catch(Exception ex) {
               throw ex;
            }
         }
         if(model.elevationCase) {
            try {
               // An elevationSide of zero or below maps the first button to an elevation change.
               // Values of 1 and above are handled in the next block through the second button.
               if(model.elevationSide <= 0) {
                  if(weatheringButton.isSelected()) {
                     model.change = DelayChange.ModifyElevations;
                  }
               }
            } catch(Exception ex) {
               throw ex;
            }
         }
         if(model.elevationCase) {
            try {
               if(model.elevationSide >= 1) {
                  if(elevationsButton.isSelected()) {
                     model.change = DelayChange.ModifyElevations;
                  }
               }
            } catch(Exception ex) {
               throw ex;
            }
         }
         if(model.elevationsOnlyCase) {
            try {
               if(elevationsButton.isSelected()) {
                  model.change = DelayChange.ModifyElevations;
               }
            } catch(Exception ex) {
               throw ex;
            }
         }
      } catch(Exception ex) {
         // After a failure, change keeps whatever value it held when the exception was thrown.
         ExceptionMonitor.add(ex);
      }
   }
   //------------------------------------------------------------------------------------------------------------------------
   @Override
   public void refreshView() {
      try {
         sourceLabel.setText(model.sourceName);
         valueLabel.setText(model.getValueText());
         
         // Hide every button first, so that only the buttons a matching case re-shows are visible.
         weatheringButton.setVisible(false);
         elevationsButton.setVisible(false);
         thirdButton.setVisible(false);
         
         // Each refresh resets the choice to the first button, and the group clears the others.
         weatheringButton.setSelected(true);
         
         // Each case sets both button texts. When several flags are true, the later case's texts
         // win, which matches the override order in applySelection.
         if(model.weatheringCase) {
            weatheringButton.setText(optionTexts[1]);
            elevationsButton.setText(optionTexts[9]);
            
            weatheringButton.setVisible(true);
            elevationsButton.setVisible(true);
         }
         if(model.elevationCase) {
            if(model.elevationSide <= 0) {
               weatheringButton.setText(optionTexts[7]);
               elevationsButton.setText(optionTexts[2]);
               
               weatheringButton.setVisible(true);
               elevationsButton.setVisible(true);
            }
         }
         if(model.elevationCase) {
            if(model.elevationSide >= 1) {
               weatheringButton.setText(optionTexts[5]);
               elevationsButton.setText(optionTexts[8]);
               
               weatheringButton.setVisible(true);
               elevationsButton.setVisible(true);
            }
         }
         if(model.elevationsOnlyCase) {
            weatheringButton.setText(optionTexts[4]);
            elevationsButton.setText(optionTexts[0]);
            
            weatheringButton.setVisible(true);
            elevationsButton.setVisible(true);
         }
      } catch(Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }
   //------------------------------------------------------------------------------------------------------------------------
   private static final String[] optionTexts;

   // Texts are stored as two packed, XOR-masked blocks; each chunk after the first is prefixed by its length
   static {
      // Ten slots, filled in order through count. The two blocks together must yield exactly ten
      // chunks, or the array write fails or some slots stay null.
      String[] texts = new String[10];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '_';
      int offset = -1;
      int key = 127;
      boolean lastBlock = false;
      // An empty first block skips decoding and puts empty text in every slot, so lookups into
      // optionTexts never return null.
      if (packed.isEmpty()) { java.util.Arrays.fill(texts, ""); } else
      while(true) {
         // offset starts at -1, so this pre-increment lands on index 0 for the first chunk, and
         // for each later chunk on the char just after its length prefix.
         offset++;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         for(int charIndex = 0; charIndex < chars.length; charIndex++) {
            int mask;
            // The mask repeats every 7 positions in the chunk and is combined with key. For
            // example, index 9 gives 9 % 7 = 2 and mask 113, and with key 127 the XOR applied is
            // 127 ^ 113 = 14.
            switch(charIndex % 7) {
               case 0:
                  mask = 88;
                  break;
               case 1:
                  mask = 84;
                  break;
               case 2:
                  mask = 113;
                  break;
               case 3:
                  mask = 118;
                  break;
               case 4:
                  mask = 62;
                  break;
               case 5:
                  mask = 76;
                  break;
               default:
                  mask = 44;
                  break;
            }
            chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
         }
         // Interned so that equal texts share one instance.
         texts[count++] = new String(chars).intern();
         offset += chunkLength;
         // If the block has more data, the char at offset gives the next chunk's length, and the
         // increment at the top of the loop steps past it.
         if(offset < packedLength) {
            chunkLength = packed.charAt(offset);
            continue;
         }
         // Decoding stops once the second block runs out.
         if(lastBlock) {
            break;
         }
         // Move to the second block with its own key, and reset offset and the initial chunk
         // length.
         packed = "";
         packedLength = "".length();
         chunkLength = '_';
         offset = -1;
         key = 120;
         lastBlock = true;
      }
      optionTexts = texts;
   }
}
