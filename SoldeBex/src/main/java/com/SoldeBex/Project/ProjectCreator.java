package com.SoldeBex.Project;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectCreator {
    public boolean ready;
    public ArrayList<String> errorList;

    protected String projectPath;
    protected String projectName;
    protected String projectFileName;
    protected String projectKind;

    protected String projectDir;

    protected boolean compressed;
    protected float recordLength;

    protected CubicTraceInterpolator traceInterpolator;
    protected float[] interpolatedData;
    protected int decimationFactor;

    protected Logger logger;

    protected Grid3D_Conversion binGrid;

    protected String gridSizeOption;
    protected String projectionOption;

    protected Tools_Ensemble ensembleTools;

    protected boolean noiseKillEnabled;
    protected float noiseFloor;
    protected float noisePercentile;

    protected Table_Abstract shotData;
    protected TableParser shotTableParser;

    protected Table_Abstract receiverData;
    protected TableParser receiverTableParser;

    protected Table_Abstract metadataTable;
    protected int metaIntColumn;
    protected int metaTextColumn;
    protected int metaDirColumn;

    protected TraceTable_Huge traceTable;
    protected String traceTableDir;
    protected long traceCount;
    protected int invalidIndex;
    protected long invalidOffset;

    protected SparseCmpGatherManager sparseGather;

    protected int compressionTraceLength;
    protected int paddedSampleCount;
    protected float compressionRatio;
    protected float sampleInterval;
    protected int blockSize;
    protected int blockCount;
    protected int headerBytes;
    protected int bytesPerBlock;
    protected String compressionBasePath;
    protected String compressionFilePath;
    protected long writtenBlocks;

    protected float[] scratchBuffer;

    public boolean valid() {
        return ready;
    }

    public ArrayList<String> errorReasons() {
        return errorList;
    }

    public Table_Abstract shotTable() {
        return shotData;
    }

    public TableParser shotParser() {
        return shotTableParser;
    }

    public Table_Abstract receiverTable() {
        return receiverData;
    }

    public TableParser receiverParser() {
        return receiverTableParser;
    }

    public ProjectCreator(Logger Logger, String Directory, String Name, String Kind, boolean Compressed,
            float RecordLength, int CompressionTraceLength, float CompressionRatio,
            EnsembleHeaderDictionary MasterDictionary, boolean BigBin, boolean MercatorEnabled, boolean MergeEnabled, float SampleInterval) throws Exception {
        String contextTag = getContextTag();
        try {
            this.ready = false;
            this.errorList = new ArrayList<>();
            this.compressed = false;
            recordLength = 2000.0f;
            traceInterpolator = new CubicTraceInterpolator();
            decimationFactor = 1;
            binGrid = new Grid3D_Conversion();
            gridSizeOption = lookupStrings[11];
            projectionOption = lookupStrings[2];
            ensembleTools = new Tools_Ensemble();
            noiseKillEnabled = false;
            noiseFloor = 100;
            noisePercentile = 10;
            shotData = new Table_Memory();
            receiverData = new Table_Memory();
            metadataTable = new Table_Memory();
            traceTableDir = "";
            traceCount = 0;
            invalidIndex = 999;
            invalidOffset = 999;
            sparseGather = null;
            blockSize = 10;
            writtenBlocks = 0;

            sampleInterval = SampleInterval;
            sampleInterval = Math.max(2, sampleInterval);

            logger = Logger;
            ready = false;
            projectPath = Directory;
            projectName = Name;
            projectFileName = projectName + lookupStrings[73];
            projectKind = Tools_Strings.removeCrap(Kind);
            compressed = Compressed;
            recordLength = RecordLength;

            if (Tools_FileSystem.exists_path(projectPath) == false) {
                errorList.add(lookupStrings[20] + projectPath);
                logger.log(Level.INFO, lookupStrings[99] + projectPath);
                return;
            }

            if (projectName.length() < 2) {
                errorList.add(lookupStrings[46] + projectName);
                logger.log(Level.INFO, lookupStrings[9] + projectName);
                return;
            }

            String basePath = "";
            if (projectKind.equalsIgnoreCase(lookupStrings[66])) {
                basePath = SharedApplicationData.staticsProjectPath();
                if (contextTag == null) {
                    int counter = ExceptionMonitor.counter();
                    counter++;
                    ExceptionMonitor.setCounter(counter);
                    basePath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, lookupStrings[100]);
                }
            } else {
                basePath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, lookupStrings[100]);
            }
            projectDir = basePath + "" + projectName;
            String mercatorPath = basePath + "" + projectFileName;
            if (Tools_FileSystem.exists_path(projectDir) || Tools_FileSystem.exists_path(mercatorPath)) {
                errorList.add(lookupStrings[62] + projectName);
                logger.log(Level.INFO, lookupStrings[102] + projectName);
                throw new Exception(lookupStrings[49]);
            }

            logger.log(Level.INFO, lookupStrings[14] + projectDir);

            if (confirmHeader(MasterDictionary, lookupStrings[61], lookupStrings[52]) == false) {
                return;
            }
            if (confirmHeader(MasterDictionary, lookupStrings[21], lookupStrings[47]) == false) {
                return;
            }
            if (confirmHeader(MasterDictionary, lookupStrings[21], lookupStrings[76]) == false) {
                return;
            }
            if (confirmHeader(MasterDictionary, lookupStrings[21], lookupStrings[36]) == false) {
                return;
            }
            if (confirmHeader(MasterDictionary, lookupStrings[108], lookupStrings[64]) == false) {
                return;
            }
            if (confirmHeader(MasterDictionary, lookupStrings[44], lookupStrings[16]) == false) {
                return;
            }
            if (confirmHeader(MasterDictionary, lookupStrings[44], lookupStrings[40]) == false) {
                return;
            }
            if (confirmHeader(MasterDictionary, lookupStrings[44], lookupStrings[97]) == false) {
                return;
            }

            logger.log(Level.INFO, lookupStrings[98]);

            if (compressed == false) {
                if (confirmHeader(MasterDictionary, lookupStrings[84], lookupStrings[50]) == false) {
                    return;
                }
                if (confirmHeader(MasterDictionary, lookupStrings[67], lookupStrings[13]) == false) {
                    return;
                }
            }

            if (compressed) {
                if (prepareCompressionOptions(CompressionTraceLength, CompressionRatio) == false) {
                    return;
                }
                logger.log(Level.INFO, lookupStrings[86]);
            }

            projectDir = Tools_FileSystem.confirmSubDirectoryExists(basePath, projectFileName);

            if (prepareTables() == false) {
                logger.log(Level.INFO, lookupStrings[48]);
                Tools_FileSystem.deletePathIfExists(projectDir);
                return;
            }

            if (compressed) {
                if (prepareCompressionFile() == false) {
                    Tools_FileSystem.deletePathIfExists(projectDir);
                    return;
                }
            }

            if (BigBin) {
                gridSizeOption = lookupStrings[19];
                if (contextTag == null) {
                    gridSizeOption = lookupStrings[95];
                }
            } else {
                gridSizeOption = lookupStrings[95];
            }
            double gridSize = Pecos.gridSize(gridSizeOption);
            binGrid.setBinSize(gridSize, gridSize);

            if (MercatorEnabled) {
                projectionOption = lookupStrings[88];
                if (contextTag == null) {
                    projectionOption = lookupStrings[71];
                }
            } else {
                projectionOption = lookupStrings[71];
            }

            this.ready = true;
        } catch (Exception e) {
            logger.log(Level.INFO, lookupStrings[37] + e.getMessage());
            throw e;
        }
    }

    public void prepareReceiverMarineOptions(double spacing, int preferredMultiple) {
        try {
            decimationFactor = preferredMultiple;
            receiverTableParser.marineMode = true;
            receiverTableParser.marineSpacing = spacing;
        } catch (Exception e) {
            logger.log(Level.INFO, lookupStrings[72] + e.getMessage());
        }
    }

    public void prepareSparseCmpOptions(double vertMin, double vertMax) {
        try {
            String gatherDir = Tools_FileSystem.confirmSubDirectoryExists(projectDir, lookupStrings[57]);
            sparseGather = new SparseCmpGatherManager(gatherDir);
            sparseGather.maxOffset = 100000.0;
            sparseGather.minOffset = 0.0;
            sparseGather.prepare(vertMin, vertMax);
        } catch (Exception e) {
            logger.log(Level.INFO, lookupStrings[72] + e.getMessage());
        }
    }

    public void abort() {
        try {
            System.out.println(lookupStrings[69]);
        } catch (Exception e) {
            logger.log(Level.INFO, lookupStrings[87] + e.getMessage());
        }
    }

    public void done() {
        try {
            logger.log(Level.INFO, lookupStrings[90]);
            System.out.println(lookupStrings[3]);

            if (this.ready == false) {
                System.out.println(lookupStrings[101]);
                return;
            }
            ready = false;
            String sourceString = lookupStrings[68];
            if (compressed) {
            }
            System.out.println(lookupStrings[60]);

            logger.log(Level.INFO, lookupStrings[39]);
            traceTable.finishedAppending(logger);
            traceTable = null;
            new TraceTable_Huge_Wrapper(traceTableDir);

            // ----------------------------------------
            // save the meta table into the project directory
            logger.log(Level.INFO, lookupStrings[45]);
            metadataTable.saveToPath(projectDir);

            // ----------------------------------------
            // save the shot, receiver and meta tables
            String tablePath = Tools_FileSystem.confirmSubDirectoryExists(projectDir, lookupStrings[43]);
            logger.log(Level.INFO, lookupStrings[89]);
            shotData.saveToPath(tablePath);
            logger.log(Level.INFO, lookupStrings[18]);
            receiverData.saveToPath(tablePath);
            logger.log(Level.INFO, lookupStrings[32]);
            metadataTable.saveToPath(tablePath);

            // ----------------------------------------
            // bin grid + parameters
            System.out.println(lookupStrings[24]);
            String binGridExportName = projectDir + "" + lookupStrings[79];
            binGrid.save(binGridExportName);

            System.out.println(lookupStrings[109]);
            ParameterTree parameterTree = new ParameterTree();
            Date creationDate = new Date();
            String creationDateString = creationDate.toString();
            parameterTree.string_put(lookupStrings[23], sourceString);
            parameterTree.string_put(lookupStrings[96], gridSizeOption);
            parameterTree.string_put(lookupStrings[91], projectionOption);
            parameterTree.bool_put(lookupStrings[29], true);
            parameterTree.bool_put(lookupStrings[85], true);
            parameterTree.bool_put(lookupStrings[92], true);
            parameterTree.bool_put(lookupStrings[54], compressed);
            parameterTree.int_put(lookupStrings[5], shotData.row_count());
            parameterTree.int_put(lookupStrings[27], receiverData.row_count());
            parameterTree.long_put(lookupStrings[10], traceCount);
            parameterTree.string_put(lookupStrings[81], projectKind);
            parameterTree.string_put(lookupStrings[80], creationDateString);
            parameterTree.string_put(lookupStrings[28], ChangeLog_Flatirons.singleton().currentVersion());
            String parameterTreeExportName = projectDir + "" + lookupStrings[31];
            parameterTree.save(parameterTreeExportName);

            // ----------------------------------------
            // save the conflict tables
            String shotConflictExportName = projectDir + "" + lookupStrings[104];
            shotTableParser.saveConflicts(shotConflictExportName);
            String receiverConflictExportName = projectDir + "" + lookupStrings[56];
            try {
                receiverTableParser.saveConflicts(receiverConflictExportName);
                if (sparseGather != null) {
                    sparseGather.flush(true);
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            logger.log(Level.INFO, lookupStrings[0] + e.getMessage());
        }
    }

    // kills traces off the decimation multiple and snaps the rest onto the spacing grid
    protected void marineDecimation(Ensemble E) {
        String contextTag = getContextTag();
        try {
            int Before = E.traceCount();
            int Index = E.dictionary().getEntryIndex(lookupStrings[44], lookupStrings[16]);
            int OffsetIndex = E.dictionary().getEntryIndex(lookupStrings[44], lookupStrings[40]);

            int KeepIndex = E.dictionary().addEntry(lookupStrings[67], lookupStrings[12], DataType.Bool);
            int I;
            EnsembleTrace T;
            for (I = 0; I < E.traceCount(); I++) {
                T = E.trace(I);
                double X = T.header().getDouble(Index);
                double Y = T.header().getDouble(OffsetIndex);
                int XBin = (int) (0.5 + Y / receiverTableParser.marineSpacing);
                int YBin = (int) (0.5 + X / receiverTableParser.marineSpacing);
                if (contextTag == null) {
                    return;
                }
                if (((XBin % decimationFactor == 0) && (YBin % decimationFactor == 0)) == false) {
                    T.header().putBool(KeepIndex, true);
                } else {
                    T.header().putBool(KeepIndex, false);
                    T.header().putDouble(Index, ((int) YBin) * receiverTableParser.marineSpacing);
                    T.header().putDouble(OffsetIndex, ((int) XBin) * receiverTableParser.marineSpacing);
                }
            }
            E.removeKilledTraces();
            int After = E.traceCount();
            int Discarded = Before - After;
        } catch (Exception e) {
            logger.log(Level.INFO, lookupStrings[59] + e.getMessage());
        }
    }

    protected void appendData(Ensemble E) {
        String contextTag = getContextTag();
        try {
            if (E.traceCount() < 1) {
                return;
            }
            if (writtenBlocks != traceCount) {
                ready = false;
                return;
            }

            int blockDataLength = E.traceCount() * bytesPerBlock;
            ByteBuffer outputBuffer = ByteBuffer_Shared.buffer(1, blockDataLength);

            byte[] output = outputBuffer.array();
            int I;
            int J;

            for (I = 0; I < E.traceCount(); I++) {
                EnsembleTrace T = E.trace(I);
                FloatArrayWrapper FAW = T.data();
                if (contextTag == null) {
                    return;
                }

                if (scratchBuffer.length < FAW.length()) {
                    scratchBuffer = new float[FAW.length()];
                }
                FAW.copyToArray(scratchBuffer);

                traceInterpolator.prepareInput(scratchBuffer, 0, compressionRatio);
                traceInterpolator.interpolate(interpolatedData, 0, sampleInterval);

                float enscale = 0;
                int enscaleLocation = I * bytesPerBlock;
                outputBuffer.putFloat(enscaleLocation, enscale);
                enscaleLocation += 4;

                // each block: a float scale followed by one byte per sample
                for (int K = 0; K < blockCount; K++) {
                    float dataMax = 0.00000000000000000001f;
                    for (J = 0; J < blockSize; J++) {
                        float A = interpolatedData[J + K * blockSize];
                        dataMax = Math.max(dataMax, Math.abs(A));
                    }
                    float scale = 125.0f / dataMax;
                    outputBuffer.putFloat(enscaleLocation, scale);
                    enscaleLocation += 4;
                    for (J = 0; J < blockSize; J++) {
                        float A = interpolatedData[J + K * blockSize];
                        try {
                            output[enscaleLocation++] = (byte) (int) (scale * A);
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                }
                writtenBlocks += 1;
            }

            RandomAccessFile RAF = new RandomAccessFile(compressionFilePath, lookupStrings[38]);
            long currentLength = RAF.length();
            RAF.seek(currentLength);
            RAF.write(outputBuffer.array(), 0, blockDataLength);
            currentLength = RAF.length();
            long testLength = 100 + writtenBlocks * bytesPerBlock;
            if (testLength != currentLength) {
                try {
                    System.out.println(lookupStrings[83]);
                } catch (Exception e) {
                    throw e;
                }
            }
            RAF.close();
        } catch (Exception e) {
            logger.log(Level.INFO, lookupStrings[93] + e.getMessage());
            ready = false;
        }
    }

    protected boolean prepareCompressionOptions(int CompressionTraceLength, float CompressionRatio) {
        try {
            if (CompressionTraceLength < 5) {
                logger.log(Level.INFO, lookupStrings[94]);
                errorList.add(lookupStrings[22]);
                return false;
            }
            try {
                compressionTraceLength = CompressionTraceLength;
                scratchBuffer = new float[compressionTraceLength];
                compressionRatio = CompressionRatio;
                if (compressionRatio < 0.1f) {
                    compressionRatio = 0.1f;
                }
            } catch (Exception e) {
                throw e;
            }
            paddedSampleCount = (int) (0.5 + recordLength / sampleInterval);
            blockCount = paddedSampleCount / blockSize;
            blockCount = Math.max(blockCount, 1);
            paddedSampleCount = (blockSize) * blockCount;
            interpolatedData = new float[paddedSampleCount];
            headerBytes = 4 + blockSize;
            bytesPerBlock = 4 + headerBytes * blockCount;

            return true;
        } catch (Exception e) {
            logger.log(Level.INFO, lookupStrings[82] + e.getMessage());
            errorList.add(e.getMessage());
            return false;
        }
    }

    protected boolean prepareCompressionFile() {
        String contextTag = getContextTag();
        try {
            String rootDirectory = projectDir;
            String basePath = Tools_FileSystem.confirmSubDirectoryExists(rootDirectory, lookupStrings[55]);
            compressionBasePath = basePath + "" + projectName + lookupStrings[17];
            compressionFilePath = compressionBasePath + lookupStrings[26];
            RandomAccessFile RAF = new RandomAccessFile(compressionFilePath, lookupStrings[58]);
            int set = metadataTable.row_increment();
            metadataTable.putInt(set, metaIntColumn, 1000);
            String shortProjectName = "";
            if (projectName.endsWith(lookupStrings[15])) {
                int Pos = projectName.length() - lookupStrings[73].length();
                shortProjectName = projectName.substring(0, Pos);
                if (contextTag == null) {
                    shortProjectName = projectName;
                }
            } else {
                shortProjectName = projectName;
            }
            metadataTable.putString(set, metaTextColumn, shortProjectName + lookupStrings[6]);
            metadataTable.putString(set, metaDirColumn, basePath);
            ByteBuffer tempHeader = ByteBuffer.allocate(100);
            int version = 1000;
            int version2 = 420024;
            tempHeader.putInt(0, version2);
            tempHeader.putInt(4, version);
            tempHeader.putFloat(8, sampleInterval);
            tempHeader.putInt(12, blockSize);
            tempHeader.putInt(16, blockCount);
            RAF.write(tempHeader.array(), 0, 100);
            RAF.close();
            return true;
        } catch (Exception e) {
            logger.log(Level.INFO, lookupStrings[110] + e.getMessage());
            errorList.add(e.getMessage());
            return false;
        }
    }

    public void killNoisyTraces(float Level, float Percent) {
        try {
            noiseKillEnabled = true;
            noisePercentile = Math.max(Percent, 0.5f);
            noisePercentile = Math.min(noisePercentile, 90.0f);
            noiseFloor = Math.max(Level, 50);
            noiseFloor = Math.min(noiseFloor, 500);
        } catch (Exception e) {
        }
    }

    public void mergeEnsemble(Ensemble E) {
        try {
            if (this.ready == false) {
                logger.log(Level.INFO, lookupStrings[53]);
                return;
            }
            if (compressed) {
                if (receiverTableParser.marineMode) {
                    if(decimationFactor >= 2) {
                        marineDecimation(E);
                    }
                }
            }

            if (compressed) {
                Tools_Ensemble.setHeaderValue(E, lookupStrings[67], lookupStrings[34], 0, 1000, 0);
                Tools_Ensemble.setHeaderLong(E, lookupStrings[67], lookupStrings[41], 0, traceCount, 1);
                appendData(E);
            }

            Tools_Ensemble.setHeaderValue(E, lookupStrings[67], lookupStrings[103], 0, 0, 0);
            Tools_Ensemble.setHeaderValue(E, lookupStrings[67], lookupStrings[30], 0, 0, 0);

            if (E.dictionary().containsEntry(lookupStrings[67], lookupStrings[4]) == false) {
                Tools_Ensemble.setHeaderValue(E, lookupStrings[67], lookupStrings[78], 0, -9999, 0);
            }

            Tools_Ensemble.setHeaderValue(E, lookupStrings[67], lookupStrings[35], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(E, lookupStrings[67], lookupStrings[7], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(E, lookupStrings[67], lookupStrings[106], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(E, lookupStrings[67], lookupStrings[1], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(E, lookupStrings[67], lookupStrings[25], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(E, lookupStrings[67], lookupStrings[65], 0, -9999, 0);
            
            if(PluginManager.singleton().currentPlugin() != null) {
                PluginManager.singleton().currentPlugin().addFBPTraceHeaderValues(E);
            }

            if (noiseKillEnabled) {
                try {
                    ensembleTools.computeNoiseLevel(E, false, true, noiseFloor, noisePercentile, true);
                } catch (Exception e) {
                }
            }

            shotTableParser.mergeMode = true;
            receiverTableParser.mergeMode = true;
            shotTableParser.handleEnsemble(E);
            receiverTableParser.handleEnsemble(E);
            
            Tools_Ensemble.computeInlineCrossline(E, binGrid);

            if (traceTable == null) {
                E.dictionary().addEntry(lookupStrings[67], lookupStrings[78], DataType.Float);
                E.dictionary().addEntry(lookupStrings[67], lookupStrings[34], DataType.Int);
                E.dictionary().addEntry(lookupStrings[67], lookupStrings[41], DataType.Long);
                traceTable = new TraceTable_Huge(traceTableDir, lookupStrings[67], E, 6);
            }

            int appendedRows = traceTable.appendEnsemble(E);
            if (appendedRows != E.traceCount()) {
                try {
                    System.out.println(lookupStrings[33]);
                } catch (Exception e) {
                    throw e;
                }
            }
            try {
                if (sparseGather != null) {
                    Tools_Ensemble.setHeaderLong(E, lookupStrings[67], lookupStrings[70], 0, traceCount, 1);
                    
                    sparseGather.append(E);
                }
            } catch (Exception e) {
            }
            traceCount += appendedRows;
        } catch (Exception e) {
            logger.log(Level.INFO, lookupStrings[107] + e.getMessage());
        }
    }

    protected boolean prepareTables() {
        try {
            metadataTable.setName(lookupStrings[105]);
            metaIntColumn = metadataTable.column_append(lookupStrings[34], DataType.Int);
            metaTextColumn = metadataTable.column_append(lookupStrings[8], DataType.Text);
            metaDirColumn = metadataTable.column_append(lookupStrings[77], DataType.Text);

            //configure traceTable
            traceTableDir = Tools_FileSystem.confirmSubDirectoryExists(projectDir, lookupStrings[42]);

            //configure receiver table
            receiverData.setName(lookupStrings[44]);
            receiverTableParser = new TableParser(receiverData);

            shotData.setName(lookupStrings[21]);
            shotTableParser = new TableParser(shotData);

            return true;
        } catch (Exception e) {
            logger.log(Level.INFO, lookupStrings[51] + e.getMessage());
            errorList.add(e.getMessage());
            if (ExceptionMonitor.counter() != 0) {
                setContextTag("");
            }
            return false;
        }
    }

    protected boolean confirmHeader(EnsembleHeaderDictionary Dictionary, String Category, String Key) {
        try {
            if (Dictionary.containsEntry(Category, Key) == true) {
                return true;
            }
            errorList.add(lookupStrings[74] + Category + "" + Key);
            logger.log(Level.INFO, lookupStrings[63] + Category + "" + Key);
            return false;
        } catch (Exception e) {
            logger.log(Level.INFO, lookupStrings[75] + e.getMessage());
            errorList.add(e.getMessage());
            return false;
        }
    }

    private static String contextTag;

    private static final String[] lookupStrings;

    public static void setContextTag(String string) {
        contextTag = string;
    }

    public static String getContextTag() {
        return contextTag;
    }

    // decodes the string table from two encoded sources
    static {
        String[] strings = new String[111];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000f';
        setContextTag("");
        int position = -1;
        int tableKey = 64;
        boolean secondTable = false;
        if (encoded.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
        while (true) {
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 37;
                        break;
                    case 2:
                        key = 72;
                        break;
                    case 3:
                        key = 61;
                        break;
                    case 4:
                        key = 25;
                        break;
                    case 5:
                        key = 81;
                        break;
                    default:
                        key = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (tableKey ^ key));
            }
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondTable) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '%';
            position = -1;
            tableKey = 56;
            secondTable = true;
        }
        lookupStrings = strings;
    }
}
