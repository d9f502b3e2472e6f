/*
 * Builds a wizard page that edits an ImportSettings object and writes the page's values back into
 * it when the wizard calls saveSettings. The constructor stacks three titled panels of check
 * boxes, text fields and a small table of header rows. Five of the check boxes report to
 * actionPerformed, which, like onRefresh, runs updateEnabledStates. That method enables or clears
 * dependent controls from the current selections and the settings mode, then refills every row
 * combo box with header names read through fillComboBox. All label and title text is looked up by
 * index in the static strings table.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

public class EchoSettingsWizardPage extends LinearLayoutWidget implements WizardPage,ActionListener,GenericObjectListener.Listener {
    protected ImportSettings settings;
    protected JCheckBox enableBox;
    protected JTextField leftField;
    protected JTextField rightField;
    protected JCheckBox checkA;
    protected JTextField valueA;
    protected JTextField unitsA;
    protected JCheckBox checkB;
    protected JTextField valueB;
    protected JCheckBox checkC;
    protected JTextField fieldC;
    protected JTextField fieldD;
    protected JCheckBox checkD;
    protected JTextField fieldE;
    protected JTextField fieldF;
    /**
     * Parallel per-row arrays, all of length rowCount and indexed by table row. They stay null
     * until createFirstPanel allocates them, so updateEnabledStates and saveSettings depend on
     * that panel having been built.
     */
    protected JCheckBox[] rowChecks;
    protected JComboBox[] rowCombos;
    protected JTextField[] rowMinFields;
    protected JTextField[] rowMaxFields;
    protected GridLayoutWidget tableLayout;
    /**
     * Fixed at 3 in the constructor before any panel is built, because createFirstPanel sizes the
     * row arrays and the table from it.
     */
    protected int rowCount;

    public EchoSettingsWizardPage(ImportSettings importSettings) {
        super(Direction.Vertical,3,null);
        this.enableBox = new JCheckBox(strings[21]);
        this.leftField = new JTextField(strings[7]);
        this.rightField = new JTextField("");
        this.checkA = new JCheckBox(strings[0]);
        this.valueA = new JTextField("");
        this.unitsA = new JTextField(strings[10]);
        this.checkB = new JCheckBox(strings[1]);
        this.valueB = new JTextField("");
        this.checkC = new JCheckBox(strings[29]);
        this.fieldC = new JTextField(strings[32]);
        this.fieldD = new JTextField(strings[28]);
        this.checkD = new JCheckBox(strings[9]);
        this.fieldE = new JTextField(strings[27]);
        this.fieldF = new JTextField(strings[2]);
        this.rowCount = 3;
        try {
            this.settings = importSettings;
            // Panels are added top to bottom in the order first, third, second, so the checkD
            // group ends up below the checkC group. The stretch added afterwards follows all
            // three.
            JComponent widget = this.createFirstPanel();
            this.addComponent(widget, 0);
            widget = this.createThirdPanel();
            this.addComponent(widget, 0);
            widget = this.createSecondPanel();
            this.addComponent(widget, 0);
            this.addStretch(10);
        } catch (Exception exception) {
            com.SoldeBex.Shared.ExceptionMonitor.add(exception);
        }
    }

    /**
     * Ignores both arguments and only resynchronises the controls, which is why actionPerformed
     * can pass nulls.
     */
    public void handleGenericObjectListener(Object source, Object eventData) {
        try {
            this.updateEnabledStates();
        } catch (Exception exception) {
            com.SoldeBex.Shared.ExceptionMonitor.add(exception);
        }
    }

    /**
     * Recomputes which controls are usable from enableBox, checkA to checkD and settings.mode. Any
     * exception, for example from a null mode, is handed to ExceptionMonitor and the remaining
     * updates are skipped.
     */
    protected void updateEnabledStates() {
        try {
            boolean modeMatches = this.settings.mode.equalsIgnoreCase(strings[16]);
            boolean isEnabled = this.enableBox.isSelected();

            int n;
            for(n = 0; n < this.rowCount; ++n) {
                this.rowChecks[n].setEnabled(this.enableBox.isSelected());
                this.rowCombos[n].setEnabled(this.enableBox.isSelected());
                this.rowMinFields[n].setEnabled(this.enableBox.isSelected());
                this.rowMaxFields[n].setEnabled(this.enableBox.isSelected());
            }

            this.leftField.setEnabled(this.enableBox.isSelected());
            this.rightField.setEnabled(this.enableBox.isSelected());
            // valueB follows checkB alone and, unlike the other fields, is not gated by enableBox.
            this.valueB.setEnabled(this.checkB.isSelected());
            this.valueA.setEnabled(this.checkA.isSelected() && this.enableBox.isSelected());
            this.unitsA.setEnabled(this.checkA.isSelected() && this.enableBox.isSelected());
            // checkC is usable only when the mode matches strings[16] ignoring case and enableBox
            // is ticked. Otherwise it is also unticked, so the fieldC and fieldD checks below turn
            // those fields off as well.
            if (!modeMatches || !isEnabled) {
                this.checkC.setSelected(false);
                this.checkC.setEnabled(false);
            } else {
                this.checkC.setEnabled(true);
            }

            this.fieldC.setEnabled(modeMatches && this.checkC.isSelected());
            this.fieldD.setEnabled(modeMatches && this.checkC.isSelected());
            this.checkD.setEnabled(isEnabled);
            // Unticking checkD whenever enableBox is off means fieldE and fieldF below are
            // disabled too.
            if (!isEnabled) {
                this.checkD.setSelected(false);
            }

            this.fieldF.setEnabled(this.checkD.isSelected());
            this.fieldE.setEnabled(this.checkD.isSelected());
            ArrayList<float[]> floats = new ArrayList<>();

            for(n = 0; n < floats.size(); ++n) {
                float[] f = floats.get(n);
            }

            // Every call reloads all row combos. fillComboBox keeps each combo's current choice
            // when that name is still present, so repeated check-box clicks do not reset the rows.
            for(n = 0; n < this.rowCount; ++n) {
                this.fillComboBox(this.rowCombos[n]);
            }
        } catch (Exception exception) {
            com.SoldeBex.Shared.ExceptionMonitor.add(exception);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            this.handleGenericObjectListener(null, null);
        } catch (Exception exception) {
            com.SoldeBex.Shared.ExceptionMonitor.add(exception);
        }
    }

    /**
     * Builds the checkD group. The fields and checkD start disabled, matching what
     * updateEnabledStates produces while enableBox is unticked.
     */
    protected JComponent createSecondPanel() {
        try {
            JLabel label = new JLabel(strings[3]);
            label.setForeground(Color.red);
            LinearLayoutWidget panel = LinearLayoutWidget.vert(3, strings[22]);
            panel.addComponent(label, 0);
            panel.addComponent(this.checkD, 0);
            panel.addHorzPair(new JLabel(strings[17]), 0, this.fieldE, 10);
            panel.addHorzPair(new JLabel(strings[19]), 0, this.fieldF, 10);
            this.fieldE.setEnabled(false);
            this.fieldF.setEnabled(false);
            this.checkD.addActionListener(this);
            this.checkD.setEnabled(false);
            return panel;
        } catch (Exception exception) {
            com.SoldeBex.Shared.ExceptionMonitor.add(exception);
            return null;
        }
    }

    /**
     * Builds the checkC group with its info text. checkC starts disabled because it is only turned
     * on by updateEnabledStates once the mode and enableBox both allow it.
     */
    protected JComponent createThirdPanel() {
        try {
            JLabel label = new JLabel(strings[33]);
            label.setForeground(Color.red);
            LinearLayoutWidget panel = LinearLayoutWidget.vert(3, strings[20]);
            String infoText = strings[30];
            panel.addComponent(label, 0);
            panel.addComponent(new JLabel(infoText), 0);
            panel.addComponent(this.checkC, 0);
            panel.addHorzPair(new JLabel(strings[13]), 0, this.fieldC, 10);
            panel.addHorzPair(new JLabel(strings[14]), 0, this.fieldD, 10);
            this.fieldC.setEnabled(false);
            this.fieldD.setEnabled(false);
            this.checkC.addActionListener(this);
            this.checkC.setEnabled(false);
            return panel;
        } catch (Exception exception) {
            com.SoldeBex.Shared.ExceptionMonitor.add(exception);
            return null;
        }
    }

    /**
     * Builds the main panel: enableBox, a grid of offset and option fields, and the header table.
     * Fields that depend on enableBox or checkA start disabled, while valueB copies checkB's
     * current state.
     */
    protected JComponent createFirstPanel() {
        try {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(3, strings[18]);
            panel.addComponent(new JLabel(strings[25]), 0);
            panel.addComponent(this.enableBox, 0);
            GridLayoutWidget grid = panel.createGridLayoutWidget(0, 0);
            int row = 0;
            grid.addSimple(row++, new JLabel(strings[11]), this.leftField);
            grid.addSimple(row++, new JLabel(strings[6]), this.rightField);
            // A blank label fills the label slot of the grid row that holds checkA. The same is
            // done for checkB below.
            grid.addSimple(row++, new JLabel(" "), this.checkA);
            grid.addSimple(row++, new JLabel(strings[8]), this.valueA);
            grid.addSimple(row++, new JLabel(strings[15]), this.unitsA);
            grid.addSimple(row++, new JLabel(" "), this.checkB);
            grid.addSimple(row++, new JLabel(strings[5]), this.valueB);
            this.valueB.setEnabled(this.checkB.isSelected());
            this.leftField.setEnabled(false);
            this.rightField.setEnabled(false);
            this.valueA.setEnabled(false);
            this.unitsA.setEnabled(false);
            this.checkB.addActionListener(this);
            this.enableBox.addActionListener(this);
            this.checkA.addActionListener(this);
            this.rowChecks = new JCheckBox[this.rowCount];
            this.rowCombos = new JComboBox[this.rowCount];
            this.rowMinFields = new JTextField[this.rowCount];
            this.rowMaxFields = new JTextField[this.rowCount];
            // The header table's first row holds column titles, so data rows occupy table rows 1
            // to rowCount.
            this.tableLayout = panel.createGridLayoutWidget(0, strings[24], 0);
            int tableRow = 0;
            this.tableLayout.addSimple(tableRow++, new JLabel(""), new JLabel(strings[23]), new JLabel(strings[4]), new JLabel(strings[12]), 1, 2, 2, 2);

            for(int r = 0; r < this.rowCount; ++r) {
                this.rowChecks[r] = new JCheckBox(strings[31]);
                this.rowCombos[r] = new JComboBox();
                this.rowMinFields[r] = new JTextField("");
                this.rowMaxFields[r] = new JTextField("");
                this.tableLayout.addSimple(tableRow++, this.rowChecks[r], this.rowCombos[r], this.rowMinFields[r], this.rowMaxFields[r], 0, 2, 2, 2);
            }

            // Every row control starts with enableBox's state. Row checks have no action listener,
            // so only updateEnabledStates changes them later.
            for(int r = 0; r < this.rowCount; ++r) {
                this.rowChecks[r].setEnabled(this.enableBox.isSelected());
                this.rowCombos[r].setEnabled(this.enableBox.isSelected());
                this.rowMinFields[r].setEnabled(this.enableBox.isSelected());
                this.rowMaxFields[r].setEnabled(this.enableBox.isSelected());
            }

            return panel;
        } catch (Exception exception) {
            com.SoldeBex.Shared.ExceptionMonitor.add(exception);
            return null;
        }
    }

    /**
     * Reloads one combo with the sorted header names of settings.segy and restores its previous
     * choice where possible. If segy is null, the combo is left empty.
     */
    void fillComboBox(JComboBox comboBox) {
        try {
            Object previousSelection = comboBox.getSelectedItem();
            comboBox.removeAllItems();
            if (this.settings.segy != null) {
                // The header names are read between openPecosRAF and the closePecosRAF call at the
                // end of this block.
                this.settings.segy.openPecosRAF();
                int fileCount = this.settings.segy.getHeaderNames().getCount();
                ArrayList<String> arrayList = new ArrayList<>();

                for(int i = 0; i < fileCount; ++i) {
                    String fileName = this.settings.segy.getHeaderNames().getName(i);
                    arrayList.add(fileName);
                }

                // Sorting uses String natural order, so uppercase letters sort first; for example
                // b, A, c becomes A, b, c.
                Collections.sort(arrayList);
                fileCount = arrayList.size();
                int matchingIndex = -1;

                int j;
                for(j = 0; j < fileCount; ++j) {
                    String fileName = arrayList.get(j);
                    // One name equal to strings[26], ignoring case, is left out of the list.
                    boolean isSkipped = fileName.equalsIgnoreCase(strings[26]);
                    if (!isSkipped) {
                        comboBox.addItem(fileName);
                    }
                }

                if (previousSelection != null) {
                    j = comboBox.getItemCount();

                    for(int i = 0; i < j; ++i) {
                        String name = comboBox.getItemAt(i).toString();
                        // Matching is exact and case-sensitive against the old selection. With
                        // duplicate names the last match wins; for example, if the old choice was
                        // b and the items are A, b, c, then matchingIndex is 1.
                        boolean isMatch = name.equals(previousSelection);
                        if (isMatch) {
                            matchingIndex = i;
                        }
                    }
                }

                // When the old choice is gone, the first item is selected, so a non-empty combo
                // always has a selection afterwards.
                if (comboBox.getItemCount() > 0) {
                    if (matchingIndex >= 0) {
                        comboBox.setSelectedIndex(matchingIndex);
                    } else {
                        comboBox.setSelectedIndex(0);
                    }
                }

                this.settings.segy.closePecosRAF();
            }
        } catch (Exception exception) {
            com.SoldeBex.Shared.ExceptionMonitor.add(exception);
        }

    }

    @Override
    public void onClose() {
    }

    /**
     * The page supplies no listener and always reports itself valid, so the wizard never blocks on
     * this page.
     */
    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public boolean isPageValid() {
        return true;
    }

    /**
     * Copies every control into the settings. The header mapping list is rebuilt from scratch on
     * each call, so rows unticked since the last save are dropped.
     */
    @Override
    public void saveSettings() {
        try {
            // The inner try isolates the row mappings. If a ticked row's combo has no selection,
            // toString throws, the remaining rows are skipped, and the scalar settings below are
            // still saved.
            try {
                this.settings.headerMappings.clear();
                if (this.enableBox.isSelected()) {
                    for(int i = 0; i < this.rowCount; ++i) {
                        if (this.rowChecks[i].isSelected()) {
                            SegyImportSettings.HeaderMapping hm = new SegyImportSettings.HeaderMapping();
                            hm.description = this.rowCombos[i].getSelectedItem().toString();
                            // The row's first number field is stored as lastByte and the second as
                            // fieldWidth.
                            hm.lastByte = Tools_Widget.extractInteger(this.rowMinFields[i], 1, -999999999, 999999999);
                            hm.fieldWidth = Tools_Widget.extractInteger(this.rowMaxFields[i], 1, -999999999, 999999999);
                            this.settings.headerMappings.add(hm);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Each flag is copied straight from its check box. useFlagA comes from checkB and
            // useFlagF from checkA, and the values are read whether or not their fields are
            // enabled.
            this.settings.useFlagA = this.checkB.isSelected();
            this.settings.headerCount = Tools_Widget.extractInteger(this.valueB, 2, 2, 50);
            this.settings.useFlagB = this.enableBox.isSelected();
            // leftField feeds maxOffset and rightField feeds minOffset.
            this.settings.maxOffset = (float)Tools_Widget.extractDouble(this.leftField, 2000.0, 200.0, 10000.0);
            this.settings.minOffset = (float)Tools_Widget.extractDouble(this.rightField, 4.0, 2.0, 8.0);
            this.settings.useFlagF = this.checkA.isSelected();
            this.settings.startTime = (float)Tools_Widget.extractDouble(this.valueA, 0.0, 0.0, 50000.0);
            this.settings.endTime = (float)Tools_Widget.extractDouble(this.unitsA, 20000.0, 0.0, 510000.0);
            this.settings.useFlagD = this.checkC.isSelected();
            // The fieldD value is halved before it is stored; for example, 200 typed in the field
            // is saved as a minDepth of 100.
            this.settings.minDepth = 0.5F * (float)Tools_Widget.extractDouble(this.fieldD, 200.0, 40.0, 1000.0);
            this.settings.maxDepth = (float)Tools_Widget.extractDouble(this.fieldC, 5000.0, 800.0, 10000.0);
            this.settings.useFlagE = this.checkD.isSelected();
            this.settings.velocityStep = (float)Tools_Widget.extractDouble(this.fieldE, 100.0, 40.0, 1000.0);
            this.settings.depthStep = (float)Tools_Widget.extractDouble(this.fieldF, 10.0, 1.0, 99.0);
        } catch (Exception exception) {
            com.SoldeBex.Shared.ExceptionMonitor.add(exception);
        }

    }

    @Override
    public void onRefresh() {
        try {
            this.updateEnabledStates();
        } catch (Exception exception) {
            com.SoldeBex.Shared.ExceptionMonitor.add(exception);
        }

    }

    /**
     * Holds the page's 34 UI texts, filled once by the static block below and indexed from 0 to 33
     * throughout the class.
     */
    private static final String[] strings;

    // Decodes the XOR-encoded string table: two packed sources, each made of length-prefixed chunks.
    static {
        String[] decoded = new String[34];
        int writeIndex = 0;
        String source = "";
        int sourceLength = "".length();
        // Sets the first chunk's length directly. Every later chunk length is the character that
        // follows the previous chunk.
        int chunkLength = 24;
        int index = -1;
        int key = 15;
        boolean secondSource = false;

        if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            // Starting index at -1 makes the first chunk begin at position 0, and each later
            // increment steps past the length character.
            ++index;
            char[] characters = source.substring(index, index + chunkLength).toCharArray();

            for (int pos = 0; pos < characters.length; ++pos) {
                int mix;
                // The mask cycles through seven constants by position in the chunk and is combined
                // with the current pass's key. XOR with the same value reverses itself.
                switch (pos % 7) {
                    case 0:
                        mix = 19;
                        break;
                    case 1:
                        mix = 40;
                        break;
                    case 2:
                        mix = 12;
                        break;
                    case 3:
                        mix = 16;
                        break;
                    case 4:
                        mix = 46;
                        break;
                    case 5:
                        mix = 70;
                        break;
                    default:
                        mix = 30;
                        break;
                }

                characters[pos] = (char) (characters[pos] ^ (key ^ mix));
            }

            // Each decoded chunk fills the next slot in order, so the order of chunks in the
            // sources fixes the strings indexes.
            decoded[writeIndex++] = new String(characters).intern();
            index += chunkLength;
            if (index < sourceLength) {
                chunkLength = source.charAt(index);
                continue;
            }

            // After the second source is used up, decoding stops. Otherwise the loop switches to
            // the second source with its own first length and key.
            if (secondSource) {
                break;
            }

            source = "";
            sourceLength = "".length();
            chunkLength = 4;
            index = -1;
            key = 116;
            secondSource = true;
        }

        strings = decoded;
    }
}
