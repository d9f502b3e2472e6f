/*
 * Writes shot stations, receiver stations and trace first-break picks into one text file. execute
 * opens the file, calls writeStations for the shot table and then the receiver table, and each
 * call records every written station ID in shotIndex or receiverIndex. The trace loop then writes
 * a line only for traces whose first break is positive and whose shot and receiver IDs are both in
 * those maps, so the two writeStations calls must run first. applyTraceDelays separately stores a
 * modelled first-break time in each trace header of an ensemble, using two three-velocity delay
 * models built from the public velocity and datum fields.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel3;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceFileExporter extends ActionBase
{
    /**
     * Filtering by window happens only when this flag is true and window is not null.
     */
    public boolean restrictToWindow = false;
    public Polygon window=null;
    public String fileName;
    public boolean flatDatum = false;
    /**
     * The three velocities feed both delay models and the travel-time divisions in
     * applyTraceDelays. aA gives the direct time, and bA and cA give the two refracted times.
     */
    public double aA= 3000.0;
    public double bA= 6000.0;
    public double cA= 8000.0;
    /**
     * The second layer thickness in both delay models is datumA - altDatumA, which is 600 with
     * these defaults.
     */
    public double datumA = 0.0;
    public double altDatumA = -600.0;
    protected DelayTimeModel3 firstDelayModel = new DelayTimeModel3();
    protected DelayTimeModel3 secondDelayModel;

    // Maps from station IDs to indexes
    HashMap_Integer shotIndex;
    HashMap_Integer receiverIndex;
    /**
     * Holds 32 entries, and the code reads indexes 0 to 31 for column names, line prefixes and
     * fallback text.
     */
    private static final String[] lookupStrings;
    static {
        // Decodes the lookup strings from two encoded pools of length-prefixed segments
        String[] decoded = new String[32];
        int count = 0;
        String pool = "";
        int poolLength = pool.length();
        int segmentLength = 2;
        int pos = -1;
        int key = 35;
        boolean secondPool = false;
        // With an empty first pool the decoding loop is skipped, and Arrays.fill still gives every
        // slot a value so no lookup returns null.
        if (pool.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            pos++;
            char[] chars = pool.substring(pos, pos + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int salt;
                switch (k % 7)
                {
                    case 0:
                        salt = 66;
                        break;
                    case 1:
                        salt = 56;
                        break;
                    case 2:
                        salt = 116;
                        break;
                    case 3:
                        salt = 85;
                        break;
                    case 4:
                        salt = 5;
                        break;
                    case 5:
                        salt = 89;
                        break;
                    default:
                        salt = 36;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ salt));
            }
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < poolLength)
            {
                // The character after each segment gives the length of the next segment. Running
                // past the end of a pool switches to the second pool, and running past the end of
                // that one stops the loop.
                segmentLength = pool.charAt(pos);
                continue;
            }
            if (secondPool)
                break;
            secondPool = true;
            pool = "";
            poolLength = pool.length();
            segmentLength = 7;
            pos = -1;
            key = 124;
        }
        lookupStrings = decoded;
    }

    public TraceFileExporter()
    {
       int[] ints=ShotEnsembleExporter.getSharedIntBuffer();
        secondDelayModel = new DelayTimeModel3();
        shotIndex = new HashMap_Integer();
        receiverIndex = new HashMap_Integer();

        showProgress = true;
        // The action's name comes from the lookup table, not from a literal.
        name= lookupStrings[26];
        undoable=false;
        flags=512;
        if (null==ints)
            RefractionHelper.report("");

    }
    @Override
    protected void prepare()
    {

    }

    /**
     * Each trace gets min(direct, refracted1 + delays, refracted2 + delays). For example, with D =
     * 3000 and the default velocities the direct time is 1000 * 3000 / 3000 = 1000, and the
     * refracted times are 500 and 375 plus the delays from both models. Any exception stops the
     * loop and is recorded in ExceptionMonitor, so traces after the failing one keep their old
     * header value.
     */
    protected void applyTraceDelays(Ensemble ensemble)
    {
                int[] ints=ShotEnsembleExporter.getSharedIntBuffer();
         try
        {
            firstDelayModel.mode = (2);
            firstDelayModel.velocities[0] = aA;
            firstDelayModel.velocities[1] = bA;
            firstDelayModel.velocities[2] =cA;

            secondDelayModel.mode = (2);
            secondDelayModel.velocities[0] = aA;
            secondDelayModel.velocities[1] = bA;
            secondDelayModel.velocities[2]= cA;

            // The results of these two lookups are discarded, and only gsdIndex, ssdIndex,
            // headerIndex and dIndex are used below.
            ensemble.dictionary().getEntryIndex(lookupStrings[24], lookupStrings[4]);
            int gsdIndex = ensemble.dictionary().getEntryIndex(lookupStrings[21], lookupStrings[7]);
            ensemble.dictionary().getEntryIndex(lookupStrings[31], lookupStrings[4]);
            int ssdIndex = ensemble.dictionary().getEntryIndex(lookupStrings[16], lookupStrings[7]);
            int headerIndex = ensemble.dictionary().getEntryIndex(lookupStrings[1], lookupStrings[5]);
            int dIndex = ensemble.dictionary().getEntryIndex(lookupStrings[17], lookupStrings[6]);

            for (int i = 0;; i++)
            {
                if (i >= ensemble.traceCount())
                {

                    break;
                }

                Column_Abstract row = ensemble.trace(i).header();

                float D = (float)row.getDouble((dIndex));
                float T_g_1000 = 0, T_g_2000 = 0, T_s_1000 = 0, T_s_2000 = 0;

                // The first model's top layer is the header value at ssdIndex minus datumA. The
                // second model uses the value at gsdIndex in the same way. Both models share the
                // datumA-to-altDatumA second layer.
                firstDelayModel.thicknesses[0] = row.getDouble(ssdIndex)- datumA;
                firstDelayModel.thicknesses[1] = datumA - altDatumA;
                T_g_1000 = (float)firstDelayModel.delayTime(1);
                T_g_2000 = (float)firstDelayModel.delayTime(2);

                secondDelayModel.thicknesses[0] = row.getDouble(gsdIndex)- datumA;
                secondDelayModel.thicknesses[1] =  datumA - altDatumA;
                T_s_1000 = (float)secondDelayModel.delayTime(1);
                T_s_2000 = (float)secondDelayModel.delayTime(2);

                // First break time
                float firstBreakTime = 1000.0f * D / (float)aA;
                // Both refracted times start from the same header distance D, divided by the
                // faster velocities bA and cA.
                float T2_1000 = 1000.0f * D / (float)bA;
                float T2_2000 = 1000.0f * D / (float)cA;
                // Delays
                T2_1000 = T2_1000 + T_g_1000 + T_s_1000;
                T2_2000 = T2_2000 + T_g_2000 + T_s_2000;

                // The smallest of the three candidate times is kept, so whichever path arrives
                // first decides the stored value.
                firstBreakTime = Math.min(firstBreakTime, T2_1000);
                firstBreakTime = Math.min(firstBreakTime, T2_2000);
                try
                {
                    // Writes the result over the header entry at headerIndex, overwriting whatever
                    // was there.
                    row.putFloat((headerIndex), firstBreakTime);
                    if (null==ints || null==ints)
                        return;

                }
                catch (Exception e)
                {throw propagate(e);}

            }

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Writes one line per table row that passes the optional window test. Each line holds the
     * otherColumn1 prefix, the integer ID from column otherColumn2, the previous ID, X and Y read
     * as integers, then X, Y and Z as table strings, then the next-ID and next-X values or
     * fallback text. The ID of each written row is mapped to its row number in index, which
     * execute later uses to filter traces.
     */
    protected void writeStations(BufferedWriter writer, Table_Abstract table, String otherColumn1, String otherColumn2, HashMap_Integer index)
    {

                  int[] ints=ShotEnsembleExporter.getSharedIntBuffer();
        try
        {
            int keyColumn = table.column_indexOfColumn(otherColumn2);
            table.column_indexOfColumn(lookupStrings[12]);
            int xCol = table.column_indexOfColumn(lookupStrings[30]);
            int yCol = table.column_indexOfColumn(lookupStrings[22]);
            int zCol = table.column_indexOfColumn(lookupStrings[10]);
            int previousIDCol = table.column_indexOfColumn(lookupStrings[13]);
            int previousXCol = table.column_indexOfColumn(lookupStrings[19]);
            int previousYCol = table.column_indexOfColumn(lookupStrings[18]);
            // -9999 marks an absent optional column. The writes below test for a non-negative
            // index before reading it.
            int nextIDCol = -9999;
            int nextXCol = -9999;

            // The optional column index is looked up only when the table reports the checked
            // column exists. Otherwise the sentinel stays in place.
            if (table.column_exists(lookupStrings[3]))
                nextIDCol = table.column_indexOfColumn(lookupStrings[9]);
            if (table.column_exists(lookupStrings[2]))
                nextXCol = table.column_indexOfColumn(lookupStrings[23]);

            int id, previousID, previousX, previousY;
            double x = 0.0, y = 0.0;

            for (int i = 0;; i++)
            {
                if (i >= table.row_count())
                {

                    break;
                }

                id = table.getInt(i,  keyColumn);
                previousID = table.getInt(i, (previousIDCol));
                previousX = table.getInt(i,  (previousXCol));
                previousY = table.getInt(i,  (previousYCol));
                x = table.getDouble(i, (xCol));
                y = table.getDouble(i,  (yCol));
                boolean ok = true;
                try
                {
                    if (null==ints)
                        return;

                    // Points outside the polygon skip both the write and the index entry, so
                    // traces that refer to them are dropped in execute.
                    if (window != null && (restrictToWindow == true))
                        ok = window.containsPoint(x, y);

                }

                catch (Exception e)
                {throw propagate(e);}
                try
                {

                    if (ok)
                    {
                        // Recording the ID before writing means a write failure still leaves the
                        // ID in the map, while the rest of the table is skipped through the outer
                        // catch.
                        index.put(id,(i));
                        writer.write( otherColumn1);
                        writer.write(Integer.toString(id) + " ");
                        writer.write(Integer.toString(previousID) + " ");
                        writer.write(Integer.toString(previousX) + " ");
                        writer.write(Integer.toString(previousY) + " ");
                        writer.write(table.getString(i, (xCol)) + " ");
                        writer.write(table.getString(i,  (yCol)) + " ");
                        writer.write(table.getString(i,  (zCol)) + " ");
                        try
                        {
                            // Without the optional column, fixed lookup text stands in for the
                            // value, so every line has the same number of fields.
                            if (nextIDCol >= 0)
                                writer.write(table.getString(i, (nextIDCol)) + " ");
                            else
                                writer.write(lookupStrings[14]);


                            if (nextXCol >= 0)
                                writer.write(table.getString(i,  (nextXCol)) + " ");
                            else
                                writer.write(lookupStrings[0]);

                            writer.newLine();

                        }
                        catch (Exception e)
                        {throw propagate(e);}

                    }
                }
                catch (Exception e)
                {throw propagate(e);}
                if (null==ints || null==ints)
                    break;

            }

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public boolean execute(IProgressMonitor progressMonitor)
    {
                  int[] ints=ShotEnsembleExporter.getSharedIntBuffer();
        try
        {
            long i = 0;

            RefractionHelper helper = RefractionHelper.getInstance();

            // FileWriter creates or truncates the file named by fileName, so an existing file is
            // overwritten.
            BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
            // The shots are written before the receivers, and both are written before any trace
            // line.
            writeStations(writer, helper.shotTable(), lookupStrings[25], lookupStrings[28], shotIndex);
            writeStations(writer, helper.receiverTable(), lookupStrings[29], lookupStrings[15], receiverIndex);

            ITraceTable traceTable = helper.dataSet().traceTable();
            int shotIDCol = traceTable.column_indexOfColumn(lookupStrings[20]);
            int receiverIDCol = traceTable.column_indexOfColumn(lookupStrings[11]);
            int firstBreakCol = traceTable.column_indexOfColumn(lookupStrings[27]);

            for (i = 0;; i++)
            {
                if (i >= traceTable.rowCount())
                    break;

                int shotID = traceTable.getInt(i, shotIDCol);
                int receiverID = traceTable.getInt(i, receiverIDCol);
                float firstBreak = traceTable.getFloat(i, firstBreakCol);
                try
                {
                    if (null==ints)
                        return firstBreak != 0;

                    // Traces with a zero or negative pick, or with a station filtered out or
                    // missing from the tables, produce no line.
                    if (firstBreak>0 && shotIndex.containsKey(shotID) &&  receiverIndex.containsKey(receiverID))
                    {
                        writer.write( lookupStrings[8]);
                        writer.write(Integer.toString(shotID) + " ");
                        writer.write(Integer.toString(receiverID) + " ");
                        writer.write(Float.toString(firstBreak));
                        writer.newLine();
                    }

                    // Progress is updated on rows 0, 20000, 40000 and so on. With 50000 rows, row
                    // 20000 reports 100 * 20000 / 50000 = 40 percent.
                    if (i % 20000 == 0)
                        progressMonitor.setPercentDone(100.0 * i / traceTable.rowCount());

                }
                catch (Exception e)
                {throw propagate(e);}
                if (null==ints)
                    return true;

            }

            writer.close();
            return true;

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage=e.getMessage();
            failed=true;
            return false;
        }
    }
 /**
  * Returns its argument unchanged so callers can write throw propagate(e). The rethrown exception
  * reaches the enclosing method's outer catch.
  */
 private static Exception propagate(Exception exception) {return exception;}
}
