/*
 * Builds a wizard page that shows two tables over the model's deepData and intermediateData lists
 * and lets the user pick an ElevationMode, with a card for fixed elevation and one for fixed
 * depth. The mode combo and the card panel are linked by the same Description strings, so
 * itemStateChanged only has to show the card named by the selected item. readInputs copies the
 * combo choice and the text fields into the shared ModelSettings, and applyInputs runs readInputs
 * before a range check. Each public method catches its own exceptions and hands them to
 * ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2.ElevationMode;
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

public class GridModelPanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage {

    protected ModelSettings model;
    protected JComboBox<String> modelTypeCombo;
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();
    protected JTextField velocityField;

    protected LinearLayoutWidget depthPanel;
    protected JTextField depthField;
    protected JTextField spacingField;

    protected LinearLayoutWidget elevationPanel;
    protected JTextField elevationField;

    protected JTable layerTable, surfaceTable;

    /**
     * Captions and initial texts for the panel's labels and fields, filled once by the static
     * initializer and read by fixed index in the constructor and loadTables.
     */
    private static final String[] labels;

    static {
        String[] decoded = new String[12];
        // The second decode call starts writing at the index returned by the first, so both
        // batches share the one array in order.
        int count = decode("", '\u0010', 68, decoded, 0);
        decode("", '\b', 78, decoded, count);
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
                        mask = 95;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 107;
                        break;
                }
                // Each character is XORed with key XOR a mask that cycles through seven values by
                // position within the string, so position 7 reuses the mask of position 0.
                chars[c] = (char) (chars[c] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return index;
            }
            // After each string, the next character of packed gives the length of the following
            // string, and the loop returns once position reaches the end of packed.
            length = packed.charAt(position);
            position++;
        }
    }

    public GridModelPanel(ModelSettings settings) {
        super(Direction.Vertical, 0, null);

        depthField = new JTextField(labels[9]);
        RefractionHelper[] helpers = DelayTimeWizard.getHelpers();

        spacingField = new JTextField("");
        elevationField = new JTextField(labels[8]);
        layerTable = new JTable();
        surfaceTable = new JTable();

        // All construction runs in one try, so an exception goes to ExceptionMonitor and the panel
        // keeps whichever components were already added.
        try {
            model = settings;

            // Insert the layer data table
            addComponent(new JLabel(labels[1]), 0);
            layerTable.setShowGrid(true);
            layerTable.setGridColor(Color.LIGHT_GRAY);
            // The tables are views over the model's lists through TableModelAdapter, so the table
            // contents follow those lists.
            layerTable.setModel(new TableModelAdapter(model.deepData));
            addComponent(new JScrollPane(layerTable), 11);

            // Insert the surface data table
            addComponent(new JLabel(labels[0]), 0);
            surfaceTable.setShowGrid(true);
            surfaceTable.setGridColor(Color.LIGHT_GRAY);
            surfaceTable.setModel(new TableModelAdapter(model.intermediateData));
            addComponent(new JScrollPane(surfaceTable), 11);

            // Build the depth and elevation cards
            cardPanel.setLayout(cardLayout);

            depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

            depthField = depthPanel.createSubTextField(labels[5], labels[11], null);
            spacingField = depthPanel.createSubTextField(labels[2], "", null);
            depthPanel.addStretch(10);
            elevationField = elevationPanel.createSubTextField(labels[3], "", null);
            elevationPanel.addStretch(10);
            createGapLabel(14);

            modelTypeCombo = createSubComboBox(labels[6], this);
            // When getHelpers returned non-null, the loop stops after the first mode and leaves
            // this labelled block, so the default selection, the cards and the velocity field are
            // only set up when it returned null.
            options:
            {
                for (ElevationMode i : ElevationMode.values()) {
                    modelTypeCombo.addItem(i.Description);
                    if (helpers != null) {
                        break options;
                    }
                }
                modelTypeCombo.setSelectedIndex(0);

                // Cards are keyed by each mode's Description, the same string the combo holds, so
                // showing the selected item picks the matching card.
                cardPanel.add(elevationPanel, ElevationMode.FixedElevation.Description);
                cardPanel.add(depthPanel, ElevationMode.FixedDepth.Description);
                addComponent(cardPanel, 10);

                velocityField = this.createSubTextField(labels[4], labels[7], null);
                createGapLabel(14);
            }
            RefractionHelper.initialize();

            cardLayout.show(cardPanel, (String) modelTypeCombo.getSelectedItem());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void refresh() {
        try {
            // Only the layer table is rebound here; loadTables rebinds both tables.
            layerTable.setModel(new TableModelAdapter(model.deepData));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }
    /**
     * Reads the fields into the model first so the range check sees the current values; an
     * exception from either step goes to ExceptionMonitor instead of reaching the caller.
     */
    protected void applyInputs() {
        try {
            readInputs();
            FileUtils.checkRange(model.values, -888.0, 888.0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            // Fires on each combo selection change and swaps the visible card to the one
            // registered under the selected mode's Description.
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
            // The combo index maps straight into ElevationMode.values(), which holds while the
            // items were added in enum order, one per mode, as the constructor does when helpers
            // is null.
            model.elevationMode = ElevationMode.values()[index];
            model.correction = Tools_Widget.extractDouble(velocityField, 200.0, 10.0, 999999.0);
            model.depth = Tools_Widget.extractDouble(depthField, 200.0, -999999.0, 999999.0);
            model.offset = Tools_Widget.extractDouble(spacingField, 0.0, 0.0, 999999.0);
            model.elevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void loadTables() {
        try {
            // Fresh adapters are built over the current model lists, so lists replaced in the
            // model since construction are shown.
            layerTable.setModel(new TableModelAdapter(model.deepData));
            surfaceTable.setModel(new TableModelAdapter(model.intermediateData));

            ArrayList<String> layers = FileUtils.readList(labels[10]);
            Collections.sort(layers);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
