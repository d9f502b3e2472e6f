/*
 * Configures and runs an event-picking step on an ensemble. editorWidget builds a panel once, with
 * a threshold slider, a profile combo box and a run button. Slider and box edits go through
 * updateParameters into the shared parameters store and, when asked, are broadcast downstream,
 * while the button only broadcasts its own notice. work later reads a threshold and a profile name
 * from parameters, stops with a failure status unless the ensemble dictionary holds a required
 * entry, and passes them to EnsembleOps.pickEvents. The processed ensemble is then the worker's
 * single output.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.Profile;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PeakPickerWorker extends EnsembleWorker_Base
        implements IParameterWidgetListener, ActionListener, ItemListener {

    /**
     * The widget fields stay null until editorWidget first runs. updateParameters dereferences
     * slider and comboBox, so it depends on that call having happened.
     */
    protected SliderWidget slider;
    protected JComboBox<String> comboBox;
    protected JButton button;
    protected LinearLayoutWidget layout;
    /**
     * Set by work and returned as output 0. It is null until work has run, which makes outputValid
     * return false.
     */
    protected Ensemble ensemble = null;
    protected float[] floatValues = null;
    protected String title;

    /**
     * A table of labels, parameter keys, notices and messages, read by index throughout the class.
     */
    private static final String[] strings;

    // Decodes the string table
    static {
        // Builds the 22-slot pool behind strings; count advances one slot for each chunk that is
        // transformed and interned.
        String[] pool = new String[22];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\b';
        int pos = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(pool, ""); } else
        nextChunk:
        while (true) {
            int key = 15;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 32;
                            break;
                        case 1:
                            mask = 102;
                            break;
                        case 2:
                            mask = 14;
                            break;
                        case 3:
                            mask = 49;
                            break;
                        case 4:
                            mask = 54;
                            break;
                        case 5:
                            mask = 62;
                            break;
                        default:
                            mask = 46;
                            break;
                    }
                    // Each character is XORed with the current key combined with one of seven
                    // masks, chosen by its position modulo 7, so the mask pattern repeats every
                    // seven characters.
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                pool[count++] = new String(chars).intern();
                pos += chunkLength;
                // The character after each chunk gives the next chunk's length. When the first
                // block runs out, the loop moves to the second block with key 115, and stage 0
                // ends the loop once that block is exhausted.
                if (pos < encodedLength) {
                    chunkLength = encoded.charAt(pos);
                    if (stage != 0)
                        continue nextChunk;
                } else if (stage == 0) {
                    break nextChunk;
                } else {
                    // Switch to the second encoded block
                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '*';
                    pos = -1;
                }
                key = 115;
                pos++;
                chunk = encoded.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        strings = pool;
    }

    /**
     * Sets the descriptive metadata inherited from EnsembleWorker_Base. Exceptions are recorded
     * with ExceptionMonitor rather than thrown, so construction continues.
     */
    public PeakPickerWorker() {
        title = strings[17];
        try {
            editable = true;
            category = strings[13];
            subCategory = strings[14];
            description = strings[3];
            visible = true;
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    @Override
    public String uniqueID() {
        return strings[5];
    }

    // IParameterWidgetListener
    @Override
    public void handleParameterWidgetChanged(Object sourceObject) {
        try {
            updateParameters(
                    true); // Store the slider value and broadcast the change.
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // Returns early before the panel exists, because updateParameters would otherwise read
            // the null slider and comboBox.
            if (layout == null)
                return;
            // Copy the widget values into the parameters without broadcasting.
            updateParameters(false);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    public boolean hasEditorWidget() {
        return true;
    }

    /**
     * Builds the panel once and caches it in layout, so later calls return the same component.
     * Failures are logged and then rethrown to the caller.
     */
    public JComponent editorWidget() throws Exception {
        RefractionHelper[] h;
        h = PickerWorker3.getHelpers();
        try {
            if (layout == null) {
                RefractionHelper helper = RefractionHelper.getInstance();
                // Whether the helper is enabled decides the button caption further down.
                final boolean enable_Run = helper.isEnabled();
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                int cs_row = 0;
                {
                    JLabel lab = new JLabel(strings[8]);
                    lab.setBorder(BorderFactory.createRaisedBevelBorder());
                    layout.addComponent(lab, 0);
                }

                {
                    // The slider starts at the stored threshold, or 0.0 when none is stored,
                    // within a range of -200 to +200.
                    final double default_threshold = +0.0;
                    final String default_profileType = Profile.Peak.name();
                    final int default_radius = 0;
                    String profileTypeString = parameters.string_get(strings[16], default_profileType);
                    final double threshold = parameters.double_get(strings[11], default_threshold);
                    slider = new SliderWidget(this, null, strings[1],
                            default_radius, threshold, -200.0, +200.0);
                    slider.setRangeLocked(false);
                    Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
                    layout.addComponent(slider, 0);

                    comboBox = new JComboBox<>();
                    comboBox.addItem(Profile.Peak.name());
                    comboBox.addItem(Profile.Trough.name());
                    comboBox.addItem(Profile.NoEvent.name());
                    // Maps the stored profile name, compared ignoring case, to a combo index. For
                    // example, a stored "trough" selects index 1 when a helper array is available.
                    // A name matching neither Peak nor Trough falls through to index 2, NoEvent.
                    selectProfile:
                    {
                        if (profileTypeString.equalsIgnoreCase(Profile.Peak.name())) {
                            comboBox.setSelectedIndex(0);
                            if (h != null)
                                break selectProfile;
                        }
                        if (profileTypeString.equalsIgnoreCase(Profile.Trough.name())) {
                            comboBox.setSelectedIndex(1);
                            if (h != null)
                                break selectProfile;
                        }
                        comboBox.setSelectedIndex(2);
                    }
                    // The listener is attached only after the initial selection, so restoring the
                    // stored value does not fire itemStateChanged and rebroadcast it.
                    comboBox.addItemListener(this);

                    GridLayoutWidget gl = layout.createGridLayoutWidget(3, 0);
                    gl.addSimple(cs_row++, new JLabel(strings[16]), comboBox);
                }
                layout.createGapLabel(20);
                String captionString = "";
                // Caption strings[19] is used only when the helper is enabled and a helper array
                // exists; every other case gets strings[20].
                if (enable_Run) {
                    captionString = strings[19];
                    if (h == null) {
                        captionString = strings[20];
                    }
                } else captionString = strings[20];
                // The button registers this object as its ActionListener, and actionPerformed
                // tells it apart by event source.
                button = layout.createButton(captionString, this, 0);
                layout.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
            }
            return layout;
        } catch (Exception x) {
            ExceptionMonitor.add(x);
            throw x;
        }
    }

    public void resetState() {

    }

    /**
     * Writes the threshold under strings[11] and the profile name under strings[16]. Exceptions,
     * including those from widgets not yet built, are logged and swallowed.
     */
    protected void updateParameters(boolean doNotifyDownstream) {
        try {
            // Transfer to parameter list
            parameters.double_put(strings[11], slider.getDoubleValue());
            // Store the selected profile name as a string
            parameters.string_put(strings[16],
                    (String) comboBox.getSelectedItem());
            // Only user-driven changes broadcast; getParametersFromWidget passes false so the
            // values are synced silently.
            if (doNotifyDownstream)
                broadcast(this, strings[2]);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Joins a fixed prefix with the value stored under strings[7]. On failure it returns ""
     * instead of propagating the exception.
     */
    public String getColumnName() {
        try {
            return new StringBuilder().append(strings[18])
                    .append(parameters.string_get(strings[7], "")).toString();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
            return "";
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        try {
            updateParameters(true);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            // The run button only sends its notice and skips updateParameters. Any other action
            // source stores and broadcasts the current values.
            if (button == evt.getSource()) {
                broadcast(this, strings[9]);
                return;
            }
            updateParameters(true);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Reports failure through success and statusMessage rather than throwing. Exceptions from
     * picking are logged, and their message becomes the status.
     */
    protected void work(Ensemble ensemble) throws Exception {
        RefractionHelper[] h;
        h = PickerWorker3.getHelpers();
        try {
            RefractionHelper helper = RefractionHelper.getInstance();
            helper.isEnabled();
            // The ensemble is stored before the gate check, so output 0 reports valid even when
            // the gate rejects the ensemble.
            this.ensemble = ensemble;
            // Reads the threshold and the profile name, defaulting to 0.0 and Peak when they are
            // absent.
            final double threshold = parameters.double_get(strings[12], 0.0);
            String s = parameters.string_get(strings[4], Profile.Peak.name());
            if (this.ensemble.dictionary().containsEntry(strings[10],
                    strings[0]) == false) {
                // This is a gate!
                success = false;
                statusMessage = strings[21];
                return;
            }
            // Peak is the default, and a name matching Trough or NoEvent, ignoring case, overrides
            // it; for example, "noevent" yields NoEvent. When a helper array is present, a Trough
            // match skips the NoEvent check.
            Profile profileType = Profile.Peak;
            selectProfile:
            {
                if (s.equalsIgnoreCase(Profile.Trough.name())) {
                    profileType = Profile.Trough;
                    if (h != null)
                        break selectProfile;
                }
                if (s.equalsIgnoreCase(Profile.NoEvent.name()))
                    profileType = Profile.NoEvent;
            }
            // The threshold is narrowed to float before it is passed to pickEvents together with
            // the ensemble.
            EnsembleOps.pickEvents(ensemble, profileType, (float) threshold);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
            success = false;
            statusMessage = x.getMessage();
            return;
        }
    }

    @Override
    public int outputCount() {
        return 1;
    }

    @Override
    public boolean outputValid(int outputTerminalIndex) throws Exception {
        try {
            // Only terminal 0 exists, matching outputCount; any other index is reported as
            // invalid.
            switch (outputTerminalIndex) {
                case 0:
                    return ensemble != null;
                default:
                    break;
            }
            return false;
        } catch (Exception x) {
            throw x;
        }
    }

    @Override
    public String outputName(int outputTerminalIndex) throws Exception {

        switch (outputTerminalIndex) {
            case 0:
                return strings[15];
            default:
                break;
        }
        // Indices other than 0 get the fallback name in strings[6].
        return strings[6];
    }

    @Override
    public Ensemble output(int outputTerminalIndex) throws Exception {

        // Returns the ensemble from the last work call for terminal 0, and null for any other
        // index.
        switch (outputTerminalIndex) {
            case 0:
                return ensemble;
            default:
                break;
        }
        return null;
    }

    @Override
    public void reloadEditorWidgetFromParams() {
    }
}
