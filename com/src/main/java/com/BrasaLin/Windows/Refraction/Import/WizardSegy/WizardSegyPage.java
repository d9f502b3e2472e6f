/*
 * Builds a wizard page of Swing checkboxes and text fields and copies their values into a shared
 * SegyImportSettings object. The constructor creates every widget first, then three panel builders
 * lay the widgets out and register the page as the action listener of five checkboxes. Each
 * checkbox click runs actionPerformed, then handleGenericObjectListener, then updateEnabledStates,
 * which enables, disables or clears dependent widgets from the checkbox states and
 * settings.velocityPath. onEnter rebuilds the header mapping list and writes every flag and number
 * into the settings, while onLeave does nothing.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The page listens to its own checkboxes as an ActionListener and also implements the generic
 * listener callback, so both routes end in the same enable-state update.
 */
public class WizardSegyPage extends LinearLayoutWidget implements WizardPage, ActionListener,
        GenericObjectListener.Listener {
    
    /**
     * Shared settings object: updateEnabledStates reads velocityPath from it and onEnter writes
     * every field back into it.
     */
    protected SegyImportSettings settings;
    protected JCheckBox enableCheck;
    protected JTextField velocityField;
    protected JTextField ratioField;
    protected JCheckBox thresholdCheck;
    protected JTextField thresholdMinField;
    protected JTextField thresholdMaxField;
    protected JCheckBox countCheck;
    protected JTextField countField;
    protected JCheckBox gateCheck;
    protected JTextField gateField;
    protected JTextField gateScaleField;
    protected JCheckBox outputCheck;
    protected JTextField outputField;
    protected JTextField outputPercentField;
    /**
     * The five row arrays are parallel: index i in each refers to the same grid row, and all are
     * sized by rowCount in createInputPanel.
     */
    protected JCheckBox[] rowChecks;
    protected JComboBox[] rowCombos;
    protected JTextField[] rowFirstFields;
    protected JTextField[] rowSecondFields;
    protected JTextField[] rowThirdFields;
    protected GridLayoutWidget rowGrid;
    /**
     * Number of header mapping rows. It must be set before createInputPanel runs because it sizes
     * the row arrays and drives every row loop.
     */
    protected int rowCount;

    /**
     * Texts looked up by fixed index; the static block fills all 36 slots.
     */
    private static final String[] STRINGS;

    // UI texts are stored as two packed blocks; each block is split into
    // length-prefixed segments and every segment is XOR-decoded.
    static {
        String[] strings = new String[36];
        int count = 0;
        String packed = "";
        int segmentLength = 36;
        int key = 125;
        boolean secondBlock = false;
        int pos = 0;

        // Each pass decodes the segment at pos. The character right after it gives the next
        // segment's length, and once a block is used up the loop switches once to the second block
        // with its own starting length and key.
        if (packed.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
        while (true) {
            strings[count++] = decode(packed.substring(pos, pos + segmentLength), key);
            pos += segmentLength;
            if (pos < packed.length()) {
                segmentLength = packed.charAt(pos);
                pos++;
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            segmentLength = 18;
            key = 109;
            pos = 0;
            secondBlock = true;
        }

        STRINGS = strings;
    }

    /**
     * Each character is XORed with the key combined with a mask chosen by the character's position
     * modulo 7, so the mask sequence repeats every seven characters. The result is interned.
     */
    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 91;
                    break;
                case 4:
                    mask = 91;
                    break;
                case 5:
                    mask = 47;
                    break;
                default:
                    mask = 65;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }


    /**
     * All widgets are created before the panels are built, because the create methods add these
     * fields to layouts and attach listeners to them.
     */
    public WizardSegyPage(SegyImportSettings settings) {

        // Vertical layout with 3 passed as its spacing argument and no title.
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        enableCheck = new JCheckBox(STRINGS[33]);
        velocityField = new JTextField(STRINGS[18]);
        ratioField = new JTextField("");
        thresholdCheck = new JCheckBox(STRINGS[22]);
        thresholdMinField = new JTextField("");
        thresholdMaxField = new JTextField(STRINGS[27]);
        countCheck = new JCheckBox(STRINGS[2]);
        countField = new JTextField("");
        gateCheck = new JCheckBox(STRINGS[26]);
        gateField = new JTextField(STRINGS[28]);
        gateScaleField = new JTextField(STRINGS[30]);
        outputCheck = new JCheckBox(STRINGS[11]);
        outputField = new JTextField(STRINGS[20]);
        outputPercentField = new JTextField(STRINGS[12]);
        rowCount = 3;

        // If any panel builder throws, the error goes to ExceptionMonitor and the page stays
        // partly built.
        try {

            this.settings = settings;


            // Panels stack top to bottom as input, gate, output, and the stretch added last takes
            // the leftover vertical space below them.
            this.addComponent(createInputPanel(), 0);
            this.addComponent(createGatePanel(), 0);
            this.addComponent(createOutputPanel(), 0);
            this.addStretch(10);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Recomputes every enabled state from scratch, so it can run after any click or refresh in any
     * order.
     */
    protected void updateEnabledStates() {
        try {
            // True when settings.velocityPath matches the text at STRINGS[1], ignoring case.
            boolean using_fixed = settings.velocityPath.equalsIgnoreCase(STRINGS[1]);
            boolean using_min_max = enableCheck.isSelected();

            // When enableCheck is off, every row widget is disabled, but the rows keep their
            // contents.
            for (int i = 0; i < rowCount; i++) {
                rowChecks[i].setEnabled(enableCheck.isSelected());
                rowCombos[i].setEnabled(enableCheck.isSelected());
                rowFirstFields[i].setEnabled(enableCheck.isSelected());
                rowSecondFields[i].setEnabled(enableCheck.isSelected());
                rowThirdFields[i].setEnabled(enableCheck.isSelected());
            }

            velocityField.setEnabled(enableCheck.isSelected());
            ratioField.setEnabled(enableCheck.isSelected());
            // countField depends only on countCheck, not on enableCheck.
            countField.setEnabled(countCheck.isSelected());
            thresholdMinField.setEnabled((thresholdCheck.isSelected() && enableCheck.isSelected()));
            thresholdMaxField.setEnabled((thresholdCheck.isSelected() && enableCheck.isSelected()));

            // The gate option needs both conditions. If either fails, gateCheck is deselected as
            // well as disabled, so a stale selection cannot keep the gate fields enabled in the
            // lines below.
            if (!using_fixed || !using_min_max) {
                gateCheck.setSelected(false);
                gateCheck.setEnabled(false);
            } else {
                gateCheck.setEnabled(true);
            }

            gateField.setEnabled((using_fixed && gateCheck.isSelected()));
            gateScaleField.setEnabled((using_fixed && gateCheck.isSelected()));

            // Clearing enableCheck also deselects outputCheck, which in turn disables both output
            // fields below.
            outputCheck.setEnabled((using_min_max));

            if (!using_min_max) {
                outputCheck.setSelected(false);
            }

            outputPercentField.setEnabled(outputCheck.isSelected());
            outputField.setEnabled(outputCheck.isSelected());


            ArrayList<float[]> sequences = new ArrayList<>();

            for (int i = 0; i < sequences.size(); i++) {
                float[] seq = sequences.get(i);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Each registered checkbox (enable, threshold, count, gate and output) arrives here. The event
     * itself is ignored and all states are recomputed.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            handleGenericObjectListener(null, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Both output fields and the checkbox start disabled; updateEnabledStates enables them later.
     */
    protected JComponent createOutputPanel() {
        try {
            JLabel prompt = new JLabel(STRINGS[9]);
                prompt.setForeground(Color.red);

            LinearLayoutWidget panel = LinearLayoutWidget.vert(3, STRINGS[14]);
                panel.addComponent(prompt, 0);
                panel.addComponent(outputCheck, 0);
                panel.addHorzPair(new JLabel(STRINGS[35]), 0, outputField, 10);
                panel.addHorzPair(new JLabel(STRINGS[0]), 0, outputPercentField, 10);

            // Returns null after logging if building fails.
            outputField.setEnabled(false);
            outputPercentField.setEnabled(false);
            outputCheck.addActionListener(this);
            outputCheck.setEnabled(false);

            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * The gate checkbox starts disabled and only becomes usable once updateEnabledStates finds
     * both the path match and enableCheck selected.
     */
    protected JComponent createGatePanel() {
        try {
            JLabel prompt = new JLabel(STRINGS[17]);
                prompt.setForeground(Color.red);

            LinearLayoutWidget panel = LinearLayoutWidget.vert(3, STRINGS[23]);
                panel.addComponent(prompt, 0);
                panel.addComponent(new JLabel(STRINGS[21]), 0);
                panel.addComponent(gateCheck, 0);
                panel.addHorzPair(new JLabel(STRINGS[13]), 0, gateField, 10);
                panel.addHorzPair(new JLabel(STRINGS[15]), 0, gateScaleField, 10);

            gateField.setEnabled(false);
            gateScaleField.setEnabled(false);
            gateCheck.addActionListener(this);
            gateCheck.setEnabled(false);

            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * The first grid rows hold the velocity, ratio, threshold and count controls, and new_var is
     * their row index. A second grid then holds one header row plus rowCount mapping rows.
     */
    protected JComponent createInputPanel() {
        try {
            LinearLayoutWidget inputPanel = LinearLayoutWidget.vert(3, STRINGS[3]);
                inputPanel.addComponent(new JLabel(STRINGS[32]), 0);
                inputPanel.addComponent(enableCheck, 0);

            GridLayoutWidget maxMinSelectionPanel = inputPanel.createGridLayoutWidget(0, 0);
            int new_var = 0;
            maxMinSelectionPanel.addSimple(new_var++, new JLabel(STRINGS[5]), velocityField);
            maxMinSelectionPanel.addSimple(new_var++, new JLabel(STRINGS[7]), ratioField);
            maxMinSelectionPanel.addSimple(new_var++, new JLabel(" "), thresholdCheck);
            maxMinSelectionPanel.addSimple(new_var++, new JLabel(STRINGS[29]), thresholdMinField);
            maxMinSelectionPanel.addSimple(new_var++, new JLabel(STRINGS[4]), thresholdMaxField);
            maxMinSelectionPanel.addSimple(new_var++, new JLabel(" "), countCheck);
            maxMinSelectionPanel.addSimple(new_var++, new JLabel(STRINGS[34]), countField);

            // Unlike the other fields, countField starts enabled or disabled according to
            // countCheck's initial state.
            countField.setEnabled(countCheck.isSelected());
            velocityField.setEnabled(false);
            ratioField.setEnabled(false);
            thresholdMinField.setEnabled(false);
            thresholdMaxField.setEnabled(false);
            countCheck.addActionListener(this);
            enableCheck.addActionListener(this);
            thresholdCheck.addActionListener(this);

            // The arrays must exist before the row loops and before updateEnabledStates indexes
            // them.
            rowChecks = new JCheckBox[rowCount];
            rowCombos = new JComboBox[rowCount];
            rowFirstFields = new JTextField[rowCount];
            rowSecondFields = new JTextField[rowCount];
            rowThirdFields = new JTextField[rowCount];
            rowGrid = inputPanel.createGridLayoutWidget(0, STRINGS[16], 0);

            // The row index restarts at 0 for the new grid. The header labels take row 0, so the
            // mapping rows take rows 1 to rowCount, and every row passes the same five trailing
            // numbers.
            new_var = 0;
            rowGrid.addSimple(new_var++, new JLabel(""),
                    new JLabel(STRINGS[6]),
                    new JLabel(STRINGS[8]),
                    new JLabel(STRINGS[31]),
                    new JLabel(STRINGS[19]), 0, 1, 2, 2, 2);

            for (int i = 0; i < rowCount; i++) {
                rowChecks[i] = new JCheckBox(STRINGS[10]);
                rowCombos[i] = new JComboBox();
                // Item order matters: onEnter stores the selected index as fieldFormat, so the
                // first item added maps to 0 and the second to 1.
                rowCombos[i].addItem(STRINGS[25]);
                rowCombos[i].addItem(STRINGS[24]);
                rowFirstFields[i] = new JTextField("");
                rowSecondFields[i] = new JTextField("");
                rowThirdFields[i] = new JTextField("");

                // Cells run check, first field, combo, second field, third field, which matches
                // the header order.
                rowGrid.addSimple(new_var++, rowChecks[i], rowFirstFields[i], rowCombos[i], rowSecondFields[i], rowThirdFields[i], 0, 1, 2, 2, 2);
            }


            for (int i = 0; i < rowCount; i++) {
                rowChecks[i].setEnabled(enableCheck.isSelected());
                rowCombos[i].setEnabled(enableCheck.isSelected());
                rowFirstFields[i].setEnabled(enableCheck.isSelected());
                rowSecondFields[i].setEnabled(enableCheck.isSelected());
                rowThirdFields[i].setEnabled(enableCheck.isSelected());
            }

            return inputPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Settings are captured when the page is entered; onLeave writes nothing.
     */
    @Override
    public void onEnter() {
        try {

            try {
                // The list is cleared first, so repeated entries rebuild it from scratch instead
                // of appending duplicates.
                settings.headerMappings.clear();

                // A row adds a mapping only when enableCheck and that row's own checkbox are both
                // selected. With rowCount 3 and rows 0 and 2 checked, the list ends with two
                // mappings.
                if (enableCheck.isSelected()) {
                    for (int i = 0; i < rowCount; i++) {
                        if (rowChecks[i].isSelected()) {
                            SegyImportSettings.HeaderMapping mapping = new SegyImportSettings.HeaderMapping();
                            mapping.fieldFormat = rowCombos[i].getSelectedIndex();
                            mapping.firstByte = Tools_Widget.extractInteger(rowFirstFields[i], 1, 1, 237);
                            mapping.lastByte = Tools_Widget.extractInteger(rowSecondFields[i], 1, -999999999, 999999999);
                            mapping.fieldWidth = Tools_Widget.extractInteger(rowThirdFields[i], 1, -999999999, 999999999);

                            settings.headerMappings.add(mapping);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while reading a row is only printed. Mappings already added stay in
                // the list, and the scalar settings below are still written.
                e.printStackTrace();
            }
            settings.useFlagA = countCheck.isSelected();
            settings.headerCount = Tools_Widget.extractInteger(countField, 2, 2, 50);
            settings.useFlagB = enableCheck.isSelected();
            // velocityField feeds maxOffset and ratioField feeds minOffset, whatever the field
            // names suggest.
            settings.maxOffset = (float)Tools_Widget.extractDouble(velocityField, 2000.0, 200.0, 10000.0);
            settings.minOffset = (float)Tools_Widget.extractDouble(ratioField, 4.0, 2.0, 8.0);
            settings.useFlagF = thresholdCheck.isSelected();
            settings.startTime = (float)Tools_Widget.extractDouble(thresholdMinField, 0.0, 0.0, 50000.0);
            settings.endTime = (float)Tools_Widget.extractDouble(thresholdMaxField, 20000.0, 0.0, 510000.0);
            settings.useFlagD = gateCheck.isSelected();
            // The value read from gateScaleField is halved before it is stored, so a read value of
            // 200 gives a minDepth of 100.
            settings.minDepth = 0.5f * (float)Tools_Widget.extractDouble(gateScaleField, 200.0, 40.0, 1000.0);
            // maxDepth comes from gateField, not from gateScaleField.
            settings.maxDepth = (float)Tools_Widget.extractDouble(gateField, 5000.0, 800.0, 10000.0);
            settings.useFlagE = outputCheck.isSelected();
            settings.velocityStep = (float)Tools_Widget.extractDouble(outputField, 100.0, 40.0, 1000.0);
            // outputPercentField feeds depthStep and outputField feeds velocityStep.
            settings.depthStep = (float) Tools_Widget.extractDouble(outputPercentField, 10.0, 1.0, 99.0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void onLeave() {

    }

    @Override
    public void handleGenericObjectListener(Object origin, Object id) {
        try {
            updateEnabledStates();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The page supplies no listener of its own.
     */
    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    /**
     * The page never blocks the wizard from moving on.
     */
    @Override
    public boolean isPageValid() {
        return true;
    }

    /**
     * Re-reads settings.velocityPath through updateEnabledStates, so the gate controls follow the
     * current path.
     */
    @Override
    public void refreshPage() {
        try {
            updateEnabledStates();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }


}
