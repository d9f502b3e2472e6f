package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

/**
 * automates the process of collecting segy files and their headers into a single tracetable.
 * reads a segy dictionary to parse segy trace headers and map values to PECOS equivalents.
 */
public class SegyImport2 extends com.BrasaLin.Action.ActionBase {
   //configuration
   protected String inputPath = "";        //input folder containing segy files.
   protected String subName = "";          //folder name for output tracetable in main folder
   protected String outputPath = "";       //output folder
   protected String tracePath = "";        //output tracetable folder

   //inputs
   protected ArrayList<String> fileNames = null;     //array of segy file names
   protected ArrayList<Segy> segyFiles = new ArrayList<>(); //array of segy file headers from folder
   protected long totalTraces = 0;                               //total of all trace count
   protected long tracesDone = 0;                                //total number of traces imported so far

   protected Segy_Dictionary segyDictionary = new Segy_Dictionary(); //dictionary for segy headers
   protected boolean ensembleOrdered = true;

   //outputs
   protected Table_Abstract headerTable = new Table_Memory();        //trace header table
   protected com.BrasaLin.Geometry.GeometryProcessor geometry;    //generates geometry

   protected Table_Abstract fileTable = new Table_Memory();
   protected int fileIdColumn;
   protected int fileNameColumn;
   protected int filePathColumn;

   protected TraceTable_Huge traceTable;
   protected long appendedTraces = 0;


   protected int fileCounter = 999;                                 //id of the last file added
   protected long ensembleLimit =  999;
   protected double binSize = 25.0;                                 //offset bin size
   protected ArrayList<Bin> offsetBins = new ArrayList<>();         //bins for each by offset size
   protected ArrayList<Bin> sampleBins = new ArrayList<>();         //bins for each by sample interval

   public SegyImport2()
      {
      super();

      actionName = decodedStrings[59];

      actionFlags = 1024;
      }


   @Override
   protected void prepare()
      {
      }

   /*
   initOutputTables
   initializes pecos trace table and related dataframes.
    */
   protected boolean initOutputTables()
      {
      // init output PECOS tracetable
      try
         {
         fileTable.setName(decodedStrings[45]);
         fileIdColumn = fileTable.column_append(decodedStrings[12], DataType.Int);
         fileNameColumn = fileTable.column_append(decodedStrings[8], DataType.Text);
         filePathColumn = fileTable.column_append(decodedStrings[27], DataType.Text);

         tracePath = Tools_FileSystem.confirmSubDirectoryExists(outputPath, decodedStrings[22]);

         //init header table
         headerTable.setName(decodedStrings[29]);
         geometry = new com.BrasaLin.Geometry.GeometryProcessor(headerTable, ensembleOrdered);
         geometry.enabled = true;

         return true;
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         errorMessage = e.getMessage();
         hasError = true;
         return false;
         }
      }
   /*
   loadFileList
   loads a list of segy files to process.
   initializes segy file readers to collect trace counts
   and compute tracetable size.
    */
   protected boolean loadFileList()
      {
      boolean isFile;
      try
         {
         // get file list from parameters
         if (!parameters.stringList_exists(decodedStrings[48]))
            {
            errorMessage = decodedStrings[34];
            hasError = true;
            return false;
            }
         this.fileNames = parameters.stringList_get(decodedStrings[48]);

         // load list of segy files
         for (String fileName : fileNames)
            {
            Segy segyFile = new Segy();
            segyFile.setFileName(fileName);
            isFile = segyFile.isFileOK();
            if (isFile)
               {
               segyFile.setSegyDictionary(segyDictionary);
               segyFiles.add(segyFile);
               totalTraces += segyFile.traceCount();
               }
            }
         if (totalTraces < 1)
            {
            errorMessage = decodedStrings[30];
            hasError = true;
            return false;
            }
         return true;
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         errorMessage = e.getMessage();
         hasError = true;
         return false;
         }
      }

   /*
   check that the input path exists and the output path does not already exist
    */
   protected boolean checkInputPath()
      {
      boolean pathExists;
      try
         {
         // Make sure trace table doesn't already exist at same path
         if (parameters.string_exists(decodedStrings[57]))
            inputPath = parameters.string_get(decodedStrings[25]);
         else
            {
            errorMessage = decodedStrings[42];
            hasError = true;
            return false;
            }

         pathExists = Tools_FileSystem.exists_path( inputPath);
         if (!pathExists)
            {
            errorMessage = decodedStrings[16];
            hasError = true;
            return false;
            }

         outputPath = inputPath + "" + subName;
         pathExists = Tools_FileSystem.exists_path(outputPath);
         if (pathExists)
            {
            errorMessage = decodedStrings[21];
            hasError = true;
            return false;
            }

         return true;
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         errorMessage = e.getMessage();
         hasError = true;
         return false;
         }
      }


