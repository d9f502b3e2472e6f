/*
 * Estimates how far a shot or receiver position must move so that its picked delay times agree
 * with the travel times predicted from a straight-line offset. computeDelayTimes is the entry
 * point: it loads coordinates, delay times and up to ten delay terms into each trace's
 * GeometryError, then runs the shot or receiver solver, or both. Each solver loops up to six
 * times: it averages delay terms (computeAverageStatics), turns each trace's remaining time misfit
 * into an x/y shift (computeGeometryErrors), then moves the working coordinates by the mean shift.
 * The final displacement can then be written to the helper's parameters and to the shot or
 * receiver table.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A lazily created single instance; its scratch arrays and header indexes are reused between
 * calls.
 */
public class DelayTimeCalculator
{
    /**
     * Stays null until the first getInstance call.
     */
    protected static DelayTimeCalculator instance;
    /**
     * Scratch sums for the ten delay slots, one per value of GeometryError.i; reset at the start
     * of every computeAverageStatics call.
     */
    protected double [] weightedDelaySums = new double [10];
    protected double [] weightSums = new double [10];
    /**
     * Residual size that halves a trace's weight in computeAverageStatics: a misfit of 50 gives
     * weight 1/(1+1) = 0.5.
     */
    protected float     scaleFactor = 50f;
    /**
     * Header column positions, refreshed by findIndexes at the start of each computeDelayTimes
     * call, so the other methods depend on that call having run first.
     */
    protected com.BrasaLin.Ensemble.HeaderIndexes headerKeys = new com.BrasaLin.Ensemble.HeaderIndexes();
    /**
     * Fourteen names filled once by the static block; indexes 0 to 13 are used as dictionary,
     * parameter and table column names.
     */
    private static final String [] strings;

    // Decodes the packed table of header and parameter names in two passes.
    static
    {
        String [] decoded = new String [14];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first record; after it, each record's length is taken from the character
        // that follows the previous record.
        char partLength = '\f';
        int position = -1;
        int key = 117;
        boolean secondPart = false;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            position++;
            // Position is advanced past the length character before slicing, which is why it
            // starts at -1.
            char [] chars = packed.substring(position, position + partLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                // The mask cycles with period seven over the record's characters and is combined
                // with the pass key.
                switch (k % 7)
                {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 75;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            // Interning makes equal names share one String instance.
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength)
            {
                partLength = packed.charAt(position);
                continue;
            }
            // The loop stops only after the second packed source has also been used up.
            if (secondPart) break;
            // Switches to the second source with its own key, and the decoded entries keep filling
            // the same array.
            packed = "";
            packedLength = packed.length();
            partLength = '\f';
            position = -1;
            key = 15;
            secondPart = true;
        }
        strings = decoded;
        instance = null;
    }

    protected DelayTimeCalculator() {}

