package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

public class TraceImporter extends ActionBase
{
   protected String sourceDirectory = "";
   protected String projectName = "";
   protected String outputDirectory = "";
   protected String traceTablePath = "";
   protected ArrayList<String> fileNames = null;

   protected String gridSizeText = "";
   protected String resultMode = "";
   protected Grid3D_Conversion grid = new Grid3D_Conversion();

   protected Table_Abstract nodeTable = new Table_Memory();
   protected HashMap_Integer sectionIndex = new HashMap_Integer();
   protected int nodeRecordColumn;
   protected int nodeValueColumn;
   protected int nodeFileColumn;
   protected int nodeFlagColumn;
   protected int nodeLatColumn;
   protected int nodeLonColumn;
   protected int nodeX1Column;
   protected int nodeX2Column;
   protected int nodeX3Column;

   protected Table_Abstract linkTable = new Table_Memory();
   protected HashMap_Integer linkIndex = new HashMap_Integer();
   protected int linkIdColumn;
   protected int linkStartColumn;
   protected int linkEndColumn;
   protected int linkFlagColumn;
   protected int linkX1Column;
   protected int linkX2Column;
   protected int linkX3Column;

   protected Table_Abstract fileTable = new Table_Memory();
   protected int fileIdColumn;
   protected int fileNameColumn;
   protected int fileDirColumn;

   protected Table_Abstract traceTable = new Table_Memory();
   protected int traceFlagColumn;
   protected int sampleIndexColumn;
   protected int traceFileColumn;
   protected int traceRecordColumn;
   protected int traceLinkColumn;
   protected int traceGridXColumn;
   protected int traceGridYColumn;
   protected int traceValueColumn;

   protected int recordCount = 0;
   protected TraceTable_Huge hugeTraceTable;

   protected int currentRecord;
   protected double lastX;
   protected double lastY;
   protected int fileCounter = 999;
   protected int sampleCounter = 999;
   protected int nodeCounter = 999;

   private static final String[] stringTable;

