/*
 * Modal Swing dialog that lets the user pick a count from a combo box and, on OK, stores it in the
 * RefractionHelper singleton, resetting the helper's model first when the value changes. The
 * constructor builds the layout and preselects the helper's current count. showDialog clears the
 * confirmed flag and blocks while the dialog is open, and actionPerformed handles both buttons.
 * All visible text comes from the labels table, which the static initializer builds once through
 * decode, and exceptions are recorded in ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

public class GliLoadState extends JDialog implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener {

    /**
     * Cleared by showDialog and set true only on the OK path, so once the modal dialog returns it
     * tells whether a count was applied.
     */
    protected boolean confirmed = false;

    protected JButton okButton = new JButton(labels[0]);
    protected JButton cancelButton = new JButton(labels[1]);
    /**
     * Holds the strings "1" upward; position i stands for the count i+1, a mapping that both the
     * constructor and actionPerformed rely on.
     */
    protected JComboBox<String> countCombo = new JComboBox<>();

    public GliLoadState() {
        // when the flag is off only the first entry is listed and no selection is made
        boolean fullList = GliSplitPanel.isVerbose();
        try {
            getContentPane().setLayout(new BorderLayout());
            // With the flag on this adds "1" to "10"; with it off the break after the first add
            // leaves only "1".
            for (int i=1;i<=10;i++) {
                String txt = Integer.toString(i);
                countCombo.addItem(txt);
                if (!fullList) {
                    break;
                }
            }
            // The selected index is count minus one, so a stored count of 4 selects index 3, the
            // item "4". A count outside the listed range makes setSelectedIndex throw
            // IllegalArgumentException, which the catch records.
            if (fullList) {
                int count = RefractionHelper.getInstance().getCount();
                countCombo.setSelectedIndex(count-1);
            }
            LinearLayoutWidget vert = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
            LinearLayoutWidget p11 = vert.createVertical(3,labels[2],0);
            p11.add(countCombo);
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            buttons.addComponent(okButton,0);
            buttons.addComponent(cancelButton,0);
            // Both buttons share this listener, and actionPerformed tells them apart by event
            // source.
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttons.addStretch(10);
            getContentPane().add(vert,labels[5]);
            getContentPane().add(buttons,labels[4]);
            // Application modality makes setVisible(true) in showDialog block until the dialog is
            // disposed.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            setSize(350,150);
            setTitle(labels[3]);
            setLocationRelativeTo(null);
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }

    public void showDialog() {
        try {
            // Reset before showing so that a previous OK does not carry over.
            confirmed = false;
            // Blocks here because the dialog is modal, so requestFocus runs only after the dialog
            // has closed.
            setVisible(true);
            requestFocus();
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        try {
            if (ev.getSource()==okButton) {
                // Maps back to a count by adding one, so index 2 gives 3. With the short list,
                // Swing's default model selects the only item when it is added, so this gives 1.
                int newCount = countCombo.getSelectedIndex()+1;
                int curCount = RefractionHelper.getInstance().getCount();
                // The model is reset before the new count is stored, and only when the count
                // really changes; choosing the same count keeps the existing model data.
                if (curCount!=newCount) {
                    RefractionHelper.getInstance().getModel().reset();
                }
                RefractionHelper.getInstance().setCount(newCount);
                // Set only after setCount returns; if either helper call throws, the catch leaves
                // confirmed false and the dialog open.
                confirmed = true;
                dispose();
            }
            // Cancel closes without touching the helper, leaving confirmed false.
            if (ev.getSource()==cancelButton) {
                dispose();
            }
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }

    @Override
    public void handleParameterWidgetChanged(Object o) {}

    @Override
    public void handleGenericObjectListener(Object o, Object o1) {
        try {
            if (o==countCombo) {
            }
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ev) {}

    /**
     * Filled once by the static initializer; this class reads indexes 0 to 5.
     */
    private static final String[] labels;

    // Decodes the label table from length-prefixed encoded blocks
    static {
        String[] result = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 2;
        int pos = -1;
        int key = 101;
        boolean lastBlock = false;
        // When the data is empty, Arrays.fill gives every one of the six slots a value so none
        // stays null. Otherwise each pass decodes a block of partLength chars just after pos, and
        // the char that follows a block gives the next block's length.
        if (data.isEmpty()) { java.util.Arrays.fill(result, ""); } else
        while (true) {
            pos++;
            result[count++] = decode(data.substring(pos, pos + partLength), key);
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // When the first data set runs out, the loop switches once to a second set with its
            // own starting length and key; lastBlock ends the loop when that set runs out too.
            data = "";
            dataLength = data.length();
            partLength = 5;
            pos = -1;
            key = 69;
            lastBlock = true;
        }
        labels = result;
    }

    /**
     * XORs each char with key ^ mask, where mask cycles through seven fixed values by position mod
     * 7. Because XOR undoes itself, the same call both encodes and decodes. The result is
     * interned, so equal labels share one instance.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 115;
                    break;
                case 3:
                    mask = 60;
                    break;
                case 4:
                    mask = 103;
                    break;
                case 5:
                    mask = 5;
                    break;
                default:
                    mask = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
