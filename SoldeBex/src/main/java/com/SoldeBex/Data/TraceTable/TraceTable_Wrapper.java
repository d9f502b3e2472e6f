package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

public class TraceTable_Wrapper implements ITraceTable_Wrapper{

    protected TraceTable table;

    protected Column_Long indexBuffer = new Column_Long();
    protected int bufferCount = 0;

    protected TraceTable_TwoColumnIndexer gridIndexer;
    protected TraceTable_SingleColumnIndexer shotColumnIndexer;
    protected TraceTable_SingleColumnIndexer receiverColumnIndexer;

    public TraceTable_SingleColumnIndexer receiverIndexer() {
        return receiverColumnIndexer;
    }

    public TraceTable_SingleColumnIndexer shotIndexer() {
        return shotColumnIndexer;
    }

    public TraceTable_Wrapper(String path) {
        super();
        try {
            String key = lookupStrings[10];
            table = new TraceTable(path, key);

            receiverColumnIndexer = new TraceTable_SingleColumnIndexer(path, lookupStrings[1]);
            if (!receiverColumnIndexer.valid()) {
                try {
                    if(table.column_exists(lookupStrings[1])) {
                        createIndex(receiverColumnIndexer, lookupStrings[1]);
                    }
                } catch (Exception e) {
                    throw wrapException(e);
                }
            }

            shotColumnIndexer = new TraceTable_SingleColumnIndexer(path, lookupStrings[0]);
            if (!shotColumnIndexer.valid()) {
                try {
                    if(table.column_exists(lookupStrings[0])) {
                        createIndex(shotColumnIndexer, lookupStrings[0]);
                    }
                } catch (Exception e) {
                    throw wrapException(e);
                }
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Preparation of offline data
     */

    @Override
    public void recreateIndexers() {
        try {
            createIndex(shotColumnIndexer, lookupStrings[0]);
            createIndex(receiverColumnIndexer, lookupStrings[1]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void recreateReceiverIndex() {
        try {
            createIndex(receiverColumnIndexer, lookupStrings[1]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void exportColumn(String columnName, boolean discretize) {
        ExceptionMonitor[] monitors = TraceTable_TwoColumnIndexer.getMonitors();
        try {
            if (!table.column_exists(columnName)) return;
            int columnIndex = table.column_indexOfColumn(columnName);
            DataType type = table.column_type(columnIndex);
            boolean asInt = false;
            try {
                if ((type == DataType.Int) || (type == DataType.Short)) asInt = true;
            } catch (Exception e) {
                throw wrapException(e);
            }
            String path = table.path() + columnName + lookupStrings[4];
            PrintWriter outStream = new PrintWriter(new BufferedWriter(new FileWriter(path)));
            for (int row = 0; row < table.rowCount(); row++) {
                try {
                    if (monitors != null) return;
                    if (asInt) outStream.println(Integer.toString(table.getInt(row, columnIndex)));
                    else {
                        float value = table.getFloat(row, columnIndex);
                        if (discretize) outStream.println(Integer.toString(Math.round(value)));
                        else outStream.println(Float.toString(value));
                    }
                } catch (Exception e) {
                    throw wrapException(e);
                }
                if (row % 100000 == 0) {
                    System.out.println(" " + row);
                }
                if (monitors != null) break;
            }
            outStream.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }
    public void recomputeGridIndexer() {
        try {
            createDoubleIndex(gridIndexer, lookupStrings[12], lookupStrings[6]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Populate ensemble
     */

    @Override
    public void populateEnsemble(Ensemble ensemble, String columnName, int minValue, int maxValue, String condiString, int condiMinValue, int condiMaxValue)throws Exception {
        try {
            System.currentTimeMillis();
            table.populateEnsemble(ensemble, columnName, minValue, maxValue, condiString, condiMinValue, condiMaxValue);
            System.currentTimeMillis();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    @Override
    public void prepareIndexColumn(String columnName, int minValue, int maxValue) throws Exception {
        ExceptionMonitor[] monitors = TraceTable_TwoColumnIndexer.getMonitors();
        try {
            bufferCount = 0;
            if (columnName.equalsIgnoreCase(lookupStrings[0]) && shotColumnIndexer.valid()) {
                for (int id = minValue; id <= maxValue; id++) {
                    try {
                        bufferCount = shotColumnIndexer.get(id, bufferCount, indexBuffer);
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    if (monitors != null) break;
                }
            } else if (columnName.equalsIgnoreCase(lookupStrings[1]) && receiverColumnIndexer.valid()) {
                for (int id = minValue; id <= maxValue; id++) {
                    try {
                        bufferCount = receiverColumnIndexer.get(id, bufferCount, indexBuffer);
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    if (monitors != null) break;
                }
            } else {
                int columnIndex = table.column_indexOfColumn(columnName);
                for (int row = 0; row < table.rowCount(); row++) {
                    int value = table.getInt(row, columnIndex);
                    if (monitors != null) break;
                    try {
                        if ((value >= minValue) && (value <= maxValue)) {
                            indexBuffer.putInt(bufferCount, row);
                            bufferCount++;
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    @Override
    public void setIntValueUsingPreparedIndices(String columnName, int value)throws Exception {
        ExceptionMonitor[] monitors = TraceTable_TwoColumnIndexer.getMonitors();
        try {
            if (!table.column_exists(columnName)) return;
            int columnIndex = table.column_indexOfColumn(columnName);
            for (int offset = 0; offset < bufferCount; offset++) {
                int row = indexBuffer.getInt(offset);
                try {
                    table.putInt(row, columnIndex, value);
                } catch (Exception e) {
                    throw wrapException(e);
                }
                if (monitors != null) break;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    @Override
    public void populateEnsemble(Ensemble ensemble, String columnName, int minValue, int maxValue)throws Exception {
        ExceptionMonitor[] monitors = TraceTable_TwoColumnIndexer.getMonitors();
        try {
            if (columnName.equalsIgnoreCase(lookupStrings[0]) && shotColumnIndexer.valid()) {
                bufferCount = 0;
                for (int id = minValue; id <= maxValue; id++) {
                    try {
                        bufferCount = shotColumnIndexer.get(id, bufferCount, indexBuffer);
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    if (monitors != null) return;
                }
                table.populateEnsemble(ensemble, indexBuffer, bufferCount);
            } else if (columnName.equalsIgnoreCase(lookupStrings[1]) && receiverColumnIndexer.valid()) {
                bufferCount = 0;
                for (int id = minValue; id <= maxValue; id++) {
                    try {
                        bufferCount = receiverColumnIndexer.get(id, bufferCount, indexBuffer);
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    if (monitors != null) return;
                }
                table.populateEnsemble(ensemble, indexBuffer, bufferCount);
            } else {
                table.populateEnsemble(ensemble, columnName, minValue, maxValue);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    public void populateEnsemble(Ensemble ensemble, String columnName, List<Integer> values) throws Exception {
        ExceptionMonitor[] monitors = TraceTable_TwoColumnIndexer.getMonitors();
        try {
            if (columnName.equalsIgnoreCase(lookupStrings[11]) && shotColumnIndexer.valid()) {
                bufferCount = 0;
                for (int id : values) {
                    try {
                        bufferCount = shotColumnIndexer.get(id, bufferCount, indexBuffer);
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    if (monitors != null) return;
                }
                table.populateEnsemble(ensemble, indexBuffer, bufferCount);
            } else if (columnName.equalsIgnoreCase(lookupStrings[2]) && receiverColumnIndexer.valid()) {
                bufferCount = 0;
                for (int id : values) {
                    try {
                        bufferCount = receiverColumnIndexer.get(id, bufferCount, indexBuffer);
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    if (monitors != null) return;
                }
                table.populateEnsemble(ensemble, indexBuffer, bufferCount);
            } else {
                table.populateEnsemble(ensemble, columnName, values);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Indexing
     */

    public void createDoubleIndex(TraceTable_TwoColumnIndexer indexer, String column0Name, String column1Name)throws Exception {
        ExceptionMonitor[] monitors = TraceTable_TwoColumnIndexer.getMonitors();
        try {
            Runtime rt = Runtime.getRuntime();
            indexer.clear();
            if (!table.column_exists(column0Name)) return;
            if (!table.column_exists(column1Name)) return;
            int rowCount = (int)table.rowCount();
            long startFreeMemory = rt.freeMemory();
            System.out.println(lookupStrings[7] + Integer.toString((int)(startFreeMemory - rt.freeMemory())));
            indexer.prepare_FirstPass(rowCount);
            System.out.println(lookupStrings[5] + Integer.toString((int)(startFreeMemory - rt.freeMemory())));
            int column0Index = table.column_indexOfColumn(column0Name);
            int column1Index = table.column_indexOfColumn(column1Name);
            for (int row = 0; row < rowCount; row++) {
                int value0 = table.getInt(row, column0Index);
                int value1 = table.getInt(row, column1Index);
                try {
                    indexer.add_FirstPass(value0, value1);
                } catch (Exception e) {
                    throw wrapException(e);
                }
                if (monitors != null) break;
            }
            System.out.println(lookupStrings[3] + Integer.toString((int)(startFreeMemory - rt.freeMemory())));
            indexer.prepare_SecondPass();
            System.out.println(lookupStrings[8] + Integer.toString((int)(startFreeMemory - rt.freeMemory())));
            for (int row = 0; row < rowCount; row++) {
                int value0 = table.getInt(row, column0Index);
                int value1 = table.getInt(row, column1Index);
                try {
                    indexer.add_SecondPass(value0, value1, row);
                } catch (Exception e) {
                    throw wrapException(e);
                }
                if (monitors != null) return;
            }
            System.out.println(lookupStrings[9] + Integer.toString((int)(startFreeMemory - rt.freeMemory())));
            indexer.finished_SecondPass();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    public void createIndex(TraceTable_SingleColumnIndexer indexer, String columnName)throws Exception {
        ExceptionMonitor[] monitors = TraceTable_TwoColumnIndexer.getMonitors();
        try {
            indexer.clear();
            if (!table.column_exists(columnName)) return;
            int rowCount = (int)table.rowCount();
            indexer.prepare_FirstPass(rowCount);
            int columnIndex = table.column_indexOfColumn(columnName);
            for (int row = 0; row < rowCount; row++) {
                int value = table.getInt(row, columnIndex);
                try {
                    indexer.add_FirstPass(value);
                } catch (Exception e) {
                    throw wrapException(e);
                }
                if (monitors != null) break;
            }
            indexer.prepare_SecondPass();
            for (int row = 0; row < rowCount; row++) {
                int value = table.getInt(row, columnIndex);
                try {
                    indexer.add_SecondPass(value, row);
                } catch (Exception e) {
                    throw wrapException(e);
                }
                if (monitors != null) return;
            }
            indexer.finished_SecondPass();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    private static final String[] lookupStrings;

    // Decodes the lookup strings: two encoded blocks of length-prefixed parts, XOR-masked per block key
    static {
        String[] decodedStrings = new String[13];
        int stringIndex = 0;

        String encodedString = ""; int encodedStrLen = "".length(); char part = '\u0006'; int offset = -1;
        int key = 5;
        boolean secondBlock = false;
        if (encodedString.isEmpty()) { java.util.Arrays.fill(decodedStrings, ""); } else
        while (true) {
            offset++; String encodedPart = encodedString.substring(offset, offset + part); char[] decodedCharArr = encodedPart.toCharArray(); int charArrLen = decodedCharArr.length; int decodedCharArrIndex = 0; char decodedChar;
            while (true) {
                if (charArrLen <= decodedCharArrIndex) break;
                decodedChar = decodedCharArr[decodedCharArrIndex];
                int mask;
                switch (decodedCharArrIndex % 7) {
                    case 0: mask = 73; break;
                    case 1: mask = 113; break;
                    case 2: mask = 69; break;
                    case 3: mask = 94; break;
                    case 4: mask = 76; break;
                    case 5: mask = 39; break;
                    default: mask = 19; break;
                }
                decodedCharArr[decodedCharArrIndex] = (char)(decodedChar ^ (key ^ mask)); decodedCharArrIndex++;
            }
            decodedStrings[stringIndex++] = new String(decodedCharArr).intern();
            if ((offset += part) < encodedStrLen) {
                part = encodedString.charAt(offset);
                continue;
            }
            if (secondBlock) break;
            secondBlock = true;
            encodedString = ""; encodedStrLen = "".length(); part = '\u0006'; offset = -1;
            key = 102;
        }
        lookupStrings = decodedStrings;
    }

    private static Exception wrapException(Exception exception) {
        return exception;
    }

    @Override
    public ITraceTable traceTable() {
        return table;
    }

    @Override
    public String path() {
        return table.path();
    }

}
