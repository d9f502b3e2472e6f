/*
 * Writes one header value per trace of each incoming ensemble to a text file, one number per line.
 * work looks up a header name in the parameters, finds it in the ensemble's dictionary and reads
 * an output folder from the context variables. The PrintWriter and the current folder are kept in
 * fields, so successive calls append to the same file until the folder changes. The static refs
 * array and strings table are shared by all instances and are set up once in the static
 * initializer.
 */
package com.BrasaLin.Ensemble.Worker.Output;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JComponent;

@SuppressWarnings("WeakerAccess")
public class HeaderFileWriterOutput extends EnsembleWorker_Base
{
    /**
     * Last ensemble passed to work. It stays set after work returns and is what output(0) hands
     * on; outputValid(0) is true once it is non-null.
     */
    protected Ensemble ensemble=null;

    /**
     * Folder of the currently open writer. It is compared case-insensitively with the context
     * variable on each call to decide whether the file must be reopened.
     */
    protected String outputFolder="";
    protected String outputFile="";
    /**
     * Stays open between calls to work, so traces from later ensembles go to the same file. It is
     * closed here only when the folder changes.
     */
    protected PrintWriter writer;

    /**
     * Labels come from the static string table, which the static initializer has already built
     * before any constructor runs. Failures are logged to ExceptionMonitor rather than thrown.
     */
    public HeaderFileWriterOutput()
    {
        try {
            workerName=strings[4];
            workerDescription= strings[8];
            workerGroup= strings[0];
            enabled=true;
            modified=false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override public String uniqueID()
    { return strings[3]; }

    /**
     * Stores the name as a string parameter. An exception from the parameter store is logged, not
     * propagated.
     */
    public void setFileName(String name)
    {
        try {
            parameters.string_put(strings[11], name);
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

    /**
     * Returns early with no output when the header is missing from the dictionary or the required
     * context variable is absent. Any exception, including a file error while reopening, reaches
     * the outer catch, which logs it, clears workSucceeded and keeps its message.
     */
    protected void work(Ensemble ens) throws Exception
    {
        // get refraction data here so we don't have to get it 10k times
        RefractionHelper[] refs=getRefs();

        try {
            // pull the ensemble
            ensemble=ens;

            // see if the requested header exists in the ensemble
            String hdrtitle=parameters.string_get(strings[5], "");
            if (!ensemble.dictionary().containsEntry(strings[2], hdrtitle))
                return;

            // process the output folder name, making sure it's valid
            if (context.variables.containsKey(strings[7])==false)
                return;
            String filename=(String)context.variables.get(strings[1]);
            // If the folder variable is unchanged between two ensembles, the writer is kept and
            // lines accumulate. A new folder closes the old file and starts a fresh one.
            if (filename.equalsIgnoreCase(outputFolder)==false) {
                try {
                    if (writer!=null)
                        writer.close();
                    outputFolder=filename;
                    // The path is a plain concatenation with no separator added. A folder value of
                    // "/data/" with header "offset" gives "/data/offset", while "/data" would give
                    // "/dataoffset".
                    outputFile=outputFolder+""+hdrtitle;
                    // An existing file with that name is deleted first, so each folder change
                    // starts from an empty file rather than appending.
                    if (Tools_FileSystem.exists_file(outputFile))
                        Tools_FileSystem.deleteFile(outputFile);
                    FileWriter wr=new FileWriter(outputFile);
                    writer=new PrintWriter(new BufferedWriter(wr));
                } catch (Exception ex) {
                    throw ex;
                }
            }

            // get a handy reference to the dictionary
            EnsembleHeaderDictionary dict=ensemble.dictionary();
            // The index and preferred type are looked up once, before the loop, because they are
            // the same for every trace.
            int indx=dict.getEntryIndex(strings[10], hdrtitle);
            DataType type=ensemble.dictionary().getPreferredType(strings[10], hdrtitle);

            // process every trace in the ensemble
            for (int a=0; a<ensemble.traceCount(); a++) {

                // get a reference to the current trace
                EnsembleTrace trc=ensemble.trace(a);

                try {
                    // if there is no valid refs then don't do anything - we won't get them later anyway
                    if (refs==null)
                        return;

                    // Int and Short headers are printed as integers and every other type as a
                    // double. A value of 12 therefore prints as 12 rather than 12.0.
                    if ((type==DataType.Int)||(type==DataType.Short)) {
                        int val=trc.header().getInt(indx);
                        writer.println(val);
                    } else {
                        double val = trc.header().getDouble(indx);
                        writer.println(val);
                    }
                    if (refs==null)
                        RefractionHelper.report("");
                } catch (Exception ex) {
                    throw ex;
                }
            }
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
                // Index 0 is valid only after work has stored an ensemble. No other index is ever
                // valid, which matches outputCount of 1.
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
                    return strings[9];
                }
            }
        } catch (Exception e) {
            throw e;
        }
        // Reached for any index other than 0, which falls through the switch.
        return strings[6];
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

    /**
     * Shared by every instance. The static initializer assigns a three-element array before any
     * call to work, so it stays non-null unless setRefs is later called with null.
     */
    private static RefractionHelper[] refs;

    public static void setRefs(RefractionHelper[] r)
    { refs=r; }

    public static RefractionHelper[] getRefs()
    { return refs; }

    private static final String[] strings;

    // decodes the string table
    static {
        // Each segment of the block is XORed character by character with the seed combined with a
        // key picked by position modulo 7. The character after a segment gives the length of the
        // next segment, and a second pass uses another seed and length. If the block is empty,
        // every entry becomes an empty string.
        String[] string_table = new String[12];
        int index = 0;
        RefractionHelper[] primaryRefs = new RefractionHelper[3];
        String block = "";
        int blockLength = block.length();
        setRefs(primaryRefs);
        int partLength = 6;
        int pos = -1;
        int seed = 32;
        boolean lastBlock = false;
        if (block.isEmpty()) { java.util.Arrays.fill(string_table, ""); } else
        while (true) {
            pos++;
            char[] chars = block.substring(pos, pos + partLength).toCharArray();
            for (int o = 0; o < chars.length; o++) {
                int u;
                switch (o % 7) {
                    case 0: u = 85; break;
                    case 1: u = 2; break;
                    case 2: u = 92; break;
                    case 3: u = 121; break;
                    case 4: u = 99; break;
                    case 5: u = 7; break;
                    default: u = 10; break;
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
            partLength = 5;
            pos = -1;
            seed = 96;
            lastBlock = true;
        }
        strings= string_table;
    }
}
