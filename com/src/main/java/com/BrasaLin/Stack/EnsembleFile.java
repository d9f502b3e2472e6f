package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EnsembleFile
{
    public EnsembleFile()
    {
        
    }

    public Ensemble read(String path) throws Exception
    {
        try
        {
            RandomAccessFile stream = new RandomAccessFile(path, strings[0]);
            int fileSize = (int) stream.length();
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, fileSize);
            buffer.order(ByteOrder.BIG_ENDIAN);
            stream.read(buffer.array(), 0, fileSize);
            stream.close();
            int id = buffer.getInt(0);
            if (id != 1000)
            {
                throw new Exception(strings[2]);
            }
            Ensemble result = parseEnsemble(buffer);
            return result;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected Ensemble parseEnsemble(ByteBuffer buffer) throws Exception
    {
        try
        {
            Ensemble result = new Ensemble();
            int id = 0;
            int sampleRateOffset = Integer.BYTES;
            int shotXOffset = 2 * Integer.BYTES;
            int traceCountOffset = 3 * Integer.BYTES;
            int sampleCountOffset = 4 * Integer.BYTES;
            int dataOffset = 5 * Integer.BYTES;
            id = buffer.getInt(id);
            float sampleRate = buffer.getFloat(sampleRateOffset);
            float shotX = buffer.getFloat(shotXOffset);
            int traceCount = buffer.getInt(traceCountOffset);
            int sampleCount = buffer.getInt(sampleCountOffset);
            int startOffset = buffer.getInt(dataOffset);
            long limit = buffer.limit();
            if (traceCount < 0 || sampleCount < 0 || startOffset < 0
                    || (long) sampleCount * Float.BYTES > limit
                    || (long) startOffset + (long) traceCount * sampleCount * Float.BYTES > limit)
            {
                throw new Exception("Invalid ensemble header");
            }
            float[] temp = new float[sampleCount];
            for (int i = 0; i < traceCount; i++)
            {
                EnsembleTrace trace = result.addTrace();
                FloatArrayWrapper data = trace.data();
                int offset = startOffset + i * sampleCount * Float.BYTES;
                for (int j = 0; j < sampleCount; j++)
                {
                    temp[j] = buffer.getFloat(offset);
                    offset += Float.BYTES;
                }
                data.insertArray(temp, sampleCount);
                data.setFirstSampleCoord(shotX);
                data.setSampleInterval(sampleRate);
            }
            return result;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    public void write(String path, Ensemble e, float shot, float sampleInterval, int sampleCount) throws Exception
    {
        try
        {
            int id = 1000;
            int startOffset = 1000;
            int traceCount = e.traceCount();
            int dataSize = traceCount * sampleCount * Float.BYTES;
            int fileSize = startOffset + dataSize;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, fileSize);
            buffer.order(ByteOrder.BIG_ENDIAN);
            int sampleRateOffset = Integer.BYTES;
            int shotXOffset = 2 * Integer.BYTES;
            int traceCountOffset = 3 * Integer.BYTES;
            int sampleCountOffset = 4 * Integer.BYTES;
            int dataOffset = 5 * Integer.BYTES;
            buffer.putInt(0, id);
            buffer.putFloat(sampleRateOffset, sampleInterval);
            buffer.putFloat(shotXOffset, shot);
            buffer.putInt(traceCountOffset, traceCount);
            buffer.putInt(sampleCountOffset, sampleCount);
            buffer.putInt(dataOffset, startOffset);
            float[] temp = new float[sampleCount];
            for (int i = 0; i < traceCount; i++)
            {
                EnsembleTrace trace = e.trace(i);
                FloatArrayWrapper data = trace.data();
                if (data.length() > 0)
                {
                    data.copyToArray(temp);
                }
                else
                {
                    for (int j = 0; j < sampleCount; j++)
                    {
                        temp[j] = 0.0f;
                    }
                }
                int offset = startOffset + i * sampleCount * Float.BYTES;
                for (int j = 0; j < sampleCount; j++)
                {
                    buffer.putFloat(offset, temp[j]);
                    offset += Float.BYTES;
                }
            }
            RandomAccessFile stream = new RandomAccessFile(path, strings[1]);
            stream.write(buffer.array(), 0, fileSize);
            stream.close();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    private static final String[] strings;
    // decodes the encoded file mode and message strings
    static
    {
        String[] decoded = new String[3];
        int index = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0002';
        int position = -1;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (75 ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            position += partLength;
            if (position >= dataLength)
            {
                break;
            }
            partLength = data.charAt(position);
        }
        strings = decoded;
    }
}
