/*
 * Packs an Ensemble into an in-memory NPZ archive, a zip whose entries each hold one NumPy .npy
 * array. gatherToNpz sizes the static per-trace arrays and then writes the sample matrix through
 * addTraceDataNumpy. That method also copies eight header values per trace into those arrays. Each
 * array is then written as its own entry through the addNumpy overloads, so the sample entry has
 * to come first. Every entry begins with a version 1.0 header padded to a 16-byte boundary, values
 * are big-endian through two shared ByteBuffers, and errors go to ExceptionMonitor rather than
 * propagating.
 */
package com.SoldeBex.Data.NumPy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NumPy
{
    /**
     * Per-trace header values, filled by addTraceDataNumpy and written out by gatherToNpz. Being
     * static, they are reallocated and overwritten by every export, and each must hold at least
     * traceCount slots before filling.
     */
    protected static float[] headerFloats = null;
    protected static long[] firstHeaderLongs = null;
    protected static long[] secondHeaderLongs = null;
    protected static long[] thirdHeaderLongs = null;
    protected static long[] fourthHeaderLongs = null;
    protected static long[] fifthHeaderLongs = null;
    protected static long[] sixthHeaderLongs = null;
    protected static long[] seventhHeaderLongs = null;

    /**
     * Writes one .npy array of the first traceCount floats into the zip entry that is already
     * open. If traceCount exceeds array.length, the index error is caught and logged, and the
     * entry is left partly written.
     */
    public static void addNumpy(ZipOutputStream zos, float[] array, int traceCount)
    {
        // Read once at entry and never re-read; when it is null, the checks below cut the output
        // short.
        final int[] currentProcessID = NumPyExporter.getMonitorState();

        try
        {
            int headerSize;

            headerSize = 0;

            byte magicByte = (byte)0x93;
            byte[] magicString = (decodedStrings[20]).getBytes(StandardCharsets.UTF_8);
            int magicStringLength = magicString.length;

            byte majorNumPyVersion = (byte)1;
            byte minorNumPyVersion = (byte)0;

            byte[] headerFirstPart = (decodedStrings[2]).getBytes(StandardCharsets.UTF_8);
            byte[] headerSecondPart = (decodedStrings[21]).getBytes(StandardCharsets.UTF_8);

            // Shape text built from traceCount and the decoded fragments. Its byte length feeds
            // the header size, so it must be complete before the padding is computed.
            byte[] headerToBeContinued =  (decodedStrings[3] + traceCount + "" + 1 + decodedStrings[27]).getBytes(StandardCharsets.UTF_8);
            int headerToBeContinuedLength = headerToBeContinued.length;

            byte[] endOfHeaderText = ("\n").getBytes(StandardCharsets.UTF_8);
            int endOfHeaderTextLength = endOfHeaderText.length;

            headerSize += 1;  // leading magic byte
            headerSize += magicStringLength;
            headerSize += 4;  // major and minor version bytes plus 2 bytes for uint16 header length
            headerSize += headerFirstPart.length;
            headerSize += headerSecondPart.length;
            headerSize += headerToBeContinuedLength;
            headerSize += endOfHeaderTextLength;

            // Rounds the total up to the next multiple of 16. A 70-byte header gives 70 % 16 = 6,
            // so pad is 10 and the header grows to 80 bytes; a total already divisible by 16 gets
            // no padding.
            int pad = 0;
            if(headerSize % 16 != 0)  // need to pad with spaces at the end
                pad = 16 - (headerSize % 16);

            // With the 80-byte total above, the stored length is 80 - 10 = 70. The cast keeps only
            // 16 bits, so the counted header text must stay under 65536 bytes.
            short headerLength = (short)(headerSize+pad-8-2);// don't count the leading magic and version bytes, don't count 2 byte uint for header length

            // The low byte goes first, so a length of 70 is written as bytes 70, 0. This
            // little-endian order is what the .npy format requires for this field.
            byte[] headerLengthArray = new byte[2];

            // write two byte unsigned-int

            headerLengthArray[0] = (byte)(headerLength &0xFF);
            headerLengthArray[1] = (byte)((headerLength >> 8) &0xFF);

            // header and offset information for npy file

            zos.write(magicByte);
            zos.write(magicString); // magic string
            zos.write(majorNumPyVersion); //major version number
            zos.write(minorNumPyVersion); //minor version number

            zos.write(headerLengthArray); //header length
            zos.write(headerFirstPart);
            zos.write(headerSecondPart);

            zos.write(headerToBeContinued);

            // Labelled so the pad loop can jump past both the padding and the newline when the
            // monitor state is null.
            headerEnd:
            {
                if(pad > 0)
                {
                    //pad with spaces as needed so the header occupies a multiple of 16 bytes
                    byte b = (byte)0x20;
                    byte[] padBytes = new byte[pad];
                    for(int i = 0; i < pad; i++) {
                        padBytes[i] = b;
                        if(currentProcessID == null) break headerEnd;
                        else if(currentProcessID != null);
                    }
                    zos.write(padBytes);
                }

                // The newline is the last counted header byte, written after the spaces, so the
                // data starts on the 16-byte boundary.
                zos.write(endOfHeaderText);
            }

            // Writes one 4-byte big-endian float per element. The bytes come from the shared
            // buffer's backing array and are written before the next conversion overwrites them.
            for(int n=0; n<traceCount; n++)
            {
                byte[] bytes = float2ByteArray(array[n]);
                zos.write(bytes);

                if(currentProcessID == null) return;
                else if(currentProcessID != null);
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Same layout as the float overload, but with its own header fragments and 8 bytes per element
     * from long2ByteArray, so the body is 8 × traceCount bytes.
     */
    public static void addNumpy(ZipOutputStream zos, long[] array, int traceCount)
    {
        final int[] currentProcessID = NumPyExporter.getMonitorState();

        try
        {
            int headerSize;

            headerSize = 0;

            byte magicByte = (byte)0x93;
            byte[] magicString = (decodedStrings[7]).getBytes(StandardCharsets.UTF_8);
            int magicStringLength = magicString.length;

            byte majorNumPyVersion = (byte)1;
            byte minorNumPyVersion = (byte)0;

            byte[] headerFirstPart = (decodedStrings[25]).getBytes(StandardCharsets.UTF_8);
            byte[] headerSecondPart = (decodedStrings[28]).getBytes(StandardCharsets.UTF_8);

            byte[] headerToBeContinued =  (decodedStrings[14] + traceCount + "" + 1 + decodedStrings[4]).getBytes(StandardCharsets.UTF_8);
            int headerToBeContinuedLength = headerToBeContinued.length;

            byte[] endOfHeaderText = ("\n").getBytes(StandardCharsets.UTF_8);
            int endOfHeaderTextLength = endOfHeaderText.length;

            headerSize += 1;  // leading magic byte
            headerSize += magicStringLength;
            headerSize += 4;  // major and minor version bytes plus 2 bytes for uint16 header length
            headerSize += headerFirstPart.length;
            headerSize += headerSecondPart.length;
            headerSize += headerToBeContinuedLength;
            headerSize += endOfHeaderTextLength;

            int pad = 0;
            if(headerSize % 16 != 0)  // need to pad with spaces at the end
                pad = 16 - (headerSize % 16);

            // As in the float overload, this counts only the header text and padding and must fit
            // in 16 bits.
            short headerLength = (short)(headerSize+pad-8-2);// don't count the leading magic and version bytes, don't count 2 byte uint for header length

            byte[] headerLengthArray = new byte[2];

            // write two byte unsigned-int

            headerLengthArray[0] = (byte)(headerLength &0xFF);
            headerLengthArray[1] = (byte)((headerLength >> 8) &0xFF);

            // header and offset information for npy file

            zos.write(magicByte);
            zos.write(magicString); // magic string
            zos.write(majorNumPyVersion); //major version number
            zos.write(minorNumPyVersion); //minor version number

            zos.write(headerLengthArray); //header length
            zos.write(headerFirstPart);
            zos.write(headerSecondPart);

            zos.write(headerToBeContinued);

            headerEnd:
            {
                if(pad > 0)
                {
                    //pad with spaces as needed so the header occupies a multiple of 16 bytes
                    byte b = (byte)0x20;
                    byte[] padBytes = new byte[pad];
                    for(int i = 0; i < pad; i++) {
                        padBytes[i] = b;
                        if(currentProcessID == null) break headerEnd;
                        else if(currentProcessID != null);
                    }
                    zos.write(padBytes);
                }

                zos.write(endOfHeaderText);
            }

            // Each long becomes 8 big-endian bytes from the shared buffer, which are used before
            // the next call reuses it.
            for(int n=0; n<traceCount; n++)
            {
                byte[] bytes = long2ByteArray(array[n]);
                zos.write(bytes);

                if(currentProcessID == null) return;
                else if(currentProcessID != null);
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Writes the whole sample matrix as one .npy array. As a side effect it fills slot n of each
     * static header array for trace n, so gatherToNpz must allocate those arrays first.
     */
    public static void addTraceDataNumpy(ZipOutputStream zos, Ensemble e)
    {
        final int[] currentProcessID = NumPyExporter.getMonitorState();

        try
        {
            int headerSize;

            headerSize = 0;

            byte magicByte = (byte)0x93;
            byte[] magicString = (decodedStrings[20]).getBytes(StandardCharsets.UTF_8);
            int magicStringLength = magicString.length;

            byte majorNumPyVersion = (byte)1;
            byte minorNumPyVersion = (byte)0;

            byte[] headerFirstPart = (decodedStrings[22]).getBytes(StandardCharsets.UTF_8);
            byte[] headerSecondPart = (decodedStrings[21]).getBytes(StandardCharsets.UTF_8);

            // The shape is the trace count by the sample length of trace 0. Each trace below
            // writes its own data().length() samples, so the body matches this shape only when
            // every trace has that length.
            byte[] headerToBeContinued =  (decodedStrings[3] + e.traceCount() + "" + e.trace(0).data().length() + decodedStrings[27]).getBytes(StandardCharsets.UTF_8);
            int headerToBeContinuedLength = headerToBeContinued.length;

            byte[] endOfHeaderText = ("\n").getBytes(StandardCharsets.UTF_8);
            int endOfHeaderTextLength = endOfHeaderText.length;

            headerSize += 1;  // leading magic byte
            headerSize += magicStringLength;
            headerSize += 4;  // major and minor version bytes plus 2 bytes for uint16 header length
            headerSize += headerFirstPart.length;
            headerSize += headerSecondPart.length;
            headerSize += headerToBeContinuedLength;
            headerSize += endOfHeaderTextLength;

            int pad = 0;
            if(headerSize % 16 != 0)  // need to pad with spaces at the end
                pad = 16 - (headerSize % 16);

            short headerLength = (short)(headerSize+pad-8-2);// don't count the leading magic and version bytes, don't count 2 byte uint for header length

            byte[] headerLengthArray = new byte[2];

            // write two byte unsigned-int

            headerLengthArray[0] = (byte)(headerLength &0xFF);
            headerLengthArray[1] = (byte)((headerLength >> 8) &0xFF);

            // header and offset information for npy file

            zos.write(magicByte);
            zos.write(magicString); // magic string
            zos.write(majorNumPyVersion); //major version number
            zos.write(minorNumPyVersion); //minor version number

            zos.write(headerLengthArray); //header length
            zos.write(headerFirstPart);
            zos.write(headerSecondPart);

            zos.write(headerToBeContinued);

            headerEnd:
            {
                if(pad > 0)
                {
                    //pad with spaces as needed so the header occupies a multiple of 16 bytes
                    byte b = (byte)0x20;
                    byte[] padBytes = new byte[pad];
                    for(int i = 0; i < pad; i++) {
                        padBytes[i] = b;
                        if(currentProcessID == null) break headerEnd;
                        else if(currentProcessID != null);
                    }
                    zos.write(padBytes);
                }

                zos.write(endOfHeaderText);

                // Runs after the header bytes and before the dictionary lookups below, so any
                // header values it sets are seen by them. It is skipped when the pad loop breaks
                // out of the block.
                Tools_Ensemble.computeAzimuthAndOffset(e);
            }

            // Entry indices are looked up once per ensemble and reused for every trace.
            EnsembleHeaderDictionary dictionary = e.dictionary();
            int floatEntryIndex = dictionary.getEntryIndex(decodedStrings[17], decodedStrings[9]);
            int firstLongEntryIndex = e.dictionary().getEntryIndex(decodedStrings[29], decodedStrings[32]);
            int secondLongEntryIndex = e.dictionary().getEntryIndex(decodedStrings[8], decodedStrings[24]);
            int thirdLongEntryIndex = e.dictionary().getEntryIndex(decodedStrings[13], decodedStrings[5]);
            int fourthLongEntryIndex = e.dictionary().getEntryIndex(decodedStrings[13], decodedStrings[16]);
            int fifthLongEntryIndex = e.dictionary().getEntryIndex(decodedStrings[0], decodedStrings[10]);
            int sixthLongEntryIndex = e.dictionary().getEntryIndex(decodedStrings[15], decodedStrings[6]);
            int seventhLongEntryIndex = e.dictionary().getEntryIndex(decodedStrings[15], decodedStrings[31]);


            // For each trace, copies its eight header values into the static arrays, then streams
            // its samples as big-endian floats. Traces are written one after another, giving
            // row-major order.
            for (int n = 0; n < e.traceCount(); n++)
            {
                EnsembleTrace t = e.trace(n);

                float floatValue = t.header().getFloat(floatEntryIndex);
                long firstLongValue = t.header().getLong(firstLongEntryIndex);
                long secondLongValue = t.header().getLong(secondLongEntryIndex);
                long thirdLongValue = t.header().getLong(thirdLongEntryIndex);
                long fourthLongValue = t.header().getLong(fourthLongEntryIndex);
                long fifthLongValue = t.header().getLong(fifthLongEntryIndex);
                long sixthLongValue = t.header().getLong(sixthLongEntryIndex);
                long seventhLongValue = t.header().getLong(seventhLongEntryIndex);

                headerFloats[n] = floatValue;
                firstHeaderLongs[n] = firstLongValue;
                secondHeaderLongs[n] = secondLongValue;
                thirdHeaderLongs[n] = thirdLongValue;
                fourthHeaderLongs[n] = fourthLongValue;
                fifthHeaderLongs[n] = fifthLongValue;
                sixthHeaderLongs[n] = sixthLongValue;
                seventhHeaderLongs[n] = seventhLongValue;

                // Trace n's header values are stored before this check, so an early return leaves
                // that slot filled but its samples unwritten.
                if(currentProcessID == null) return;

                for(int i = 0; i < t.data().length(); i++)
                {
                    byte[] bytes = float2ByteArray(t.data().getSample(i));
                    zos.write(bytes);

                    if(currentProcessID == null) return;
                    else if(currentProcessID != null);
                }
            }
        }
        catch(Exception arrayException)
        {
            ExceptionMonitor.add(arrayException);
        }
    }

    /**
     * Builds the archive in memory and returns its bytes, or null if an exception reaches this
     * method. The add methods catch their own errors, so a failure inside one entry still yields
     * an archive with that entry cut short.
     */
    public static byte[] gatherToNpz(Ensemble e)
    {
        try
        {
            int traceCount = e.traceCount();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(baos);
            ZipEntry entry = null;

            // Allocated before any entry is written because addTraceDataNumpy fills them,
            // replacing the arrays from any earlier export.
            headerFloats        = new float[traceCount];
            firstHeaderLongs = new long[traceCount];
            secondHeaderLongs = new long[traceCount];
            thirdHeaderLongs  = new long[traceCount];
            fourthHeaderLongs  = new long[traceCount];
            fifthHeaderLongs  = new long[traceCount];
            sixthHeaderLongs  = new long[traceCount];
            seventhHeaderLongs  = new long[traceCount];

            // The sample entry goes first. Each later entry writes one array that this step
            // filled, and every entry is closed before the next is opened.
            entry = new ZipEntry(decodedStrings[1]);
            zos.putNextEntry(entry);
            addTraceDataNumpy(zos, e);
            zos.closeEntry();

            entry = new ZipEntry(decodedStrings[33]);
            zos.putNextEntry(entry);
            addNumpy(zos, headerFloats, traceCount);
            zos.closeEntry();

            entry = new ZipEntry(decodedStrings[11]);
            zos.putNextEntry(entry);
            addNumpy(zos, firstHeaderLongs, traceCount);
            zos.closeEntry();

            entry = new ZipEntry(decodedStrings[12]);
            zos.putNextEntry(entry);
            addNumpy(zos, secondHeaderLongs, traceCount);
            zos.closeEntry();

            entry = new ZipEntry(decodedStrings[18]);
            zos.putNextEntry(entry);
            addNumpy(zos, thirdHeaderLongs, traceCount);
            zos.closeEntry();

            entry = new ZipEntry(decodedStrings[23]);
            zos.putNextEntry(entry);
            addNumpy(zos, fourthHeaderLongs, traceCount);
            zos.closeEntry();

            entry = new ZipEntry(decodedStrings[19]);
            zos.putNextEntry(entry);
            addNumpy(zos, fifthHeaderLongs, traceCount);
            zos.closeEntry();

            entry = new ZipEntry(decodedStrings[26]);
            zos.putNextEntry(entry);
            addNumpy(zos, sixthHeaderLongs, traceCount);
            zos.closeEntry();

            entry = new ZipEntry(decodedStrings[30]);
            zos.putNextEntry(entry);
            addNumpy(zos, seventhHeaderLongs, traceCount);
            zos.closeEntry();

            // writes the zip central directory
            zos.finish();

            // After finish, the byte stream holds the complete archive and can be copied out
            // without closing the zip stream.
            return baos.toByteArray();
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
        return null;
    }


    /**
     * Shared 8-byte and 4-byte buffers in ByteBuffer's default big-endian order. Each conversion
     * writes at index 0 and returns the same backing array every time.
     */
    private final static ByteBuffer longBuffer = ByteBuffer.allocate(Long.SIZE/ 8);
    private final static ByteBuffer floatBuffer = ByteBuffer.allocate(Float.SIZE/ 8);

    /**
     * Returns the backing array itself, not a copy, so its contents change on the next call and
     * callers must use it at once.
     */
    public static byte[] float2ByteArray (float value) { return floatBuffer.putFloat(0, value).array();  }
    /**
     * Same as float2ByteArray, producing 8 bytes for a long.
     */
    public static byte[] long2ByteArray (long value) { return longBuffer.putLong(0, value).array();  }

    /**
     * Set once by the static block below with 34 entries. The code above indexes it for header
     * fragments, dictionary keys and zip entry names.
     */
    private static final String[] decodedStrings;

    /**
     * Two passes fill decodedStrings. If the first source is empty, all 34 slots are filled and
     * the block ends. Otherwise each pass cuts length-prefixed chunks, starting with length 8 and
     * key 32 in the first pass and length 7 and key 15 in the second. Each char is XORed with the
     * key XOR a mask chosen by its index mod 7.
     */
    static
    {
        String sourceDecodedString = "";
        String[] stringArray = new String[34];
        int stringArrayIndex = 0;

        int sourceDecodedStringLen = sourceDecodedString.length();
        int tmpIndexPos = -1;
        int charArraysLength = 8;

        if (sourceDecodedString.isEmpty()) { java.util.Arrays.fill(stringArray, ""); decodedStrings = stringArray; } else
        label0: while(true)
        {
            // Reset for every first-pass chunk; switchStep -1 marks the first pass.
            int keyCharValue = 32;
            tmpIndexPos++;
            String tmpValue = sourceDecodedString.substring(tmpIndexPos,(tmpIndexPos+ charArraysLength));
            int switchStep = -1;

            while(true)
            {
                char[] tmpCharArray = tmpValue.toCharArray();

                for(int i=0, len=tmpCharArray.length; i < len; i++)
                {
                    int mask;

                    switch (i%7)
                    {
                        case 0: mask = 74; break;
                        case 1: mask = 6; break;
                        case 2: mask = 5; break;
                        case 3: mask = 57; break;
                        case 4: mask = 92; break;
                        case 5: mask = 5; break;
                        default: mask = 112; break;
                    }

                    tmpCharArray[i] ^= (keyCharValue ^ mask);
                }

                String currentString = new String(tmpCharArray).intern();

                // The default branch serves the first pass and moves on to the second source once
                // the first is used up. Case 0 serves the second pass; once that source is used up
                // it publishes decodedStrings and nulls the header arrays before leaving.
                switch (switchStep)
                {
                    default:
                        //Auto add our de-coded strings to stringArray array
                        stringArray[stringArrayIndex++] = currentString;

                        //Increase the next position to get
                        tmpIndexPos += charArraysLength;
                        if(tmpIndexPos < sourceDecodedStringLen)
                        {
                            charArraysLength = sourceDecodedString.charAt(tmpIndexPos);
                            continue label0;
                        }

                        //Resetting the variables for the second source string
                        sourceDecodedString = "";
                        sourceDecodedStringLen = sourceDecodedString.length();
                        tmpIndexPos = -1;
                        charArraysLength = 7;
                        break;

                    case 0:
                        //Auto add our de-coded strings to stringArray array
                        stringArray[stringArrayIndex++] = currentString;

                        //Increase the next position to get
                        tmpIndexPos += charArraysLength;
                        if(tmpIndexPos < sourceDecodedStringLen)
                        {
                            charArraysLength = sourceDecodedString.charAt(tmpIndexPos);
                            break;
                        }

                        decodedStrings = stringArray;

                        headerFloats = null; firstHeaderLongs = null; secondHeaderLongs = null; thirdHeaderLongs = null;
                        fourthHeaderLongs = null; fifthHeaderLongs = null;
                        sixthHeaderLongs = null; seventhHeaderLongs = null;

                        break label0;
                }

                // the second source string is decoded with another key
                keyCharValue = 15;
                // Setting switchStep to 0 below routes every later chunk to case 0.
                tmpIndexPos++;
                tmpValue = sourceDecodedString.substring(tmpIndexPos,(tmpIndexPos+ charArraysLength));
                switchStep = 0;
            }
        }
    }
}
