/*
 * A modal Swing dialog that runs a job and closes itself when the job ends. It places a
 * ProgressPanel above a centred cancel button, creates a JobRunner and hands it an ActionHandler,
 * falling back to RefractionHelper's handler when none is passed. A one-second Swing Timer routes
 * every tick through actionPerformed. The first tick is ignored, the second starts the job, and
 * later ticks refresh the panel while the runner is alive. Once the runner reports it has
 * finished, a last refresh is shown, the timer stops and the dialog is disposed.
 */
package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionHandler;
import com.BrasaLin.Action.JobRunner;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

//-----------------------------------------------------------------------------+
// Class ProgressDialog
//-----------------------------------------------------------------------------+
    public class ProgressDialog extends JDialog implements ActionListener {
       /**
        * The timer calls this dialog's actionPerformed every 1000 ms on the Swing event thread; it
        * is created with the field but only begins ticking when a constructor calls start.
        */
       protected javax.swing.Timer refreshTimer   = new Timer (1000, this) ;
       /**
        * Set once runner.startJob has been called, so that the job is started on a single tick
        * only.
        */
       protected boolean           _1stTicked     = false ;
       /**
        * Counts timer ticks since the timer started; actionPerformed uses it to skip the very
        * first tick.
        */
       protected int               _nTicks        = 0 ;
       protected ProgressPanel     progressPanel ;
       protected JButton           cancelButton ;
       protected JobRunner         runner ;
       /**
        * Static, so one value is shared by every dialog; the static initializer resets it to null.
        */
       private static String       taskName;

       /**
        * Builds the layout, binds the runner to the handler, starts the timer and shows the
        * dialog. Because the dialog is application modal, setVisible(true) does not return until
        * the dialog is disposed. Any exception during setup is passed to ExceptionMonitor, which
        * can leave the dialog partly built.
        */
       public ProgressDialog (ActionHandler handler) {
          super () ;
          cancelButton = new JButton (strings[6]) ;
          try {  getContentPane().setLayout(new BorderLayout()) ;
                 runner      = new JobRunner () ;
                 progressPanel = new ProgressPanel (runner) ;
                 getContentPane().add (progressPanel, strings[3]) ;
                 LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null) ;
                 buttons.addStretch(10) ;
                 buttons.addComponent (cancelButton, 0) ;
                 buttons.addStretch(10) ;
                 cancelButton.setEnabled (false);
                 cancelButton.addActionListener (this);
                 getContentPane().add(buttons, strings[9]) ;
                 // The resolved handler is also used below to size the window, so both the runner
                 // and the height depend on this fallback.
                 if (handler == null) handler = RefractionHelper.getInstance().getHandler() ;
                 runner.setHandler (handler) ;                 
                 refreshTimer.start() ;
                 // The dialog grows 14 pixels per handler row on top of a 450-pixel base, so 10
                 // rows give 450 + 140 = 590 pixels for a 700-pixel-wide dialog.
                 int height = 450 + 14*handler.getRowCount() ;
                 setSize(700, height);
                 setLocationRelativeTo(null);
                 setTitle(strings[0]+RefractionHelper.getInstance().getName());
                 setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE) ;
                 setModalityType(ModalityType.APPLICATION_MODAL) ;
                 setVisible(true) ;
                 requestFocus() ;
          }  catch (Exception ex) { ExceptionMonitor.add(ex) ;
          }
       }
       // ---------------------------------------------------------------------------------------
       public ProgressDialog (ActionHandler handler, String title) {
           super () ;
           cancelButton = new JButton (strings[7]) ;
           try {  getContentPane().setLayout (new BorderLayout()) ;
                 runner      = new JobRunner () ;
                 progressPanel = new ProgressPanel (runner) ;
                 getContentPane().add (progressPanel, strings[4]) ;
                 LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null) ;
                 buttons.addStretch(10) ;
                 buttons.addComponent (cancelButton, 0) ;
                 buttons.addStretch(10) ;
                 cancelButton.setEnabled (false);
                 cancelButton.addActionListener (this);
                 getContentPane().add (buttons, strings[8]) ;
                 if(handler == null) handler = RefractionHelper.getInstance().getHandler() ;
                 runner.setHandler (handler) ;
                 refreshTimer.start() ;
                 int height = 450 + 14*handler.getRowCount() ;
                 setSize (700, height) ;
                 setLocationRelativeTo (null) ;
                 setTitle (strings[5] + title) ;
                 setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE) ;
                 setModalityType(ModalityType.APPLICATION_MODAL) ;
                 setVisible(true) ;
                 requestFocus () ;
           }  catch (Exception ex) {
                 ExceptionMonitor.add(ex) ;
          }
       }
       // ---------------------------------------------------------------------------------------
       public void actionPerformed(ActionEvent e) {
          try {
                 // Worked through: on tick 1, _nTicks becomes 1 and the method returns. On tick 2,
                 // _nTicks is 2 and the job starts. From tick 3 on, the panel refreshes while the
                 // runner is alive, and the dialog closes once it has finished.
                 if ((e.getSource() == refreshTimer)) {  // my ticker has hit next second
                     _nTicks ++ ;                        // count how many seconds I've run
                     if (_nTicks<=1)  return ;
                     if (_1stTicked == false) {          // start the job on the first counted tick
                        System.out.println(strings[2]) ;
                        _1stTicked = true ;              // remember that it has been my 1st time
                        runner.startJob() ;
                        return ;
                     }
                     // While the job runs, each tick only redraws the panel and leaves the timer
                     // going.
                     if (runner.isAlive()) {             // if action still going
                        progressPanel.refresh () ;
                        return ;
                     }
                     if (runner.isFinished()) {          // job has ended
                          System.out.println(strings[1]) ;
                          progressPanel.refresh () ;      // show the final state
                          // Stopping the timer before dispose keeps further ticks from refreshing
                          // a closed dialog.
                          refreshTimer.stop() ;           // No need for refreshing anymore!
                    cancelButton.setEnabled (true) ;
                          dispose() ;
                          return ;
                     }
                 }
                 // Reached for cancel-button events, and also on a tick where the runner is
                 // neither alive nor finished, which then does nothing until the next tick.
                 if (e.getSource() != cancelButton) return ;
                 dispose () ;
                 return ;
             }  catch (Exception ex) { ExceptionMonitor.add(ex) ;
          }
       }
       public static void setTaskName(String n){
          taskName = n;
       }
       public static String getTaskName(){
          return taskName;
       }
       private static final String[] strings ;

       // decodes the obfuscated texts used by this dialog
       static {
          // Builds the strings table piece by piece. The first piece is 9 chars long, since '\t'
          // is char 9, and each later length is read from the char that follows the previous
          // piece. Every char is XORed with key ^ mask, where mask cycles through seven values by
          // index % 7. When the first source is used up, a second pass runs with key 15 and a
          // first length of 5. If the source is empty, the loop is skipped and Arrays.fill sets
          // all ten slots.
          String[] decoded = new String[10];
          int count = 0;
          String data = "";
          int dataLength = data.length();
          setTaskName(null);
          int key = 26;
          int segmentLength = '\t';
          int position = 0;
          boolean secondPart = false;
          if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
          while (true) {
             char[] chars = data.substring(position, position + segmentLength).toCharArray();
             for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                   case 0:  mask = 93;  break;
                   case 1:  mask = 89;  break;
                   case 2:  mask = 12;  break;
                   case 3:  mask = 31;  break;
                   case 4:  mask = 122; break;
                   case 5:  mask = 113; break;
                   default: mask = 80;  break;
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
             segmentLength = 5;
             position = 0;
             key = 15;
          }
          strings = decoded;
       }
    }
