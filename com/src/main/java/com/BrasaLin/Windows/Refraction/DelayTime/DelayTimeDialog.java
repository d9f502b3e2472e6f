package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class DelayTimeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    private static final int LabelCount = 48;

    protected com.BrasaLin.Refraction.RefractionHelper refraction;

    protected com.BrasaLin.Refraction.DelayTime.DelayTimeModel2 delayTimeModel;
    protected com.BrasaLin.Refraction.DelayTime.DelayTimeModel delayTimeSettings;

    protected JCheckBox enabledCheck, smoothCheck, autoCheck, pickCheck, statsCheck, useCheck;

    protected JTextField smoothingField, velocityField, distanceField, percentField, lengthField;
    protected JTextField weightField, offsetField, resultField;

    protected int rowCount;

    protected ArrayList<JCheckBox> channelChecks;
    protected ArrayList<JTextField> timeFields, secondTimeFields;

    protected com.BrasaLin.Windows.Shared.RadioGroupWidget methodSelector, directionSelector;

    protected JRadioButton upholeRadio, defaultRadio;
    protected ButtonGroup radioGroup;

    protected JCheckBox unrestrictedCheck;

    protected JButton okButton, cancelButton;

    public boolean accepted;

    private static final String[] labels;

    public boolean isEnabledChecked() { return enabledCheck.isSelected(); }

    public double getSmoothing() { return Tools_Widget.extractDouble(smoothingField, 2.0, 1.0, 100.0); }

    public boolean isChannelChecked(int channelNumber)
    {
        int pos = channelNumber - 1;

        pos = Math.max(0, pos);
        pos = Math.min(rowCount - 1, pos);

        return channelChecks.get(pos).isSelected();
    }

    public double getTimeValue(int channelNumber)
    {
        int pos = channelNumber - 1;

        pos = Math.max(0, pos);
        pos = Math.min(rowCount - 1, pos);

        return Tools_Widget.extractDouble(timeFields.get(pos), 1000.0, 10.0, 30000.0);
    }

    public double getSecondTimeValue(int channelNumber)
    {
        int pos = channelNumber - 1;

        pos = Math.max(0, pos);
        pos = Math.min(rowCount - 1, pos);

        return Tools_Widget.extractDouble(secondTimeFields.get(pos), 1000.0, 10.0, 30000.0);
    }

    public Hashtable<Integer, Boolean> getCheckStates()
    {
        Hashtable<Integer, Boolean> ret = new Hashtable<Integer, Boolean>();

        for (int i = 0; i < rowCount; i++) {
            ret.put(i+1, channelChecks.get(i).isSelected());
        }

        return ret;
    }

    public Hashtable<Integer, Double> getTimes()
    {
        Hashtable<Integer, Double> ret = new Hashtable<Integer, Double>();

        for (int i = 0; i < rowCount; i++) {
            ret.put(i+1, getTimeValue(i+1));
        }

        return ret;
    }

    public Hashtable<Integer, Double> getSecondTimes()
    {
        Hashtable<Integer, Double> ret = new Hashtable<Integer, Double>();

        for (int i = 0; i < rowCount; i++) {
            ret.put(i+1, getSecondTimeValue(i+1));
        }

        return ret;
    }

    public boolean isAutoChecked() { return autoCheck.isSelected(); }
    public boolean isStatsChecked() { return statsCheck.isSelected(); }
    public boolean isPickChecked() { return pickCheck.isSelected(); }

    public boolean isUpholeSelected() { return upholeRadio.isSelected(); }

    public double getWeight()
    {
        return Tools_Widget.extractDouble(weightField, 20.0, 1.0, 1000.0);
    }

    public boolean isUnrestricted() { return unrestrictedCheck.isSelected(); }

    public double getLength()
    {
        return Tools_Widget.extractDouble(lengthField, 30.0, 5.0, 1000.0);
    }

    public boolean isSmoothing()
    {
        return smoothCheck.isSelected();
    }

    public double getDistance()
    {
        return Tools_Widget.extractDouble(distanceField, 1000.0, 1.0, 20000.0);
    }

    public double getPercent()
    {
        return Tools_Widget.extractDouble(percentField, 30.0, 1.0, 100.0);
    }

    public double getVelocity()
    {
        return Tools_Widget.extractDouble(velocityField, 1000.0, 100.0, 8000.0);
    }

    public double getOffset()
    {
        return Tools_Widget.extractDouble(offsetField, 0.0, 0.0, 500.0);
    }

    public boolean isUseChecked() { return useCheck.isSelected(); }

    public com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Method getDelayMethod()
    {
        if (methodSelector.getSelectedIndex() == 1) {
            return com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Method.JustUseUpholeTime;
        }
        else if (methodSelector.getSelectedIndex() == 2) {
            return com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Method.None;
        }
        else {
            return com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Method.SoftwareDeterminesBest;
        }
    }

    public boolean isDirectionUp()
    {
        try {
            return directionSelector.getSelectedIndex() == 1;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    public DelayTimeDialog(boolean firstFlag, boolean secondFlag, boolean thirdFlag)
    {
        channelChecks = new ArrayList<JCheckBox>();
        timeFields = new ArrayList<JTextField>();
        secondTimeFields = new ArrayList<JTextField>();

        enabledCheck = new JCheckBox(labels[20]);
        smoothCheck = new JCheckBox(labels[34]);
        autoCheck = new JCheckBox(labels[37]);
        statsCheck = new JCheckBox(labels[45]);
        pickCheck = new JCheckBox(labels[21]);
        useCheck = new JCheckBox(labels[24]);

        smoothingField = new JTextField(labels[7]);
        velocityField = new JTextField(labels[10]);
        distanceField = new JTextField(labels[40]);
        percentField = new JTextField(labels[42]);
        offsetField = new JTextField(labels[15]);
        unrestrictedCheck = new JCheckBox(labels[39]);
        lengthField = new JTextField(labels[43]);
        weightField = new JTextField(labels[25]);
        resultField = new JTextField("");

        upholeRadio = new JRadioButton(labels[28]);
        defaultRadio = new JRadioButton(labels[30]);
        radioGroup = new ButtonGroup();

        okButton = new JButton(labels[22]);
        cancelButton = new JButton(labels[0]);

        accepted = false;

        rowCount = 6;

        try
        {
            JTabbedPane tabbedPane = new JTabbedPane();

            refraction = com.BrasaLin.Refraction.RefractionHelper.getInstance();

            this.delayTimeModel = this.refraction.getDelayTimeModel();
            this.delayTimeSettings = this.delayTimeModel.getDelayTimeSettings();

            this.getContentPane().setLayout(new BorderLayout());

            //First tab page

            LinearLayoutWidget timesLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                    0, null);

            GridLayoutWidget infoPane = timesLayout.createGridLayoutWidget(0, labels[46], 0);

            int row = 0;
            infoPane.addSimple(row++, new JLabel(labels[47]), distanceField);
            infoPane.addSimple(row++, new JLabel(labels[11]), percentField);

            infoPane.addSimple(row++, new JLabel(""), enabledCheck);
            infoPane.addSimple(row++, new JLabel(labels[26]), smoothingField);

            GridLayoutWidget gridPane = timesLayout.createGridLayoutWidget(0, labels[41], 0);

            gridPane.createLabel(labels[14], 0, 1);
            gridPane.createLabel(labels[2], 0, 2);

            row = 1;
            for (int i=0; i<this.rowCount; i++) {
                String checkText = labels[27] + String.valueOf(i + 1);

                JCheckBox check = new JCheckBox(checkText);
                JTextField width = new JTextField(labels[10]);
                JTextField offset = new JTextField(labels[18]);

                channelChecks.add(check);
                timeFields.add(width);
                secondTimeFields.add(offset);

                gridPane.addComponent(check, row, 0);
                gridPane.addComponent(width, row, 1);
                gridPane.addComponent(offset, row, 2);

                row++;
            }

            timesLayout.addStretch(10);

            tabbedPane.addTab(labels[35], timesLayout);

            //Second tab page

            timesLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            LinearLayoutWidget perfLayout = timesLayout.createVertical(0, labels[1], 0);

            perfLayout.addComponent(autoCheck, 0);
            perfLayout.addComponent(pickCheck, 0);
            perfLayout.addComponent(statsCheck, 0);

            autoCheck.setSelected(true);
            pickCheck.setSelected(true);
            statsCheck.setSelected(true);

            GridLayoutWidget grid0Layout = timesLayout.createGridLayoutWidget(0, labels[44], 0);

            grid0Layout.addSimple(0, new JLabel(""), useCheck);
            grid0Layout.addSimple(1, new JLabel(labels[4]), offsetField);
            grid0Layout.addSimple(2, new JLabel(labels[13]), velocityField);

            timesLayout.addComponent(smoothCheck, 0);
            smoothCheck.setSelected(true);

            this.methodSelector = new com.BrasaLin.Windows.Shared.RadioGroupWidget(LinearLayoutWidget.Direction.Vertical,
                    labels[29],
                    com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Method.values()[0].Description,
                    com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Method.values()[1].Description,
                    com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Method.values()[2].Description);

            timesLayout.addComponent(this.methodSelector, 0);

            this.directionSelector = new com.BrasaLin.Windows.Shared.RadioGroupWidget(LinearLayoutWidget.Direction.Vertical,
                    labels[38],
                    labels[12],
                    labels[8]);

            timesLayout.addComponent(this.directionSelector, 0);

            JLabel label = new JLabel(labels[23]);
            LinearLayoutWidget efLayout = timesLayout.createVertical(0, labels[9], 0);

            efLayout.addComponent(label, 0);
            efLayout.addHorzPair(new JLabel(labels[19]), 0, resultField, 8);

            label = new JLabel(labels[5]);
            efLayout = timesLayout.createVertical(0, labels[32], 0);

            efLayout.addComponent(unrestrictedCheck, 0);
            efLayout.addComponent(label, 0);
            efLayout.addHorzPair(new JLabel(labels[6]), 0, lengthField, 8);

            LinearLayoutWidget radioLayout = timesLayout.createVertical(0, labels[31], 0);

            radioLayout.addComponent(defaultRadio, 0);
            radioLayout.addComponent(upholeRadio, 0);
            radioLayout.addHorzPair(new JLabel(labels[17]), 0, weightField, 5);

            radioGroup.add(upholeRadio);
            radioGroup.add(defaultRadio);
            defaultRadio.setSelected(true);

            defaultRadio.addActionListener(this);
            upholeRadio.addActionListener(this);

            weightField.setEnabled(upholeRadio.isSelected());

            timesLayout.addStretch(10);

            tabbedPane.addTab(labels[36], timesLayout);

            //Bottom/OK cancel buttons
            timesLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            timesLayout.addComponent(okButton, 0);
            timesLayout.addComponent(cancelButton, 0);

            timesLayout.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            //Final construction
            this.getContentPane().add(tabbedPane, labels[3]);

            this.getContentPane().add(timesLayout, labels[16]);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(HIDE_ON_CLOSE);

            this.pack();
            this.setTitle(labels[33]);
            this.setLocationRelativeTo(null);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void loadSettings()
    {
        try {
            this.accepted = false;

            com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Method m = this.refraction.getDelayTimeMethod();

            int ndx = com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.indexOf(m);

            this.methodSelector.selectIndex(ndx);

            this.resultField.setText(Integer.toString(this.refraction.getResultValue()));

            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object context, Object source)
    {

    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {
            weightField.setEnabled(upholeRadio.isSelected());

            if (event.getSource() == okButton) {
                int ndx = this.methodSelector.getSelectedIndex();

                com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Method m = com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.fromIndex(ndx);

                this.refraction.setDelayTimeMethod(m);

                int value = Tools_Widget.extractInteger(this.resultField, 4, 1, 11);

                this.refraction.setResultValue(value);

                this.accepted = true;

                this.dispose();
            }
            else if (event.getSource() == cancelButton) {
                this.dispose();
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    static {
        // Decodes the label table from two packed blocks of length-prefixed segments
        String[] decoded = new String[LabelCount];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0006';
        int pos = -1;
        int key = 2;
        boolean secondBlock = false;

        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();

            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();

            if ((pos += segmentLength) < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }

            if (secondBlock) {
                break;
            }

            secondBlock = true;
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0014';
            pos = -1;
            key = 59;
        }

        labels = decoded;
    }
}
