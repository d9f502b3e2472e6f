package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.Model;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;

/**
 * The delay-time document of the open project: its delay-time model (the file
 * {@link #getFileName()} in the model folder), applying that model to the shot and receiver
 * tables, and the delay times of gathers (through {@link DelayTimeCalculator}).
 */
public class DelayTimeModel2
{
    /** Header name of the first-break picks that the delay times are computed from: the trace table's pick column */
    public static final String FIRST_BREAKS = QcAction.PICK_COLUMN;

    /**
     * Created on first use by getDefaults and shared by every instance; read it through
     * getDefaults so that it is never null.
     */
    protected static DelayTimeSettings2 defaults;
    protected Columns columns = new Columns();

    /** The settings a new delay-time model starts from */
    public static synchronized DelayTimeSettings2 getDefaults()
    {
        if (defaults == null) defaults = new DelayTimeSettings2();
        return defaults;
    }

    public String getFileName()
    {
        // Plain concatenation with no separator inserted, so the model directory string must
        // already end with one.
        return RefractionHelper.getInstance().getModelDirectory() + Model.DELAY_TIME_FILE;
    }

    /** The delay-time model of the project */
    public DelayTimeModel getDelayTimeModel()
    {
        return RefractionHelper.getModel().getDelayTime();
    }

    /**
     * This and the next three accessors all return the same project model as getDelayTimeModel, so
     * an edit made through any of them changes the project model.
     */
    public DelayTimeModel getModel() { return getDelayTimeModel(); }

    public DelayTimeModel getDelayTimeSettings() { return getDelayTimeModel(); }

    public DelayTimeModel entries() { return getDelayTimeModel(); }

    public DelayTimeModel data() { return getDelayTimeModel(); }

    public ArrayList<DelayTimeModel.Entry> getEntries() { return getDelayTimeModel().getEntries(); }

    /** Makes an edited model the project's model and saves it */
    public void setDelayTimes(DelayTimeModel model)
    {
        try
        {
            DelayTimeModel project = getDelayTimeModel();
            // The project model object is never replaced. A separate model's contents are copied
            // into it, and copying onto itself is skipped. The file is saved in both cases.
            if (model != project) project.copyFrom(model);
            project.saveFile(getFileName());
        }
        catch (Exception e)
        {
            // A failed copy or save is only recorded here, so the caller cannot tell that the file
            // was not written.
            ExceptionMonitor.add(e);
        }
    }

    /** Applying confirmed: the station delay times and velocities become those of the model */
    public void applyConfirmed()
    {
        applyToStations(true);
    }

    /** Applying declined: the stations keep their delay times and take the model's velocities */
    public void applyDeclined()
    {
        applyToStations(false);
    }

    public void finishDeclined()
    {
        addHistory("Delay times of the stations kept");
    }

    public void finishApply()
    {
        addHistory("Delay-time model applied: " + getDelayTimeModel().getCount() + " entries");
    }

    /**
     * Writes the velocity (and with delays also the delay time) of each refractor of the entry
     * that covers each shot and receiver into the station tables, and stores the columns.
     */
    protected void applyToStations(boolean delays)
    {
        RefractionHelper helper = RefractionHelper.getInstance();
        DelayTimeModel model = getDelayTimeModel();
        for (Table_Abstract table : new Table_Abstract[] { helper.shotTable(), helper.receiverTable() })
        {
            try
            {
                // The continue is inside the try, so it moves on to the next table. A missing
                // table or an empty model writes nothing.
                if (table == null || model.getCount() < 1) continue;
                int cx = table.column_indexOfColumn(FileUtils.STATION_X);
                int cy = table.column_indexOfColumn(FileUtils.STATION_Y);
                // The loop runs from layer 0 to the layer count inclusive. Layer 0 gets only a
                // velocity column; refractors 1 and up also get a delay time. For example, a count
                // of 2 gives Vel 0, Vel 1, DT 1, Vel 2, DT 2.
                for (int n = 0; n <= model.getLayerCount(); n++)
                {
                    int velocity = table.column_append(Pecos.getColNameVel(n), DataType.Double);
                    // The value -1 marks "no delay column". That is the case for layer 0 and
                    // whenever applying was declined.
                    int delay = n > 0 && delays ? table.column_append(Pecos.getColNameDT(n), DataType.Double) : -1;
                    for (int r = 0; r < table.row_count(); r++)
                    {
                        // A station that no entry covers is skipped, so its row keeps whatever
                        // value the column already holds.
                        int index = model.findIndex(table.getDouble(r, cx), table.getDouble(r, cy), 0.0);
                        if (index < 0) continue;
                        // The entry arrays have MAX_LAYERS + 1 slots, so the model's layer count
                        // must not exceed MAX_LAYERS.
                        DelayTimeModel3 layers = model.getEntries().get(index).layers;
                        table.putDouble(r, velocity, layers.velocities[n]);
                        // An entry with fewer refractors than n gets 0 here, because delayTime
                        // returns 0 outside its range.
                        if (delay >= 0) table.putDouble(r, delay, layers.delayTime(n));
                    }
                    helper.storeColumn(table, Pecos.getColNameVel(n));
                    if (delay >= 0) helper.storeColumn(table, Pecos.getColNameDT(n));
                }
            }
            catch (Exception e)
            {
                // A failure on the shot table is recorded and the receiver table is still
                // processed. Columns already stored stay stored.
                ExceptionMonitor.add(e);
            }
        }
    }

