package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings({"Duplicates", "serial"})
public class InputFormDialog extends JDialog implements ActionListener {
    protected LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected GridLayoutWidget fieldGrid = new GridLayoutWidget(3, null);
    protected JButton confirmButton = new JButton(texts[2]), cancelButton = new JButton(texts[0]);
    protected ArrayList<JLabel> labelList = new ArrayList<JLabel>();
    protected ArrayList<JTextField> fieldList = new ArrayList<JTextField>();
    public boolean confirmed = false;

    public InputFormDialog(Frame owner, String title, String... names) {
        super(owner, title, true);
        try {
            this.getContentPane().setLayout(new BorderLayout());
            int columnIndex = 0;
            for (String name : names) {
                JLabel label = new JLabel(name);
                labelList.add(label);
                JTextField field = new JTextField("");
                fieldList.add(field);
                fieldGrid.addSimple(columnIndex++, label, field);
            }

            // Place the field grid in the content pane.
            this.getContentPane().add(fieldGrid, texts[3]);

            // Place the confirm and cancel buttons in the button row and add this row to the content pane.
            confirmButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttonRow.addComponent(confirmButton, 0);
            buttonRow.addComponent(cancelButton, 0);
            buttonRow.addStretch(10);
            this.getContentPane().add(buttonRow, texts[1]);

            // Setup the dialog.
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.pack();
            this.setSize(this.getSize().width + 250, this.getSize().height);
            this.setLocationRelativeTo(null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setConfirmText(String text) {
        try {
            confirmButton.setText(text);
            confirmed = false;
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void display() {
        try {
            confirmed = false;
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setFieldText(int index, String text) throws Exception {
        try {
            fieldList.get(index).setText(text);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public String getFieldText(int index) throws Exception {
        try {
            return (fieldList.get(index).getText());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public double getFieldDouble(int index, double defaultValue, double lowerLimit, double upperLimit) throws Exception {
        try {
            return (Tools_Widget.extractDouble(fieldList.get(index), defaultValue, lowerLimit, upperLimit));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public int getFieldInteger(int index, int defaultValue, int lowerLimit, int upperLimit) throws Exception {
        try {
            return (Tools_Widget.extractInteger(fieldList.get(index), defaultValue, lowerLimit, upperLimit));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == confirmButton) {
                confirmed = true;
                dispose();
            } else if (e.getSource() == cancelButton) {
                dispose();
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    private static final String[] texts;

    static {
        // Decode the texts: length-prefixed chunks of two data strings, each XORed with a key and a rolling mask.
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0006';
        int position = -1;
        int key = 114;
        boolean secondPart = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 90;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
            } else if (secondPart) {
                break;
            } else {
                data = "";
                dataLength = data.length();
                chunkLength = '\u0010';
                position = -1;
                key = 62;
                secondPart = true;
            }
        }
        texts = decoded;
    }
}
