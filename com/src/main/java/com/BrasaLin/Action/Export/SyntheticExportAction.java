/*
 * Generates a synthetic survey and writes it to outputDir as three little-endian binary files: a
 * shot table, a receiver table and picks. execute first deletes any earlier copies of those files
 * and then the directory itself. It then asks a SyntheticCreator to build geometry and a velocity
 * model from parameters, and recreates the directory. Each table is written through exportTable
 * and the picks through exportPicks. The creator field is set in execute and read by exportPicks,
 * so picks can only be written after execute has built it. Any exception is passed to
 * ExceptionMonitor and turns into a false result.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class SyntheticExportAction extends ActionBase {
    /**
     * File paths are made by appending a name straight onto this value with no separator added, so
     * its exact form decides where the files land.
     */
    public String outputDir;
    /**
     * Passed to the creator for both the geometry and the velocity model.
     */
    public ParameterTree parameters;

    /**
     * Built anew on each execute and kept so exportPicks can have it write the picks.
     */
    protected SyntheticCreator creator;

    /**
     * Positional text table, filled once when the class loads and read by index everywhere below.
     */
    private static final String[] STRINGS;

    static {
        //Decode the string table: two encoded parts, each a series of length-prefixed chunks
        String[] decoded = new String[29];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 29;
        int position = -1;
        int key = 60;
        boolean lastPart = false;
        // Each chunk is XORed character by character with key XOR a mask picked by index mod 7.
        // After a chunk, the next character gives the following chunk's length, and the increment
        // at the top of the loop steps past it. When the first part runs out, the second part is
        // decoded the same way with its own starting length and key, and then the loop stops.
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 4;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 13;
            position = -1;
            key = 103;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * Runs without an open project and leaves project data unchanged.
     */
    public SyntheticExportAction() {
        this.requiresProject = false;
        this.menuPath = STRINGS[12];
        this.modifiesData = false;
        taskNumber = 512;
    }

    @Override
    public boolean execute(IProgressMonitor ipm) {
        try {
            String shotFile = outputDir + STRINGS[28];
            String receiverFile = outputDir + STRINGS[20];
            String pickFile = outputDir + STRINGS[4];

            // Old outputs are removed first because mkdir below fails if the directory already
            // exists. A directory can only be deleted once it is empty, so the files go before the
            // directory.
            File testFile = new File(pickFile);
            if (testFile.exists()) {
                if (!testFile.delete())
                    throw new Exception(STRINGS[5] + pickFile);
            }

            testFile = new File(shotFile);
            if (testFile.exists()) {
                if (!testFile.delete())
                    throw new Exception(STRINGS[26] + shotFile);
            }

            testFile = new File(receiverFile);
            if (testFile.exists()) {
                if (!testFile.delete())
                    throw new Exception(STRINGS[26] + receiverFile);
            }

            testFile = new File(outputDir);
            if (testFile.exists()) {
                if (!testFile.delete())
                    throw new Exception(STRINGS[26] + outputDir);
            }

            // Geometry is created before the velocity model, and both before the tables are read
            // from the creator.
            creator = new SyntheticCreator();
            creator.createGeometry(parameters);
            creator.setVelocityModel(parameters);

            Table_Abstract shotTable = creator.getShotTable();
            Table_Abstract receiverTable = creator.getReceiverTable();

            int SYNTH_shotCount = shotTable.row_count();
            int SYNTH_receiverCount = receiverTable.row_count();

            // Row counts go to standard output only; the tables themselves are written below.
            System.out.println(STRINGS[6] + Integer.toString(SYNTH_shotCount));
            System.out.println(STRINGS[16] + Integer.toString(SYNTH_receiverCount));

            testFile = new File(outputDir);
            // mkdir makes only the last path element, so the parent of outputDir must already
            // exist.
            if (!testFile.mkdir())
                throw new Exception(STRINGS[0] + outputDir);

            System.out.println(STRINGS[27]);

            testFile = new File(shotFile);
            exportTable(shotTable, testFile);

            System.out.println(STRINGS[8]);

            testFile = new File(receiverFile);
            exportTable(receiverTable, testFile);

            System.out.println(STRINGS[22]);

            testFile = new File(pickFile);
            // Picks are written last and use the same creator that produced both tables.
            exportPicks(testFile);

            System.out.println(STRINGS[3]);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * Writes every row as one fixed-size little-endian record. All records are built in memory and
     * sent with a single channel write.
     */
    private void exportTable(Table_Abstract tableAbstract, File tableFile) throws Exception {
        int[] sharedInts = ShotEnsembleExporter.getSharedIntBuffer();
        FileOutputStream fos = new FileOutputStream(tableFile);

        //Ensure the file exists
        if(!tableFile.exists())
            if(!tableFile.createNewFile())
                throw new Exception(STRINGS[23] + tableFile.getAbsolutePath());

        //Obtain a channel
        FileChannel channel = fos.getChannel();
        //Create the bytebuffer
        int DEFINITION = 1341 ;
        int rowCount = tableAbstract.row_count();
        // Six 4-byte ints and six 8-byte doubles give 24 + 48 = 72 bytes, so 100 rows need a
        // 7200-byte buffer.
        int RECORD_SIZE = 72; //6 ints and 6 doubles per row
        ByteBuffer buffer = ByteBuffer.allocate(rowCount * RECORD_SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // The id column is looked up by the table's own name plus a suffix, so shot and receiver
        // tables each find their own id column.
        int colid = tableAbstract.column_indexOfColumn(tableAbstract.name()+STRINGS[15]);
        int sy_id = tableAbstract.column_indexOfColumn(STRINGS[13]);
        int sc_id = tableAbstract.column_indexOfColumn(STRINGS[9]);
        int jd_id = tableAbstract.column_indexOfColumn(STRINGS[24]);
        int sx_id = tableAbstract.column_indexOfColumn(STRINGS[1]);

        int sElev_id = tableAbstract.column_indexOfColumn(STRINGS[21]);
        int ex_id = tableAbstract.column_indexOfColumn(STRINGS[19]);
        int ey_id = tableAbstract.column_indexOfColumn(STRINGS[25]);

        // -999 marks an optional column that is absent. Its slot is then written as 0.0, so every
        // record keeps the same 72-byte layout.
        int duration_id = -999;
        if(tableAbstract.column_exists(STRINGS[10]))
            duration_id = tableAbstract.column_indexOfColumn(STRINGS[14]);

        int delay_id = -999;
        if(tableAbstract.column_exists(STRINGS[11]))
            delay_id = tableAbstract.column_indexOfColumn(STRINGS[18]);

        int galvo_id = -999;
        if (tableAbstract.column_exists(STRINGS[2]))
            galvo_id = tableAbstract.column_indexOfColumn(STRINGS[7]);

        for(int index = 0; index < rowCount; index++) {
            // Each record starts with the constant 90909, followed by five int fields and three
            // doubles, then the three optional doubles.
            buffer.putInt(90909);
            buffer.putInt(tableAbstract.getInt(index, colid));
            buffer.putInt(tableAbstract.getInt(index, sc_id));
            buffer.putInt(tableAbstract.getInt(index, jd_id));
            buffer.putInt(tableAbstract.getInt(index, sx_id));
            buffer.putInt(tableAbstract.getInt(index, sy_id));

            buffer.putDouble(tableAbstract.getDouble(index, sElev_id));
            buffer.putDouble(tableAbstract.getDouble(index, ex_id));
            buffer.putDouble(tableAbstract.getDouble(index, ey_id));

            if (sharedInts == null)
                break;

            if (duration_id >= 0)
                buffer.putDouble(tableAbstract.getDouble(index, duration_id));
            else
                buffer.putDouble(0);

            if (delay_id >= 0)
                buffer.putDouble(tableAbstract.getDouble(index, delay_id));
            else
                buffer.putDouble(0);

            if (galvo_id >= 0)
                buffer.putDouble(tableAbstract.getDouble(index, galvo_id));
            else
                buffer.putDouble(0);
        }

        // flip sets the limit to the bytes filled and the position to zero, so write sends exactly
        // the records built above.
        buffer.flip();
        channel.write(buffer);

        // The channel belongs to the stream; it is closed first, then the stream is flushed and
        // closed.
        channel.close();
        fos.flush();
        fos.close();
    }

    /**
     * Opens the pick file and gives the creator a 12-byte little-endian buffer and the file's
     * channel. The creator fills and writes the picks itself, so the pick record layout is decided
     * there.
     */
    private void exportPicks(File testFile) throws Exception {
        FileOutputStream fos = new FileOutputStream(testFile);

        //Ensure the file exists
        if(!testFile.exists())
            if(!testFile.createNewFile())
                throw new Exception(STRINGS[17] + testFile.getAbsolutePath());

        //Obtain a channel
        FileChannel channel = fos.getChannel();
        //Create the bytebuffer
        int DEFINITION = 12;
        ByteBuffer buffer = ByteBuffer.allocate(DEFINITION);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Depends on creator having been built and loaded in execute.
        creator.createBinaryPicks(buffer, channel);

        channel.close();
        fos.flush();
        fos.close();
    }
}
