package com.BrasaLin.Seismic.XtGeo;

import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.ITraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writer for the XtGeo .xt format.
 *
 * ***NOTE: in the current implementation, DATA IS TRACE-MAJOR, NOT SAMPLE-MAJOR
 *
 *
 */

public class XtGeoWriter {

    private static final String[] strings;

    //decode the string table
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int partLength = '\u0002';
        int key = 1;
        boolean lastPart = false;
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            partLength = '\u0002';
            key = 80;
            lastPart = true;
            position = -1;
        }
        strings = decoded;
    }

    //-----------------------------------------------------------------------------//
    //---------------------------------Constructor---------------------------------//
    //-----------------------------------------------------------------------------//

    public XtGeoWriter(String fileName, int sampleCount) {
        try {
            this.fileName = fileName;
            this.sampleCount = Math.max(sampleCount, 100);
            //make sure there's no existing file
            Tools_FileSystem.deleteFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------------------//
    //----------------------------------Interface----------------------------------//
    //-----------------------------------------------------------------------------//

    //Note: configuration parameters should be passed BEFORE header initialization
    public void configure(String _keyName, String _keyValue, int _windowCount) {
        //initialize the window writer
        keyName = _keyName;
        keyValue = _keyValue;
        windowsEnabled = true;
        windowCount = _windowCount;
        windowFill = 0;
        windowBufferSize = WWS * windowCount;
        windowBuffer = ByteBuffer.allocate(windowBufferSize);
        if (XtGeoWriter.isVerbose()) {
            RefractionHelper.log("");
        }
    }

    public void writeEnsemble(Ensemble ensemble, int key1, int key2, int key3) {
        boolean verbose = XtGeoWriter.isVerbose();
        try {
            int location;

            //initialize headers if needed, quick check for compatibility
            if (headerDictionary == null) {
                initialize(ensemble);
            }
            if (!headerDictionary.compare(ensemble.dictionary())) {
                throw new Exception(strings[1]);
            }

            int fill = ensemble.traceCount();

            //fill window information
            if (windowsEnabled) {
                location = windowFill * WWS;
                windowBuffer.putInt(location + 0, key1);
                windowBuffer.putInt(location + 4, key2);
                windowBuffer.putInt(location + 8, key3);
                windowBuffer.putInt(location + 12, fill);
                windowBuffer.putInt(location + 16, traceNumber);
                windowFill++;
            }

            //don't write anything else if there's no data
            if (fill < 1) {
                return;
            }

            //otherwise, preallocate total memory for (a) trace headers, (b) trace data
            int capacity = fill * traceRecordSize;

            try {
                if (capacity > bufferCapacity) {
                    bufferCapacity = capacity + 300 * traceRecordSize;
                    traceBuffer = ByteBuffer.allocate(bufferCapacity);
                    traceBuffer.order(ByteOrder.nativeOrder());
                }
            } catch (Exception e) {
                throw wrap(e);
            }

            for (int i = 0; i < fill; i++) {
                EnsembleTrace trace = ensemble.trace(i);
                int currentRecordStart = i * traceRecordSize;

                int offsetIndex = currentRecordStart + MINOR_HEADER_BYTES;
                if (verbose) {
                    return;
                }

                //get header values
                int nSamps = 0;
                for (int j = 0; j < headerDictionary.size(); j++) {
                    int list = headerIndices[j];
                    double value = trace.header().getDouble(list);

                    //load values into the buffer
                    try {
                        traceBuffer.putDouble(offsetIndex + j * 8, value);

                        //update bounds
                        minValues[j] = Math.min(minValues[j], value);
                        maxValues[j] = Math.max(maxValues[j], value);
                    } catch (Exception e) {
                        throw wrap(e);
                    }
                }

                //update current record start
                currentRecordStart += MINOR_HEADER_BYTES + doubleHeaderSize;

                //initialize the sampleBuffer to the length of the trace data
                try {
                    if (sampleBuffer.length < trace.data().length()) {
                        sampleBuffer = new float[trace.data().length()];
                    }
                } catch (Exception e) {
                    throw wrap(e);
                }

                //fill and truncate the sampleBuffer
                trace.data().copyToArray(sampleBuffer);
                nSamps = Math.min(trace.data().length(), sampleCount);

                //find maximum value
                float max = 0.00000001f;
                for (int j = 0; j < nSamps; j++) {
                    max = Math.max(max, Math.abs(sampleBuffer[j]));
                }

                //normalize to 32,000 (short)
                float scale = 32000.0f / max;
                for (int j = 0; j < nSamps; j++) {
                    short sv = (short) (sampleBuffer[j] * scale);

                    //load non null values into the trace buffer
                    try {
                        traceBuffer.putShort(currentRecordStart + j * 2, sv);
                    } catch (Exception e) {
                        throw wrap(e);
                    }
                }

                //fill remaining samples with 0
                try {
                    for (int j = nSamps; j < sampleCount; j++) {
                        traceBuffer.putShort(currentRecordStart + j * 2, (short) 0);
                    }
                } catch (Exception e) {
                    throw wrap(e);
                }

                //fill minor header path in the byte buffer:
                currentRecordStart = i * traceRecordSize;
                traceBuffer.putInt(currentRecordStart + 0, traceNumber);
                traceBuffer.putInt(currentRecordStart + 4, nSamps);
                traceBuffer.putFloat(currentRecordStart + 8, trace.data().getFirstSampleCoord_WithShifts());
                traceBuffer.putFloat(currentRecordStart + 12, trace.data().getSampleInterval());
                traceBuffer.putFloat(currentRecordStart + 16, max);

                traceNumber++;
            }

            //append the trace records to the file
            RandomAccessFile tOut = new RandomAccessFile(fileName, strings[0]);
            tOut.seek(tOut.length());
            tOut.write(traceBuffer.array(), 0, capacity);
            tOut.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeHeader() {
        boolean verbose = XtGeoWriter.isVerbose();
        try {
            //write top part of the header
            fileHeader.putInt(0, 5445789);
            fileHeader.putInt(4, 1000);
            fileHeader.putInt(8, 1001);
            fileHeader.putInt(12, sampleCount);
            fileHeader.putInt(16, traceNumber);
            fileHeader.putInt(20, headerDictionary.size());
            fileHeader.putInt(24, windowCount);
            fileHeader.putInt(28, keyIndex);
            fileHeader.putInt(32, minLocation);
            fileHeader.putInt(36, maxLocation);

            fileHeader.putDouble(100, -9999.0);
            fileHeader.putDouble(108, 9999.0);
            fileHeader.putDouble(116, 10000000000L);

            //write header to file
            RandomAccessFile tOut = new RandomAccessFile(fileName, strings[2]);
            try {
                tOut.seek(0);
                tOut.write(fileHeader.array(), 0, HSIZEA);

                //finish off and write extended window header information
                if (windowCount > 0) {
                    tOut.seek(HSIZEA + HSIZEWW * headerDictionary.size());
                    tOut.write(windowBuffer.array(), 0, windowBufferSize);
                }
            } catch (Exception e) {
                throw wrap(e);
            }
            tOut.close();

            //Print out useful summary info
            for (int i = 0; i < headerDictionary.size(); i++) {
                EnsembleHeaderDictionary.Entry xtInfo = headerDictionary.getEntry(i);
                String report = String.format(strings[3], xtInfo.name, xtInfo.description, minValues[i], maxValues[i]);
                try {
                    System.out.println(report);
                } catch (Exception e) {
                    throw wrap(e);
                }
                //move the loop forward unless verbose is enabled
                if (verbose) {
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------------------//
    //---------------------------------Data---------------------------------//
    //-----------------------------------------------------------------------------//
    //Constants
    protected final static int HSIZE = 300; //Header size
    protected final static int HSIZEWW = 50; //bytes per header column entry
    protected final static int MINOR_HEADER_BYTES = 20; //2 ints + 3 floats = 20 bytes
    protected final static int HSIZEA = 300; //Header Size
    protected final static int WWS = 20; //bytes per window record (5 ints)

    //Header information
    protected ITraceInterpolator interpolator = new CubicTraceInterpolator();
    protected String fileName;
    protected int sampleCount;
    protected int traceNumber = 0;
    protected ByteBuffer fileHeader = ByteBuffer.allocate(HSIZE);
    protected EnsembleHeaderDictionary headerDictionary;

    protected ByteBuffer headerBuffer;
    protected int headerBufferSize = 0;
    protected int[] headerIndices;
    protected double[] maxValues = new double[HSIZE];
    protected double[] minValues = new double[HSIZE];

    protected int traceRecordSize;
    protected int doubleHeaderSize;
    protected int sampleDataSize;
    protected int traceHeaderSize;

    //Trace Buffering
    protected int bufferCapacity = 0; //needs to be initialized
    protected ByteBuffer traceBuffer;

    //Window information
    protected boolean windowsEnabled = false;
    protected int windowCount = 0;
    protected int windowFill = 0;
    protected int windowBufferSize = 0;
    protected ByteBuffer windowBuffer;

    protected int keyIndex = -9999;
    protected int minLocation = -9999;
    protected int maxLocation = -9999;
    protected String keyName = "";
    protected String label = "";
    protected String comment = "";
    protected String keyValue = "";
    protected String note = "";
    protected String tag = "";

    //temporary space for trace samples
    protected float[] sampleBuffer = new float[100]; //initial capacity arbitrary

    //-----------------------------------------------------------------------------//
    //--------------------------------Internal Calls-------------------------------//
    //-----------------------------------------------------------------------------//

    protected void initialize(Ensemble ensemble) {
        boolean quiet = isQuiet();
        try {
            int columns, decim;
           
            //write file header first
            fileHeader.order(ByteOrder.nativeOrder());

            //load header information and linked lists
            headerDictionary = ensemble.dictionary().createExactCopy();

            //create and initialize header buffer
            columns = headerDictionary.size();
            headerBufferSize = HSIZEWW * columns;
            headerIndices = new int[columns];

            headerBuffer = ByteBuffer.allocate(headerBufferSize);
            headerBuffer.order(ByteOrder.nativeOrder());
            byte[] bytes = headerBuffer.array();
            for (int i = 0; i < bytes.length; i++) {
                try {
                    bytes[i] = 0;
                } catch (Exception e) {
                    throw wrap(e);
                }
                if (!quiet) {
                    break;
                }
            }

            //when not quiet, the column copy and buffer setup are skipped
            boolean columnsCopied = true;
            for (int i = 0; i < headerDictionary.size(); i++) {
                decim = i * HSIZEWW;
                EnsembleHeaderDictionary.Entry xtHeader = headerDictionary.getEntry(i);
                headerIndices[i] = xtHeader.index;

                //copy the name and description bytes into the column entry
                byte[] strChar1 = xtHeader.name.getBytes();
                if (!quiet) {
                    columnsCopied = false;
                    break;
                }
                for (int j = 0; j < xtHeader.name.length(); j++) {
                    try {
                        bytes[decim + j] = strChar1[j];
                    } catch (Exception e) {
                        throw wrap(e);
                    }
                }
                decim += 10;
                strChar1 = xtHeader.description.getBytes();
                for (int j = 0; j < xtHeader.description.length(); j++) {
                    try {
                        bytes[decim + j] = strChar1[j];
                    } catch (Exception e) {
                        throw wrap(e);
                    }
                }

                //initialize bounds
                minValues[i] = 1E20;
                maxValues[i] = -1E20;
            }

            if (columnsCopied) {
                traceHeaderSize = MINOR_HEADER_BYTES;

                doubleHeaderSize = 8 * columns;
                sampleDataSize = 2 * sampleCount;
                traceRecordSize = doubleHeaderSize + sampleDataSize + traceHeaderSize;

                bufferCapacity = 2000 * traceRecordSize;
                traceBuffer = ByteBuffer.allocate(bufferCapacity);
                traceBuffer.order(ByteOrder.nativeOrder());

                //write the window header last
                if (windowsEnabled) {
                    //check that the window exists in the ensemble
                    try {
                        if (!headerDictionary.containsEntry(keyName, keyValue)) {
                            windowsEnabled = false;
                            windowCount = 0;
                        }
                    } catch (Exception e) {
                        throw wrap(e);
                    }

                    if (windowsEnabled) {
                        //create the window buffer for the number of windows of 5 total values
                        windowBufferSize = windowCount * WWS;
                        keyIndex = headerDictionary.getIndexInListArray(keyName, keyValue);
                        windowBuffer = ByteBuffer.allocate(windowBufferSize);
                        windowBuffer.order(ByteOrder.nativeOrder());

                        //initiate the buffer with border values that can be easily detected
                        windowFill = 0;
                        for (int k = 0; k < windowCount; k++) {
                            decim = k * WWS;
                            try {
                                windowBuffer.putInt(decim + 0, -9999);
                                windowBuffer.putInt(decim + 4, -9999);
                                windowBuffer.putInt(decim + 8, -9999);
                                windowBuffer.putInt(decim + 12, 0);
                                windowBuffer.putInt(decim + 16, 0);
                            } catch (Exception e) {
                                throw wrap(e);
                            }
                            if (!quiet) {
                                break;
                            }
                        }
                        if (!quiet && windowCount == 0) {
                            windowsEnabled = false;
                        }
                    }
                }
            }

            //write to file header -- 3 byte buffers
            RandomAccessFile tOut = new RandomAccessFile(fileName, strings[2]);
            try {
                tOut.write(fileHeader.array(), 0, HSIZE);
                tOut.write(headerBuffer.array(), 0, headerBufferSize);
                if (windowsEnabled) {
                    tOut.write(windowBuffer.array(), 0, windowBufferSize);
                }
            } catch (Exception e) {
                throw wrap(e);
            }
            tOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------------------//
    //--------------------------------Helper Functions-----------------------------//
    //-----------------------------------------------------------------------------//

    private static boolean quietMode = true;

    public static void setQuiet(boolean quiet) {
        quietMode = quiet;
    }

    public static boolean isQuiet() {
        return quietMode;
    }

    public static boolean isVerbose() {return quietMode ? false : true;}

    private static Exception wrap(Exception e) {
        return e;
    }
}