   /*
   validateDictionary
   loads and validates a segy dictionary
    */
   protected boolean validateDictionary()
      {
      try
         {
         // open segy dictionary
         ensembleOrdered = parameters.bool_get(decodedStrings[56], true);

         if (!parameters.string_exists(decodedStrings[37]))
            {
            errorMessage = decodedStrings[49];
            hasError = true;
            return false;
            }

         String dictionaryName = parameters.string_get(decodedStrings[11]);
         segyDictionary.setOpenFileName(dictionaryName);
         if (!segyDictionary.isFileNameValid())
            {
            errorMessage = decodedStrings[36];
            hasError = true;
            return false;
            }

         // dictionary lookups
         if (!segyDictionary.hasEntry(decodedStrings[31], decodedStrings[26]))
            {
            errorMessage = decodedStrings[38];
            hasError = true;
            return false;
            }

         if (ensembleOrdered)
            {
            if (!segyDictionary.hasEntry(decodedStrings[50], decodedStrings[50]))
               {
               errorMessage = decodedStrings[5];
               hasError = true;
               return false;
               }
            }
         else
            {
            if (!segyDictionary.hasEntry(decodedStrings[50], decodedStrings[28]))
               {
               errorMessage = decodedStrings[33];
               hasError = true;
               return false;
               }
            if (!segyDictionary.hasEntry(decodedStrings[50], decodedStrings[4]))
               {
               errorMessage = decodedStrings[44];
               hasError = true;
               return false;
               }
            }

         if (!segyDictionary.hasEntry(decodedStrings[50], decodedStrings[51]))
            {
            errorMessage = decodedStrings[61];
            hasError = true;
            return false;
            }

         if (!segyDictionary.hasEntry(decodedStrings[50], decodedStrings[54]))
            {
            errorMessage = decodedStrings[15];
            hasError = true;
            return false;
            }

         return true;
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         errorMessage = e.getMessage();
         hasError = true;
         return false;
         }
      }

   /*
   readSuffix - get subName
    */
   protected boolean readSuffix()
      {
      try
         {
         // get the name suffix
         if (parameters.string_exists(decodedStrings[2]))
            subName = parameters.string_get(decodedStrings[43]);
         else
            {
            errorMessage = decodedStrings[40];
            hasError = true;
            return false;
            }

         if (subName.length() <= 1)
            {
            errorMessage = decodedStrings[24];
            hasError = true;
            return false;
            }
         return true;
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         errorMessage = e.getMessage();
         hasError = true;
         return false;
         }
      }

   @Override
   public boolean execute(IProgressMonitor progressMonitor)
      {
      try
         {
         // init and load data to process
         if (!this.validateDictionary()) return false;
         if (!this.loadFileList()) return false;
         if (!this.readSuffix()) return false;
         if (!this.checkInputPath()) return false;
         outputPath = Tools_FileSystem.confirmSubDirectoryExists(inputPath, subName);

         if (!this.initOutputTables()) return false;

         // process
         for (Segy segyFile : segyFiles)
            {
            if (!this.cancelled) this.importSegyFile(segyFile, progressMonitor);
            }
         traceTable.finishedAppending(null);

         // check for cancellation
         if (this.cancelled)
            {
            Tools_FileSystem.deletePathIfExists(outputPath);
            errorMessage = decodedStrings[58];
            hasError = true;
            return false;
            }

         traceTable = null; //release the trace table

         progressMonitor.setMessage_Level1(decodedStrings[0]);
         new TraceTable_Huge_Wrapper(tracePath);

         progressMonitor.setMessage_Level1(decodedStrings[6]);

         headerTable.saveToPath( outputPath );
         fileTable.saveToPath(outputPath);

         //load header and file tables into a database
         String dbName = outputPath + "" + decodedStrings[13];
         com.BrasaLin.JDBC.DatabaseConnection store = com.BrasaLin.JDBC.JdbcTableUtils.openDefaultStore(false, dbName);
         long t1 = System.currentTimeMillis();
         store.createTable(headerTable);
         store.insertRows(headerTable, 0);
         store.createTable(fileTable);
         store.insertRows(fileTable, 0);
         long t2 = System.currentTimeMillis();
         System.out.println(decodedStrings[19] + Long.toString((t2 - t1)));


         String segyDictName = outputPath + "" + decodedStrings[14] + Segy_Dictionary.FILE_EXTENSION;
         segyDictionary.setFileName( segyDictName );
         //save parameters
         ParameterTree paramTree = new ParameterTree();
         Date d = new Date();
         String dateTime = d.toString();
         paramTree.bool_put(decodedStrings[3], ensembleOrdered);
         paramTree.int_put(decodedStrings[20], headerTable.row_count());
         paramTree.long_put(decodedStrings[32], appendedTraces);
         paramTree.string_put(decodedStrings[53] , decodedStrings[55]);
         paramTree.string_put(decodedStrings[11], segyDictName);

         paramTree.string_put(decodedStrings[23], dateTime);
         String headerParamName = outputPath + "" + decodedStrings[35];
         paramTree.save(headerParamName);

         String binParaName = outputPath + "" + decodedStrings[9];
         //save offsetBins
         writeBins(offsetBins, decodedStrings[1]);
         writeBins(sampleBins, decodedStrings[10]);

         return true;
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         errorMessage = e.getMessage();
         hasError = true;
         return false;
         }
      }

