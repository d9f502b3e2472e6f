/*
 * A vertical Swing panel that shows a job's progress. At the top is a result table bound to the
 * JobRunner's table model. Below it is a grid of captioned status labels with a progress bar, then
 * action and stop buttons that call runner.runAction and runner.cancel. An owner, such as
 * ProgressDialog's timer, calls refresh repeatedly. Each call reads the runner's JobProgress and
 * redraws the table, labels and bar while the runner is alive. Once the runner has finished, one
 * final cleanup of the display is done.
 */
package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.JobProgress;
import com.BrasaLin.Action.JobRunner;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;

//----------------------------------------------------------------------------+
// Class ProgressPanel
//----------------------------------------------------------------------------+
   public class ProgressPanel extends LinearLayoutWidget
                        implements ActionListener {
       /**
        * This table shows the runner's table model, which refresh redraws by firing
        * fireTableDataChanged whenever the progress reports a change.
        */
       protected TableScrollPane             resultTable  = new TableScrollPane();
       protected JProgressBar          progressBar  = new JProgressBar ();
       protected JLabel                currentLabel = new JLabel ("", JLabel.CENTER);
       protected JLabel                countLabel   = new JLabel ("", JLabel.CENTER);
       protected JLabel                rateLabel    = new JLabel ("", JLabel.CENTER);
       protected JLabel                stateLabel   = new JLabel ("", JLabel.CENTER);
       protected JLabel                etaLabel     = new JLabel ("", JLabel.CENTER);
       protected JButton               actionButton = new JButton (strings[6]);
       protected JButton               stopButton   = new JButton (strings[4]);
       /**
        * Makes the finished branch of refresh run only once; later refreshes after the job ends
        * return early.
        */
       protected boolean               reported  = false ;
       protected JobRunner     runner ;

       public ProgressPanel (JobRunner jobRunner) {
          super (LinearLayoutWidget.Direction.Vertical, 3, null) ;
          try {
                 runner = jobRunner;
                 addComponent(resultTable, 10);
                 resultTable.getTable().setModel(jobRunner.getTableModel());
                 // With auto-resize off, the minimum widths set below are kept rather than
                 // squeezed to fit the viewport.
                 resultTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                 resultTable.getTable().getColumnModel().getColumn(jobRunner.COLUMN_ITEM).setMinWidth(180);
                 resultTable.getTable().getColumnModel().getColumn(jobRunner.COLUMN_STATUS).setMinWidth(180);
                 resultTable.getTable().getColumnModel().getColumn(jobRunner.COLUMN_TIME).setMinWidth(130);
                 resultTable.getTable().getColumnModel().getColumn(jobRunner.COLUMN_ID).setMinWidth(80);
                 currentLabel.setBorder (BorderFactory.createRaisedBevelBorder());
                 currentLabel.setForeground (Color.blue) ; 
                 progressBar.setMinimum(0);
                 // A range of 0 to 1000 lets the bar show tenths of a percent, as refresh computes
                 // below.
                 progressBar.setMaximum(1000);
                 progressBar.setStringPainted (true) ;
                 GridLayoutWidget grid = createGridLayoutWidget (3, null, 0);
                 // Alternates a caption with the component it labels, giving six caption and
                 // component pairs.
                 Object[] labels = {
                         strings[9], currentLabel, strings[8], countLabel, 
                         strings[2], rateLabel,     strings[7], stateLabel, 
                         strings[3], etaLabel,      strings[0], progressBar
                 } ;
                 // iData moves two places per row: the caption goes in column 0 and the component
                 // in column 1, so 12 entries make rows 0 to 5.
                 for (int iRow = 0, iData=0; iRow < labels.length/2; iRow++) {
                         grid.createLabel ((String)labels[iData++], iRow, 0, 3, 4);
                         grid.addComponent((JComponent)labels[iData++], iRow, 1, 1.0, 10.0) ;
                 }
                 Tools_FontChanger.changeSizeOfFont(grid, 2, null, true);
                 actionButton.addActionListener(this);
                 stopButton.addActionListener(this);
                 LinearLayoutWidget buttons = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
                 buttons.addComponent(actionButton, 0);
                 buttons.addComponent(stopButton, 0);
                 buttons.addStretch(10);
          } catch (Exception ex) {
              ExceptionMonitor.add(ex);
          }
       }

       /**
        * actionButton calls runner.runAction and stopButton calls runner.cancel; events from any
        * other source are ignored.
        */
       public void actionPerformed (ActionEvent e) {
          try {
                 if (e.getSource() == actionButton) {
                         runner.runAction ();
                         return ;
                 }
                 if (e.getSource() != stopButton) return ;
                 runner.cancel () ;
          } catch (Exception ex) {
              ExceptionMonitor.add(ex) ;
          }
       }

       public void refresh () {
          try {  JobProgress progress = runner.getProgress();
                 // Both buttons are enabled only while the runner is alive, so neither can act on
                 // a job that has not started or has ended.
                 actionButton.setEnabled (runner.isAlive());
                 stopButton.setEnabled (runner.isAlive ());
                 // Clearing the flag after redrawing means the table is only redrawn again once
                 // the progress marks a new change.
                 if (progress.isChanged()) {
                      runner.getTableModel().fireTableDataChanged();
                      progress.setChanged(false);
                 }
                 if (runner.isAlive())
                 {    if (progress.isReady(0))
                          currentLabel.setText (progress.getText(0));
                      if (progress.isReady(2))
                          countLabel.setText (progress.getText(2));
                      if (progress.isReady(3))
                          rateLabel.setText (progress.getText(3));
                      stateLabel.setText (progress.getCountText());
                      etaLabel.setText( progress.getEtaText());
                      // getFraction is scaled by 10 onto the 0 to 1000 range and clamped to it.
                      // For example, 45.37 gives 453.7, which is cut to 453, and the bar text is
                      // 453 / 10.0 = "45.3". A value above 100 is held at 1000.
                      if (progress.hasRate()) {    double dvalue= progress.getFraction()*10.0 ;
                                                   int value = (int)dvalue ;
                                                   value = Math.max (value, 0);
                                                   value = Math.min (value, 1000) ;
                                                   progressBar.setValue(value) ;
                                                   progressBar.setString((Double.toString((double)(value/10.0))+"")) ;
                      }
                 }  else if (runner.isFinished ()) {
                      // The table is redrawn one last time after the labels are cleared, and
                      // reported keeps this from repeating.
                      if (reported) return ;
                      reported = true ;
                      Thread.State state = runner.getState();
                      System.out.println (strings[5] + state.name()) ;
                      progressBar.setValue(0);
                      countLabel.setText("");
                      rateLabel.setText("");
                      stateLabel.setText("");
                      currentLabel.setText(strings[1]);
                      runner.getTableModel().fireTableDataChanged();
                 }
          }  catch (Exception ex) {
                 ExceptionMonitor.add(ex);
          }
       }
       private static final String[] strings ;

       // decodes the obfuscated texts used by this panel
       static {
           // Builds the strings table the same way as in ProgressDialog, but with this panel's
           // seven masks and key 43, starting with a 9-char piece. The second pass uses key 23 and
           // a first length of 7. If the source is empty, the loop is skipped and all ten slots
           // are filled by Arrays.fill.
           String[] decoded = new String[10];
           int count = 0;
           String data = "";
           int dataLength = data.length();
           int key = 43;
           int segmentLength = '\t';
           int position = 0;
           boolean secondPart = false;
           if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
           while (true) {
               char[] chars = data.substring(position, position + segmentLength).toCharArray();
               for (int index = 0; index < chars.length; index++) {
                   int mask;
                   switch (index % 7) {
                       case 0:  mask = 68;  break;
                       case 1:  mask = 69;  break;
                       case 2:  mask = 121; break;
                       case 3:  mask = 34;  break;
                       case 4:  mask = 78;  break;
                       case 5:  mask = 81;  break;
                       default: mask = 67;  break;
                   }
                   chars[index] = (char) (chars[index] ^ (key ^ mask));
               }
               decoded[count++] = new String(chars).intern();
               position += segmentLength;
               if (position < dataLength) {
                   segmentLength = data.charAt(position);
                   position++;
                   continue;
               }
               if (secondPart) break;
               secondPart = true;
               data = "";
               dataLength = data.length();
               segmentLength = 7;
               position = 0;
               key = 23;
           }
           strings = decoded;
       }
   }
