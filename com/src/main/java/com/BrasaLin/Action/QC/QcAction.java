package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Refraction.Picking.QcPickingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * QC of the first-break picks: within each shot, a pick that differs from the median of the picks of its
 * nearest neighbours by offset by more than the threshold (ms) is flagged (1 in {@link #FLAG_COLUMN},
 * others 0). Parameters: {@link #THRESHOLD} (ms), {@link #DISTANCE} (neighbours on each side), and
 * {@link #USE_DISTANCE} (when false, all picks of the shot form the neighbourhood). With
 * {@link #optionEnabled} only traces up to the offset {@link #optionValue} are checked.
 */
public class QcAction extends ActionBase
{
    /** The parameter keys: those that QcPickingDialog.submitParameters puts the user's values under */
    public static final String THRESHOLD = QcPickingDialog.thresholdKey();
    public static final String DISTANCE = QcPickingDialog.distanceKey();
    public static final String USE_DISTANCE = QcPickingDialog.useDistanceKey();
    public static final String PICK_COLUMN = "FIRST_BREAK";
    public static final String FLAG_COLUMN = "QC_FLAG";

    public boolean optionEnabled = false;
    public double optionValue = 150.0;

    public QcAction()
    {
        super();
        this.title = "QC picking";
        this.showProgress = true;
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            ITraceTable table = RefractionHelper.getInstance().getTraceData().traceTable();
            // DISTANCE is read as a double and truncated to a whole number of neighbours.
            run(table, parameters.double_get(THRESHOLD, 100.0), (int) parameters.double_get(DISTANCE, 5.0),
                parameters.bool_get(USE_DISTANCE, true), monitor);
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    /** Flags the outlying picks of a trace table; returns the number flagged */
    public long run(ITraceTable table, double threshold, int neighbours, boolean useNeighbours, IProgressMonitor monitor) throws Exception
    {
        int shotColumn = table.column_indexOfColumn(Segy_Dictionary.FIELD_RECORD);
        int offsetColumn = table.column_indexOfColumn(Segy_Dictionary.OFFSET);
        int pickColumn = table.column_indexOfColumn(PICK_COLUMN);
        int flagColumn = table.column_append(FLAG_COLUMN, DataType.Int);
        long rows = table.rowCount();

        HashMap<Integer, ArrayList<Long>> shots = new HashMap<Integer, ArrayList<Long>>();
        for (long row = 0; row < rows; row++)
        {
            // Groups the row numbers by shot; each list keeps its rows in ascending order.
            shots.computeIfAbsent(table.getInt(row, shotColumn), k -> new ArrayList<Long>()).add(row);
        }

        long flagged = 0;
        int done = 0;
        for (ArrayList<Long> shot : shots.values())
        {
            int n = shot.size();
            long[] order = new long[n];
            float[] offsets = new float[n];
            float[] picks = new float[n];
            Long[] sorted = shot.toArray(new Long[0]);
            // Sorts by absolute offset, so neighbours are the nearest in offset on either side; a
            // failed read makes the two rows compare as equal.
            Arrays.sort(sorted, (a, b) -> {
                try { return Float.compare(Math.abs(table.getFloat(a, offsetColumn)), Math.abs(table.getFloat(b, offsetColumn))); }
                catch (Exception e) { return 0; }
            });
            for (int i = 0; i < n; i++)
            {
                order[i] = sorted[i];
                offsets[i] = Math.abs(table.getFloat(order[i], offsetColumn));
                picks[i] = table.getFloat(order[i], pickColumn);
            }
            for (int i = 0; i < n; i++)
            {
                // For example, with neighbours = 5, i = 2 and n = 20 the window spans 0 to 7; i
                // always lies inside it, so last - first entries remain once i is left out.
                int first = useNeighbours ? Math.max(0, i - neighbours) : 0;
                int last = useNeighbours ? Math.min(n - 1, i + neighbours) : n - 1;
                float[] window = new float[last - first];
                int k = 0;
                for (int j = first; j <= last; j++) if (j != i) window[k++] = picks[j];
                boolean outlier = false;
                // A shot with a single trace has k = 0 and is never flagged; with the option on,
                // traces beyond optionValue are written as 0.
                if (k > 0 && (!optionEnabled || offsets[i] <= optionValue))
                {
                    Arrays.sort(window, 0, k);
                    // With an even count the two middle values are averaged: 10, 12, 14, 20 gives
                    // 13.
                    float median = (k % 2 == 1) ? window[k / 2] : 0.5f * (window[k / 2 - 1] + window[k / 2]);
                    outlier = Math.abs(picks[i] - median) > threshold;
                }
                // Every row gets a value, so flags from an earlier run are overwritten.
                table.putInt(order[i], flagColumn, outlier ? 1 : 0);
                if (outlier) flagged++;
            }
            // Cancelling is checked only between shots, so the current shot is finished, and the
            // section is still saved afterwards.
            if (cancelled) break;
            // Progress counts shots, not rows; the shots come in HashMap order.
            if (monitor != null) monitor.setPercentDone(100.0 * (++done) / shots.size());
        }
        table.saveCurrentSection();
        return flagged;
    }
}
