package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

/**
 * The format of an ASCII column file, and its reader: a list of column definitions, each naming a field of
 * the lines (its index among the fields that blanks, tabs, commas or semicolons separate), the type the
 * field is read as, and where its value goes in a trace header (byte position, scaled by the coordinate
 * or elevation scalar). As a table model it shows the definitions (name, type, field) for editing.
 *
 * <p>A format is kept in a text file, one definition a line: name, type, field, header byte, active,
 * coordinate scaling, elevation scaling, separated by tabs.
 */
public class AsciiFileLoader extends AbstractTableModel
{
    /** One column of the format */
    public static class ColumnDefinition
    {
        public String name = "";
        public DataType type = DataType.Double;
        /** Index of the field in a line, from 0; -1 when not set */
        public int field = -1;
        /** Byte position of the value in a trace header, from 1 */
        public int column = 1;
        /**
         * Inactive definitions get no table column in loadInto.
         */
        public boolean active = true;
        /** Scale the header value by the coordinate scalar */
        public boolean secondFlag = false;
        /** Scale the header value by the elevation scalar */
        public boolean thirdFlag = false;
        /** Column of the definition in the table last set up, or -1 */
        public int columnIndex = -1;

        public ColumnDefinition() { }

        public ColumnDefinition(String name, DataType type, int field)
        {
            this.name = name;
            this.type = type;
            this.field = field;
        }
    }

    /**
     * A run of separators counts as one, so "1,,2" gives two fields, and an empty field never
     * shifts the ones after it.
     */
    protected static final String SEPARATORS = "[\\s,;]+";
    protected static int flags = 1;

    protected ArrayList<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
    protected GenericObjectListener broadcaster = new GenericObjectListener();
    /** Show and edit the type of each definition */
    public boolean useTypes = true;
    /** The definition selected in the table, or -1 */
    public int selectedRow = -1;
    /** Changed since loaded or saved */
    public boolean modified = false;
    /** The data file the format is for */
    protected String file = "";

    /** The flags that keep the table's empty message red (set: 0 would overwrite it with the count) */
    public static int getFlags() { return flags; }

    public GenericObjectListener getBroadcaster() { return broadcaster; }
    public GenericObjectListener getChangeSource() { return broadcaster; }

    public ArrayList<ColumnDefinition> getColumns() { return columns; }

    public String getFile() { return file; }
    public void setFile(String file) { this.file = file == null ? "" : file; }

    /**
     * Notifies listeners with this loader as the source and null as the data.
     */
    protected void changed()
    {
        modified = true;
        broadcaster.broadcast(this, null);
    }

    // ------------------------------------------------------------------ the table of definitions

    @Override public int getRowCount() { return columns.size(); }
    /**
     * Without types, column 1 is the field column.
     */
    @Override public int getColumnCount() { return useTypes ? 3 : 2; }

    @Override
    public String getColumnName(int column)
    {
        if (column == 0) return "Name";
        return column == 1 && useTypes ? "Type" : "Field";
    }

    @Override public boolean isCellEditable(int row, int column) { return true; }

    @Override
    public Object getValueAt(int row, int column)
    {
        ColumnDefinition definition = columns.get(row);
        if (column == 0) return definition.name;
        if (column == 1 && useTypes) return definition.type.Description;
        // Fields are stored from 0 but shown from 1, so field 0 shows as "1". An unset field shows
        // as empty text.
        return definition.field < 0 ? "" : Integer.toString(definition.field + 1);
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        ColumnDefinition definition = columns.get(row);
        String text = value == null ? "" : value.toString().trim();
        if (column == 0) definition.name = text;
        else if (column == 1 && useTypes)
        {
            // Text that matches no Description leaves the type unchanged.
            for (DataType type : DataType.values()) if (type.Description.equals(text)) definition.type = type;
        }
        else
        {
            // Entered from 1, so "3" stores field 2 and empty text unsets the field. Text that is
            // not a number changes nothing and fires no notice.
            try { definition.field = text.isEmpty() ? -1 : Integer.parseInt(text) - 1; }
            catch (NumberFormatException e) { return; }
        }
        fireTableRowsUpdated(row, row);
        changed();
    }

    public void addRow()
    {
        // Both parts use the size before the add. With two rows the new one is "column3" on field
        // 2.
        columns.add(new ColumnDefinition("column" + (columns.size() + 1), DataType.Double, columns.size()));
        changed();
    }

