package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Refraction.Uphole.ColumnPickerDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The uphole model of a project: a table of time-depth samples of upholes (columns {@link #ID},
 * {@link #X}, {@link #Y}, {@link #DEPTH} in m below the surface, {@link #TIME} in ms), kept in the
 * model folder ({@code <name>}{@value #SUFFIX}). Each uphole's vertical time is interpolated in depth
 * and, between upholes, by inverse distance; {@link #setDepth} sets the depth sampling of the rays
 * that the delay-time wizard traces through it.
 */
public class UpholeTableFactory
{
    public static final String SUFFIX = ".uphole";
    public static final String ID = "UpholeId", X = "x", Y = "y", DEPTH = "Depth", TIME = "Time";

    protected Table_Abstract table;
    protected double depthStep = 0.0;
    protected double currentDepth = 0.0;

    // the time-depth curve of each uphole, sorted by depth
    protected ArrayList<double[]> locations = new ArrayList<double[]>();
    protected ArrayList<double[][]> curves = new ArrayList<double[][]>();

    public Table_Abstract getTable()
    {
        return table;
    }

    /** The project database that the uphole tables live in */
    public DatabaseConnection getDataSource()
    {
        return RefractionHelper.getInstance().getDatabase();
    }

    /** True when the table has the columns of a model and at least one sample */
    public boolean isComplete()
    {
        try
        {
            if (table == null || table.row_count() < 1) return false;
            for (String column : new String[] { ID, X, Y, DEPTH, TIME }) if (!table.column_exists(column)) return false;
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /** Reads the model of that name from the model folder */
    public void load(String name)
    {
        try
        {
            String path = RefractionHelper.getInstance().getModelDirectory() + name + SUFFIX;
            if (!Tools_FileSystem.exists_file(path)) return;
            Table_Memory read = new Table_Memory();
            read.readBinary(path);
            read.setName(name);
            setTable(read);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Saves the model into the model folder under the table's name */
    public void save() throws Exception
    {
        table.saveBinary(RefractionHelper.getInstance().getModelDirectory() + table.name() + SUFFIX);
    }

    /** Writes the table anew into the project database, where the database views read it */
    public void refresh() throws Exception
    {
        if (table == null || table.name().isEmpty()) return;
        DatabaseConnection database = getDataSource();
        if (database.hasTable(table.name())) database.dropTable(table.name());
        database.createTable(table);
        database.writeRows(table, 0);
    }

    protected void setTable(Table_Abstract table) throws Exception
    {
        this.table = table;
        locations.clear();
        curves.clear();
        if (!isComplete()) return;
        int id = table.column_indexOfColumn(ID), x = table.column_indexOfColumn(X), y = table.column_indexOfColumn(Y);
        int depth = table.column_indexOfColumn(DEPTH), time = table.column_indexOfColumn(TIME);
        TreeMap<Integer, TreeMap<Double, Double>> samples = new TreeMap<Integer, TreeMap<Double, Double>>();
        TreeMap<Integer, double[]> where = new TreeMap<Integer, double[]>();
        for (int r = 0; r < table.row_count(); r++)
        {
            int key = table.getInt(r, id);
            samples.computeIfAbsent(key, k -> new TreeMap<Double, Double>()).put(table.getDouble(r, depth), table.getDouble(r, time));
            where.put(key, new double[] { table.getDouble(r, x), table.getDouble(r, y) });
        }
        for (Integer key : samples.keySet())
        {
            TreeMap<Double, Double> curve = samples.get(key);
            double[][] points = new double[curve.size() + 1][];
            points[0] = new double[] { 0.0, 0.0 };
            int n = 1;
            for (Double d : curve.keySet()) points[n++] = new double[] { d, curve.get(d) };
            locations.add(where.get(key));
            curves.add(points);
        }
    }

    // ---------------------------------------------------------------- making models

    /**
     * Reads the text file of a source: the first line names the columns unless the source already
     * names them (after the columns were chosen); the values are kept as text.
     */
    public static Table_Abstract createTable(EntrySource source) throws Exception
    {
        Table_Memory result = new Table_Memory();
        result.setName(source.entryName);
        try (BufferedReader in = new BufferedReader(new FileReader(source.fileName)))
        {
            String line = in.readLine();
            if (line == null) return result;
            String[] header = line.trim().split("[\\s,;]+");
            if (source.columnNames.size() != header.length)
            {
                source.columnNames.clear();
                for (String name : header) source.columnNames.add(name);
            }
            int[] columns = new int[header.length];
            for (int c = 0; c < header.length; c++) columns[c] = result.column_append(source.columnNames.get(c), DataType.Text);
            while ((line = in.readLine()) != null)
            {
                if (line.trim().isEmpty()) continue;
                String[] items = line.trim().split("[\\s,;]+");
                int row = result.row_increment();
                for (int c = 0; c < header.length && c < items.length; c++) result.putString(row, columns[c], items[c]);
            }
        }
        return result;
    }

    /** A model made from the chosen columns of a source, saved under the source's entry name */
    public static UpholeTableFactory fromSource(EntrySource source) throws Exception
    {
        Table_Abstract text = createTable(source);
        Table_Memory model = emptyTable(source.entryName);
        for (int r = 0; r < text.row_count(); r++)
        {
            int row = model.row_increment();
            for (String column : new String[] { ID, X, Y, DEPTH, TIME })
            {
                int c = text.column_exists(column) ? text.column_indexOfColumn(column) : -1;
                model.putDouble(row, model.column_indexOfColumn(column), c >= 0 && text.canConvertToDouble(r, c) ? text.getDouble(r, c) : 0.0);
            }
        }
        UpholeTableFactory factory = new UpholeTableFactory();
        factory.setTable(model);
        if (RefractionHelper.getInstance().isProjectOpen() && !source.entryName.isEmpty()) factory.save();
        return factory;
    }

    protected static Table_Memory emptyTable(String name) throws Exception
    {
        Table_Memory model = new Table_Memory();
        model.setName(name);
        model.column_append(ID, DataType.Int);
        for (String column : new String[] { X, Y, DEPTH, TIME }) model.column_append(column, DataType.Double);
        return model;
    }

    /**
     * Takes the uphole samples of the stations of the model table (the receiver table or the
     * project's uphole table): each row of the picker names a depth column (left) and a time column
     * (middle); with useRight its right column holds the uphole number of the station, else each
     * station is an uphole of its own.
     */
    public void importEntries(ArrayList<ColumnPickerDialog.FilterRow> rows, boolean useRight)
    {
        try
        {
            Table_Abstract source = RefractionHelper.getModel().getTable();
            Table_Memory model = emptyTable(table != null ? table.name() : source.name());
            int cx = source.column_indexOfColumn(FileUtils.STATION_X), cy = source.column_indexOfColumn(FileUtils.STATION_Y);
            for (ColumnPickerDialog.FilterRow picker : rows)
            {
                String depthName = picker.leftCombo.getSelectedString(), timeName = picker.middleCombo.getSelectedString();
                if (!source.column_exists(depthName) || !source.column_exists(timeName)) continue;
                int cd = source.column_indexOfColumn(depthName), ct = source.column_indexOfColumn(timeName);
                int ci = useRight && source.column_exists(picker.rightCombo.getSelectedString())
                        ? source.column_indexOfColumn(picker.rightCombo.getSelectedString()) : -1;
                for (int r = 0; r < source.row_count(); r++)
                {
                    if (!(source.getDouble(r, cd) > 0.0)) continue;
                    int row = model.row_increment();
                    model.putInt(row, model.column_indexOfColumn(ID), ci >= 0 ? source.getInt(r, ci) : r);
                    model.putDouble(row, model.column_indexOfColumn(X), source.getDouble(r, cx));
                    model.putDouble(row, model.column_indexOfColumn(Y), source.getDouble(r, cy));
                    model.putDouble(row, model.column_indexOfColumn(DEPTH), source.getDouble(r, cd));
                    model.putDouble(row, model.column_indexOfColumn(TIME), source.getDouble(r, ct));
                }
            }
            setTable(model);
            if (RefractionHelper.getInstance().isProjectOpen()) save();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** One row per uphole: its number and position */
    public Table_Abstract getPoints()
    {
        try
        {
            Table_Memory points = new Table_Memory();
            points.setName(table != null ? table.name() : "");
            int id = points.column_append(ID, DataType.Int), x = points.column_append(X, DataType.Double), y = points.column_append(Y, DataType.Double);
            HashMap_Integer seen = new HashMap_Integer();
            if (table != null && isComplete())
            {
                int ci = table.column_indexOfColumn(ID), cx = table.column_indexOfColumn(X), cy = table.column_indexOfColumn(Y);
                for (int r = 0; r < table.row_count(); r++)
                {
                    int key = table.getInt(r, ci);
                    if (seen.containsKey(key)) continue;
                    seen.put(key, r);
                    int row = points.row_increment();
                    points.putInt(row, id, key);
                    points.putDouble(row, x, table.getDouble(r, cx));
                    points.putDouble(row, y, table.getDouble(r, cy));
                }
            }
            return points;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    // ---------------------------------------------------------------- times

    /** Depth of the deepest sample of all upholes (m) */
    public double getMaxDepth()
    {
        double max = 0.0;
        for (double[][] curve : curves) max = Math.max(max, curve[curve.length - 1][0]);
        return max;
    }

    public double getDepthStep()
    {
        return depthStep;
    }

    /** Depth down to which the rays are sampled */
    public double getCurrentDepth()
    {
        return currentDepth;
    }

    public void setDepthSampling(double step, double maxDepth)
    {
        depthStep = step;
        currentDepth = maxDepth;
    }

    public void setDepth(double step, double maxDepth)
    {
        setDepthSampling(step, maxDepth);
    }

    /** True when no uphole has a sample below the surface, so the model gives no time */
    public boolean isSaturated()
    {
        for (double[][] curve : curves) if (curve.length >= 2) return false;
        return true;
    }

    /** Vertical time (ms) of one uphole down to a depth, linear between its samples and beyond its last two */
    protected static double timeAt(double[][] curve, double depth)
    {
        int n = curve.length;
        if (n < 2) return 0.0;
        int i = 1;
        while (i < n - 1 && curve[i][0] < depth) i++;
        double d0 = curve[i - 1][0], d1 = curve[i][0];
        if (d1 <= d0) return curve[i][1];
        return curve[i - 1][1] + (depth - d0) * (curve[i][1] - curve[i - 1][1]) / (d1 - d0);
    }

    /** Vertical time (ms) down to a depth at a position: inverse-distance mean over the upholes */
    public double timeAt(double x, double y, double depth)
    {
        double sum = 0.0, weights = 0.0;
        for (int u = 0; u < curves.size(); u++)
        {
            double[] p = locations.get(u);
            double w = 1.0 / (1.0 + (p[0] - x) * (p[0] - x) + (p[1] - y) * (p[1] - y));
            sum += w * timeAt(curves.get(u), depth);
            weights += w;
        }
        return weights > 0.0 ? sum / weights : 0.0;
    }

    /**
     * Vertical times (ms) under a position at each depth (m below the surface elevation given) into
     * values; the elevation only places the column.
     */
    public void sampleColumn(double x, double y, double elevation, float[] depths, float[] values)
    {
        for (int i = 0; i < depths.length && i < values.length; i++) values[i] = (float) timeAt(x, y, depths[i]);
    }

    /** Mean of the vertical times (ms) down to the current depth under two positions along x */
    public double computeRangeTime(double sourceX, double receiverX)
    {
        double y = locations.isEmpty() ? 0.0 : locations.get(0)[1];
        return 0.5 * (timeAt(sourceX, y, currentDepth) + timeAt(receiverX, y, currentDepth));
    }

    /**
     * Samples the uphole velocities between two positions along x: for each sample depth (m below the
     * top) in distances, depths gets the interval velocity (m/s) of the next depth step, from the mean
     * vertical time under the two positions.
     */
    public void fillRays(double sourceX, double receiverX, double top, float[] distances, float[] depths)
    {
        double y = locations.isEmpty() ? 0.0 : locations.get(0)[1];
        for (int i = 0; i < depths.length && i < distances.length; i++)
        {
            double d = distances[i];
            double t = 0.5 * (timeAt(sourceX, y, d + depthStep) - timeAt(sourceX, y, d) + timeAt(receiverX, y, d + depthStep) - timeAt(receiverX, y, d));
            depths[i] = (float) (1000.0 * depthStep / t);
        }
    }
}
