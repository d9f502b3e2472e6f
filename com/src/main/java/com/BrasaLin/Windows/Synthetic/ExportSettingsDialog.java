package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.ExportParameters;
import com.BrasaLin.Refraction.RefractionManager;
import com.BrasaLin.Refraction.RefractionSettings;
import com.BrasaLin.Windows.Shared.SharedComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ExportSettingsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
   {
	protected JButton exportButton;
	protected JButton cancelButton;
   protected JTextField firstValueField;
   protected JTextField secondValueField;
   protected JTextField thirdValueField;
   protected JTextField fourthValueField;
   protected JTextField fifthValueField;
	protected JTextField filePathField;

   protected SharedComponent widget;
	protected JButton browseButton;

   protected Range_Double priceRange;

   private final static String[] labels;

   // Decodes the obfuscated string table
   static
      {
      String[] decoded = new String[23];
      int count = 0;
      String source = "";
      int sourceLength = "".length();
      char chunkLength = '\u0004';
      int position = -1;
      if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
      outer: while (true)
         {
         int key = 35;
         position++;
         String chunk = source.substring(position, position + chunkLength);
         int mode = -1;
         while (true)
            {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            while (true)
               {
               if (charCount <= index)
                  {
                  String value = new String(chars).intern();
                  switch (mode)
                     {
                     case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < sourceLength)
                           {
                           chunkLength = source.charAt(position);
                           break;
                           }
                        labels = decoded;
                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < sourceLength)
                           {
                           chunkLength = source.charAt(position);
                           continue outer;
                           }
                        source = "";
                        sourceLength = "".length();
                        chunkLength = '\u000f';
                        position = -1;
                        break;
                     }
                  key = 47;
                  position++;
                  chunk = source.substring(position, position + chunkLength);
                  mode = 0;
                  break;
                  }
               int mask;
               switch (index % 7)
                  {
                  case 0:
                     mask = 80;
                     break;
                  case 1:
                     mask = 9;
                     break;
                  case 2:
                     mask = 89;
                     break;
                  case 3:
                     mask = 15;
                     break;
                  case 4:
                     mask = 91;
                     break;
                  case 5:
                     mask = 1;
                     break;
                  default:
                     mask = 81;
                     break;
                  }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
               }
            }
         }
      }

   
   public ExportSettingsDialog()
      {
      exportButton = new JButton(labels[4]);
      cancelButton = new JButton(labels[16]);
      
      firstValueField = new JTextField(labels[5]);
      secondValueField = new JTextField(labels[11]);
      thirdValueField = new JTextField(labels[14]);
      fourthValueField = new JTextField(labels[0]);
      fifthValueField = new JTextField(labels[3]);
      
      filePathField = new JTextField("");
      
      try 
         {
         getContentPane().setLayout(new BorderLayout());
         
         priceRange = RefractionSettings.getRange(labels[19], true, true);
         double gMin = priceRange.rangeMin();
         String priceRangeString = Integer.toString((int)priceRange.rangeMin()) + labels[22] + Integer.toString((int)priceRange.rangeMax());
         
         LinearLayoutWidget settingsPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
         JLabel headerLabel = settingsPanel.createLabel(labels[1], 0, 0);
         headerLabel.setForeground(Color.blue);
         
         GridLayoutWidget spacingGrid = settingsPanel.createGridLayoutWidget(3, labels[21], 0);
         int rowIndex = 0;
         spacingGrid.addSimple(rowIndex++, new JLabel(labels[15]), firstValueField);
         spacingGrid.addSimple(rowIndex++, new JLabel(labels[6]), new JLabel(priceRangeString));
         spacingGrid.addSimple(rowIndex++, new JLabel(labels[12]), fourthValueField);
         spacingGrid.addSimple(rowIndex++, new JLabel(labels[18]), secondValueField);
         spacingGrid.addSimple(rowIndex++, new JLabel(labels[10]), fifthValueField);
         spacingGrid.addSimple(rowIndex++, new JLabel(labels[20]), thirdValueField);
         
         fourthValueField.setText(Double.toString(gMin - 200.0));
         fifthValueField.setText(Double.toString(gMin - 800.0));

         LinearLayoutWidget fileButtonPanel = settingsPanel.createHorizontal(3, labels[2], 0);
         fileButtonPanel.addComponent(filePathField, 10);
         filePathField.setEnabled(false);
         browseButton = fileButtonPanel.createButton(labels[7], this, 0);

         LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addComponent(exportButton, 0);
			buttonPanel.addComponent(cancelButton, 0);
         
         exportButton.addActionListener(this);
         cancelButton.addActionListener(this);

			buttonPanel.addStretch(10);

         getContentPane().add(settingsPanel, labels[8]);
			getContentPane().add(buttonPanel, labels[9]);
         
			Tools_FontChanger.changeSizeOfFont(buttonPanel, -2, null, true);
         Tools_FontChanger.changeSizeOfFont(settingsPanel, -2, null, true);

         setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			setSize(400, getSize().height);
			setTitle(labels[17]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

   protected boolean canSubmit()
      {
      return true;
      }
   
   @Override
   public void handleGenericObjectListener(Object obj, Object misc)
      {
      }

   @Override
	public void actionPerformed(ActionEvent ae)
      {
		try
         {
         if (ae.getSource() == browseButton)
				{
				String strFilename = Tools_Chooser.getSaveFileName(labels[13]);
				if (strFilename == null) return;
				filePathField.setText(strFilename);
            return;
				}

         if (ae.getSource() == exportButton)
            {
            RefractionManager manager = RefractionManager.getInstance();

            double gMin = priceRange.rangeMin();

            ExportParameters ex = new ExportParameters();

            ex.nearOffset = Tools_Widget.extractDouble(firstValueField, 3000.0, 300.0, 10000.0);
            ex.midOffset = Tools_Widget.extractDouble(secondValueField, 6000.0, ex.nearOffset + 300.0, ex.nearOffset + 10000.0);
            ex.farOffset = Tools_Widget.extractDouble(thirdValueField, 8000.0, ex.midOffset + 300.0, ex.midOffset + 10000.0);
            ex.minTime = Tools_Widget.extractDouble(fourthValueField, -2000.0, gMin - 2000.0, gMin - 100.0);
            ex.maxTime = Tools_Widget.extractDouble(fifthValueField, -4000.0, ex.minTime - 2000.0, ex.minTime - 100.0);

            ex.fileName = filePathField.getText();
            if (ex.fileName.isEmpty())
               return;
               
            manager.submit(ex);
            dispose();
            }
         if (ae.getSource() != cancelButton) return;
         dispose();
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }
   }
