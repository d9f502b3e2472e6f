package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ColumnNameDialog extends JDialog implements ActionListener, DocumentListener
{
    protected      JButton      addButton            = new JButton(messages[6]);
    protected      JButton      cancelButton         = new JButton(messages[12]);
    protected      JTextField   nameField            = new JTextField("");
    protected      JLabel       statusLabel          = new JLabel("");

    public boolean accepted = false;

    public ColumnNameDialog()
    {
        try
        {
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
            grid.addSimple(0, new JLabel(messages[7]), nameField);
            grid.addSimple(1, new JLabel(" "),  statusLabel);
            nameField.getDocument().addDocumentListener(this);
            layout.addStretch(10);

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addComponent(addButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            addButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttonLayout.addStretch(10);

            getContentPane().add(layout, messages[11]);
            getContentPane().add(buttonLayout, messages[8]);
            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

            this.pack();
            this.setSize(this.getSize().width + 100, this.getSize().height);
            this.setTitle(messages[4]);
            this.setLocationRelativeTo(null);
        }
        catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    protected void validateName()
    {
        try {
            addButton.setEnabled(false);
            String name = nameField.getText();

            statusLabel.setText("");
            if (name.length() < 3) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[10]);
                return;
            }

            if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[5]);
                return;
            }

            if (Tools_Strings.startsWithNumber(name)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[0]);
                return;
            }

            name = messages[2] + name;

            ITraceTable tt = RefractionHelper.getInstance().getTraceData().traceTable();

            if (tt.column_exists(name)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[13]);
                return;
            }

            addButton.setEnabled(true);
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(messages[1] + name);
        }
        catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    public void insertUpdate(DocumentEvent e)
    {
        try {
            validateName();
        }
        catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    public void removeUpdate(DocumentEvent e)
    {
        try {
            validateName();
        }
        catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    public void changedUpdate(DocumentEvent e)
    {
        try {
            validateName();
        }
        catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    public void showDialog()
    {
        try {
            accepted = false;
            validateName();
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    protected boolean canClose()
    {
        return true;
    }

    public void actionPerformed(ActionEvent e)
    {
        try {
            if (e.getSource() == addButton) {
                String name = nameField.getText();
                name = messages[9] + name;

                RefractionHelper rh = RefractionHelper.getInstance();

                if (rh.getTraceData().traceTable().needToExpandTableMemory(DataType.Float)) {
                    int n = JOptionPane.showConfirmDialog(null, messages[3], "", JOptionPane.YES_NO_OPTION);
                    if (n != JOptionPane.YES_OPTION)
                        return;
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try {
                        rh.expandTableMemory();
                    }
                    catch (Exception e1) {}
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }

                ITraceTable tt = rh.getTraceData().traceTable();
                int columnNum = tt.column_append(name, DataType.Float);
                tt.setColumnValue(columnNum, -9999.0F);

                accepted = true;
                this.dispose();
            }

            if (e.getSource() == cancelButton)
                this.dispose();
        }
        catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    private static final String[] messages;

    static {
        String[] decoded = new String[14];
        int count = decodeSegment("", '\u001f', 80, decoded, 0);
        decodeSegment("", '\u0006', 6, decoded, count);
        messages = decoded;
    }

    // Each entry is XOR-masked; after an entry, the next char holds the length of the following one.
    private static int decodeSegment(String data, int firstLength, int key, String[] target, int count)
    {
        int length = firstLength;
        int pos = 0;
        if (data.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int k = 0; k < chars.length; k++)
                chars[k] ^= key ^ keyAt(k);
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length())
                return count;
            length = data.charAt(pos);
            pos++;
        }
    }

    private static int keyAt(int index)
    {
        switch (index % 7) {
            case 0:
                return 77;
            case 1:
                return 51;
            case 2:
                return 12;
            case 3:
                return 35;
            case 4:
                return 4;
            case 5:
                return 94;
            default:
                return 33;
        }
    }
}
