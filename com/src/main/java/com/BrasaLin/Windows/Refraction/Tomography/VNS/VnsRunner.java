package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.InputFormDialog;

import java.util.ArrayList;
import java.util.Random;

/**
 * Fits a layered refraction model to the first-break picks by variable neighbourhood search: from a
 * start model, a shake changes k of the velocities and thicknesses at random (k growing while no better
 * model is found), a local search then improves each of them by steps that halve; a better model is kept
 * and k starts again at 1. The misfit is the RMS difference between picks and model first arrivals.
 */
public class VnsRunner
{
    public enum VnsPickMode { InteractivePicks, AllPicks }

    /**
     * Limits the picks that readPicks samples from large trace tables.
     */
    protected static final int MAX_PICKS = 5000;

    public boolean accepted = false;
    public int layerCount = 2;
    public int iterations = 200;
    /**
     * A fixed seed makes the fit repeatable for the same picks and settings.
     */
    public long seed = 1;
    /** The RMS misfit (ms) of the model found */
    public double misfit = Double.NaN;
    protected RefractionModel model;
    protected final VnsPickMode pickMode;

    /** InteractivePicks fits the picks of the project's interactive model, AllPicks those of its trace table */
    public VnsRunner(VnsPickMode pickMode)
    {
        this.pickMode = pickMode;
    }

    public RefractionModel getModel() { return model; }

