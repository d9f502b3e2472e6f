package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/** linear layout widget for viewing the text header of a Segy file */
public class SegyTextHeaderWidget extends LinearLayoutWidget implements ItemListener, GenericObjectListener.Listener {

    protected JComboBox<String> encodingSelector = new JComboBox<String>();
    protected JList<String> textLinesList = new JList<String>();
    protected Segy segy;


    /** constructor */
    public SegyTextHeaderWidget(Segy segy){
        super(Direction.Vertical,3,null);
        try{
            this.segy = segy;
            segy.getListenerController().addListener(this);

            // build encoding selector at top
            LinearLayoutWidget topLayout = this.createLinearLayoutWidget(Direction.Horizontal,3,null,0);
            topLayout.addComponent(new JLabel(strings[6]),0);
            topLayout.addComponent(encodingSelector,10);
            encodingSelector.addItem(strings[8]);
            encodingSelector.addItem(strings[5]);
            encodingSelector.addItem(strings[1]);
            encodingSelector.addItem(strings[2]);
            encodingSelector.setSelectedIndex(3);
            encodingSelector.addItemListener(this);

            // build list of text lines
            textLinesList.setFont(new Font(strings[3], Font.PLAIN, 12));
            this.addComponent(new JScrollPane(textLinesList),10);
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }

    /** forces the text widget to show details for the currently-loaded file */
    protected void refreshLines(){
        try{
            // get text from EBCDIC bytes
            DefaultListModel<String> newModel = new DefaultListModel<String>();
            if (!segy.isFileOK()){
                textLinesList.setModel(newModel);
                return;
            }

            byte[] ebcdicBytes = segy.ebcdicBytes();
            if (encodingSelector.getSelectedIndex()==0){ // platform default charset
                for (int i=0; i<40; i++){
                    newModel.addElement(new String(ebcdicBytes,80*i,80));
                }
            }
            else {
                String encoding = "";
                if (encodingSelector.getSelectedIndex()==1) encoding = strings[4];
                if (encodingSelector.getSelectedIndex()==2) encoding = strings[0];
                if (encodingSelector.getSelectedIndex()==3) encoding = strings[7];

                for (int i=0; i<40; i++){
                    newModel.addElement(new String(ebcdicBytes,80*i,80,encoding));
                }
            }
            textLinesList.setModel(newModel);
        } catch (Exception e){ ExceptionMonitor.add(e); }
    }

    /** reacts to generic messages from the Segy file */
    @Override
    public void handleGenericObjectListener(Object sender, Object payload) {
        try{
            if (sender == segy) refreshLines();
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }

    /** reacts to selection changes in the JComboBox */
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            refreshLines();
        }
        catch (Exception ex){ ExceptionMonitor.add(ex); }
    }



    private static final String[] strings;

    // decodes the string table when the class is loaded
    static{
        String[] decoded = new String[9];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0005';
        int position = -1;
        int key = 101;
        boolean lastBlock = false;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            for (int n=0; n<chars.length; n++){
                int mask;
                switch (n % 7) {
                    case 0: mask = 4; break;
                    case 1: mask = 117; break;
                    case 2: mask = 60; break;
                    case 3: mask = 110; break;
                    case 4: mask = 11; break;
                    case 5: mask = 79; break;
                    default: mask = 2; break;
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
            key = 121;
            lastBlock = true;
        }
        strings = decoded;
    }

	
	
}
