/*
 * Smooths seismic ensembles by replacing each trace with the average of its nearby traces,
 * optionally weighted by noise level and a header QC value and aligned by cross-correlation. work
 * splits the input ensemble into groups by an integer header and sorts each group. For groups of
 * five or more traces it runs computeWeights, which fills one TraceState per trace with a weight,
 * an interpolator and a resampled window, and then stackTraces, which reads those states to build
 * and write back each averaged trace. traceStates is shared by the two methods, so computeWeights
 * must run on a group before stackTraces does. A three-tab Swing editor reads the parameters, and
 * every widget change saves them and broadcasts an update.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class StackingWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {

    /**
     * Run on the whole group in computeWeights, only when the QC flag is set, before the QC header
     * entry is looked up.
     */
    com.BrasaLin.Ensemble.Worker.QC.SpikeFrequencyWorker qcWorker = new com.BrasaLin.Ensemble.Worker.QC.SpikeFrequencyWorker();
    /**
     * Supplies the per-trace noise estimate that feeds the noise-based scale in computeWeights.
     */
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();

    // Per-trace weighting and interpolation state.
    protected class TraceState {
        /**
         * Set true only for traces longer than 10 samples that pass traceOkay; stackTraces skips
         * neighbours that are not active.
         */
        public boolean active = false;
        public float sampleInterval;
        public float firstSample;
        public float noiseLevel;
        public float scale;
        /**
         * headerWeight comes from the QC header value, and weight is the product of whichever of
         * headerWeight and scale the flags enable. Both are reset to 1 on every pass.
         */
        public float headerWeight = 1.0f;
        public float weight = 1.0f;
        /**
         * Each state keeps its own interpolator, which is prepared from the weighted copy of its
         * trace.
         */
        public CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
        /**
         * Holds numSamples values taken at sampleStep spacing from -halfWindow to +halfWindow. The
         * array is reallocated only when that count changes.
         */
        public float[] samples;

        private static boolean ready;
        public static void setReady(boolean readyIn) {
            ready = readyIn;
        }
        public static boolean isReady() {
            return ready;
        }
        public static boolean isNotReady() {
            return !isReady();
        }

        static {
            if (isNotReady()) {}
            else {
                setReady(true);
            }
        }

        protected TraceState() {
            boolean notReady = isNotReady();
            while (RefractionHelper.current() != null) {
                setReady(!notReady);
                break;
            }
        }
    }

    /**
     * Indexed by trace position within the group being processed. The list is only ever added to,
     * so it grows to the largest group seen, and entries past the current group's size keep state
     * from earlier groups.
     */
    protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>();
    /**
     * Set to the ensemble passed to work and returned as output 0; while it is null, outputValid
     * reports false.
     */
    protected Ensemble stackEnsemble = null;
    protected float[] stackBuffer = null;

    protected JTabbedPane tabs;
    protected JTextField upperLimitField;
    protected JTextField lowerLimitField;
    protected JCheckBox optionCheckBox;
    protected JComboBox<String> countCombo;
    protected JCheckBox enableCheckBox;
    protected JTextField smoothingField;
    protected JTextField thresholdField;
    protected JCheckBox correctCheckBox;

    /**
     * Spacing used when filling TraceState.samples. halfWindow and maxShift are overwritten from
     * the parameters at the start of each work call.
     */
    protected float sampleStep = 4.0f;
    protected float halfWindow = 200.0f;
    protected float maxShift = 60.0f;
    protected boolean shiftEnabled = false;
    /**
     * Scratch copy of the current trace; it is enlarged whenever a trace is at least as long as
     * the buffer.
     */
    protected float[] workBuffer = new float[20];

    /**
     * Exceptions are recorded rather than thrown, so construction still finishes with whatever
     * fields were set before the failure.
     */
    public StackingWorker() {
        while (true) {
            try {
                this.enabled = true;
                this.title = strings[35];
                this.category = strings[1];
                this.description = strings[9];
                this.visible = true;
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
            break;
        }
    }

    @Override
    public String uniqueID() {
        String s = strings[32];
        return s;
    }

    public void handleParameterWidgetChanged(Object sender) {
        while (true) {
            try {
                saveParameters(true);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
            break;
        }
    }

    @Override
    public void getParametersFromWidget() {
        while (true) {
            try {
                // Stops early when the editor has not been built, because saveParameters reads
                // widget fields that would still be null.
                if (tabs == null) break;
                saveParameters(false);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
            break;
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            // The tabs are built once. Later calls return the same component, and
            // reloadEditorWidgetFromParams is empty, so the widgets show the parameter values from
            // the first build only.
            if (tabs == null) {
                tabs = new JTabbedPane();
                RefractionHelper helper = RefractionHelper.instance();
                helper.prepare();
                LinearLayoutWidget page;
                LinearLayoutWidget outer;
                JLabel heading;
                LinearLayoutWidget sec;

                outer = LinearLayoutWidget.vert(0, null);
                heading = new JLabel(strings[0]);
                heading.setForeground(Color.blue);
                heading.setBorder(BorderFactory.createRaisedBevelBorder());
                outer.addComponent(heading, 0);
                sec = outer.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[5], 0);
                {
                    int desiredStackTraces = params.int_get(strings[13], 3);
                    // Maps an odd count to a combo index: 3 gives 0, 5 gives 1, and 21 gives 9.
                    int defaultSelection = desiredStackTraces / 2 - 1;
                    countCombo = new JComboBox<String>();

                    // Adds ten entries for the counts 3, 5, …, 21, which is 1 + 2 × ccount for
                    // ccount from 1 to 10.
                    for (int ccount = 1; ccount < 11; ccount++) {
                        String s = String.format(strings[36], 1 + ccount * 2, ccount);

                        countCombo.addItem(s);
                    }

                    countCombo.setSelectedIndex(defaultSelection);
                    countCombo.addItemListener(this);
                    sec.addComponent(countCombo, 0);
                }

                outer.addStretch(10);
                tabs.addTab(strings[22], outer);

                page = LinearLayoutWidget.vert(0, null);
                sec = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[26], 0);
                {
                    double stackCut = params.double_get(strings[44], 0.03);
                    // Clamped to 0.01..1 before display, so a stored 5.0 appears as 1.0.
                    stackCut = Math.max(0.01, stackCut);
                    stackCut = Math.min(1.0, stackCut);

                    int stackWindow = params.int_get(strings[33], 20);
                    // Clamped to 5..500 before display, so a stored 2 appears as 5.
                    stackWindow = Math.max(5, stackWindow);
                    stackWindow = Math.min(500, stackWindow);

                    thresholdField = new JTextField(Double.toString(stackCut));
                    thresholdField.addActionListener(this);
                    smoothingField = new JTextField(Integer.toString(stackWindow));
                    smoothingField.addActionListener(this);

                    enableCheckBox = new JCheckBox(strings[7]);
                    enableCheckBox.addActionListener(this);
                    enableCheckBox.setSelected(params.bool_get(strings[16], false));
                    sec.addComponent(enableCheckBox, 0);
                    sec.createGapLabel(10);
                    sec.addComponent(new JLabel(strings[20]), 0);
                    sec.addComponent(smoothingField, 0);
                    sec.createGapLabel(10);
                    sec.addComponent(new JLabel(strings[31]), 0);
                    sec.addComponent(thresholdField, 0);

                    sec = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[14], 0);
                    correctCheckBox = new JCheckBox(strings[11]);
                    correctCheckBox.addActionListener(this);
                    correctCheckBox.setSelected(params.bool_get(strings[40], false));
                    sec.addComponent(correctCheckBox, 0);
                }

                page.addStretch(10);
                tabs.addTab(strings[16], page);

                page = LinearLayoutWidget.vert(0, null);
                {
                    // Lower limit defaults to 60 and upper limit to 300 when the parameters are
                    // absent.
                    double parVal = params.double_get(strings[46], 60.0f);
                    double parVal2 = params.double_get(strings[30], 300.0f);

                    lowerLimitField = new JTextField(Double.toString(parVal));
                    lowerLimitField.addActionListener(this);
                    upperLimitField = new JTextField(Double.toString(parVal2));
                    upperLimitField.addActionListener(this);

                    heading = new JLabel(strings[6]);
                    heading.setForeground(Color.red);
                    heading.setBorder(BorderFactory.createRaisedBevelBorder());
                    page.addComponent(heading, 0);

                    optionCheckBox = new JCheckBox(strings[17]);
                    optionCheckBox.addActionListener(this);
                    optionCheckBox.setSelected(params.bool_get(strings[18], false));
                    page.addComponent(optionCheckBox, 0);
                    GridLayoutWidget grid = page.createGridLayoutWidget(3, 0);
                    grid.addSimple(0, new JLabel(strings[39]), upperLimitField);
                    grid.addSimple(1, new JLabel(strings[29]), lowerLimitField);
                }
                page.addStretch(10);
                tabs.addTab(strings[10], page);

                Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // Rethrown after being recorded, so the caller still sees the failure.
            throw e;
        }

        return tabs;
    }

    protected void saveParameters(boolean sendUpdate) {
        while (true) {
            try {
                {
                    // Inverse of the mapping in editorWidget: index 0 stores 3 and index 9 stores
                    // 21.
                    int ccount = 3 + 2 * countCombo.getSelectedIndex();
                    params.int_put(strings[13], ccount);
                }

                {
                    boolean enable = enableCheckBox.isSelected();
                    params.bool_put(strings[16], enable);
                }

                {
                    double parVal = Tools_Widget.extractDouble(thresholdField, 0.03, 0.01, 1.0);
                    params.double_put(strings[44], parVal);
                }

                {
                    int parVal = Tools_Widget.extractInteger(smoothingField, 20, 10, 1000);
                    params.int_put(strings[33], parVal);
                }

                {
                    boolean par = correctCheckBox.isSelected();
                    params.bool_put(strings[40], par);
                }

                {
                    double parVal = Tools_Widget.extractDouble(upperLimitField, 300.0f, 50.0f, 500.0f);
                    params.double_put(strings[30], parVal);
                }
                {
                    double parVal = Tools_Widget.extractDouble(lowerLimitField, 50.0f, 20.0f, 500.0f);
                    params.double_put(strings[46], parVal);
                }
                {
                    boolean par = optionCheckBox.isSelected();
                    params.bool_put(strings[18], par);
                }
                // With sendUpdate false, as from getParametersFromWidget, the parameters are
                // stored without a broadcast.
                if (!sendUpdate) break;
                broadcast(this, strings[24]);
                break;
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
            break;
        }
    }

    @Override
    public String getColumnName() {
        while (true) {
            try {
                // Any failure while reading the suffix parameter makes the method return an empty
                // name instead of throwing.
                return strings[25] + params.string_get(strings[15], "");
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
            return "";
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    @Override
    public void itemStateChanged(ItemEvent ievt) {
        while (true) {
            try {
                saveParameters(true);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
            break;
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        while (true) {
            try {
                saveParameters(true);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
            break;
        }
    }

    // Returns the lag within +/- maxShift that maximizes the cross-correlation of the two traces.
    protected float findBestLag(TraceState state1, TraceState state2) {
        boolean z = TraceState.isReady();
        try {
            // If either interpolator has no prepared input, no shift is applied.
            if (state1.interpolator.inputValid() == false) {
                return 0;
            }
            if (state2.interpolator.inputValid() == false) {
                return 0;
            }
            // Because the best sum starts at 0, only a positive correlation sum can replace it,
            // and lag 0 is returned when every sum is zero or negative. The strict comparison
            // keeps the earliest, most negative lag on ties.
            float bestCoeff = 0;
            float bestCoeffLag = 0;

            // Tries whole-unit lags applied to the second trace only. With maxShift 50 that is 101
            // lags from -50 to 50.
            for (float lag = -maxShift; lag <= maxShift; lag += 1) {
                float coeffDif = 0;

                // The window advances by a fixed 4 units, not by sampleStep. With halfWindow 300
                // this sums 150 products per lag, for coordinates -300 to 296.
                for (float coord = -halfWindow; coord < halfWindow; coord += 4) {
                    float value1 = state1.interpolator.interpolate(coord);
                    float value2 = state2.interpolator.interpolate(coord + lag);
                    coeffDif += value1 * value2;
                    if (!z) continue;
                    break;
                }

                if (coeffDif > bestCoeff) {
                    bestCoeff = coeffDif;
                    bestCoeffLag = lag;
                }

                if (z) break;
            }

            return bestCoeffLag;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0;
        }
    }

    protected void checkTraces(Ensemble inputEnsemble) {
        boolean z = TraceState.isNotReady();
        try {
            for (int itrace = 0; itrace < inputEnsemble.traceCount(); itrace++) {
                EnsembleTrace trace = inputEnsemble.trace(itrace);
                TraceState state = traceStates.get(itrace);
                if (z) continue;
                if (z) break;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // Computes noise-based and header-based weights for each trace and prepares its interpolator.
    protected void computeWeights(Ensemble inputEnsemble) {
        boolean z = TraceState.isReady();
        try {
            // qcIndex is read only when this flag is true, so its initial value is never used as a
            // header index.
            boolean hasQCInfo = params.bool_get(strings[23], false);
            int qcIndex = -9999;
            if (hasQCInfo) {
                qcWorker.performWork(inputEnsemble);
                qcIndex = inputEnsemble.dictionary().getEntryIndex(strings[3], strings[42]);
            }

            boolean wantSTA_LTA = params.bool_get(strings[19], false);
            // The threshold is added to the noise level in the denominator, so the scale stays
            // finite when the noise is zero. At the minimum threshold of 0.01 the scale is at most
            // 10000.
            double threshold = params.double_get(strings[21], 0.03);
            threshold = Math.max(0.01, threshold);
            threshold = Math.min(1.0, threshold);

            int windowSize = params.int_get(strings[8], 20);
            windowSize = Math.max(5, windowSize);
            windowSize = Math.min(500, windowSize);

            // With halfWindow 300 and sampleStep 4 this is 1 + 2 × 75 = 151 samples.
            int numSamples = 1 + 2 * (int) (halfWindow / sampleStep);

            while (true) {
                {
                    // Grows the state list until there is one entry per trace in this group.
                    while (traceStates.size() < inputEnsemble.traceCount()) {
                        traceStates.add(new TraceState());
                        if (z) break;
                    }

                    if (z) break;
                }
                for (int itrace = 0; itrace < inputEnsemble.traceCount(); itrace++) {
                    EnsembleTrace trace = inputEnsemble.trace(itrace);
                    TraceState state = traceStates.get(itrace);
                    FloatArrayWrapper wrap = trace.data();

                    {
                        // Every field is reset on each pass so a trace does not inherit the weight
                        // or activity of the trace that held this index in an earlier group.
                        state.active = false;
                        state.sampleInterval = wrap.getSampleInterval();
                        state.firstSample = wrap.getFirstSampleCoord_WithShifts();
                        state.noiseLevel = 1.0f;
                        state.scale = 1.0f;
                        state.headerWeight = 1.0f;
                        state.weight = 1.0f;

                        if (z) break;
                        if (state.samples == null) {
                            state.samples = new float[numSamples];
                        }
                        else if (state.samples.length != numSamples) {
                            state.samples = new float[numSamples];
                        }
                    }

                    // Runs as a single-pass block. A trace of 10 or fewer samples, or one failing
                    // traceOkay, stays inactive with weight 1, and its interpolator is not
                    // prepared again.
                    while (wrap.length() > 10) {
                        if (trace.traceOkay() == false) {
                            break;
                        }
                        state.active = true;

                        {
                            if ((workBuffer.length <= wrap.length())) {
                                // Enlarges the buffer to the trace length plus 100 whenever it is
                                // not strictly longer than the trace.
                                int size = 100 + wrap.length();
                                workBuffer = new float[size];
                            }
                            wrap.copyToArray(workBuffer);
                        }

                        {
                            // The noise estimate is scaled by 100. For example, an estimate of
                            // 0.0097 gives a noiseLevel of 0.97, and with a threshold of 0.03 the
                            // scale is 100 / 1.0 = 100.
                            state.noiseLevel = 100 * renormalizer.computeNoiseLevel(workBuffer, windowSize);
                            state.scale = 100 / ((float) threshold + state.noiseLevel);

                            if (hasQCInfo) {
                                float ftemp = trace.header().getFloat(qcIndex);
                                // Weight falls with the square of the header value: a value of 0
                                // gives 10000, and a value of 1 gives about 0.9999.
                                state.headerWeight = 1.0f / (0.0001f + ftemp * ftemp);
                                state.weight *= state.headerWeight;
                            }

                            if (wantSTA_LTA) {
                                state.weight *= state.scale;
                            }
                        }

                        // Scales the whole buffer, including any entries past the current trace's
                        // length.
                        for (int i = 0; i < workBuffer.length; i++) {
                            workBuffer[i] *= state.weight;
                            if (z) break;
                            if (z) break;
                        }

                        // The interpolator receives the weighted data, so stackTraces averages
                        // weighted values rather than raw amplitudes.
                        state.interpolator.prepareInput(workBuffer, state.firstSample, state.sampleInterval);
                        {
                            for (int isamp = 0; isamp < numSamples; isamp++) {
                                // Index 0 maps to -halfWindow, and index numSamples-1 maps to
                                // +halfWindow.
                                float coord = -halfWindow + isamp * sampleStep;
                                state.samples[isamp] = state.interpolator.interpolate(coord);
                                if (z) break;
                                if (z) break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // Replaces each trace with the average of its active neighbours, optionally lag-corrected.
    protected void stackTraces(Ensemble inputEnsemble) {
        boolean z = TraceState.isReady();
        try {
            float[] stackBuffer = null;
            int stackCount;
            {
                int desiredStackTraces = params.int_get(strings[2], 3);
                // Converts the desired odd count into a half-width clamped to 1..10: 3 gives 1, 21
                // gives 10, and 1 gives 0, which is raised to 1.
                stackCount = desiredStackTraces / 2;
                stackCount = Math.max(1, stackCount);
                stackCount = Math.min(10, stackCount);
                stackBuffer = new float[10];
            }

            for (int itrace = 0; itrace < inputEnsemble.traceCount(); itrace++) {
                TraceState state = traceStates.get(itrace);
                EnsembleTrace itrace_ns2 = inputEnsemble.trace(itrace);
                FloatArrayWrapper itrace_ns = itrace_ns2.data();

                while (true) {
                    if (z) break;
                    // A trace whose interpolator was never prepared keeps its original samples.
                    if (state.interpolator.inputValid() == false) {
                        break;
                    }
                    if (itrace_ns.length() <= 10) {
                        break;
                    }
                    // The buffer is sized to this trace's length so that insertArray writes back
                    // exactly one value per sample.
                    if (stackBuffer.length != itrace_ns.length()) {
                        stackBuffer = new float[itrace_ns.length()];
                    }

                    for (int isamp = 0; isamp < stackBuffer.length; isamp++) {
                        stackBuffer[isamp] = 0.0f;
                        if (z) break;
                        if (z) break;
                    }

                    float firstSample = itrace_ns.getFirstSampleCoord_WithShifts();
                    float sampleInterval = itrace_ns.getSampleInterval();
                    int stackCoin = 0;
                    // The range includes the trace itself and is cut at the group edges. With a
                    // half-width of 1, trace 0 uses traces 0 and 1, while an interior trace uses
                    // three.
                    for (int jtrace = itrace - stackCount; jtrace <= itrace + stackCount; jtrace++) {
                        if (z) break;
                        if (jtrace < 0) {
                            continue;
                        }
                        if (jtrace >= inputEnsemble.traceCount()) {
                            continue;
                        }
                        TraceState stState = traceStates.get(jtrace);
                        if (stState.active == false) {
                            continue;
                        }
                        if (stState.interpolator.inputValid() == false) {
                            continue;
                        }
                        stackCoin++;

                        float shift = 0;
                        // The lag is found separately for each neighbour against the target trace;
                        // the target paired with itself is searched too.
                        if (shiftEnabled) {
                            shift = findBestLag(state, stState);
                        }

                        // Every neighbour is sampled at the target trace's own coordinates, so
                        // neighbours with a different start or interval are resampled onto the
                        // target's grid.
                        float coord = firstSample;

                        for (int isamp = 0; isamp < stackBuffer.length; isamp++) {
                            float value = stState.interpolator.interpolate(coord + shift);
                            stackBuffer[isamp] += value;
                            coord += sampleInterval;
                            if (z) break;
                            if (z) break;
                        }

                        if (z) break;
                    }

                    // With fewer than two contributing traces the target trace is left unchanged.
                    if (stackCoin < 2) {
                        break;
                    }
                    {
                        // Turns the sum into a mean: with three contributors each summed sample is
                        // multiplied by 1/3.
                        float normal = 1.0f / stackCoin;
                        for (int isamp = 0; isamp < stackBuffer.length; isamp++) {
                            stackBuffer[isamp] *= normal;
                            if (z) break;
                            if (z) break;
                        }
                    }

                    itrace_ns.insertArray(stackBuffer, stackBuffer.length);
                    break;
                }

                if (z) {
                }
                else continue;
                if (z) break;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void work(Ensemble inputEnsemble) throws Exception {
        boolean z = TraceState.isReady();
        try {
            stackEnsemble = inputEnsemble;

            {
                int desiredStackTraces = params.int_get(strings[13], 3);
                shiftEnabled = params.bool_get(strings[45], false);
                halfWindow = (float) params.double_get(strings[27], 300.0f);
                maxShift = (float) params.double_get(strings[37], 50.0f);
            }

            // Splits the ensemble into groups that share an integer header value; each group is
            // stacked independently.
            EnsembleGroupManager manager = new EnsembleGroupManager();
            manager.setParentEnsemble(stackEnsemble);
            manager.prepareGroupsBasedOnInteger(strings[34], strings[4]);

            for (int i = 0; i < manager.groups.size(); i++) {
                Ensemble subset = ((EnsembleGroupManager.GroupInfo) manager.groups.get(i)).ensemble;

                // The sort order decides which traces count as neighbours in stackTraces.
                subset.sortInt(0, strings[28], strings[38], strings[28], strings[43]);
                if (z) break;

                // Groups with fewer than five traces are left as they are.
                if (subset.traceCount() >= 5) {
                    computeWeights(subset);
                    stackTraces(subset);
                }
                if (z) break;
            }

        } catch (Exception e) {
            // computeWeights and stackTraces record their own exceptions, so only failures in
            // grouping, sorting or parameter reads reach here and mark the work as failed.
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        while (true) {
          {
            if (index != 0) break;
            // Only index 0 exists, and it is valid once work has stored an ensemble.
            if (stackEnsemble != null) {
                return true;
            }
          }
          break;
        }
        return false;
    }

    public String outputName(int index) throws Exception {
        while (true) {
            {
                // Index 0 has its own name; every other index falls through to a second entry.
                if (index != 0) break;
                return strings[41];
            }
        }
        return strings[12];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        while (true) {
            {
                // Returns the ensemble given to work, so the output is the same ensemble object
                // the input refers to.
                if (index != 0) break;
                return stackEnsemble;
            }
        }
        return null;
    }

    /**
     * Shared lookup table for every label, parameter key and header name used above, filled once
     * by the static initializer.
     */
    private static final String[] strings;

    // Decodes the packed string table: two segments of length-prefixed, XOR-masked entries.
    static {
        // Holds 47 entries. Each entry's characters are XORed with the segment key combined with a
        // mask that cycles through seven values by character position.
        String[] decoded = new String[47];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 'r';
        int pos = -1;
        int key = 34;
        boolean secondPart = false;

        // When the packed text is empty, decoding is skipped and every slot is filled, so no entry
        // is left null.
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            pos++;
            // The loop-top increment steps past the length character, so this reads exactly
            // chunkLength characters after it.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            // The character just after each entry gives the length of the next entry, until the
            // end of the segment is reached.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // The second segment restarts with its own key, initial length and position; decoding
            // stops when that segment is finished.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\t';
            pos = -1;
            key = 12;
            secondPart = true;
        }
        strings = decoded;
    }

}