    /** Asks for the number of layers and of iterations; when the user accepts, fits the model to the picks */
    public void configure()
    {
        try
        {
            InputFormDialog dialog = new InputFormDialog(null, "VNS inversion", "Layers", "Iterations");
            dialog.setFieldText(0, Integer.toString(layerCount));
            dialog.setFieldText(1, Integer.toString(iterations));
            dialog.display();
            accepted = dialog.confirmed;
            if (!accepted) return;
            layerCount = dialog.getFieldInteger(0, 2, 1, 6);
            iterations = dialog.getFieldInteger(1, 200, 1, 100000);
            RefractionHelper helper = RefractionHelper.getInstance();
            // picks[0] holds offsets and picks[1] holds times in ms, paired by index.
            double[][] picks = pickMode == VnsPickMode.InteractivePicks ? helper.tomographyModel().pickedPoints()
                : readPicks(helper.getTraceData().traceTable());
            model = fit(picks[0], picks[1]);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** The offsets and picks (ms) of the traces with a pick above zero, at most MAX_PICKS spread over the table */
    public static double[][] readPicks(ITraceTable table) throws Exception
    {
        int offsetColumn = table.column_indexOfColumn(Segy_Dictionary.OFFSET);
        int pickColumn = table.column_indexOfColumn(QcAction.PICK_COLUMN);
        long rows = table.rowCount();
        // Samples every step-th row, e.g. 20000 rows give step 4 and 5000 rows read. Tables under
        // 5000 rows are read whole.
        long step = Math.max(1, rows / MAX_PICKS);
        ArrayList<double[]> list = new ArrayList<double[]>();
        for (long row = 0; row < rows; row += step)
        {
            float pick = table.getFloat(row, pickColumn);
            // The absolute offset puts both sides of a source on one curve. Picks of zero or less
            // count as unpicked.
            if (pick > 0.0f) list.add(new double[] { Math.abs(table.getFloat(row, offsetColumn)), pick });
        }
        double[][] out = new double[2][list.size()];
        for (int i = 0; i < list.size(); i++) { out[0][i] = list.get(i)[0]; out[1][i] = list.get(i)[1]; }
        return out;
    }

    /** The layered model that fits the picks best */
    public RefractionModel fit(double[] offsets, double[] picks)
    {
        int n = layerCount;
        double[] p = start(offsets, picks, n);
        double best = misfit(p, n, offsets, picks);
        Random random = new Random(seed);
        // p holds n velocities, then n-1 thicknesses, so it has 2n-1 entries. kMax equals that
        // count, e.g. 5 for n = 3.
        int kMax = 2 * n - 1;
        int k = 1;
        for (int it = 0; it < iterations; it++)
        {
            double[] q = p.clone();
            for (int j = 0; j < k; j++)
            {
                int index = random.nextInt(q.length);
                // Scales by a factor within 1 ± 0.15k, e.g. 0.7 to 1.3 for k = 2. The floor of 1
                // keeps every parameter positive.
                q[index] = Math.max(1.0, q[index] * (1.0 + 0.3 * k * (random.nextDouble() - 0.5)));
            }
            double value = localSearch(q, n, offsets, picks);
            if (value < best)
            {
                best = value;
                // q was already improved in place by localSearch, so the kept model is the one
                // that was searched.
                p = q;
                k = 1;
            }
            else k = k >= kMax ? 1 : k + 1;
        }
        misfit = best;
        RefractionModel result = new RefractionModel();
        result.setLayers(java.util.Arrays.copyOfRange(p, 0, n), java.util.Arrays.copyOfRange(p, n, 2 * n - 1));
        return result;
    }

    /**
     * Start model: velocities from the slopes of the picks in n offset ranges (the first through the origin),
     * thicknesses from the intercepts of the deeper ranges (10 where there is none)
     */
    protected static double[] start(double[] offsets, double[] picks, int n)
    {
        double maxOffset = 1.0;
        for (double x : offsets) maxOffset = Math.max(maxOffset, x);
        double[] p = new double[2 * n - 1];
        double previous = 0.0;
        double[] intercepts = new double[n];
        for (int layer = 0; layer < n; layer++)
        {
            double from = maxOffset * layer / n, to = maxOffset * (layer + 1) / n;
            double sx = 0, st = 0, sxx = 0, sxt = 0;
            // Starting the first range at count 1 with zero sums adds the origin (0, 0) as a
            // point.
            int count = layer == 0 ? 1 : 0;
            for (int i = 0; i < offsets.length; i++)
            {
                // Both range ends are inclusive, so a pick on a boundary counts in both ranges.
                if (offsets[i] < from || offsets[i] > to) continue;
                sx += offsets[i]; st += picks[i]; sxx += offsets[i] * offsets[i]; sxt += offsets[i] * picks[i];
                count++;
            }
            double slope = count > 1 ? (count * sxt - sx * st) / (count * sxx - sx * sx) : 0.0;
            // The slope is ms per unit offset, so 0.5 gives 2000 per second. With no slope, the
            // fallback is 1500 times the layer number.
            double v = slope > 0.0 ? 1000.0 / slope : 1500.0 * (layer + 1);
            // Each velocity is at least 10% above the one before, which keeps the square root
            // below real and nonzero.
            p[layer] = Math.max(v, previous * 1.1);
            previous = p[layer];
            intercepts[layer] = slope > 0.0 ? (st - slope * sx) / count : 0.0;
        }
        for (int layer = 0; layer < n - 1; layer++)
        {
            double v1 = p[layer], v2 = p[layer + 1];
            // The intercept-time relation for each pair of layers, with ms turned to s. For
            // example, 20 ms, 1000 and 2000 give about 11.5.
            double thickness = 0.0005 * intercepts[layer + 1] * v1 * v2 / Math.sqrt(v2 * v2 - v1 * v1);
            // Thicknesses of 1 or less, including those from missing intercepts, become 10.
            p[n + layer] = thickness > 1.0 ? thickness : 10.0;
        }
        return p;
    }

    /** Improves each parameter in turn by steps that halve; returns the misfit reached */
    protected static double localSearch(double[] p, int n, double[] offsets, double[] picks)
    {
        double value = misfit(p, n, offsets, picks);
        for (int index = 0; index < p.length; index++)
        {
            double step = 0.2 * p[index];
            // The step starts at 20% of the value and the search stops once it falls below 0.1%.
            while (step > 1.0e-3 * p[index])
            {
                boolean improved = false;
                for (double sign : new double[] { 1.0, -1.0 })
                {
                    double old = p[index];
                    // Tries up first, then down. The first gain is kept and the same step is tried
                    // again.
                    p[index] = Math.max(1.0, old + sign * step);
                    double trial = misfit(p, n, offsets, picks);
                    if (trial < value) { value = trial; improved = true; break; }
                    p[index] = old;
                }
                if (!improved) step *= 0.5;
            }
        }
        return value;
    }

    /** RMS (ms) of picks less the first arrivals of the model of parameters p (n velocities, n-1 thicknesses) */
    public static double misfit(double[] p, int n, double[] offsets, double[] picks)
    {
        // With no picks the misfit is 0, which avoids dividing 0 by 0.
        if (offsets.length == 0) return 0.0;
        RefractionModel model = new RefractionModel();
        model.setLayers(java.util.Arrays.copyOfRange(p, 0, n), java.util.Arrays.copyOfRange(p, n, 2 * n - 1));
        double sum = 0.0;
        for (int i = 0; i < offsets.length; i++)
        {
            // The residual against the branch that branchAt chooses for this offset, in ms.
            double d = picks[i] - model.branchTime(model.branchAt(offsets[i]), offsets[i]);
            sum += d * d;
        }
        return Math.sqrt(sum / offsets.length);
    }
}