    /**
     * Creates the instance on first use; this check-then-create has no locking.
     */
    public static DelayTimeCalculator getInstance()
    {
        try
        {
            if (DelayTimeCalculator.instance == null) DelayTimeCalculator.instance = new DelayTimeCalculator();
            return DelayTimeCalculator.instance;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        // Reached only when creating the instance throws; the error goes to ExceptionMonitor
        // instead of the caller.
        return null;
    }

    /**
     * Solves for a receiver position shift; computeDelayTimes must already have filled the trace
     * GeometryError data and headerKeys.
     */
    protected void computeReceiverDelays(boolean storeOffsetInTable, Ensemble ensemble)
    {
        try
        {
            com.BrasaLin.Refraction.RefractionHelper helper = com.BrasaLin.Refraction.RefractionHelper.getInstance();
            DelayTimeModel2 model = helper.getDelayTimeModel();
            Ensemble.PredictedCoordinates predCoords = ensemble.predictedCoordinates();
            // f ends up telling whether any trace contributed, and e holds the receiver-ensemble
            // result that is later used as the row and parameter key.
            predCoords.f = false;
            predCoords.e = Tools_Ensemble.isReceiverEnsemble(ensemble);
            // Despite its name, this flag only means that the last mean shift was longer than 0.5
            // and another pass is needed.
            boolean isSorted = true;
            int iteration = 0;
            boolean first;
            // Repeat while the mean correction is still larger than 0.5, at most six passes.
            while ( isSorted && iteration < 6)
            {
                // Model columns are recomputed on the first pass, or on every pass when
                // forceRecompute is set.
                if ((iteration == 0) || helper.forceRecompute)    model.getColumns().computeAll(ensemble);
                first = (iteration == 0);
                // The delay terms are averaged before the residuals are computed, so the residuals
                // use the updated terms.
                computeAverageStatics(ensemble, false, true);
                // The first pass also stores its shifts as raw values in q, r, s and t.
                computeGeometryErrors(ensemble, first);
                double sumX = 0.;
                double sumY = 0.;
                // Starts just above zero so the division below is never by zero: with no usable
                // trace the mean is 0/1e-20 = 0, and f becomes false.
                double countOfTracesUsed = 1e-20;
                EnsembleTrace.GeometryError errors;
                for (int t=0; t<ensemble.traceCount(); t++)
                {
                    EnsembleTrace trace = ensemble.trace(t);
                    errors = trace.geometryErrorData();
                    boolean tracePassing = trace.traceOkay();
                    // Only passing traces that have a delay slot of at least 1 contribute their o
                    // and p shifts.
                    if (tracePassing && errors.i >= 1)
                    {
                        ++countOfTracesUsed;
                        sumX += errors.o;
                        sumY += errors.p;
                    }
                }
                predCoords.f = (countOfTracesUsed > 0.5);
                // With three traces used, the divisor is 3 + 1e-20, which is in effect a plain
                // mean.
                double deltaX = sumX / countOfTracesUsed;
                double deltaY = sumY / countOfTracesUsed;
                double len2D = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                // A mean shift of (0.3, 0.4) has length exactly 0.5 and ends the loop, while (0.4,
                // 0.4), with length about 0.566, runs another pass.
                isSorted = (len2D > 0.5);
                // Every trace's e and f are moved by the mean, so the next pass measures straight
                // offsets from the shifted position.
                for (int t=0; t<ensemble.traceCount(); t++)
                {
                    errors = ensemble.trace(t).geometryErrorData();
                    errors.e += deltaX;
                    errors.f += deltaY;
                }
                iteration++;
            }
            String s = strings[12];
            String t1 = strings[1];
            String t2 = strings[13];
            EnsembleTrace.GeometryError errors = ensemble.trace(0).geometryErrorData();
            // The original coordinates come from trace 0's header, so the ensemble must contain at
            // least one trace.
            predCoords.a = ensemble.trace(0).header().getDouble(this.headerKeys.receiverXIndex);
            predCoords.c = ensemble.trace(0).header().getDouble(this.headerKeys.receiverYIndex);
            // b and d are the total shift from the original header position to the adjusted one.
            predCoords.b =   errors.e - predCoords.a;
            predCoords.d =  errors.f - predCoords.c;
            // Stores results only when asked to and when at least one trace contributed.
            if (storeOffsetInTable)
            {
                if (predCoords.f)
                {
                    Table_Abstract table = helper.receiverTable();
                    // The extra 0.01 keeps the offset at 0.1 or more. For example, b=3 and d=4
                    // give sqrt(25.01), about 5.001.
                    double  offset = Math.sqrt(predCoords.b*predCoords.b + predCoords.d*predCoords.d + 0.01);
                    // Heading in radians from atan2(d, b); b=3 and d=4 give about 0.927.
                    double  heading = Math.atan2(predCoords.d, predCoords.b);
                    helper.getParameters().setValue(t2,strings[0],0.0);
                    helper.getParameters().setValue(t1,strings[2],0.0);
                    helper.getParameters().setValue(t1,s,predCoords.e,offset);
                    helper.getParameters().setValue(t1,strings[10],predCoords.e,heading);
                    // Missing columns are added before their indexes are looked up, so the index
                    // lookups below always find them.
                    if (table.column_exists(s) == false) table.column_append(s,DataType.Double);
                    if (table.column_exists(strings[10]) == false) table.column_append(strings[10], DataType.Double);
                    int columnOffset = table.column_indexOfColumn(s);
                    int columnHeading = table.column_indexOfColumn(strings[10]);
                    // The table row is found through the map keyed by the ensemble number kept in
                    // e.
                    int row = helper.getReceiverRows().get(predCoords.e);
                    table.putDouble(row, columnHeading, heading);
                    table.putDouble(row, columnOffset, offset);
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Works the same way as computeReceiverDelays, but for the shot side: it sums m and n and
     * shifts c and d, which computeDelayTimes loaded from the shot X/Y headers.
     */
    protected void computeShotDelays(boolean storeOffsetInTable, Ensemble ensemble)
    {
        try
        {
            com.BrasaLin.Refraction.RefractionHelper helper = com.BrasaLin.Refraction.RefractionHelper.getInstance();
            DelayTimeModel2 model = helper.getDelayTimeModel();
            Ensemble.PredictedCoordinates predCoords = ensemble.predictedCoordinates();
            predCoords.f = false;
            // The shot-ensemble result is kept in e as the key for the parameter values and the
            // row lookup.
            predCoords.e = Tools_Ensemble.isShotEnsemble(ensemble);
            boolean isSorted = true;
            int iteration = 0;
            // Repeat while the mean correction is still larger than 0.5, at most six passes.
            while (isSorted && iteration < 6)
            {
                if (iteration == 0 || helper.forceRecompute) model.getColumns().computeAll(ensemble);
                boolean first = (iteration == 0);
                // With true for the shot flag, the averaged delays are written into each trace's k
                // array.
                computeAverageStatics(ensemble, true, false);
                computeGeometryErrors(ensemble, first);
                double sumX = 0.;
                double sumY = 0.;
                double countOfTracesUsed = 1e-20;
                EnsembleTrace.GeometryError errors;
                for (int t = 0; t < ensemble.traceCount(); t++)
                {
                    EnsembleTrace trace = ensemble.trace(t);
                    errors = trace.geometryErrorData();
                    boolean tracePassing = trace.traceOkay();
                    if (tracePassing && (errors).i >= 1)
                    {
                        ++countOfTracesUsed;
                        sumX += (errors).m;
                        sumY += (errors).n;
                    }
                }
                predCoords.f = (countOfTracesUsed > 0.5);
                double deltaX = (sumX / countOfTracesUsed);
                double deltaY = (sumY / countOfTracesUsed);
                double len2D = (Math.sqrt(deltaX * deltaX + deltaY * deltaY));
                isSorted = (len2D > 0.5);
                // The mean shift moves the shot coordinates c and d on every trace.
                for (int t = 0; t < ensemble.traceCount(); t++)
                {
                    errors = ensemble.trace(t).geometryErrorData();
                    (errors).c += deltaX;
                    (errors).d += deltaY;
                }
                iteration++;
            }
            String s = strings[12];
            String t1 = strings[4];
            EnsembleTrace.GeometryError errors = ensemble.trace(0).geometryErrorData();
            predCoords.a = ensemble.trace(0).header().getDouble(this.headerKeys.shotXIndex);
            predCoords.c = ensemble.trace(0).header().getDouble(this.headerKeys.shotYIndex);
            // Displacement of the adjusted shot position from trace 0's shot header coordinates.
            predCoords.b =   (errors).c - predCoords.a;
            predCoords.d =  (errors).d - predCoords.c;
            if (storeOffsetInTable)
            {
                if (predCoords.f)
                {
                    Table_Abstract table = helper.shotTable();
                    double  offset = (Math.sqrt(predCoords.b*predCoords.b+predCoords.d*predCoords.d+(0.01)));
                    double  heading = (Math.atan2(predCoords.d,predCoords.b));
                    helper.getParameters().setValue(t1,s,0.0);
                    helper.getParameters().setValue(t1,strings[10],0.0);
                    helper.getParameters().setValue(t1,s,predCoords.e,offset);
                    helper.getParameters().setValue(t1,strings[10],predCoords.e,heading);
                    if (table.column_exists(s) == false) table.column_append(s,DataType.Double);
                    if (table.column_exists(strings[10]) == false) table.column_append(strings[10], DataType.Double);
                    int columnOffset = table.column_indexOfColumn(s);
                    int columnHeading = table.column_indexOfColumn(strings[10]);
                    // Unlike the receiver path, this writes into the shot table, using the shot
                    // row map.
                    int row = helper.getShotRows().get(predCoords.e);
                    table.putDouble(row, columnHeading, heading);
                    table.putDouble(row, columnOffset, offset);
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns without doing anything when the dictionary lacks the named delay-time entry under
     * strings[11].
     */
    public void computeDelayTimes(boolean storeOffsetInTable, Ensemble ensemble, String offsetDelayTimeTo)
    {
        try
        {
            long timeStart = System.currentTimeMillis();
            // Must run before any header index is read, here and in the solver methods.
            this.headerKeys.findIndexes(ensemble);
            if (ensemble.dictionary().containsEntry(strings[11], offsetDelayTimeTo) == false)
            {
                return;
            }
            this.headerKeys.delayTimeIndex = ensemble.dictionary().getEntryIndex(strings[11], offsetDelayTimeTo);
            for (int t=0; t<ensemble.traceCount(); t++)
            {
                EnsembleTrace trace = ensemble.trace(t);
                Column_Abstract header = trace.header();
                EnsembleTrace.GeometryError err = trace.geometryErrorData();
                // Each trace's error data is cleared and reloaded from its header: shot X/Y into
                // c/d, receiver X/Y into e/f, and the delay time into j.
                err.clear();
                err.c = header.getDouble(this.headerKeys.shotXIndex);
                err.d = header.getDouble(this.headerKeys.shotYIndex);
                err.e = header.getDouble(this.headerKeys.receiverXIndex);
                err.f = header.getDouble(this.headerKeys.receiverYIndex);
                err.j = header.getFloat(this.headerKeys.delayTimeIndex);
                // All ten slots are filled; a slot whose header index is negative, meaning absent,
                // gets 0 so that later sums stay defined.
                for (int k=0; k<10; k++)
                {
                    if (this.headerKeys.receiverDelayIndexes[k] >= 0)
                    {
                        err.l[k] = header.getFloat(this.headerKeys.receiverDelayIndexes[k]);
                    }
                    else err.l[k] = 0f;
                    if (this.headerKeys.shotDelayIndexes[k] >= 0)
                    {
                        err.k[k] = header.getFloat(this.headerKeys.shotDelayIndexes[k]);
                    }
                    else err.k[k] = 0f;
                }
                err.prepOffAz();
            }
            // An ensemble that tests as both shot and receiver runs both solvers, shot first.
            boolean isShot = (Tools_Ensemble.isShotEnsemble(ensemble) >= 1);
            if (isShot) computeShotDelays(storeOffsetInTable, ensemble);
            boolean isReceiver = (Tools_Ensemble.isReceiverEnsemble(ensemble) >= 1);
            if (isReceiver) computeReceiverDelays(storeOffsetInTable, ensemble);
            long time = (System.currentTimeMillis() - timeStart);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Turns each usable trace's time misfit into x/y shift vectors and returns how many traces
     * produced one; it returns 0 on null input, when no model column is active, or on an
     * exception.
     */
    protected int computeGeometryErrors(Ensemble ensemble, boolean useAsRawBulkShifts)
    {
        try
        {
            com.BrasaLin.Refraction.RefractionHelper helper = com.BrasaLin.Refraction.RefractionHelper.getInstance();
            DelayTimeModel2 model = helper.getDelayTimeModel();
            int countOfTracesUsed = 0;
            // Checks ensemble for null only after the helper lookups.
            if (ensemble == null) return countOfTracesUsed;
            if (model.getColumns().getActiveCount() < 1) return countOfTracesUsed;
            DelayTimeMethod.getInstance().prepare(ensemble);
            int ebs_csi = ensemble.dictionary().getEntryIndex(strings[4],strings[5]);
            TraceOffsetPrep.getInstance().prepare(ensemble);
            int ersDepthsIndex = ensemble.dictionary().getEntryIndex(strings[11],strings[3]);
            ensemble.prepDelayTimeAnalysisIndices();
            EnsembleTrace.GeometryError err;
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                EnsembleTrace trace = ensemble.trace(t);
                Column_Abstract header = trace.header();
                err = trace.geometryErrorData();
                err.clear();
                // Zeroing the raw fields first means that traces skipped below keep zero raw
                // shifts.
                if (useAsRawBulkShifts)
                {
                    err.q = 0.0;
                    err.r = 0.0;
                    err.s = 0.0;
                    err.t = 0.0;
                }
                int k = err.i;
                float ersDepth = err.j;
                // Skips traces with no delay slot, or whose delay time is not above 0.1; the
                // negated comparison also skips NaN.
                if (k < 1 || !(ersDepth > 0.1f)) continue;
                double deltaX = (err.e - err.c);
                double deltaY = (err.f - err.d);
                // The tiny addend keeps the square root argument positive when shot and receiver
                // coincide.
                float straightOffset = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY + (1.0e-40));
                float velocityR = header.getFloat(ensemble.G[k]);
                float velocityC = header.getFloat(ensemble.A[k]);
                float velocityAvg = (0.5f * (velocityR + velocityC));
                // For example, an offset of 1000 and header velocities of 1800 and 2200 (mean
                // 2000) give 1000*1000/2000 = 500 ms.
                float travelTimeInMs = (1000.0f * straightOffset / velocityAvg);
                float bulkShiftR = err.k[k];
                float bulkShiftC = err.l[k];
                float ebsCsi = ensemble.trace(t).header().getFloat(ebs_csi);
                float ersDepths = ensemble.trace(t).header().getFloat(ersDepthsIndex);
                // Two further header values are added to the time before comparing.
                ersDepth = ersDepth + ebsCsi + ersDepths;
                // Misfit in ms: the corrected time minus the straight-path time and both delay
                // terms.
                float combinedDep = (ersDepth - (travelTimeInMs + bulkShiftR + bulkShiftC));
                float azimuthStartToEnd = header.getFloat(this.headerKeys.azimuthIndex);
                // Scales ms to seconds and multiplies by a velocity to get a distance: a 10 ms
                // misfit at 2000 gives 20.
                double qdp = (0.001 * combinedDep * velocityC);
                // The header azimuth is passed straight to cos and sin, so it is taken as radians.
                // m/n point against the azimuth and o/p point along it.
                err.m = (0.0 - qdp * Math.cos(azimuthStartToEnd));
                err.n = (0.0 - qdp * Math.sin(azimuthStartToEnd));
                // The o/p shift uses the G[k] velocity, while m/n use the A[k] velocity.
                qdp = (0.001 * combinedDep * velocityR);
                err.o = (qdp * Math.cos(azimuthStartToEnd));
                err.p = (qdp * Math.sin(azimuthStartToEnd));
                if (useAsRawBulkShifts)
                {
                    err.q = err.m;
                    err.r = err.n;
                    err.s = err.o;
                    err.t = err.p;
                }
                countOfTracesUsed++;
            }
            return countOfTracesUsed;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return 0;
    }

    /**
     * Replaces one side's delay terms on every trace with a misfit-weighted average per slot; the
     * shot flag overrides the receiver flag.
     */
    protected int computeAverageStatics(Ensemble ensemble, boolean isShotEnsemble, boolean isReceiverEnsemble)
    {
        try
        {
            if (isShotEnsemble)
            {
                isReceiverEnsemble = false;
            }
            com.BrasaLin.Refraction.RefractionHelper helper = com.BrasaLin.Refraction.RefractionHelper.getInstance();
            DelayTimeModel2 model = helper.getDelayTimeModel();
            int countOfTracesUsed = 0;
            if (ensemble == null) return countOfTracesUsed;
            if (model.getColumns().getActiveCount() < 1) return countOfTracesUsed;
            // The sums are reset on every call, so results never carry over between ensembles.
            for (int k = 0; k < this.weightedDelaySums.length; k++)
            {
                this.weightedDelaySums[k] = 0.;
                // Slots with no contributing trace average to 0/1e-40 = 0. Slot 0 is never filled,
                // because traces need k of at least 1.
                this.weightSums[k] = 1e-40;
            }
            DelayTimeMethod.getInstance().prepare(ensemble);
            int themWeBeOffsets = ensemble.dictionary().getEntryIndex(strings[6],strings[9]);
            TraceOffsetPrep.getInstance().prepare(ensemble);
            int ebs_csi = ensemble.dictionary().getEntryIndex(strings[8],strings[7]);
            ensemble.prepDelayTimeAnalysisIndices();
            EnsembleTrace.GeometryError err;
            for (int c=0; c < ensemble.traceCount(); c++)
            {
                err = ensemble.trace(c).geometryErrorData();
                Column_Abstract header = ensemble.trace(c).header();
                int k = err.i;
                float ersDepth = err.j;
                // Uses the same skip rule and travel-time formula as computeGeometryErrors, with
                // the same header sources, so the two methods stay consistent.
                if (k < 1 || !(ersDepth > 0.1f)) continue;
                double deltaX = (err.e - err.c);
                double deltaY = (err.f - err.d);
                float straightOffset = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY + (1.0e-40));
                float velocityR = header.getFloat(ensemble.G[k]);
                float velocityT = header.getFloat(ensemble.A[k]);
                float velocityAvg = (0.5f * (velocityR + velocityT));
                float travelTimeInMs = (1000.0f * straightOffset / velocityAvg);
                float bulkShiftR = err.k[k];
                float bulkShiftT = err.l[k];
                float ebsCsi = ensemble.trace(c).header().getFloat(ebs_csi);
                float ersDepths = ensemble.trace(c).header().getFloat(themWeBeOffsets);
                ersDepth = ersDepth + ersDepths + ebsCsi;
                float combinedDep = (ersDepth - (travelTimeInMs + bulkShiftR + bulkShiftT));
                // Traces with a large misfit get a smaller weight.
                float unitConvertedDep = Math.abs(combinedDep) / this.scaleFactor;
                // Weight 1/(1+u²): a misfit of 0 gives 1, 50 gives 0.5, and 100 gives 0.2.
                double sampleCntAdjBulk = (1.0 / (1.0 + (unitConvertedDep * unitConvertedDep)));
                float depthBulk = 0.0f;
                if (isShotEnsemble)
                {
                    // For a shot ensemble this removes the l term, leaving the part of the time
                    // attributed to the k side; the receiver case does the reverse.
                    depthBulk = ersDepth - travelTimeInMs - bulkShiftT;
                }
                else
                {
                    depthBulk = ersDepth - travelTimeInMs - bulkShiftR;
                }
                // Negative contributions are clamped to zero before weighting.
                depthBulk = Math.max(depthBulk, 0.0f);
                this.weightedDelaySums[k] += (depthBulk * sampleCntAdjBulk);
                this.weightSums[k] += sampleCntAdjBulk;
            }
            // Every trace receives the same averaged values in all ten slots, clamped to at least
            // zero.
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                err = ensemble.trace(t).geometryErrorData();
                if (isShotEnsemble)
                {
                    for (int c = 0; c < this.weightedDelaySums.length; c++)
                    {
                        (err).k[c] = (float) (this.weightedDelaySums[c] / this.weightSums[c]);
                        (err).k[c] = Math.max((err).k[c], 0f);
                    }
                }
                else
                {
                    for (int c = 0; c < this.weightedDelaySums.length; c++)
                    {
                        (err).l[c] = (float) (this.weightedDelaySums[c] / this.weightSums[c]);
                        (err).l[c] = Math.max((err).l[c], 0f);
                    }
                }
            }
            return countOfTracesUsed;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return 0;
    }
}
