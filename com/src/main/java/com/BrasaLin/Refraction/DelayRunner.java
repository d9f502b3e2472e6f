package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;

/**
 * Edits the delay times of single stations of the current project: deletes those of a shot or a
 * receiver, or puts in new ones interpolated from the stations around a location.
 */
public class DelayRunner
{
    protected static DelayRunner instance;

    /** True when the delays of the branch of each trace are used (not only the deepest refractor) */
    public boolean branchOption = false;
    /** Distance within which the stations around a location count */
    public double searchRadius = 1000.0;

    public static synchronized DelayRunner instance() {
        if (instance == null) instance = new DelayRunner();
        return instance;
    }

    public RefractionHelper project() { return RefractionHelper.getInstance(); }

    public void deleteShotDelays(Ensemble ensemble, int shot) {
        deleteDelays(project().shotTable(), project().shotIndex(), shot);
        ensemble.clearTraces(false);
    }

    public void deleteReceiverDelays(Ensemble ensemble, int receiver) {
        deleteDelays(project().receiverTable(), project().receiverIndex(), receiver);
        ensemble.clearTraces(false);
    }

    public void insertShotDelay(int shot, double x, double y) {
        insertDelays(project().shotTable(), project().shotIndex(), shot, x, y);
    }

    public void insertReceiverDelay(int receiver, double x, double y) {
        insertDelays(project().receiverTable(), project().receiverIndex(), receiver, x, y);
    }

    /**
     * Layers are numbered from 1, so the loops below run from 1 to the maximum layer plus one.
     */
    protected int layers() { return RefractionHelper.getSettings().getMaxLayer() + 1; }

    /** Stores the delay-time column of each layer */
    protected void storeDelays(Table_Abstract table) throws Exception {
        // Only layers whose delay column exists are stored.
        for (int layer = 1; layer <= layers(); layer++) {
            String column = Pecos.getColNameDT(layer);
            if (table.column_exists(column)) project().storeColumn(table, column);
        }
    }

    /** Sets the delay time of each layer of a station to null (-9999) */
    protected void deleteDelays(Table_Abstract table, HashMap_Integer index, int station) {
        try {
            // A station missing from the index is left alone and nothing is stored.
            if (!index.containsKey(station)) return;
            int row = index.get(station);
            for (int layer = 1; layer <= layers(); layer++) {
                String column = Pecos.getColNameDT(layer);
                if (table.column_exists(column)) table.putDouble(row, table.column_indexOfColumn(column), -9999.0);
            }
            storeDelays(table);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Sets the delay time of each layer of a station to the inverse-distance mean of the other stations
     *  of the table within the search radius of a location */
    protected void insertDelays(Table_Abstract table, HashMap_Integer index, int station, double x, double y) {
        try {
            if (!index.containsKey(station)) return;
            int row = index.get(station);
            int cx = table.column_indexOfColumn(FileUtils.STATION_X);
            int cy = table.column_indexOfColumn(FileUtils.STATION_Y);
            for (int layer = 1; layer <= layers(); layer++) {
                String column = Pecos.getColNameDT(layer);
                if (!table.column_exists(column)) continue;
                int cd = table.column_indexOfColumn(column);
                double sum = 0.0, weights = 0.0;
                for (int r = 0; r < table.row_count(); r++) {
                    double value = table.getDouble(r, cd);
                    double d = Math.hypot(table.getDouble(r, cx) - x, table.getDouble(r, cy) - y);
                    // The station itself, null (-9999) delays and stations beyond the radius are
                    // skipped, so the new value comes only from neighbours.
                    if (r == row || value == -9999.0 || d > searchRadius) continue;
                    // Inverse-square weight; the 1e-6 floor avoids dividing by zero for a station
                    // at the location itself. Delays 10 at distance 1 and 20 at distance 2 weigh 1
                    // and 0.25, giving (10 + 5) / 1.25 = 12.
                    double w = 1.0 / Math.max(d * d, 1e-6);
                    sum += w * value;
                    weights += w;
                }
                // With no neighbour in range, the station keeps its old delay for that layer.
                if (weights > 0.0) table.putDouble(row, cd, sum / weights);
            }
            storeDelays(table);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
