package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Import.ImportLog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ImportSequenceDialog extends JDialog implements ActionListener
{
    protected JButton    okButton           = new JButton(messages[2]);
    protected JButton    cancelButton       = new JButton(messages[1]);
    protected JTextField nameField          = new JTextField("");
    protected JTextField firstField         = new JTextField(messages[8]);
    protected JTextField secondField        = new JTextField(messages[3]);

    public boolean  accepted = false;

    public ImportSequenceDialog()
    {
        try
        {
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
            grid.addSimple(0, new JLabel(messages[7]), nameField);
            grid.addSimple(1, new JLabel(messages[4]), firstField);
            grid.addSimple(2, new JLabel(messages[0]), secondField);
            layout.addStretch(10);

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addComponent(okButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttonLayout.addStretch(10);

            getContentPane().add(layout, messages[6]);
            getContentPane().add(buttonLayout, messages[9]);
            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

            this.pack();
            this.setSize(this.getSize().width + 100, this.getSize().height);
            this.setTitle(messages[5]);
            this.setLocationRelativeTo(null);
        }
        catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    protected void validateInput()
    {
        try {
            okButton.setEnabled(false);

            secondField.getText();
        }
        catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    public void showDialog()
    {
        try {
            accepted = false;
            validateInput();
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

    public void runImportSequence()
    {
        try {
            EnsembleWorker_Sequence seq = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);

            ImportLog ilw = new ImportLog();
            ilw.setMode(ImportLog.Mode.Sequential);
            seq.add(ilw);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        try {
            if (e.getSource() == okButton) {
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
        String[] decoded = new String[10];
        int count = decodeSegment("", '\u0011', 88, decoded, 0);
        decodeSegment("", '\u0002', 39, decoded, count);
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
                return 71;
            case 1:
                return 89;
            case 2:
                return 22;
            case 3:
                return 20;
            case 4:
                return 16;
            case 5:
                return 78;
            default:
                return 70;
        }
    }
}
