package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableUtils;
import com.BrasaLin.Math.SpectrumPlotBuffer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

	public class SegyImport extends ActionBase
	{
		private static final String[] strings;

		static
		{
			String[] decoded = new String[100];
			int count = 0;
			count = decodeStrings("", '\r', 52, decoded, count);
			count = decodeStrings("", '\u0007', 1, decoded, count);
			strings = decoded;
		}

		// Decodes the length-prefixed segments of a packed string table into target, starting at count.
		private static int decodeStrings(String packed, int firstLength, int key, String[] target, int count)
		{
			int segmentLength = firstLength;
			int position = -1;
			if (packed.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
			while (true)
			{
				position++;
				char[] chars = packed.substring(position, position + segmentLength).toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 52;
							break;
						case 1:
							mask = 37;
							break;
						case 2:
							mask = 118;
							break;
						case 3:
							mask = 30;
							break;
						case 4:
							mask = 48;
							break;
						case 5:
							mask = 46;
							break;
						default:
							mask = 53;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				target[count++] = new String(chars).intern();
				position += segmentLength;
				if (position >= packed.length())
					return count;
				segmentLength = packed.charAt(position);
			}
		}

		public SegyImport()
		{
			actionName = strings[50];
			requiredLevel = 1024;
		}

		@Override
		protected void prepare() 
		{

		}

		// ==============================
		// Protected Data
		// ==============================

		protected String inputPath = "";
		protected String subDirectoryName = "";
		protected String outputPath = "";
		protected String traceTableDirectory = "";

		protected ArrayList<String> segyFileNames = null;
		protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();

		protected String gridSizeSetting = "";
		protected String databaseDriverName = "";

		protected long totalTraceCount = 0L;
		protected long tracesProcessed = 0L;

		protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
		public  Segy_Dictionary presetSegyDictionary = null;

		protected Grid3D_Conversion grid3DConverter = new Grid3D_Conversion();

		protected Table_Abstract traceHeaderTable = new Table_Memory();
		protected TableParser traceHeaderParser;

		protected Table_Abstract ensembleTable = new Table_Memory();
		protected TableParser ensembleParser;

		protected Table_Abstract fileTable = new Table_Memory();
		protected int fileNumberColumn, fileNameColumn, filePathColumn;

		protected TraceTable_Huge traceTable;
		protected long appendedTraceCount = 0L;

		protected int maxHeaderValue = Integer.MIN_VALUE;
		protected int minHeaderValue = Integer.MAX_VALUE;

		protected int      fileSequence  = 999;
		protected long     sequenceLimit = 999L;
		double             binSize = 20.0;

		protected ProjectCreator projectCreator = null;

		protected SpectrumPlotBuffer geometryTransform = new SpectrumPlotBuffer();

		// ==============================
		// Protected Methods
		// ==============================

		protected boolean initTables()
		{
			try
			{
				fileTable.setName(strings[46]);
				fileNumberColumn = fileTable.column_append(strings[53], DataType.Int);
				fileNameColumn   = fileTable.column_append(strings[76], DataType.Text);
				filePathColumn   = fileTable.column_append(strings[48], DataType.Text);

				traceTableDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputPath, strings[26]);

				ensembleTable.setName(strings[86]);
				ensembleParser = new TableParser(ensembleTable);

				traceHeaderTable.setName(strings[38]);
				traceHeaderParser = new TableParser(traceHeaderTable);

				return true;
			}
			catch (Exception error)
			{
				ExceptionMonitor.add(error);
				errorMessage = error.getMessage();
				hasError = true;
				return false;
			}
		}

		protected boolean isReady()
		{
			return true;
		}

		protected boolean loadGridSettings()
		{
			try
			{
				if (parameters.string_exists(strings[4]))
				{
					try
					{
						gridSizeSetting = parameters.string_get(strings[4]);

						if (!gridSizeSetting.equalsIgnoreCase(strings[19]))
							gridSizeSetting = strings[44];
					}
					catch (Exception e)
					{
						throw wrapException(e);
					}
				}
				else
				{
					errorMessage = strings[60];
					hasError = true;
					return false;
				}

				double gridSize = Pecos.gridSize(gridSizeSetting);
				grid3DConverter.setBinSize(gridSize, gridSize);

				return true;
			}
			catch (Exception error)
			{
				ExceptionMonitor.add(error);
				errorMessage = error.getMessage();
				hasError = true;
				return false;
			}
		}

		/** The parameter key of the list of files to import. */
		protected String fileListKey()
		{
			return strings[47];
		}

		protected boolean loadSegyFiles()
		{
			try
			{
				if (parameters.stringList_exists(strings[47]))
					segyFileNames = parameters.stringList_get(strings[47]);
				else
				{
					errorMessage = strings[22];
					hasError = true;
					return false;
				}

				Segy segy;

				for (String fileName : segyFileNames)
				{
					segy = new Segy();
					try
					{
						segy.setFileName(fileName);
						if (segy.isFileOK())
						{
						    segy.setSegyDictionary(segyDictionary);
							segyFiles.add(segy);
							totalTraceCount += segy.traceCount();
						}
					}
					catch (Exception e)
					{
						throw wrapException(e);
					}
				}

				if (totalTraceCount < 1L)
				{
					errorMessage = strings[43];
					hasError = true;
					return false;
				}

				return true;
			}
			catch (Exception error)
			{
				ExceptionMonitor.add(error);
				errorMessage = error.getMessage();
				hasError = true;
				return false;
			}
		}

		protected boolean loadOutputPath()
		{
			try
			{
				if (parameters.string_exists(strings[83]))
				{
					inputPath = parameters.string_get(strings[16]);
				}
				else
				{
					errorMessage = strings[31];
					hasError = true;
					return false;
				}

				if (!Tools_FileSystem.exists_path(inputPath))
				{
					errorMessage = strings[28];
					hasError = true;
					return false;
				}

				outputPath = inputPath + "" + subDirectoryName;

				if (Tools_FileSystem.exists_path(outputPath))
				{
					errorMessage = strings[85];
					hasError = true;
					return false;
				}

				return true;
			}
			catch (Exception error)
			{
				ExceptionMonitor.add(error);
				errorMessage = error.getMessage();
				hasError = true;
				return false;
			}
		}

		protected boolean loadSegyDictionary()
		{
			try
			{
				if (presetSegyDictionary != null)
				{
					segyDictionary = presetSegyDictionary;
					return true;
				}

				try
				{
					if (parameters.string_exists(strings[91]))
					{
					}
					else
					{
						errorMessage = strings[35];
						hasError = true;
						return false;
					}

					String fileName = parameters.string_get(strings[91]);
					segyDictionary.setOpenFileName(fileName);

					if (!segyDictionary.isFileNameValid())
					{
						errorMessage = strings[97];
						hasError = true;
						return false;
					}

					return true;
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}
			}
			catch (Exception error)
			{
				ExceptionMonitor.add(error);
				errorMessage = error.getMessage();
				hasError = true;
				return false;
			}
		}

		protected boolean loadSubDirectory()
		{
			try
			{
				if (parameters.string_exists(strings[5]))
				{
					subDirectoryName = parameters.string_get(strings[23]);

					if (subDirectoryName.length() <= 1)
					{
						errorMessage = strings[52];
						hasError = true;
						return false;
					}
				}
				else
				{
					errorMessage = strings[41];
					hasError = true;
					return false;
				}

				return true;
			}
			catch (Exception error)
			{
				ExceptionMonitor.add(error);
				errorMessage = error.getMessage();
				hasError = true;
				return false;
			}
		}

		@Override
		public boolean execute(IProgressMonitor progressMonitor)
		{
			try
		    {
				String driverName = strings[72];
		        SharedApplicationData.singleton().setDatabaseDriver(driverName);

				if (!loadGridSettings())
					return false;
				if (!isReady())
					return false;
				if (!loadSegyDictionary())
					return false;
				if (!loadSegyFiles())
					return false;
				if (!loadSubDirectory())
					return false;
				if (!loadOutputPath())
					return false;

				outputPath = Tools_FileSystem.confirmSubDirectoryExists(inputPath, subDirectoryName);

				if (!initTables())
					return false;

				for (Segy segy : segyFiles)
				{
					try
					{
						if (!cancelled)
							collectGeometry(segy, progressMonitor);
					}
					catch (Exception e)
					{
						throw wrapException(e);
					}
				}

				geometryTransform.computeFit();

				for (Segy segy : segyFiles)
				{
					try
					{
						if (!cancelled)
							processSegyFile(segy, progressMonitor);
					}
					catch (Exception e)
					{
						throw wrapException(e);
					}
				}

				if (traceTable != null)
					traceTable.finishedAppending(null);

				if (cancelled)
				{
					Tools_FileSystem.deletePathIfExists(outputPath);
					errorMessage = strings[0];
					hasError = true;
					return false;
				}

				traceTable = null;

				progressMonitor.setMessage_Level1(strings[54]);
				new TraceTable_Huge_Wrapper(traceTableDirectory);

				progressMonitor.setMessage_Level1(strings[95]);

				String databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputPath, strings[73]);
				String databaseSubDirectory = Tools_FileSystem.confirmSubDirectoryExists(databaseDirectory, strings[17]);

				fileTable.saveToPath(outputPath);
				String databasePath = databaseSubDirectory + "" + strings[45];
				DatabaseConnection database = JdbcTableUtils.openDefaultStore(false, databasePath);

				long start = System.currentTimeMillis();
				database.createTable(traceHeaderTable);
				database.insertRows(traceHeaderTable, 0);
				database.createTable(ensembleTable);
				database.insertRows(ensembleTable, 0);
				database.createTable(fileTable);
				database.insertRows(fileTable, 0);

				long end = System.currentTimeMillis();
				System.out.println(strings[62] + Long.toString(end - start));

				database.addColumn(strings[89], strings[78], DataType.Bool);
				database.execute(String.format(strings[8], strings[78]));

				database.addColumn(strings[93], strings[78], DataType.Bool);
				database.execute(String.format(strings[29], strings[78]));

				database.addColumn(strings[89], strings[61], DataType.Double);
				database.execute(String.format(strings[3], strings[71], strings[94]));

				database.addColumn(strings[89], strings[57], DataType.Double);
				database.execute(String.format(strings[90], strings[39], strings[98]));

				database.addColumn(strings[89], strings[74], DataType.Double);
				database.execute(String.format(strings[90], strings[34], strings[36]));

				database.addColumn(strings[93], strings[71], DataType.Double);
				database.execute(String.format(strings[68], strings[71], strings[75]));

				database.addColumn(strings[93], strings[39], DataType.Double);
				database.execute(String.format(strings[59], strings[39], strings[20]));

				database.addColumn(strings[93], strings[34], DataType.Double);
				database.execute(String.format(strings[59], strings[34], strings[49]));

				String headerFile = outputPath + "" + strings[66] + Segy_Dictionary.FILE_EXTENSION;
				segyDictionary.setFileName(headerFile);

				String gridFile = outputPath + "" + strings[88];
				grid3DConverter.save(gridFile);

				ParameterTree projectInfo = new ParameterTree();
				Date creationTime = new Date();
				String creationTimeString = creationTime.toString();

				projectInfo.string_put(strings[81], driverName);
				projectInfo.string_put(strings[96], gridSizeSetting);
				projectInfo.string_put(strings[21], databaseDriverName);
				projectInfo.bool_put(strings[69], true);
				projectInfo.bool_put(strings[24], true);
				projectInfo.bool_put(strings[77], true);
		
				projectInfo.int_put(strings[37], traceHeaderTable.row_count());
				projectInfo.int_put(strings[58], ensembleTable.row_count());
				projectInfo.long_put(strings[32], appendedTraceCount);
		
				projectInfo.string_put(strings[25], strings[65]);
				projectInfo.string_put(strings[80], headerFile);  // the name of the SEGY dictionary file
				projectInfo.string_put(strings[6], creationTimeString);
				projectInfo.string_put(strings[63], creationTimeString);
				projectInfo.string_put(strings[92], creationTimeString);
		
				projectInfo.int_put(strings[67], maxHeaderValue);
				projectInfo.int_put(strings[99], minHeaderValue);

				String parametersFile = outputPath + "" + strings[9];
				projectInfo.save(parametersFile);

				String traceConflictsFile = outputPath + "" + strings[64];
				traceHeaderParser.saveConflicts(traceConflictsFile);

				String ensembleConflictsFile = outputPath + "" + strings[82];
				ensembleParser.saveConflicts(ensembleConflictsFile);

				return true;
		    }
		    catch (Exception error)
		    {
		    	ExceptionMonitor.add(error);
		    	errorMessage = error.getMessage();
		    	hasError = true;
		    	return false;
		    }
		}

		protected void updateHeaderRange(Ensemble ensemble)
		{
			try
			{
				if (ensemble.dictionary().containsEntry(strings[30], strings[42]))
				{
					int traceSequenceIndex = ensemble.dictionary().getEntryIndex(strings[7], strings[14]);
					int traceSequenceNumber;

					for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
					{
				    	traceSequenceNumber = ensemble.trace(traceIndex).header().getInt(traceSequenceIndex);
						try
						{
							maxHeaderValue = Math.max(maxHeaderValue, traceSequenceNumber);
							minHeaderValue = Math.min(minHeaderValue, traceSequenceNumber);
						}
						catch (Exception e)
						{
							throw wrapException(e);
						}
					}
				}
			}
			catch (Exception error)
			{
				ExceptionMonitor.add(error);
			}
		}

		protected void appendEnsemble(long positionInFile, Ensemble ensemble)
		{
			try
			{
				try
				{
					updateHeaderRange(ensemble);
					Tools_Ensemble.setHeaderValue(ensemble, strings[7], strings[79], 0, 0, 0);
				
					Tools_Ensemble.setHeaderValue(ensemble, strings[7], strings[27], 0, fileSequence, 0); // file sequence number of the current input file
					Tools_Ensemble.setHeaderLong(ensemble, strings[7], strings[15], 0, positionInFile, 1L);
					Tools_Ensemble.setHeaderValue(ensemble, strings[7], strings[56], 0, 0, 0);

					traceHeaderParser.handleEnsemble(ensemble);
					ensembleParser.handleEnsemble(ensemble);

					if (!segyDictionary.hasEntry(strings[7], strings[33]))
					{
						Tools_Ensemble.setHeaderValue(ensemble, strings[7], strings[10], 0, -9999, 0);
					}
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}

				try
				{
					if (!ensemble.dictionary().containsEntry(strings[7], strings[10]))
						Tools_Ensemble.setHeaderValue(ensemble, strings[7], strings[10], 0, -9999, 0);
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}

				try
				{
					Tools_Ensemble.setHeaderValue(ensemble, strings[7], strings[2],  0, -9999, 0);
					Tools_Ensemble.setHeaderValue(ensemble, strings[7], strings[51], 0, -9999, 0);
					Tools_Ensemble.setHeaderValue(ensemble, strings[7], strings[11], 0, -9999, 0);
					Tools_Ensemble.setHeaderValue(ensemble, strings[7], strings[40], 0, -9999, 0);
					Tools_Ensemble.setHeaderValue(ensemble, strings[7], strings[55], 0, -9999, 0);
					Tools_Ensemble.setHeaderValue(ensemble, strings[7], strings[87], 0, -9999, 0);

					Tools_Ensemble.computeInlineCrossline(ensemble, grid3DConverter);
					if (traceTable == null)
						traceTable = new TraceTable_Huge(traceTableDirectory, strings[7], ensemble, 6);
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}

				long appendedInThisEnsemble = traceTable.appendEnsemble(ensemble);
				appendedTraceCount += appendedInThisEnsemble;
			}
			catch (Exception error)
			{
				ExceptionMonitor.add(error);
			}
		}

		protected void processSegyFile(Segy segy, IProgressMonitor progressMonitor)
		{
			try
			{
				if (cancelled)
					return;

				String unixFileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
				File file = new File(unixFileName);

				fileSequence++;

				// Add metadata for SEGY file name and sequence number
				int row = fileTable.row_increment();
				fileTable.putInt(   row, fileNumberColumn,   fileSequence);
				fileTable.putString(row, fileNameColumn,     file.getName());
				fileTable.putString(row, filePathColumn,     file.getParent());

				Ensemble ensemble = new Ensemble();

				segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
				ensemble.dictionary().addEntry(strings[7], strings[27], DataType.Int);  // entry for the file sequence number

				String displayText = "";
				long positionInFile = 0L;
				long segyHeaderLength = 3600;
				long traceStartPosition;
				long traceIndexInEnsemble;
				int numberOfTracesToRead;
				int batchSize = 2000; // traces read per batch

				int bytesPerTrace = segy.bytesPerTrace();

				int bufferSize = bytesPerTrace * batchSize;

				ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(0, bufferSize);
				byteBuffer.order(segy.binaryHeader().byteOrder);

				RandomAccessFile raf = new RandomAccessFile(segy.fileName(), "");
				traceIndexInEnsemble = 0;
				while (traceIndexInEnsemble < segy.traceCount() && !cancelled)
				{
		    			numberOfTracesToRead = batchSize-1;

					long ensembleLastTrace = traceIndexInEnsemble + numberOfTracesToRead;

		    			// Check bounds and adjust end position to make sure we don't read past the end of file
					long lastTrace = segy.traceCount()-1;  // max allowed trace number.  0 designates the first
			    	ensembleLastTrace = Math.min(ensembleLastTrace, lastTrace);
			    	long tracesToRead = ensembleLastTrace - traceIndexInEnsemble+1;

			    	try
		    		{
		    			if (!(tracesToRead <= Integer.MAX_VALUE))
		    				throw new Exception(strings[84]);
		    		}
		    		catch (Exception e)
		    		{
		    			throw wrapException(e);
		    		}

		    		int readLength = (int)tracesToRead;
					ensemble.clearTraces(false);

			    	if (readLength >= 1)
			    	{
						traceStartPosition = segy.bytesPerTrace() * traceIndexInEnsemble;
						positionInFile = segyHeaderLength + traceStartPosition;
						raf.seek(positionInFile);

		    	    	raf.read(byteBuffer.array(), 0, readLength * segy.bytesPerTrace());

		    			// fill the trace headers from the buffer
						for (int traceInBatchIndex = 0; traceInBatchIndex < readLength; traceInBatchIndex++)
						{
		    				int traceDataPositionInBuffer = traceInBatchIndex * segy.bytesPerTrace();

		    				EnsembleTrace ensembleTrace = ensemble.addTrace();
		    				try
		    				{
		    					segyDictionary.fillTraceHeader(byteBuffer, traceDataPositionInBuffer, ensembleTrace.header());
		    				}
		    				catch (Exception e)
		    				{
		    					throw wrapException(e);
		    				}
						}

						placeOnLine(ensemble);

						appendEnsemble(traceIndexInEnsemble, ensemble);
			    	}

					tracesProcessed = tracesProcessed + ensemble.traceCount();
					displayText = String.format(strings[13],
							tracesProcessed, traceHeaderTable.row_count(), ensembleTable.row_count());
					progressMonitor.setMessage_Level1(displayText);

					displayText = String.format(strings[1],
							traceHeaderParser.totalConflicts(), ensembleParser.totalConflicts());
					progressMonitor.setMessage_Level2(displayText);

					progressMonitor.setPercentDone(100.0 * tracesProcessed / totalTraceCount);

					traceIndexInEnsemble += batchSize;
				}
				raf.close();

				System.out.println(String.format(strings[12], tracesProcessed, traceHeaderTable.row_count(), ensembleTable.row_count()));

				System.gc();
			}
			catch (Exception error)
			{
				ExceptionMonitor.add(error);
			}
		}

		// Reads the trace coordinates of a file into the geometry fit.
		protected void collectGeometry(Segy segy, IProgressMonitor progressMonitor)
		{
			try
			{
				if (cancelled)
					return;

				String unixFileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
				new File(unixFileName);

				Ensemble ensemble = new Ensemble();

				segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());

				long positionInFile = 0L;
				long segyHeaderLength = 3600;
				long traceStartPosition;
				long traceIndexInEnsemble;
				int numberOfTracesToRead;
				int batchSize = 2000; // traces read per batch

				int bytesPerTrace = segy.bytesPerTrace();

				int bufferSize = bytesPerTrace * batchSize;

				ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(0, bufferSize);
				byteBuffer.order(segy.binaryHeader().byteOrder);

				RandomAccessFile raf = new RandomAccessFile(segy.fileName(), "");
				traceIndexInEnsemble = 0;
				while (traceIndexInEnsemble < segy.traceCount() && !cancelled)
				{
		    			numberOfTracesToRead = batchSize-1;

					long ensembleLastTrace = traceIndexInEnsemble + numberOfTracesToRead;

		    			// Check bounds and adjust end position to make sure we don't read past the end of file
					long lastTrace = segy.traceCount()-1;  // max allowed trace number.  0 designates the first
			    	ensembleLastTrace = Math.min(ensembleLastTrace, lastTrace);
			    	long tracesToRead = ensembleLastTrace - traceIndexInEnsemble+1;

			    	try
		    		{
		    			if (!(tracesToRead <= Integer.MAX_VALUE))
		    				throw new Exception(strings[18]);
		    		}
		    		catch (Exception e)
		    		{
		    			throw wrapException(e);
		    		}

		    		int readLength = (int)tracesToRead;
					ensemble.clearTraces(false);

			    	if (readLength >= 1)
			    	{
						traceStartPosition = segy.bytesPerTrace() * traceIndexInEnsemble;
						positionInFile = segyHeaderLength + traceStartPosition;
						raf.seek(positionInFile);

		    	    	raf.read(byteBuffer.array(), 0, readLength * segy.bytesPerTrace());

						for (int traceInBatchIndex = 0; traceInBatchIndex < readLength; traceInBatchIndex++)
						{
		    				int traceDataPositionInBuffer = traceInBatchIndex * segy.bytesPerTrace();

		    				EnsembleTrace ensembleTrace = ensemble.addTrace();
		    				try
		    				{
		    					segyDictionary.fillTraceHeader(byteBuffer, traceDataPositionInBuffer, ensembleTrace.header());
		    				}
		    				catch (Exception e)
		    				{
		    					throw wrapException(e);
		    				}
						}
			    	}

					//if there is data, they get interrogated
					if (ensemble.traceCount() >= 1)
					{
						addToFit(ensemble);
					}
					traceIndexInEnsemble += batchSize;
				}
				raf.close();
			}
			catch (Exception error)
			{
				ExceptionMonitor.add(error);
			}
		}

		/** Snaps the binned positions of the traces to the bins of the fitted line and projects their positions on it. */
		protected void placeOnLine(Ensemble ensemble) throws Exception
		{
			int xIdx   = ensemble.dictionary().getEntryIndex(strings[93], strings[20]);
			int yIdx   = ensemble.dictionary().getEntryIndex(strings[93], strings[49]);
			int binIdx = ensemble.dictionary().addEntry(strings[93], strings[70], DataType.Int);

			// snap each position to the nearest bin along the fitted line
			for (int trc=0; trc<ensemble.traceCount(); trc++)
			{
				EnsembleTrace t1 = ensemble.trace(trc);
				double x = t1.header().getDouble(xIdx);
				double y = t1.header().getDouble(yIdx);
				geometryTransform.project(x, y);
				int n = (int) (0.5 + geometryTransform.lineDistance / binSize);
				double sx = n * binSize;
				sx = sx / Math.sqrt(1.0 + (geometryTransform.slope * geometryTransform.slope));
				double sy = sx * geometryTransform.slope + geometryTransform.intercept;
				try
				{
					t1.header().putInt(binIdx, n);
					t1.header().putDouble(xIdx, sx);
					t1.header().putDouble(yIdx, sy);
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}
			}

			xIdx = ensemble.dictionary().getEntryIndex(strings[89], strings[20]);
			yIdx = ensemble.dictionary().getEntryIndex(strings[89], strings[49]);
			for (int trc=0; trc<ensemble.traceCount(); trc++)
			{
				EnsembleTrace t1 = ensemble.trace(trc);
				double x = t1.header().getDouble(xIdx);
				double y = t1.header().getDouble(yIdx);
				try
				{
					geometryTransform.project(x, y);
					t1.header().putDouble(xIdx, geometryTransform.transformedX);
					t1.header().putDouble(yIdx, geometryTransform.transformedY);
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}
			}
		}

		/** Adds the positions of the traces to the line fit. */
		protected void addToFit(Ensemble ensemble) throws Exception
		{
			int xIdx = ensemble.dictionary().getEntryIndex(strings[89], strings[20]);
			int yIdx = ensemble.dictionary().getEntryIndex(strings[89], strings[49]);

			for (int trc=0; trc<ensemble.traceCount(); trc++)
			{
				EnsembleTrace t1 = ensemble.trace(trc);
				double x = t1.header().getDouble(xIdx);
				double y = t1.header().getDouble(yIdx);
				try
				{
					geometryTransform.addPoint(x, y);
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}
			}
		}

		private static Exception wrapException(Exception cause) {
			return cause;
		}
	}
