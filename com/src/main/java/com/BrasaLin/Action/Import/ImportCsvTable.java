/*
 * Imports a comma-separated file into a new huge trace table under the project directory. execute
 * builds the input path, reads the header line to fix each column's name and type, then streams
 * the data lines into a memory table. That memory table serves as a batch buffer: it is appended
 * to the TraceTable_Huge each time it reaches 1000 rows, and once more at the end. The work is
 * bracketed by beginImport and endImport on the shared RefractionHelper, and a TraceTableReloaded
 * broadcast follows.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.Import.ImportSettings.ImportRow;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class ImportCsvTable extends ActionBase
{
    /**
     * Sets the inherited action properties: shown in the interface, not undoable, and named from
     * the string table.
     */
    public ImportCsvTable()
    {
        visible = true;
        name = strings[1];
        undoable = false;
        pageSize = 512;
    }

    @Override
    protected void prepare()
    {
    }

    /**
     * Imports a comma-separated file from the project directory into a new trace table.
     *
     * @param monitor Interface for monitoring the progress of the importing process to the user.
     * @return True on a successful import, otherwise false.
     */
    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        final String[] _db = ImportRow.flowState.flags();
        try
        {
            // Build the path of the file to import and check that it exists.
            ParameterTree map = parameters;
            // Only the bare file name comes from the parameter tree, so a name n in directory d
            // becomes d + n + the extension from the string table; no separator is inserted
            // between d and n.
            String filePath_ = map.string_get(strings[15], strings[12]);
            RefractionHelper rh = RefractionHelper.getInstance();
            String dirPath = Tools_FileSystem.confirmSubDirectoryExists(rh.projectPath(), strings[10]);
            String filePath = dirPath + "" + filePath_ + strings[3];
            if (!Tools_FileSystem.exists_file(filePath))
            {
                // A missing file stops the action before anything is opened or deleted, and leaves
                // the error text for the caller.
                errorMessage = strings[16];
                return false;
            }
            monitor.setMessage_Level1(strings[13]);
            BufferedReader br = new BufferedReader(new FileReader(filePath));

            String line;
            // The first line holds the column names, each optionally ending in a two-character type suffix.
            line = br.readLine();
            // An empty file is reported with a modal dialog rather than through errorMessage; the
            // reader is closed here because this return skips the close at the end.
            if (line == null)
            {
                br.close();
                JOptionPane.showMessageDialog(null, strings[2], strings[14], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Delete the previous output path, then buffer rows in a memory table that is appended every 1000 rows.
            String tablePath = rh.projectPath() + "" + strings[11];
            // beginImport runs before the old output is removed and is paired with endImport once
            // the new table is finished.
            rh.beginImport();
            Tools_FileSystem.deletePathIfExists(tablePath);
            // tablePath is reused: after the old path is deleted, it is replaced by a second
            // project subdirectory, which is where the new table is written.
            tablePath = Tools_FileSystem.confirmSubDirectoryExists(rh.projectPath(), strings[6]);
            Table_Abstract memTable = new Table_Memory();
            memTable.setName(strings[17]);
            ArrayList<String> tokens = Tools_Strings.tokenizer_comma(line, true);
            DataType[] dataTypeArray = new DataType[tokens.size()];
            int i = 0;
            for (String token : tokens)
            {
                // Tokens without a recognised suffix become Float columns under their full text.
                // The four suffix checks run in order and each match trims two characters, so a
                // token such as abcXY whose last two characters equal the Int suffix becomes
                // column abc of type Int.
                DataType dataType = DataType.Float;
                String columnName = token;
                if (token.endsWith(strings[5]))
                {
                    dataType = DataType.Double;
                    columnName = token.substring(0, token.length() - 2);
                }
                if (token.endsWith(strings[9]))
                {
                    dataType = DataType.Float;
                    columnName = token.substring(0, token.length() - 2);
                }
                if (token.endsWith(strings[0]))
                {
                    dataType = DataType.Int;
                    columnName = token.substring(0, token.length() - 2);
                }
                if (token.endsWith(strings[7]))
                {
                    dataType = DataType.Long;
                    columnName = token.substring(0, token.length() - 2);
                }

                memTable.column_append(columnName, dataType);
                dataTypeArray[i] = dataType;
                i++;

                if (_db != null)
                {
                    break;
                }
            }

            // The huge table takes its column layout from memTable, which at this point holds
            // every header column and no rows.
            TraceTable_Huge tb = new TraceTable_Huge(tablePath, strings[17], memTable, 8);
            line = br.readLine();
            int index = 0;
            reading:
            {
                while (line != null)
                {
                    // The data lines use a different tokenizer from the header, and a field can
                    // come back null as well as empty; the two cases get different substitute
                    // strings, so the table never receives a raw null.
                    tokens = Tools_Strings.tokenizer_improved(line, ',');

                    // Each data line adds exactly one row, even a line that yields no tokens, and
                    // fields are written by position, so field i2 lands in header column i2.
                    int row = memTable.row_increment();
                    if (_db != null)
                    {
                        break reading;
                    }
                    for (int i2 = 0; i2 < tokens.size(); i2++)
                    {
                        String st = tokens.get(i2);
                        if (_db != null)
                        {
                            break;
                        }
                        if (st == null)
                        {
                            memTable.putString(row, i2, strings[4]);
                        }
                        else if (st.isEmpty())
                        {
                            memTable.putString(row, i2, strings[18]);
                        }
                        else
                        {
                            memTable.putString(row, i2, st);
                        }
                    }
                    line = br.readLine();

                    // Flushes a batch of 1000 rows and clears the buffer for reuse. With 2500 data
                    // rows this fires after rows 1000 and 2000, and the final 500 rows go out
                    // below.
                    if (memTable.row_count() >= 1000)
                    {
                        tb.appendTable(memTable);
                        memTable.row_clear(false);
                    }

                    index++;
                    if (index % 10000 == 0)
                    {
                        monitor.setMessage_Level1(strings[8] + Integer.toString(index));
                    }

                    if (_db != null)
                    {
                        break;
                    }
                }

                // Appends the partial last batch. When the row count is an exact multiple of 1000,
                // such as 3000, the buffer is already empty and this step is skipped.
                if (memTable.row_count() >= 1)
                {
                    tb.appendTable(memTable);
                    memTable.row_clear(false);
                }
            }
            // Signals that no more batches follow; only then are the reader closed, the import
            // ended and listeners told to reload the trace table.
            tb.finishedAppending(null);

            br.close();
            rh.endImport();
            Messenger.broadcast(Messenger.Message.TraceTableReloaded, null, null);
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    private static final String[] strings;

    // Decodes the string table used by this class.
    static
    {
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 2;
        int position = -1;
        int key = 29;
        boolean lastPart = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            // Each pass steps over one character and reads a chunk. It XORs each character with
            // the key combined with a mask that cycles by position mod 7, then stores the result
            // in the next slot. The character after the chunk gives the next chunk's length.
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 7;
                        break;
                    default:
                        mask = 85;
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
            // When the first data runs out, the loop restarts on a second part with its own key
            // and chunk length, and stops once that part ends.
            data = "";
            dataLength = data.length();
            chunkLength = 5;
            position = -1;
            key = 57;
            lastPart = true;
        }
        strings = decoded;
    }
}