   static
   {
      // Decodes the length-prefixed, XOR-masked string table, stored in two parts
      String[] strings = new String[96];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char segmentLength = '\u0005';
      int key = 9;
      boolean secondPart = false;
      int position = -1;
      if (encoded.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
      while (true)
      {
         position++;
         char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
         for (int index = 0; index < chars.length; index++)
         {
            int mask;
            switch (index % 7)
            {
               case 0:
                  mask = 67;
                  break;
               case 1:
                  mask = 68;
                  break;
               case 2:
                  mask = 47;
                  break;
               case 3:
                  mask = 39;
                  break;
               case 4:
                  mask = 27;
                  break;
               case 5:
                  mask = 38;
                  break;
               default:
                  mask = 37;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
         }
         strings[count++] = new String(chars).intern();
         if ((position += segmentLength) < encodedLength)
         {
            segmentLength = encoded.charAt(position);
            continue;
         }
         if (secondPart)
         {
            break;
         }
         encoded = "";
         encodedLength = "".length();
         segmentLength = '\u000b';
         key = 4;
         secondPart = true;
         position = -1;
      }
      stringTable = strings;
   }

   public TraceImporter()
   {
      actionName = stringTable[44];
      actionType = 1024;
   }

   @Override protected void prepare()
   {
   }

   protected boolean createTables()
   {
      try
      {
         fileTable.setName(stringTable[8]);
         fileIdColumn = fileTable.column_append(stringTable[67], DataType.Int);
         fileNameColumn = fileTable.column_append(stringTable[3], DataType.Text);
         fileDirColumn = fileTable.column_append(stringTable[49], DataType.Text);

         traceTable.setName(stringTable[89]);
         traceFlagColumn = traceTable.column_append(stringTable[65], DataType.Int);
         sampleIndexColumn = traceTable.column_append(stringTable[59], DataType.Int);
         traceFileColumn = traceTable.column_append(stringTable[28], DataType.Int);
         traceRecordColumn = traceTable.column_append(stringTable[55], DataType.Int);
         traceLinkColumn = traceTable.column_append(stringTable[6], DataType.Int);
         traceGridXColumn = traceTable.column_append(stringTable[27], DataType.Int);
         traceGridYColumn = traceTable.column_append(stringTable[17], DataType.Int);
         traceValueColumn = traceTable.column_append(stringTable[76], DataType.Float);
         traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, stringTable[74]);
         hugeTraceTable = new TraceTable_Huge(traceTablePath, stringTable[0], traceTable, 8);

         linkTable.setName(stringTable[23]);
         linkIdColumn = linkTable.column_append(stringTable[91], DataType.Int);
         linkStartColumn = linkTable.column_append(stringTable[70], DataType.Int);
         linkEndColumn = linkTable.column_append(stringTable[93], DataType.Int);
         linkFlagColumn = linkTable.column_append(stringTable[19], DataType.Int);
         linkX1Column = linkTable.column_append(stringTable[2], DataType.Double);
         linkX2Column = linkTable.column_append(stringTable[42], DataType.Double);
         linkX3Column = linkTable.column_append(stringTable[54], DataType.Double);

         nodeTable.setName(stringTable[40]);
         nodeRecordColumn = nodeTable.column_append(stringTable[21], DataType.Int);
         nodeValueColumn = nodeTable.column_append(stringTable[56], DataType.Int);
         nodeFileColumn = nodeTable.column_append(stringTable[82], DataType.Int);
         nodeFlagColumn = nodeTable.column_append(stringTable[16], DataType.Int);
         nodeLatColumn = nodeTable.column_append(stringTable[2], DataType.Double);
         nodeLonColumn = nodeTable.column_append(stringTable[42], DataType.Double);
         nodeX1Column = nodeTable.column_append(stringTable[54], DataType.Double);
         nodeX2Column = nodeTable.column_append(stringTable[90], DataType.Double);
         nodeX3Column = nodeTable.column_append(stringTable[18], DataType.Double);
         return true;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         errorMessage = ex.getMessage();
         hasError = true;
         return false;
      }
   }

   protected boolean readResultMode()
   {
      try
      {
         if (parameters.string_exists(stringTable[52]) == false)
         {
            errorMessage = stringTable[33];
            hasError = true;
            return false;
         }
         try
         {
            resultMode = parameters.string_get(stringTable[52]);
            if (resultMode.equalsIgnoreCase(stringTable[29]) == false)
            {
               resultMode = stringTable[84];
            }
            return true;
         }
         catch (Exception ex)
         {
            throw ex;
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         errorMessage = ex.getMessage();
         hasError = true;
         return false;
      }
   }

   protected boolean readGridSize()
   {
      try
      {
         if (parameters.string_exists(stringTable[51]) == false)
         {
            errorMessage = stringTable[66];
            hasError = true;
            return false;
         }
         try
         {
            gridSizeText = parameters.string_get(stringTable[51]);
            if (gridSizeText.equalsIgnoreCase(stringTable[75]) == false)
            {
               gridSizeText = stringTable[53];
            }
         }
         catch (Exception ex)
         {
            throw ex;
         }
         double gridSize = Pecos.gridSize(gridSizeText);
         this.grid.setBinSize(gridSize, gridSize);
         return true;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         errorMessage = ex.getMessage();
         hasError = true;
         return false;
      }
   }

   protected boolean readFileList()
   {
      try
      {
         if (parameters.stringList_exists(stringTable[86]) == false)
         {
            errorMessage = stringTable[24];
            hasError = true;
            return false;
         }
         fileNames = parameters.stringList_get(stringTable[8]);
         if (fileNames.size() >= 1)
         {
            return true;
         }
         else
         {
            errorMessage = stringTable[36];
            hasError = true;
            return false;
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         errorMessage = ex.getMessage();
         hasError = true;
         return false;
      }
   }

   protected boolean readPaths()
   {
      try
      {
         if (parameters.string_exists(stringTable[31]) == false)
         {
            errorMessage = stringTable[26];
            hasError = true;
            return false;
         }
         sourceDirectory = parameters.string_get(stringTable[7]);
         if (Tools_FileSystem.exists_path(sourceDirectory) == false)
         {
            errorMessage = stringTable[22];
            hasError = true;
            return false;
         }
         String existingPath = sourceDirectory + "" + projectName;
         outputDirectory = sourceDirectory + "" + projectName + stringTable[87];
         if (Tools_FileSystem.exists_path(outputDirectory))
         {
            errorMessage = stringTable[57];
            hasError = true;
            return false;
         }
         if (Tools_FileSystem.exists_path(existingPath))
         {
            errorMessage = stringTable[79];
            hasError = true;
            return false;
         }
         return true;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         errorMessage = ex.getMessage();
         hasError = true;
         return false;
      }
   }

   protected boolean readProjectName()
   {
      try
      {
         if (parameters.string_exists(stringTable[48]) == false)
         {
            errorMessage = stringTable[61];
            hasError = true;
            return false;
         }
         projectName = parameters.string_get(stringTable[39]);
         if (projectName.length() > 1)
         {
            return true;
         }
         else
         {
            errorMessage = stringTable[32];
            hasError = true;
            return false;
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         errorMessage = ex.getMessage();
         hasError = true;
         return false;
      }
   }

   @Override public boolean execute(IProgressMonitor monitor)
   {
      try
      {
         SharedApplicationData.singleton().setDatabaseDriver(stringTable[68]);
         if (readGridSize() == false) return false;
         if (readResultMode() == false) return false;
         if (readFileList() == false) return false;
         if (readProjectName() == false) return false;
         if (readPaths() == false) return false;
         String outputPath = projectName + stringTable[5];
         outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(sourceDirectory, outputPath);

         if (createTables() == false) return false;
         this.currentRecord = -999999;
         this.lastX = -999999;
         this.lastY = -999999;
         int fileIndex = 1000;
         for (String fileName : fileNames)
         {
            try
            {
               if (cancelled == false)
               {
                  importFile(fileIndex, fileName, monitor);
                  fileIndex++;
               }
            }
            catch (Exception ex)
            {
               throw ex;
            }
         }
         this.hugeTraceTable.finishedAppending(null);
         this.hugeTraceTable = null;
         monitor.setMessage_Level1(stringTable[34]);
         new TraceTable_Huge_Wrapper(traceTablePath);

         monitor.setMessage_Level1(stringTable[60]);
         String sqlPath = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, stringTable[71]);
         sqlPath = Tools_FileSystem.confirmSubDirectoryExists(sqlPath, stringTable[50]);
         this.fileTable.saveToPath(outputDirectory);

         String databasePath = sqlPath + "" + stringTable[94];
         DatabaseConnection database = JdbcTableUtils.openDefaultStore(false, databasePath);
         long startTime = System.currentTimeMillis();
         database.createTable(nodeTable);
         database.insertTable(nodeTable, 0);
         database.createTable(linkTable);
         database.insertTable(linkTable, 0);
         database.createTable(fileTable);
         database.insertTable(fileTable, 0);
         long endTime = System.currentTimeMillis();
         long duration = endTime - startTime;
         String hold = Long.toString(duration);
         System.out.println(stringTable[62] + hold);

         database.addColumn(stringTable[30], stringTable[88], DataType.Bool);
         database.executeSql(String.format(stringTable[12], stringTable[65]));

         database.addColumn(stringTable[35], stringTable[65], DataType.Bool);
         database.executeSql(String.format(stringTable[80], stringTable[65]));

         database.addColumn(stringTable[40], stringTable[77], DataType.Double);
         database.executeSql(String.format(stringTable[72], stringTable[78], stringTable[47]));

         database.addColumn(stringTable[40], stringTable[95], DataType.Double);
         database.executeSql(String.format(stringTable[85], stringTable[83], stringTable[1]));

         database.addColumn(stringTable[40], stringTable[9], DataType.Double);
         database.executeSql(String.format(stringTable[85], stringTable[13], stringTable[46]));

         database.addColumn(stringTable[23], stringTable[78], DataType.Double);
         database.executeSql(String.format(stringTable[41], stringTable[78], stringTable[54]));

         database.addColumn(stringTable[23], stringTable[83], DataType.Double);
         database.executeSql(String.format(stringTable[11], stringTable[83], stringTable[2]));

         database.addColumn(stringTable[23], stringTable[13], DataType.Double);
         database.executeSql(String.format(stringTable[11], stringTable[13], stringTable[42]));

         String gridFileName = outputDirectory + "" + stringTable[69];
         this.grid.save(gridFileName);

         ParameterTree settings = new ParameterTree();
         Date importDate = new Date();
         String importDateText = importDate.toString();
         settings.string_put(stringTable[25], stringTable[68]);
         settings.string_put(stringTable[10], gridSizeText);
         settings.string_put(stringTable[81], resultMode);
         settings.bool_put(stringTable[43], false);
         settings.bool_put(stringTable[15], true);
         settings.bool_put(stringTable[38], true);
         settings.int_put(stringTable[14], nodeTable.row_count());
         settings.int_put(stringTable[63], linkTable.row_count());
         settings.int_put(stringTable[20], recordCount);
         settings.string_put(stringTable[92], stringTable[58]);
         settings.string_put(stringTable[45], importDateText);
         String settingsFileName = outputDirectory + "" + stringTable[64];
         settings.save(settingsFileName);
         database.close();
         database = null;
         System.gc();
         return true;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         errorMessage = ex.getMessage();
         hasError = true;
         return false;
      }
   }

   protected void importFile(int fileIndex, String fileName, IProgressMonitor monitor)
   {
      try
      {
         if (Tools_FileSystem.exists_file(fileName) == false) return;
         String validFileName = Tools_FileSystem.convertToUnixFileName(fileName);

         File file = new File(validFileName);

         fileCounter++;
         int row = fileTable.row_increment();
         fileTable.putInt(row, fileIdColumn, fileCounter);
         fileTable.putString(row, fileNameColumn, file.getName());
         fileTable.putString(row, fileDirColumn, file.getParent());

         String shotTag = stringTable[73];
         String receiverTag = stringTable[4];

         FileReader fr = new FileReader(fileName);
         BufferedReader reader = new BufferedReader(fr);

         String line = reader.readLine();
         while ((line != null) && (cancelled == false))
         {
            try
            {
               ArrayList<String> tokenList = Tools_Strings.tokenizer(line);
               if ((tokenList.size() >= 7) && (tokenList.get(0).equalsIgnoreCase(shotTag)))
               {
                  nodeCounter++;
                  currentRecord = nodeCounter;

                  int shotRecord = Integer.parseInt(tokenList.get(1));
                  this.lastX = Double.parseDouble(tokenList.get(2));
                  this.lastY = Double.parseDouble(tokenList.get(3));
                  double x1 = Double.parseDouble(tokenList.get(4));
                  double x2 = Double.parseDouble(tokenList.get(5));
                  double x3 = Double.parseDouble(tokenList.get(6));

                  row = nodeTable.row_increment();
                  nodeTable.putInt(row, nodeRecordColumn, nodeCounter);
                  nodeTable.putInt(row, nodeValueColumn, shotRecord);
                  nodeTable.putInt(row, nodeFileColumn, fileIndex);
                  nodeTable.putInt(row, nodeFlagColumn, 1);
                  nodeTable.putDouble(row, nodeLatColumn, this.lastX);
                  nodeTable.putDouble(row, nodeLonColumn, this.lastY);
                  nodeTable.putDouble(row, nodeX1Column, x1);
                  nodeTable.putDouble(row, nodeX2Column, x2);
                  nodeTable.putDouble(row, nodeX3Column, x3);
                  String displayText = String.format(stringTable[37], this.recordCount, this.nodeTable.row_count(), this.linkTable.row_count());
                  monitor.setMessage_Level1(displayText);
               }
               if ((tokenList.size() >= 6) && (tokenList.get(0).equalsIgnoreCase(receiverTag)))
               {
                  int traceRecord = Integer.parseInt(tokenList.get(1));
                  double x1 = Double.parseDouble(tokenList.get(2));
                  double x2 = Double.parseDouble(tokenList.get(3));
                  double x3 = Double.parseDouble(tokenList.get(4));
                  double data1 = Double.parseDouble(tokenList.get(5));

                  if (this.linkIndex.containsKey(traceRecord) == false)
                  {
                     row = linkTable.row_increment();
                     this.linkTable.putInt(row, this.linkIdColumn, traceRecord);
                     this.linkTable.putInt(row, this.linkStartColumn, traceRecord);
                     this.linkTable.putInt(row, this.linkEndColumn, 1);
                     this.linkTable.putInt(row, this.linkFlagColumn, 1);
                     this.linkTable.putDouble(row, this.linkX1Column, x1);
                     this.linkTable.putDouble(row, this.linkX2Column, x2);
                     this.linkTable.putDouble(row, this.linkX3Column, x3);
                     this.linkIndex.put(traceRecord, row);
                  }

                  x1 = 0.5 * (x1 + this.lastX);
                  x2 = 0.5 * (x2 + this.lastY);

                  this.grid.setWorldLocation(x1, x2);
                  int P = this.grid.inlineIndex;
                  int Q = this.grid.crosslineIndex;

                  sampleCounter++;
                  row = traceTable.row_increment();

                  try
                  {
                     this.traceTable.putInt(row, this.traceFlagColumn, 0);
                     this.traceTable.putInt(row, this.sampleIndexColumn, this.sampleCounter);
                     this.traceTable.putInt(row, this.traceFileColumn, fileCounter);
                     this.traceTable.putInt(row, this.traceRecordColumn, this.currentRecord);
                     this.traceTable.putInt(row, this.traceLinkColumn, traceRecord);
                     this.traceTable.putInt(row, this.traceGridXColumn, P);
                     this.traceTable.putInt(row, this.traceGridYColumn, Q);
                     this.traceTable.putFloat(row, this.traceValueColumn, (float) data1);

                     if (this.traceTable.row_count() > 5000)
                     {
                        this.hugeTraceTable.appendTable(this.traceTable);
                        this.traceTable.row_clear(false);
                     }
                  }
                  catch (Exception ex)
                  {
                     throw ex;
                  }
                  recordCount++;
               }
            }
            catch (Exception ex)
            {
               throw ex;
            }
            line = reader.readLine();
         }
         try
         {
            if (traceTable.row_count() > 0)
            {
               this.hugeTraceTable.appendTable(this.traceTable);
               this.traceTable.row_clear(false);
            }
         }
         catch (Exception ex)
         {
            throw ex;
         }
         reader.close();
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
}
