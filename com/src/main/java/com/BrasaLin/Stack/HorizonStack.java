package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class HorizonStack {
    protected boolean ready = false;
    protected String baseName;
    protected GridInterpolator pickGrid;
    protected GridInterpolator surveyGrid;
    protected String dataPath;
    protected ParameterTree parameters = new ParameterTree();
    protected int traceCount;
    protected int sampleCount;
    protected int columnCount;
    protected float sampleInterval;
    protected float firstSample;
    public boolean isReady() {
        return ready;
    }
    public HorizonStack(

    ){}
    public void load(
                    String name
    ) {
        try {
            ready = false;
            baseName = name;
            dataPath = baseName + "" + lookupStrings[16];
            String pickName = name + "" + lookupStrings[6];
            pickGrid = new GridInterpolator(pickName);
            String surveyGridName = name + "" + lookupStrings[1];
            surveyGrid = new GridInterpolator(surveyGridName);
            String paramName = name + "" + lookupStrings[23];
            parameters.read(paramName);
            firstSample = (float)parameters.double_get(lookupStrings[3]);
            sampleInterval = (float)parameters.double_get(lookupStrings[2]);
            traceCount = parameters.int_get(lookupStrings[21]);
            sampleCount = parameters.int_get(lookupStrings[7]);
            columnCount = parameters.int_get(lookupStrings[22]);
            ready = true;
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    public int plotSlice(

                int columnIndex,
                GridInterpolator grid,
                int inline
    ) {
        try {
            if (!ready) { return 0; }
            String fileName = dataPath + "" + Integer.toString(inline) + lookupStrings[17];
            if (!Tools_FileSystem.exists_file(fileName)) { return 0; }
            int byteCount = traceCount * 4 * columnCount;
            ByteBuffer data = ByteBuffer_Shared.buffer(1, byteCount);
            RandomAccessFile file = new RandomAccessFile(fileName, lookupStrings[13]);
            file.read(data.array(), 0, byteCount);
            file.close();
            int plotted = 0;
            for (int i = 0 ; i < traceCount ; ++i) {
                int index = i * 4 * (columnCount);
                index += 4 * (2 + columnIndex);
                double x = surveyGrid.getWorldX(inline, i + getCrosslineMin());
                double y = surveyGrid.getWorldY(inline, i + getCrosslineMin());
                float value = data.getFloat(index);
                if (value > 1.0f) {
                    grid.addPoint(x, y, value, 1.0f);
                    ++plotted;
                }
            }
            return plotted;
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
        return 0;
    }
    // collects one horizon column of all inlines into a grid
    public GridInterpolator buildPlotGrid(

                        int columnIndex
    ) {
        try {
            RefractionHelper refractionHelper = RefractionHelper.getInstance();
            GridInterpolator grid = refractionHelper.createGrid();
            grid.reset();
            int plotted = 0;
            for (int i = getInlineMin() ; i <= getInlineMax() ; ++i) {
                plotted += plotSlice(columnIndex, grid, i);
            }
            if (plotted < 1) { return null; }
            grid.fill(4);
            grid.update();
            return grid;
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }
    // writes the ensemble's horizon header values back into the inline's column file
    public void saveEnsemble(

                        Ensemble ensemble,
                        int trace
    ) {
        try {
            if (!ready) { return; }
            String fileName = dataPath + "" + Integer.toString(trace) + lookupStrings[17];
            if (!Tools_FileSystem.exists_file(fileName)) { return; }
            int byteCount = traceCount * 4 * columnCount;
            ByteBuffer data = ByteBuffer_Shared.buffer(0, byteCount);
            RandomAccessFile file = new RandomAccessFile(fileName, lookupStrings[13]);
            file.read(data.array(), 0, byteCount);
            file.close();
            int columnOffset = 0;
            final int COLUMN_COUNT = 4;
            final int FIRST_COLUMN = 2;
            int[] columnIds = new int[FIRST_COLUMN + COLUMN_COUNT];
            columnIds[columnOffset++] = ensemble.dictionary().addEntry(lookupStrings[10], lookupStrings[12], DataType.Double);
            columnIds[columnOffset++] = ensemble.dictionary().addEntry(lookupStrings[10], lookupStrings[8], DataType.Double);
            for (int i = 0 ; i < COLUMN_COUNT ; ++i) {
                String columnName = Pecos.getColNameHorizon(i + 1);
                columnIds[columnOffset++] = ensemble.dictionary().addEntry(lookupStrings[10], columnName, DataType.Double);
            }
            for (int i = 0 ; i < traceCount ; ++i) {
                EnsembleTrace ensembleTrace = ensemble.trace(i);
                Column_Abstract header = ensembleTrace.header();
                int offset = i * 4 * (columnCount);
                for (int j = FIRST_COLUMN ; j < columnIds.length ; ++j) {
                    float value = header.getFloat(columnIds[j]);
                    data.putFloat(offset + (j * 4), value);
                }
            }
            file = new RandomAccessFile(fileName, lookupStrings[13]);
            file.write(data.array(), 0, byteCount);
            file.close();
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    public float meanAbsolute(

                    float[] data
    ) {
        try {
            float sum = 0.0f;
            for (int i = 0 ; i < data.length ; ++i) {
                sum += Math.abs(data[i]);
            }
            return sum / (float)data.length;
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
        return 0.0f;
    }
    public void nullifyColumn(

                        int columnIndex
    ) {
        try {
            for (int i = getInlineMin() ; i <= getInlineMax() ; ++i) {
                nullifyTrace(columnIndex, i);
            }
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    public void nullifyTrace(
                        int columnIndex,
                        int trace
    ) {
        try {
            if (!ready) { return; }
            String fileName = dataPath + "" + Integer.toString(trace) + lookupStrings[17];
            if (!Tools_FileSystem.exists_file(fileName)) { return; }
            int byteCount = traceCount * 4 * columnCount;
            ByteBuffer data = ByteBuffer_Shared.buffer(1, byteCount);
            RandomAccessFile file = new RandomAccessFile(fileName, lookupStrings[13]);
            file.read(data.array(), 0, byteCount);
            file.close();
            for (int i = 0 ; i < traceCount ; ++i) {
                int index = i * 4 * (columnCount);
                index += 4 * (2 + columnIndex);
                data.putFloat(index, -9999.0f);
            }
            file = new RandomAccessFile(fileName, lookupStrings[13]);
            file.write(data.array(), 0, byteCount);
            file.close();
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    // builds an ensemble of one inline from its sample file and its column file
    public Ensemble loadEnsemble(
                    int inline
    ) {
        try {
            Ensemble ensemble = new Ensemble();
            if (!ready) { return ensemble; }
            String zFileName = dataPath + "" + Integer.toString(inline) + lookupStrings[9];
            String mFileName = dataPath + "" + Integer.toString(inline) + lookupStrings[5];
            if (!Tools_FileSystem.exists_file(zFileName)) { return ensemble; }
            if (!Tools_FileSystem.exists_file(mFileName)) { return ensemble; }
            int zByteCount = traceCount * 4 * sampleCount;
            int mByteCount = traceCount * 4 * columnCount;
            ByteBuffer zData = ByteBuffer_Shared.buffer(0, zByteCount);
            ByteBuffer mData = ByteBuffer_Shared.buffer(1, mByteCount);
            RandomAccessFile file = new RandomAccessFile(zFileName, lookupStrings[4]);
            file.read(zData.array(), 0, zByteCount);
            file.close();
            file = new RandomAccessFile(mFileName, lookupStrings[13]);
            file.read(mData.array(), 0, mByteCount);
            file.close();
            float[] values = new float[sampleCount];
            // create used columns in dictionary
            int columnIdInline = ensemble.dictionary().addEntry(lookupStrings[20], lookupStrings[14], DataType.Int);
            int columnIdTrace = ensemble.dictionary().addEntry(lookupStrings[10], lookupStrings[0], DataType.Int);
            int columnIdX = ensemble.dictionary().addEntry(lookupStrings[10], lookupStrings[18], DataType.Double);
            int columnIdY = ensemble.dictionary().addEntry(lookupStrings[10], lookupStrings[11], DataType.Double);
            int columnOffset = 0;
            final int COLUMN_COUNT = 4;
            final int FIRST_COLUMN = 2;
            int[] columnIds = new int[FIRST_COLUMN + COLUMN_COUNT];
            columnIds[columnOffset++] = ensemble.dictionary().addEntry(lookupStrings[10], lookupStrings[19], DataType.Double);
            columnIds[columnOffset++] = ensemble.dictionary().addEntry(lookupStrings[10], lookupStrings[15], DataType.Double);
            for (int i = 0 ; i < COLUMN_COUNT ; ++i) {
                String columnName = Pecos.getColNameHorizon(i + 1);
                columnIds[columnOffset++] = ensemble.dictionary().addEntry(lookupStrings[10], columnName, DataType.Double);
            }
            // add traces
            float minHeight = Float.MAX_VALUE;
            float maxHeight = Float.MIN_VALUE;
            for (int i = 0 ; i < traceCount ; ++i) {
                // create trace
                EnsembleTrace trace = ensemble.addTrace();
                Column_Abstract header = trace.header();
                // set used columns data
                header.putInt(columnIdInline, inline);
                header.putInt(columnIdTrace, i + getCrosslineMin());
                double x = surveyGrid.getWorldX(inline, i + getCrosslineMin());
                double y = surveyGrid.getWorldY(inline, i + getCrosslineMin());
                header.putDouble(columnIdX, x);
                header.putDouble(columnIdY, y);
                // get values
                int floatIndex = i * 4 * (sampleCount);
                for (int j = 0 ; j < sampleCount ; ++j) {
                    values[j] = zData.getFloat(floatIndex + j * 4);
                }
                // get other columns
                floatIndex = i * 4 * columnCount;
                for (int j = 0 ; j < columnIds.length ; ++j) {
                    float value = mData.getFloat(floatIndex + (j * 4));
                    header.putDouble(columnIds[j], value);
                }
                float mean = meanAbsolute(values);
                minHeight = Math.min(minHeight, mean);
                maxHeight = Math.max(maxHeight, mean);
                trace.data().insertArray(values, sampleCount);
                trace.data().setFirstSampleCoord(firstSample);
                trace.data().setSampleInterval(sampleInterval);
            }
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(1), Color.black, 5, Java2D_PointSymbol.FilledSquare);
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(2), Color.magenta, 5, Java2D_PointSymbol.FilledSquare);
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(3), Color.cyan, 5, Java2D_PointSymbol.FilledSquare);
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(4), Color.black, 5, Java2D_PointSymbol.FilledSquare);
            return ensemble;
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }
    public int getCrosslineMin() { return surveyGrid.crosslineMin(); }
    public int getInlineMin() { return surveyGrid.inlineMin(); }
    public int getInlineMax() { return surveyGrid.inlineMax(); }
    public GridInterpolator getSurveyGrid() { return surveyGrid; }
    private final static String[] lookupStrings;
    // decodes the string table from two length-prefixed encoded parts
    static {
        String[] strings = new String[24];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char pieceLength = '\t';
        int position = -1;
        int base = 90;
        boolean secondPart = false;
        if (encoded.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + pieceLength).toCharArray();
            for (int i = 0 ; i < chars.length ; ++i) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 97;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (base ^ mask));
            }
            strings[count++] = new String(chars).intern();
            if ((position += pieceLength) < encodedLength) {
                pieceLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            encoded = "";
            encodedLength = encoded.length();
            pieceLength = '\u000b';
            position = -1;
            base = 100;
        }
        lookupStrings = strings;
    }
}
