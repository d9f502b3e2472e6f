/*
 * Dialog that collects an input SEG-Y path, an output path, a header byte position and a value
 * range, then writes a filtered copy through Segy.outputHeaderFilteredVersion. The constructor
 * builds the layout and shows the dialog modally, so it returns only after the dialog is disposed.
 * The OK button calls applyFilter, which validates the paths, parses the three fields and runs the
 * filter. The dialog closes only if that returns true; on failure it stays open and shows the
 * reason in a red status label.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** UI for Segy.outputHeaderFilteredVersion() */
public class SegyHeaderFilterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    protected FileChooserWidget inputFileSelector;
    protected FileChooserWidget outputFileSelector;
    protected JTextField firstByteField = new JTextField(strings[14]);
    protected JTextField firstValueField = new JTextField(strings[7]);
    protected JTextField lastValueField = new JTextField(strings[15]);
    protected JLabel statusLabel = new JLabel("");
    protected JButton okButton;
    protected JButton cancelButton;



    /** constructor */
    public SegyHeaderFilterDialog(){
        try{
            inputFileSelector = new FileChooserWidget(false,3,strings[4],this);
            outputFileSelector = new FileChooserWidget(false,3,strings[8],this);
            outputFileSelector.enableEditing();

            // build main linear layout
            LinearLayoutWidget mainLayout = LinearLayoutWidget.vert(0,null);
            mainLayout.addComponent(inputFileSelector,0);
            mainLayout.addComponent(outputFileSelector,0);

            // build filter layout
            GridLayoutWidget filterGridLayout = mainLayout.createGridLayoutWidget(3,strings[13],0);
            filterGridLayout.addSimple(0,new JLabel(strings[17]),firstByteField);
            filterGridLayout.addSimple(1,new JLabel(strings[2]),firstValueField);
            filterGridLayout.addSimple(2,new JLabel(strings[1]),lastValueField);

            // build buttons layout
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            okButton = buttonLayout.createButton(strings[5],this,0);
            cancelButton = buttonLayout.createButton(strings[9],this,0);
            buttonLayout.addComponent(statusLabel,10);

            // add layouts to content pane
            getContentPane().add(mainLayout,strings[10]);
            getContentPane().add(buttonLayout,strings[3]);

            // set up dialog
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing the window disposes it the same way Cancel does, without running the filter.
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setSize(850,getSize().height);
            setTitle(strings[12]);
            setLocationRelativeTo(null); // move to center of screen
            // The dialog is application-modal, so this call blocks until the OK or Cancel handler
            // disposes it.
            setVisible(true);
            requestFocus();
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object payload) {
        // nothing to react to
    }

    /** runs the filter
     * @return true if the filter was OK */
    public boolean applyFilter(){
        try {
            String inputPath = inputFileSelector.getPath();
            String outputPath = outputFileSelector.getPath();
            // Red is set before the checks so each early-return message shows in red; a passing
            // run switches to blue below.
            statusLabel.setForeground(Color.RED);

            // error-check the input
            if (!Tools_FileSystem.exists_file(inputPath)) { statusLabel.setText(strings[11]); return false; }
            Segy segyFile = new Segy();
            segyFile.setFileName(inputPath);
            if (!segyFile.isFileOK()) { statusLabel.setText(strings[16]); return false; }
            if (Tools_FileSystem.exists_file(outputPath)) { statusLabel.setText(strings[6]); return false; }
            if (inputPath.equalsIgnoreCase(outputPath)) { statusLabel.setText(strings[0]); return false; }

            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText("");
            // The filter runs inside the button handler, so the label is repainted now rather than
            // after the filter finishes.
            statusLabel.paintImmediately(0, 0, 1000, 30);

            // parse the settings
            int firstByte = Tools_Widget.extractInteger(firstByteField,1,1,237) - 1;
            int firstValue = Tools_Widget.extractInteger(firstValueField,1,-9999999,999999999);
            int lastValue = Tools_Widget.extractInteger(lastValueField,1,-9999999,999999999);
            segyFile.outputHeaderFilteredVersion(outputPath, firstByte, firstValue, lastValue);
        }
        catch (Exception ex){ ExceptionMonitor.add(ex); return false; }
        return true;
    }

    /** handles actionPerformed events */
    @Override
    public void actionPerformed(ActionEvent e) {
        try{
            if (e.getSource() == okButton){
                // A failed filter returns here so the user can correct the fields and retry.
                if (!applyFilter()) return;
                this.dispose();
            }
            if (e.getSource() == cancelButton){
                this.dispose();
            }
        }
        catch (Exception ex){ ExceptionMonitor.add(ex); }
    }



    private static final String[] strings;

    // decodes the string table when the class is loaded
    static{
        // Builds the label table once at class load: each block is cut from the encoded text, with
        // its length read from the character before it. Each character is XORed with the key
        // combined with a mask that repeats every seven characters. A second pass then repeats
        // this with a new key and part length.
        String[] decoded = new String[18];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\n';
        int position = -1;
        int key = 59;
        boolean lastBlock = false;
        // With no encoded text, every entry is filled instead of running the loop.
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            for (int n=0; n<chars.length; n++){
                int mask;
                switch (n % 7) {
                    case 0: mask = 112; break;
                    case 1: mask = 119; break;
                    case 2: mask = 84; break;
                    case 3: mask = 43; break;
                    case 4: mask = 58; break;
                    case 5: mask = 126; break;
                    default: mask = 21; break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < encodedLength){
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) break;
            encoded = "";
            encodedLength = "".length();
            partLength = '#';
            position = -1;
            key = 104;
            lastBlock = true;
        }
        strings = decoded;
    }

	
	
}
