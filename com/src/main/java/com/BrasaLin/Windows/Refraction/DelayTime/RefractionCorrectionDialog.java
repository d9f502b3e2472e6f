package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.FunctionValueColumn;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class RefractionCorrectionDialog extends JDialog
   implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor {

	private static final String[] s;
   protected RefractionHelper project;
   protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();

   //window/progress controls
   protected JProgressBar progressBar = new JProgressBar();
   protected JTextField replacementVelocityField = new JTextField(s[15]);
   protected JTextField windowField = new JTextField(s[5]);
   protected JTextField labelField = new JTextField(s[9]);
   protected JTextField surfaceVelocityField = new JTextField(s[3]);
   protected JTextField smoothingField = new JTextField(s[1]);

   //buttons
   protected JButton okButton = new JButton(s[0]);
   protected JButton cancelButton = new JButton(s[11]);

   //sentinels
   public boolean accepted = false;

   public RefractionCorrectionDialog() {
      try {
         //start with project
         project = RefractionHelper.getInstance();
         
           //gui
           getContentPane().setLayout(new BorderLayout());
   
           //controls
           GridLayoutWidget grid = new GridLayoutWidget(3, null);
           int row = 0;
           grid.addSimple(row++, new JLabel(s[7]), columnCombo);
           grid.addSimple(row++, new JLabel(s[12]), replacementVelocityField);
           grid.addSimple(row++, new JLabel(s[14]), windowField);
           grid.addSimple(row++, new JLabel(s[4]), labelField);
           grid.addSimple(row++, new JLabel(s[2]), surfaceVelocityField);
           grid.addSimple(row++, new JLabel(s[10]), smoothingField);
   
           //populate combo boxes
           ArrayList<String> hint = project.getDataSource().traceTable().columns();
           columnCombo.setStringArray(hint);
   
           //pack everything along the bottom
           LinearLayoutWidget bottomLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
           bottomLayout.addComponent(okButton, 0);
           bottomLayout.addComponent(cancelButton, 0);
           bottomLayout.addComponent(progressBar, 10);
         
         okButton.addActionListener(this);
         cancelButton.addActionListener(this);
         
           //add to parent
           getContentPane().add(grid, s[13]);
           getContentPane().add(bottomLayout, s[6]);
         
           //show dialog
           setModalityType(ModalityType.APPLICATION_MODAL);
           setDefaultCloseOperation(DISPOSE_ON_CLOSE);
           pack();
           setTitle(s[8]);
           setLocationRelativeTo(null);
           setVisible(true);
           requestFocus();
        
      }catch (Exception f) { ExceptionMonitor.add(f); }
   }

    @Override
    public void setPercentDone(double percent) {
        try {
            //get percent into bounds
            percent = Math.max(percent, 0.0);
            percent = Math.min(percent, 99.99);

            //update progress bar
            progressBar.setValue((int) (10.0 * percent));
            progressBar.paintImmediately(0, 0, 500, 30);
        } catch (Exception f) {
            ExceptionMonitor.add(f);
        }
    }

    public void setMessage(String message) {
        try {

        } catch (Exception f) {
            ExceptionMonitor.add(f);
        }
    }
    
    //-------------------------------------------------
    // Events
    //-------------------------------------------------
    
    public void handleGenericObjectListener(Object object, Object content) {
        try {
            
        } catch (Exception f) {
            ExceptionMonitor.add(f);    
        }
    }

   protected void applyCorrection() {
       
       String state = DelayTimeBase.getMarker();
      try {
         //get parameters
         double window = Tools_Widget.extractDouble(windowField, 500.0, 100.0, 2000.0);
         double replacementVelocity = Tools_Widget.extractDouble(replacementVelocityField, 140.0, 1.0, 5000.0);
         double surfaceVelocity = Tools_Widget.extractDouble(surfaceVelocityField, 3000.0, 300.0, 19000.0);
         double smoothing = Tools_Widget.extractDouble(smoothingField, 100.0, 1.0, 2000.0);
         String newLabel = labelField.getText();
         
         //get existing function
         String column = columnCombo.getSelectedString();
         FunctionValueColumn transform = new FunctionValueColumn(project.getDataSource().traceTable(), column, newLabel, replacementVelocity, window, project.createGrid(window, window, window));
         transform.scanTable(project.getDataSource().traceTable(), this, true);
         GridInterpolator functionBefore = transform.getFunction();
         
         //set max and min values
         double minimum = surfaceVelocity - 2.0 * smoothing;
         double maximum = surfaceVelocity + 2.0 * smoothing;

         //process function
         float z0 = (float) functionBefore.getMean();
         float dz = (float) functionBefore.stdDev;
         float[][] depth = functionBefore.getValues();      
         for (int i = 0; i < functionBefore.numInline(); i++) {

             //check stopping condition
             if (state == null)
                 return;
             
            //work down crosslines
            for (int j = 0; j < functionBefore.numCrossline(); j++) {
       
               //find vint
               float value = depth[i][j];
               float offset = value - z0;
               double velocity = surfaceVelocity + smoothing * offset / dz;
              
               //clamp to range
               velocity = Math.min(velocity, maximum);
               velocity = Math.max(velocity, minimum);
                              
               //store result
               depth[i][j] = (float) velocity;
               
               //check stopping condition
               if (state == null)
                   return;
            }
         }

         //add column to data source
         transform.appendComputedColumn();
         
      } catch (Exception f) {
         ExceptionMonitor.add(f);
      }
   }
   
   //********************************************************************************************
   // Callbacks to pass through interesting actions
   // --All actions should be done in try/catch blocks
   //********************************************************************************************

   @Override
   public void actionPerformed(ActionEvent e) {
      try {
         //handle ok
         if (e.getSource()==okButton) {
            applyCorrection();
            accepted = true;
            dispose();
         }
         
         //cancel
         if (e.getSource()==cancelButton) {
            dispose();
         }
         
      } catch (Exception i) { ExceptionMonitor.add(i); }
   }

    //decode the string table
    static {
        String[] decoded = new String[16];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); s = decoded; } else
        outer:
        while (true) {
            int key = 117;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 70;
                            break;
                        case 1:
                            mask = 6;
                            break;
                        case 2:
                            mask = 22;
                            break;
                        case 3:
                            mask = 4;
                            break;
                        case 4:
                            mask = 72;
                            break;
                        case 5:
                            mask = 57;
                            break;
                        default:
                            mask = 94;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        s = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0012';
                        position = -1;
                        break;
                }
                key = 12;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
    }

}
