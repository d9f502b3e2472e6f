/*
 * A modal editor for the delay-time table of the shared refraction document. The constructor loads
 * a working DelayTimeModel from the document's file and shows it in a DataKinds panel above a row
 * of buttons. It registers itself as the model's listener so that every change re-runs
 * updateStatus, which enables Apply only when all checks pass. File buttons change the working
 * model and refresh the panel and status. Apply hands the model to the document and closes the
 * dialog; Cancel only closes it. Because the dialog is application-modal and made visible inside
 * the constructor, the constructor returns only after the dialog closes, so callers can read saved
 * afterwards.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.RefractionManager;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DelayTimeDialog2 extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner {

    /**
     * When true, Apply skips both confirmation prompts, the ColumnsModified broadcast and the
     * first-break check, and only stores the model and closes.
     */
    protected boolean modified = false;

    protected RefractionHelper refraction;
    /**
     * document is the shared model from RefractionHelper; delayTimes is a separate working model,
     * and edits stay there until Apply passes it to document.setDelayTimes.
     */
    protected DelayTimeModel2 document;
    protected DelayTimeModel delayTimes;

    protected DataKinds panel;

    protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);

    /**
     * Captions index into labels, which the static initializer fills when the class loads, before
     * any instance field initializer runs.
     */
    protected JButton applyButton = new JButton(labels[15]);
    protected JButton cancelButton = new JButton(labels[18]);

    protected JButton exportButton = new JButton(labels[13]);
    protected JButton loadButton = new JButton(labels[10]);

    protected JButton appendButton = new JButton(labels[17]);
    protected JButton copyButton = new JButton(labels[3]);
    protected JButton replaceButton = new JButton(labels[12]);
    protected JButton mergeButton = new JButton(labels[16]);
    protected JButton saveButton = new JButton(labels[1]);

    /**
     * Cleared at the start of every button action and set true only by Apply just before the
     * dialog is disposed, so after a Cancel or a window close it stays false.
     */
    public boolean saved  = false;

    public DelayTimeDialog2(DataKinds.Kind kind,boolean mod) {

        try {

            modified = mod;

            refraction = RefractionHelper.getInstance();
            document = refraction.getDocument();

            String s = document.getFileName();

            delayTimes = new DelayTimeModel();
            // The working model starts from the file the document names; the listener is
            // registered afterwards and the initial status is computed explicitly further down.
            delayTimes.loadFile(s);
            delayTimes.addListener(this);

            getContentPane().setLayout(new BorderLayout());

            panel = new DataKinds(delayTimes,kind);

            Tools_FontChanger.changeSizeOfFont(statusLabel,2);

            // The status label gets weight 10 and every button gets 0 in the horizontal row.
            LinearLayoutWidget widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);

            widget.addComponent(applyButton,0);
            widget.addComponent(cancelButton,0);
            widget.addComponent(statusLabel,10);
            widget.addComponent(exportButton,0);
            widget.addComponent(loadButton,0);

            widget.addComponent(appendButton,0);
            widget.addComponent(replaceButton,0);
            widget.addComponent(copyButton,0);
            widget.addComponent(mergeButton,0);
            widget.addComponent(saveButton,0);

            applyButton.addActionListener(this);
            cancelButton.addActionListener(this);

            exportButton.addActionListener(this);
            loadButton.addActionListener(this);

            appendButton.addActionListener(this);
            copyButton.addActionListener(this);
            replaceButton.addActionListener(this);
            mergeButton.addActionListener(this);
            saveButton.addActionListener(this);

            getContentPane().add(panel,labels[6]);
            getContentPane().add(widget,labels[14]);

            // Computed before the dialog is shown so that Apply starts enabled only if the loaded
            // data already passes validation.
            updateStatus();

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setSize(1150,850);
            setTitle(labels[4]);
            setLocationRelativeTo(null);
            // On a modal dialog this call blocks until dispose, so the code after it runs only
            // once the dialog is closed.
            setVisible(true);
            requestFocus();

        }
        catch (Exception e) {
            // A failure anywhere in setup is recorded and the constructor returns normally,
            // possibly with a partly built dialog.
            ExceptionMonitor.add(e);
        }

    } // public DelayTimeDialog2

    /**
     * Apply is disabled first and re-enabled only on a full pass, so any early return or exception
     * leaves it disabled. Returns true only when every check passes.
     */
    protected boolean updateStatus() {

        boolean result = false;

        try {

            applyButton.setEnabled(false);

            int count = delayTimes.getCount();

            // An empty model fails immediately and shows a fixed message.
            if (count < 1) {
                statusLabel.setForeground(Color.RED);
                statusLabel.setText(labels[5]);
                return result;
            }

            boolean b;
            // Entries are checked from index 1 up to count-1, and index 0 is never passed to
            // isEntryValid. For count 3 the code checks entries 1 and 2, then isConsistent. For
            // count 1 it goes straight to the consistency check.
            int i = 1;
            while (true) {
                if (i >= count) {
                    b = delayTimes.isConsistent();
                    break;
                }
                b = delayTimes.isEntryValid(i);
                if (!b) {
                    statusLabel.setForeground(Color.RED);
                    // The first invalid entry stops the scan, and the message carries the entry
                    // count and the failing index.
                    statusLabel.setText(labels[8] + Integer.toString(count) + labels[7] + Integer.toString(i));
                    return result;
                }
                i++;
            } // while (true

            // The loop can only reach this point through the break, so b here is the isConsistent
            // result and the model's own errorMessage explains a failure.
            if (!b) {
                statusLabel.setForeground(Color.RED);
                statusLabel.setText(delayTimes.errorMessage);
            }
            else {
                statusLabel.setForeground(Color.BLUE);
                statusLabel.setText(labels[11]);
                applyButton.setEnabled(true);
                result = true;
            }

        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return result;

    } // protected boolean updateStatus

    @Override
    public void handleGenericObjectListener(Object source,Object method) {

        try {

            // Events from any other source are ignored; only the working model drives status
            // updates.
            if (source!=delayTimes) return;

            updateStatus();

        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    } // public void handleGenericObjectListener

    //  java.awt.datatransfer.ClipboardOwner methods.

    @Override
    public void lostOwnership(Clipboard clipboard,Transferable contents) { } // lostOwnership

    /**
     * Captures the dialog's own screen rectangle with Robot and places the image on the system
     * clipboard with this dialog as owner. Failures, such as Robot being unavailable, are only
     * recorded.
     */
    protected void copyScreenshotToClipboard() {

        try {

            Rectangle screenRectangle = getBounds();

            Robot robot = new Robot();
            BufferedImage image = robot.createScreenCapture(screenRectangle);

            ScreenshotTransferable transferable = new ScreenshotTransferable(image);

            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

            clipboard.setContents(transferable, this);

        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    } // protected void copyScreenshotToClipboard

    @Override
    public void actionPerformed(ActionEvent e) {

        try {

            // Reset on every action, so only a completed Apply leaves saved true.
            saved = false;

            if (e.getSource()==copyButton) {
                copyScreenshotToClipboard();
                return;
            }

            if (e.getSource()==mergeButton) {
                String fileName = Tools_Chooser.getFileName();
                // A null name from the chooser means the user cancelled, and nothing changes.
                if (fileName==null) return;
                delayTimes.mergeFile(fileName);
                // Merge, replace, append and load all change the working model, so the panel is
                // reloaded and validation re-run; save and export leave the model unchanged and
                // skip both steps.
                panel.reloadData();
                updateStatus();
                return;
            } // if (e.getSource()==mergeButton

            if (e.getSource()==saveButton) {
                String fileName = Tools_Chooser.getFileName();
                if (fileName==null) return;
                delayTimes.saveFile(fileName);
                return;
            } // if (e.getSource()==saveButton

            if (e.getSource()==replaceButton) {
                String fileName = Tools_Chooser.getFileName();
                if (fileName==null) return;
                delayTimes.replaceFile(fileName);
                panel.reloadData();
                updateStatus();
                return;
            } // if (e.getSource()==replaceButton

            if (e.getSource()==appendButton) {
                String fileName = Tools_Chooser.getFileName();
                if (fileName==null) return;
                delayTimes.appendFile(fileName);
                panel.reloadData();
                updateStatus();
                return;
            } // if (e.getSource()==appendButton

            if (e.getSource()==loadButton) {
                String fileName = Tools_Chooser.getFileName();
                if (fileName==null) return;
                delayTimes.loadFile(fileName);
                panel.reloadData();
                updateStatus();
                return;
            } // if (e.getSource()==loadButton

            if (e.getSource()==exportButton) {
                String fileName = Tools_Chooser.getSaveFileName(null);
                if (fileName!=null) {
                    // The chosen name is passed through confirmSuffix with a fixed suffix before
                    // the export is written.
                    fileName = Tools_Strings.confirmSuffix(fileName,labels[9]);
                    delayTimes.exportFile(fileName);
                }
                return;
            } // if (e.getSource()==exportButton

            if (e.getSource()==applyButton) {

                // Pending edits in the panel are committed first so that the model handed to the
                // document includes them.
                panel.commitEdits();
                document.setDelayTimes(delayTimes);

                if (!modified) {

                    // Yes calls applyConfirmed; No calls applyDeclined then finishDeclined;
                    // finishApply runs in both cases.
                    int i = JOptionPane.showConfirmDialog(null,labels[0],"",JOptionPane.YES_NO_OPTION);

                    boolean confirmed = i==JOptionPane.YES_OPTION;

                    if (confirmed) {
                        document.applyConfirmed();
                    }

                    if (!confirmed) {
                        document.applyDeclined();
                        document.finishDeclined();
                    }

                    document.finishApply();

                    // A second prompt optionally opens a TraceFileRef window after the apply.
                    i = JOptionPane.showConfirmDialog(null,labels[2],"",JOptionPane.YES_NO_OPTION);

                    if (i==JOptionPane.YES_OPTION) {
                        new TraceFileRef();
                    }

                    Messenger.broadcast(Messenger.Message.ColumnsModified,null,null);

                } // if (!modified

                saved = true;

                // Apply and Cancel share this order: close the dialog, refresh the viewer, then
                // release the panel.
                dispose();
                RefractionHelper.getInstance().getViewer().refreshView();
                panel.release();
                // The first-break check runs only on a non-modified apply, after the viewer has
                // been refreshed.
                if (!modified) RefractionManager.getInstance().checkFirstBreak();
                return;

            } // if (e.getSource()==applyButton

            if (e.getSource()==cancelButton) {
                dispose();
                RefractionHelper.getInstance().getViewer().refreshView();
                panel.release();
                return;
            } // if (e.getSource()==cancelButton

        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }

    } // public void actionPerformed

    private static final String[] labels;

    static {

        // 19 slots, matching the highest caption index used above (18).
        String[] decoded = new String[19];
        int count = 0;

        String data = "";

        int length = data.length();
        char size = '\u0084';
        int pos = -1;

        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        outer:

        while (true) {

            // Each character of a segment is XORed with key ^ mask, where the mask cycles through
            // seven constants by position modulo 7. The first phase uses key 16, and the second
            // phase uses 114.
            int key = 16;

            pos++;
            // Segments are length-prefixed: the first length is the initial size, and each later
            // length is read from the character just before that segment.
            String part = data.substring(pos,pos+size);
            int stage = -1;

            while (true) {

                char[] chars = part.toCharArray();

                for (int k=0;k<chars.length;k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 124;
                            break;
                        case 1:
                            mask = 98;
                            break;
                        case 2:
                            mask = 96;
                            break;
                        case 3:
                            mask = 20;
                            break;
                        case 4:
                            mask = 70;
                            break;
                        case 5:
                            mask = 4;
                            break;
                        default:
                            mask = 123;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }

                // Each transformed segment fills the next slot in order.
                decoded[count++] = new String(chars).intern();

                pos += size;

                if (stage == 0) {
                    if (pos >= length) break outer;
                    size = data.charAt(pos);
                }
                else {
                    if (pos < length) {
                        size = data.charAt(pos);
                        continue outer;
                    }
                    data = "";
                    length = data.length();
                    size = '\t';
                    pos = -1;
                }

                key = 114;
                pos++;
                part = data.substring(pos,pos+size);
                stage = 0;

            } // while (true

        } // outer

        labels = decoded;

    } // static

    /**
     * Wraps a single image for the clipboard and offers imageFlavor only.
     */
    private class ScreenshotTransferable implements Transferable {

        Image image;

        public ScreenshotTransferable(Image image) {
            this.image = image;
        } // public ScreenshotTransferable

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            // Returns the image only for imageFlavor and a non-null image. Any other request
            // throws UnsupportedFlavorException, as the Transferable contract expects for
            // unsupported flavors.
            if ( flavor.equals( DataFlavor.imageFlavor ) && image != null ) { 
                return image; 
            } 
            else { 
                throw new UnsupportedFlavorException(flavor); 
            } 
        } // getTransferData 

        @Override
        public DataFlavor[] getTransferDataFlavors() { 
            // A fresh one-element array is built on each call.
            DataFlavor[] flavors = new DataFlavor[1]; 
            flavors[0] = DataFlavor.imageFlavor; 
            return flavors; 
        } // getTransferDataFlavors 

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) { 
            boolean b=false;
            String s = DelayTimeBase.getMarker();
            // With a single offered flavor the loop runs once, and the result is whether the
            // requested flavor equals imageFlavor.
            DataFlavor[] flavors = getTransferDataFlavors(); 
            for (int i=0; i < flavors.length; i++) { 
                b = flavor.equals(flavors[i]); 
                // without the runtime flag only the first flavor is compared
                if (s==null) return b;
                if (b) return b;
            } 
            return b; 
        } // isDataFlavorSupported

    } // private class ScreenshotTransferable implements Transferable

} // public class DelayTimeDialog2
