/*
 * A wizard page that lets the user choose which column and shot drive the delay-time settings, and
 * shows a status line for that choice. populateItems fills the combo with one leading entry
 * followed by three entries per shot, and preselects the entry matching columnName. Every
 * selection change goes through updateLabel, which first runs applySelection to write the flags,
 * shotIndex and label into the shared DelayTimeSettings, then picks the status text from those
 * flags. The updating flag mutes item events while the combo is being refilled. Call setColumnName
 * before populateItems for the preselection to apply.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class DelayTimeSelectWidget extends LinearLayoutWidget implements ItemListener, WizardPage {

    /**
     * Shared settings object that applySelection overwrites on every label update.
     */
    protected DelayTimeSettings model;

    protected JComboBox<String> modeCombo = new JComboBox<String>();
    /**
     * Starts true so item events fired while the constructor builds and fills the combo are
     * ignored until populateItems clears it.
     */
    protected boolean updating = true;
    protected JLabel statusLabel = new JLabel();
    /**
     * Kept non-null by setColumnName, so the equalsIgnoreCase matching in populateItems cannot
     * throw.
     */
    protected String columnName = "";


    public DelayTimeSelectWidget(DelayTimeSettings delayTimeSettings_) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try {
            model = delayTimeSettings_;

            this.createGapLabel(10);

            // The combo sits in a horizontal row with its caption, and the status label goes on
            // its own line below.
            LinearLayoutWidget selectWidget = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
            selectWidget.addComponent(new JLabel(decodedStrings[8]), 0);
            selectWidget.addComponent(modeCombo, 10);
            modeCombo.addItemListener(this);
            this.createGapLabel(10);
            addComponent(statusLabel, 0);
            // Filling the list here also writes an initial selection into the model through
            // updateLabel.
            populateItems();
            modeCombo.addItemListener(this);
            addStretch(10);
            updateLabel();
        } catch (Exception _ex) {
            ExceptionMonitor.add(_ex);
        }
    }

    @Override
    public void populateItems() {
        // When helpers are present, only shot 1's three entries are added, and selection is not
        // matched against columnName.
        RefractionHelper[] refractHelpers = DelayTimeWizard.getHelpers();
        try {
            updating = true;
            modeCombo.removeAllItems();
            // The leading entry, index 0, maps to the shot-less velocity case in applySelection.
            modeCombo.addItem(decodedStrings[7]);
            modeCombo.setSelectedIndex(0);

            // If the first velocity column is absent, the combo keeps only the leading entry.
            if (FileUtils.hasColumn(Pecos.getColNameVel(0), true, true)) {
                int n;
                for (n = 1; n <= model.shotCount; ++n) {
                    modeCombo.addItem(String.format(decodedStrings[9], n));
                    modeCombo.addItem(String.format(decodedStrings[6], n));
                    modeCombo.addItem(String.format(decodedStrings[0], n));
                    if (refractHelpers != null) {
                        ++n;
                        break;
                    }
                }

                if (refractHelpers == null) {
                    for (n = 1; n <= model.shotCount; ++n) {
                        if (columnName.equalsIgnoreCase(Pecos.getColNameVel(n))) {
                            // The layout is 1 + 3*(shot-1) + kind, so shot 2's elevation column
                            // selects index 5. When several columns match, the last match wins.
                            modeCombo.setSelectedIndex(1 + 3 * (n - 1));
                        }
                        if (columnName.equalsIgnoreCase(Pecos.getColNameElev(n))) {
                            modeCombo.setSelectedIndex(2 + 3 * (n - 1));
                        }
                        if (columnName.equalsIgnoreCase(Pecos.getColNameDT(n))) {
                            modeCombo.setSelectedIndex(3 + 3 * (n - 1));
                        }
                    }
                } else if (n <= model.shotCount) {
                    // the updating flag stays set in this case
                    updateLabel();
                    return;
                }
            }
            updating = false;
            updateLabel();

        } catch (Exception _ex) {
            ExceptionMonitor.add(_ex);
        }
    }

    protected void updateLabel() {
        RefractionHelper[] refractHelpers = DelayTimeWizard.getHelpers();
        try {
            // Runs before the text is chosen so the flags reflect the current combo selection.
            applySelection();
            String t = decodedStrings[5];
            // The later checks override the earlier ones, so velocity takes precedence over delay
            // time, and delay time over elevation.
            if (model.hasElevation) t = decodedStrings[1];
            if (model.hasDelayTime) t = decodedStrings[2];
            if (model.hasVelocity) {
                if (model.shotIndex < 1) t = decodedStrings[3];
                else {
                    t = decodedStrings[4];
                    if (refractHelpers != null) t = decodedStrings[3];
                }
            }
            statusLabel.setText(t);
        } catch (Exception _ex) {
            ExceptionMonitor.add(_ex);
        }
    }

    public void setColumnName(String columnName_) {
        try {
            columnName = columnName_;
            if (columnName == null) columnName = "";
        } catch (Exception _ex) {
            ExceptionMonitor.add(_ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            // Skips the events that removeAllItems, addItem and setSelectedIndex fire during
            // populateItems.
            if (updating) return;
            updateLabel();
        } catch (Exception _ex) {
            ExceptionMonitor.add(_ex);
        }
    }

    @Override
    public GenericObjectListener getListener() {
        // The page exposes no listener to the wizard.
        return null;
    }

    @Override
    public boolean isComplete() {
        // Any selection, including the leading entry, counts as a finished page.
        return true;
    }

    /**
     * Propagate the settings of the form back into the data model.
     */
    @Override
    public void applySelection() {
        RefractionHelper[] refractHelpers = DelayTimeWizard.getHelpers();
        try {
            model.selectedLabel = (String) modeCombo.getSelectedItem();
            model.hasDelayTime = false;
            model.hasVelocity = false;
            model.hasElevation = false;

            // Index 0 or -1 (an empty combo) skips the decoding and falls through to velocity with
            // shotIndex 0.
            int comboIndex = modeCombo.getSelectedIndex();
            if (comboIndex >= 1) {
                comboIndex--;
                // Example: index 5 gives comboIndex 4, so 4 % 3 = 1 sets elevation and shotIndex =
                // 1 + 4/3 = 2.
                model.hasVelocity = ((comboIndex % 3) == 0);
                model.hasElevation = ((comboIndex % 3) == 1);
                model.hasDelayTime = ((comboIndex % 3) == 2);
                model.shotIndex = 1 + comboIndex / 3;
                // With helpers present, the decoded kind flags stay set, but velocity is also
                // forced on and shotIndex is reset to 0.
                if (refractHelpers == null) return;
            }
            model.hasVelocity = true;
            model.shotIndex = 0;
        } catch (Exception _ex) {
            ExceptionMonitor.add(_ex);
        }
    }

    @Override
    public void cleanup() {
    }

    private static final String[] decodedStrings;

    // Decodes the length-prefixed, XOR-masked string table.
    static {
        // Ten slots, indexed directly by the label and format lookups above.
        String[] strings = new String[10];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0018';
        int pos = -1;
        int key = 102;
        boolean secondPart = false;
        // With no packed data, every slot gets an empty string instead of staying null.
        if (data.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
        while (true) {
            pos++;
            // pos starts at -1 and later points at the next chunk's length character, so the
            // pre-increment skips to the first character of the chunk.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 71;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 18;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                // The mask repeats every seven characters and is combined with the current part's
                // key.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            // The character right after each chunk gives the next chunk's length. Running past the
            // end switches to the second part, or stops once the second part is done.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0010';
            pos = -1;
            key = 17;
            secondPart = true;
        }
        decodedStrings = strings;
    }
}
