package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/** dialog for selecting a file path */
public class SegyFileSelectDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    protected JButton okButton = new JButton(strings[3]);
    protected JButton cancelButton = new JButton(strings[2]);

    protected FileChooserWidget fileSelector;

    public String selectedPath;
    public boolean confirmed = false;    // indicates if user pressed OK (only valid after showDialog() returns)


    /** constructor */
    public SegyFileSelectDialog(){
        try{
            // build main layout
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainLinearLayout = LinearLayoutWidget.vert(3,null);
            fileSelector = new FileChooserWidget(false,3,strings[0],this);
            fileSelector.fileMode = true;
            mainLinearLayout.addComponent(fileSelector,0);

            // build button layout
            LinearLayoutWidget buttonsLinearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            buttonsLinearLayout.addComponent(okButton,0);
            buttonsLinearLayout.addComponent(cancelButton,0);
            buttonsLinearLayout.addStretch(10);

            // add layouts to dialog
            getContentPane().add(mainLinearLayout,strings[4]);
            getContentPane().add(buttonsLinearLayout,strings[5]);

            // add action listeners (to respond to button clicks)
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // set up dialog
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setSize(new Dimension(300,200));
            setTitle(strings[1]);
            setLocationRelativeTo(null); // move to center of screen
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }

    /** display the dialog box */
    public void showDialog(){
        try {
            confirmed = false; // assume user didn't press OK
            setVisible(true);
            requestFocus();
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }

    /** handles actionPerformed events */
    @Override
    public void actionPerformed(ActionEvent e) {
        try{
            if (e.getSource() == okButton){
                if (fileSelector.getPath()==null){
                    confirmed = false;
                    return;
                }
                else {
                    selectedPath = fileSelector.getPath();
                    confirmed = true;
                    this.dispose();
                    return;
                }
            }
            if (e.getSource() == cancelButton){
                this.dispose();
                return;
            }
        }
        catch (Exception ex){ ExceptionMonitor.add(ex); }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object payload) {
        // nothing to react to
    }



    private static final String[] strings;

    // decodes the string table when the class is loaded
    static{
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u001d';
        int position = -1;
        int key = 79;
        boolean lastBlock = false;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            for (int n=0; n<chars.length; n++){
                int mask;
                switch (n % 7) {
                    case 0: mask = 33; break;
                    case 1: mask = 83; break;
                    case 2: mask = 100; break;
                    case 3: mask = 96; break;
                    case 4: mask = 27; break;
                    case 5: mask = 6; break;
                    default: mask = 33; break;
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
            partLength = '\u0006';
            position = -1;
            key = 49;
            lastBlock = true;
        }
        strings = decoded;
    }

	
	
}
