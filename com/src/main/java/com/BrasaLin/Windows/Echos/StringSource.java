package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The station tables the ECHOS tool wizards work on: the current shot and receiver tables, and named sets of shot
 * and receiver tables to match or compare them with. The set names are the items the wizards' first page offers;
 * the wizards find the chosen set by its name.
 */
public class StringSource
{
    protected final Table_Abstract shotTable;
    protected final Table_Abstract recTable;
    /**
     * Parallel lists: index i in names, shotTables and recTables is one set, and add keeps them
     * the same length.
     */
    protected final ArrayList<String> names = new ArrayList<String>();
    protected final ArrayList<Table_Abstract> shotTables = new ArrayList<Table_Abstract>();
    protected final ArrayList<Table_Abstract> recTables = new ArrayList<Table_Abstract>();
    /** The survey lines each table was last compared with */
    protected final HashMap<Table_Abstract, List<String>> lineNames = new HashMap<Table_Abstract, List<String>>();

    public StringSource(Table_Abstract shotTable, Table_Abstract recTable)
    {
        this.shotTable = shotTable;
        this.recTable = recTable;
    }

    /** Adds a named set of a shot and a receiver table */
    public void add(String name, Table_Abstract shots, Table_Abstract receivers)
    {
        names.add(name);
        shotTables.add(shots);
        recTables.add(receivers);
    }

    public int getCount()
    {
        return names.size();
    }

    public String getItem(int index)
    {
        return names.get(index);
    }

    public Table_Abstract getShotTable()
    {
        return shotTable;
    }

    public Table_Abstract getRecTable()
    {
        return recTable;
    }

    /** The shot table of the set at index */
    public Table_Abstract getShotTable(int index) throws Exception
    {
        return table(shotTables, index);
    }

    public Table_Abstract getShotTableAt(int index) throws Exception
    {
        return getShotTable(index);
    }

    /** The receiver table of the set at index */
    public Table_Abstract getRecTable(int index) throws Exception
    {
        return table(recTables, index);
    }

    public Table_Abstract getRecTableAt(int index) throws Exception
    {
        return getRecTable(index);
    }

    /** @return Index of the set of that exact name, -1 when there is none */
    public int findIndex(String name)
    {
        // The first equal name wins when names repeat.
        return names.indexOf(name);
    }

    /** @return Index of the first set whose name is that name but for case and blanks around it, else -1 */
    public int findIndexFallback(String name)
    {
        // A null name matches nothing. " Line A " matches "line a".
        for (int i = 0; name != null && i < names.size(); i++)
        {
            if (names.get(i).trim().equalsIgnoreCase(name.trim())) return i;
        }
        return -1;
    }

    /** @return Index of the set of that name (exactly, else but for case and blanks), -1 when there is none */
    public int findTableIndex(String name)
    {
        int index = findIndex(name);
        // An exact name wins over an earlier set that differs only in case or blanks.
        return index >= 0 ? index : findIndexFallback(name);
    }

    /** Records the survey lines that a table of the set named name was last compared with */
    public void setLineNames(Table_Abstract table, String name, List<String> lines)
    {
        // A copy is stored, replacing the table's earlier lines, so later changes to the given
        // list don't show here.
        lineNames.put(table, new ArrayList<String>(lines));
    }

    /** @return The survey lines the shot and receiver tables of the set at index were last compared with */
    public List<String> getLineNames(int index)
    {
        ArrayList<String> lines = new ArrayList<String>();
        // An index outside the sets gives an empty list instead of throwing.
        if (index < 0 || index >= names.size()) return lines;
        for (Table_Abstract table : new Table_Abstract[] { shotTables.get(index), recTables.get(index) })
        {
            // Shot lines come first, then receiver lines not yet listed: shot [A, B] and receiver
            // [B, C] give [A, B, C].
            for (String line : lineNames.getOrDefault(table, new ArrayList<String>()))
            {
                if (!lines.contains(line)) lines.add(line);
            }
        }
        return lines;
    }

    protected Table_Abstract table(ArrayList<Table_Abstract> tables, int index) throws Exception
    {
        // Bad indices throw a checked Exception with the index in its message.
        if (index < 0 || index >= tables.size()) throw new Exception("No set of station tables at index " + index);
        return tables.get(index);
    }
}
