package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionSettings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The delay-time model of a project: layered models placed on the survey. Each entry holds a
 * location, the radius it covers, the tolerance (ms) of the picks it checks, and a layered model
 * (velocities and layer thicknesses, see {@link DelayTimeModel3}) from which the delay times and
 * first-arrival times follow. Entry 0 is the model of the whole survey; the others are local.
 * <p>
 * The model is kept in a text file, one entry a line:
 * {@code id x y radius tolerance layers v0 .. vLayers h0 .. h(Layers-1)}; lines starting with # are
 * comments. Listeners hear of every change.
 * <p>
 * For the delay-time inversion it also carries the trace table, its columns, the gridder and the
 * delays of the shots and receivers ({@link StationDelays}).
 */
public class DelayTimeModel extends GenericObjectListener
{
    /** One layered model placed on the survey */
    public static class Entry
    {
        public int id;
        public double x, y;
        /**
         * The default radius of 1e9 lets an entry cover the whole survey.
         */
        public double radius = 1.0e9;
        public double tolerance = 20.0;
        public DelayTimeModel3 layers = new DelayTimeModel3();
    }

    protected ArrayList<Entry> entries = new ArrayList<Entry>();
    /** Why the last check or file operation failed */
    public String errorMessage = "";

    // result of update(): the first arrival the model predicts at a midpoint and offset
    /** Refractor of the first arrival (0: direct wave or no entry) */
    public int mode = 0;
    /** Predicted first-arrival time (ms) */
    public double reference = 0.0;
    /** True when no entry covers the location */
    public boolean flagE = false;
    /** True when the direct wave arrives first */
    public boolean flagF = false;
    /**
     * Tolerance of the entry found by the last update; 0 when no entry covers the location.
     */
    protected double limit = 0.0;

    // the data of the delay-time inversion
    public TraceTable_Huge traceTable;
    public GridInterpolator grid;
    public int offsetColumn, azimuthColumn, timeColumn, layerColumn, ignoreColumn, sourceColumn, receiverColumn;
    /** Number of refractors */
    public int layerCount = 0;
    /** Horizontal distance over which each refractor is smoothed (m), by refractor */
    public double[] layerDistance = new double[DelayTimeModel3.MAX_LAYERS + 1];
    public StationDelays sourceDelays;
    public StationDelays receiverDelays;

    public ArrayList<Entry> getEntries()
    {
        return entries;
    }

    public int getCount()
    {
        return entries.size();
    }

    public int count()
    {
        return getCount();
    }

    public int size()
    {
        return getCount();
    }

    public int getLayerCount()
    {
        return layerCount;
    }

    /** Removes every entry */
    public void clear()
    {
        // Resets layerCount directly, as changed() would, and notifies listeners.
        entries.clear();
        layerCount = 0;
        broadcast(this, null);
    }

    // ---------------------------------------------------------------- checks

    /** True when the entry has refractors, positive velocities growing with depth and positive thicknesses */
    public boolean isEntryValid(int index)
    {
        // Every call clears errorMessage, so it tells only of the last failure.
        errorMessage = "";
        if (index < 0 || index >= entries.size())
        {
            errorMessage = "No entry " + index;
            return false;
        }
        Entry entry = entries.get(index);
        DelayTimeModel3 m = entry.layers;
        int n = m.refractorCount();
        if (n < 1)
        {
            errorMessage = "Entry " + entry.id + " has no refractor";
            return false;
        }
        if (!(entry.radius > 0.0) || !(entry.tolerance > 0.0))
        {
            errorMessage = "Entry " + entry.id + " needs a positive radius and tolerance";
            return false;
        }
        // n refractors need n + 1 velocities (index 0 is the top layer) and n thicknesses.
        // Velocities must rise strictly, so 500, 1800, 1800 fails at 2. The !(x > 0) form also
        // rejects NaN.
        for (int i = 0; i <= n; i++)
        {
            if (!(m.velocities[i] > 0.0) || (i > 0 && m.velocities[i] <= m.velocities[i - 1]))
            {
                errorMessage = "Entry " + entry.id + ": velocity " + i + " must be positive and faster than the layer above";
                return false;
            }
            if (i < n && !(m.thicknesses[i] > 0.0))
            {
                errorMessage = "Entry " + entry.id + ": thickness " + i + " must be positive";
                return false;
            }
        }
        return true;
    }

