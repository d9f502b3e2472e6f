package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.ScaledFunctionColumn;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class DelayTimeDialog3
        extends JDialog
        implements
        ActionListener,
        GenericObjectListener.Listener,
        ITraceTableScannerMonitor
{
    protected RefractionHelper app;
    protected DelayTimeModel2 context;
    protected DelayTimeModel items;

    protected JProgressBar progressBar = new JProgressBar();
    protected JTextField thresholdField = new JTextField(labels[4]);
    protected JTextField delayField = new JTextField(labels[2]);
    protected JTextField labelField = new JTextField(labels[8]);
    protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
    protected JButton okButton = new JButton(labels[10]);
    protected JButton cancelButton = new JButton(labels[0]);

    public boolean confirmed = false;

    private static final String[] labels;

    // Decodes the dialog's text table.
    static
    {
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0006';
        int pos = -1;
        int key = 95;
        boolean secondBlock = false;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                switch (n % 7)
                {
                    case 0:
                        mask = 53;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += segmentLength) < packedLength)
            {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock) break;
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0012';
            pos = -1;
            key = 67;
            secondBlock = true;
        }
        labels = decoded;
    }

    public DelayTimeDialog3()
    {
        try
        {
            app = RefractionHelper.getInstance();
            context = app.getDelayTimeModel2();
            items = context.getDelayTimeModel();

            this.getContentPane().setLayout(new BorderLayout());
            GridLayoutWidget settingsGrid = new GridLayoutWidget(3, null);
            int row = 0;
            settingsGrid.addSimple(row++, new JLabel(labels[5]), columnCombo);
            settingsGrid.addSimple(row++, new JLabel(labels[6]), thresholdField);
            settingsGrid.addSimple(row++, new JLabel(labels[7]), delayField);
            settingsGrid.addSimple(row++, new JLabel(labels[11]), labelField);
            ArrayList<String> allFields = app.getProject().traceTable().columns(labels[3]);
            columnCombo.setStringArray(allFields);

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addComponent(okButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            buttonLayout.addComponent(progressBar, 10);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(settingsGrid, labels[9]);
            getContentPane().add(buttonLayout, labels[12]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.pack();
            this.setTitle(labels[1]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void setPercentDone(double v)
    {
        try
        {
            v = Math.max(v, 0);
            v = Math.min(v, 99.99);
            progressBar.setValue((int) (10 * v));
            progressBar.paintImmediately(0, 0, 500, 30);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void setMessage(String s)
    {
    }

    public void handleGenericObjectListener(Object o, Object arg)
    {
    }

    protected void applySettings()
    {
        try
        {
            double D = Tools_Widget.extractDouble(delayField, 500, 100, 2000);
            double T = Tools_Widget.extractDouble(thresholdField, 140, 1, 2000);
            String L = labelField.getText();
            String C = columnCombo.getSelectedString();
            ScaledFunctionColumn t = new ScaledFunctionColumn(
                    app.getProject().traceTable(), C, L, T, D,
                    app.getDelayTimeSmoothing(D, D, D));
            t.scan(app.getProject().traceTable(), this);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == okButton) {
                applySettings();
                confirmed = true;
                this.dispose();
            }
            if (e.getSource() != cancelButton) return;
            dispose();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }
}
