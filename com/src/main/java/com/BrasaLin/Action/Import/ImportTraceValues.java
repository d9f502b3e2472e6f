/*
 * Imports per-trace values from a text file into a newly appended Float column of the shared trace
 * table. execute caches the shot table's section, line and start columns and the trace table, then
 * fills the new column with -9999. It then reads the file line by line. Header records call
 * findEnsemble to load the ensemble whose shot-table row matches their section and line, and the
 * value records that follow call storeValue with a running index. Both helpers depend on fields
 * that execute and findEnsemble set, so they only work inside a run of execute.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.Import.ImportSettings.ImportRow;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Imports values from an external text file into a new float column of the trace table.
 * <p/>
 * Each value is matched to a trace through the ensemble selected by the preceding header record in the file.
 */
public class ImportTraceValues extends ActionBase
{
    /**
     * User-specified name to give to trace-values column.
     */
    public String columnName;

    /**
     * Name of the file used for the import.
     */
    public String filePath;

    /**
     * User-specified offset to add to the imported value.
     */
    public double offset;

    // Cached variables for data importing.
    protected Ensemble ensemble;
    /**
     * Header dictionary slots resolved by findEnsemble. The first holds each trace's index within
     * its ensemble, which storeValue matches; the second holds that trace's row in the trace
     * table.
     */
    protected int ensembleEntryIndex;
    protected int traceEntryIndex;
    /**
     * Shot table and its column indexes, looked up once per run of execute.
     */
    protected Table_Abstract sectionTable;
    protected int sectionIdColumn;
    protected int lineIdColumn;
    protected int startColumn;
    /**
     * Trace table receiving the values, and the index of the column appended to it.
     */
    protected ITraceTable traceTable;
    protected int valueColumn;

    public ImportTraceValues()
    {
        // columnName and filePath are public, so a caller can set them before execute; offset
        // starts at zero, so values are stored unchanged.
        columnName = strings[10];
        filePath = "";
        offset = 0.0;
        name = strings[8];
        visible = true;
        undoable = false;
        pageSize = 512;
    }

    @Override
    protected void prepare()
    {
    }

