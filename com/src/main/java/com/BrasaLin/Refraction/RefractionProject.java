package com.BrasaLin.Refraction;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableUtils;
import com.BrasaLin.Math.BinLocator;
import com.BrasaLin.Math.GridBinLocator;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;

import java.io.File;

/**
 * The data of a statics project: its folder, settings, shot and receiver tables, trace table,
 * database, polygon, bin grids and sparse gathers. The project is one object, opened by
 * {@link RefractionHelper#loadProject(String)} and reached through the accessors of RefractionHelper.
 */
public class RefractionProject
{
    /** Files of a project folder */
    public static final String SHOT_TABLE = "shots";
    public static final String RECEIVER_TABLE = "receivers";
    public static final String TABLE_SUFFIX = ".table";
    public static final String SETTINGS_FILE = "settings.xml";
    public static final String DATABASE_FILE = "project.db";
    public static final String POLYGON_FILE = "polygon.bin";
    public static final String GRID_FILE = "grid.bin";
    public static final String HISTORY_FILE = "history.txt";
    public static final String GATHER_FOLDER = "gathers";
    /** The offset header of the traces: that of the SEG-Y dictionary */
    public static final String OFFSET = com.SoldeBex.Seismic.Segy.Segy_Dictionary.OFFSET;
    public static final String BIN = "bin";
    /** The settings of a 2-D line: the centre of its bin 0, its angle (radians), bin size and first and last bin */
    public static final String LINE_X = "lineOriginX", LINE_Y = "lineOriginY", LINE_ANGLE = "lineAngle",
        LINE_BIN_SIZE = "lineBinSize", LINE_FIRST_BIN = "lineFirstBin", LINE_LAST_BIN = "lineLastBin";

    protected static RefractionHelper current;

    protected String name = "";
    protected String projectsDirectory = "";
    protected ParameterTree settings = new ParameterTree();
    protected Table_Abstract shotTable = new Table_Memory();
    protected Table_Abstract receiverTable = new Table_Memory();
    protected HashMap_Integer shotMap;
    protected HashMap_Integer receiverMap;
    protected TraceTable_Huge_Wrapper traceData;
    protected DatabaseConnection database;
    protected Polygon polygon = new Polygon();
    protected Grid3D_Conversion binGrid3D;
    protected BinLocator binGrid2D;
    protected SparseCmpGatherManager sparseGathers;
    protected History history;
    protected boolean open = false;
    protected boolean modified = false;

    /** The current project (the one singleton) */
    public static RefractionProject instance() {
        return RefractionHelper.getInstance();
    }

