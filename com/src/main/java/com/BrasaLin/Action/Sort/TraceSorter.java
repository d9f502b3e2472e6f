package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Data.Sort.TraceHeader;
import com.BrasaLin.Data.Sort.TraceIndexEntry;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

/*
 * Sort traces by a primary key (mode 1) or by a primary and a secondary key (mode 2),
 * creating a sorted trace file and a trace index file.
 * 
 * Usage: 
 * 
 * (1) construct with sortKey and secondarySortKey (null for mode 1)
 * 
 * (2) Call execute() to run in the calling thread
 * 
 */
public class TraceSorter extends ActionBase {
	
	// per-position key values used to decode the packed strings
	private static final int[] LOOKUP_KEYS = {'I', 'o', '+', 'X', 30, '#', 6};
	private static final int[] RUN_KEYS = {49, 17, 120, 30, 107, 99, 118};
	private static final int[] PAGE_KEYS = {49, 13, 102, 5, 106, 84, 120};
	
	private static final String[] lookupStrings;
	static {
		String[] strings = new String[24];
		int count = 0;
		count = unpack(strings, count, "", 7, 25);
		unpack(strings, count, "", 5, 23);
		lookupStrings = strings;
	}
	
	
	public int mode = 2;
	public String sortKey = null;
	public String secondarySortKey = null;
	
	
	
	
	protected String workDir = "";
	protected String sortedFile = "";
	protected String indexFile = "";
	protected String chunkDir = ""; // sub-directory where temporary files are stored
	
	// for working memory (set in computeSamplesPerTrace() from file with highest value for samples per trace)
	protected int maxSamplesPerTrace = 0;
	protected int recordSize = 0; // bytes per trace/header
	protected int bufferSize; // bytes of memory to use for storing trace headers and trace data (to sort in memory)
	protected ArrayList<TraceHeader> traceBuffers = new ArrayList<TraceHeader>(); // preallocated
	protected ByteBuffer readBuffer; // bytes of memory to use for storing trace headers and trace data (to sort in memory)
	
	protected long totalRows; // total number of rows to be sorted
	protected long totalWork = 0; // for progress monitor
	protected long rowsWritten; // for progress monitor
	
	// for writing buffers
	protected int outputBufferBytes;
	protected int outputBufferRows;
	
	protected class OutputBuffer {
		public String path;
		
		public RandomAccessFile file;
		public int rowCapacity;
		public ByteBuffer buffer;
		public int rowsBuffered; // rows that are currently buffered and waiting to be written to the file.
	}
	protected OutputBuffer outputBuffer = new OutputBuffer();
	
	
	// for reading buffers
	protected int chunkBufferBytes;
	protected int chunkRows;
	
	
	protected class Page {
		public String path;
		public RandomAccessFile file;
		public int rowsOnDisk; // total rows in the file
		public ByteBuffer buffer; // always has capacity of chunkBufferBytes
		public int loadedRows; // rows in the buffer that have been read from the file and not yet processed in the merge phase.
		public int cursor; // index of next value in this page
		public int rowsRead; // total rows that have been read from the file
		
		private static final String fileMode = decode("", 53, PAGE_KEYS);
		
		public void loadNextPage() {
			try {
				cursor = 0;
				loadedRows = rowsOnDisk - rowsRead;
				loadedRows = Math.min(loadedRows, chunkRows);
				
				if (loadedRows < 1) {
					return;
				}
				
				file = new RandomAccessFile(path, fileMode);
				
				// go to start of the page
				file.seek(rowsRead * recordSize);
				
				file.read(buffer.array(), 0, loadedRows * recordSize);
				file.close();
				
				rowsRead += loadedRows;
				
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
				loadedRows = 0;
			}
			
		}
		
	}
	
	protected ArrayList<Page> pages = new ArrayList<Page>();
	
	
	
	protected class Run {
		
		private static final String fileMode = decode("", 63, RUN_KEYS);
		