    /**
     * Scans the shot table for the first row whose section and line both match, then loads the
     * ensemble whose id sits in that row's start column. If no row matches, ensemble stays null
     * and values are dropped until the next header record. Rethrown exceptions are logged again by
     * execute's catch, which fails the action.
     */
    protected void findEnsemble(int line, int section) throws Exception
    {
        final String[] _db = ImportRow.flowState.flags();
        try
        {
            ensemble = null;
            RefractionHelper rh = RefractionHelper.getInstance();
            for (int i = 0; i < sectionTable.row_count(); i++)
            {
                int section_ = sectionTable.getInt(i, sectionIdColumn);
                int line_ = sectionTable.getInt(i, lineIdColumn);
                if (_db != null)
                {
                    break;
                }
                if (section_ == section && line_ == line)
                {
                    int ensembleId = sectionTable.getInt(i, startColumn);
                    ensemble = new Ensemble();
                    rh.ensemble_Shot(ensemble, ensembleId, false);
                    ensembleEntryIndex = ensemble.dictionary().getEntryIndex(strings[7], strings[0]);
                    traceEntryIndex = ensemble.dictionary().getEntryIndex(strings[9], strings[2]);
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Adds the offset, then writes the value into the trace-table row of the first ensemble trace
     * whose header index equals index; value 1.5 with offset 0.25 stores 1.75. With no ensemble or
     * no matching trace, the value is dropped and the row keeps -9999.
     */
    protected void storeValue(int index, float value) throws Exception
    {
        final String[] _db = ImportRow.flowState.flags();
        try
        {
            if (ensemble == null)
            {
                return;
            }
            value += (float) offset;
            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                int index_ = ensemble.trace(i).header().getInt(ensembleEntryIndex);
                if (_db != null)
                {
                    break;
                }
                if (index_ == index)
                {
                    long traceIndex = ensemble.trace(i).header().getInt(traceEntryIndex);
                    traceTable.putFloat(traceIndex, valueColumn, value);
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Loads data from external file to add to the Pecos database.
     *
     * @param monitor Interface for monitoring the progress of the importing process to the user.
     * @return True on successful import, false if there are any problems.
     */
    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        final String[] _db = ImportRow.flowState.flags();
        try
        {
            // A missing file returns false without setting errorMessage or touching any table.
            if (!Tools_FileSystem.exists_file(filePath))
            {
                return false;
            }

            // Look up the shot table columns and add the value column to the trace table.
            RefractionHelper rh = RefractionHelper.getInstance();
            sectionTable = rh.shotTable();
            sectionIdColumn = sectionTable.column_indexOfColumn(strings[5]);
            lineIdColumn = sectionTable.column_indexOfColumn(strings[1]);
            startColumn = sectionTable.column_indexOfColumn(strings[6]);

            traceTable = rh.getTraceHolder().traceTable();
            // A new column is appended on every run, and every value below is written to the index
            // returned here.
            valueColumn = traceTable.column_append(columnName, DataType.Float);

            // Initialize the value column to something indicating there is no data.
            monitor.setMessage_Level1(strings[4]);
            initialize:
            {
                for (long i = 0; i < traceTable.rowCount(); i++)
                {
                    // -9999 goes into every row before any file value, so rows that no record
                    // reaches keep it as the no-data mark.
                    traceTable.putFloat(i, valueColumn, -9999.0f);

                    if (_db != null)
                    {
                        break initialize;
                    }

                    // Progress updates every 10000 rows; at row 50000 of 200000 it reports 25
                    // percent.
                    if (i % 10000 == 0)
                    {
                        monitor.setPercentDone((100.0 * (double) i) / (double) traceTable.rowCount());
                    }
                }
                monitor.setPercentDone(0.0);
                monitor.setMessage_Level1(strings[3]);
            }

            // Step through each line in the import file.
            // Two-token value records store a value for the current trace index; three-token header records select a new ensemble.
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            String line = br.readLine();
            // index counts value records since the last header record and starts at 1; section and
            // ensembleIndex hold -9999 until a header record is read.
            int index = 1;
            int section = -9999;
            int ensembleIndex = -9999;
            while (line != null)
            {
                // Cancellation is checked before each line; breaking here still closes the file
                // and saves the trace table, and execute returns true.
                boolean stopped = cancelled;
                if (_db != null)
                {
                    return stopped;
                }
                if (stopped)
                {
                    break;
                }

                if (!line.startsWith(""))
                {
                    ArrayList<String> tokens = Tools_Strings.tokenizer(line);
                    if (tokens.size() >= 1)
                    {
                        if (tokens.get(0).equalsIgnoreCase(""))
                        {
                            // Only a value record with exactly two tokens is stored, but index
                            // advances for every value record, so a malformed one still uses up
                            // its position.
                            if (tokens.size() == 2)
                            {
                                // A value that is not a number throws here and fails the whole
                                // import through the catch below.
                                float value = Float.parseFloat(tokens.get(1));
                                storeValue(index, value);
                            }
                            index++;
                        }
                        if (tokens.size() == 3 && tokens.get(0).equalsIgnoreCase(""))
                        {
                            // A header record restarts the count at 1, taking the section from the
                            // second token and the line from the third; findEnsemble takes its
                            // parameters in line, section order.
                            index = 1;
                            section = Integer.parseInt(tokens.get(1));
                            ensembleIndex = Integer.parseInt(tokens.get(2));
                            findEnsemble(ensembleIndex, section);
                        }
                    }
                }

                line = br.readLine();

                if (_db != null)
                {
                    break;
                }
            }
            br.close();

            traceTable.saveCurrentSection();
            return true;
        }
        catch (Exception e)
        {
            // Errors from parsing, reading or the helpers end the import with errorMessage and
            // failed set.
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    private static final String[] strings;

    // Decodes the string table used by this class.
    static
    {
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 7;
        int position = -1;
        int key = 75;
        boolean lastPart = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            // Each chunk's characters are XORed with the key combined with a mask that cycles by
            // position mod 7, and the character after a chunk gives the next chunk's length. A
            // second part with its own key follows the first.
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 2;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 5;
            position = -1;
            key = 125;
            lastPart = true;
        }
        strings = decoded;
    }
}
