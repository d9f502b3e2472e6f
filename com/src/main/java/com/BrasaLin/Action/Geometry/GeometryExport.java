package com.BrasaLin.Action.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableUtils;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.File;

public class GeometryExport extends ActionBase {
    public String outputPath;
    protected String shotPrefix;
    protected String recPrefix;
    protected String tracePrefix;
    protected String tableSuffix;
    protected Table_Abstract resultTable;
    protected int nameColumn;
    protected int shotRowCountColumn;
    protected int recRowCountColumn;
    protected int traceRowCountColumn;
    protected int shotSuffixRowCountColumn;
    protected int recSuffixRowCountColumn;
    // Shared flag array; once set to non-null it changes the control flow of later calls.
    private static RefractionHelper[] sharedHandles;
    private static final String[] stringTable;

    static {
        final String[] array = new String[59];
        setSharedHandles(null);
        final int index = decodeSegment("", '4', 34, array, 0);
        decodeSegment("", '\u000b', 122, array, index);
        stringTable = array;
    }

    public GeometryExport() {
        final RefractionHelper[] handles = getSharedHandles();
        this.outputPath = "";
        this.shotPrefix = GeometryExport.stringTable[10];
        this.recPrefix = GeometryExport.stringTable[12];
        this.tracePrefix = GeometryExport.stringTable[47];
        this.tableSuffix = GeometryExport.stringTable[7];
        this.caption = GeometryExport.stringTable[9];
        this.priority = 1024;
        if (handles != null) {
            RefractionHelper.report("");
        }
    }

    @Override
    protected void prepare() {
    }