    public void deleteRow(int row)
    {
        // An out-of-range row is ignored with no change notice.
        if (row < 0 || row >= columns.size()) return;
        columns.remove(row);
        changed();
    }

    public void deleteAll()
    {
        columns.clear();
        selectedRow = -1;
        changed();
    }

    /** Unsets the field of every definition */
    public void clearValues()
    {
        for (ColumnDefinition definition : columns) definition.field = -1;
        changed();
    }

    /** Removes the definitions whose field is not set */
    public void removeValues()
    {
        columns.removeIf(definition -> definition.field < 0);
        changed();
    }

    /** Orders the definitions by field */
    public void sortValues()
    {
        // Unset fields (-1) sort first. The sort is stable, so definitions sharing a field keep
        // their order.
        Collections.sort(columns, Comparator.comparingInt(definition -> definition.field));
        changed();
    }

    public void reverseValues()
    {
        Collections.reverse(columns);
        changed();
    }

    /** A click on a cell of the data (line, field) gives the definition of a row that field */
    public void updateCell(int definition, int line, int field)
    {
        // An out-of-range definition is ignored.
        if (definition < 0 || definition >= columns.size()) return;
        columns.get(definition).field = field;
        changed();
    }

    /** True when an active definition of that name has a field */
    public boolean passesCheck(String name)
    {
        // Names are compared ignoring case.
        for (ColumnDefinition definition : columns)
            if (definition.active && definition.field >= 0 && definition.name.equalsIgnoreCase(name)) return true;
        return false;
    }

    // ------------------------------------------------------------------ the format file

    /** Reads a format file; false when it cannot be read */
    public boolean load(String path)
    {
        ArrayList<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
        try (BufferedReader in = new BufferedReader(new FileReader(path)))
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                // Lines with fewer than three parts or an empty name are skipped. Parts 3 to 6 are
                // read only when all seven are present; otherwise they keep their defaults. A bad
                // type name or number throws, and the whole load fails.
                String[] parts = line.split("\t");
                if (parts.length < 3 || parts[0].isEmpty()) continue;
                ColumnDefinition definition = new ColumnDefinition(parts[0], DataType.valueOf(parts[1]), Integer.parseInt(parts[2]));
                if (parts.length >= 7)
                {
                    definition.column = Integer.parseInt(parts[3]);
                    definition.active = Boolean.parseBoolean(parts[4]);
                    definition.secondFlag = Boolean.parseBoolean(parts[5]);
                    definition.thirdFlag = Boolean.parseBoolean(parts[6]);
                }
                list.add(definition);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
        // Replaced only after the whole file has been read, so a failed load leaves the current
        // definitions in place.
        columns = list;
        selectedRow = -1;
        modified = false;
        fireTableDataChanged();
        return true;
    }

