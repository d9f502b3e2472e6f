package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Files of the current project: overlays and grids read from its folder, the lists of its files,
 * tables and models, and the station-table work that goes with them.
 */
public class FileUtils
{
    /** Station coordinates in the shot and receiver tables */
    public static final String STATION_X = "x";
    public static final String STATION_Y = "y";
    public static final String MODEL_SUFFIX = ".model";

    /** Debug runs stop at the first item of each loop (set with -Drefraction.debug=true) */
    protected static boolean debug = Boolean.getBoolean("refraction.debug");

    public static boolean isDebug() { return debug; }
    public static boolean isEnabled() { return !debug; }
    public static boolean isDisabled() { return debug; }

    protected static RefractionHelper helper() { return RefractionHelper.getInstance(); }

    //------------------------------------------------------------------ overlays

    /** A point layer of a table of the project folder (as the project writes its tables): x in its first column, y in its second */
    public static PointSymbolLayer loadOverlay(String tableName) {
        try {
            Table_Abstract table = RefractionProject.readTable(helper().projectPath(), tableName);
            // A table with fewer than two columns has no x and y, so there is no layer.
            if (table.column_count() < 2) return null;
            PointSymbolLayer layer = new PointSymbolLayer();
            layer.setTable(table);
            layer.setXColumn(table.column_name(0));
            layer.setYColumn(table.column_name(1));
            return layer;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    public static PointSymbolLayer loadSymbolLayer(String tableName) { return loadOverlay(tableName); }
    public static PointSymbolLayer loadLayer(String tableName) { return loadOverlay(tableName); }
    public static PointSymbolLayer readLayer(String tableName) { return loadOverlay(tableName); }
    public static PointSymbolLayer load(String tableName) { return loadOverlay(tableName); }

    /** A point layer of a table of the project folder, its points labelled by a column */
    public static PointSymbolLayer loadOverlay(String tableName, String labelColumn) {
        PointSymbolLayer layer = loadOverlay(tableName);
        try {
            // The table is read a second time only to look up the label column. A failure here
            // leaves the layer without labels.
            Table_Abstract table = RefractionProject.readTable(helper().projectPath(), tableName);
            if (layer != null && table.column_exists(labelColumn)) layer.setLabelColumn(labelColumn);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return layer;
    }
    public static PointSymbolLayer loadPointLayer(String tableName, String labelColumn) { return loadOverlay(tableName, labelColumn); }

    /** A grid of the project folder drawn over a map */
    public static GridInterpolator loadOverlay(String gridName, int lineWidth, Color color) {
        // Passing true means this gives null when the grid file is missing.
        return loadGrid(0.0, 0.0, gridName, true);
    }

    /** A grid of the project folder (null when mustExist and there is no such file) */
    public static GridInterpolator loadGrid(double cellX, double cellY, String gridName, boolean mustExist) {
        try {
            String path = helper().projectPath() + gridName;
            // With mustExist false, a missing file is left to the GridInterpolator constructor.
            if (mustExist && !Tools_FileSystem.exists_file(path)) return null;
            return new GridInterpolator(path);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    //------------------------------------------------------------------ bin grid

    /** The bin grid of the project, read from its folder */
    public static Grid3D_Conversion loadGridConfig() {
        RefractionHelper helper = helper();
        // The grid is cached on the helper. Later calls return the same object until
        // saveGridConfig replaces it.
        if (helper.binGrid3D == null) {
            Grid3D_Conversion grid = new Grid3D_Conversion();
            String path = helper.projectPath() + RefractionProject.GRID_FILE;
            if (Tools_FileSystem.exists_file(path)) grid.read(path);
            else fitGrid(grid, 25.0);
            helper.binGrid3D = grid;
        }
        return helper.binGrid3D;
    }

    /** Makes a bin grid the grid of the project and saves it in its folder */
    public static void saveGridConfig(Grid3D_Conversion grid) {
        RefractionHelper helper = helper();
        helper.binGrid3D = grid;
        // The interpolator is cleared together with the grid change.
        helper.gridInterpolator = null;
        // With no project open, the grid is changed in memory only.
        if (helper.isProjectOpen()) grid.save(helper.projectPath() + RefractionProject.GRID_FILE);
    }

    /** Fits a bin grid of square bins to the stations of the project, along the line azimuth */
    public static void fitGrid(Grid3D_Conversion grid, double binSize) {
        try {
            RefractionHelper helper = helper();
            // The angle and bin size are set before the origin and the range finder, which use
            // them.
            grid.setInlineAngle(computeInlineAngle(helper.shotTable(), helper.receiverTable()));
            grid.setBinSize(binSize, binSize);
            Range_Double xs = new Range_Double();
            Range_Double ys = new Range_Double();
            for (Table_Abstract table : new Table_Abstract[] { helper.shotTable(), helper.receiverTable() }) {
                if (!table.column_exists(STATION_X) || !table.column_exists(STATION_Y)) continue;
                // Both tables add to the same ranges, so the origin is the lowest x and lowest y
                // over all stations.
                table.column_range(STATION_X, xs);
                table.column_range(STATION_Y, ys);
            }
            if (xs.rangeMin() <= xs.rangeMax()) grid.setOrigin(xs.rangeMin(), ys.rangeMin());
            grid.prepareRangeFinder();
            for (Table_Abstract table : new Table_Abstract[] { helper.shotTable(), helper.receiverTable() }) {
                if (!table.column_exists(STATION_X) || !table.column_exists(STATION_Y)) continue;
                int cx = table.column_indexOfColumn(STATION_X);
                int cy = table.column_indexOfColumn(STATION_Y);
                for (int r = 0; r < table.row_count(); r++) grid.addToRangeFinder(table.getDouble(r, cx), table.getDouble(r, cy), binSize);
            }
            grid.computeInternals(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Azimuth of the line through the stations (radians from the x axis), by least squares */
    public static double computeInlineAngle(Table_Abstract shots, Table_Abstract receivers) {
        double sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
        int n = 0;
        try {
            for (Table_Abstract table : new Table_Abstract[] { shots, receivers }) {
                if (table == null || !table.column_exists(STATION_X) || !table.column_exists(STATION_Y)) continue;
                int cx = table.column_indexOfColumn(STATION_X);
                int cy = table.column_indexOfColumn(STATION_Y);
                for (int r = 0; r < table.row_count(); r++) {
                    double x = table.getDouble(r, cx), y = table.getDouble(r, cy);
                    sx += x; sy += y; sxx += x * x; syy += y * y; sxy += x * y;
                    n++;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        // With no stations, or only one, there is no line, so the angle is 0. After a read
        // failure, the sums hold the stations read up to that point.
        if (n < 2) return 0.0;
        // These are the sums centred on the mean and scaled by n. Dividing them all by n would not
        // change the angle.
        double cxx = sxx - sx * sx / n, cyy = syy - sy * sy / n, cxy = sxy - sx * sy / n;
        // Half the angle of the principal axis of the centred sums, so the result lies in (-π/2,
        // π/2]. For example, stations (0,0) and (1,1) give cxx = cyy = cxy = 0.5, atan2(1, 0) =
        // π/2, and an azimuth of π/4.
        return 0.5 * Math.atan2(2.0 * cxy, cxx - cyy);
    }

    //------------------------------------------------------------------ lists

    /** Files of the project folder */
    public static ArrayList<String> getFileNames() {
        return Tools_FileSystem.files(helper().projectPath(), false);
    }

    /** Files of the project folder whose names end with a suffix, without it */
    public static ArrayList<String> listNames(String suffix) {
        return namesWithSuffix(helper().projectPath(), suffix);
    }

    /** Models of the model folder of the project whose names end with a suffix, without it */
    public static ArrayList<String> listModelNames(String suffix) {
        return namesWithSuffix(helper().getModelDirectory(), suffix);
    }

    /** The models of the model folder of the project */
    public static ArrayList<String> listDefaultNames() {
        return listModelNames(MODEL_SUFFIX);
    }

    protected static ArrayList<String> namesWithSuffix(String folder, String suffix) {
        ArrayList<String> names = new ArrayList<String>();
        for (String file : Tools_FileSystem.files(folder, false)) {
            // An empty suffix keeps every name whole. A file named just the suffix gives an empty
            // name.
            if (file.endsWith(suffix)) names.add(file.substring(0, file.length() - suffix.length()));
        }
        return names;
    }

    /** Numeric columns of a table that the other table has too */
    public static ArrayList<String> listNames(Table_Abstract table, Table_Abstract other) {
        ArrayList<String> names = new ArrayList<String>();
        try {
            for (int c = 0; c < table.column_count(); c++) {
                DataType type = table.column_type(c);
                String name = table.column_name(c);
                boolean numeric = type == DataType.Double || type == DataType.Float || type == DataType.Int;
                // Double, Float and Int count as numeric. With no other table, every numeric
                // column is listed.
                if (numeric && (other == null || other.column_exists(name))) names.add(name);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return names;
    }

    /** The lines of a text file of the project folder */
    public static ArrayList<String> readList(String fileName) {
        ArrayList<String> lines = new ArrayList<String>();
        File file = new File(helper().projectPath() + fileName);
        // A missing file gives an empty list, not null.
        if (!file.isFile()) return lines;
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // Lines are trimmed and blank ones dropped. If reading fails, the lines read so
                // far are kept.
                if (!line.trim().isEmpty()) lines.add(line.trim());
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return lines;
    }

    /** Columns of the shot table, of the receiver table, or of the trace table, by table name */
    public static ArrayList<String> getColumnNames(String tableName) {
        return helper().getColumnNames(tableName);
    }
    public static ArrayList<String> fillColumns(String tableName) { return getColumnNames(tableName); }

    /** Columns of the shot and receiver tables */
    public static ArrayList<String> getAllColumnNames() {
        ArrayList<String> names = new ArrayList<String>();
        try {
            // Shot columns come first, then receiver columns not already listed, each name once.
            for (String name : helper().shotTable().column_listOfNames()) if (!names.contains(name)) names.add(name);
            for (String name : helper().receiverTable().column_listOfNames()) if (!names.contains(name)) names.add(name);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return names;
    }

    /** True when the shot and/or receiver tables have a column */
    public static boolean hasColumn(String column, boolean shots, boolean receivers) {
        try {
            if (shots && !helper().shotTable().column_exists(column)) return false;
            if (receivers && !helper().receiverTable().column_exists(column)) return false;
            // Asking for neither table gives false. Asking for both needs the column in both.
            return shots || receivers;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /** Keeps the values of a column of the shot and receiver tables within a range (nulls, -9999, stay) */
    public static void limitColumn(String column, double min, double max) {
        // Each table has its own try, so a failure on the shot table still lets the receiver table
        // be limited.
        for (Table_Abstract table : new Table_Abstract[] { helper().shotTable(), helper().receiverTable() }) {
            try {
                if (!table.column_exists(column)) continue;
                int c = table.column_indexOfColumn(column);
                for (int r = 0; r < table.row_count(); r++) {
                    double v = table.getDouble(r, c);
                    // Only the exact null value is left alone. With min above max, every value
                    // becomes min.
                    if (v != -9999.0) table.putDouble(r, c, Math.max(min, Math.min(max, v)));
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
    }

    /** Nulls (-9999) the numeric values of a table that are out of a range */
    public static void checkRange(Table_Abstract values, double min, double max) {
        try {
            for (int c = 0; c < values.column_count(); c++) {
                DataType type = values.column_type(c);
                // Only Double and Float columns are checked. Int columns keep out-of-range values
                // even though listNames counts them as numeric.
                if (type != DataType.Double && type != DataType.Float) continue;
                for (int r = 0; r < values.row_count(); r++) {
                    double v = values.getDouble(r, c);
                    if (v != -9999.0 && (v < min || v > max)) values.putDouble(r, c, -9999.0);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Fills the nulls (-9999) of a column of the shot and receiver tables from another column, at the stations
     *  that the polygon usage takes (inside the project polygon, outside it, or all) */
    public static void validateColumn(String column, String source, PolygonUsage usage) {
        com.BrasaLin.Windows.Java2D.Paintables.Polygon polygon = helper().getPolygon();
        // The polygon is used only when a usage is set and the settings are active. Otherwise
        // every empty row is filled.
        boolean usePolygon = usage != PolygonUsage.NotUsed && RefractionHelper.getSettings().isActive();
        for (Table_Abstract table : new Table_Abstract[] { helper().shotTable(), helper().receiverTable() }) {
            try {
                if (!table.column_exists(source)) continue;
                int to = table.column_append(column, DataType.Double), from = table.column_indexOfColumn(source);
                boolean located = table.column_exists(STATION_X) && table.column_exists(STATION_Y);
                for (int r = 0; r < table.row_count(); r++) {
                    // A 0 counts as empty as well as the null value, so existing zeros get
                    // overwritten from the source. A null in the source is copied as it is.
                    if (table.getDouble(r, to) != -9999.0 && table.getDouble(r, to) != 0.0) continue;
                    if (usePolygon && located) {
                        boolean inside = polygon.containsPoint(table.getDouble(r, table.column_indexOfColumn(STATION_X)),
                            table.getDouble(r, table.column_indexOfColumn(STATION_Y)));
                        // Inside keeps only stations inside the polygon, and any other usage keeps
                        // only those outside. Stations of a table without x and y are filled
                        // whatever the usage.
                        if (inside != (usage == PolygonUsage.Inside)) continue;
                    }
                    table.putDouble(r, to, table.getDouble(r, from));
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
    }

    /** Range of a column over the shot and/or receiver tables */
    public static Range_Double getColumnRange(String column, boolean shots, boolean receivers) {
        Range_Double range = new Range_Double();
        try {
            // Both tables widen the same range.
            if (shots && helper().shotTable().column_exists(column)) helper().shotTable().column_range(column, range);
            if (receivers && helper().receiverTable().column_exists(column)) helper().receiverTable().column_range(column, range);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return range;
    }

    /** True when the model file of a name exists in the model folder (or, with inProject, the project folder) */
    public static boolean exists(String name, boolean inModels, boolean inProject) {
        if (inModels && new File(helper().getModelDirectory() + name + MODEL_SUFFIX).isFile()) return true;
        // The project folder is checked by the bare name without the model suffix, and a folder of
        // that name counts too.
        return inProject && new File(helper().projectPath() + name).exists();
    }
    public static boolean fileExists(String name, boolean inModels, boolean inProject) { return exists(name, inModels, inProject); }

    /** A name made of letters, digits and underscores; with a letter first when asked */
    public static String sanitizeName(String name, boolean letterFirst, boolean lowerCase) {
        StringBuilder sb = new StringBuilder();
        // Every character that is not a letter or digit becomes an underscore, including spaces
        // inside the name. Letters outside ASCII count as letters.
        for (char c : name.trim().toCharArray()) sb.append(Character.isLetterOrDigit(c) ? c : '_');
        // A leading digit or underscore gets a 'C' in front, and lowercasing comes after that. For
        // example, " 3 km/s " gives "C3_km_s", or "c3_km_s" in lower case. An empty name stays
        // empty.
        if (letterFirst && sb.length() > 0 && !Character.isLetter(sb.charAt(0))) sb.insert(0, 'C');
        return lowerCase ? sb.toString().toLowerCase() : sb.toString();
    }

    //------------------------------------------------------------------ station tables

    /** Writes a column of the shot and receiver tables to a text file of the project: id and value per line */
    public static void exportColumn(String column) {
        if (!helper().isProjectOpen()) return;
        for (Table_Abstract table : new Table_Abstract[] { helper().shotTable(), helper().receiverTable() }) {
            try {
                if (!table.column_exists(column)) continue;
                int c = table.column_indexOfColumn(column);
                // The id is taken from a column named like the table when there is one, otherwise
                // from the row number.
                int id = table.column_exists(table.name()) ? table.column_indexOfColumn(table.name()) : -1;
                // An existing file of the same name is replaced.
                try (PrintWriter out = new PrintWriter(helper().projectPath() + table.name() + "_" + column + ".txt")) {
                    for (int r = 0; r < table.row_count(); r++) out.println((id >= 0 ? table.getInt(r, id) : r) + " " + table.getDouble(r, c));
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
    }

    /** Readies a table read from the database for writing: numbers that did not read become -9999 */
    public static void prepare(Table_Abstract table) {
        try {
            for (int c = 0; c < table.column_count(); c++) {
                DataType type = table.column_type(c);
                if (type != DataType.Double && type != DataType.Float) continue;
                for (int r = 0; r < table.row_count(); r++) {
                    double v = table.getDouble(r, c);
                    // NaN and both infinities become the null value. Int columns are not touched.
                    if (Double.isNaN(v) || Double.isInfinite(v)) table.putDouble(r, c, -9999.0);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Fills the numeric station columns at the points of a table (x first column, y second) by
     *  inverse-distance weighting of the receivers (and, with shots, the shots) within a distance */
    public static void computeColumns(Table_Abstract points, double maxDistance, boolean shots) {
        try {
            ArrayList<Table_Abstract> sources = new ArrayList<Table_Abstract>();
            sources.add(helper().receiverTable());
            if (shots) sources.add(helper().shotTable());
            // Only numeric receiver columns take part, and with shots also only those the shot
            // table has. That is why the shot lookup of the same column below finds it. The
            // station coordinates are taken out so they are not interpolated.
            ArrayList<String> columns = listNames(helper().receiverTable(), shots ? helper().shotTable() : null);
            columns.remove(STATION_X);
            columns.remove(STATION_Y);
            for (String column : columns) {
                int out = points.column_append(column, DataType.Double);
                for (int p = 0; p < points.row_count(); p++) {
                    // The point coordinates are read by position. Appended columns go after them,
                    // so positions 0 and 1 stay put.
                    double x = points.getDouble(p, 0), y = points.getDouble(p, 1);
                    double sum = 0.0, weights = 0.0;
                    for (Table_Abstract table : sources) {
                        if (!table.column_exists(STATION_X) || !table.column_exists(STATION_Y)) continue;
                        int cx = table.column_indexOfColumn(STATION_X), cy = table.column_indexOfColumn(STATION_Y);
                        int cv = table.column_indexOfColumn(column);
                        for (int r = 0; r < table.row_count(); r++) {
                            double d = Math.hypot(table.getDouble(r, cx) - x, table.getDouble(r, cy) - y);
                            double v = table.getDouble(r, cv);
                            // Stations at exactly maxDistance still count. Null station values
                            // never enter the sums.
                            if (d > maxDistance || v == -9999.0) continue;
                            // The weight is 1/d². The squared distance is floored at 1e-6, so a
                            // station on the point gets weight 1e6 instead of dividing by zero.
                            // For example, value 10 at d=1 and value 20 at d=2 give (10·1 +
                            // 20·0.25)/1.25 = 12.
                            double w = 1.0 / Math.max(d * d, 1e-6);
                            sum += w * v;
                            weights += w;
                        }
                    }
                    // A point with no usable station within reach gets the null value, not 0.
                    points.putDouble(p, out, weights > 0.0 ? sum / weights : -9999.0);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
