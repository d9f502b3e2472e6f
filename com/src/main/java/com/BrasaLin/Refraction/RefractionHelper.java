package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Geometry.TableParserConflict;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionHandler;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableUtils;
import com.BrasaLin.Math.BinLocator;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Math.ParameterFit;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.DelayTime.TraceOffsetPrep;
import com.BrasaLin.Refraction.FWI.VelocityGrid;
import com.BrasaLin.Refraction.GLI.GliProject;
import com.BrasaLin.Refraction.GLI.GliWorkspace;
import com.BrasaLin.Refraction.HybridGLI.HybridGliSettings;
import com.BrasaLin.Refraction.Tomography.RefractionTomography;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Refraction.Tomography.VNS.ShotReceiverModel;
import com.BrasaLin.Refraction.Uphole.UpholeTableFactory;
import com.BrasaLin.Stack.Flags;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Windows.Action.ProgressDialog;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;

import java.io.File;
import java.util.ArrayList;

/**
 * The current statics project. Every window reaches it through one of the static accessors
 * (getInstance, singleton, instance, getCurrent, current, getActive, getDefault, getProject, ...),
 * which all give the one object. It loads a project ({@link #loadProject(String)}), serves its
 * tables, database, settings and models, fills the headers of ensembles read from its trace table
 * and runs actions on it.
 */
public class RefractionHelper extends RefractionProject
{
    /** One trace file of the project */
    public static class RefractionFileEntry extends com.BrasaLin.Refraction.files.RefractionFileEntry {
    }

    public static final String SOURCE_DIRECTORY = "sourceDirectory";
    public static final String MODEL_FOLDER = "models";
    public static final String SETTINGS_FOLDER = "settings";
    public static final String ENTRY_FILE = "entries.bin";
    public static final String SAMPLE_COUNT = "sampleCount";
    public static final String BIN_FILE = "bins.bin";
    /** The settings' list of the paths of the project's trace files */
    public static final String TRACE_FILES = "traceFiles";

    // project state read by the import action
    public String sourceName = "";
    public double firstValue;
    public double secondValue;
    public double minValue;
    public double maxValue;
    public boolean toggleState = false;
    public boolean forceRecompute = false;

    protected ArrayList<RefractionFileEntry> files = new ArrayList<RefractionFileEntry>();
    protected ActionHandler handler;
    protected Model model = new Model();
    protected RefractionModel refractionModel = new RefractionModel();
    protected StackParameters stackParameters;
    protected EntryStore entryStore;
    protected EnsembleWorker_Sequence sequence;
    protected RefractionSettings refractionSettings = new RefractionSettings(this);
    protected StringBuilder log = new StringBuilder();
    protected ArrayList<Polygon> polygons = new ArrayList<Polygon>();
    protected HashMap_Integers<TableParserConflict> primaryConflicts = new HashMap_Integers<TableParserConflict>();
    protected HashMap_Integers<TableParserConflict> secondaryConflicts = new HashMap_Integers<TableParserConflict>();
    protected DelayTimeModel2 delayTimeModel2;
    protected DelayTimeMethod.Method delayTimeMethod;
    protected TraceOffsetPrep.PanelType panelType;
    protected double delayValue;
    protected int resultValue;
    protected String activeLayer;
    protected UpholeTableFactory upholeModel;
    protected GliWorkspace gliWorkspace;
    protected GliProject gliProject;
    protected ArrayList<GliProject> gliProjects = new ArrayList<GliProject>();
    protected int gliCount;
    protected HybridGliSettings hybridGliSettings;
    protected VelocityGrid velocityGrid;
    protected TomographyModel tomographyModel;
    protected RefractionTomography tomography;
    protected ShotReceiverModel shotReceiverModel;
    protected BinLocator velocityModel;
    protected GridInterpolator gridInterpolator;
    protected boolean gridMode = false;
    protected boolean locked = false;
    protected boolean pendingSave = false;
    protected boolean processing = false;

    // the refraction options of the processing sequence
    protected boolean refractionEnabled = true;
    protected boolean dimensionEnabled = false;
    protected double dimension = 0.0;
    protected double maxAltitude = 0.0;
    protected boolean angleEnabled = false;
    protected double minAngle = 0.0;
    protected double maxAngle = Math.PI / 2;

    public RefractionHelper() {
    }

