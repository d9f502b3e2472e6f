package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2.ReferenceType;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class LayerModelPanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage {

    protected ModelSettings model;
    protected JComboBox<String> modelTypeCombo;
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout;
    protected GridLayoutWidget surfacePanel;
    protected JTextField radiusField;
    protected JTextField offsetField;
    protected GridLayoutWidget layerPanel;

    protected JComboBox<String> layerCountCombo;
    protected JCheckBox overrideCheck;
    protected JTextField speedField;
    protected JTextField timeField;
    protected boolean overrideApplied;

    protected LinearLayoutWidget depthPanel;
    protected JTextField depthField;

    protected LinearLayoutWidget elevationPanel;
    protected JTextField elevationField;

    protected JTable layerTable;

    private static final String[] labels;

    static {
        String[] decoded = new String[17];
        int count = decode("", '\u0003', 78, decoded, 0);
        decode("", '\u0004', 68, decoded, count);
        labels = decoded;
    }

    // Unpacks length-prefixed, XOR-masked strings into target starting at offset; returns the next free index.
    private static int decode(String packed, int firstLength, int key, String[] target, int offset) {
        int index = offset;
        int length = firstLength;
        int position = 0;
        if (packed.isEmpty()) { java.util.Arrays.fill(target, ""); return offset; } else
        while (true) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int c = 0; c < chars.length; c++) {
                int mask;
                switch (c % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 117;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                chars[c] = (char) (chars[c] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return index;
            }
            length = packed.charAt(position);
            position++;
        }
    }

    public LayerModelPanel(ModelSettings settings) {
        super(Direction.Vertical, 3, null);

        RefractionHelper[] helpers = DelayTimeWizard.getHelpers();

        cardLayout = new CardLayout();
        radiusField = new JTextField(labels[15]);
        offsetField = new JTextField(labels[0]);
        layerCountCombo = new JComboBox<String>();
        overrideCheck = new JCheckBox(labels[5]);
        speedField = new JTextField(labels[9]);
        timeField = new JTextField(labels[4]);
        overrideApplied = false;
        depthField = new JTextField(labels[7]);
        elevationField = new JTextField(labels[14]);
        layerTable = new JTable();

        try {
            model = settings;

            // Insert the layer data table
            addComponent(new JLabel(labels[6]), 0);
            layerTable.setShowGrid(true);
            layerTable.setGridColor(Color.LIGHT_GRAY);
            layerTable.setModel(new TableModelAdapter(model.delayTable));
            addComponent(new JScrollPane(layerTable), 11);

            // Insert the surface panel
            cardPanel.setLayout(cardLayout);

            surfacePanel = new GridLayoutWidget(0, null);
            int column = 0;
            surfacePanel.addSimple(column++, new JLabel(labels[12]), radiusField);
            surfacePanel.addSimple(column++, new JLabel(labels[3]), offsetField);
            surfacePanel.addComponent(new JLabel(""), column, 0, 5.0, 5.0);

            // Insert the layer panel
            layerPanel = new GridLayoutWidget(0, null);
            depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

            depthField = depthPanel.createSubTextField(labels[8], labels[2], null);
            depthPanel.addStretch(10);
            elevationField = elevationPanel.createSubTextField(labels[11], "", null);
            elevationPanel.addStretch(10);

            column = 0;
            layerPanel.addSimple(column++, new JLabel(labels[16]), layerCountCombo);
            layerPanel.addSimple(column++, new JLabel(" "), overrideCheck);
            layerPanel.addSimple(column++, new JLabel(labels[13]), speedField);
            layerPanel.addSimple(column++, new JLabel(labels[10]), timeField);
            layerPanel.addComponent(new JLabel(""), column, 0, 5.0, 5.0);

            // Initialize override components
            overrideCheck.setSelected(false);
            overrideCheck.addActionListener(this);
            speedField.setEnabled(overrideCheck.isSelected());
            timeField.setEnabled(overrideCheck.isSelected());
            createGapLabel(10);

            // Model type combo
            modelTypeCombo = createSubComboBox(labels[1], this);
            for (ReferenceType i : ReferenceType.values()) {
                modelTypeCombo.addItem(i.Description);
                if (helpers != null) {
                    return;
                }
            }
            modelTypeCombo.setSelectedIndex(0);

            // Insert one card per model type
            cardPanel.add(elevationPanel, ReferenceType.FixedElevation.Description);
            cardPanel.add(depthPanel, ReferenceType.FixedDepth.Description);
            cardPanel.add(layerPanel, ReferenceType.RefractorSurface.Description);
            cardPanel.add(surfacePanel, ReferenceType.Surface.Description);
            addComponent(cardPanel, 10);

            cardLayout.show(cardPanel, (String) modelTypeCombo.getSelectedItem());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RefractionHelper[] helpers = DelayTimeWizard.getHelpers();

        try {
            if (e.getSource() == overrideCheck) {
                if (overrideApplied) {
                    model.thickness = Tools_Widget.extractDouble(speedField, 100.0, 1.0, 999999.0);
                    model.minValue = Tools_Widget.extractDouble(timeField, 0.0, -9999.0, 999999.0);
                }

                update:
                {
                    if (!overrideCheck.isSelected()) {
                        speedField.setText(labels[4]);
                        timeField.setText(labels[4]);
                        overrideApplied = false;
                        if (helpers == null) {
                            break update;
                        }
                    }
                    speedField.setText(Double.toString(model.thickness));
                    timeField.setText(Double.toString(model.minValue));
                    overrideApplied = true;
                }

                speedField.setEnabled(overrideCheck.isSelected());
                timeField.setEnabled(overrideCheck.isSelected());
            }
        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    @Override
    public void refresh() {
        RefractionHelper[] helpers = DelayTimeWizard.getHelpers();

        try {
            layerTable.setModel(new TableModelAdapter(model.delayTable));
            layerCountCombo.removeAllItems();

            DelayTimeWizard wizard = model.getWizard();

            for (int i = 0, nLayers = wizard.getLayerCount() - 1; i < nLayers; ++i) {
                DelayLayer layer = wizard.getLayer(i);
                String buf = layer.getLabel();
                layerCountCombo.addItem(buf);
                if (helpers != null) {
                    break;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            cardLayout.show(cardPanel, (String) modelTypeCombo.getSelectedItem());
        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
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
    public void readInputs() {
        try {
            int index = modelTypeCombo.getSelectedIndex();
            model.referenceType = ReferenceType.values()[index];
            model.fixedDepth = Tools_Widget.extractDouble(depthField, 200.0, -999999.0, 999999.0);
            model.fixedElevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);
            model.selectedLayer = 1 + layerCountCombo.getSelectedIndex();
            model.overrideEnabled = overrideCheck.isSelected();
            model.thickness = Tools_Widget.extractDouble(speedField, 100.0, 1.0, 999999.0);
            model.minValue = Tools_Widget.extractDouble(timeField, 0.0, 0.0, 999999.0);
            model.surfaceVelocity = Tools_Widget.extractDouble(radiusField, 100.0, 1.0, 999999.0);
            model.surfaceOffset = Tools_Widget.extractDouble(offsetField, 0.0, 0.0, 999999.0);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void loadTables() {
        try {
            layerTable.setModel(new TableModelAdapter(model.delayTable));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
