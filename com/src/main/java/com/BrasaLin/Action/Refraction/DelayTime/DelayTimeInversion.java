/*
 * Runs an iterative delay-time refraction inversion over the trace table held by the model. Each
 * pass reads every row, scores its fit against the current source and receiver delays and
 * velocities, and adds weighted sums per source or receiver and layer. Both delay sets then solve
 * from those sums, pass layer by layer through the shared grid interpolator for smoothing, and
 * fold the result into running totals. A weight of (w/(w+misfit))² downweights poor fits, and w is
 * retuned from each pass's mean misfit. The model must be set before execute runs; on success the
 * validity flags are set and a history entry is saved.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.Hashtable;

public class DelayTimeInversion extends ActionBase
{
    /**
     * Settings read by execute; crosslineBins is recomputed there from maxOffset, so its
     * constructor value is only a placeholder.
     */
    public boolean inlineEnabled, useFixedDamping;
    public int crosslineBins;
    public double maxOffset, fixedDamping;
    public float maxDistance;
    // the delay-time model the inversion works on, set before it runs
    public DelayTimeModel model;
    public Hashtable<Integer, Boolean> rangeEnabled;
    public Hashtable<Integer, Double> rangeMin, rangeMax;

    /**
     * Sets defaults; the per-layer range tables get entries only for keys 1 to 9, all disabled
     * with bounds 11 and 111111.
     */
    public DelayTimeInversion()
    {
        this.inlineEnabled = true;
        this.crosslineBins = 1;
        this.maxOffset = 1000.0;
        this.maxDistance = 30.0f;
        this.useFixedDamping = false;
        this.fixedDamping = 200.0;

        this.rangeEnabled = new Hashtable<>();
        this.rangeMin = new Hashtable<>();
        this.rangeMax = new Hashtable<>();

        this.enabled = true;
        this.title = strings[8];
        this.visible = true;
        this.bufferSize = 512;
        this.modal = false;
        this.showProgress = true;

        for (int i = 1; i < 10; ++i) {
            rangeEnabled.put(i, false);
            rangeMin.put(i, 11.0);
            rangeMax.put(i, 111111.0);
        }
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try {
            RefractionHelper helper = RefractionHelper.getInstance();

            TraceTable_Huge traceTable = model.traceTable;
            // The pass count is clamped to 1..10, so a stored 0 gives 1 and 25 gives 10.
            int numIterations = Math.max(this.parameters.int_get(strings[1], 1), 1);
            numIterations = Math.min(numIterations, 10);

            boolean limitToHorizon = this.parameters.bool_get(strings[4], false);
            boolean ignoreSFileWeighting = this.parameters.bool_get(strings[5], false);
            this.parameters.bool_get(strings[9], false);

            // Adding 0.1 keeps the divisor nonzero for a zero bin size; with maxOffset 1000 and a
            // bin size of 25 this gives (int)(1000/25.1) = 39, then clamped to 1..300.
            crosslineBins = (int) (maxOffset / (.1 + model.grid.crosslineBinSize()));
            crosslineBins = Math.max(crosslineBins, 1);
            crosslineBins = Math.min(crosslineBins, 300);

            float maxSearchRadius = 20f;
            float minSearchRadius = 5f;
            float dRadius = (maxSearchRadius - minSearchRadius) / (1 - numIterations);
            float currentRadius = maxSearchRadius - dRadius;

            // nDone is never reset between passes, so progress runs from 0 to 100 percent across
            // all passes rather than per pass.
            double nTotal = (double) numIterations * (double) traceTable.rowCount();
            double nDone = 0.0;

            //
            //  Init for radius weighting
            //
            float w = 100.f;

            // Holds the last pass's mean misfit, which is what the history line reports.
            float residual = 0.f;

            model.receiverDelays.setWeighted(false);
            model.sourceDelays.setWeighted(false);

            for (int iteration = 1; iteration <= numIterations; ++iteration) {
                DelayTimeMethod.Type method = helper.getMethod();
                model.sourceDelays.setMethod(method);
                model.sourceDelays.setSettings(helper.getSettings());
                model.receiverDelays.setSettings(helper.getSettings());

                String msg = String.format(strings[0], iteration, numIterations);
                monitor.setMessage_Level1(msg);

                // Starting at 1e-10 keeps the mean misfit defined when no row passes the filter;
                // it then counts accepted rows, so totalResidual/totalWeight is their mean
                // absolute misfit.
                double totalWeight = 1.e-10;
                double totalResidual = 0.0;

                model.receiverDelays.setWeighted(false);
                model.sourceDelays.setWeighted(false);

                // Fixed damping overrides the adaptive w at the start of every pass, so the
                // retuning at the end of a pass has no effect in that mode.
                if (useFixedDamping)
                    w = (float) fixedDamping;

                //
                //  Main loop over data
                //
                for (long d = 0; d < traceTable.rowCount(); ++d) {
                    ++nDone;

                    float offset = traceTable.getFloat(d, model.offsetColumn);
                    float azm = traceTable.getFloat(d, model.azimuthColumn);
                    float t = traceTable.getFloat(d, model.timeColumn);
                    int fb = traceTable.getInt(d, model.layerColumn);

                    int ignoreSample = traceTable.getInt(d, model.ignoreColumn);

                    // Rows are used only when not flagged ignored, the layer is in 1..layerCount,
                    // and the time is in [1, 6000).
                    if (ignoreSample == 0 && fb >= 1 && fb <= model.layerCount && t < 6000 && t >= 1.0f) {
                        int LineNum = traceTable.getInt(d, model.sourceColumn);
                        int TRID = traceTable.getInt(d, model.receiverColumn);

                        float w10S = model.sourceDelays.getVelocity(fb, LineNum);
                        float w10R = model.receiverDelays.getVelocity(fb, TRID);
                        // The layer velocity is the mean of the source and receiver estimates for
                        // this layer.
                        float w10 = 0.5f * (w10S + w10R);

                        // Offset term: offset 1000 with mean velocity 2000 gives 1000*1000/2000 =
                        // 500.
                        float vCal = 1000.f * offset / w10;
                        float tauS = model.sourceDelays.getDelayTime(fb, LineNum, azm, limitToHorizon, ignoreSFileWeighting);
                        // Negative delay estimates are clamped to zero before use.
                        tauS = Math.max(tauS, 0.f);

                        float tauR = model.receiverDelays.getDelayTime(fb, TRID, azm, limitToHorizon, ignoreSFileWeighting);
                        tauR = Math.max(tauR, 0.f);

                        float tcorrS = model.sourceDelays.timeShift[LineNum][fb];
                        float tcorrR1 = model.sourceDelays.delayCorrection[LineNum][fb];
                        float tcorrR2 = model.receiverDelays.delayCorrection[TRID][fb];
                        // The stored time shift and both delay corrections are added to the
                        // observed time before any misfit is formed.
                        t = t + tcorrS + tcorrR1 + tcorrR2;

                        float abr = (float) Math.abs(t - tauR - tauS - vCal);

                        // With w 100 and misfit 20 the weight is (100/120)² ≈ 0.694; a misfit of 0
                        // gives 1.
                        float wght = w / (w + abr);
                        wght *= wght;

                        float delayResidual = t - tauS - tauR;

                        // Only rows whose delay residual exceeds 20 feed the sums, but every
                        // accepted row still counts toward the mean misfit below.
                        if (delayResidual > 20f) {
                            // For offset term 500 and delay residual 480, dg = 0.001*20 = 0.02.
                            float dg = 0.001f * (vCal - delayResidual);

                            // The same weighted moments in offset, plus raw misfit and a hit
                            // count, are added for source LineNum and for receiver TRID at layer
                            // fb.
                            model.sourceDelays.sumWeightedResidual[LineNum][fb] += wght * dg;
                            model.sourceDelays.sumWeightedOffsetResidual[LineNum][fb] += wght * offset * dg;
                            model.sourceDelays.sumWeightedOffsetSquared[LineNum][fb] += wght * offset * offset;
                            model.sourceDelays.sumWeightedOffset[LineNum][fb] += wght * offset;
                            model.sourceDelays.sumWeight[LineNum][fb] += wght;
                            model.sourceDelays.sumAbsResidual[LineNum][fb] += abr;
                            model.sourceDelays.count[LineNum][fb] += 1.f;

                            model.receiverDelays.sumWeightedResidual[TRID][fb] += wght * dg;
                            model.receiverDelays.sumWeightedOffsetResidual[TRID][fb] += wght * offset * dg;
                            model.receiverDelays.sumWeightedOffsetSquared[TRID][fb] += wght * offset * offset;
                            model.receiverDelays.sumWeightedOffset[TRID][fb] += wght * offset;
                            model.receiverDelays.sumWeight[TRID][fb] += wght;
                            model.receiverDelays.sumAbsResidual[TRID][fb] += abr;
                            model.receiverDelays.count[TRID][fb] += 1.f;
                        }
                        totalWeight += 1.f;
                        totalResidual += abr;
                    }

                    // Progress is reported every 50000 rows, including row 0.
                    if (d % 50000 == 0) {
                        msg = String.format(strings[6], d,
                                traceTable.rowCount(), (float) (totalResidual / totalWeight));
                        monitor.setMessage_Level2(msg);
                        monitor.setPercentDone(100.0 * nDone / nTotal);
                    }
                }

                // Solving must follow the full data loop so the sums are complete, and precede the
                // grid step that reads the solved values.
                model.sourceDelays.solve();
                model.receiverDelays.solve();

                for (int fb = 1; fb <= model.layerCount; ++fb) {
                    int xlineBins = crosslineBins;

                    GridInterpolator interpolator = model.grid;

                    // The grid is shared by all layers, so it is reset and cleared each time to
                    // keep one layer's values out of the next.
                    interpolator.reset();
                    interpolator.clear();

                    model.sourceDelays.fillGrid(interpolator, fb);
                    model.receiverDelays.fillGrid(interpolator, fb);

                    // For layer distance 300 and inline bin size 25 this gives 2+2*12 = 26
                    // smoothing bins, clamped to 4..40; otherwise crosslineBins is used.
                    if (inlineEnabled) {
                        xlineBins =
                            2 + 2 * (int) (model.layerDistance[fb] / interpolator.inlineBinSize());
                        xlineBins = Math.max(4, xlineBins);
                        xlineBins = Math.min(40, xlineBins);
                        interpolator.setMode(2);
                    }
                    else
                        interpolator.setMode(1);

                    // Per-layer range limits apply only when enabled for that layer.
                    if (rangeEnabled.get(fb)) {
                        double min = rangeMin.get(fb).doubleValue();
                        double max = rangeMax.get(fb).doubleValue();
                        interpolator.setRange((float) min, (float) max, PolygonUsage.NotUsed, null);
                    }

                    interpolator.setMaxDistance((double) maxDistance);

                    System.out.println(strings[3] + Integer.toString(xlineBins));
                    interpolator.setSmoothingBins(xlineBins);

                    model.sourceDelays.readGrid(interpolator, fb);
                    model.receiverDelays.readGrid(interpolator, fb);
                }

                // The next pass's damping is three times this pass's mean misfit, kept in 10..150:
                // a mean of 12 gives 36, 2 gives 10, and 80 gives 150.
                residual = (float) (totalResidual / totalWeight);
                w = 3.0f * residual;
                w = Math.max(w, 10.f);
                w = Math.min(w, 150.f);

                //
                //  Update running totals
                //
                model.sourceDelays.updateTotals();
                model.receiverDelays.updateTotals();
            }

            //
            //  Enable flags in Datasets
            //
            model.sourceDelays.delayValid = true;
            model.receiverDelays.delayValid = true;

            model.sourceDelays.velocityValid = true;
            model.receiverDelays.velocityValid = true;

            model.sourceDelays.correctionValid = true;
            model.receiverDelays.correctionValid = true;

            //
            //  Add completion message to History
            //
            History history = helper.getProject().getHistory();
            // Records completion with a time stamp and the final mean misfit, then saves the
            // history.
            history.addWithTime(strings[2]);
            history.add(String.format(strings[7], residual));
            history.save();
        } catch (Exception e) {
            // Failures are recorded, stored in errorMessage and hasError, and reported by
            // returning false.
            ExceptionMonitor.add(e);

            errorMessage = e.getMessage();
            hasError = true;
            return false;
        }
        return true;
    }

    /**
     * Ten texts used as the title, progress and history messages, and parameter keys, built once
     * by the static block.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0012';
        int position = -1;
        int key = 72;
        boolean secondBlock = false;
        // When the first block is empty, all ten entries are filled with empty text and the loop
        // is skipped.
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            // Each chunk is chunkLength characters starting just after the previous chunk's length
            // character.
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 110;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 39;
                        break;
                }
                // Each character is XORed with the key combined with one of seven masks chosen by
                // its index mod 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // The character after a chunk gives the length of the next one; the loop continues
            // while characters remain.
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // The end of the first block switches to the second with its own key and first length;
            // the end of the second stops the loop.
            if (secondBlock) {
                break;
            }
            // switch over to the second encoded block
            encoded = "";
            encodedLength = ""
                    .length();
            chunkLength = '%';
            position = -1;
            key = 64;
            secondBlock = true;
        }
        strings = decoded;
    }
}
