package com.BrasaLin.Action.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.Tomography.VNS.ShotReceiverModel;

public class TomographySegyExport extends ActionBase
{
    public double[] cornerX = new double[3];
    public double[] cornerY = new double[3];
    public int[] cornerIndices = new int[3];
    public int[] rangeIndices = new int[3];

    public double maxTime = 0.0;
    public double minTime = 0.0;
    public double sampleInterval = 25.0;
    public String fileName = "";

    public boolean outputSlowness = false;
    public boolean outputTravelTime = false;

    public boolean useInlineGrid = false;
    public boolean useIndexGrid = false;

    private static final String[] strings;

    // Decodes the string table: two blocks of length-prefixed chunks, each XOR-masked
    static
    {
        String[] decoded = new String[19];
        int count = 0;

        for (int block = 0; block < 2; block++)
        {
            String data = block == 0 ? "" : "";
            int key = block == 0 ? 23 : 117;
            int length = data.length();
            char chunkLength = block == 0 ? '\u0006' : '\u0004';
            int pos = -1;
            if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            while (true)
            {
                pos++;
                char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
                for (int k = 0; k < chars.length; k++)
                {
                    int mask;
                    switch (k % 7)
                    {
                        case 0: mask = 42; break;
                        case 1: mask = 55; break;
                        case 2: mask = 8; break;
                        case 3: mask = 113; break;
                        case 4: mask = 111; break;
                        case 5: mask = 66; break;
                        default: mask = 100; break;
                    }
                    chars[k] = (char)(chars[k] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= length) break;
                chunkLength = data.charAt(pos);
            }
        }
        strings = decoded;
    }

    public TomographySegyExport()
    {
        hasOutput = true;
        description = strings[4];
        multipleFiles = false;
        bufferSize = 512;
    }
    @Override
    protected void prepare()
    {

    }
    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try {
            if (useInlineGrid) return exportInlineGrid(monitor);
            if (useIndexGrid) return exportIndexGrid(monitor);

            RefractionHelper helper = RefractionHelper.getInstance();
            ShotReceiverModel rays = helper.getShotReceiverModel();

            int zSamples = (int)(1.5 + (maxTime - minTime) / sampleInterval);

            Segy_Exporter exporter = new Segy_Exporter();
            exporter.setUnits(helper.units_feet());
            exporter.c = fileName;
            exporter.interval = (float)sampleInterval;
            exporter.d = zSamples;
            exporter.f = 1.0f;
            float[] outputValues = new float[zSamples];

            exporter.dictionary = new Segy_Dictionary();
            exporter.dictionary.addEntry(strings[14], strings[5], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[2], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[17], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[9], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[10], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[12], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[6], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);

            exporter.prepareFile();

            float[][][] allSlownesses = rays.getSlowness();
            float[][][] allTravelTimes = rays.getTravelTimes();
            float[][] allDistances = rays.getDistances();
            float[] rayOffsets = rays.getOffsets();
            int numOffsets = rayOffsets.length;

            float[] adjustedOffsets = new float[numOffsets];

            for (int shot = 0; shot < rays.getShotCount(); shot++)
            {
                progress = 100.0 * shot / rays.getShotCount();

                Ensemble export = new Ensemble();
                EnsembleHeaderDictionary headers = export.dictionary();

                int inlineKey = headers.addEntry(strings[14], strings[5], DataType.Int);
                int crosslineKey = export.dictionary().addEntry(strings[14], strings[2], DataType.Int);
                int xKey = export.dictionary().addEntry(strings[14], strings[17], DataType.Int);
                int yKey = export.dictionary().addEntry(strings[14], strings[9], DataType.Int);

                int offsetKey = export.dictionary().addEntry(strings[14], strings[10], DataType.Float);
                int sampleIntervalKey = export.dictionary().addEntry(strings[14], strings[12], DataType.Short);
                int sampleCountKey = export.dictionary().addEntry(strings[14], strings[6], DataType.Short);

                for (int receiver = 0; receiver < rays.getTraceCount(); receiver++)
                {
                    EnsembleTrace trace = export.addTrace();
                    rays.select(shot, receiver);
                    float distance = allDistances[shot][receiver];
                    for (int i = 0; i < numOffsets; i++) adjustedOffsets[i] = distance - rayOffsets[i];

                    GridInterpolator grid = helper.getGridInterpolator();
                    int inlineIndex = grid.inlineIndexOf(rays.mapX, rays.mapY);
                    int crosslineIndex = grid.crosslineIndexOf(rays.mapX, rays.mapY);

                    trace.header().putInt(inlineKey, inlineIndex);
                    trace.header().putInt(crosslineKey, crosslineIndex);
                    trace.header().putDouble(xKey, rays.mapX);
                    trace.header().putDouble(yKey, rays.mapY);
                    trace.header().putDouble(offsetKey, distance);
                    trace.header().putInt(sampleIntervalKey, (int)sampleInterval);
                    trace.header().putInt(sampleCountKey, zSamples);

                    if (outputTravelTime)
                    {
                        float[] rayTravelTimes = allTravelTimes[shot][receiver];
                        for (int i = 0; i < zSamples; i++)
                        {
                            float elevationDepth = (float)(maxTime - (i * sampleInterval));
                            outputValues[i] = interpolateFloat(adjustedOffsets, rayTravelTimes, elevationDepth);
                        }

                        FloatArrayWrapper container = trace.data();
                        container.setSampleInterval((float)sampleInterval);
                        container.insertArray(outputValues, zSamples);
                    }

                    if (outputSlowness)
                    {
                        float[] raySlownesses = allSlownesses[shot][receiver];
                        for (int i = 0; i < zSamples; i++)
                        {
                            float elevationDepth = (float)(maxTime - (i * sampleInterval));
                            outputValues[i] = 1000 / interpolateFloat(adjustedOffsets, raySlownesses, elevationDepth);
                        }

                        FloatArrayWrapper container = trace.data();
                        container.setSampleInterval((float)sampleInterval);
                        container.insertArray(outputValues, zSamples);
                    }
                }

                exporter.appendEnsemble(export, false);
            }

            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    protected float interpolateFloat(float[] depths, float[] values, float elevation)
    {
        try {
            int numDepths = depths.length;
            if (elevation >= depths[0]) return values[0];
            if (elevation <= depths[numDepths - 1]) return values[numDepths - 1];

            for (int i = 0; i < numDepths - 1; i++) {
                if (elevation <= depths[i] && elevation >= depths[i + 1]) {
                    float weight = (depths[i] - elevation) / (depths[i] - depths[i + 1]);
                    return (1 - weight) * values[i] + weight * values[i + 1];
                }
            }

            return values[numDepths - 1];
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return values[0];
        }
    }

    protected double interpolateDouble(double[] depths, double[] values, float elevation)
    {
        try {
            int numDepths = depths.length;
            if (elevation >= depths[0]) return values[0];
            if (elevation <= depths[numDepths - 1]) return values[numDepths - 1];

            for (int i = 0; i < numDepths - 1; i++) {
                if (elevation <= depths[i] && elevation >= depths[i + 1]) {
                    double weight = (depths[i] - elevation) / (depths[i] - depths[i + 1]);
                    return (float) ((1 - weight) * values[i] + weight * values[i + 1]);
                }
            }

            return values[numDepths - 1];
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return values[0];
        }
    }

    protected double interpolateMixed(float[] depths, double[] values, float elevation)
    {
        try {
            int numDepths = depths.length;
            if (elevation >= depths[0]) return values[0];
            if (elevation <= depths[numDepths - 1]) return values[numDepths - 1];

            for (int i = 0; i < numDepths - 1; i++) {
                if (elevation <= depths[i] && elevation >= depths[i + 1]) {
                    float weight = (depths[i] - elevation) / (depths[i] - depths[i + 1]);
                    return (float) ((1 - weight) * values[i] + weight * values[i + 1]);
                }
            }

            return values[numDepths - 1];
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return values[0];
        }
    }

    public boolean exportInlineGrid(IProgressMonitor monitor)
    {
        try {
            RefractionHelper helper = RefractionHelper.getInstance();
            GridInterpolator grid = helper.getGridInterpolator();
            int xDirection = 1;
            int yDirection = 1;
            int xStart = grid.inlineMin();
            int yStart = grid.crosslineMin();
            int yNum = grid.numCrossline();
            ShotReceiverModel rays = helper.getShotReceiverModel();

            int zSamples = (int)(1.5 + (maxTime - minTime) / sampleInterval);

            Segy_Exporter exporter = new Segy_Exporter();
            exporter.setUnits(helper.units_feet());
            exporter.c = fileName;
            exporter.interval = (float)sampleInterval;
            exporter.d = zSamples;
            exporter.f = 1.0f;
            float[] outputValues = new float[zSamples];

            exporter.dictionary = new Segy_Dictionary();
            exporter.dictionary.addEntry(strings[14], strings[5], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[2], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[18], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[17], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[9], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[10], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[12], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[6], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);

            exporter.prepareFile();

            float[] rayOffsets = rays.getOffsets();
            int numOffsets = rayOffsets.length;

            float[] adjustedOffsets = new float[numOffsets];
            float[] rayElevations;

            for (int xIndex = grid.inlineMin(); xIndex <= grid.inlineMax(); xIndex += xDirection)
            {
                progress = 100.0 * (xIndex - grid.inlineMin()) / grid.numInline();

                Ensemble export = new Ensemble();
                EnsembleHeaderDictionary headers = export.dictionary();

                int inlineKey = headers.addEntry(strings[14], strings[5], DataType.Int);
                int crosslineKey = export.dictionary().addEntry(strings[14], strings[2], DataType.Int);
                int gridKey = export.dictionary().addEntry(strings[14], strings[18], DataType.Int);
                int xKey = export.dictionary().addEntry(strings[14], strings[17], DataType.Int);
                int yKey = export.dictionary().addEntry(strings[14], strings[9], DataType.Int);

                int offsetKey = export.dictionary().addEntry(strings[14], strings[10], DataType.Float);
                int sampleIntervalKey = export.dictionary().addEntry(strings[14], strings[12], DataType.Short);
                int sampleCountKey = export.dictionary().addEntry(strings[14], strings[6], DataType.Short);

                for (int yIndex = grid.crosslineMin(); yIndex <= grid.crosslineMax(); yIndex += yDirection)
                {
                    EnsembleTrace trace = export.addTrace();
                    int gridIndex = ((xIndex - xStart) / xDirection) * yNum + (yIndex - yStart) / yDirection + 1;

                    double x = grid.getWorldX(xIndex, yIndex);
                    double y = grid.getWorldY(xIndex, yIndex);

                    rays.locate(x, y, true, true, true, true);

                    rayElevations = rays.depthAxis;

                    trace.header().putDouble(xKey, rays.mapX);
                    trace.header().putDouble(yKey, rays.mapY);
                    trace.header().putInt(inlineKey, xIndex);
                    trace.header().putInt(crosslineKey, yIndex);
                    trace.header().putInt(gridKey, gridIndex);
                    trace.header().putDouble(offsetKey, rayElevations[0]);
                    trace.header().putInt(sampleIntervalKey, (int)sampleInterval);
                    trace.header().putInt(sampleCountKey, zSamples);

                    if (outputTravelTime)
                    {
                        float[] rayTravelTimes = rays.travelTimes;
                        for (int i = 0; i < zSamples; i++)
                        {
                            float timeSample = (float)(maxTime - (i * sampleInterval));
                            outputValues[i] = interpolateFloat(rayElevations, rayTravelTimes, timeSample);
                        }

                        FloatArrayWrapper container = trace.data();
                        container.setSampleInterval((float)sampleInterval);
                        container.insertArray(outputValues, zSamples);
                    }

                    if (outputSlowness)
                    {
                        float[] raySlownesses = rays.slownesses;
                        for (int i = 0; i < zSamples; i++)
                        {
                            float elevationDepth = (float)(maxTime - (i * sampleInterval));
                            outputValues[i] = 1000 / interpolateFloat(rayElevations, raySlownesses, elevationDepth);
                        }

                        FloatArrayWrapper container = trace.data();
                        container.setSampleInterval((float)sampleInterval);
                        container.insertArray(outputValues, zSamples);
                    }
                }

                exporter.appendEnsemble(export, false);
            }

            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public boolean exportIndexGrid(IProgressMonitor monitor)
    {
        try {
            RefractionHelper helper = RefractionHelper.getInstance();

            int numX = rangeIndices[1] - rangeIndices[0];
            if (numX <= 1) return false;
            double xStep = (cornerX[1] - cornerX[0]) / numX;
            double yStep = (cornerY[1] - cornerY[0]) / numX;

            int numZ = cornerIndices[2] - cornerIndices[0];
            if (numZ <= 1) return false;
            double zStepX = (cornerX[2] - cornerX[0]) / numZ;
            double zStepY = (cornerY[2] - cornerY[0]) / numZ;

            ShotReceiverModel rays = helper.getShotReceiverModel();

            int zSamples = (int)(1.5 + (maxTime - minTime) / sampleInterval);

            Segy_Exporter exporter = new Segy_Exporter();
            exporter.setUnits(helper.units_feet());
            exporter.c = fileName;
            exporter.interval = (float)sampleInterval;
            exporter.d = zSamples;
            exporter.f = 1.0f;
            float[] outputValues = new float[zSamples];

            exporter.dictionary = new Segy_Dictionary();
            exporter.dictionary.addEntry(strings[13], strings[0], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[16], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[11], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[1], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[8], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[3], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[7], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[14], strings[15], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);

            exporter.prepareFile();

            float[] rayOffsets = rays.getOffsets();
            int numOffsets = rayOffsets.length;

            float[] adjustedOffsets = new float[numOffsets];
            float[] rayElevations;

            for (int zIndex = cornerIndices[0]; zIndex <= cornerIndices[2]; zIndex += 1)
            {
                double lineX = cornerX[0] + (zIndex - cornerIndices[0]) * zStepX;
                double lineY = cornerY[0] + (zIndex - cornerIndices[0]) * zStepY;
                progress = 100.0 * (zIndex - cornerIndices[0]) / numZ;

                Ensemble export = new Ensemble();
                EnsembleHeaderDictionary headers = export.dictionary();

                int inlineKey = headers.addEntry(strings[14], strings[5], DataType.Int);
                int crosslineKey = export.dictionary().addEntry(strings[14], strings[2], DataType.Int);
                int gridKey = export.dictionary().addEntry(strings[14], strings[18], DataType.Int);
                int xKey = export.dictionary().addEntry(strings[14], strings[17], DataType.Int);
                int yKey = export.dictionary().addEntry(strings[14], strings[9], DataType.Int);

                int offsetKey = export.dictionary().addEntry(strings[14], strings[10], DataType.Float);
                int sampleIntervalKey = export.dictionary().addEntry(strings[14], strings[12], DataType.Short);
                int sampleCountKey = export.dictionary().addEntry(strings[14], strings[6], DataType.Short);

                for (int index = rangeIndices[0]; index <= rangeIndices[1]; index += 1)
                {
                    EnsembleTrace trace = export.addTrace();
                    int gridIndex = ((zIndex - cornerIndices[0]) * (numX + 1)) + (index - rangeIndices[0]) + 1;

                    double x = lineX + (index - rangeIndices[0]) * xStep;
                    double y = lineY + (index - rangeIndices[0]) * yStep;

                    rays.locate(x, y, true, true, true, true);

                    rayElevations = rays.depthAxis;

                    trace.header().putDouble(xKey, rays.mapX);
                    trace.header().putDouble(yKey, rays.mapY);
                    trace.header().putInt(inlineKey, zIndex);
                    trace.header().putInt(crosslineKey, index);
                    trace.header().putInt(gridKey, gridIndex);
                    trace.header().putDouble(offsetKey, rayElevations[0]);
                    trace.header().putInt(sampleIntervalKey, (int)sampleInterval);
                    trace.header().putInt(sampleCountKey, zSamples);

                    if (outputTravelTime)
                    {
                        float[] rayTravelTimes = rays.travelTimes;
                        for (int i = 0; i < zSamples; i++)
                        {
                            float timeSample = (float)(maxTime - (i * sampleInterval));
                            outputValues[i] = interpolateFloat(rayElevations, rayTravelTimes, timeSample);
                        }

                        FloatArrayWrapper container = trace.data();
                        container.setSampleInterval((float)sampleInterval);
                        container.insertArray(outputValues, zSamples);
                    }

                    if (outputSlowness)
                    {
                        float[] raySlownesses = rays.slownesses;
                        for (int i = 0; i < zSamples; i++)
                        {
                            float elevationDepth = (float)(maxTime - (i * sampleInterval));
                            outputValues[i] = 1000 / interpolateFloat(rayElevations, raySlownesses, elevationDepth);
                        }

                        FloatArrayWrapper container = trace.data();
                        container.setSampleInterval((float)sampleInterval);
                        container.insertArray(outputValues, zSamples);
                    }
                }

                exporter.appendEnsemble(export, false);
            }

            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }
}