    public void exportGeometry(final String dbPath, final String projectName, final DatabaseConnection databaseConnection, final IProgressMonitor progressMonitor) {
        try {
            Table_Abstract shotTraceTable = databaseConnection.readTable(GeometryExport.stringTable[27], GeometryExport.stringTable[17], Pecos.stopProcessMonitor);
            Table_Abstract recTraceTable = databaseConnection.readTable(GeometryExport.stringTable[55], GeometryExport.stringTable[33], Pecos.stopProcessMonitor);
            int resultRow = -9999;
            if (this.resultTable != null) {
                resultRow = this.resultTable.row_increment();
                this.resultTable.putString(resultRow, this.nameColumn, projectName);
            }
            final String outputPrefix = String.valueOf(dbPath) + "";
            try {
                if (progressMonitor != null) {
                    progressMonitor.setMessage_Level2(GeometryExport.stringTable[19]);
                }
            }
            catch (Exception ex) {
                throw ex;
            }
            FileUtils.prepare(recTraceTable);
            String message = GeometryExport.stringTable[42];
            databaseConnection.writeTable(recTraceTable, message);
            FileUtils.prepare(shotTraceTable);
            message = GeometryExport.stringTable[43];
            databaseConnection.writeTable(shotTraceTable, message);
            String tableName = String.valueOf(this.shotPrefix) + GeometryExport.stringTable[15] + this.tableSuffix;
            Table_Abstract geometryTable = databaseConnection.readTable(GeometryExport.stringTable[18], tableName, Pecos.stopProcessMonitor);
            try {
                if (resultRow >= 0) {
                    this.resultTable.putInt(resultRow, this.shotRowCountColumn, geometryTable.row_count());
                }
            }
            catch (Exception ex2) {
                throw ex2;
            }
            try {
                if (geometryTable.row_count() > 0) {
                    geometryTable.exportColumn(String.valueOf(outputPrefix) + projectName + GeometryExport.stringTable[8]);
                }
            }
            catch (Exception ex3) {
                throw ex3;
            }
            tableName = String.valueOf(this.recPrefix) + GeometryExport.stringTable[1];
            geometryTable = databaseConnection.readTable(GeometryExport.stringTable[18], tableName, Pecos.stopProcessMonitor);
            try {
                if (resultRow >= 0) {
                    this.resultTable.putInt(resultRow, this.recRowCountColumn, geometryTable.row_count());
                }
            }
            catch (Exception ex4) {
                throw ex4;
            }
            try {
                if (geometryTable.row_count() > 0) {
                    geometryTable.exportColumn(String.valueOf(outputPrefix) + projectName + GeometryExport.stringTable[44]);
                }
            }
            catch (Exception ex5) {
                throw ex5;
            }
            tableName = String.valueOf(this.tracePrefix) + GeometryExport.stringTable[0];
            geometryTable = databaseConnection.readTable(GeometryExport.stringTable[18], tableName, Pecos.stopProcessMonitor);
            try {
                if (resultRow >= 0) {
                    this.resultTable.putInt(resultRow, this.traceRowCountColumn, geometryTable.row_count());
                }
            }
            catch (Exception ex6) {
                throw ex6;
            }
            try {
                if (geometryTable.row_count() > 0) {
                    geometryTable.exportColumn(String.valueOf(outputPrefix) + projectName + GeometryExport.stringTable[13]);
                }
            }
            catch (Exception ex7) {
                throw ex7;
            }
            tableName = String.valueOf(this.shotPrefix) + GeometryExport.stringTable[57] + this.tableSuffix;
            geometryTable = databaseConnection.readTable(GeometryExport.stringTable[29], tableName, Pecos.stopProcessMonitor);
            try {
                if (resultRow >= 0) {
                    this.resultTable.putInt(resultRow, this.shotSuffixRowCountColumn, geometryTable.row_count());
                }
            }
            catch (Exception ex8) {
                throw ex8;
            }
            try {
                if (geometryTable.row_count() > 0) {
                    geometryTable.exportColumn(String.valueOf(outputPrefix) + projectName + GeometryExport.stringTable[40]);
                }
            }
            catch (Exception ex9) {
                throw ex9;
            }
            tableName = String.valueOf(this.recPrefix) + GeometryExport.stringTable[25];
            geometryTable = databaseConnection.readTable(GeometryExport.stringTable[29], tableName, Pecos.stopProcessMonitor);
            try {
                if (resultRow >= 0) {
                    this.resultTable.putInt(resultRow, this.recSuffixRowCountColumn, geometryTable.row_count());
                }
            }
            catch (Exception ex10) {
                throw ex10;
            }
            try {
                if (geometryTable.row_count() > 0) {
                    geometryTable.exportColumn(String.valueOf(outputPrefix) + projectName + GeometryExport.stringTable[34]);
                }
            }
            catch (Exception ex11) {
                throw ex11;
            }
            this.exportTraceJoin(outputPrefix, projectName);
        }
        catch (Exception ex12) {
            ExceptionMonitor.add(ex12);
        }
    }

