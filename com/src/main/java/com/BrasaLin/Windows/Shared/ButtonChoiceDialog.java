/*
 * Modal dialog that asks the user to pick one of several buttons laid out in a row or column. The
 * constructor makes one JButton per name, registers this object as its listener, and puts them in
 * a LinearLayoutWidget inside the BorderLayout content pane. display() clears selectedIndex and
 * shows the dialog, and a click records that button's position and disposes it. Exceptions go to
 * ExceptionMonitor and are not rethrown.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;

@SuppressWarnings("serial")
public class ButtonChoiceDialog extends JDialog implements ActionListener {
    protected LinearLayoutWidget buttonLayout;
    protected ArrayList<JButton> buttons = new ArrayList<JButton>();
    /**
     * Position of the clicked button in buttons; it also stays 0 when the window is closed without
     * a click.
     */
    public int selectedIndex = 0;

    public ButtonChoiceDialog(LinearLayoutWidget.Direction direction, Frame owner, String title, String... buttonNames) {
        super(owner, title, true);
        try {
            // Place the button list in a linear layout when the dialog is constructed.
            this.getContentPane().setLayout(new BorderLayout());
            buttonLayout = new LinearLayoutWidget(direction, 3, null);
            for (String buttonName : buttonNames) {
                JButton button = new JButton(buttonName);
                button.addActionListener(this);
                buttons.add(button);
                // Buttons are added in argument order, so an index in buttons is also an index
                // into buttonNames.
                buttonLayout.addComponent(button, 0);
            }
            // The static initializer runs when the class is initialized, before any constructor,
            // so buttonAreaConstraint is already set here.
            this.getContentPane().add(buttonLayout, buttonAreaConstraint);

            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.pack();
            this.setLocationRelativeTo(null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void display() {
        try {
            // Reset so that a choice from an earlier showing does not carry over.
            selectedIndex = 0;
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            for (int index = 0; index < buttons.size(); index++) {
                // Compares by reference, and the first match ends the loop.
                if (e.getSource() == buttons.get(index)) {
                    selectedIndex = index;
                    dispose();
                    return;
                }
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    private static final String buttonAreaConstraint;

    static {
        // Decode the layout constraint: each character XORed with a key and a rolling mask.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // Masks repeat every seven characters, so index 7 uses the same mask as index 0 (111).
            switch (index % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 55;
                    break;
                case 4:
                    mask = 7;
                    break;
                case 5:
                    mask = 59;
                    break;
                default:
                    mask = 7;
                    break;
            }
            // XOR with the same value twice gives back the original character.
            chars[index] = (char) (chars[index] ^ (126 ^ mask));
        }
        buttonAreaConstraint = new String(chars).intern();
    }
}