    /** Writes the format file; false when it cannot be written */
    public boolean save(String path)
    {
        if (path == null || path.isEmpty()) return false;
        try (PrintWriter out = new PrintWriter(new FileWriter(path)))
        {
            for (ColumnDefinition d : columns)
                out.println(d.name + "\t" + d.type.name() + "\t" + d.field + "\t" + d.column + "\t" + d.active + "\t" + d.secondFlag + "\t" + d.thirdFlag);
            modified = false;
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    // ------------------------------------------------------------------ reading data

    protected static DataType storedType(DataType type)
    {
        // Int, Short and Long are stored as Int, Text as Text, and every other type as Double.
        switch (type)
        {
            case Int: case Short: case Long: return DataType.Int;
            case Text: return DataType.Text;
            default: return DataType.Double;
        }
    }

    /** Adds a column to the table for each active definition with a field; false when there is none */
    public boolean loadInto(Table_Abstract table)
    {
        try
        {
            int count = 0;
            for (ColumnDefinition definition : columns)
            {
                // Every binding is reset first, so parse and parseLine use only the columns made
                // on this table.
                definition.columnIndex = -1;
                if (!definition.active || definition.field < 0) continue;
                definition.columnIndex = table.column_append(definition.name, storedType(definition.type));
                count++;
            }
            return count > 0;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /** Reads the lines of a file into the table set up by {@link #loadInto}, at most maxRows (none when below 0);
     *  a line whose fields do not read as their types is skipped. Returns the rows added. */
    public int load(Table_Abstract table, String path, int maxRows)
    {
        return read(table, path, 0, maxRows);
    }

    /** Reads the lines of a file from a line (from 0) on into the table set up by {@link #loadInto}; returns the rows added */
    public int addLine(Table_Abstract table, String path, int firstLine)
    {
        return read(table, path, firstLine, -1);
    }

    protected int read(Table_Abstract table, String path, int firstLine, int maxRows)
    {
        int added = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(path)))
        {
            String line;
            // Every physical line is counted from 0, blank and comment lines included, so
            // firstLine counts them too.
            int number = -1;
            while ((line = in.readLine()) != null)
            {
                number++;
                if (number < firstLine) continue;
                // maxRows limits the rows added, not the lines read; 0 adds none.
                if (maxRows >= 0 && added >= maxRows) break;
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
                // A line that does not read is skipped without notice. If reading throws, the rows
                // already added stay, and their count is returned.
                if (!parseLine(table, trimmed, 0)) continue;
                added++;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return added;
    }

    /** Appends a row of the values of a line, its fields counted from a first field on; false (and no row)
     *  when a field does not read as its type */
    public boolean parseLine(Table_Abstract table, String line, int firstField) throws Exception
    {
        String[] all = line.trim().split(SEPARATORS);
        // Clamping keeps copyOfRange from throwing when firstField is past the last field; no
        // fields remain then.
        String[] fields = java.util.Arrays.copyOfRange(all, Math.min(firstField, all.length), all.length);
        // Parsing comes before row_increment, so a rejected line adds no row.
        Object[] values = parse(fields);
        if (values == null) return false;
        int row = table.row_increment();
        for (int i = 0; i < columns.size(); i++)
        {
            ColumnDefinition definition = columns.get(i);
            if (definition.columnIndex < 0) continue;
            Object value = values[i];
            // parse yields Integer, Double or String to match storedType.
            if (value instanceof Integer) table.putInt(row, definition.columnIndex, (Integer) value);
            else if (value instanceof Double) table.putDouble(row, definition.columnIndex, (Double) value);
            else table.putString(row, definition.columnIndex, (String) value);
        }
        return true;
    }

    /** The values of a line's fields for the definitions bound to the table, or null when one does not read */
    protected Object[] parse(String[] fields)
    {
        Object[] values = new Object[columns.size()];
        for (int i = 0; i < columns.size(); i++)
        {
            ColumnDefinition definition = columns.get(i);
            if (definition.columnIndex < 0) continue;
            // A missing field rejects the whole line: field 3 on the line "1 2 3" gives null.
            if (definition.field >= fields.length) return null;
            String text = fields[definition.field];
            try
            {
                DataType stored = storedType(definition.type);
                // Integers are read as doubles and rounded, so "2.6" stores 3 and "1e3" stores
                // 1000.
                if (stored == DataType.Int) values[i] = (int) Math.round(Double.parseDouble(text));
                else if (stored == DataType.Double) values[i] = Double.parseDouble(text);
                else values[i] = text;
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        return values;
    }

    /** Makes the definitions from the first data line of a file: one a field, typed by what it holds */
    public void analyzeFile(String path)
    {
        // The file is set even when reading it fails.
        setFile(path);
        try (BufferedReader in = new BufferedReader(new FileReader(path)))
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
                String[] fields = trimmed.split(SEPARATORS);
                boolean numeric = false;
                // The first line with any numeric field counts as data, so text header lines
                // before it are passed over.
                for (String f : fields) numeric |= isNumber(f);
                if (!numeric) continue;
                // Definitions are replaced only when a data line is found. With none, the old ones
                // stay but are still marked changed.
                columns.clear();
                for (int i = 0; i < fields.length; i++)
                {
                    DataType type = !isNumber(fields[i]) ? DataType.Text : fields[i].matches("[-+]?\\d+") ? DataType.Int : DataType.Double;
                    columns.add(new ColumnDefinition("column" + (i + 1), type, i));
                }
                break;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        selectedRow = -1;
        fireTableDataChanged();
        changed();
    }

    /**
     * Accepts whatever Double.parseDouble accepts, including "NaN", "Infinity" and "1e5". Such
     * fields are typed Double, since only plain digits make an Int.
     */
    protected static boolean isNumber(String text)
    {
        try { Double.parseDouble(text); return true; }
        catch (NumberFormatException e) { return false; }
    }
}