    public boolean isValid(int index)
    {
        return isEntryValid(index);
    }

    /** True when every entry is valid, all have the same refractor count and no id is used twice */
    public boolean isConsistent()
    {
        // An empty model is consistent. Ids are compared pairwise, and each refractor count is
        // compared with entry 0's.
        for (int i = 0; i < entries.size(); i++)
        {
            if (!isEntryValid(i)) return false;
            for (int j = 0; j < i; j++)
            {
                if (entries.get(j).id == entries.get(i).id)
                {
                    errorMessage = "Entry id " + entries.get(i).id + " is used twice";
                    return false;
                }
            }
            if (entries.get(i).layers.refractorCount() != entries.get(0).layers.refractorCount())
            {
                errorMessage = "Entry " + entries.get(i).id + " has another number of refractors than entry " + entries.get(0).id;
                return false;
            }
        }
        errorMessage = "";
        return true;
    }

    // ---------------------------------------------------------------- lookups

    /**
     * Index of the entry that covers a midpoint: the nearest entry whose radius reaches to within
     * half the offset of the midpoint (the ray spans that far); -1 when none does.
     */
    public int findIndex(double x, double y, double offset)
    {
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < entries.size(); i++)
        {
            Entry entry = entries.get(i);
            double distance = Math.hypot(entry.x - x, entry.y - y);
            // Half the offset widens each radius: radius 500 with offset 400 covers midpoints up
            // to 700 away.
            if (distance > entry.radius + 0.5 * Math.abs(offset)) continue;
            // Among the covering entries the nearest center wins; on a tie the lower index is
            // kept.
            if (distance < bestDistance)
            {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /**
     * Predicts the first arrival at a midpoint and offset from the entry that covers it: sets
     * {@link #reference} (ms), {@link #mode} (its refractor), {@link #flagF} (direct wave first),
     * {@link #flagE} (no entry covers the midpoint) and the limit (the entry's tolerance).
     */
    public void update(double x, double y, double offset)
    {
        // A miss resets every result to 0 or false, so no value from an earlier call remains.
        int index = findIndex(x, y, offset);
        flagE = index < 0;
        if (flagE)
        {
            mode = 0;
            flagF = false;
            reference = 0.0;
            limit = 0.0;
            return;
        }
        Entry entry = entries.get(index);
        // The offset's sign is dropped; mode is read from the layers right after arrivalTime for
        // this offset.
        reference = entry.layers.arrivalTime(Math.abs(offset));
        mode = entry.layers.lastRefractor;
        flagF = mode == 0;
        limit = entry.tolerance;
    }

    /** Tolerance (ms) of the entry of the last {@link #update} */
    public double getLimit()
    {
        return limit;
    }

    /**
     * Puts into each trace's header (SEG-Y table, the given name) the refractor of the first arrival
     * that the model predicts at the trace's midpoint and offset: 0 for the direct wave or where no
     * entry covers the midpoint.
     */
    public void apply(Ensemble ensemble, String headerName)
    {
        try
        {
            String table = Segy_Dictionary.TABLE_NAME;
            int sx = ensemble.dictionary().getEntryIndex(table, Segy_Dictionary.SOURCE_X);
            int sy = ensemble.dictionary().getEntryIndex(table, Segy_Dictionary.SOURCE_Y);
            int gx = ensemble.dictionary().getEntryIndex(table, Segy_Dictionary.GROUP_X);
            int gy = ensemble.dictionary().getEntryIndex(table, Segy_Dictionary.GROUP_Y);
            // Without all four coordinate entries nothing is written and no header entry is added.
            if (sx < 0 || sy < 0 || gx < 0 || gy < 0) return;
            int target = ensemble.dictionary().addEntry(table, headerName, DataType.Int);
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                Column_Abstract header = ensemble.trace(t).header();
                double x0 = header.getDouble(sx), y0 = header.getDouble(sy), x1 = header.getDouble(gx), y1 = header.getDouble(gy);
                // Midpoint and source-receiver distance: source (0,0) and receiver (300,400) give
                // midpoint (150,200) and offset 500. Each call also overwrites reference, mode and
                // the flags.
                update(0.5 * (x0 + x1), 0.5 * (y0 + y1), Math.hypot(x1 - x0, y1 - y0));
                header.putInt(target, mode);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // ---------------------------------------------------------------- files

    public void load(String path) throws Exception
    {
        loadFile(path);
    }

    /** Replaces the entries with those of the file */
    public void loadFile(String path) throws Exception
    {
        // The file is read in full before the entries are cleared, so a failed read leaves them
        // unchanged.
        ArrayList<Entry> read = readFile(path);
        entries.clear();
        entries.addAll(read);
        changed();
    }

    /** Adds the entries of the file; those whose id is taken get new ids */
    public void appendFile(String path) throws Exception
    {
        for (Entry entry : readFile(path))
        {
            // nextId also counts entries added here, so clashing ids stay distinct: with ids 0 and
            // 1 held, file ids 1 and 1 become 2 and 3.
            if (indexOfId(entry.id) >= 0) entry.id = nextId();
            entries.add(entry);
        }
        changed();
    }

    /** Adds the entries of the file whose id is not taken; the entries held are kept */
    public void mergeFile(String path) throws Exception
    {
        for (Entry entry : readFile(path))
        {
            // Within one file, the first entry with an id is added and later ones with that id are
            // skipped.
            if (indexOfId(entry.id) < 0) entries.add(entry);
        }
        changed();
    }

    /** Puts the entries of the file in place of those with the same id, and adds the others */
    public void replaceFile(String path) throws Exception
    {
        for (Entry entry : readFile(path))
        {
            int index = indexOfId(entry.id);
            // Within one file, a later entry with an id replaces the earlier one.
            if (index >= 0) entries.set(index, entry);
            else entries.add(entry);
        }
        changed();
    }

    public void saveFile(String path) throws Exception
    {
        // Writes the layout that readFile reads; the header line starts with #, so reading skips
        // it. Listeners are not told, and errorMessage is not cleared on success.
        try (PrintWriter out = new PrintWriter(path, "UTF-8"))
        {
            out.println("# id x y radius tolerance layers velocities thicknesses");
            for (Entry entry : entries)
            {
                DelayTimeModel3 m = entry.layers;
                StringBuilder line = new StringBuilder();
                line.append(entry.id).append(' ').append(number(entry.x)).append(' ').append(number(entry.y)).append(' ')
                    .append(number(entry.radius)).append(' ').append(number(entry.tolerance)).append(' ').append(m.refractorCount());
                // n + 1 velocities, then n thicknesses, matching readFile's positions: velocity i
                // at 6 + i, thickness i at 7 + n + i.
                for (int i = 0; i <= m.refractorCount(); i++) line.append(' ').append(number(m.velocities[i]));
                for (int i = 0; i < m.refractorCount(); i++) line.append(' ').append(number(m.thicknesses[i]));
                out.println(line);
            }
        }
        catch (Exception e)
        {
            errorMessage = e.getMessage();
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /** Writes a comma separated table of the entries with the delay time (ms) of each refractor */
    public void exportFile(String path) throws Exception
    {
        try (PrintWriter out = new PrintWriter(path, "UTF-8"))
        {
            StringBuilder header = new StringBuilder("id,x,y,radius,tolerance");
            // Columns for refractors 1 to layerCount, the largest count over all entries; readFile
            // cannot read this table back.
            for (int n = 1; n <= layerCount; n++) header.append(',').append(Pecos.getColNameVel(n)).append(',').append(Pecos.getColNameDT(n));
            out.println(header);
            for (Entry entry : entries)
            {
                StringBuilder line = new StringBuilder();
                line.append(entry.id).append(',').append(number(entry.x)).append(',').append(number(entry.y)).append(',')
                    .append(number(entry.radius)).append(',').append(number(entry.tolerance));
                for (int n = 1; n <= layerCount; n++)
                    line.append(',').append(number(entry.layers.velocities[n])).append(',').append(number(entry.layers.delayTime(n)));
                out.println(line);
            }
        }
        catch (Exception e)
        {
            errorMessage = e.getMessage();
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected ArrayList<Entry> readFile(String path) throws Exception
    {
        ArrayList<Entry> read = new ArrayList<Entry>();
        int lineNumber = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(path)))
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                // The line number also counts comment and blank lines, so it matches the line in
                // the file.
                lineNumber++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // Items may be split by spaces, tabs, commas or semicolons. "3 100 200 500 20 2
                // 600 1800 3500 5 12" is id 3 with two refractors, velocities 600, 1800 and 3500,
                // and thicknesses 5 and 12.
                String[] items = line.split("[\\s,;]+");
                Entry entry = new Entry();
                // A short line or a bad number throws, so the whole read fails and no entry of the
                // file is kept.
                entry.id = Integer.parseInt(items[0]);
                entry.x = Double.parseDouble(items[1]);
                entry.y = Double.parseDouble(items[2]);
                entry.radius = Double.parseDouble(items[3]);
                entry.tolerance = Double.parseDouble(items[4]);
                int n = Math.min(Integer.parseInt(items[5]), DelayTimeModel3.MAX_LAYERS);
                entry.layers.layerCount = n;
                for (int i = 0; i <= n; i++) entry.layers.velocities[i] = Double.parseDouble(items[6 + i]);
                for (int i = 0; i < n; i++) entry.layers.thicknesses[i] = Double.parseDouble(items[7 + n + i]);
                read.add(entry);
            }
            errorMessage = "";
            return read;
        }
        catch (Exception e)
        {
            errorMessage = "Cannot read " + path + (lineNumber > 0 ? " at line " + lineNumber : "");
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected int indexOfId(int id)
    {
        for (int i = 0; i < entries.size(); i++) if (entries.get(i).id == id) return i;
        return -1;
    }

    protected int nextId()
    {
        // 0 for an empty model, else one above the largest id; gaps are not reused.
        int id = 0;
        for (Entry entry : entries) id = Math.max(id, entry.id + 1);
        return id;
    }

    /** Copies the entries of another model (each entry is copied) */
    public void copyFrom(DelayTimeModel other)
    {
        // Replaces the entries with a new Entry and DelayTimeModel3 for each; changed() then
        // recomputes layerCount and notifies listeners.
        entries.clear();
        for (Entry e : other.entries)
        {
            Entry copy = new Entry();
            copy.id = e.id;
            copy.x = e.x;
            copy.y = e.y;
            copy.radius = e.radius;
            copy.tolerance = e.tolerance;
            copy.layers.layerCount = e.layers.refractorCount();
            System.arraycopy(e.layers.velocities, 0, copy.layers.velocities, 0, copy.layers.velocities.length);
            System.arraycopy(e.layers.thicknesses, 0, copy.layers.thicknesses, 0, copy.layers.thicknesses.length);
            entries.add(copy);
        }
        changed();
    }

    protected void changed()
    {
        // The largest refractor count of any entry; 0 when there are no entries.
        layerCount = 0;
        for (Entry entry : entries) layerCount = Math.max(layerCount, entry.layers.refractorCount());
        broadcast(this, null);
    }

    protected static String number(double value)
    {
        // Locale.ROOT keeps '.' as the decimal mark whatever the default locale, so readFile's
        // parseDouble reads it back; 1234.5 becomes 1234.500.
        return String.format(Locale.ROOT, "%.3f", value);
    }

    // ---------------------------------------------------------------- inversion

    /**
     * The delays and velocities of the shots or of the receivers for the delay-time inversion, by
     * station row and refractor, with the sums of the weighted residuals that each pass gathers.
     * {@link #solve()} fits the residuals of each station and refractor as a line of offset: its slope
     * corrects the slowness, its intercept (shared by the shot and the receiver of each trace, so half
     * of it) the delay time. {@link #updateTotals()} adds the corrections and clears the sums.
     */
    public static class StationDelays
    {
        public double[] x, y;
        public float[][] velocities, delays, anisotropyMagnitude, anisotropyAzimuth;
        public float[][] timeShift, delayCorrection;
        public float[][] sumWeightedResidual, sumWeightedOffsetResidual, sumWeightedOffsetSquared, sumWeightedOffset,
                sumWeight, sumAbsResidual, count;
        public boolean delayValid, velocityValid, correctionValid;
        protected float[][] pendingDelay;
        protected int layers;
        protected boolean weighted;
        protected DelayTimeMethod.Type method;
        protected RefractionSettings settings;

        /** Reads positions (x, y), velocities, delay times and anisotropy of the stations of a table */
        public StationDelays(Table_Abstract table, int layers) throws Exception
        {
            int rows = table.row_count();
            // layers holds the refractors plus the top layer. Every per-station array has that
            // many columns; column 0 is the top layer, whose delay is set to 0 here and left alone
            // by updateTotals.
            this.layers = layers + 1;
            x = new double[rows];
            y = new double[rows];
            velocities = new float[rows][layers + 1];
            delays = new float[rows][layers + 1];
            anisotropyMagnitude = new float[rows][layers + 1];
            anisotropyAzimuth = new float[rows][layers + 1];
            timeShift = new float[rows][layers + 1];
            delayCorrection = new float[rows][layers + 1];
            // x must be allocated first, since clearSums sizes the sums by x.length.
            clearSums();
            int cx = table.column_indexOfColumn(FileUtils.STATION_X);
            int cy = table.column_indexOfColumn(FileUtils.STATION_Y);
            for (int r = 0; r < rows; r++)
            {
                // A missing position column gives 0; read() also gives 0 for a missing value
                // column.
                x[r] = cx >= 0 ? table.getDouble(r, cx) : 0.0;
                y[r] = cy >= 0 ? table.getDouble(r, cy) : 0.0;
                for (int n = 0; n <= layers; n++)
                {
                    velocities[r][n] = read(table, r, Pecos.getColNameVel(n), 0f);
                    delays[r][n] = n == 0 ? 0f : read(table, r, Pecos.getColNameDT(n), 0f);
                    anisotropyMagnitude[r][n] = read(table, r, Pecos.getColNameDtAnisMag(n), 0f);
                    anisotropyAzimuth[r][n] = read(table, r, Pecos.getColNameDtAnisAz(n), 0f);
                }
            }
        }

        protected static float read(Table_Abstract table, int row, String column, float otherwise) throws Exception
        {
            return table.column_exists(column) ? (float) table.getDouble(row, table.column_indexOfColumn(column)) : otherwise;
        }

        public void setWeighted(boolean weighted) { this.weighted = weighted; }

        public void setMethod(DelayTimeMethod.Type method) { this.method = method; }

        public void setSettings(RefractionSettings settings) { this.settings = settings; }

        public float getVelocity(int layer, int station)
        {
            return velocities[station][layer];
        }

        /**
         * Delay time (ms) of a station for a refractor in an azimuth (radians): the delay plus the
         * anisotropic part mag * cos(2 (azimuth - axis)) unless ignoreAnisotropy; with limitToHorizon
         * it is at least the delay of the refractor above.
         */
        public float getDelayTime(int layer, int station, float azimuth, boolean limitToHorizon, boolean ignoreAnisotropy)
        {
            float delay = delays[station][layer];
            // The cos(2·) term repeats every 180°: a magnitude of 2 adds 2 at the axis azimuth and
            // subtracts 2 at right angles to it.
            if (!ignoreAnisotropy)
                delay += anisotropyMagnitude[station][layer] * (float) Math.cos(2.0 * (azimuth - anisotropyAzimuth[station][layer]));
            // Refractor 1 has no lower bound, since the top layer's delay is 0. The bound uses the
            // unadjusted delay of the layer above.
            if (limitToHorizon && layer > 1) delay = Math.max(delay, delays[station][layer - 1]);
            return delay;
        }

        /**
         * Fits the sums of each station and refractor up to the settings' deepest layer. Weighted: a
         * station with few traces moves less (count / (count + 10)). With the method
         * JustUseUpholeTime the delays of the first refractor stay (the uphole times give them).
         */
        public void solve()
        {
            // layers - 1 is the refractor count; the settings' max layer can lower it.
            int deepest = settings != null ? Math.min(layers - 1, settings.getMaxLayer()) : layers - 1;
            for (int s = 0; s < sumWeight.length; s++)
            {
                for (int n = 1; n <= deepest; n++)
                {
                    double w = sumWeight[s][n];
                    if (!(w > 0.0)) continue;
                    // When weighted, 10 traces apply 0.5 of the fitted correction and 90 traces
                    // apply 0.9.
                    double damping = weighted ? count[s][n] / (count[s][n] + 10.0) : 1.0;
                    double sx = sumWeightedOffset[s][n], sxx = sumWeightedOffsetSquared[s][n];
                    double sy = sumWeightedResidual[s][n], sxy = sumWeightedOffsetResidual[s][n];
                    double det = w * sxx - sx * sx;
                    double slope = 0.0;
                    // A slope needs at least 3 traces and offsets that are not all alike;
                    // otherwise the intercept is the weighted mean residual sy / w.
                    if (count[s][n] >= 3 && det > 1.0e-6 * w * sxx) slope = (w * sxy - sx * sy) / det;
                    double intercept = (sy - slope * sx) / w;
                    // The floor of 1 keeps the division finite. Velocity 2000, slope 0.0001 and
                    // damping 1 give slowness 0.0004, so the new velocity is 2500. A non-positive
                    // slowness leaves the velocity as it is.
                    double slowness = 1.0 / Math.max(velocities[s][n], 1f) - damping * slope;
                    if (slowness > 0.0) velocities[s][n] = (float) (1.0 / slowness);
                    // The first refractor's velocity is still refined, but its pending delay stays
                    // 0 from clearSums, so updateTotals leaves its delay unchanged.
                    if (n == 1 && method == DelayTimeMethod.Method.JustUseUpholeTime) continue;
                    // Half the intercept, since the other half goes to the trace's other station,
                    // scaled by 1000 with its sign flipped: an intercept of -0.004 gives 2.
                    pendingDelay[s][n] = (float) (-500.0 * damping * intercept);
                }
            }
        }

        /** Adds the velocities of the stations that have data to the gridder (weighted by their data) */
        public void fillGrid(GridInterpolator grid, int layer)
        {
            for (int s = 0; s < x.length; s++)
            {
                // updateTotals clears sumWeight, so the grid must be filled before it runs.
                if (sumWeight[s][layer] > 0f && velocities[s][layer] > 0f)
                    grid.addPoint(x[s], y[s], velocities[s][layer], sumWeight[s][layer]);
            }
        }

        /** Takes the gridded (smoothed) velocity at each station */
        public void readGrid(GridInterpolator grid, int layer)
        {
            for (int s = 0; s < x.length; s++)
            {
                float value = grid.valueAt(x[s], y[s]);
                // A NaN or non-positive grid value keeps the station's velocity.
                if (!Float.isNaN(value) && value > 0f) velocities[s][layer] = value;
            }
        }

        /**
         * Call once per pass, after solve. Delays get the pending corrections, floored at 0, and
         * column 0 is left alone. Clearing the sums also zeroes the pending delays, so a second
         * call adds nothing.
         */
        public void updateTotals()
        {
            for (int s = 0; s < delays.length; s++)
                for (int n = 1; n < delays[s].length; n++)
                    delays[s][n] = Math.max(0f, delays[s][n] + pendingDelay[s][n]);
            clearSums();
        }

        protected void clearSums()
        {
            // New arrays replace the old ones, so references to the public sum arrays taken
            // earlier keep the old values.
            int rows = x.length;
            sumWeightedResidual = new float[rows][layers];
            sumWeightedOffsetResidual = new float[rows][layers];
            sumWeightedOffsetSquared = new float[rows][layers];
            sumWeightedOffset = new float[rows][layers];
            sumWeight = new float[rows][layers];
            sumAbsResidual = new float[rows][layers];
            count = new float[rows][layers];
            pendingDelay = new float[rows][layers];
        }
    }
}
