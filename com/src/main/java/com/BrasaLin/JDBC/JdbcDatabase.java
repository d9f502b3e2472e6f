/*
 * Implements DatabaseConnection over a single JDBC Connection. It builds SQL text by joining table
 * names, column names and values with fragments from the static strings array, and sends every
 * write through executeSql. Reads go from queryTable to readTable to fillTable, which copy a
 * ResultSet into an in-memory Table_Memory. The connection, the autoCommit flag and the
 * columnIndexes scratch array are shared by all methods, so calls on one instance must not
 * overlap. Most methods record failures in ExceptionMonitor and rethrow them, but several record
 * them and return quietly instead.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Each interface method reads or changes the database through the connection field, which must be
 * open before any method runs.
 */
public class JdbcDatabase
implements DatabaseConnection
{
    /**
     * Returned unchanged by getName.
     */
    protected String name;
    protected String url;
    /**
     * Printed by closeConnection when the connection is closed.
     */
    protected String path;
    /**
     * Used by every query and update. closeConnection closes it but does not clear it.
     */
    protected Connection connection;
    /**
     * executeSql applies this flag to the connection before every statement. When it is false,
     * executeSql commits after each statement itself.
     */
    protected boolean autoCommit = false;
    protected StringBuilder buffer = new StringBuilder();
    protected boolean connected = false;
    protected String separator = "";
    /**
     * Scratch map of column positions, shared by writeRows and fillTable. fillTable uses slots
     * from 1 up to the result column count, and writeRows uses slots from 0 up to its selected
     * column count. writeRows grows the array to the column count plus 10 when it is too small.
     */
    protected int[] columnIndexes = new int[300];

    @Override
    public Connection getConnection() { return connection; }

    @Override
    public void closeConnection() {
        try {
            if ( !connection.getAutoCommit() ) {
                connection.commit();
            }
            connection.close();
            System.out.println( strings[15] + path );
            System.out.println( strings[9] + connection.isClosed() );
            connected = false;
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    @Override
    public boolean isConnected() { return connected; }

    @Override
    public String getName() { return name; }

    @Override
    public void alterOwner(String table, String owner) {
        try {
            String sqlStatement = strings[20] + owner + strings[28] + table + strings[27] + owner + "";
            executeSql(sqlStatement);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    @Override
    public void updateValue(String table, String column, String where, String value) {
        try {
            String sqlStatement = strings[44] + column + strings[13] + table + strings[21] + where + strings[47] + value + "";
            executeSql(sqlStatement);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    @Override
    public void addColumn(String table, String column, DataType dataType) {
        try {
            String sqlStatement = strings[58] + table + strings[40] + JdbcTableUtils.columnDefinition(column, dataType) + strings[26];
            executeSql(sqlStatement);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    @Override
    public double queryDouble(String table, String column) {
        // Sentinel returned when the query fails or yields no row or no column.
        double value = -999999.0;
        try {
            String sqlStatement = strings[48] + column + strings[30] + table;
            // At most 100 rows are fetched, although only cell (0,0) is read.
            Table_Abstract selection = queryTable(strings[35], sqlStatement, 100);
            if (selection.row_count() >= 1 && selection.column_count() >= 1) {
                value = selection.getDouble(0, 0);
            }
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
        return value;
    }

    @Override
    public Table_Abstract readColumnMetadata() throws Exception {
        Table_Abstract table = null;
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            // Null catalog, schema, table and column patterns mean no filter, so every column the
            // driver reports is included.
            ResultSet resultSet = metaData.getColumns(null, null, null, null);
            table = readTable(strings[52], resultSet);
            resultSet.close();
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
        return table;
    }

    @Override
    public Table_Abstract readTableMetadata() throws Exception {
        Table_Abstract table = null;
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            // Null patterns and a null type list mean every table the driver reports is included.
            ResultSet resultSet = metaData.getTables(null, null, null, null);
            table = readTable(strings[33], resultSet);
            resultSet.close();
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
        return table;
    }

    @Override
    public ParameterTree loadParameters(String table) {
        ParameterTree parameters = new ParameterTree();
        try {
            String query = strings[39] + table;
            // The query is limited to 1000 rows, so rows after that are not loaded.
            Table_Abstract database_table = queryTable(table, query, 1000);
            int nameIndex = database_table.column_indexOfColumn(strings[3]);
            int valueIndex = database_table.column_indexOfColumn(strings[18]);
            for (int r = 0; r < database_table.row_count(); ++r) {
                String name = database_table.getString(r, nameIndex);
                String value = database_table.getString(r, valueIndex);
                parameters.string_put(name, value);
            }
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            // On any failure the caller gets an empty tree, never a partly filled one.
            parameters = new ParameterTree();
        }
        return parameters;
    }

    @Override
    public void saveParameters(String table, ParameterTree parameters) {
        try {
            // If the drop fails, the exception goes to the catch below and nothing is written.
            dropTable(table);
            ArrayList<String> keyList = parameters.string_keyList();
            Table_Abstract save_table = new Table_Memory();
            save_table.setName(table);
            // Both columns are text, so createTable declares them with the text SQL type.
            int keyColumn = save_table.column_append(strings[29], DataType.Text);
            int valueColumn = save_table.column_append(strings[54], DataType.Text);
            for (String key : keyList) {
                int r = save_table.row_increment();
                save_table.putString(r, keyColumn, key);
                save_table.putString(r, valueColumn, parameters.string_get(key));
            }
            // createTable returns without doing anything if the table still exists, and the rows
            // are then written into the existing table.
            createTable(save_table);
            writeRows(save_table, keyColumn);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    @Override
    public void writeRows(Table_Abstract table, int rowStart) throws Exception {
        try {
            long start = System.currentTimeMillis();
            int selectedColumnCount = 0;
            // Fetches one row only to learn the database table's column names. This call runs
            // fillTable, which overwrites columnIndexes, so the selection below must be filled
            // after it.
            Table_Abstract existingTable = queryTable(table.name(), strings[53] + table.name(), 1);
            if (columnIndexes.length <= table.column_count()) {
                columnIndexes = new int[10 + table.column_count()];
            }
            for (int a = 0; a < table.column_count(); ++a) {
                boolean existingColumn;
                String name = table.column_name(a);
                // Skips in-memory columns that the database table lacks, and any column whose name
                // starts with the strings[22] prefix.
                if (!(existingColumn = existingTable.column_exists(name)) || name.startsWith(strings[22])) continue;
                columnIndexes[selectedColumnCount] = a;
                ++selectedColumnCount;
            }
            // With no column in common there is nothing to insert, so the method returns before
            // building any SQL and prints no timing.
            if (selectedColumnCount < 1) {
                return;
            }
            // Rows are inserted in batches of rows t0..t1 inclusive.
            for (int t = rowStart; t < table.row_count(); ) {
                int t0 = t;
                // Example with 5000 rows from 0: the batches are 0..2000, 2001..4001 and
                // 4002..4999, so a full batch holds 2001 rows.
                int t1 = t + 2000;
                // The last batch is clipped to the final row.
                if (t1 >= table.row_count()) {
                    t1 = table.row_count() - 1;
                }
                StringBuilder buffer = new StringBuilder();
                // Each batch becomes one statement: a prefix, the table name, a column list
                // separated by strings[7], then one group per row between strings[1] and
                // strings[60].
                buffer.append(strings[56]);
                buffer.append(table.name());
                buffer.append(strings[36]);
                for (int a = 0; a < selectedColumnCount; ++a) {
                    int b = columnIndexes[a];
                    if (a >= 1) {
                        buffer.append(strings[7]);
                    }
                    buffer.append(table.column_name(b));
                }
                buffer.append(strings[2]);
                buffer.append(strings[50]);
                for (int r = t0; r < t1 + 1; ++r) {
                    // The separator goes before every row group except the first one in the batch.
                    if (r >= t0 + 1) {
                        buffer.append(strings[7]);
                    }
                    buffer.append(strings[1]);
                    for (int a = 0; a < selectedColumnCount; ++a) {
                        int b = columnIndexes[a];
                        if (a >= 1) {
                            buffer.append(strings[7]);
                        }
                        if (table.column_type(b) == DataType.Text) {
                            buffer.append("");
                        }
                        // Values are taken as text. A null value is appended by StringBuilder as
                        // the four letters null.
                        String value = table.getString(r, b, 6);
                        if (value != null) {
                            value = value.replace("", "");
                        }
                        buffer.append(value);
                        if (table.column_type(b) != DataType.Text) continue;
                        buffer.append("");
                    }
                    buffer.append(strings[60]);
                }
                // Each batch goes through executeSql, so when auto-commit is off every batch is
                // committed on its own. A failure stops the rows that are left, and earlier
                // batches stay committed.
                this.executeSql(buffer.toString());
                buffer = null;
                System.gc();
                // The next batch starts just after this batch's inclusive end.
                t = t1 + 1;
            }
            long end = System.currentTimeMillis();
            // Prints the elapsed milliseconds for all batches.
            System.out.println(strings[41] + Long.toString(end - start ));
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
    }

    @Override
    public void addColumnIfMissing(String table, String name, DataType dataType) {
        try {
            boolean found = false;
            ArrayList<String> columns = listColumns(table);
            for (String column : columns) {
                if (!column.equalsIgnoreCase(name)) continue;
                found = true;
                break;
            }
            if (found) {
                return;
            }
            int sqlType = JdbcTableUtils.toSqlType(dataType);
            // The SQL type name comes from the DataType in two steps: toSqlType, then sqlTypeName.
            String sqlStatement = strings[23] + table + strings[49] + name + JdbcTableUtils.sqlTypeName(sqlType);
            System.out.println(strings[57] + sqlStatement);
            this.executeSql(sqlStatement);
            System.out.println(strings[8]);
            // Other parts of the program are notified only after the statement has succeeded.
            // Failures are recorded and not rethrown, so callers cannot tell that the add failed.
            Messenger.broadcast( Messenger.Message.ColumnsModified, null, null);
            System.out.println(strings[5]);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    @Override
    public void createTable(Table_Abstract table) throws Exception {
        try {
            String sqlStatement = "";
            long start = System.currentTimeMillis();
            String name = table.name();
            // An unnamed table, or one that already exists (matched ignoring case), is skipped
            // quietly.
            if (name.length() < 1) {
                return;
            }
            if (hasTable(name)) {
                return;
            }
            StringBuilder buffer = new StringBuilder();
            buffer.append(strings[6]);
            buffer.append(name);
            buffer.append(strings[27]);
            int selectedColumnCount = 0;
            // A column named after the table plus the strings[4] suffix is declared first, with
            // the strings[10] definition, and the loop skips it.
            String autoIncrementColumn = name + strings[4];
            if (table.column_exists( autoIncrementColumn )) {
                buffer.append(autoIncrementColumn + strings[10] );
                ++selectedColumnCount;
            }
            for (int a = 0; a < table.column_count(); ++a) {
                String columnTableName = table.column_name(a);
                DataType dataType = table.column_type(a);
                // Skips the column already declared above and any column with the strings[12]
                // prefix.
                if (columnTableName.equalsIgnoreCase( autoIncrementColumn ) ||
                    columnTableName.startsWith(strings[12]))
                    continue;
                // selectedColumnCount tracks what has been written so far, so the separator goes
                // before every column except the first.
                if (selectedColumnCount >= 1) {
                    buffer.append(strings[7]);
                }
                int sqlType = JdbcTableUtils.toSqlType(dataType);
                buffer.append( columnTableName );
                buffer.append(JdbcTableUtils.sqlTypeName(sqlType));
                ++selectedColumnCount;
            }
            buffer.append(sqlStatement = "");
            sqlStatement = buffer.toString();
            this.executeSql(sqlStatement);
            long end = System.currentTimeMillis();
            System.out.println(strings[11] + Long.toString(end - start ));
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
    }

    @Override
    public void dropTable(String name) throws Exception {
        try {
            String sqlStatement = strings[25] + name;
            this.executeSql(sqlStatement);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void setIntValue(String tableName, String columnName, int value) throws Exception {
        try {
            if (!hasColumn(tableName, columnName)) {
                addColumnIfMissing(tableName, columnName, DataType.Int);
            }
            String sqlStatement = String.format(strings[32], new Object[]{tableName, columnName, value});
            this.executeSql(sqlStatement);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
    }

    @Override
    public void setDoubleValue(String tableName, String columnName, double value) throws Exception {
        try {
            if (!hasColumn(tableName, columnName)) {
                addColumnIfMissing(tableName, columnName, DataType.Double);
            }
            String stringValue = Double.toString(value);
            stringValue = stringValue.replace("", "");
            String sqlStatement = String.format(strings[42], new Object[]{tableName, columnName, stringValue});
            this.executeSql(sqlStatement);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
    }

    @Override
    public void setBoolValue(String tableName, String columnName, boolean value) throws Exception {
        try {
            if (!hasColumn(tableName, columnName)) {
                addColumnIfMissing(tableName, columnName, DataType.Bool);
            }
            String sqlStatement = "";
            sqlStatement = value ? String.format(strings[38], new Object[]{tableName, columnName}) : String.format(strings[24], new Object[]{tableName, columnName});
            this.executeSql(sqlStatement);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
    }

    @Override
    public void ensureColumn(String tableName, String columnName, DataType dataType) throws Exception {
        try {
            if (hasColumn(tableName, columnName)) {
                return;
            }
            addColumnIfMissing(tableName, columnName, dataType);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
    }

    @Override
    public boolean hasColumn(String tableName, String columnName) throws Exception {
        try {
            ArrayList<String> columns = listColumns(tableName);
            for (String name : columns) {
                if (!name.equalsIgnoreCase(columnName)) continue;
                return true;
            }
            return false;
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
    }

    @Override
    public void dropColumn(String tableName, String columnName) throws Exception {
        try {
            if (!hasColumn(tableName, columnName)) {
                return;
            }
            String sqlStatement = String.format(strings[55], new Object[]{tableName, columnName});
            System.out.println(sqlStatement);
            this.executeSql(sqlStatement);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
    }

    @Override
    public boolean hasTable(String name) throws Exception {
        try {
            ArrayList<String> tables = listTables();
            for (String table : tables) {
                if (!table.equalsIgnoreCase(name)) continue;
                return true;
            }
            return false;
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
    }

    @Override
    public ArrayList<String> listTables() throws Exception {
        ArrayList<String> tableNames = new ArrayList<>();
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            // Only tables of the type named in strings[51] are listed.
            ResultSet resultSet = metaData.getTables(null, null, null, new String[]{strings[51] });
            Table_Abstract table = readTable(strings[52], resultSet);
            // Table names are read from the strings[19] column of the metadata result, in the
            // order the driver returns them.
            int nameIndex = table.column_indexOfColumn(strings[19]);
            for (int r = 0; r < table.row_count(); ++r) {
                String tableName = table.getString(r, nameIndex);
                tableNames.add(tableName);
            }
            resultSet.close();
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
        return tableNames;
    }

    @Override
    public ArrayList<String> commonColumns(String firstTable, String otherTable) throws Exception {
        try {
            ArrayList<String> common = new ArrayList<String>();
            ArrayList<String> columns1 = listColumns(firstTable);
            ArrayList<String> colummns2 = listColumns(otherTable);
            for (String column1 : columns1) {
                boolean found = false;
                for (String column2 : colummns2) {
                    // Scans all of the second list for every name, so the cost is the product of
                    // the two column counts.
                    found = found || column1.equalsIgnoreCase(column2);
                }
                if (!found) continue;
                common.add(column1);
            }
            // The result keeps the first table's spelling and is sorted in natural String order.
            Collections.sort(common);
            return common;
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
    }

    @Override
    public ArrayList<String> listColumns(String tableName) throws Exception {
        ArrayList<String> columnNames = null;
        try {
            Statement statement = connection.createStatement();
            // Only the result's metadata is needed, so at most 10 rows are fetched.
            statement.setMaxRows(10);
            String query = strings[53] + tableName;
            ResultSet resultSet = statement.executeQuery(query);
            ResultSetMetaData metaData = resultSet.getMetaData();
            columnNames = new ArrayList<>();
            for (int a = 1; a <= metaData.getColumnCount(); ++a) {
                String name = metaData.getColumnName(a);
                columnNames.add(name);
            }
            resultSet.close();
            // The sort is case-sensitive, so upper-case names come before lower-case ones.
            Collections.sort(columnNames);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
        return columnNames;
    }

    @Override
    public Table_Abstract queryTable(String tableName, String query, int maxRows) throws Exception {
        Table_Abstract table = null;
        try {
            Statement statement = connection.createStatement();
            // A value of zero or less leaves the driver's default limit in place.
            if (maxRows > 0) {
                statement.setMaxRows(maxRows);
            }
            ResultSet resultSet = statement.executeQuery(query);
            table = readTable(tableName, resultSet);
            resultSet.close();
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
        return table;
    }

    @Override
    public Table_Abstract readTable(String table_name, ResultSet resultSet) throws Exception {
        Table_Abstract table = null;
        try {
            table = new Table_Memory();
            fillTable(table, table_name, resultSet);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
        return table;
    }

    @Override
    public void updateRows(Table_Abstract table, String autoIncrementName) throws Exception {
        try {
            int rowPKey;
            String sqlStatementBoolT;
            String tableName = table.name();
            String columnName = tableName + strings[0];
            int columnIndex = table.column_indexOfColumn(autoIncrementName);
            int rowAItem = table.column_indexOfColumn(columnName);
            // The column's type decides which template is used. Types other than Bool, Int, Short,
            // Float and Double produce no statement, so those rows are skipped.
            DataType sqlType = table.column_type(columnIndex);
            if (!hasColumn(table.name(), autoIncrementName)) {
                addColumnIfMissing(table.name(), autoIncrementName, sqlType);
            }
            boolean BooleanItem = sqlType == DataType.Bool;
            boolean intItem = sqlType == DataType.Int || sqlType == DataType.Short;
            boolean doubleItem = sqlType == DataType.Float || sqlType == DataType.Double;
            String sqlStatementB = sqlStatementBoolT = strings[37];
            // The template is first filled with the table and column names. Each suffix added
            // below is then formatted again per row with the value, key column and key.
            sqlStatementB = String.format(sqlStatementB, new Object[]{tableName, autoIncrementName });
            sqlStatementBoolT = sqlStatementB + strings[16];
            String sqlStatementBoolF = sqlStatementB + strings[43];
            String sqlStatementInt = sqlStatementB + strings[45];
            String sqlStatementText = sqlStatementB + strings[31];
            String sqlStatementDouble = sqlStatementB + strings[59];
            int nProblems = 0;
            // Auto-commit is switched off so that all row updates are committed together at the
            // end. executeSql applies the autoCommit field again before its next statement.
            connection.setAutoCommit(false);
            Statement statement = connection.createStatement();
            for (int row = 0; row < table.row_count(); ++row) {
                String sqlStatement = null;
                if (BooleanItem) {
                    boolean value = table.getBool(row, columnIndex);
                    rowPKey = table.getInt(row, rowAItem);
                    sqlStatement = value ? String.format(sqlStatementBoolT, new Object[]{columnName, rowPKey}) : String.format(sqlStatementBoolF, new Object[]{columnName, rowPKey});
                }
                if (intItem) {
                    int value = table.getInt(row, columnIndex);
                    rowPKey = table.getInt(row, rowAItem);
                    sqlStatement = String.format(sqlStatementInt, new Object[]{value, columnName, rowPKey});
                }
                if (doubleItem) {
                    double value = table.getDouble(row, columnIndex);
                    // NaN and infinite values are counted as problems and not written.
                    boolean problem = Double.isInfinite(value) || Double.isNaN(value);
                    if (problem) {
                        ++nProblems;
                    } else if (Math.abs(value) < 1.0E12) {
                        rowPKey = table.getInt(row, rowAItem);
                        String valueText = Double.toString(value);
                        valueText = valueText.replace("", "");
                        sqlStatement = String.format(sqlStatementDouble, new Object[]{valueText, columnName, rowPKey});
                    }
                }
                try {
                    // A row whose statement is still null sends nothing.
                    if (sqlStatement != null) {
                        statement.executeUpdate(sqlStatement);
                    }
                }
                catch (Exception e2) {
                    // A failing row is counted and printed, and the loop goes on with the next
                    // row.
                    ++nProblems;
                    e2.printStackTrace();
                }
            }
            // One commit covers every row update that succeeded.
            connection.commit();
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
    }

    @Override
    public void fillTable(Table_Abstract table, String table_name, ResultSet resultSet) {
        try {
            table.setName(table_name);
            table.row_clear(false);
            ResultSetMetaData metaData = resultSet.getMetaData();
            // Existing columns are set aside and then removed after the new ones are appended.
            table.moveColumnsToUnusedStorage();
            for (int a = 1; a <= metaData.getColumnCount(); ++a) {
                String name = metaData.getColumnName(a);
                int sql_type = metaData.getColumnType(a);
                DataType data_type = JdbcTableUtils.fromSqlType(sql_type);
                int b = table.column_append(name, data_type);
                // JDBC columns are numbered from 1, so the mapping from result column to table
                // column uses slots from 1 up to the column count.
                columnIndexes[a] = b;
            }
            table.deleteColumnsInUnusedStorage();
            while (resultSet.next()) {
                int r = table.row_increment();
                for (int a = 1; a <= metaData.getColumnCount(); ++a) {
                    int b = columnIndexes[a];
                    DataType columnType = table.column_type(b);
                    // Each cell is read with the getter that matches its column's DataType. Any
                    // type not listed is read as an int.
                    if (columnType == DataType.Double) {
                        table.putDouble(r, b, resultSet.getDouble(a));
                    } else if (columnType == DataType.Int) {
                        table.putInt(r, b, resultSet.getInt(a));
                    } else if (columnType == DataType.Float) {
                        table.putFloat(r, b, resultSet.getFloat(a));
                    } else if (columnType == DataType.Bool) {
                        table.putBool(r, b, resultSet.getBoolean(a));
                    } else if (columnType == DataType.Text) {
                        table.putString(r, b, resultSet.getString(a));
                    } else if (columnType == DataType.Long) {
                        table.putLong(r, b, resultSet.getLong(a));
                    } else {
                        table.putInt(r, b, resultSet.getInt(a));
                    }
                }
            }
        }
        catch (Exception e2) {
            // Failures are recorded and not rethrown, so the caller may get a table with only some
            // of its rows.
            ExceptionMonitor.add(e2);
        }
    }

    @Override
    public void setDoubleAt(String table, String column, int row, double value) throws Exception {
        try {
            String sqlStatement = "";
            String stringValue = Double.toString(value);
            boolean problem = Double.isInfinite(value) || Double.isNaN(value);
            // A NaN or infinite value only prints a message. Nothing is written and nothing is
            // thrown.
            if (problem) {
                System.out.println(strings[17]);
            } else {
                stringValue = stringValue.replace("", "");
                sqlStatement = String.format(strings[34], new Object[]{table, column, stringValue, table, row});
                this.executeSql(sqlStatement);
            }
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
    }

    @Override
    public void setIntAt(String table, String column, int row, int value) throws Exception {
        try {
            String sqlStatement = String.format(strings[14], new Object[]{table, column, value, table, row});
            this.executeSql(sqlStatement);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }
    }

    @Override
    public int executeSql(String sqlStatement) throws Exception {
        int status = -1;
        try {
            Statement statement = connection.createStatement();
            boolean autoCommit = this.autoCommit;
            // The field is applied on every call, because updateRows may have changed the
            // connection's setting.
            connection.setAutoCommit(autoCommit);
            status = statement.executeUpdate(sqlStatement);
            if (!autoCommit) {
                connection.commit();
            }
            statement.close();
        }
        catch (Exception e2) {
            // The failing statement is printed before the error is recorded and rethrown.
            System.out.println(strings[46] + sqlStatement);
            ExceptionMonitor.add(e2);
            throw e2;
        }
        return status;
    }
	/**
	 * Fragments indexed throughout the class for SQL text, metadata column names and log messages.
	 * The static initializer fills them once.
	 */
	private static final String[] strings;

	// Decodes the string table.
	static {
		int n = 0;
		int n2 = 61;
		String[] stringList = new String[n2];
		String stringListName = "";
		int stringOffsetList = stringListName.length();
		int stringListOption = 2;
		int stringListOffset = -1;
		// With an empty source text, every entry is set to the empty string and the loop below
		// does not run.
		if (stringListName.isEmpty()) { java.util.Arrays.fill(stringList, ""); strings = stringList; } else
		decode:
		do {
			int stringListLength = 36;
			stringListOffset = stringListOffset + 1;
			String stringListString = stringListName.substring(
				stringListOffset,
				stringListOffset + stringListOption);

			int stringOption = -1;
			do {
				int stringLength = stringOption;
				char[] stringCharacter = stringListString.toCharArray();
				int stringOffsetLimit = stringCharacter.length;
				char[] stringNumber = stringCharacter;
				int stringSeed = stringListLength;
				int stringCurrent;
				int stringOffset = 0;
				do {
					if (stringOffsetLimit <= stringOffset) {
						String string = new String(stringNumber).intern();
						switch (stringLength) {
							case 0: {
								stringList[n++] = string;

								// After a string is stored, the offset moves past it and the next
								// length is read from the character at that position. Once the
								// source is used up, the array is published.
								stringListOffset += stringListOption;
								if (stringListOffset < stringOffsetList) {
									stringListOption = stringListName.charAt(stringListOffset);
								} else {
									strings = stringList;
									break decode;
								}
								break;
							}
							default: {
								stringList[n++] = string;

								stringListOffset += stringListOption;
								if (stringListOffset < stringOffsetList) {
									stringListOption = stringListName.charAt(stringListOffset);
									continue decode;
								} else {
									// Switches to a second source with length 17, and then uses 47
									// as the seed.
									stringListName = "";
									stringOffsetList = stringListName.length();
									stringListOption = 17;
									stringListOffset = -1;
								}
								break;
							}
						}
						stringListLength = 47;
						stringListOffset += 1;
						stringListString = stringListName.substring(stringListOffset,
							stringListOffset + stringListOption);

						stringOption = 0;
						break;
					}
					char key = stringNumber[stringOffset];
					// The key for each character is chosen by its position modulo 7, then combined
					// with the seed and XORed into the character.
					switch (stringOffset % 7) {
						case 0: {
							stringCurrent = 77;
							break;
						}
						case 1: {
							stringCurrent = 53;
							break;
						}
						case 2: {
							stringCurrent = 50;
							break;
						}
						case 3: {
							stringCurrent = 120;
							break;
						}
						case 4: {
							stringCurrent = 28;
							break;
						}
						case 5: {
							stringCurrent = 80;
							break;
						}
						default: {
							stringCurrent = 125;
						}
					}
					stringNumber[stringOffset] = (char)(key ^ (stringSeed ^ stringCurrent));
					++stringOffset;
				} while (true);
			} while (true);
		} while (true);
	}
}