    protected void addHistory(String text)
    {
        try
        {
            RefractionHelper.getInstance().getHistory().addWithTime(text);
            // The history is saved only if adding the line succeeded.
            RefractionHelper.getInstance().getHistory().save();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** The station columns that the delay-time analysis of a gather reads */
    public Columns getColumns()
    {
        return columns;
    }

    /**
     * Computes the shot or receiver delay times of a gather from its first breaks (see
     * {@link DelayTimeCalculator}) and puts those of the gather's station into its station table (DelayTime n of
     * each refractor that the traces reach). storeOffsets lets the calculator put the position error it finds
     * into the station table; xGradient (yGradient) holds the station in x (y): no position error that way;
     * clipOutliers leaves out the traces whose pick the pick QC flagged; multiplex takes a gather of several
     * shots shot by shot.
     */
    public void computeDelays(Ensemble ensemble, boolean storeOffsets, boolean xGradient, boolean yGradient,
                              boolean clipOutliers, boolean multiplex)
    {
        try
        {
            String traces = RefractionHelper.getInstance().traceTableName();
            // Filtering is done before the split below, which is why the per-shot calls pass false
            // for clipOutliers.
            if (clipOutliers) ensemble.filter(traces, QcAction.FLAG_COLUMN, 0.0, 0.0);
            int shot = ensemble.dictionary().getEntryIndex(traces, Segy_Dictionary.FIELD_RECORD);
            // If the dictionary has no field-record entry (shot < 0), the gather is never split.
            if (multiplex && shot >= 0)
            {
                // A TreeMap makes the parts run in ascending field-record order. Every part uses
                // the gather's dictionary.
                java.util.TreeMap<Integer, Ensemble> shots = new java.util.TreeMap<Integer, Ensemble>();
                for (int t = 0; t < ensemble.traceCount(); t++)
                    shots.computeIfAbsent(ensemble.trace(t).header().getInt(shot), k -> new Ensemble(ensemble.dictionary()))
                         .addTrace().copyFrom(ensemble.trace(t));
                // With only one shot, the original gather is processed as a whole and the copies
                // are dropped.
                if (shots.size() > 1)
                {
                    // The parts pass multiplex as false, so the recursion stops after one level.
                    // Each part has its own try, so a failing shot does not stop the others.
                    for (Ensemble part : shots.values()) computeDelays(part, storeOffsets, xGradient, yGradient, false, false);
                    return;
                }
            }
            // This must run before the calculator, which reads the station headers this call
            // writes.
            columns.computeAll(ensemble);
            DelayTimeCalculator.getInstance().computeDelayTimes(storeOffsets, ensemble, FIRST_BREAKS);
            Ensemble.PredictedCoordinates station = ensemble.predictedCoordinates();
            if (xGradient) station.b = 0.0;
            if (yGradient) station.d = 0.0;
            storeDelays(ensemble);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Puts the delay times that the calculator found for the station of a gather into its station table */
    protected void storeDelays(Ensemble ensemble) throws Exception
    {
        RefractionHelper helper = RefractionHelper.getInstance();
        // The shot test takes precedence: a gather that counts as a shot gather is never treated
        // as a receiver gather.
        boolean shot = Tools_Ensemble.isShotEnsemble(ensemble) >= 1;
        int station = shot ? Tools_Ensemble.isShotEnsemble(ensemble) : Tools_Ensemble.isReceiverEnsemble(ensemble);
        Table_Abstract table = shot ? helper.shotTable() : helper.receiverTable();
        HashMap_Integer rows = shot ? helper.shotIndex() : helper.receiverIndex();
        // A station below 1 (neither kind of gather) or one without a row in the station index
        // stores nothing.
        if (station < 1 || !rows.containsKey(station)) return;
        for (int n = 1; n <= columns.getActiveCount(); n++)
        {
            boolean reached = false;
            // Refractor n is stored only when at least one trace has i equal to n.
            for (int t = 0; t < ensemble.traceCount(); t++) reached |= ensemble.trace(t).geometryErrorData().i == n;
            if (!reached) continue;
            // This line is reached only after some trace matched, so the gather has at least one
            // trace and trace(0) exists. Only trace 0's values are used.
            float[] delays = shot ? ensemble.trace(0).geometryErrorData().k : ensemble.trace(0).geometryErrorData().l;
            table.putDouble(rows.get(station), table.column_append(Pecos.getColNameDT(n), DataType.Double), delays[n]);
            helper.storeColumn(table, Pecos.getColNameDT(n));
        }
    }

    public void compute(Ensemble ensemble, boolean storeOffsets, boolean weighted, boolean approximate,
                        boolean first, boolean second)
    {
        // Arguments are passed by position: weighted goes to xGradient, approximate to yGradient,
        // first to clipOutliers and second to multiplex.
        computeDelays(ensemble, storeOffsets, weighted, approximate, first, second);
    }

    /**
     * The station, velocity and delay time of each active refractor of the shot and of the receiver of each
     * trace, copied from the station tables into the gather's headers (Shot / Receiver: Station,
     * RefractorVelocity n and DelayTime n). A trace's shot is its field record (the column the SEG-Y dictionary
     * reads it into), its receiver the value of the receiver table's id column, both in the trace table's headers.
     */
    public static class Columns
    {
        /** Number of refractors the project uses (its deepest layer) */
        public int getActiveCount()
        {
            return RefractionHelper.getSettings().getMaxLayer();
        }

        public void computeAll(Ensemble ensemble)
        {
            try
            {
                RefractionHelper helper = RefractionHelper.getInstance();
                copy(ensemble, Ensemble.SHOT_TABLE, Segy_Dictionary.FIELD_RECORD, helper.shotTable(), helper.shotIndex());
                // The shot side is copied first. A failure on the receiver side leaves the shot
                // headers already written.
                copy(ensemble, Ensemble.RECEIVER_TABLE, helper.receiverTable().idColumnName(), helper.receiverTable(), helper.receiverIndex());
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

        protected void copy(Ensemble ensemble, String group, String key, Table_Abstract table, HashMap_Integer rows)
        {
            try
            {
                if (table == null) return;
                // The key is looked up among the trace table's headers. If it is absent, that side
                // gets no headers at all.
                int source = ensemble.dictionary().getEntryIndex(RefractionHelper.getInstance().traceTableName(), key);
                if (source < 0) return;
                // Every trace gets the station value, even a trace whose station has no row in the
                // table.
                int station = ensemble.dictionary().addEntry(group, Ensemble.STATION, DataType.Int);
                for (int t = 0; t < ensemble.traceCount(); t++)
                    ensemble.trace(t).header().putInt(station, ensemble.trace(t).header().getInt(source));
                for (int n = 0; n <= getActiveCount(); n++)
                {
                    // Header names differ from table names only for velocity. For n = 2, table Vel
                    // 2 goes to header REFRACTOR_VELOCITY + 2, and DT 2 keeps its own name.
                    String[] columns = n == 0 ? new String[] { Pecos.getColNameVel(0) }
                                              : new String[] { Pecos.getColNameVel(n), Pecos.getColNameDT(n) };
                    String[] entries = n == 0 ? new String[] { Ensemble.REFRACTOR_VELOCITY + 0 }
                                              : new String[] { Ensemble.REFRACTOR_VELOCITY + n, Pecos.getColNameDT(n) };
                    for (int c = 0; c < columns.length; c++)
                    {
                        // A column absent from the table adds no header entry.
                        if (!table.column_exists(columns[c])) continue;
                        int column = table.column_indexOfColumn(columns[c]);
                        int entry = ensemble.dictionary().addEntry(group, entries[c], DataType.Float);
                        for (int t = 0; t < ensemble.traceCount(); t++)
                        {
                            Column_Abstract header = ensemble.trace(t).header();
                            int id = header.getInt(station);
                            // A trace whose station has no row keeps whatever value the header
                            // entry already held.
                            if (rows.containsKey(id)) header.putFloat(entry, (float) table.getDouble(rows.get(id), column));
                        }
                    }
                }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
    }
}