    /** Opens the project of a folder: a name under the statics projects folder, or a folder path.
     *  A folder that does not exist yet is made, with empty tables: a new project. */
    public void loadProject(String project) throws Exception {
        try {
            // The previous connection is closed before any field is replaced, so a failed load
            // never leaves two project databases open.
            closeDatabase();
            File folder = new File(project);
            // A relative argument is a project name under the statics projects folder; an absolute
            // one is the project folder itself.
            if (!folder.isAbsolute()) {
                folder = new File(SharedApplicationData.staticsProjectPath(), project);
            }
            name = folder.getName();
            // projectsDirectory keeps a trailing separator so that projectPath() is
            // projectsDirectory + name + separator, the same folder as path.
            projectsDirectory = withSeparator(folder.getAbsoluteFile().getParent());
            // File names are appended to path directly below, so path is used as a folder path
            // ending with the separator.
            String path = Tools_FileSystem.confirmSubDirectoryExists(folder.getAbsolutePath(), null);
            if (path == null) throw new Exception("Cannot make the project folder " + folder);

            settings = new ParameterTree();
            if (Tools_FileSystem.exists_file(path + SETTINGS_FILE)) settings.read(path + SETTINGS_FILE);
            shotTable = readTable(path, SHOT_TABLE);
            receiverTable = readTable(path, RECEIVER_TABLE);
            // The station maps are dropped so that shotIndex() and receiverIndex() rebuild them
            // from the tables just read.
            shotMap = null;
            receiverMap = null;
            traceData = new TraceTable_Huge_Wrapper(path);
            polygon = new Polygon();
            if (Tools_FileSystem.exists_file(path + POLYGON_FILE)) polygon.load(path + POLYGON_FILE);
            binGrid3D = null;
            if (Tools_FileSystem.exists_file(path + GRID_FILE)) {
                binGrid3D = new Grid3D_Conversion();
                binGrid3D.read(path + GRID_FILE);
            }
            // A project counts as a 2-D line only when its settings hold a line bin size, as
            // written by setLine.
            binGrid2D = settings.double_exists(LINE_BIN_SIZE) ? lineBins() : null;
            // Gathers are made on demand by getSparseGathers, inside the folder of the project now
            // loaded.
            sparseGathers = null;
            history = new History(path + HISTORY_FILE);
            database = JdbcTableUtils.openDefaultStore(false, path + DATABASE_FILE);
            // open becomes true only after every step has succeeded.
            open = true;
            modified = false;
        } catch (Exception e) {
            open = false;
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /** A station table of the project folder (its binary file), empty when there is none */
    protected static Table_Abstract readTable(String path, String tableName) {
        Table_Memory table = new Table_Memory();
        try {
            if (Tools_FileSystem.exists_file(path + tableName + TABLE_SUFFIX)) table.readBinary(path + tableName + TABLE_SUFFIX);
        } catch (Exception e) {
            throw new RuntimeException("Cannot read the table " + tableName, e);
        }
        table.setName(tableName);
        return table;
    }

    /** Writes a station table to its binary file in the project folder */
    protected void writeTable(Table_Abstract table) throws Exception {
        // The file name comes from the table name, so tables from readTable are written back to
        // "shots.table" and "receivers.table".
        table.saveBinary(projectPath() + table.name() + TABLE_SUFFIX);
    }

    /**
     * Yields "" for a null path, and otherwise the path ending with exactly one separator.
     */
    protected static String withSeparator(String path) {
        if (path == null) return "";
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /** Writes the tables, settings, polygon, grid and history to the project folder */
    public void saveProject() {
        try {
            // Does nothing when no project is open, for example after a failed loadProject.
            if (!open) return;
            String path = projectPath();
            writeTable(shotTable);
            writeTable(receiverTable);
            settings.save(path + SETTINGS_FILE);
            savePolygon();
            if (binGrid3D != null) binGrid3D.save(path + GRID_FILE);
            if (history != null) history.save();
            // This is reached only when every write succeeded. After an error, modified keeps its
            // value.
            modified = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Closes the project database */
    public void closeDatabase() {
        try {
            if (database != null) database.closeConnection();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        // The reference is dropped even when closing fails, so the next call does not close the
        // same connection again.
        database = null;
    }

    public boolean isProjectOpen() { return open; }
    public String projectName() { return name; }
    public String getProjectName() { return name; }
    public String getName() { return name; }
    public String getSubdirectory() { return name; }
    public String getProjectsDirectory() { return projectsDirectory; }

    /** The project folder, ending with the separator */
    public String projectPath() { return projectsDirectory + name + File.separator; }
    public String getFullPath() { return projectPath(); }

    /** Moves the project to another folder of the projects folder (a copy under a new name) */
    public void setSubdirectory(String subdirectory) {
        try {
            String old = projectPath();
            // The database is closed before its file is copied.
            closeDatabase();
            String path = Tools_FileSystem.confirmSubDirectoryExists(projectsDirectory, subdirectory);
            for (String file : Tools_FileSystem.files(old, false)) {
                if (!Tools_FileSystem.exists_file(path + file)) Tools_FileSystem.copyFile(old + file, path + file);
            }
            loadProject(path);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public ParameterTree getParameters() { return settings; }
    public ParameterTree parameters() { return settings; }

    public Table_Abstract shotTable() { return shotTable; }
    public Table_Abstract receiverTable() { return receiverTable; }

    /** Row of each shot station in the shot table, by shot id */
    public HashMap_Integer shotIndex() {
        try {
            // The map is rebuilt only when it is missing or its size differs from the row count.
            // An edit that keeps the row count reuses the old map.
            if (shotMap == null || shotMap.size() != shotTable.row_count()) shotMap = shotTable.createMapID();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        // Returns null when no map could be built.
        return shotMap;
    }

    /** Row of each receiver station in the receiver table, by receiver id */
    public HashMap_Integer receiverIndex() {
        try {
            if (receiverMap == null || receiverMap.size() != receiverTable.row_count()) receiverMap = receiverTable.createMapID();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return receiverMap;
    }

    /** The trace data: this project serves its trace table */
    public RefractionProject getTraceData() { return this; }

    /** The trace table of the project */
    public ITraceTable traceTable() { return traceData == null ? null : traceData.traceTable(); }
    /** The name under which the trace table puts the headers of the traces it reads into an ensemble */
    public String traceTableName() { return ((com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge) traceTable()).name(); }

    /** The project database, opened with the project */
    public DatabaseConnection getDatabase() {
        return database;
    }

    public Polygon getPolygon() { return polygon; }

    public void savePolygon() {
        try {
            if (open && polygon != null && polygon.isValid()) polygon.save(projectPath() + POLYGON_FILE);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Sparse common-midpoint gathers kept in a folder of the project */
    public SparseCmpGatherManager getSparseGathers() {
        try {
            if (sparseGathers == null && open) {
                sparseGathers = new SparseCmpGatherManager(Tools_FileSystem.confirmSubDirectoryExists(projectPath(), GATHER_FOLDER));
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return sparseGathers;
    }

    /**
     * Makes the project a 2-D line whose bins (binSize apart along the line at the angle, in radians from the x axis)
     * are numbered from the bin centred at (originX, originY); the traces lie in the bins firstBin to lastBin.
     */
    public void setLine(double originX, double originY, double angle, double binSize, int firstBin, int lastBin) {
        settings.double_put(LINE_X, originX);
        settings.double_put(LINE_Y, originY);
        settings.double_put(LINE_ANGLE, angle);
        settings.double_put(LINE_BIN_SIZE, binSize);
        settings.int_put(LINE_FIRST_BIN, firstBin);
        settings.int_put(LINE_LAST_BIN, lastBin);
        binGrid2D = lineBins();
        // Nothing is written here; the change is kept on disk only by a later saveProject.
        modified = true;
    }

    /**
     * Bins 0 to lastBin exist on one crossline. For example, lastBin 99 gives 100 bins. Missing
     * keys fall back to origin (0, 0), angle 0 and bin size 1.
     */
    protected BinLocator lineBins() {
        return new GridBinLocator(settings.double_get(LINE_X, 0.0), settings.double_get(LINE_Y, 0.0), settings.double_get(LINE_ANGLE, 0.0),
            settings.double_get(LINE_BIN_SIZE, 1.0), settings.int_get(LINE_LAST_BIN, 0) + 1, 1);
    }

    /** The grid of the 2-D line (its bins are the inlines, one crossline), or null when the project is no line */
    public Grid3D_Conversion lineGrid() {
        if (binGrid2D == null) return null;
        double size = settings.double_get(LINE_BIN_SIZE, 1.0);
        // The grid origin is the centre of bin 0, with the line bin size in both directions and
        // the line angle.
        Grid3D_Conversion grid = new Grid3D_Conversion(binGrid2D.getX(0), binGrid2D.getY(0), 0, 0, 1, 1, size, size, settings.double_get(LINE_ANGLE, 0.0));
        // Only the first and last bin centres are fed to the range finder; the bins lie on one
        // straight line, so the two ends bound all of them.
        for (int bin : new int[] { settings.int_get(LINE_FIRST_BIN, 0), settings.int_get(LINE_LAST_BIN, 0) }) {
            grid.addToRangeFinder(binGrid2D.getX(bin), binGrid2D.getY(bin));
        }
        return grid;
    }

    public boolean hasBinGrid3D() { return binGrid3D != null; }
    public Grid3D_Conversion getBinGrid3D() { return binGrid3D; }
    public boolean hasBinGrid2D() { return binGrid2D != null; }
    public BinLocator getBinGrid2D() { return binGrid2D; }

    /** Fills the station values, coordinates, offsets and polarity of an ensemble read from the trace table */
    public void loadEnsemble(Ensemble ensemble, boolean stations, boolean coordinates) {
        // Errors are recorded, not thrown, so the caller may get a partly filled ensemble.
        try {
            RefractionHeaders.applyOffsetsAndPolarity(ensemble, stations);
            if (coordinates) {
                // Coordinates are applied before midpoints are filled.
                RefractionHeaders.applyCoordinates(ensemble);
                RefractionHeaders.fillMidpointCoordinates(ensemble);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Fills every derived header of an ensemble */
    public void processEnsemble(Ensemble ensemble) {
        loadEnsemble(ensemble, true, true);
    }
}
