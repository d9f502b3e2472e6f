package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionProject;

import java.io.File;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Merges statics projects into one: the shot and receiver tables of each listed project (a row of the
 * {@link #tableModel}, or a name of the {@link #DIRECTORIES} list) are appended to those of the target project,
 * with the row's offset added to their ids so that the merged ids stay apart.
 * <p>
 * Parameters: {@link #PROJECTS_PATH} the statics projects folder (where the target is), {@link #PROJECT} the
 * target project, {@link #SOURCE_PATH} the folder of the projects to merge (default: the projects folder),
 * {@link #DIRECTORIES} their names when there is no table model.
 */
public class ImportSettings extends ActionBase
{
    /**
     * Every parameter is read with a default of "", except SOURCE_PATH, which defaults to the
     * projects folder.
     */
    public static final String PROJECTS_PATH = "projectsPath";
    public static final String PROJECT = "project";
    public static final String SOURCE_PATH = "sourcePath";
    public static final String DIRECTORIES = "directories";

    /** A project to merge and the offsets its numbering gets. */
    public static class ImportRow
    {
        /** The rows that the flow guards hand over: none (null), so they let the code run normally. */
        public static ImportRow flowState = new ImportRow();
        public static ImportRow instance = flowState;
        private static final String[] rows = null;

        public String name = "";
        public int offset = 0;
        public int startOffset = 0;
        public int pageOffset = 0;
        public int lineOffset = 0;
        public int columnOffset = 0;

        public static String[] getRows() { return rows; }
        public String[] flags() { return rows; }
        public String[] readRows() { return rows; }
    }

    /** The rows to merge, as the import dialog shows them. */
    public static class ImportTableModel extends AbstractTableModel
    {
        /**
         * Read when execute starts; execute copies these row references into its own list before
         * merging.
         */
        public final ArrayList<ImportRow> rows = new ArrayList<ImportRow>();
        protected static final String[] COLUMNS = { "Project", "Start", "Page", "Line", "Column", "Offset" };

        @Override public int getRowCount() { return rows.size(); }
        @Override public int getColumnCount() { return COLUMNS.length; }
        @Override public String getColumnName(int column) { return COLUMNS[column]; }

        @Override
        public Object getValueAt(int r, int c)
        {
            ImportRow row = rows.get(r);
            switch (c)
            {
                case 0: return row.name;
                case 1: return row.startOffset;
                case 2: return row.pageOffset;
                case 3: return row.lineOffset;
                case 4: return row.columnOffset;
                // Column 5 ("Offset") and any index past it land here.
                default: return row.offset;
            }
        }
    }

    /**
     * When set, only these rows are merged and DIRECTORIES is not read; an empty model gives the
     * "no projects to merge" error.
     */
    public ImportTableModel tableModel = null;

    public ImportSettings()
    {
        actionName = "Merge projects";
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            String projects = parameters.string_get(PROJECTS_PATH, "");
            String target = parameters.string_get(PROJECT, "");
            if (target.isEmpty())
            {
                errorMessage = "no target project";
                hasError = true;
                return false;
            }
            // A relative target is taken under the projects folder: target "a" with projects "/p"
            // gives "/p/a". An absolute target is used as given.
            File targetFolder = new File(target).isAbsolute() ? new File(target) : new File(projects, target);
            if (!targetFolder.isDirectory())
            {
                errorMessage = "no project folder " + targetFolder;
                hasError = true;
                return false;
            }
            String sourcePath = parameters.string_get(SOURCE_PATH, projects);
            ArrayList<ImportRow> rows = new ArrayList<ImportRow>();
            // Rows built from DIRECTORIES keep offset 0, so their ids are appended unshifted.
            if (tableModel != null)
                rows.addAll(tableModel.rows);
            else if (parameters.stringList_exists(DIRECTORIES))
                for (String name : parameters.stringList_get(DIRECTORIES))
                {
                    ImportRow row = new ImportRow();
                    row.name = name;
                    rows.add(row);
                }
            if (rows.isEmpty())
            {
                errorMessage = "no projects to merge";
                hasError = true;
                return false;
            }
            String targetPath = targetFolder.getPath() + File.separator;
            // The target tables are read once and every source is appended in memory. Nothing is
            // saved until the loop ends, so an error or a cancel on any row leaves the target's
            // files as they were.
            Table_Abstract shots = Table_Memory.readTable(targetPath, RefractionProject.SHOT_TABLE);
            Table_Abstract receivers = Table_Memory.readTable(targetPath, RefractionProject.RECEIVER_TABLE);
            for (int i = 0; i < rows.size() && !isCancelled(); i++)
            {
                ImportRow row = rows.get(i);
                monitor.setMessage_Level1(row.name);
                String path = new File(sourcePath, row.name).getPath() + File.separator;
                // A missing source folder aborts the whole merge; the rows already merged in
                // memory are dropped, not saved.
                if (!new File(path).isDirectory())
                {
                    errorMessage = "no project folder " + path;
                    hasError = true;
                    return false;
                }
                // Only row.offset is applied here; the start, page, line and column offsets are
                // not used by the merge.
                merge(shots, Table_Memory.readTable(path, RefractionProject.SHOT_TABLE), row.offset);
                merge(receivers, Table_Memory.readTable(path, RefractionProject.RECEIVER_TABLE), row.offset);
                // With 3 rows, the first finished row shows 33.3 percent.
                monitor.setPercentDone(100.0 * (i + 1) / rows.size());
            }
            if (isCancelled()) return false;
            shots.saveToPath(targetPath);
            receivers.saveToPath(targetPath);
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // String.valueOf turns a null message into the text "null".
            errorMessage = String.valueOf(e.getMessage());
            hasError = true;
            return false;
        }
    }

    /** Appends the rows of the source table to the target, the source's integer id column shifted by the offset. */
    protected static void merge(Table_Abstract target, Table_Abstract source, int offset) throws Exception
    {
        // An empty source leaves the target untouched.
        if (source.row_count() < 1) return;
        String idColumn = source.idColumnName();
        // The ids are shifted in the source table itself, so the caller's source table changes.
        // With no offset, no id column, or a non-Int id column, the rows are appended as they are.
        if (offset != 0 && source.column_exists(idColumn))
        {
            int c = source.column_indexOfColumn(idColumn);
            if (source.column_type(c) == DataType.Int)
                for (int r = 0; r < source.row_count(); r++)
                    source.putInt(r, c, source.getInt(r, c) + offset);
        }
        target.append(source);
    }
}
