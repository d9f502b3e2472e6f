package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Fills the geometry headers (SEG-Y table) of imported traces from their source and group positions:
 * offset, azimuth and midpoint (CDP_X, CDP_Y), and records the trace headers in a table: one row an ensemble when the
 * ensembles come in order (its first trace), else one row a trace.
 */
public class GeometryProcessor
{
    protected static final String TABLE = Segy_Dictionary.TABLE_NAME;

    public boolean enabled = false;
    protected Table_Abstract headerTable;
    protected boolean ensembleOrdered;

    public GeometryProcessor(Table_Abstract headerTable, boolean ensembleOrdered) {
        this.headerTable = headerTable;
        this.ensembleOrdered = ensembleOrdered;
    }

    /**
     * Does nothing while disabled or for an empty ensemble. Errors go to ExceptionMonitor and
     * never reach the caller.
     */
    public void process(Ensemble ensemble) {
        try {
            if (!enabled || ensemble.traceCount() < 1) return;
            EnsembleHeaderDictionary d = ensemble.dictionary();
            // CDP_X and CDP_Y are filled only when computeAzimuthAndOffset reports success. The
            // header rows below are recorded either way.
            if (Tools_Ensemble.computeAzimuthAndOffset(ensemble)) {
                int sx = d.getEntryIndex(TABLE, Segy_Dictionary.SOURCE_X), sy = d.getEntryIndex(TABLE, Segy_Dictionary.SOURCE_Y);
                int gx = d.getEntryIndex(TABLE, Segy_Dictionary.GROUP_X), gy = d.getEntryIndex(TABLE, Segy_Dictionary.GROUP_Y);
                int mx = d.addEntry(TABLE, Segy_Dictionary.CDP_X, DataType.Double), my = d.addEntry(TABLE, Segy_Dictionary.CDP_Y, DataType.Double);
                for (int t = 0; t < ensemble.traceCount(); t++) {
                    EnsembleTrace trace = ensemble.trace(t);
                    // The midpoint is the mean of the source and group positions. Source (100,
                    // 200) and group (300, 400) give CDP (200, 300).
                    trace.header().putDouble(mx, 0.5 * (trace.header().getDouble(sx) + trace.header().getDouble(gx)));
                    trace.header().putDouble(my, 0.5 * (trace.header().getDouble(sy) + trace.header().getDouble(gy)));
                }
            }
            // Ordered ensembles record only trace 0, so one row per ensemble. Otherwise every
            // trace gets its own row.
            int rows = ensembleOrdered ? 1 : ensemble.traceCount();
            for (int t = 0; t < rows; t++) record(ensemble, t);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Appends the header values of a trace to the header table, adding the columns it lacks */
    protected void record(Ensemble ensemble, int t) throws Exception {
        EnsembleHeaderDictionary d = ensemble.dictionary();
        // Each call adds exactly one row, even when the dictionary has no entries.
        int row = headerTable.row_increment();
        for (int e = 0; e < d.size(); e++) {
            EnsembleHeaderDictionary.Entry entry = d.getEntry(e);
            int column = headerTable.column_append(entry.name, DataType.Double);
            headerTable.putDouble(row, column, ensemble.trace(t).header().getDouble(entry.index));
        }
    }
}
