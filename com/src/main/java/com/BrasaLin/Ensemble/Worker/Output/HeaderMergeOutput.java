/*
 * Merges a named header value from each incoming ensemble into the trace table of the data source
 * held by the RefractionHelper instance. work stores the ensemble, reads the header name from the
 * parameters and skips the merge when no data is loaded. The stored ensemble is then passed on
 * unchanged as the single output. Labels and parameter keys come from a static string table that
 * is built once when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Output;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

import javax.swing.JComponent;

@SuppressWarnings("WeakerAccess")
public class HeaderMergeOutput extends EnsembleWorker_Base
{
    /**
     * Set by work only when a non-null ensemble arrives. A call with null leaves the previous
     * ensemble in place for output(0).
     */
    protected Ensemble ensemble=null;

    /**
     * Labels are read from the static table, which is filled before any constructor runs. Errors
     * are logged rather than thrown.
     */
    public HeaderMergeOutput()
    {
        try {
            workerName= strings[5];
            workerDescription= strings[7];
            workerGroup= strings[2];
            enabled=true;
            modified=false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override public String uniqueID()
    { return strings[6]; }

    public void setSourceName(String name)
    {
        try {
            parameters.string_put(strings[3], name);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override public void getParametersFromWidget()
    {

    }

    @Override public boolean hasEditorWidget()  { return false; }

    @Override public JComponent editorWidget() throws Exception
    { return null; }

    protected void work(Ensemble e) throws Exception
    {
        try {
            // check for null data
            if (e==null)
                return;
            ensemble=e;

            // An absent parameter yields an empty name, which is passed to the merge unchanged.
            String name=parameters.string_get(strings[1], "");
            RefractionHelper ref=RefractionHelper.instance();
            // No merge happens when the helper holds no data. The ensemble has already been
            // stored, though, so it is still reported as a valid output.
            if (!ref.hasData())
                return;

            ITraceTable traces=ref.dataSource().traceTable();
            // Exceptions from the data source or the merge reach the catch below, which logs them,
            // clears workSucceeded and keeps the message.
            traces.mergeHeaderValue(ensemble, name);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded=false;
            errorMessage=ex.getMessage();
        }
    }

    public int outputCount() { return 1; }

    public boolean outputValid(int index) throws Exception
    {
        try {
            switch (index) {
                // Valid only after work has stored an ensemble. Every other index is rejected,
                // matching outputCount of 1.
                case 0: return (ensemble != null);
                default: return false;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public String outputName(int index) throws Exception
    {
        try {
            switch (index) {
                case 0: {
                    return strings[0];
                }
            }
        } catch (Exception e) {
            throw e;
        }
        // Any index other than 0 falls through the switch to this label.
        return strings[4];
    }

    @Override public Ensemble output(int index) throws Exception
    {
        try {
            switch (index) {
                case 0: {
                    return ensemble;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        // Indexes other than 0 have no output.
        return null;
    }

    public void reloadEditorWidgetFromParams()
    {}

    private static final String[] strings;

    // decodes the string table
    static {
        // Each block segment is XORed per character with the seed combined with a key chosen by
        // position modulo 7. The character after each segment sets the next length, and a second
        // pass switches to seed 70 and length 31. If the block is empty, all eight entries become
        // empty strings.
        String[] string_table = new String[8];
        int index = 0;
        String block = "";
        int blockLength = block.length();
        int partLength = 7;
        int pos = -1;
        int seed = 109;
        boolean lastBlock = false;
        if (block.isEmpty()) { java.util.Arrays.fill(string_table, ""); } else
        while (true) {
            pos++;
            char[] chars = block.substring(pos, pos + partLength).toCharArray();
            for (int o = 0; o < chars.length; o++) {
                int u;
                switch (o % 7) {
                    case 0: u = 69; break;
                    case 1: u = 110; break;
                    case 2: u = 17; break;
                    case 3: u = 9; break;
                    case 4: u = 111; break;
                    case 5: u = 38; break;
                    default: u = 22; break;
                }
                chars[o] = (char) (chars[o] ^ (seed ^ u));
            }
            string_table[index++] = new String(chars).intern();
            if ((pos += partLength) < blockLength) {
                partLength = block.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            block = "";
            blockLength = block.length();
            partLength = 31;
            pos = -1;
            seed = 70;
            lastBlock = true;
        }
        strings= string_table;
    }
}
