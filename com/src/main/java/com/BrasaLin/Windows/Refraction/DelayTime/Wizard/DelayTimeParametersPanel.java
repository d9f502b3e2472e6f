package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeParametersPanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
    protected DelayTimeSettings2 delayTime;
    protected JComboBox<String> typeCombo;
    protected JPanel cardPanel;
    protected CardLayout cardLayout;
    protected JTextField correctionField;
    protected LinearLayoutWidget depthPanel;
    protected JTextField depthField;
    protected JTextField offsetField;
    protected LinearLayoutWidget elevationPanel;
    protected JTextField elevationField;
    protected JTable deepTable;
    protected JTable intermediateTable;
    private static final String[] labels;
    
    public DelayTimeParametersPanel(final DelayTimeSettings2 delayTime) {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);
        this.cardPanel = new JPanel();
        this.cardLayout = new CardLayout();
        this.depthField = new JTextField(DelayTimeParametersPanel.labels[5]);
        this.offsetField = new JTextField("");
        this.elevationField = new JTextField(DelayTimeParametersPanel.labels[1]);
        this.deepTable = new JTable();
        this.intermediateTable = new JTable();
        try {
            this.delayTime = delayTime;
            final JLabel label4 = new JLabel(DelayTimeParametersPanel.labels[11]);
            this.addComponent(label4, 0);
            this.deepTable.setShowGrid(true);
            this.deepTable.setGridColor(Color.LIGHT_GRAY);
            this.deepTable.setModel(new TableModelAdapter(this.delayTime.deepData));
            this.addComponent(new JScrollPane(this.deepTable), 11);
            final JLabel label5 = new JLabel(DelayTimeParametersPanel.labels[6]);
            this.addComponent(label5, 0);
            this.intermediateTable.setShowGrid(true);
            this.intermediateTable.setGridColor(Color.LIGHT_GRAY);
            this.intermediateTable.setModel(new TableModelAdapter(this.delayTime.intermediateData));
            this.addComponent(new JScrollPane(this.intermediateTable), 11);
            this.cardPanel.setLayout(this.cardLayout);
            this.depthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            this.elevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            this.depthField = this.depthPanel.createSubTextField(DelayTimeParametersPanel.labels[0], DelayTimeParametersPanel.labels[10], null);
            this.offsetField = this.depthPanel.createSubTextField(DelayTimeParametersPanel.labels[2], "", null);
            this.depthPanel.addStretch(10);
            this.elevationField = this.elevationPanel.createSubTextField(DelayTimeParametersPanel.labels[9], "", null);
            this.elevationPanel.addStretch(10);
            this.createGapLabel(14);
            this.typeCombo = this.createSubComboBox(DelayTimeParametersPanel.labels[3], this);
            final DelayTimeSettings2.ElevationMode[] values = DelayTimeSettings2.ElevationMode.values();
            final int length = values.length;
            int j = 0;
            while (j < length) {
                final DelayTimeSettings2.ElevationMode elevationMode = values[j];
                try {
                    this.typeCombo.addItem(elevationMode.Description);
                    ++j;
                }
                catch (Exception ex) {
                    throw passThrough(ex);
                }
            }
            this.typeCombo.setSelectedIndex(0);
            this.cardPanel.add(this.elevationPanel, DelayTimeSettings2.ElevationMode.FixedElevation.Description);
            this.cardPanel.add(this.depthPanel, DelayTimeSettings2.ElevationMode.FixedDepth.Description);
            this.addComponent(this.cardPanel, 10);
            this.correctionField = this.createSubTextField(DelayTimeParametersPanel.labels[7], DelayTimeParametersPanel.labels[4], null);
            this.createGapLabel(14);
            RefractionHelper.update();
            this.cardLayout.show(this.cardPanel, (String)this.typeCombo.getSelectedItem());
        }
        catch (Exception ex3) {
            ExceptionMonitor.add(ex3);
        }
    }
    
    @Override
    public void refresh() {
        try {
            this.deepTable.setModel(new TableModelAdapter(this.delayTime.deepData));
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
    }
    
    protected void saveAndValidate() {
        try {
            this.saveSettings();
            FileUtils.checkRange(this.delayTime.values, -888.0, 888.0);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void itemStateChanged(final ItemEvent e) {
        try {
            this.cardLayout.show(this.cardPanel, (String)this.typeCombo.getSelectedItem());
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public GenericObjectListener getListener() {
        return null;
    }
    
    @Override
    public boolean isComplete() {
        return true;
    }
    
    @Override
    public void saveSettings() {
        try {
            final int selectedIndex = this.typeCombo.getSelectedIndex();
            final DelayTimeSettings2 delayTime = this.delayTime;
            delayTime.elevationMode = DelayTimeSettings2.ElevationMode.values()[selectedIndex];
            final DelayTimeSettings2 delayTime2 = this.delayTime;
            delayTime2.correction = Tools_Widget.extractDouble(this.correctionField, 200.0, 10.0, 999999.0);
            final DelayTimeSettings2 delayTime3 = this.delayTime;
            delayTime3.depth = Tools_Widget.extractDouble(this.depthField, 200.0, -999999.0, 999999.0);
            final DelayTimeSettings2 delayTime4 = this.delayTime;
            delayTime4.offset = Tools_Widget.extractDouble(this.offsetField, 0.0, 0.0, 999999.0);
            final DelayTimeSettings2 delayTime5 = this.delayTime;
            delayTime5.elevation = Tools_Widget.extractDouble(this.elevationField, 0.0, -999999.0, 999999.0);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void loadSettings() {
        try {
            this.deepTable.setModel(new TableModelAdapter(this.delayTime.deepData));
            this.intermediateTable.setModel(new TableModelAdapter(this.delayTime.intermediateData));
            this.typeCombo.setSelectedIndex(this.delayTime.elevationMode.ordinal());
            this.correctionField.setText(Double.toString(this.delayTime.correction));
            this.depthField.setText(Double.toString(this.delayTime.depth));
            this.offsetField.setText(Double.toString(this.delayTime.offset));
            this.elevationField.setText(Double.toString(this.delayTime.elevation));
            final ArrayList<String> names = FileUtils.listNames(DelayTimeParametersPanel.labels[8]);
            Collections.sort(names);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    private static Exception passThrough(final Exception x) {
        return x;
    }
    
    // Decodes the label strings chunk by chunk.
    static {
        final String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0012';
        int pos = -1;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
        outer:
        while (true) {
            int key = 24;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                for (int idx = 0; idx < chars.length; idx++) {
                    int mask;
                    switch (idx % 7) {
                        case 0: {
                            mask = 8;
                            break;
                        }
                        case 1: {
                            mask = 19;
                            break;
                        }
                        case 2: {
                            mask = 77;
                            break;
                        }
                        case 3: {
                            mask = 100;
                            break;
                        }
                        case 4: {
                            mask = 8;
                            break;
                        }
                        case 5: {
                            mask = 61;
                            break;
                        }
                        default: {
                            mask = 30;
                            break;
                        }
                    }
                    chars[idx] = (char)(chars[idx] ^ (key ^ mask));
                }
                final String value = new String(chars).intern();
                switch (stage) {
                    case 0: {
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        labels = decoded;
                        break outer;
                    }
                    default: {
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0003';
                        pos = -1;
                        break;
                    }
                }
                key = 4;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }
}
