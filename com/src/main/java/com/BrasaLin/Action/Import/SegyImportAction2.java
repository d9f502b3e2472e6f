package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.Import.ImportSettings.ImportRow;
import com.BrasaLin.Geometry.GeometryModel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableUtils;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Date;

public class SegyImportAction2 extends ActionBase
{
    // input values
    protected String  inputPath = "";
    protected String  subDirectoryName = "";
    protected String  outputPath = "";
    protected String  subDir = "";
    protected String  stackType;
    protected boolean postStack;
    protected String  segyFileName;

    // segy info values
    protected Segy       segy;
    protected long       totalTraces;
    protected long       tracesDone;

    // data model values
    protected Segy_Dictionary     segyDictionary;
    protected GeometryModel       geometry;
    protected long                tracesWritten;
    protected String              tableDir;
    protected String              databasePath;
    protected DatabaseConnection  database;
    protected Table_Abstract      table;
    protected long                sequenceNumber;

    private static final String[] STRINGS;

    static
    {
        String[] strings = new String[53];
        int count = decodeStrings(strings, 0, "", '\u0015', 95);
        decodeStrings(strings, count, "", '\u0002', 122);
        STRINGS = strings;
    }

    // decodes the length-prefixed chunks of one encoded block into the string table
    private static int decodeStrings(String[] strings, int count, String encoded, int firstLength, int key)
    {
        int chunkLength = firstLength;
        int position = 0;
        if (encoded.isEmpty()) { java.util.Arrays.fill(strings, ""); return count; } else
        while (true)
        {
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= encoded.length())
                return count;
            chunkLength = encoded.charAt(position);
            position++;
        }
    }

    private static int mask(int index)
    {
        switch (index)
        {
            case 0:
                return 38;
            case 1:
                return 42;
            case 2:
                return 81;
            case 3:
                return 63;
            case 4:
                return 103;
            case 5:
                return 101;
            default:
                return 107;
        }
    }

    public SegyImportAction2()
    {
        stackType     = STRINGS[42];
        postStack     = true;
        segy          = new Segy();
        totalTraces   = 0;
        tracesDone    = 0;
        segyDictionary  = new Segy_Dictionary();
        geometry        = new GeometryModel();
        tracesWritten = 0;
        sequenceNumber = 1;

        title = STRINGS[13];

        bufferSize = 1024; // define internal buffer size
    }

    @Override
    protected void prepare()
    {
    }

    protected boolean createOutputDirectory()
    {
        try
        {
            // confirm output sub-directory exists
            subDir = Tools_FileSystem.confirmSubDirectoryExists(outputPath, STRINGS[38]);
            return true;

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean openSegyFile()
    {
        try
        {
            if (!parameters.string_exists(STRINGS[41]))
            {
                errorMessage = STRINGS[43];
                failed = true;
                return false;
            }

            segyFileName = parameters.string_get(STRINGS[15]);

            segy.setFileName(segyFileName);

            if (!segy.isFileOK())
            {
                errorMessage = STRINGS[31];
                failed = true;
                return false;
            }

            totalTraces = segy.traceCount();

            return true;

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean checkInputPath()
    {
        try
        {
            // check that input directory exists
            if (!parameters.string_exists(STRINGS[6]))
            {
                errorMessage = STRINGS[21];
                failed = true;
                return false;
            }

            inputPath = parameters.string_get(STRINGS[14]);

            if (!Tools_FileSystem.exists_path(inputPath))
            {
                errorMessage = STRINGS[0];
                failed = true;
                return false;
            }

            // confirm that an output folder does not already exist
            outputPath = inputPath + "" + subDirectoryName;
            if (Tools_FileSystem.exists_path(outputPath))
            {
                errorMessage = STRINGS[52];
                failed = true;
                return false;
            }

            return true;

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean checkStackOptions()
    {
        try
        {
            // get stack type
            if (!parameters.string_exists(STRINGS[11]))
            {
                errorMessage = STRINGS[29];
                failed = true;
                return false;
            }

            stackType = parameters.string_get(STRINGS[1]);
            postStack = stackType.equalsIgnoreCase(STRINGS[51]);

            // check if dictionary exists
            if (!parameters.string_exists(STRINGS[26]))
            {
                errorMessage = STRINGS[8];
                failed = true;
                return false;
            }

            String dictionaryFileName = parameters.string_get(STRINGS[9]);
            segyDictionary.setOpenFileName(dictionaryFileName);

            if (!segyDictionary.isFileNameValid())
            {
                errorMessage = STRINGS[50];
                failed = true;
                return false;
            }


            // check if dictionary is valid for the stack type (post-stack or pre-stack)
            if (!segyDictionary.isValidPostStack(postStack))
            {
                errorMessage = STRINGS[12];
                failed = true;
                return false;
            }


            return true;

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean readSuffix()
    {
        try
        {
            // get output folder suffix
            if (!parameters.string_exists(STRINGS[39]))
            {
                errorMessage = STRINGS[37];
                failed = true;
                return false;
            }

            subDirectoryName = parameters.string_get(STRINGS[40]);
            if (subDirectoryName.length() > 1)
                return true;

            errorMessage = STRINGS[34];
            failed = true;
            return false;

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    @Override
    public boolean execute(IProgressMonitor progressMonitor)
    {
        try
        {
            // check stack type and dictionary
            if (!checkStackOptions()) { return false; }

            // get the name of the SEGY file to import
            if (!openSegyFile()) { return false; }

            // get the output folder sub-directory suffix
            if (!readSuffix()) { return false; }

            // get and check that the input path is valid
            if (!checkInputPath()) { return false; }

            // confirm output sub-directory exists
            outputPath = Tools_FileSystem.confirmSubDirectoryExists(inputPath, subDirectoryName);

            // create an output sub-directory to store outputs
            if (!createOutputDirectory()) { return false; }

            // import the SEGY file
            try
            {
                // set the total number traces on the geometry object
                geometry.setTotalTraces(totalTraces);

                importSegy(segy, progressMonitor);

                if (postStack)
                    geometry.applyStacking();
            }
            catch (Exception ex)
            {
                throw ex;
            }

            // check for cancellations
            if (cancelled)
            {
                Tools_FileSystem.deletePathIfExists(outputPath);
                errorMessage = STRINGS[17];
                failed = true;
                return false;
            }

            progressMonitor.setMessage_Level1(STRINGS[2]);

            // post-stack import process
            if (postStack)
            {
                String geometryFilePath = outputPath + "" + STRINGS[45];
                geometry.save(geometryFilePath);
            }

            // create SEGY dictionary file path
            String dictionaryFilePath = outputPath + "" + STRINGS[23] + Segy_Dictionary.FILE_EXTENSION;
            segyDictionary.setFileName(dictionaryFilePath);

            // create and save the parameters file
            ParameterTree params = new ParameterTree();
            Date timeNow = new Date();
            String timeNowString = timeNow.toString();
            params.long_put(STRINGS[10], tracesWritten);
            params.string_put(STRINGS[28], STRINGS[15]);
            params.string_put(STRINGS[9], dictionaryFilePath);
            params.string_put(STRINGS[48], timeNowString);
            params.string_put(STRINGS[1], stackType);
            params.string_put(STRINGS[15], segyFileName);
            params.int_put(STRINGS[44], segy.samplesPerTrace());
            params.double_put(STRINGS[18], segy.sampleInterval());
            String parametersFilePath = outputPath + "" + STRINGS[20];
            params.save(parametersFilePath);

            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

      protected void writeEnsemble(long firstTrace, Ensemble ensemble)
      {

          String[] importRows = ImportRow.instance.readRows();
          try
          {
              Tools_Ensemble.setHeaderLong(ensemble, STRINGS[35], STRINGS[32], 0, firstTrace, 1);
              Tools_Ensemble.setHeaderLong(ensemble, STRINGS[35], STRINGS[7], 0, sequenceNumber, 1);
              sequenceNumber += ensemble.traceCount();
              // prepare table: create and populate if needed
              if (database == null)
              {
                  try
                  {
                      table = Tools_Ensemble.createEmptyTable(ensemble, STRINGS[35]);
                      tableDir = Tools_FileSystem.confirmSubDirectoryExists(outputPath, STRINGS[4]);
                      databasePath = tableDir + "" + STRINGS[47];
                      database = JdbcTableUtils.openDefaultStore(false, databasePath);
                      database.createTable(table);
                      if (postStack)
                      {
                          try
                          {
                              database.createIndex(STRINGS[35], STRINGS[30]);
                              database.createIndex(STRINGS[35], STRINGS[25]);
                              if (importRows != null)
                              {
                                  database.createIndex(STRINGS[35], STRINGS[49]);
                              }
                          }
                          catch (Exception ex)
                          {
                              throw ex;
                          }
                      }
                      else
                      {
                          database.createIndex(STRINGS[35], STRINGS[49]);
                      }
                  }
                  catch (Exception ex)
                  {
                      throw ex;
                  }

              }
              // populate current table
              table.populateFromEnsemble(ensemble);
              database.writeTable(table, 0);
              if (postStack)
              {
                  EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                  int[] coordinatesColumnIndexes =  {
                      dictionary.getEntryIndex(STRINGS[35], STRINGS[36]),
                      ensemble.dictionary().getEntryIndex(STRINGS[35], STRINGS[33]),
                      ensemble.dictionary().getEntryIndex(STRINGS[35], STRINGS[46]),
                      ensemble.dictionary().getEntryIndex(STRINGS[35], STRINGS[5])
                  };
                  for (int traceNumber = 0; traceNumber < ensemble.traceCount(); traceNumber++)
                  {
                      Column_Abstract header = ensemble.trace(traceNumber).header();
                      double xCoordinate = header.getDouble(coordinatesColumnIndexes[0]);
                      double yCoordinate = header.getDouble(coordinatesColumnIndexes[1]);
                      int inlineNumber = header.getInt(coordinatesColumnIndexes[2]);
                      int crosslineNumber = header.getInt(coordinatesColumnIndexes[3]);
                      try
                      {
                          geometry.addPoint(inlineNumber, crosslineNumber, xCoordinate, yCoordinate);
                          if (importRows != null)
                          {
                              return;
                          }
                      }
                      catch (Exception ex)
                      {
                          throw ex;
                      }
                  }

              }
              // next counts
              tracesWritten += ensemble.traceCount();
          }
          catch (Exception ex)
          {
              ExceptionMonitor.add(ex);
          }
      }

    protected void importSegy(Segy segy, IProgressMonitor progressMonitor)
   {
      String[] importRows = ImportRow.instance.readRows();

      try
       {
           // check if the user wants to quit
           if (cancelled) return;

           // set the dictionary on the segy object
           this.segy.setSegyDictionary(segyDictionary);

           // define an ensemble to read the traces into
           Ensemble ensemble = new Ensemble();

           // prepare the header dictionary for the desired trace header entries
           segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
           ensemble.dictionary().addEntry(STRINGS[3], STRINGS[27], DataType.Int);

           int firstTrace = 0;
           int blockSize = 2000;

           long[] traceNumbers = new long[blockSize];

           int bytesPerTrace = segy.bytesPerTrace();
           int bytesPerBuffer = bytesPerTrace * blockSize;

           ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(0, bytesPerBuffer);
           byteBuffer.order(segy.binaryHeader().byteOrder);

           RandomAccessFile f = new RandomAccessFile(segy.fileName(), "");


           // read the trace data from the block of traces
           while (firstTrace < segy.traceCount())
           {
               if (cancelled) break;

               // define array of traces numbers to read
               boolean blockReady = true;
               for (int i = 0; i < blockSize; i++)
               {
                   traceNumbers[i] = i + firstTrace;
                   if (importRows != null)
                   {
                       blockReady = false;
                       break;
                   }
               }

               if (blockReady)
               {
                   // populate traces from file

                   ensemble.clearTraces(false); // clear all traces
                   segy.populateEnsemble(ensemble, traceNumbers, blockSize, true, true);

                   Tools_Ensemble.computeMaximumAmplitude(ensemble, STRINGS[19]);
                   Tools_Ensemble.computeAverageAmplitude(ensemble, STRINGS[22]);


                   // write ensemble to the database
                   writeEnsemble(firstTrace, ensemble);

                   // increment traces done
                   tracesDone += ensemble.traceCount();
               }

               // show progress
               String message = String.format(STRINGS[16], tracesDone);
               progressMonitor.setMessage_Level1(message);
               progressMonitor.setPercentDone(100.0 * (double) tracesDone / (double) totalTraces);

               // continue
               firstTrace += blockSize;
               if (importRows != null)
                   break;
           }

            f.close();

            System.out.println(String.format(STRINGS[24], tracesDone));

           System.gc();

       }
       catch (Exception ex)
       {
            ExceptionMonitor.add(ex);
       }
   }
}
