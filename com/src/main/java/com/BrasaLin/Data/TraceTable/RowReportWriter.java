package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;

public class RowReportWriter extends TraceTableAnalyzer {

  private static final String[] formatStrings;

  // decodes the string table
  static {
    String[] decoded = new String[11];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0013';
    int pos = -1;
    int key = 120;
    boolean secondPart = false;
    if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 97;
            break;
          case 1:
            mask = 83;
            break;
          case 2:
            mask = 12;
            break;
          case 3:
            mask = 11;
            break;
          case 4:
            mask = 127;
            break;
          case 5:
            mask = 63;
            break;
          default:
            mask = 109;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\u000b';
      pos = -1;
      key = 93;
      secondPart = true;
    }
    formatStrings = decoded;
  }


  protected int valueColumn;

  protected BufferedWriter writer;

  protected boolean maskValue;
  protected boolean skipNegative;

  protected boolean includeSectionA;
  protected boolean includeSectionB;
  protected boolean includeSectionC;
  protected boolean includeSectionD;
  protected boolean includeHeader;

  public RowReportWriter(ITraceTableScannerMonitor monitor, ITraceTable traceTable, BufferedWriter writer, String dataColumn, boolean maskValue, boolean skipNegative, boolean includeHeader, boolean includeSectionA, boolean includeSectionB, boolean includeSectionC, boolean includeSectionD) {
    try {

      this.includeHeader = includeHeader;
      this.includeSectionA = includeSectionA;
      this.includeSectionB = includeSectionB;
      this.includeSectionC = includeSectionC;
      this.includeSectionD = includeSectionD;


      this.maskValue = maskValue;
      this.skipNegative = skipNegative;


      this.monitor = monitor;
      this.writer = writer;
      this.valueColumn = traceTable.column_indexOfColumn(dataColumn);
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void finish() throws Exception {
  }

  protected int cachedIndexA = -9999;
  protected int cachedIndexB = -9999;
  @Override
  public void processRow() throws Exception {
    try {
      float value = traceTable.getFloat(rowIndex, valueColumn);
      if (shotBool || receiverBool) {
        if (maskValue) {
          value = -9999.0f;
        }
        if (skipNegative) return;
      }
      if ((value < 0.0f) && skipNegative) return;

      String line = "";
      if (this.includeHeader) {
        line = String.format(formatStrings[1], (int) shotX, (int) shotY, (int) receiverX, (int) receiverY, value);
      }

      if (includeSectionA) {


        if (this.cachedIndexA < 0) {
          //this is so we aren't doing the lookups all the time.
          cachedIndexA = shotTable.column_indexOfColumn(formatStrings[3]);
        }

        if (this.cachedIndexB < 0) {
          //this is so we aren't doing the lookups all the time.
          cachedIndexB = traceTable.column_indexOfColumn(formatStrings[6]);
        }


        int shotIntValue = shotTable.getInt(shotRow, cachedIndexA);
        int traceIntValue = traceTable.getInt(rowIndex, cachedIndexB);
        line = String.format(formatStrings[2], shotIntValue, traceIntValue, value);

      }
      if (includeSectionB) {
        if (this.cachedIndexA < 0) {
          //this is so we aren't doing the lookups all the time.
          cachedIndexA = shotTable.column_indexOfColumn(formatStrings[7]);
        }

        int shotIntValue = shotTable.getInt(shotRow, cachedIndexA);
        line = String.format(formatStrings[0], shotIntValue, receiverIntB, value);
      }
      if (this.includeSectionC) {

        if (shotIntColumnB < 0) {
          shotIntColumnB = shotTable.column_indexOfColumn(formatStrings[8]);
        }
        if (receiverIntColumnB < 0) {
          receiverIntColumnB = receiverTable.column_indexOfColumn(formatStrings[9]);
        }
        int shotIntValue = shotTable.getInt(shotRow, shotIntColumnB);
        int receiverIntValue = receiverTable.getInt(receiverRow, receiverIntColumnB);
        line = String.format(formatStrings[0], shotIntValue, receiverIntValue, value);

      }
      if (this.includeSectionD) {
        if (shotIntColumnA < 0) {
          shotIntColumnA = shotTable.column_indexOfColumn(formatStrings[5]);
        }
        if (shotIntColumnB < 0) {
          shotIntColumnB = shotTable.column_indexOfColumn(formatStrings[9]);
        }
        if (receiverIntColumnA < 0) {
          receiverIntColumnA = receiverTable.column_indexOfColumn(formatStrings[10]);
        }
        if (receiverIntColumnB < 0) {
          receiverIntColumnB = receiverTable.column_indexOfColumn(formatStrings[9]);
        }

        int shotIntValueA = shotTable.getInt(shotRow, shotIntColumnA);
        int shotIntValueB = shotTable.getInt(shotRow, shotIntColumnB);
        int receiverIntValueA = receiverTable.getInt(receiverRow, receiverIntColumnA);
        int receiverIntValueB = receiverTable.getInt(receiverRow, receiverIntColumnB);
        line = String.format(formatStrings[4], shotIntValueA, shotIntValueB, receiverIntValueA, receiverIntValueB, value);
      }

      writer.write(line);
      writer.newLine();
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

}