		public Run(String runPrefix, int runNumber, int rowCount) {
			try {
				this.rowCount = rowCount;
				
				ArrayList<TraceHeader> headers = new ArrayList<TraceHeader>();
				
				for (int i = 0; i < this.rowCount; i++) {
					headers.add(traceBuffers.get(i));
				}
				
				// sort
				TraceHeader.TraceHeaderComparator comparator = new TraceHeader.TraceHeaderComparator();
				Collections.sort(headers, comparator);
				
				// write to readBuffer
				for (int i = 0; i < this.rowCount; i++) {
					int offset = i * recordSize;
					headers.get(i).writeTo(readBuffer, offset);
				}
				
				path = chunkDir + "" + runPrefix + Integer.toString(runNumber);
				
				RandomAccessFile file = new RandomAccessFile(path, fileMode);
				
				file.write(readBuffer.array(), 0, recordSize * this.rowCount);
				
				file.close();
				
			} catch (Exception ex)
			{ ExceptionMonitor.add(ex);
			}
		}
		
		public String path;
		public int rowCount;
	}
	
	protected ArrayList<Run> runs = new ArrayList<Run>();
	
	
	public TraceSorter(String sortKey, String secondarySortKey) {
		try {
			
			this.sortKey = sortKey;
			if (secondarySortKey != null) {
				mode = 2;
				this.secondarySortKey = secondarySortKey;
			} else {
				mode = 1;
				this.secondarySortKey = null;
			}
			
			enabled = true;
			title = lookupStrings[5];
			modal = false;
			priority = 1024;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	
	//
	//
	// MAIN ROUTINE - called from outside
	//
	//
	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			
			RefractionHelper refractionHelper = RefractionHelper.instance(); 
			
			
			//
			// Configure paths, create subdirectories
			//
			String dirName = "";
			if (mode == 1) {
				dirName = lookupStrings[22] + sortKey;
			} else {
				dirName = lookupStrings[20] + sortKey + "" + secondarySortKey;
			}
			workDir = Tools_FileSystem.confirmSubDirectoryExists(refractionHelper.projectPath(), dirName);
			
			chunkDir = Tools_FileSystem.confirmSubDirectoryExists(workDir, lookupStrings[8]);
			sortedFile = workDir + "" + lookupStrings[18];
			indexFile = workDir + "" + lookupStrings[12];
			
			
			// compute configuration values
			computeSamplesPerTrace(progressMonitor); // set maxSamplesPerTrace
			if (maxSamplesPerTrace < 1) {
				errorMessage = lookupStrings[2];
				failed = true;
				return false;
			}
			
			
			// Phase 1: sort the traces into runs
			
			progressMonitor.setMessage_Level1(lookupStrings[4]);
			
			recordSize = 40 + 2 * maxSamplesPerTrace;  // 40 header bytes plus two bytes per sample
			
			bufferSize = 60000000;  // about 60 MB for sorting in memory
			
			// adjust buffer size to hold an integral number of records
			int numRecords = bufferSize / recordSize;
			bufferSize = numRecords * recordSize;
			
			readBuffer = ByteBuffer.allocate(bufferSize);
			
			// preallocate individual records
			for (int i = 0; i < numRecords; i++) {
				traceBuffers.add(new TraceHeader(maxSamplesPerTrace));
			}
			
			// build buffered sorted runs, save to hard drive
			// (the path lists of all the runs is maintained in the runs ArrayList)
			if (!abandoned)
			{ buildRuns(progressMonitor);
			}


			
			// Phase 2: read back the sorted runs and merge them into the sorted file

			chunkBufferBytes = 10000000;
			chunkRows = chunkBufferBytes / recordSize;
			chunkBufferBytes = recordSize * chunkRows;
			
			outputBufferBytes = 40000000;
			outputBufferRows = outputBufferBytes / recordSize;
			outputBufferBytes = recordSize * outputBufferRows;		
			outputBuffer.buffer = ByteBuffer.allocate(outputBufferBytes);
			
			progressMonitor.setMessage_Level1(lookupStrings[15]);
			

			if (runs.size() > 1) {
				
				if (runs.size() <= 12) {
					// single pass
					if (!abandoned)
					{ mergeSingleWay(progressMonitor);
					}
				} else {
					
					if (runs.size() <= 300) {
						if (!abandoned)
						{ mergeRunsInPasses(progressMonitor);
						}
					} else {
						// too many runs to merge: fail rather than index a sorted file never written
						errorMessage = "too many sorted runs to merge: " + runs.size();
						failed = true;
						Tools_FileSystem.deletePathIfExists(chunkDir);
						return false;
					}
				}
			} else {
				// everything is already sorted into one run, just copy it
				String sourcePath = runs.get(0).path;
				Tools_FileSystem.copyFile(sourcePath, sortedFile);
			}
			
			
			// Index the sorted result file here, at the end.
			
			progressMonitor.setMessage_Level1(lookupStrings[10]);
			if (!abandoned)
			{ writeIndex(progressMonitor);
			}
			
			if (abandoned)
			{ Tools_FileSystem.deletePathIfExists(workDir);
			}
			
			Tools_FileSystem.deletePathIfExists(chunkDir);
			
			return true;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}// execute()
	

	public void computeSamplesPerTrace(IProgressMonitor progressMonitor) throws Exception {
		
		try {
			
			RefractionHelper refractionHelper = RefractionHelper.instance();
			ArrayList<RefractionHelper.RefractionFileEntry> files = refractionHelper.files();
			
			maxSamplesPerTrace = 0;
			
			for (RefractionHelper.RefractionFileEntry rufile: files) {
				int samplesPerTrace = rufile.traceFile.samplesPerTrace();
				maxSamplesPerTrace = Math.max(samplesPerTrace, maxSamplesPerTrace);
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		
	}// computeSamplesPerTrace()
	
	
	public void buildRuns(IProgressMonitor progressMonitor) throws Exception
	{
		try {
			RefractionHelper refractionHelper = RefractionHelper.instance();
			ITraceTable fileSet = refractionHelper.traceFileSet().traceTable();
			totalRows = fileSet.rowCount();
			
			Ensemble ensemble = new Ensemble();
			
			progressMonitor.setMessage_Level1(lookupStrings[16]);
			
			long rowCounter = 0;
			int rowIncrement = 1000;  // Process 1000 traces at a time
			
			int bufferRowCounter = 0;
			
			int runNumber = 1;
			
			long rowsInRuns = 0;
			
			while ((!abandoned) && (rowCounter < fileSet.rowCount())) {
				
				// foreach trace, put header in traceBuffers
				
				double percentDone = rowCounter * 100;
				percentDone = percentDone / fileSet.rowCount();
				progressMonitor.setPercentDone(percentDone);
				
				ensemble.clearTraces(false);
				System.gc();
				System.gc();
				
				refractionHelper.readTraces(ensemble, rowCounter, rowIncrement, true);
				
				EnsembleHeaderDictionary dictionary = ensemble.dictionary();
				int traceNumber = dictionary.getEntryIndex(lookupStrings[3], sortKey);
				
				int ensembleNumber = -9999;
				if (mode == 2) {
					ensembleNumber = ensemble.dictionary().getEntryIndex(lookupStrings[13], secondarySortKey);
				}
				
				// foreach trace header
				for (int i = 0; i < ensemble.traceCount(); i++) {
					
					EnsembleTrace trace = ensemble.trace(i);
					
					long rowOnDisk = i + rowCounter;
					
					
					// use a shared TraceHeader from traceBuffers
					// (which are pre-allocated in execute())
					
					int sequenceNumberInt = trace.header().getInt(traceNumber);
					int ensembleNumberInt = 0;
					if (ensembleNumber >= 0) {
						ensembleNumberInt = trace.header().getInt(ensembleNumber);
					}
					
					TraceHeader traceHeader = traceBuffers.get(bufferRowCounter);
					traceHeader.copyFrom(sequenceNumberInt, ensembleNumberInt, rowOnDisk, trace.data());
					++bufferRowCounter;
					
					// save run if needed
					//
					if (bufferRowCounter >= traceBuffers.size())
					{
						// We've filled up traceBuffers with traces.  
						// ... sort traceBuffers, save to file as a "run"
						
						rowsInRuns += bufferRowCounter;
						
						Run run = new Run(lookupStrings[14], runNumber, bufferRowCounter);
						runs.add(run);
						
						bufferRowCounter = 0;
						++runNumber;
					}
					
				}
				
				rowCounter += rowIncrement;
			}
			
			
			// write the final run
			if (bufferRowCounter > 0)
			{ 
				rowsInRuns += bufferRowCounter;
				
				Run run = new Run(lookupStrings[0], runNumber, bufferRowCounter);
				runs.add(run);
				
				bufferRowCounter = 0;
				++runNumber;
			}
			
			
			
			System.out.println(lookupStrings[21] + rowsInRuns);
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		
	}// buildRuns()
	
	
	
	public void mergeRuns(ArrayList<Page> runPages, IProgressMonitor progressMonitor) throws Exception
	{
		try {
			
			int rowsCountToTest = 0;
			int totalRowsRead = 0;
			for (Page page: runPages ) {
				page.file = new RandomAccessFile(page.path, lookupStrings[7]);
				page.rowsOnDisk = (int)(page.file.length() / recordSize);
				page.file.close();
				
				page.rowsRead = 0;
				page.loadNextPage();
				
				rowsCountToTest += page.rowsOnDisk;
			}
			
			// open sorted file
			outputBuffer.rowsBuffered = 0;
			outputBuffer.file = new RandomAccessFile(outputBuffer.path, lookupStrings[11]);
			
			// drop any page with no rows loaded
			for (int i = runPages.size() - 1; i >= 0; i--) {
				Page page = runPages.get(i);
				int rowsLoaded = page.loadedRows;
				if (rowsLoaded < 1) {
					runPages.remove(i);
				}
			}
			
			// merge the runs into the sorted file
			while (runPages.size() > 0) {
				
				// the winner of the merge is run # winnerId
				int winnerId = -9999;
				
				// its key values
				int winningSequenceNumber = Integer.MAX_VALUE;
				int winningEnsembleNumber = Integer.MAX_VALUE;
				
				for (int i = runPages.size() - 1; i >= 0; i--) {
					Page selectedPage = runPages.get(i);
					if (selectedPage.loadedRows <= 0) {
						continue;
					}
					if (selectedPage.cursor < selectedPage.loadedRows)
					{
						int offset = selectedPage.cursor * recordSize;
						
						int sequenceNumber = selectedPage.buffer.getInt(offset + 0);
						int ensembleNumber = selectedPage.buffer.getInt(offset + 4);
						
						if (sequenceNumber < winningSequenceNumber)
						{
							winningSequenceNumber = sequenceNumber;
							winningEnsembleNumber = ensembleNumber;
							winnerId = i;
						} else if (sequenceNumber == winningSequenceNumber)
						{
							// if the primary key is identical
							// compare the secondary key
							if (ensembleNumber < winningEnsembleNumber)
							{
								winningEnsembleNumber = ensembleNumber;
								winnerId = i;
							}
						}
					}
				}// for
				
				if (winnerId < 0) {
					throw new Exception(lookupStrings[9]);
				}
				
				Page winnerPage = runPages.get(winnerId);
				int winnerOffset = winnerPage.cursor * recordSize;
				int resultOffset = outputBuffer.rowsBuffered * recordSize;					
				
				byte[] winningBytes  = winnerPage.buffer.array();
				byte[] resultBytes  = outputBuffer.buffer.array();
				
				// copy the winning record into the output buffer
				for (int k = 0; k < recordSize; k++)
				{
					resultBytes[resultOffset + k] = winningBytes[winnerOffset + k];
				}
				
				++outputBuffer.rowsBuffered;
				
				if (outputBuffer.rowsBuffered >= outputBufferRows)
				{ 
					
					if (abandoned) {
						// throw away the result, the program is cancelled.
						return;
					}
					
					totalRowsRead += outputBuffer.rowsBuffered;
					outputBuffer.file.write(outputBuffer.buffer.array(), 0, outputBufferBytes);
					rowsWritten += outputBuffer.rowsBuffered;
					
					// update progress monitor
					double percentDone = rowsWritten * 100;
					percentDone = percentDone / totalWork;
					progressMonitor.setPercentDone(percentDone);
					
					outputBuffer.rowsBuffered = 0;
				}
				
				
				// advance the winner page cursor
				winnerPage.cursor++;
				
				// check for empty pages
				for (int i = runPages.size() - 1; i >= 0; i--) {
					Page page = runPages.get(i);
					if (page.cursor >= page.loadedRows) {
						page.loadNextPage();
					}
					if (page.loadedRows < 1) {
						// remove
						runPages.remove(i);
					}
				}// for
				
			}// while (run(s) remaining to process)
			
			
			// process any remaining rows
			if (outputBuffer.rowsBuffered > 0)
			{
				totalRowsRead += outputBuffer.rowsBuffered;
				
				outputBuffer.file.write(outputBuffer.buffer.array(), 0, outputBuffer.rowsBuffered * recordSize);
				
				rowsWritten += outputBuffer.rowsBuffered;
				
				// update progress monitor
				double percentDone = rowsWritten * 100;
				percentDone = percentDone / totalWork;
				progressMonitor.setPercentDone(percentDone);
				
				
				outputBuffer.rowsBuffered = 0;
			}
			
			outputBuffer.file.close();
			
			
			// internal error if not
			if (totalRowsRead != rowsCountToTest)
			{
				throw new Exception(lookupStrings[19]);
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		
	}// mergeRuns()
	
	
	protected Page getPage(int pageNumber) throws Exception {
		
		try {
			while (pageNumber >= pages.size())
			{
				Page page = new Page();
				page.buffer = ByteBuffer.allocate(chunkBufferBytes);
				pages.add(page);
			}
			Page page = pages.get(pageNumber);
			return page;
		}  catch (Exception ex)
		{ ExceptionMonitor.add(ex);
		  throw ex;
		}
	}

	
	public void mergeSingleWay(IProgressMonitor progressMonitor) throws Exception
	{ 
		
		try {
			
			totalWork = totalRows;
			
			
			// Put the runs in a collection of pages
			ArrayList<Page> runPages = new ArrayList<Page>();
			for (int i = 0; i < runs.size(); i++)
			{
				Page page = getPage(i);
				page.path = runs.get(i).path;
				
				// attach page to run
				runPages.add(page);
			}
			
			outputBuffer.path = sortedFile;
			mergeRuns(runPages, progressMonitor);
			
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		
	}// mergeSingleWay()
	

	public void mergeRunsInPasses(IProgressMonitor progressMonitor) throws Exception
	{ 
		
		try {
			
			
			totalWork = totalRows + totalRows;
			
			
			int targetMaxPages = (int)Math.sqrt(runs.size());
			
			ArrayList<Page> runPages = new ArrayList<Page>();
			ArrayList<String> nextLevelRuns = new ArrayList<String>();
			
			
			// do merge in two passes
			for (int i = 0; i < runs.size();)
			{ runPages.clear();
			
			for (int k = 0; k < targetMaxPages; k++) {
				
				int index = i + k;
				
				if (index >= runs.size())
				{
					continue;
				}
				
				Page page = getPage(k);
				
				
				// re-use the entries in pages
				page.path = runs.get(index).path;
				
				// add the buffer (sorted page-blocks of traces) to the list of input
				runPages.add(page);
				
			}
			
			
			// write to a file
			outputBuffer.path = chunkDir + "" + lookupStrings[17] + Integer.toString(i);
			nextLevelRuns.add(outputBuffer.path);
			
			i += runPages.size();
			
			mergeRuns(runPages, progressMonitor);
			
			}// while (i < runs.size())
			
			
			// Second level merge	
			
			for (int k = 0; k < nextLevelRuns.size(); k++) {
				
				Page page = getPage(k);
				
				
				page.path  = nextLevelRuns.get(k);
				
				// add the buffer (sorted page-blocks of traces) to the list of input
				runPages.add(page);
				
			}
			
			outputBuffer.path = sortedFile;
			mergeRuns(runPages, progressMonitor);
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		
	}// mergeRunsInPasses()


	
	public void writeIndex(IProgressMonitor progressMonitor) throws Exception {
		
		try {
			RefractionHelper.instance();
			
			
			// for purposes of creating an index, use new sorted bin file
			RandomAccessFile sortedFile_Local = new RandomAccessFile(sortedFile, lookupStrings[11]);
			
			long length = sortedFile_Local.length();
			long rowCount = length / recordSize;
			if (totalRows != rowCount) {
				System.out.println(lookupStrings[1]);		
			}
			
			
			int rowsPerRead = bufferSize / recordSize;
			int bytesPerRead = rowsPerRead * recordSize;
			
			boolean firstPass = true;
			
			TraceIndexEntry traceNumberObj = null;
			
			int totalRowsRead = 0;
			
			int sequenceNumberValue;
			int ensembleNumberValue;
			
			
			HashMap_Integers<TraceIndexEntry> traceDictionary_Local = new HashMap_Integers<TraceIndexEntry>();
			
			while ((! this.abandoned) 
					&& (totalRowsRead < rowCount))
			{
				// fill readBuffer
				long safeToRead = rowCount - totalRowsRead;
				safeToRead = Math.min(safeToRead, rowsPerRead);
				
				if (safeToRead >= Integer.MAX_VALUE) {
					throw new Exception(lookupStrings[23]);
				}
				int rowsCapacity = (int) safeToRead;
				
				sortedFile_Local.read(readBuffer.array(), 0, rowsCapacity * recordSize);
				
				// process rowsRead
				for (int index = 0; index < rowsCapacity; index++)
				{ int offset = (index * recordSize);
				
				sequenceNumberValue = readBuffer.getInt(offset + 0);
				ensembleNumberValue = readBuffer.getInt(offset + 4);
				
				// Rows are sorted by key
				if (firstPass) {
					firstPass = false;
					
					traceNumberObj  = new TraceIndexEntry(sequenceNumberValue, ensembleNumberValue);
					traceNumberObj.sampleCount = 1;
					traceNumberObj.dataOffset = index + totalRowsRead;
					
					traceDictionary_Local.put(traceNumberObj, sequenceNumberValue, ensembleNumberValue);
					
				}
				// when the key changes, start a new entry
				else if (sequenceNumberValue != traceNumberObj.traceNumber
						|| ensembleNumberValue != traceNumberObj.ensembleNumber) {
					
					// a key seen before means the file is not sorted
					if (traceDictionary_Local.containsKey(sequenceNumberValue, ensembleNumberValue)) {
						throw new Exception(lookupStrings[6]);
					}
					
					traceNumberObj  = new TraceIndexEntry(sequenceNumberValue, ensembleNumberValue);
					traceNumberObj.sampleCount = 1;
					// (index  + totalRowsRead = totalRows written
					traceNumberObj.dataOffset = index + totalRowsRead; 
					
					traceDictionary_Local.put(traceNumberObj, sequenceNumberValue, ensembleNumberValue);
					
				} else {
					traceNumberObj.sampleCount++;
				}
				
				} // for(index)			
				
				totalRowsRead += rowsCapacity;
				
				// update progress monitor
				double percentDone = totalRowsRead * 100.0;
				percentDone = percentDone / rowCount;
				progressMonitor.setPercentDone(percentDone);
				
			}// while
			
			
			sortedFile_Local.close();
			
			
			ArrayList<TraceIndexEntry> traceNumbers = traceDictionary_Local.getValues();
			
			// Write to file
			RandomAccessFile indexFile_Local = new RandomAccessFile(indexFile, lookupStrings[11]);
			
			// Write the index file version number
			int version = 1000;
			indexFile_Local.writeInt(version);
			if (version == 1000) {
				indexFile_Local.writeInt(maxSamplesPerTrace);
				indexFile_Local.writeInt(recordSize);		
				indexFile_Local.writeInt(traceNumbers.size());
				
				for (TraceIndexEntry traceNumberObj_Local : traceNumbers) {
					traceNumberObj_Local.writeTo(indexFile_Local);
				}
			}
			
			indexFile_Local.close();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		
	}// writeIndex()
	
	
	// splits a packed string into length-prefixed segments and decodes each one
	private static int unpack(String[] target, int count, String packed, int firstLength, int key) {
		int segmentLength = firstLength;
		int position = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
		while (true) {
			position++;
			String segment = packed.substring(position, position + segmentLength);
			target[count++] = decode(segment, key, LOOKUP_KEYS);
			position += segmentLength;
			if (position >= packed.length()) {
				return count;
			}
			segmentLength = packed.charAt(position);
		}
	}
	
	private static String decode(String text, int key, int[] keys) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (key ^ keys[i % 7]));
		}
		return new String(chars).intern();
	}
}