   protected void writeBins(ArrayList<Bin> binList, String name){
       try
         {
         String binFileString = outputPath + "" + name;
         BufferedWriter writer = new BufferedWriter(new FileWriter(binFileString));
         //write number of bins
         writer.write(Integer.toString(binList.size()));
         writer.write(decodedStrings[52]);
         writer.write(Double.toString(binSize));
         writer.newLine();
         for (Bin bin : binList)
            {
            double mean = bin.sum / bin.count;
            //write bin value and number of values in the bin
            writer.write(Double.toString(mean));
            writer.write(decodedStrings[7]);
            writer.write(Double.toString(bin.count));
            writer.newLine();
            }
         writer.close();
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
   }

   protected void accumulateBins(Ensemble ensemble)
      {
      try
         {
         double dt, baseValue, sampleInterval, x;
         int index;
         double offset;

         Tools_Ensemble.findFirstValidSample( ensemble);

         //info about fileIndex location in header
         EnsembleHeaderDictionary ensembleHeaderDictionary = ensemble.dictionary();

         int fileIndexIndex = ensembleHeaderDictionary.getEntryIndex(decodedStrings[31], decodedStrings[17]);
         int offsetIndex = ensemble.dictionary().getEntryIndex(decodedStrings[31], decodedStrings[47]);
         int validIndex = ensemble.dictionary().getEntryIndex(decodedStrings[31], decodedStrings[46]);

         int i;
         Bin bin;
         for (i = 0; i < ensemble.traceCount(); i++)
            {
            EnsembleTrace trace = ensemble.trace(i);
            FloatArrayWrapper data = trace.data();

            int fileIndex = trace.header().getInt(fileIndexIndex);

            // compute fileIndex time here
            baseValue = data.getFirstSampleCoord_WithShifts();
            sampleInterval = data.getSampleInterval();
            dt = baseValue + (sampleInterval*fileIndex);

            offset = trace.header().getDouble(offsetIndex);

            int t = trace.header().getInt(validIndex);
            if (!(t == 1 && fileIndex > 0 && offset >= 0 && dt >= 0)) continue;

            x = offset;
            index = (int) (x / binSize);
            while (index >= offsetBins.size()) offsetBins.add(new Bin());
            while (index >= sampleBins.size()) sampleBins.add(new Bin());
            bin = sampleBins.get(index);
            Bin bin1 = offsetBins.get(index);
            bin.count++;
            bin.sum += dt;

            bin1.count++;
            bin1.sum = bin1.sum + x;

            }
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }

   /**
    * Adds file indexing headers to the ensemble, updates geometry and bins
    * and appends the ensemble to the trace table.
    */
   protected void processEnsemble(long startTrace, Ensemble ensemble)
      {
      try
         {
         Tools_Ensemble.setHeaderValue(ensemble, decodedStrings[60], decodedStrings[18], 0, fileCounter, 0);
         Tools_Ensemble.setHeaderLong(ensemble, decodedStrings[31], decodedStrings[39], 0, startTrace, 1L);

         // Generate geometry info
         geometry.process(ensemble);

         // populate in memory bins
         accumulateBins(ensemble);

         // append ensemble to tracetable
         if (traceTable == null)
            {
            traceTable = new TraceTable_Huge(tracePath, decodedStrings[31], ensemble, 8);
            }
         int traceCount = traceTable.appendEnsemble(ensemble);
         appendedTraces += traceCount;
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }

   protected class Bin
      {
      public double count = 1.0e-40,sumSquares = 0,sum = 0,stdDev = 0;
      }


   /**
    * importSegyFile
    * imports the traces of one segy file into the trace table in blocks.
    */
   protected void importSegyFile(Segy segyFile, IProgressMonitor progressMonitor)
      {
      try
         {
         // exit if canceled
         if (cancelled) return;

         // add file to the file table
         String fileName = Tools_FileSystem.convertToUnixFileName(segyFile.fileName());
         File file = new File(fileName);
         fileCounter++;
         int tableRow = fileTable.row_increment();
         fileTable.putInt(tableRow, fileIdColumn, fileCounter);
         fileTable.putString(tableRow, fileNameColumn, file.getName());
         fileTable.putString(tableRow, filePathColumn, file.getParent());

         Ensemble ensemble = new Ensemble();

         int traceBlock = 2000;            // read traces at a time
         long[] traceRanges = new long[traceBlock];
         segyFile.setSegyDictionary(segyDictionary);
         for (long fileTrace = 0; fileTrace < segyFile.traceCount(); fileTrace += traceBlock)
            {
            // exit if canceled
            if (this.cancelled)
               {
               break;
               }

            //read the next block of segyFile trace headers
            for (int trace = 0; trace < traceBlock; trace++) traceRanges[trace] = fileTrace + trace;

            ensemble.clearTraces( false);
            segyFile.populateEnsemble( ensemble, traceRanges, traceBlock, true, true);

            // write block to tracetable database
            if (ensemble.traceCount() > 0) this.processEnsemble(fileTrace, ensemble);

            //display progress
            tracesDone += ensemble.traceCount();
            String message = String.format(decodedStrings[41], tracesDone, headerTable.row_count());
            progressMonitor.setMessage_Level1(message);
            progressMonitor.setPercentDone(100.0 * tracesDone / totalTraces);
            }

         System.gc();
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }


   ////////////////////////////////////////////////////////////////////////////////////////////////////////////
   // decoded strings
   ////////////////////////////////////////////////////////////////////////////////////////////////////////////
   private static final String[] decodedStrings;
   static
      {
      // strings are stored xor-encoded in chunks and decoded once when the class loads
      String[] strings = new String[62];
      int count = 0;
      String encoded = "";
      int encodedLength = ""
            .length();
      char chunkLength = '\u001c';
      int position = -1;
      if (encoded.isEmpty()) { java.util.Arrays.fill(strings, ""); decodedStrings = strings; } else
      outer:
      while (true)
         {
         int key = 112;
         position++;
         String chunk = encoded.substring(position, position + chunkLength);
         int phase = -1;
         while (true)
            {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            while (true)
               {
               if (charCount <= index)
                  {
                  String decoded = new String(chars).intern();
                  switch (phase)
                     {
                     case 0:
                        strings[count++] = decoded;
                        if ((position += chunkLength) < encodedLength)
                           {
                           chunkLength = encoded.charAt(position);
                           break;
                           }
                        decodedStrings = strings;
                        break outer;
                     default:
                        strings[count++] = decoded;
                        if ((position += chunkLength) < encodedLength)
                           {
                           chunkLength = encoded.charAt(position);
                           continue outer;
                           }
                        encoded = "";
                        encodedLength = ""
                              .length();
                        chunkLength = '\u0005';
                        position = -1;
                        break;
                     }
                  key = 56;
                  position++;
                  chunk = encoded.substring(position, position + chunkLength);
                  phase = 0;
                  break;
                  }
               int mask;
               switch (index % 7)
                  {
                  case 0:
                     mask = 35;
                     break;
                  case 1:
                     mask = 114;
                     break;
                  case 2:
                     mask = 84;
                     break;
                  case 3:
                     mask = 37;
                     break;
                  case 4:
                     mask = 94;
                     break;
                  case 5:
                     mask = 38;
                     break;
                  default:
                     mask = 88;
                     break;
                  }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
               }
            }
         }
      }
   }
