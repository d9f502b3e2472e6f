/*
 * Tests the ECHOS import's reading path against a survey written to a temporary folder. The data
 * root is named by a system property, and the survey folder holds a text survey file and a small
 * SEG-Y file. One test reads the survey's description, line text, line list and file records
 * through EchosLibrary. The other opens a file record's trace file, reads a two-trace gather and
 * fills an Ensemble with its headers and samples. Tests set the static property and
 * EchosLibrary.environment, so reset clears both after each test.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Seismic.Echos.TraceHeaderSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The ECHOS import's reading path on the stand-in host: a survey of local data, its lines, file records and traces */
class EchosLibraryTest {

    @AfterEach
    void reset() {
        System.clearProperty(XtParadigmEnvironment.DATA_PROPERTY);
        EchosLibrary.environment = null;
    }

    /** A SEG-Y file of IEEE floats, 2 ms samples: trace k has a spike of k + 1 at sample k, source 7, receiver k + 1 */
    static void segy(Path file, int traces, int samples) throws Exception {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file.toFile()))) {
            byte[] header = new byte[3600];
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(header);
            // Binary header values go at absolute offsets in the 3600-byte header. ByteBuffer
            // writes big-endian, as DataOutputStream does for the samples below.
            b.putShort(3216, (short) 2000);
            b.putShort(3220, (short) samples);
            b.putShort(3224, (short) 5);
            out.write(header);
            for (int k = 0; k < traces; k++) {
                java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(new byte[240]);
                h.putInt(12, k + 1);
                h.putInt(16, 7);
                h.putInt(36, 50 * (k + 1));
                h.putShort(70, (short) -10);
                // 12345 together with the -10 written before it reads back as the 1234.5 that the
                // gather test checks for sou_x.
                h.putInt(72, 12345);
                out.write(h.array());
                // Trace k is all zeros except k + 1 at sample k, so trace 2 holds 3 at sample 2.
                for (int i = 0; i < samples; i++) out.writeFloat(i == k ? k + 1 : 0f);
            }
        }
    }

    static Path survey(Path root) throws Exception {
        Path folder = Files.createDirectories(root.resolve("Area51"));
        segy(folder.resolve("line7.sgy"), 3, 20);
        // The survey lists one line, number 4, whose text comes back as just North. It also lists
        // two file records, and one of them names a file that does not exist. Both records are
        // still counted.
        Files.writeString(folder.resolve(XtParadigmEnvironment.SURVEY_FILE), String.join("\n",
                "# a test survey", "description Test area", "user alice",
                "line 4 7 North first line", "file 900 7 line7.sgy", "file 901 8 missing.sgy"));
        // Every later read finds the survey folder under this root.
        System.setProperty(XtParadigmEnvironment.DATA_PROPERTY, root.toString());
        return folder;
    }

    @Test
    void surveysLinesAndFilesComeFromTheDataFolder(@TempDir Path root) throws Exception {
        survey(root);
        EchosLibrary.environment = new XtParadigmEnvironment();
        // Area and 51 together name the folder Area51. 52 names no folder, and an empty second
        // part is refused; both throw.
        XtParadigmSurvey survey = EchosLibrary.openSurvey("Area", "51", 0);
        assertEquals("Test area", survey.getDescription());
        assertEquals("North", EchosLibrary.findLineText(4, survey));
        assertEquals(1, EchosLibrary.getSurveyLines("Area", "51", 0).size());
        XtParadigmFileRecList records = EchosLibrary.loadFileRecords("Area", "51", 0);
        assertEquals(2, records.getCount());
        assertThrows(Exception.class, () -> EchosLibrary.openSurvey("Area", "52", 0));
        assertThrows(Exception.class, () -> EchosLibrary.openSurvey("Area", "", 0));
    }

    @Test
    void gathersFillAnEnsembleWithHeadersAndSamples(@TempDir Path root) throws Exception {
        survey(root);
        // The survey is opened directly by folder name, without setting EchosLibrary.environment.
        XtParadigmFileRec record = new XtParadigmSurvey("Area51", 1).getFileRecords().get(0);
        XtParadigmTraceFile file = new XtParadigmTraceFile(record);
        XtParadigmTfGather gather = new XtParadigmTfGather(file, 1, 5);   // traces 1 and 2
        TraceHeaderSet headers = new TraceHeaderSet("ECHOS", true);
        Ensemble ensemble = new Ensemble();
        int n = gather.getSampleCount();
        // The sample count comes from the gather, and the model and the float buffer are sized to
        // match it.
        assertTrue(EchosXmlCodec.fillEnsemble(headers, gather, ensemble, true, true, ModelProject.create(n), n, new float[n]));
        assertEquals(2, ensemble.traceCount());
        int receiver = ensemble.dictionary().getEntryIndex("ECHOS", "receiver");
        int sourceX = ensemble.dictionary().getEntryIndex("ECHOS", "sou_x");
        // The gather's second trace is the file's trace k = 2: receiver k + 1 = 3, with its spike
        // of 3 at sample 2.
        assertEquals(3, ensemble.trace(1).header().getInt(receiver));
        assertEquals(1234.5, ensemble.trace(1).header().getDouble(sourceX), 1e-9);
        assertEquals(3f, ensemble.trace(1).data().getSample(2), 0f);
        // The 2000 written to the binary header comes back as a 2 ms interval.
        assertEquals(2f, ensemble.trace(1).data().getSampleInterval(), 0f);
        file.close();
    }
}