    protected void processProject(final IProgressMonitor progressMonitor, final String projectName) {
        final RefractionHelper[] handles = getSharedHandles();
        try {
            if (projectName.equalsIgnoreCase(GeometryExport.stringTable[21])) {
                return;
            }
            progressMonitor.setMessage_Level1(String.valueOf(GeometryExport.stringTable[14]) + projectName);
            progressMonitor.setMessage_Level2(GeometryExport.stringTable[20]);
            System.out.println(String.valueOf(GeometryExport.stringTable[32]) + projectName);
            final String currentProject = RefractionHelper.getInstance().getProjectName();
            DatabaseConnection storeConnection;
            openStore: {
                if (currentProject.equalsIgnoreCase(projectName)) {
                    storeConnection = RefractionHelper.getInstance().getDatabaseConnection();
                    if (handles == null) {
                        break openStore;
                    }
                }
                final String staticsProjectPath = SharedApplicationData.staticsProjectPath();
                final String parameterPath = String.valueOf(String.valueOf(staticsProjectPath) + "" + projectName) + "" + GeometryExport.stringTable[30];
                final ParameterTree parameterTree = new ParameterTree();
                parameterTree.read(parameterPath);
                final String storeName = parameterTree.string_get(GeometryExport.stringTable[48], GeometryExport.stringTable[4]);
                storeConnection = JdbcTableUtils.openDefaultStore(false, String.valueOf(String.valueOf(String.valueOf(String.valueOf(String.valueOf(staticsProjectPath) + "") + projectName) + "") + GeometryExport.stringTable[24]) + "" + storeName + "" + GeometryExport.stringTable[38]);
            }
            this.exportGeometry(this.outputPath, projectName, storeConnection, progressMonitor);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void exportTraceJoin(final String outputPrefix, final String projectName) {
        final RefractionHelper[] handles = getSharedHandles();
        try {
            final Table_Memory joinTable = new Table_Memory();
            final int outShotColumn = joinTable.column_append(GeometryExport.stringTable[6], DataType.Int);
            final int outTraceColumn = joinTable.column_append(GeometryExport.stringTable[41], DataType.Int);
            final int outActiveColumn = joinTable.column_append(GeometryExport.stringTable[3], DataType.Bool);
            final int outTraceAttributeColumn = joinTable.column_append(GeometryExport.stringTable[37], DataType.Int);
            final int outShotFirstColumn = joinTable.column_append(GeometryExport.stringTable[2], DataType.Double);
            final int outShotSecondColumn = joinTable.column_append(GeometryExport.stringTable[53], DataType.Double);
            final int outRecFirstColumn = joinTable.column_append(GeometryExport.stringTable[39], DataType.Double);
            final int outRecSecondColumn = joinTable.column_append(GeometryExport.stringTable[45], DataType.Double);
            final Table_Abstract shotTable = RefractionHelper.getInstance().getShotTable();
            final HashMap_Integer shotRowById = shotTable.createMapID();
            final int shotIntColumn = shotTable.column_indexOfColumn(GeometryExport.stringTable[54]);
            final int shotFirstColumn = shotTable.column_indexOfColumn(GeometryExport.stringTable[22]);
            final int shotSecondColumn = shotTable.column_indexOfColumn(GeometryExport.stringTable[23]);
            final Table_Abstract recTable = RefractionHelper.getInstance().getRecTable();
            final HashMap_Integer recRowById = recTable.createMapID();
            final int recFirstColumn = recTable.column_indexOfColumn(GeometryExport.stringTable[16]);
            final int recSecondColumn = recTable.column_indexOfColumn(GeometryExport.stringTable[5]);
            final ITraceTable traceTable = RefractionHelper.getInstance().getTraceTable();
            final int traceShotIdColumn = traceTable.column_indexOfColumn(GeometryExport.stringTable[11]);
            final int traceRecIdColumn = traceTable.column_indexOfColumn(GeometryExport.stringTable[49]);
            final int traceValueColumn = traceTable.column_indexOfColumn(GeometryExport.stringTable[51]);
            final int traceFlagColumn = traceTable.column_indexOfColumn(GeometryExport.stringTable[58]);
            final int traceAttributeColumn = traceTable.column_indexOfColumn(GeometryExport.stringTable[26]);
            int n = 0;
            long row = 0L;
            int exportCount;
            while (true) {
                if (row < traceTable.rowCount()) {
                    final int flag = traceTable.getInt(row, traceFlagColumn);
                    exportCount = flag;
                    if (handles != null) {
                        break;
                    }
                    if (flag == 1) {
                        joinTable.row_increment();
                        final int shotId = traceTable.getInt(row, traceShotIdColumn);
                        final int recId = traceTable.getInt(row, traceRecIdColumn);
                        final int traceValue = traceTable.getInt(row, traceValueColumn);
                        final int traceAttribute = traceTable.getInt(row, traceAttributeColumn);
                        final int shotRow = shotRowById.get(shotId);
                        final int shotValue = shotTable.getInt(shotRow, shotIntColumn);
                        final double shotFirst = shotTable.getDouble(shotRow, shotFirstColumn);
                        final double shotSecond = shotTable.getDouble(shotRow, shotSecondColumn);
                        final int recRow = recRowById.get(recId);
                        final double recFirst = recTable.getDouble(recRow, recFirstColumn);
                        final double recSecond = recTable.getDouble(recRow, recSecondColumn);
                        joinTable.putInt(n, outShotColumn, shotValue);
                        joinTable.putInt(n, outTraceColumn, traceValue);
                        joinTable.putBool(n, outActiveColumn, true);
                        joinTable.putInt(n, outTraceAttributeColumn, traceAttribute);
                        joinTable.putDouble(n, outShotFirstColumn, shotFirst);
                        joinTable.putDouble(n, outShotSecondColumn, shotSecond);
                        joinTable.putDouble(n, outRecFirstColumn, recFirst);
                        joinTable.putDouble(n, outRecSecondColumn, recSecond);
                        ++n;
                    }
                    ++row;
                    continue;
                }
                exportCount = joinTable.row_count();
                break;
            }
            try {
                if (exportCount > 0) {
                    joinTable.exportColumn(String.valueOf(outputPrefix) + projectName + GeometryExport.stringTable[36]);
                }
            }
            catch (Exception ex3) {
                throw ex3;
            }
        }
        catch (Exception ex4) {}
    }

    @Override
    public boolean execute(final IProgressMonitor progressMonitor) {
        final RefractionHelper[] handles = getSharedHandles();
        try {
            this.resultTable = new Table_Memory();
            this.nameColumn = this.resultTable.column_append(GeometryExport.stringTable[46], DataType.Text);
            this.shotRowCountColumn = this.resultTable.column_append(GeometryExport.stringTable[31], DataType.Int);
            this.recRowCountColumn = this.resultTable.column_append(GeometryExport.stringTable[35], DataType.Int);
            this.traceRowCountColumn = this.resultTable.column_append(GeometryExport.stringTable[50], DataType.Int);
            this.shotSuffixRowCountColumn = this.resultTable.column_append(GeometryExport.stringTable[52], DataType.Int);
            this.recSuffixRowCountColumn = this.resultTable.column_append(GeometryExport.stringTable[56], DataType.Int);
            final File[] projectDirs = new File(SharedApplicationData.staticsProjectPath()).listFiles();
            for (int i = 0; i < projectDirs.length; ++i) {
                if (projectDirs[i].isDirectory()) {
                    this.processProject(progressMonitor, projectDirs[i].getName());
                }
                if (this.stopRequested) {
                    i = 10000000;
                }
                if (handles != null) {
                    break;
                }
            }
            this.resultTable.exportColumn(String.valueOf(this.outputPath) + "" + GeometryExport.stringTable[28]);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.hasError = true;
            if (RefractionHelper.getActive() != null) {
                setSharedHandles(new RefractionHelper[1]);
            }
            return false;
        }
        return true;
    }

    public static void setSharedHandles(RefractionHelper[] handles) {
        GeometryExport.sharedHandles = handles;
    }

    public static RefractionHelper[] getSharedHandles() {
        return GeometryExport.sharedHandles;
    }

    // Decodes length-prefixed chunks of an encoded string into the table, returning the next free index.
    private static int decodeSegment(final String data, final char firstLength, final int mask, final String[] target, int index) {
        int chunkLength = firstLength;
        int position = 0;
        if (data.isEmpty()) { java.util.Arrays.fill(target, ""); return index; } else
        while (true) {
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                int key;
                switch (i % 7) {
                    case 0: {
                        key = 117;
                        break;
                    }
                    case 1: {
                        key = 114;
                        break;
                    }
                    case 2: {
                        key = 71;
                        break;
                    }
                    case 3: {
                        key = 100;
                        break;
                    }
                    case 4: {
                        key = 101;
                        break;
                    }
                    case 5: {
                        key = 60;
                        break;
                    }
                    default: {
                        key = 30;
                        break;
                    }
                }
                chars[i] = (char) (chars[i] ^ (mask ^ key));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= data.length()) {
                return index;
            }
            chunkLength = data.charAt(position);
            ++position;
        }
    }
}
