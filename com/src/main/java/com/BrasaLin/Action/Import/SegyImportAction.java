/*
 * Imports a list of SEG-Y files into an open refraction project. execute first checks the
 * input-path parameter, then loadSegyFiles builds the Segy list, and then openTables opens the
 * project's file, file-list, shot, receiver and trace tables. Each file is then streamed through
 * importSegyFile in batches of 2000 traces: an RmsWorker processes each batch,
 * prepareAndAppendEnsemble stamps headers, feeds the shot and receiver parsers and appends the
 * batch to the trace table, and in append mode it also writes a resampled byte-per-sample copy to
 * a separate file. Counters, column indices and compression sizes live in fields shared by these
 * methods, so setupCompression must run before writeCompressedTraces. After the last file, execute
 * cleans null values, saves tables and statistics, and opens a selection dialog.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.JDBC.Connection;
import com.BrasaLin.Math.ParameterFit;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Refraction.RefractionSelectionDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class SegyImportAction extends ActionBase {
	/**
	 * Read from the project parameters in execute. When true, importSegyFile adds no row to
	 * fileTable, trace numbers are offset by baseTraceCount, header [71] gets 1000 instead of the
	 * sequence number, and a compressed copy of every appended batch is written.
	 */
	public boolean appendMode = false;

	// Main variables
	protected Table_Abstract shotTable;
	protected Table_Abstract receiverTable;
	protected TableParser shotParser;
	protected TableParser receiverParser;
	protected TraceTable_Huge_Wrapper traceTableWrapper;
	protected TraceTable_Huge traceTable;
	protected String sourceName;
	protected ArrayList<String> fileNames;
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
	protected Table_Abstract fileTable;
	protected Table_Abstract fileListTable;

	/**
	 * Column indices into fileTable, resolved by openTables. They stay -1 until then, and
	 * openTables fails if any of the three is still negative after lookup.
	 */
	protected int indexColumn = -1;
	protected int nameColumn = -1;
	protected int pathColumn = -1;

	/**
	 * Column indices into fileListTable. openTables does not check them for a negative result the
	 * way it checks the fileTable columns.
	 */
	protected int listNameColumn = -1;
	protected int listPathColumn = -1;

	/**
	 * Set in openTables to 999 plus the fileTable row count, and raised by one at the start of
	 * every importSegyFile call before it is used. With 5 existing rows, the first imported file
	 * gets 1005 and the next gets 1006.
	 */
	protected int nextSequence;

	// Import Progress
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	/**
	 * Taken from the project in openTables; prepareAndAppendEnsemble passes it to
	 * computeInlineCrossline for every batch.
	 */
	protected Grid3D_Conversion gridConversion;
	/**
	 * Sum of traceCount over the accepted files, computed in loadSegyFiles. It is the denominator
	 * of the progress percentage, and loadSegyFiles fails when it is below 1.
	 */
	protected long totalTraceCount = 0;
	/**
	 * Counts traces as returned by the RmsWorker, whether or not their batch was appended. It
	 * drives the progress messages.
	 */
	protected long tracesProcessed = 0;
	/**
	 * Sum of the counts returned by traceTable.appendEnsemble. saveStatistics adds it to the trace
	 * total stored in the project parameters.
	 */
	protected long tracesAppended = 0;
	/**
	 * The bounds start at the opposite extremes so that the first value seen replaces both.
	 * openTables may overwrite them with values stored by an earlier import, so the range keeps
	 * growing across imports.
	 */
	protected int maxHeaderValue = Integer.MIN_VALUE;
	protected int minHeaderValue = Integer.MAX_VALUE;

	// Compression Parameters
	protected float[] sampleBuffer;
	/**
	 * Holds one resampled trace of paddedSamples values, allocated in setupCompression and filled
	 * by the interpolator for each trace in writeCompressedTraces.
	 */
	protected float[] interpolatedData;
	protected int sampleCount;
	protected float inputInterval;
	protected int samplesPerTrace;
	protected float outputInterval;
	protected float duration;
	protected int windowSize;
	protected int paddedSamples;
	/**
	 * Number of samples that share one float scale factor in the compressed layout;
	 * setupCompression rounds paddedSamples down to a multiple of this value.
	 */
	protected int groupSize = 10;
	protected int groupCount;
	/**
	 * bytesPerGroup is 4 scale bytes plus groupSize sample bytes. bytesPerTrace adds a leading
	 * 4-byte float to groupCount groups, so with groupSize 10 and 100 groups a trace takes 4 + 14
	 * * 100 = 1404 bytes.
	 */
	protected int bytesPerGroup;
	protected int bytesPerTrace;

	// Numbering
	protected long baseTraceCount;

	// Processors
	protected RmsWorker amplitudeWorker = new RmsWorker();
	/**
	 * Reused for every trace. prepareInput must be called with the trace samples before each
	 * interpolate call.
	 */
	protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

	/**
	 * Filled once by the static initializer. Every parameter key, column name, file name and
	 * message in the class is looked up in it by index.
	 */
	private static final String[] stringTable;

	/**
	 * Sets the ActionBase flags: input is required, a progress display is used, the action runs
	 * synchronously, and canCancel is off, although the cancelled flag is still checked throughout
	 * the import.
	 */
	public SegyImportAction() {
		requiresInput = true;
		title = stringTable[55];

		canCancel = false;
		bufferSize = 512;
		hasProgress = true;
		runAsync = false;
	}

	/**
	 * The steps run in a fixed order. checkInputPath gives segyDictionary its file name before
	 * loadSegyFiles attaches that dictionary to each Segy. baseTraceCount is read from the trace
	 * table before openTables seeks it to the end. Saving happens only after every file has been
	 * imported.
	 */
	@Override
	public boolean execute(IProgressMonitor progress) {
		try {
			if (!checkInputPath()) {
				return false;
			}

			if (!loadSegyFiles()) {
				return false;
			}

			try {
				// A missing append key defaults to false, which means a fresh import.
				appendMode = RefractionHelper.getInstance().getParameters().bool_get(stringTable[57], false);
				if (appendMode) {
					// In append mode, numbering of the new traces starts after the rows the
					// project trace table already holds.
					baseTraceCount = RefractionHelper.getInstance().getTraceData().traceTable().rowCount();
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			RefractionHelper refractionHelper = RefractionHelper.getInstance();
			sourceName = refractionHelper.sourceName;

			if (!openTables()) {
				return false;
			}

			// importSegyFile catches and logs its own exceptions, so a file that fails does not
			// stop the files after it.
			for (Segy segyFile : segyFiles) {
				try {
					if (!cancelled) {
						importSegyFile(segyFile, progress);
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
			}

			// The appender is finished, the helper finalised and the indexers rebuilt even after a
			// cancel, so that traces already written are closed out before the method returns.
			traceTable.finishedAppending(null);
			RefractionHelper.getInstance().finish();
			RefractionHelper.getInstance().getTraceTableWrapper().recreateIndexers();
			// After a cancel, none of the tables or statistics below are saved.
			if (cancelled) {
				errorMessage = stringTable[0];
				failed = true;
				return false;
			}

			fileTable.saveToPath(RefractionHelper.getInstance().projectPath());
			fileListTable.saveToPath(RefractionHelper.getInstance().projectPath());
			// Null replacement runs before saveTables, so the database receives the replaced
			// values as well.
			replaceNullValues(shotTable);
			replaceNullValues(receiverTable);
			saveTables();
			saveStatistics();

			// The project is unlocked before it is saved. A ParameterFit is built from the
			// helper's first, second, min and max values only when the helper reports a pending
			// save.
			RefractionHelper.getInstance().setLocked(false);
			refractionHelper.save();
			ParameterFit fit;
			if (refractionHelper.hasPendingSave()) {
				refractionHelper.prepare();
				fit = new ParameterFit();
				fit.setFirst(refractionHelper.firstValue);
				fit.setSecond(refractionHelper.secondValue);
				fit.setRange(refractionHelper.minValue, refractionHelper.maxValue);
				refractionHelper.apply(fit);
			}

			new RefractionSelectionDialog(false, true);
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Opens every table the import writes to, resolves their column indices and restores the
	 * stored header range. Returns false, with errorMessage and failed set, on the first error.
	 */
	protected boolean openTables() {
		try {
			String name;
			String folderPath;
			String fullName;
			String tableName;
			try {
				name = "";
				folderPath = RefractionHelper.getInstance().projectPath() + name;
				name = stringTable[7];
				fileTable = Table_Memory.readTable(folderPath, name);
				if (fileTable == null) {
					throw new Exception(stringTable[21]);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			try {
				// Numbering continues from the file table's current size; see nextSequence for a
				// worked value.
				nextSequence = 999 + fileTable.row_count();
				name = stringTable[49];
				indexColumn = fileTable.column_indexOfColumn(name);
				name = stringTable[13];
				nameColumn = fileTable.column_indexOfColumn(name);
				name = stringTable[22];
				pathColumn = fileTable.column_indexOfColumn(name);
				// All three fileTable columns are needed by importSegyFile, so a missing one stops
				// the import here.
				if (indexColumn < 0 || nameColumn < 0 || pathColumn < 0) {
					name = stringTable[34];
					throw new Exception(name);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			name = stringTable[3];
			fullName = "";
			tableName = RefractionHelper.getInstance().projectPath() + fullName + name;

			// This check only requires the file to exist; the file is not read here.
			try {
				if (!Tools_FileSystem.exists_file(tableName)) {
					String stringList_put = stringTable[44];
					throw new Exception(stringList_put);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			name = stringTable[77];
			fullName = "";
			// Read from folderPath, the project path set in the first block.
			fileListTable = Table_Memory.readTable(folderPath, name);
			name = stringTable[78];
			listNameColumn = fileListTable.column_indexOfColumn(name);
			name = stringTable[42];
			listPathColumn = fileListTable.column_indexOfColumn(name);
			shotTable = RefractionHelper.getInstance().shotTable();
			receiverTable = RefractionHelper.getInstance().receiverTable();
			shotParser = new TableParser(shotTable, false);
			receiverParser = new TableParser(receiverTable, false);
			fullName = "";
			name = stringTable[15];
			tableName = RefractionHelper.getInstance().projectPath() + fullName + name;
			ParameterTree parameterTree = new ParameterTree();
			parameterTree.read(tableName);
			String comment = stringTable[19];
			// The current extreme values are passed as defaults, so a key that is missing leaves
			// the bound at its starting extreme.
			maxHeaderValue = parameterTree.int_get(comment, maxHeaderValue);
			comment = stringTable[69];
			minHeaderValue = parameterTree.int_get(comment, minHeaderValue);
			gridConversion = RefractionHelper.getInstance().getGridConversion();
			String separator = "";
			String traceFileName = stringTable[40];
			String relativeName = separator + traceFileName;
			fullName = relativeName;
			tableName = RefractionHelper.getInstance().projectPath() + fullName;
			fullName = stringTable[51];
			// The appender is created and the table positioned at its end before any ensemble is
			// appended, so new traces follow the existing rows.
			traceTable = new TraceTable_Huge(tableName, fullName);
			traceTable.createAppender();
			traceTable.seekToEnd();
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Builds segyFiles from the file-name list parameter and sums their trace counts. Returns
	 * false when the parameter is absent, the list is empty, no file is usable, or the usable
	 * files hold no traces at all.
	 */
	protected boolean loadSegyFiles() {
		try {
			String stringList_put;
			if (!parameters.stringList_exists(stringTable[47])) {
				stringList_put = stringTable[81];
				errorMessage = stringList_put;
				failed = true;
				return false;
			}

			fileNames = parameters.stringList_get(stringTable[47]);
			// Cleared so that a repeated call does not duplicate entries; totalTraceCount is only
			// added to here, never reset.
			segyFiles.clear();
			if (fileNames.size() < 1) {
				stringList_put = stringTable[87];
				errorMessage = stringList_put;
				failed = true;
				return false;
			}

			// For each name, the last path segment is compared, ignoring case, against every name
			// in the project's file-list table. A match, or a file whose isFileOK returns false,
			// is skipped, so the same file is not imported twice.
			for (String fileName : fileNames) {
				try {
					boolean flag = false;
					String lastSEG = fileName.substring(fileName.lastIndexOf("") + 1, fileName.length());

					if (lastSEG.length() < 1) {
						lastSEG = fileName.substring(0, fileName.length() - 1);
						lastSEG = lastSEG.substring(fileName.lastIndexOf(""), lastSEG.length());
					}

					String folderPath = RefractionHelper.getInstance().projectPath() + "";
					String tableName = stringTable[12];
					// The list table is read again for every input file, so names recorded during
					// earlier imports are all visible here.
					Table_Abstract segyFileList = Table_Memory.readTable(folderPath, tableName);
					String stringList_insert = stringTable[78];
					int nameColumn = segyFileList.column_indexOfColumn(stringList_insert);
					// The loop keeps going after a match; the flag only records that some row
					// matched.
					for (int i = 0; i < segyFileList.row_count(); ++i) {
						stringList_insert = segyFileList.getString(i, nameColumn);
						if (stringList_insert.equalsIgnoreCase(lastSEG)) {
							flag = true;
						}
					}

					Segy segyFile = new Segy();
					segyFile.setFileName(fileName);

					if (!segyFile.isFileOK() || flag) {
						continue;
					}

					segyFile.setSegyDictionary(segyDictionary);
					segyFiles.add(segyFile);
					// Every accepted file shares the single segyDictionary, whose file name and
					// layout checkInputPath validated.
					totalTraceCount += segyFile.traceCount();
				} catch (Exception e) {
					throw wrapException(e);
				}
			}

			if (segyFiles.size() < 1) {
				stringList_put = stringTable[67];
				errorMessage = stringList_put;
				failed = true;
				return false;
			}

			if (totalTraceCount < 1L) {
				stringList_put = stringTable[61];
				errorMessage = stringList_put;
				failed = true;
				return false;
			}

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Requires a string parameter, passes the named file to segyDictionary, and fails unless the
	 * dictionary accepts both the file name and the pre-stack layout. Every failure sets
	 * errorMessage and failed.
	 */
	protected boolean checkInputPath() {
		try {
			if (!parameters.string_exists(stringTable[45])) {
				errorMessage = stringTable[24];
				failed = true;
				return false;
			}

			String fileName = parameters.string_get(stringTable[36]);
			segyDictionary.setOpenFileName(fileName);
			if (!segyDictionary.isFileNameValid()) {
				String stringList_put = stringTable[56];
				errorMessage = stringList_put;
				failed = true;
				return false;
			}

			if (!segyDictionary.isValidPreStack()) {
				String stringList_put = stringTable[74];
				errorMessage = stringList_put;
				failed = true;
				return false;
			}

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Records the file in the project tables, then reads its traces in batches of 2000 and passes
	 * each batch on for appending. Exceptions are logged here and not rethrown, so execute moves
	 * on to the next file.
	 */
	protected void importSegyFile(Segy segyFile, IProgressMonitor progress) {
		try {
			if (cancelled) {
				return;
			}

			String fileName = Tools_FileSystem.convertToUnixFileName(segyFile.fileName());
			File file = new File(fileName);
			// Raised once per file in both modes, so the sequence number advances even when append
			// mode adds no fileTable row.
			++nextSequence;

			if (!appendMode) {
				int row = fileTable.row_increment();
				fileTable.putInt(row, indexColumn, nextSequence);
				fileTable.putString(row, nameColumn, file.getName());
				fileTable.putString(row, pathColumn, file.getParent());
			}
			// Every imported file gets a file-list row in both modes, which is what loadSegyFiles
			// checks on a later run to skip files already imported.
			int row = fileListTable.row_increment();
			fileListTable.putString(row, listNameColumn, file.getName());
			fileListTable.putString(row, listPathColumn, file.getParent());
			segyFile.setSegyDictionary(segyDictionary);
			Ensemble ensemble = new Ensemble();
			long appendedTraceCount = 0;
			int batchSize = 2000;
			long[] indexList = new long[batchSize];

			// Batches start at 0, 2000, 4000 and so on. For a 4500-trace file the last batch
			// starts at 4000 and indexList holds 4000 to 5999, of which 500 are below the trace
			// count.
			for (int i = 0; i < segyFile.traceCount(); i += batchSize) {
				if (this.cancelled) {
					break;
				}

				int tracesRemaining = 0;
				for (int j = 0; j < indexList.length; j++) {
					indexList[j] = j + i;
					if (indexList[j] < segyFile.traceCount()) {
						++tracesRemaining;
					}
				}

				// The same Ensemble object is reused, so it is cleared before each batch is
				// populated.
				ensemble.clearTraces(false);
				segyFile.populateEnsemble(ensemble, indexList, indexList.length, true, appendMode);
				amplitudeWorker.performWork(ensemble);
				// From here on the worker's first output replaces the ensemble, so every count and
				// append below uses the processed traces.
				ensemble = amplitudeWorker.output(0);
				// A batch is appended only when it holds more than one trace. A single-trace batch
				// is still added to the counters below.
				if (ensemble.traceCount() > 1) {
					prepareAndAppendEnsemble(i, ensemble);
				}

				tracesProcessed += ensemble.traceCount();
				appendedTraceCount += ensemble.traceCount();
				String message = String.format(stringTable[64], new Object[] { tracesProcessed, Integer.valueOf(shotTable.row_count()), Integer.valueOf(receiverTable.row_count()) });
				progress.setMessage_Level1(message);
				message = String.format(stringTable[35], Integer.valueOf(shotParser.totalConflicts()), Integer.valueOf(receiverParser.totalConflicts()));
				progress.setMessage_Level2(message);
				// Percent of all files' traces, for example 2000 of 4500 gives about 44.4.
				double percent = 100.0D * tracesProcessed / totalTraceCount;
				progress.setPercentDone(percent);
			}

			// Moves the append-mode numbering base past this file's traces, so the next file's
			// trace numbers continue from there.
			if (appendMode) {
				baseTraceCount += appendedTraceCount;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * traceNumber is the batch start index inside the current file. Headers are stamped in a fixed
	 * order: the range update, then the sequence and trace numbers, then the parsers, then the
	 * fixed -9999 fields, then inline/crossline, the append and, in append mode, compression.
	 */
	protected void prepareAndAppendEnsemble(long traceNumber, Ensemble ensemble) {
		try {
			String stringList_put;
			String stringList_delete;
			try {
				updateHeaderRange(ensemble);

				stringList_put = stringTable[84];
				stringList_delete = stringTable[85];
				// Header [85] is set to 0 in every batch. Header [71] then gets 1000 in append
				// mode and the file's nextSequence value otherwise.
				Tools_Ensemble.setHeaderValue(ensemble, stringList_put, stringList_delete, 0, 0, 0);
				if (appendMode) {
					stringList_put = stringTable[84];
					stringList_delete = stringTable[71];
					Tools_Ensemble.setHeaderValue(ensemble, stringList_put, stringList_delete, 0, 1000, 0);
				} else {
					stringList_put = stringTable[84];
					stringList_delete = stringTable[71];
					Tools_Ensemble.setHeaderValue(ensemble, stringList_put, stringList_delete, 0, nextSequence, 0);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			try {
				if (appendMode) {
					// Numbering continues from the existing traces, for example a base of 10000
					// and a batch start of 2000 gives 12000. The final argument 1 is passed with
					// it, and append mode writes header [11] while a fresh import writes header
					// [18].
					long appendedTraceCount = baseTraceCount + traceNumber;
					stringList_put = stringTable[84];
					stringList_delete = stringTable[11];
					Tools_Ensemble.setHeaderLong(ensemble, stringList_put, stringList_delete, 0, appendedTraceCount, 1L);
				} else {
					stringList_put = stringTable[84];
					stringList_delete = stringTable[18];
					Tools_Ensemble.setHeaderLong(ensemble, stringList_put, stringList_delete, 0, traceNumber, 1L);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			try {
				stringList_put = stringTable[84];
				stringList_delete = stringTable[60];
				Tools_Ensemble.setHeaderValue(ensemble, stringList_put, stringList_delete, 0, 0, 0);
				// The parsers run after the numbering headers are set, so those values are in the
				// ensemble they read.
				shotParser.handleEnsemble(ensemble);
				receiverParser.handleEnsemble(ensemble);

				stringList_put = stringTable[84];
				stringList_delete = stringTable[54];
				// Header [62] is set to -9999 when the shared dictionary lacks entry [54]. The
				// next block also sets it whenever the ensemble's own dictionary lacks the entry.
				if (!segyDictionary.hasEntry(stringList_put, stringList_delete)) {
					stringList_put = stringTable[84];
					stringList_delete = stringTable[62];
					Tools_Ensemble.setHeaderFloat(ensemble, stringList_put, stringList_delete, -9999.0F);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			try {
				stringList_put = stringTable[84];
				stringList_delete = stringTable[62];
				if (!ensemble.dictionary().containsEntry(stringList_put, stringList_delete)) {
					stringList_put = stringTable[84];
					stringList_delete = stringTable[62];
					Tools_Ensemble.setHeaderFloat(ensemble, stringList_put, stringList_delete, -9999.0F);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			// These six headers are set to -9999 in every batch, whatever the input file held.
			stringList_put = stringTable[84];
			stringList_delete = stringTable[48];
			Tools_Ensemble.setHeaderFloat(ensemble, stringList_put, stringList_delete, -9999.0F);
			stringList_put = stringTable[84];
			stringList_delete = stringTable[32];
			Tools_Ensemble.setHeaderFloat(ensemble, stringList_put, stringList_delete, -9999.0F);
			stringList_put = stringTable[84];
			stringList_delete = stringTable[75];
			Tools_Ensemble.setHeaderFloat(ensemble, stringList_put, stringList_delete, -9999.0F);
			stringList_put = stringTable[84];
			stringList_delete = stringTable[8];
			Tools_Ensemble.setHeaderFloat(ensemble, stringList_put, stringList_delete, -9999.0F);
			stringList_put = stringTable[84];
			stringList_delete = stringTable[25];
			Tools_Ensemble.setHeaderFloat(ensemble, stringList_put, stringList_delete, -9999.0F);
			stringList_put = stringTable[84];
			stringList_delete = stringTable[1];
			Tools_Ensemble.setHeaderFloat(ensemble, stringList_put, stringList_delete, -9999.0F);
			Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion);
			// The append count is added only after compression finishes. If compression throws,
			// the outer catch logs the error and tracesAppended is not raised for this batch.
			int result = traceTable.appendEnsemble(ensemble);
			try {
				if (appendMode) {
					// setupCompression runs again for every batch, recomputing the sizes from the
					// batch's first trace before writeCompressedTraces uses them.
					setupCompression(ensemble);
					writeCompressedTraces(ensemble);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			tracesAppended += result;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Widens the shared min/max with the value at header index [65] of every trace in the
	 * ensemble, but only when the ensemble's dictionary has entry [80]; otherwise it returns at
	 * once.
	 */
	protected void updateHeaderRange(Ensemble ensemble) {
		try {
			String stringList_insert;
			stringList_insert = stringTable[84];
			String stringList_put = stringTable[80];
			if (!ensemble.dictionary().containsEntry(stringList_insert, stringList_put)) {
				return;
			}

			stringList_insert = stringTable[84];
			stringList_put = stringTable[65];
			int attribute = ensemble.dictionary().getEntryIndex(stringList_insert, stringList_put);
			for (int i = 0; i < ensemble.traceCount(); ++i) {
				EnsembleTrace trace = ensemble.trace(i);
				int value = trace.header().getInt(attribute);
				try {
					maxHeaderValue = Math.max(maxHeaderValue, value);
				} catch (Exception e) {
					throw wrapException(e);
				}
				try {
					minHeaderValue = Math.min(minHeaderValue, value);
				} catch (Exception e) {
					throw wrapException(e);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes import statistics into the project parameter tree: the time, shot and receiver row
	 * counts, the header range, and a trace total made of the stored count plus tracesAppended. It
	 * then saves the tree under the project path. Errors are logged only.
	 */
	protected void saveStatistics() {
		String name;
		String folderPath;
		String fullName;

		try {
			ParameterTree parameterTree = RefractionHelper.getInstance().getParameters();
			String builderDate = new Date().toString();
			name = stringTable[90];
			long previousTrace = parameterTree.long_get(name);
			long appendedTraces = previousTrace + tracesAppended;
			name = stringTable[41];
			parameterTree.string_put(name, builderDate);
			name = stringTable[43];
			parameterTree.int_put(name, shotTable.row_count());
			name = stringTable[38];
			parameterTree.int_put(name, receiverTable.row_count());
			name = stringTable[16];
			parameterTree.long_put(name, appendedTraces);
			name = stringTable[9];
			parameterTree.int_put(name, maxHeaderValue);
			name = stringTable[6];
			parameterTree.int_put(name, minHeaderValue);
			folderPath = "";
			name = stringTable[17];
			fullName = RefractionHelper.getInstance().projectPath() + folderPath + name;
			parameterTree.save(fullName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the shot, receiver, file and file-list tables through one database connection, each
	 * table once without and once with the 0 argument, and then prints the elapsed milliseconds.
	 */
	protected void saveTables() {
		String name;
		String schemaName;

		try {
			Connection connection = new Connection(RefractionHelper.getInstance().getConnection());
			long startTime = System.currentTimeMillis();

			name = stringTable[52];
			connection.setTableName(name);
			connection.writeTable(shotTable);
			connection.writeTable(shotTable, 0);

			name = stringTable[76];
			connection.setTableName(name);
			connection.writeTable(receiverTable);
			connection.writeTable(receiverTable, 0);

			name = stringTable[47];
			connection.setTableName(name);
			connection.writeTable(fileTable);
			connection.writeTable(fileTable, 0);

			name = stringTable[12];
			connection.setTableName(name);
			connection.writeTable(fileListTable);
			connection.writeTable(fileListTable, 0);

			long endTime = System.currentTimeMillis();
			name = stringTable[79];
			schemaName = Long.toString(endTime - startTime);
			System.out.println(name + schemaName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Replaces, row by row, values below -900000 in the given table. The X and Y columns take
	 * their replacement from columns [28] and [82] of the same row. The first optional column gets
	 * 1.0 and the other optional columns get 0. An optional column's index is looked up only when
	 * its presence check passes, and otherwise stays -1.
	 */
	protected void replaceNullValues(Table_Abstract isMissingThreshold) {
		try {
			String streamerColumnName;
			streamerColumnName = stringTable[63];
			int recXColumn = isMissingThreshold.column_indexOfColumn(streamerColumnName);
			streamerColumnName = stringTable[72];
			int recYColumn = isMissingThreshold.column_indexOfColumn(streamerColumnName);
			streamerColumnName = stringTable[28];
			int recZColumn = isMissingThreshold.column_indexOfColumn(streamerColumnName);
			streamerColumnName = stringTable[82];
			int recSourceZColumn = isMissingThreshold.column_indexOfColumn(streamerColumnName);
			streamerColumnName = stringTable[39];
			isMissingThreshold.column_indexOfColumn(streamerColumnName);
			int isMissingColumn = -1;
			int isMissingDirectionColumn = -1;
			int ageColumn = -1;
			int ageDirectionColumn = -1;
			int offsetColumn = -1;
			int errorColumn = -1;
			int errorDirectionColumn = -1;
			int windowSmoothColumn = -1;
			int windowShapeColumn = -1;
			int streamIndexColumn = -1;
			if (isMissingThreshold.column_exists(stringTable[50])) {
				streamerColumnName = stringTable[73];
				isMissingColumn = isMissingThreshold.column_indexOfColumn(streamerColumnName);
			}
			if (isMissingThreshold.column_exists(stringTable[5])) {
				streamerColumnName = stringTable[26];
				isMissingDirectionColumn = isMissingThreshold.column_indexOfColumn(streamerColumnName);
			}
			if (isMissingThreshold.column_exists(stringTable[46])) {
				streamerColumnName = stringTable[4];
				ageColumn = isMissingThreshold.column_indexOfColumn(streamerColumnName);
			}
			if (isMissingThreshold.column_exists(stringTable[58])) {
				streamerColumnName = stringTable[23];
				ageDirectionColumn = isMissingThreshold.column_indexOfColumn(streamerColumnName);
			}
			if (isMissingThreshold.column_exists(stringTable[2])) {
				streamerColumnName = stringTable[70];
				offsetColumn = isMissingThreshold.column_indexOfColumn(streamerColumnName);
			}
			if (isMissingThreshold.column_exists(stringTable[29])) {
				streamerColumnName = stringTable[14];
				errorColumn = isMissingThreshold.column_indexOfColumn(streamerColumnName);
			}
			if (isMissingThreshold.column_exists(stringTable[68])) {
				streamerColumnName = stringTable[10];
				errorDirectionColumn = isMissingThreshold.column_indexOfColumn(streamerColumnName);
			}
			if (isMissingThreshold.column_exists(stringTable[86])) {
				streamerColumnName = stringTable[37];
				windowSmoothColumn = isMissingThreshold.column_indexOfColumn(streamerColumnName);
			}
			if (isMissingThreshold.column_exists(stringTable[89])) {
				streamerColumnName = stringTable[53];
				windowShapeColumn = isMissingThreshold.column_indexOfColumn(streamerColumnName);
			}
			if (isMissingThreshold.column_exists(stringTable[20])) {
				streamerColumnName = stringTable[33];
				streamIndexColumn = isMissingThreshold.column_indexOfColumn(streamerColumnName);
			}
			// The comparisons are strict, so a value of exactly -900000 is kept and -900001 is
			// replaced.
			int nullValueThreshold;
			for (int currentRow = 0; currentRow < isMissingThreshold.row_count(); ++currentRow) {
				double recX = isMissingThreshold.getDouble(currentRow, recXColumn);
				double recY = isMissingThreshold.getDouble(currentRow, recYColumn);
				// For example, a row whose X is -999999 takes the value held in column [28] of
				// that row.
				if (recX < -900000.0D) {
					double zeroValue = isMissingThreshold.getDouble(currentRow, recZColumn);
					isMissingThreshold.putDouble(currentRow, recXColumn, zeroValue);
				}
				if (recY < -900000.0D) {
					double zeroValue = isMissingThreshold.getDouble(currentRow, recSourceZColumn);
					isMissingThreshold.putDouble(currentRow, recYColumn, zeroValue);
				}
				if (isMissingThreshold.column_exists(stringTable[73])) {
					nullValueThreshold = -900000;
					double isMissing = isMissingThreshold.getDouble(currentRow, isMissingColumn);
					try {
						if (isMissing < -900000.0D) {
							double positiveValue = 1.0D;
							isMissingThreshold.putDouble(currentRow, isMissingColumn, positiveValue);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
				if (isMissingThreshold.column_exists(stringTable[26])) {
					nullValueThreshold = -900000;
					double isMissingDirection = isMissingThreshold.getDouble(currentRow, isMissingDirectionColumn);
					try {
						if (isMissingDirection < -900000.0D) {
							double zeroValue = 0.0D;
							isMissingThreshold.putDouble(currentRow, isMissingDirectionColumn, zeroValue);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
				if (isMissingThreshold.column_exists(stringTable[4])) {
					nullValueThreshold = -900000;
					// The two integer columns are read and written with getInt and putInt; all the
					// other columns use doubles.
					int age = isMissingThreshold.getInt(currentRow, ageColumn);
					try {
						if (age < nullValueThreshold) {
							int zeroValue = 0;
							isMissingThreshold.putInt(currentRow, ageColumn, zeroValue);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
				if (isMissingThreshold.column_exists(stringTable[23])) {
					nullValueThreshold = -900000;
					int ageDirection = isMissingThreshold.getInt(currentRow, ageDirectionColumn);
					try {
						if (ageDirection < nullValueThreshold) {
							int zeroValue = 0;
							isMissingThreshold.putInt(currentRow, ageDirectionColumn, zeroValue);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
				if (isMissingThreshold.column_exists(stringTable[70])) {
					nullValueThreshold = -900000;
					double offset = isMissingThreshold.getDouble(currentRow, offsetColumn);
					try {
						if (offset < nullValueThreshold) {
							double zeroValue = 0.0D;
							isMissingThreshold.putDouble(currentRow, offsetColumn, zeroValue);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
				if (isMissingThreshold.column_exists(stringTable[14])) {
					nullValueThreshold = -900000;
					double error = isMissingThreshold.getDouble(currentRow, errorColumn);
					try {
						if (error < nullValueThreshold) {
							double zeroValue = 0.0D;
							isMissingThreshold.putDouble(currentRow, errorColumn, zeroValue);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
				if (isMissingThreshold.column_exists(stringTable[10])) {
					nullValueThreshold = -900000;
					double errorDirection = isMissingThreshold.getDouble(currentRow, errorDirectionColumn);
					try {
						if (errorDirection < nullValueThreshold) {
							double zeroValue = 0.0D;
							isMissingThreshold.putDouble(currentRow, errorDirectionColumn, zeroValue);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
				if (isMissingThreshold.column_exists(stringTable[37])) {
					nullValueThreshold = -900000;
					double windowSmooth = isMissingThreshold.getDouble(currentRow, windowSmoothColumn);
					try {
						if (windowSmooth < nullValueThreshold) {
							double zeroValue = 0.0D;
							isMissingThreshold.putDouble(currentRow, windowSmoothColumn, zeroValue);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
				if (isMissingThreshold.column_exists(stringTable[53])) {
					nullValueThreshold = -900000;
					double windowShape = isMissingThreshold.getDouble(currentRow, windowShapeColumn);
					try {
						if (windowShape < nullValueThreshold) {
							double zeroValue = 0.0D;
							isMissingThreshold.putDouble(currentRow, windowShapeColumn, zeroValue);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
				if (isMissingThreshold.column_exists(stringTable[33])) {
					nullValueThreshold = -900000;
					double streamIndex = isMissingThreshold.getDouble(currentRow, streamIndexColumn);
					try {
						if (streamIndex < nullValueThreshold) {
							double zeroValue = 0.0D;
							isMissingThreshold.putDouble(currentRow, streamIndexColumn, zeroValue);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Resamples every trace in the ensemble, packs it into bytesPerTrace bytes in one buffer, and
	 * appends the whole buffer to the end of a project file. Each trace gets a leading float 0,
	 * then groupCount groups, and each group holds a float scale followed by groupSize signed
	 * bytes.
	 */
	protected void writeCompressedTraces(Ensemble ensemble) {
		try {
			if (ensemble.traceCount() < 1) {
				return;
			}

			int bufferSize = ensemble.traceCount() * bytesPerTrace;
			ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(1, bufferSize);
			byte[] byteBufferArray = byteBuffer.array();

			for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
				EnsembleTrace trace = ensemble.trace(traceIndex);
				FloatArrayWrapper data = trace.data();

				try {
					// sampleBuffer starts at windowSize length in setupCompression and is grown
					// here whenever a trace is longer.
					if (sampleBuffer.length < data.length()) {
						sampleBuffer = new float[data.length()];
					}
				} catch (Exception e) {
					throw wrapException(e);
				}

				data.copyToArray(sampleBuffer);
				// The trace is resampled from inputInterval to outputInterval into
				// interpolatedData, whose length paddedSamples sets how many groups are packed.
				interpolator.prepareInput(sampleBuffer, 0.0F, inputInterval);
				interpolator.interpolate(interpolatedData, 0.0F, outputInterval);
				int byteIndex = traceIndex * bytesPerTrace;
				float scalar = 0.0F;
				byteBuffer.putFloat(byteIndex, scalar);
				byteIndex += 4;

				int groupIndex = 0;
				for (groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
					// Each group stores its own scale factor followed by one byte per sample
					float maxValue = 1E-20F;
					int groupSampleIndex = 0;
					for (int sampleIndex = 0; sampleIndex < groupSize; ++sampleIndex) {
						groupSampleIndex = sampleIndex + groupSize * groupIndex;
						float sample = interpolatedData[groupSampleIndex];
						maxValue = Math.max(maxValue, Math.abs(sample));
					}
					// The scale maps the group's largest magnitude to 125. For example, a maximum
					// of 2.5 gives a scale of 50, and a sample of 1.23 becomes 61.5, which the int
					// cast truncates toward zero to 61.
					float factor = 127.0F - 2.0F;
					scalar = factor / maxValue;

					byteBuffer.putFloat(byteIndex, scalar);
					byteIndex += 4;

					int byteValue = 0;
					for (int sampleIndex = 0; sampleIndex < groupSize; ++sampleIndex) {
						groupSampleIndex = sampleIndex + groupSize * groupIndex;
						float sample = interpolatedData[groupSampleIndex];
						try {
							byteValue = (int) (scalar * sample);
							byteBufferArray[(byteIndex++)] = (byte) byteValue;
						} catch (Exception e) {
							throw wrapException(e);
						}
					}
				}
			}
			// The output path is the project path, table entry [59], the project name, and entries
			// [88] and [83]. The file is opened in mode [30].
			String folderPath = RefractionHelper.getInstance().projectPath() + "";
			String name = stringTable[59];
			String fullName = folderPath + name;
			name = "";
			fullName = fullName + name;
			folderPath = fullName;
			name = RefractionHelper.getInstance().projectName();
			fullName = folderPath + name;
			name = stringTable[88];
			fullName = fullName + name;
			name = stringTable[83];
			fullName = fullName + name;

			name = stringTable[30];
			RandomAccessFile randomAccessFile = new RandomAccessFile(fullName, name);
			long fileLength = randomAccessFile.length();
			// Seeking to the current length appends each batch after the previous one. Only
			// bufferSize bytes are written, even if the shared buffer's array is longer.
			randomAccessFile.seek(fileLength);
			randomAccessFile.write(byteBuffer.array(), 0, bufferSize);
			randomAccessFile.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Derives the compression sizes for the current batch. It reads the input length and interval
	 * from trace 0, which exists because a batch is appended only with more than one trace, and
	 * reads the output sample count and interval from a compressed seismic file in the project.
	 */
	public void setupCompression(Ensemble ensemble) {
		try {
			int traceLength = ensemble.trace(0).data().length();
			float traceInterval = ensemble.trace(0).data().getSampleInterval();
			try {
				sampleCount = traceLength;
				inputInterval = traceInterval;
				sampleBuffer = new float[windowSize];
				// The input interval is raised to at least 0.1 before the interpolator uses it.
				if (inputInterval < 0.1F) {
					inputInterval = 0.1F;
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			CompressedSeismicFile compressedFile = new CompressedSeismicFile();
			String folderPath = RefractionHelper.getInstance().projectPath() + "";
			String name = stringTable[66];
			String fullName = folderPath + name;
			name = "";
			fullName = fullName + name;
			folderPath = fullName;
			name = RefractionHelper.getInstance().projectName();
			fullName = folderPath + name;
			name = stringTable[27];
			fullName = fullName + name;
			name = stringTable[31];
			fullName = fullName + name;
			try {
				compressedFile.setFileName(fullName);
				samplesPerTrace = compressedFile.samplesPerTrace();
				outputInterval = compressedFile.sampleInterval();
				duration = samplesPerTrace * outputInterval;
				if (duration < 0.0F) {
					duration = 0.0F;
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			// Rounds duration divided by outputInterval to the nearest whole number, then rounds
			// down to a multiple of groupSize with at least one group. For example, 1001 samples
			// at interval 2 give a duration of 2002, then 1001, then 100 groups, so paddedSamples
			// is 1000.
			paddedSamples = (int) (0.5D + duration / outputInterval);
			groupCount = paddedSamples / groupSize;
			groupCount = Math.max(groupCount, 1);
			paddedSamples = groupSize * groupCount;
			interpolatedData = new float[paddedSamples];
			bytesPerGroup = 4 + groupSize;
			bytesPerTrace = 4 + bytesPerGroup * groupCount;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns its argument unchanged, so each throw wrapException(e) rethrows the original
	 * exception into the enclosing catch.
	 */
	private static Exception wrapException(Exception e) {
		return e;
	}

	static {
		// Decodes two length-prefixed blocks, each XORed with its own key
		String[] strings = new String[91];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// Only the first chunk's length is given here; the length of every later chunk is the
		// character that follows the chunk before it.
		char chunkLength = '\r';
		int position = -1;
		int key = 60;
		boolean secondBlock = false;

		if (encoded.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int charMask;
				// The mask depends on the character's position in the chunk modulo 7 and is
				// combined with the block's key, so the same character can decode to different
				// values at different positions.
				switch (j % 7) {
				case 0:
					charMask = 117;
					break;
				case 1:
					charMask = 92;
					break;
				case 2:
					charMask = 33;
					break;
				case 3:
					charMask = 68;
					break;
				case 4:
					charMask = 81;
					break;
				case 5:
					charMask = 5;
					break;
				default:
					charMask = 87;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ charMask));
			}
			// Interning gives every table entry a single shared instance.
			strings[count++] = new String(chars).intern();

			// The position moves past the chunk just decoded; if text remains, the character found
			// there becomes the next chunk's length.
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// After the first block ends, decoding restarts on the second block with its own first
			// length and key, and stops when that block is used up.
			secondBlock = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0014';
			position = -1;
			key = 86;
		}

		// The table is published only after both blocks have been decoded.
		stringTable = strings;
	}
}