    /** A helper for another project of the projects folder, opened on its own (current stays) */
    public RefractionHelper(String project, boolean readOnly) {
        try {
            // The saved current is put back after loading, so opening a second project never
            // replaces the one that getInstance() returns.
            RefractionHelper previous = current;
            // This calls the superclass load rather than the override, so this helper does not set
            // itself as current and does not clear or reread its caches.
            super.loadProject(project);
            // A read-only helper keeps the loaded tables and settings but drops its database
            // connection once the load is done.
            if (readOnly) closeDatabase();
            // This is reached only when the load succeeds; if it throws, the exception goes to the
            // monitor and current is not restored here.
            current = previous;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //------------------------------------------------------------------ the one object

    public static synchronized RefractionHelper getInstance() {
        // The method is synchronized, so two threads that arrive before any project exists still
        // share one object. Every alias below comes through here, so any of them can create that
        // object.
        if (current == null) current = new RefractionHelper();
        return current;
    }
    public static RefractionHelper singleton() { return getInstance(); }
    public static RefractionHelper instance() { return getInstance(); }
    public static RefractionHelper getDefault() { return getInstance(); }
    public static RefractionHelper getProject() { return getInstance(); }
    public static RefractionHelper getStaticsProject() { return getInstance(); }
    public static RefractionHelper getDefaultDatabase() { return getInstance(); }
    public static RefractionHelper getState() { return getInstance(); }
    public static RefractionHelper status() { return getInstance(); }
    public static RefractionHelper session() { return getInstance(); }
    /**
     * Unlike the aliases above, this never creates the project and returns null before the first
     * getInstance() or loadProject().
     */
    public static RefractionHelper getInstanceIfExists() { return current; }

    /*
     * The flow guards that the windows and workers read before they set their own guards or stop their loops:
     * each is null unless set, and nothing sets them. (The project itself is getInstance().)
     */
    protected static RefractionHelper guard = null;
    protected static RefractionHelper[] guards = null;
    public static RefractionHelper current() { return guard; }
    public static RefractionHelper getCurrent() { return guard; }
    public static RefractionHelper getActive() { return guard; }
    public static RefractionHelper getContext() { return guard; }
    public static RefractionHelper currentContext() { return guard; }
    public static RefractionHelper currentState() { return guard; }
    public static RefractionHelper getActiveModel() { return guard; }
    public static RefractionHelper getActiveTask() { return guard; }
    public static RefractionHelper getActiveLogger() { return guard; }
    public static RefractionHelper getHelperValue() { return guard; }
    public static RefractionHelper[] getInstances() { return guards; }

    /** Opens a project and makes it the current one */
    @Override
    public void loadProject(String project) throws Exception {
        super.loadProject(project);
        // This is set only after the superclass load returns. If that load throws, the previous
        // current and all the caches below stay as they were.
        current = this;
        // The caches of the previous project are dropped so that each one is rebuilt lazily from
        // the new folder on its next use.
        files.clear();
        entryStore = null;
        stackParameters = null;
        gliWorkspace = null;
        hybridGliSettings = null;
        shotReceiverModel = null;
        tomographyModel = null;
        tomography = null;
        velocityGrid = null;
        // This clears the velocity model and the gridding, which were built on the previous
        // project's bin grid.
        clearResults();
        delayTimeModel2 = null;
        model.reset();
        // The settings object is recreated after the load so that it is bound to the new project.
        refractionSettings = new RefractionSettings(this);
        // These are read after the superclass load so they come from the new project's settings.
        // The defaults are the same ones the fields start with.
        refractionEnabled = settings.bool_get("refraction", true);
        dimensionEnabled = settings.bool_get("dimensionEnabled", false);
        dimension = settings.double_get("dimension", 0.0);
        maxAltitude = settings.double_get("maxAltitude", 0.0);
        angleEnabled = settings.bool_get("angleEnabled", false);
        minAngle = settings.double_get("minAngle", 0.0);
        // The value is in radians; the default of PI/2 matches the field's initial value.
        maxAngle = settings.double_get("maxAngle", Math.PI / 2);
        Messages.log("Project " + name + " opened");
    }

    /** The folder whose pick sub-folders are copied into a newly opened project */
    public String sourceDirectory() { return settings.string_get(SOURCE_DIRECTORY, projectPath()); }

    public String getProjectFolder() { return projectPath(); }
    public String getProjectRootPath() { return projectPath(); }
    public String getBasePath() { return projectPath(); }
    public String getDirectory() { return projectPath(); }
    public String getSettingsDirectory() { return subfolder(SETTINGS_FOLDER); }
    public String getModelDirectory() { return subfolder(MODEL_FOLDER); }
    /** The folder of the velocity grids: VelocityGrid keeps each in a sub-folder of the model folder */
    public String fwiDirectory() { return getModelDirectory(); }

    /** A folder of the project, made when the project is open */
    protected String subfolder(String folder) {
        // The folder is created only while a project is open. Otherwise, or when the helper gives
        // back no path, the path is built by appending the folder name and a separator to the
        // project path.
        String path = open ? com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(projectPath(), folder) : null;
        return path == null ? projectPath() + folder + File.separator : path;
    }

    //------------------------------------------------------------------ the project itself, under its other names

    public RefractionHelper getProjectData() { return this; }
    public RefractionHelper getHistoryHolder() { return this; }
    public RefractionHelper getTraceHolder() { return this; }
    public RefractionHelper getHeaderSource() { return this; }
    public RefractionHelper getTables() { return this; }
    public RefractionHelper getDataset() { return this; }
    public RefractionHelper getDataSet() { return this; }
    public RefractionHelper dataSet() { return this; }
    public RefractionHelper activeDataset() { return this; }
    public RefractionHelper traceFileSet() { return this; }
    public RefractionHelper traceData() { return this; }
    public RefractionHelper getTraceData() { return this; }
    public RefractionHelper getDataSource() { return this; }
    public RefractionHelper getSurvey() { return this; }
    public RefractionHelper getTraceSource() { return this; }
    public RefractionHelper project() { return this; }
    public RefractionHelper dataModel() { return this; }
    public RefractionHelper dataSource() { return this; }
    public RefractionHelper getActiveProject() { return this; }
    public RefractionHelper selectedEntry() { return this; }
    public RefractionHelper fileTable() { return this; }
    public RefractionHelper getTraces() { return this; }
    public RefractionHelper records() { return this; }
    public RefractionHelper getModelSource() { return this; }
    public RefractionHelper getPolygonState() { return this; }
    public RefractionHelper getRefractionPane() { return this; }

    public ITraceTable_Wrapper getTraceTableWrapper() { return traceData; }
    public ITraceTable_Wrapper traceTableWrapper() { return traceData; }
    public ITraceTable_Wrapper ensembleSource() { return traceData; }
    public ITraceTable getTraceTable() { return traceTable(); }

    /** Reads the trace table section by section */
    public SectionReader getSectionReader() { return new SectionReader((com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge) traceTable()); }

    public History getHistory() { return history; }

    /** Number of traces of the trace table */
    public int countTraces() {
        ITraceTable table = traceTable();
        // This gives 0 when there is no trace table, so hasData() and isReady() are false before
        // any import.
        return table == null ? 0 : (int) table.rowCount();
    }
    public int count() { return countTraces(); }
    public boolean hasData() { return countTraces() > 0; }

    public boolean hasPolygon() { return polygon != null && polygon.isValid(); }
    public boolean hasPolygons() { return hasPolygon() || !polygons.isEmpty(); }

    //------------------------------------------------------------------ tables

    public Table_Abstract getShotTable() { return shotTable; }
    public Table_Abstract getRecTable() { return receiverTable; }

    public HashMap_Integer getShotIndexMap() { return shotIndex(); }
    public HashMap_Integer shotIndexMap() { return shotIndex(); }
    public HashMap_Integer getShotIndex() { return shotIndex(); }
    public HashMap_Integer getShotRowMap() { return shotIndex(); }
    public HashMap_Integer shotRowMap() { return shotIndex(); }
    public HashMap_Integer shotRowIndex() { return shotIndex(); }
    public HashMap_Integer getShotRows() { return shotIndex(); }
    public HashMap_Integer getReceiverIndexMap() { return receiverIndex(); }
    public HashMap_Integer receiverIndexMap() { return receiverIndex(); }
    public HashMap_Integer getReceiverIndex() { return receiverIndex(); }
    public HashMap_Integer getReceiverRowMap() { return receiverIndex(); }
    public HashMap_Integer receiverRowMap() { return receiverIndex(); }
    public HashMap_Integer receiverRowIndex() { return receiverIndex(); }
    public HashMap_Integer getReceiverRows() { return receiverIndex(); }

    /** Column names of the trace table, of the shot or receiver table, or of a database table */
    public ArrayList<String> getColumnNames(String table) {
        try {
            // The names are matched against the shot table first, then the receiver table, then
            // the database, all without regard to case. Any other name, including an unknown one,
            // gets the trace table's columns.
            if (table.equalsIgnoreCase(shotTable.name())) return shotTable.column_listOfNames();
            if (table.equalsIgnoreCase(receiverTable.name())) return receiverTable.column_listOfNames();
            DatabaseConnection db = getDatabase();
            if (db != null && db.hasTable(table)) return db.listColumns(table);
            ITraceTable traces = traceTable();
            if (traces != null) return traces.columns();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        // This empty list is returned on failure (for example, a null table name or station table)
        // and when nothing matches.
        return new ArrayList<String>();
    }

    /** Sets a column of the shot and receiver tables to a value, adding it where it is missing */
    public void initializeColumn(String column, double value) {
        try {
            for (Table_Abstract table : new Table_Abstract[] { shotTable, receiverTable }) {
                // Only missing columns are added and set; a column that already exists keeps its
                // values.
                if (!table.column_exists(column)) table.column_setToValue(table.column_append(column, DataType.Double), value);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Sets a column of the shot and receiver tables to a value */
    public void resetColumn(String column, double value) {
        try {
            for (Table_Abstract table : new Table_Abstract[] { shotTable, receiverTable }) {
                // Unlike initializeColumn, this sets the column in both tables even when it
                // already exists, and marks the project modified.
                table.column_setToValue(table.column_append(column, DataType.Double), value);
            }
            modified = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Saves a column of a station table: the table to the folder and the column to the database */
    public void storeColumn(Table_Abstract table, String column) {
        try {
            // The table file is written only while a project is open, but the column goes to the
            // database whenever a connection exists.
            if (open) writeTable(table);
            DatabaseConnection db = getDatabase();
            if (db != null) db.saveColumn(table, column);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    public void update(Table_Abstract table, String column) { storeColumn(table, column); }
    public void addTable(Table_Abstract table, String column) { storeColumn(table, column); }
    public void register(Table_Abstract table, String column) { storeColumn(table, column); }
    public void setSourceColumn(Table_Abstract table, String column) { storeColumn(table, column); }
    public void writeTable(Table_Abstract table, String column) { storeColumn(table, column); }
    public void columnAdded(Table_Abstract table, String column) { storeColumn(table, column); }
    public RefractionHelper getTableUpdater() { return this; }
    public RefractionHelper getRegistry() { return this; }
    public RefractionHelper columnRegistry() { return this; }
    public RefractionHelper getTableEditor() { return this; }
    public RefractionHelper getTableWriter() { return this; }
    public RefractionHelper tableNotifier() { return this; }

    /** Rereads the shot and receiver tables from the folder */
    public void refreshTables() {
        shotTable = readTable(projectPath(), SHOT_TABLE);
        receiverTable = readTable(projectPath(), RECEIVER_TABLE);
        // The maps were built from the replaced tables, so they are dropped here.
        shotMap = null;
        receiverMap = null;
    }

    /** Saves the tables and settings */
    public void commit() { saveProject(); }
    public void commitChanges() { saveProject(); }
    public void save() { saveProject(); }
    public void flush() { saveProject(); }
    public void finish() { traceDataChanged(); }
    /**
     * The trace table's indexes are rebuilt before the project is saved.
     */
    public void endImport() { traceDataChanged(); saveProject(); }
    public void beginImport() { locked = true; }
    public void setLocked(boolean locked) { this.locked = locked; }
    /**
     * Marking the project modified also marks a save as pending; clearing it clears both.
     */
    public void setModified(boolean modified) { this.modified = modified; pendingSave = modified; }
    public boolean hasPendingSave() { return pendingSave; }

    /** The trace data changed on disk: the indexes of the trace table are made again */
    protected void traceDataChanged() {
        try {
            if (traceData != null) traceData.recreateIndexers();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Saves the trace table and opens it again, sized to hold another float column */
    public boolean expandTableMemory() {
        try {
            ITraceTable table = traceTable();
            // This returns true, with nothing changed, when there is no trace table or the table
            // still has room for a float column.
            if (table == null || !table.needToExpandTableMemory(DataType.Float)) return true;
            // The current section is saved before the table is reopened from the folder, so the
            // new wrapper sees the rows in memory.
            table.saveCurrentSection();
            traceData = new com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper(projectPath());
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // This returns false only when saving or reopening throws.
            return false;
        }
    }

    /** The trace files of the project: on first use those its settings list, opened as SEG-Y files */
    public ArrayList<RefractionFileEntry> files() {
        // The list is filled only while it is empty, so the settings list is read once per load.
        // Each path is opened as SEG-Y whatever the file holds.
        if (files.isEmpty() && open && settings.stringList_exists(TRACE_FILES)) {
            for (String path : settings.stringList_get(TRACE_FILES)) {
                com.SoldeBex.Seismic.Segy.Segy segy = new com.SoldeBex.Seismic.Segy.Segy();
                segy.setFileName(path);
                files.add(fileEntry(path, segy));
            }
        }
        return files;
    }

    /** The trace file that holds a record of the trace table, by index */
    public RefractionFileEntry getFileEntry(int index) {
        // files() is called first so the list is loaded before the index is checked. An index out
        // of range gives null.
        return index >= 0 && index < files().size() ? files.get(index) : null;
    }

    /** Adds a trace file to the list of the project, which its settings keep */
    public RefractionFileEntry addFileEntry(String path, ISeismicFile traceFile) {
        RefractionFileEntry entry = fileEntry(path, traceFile);
        // files() loads the saved paths before the new entry is added, so the list written below
        // keeps the earlier files as well as the new one.
        files().add(entry);
        ArrayList<String> paths = new ArrayList<String>();
        // The settings list is rewritten from the whole list, in the order the entries were added.
        for (RefractionFileEntry file : files) paths.add(file.filePath);
        settings.stringList_put(TRACE_FILES, paths);
        return entry;
    }

    protected static RefractionFileEntry fileEntry(String path, ISeismicFile traceFile) {
        RefractionFileEntry entry = new RefractionFileEntry();
        entry.filePath = path;
        entry.name = new File(path).getName();
        entry.traceFile = traceFile;
        // The same file object serves as both the trace file and the content of the entry.
        entry.content = traceFile;
        return entry;
    }

    public HashMap_Integers<TableParserConflict> getPrimaryConflicts() { return primaryConflicts; }
    public HashMap_Integers<TableParserConflict> getSecondaryConflicts() { return secondaryConflicts; }

    //------------------------------------------------------------------ database

    public DatabaseConnection getDatabaseConnection() { return getDatabase(); }
    public DatabaseConnection database() { return getDatabase(); }
    public DatabaseConnection getConnection() { return getDatabase(); }
    public DatabaseConnection connection() { return getDatabase(); }
    public DatabaseConnection currentConnection() { return getDatabase(); }
    public DatabaseConnection getSqlSource() { return getDatabase(); }
    public DatabaseConnection importConnection() { return getDatabase(); }
    public DatabaseConnection tableStore() { return getDatabase(); }
    public DatabaseConnection getColumnManager() { return getDatabase(); }

    /** The database of the geometry project of the same name */
    public DatabaseConnection geometryConnection() {
        String path = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(
            com.SoldeBex.Shared.SharedApplicationData.geometryProjectPath(), name);
        // Each call opens a new connection. This gives null when the geometry project folder
        // cannot be confirmed.
        return path == null ? null : JdbcTableUtils.openDefaultStore(false, path + DATABASE_FILE);
    }

    /** The database of another project of the projects folder */
    public DatabaseConnection getConnection(String project) {
        // A null name, or the current project's name in any case, gives the project's own
        // connection. Any other name opens a new connection to that project's database file on
        // every call.
        if (project == null || project.equalsIgnoreCase(name)) return getDatabase();
        return JdbcTableUtils.openDefaultStore(true, projectsDirectory + project + File.separator + DATABASE_FILE);
    }

    /** Names of the tables of the project database */
    public ArrayList<String> getDatabaseNames() {
        try {
            DatabaseConnection db = getDatabase();
            if (db != null) return db.listTables();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return new ArrayList<String>();
    }

    /** Column names of a database table; with keys, the key column first */
    public ArrayList<String> getFieldNames(String table, boolean keys) {
        // With keys, the key column is moved to the front only if the list holds it under exactly
        // the same case. For example, columns [x, id, y] with key "id" become [id, x, y].
        ArrayList<String> names = getColumnFieldNames(table);
        String key = getPrimaryKey();
        if (keys && names.remove(key)) names.add(0, key);
        return names;
    }

    /** Column names that identify the rows of a table */
    public ArrayList<String> getRowFieldNames(String table) { return getPrimaryKeyColumns(table, true); }

    public ArrayList<String> getColumnFieldNames(String table) {
        try {
            DatabaseConnection db = getDatabase();
            if (db != null) return db.listColumns(table);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return new ArrayList<String>();
    }

    /** The shot id column: the one whose values the shot table maps to rows (see createMapID) */
    public String getPrimaryKey() {
        try {
            return shotTable.idColumnName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // An empty name is returned when the shot table is missing or fails, so the callers
            // below then find no key column.
            return "";
        }
    }

    /** The key columns of a table: those of its columns that are the station key */
    public ArrayList<String> getPrimaryKeyColumns(String table, boolean all) {
        ArrayList<String> keys = new ArrayList<String>();
        String key = getPrimaryKey();
        for (String column : getColumnFieldNames(table)) {
            // Names are matched without regard to case, so with all set this can return several
            // columns that differ only in case. Without all, it stops at the first match.
            if (column.equalsIgnoreCase(key)) {
                keys.add(column);
                if (!all) break;
            }
        }
        return keys;
    }

    /** Opens the project database again, from a file of the project folder (the default one for "") */
    public boolean connect(String file) {
        // A database is opened only when the project is open and no connection exists; an existing
        // connection is kept whatever file is asked for.
        if (getDatabase() == null && open) {
            // A null or empty file name selects the default database file of the project folder.
            database = JdbcTableUtils.openDefaultStore(false, projectPath() + (file == null || file.isEmpty() ? DATABASE_FILE : file));
        }
        return getDatabase() != null;
    }

    public void onPrimaryCommandExecuted() { refreshTables(); }
    public void onSecondaryCommandExecuted() { refreshTables(); }

    //------------------------------------------------------------------ settings and options

    public static RefractionSettings getSettings() { return getInstance().refractionSettings; }

    public boolean is3D() { return binGrid3D != null; }
    /**
     * A project with both grids counts as 3-D, not linear.
     */
    public boolean isLinear() { return binGrid2D != null && binGrid3D == null; }
    public boolean units_feet() { return settings.bool_get("feet", false); }
    public boolean isEnabled() { return open && refractionEnabled; }
    public boolean isActive() { return open; }
    public boolean isReady() { return open && countTraces() > 0; }
    public boolean isAdvanced() { return settings.bool_get("advanced", false); }
    public boolean isCorrectionEnabled() { return settings.bool_get("polarityCorrection", true); }
    public boolean isRefractionModeOff() { return !refractionEnabled; }
    public boolean hasBasemap() { return binGrid3D != null || binGrid2D != null; }
    public boolean isGridMode() { return gridMode; }
    public void setGridMode(boolean gridMode) { this.gridMode = gridMode; }
    /**
     * This is true until both a velocity model and a 3-D grid exist; clearResults() and
     * loadProject() reset it to true.
     */
    public boolean needsRebin() { return velocityModel == null || binGrid3D == null; }

    public boolean isRefractionEnabled() { return refractionEnabled; }
    public void setRefractionEnabled(boolean value) { refractionEnabled = value; }
    public boolean isDimensionEnabled() { return dimensionEnabled; }
    public void setDimensionEnabled(boolean value) { dimensionEnabled = value; }
    public double getDimension() { return dimension; }
    public void setDimension(double value) { dimension = value; }
    public double getMaxAltitude() { return maxAltitude; }
    public void setMaxAltitude(double value) { maxAltitude = value; }
    public boolean isAngleEnabled() { return angleEnabled; }
    public void setAngleEnabled(boolean value) { angleEnabled = value; }
    public double getMinAngle() { return minAngle; }
    public void setMinAngle(double value) { minAngle = value; }
    public double getMaxAngle() { return maxAngle; }
    public void setMaxAngle(double value) { maxAngle = value; }

    /** Stores the refraction options in the settings */
    public void apply() {
        settings.bool_put("refraction", refractionEnabled);
        settings.bool_put("dimensionEnabled", dimensionEnabled);
        settings.double_put("dimension", dimension);
        settings.double_put("maxAltitude", maxAltitude);
        settings.bool_put("angleEnabled", angleEnabled);
        settings.double_put("minAngle", minAngle);
        settings.double_put("maxAngle", maxAngle);
        // The options are only put in the settings and a save is marked as pending; nothing is
        // written until the project is saved.
        pendingSave = true;
    }

    /** Keeps the parameter fit of the import (first + second * x within min..max) in the settings, and saves */
    public void apply(ParameterFit fit) {
        firstValue = fit.first;
        secondValue = fit.second;
        minValue = fit.min;
        maxValue = fit.max;
        settings.double_put("fitFirst", firstValue);
        settings.double_put("fitSecond", secondValue);
        settings.double_put("fitMin", minValue);
        settings.double_put("fitMax", maxValue);
        // The project is saved before the pending flag is cleared, because the save has just
        // written any pending changes.
        saveProject();
        pendingSave = false;
    }

    /** Reads the values of the parameter fit from the settings */
    public void prepare() {
        // The current field values serve as defaults, so keys missing from the settings leave the
        // fields unchanged.
        firstValue = settings.double_get("fitFirst", firstValue);
        secondValue = settings.double_get("fitSecond", secondValue);
        minValue = settings.double_get("fitMin", minValue);
        maxValue = settings.double_get("fitMax", maxValue);
    }

    //------------------------------------------------------------------ grids and models

    public Grid3D_Conversion getGrid3D() { return binGrid3D; }
    public Grid3D_Conversion getGridConversion() { return binGrid3D; }
    public Grid3D_Conversion gridConversion() { return binGrid3D; }
    public Grid3D_Conversion gridConfig() { return binGrid3D; }
    public Grid3D_Conversion gridPosition() { return binGrid3D; }
    public BinLocator getBinLocator() { return binGrid2D; }
    public BinLocator binLocator() { return binGrid2D; }
    /** The bins of the project drawn on a map, from the bin file of its folder */
    public com.BrasaLin.Windows.Java2D.Paintables.BinGridPaintable getBinGrid() {
        return new com.BrasaLin.Windows.Java2D.Paintables.BinGridPaintable(projectPath() + BIN_FILE);
    }
    public BinLocator velocityModel() { return velocityModel; }
    public void setVelocityModel(BinLocator model) { velocityModel = model; }

    /** The bin grid of the project: the 3-D grid, or that of the 2-D line */
    protected Grid3D_Conversion binGrid() { return binGrid3D != null ? binGrid3D : lineGrid(); }

    /** The gridding of the project area */
    public GridInterpolator getGridInterpolator() {
        // The gridding is made only once a bin grid exists, so this can return null. It is kept
        // until prepareGrid, clearResults or loadProject drops it.
        if (gridInterpolator == null && binGrid() != null) gridInterpolator = new GridInterpolator(binGrid());
        return gridInterpolator;
    }
    public GridInterpolator getGridder() { return getGridInterpolator(); }
    public GridInterpolator getGridding() { return getGridInterpolator(); }
    public GridInterpolator getGrid() { return getGridInterpolator(); }
    public GridInterpolator interpolator() { return getGridInterpolator(); }
    public GridInterpolator getSurface() { return getGridInterpolator(); }
    public GridInterpolator createGrid() { return binGrid() == null ? null : new GridInterpolator(binGrid()); }
    public GridInterpolator createInterpolator() { return createGrid(); }

    /** A grid of the project area with the given cell sizes and margin */
    public GridInterpolator createGrid(double cellX, double cellY, double margin) {
        // The bin size is set on a clone, so the project's own bin grid keeps its size. Without a
        // bin grid, a new default grid is used.
        Grid3D_Conversion grid = binGrid() == null ? new Grid3D_Conversion() : binGrid().clone();
        grid.setBinSize(cellX, cellY);
        return new GridInterpolator(grid);
    }

    /** Makes the grid of the bins anew */
    public void prepareGrid() { gridInterpolator = null; getGridInterpolator(); }
    public void clearResults() { velocityModel = null; gridInterpolator = null; }

    public static Model getModel() { return getInstance().model; }
    public static Model getModelManager() { return getInstance().model; }
    public static Model model() { return getInstance().model; }
    public DelayTimeModel getLayerModel() { return model.getDelayTime(); }

    public RefractionModel refractionModel() { return refractionModel; }
    public RefractionModel getTimeModel() { return refractionModel; }
    public RefractionModel getRayModel() { return refractionModel; }

    /** The delay-time document of the project (made on first use) */
    public DelayTimeModel2 getDelayTimeSettings() { return getDelayTimeModel(); }
    public DelayTimeModel2 getDelayTimeModel() {
        // The document object is made once. The check below runs on every call, so its file is
        // written again if it was deleted.
        if (delayTimeModel2 == null) delayTimeModel2 = new DelayTimeModel2();
        try {
            String file = delayTimeModel2.getFileName();
            // While a project is open, an empty delay-time model is saved under the document's
            // file name whenever that file does not exist.
            if (open && !com.SoldeBex.Tools.Tools_FileSystem.exists_file(file)) new DelayTimeModel().saveFile(file);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return delayTimeModel2;
    }
    public DelayTimeModel2 getDelayTimeModel2() { return getDelayTimeModel(); }
    public DelayTimeModel2 getDocument() { return getDelayTimeModel(); }
    public static DelayTimeModel2 getDelayModel2() { return getInstance().getDelayTimeModel(); }
    public static DelayTimeModel2 delayTimeModel() { return getInstance().getDelayTimeModel(); }
    public RefractionHelper getDelayTimeController() { return this; }
    /** Makes a loaded delay-time model the project's model and saves it */
    public void setModel(DelayTimeModel model) { getDelayTimeModel().setDelayTimes(model); }

    public DelayTimeMethod.Method getDelayTimeMethod() { return delayTimeMethod; }
    public DelayTimeMethod.Method getMethod() { return delayTimeMethod; }
    public void setDelayTimeMethod(DelayTimeMethod.Method method) { delayTimeMethod = method; }
    public void setMethod(DelayTimeMethod.Method method) { delayTimeMethod = method; }
    public TraceOffsetPrep.PanelType getPanelType() { return panelType; }
    public void setPanelType(TraceOffsetPrep.PanelType type) { panelType = type; }
    public double getDelayValue() { return delayValue; }
    public void setDelayValue(double value) { delayValue = value; }
    public int getResultValue() { return resultValue; }
    public void setResultValue(int value) { resultValue = value; }
    /** Name of the delay-time layer that picks go to, or null */
    public String getActiveLayer() { return activeLayer; }

    /** An empty grid of the project area that smooths delay times: cells of cellX by cellY, gaps filled within radius */
    public GridInterpolator getDelayTimeSmoothing(double cellX, double cellY, double radius) {
        // Each cell size and the radius is raised to at least 1.0. For example, cells of 0.25 by 0
        // with radius 0 become 1.0 by 1.0 with radius 1.0.
        GridInterpolator grid = createGrid(Math.max(1.0, cellX), Math.max(1.0, cellY), 0);
        grid.setMaxDistance(Math.max(1.0, radius));
        return grid;
    }

    public StringBuilder getLog() { return log; }

    /** Recomputes the delay-time columns of the stations */
    public void recalculate() {
        try {
            com.BrasaLin.Refraction.DelayTime.DelayTimeColumns.computeAllTables();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public EntryStore getEntryStore() {
        if (entryStore == null) {
            entryStore = new EntryStore();
            String path = projectPath() + ENTRY_FILE;
            // The entry file is read only on the first call. If no project was open then, the
            // store stays empty until loadProject clears it.
            if (open && com.SoldeBex.Tools.Tools_FileSystem.exists_file(path)) entryStore.load(path);
        }
        return entryStore;
    }

    public UpholeTableFactory getUpholeModel() { return upholeModel; }
    public void setUpholeModel(UpholeTableFactory model) { upholeModel = model; }

    public GliWorkspace getGliWorkspace() {
        if (gliWorkspace == null) gliWorkspace = new GliWorkspace();
        return gliWorkspace;
    }
    public RefractionHelper getWorkspace() { return this; }
    public void refreshWorkspace(RefractionHelper project) { gliWorkspace = null; }
    public GliProject getGliProject() { return gliProject; }
    public GliProject gliProject() { return gliProject; }
    public void setGliProject(GliProject project) { gliProject = project; }
    public void addProject(GliProject project) { gliProjects.add(project); gliProject = project; }
    public int getCount() { return gliCount; }
    public void setCount(int count) { gliCount = count; }

    /** Names of the GLI models of the project */
    public ArrayList<String> getNameList() {
        ArrayList<String> names = new ArrayList<String>();
        for (GliProject project : gliProjects) names.add(project.getName());
        return names;
    }

    public HybridGliSettings getHybridGliSettings() {
        if (hybridGliSettings == null) hybridGliSettings = new HybridGliSettings();
        return hybridGliSettings;
    }
    public HybridGliSettings hybridGliSettings() { return getHybridGliSettings(); }
    public HybridGliSettings getHybridSettings() { return getHybridGliSettings(); }

    public VelocityGrid velocityGrid() { return velocityGrid; }
    public void setVelocityGrid(VelocityGrid grid) { velocityGrid = grid; }
    /** The interactive tomography model of the project, read from its model folder (made on first use) */
    public TomographyModel tomographyModel() {
        // The file path is fixed at first use; loadProject drops the model so the next call reads
        // the new project's folder.
        if (tomographyModel == null) tomographyModel = new TomographyModel(getModelDirectory() + TomographyModel.FILE_NAME);
        return tomographyModel;
    }
    public TomographyModel getInteractiveModel() { return tomographyModel(); }
    /** The tomography velocity model over the stations of the project (made on first use) */
    public RefractionTomography tomography() {
        if (tomography == null) tomography = RefractionTomography.forProject(this);
        return tomography;
    }
    public RefractionTomography getTomography() { return tomography(); }
    public ShotReceiverModel getShotReceiverModel() {
        if (shotReceiverModel == null) shotReceiverModel = new ShotReceiverModel();
        return shotReceiverModel;
    }
    public ShotReceiverModel shotReceiverModel() { return getShotReceiverModel(); }

    public StackParameters getStackParameters() {
        // A store with no path is made when no project is open, and it is kept until loadProject
        // clears it.
        if (stackParameters == null) stackParameters = new StackParameters(open ? projectPath() : null);
        return stackParameters;
    }
    public StackParameters stackParameters() { return getStackParameters(); }

    /** Flags of the stack of the current gathers */
    public Flags getFlags() { return getStackParameters().getFlags(StackParameters.DEFAULT_KEY); }

    public com.SoldeBex.Data.Seismic.SparseCmpGatherManager getGatherManager() { return getSparseGathers(); }
    public com.SoldeBex.Data.Seismic.SparseCmpGatherManager sparseGatherManager() { return getSparseGathers(); }
    public com.SoldeBex.Data.Seismic.SparseCmpGatherManager getCmpGatherManager() { return getSparseGathers(); }

    public Polygon getRegion() { return polygon; }
    public Polygon getRegionFilter() { return hasPolygon() ? polygon : null; }
    public Polygon getSelectionPolygon() { return polygon; }
    public ArrayList<Polygon> getPolygons() { return polygons; }

    /** The processing sequence of the project (made on first use) */
    public EnsembleWorker_Sequence getSequence() {
        if (sequence == null) sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
        return sequence;
    }

    //------------------------------------------------------------------ ensembles

    /** Fills an ensemble with traces of the trace table, from a row on */
    public void readEnsemble(Ensemble ensemble, long row, int count, boolean headers) {
        try {
            ITraceTable table = traceTable();
            // The count is clipped to the rows left from row on; a row at or past the end reads
            // nothing. For example, with 100 rows, row 95 and count 10, 5 traces are read.
            long available = Math.max(0L, table.rowCount() - row);
            table.populateEnsemble(ensemble, row, (int) Math.min(count, available));
            if (headers) loadEnsemble(ensemble, true, true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    public void readTraces(Ensemble ensemble, long row, int count, boolean headers) { readEnsemble(ensemble, row, count, headers); }

    /** Fills an ensemble with the traces of some rows of the trace table */
    public void ensemble_Indices(Ensemble ensemble, long[] rows, int count, boolean headers) {
        try {
            com.SoldeBex.Data.Column_Long selection = new com.SoldeBex.Data.Column_Long();
            // rows must hold at least count entries; only the first count are taken.
            for (int i = 0; i < count; i++) selection.putLong(i, rows[i]);
            // The ensemble is emptied before it is filled. readEnsemble above does not clear it
            // first.
            ensemble.clearTraces(false);
            traceTable().populateEnsemble(ensemble, selection, count);
            if (headers) loadEnsemble(ensemble, true, true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Fills an ensemble with the traces of one shot, by shot id: the field record that the SEG-Y dictionary reads into the traces */
    public void ensemble_Shot(Ensemble ensemble, int shot, boolean headers) {
        try {
            ensemble.clearTraces(false);
            // The same shot id is used as both the low and the high bound, so only the traces of
            // that one field record are selected.
            traceData.populateEnsemble(ensemble, com.SoldeBex.Seismic.Segy.Segy_Dictionary.FIELD_RECORD, shot, shot);
            if (headers) loadEnsemble(ensemble, true, true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Number of samples of the traces: that of the first trace file, else the settings' */
    public int getSampleCount() {
        try {
            // The first trace file decides the count. This falls back to the setting, or 1000 when
            // that is not set, when there are no files, the first has no trace file, or reading it
            // throws.
            if (!files().isEmpty() && files.get(0).traceFile != null) return files.get(0).traceFile.samplesPerTrace();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return settings.int_get(SAMPLE_COUNT, 1000);
    }

    /** Fills an ensemble with the traces of the bins around a bin of the 3-D grid (halfWidth bins each way) */
    public void ensemble_Bin3D(Ensemble ensemble, int binX, int binY, int halfWidth, boolean headers) {
        try {
            ArrayList<Integer> bins = new ArrayList<Integer>();
            for (int x = binX - halfWidth; x <= binX + halfWidth; x++) {
                // Only columns outside 0 to numInline-1 are skipped; rows are not range-checked.
                // Without a 3-D grid, only x = 0 is kept.
                if (x < 0 || x >= Math.max(1, binGrid3D == null ? 1 : binGrid3D.numInline())) continue;
                // x is the outer loop, so for (5, 7) with half width 1 and 100 inlines, the bins
                // are 604, 704, 804, 605, 705, 805, 606, 706, 806.
                for (int y = binY - halfWidth; y <= binY + halfWidth; y++) bins.add(binIndex3D(x, y));
            }
            ensemble.clearTraces(false);
            traceData.populateEnsemble(ensemble, BIN, bins);
            if (headers) loadEnsemble(ensemble, true, true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Linear index of a 3-D bin: crossline-major over the inline count of the grid */
    protected int binIndex3D(int binX, int binY) {
        // The inline count is at least 1, so a missing grid gives binY + binX. For example, with
        // 100 inlines, bin (5, 7) is 7 * 100 + 5 = 705.
        return binY * Math.max(1, binGrid3D == null ? 1 : binGrid3D.numInline()) + binX;
    }

    /** Fills an ensemble with the traces of the bins around a bin of the 2-D line */
    public void ensemble_Bin2D(Ensemble ensemble, int bin, int halfWidth, boolean headers) {
        try {
            ensemble.clearTraces(false);
            // This asks for bins from bin - halfWidth to bin + halfWidth of the trace table's bin
            // column.
            traceData.populateEnsemble(ensemble, BIN, bin - halfWidth, bin + halfWidth);
            if (headers) loadEnsemble(ensemble, true, true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void prepareEnsemble(Ensemble ensemble, boolean stations, boolean coordinates) { loadEnsemble(ensemble, stations, coordinates); }
    public void updateEnsemble(Ensemble ensemble, boolean stations, boolean coordinates) { loadEnsemble(ensemble, stations, coordinates); }
    public void fillEnsemble(Ensemble ensemble, boolean stations, boolean coordinates) { loadEnsemble(ensemble, stations, coordinates); }
    public void refreshEnsemble(Ensemble ensemble, boolean stations, boolean coordinates) { loadEnsemble(ensemble, stations, coordinates); }
    public void applyTo(Ensemble ensemble, boolean stations, boolean coordinates) { loadEnsemble(ensemble, stations, coordinates); }
    public void processEnsemble(Ensemble ensemble, boolean stations, boolean coordinates) { loadEnsemble(ensemble, stations, coordinates); }
    public void finishEnsemble(Ensemble ensemble, boolean stations, boolean coordinates) { loadEnsemble(ensemble, stations, coordinates); }
    public void loadSection(Ensemble ensemble, boolean stations, boolean coordinates) { loadEnsemble(ensemble, stations, coordinates); }
    public void updateHeaders(Ensemble ensemble) { loadEnsemble(ensemble, true, false); }
    public void applyStatics(Ensemble ensemble) { loadEnsemble(ensemble, true, false); }
    public void finishEnsemble(Ensemble ensemble) { loadEnsemble(ensemble, false, true); }
    public void postProcessEnsemble(Ensemble ensemble) { loadEnsemble(ensemble, false, true); }
    public void alignEnsemble(Ensemble ensemble) { loadEnsemble(ensemble, false, true); }

    /** Orders the traces of an ensemble by offset */
    public void sortEnsemble(Ensemble ensemble) {
        try {
            ensemble.sortDouble(0, traceTableName(), OFFSET);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void beginProcessing() { processing = true; }
    /**
     * The project is saved each time processing ends.
     */
    public void endProcessing() { processing = false; saveProject(); }

    //------------------------------------------------------------------ actions

    public ActionHandler getHandler() {
        if (handler == null) handler = new ActionHandler();
        return handler;
    }
    public ActionHandler getActionHandler() { return getHandler(); }

    /** Runs the queued actions in the progress dialog */
    public void runActions() {
        ActionHandler queued = getHandler();
        // The handler is dropped before the dialog runs, so actions queued after this point go to
        // a new handler and not to the batch being run.
        handler = null;
        new ProgressDialog(queued);
    }

    /** Runs an action on the project in the progress dialog */
    public void runAction(ActionBase action) {
        // A separate handler is used so the single action runs without the queue that getHandler()
        // holds.
        ActionHandler single = new ActionHandler();
        single.addAction(action);
        new ProgressDialog(single);
    }
    public void execute(ActionBase action) { runAction(action); }
    public void runImport(ActionBase action) { runAction(action); refreshTables(); }

    /** Starts the processing of a new run: tables reread, models cleared */
    public static void initialize() {
        RefractionHelper helper = getInstance();
        // The tables are reread only while a project is open; the gridding is dropped in either
        // case.
        if (helper.open) helper.refreshTables();
        helper.gridInterpolator = null;
    }
    public static void reset() { getInstance().model.reset(); }
    public static void refresh() { if (getInstance().open) getInstance().refreshTables(); }
    public static void update() { getInstance().pendingSave = true; }
    public void refreshAll() { refreshTables(); prepareGrid(); }
    public void check() { if (!open) Messages.log("No project is open"); }
    public void validate() { check(); }
    /** Shows the first breaks (the trace table, its picks beside the trace headers) in a table window */
    public void showFirstBreakTable() {
        try {
            com.SoldeBex.Shared.SharedApplicationData.singleton().getComponentManager().showComponent(
                com.BrasaLin.Windows.Refraction.Picking.FirstBreakTable.class.getName(), "FirstBreaks", "First breaks", false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Keeps the current trend of a moveout as the project's refraction model */
    public RefractionModel getMoveoutTrend() { return refractionModel; }
    public RefractionModel modelStore() { return refractionModel; }
    public RefractionSettings modelSettings() { return refractionSettings; }
    public RefractionHelper getViewer() { return this; }
    public void refreshView() { refreshTables(); }
    /** The picker runs the QC actions of the picking windows on the project */
    public static RefractionHelper getPicker() { return getInstance(); }
    public void submit(ActionBase action) { runAction(action); }

    //------------------------------------------------------------------ messages

    public static void report(String text) { Messages.log(text); }
    public static void log(String text) { Messages.log(text); }
    public static void logMessage(String text) { Messages.log(text); }
    public static void setMessage(String text) { Messages.log(text); }
    public static void showMessage(String text) { Messages.log(text); }
    public static void handleMessage(String text) { Messages.log(text); }
    public static void signal(String text) { Messages.log(text); }
    public static void reportFailure(String text) { Messages.log(text); }
    public static void reportState(String text) { Messages.log(text); }
    public static void flagState(String text) { Messages.log(text); }
    public static void update(String text) { Messages.set(Messages.STATUS, text); }
    public static void updateMode(String text) { Messages.set(Messages.STATUS, text); }
    public static void setStatus(String text) { Messages.set(Messages.STATUS, text); }
    public static void setStatusText(String text) { Messages.set(Messages.STATUS, text); }
    public static String getStatus() { return Messages.get(Messages.STATUS); }
    public static void setTag(String text) { Messages.set(Messages.TAG, text); }
    public static String getTag() { return Messages.get(Messages.TAG); }
    public static String getCurrentTag() { return Messages.get(Messages.CURRENT_TAG); }
    public static void mark(String text) { Messages.set(Messages.MARK, text); }
    public static String getMarker() { return Messages.get(Messages.MARK); }
    public static void setLabel(String text) { Messages.set(Messages.LABEL, text); }
    public static String getLabel() { return Messages.get(Messages.LABEL); }
    public static void setFlag(String text) { Messages.set(Messages.FLAG, text); }
    public static String getFlag() { return Messages.get(Messages.FLAG); }
    public static void setPendingKey(String text) { Messages.set(Messages.KEY, text); }
    public static String getPendingKey() { return Messages.get(Messages.KEY); }
    public static void validate(String text) { Messages.log(text); }
    public static String getSessionToken() { return Messages.get(Messages.TOKEN); }
    /** No text table is kept: null (a set table is a flow guard of the synthetic workers) */
    public static String[] getStringTable() { return null; }

    /**
     * The texts that the windows send to the project: the last one of each kind (null until one is sent; the
     * callers read them as flow guards, a sent text changing their course), and a log
     */
    protected static class Messages {
        /**
         * The kinds index the last array, which has one slot for each of the eight kinds, 0 to 7.
         */
        static final int STATUS = 0, TAG = 1, MARK = 2, LABEL = 3, FLAG = 4, KEY = 5, CURRENT_TAG = 6, TOKEN = 7;
        static final String[] last = new String[8];
        /**
         * A null text is stored as "", so get() returns null only for a kind that was never set.
         */
        static synchronized void set(int kind, String text) { last[kind] = text == null ? "" : text; }
        static synchronized String get(int kind) { return last[kind]; }
        static void log(String text) {
            if (text != null && !text.isEmpty()) {
                // The text is appended to the log of getInstance(), which creates the project if
                // none exists yet. Null or empty texts are neither kept nor printed.
                getInstance().log.append(text).append('\n');
                System.out.println(text);
            }
        }
    }
}
