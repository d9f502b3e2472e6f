package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class TraceStacker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {

    protected ArrayList<TraceState> traceStates = new ArrayList<>();
    protected Ensemble ensemble = null;  // This is the output ensemble
    protected float[] outputSamples = null;

    protected LinearLayoutWidget editorLayout;
    protected JComboBox<String> stackCountCombo;
    protected JCheckBox optionCheck;
    protected JTextField limitField;

    protected class TraceState {

        public boolean active = false;

        public float sampleInterval;
        public float firstSampleCoord;
        public float amplitudeScale;

        public float weight;        // Noise weight
        public float normalizer;
        public float gain;
        public CubicTraceInterpolator interpolator;

        protected TraceState() {
            boolean trace = Settings.current.isTraceMode();
            normalizer = 1;

            gain = 1;

            interpolator = new CubicTraceInterpolator();
            if (trace) {
                RefractionHelper.log("");
            }
        }
    }

    protected float[] workBuffer = new float[20];

    private static final String[] STRINGS;

    // Decodes the string table: two sources, each a run of length-prefixed chunks
    static {
        String[] table = new String[23];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        boolean lastSource = false;
        if (source.isEmpty()) { java.util.Arrays.fill(table, ""); } else
        while (true) {
            int key = lastSource ? 93 : 71;
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 32;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            if ((position += chunkLength) < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastSource) {
                break;
            }
            source = "";
            sourceLength = "".length();
            chunkLength = '\u000b';
            position = -1;
            lastSource = true;
        }
        STRINGS = table;
    }

    public TraceStacker() {
        try {
            editable = true;
            displayName = STRINGS[10];
            category = STRINGS[2];
            description = STRINGS[22];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * A static string identifier for this specific worker type.
     *
     * @return a string ID
     */
    @Override
    public String uniqueID() {
        return STRINGS[18];
    }

    public void handleParameterWidgetChanged(Object sender) {  // From IParameterWidgetListener
        try {
            this.saveParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public JComponent editorWidget() throws Exception {

        boolean d = Settings.current.isDebugMode();

        try {

            if (editorLayout == null) {

                // Build the editor widget
                editorLayout = LinearLayoutWidget.vert(0, null);

                RefractionHelper helper = RefractionHelper.getInstance();
                helper.initialize();

                // Combo for the stack size
                GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);
                int row = 0;

                grid.createLabel(STRINGS[12], row, 0);
                int size = params.int_get(STRINGS[3], 7);
                int mFrame = size / 2 - 1;
                stackCountCombo = new JComboBox<>();
                buildOptions:
                {
                    for (int n = 1; n < 11; n++) {
                        String s = String.format(STRINGS[13], 1 + 2 * n, n);
                        stackCountCombo.addItem(s);
                        if (!d) {
                            break buildOptions;
                        }
                    }
                    stackCountCombo.setSelectedIndex(mFrame);
                    stackCountCombo.addItemListener(this);
                    grid.addComponent(stackCountCombo, row++, 1);


                    // Option checkbox
                    optionCheck = new JCheckBox(STRINGS[7]);
                    optionCheck.addActionListener(this);
                    optionCheck.setSelected(params.bool_get(STRINGS[14], true));
                    grid.addComponent(optionCheck, row++, 1);


                    // Limit label
                    grid.createLabel(STRINGS[15], row, 0);
                }

                // Limit field
                double maxDist = params.double_get(STRINGS[5], 300);
                maxDist = Math.max(50, maxDist);
                maxDist = Math.min(2000, maxDist);
                String s = Double.toString(maxDist);
                limitField = new JTextField(s);
                limitField.addActionListener(this);
                grid.addComponent(limitField, row++, 1);


                // Full stretch
                editorLayout.addStretch(10);
            }


            return editorLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Read the parameters from the editor widget and store them.
     */
    protected void saveParameters(boolean generate) {

        try {

            // Get the size
            final int mFrame = 3 + 2 * stackCountCombo.getSelectedIndex();
            params.int_put(STRINGS[3], mFrame);

            // Get the option checkbox
            boolean b = optionCheck.isSelected();
            params.bool_put(STRINGS[14], b);

            // Get the limit
            double maxDist = Tools_Widget.extractDouble(limitField, 300, 50, 2000);

            params.double_put(STRINGS[5], maxDist);
            if (generate) {
                this.broadcast(this, STRINGS[4]);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        try {
            this.saveParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            this.saveParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    protected void work(Ensemble lastEnsemble) throws Exception {

        boolean t = Settings.current.isTraceMode();

        try {

            ensemble = lastEnsemble;  // Set final result now

            // Separate the ensemble into groups, and process each group separately
            EnsembleGroupManager manager = new EnsembleGroupManager();
            manager.setParentEnsemble(ensemble);
            manager.prepareGroupsBasedOnInteger(STRINGS[0], STRINGS[1]);

            // Process each group separately
            for (int i = 0; i < manager.groups.size(); i++) {

                Ensemble group = manager.groups.get(i).ensemble;

                try {
                    // First sort the group according to the sort key
                    group.sortInt(0, STRINGS[19], STRINGS[16], STRINGS[19], STRINGS[17]);

                    if (t) {
                        return;
                    }
                    if (group.traceCount() >= 5) {
                        this.prepareTraceStates(group);
                        this.smoothTraces(group);
                    }
                } catch (Exception e) {
                    throw wrapException(e);
                }
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    protected void smoothTraces(Ensemble group) {

        final boolean t = Settings.current.isDebugMode();

        try {

            int mFrame = params.int_get(STRINGS[9], 3);
            mFrame /= 2;
            mFrame = Math.max(1, mFrame);
            mFrame = Math.min(10, mFrame);

            // Smooth traces in space
            float[] buffer = new float[10];

            for (int i = 0; i < group.traceCount(); i++) {

                final TraceState state = traceStates.get(i);
                final FloatArrayWrapper samples = group.trace(i).data();

                if (!t) {
                    return;
                }
                if (!state.interpolator.inputValid() || samples.length() <= 10) {
                    continue;
                }
                if (buffer.length != samples.length()) {
                    buffer = new float[samples.length()];
                }
                for (int n = 0; n < buffer.length; n++) {
                    buffer[n] = 0;
                }

                float firstCoord = samples.getFirstSampleCoord_WithShifts();
                float interval = samples.getSampleInterval();
                int used = 0;
                for (int n = i - mFrame; n <= i + mFrame; n++) {
                    if (n < 0 || n >= group.traceCount()) {
                        continue;
                    }
                    TraceState neighbour = traceStates.get(n);
                    if (!neighbour.active || !neighbour.interpolator.inputValid()) {
                        continue;
                    }
                    used++;
                    float shift = 0.0F;
                    float coord = firstCoord;
                    for (int k = 0; k < buffer.length; k++) {
                        float value = neighbour.interpolator.interpolate(coord + shift);
                        buffer[k] += value;
                        coord += interval;
                    }
                }

                // Average only when at least two traces contributed
                if (used >= 2) {
                    float scale = 1.0F / used;
                    for (int k = 0; k < buffer.length; k++) {
                        buffer[k] *= scale;
                    }
                    samples.insertArray(buffer, buffer.length);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void prepareTraceStates(Ensemble group) {

        boolean t = Settings.current.isDebugMode();

        try {

            boolean useInvNoise = params.bool_get(STRINGS[8], false);

            double mFrame = params.double_get(STRINGS[21], 0.03);
            mFrame = Math.max(0.01, mFrame);
            mFrame = Math.min(1.0, mFrame);
            double noiseWindow = params.double_get(STRINGS[20], 300);


            // Create enough states
            while (traceStates.size() < group.traceCount()) {
                traceStates.add(new TraceState());
                if (!t) {
                    return;
                }
            }

            for (int i = 0; i < group.traceCount(); i++) {

                final EnsembleTrace trace = group.trace(i);
                final TraceState state = traceStates.get(i);
                final FloatArrayWrapper samples = trace.data();

                state.active = false;
                state.sampleInterval = samples.getSampleInterval();
                state.firstSampleCoord = samples.getFirstSampleCoord_WithShifts();
                state.amplitudeScale = 1;
                state.weight = 1;
                state.normalizer = 1;
                state.gain = 1;
                if (!t) {
                    return;
                }

                // Ignore short traces and traces marked as dead in the incoming ensemble
                if (samples.length() <= 10 || !trace.traceOkay()) {
                    continue;
                }
                state.active = true;
                if (workBuffer.length <= samples.length()) {
                    workBuffer = new float[100 + samples.length()];
                }

                // Copy the samples to our work buffer
                samples.copyToArray(workBuffer);

                // Inverse-noise weighting
                if (useInvNoise) {
                    int noiseSamples = (int) (noiseWindow / state.sampleInterval);
                    float noise = samples.noise(noiseSamples);
                    float inverse = 1 / (0.1f + noise);
                    state.weight = inverse * inverse;
                    state.gain *= state.weight;
                }

                for (int n = 0; n < workBuffer.length; n++) {
                    workBuffer[n] = workBuffer[n] * state.gain;
                }

                // Feed the scaled samples to the interpolator
                state.interpolator.prepareInput(workBuffer, state.firstSampleCoord, state.sampleInterval);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int i) throws Exception {
        try {
            if (i != 0) {
                return false;
            }
            return ensemble != null;
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    public String outputName(int i) throws Exception {
        try {
            if (i == 0) {
                return STRINGS[6];
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        return STRINGS[11];
    }

    @Override
    public Ensemble output(int i) throws Exception {
        try {
            if (i == 0) {
                return ensemble;
            }
            return null;
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null) {
                return;
            }
            this.saveParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    public void reloadEditorWidgetFromParams() {
        // Nothing to do here.
    }

    /**
     * Whether this worker has an editor widget.
     *
     * @return always true
     */
    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    private static Exception wrapException(Exception e) {
        return e;
    }
}
