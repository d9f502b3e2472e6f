/*
 * Holds the state of one open seismic project as a single shared instance and serves it to the
 * rest of the program. openProject must run first: it reads the parameter file, lists the
 * project's seismic files, opens the database and data table, the trace table, two sampled curves,
 * polygons and geometry, and computes a weighted average. loadEnsemble then fills an ensemble for
 * one key value: it pulls traces from the trace table, copies data-table values into each trace
 * header through idMap, optionally reads header data from the seismic files, and writes
 * coordinates looked up from the curves. Most methods report failures to ExceptionMonitor and
 * return normally. getFilePath, openProject and loadFileEntries report and rethrow instead.
 */
package com.BrasaLin.AVO;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionHandler;
import com.BrasaLin.Action.Export.TraceTableExportAction;
import com.BrasaLin.Action.Import.ImportCsvTable;
import com.BrasaLin.Geometry.GeometryModel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableUtils;
import com.BrasaLin.Windows.Action.RefractionWindowAction;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;
import com.BrasaLin.Windows.Refraction.Database.DatabaseEditDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class ProjectManager
{


	//------------------
	//Project properties
	//------------------
		protected int					openCount = 0;
		/**
		 * Read from projectParamFile in openProject, which also puts the incremented open count
		 * into it.
		 */
		protected ParameterTree			projectParams;
		protected String				projectParamFile;
		protected int					selectedIndex = 0;
		/**
		 * columnHeaderIndices, columnTypes and columnIsFloat are parallel arrays indexed by
		 * data-table column. registerColumns fills them and regrows each to column_count + 20 when
		 * too short, so 60 columns give arrays of 80.
		 */
		protected int[]					columnHeaderIndices = new int[50];
		protected DataType[] 			columnTypes = new DataType[50];
		protected boolean[]				columnIsFloat = new boolean[50];
		protected Table_Abstract		headerTable;
		protected ArrayList <ProjectFileEntry>
										fileEntries = new ArrayList<>();
		/**
		 * Created lazily by getInstance. The static initializer also sets it to null.
		 */
		protected static ProjectManager	instance;
		protected GeometryModel			geometry = new GeometryModel();
		protected String				geometryFile;

		protected Polygon				polygons = new Polygon();
		protected String				polygonFile = "";
		protected ActionHandler			actions = new ActionHandler();
		
		protected String				projectName = null;
		protected String				projectPath;
		protected String				dataDirectory;
		protected DatabaseConnection	database;
		protected TraceTable_Huge_Wrapper
										traceTable;
		protected Table_Abstract		dataTable;
		protected HashMap_Integer		idMap;

		/**
		 * segyFileName, segyBinaryHeader and ebcdicHeader are overwritten by populateFromFiles for
		 * each Segy file, so they describe the last Segy file it read.
		 */
		public String				segyFileName;
		public Segy_FileHeader		segyBinaryHeader;
		public byte[]				ebcdicHeader;

		/**
		 * secondSpacing, secondValues and secondInterpolated are filled by loadCurve when
		 * isFirstCurve is false. The first-curve fields below are filled when it is true.
		 */
		protected double			secondSpacing;
		protected double[]			secondValues;
		protected double[]			secondInterpolated;

		protected double			firstSpacing;
		protected double[]			firstValues;
		protected double[]			firstInterpolated;

		/**
		 * Stays false until computeAverageValue finishes. averageValue keeps its previous value,
		 * initially 1.0, when a computation fails or is skipped.
		 */
		protected boolean			averageReady = false;
		protected double			averageValue = 1.0;

		private static final String[]	STRINGS;

	// Decodes the packed string table: two blocks of length-prefixed chunks, each XOR-masked with its own key
	static
	{
		// The result holds 52 slots, and count is the next slot to fill.
		String[] decoded = new String[52];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		int key = 12;
		boolean secondBlock = false;

		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while(true)
			{
			// Skips the length character that precedes each chunk. The very first chunk's length
			// comes from the initial chunkLength instead.
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
				{
				int mask;
				// The per-character mask repeats every 7 characters and is combined with the
				// block's key before the XOR.
				switch(index % 7)
					{
					case 0:		mask = 34;	break;
					case 1:		mask = 52;	break;
					case 2:		mask = 88;	break;
					case 3:		mask = 120;	break;
					case 4:		mask = 38;	break;
					case 5:		mask = 36;	break;
					default:	mask = 25;	break;
					}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				}
			decoded[count++] = new String(chars).intern();

			// The character right after a chunk gives the length of the next chunk. Reaching the
			// end of the packed text ends the block.
			if((position += chunkLength) < packedLength)
				{
				chunkLength = packed.charAt(position);
				continue;
				}

			// After the first block ends, the second block's text, length and key are loaded once,
			// and the loop stops when that block ends too.
			if(secondBlock)
				break;

			packed = "";
			packedLength = "".length();
			chunkLength = '\n';
			position = -1;
			key = 23;
			secondBlock = true;
			}

		STRINGS = decoded;
		instance = null;
	}

	//--------
	//Accessor
	//--------
	public ParameterTree getProjectParams()	{ return projectParams; 					}

	public ArrayList<ProjectFileEntry> getFileEntries()
	{
		return fileEntries;
	}

	/**
	 * Does a linear search and returns the first entry whose fileId matches. If none matches, it
	 * throws an exception whose message ends with the id, reports it and rethrows.
	 */
	public String getFilePath(int fileID) throws Exception
	{
            try
			{
				for(ProjectFileEntry entry : fileEntries)
					if(entry.fileId == fileID)
						return entry.filePath;
						
				throw new Exception(STRINGS[19] + fileID);
			}
		catch(Exception e)
            {
			
			ExceptionMonitor.add(e);
			throw e;
            }
    }

	/**
	 * Returns the largest samplesPerTrace among entries that have an opened seismic file. It
	 * returns 0 when none has one or when a file call fails.
	 */
	public int getMaxSamplesPerTrace()
	{
            try
			{
				int maxSamples = 0;
				for(ProjectFileEntry entry : fileEntries)
					if(entry.seismicFile != null)
						maxSamples = Math.max(maxSamples, entry.seismicFile.samplesPerTrace());

				return maxSamples;
			}
		catch(Exception e)
            {
			
			ExceptionMonitor.add(e);
			return 0;
            }
    }
	//-------------
	//Class methods
	//-------------
	protected ProjectManager()	{	};
    /**
     * Creates the instance on first call and returns the same one afterwards. If construction
     * fails, it reports the error and returns null.
     */
    public static ProjectManager getInstance()
    {
            try
			{
			try
				{
				if(instance == null)
					instance = new ProjectManager();

				return instance;

				}
			catch(Exception e)
				{
				throw wrapException(e);
				}
			}
		catch(Exception e)
            {
			
			ExceptionMonitor.add(e);
			return null;
            }
    }

	public	GeometryModel	getGeometry()	{	return geometry;	}
	public	String			getGeometryFile()
								{	return geometryFile;	}

	public Polygon			getPolygons()	{	return polygons;	}
	/**
	 * Saves to polygonFile, which openProject sets. The broadcast is sent only if the save did not
	 * throw.
	 */
	public void				savePolygons()
                {
                    try
					{
					polygons.save(polygonFile);
					Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygons);
					}
				catch(Exception e)
                    {
					
					ExceptionMonitor.add(e);
                    }
                }

	public ActionHandler	getActions()	{	return actions;	}

	public void showRefractionWindow()
	{
		    try
                    {
                    IComponentManager iManager = SharedApplicationData.singleton().getComponentManager();
                    // Asks the component manager for a component keyed by the
                    // RefractionWindowAction class name and casts the result. The kind is set
                    // before initialize is called.
                    RefractionWindowAction	rwa = (RefractionWindowAction)iManager.showAndLockComponent(RefractionWindowAction.class.getName(), STRINGS[36], STRINGS[22]);
                    rwa.kind = RefractionWindowAction.ComponentKind.Refraction;
                    rwa.initialize(null);
                    }
			catch(Exception e)
				{
				
				ExceptionMonitor.add(e);
				}
            }

	/**
	 * Replaces every queued action with this single one before the window is shown.
	 */
	public void runAction(ActionBase action)
				{
                    try
					{
					actions.clear();
					actions.add(action);
					showRefractionWindow();
					}
				catch(Exception e)
                    {
					
					ExceptionMonitor.add(e);
                    }
                    }

	public String				getProjectPath()		{	return projectPath;		}
	public String				getDataDirectory()		{	return dataDirectory;	}
	public DatabaseConnection	getDatabase()			{	return database;		}
	public TraceTable_Huge_Wrapper
								getTraceTable()			{	return traceTable;		}

	/**
	 * closeTraceTable only drops the reference, and openTraceTable builds a new wrapper from
	 * projectPath.
	 */
	public void					closeTraceTable()		{	traceTable = null;		}
	public void					openTraceTable()
                {
                    try
					{
					String path = projectPath + "" + STRINGS[50];
					traceTable = new TraceTable_Huge_Wrapper(path);
					}
				catch(Exception e)
                    {
					
					ExceptionMonitor.add(e);
                    }
                    }


	/**
	 * Queues an export action and then an import action, in that order, each with one parameter
	 * set before it is added, and then shows the window.
	 */
	public void runInitialActions()
				{
                    try
					{
					TraceTableExportAction	ttea = new TraceTableExportAction();
					ttea.parameters.string_put(STRINGS[27], STRINGS[21]);
					
					ImportCsvTable	ict = new ImportCsvTable();
					ict.parameters.string_put(STRINGS[42], STRINGS[14]);
					
					actions.clear();
					actions.add(ttea);
					actions.add(ict);

					showRefractionWindow();
					}
				catch(Exception e)
                    {
					
					ExceptionMonitor.add(e);
					}
                    }

	public Table_Abstract		getDataTable()			{	return dataTable;	}
	public HashMap_Integer		getIdMap()				{	return idMap;		}

	/**
	 * For each column of the table, records its type, registers a header entry named by table name
	 * and column name in the ensemble's dictionary, and marks whether the value is floating point.
	 * For example, columns typed Int, Double, Float give flags false, true, true. A failure is
	 * reported and leaves the arrays partly filled.
	 */
	protected void registerColumns(Ensemble ensemble, Table_Abstract table)
	{
            try
			{
			try	{
				if(columnHeaderIndices.length <= table.column_count())
					columnHeaderIndices = new int[20 + table.column_count()];
				}
			catch(Exception e)
				{	throw wrapException(e);
				}
			
			try	{
				if(columnTypes.length <= table.column_count())
					columnTypes = new DataType[20 + table.column_count()];
				}
			catch(Exception e)
				{	throw wrapException(e);
				}

			try	{
				if(columnIsFloat.length <= table.column_count())
					columnIsFloat = new boolean[20 + table.column_count()];
				}
			catch(Exception e)
				{	throw wrapException(e);
				}

			String tableName = table.name();
			for(int c = 0; c < table.column_count(); c++)
				{
				String columnName = table.column_name(c);							
				try	{
					columnTypes[c] = table.column_type(c);
					columnHeaderIndices[c] = ensemble.dictionary().addEntry(tableName, columnName, columnTypes[c]);
					columnIsFloat[c] = (columnTypes[c] == DataType.Double ||
												columnTypes[c] == DataType.Float);
					}
				catch(Exception e)
					{	throw wrapException(e);
					}
				}
			}
		catch(Exception e)
            {
			
			ExceptionMonitor.add(e);
            }
            }

	/**
	 * Does nothing unless the dictionary already has the trace-file entry. Each trace's file id is
	 * mapped through idMap to a data-table row. That row index is stored in a new Int header
	 * entry, and every column of the row is copied as double or int. For example, file id 7 mapped
	 * to row 3 copies row 3. This needs dataTable and idMap from loadDataTable.
	 */
	public void applyTableToEnsemble(Ensemble ensemble)
            {
                try
					{
					EnsembleHeaderDictionary dictionary = ensemble.dictionary();
					if(!dictionary.containsEntry(STRINGS[29], STRINGS[8]))
						return;
					
					int headerIndex_TraceFile = ensemble.dictionary().getEntryIndex(STRINGS[29], STRINGS[8]);
					int headerIndex_MapID = ensemble.dictionary().addEntry(STRINGS[51], STRINGS[32], DataType.Int);
					
					// Column indices must be registered before the loop, because the loop writes
					// to columnHeaderIndices positions.
					registerColumns(ensemble, dataTable);
					
					for(int t = 0; t < ensemble.traceCount(); t++)
						{
						Column_Abstract traceHeader = ensemble.trace(t).header();
						int traceFileID = traceHeader.getInt(headerIndex_TraceFile);
						int mapIndex = idMap.get(traceFileID);
						traceHeader.putInt(headerIndex_MapID, mapIndex);
						
						for(int column = 0; column < dataTable.column_count(); column++)
							{
							int headerColumn = columnHeaderIndices[column];
							if(columnIsFloat[column])
								traceHeader.putDouble(headerColumn, dataTable.getDouble(mapIndex, column));
							else
								traceHeader.putInt(headerColumn, dataTable.getInt(mapIndex, column));
							}
						}
					}
				catch(Exception e)
                    {
					
					ExceptionMonitor.add(e);
                    }
                    }

	/**
	 * Clears the pilot and gather flags on every trace before the data-table values are applied.
	 */
	public void prepareEnsemble(Ensemble ensemble, boolean doProject, boolean doSource)
	{
            try
			{
			for(int t=0; t < ensemble.traceCount(); t++)
				{	try	{
					ensemble.trace(t).isPilotTrace = false;
					ensemble.trace(t).isGather = false;
					}
				catch(Exception e)
					{
					throw wrapException(e);
					}
				}
				applyTableToEnsemble(ensemble);
			}
		catch(Exception e)
            {
			
			ExceptionMonitor.add(e);
            }
        }

	/**
	 * Writes two Double header values per trace. When the shift header is 0 or less, the offset
	 * divided by each curve's spacing is truncated to an index and clamped to the curve.
	 * Otherwise, the values come from the trace's shifted first-sample coordinate.
	 */
	protected void computeTraceCoordinates(Ensemble ensemble)
	{
            try
			{
			int spHeaderIndex = ensemble.dictionary().getEntryIndex(STRINGS[41], STRINGS[0]);
			int offsetHeaderIndex = ensemble.dictionary().getEntryIndex(STRINGS[29], STRINGS[37]);
			int xCoordHeaderIndex = ensemble.dictionary().addEntry(STRINGS[29], STRINGS[13], DataType.Double);
			int YCoordHeaderIndex = ensemble.dictionary().addEntry(STRINGS[29], STRINGS[45], DataType.Double);
			int spShiftHeaderIndex = ensemble.dictionary().getEntryIndex(STRINGS[29], STRINGS[48]);

			double firstXCoord = 0;
			double firstYCoord = 0;

			for(int t=0; t < ensemble.traceCount(); t++)
				{
				EnsembleTrace etrc = ensemble.trace(t);
				int spShift = etrc.header().getInt(spShiftHeaderIndex);
				
				try	{
					if(spShift <= 0)
						{
						double offset = etrc.header().getDouble(offsetHeaderIndex);
						// For example, offset 125 with spacing 50 gives index 2. A negative offset
						// clamps to 0, and an index past the end clamps to the last sample. This
						// needs both curves from loadCurve.
						int index = (int)(offset / firstSpacing);
						index = Math.max(0, index);
						index = Math.min(index, firstInterpolated.length - 1);
						firstXCoord = firstInterpolated[index];
	
						index = (int)(offset / secondSpacing);
						index = Math.max(0, index);
						index = Math.min(index, secondInterpolated.length - 1);
						firstYCoord = secondInterpolated[index];
						}
	
					else
						{
						// Shift 3 with sample interval 4 adds 12 to the first-sample coordinate,
						// and the second value is that plus 20.
						firstXCoord = etrc.data().getFirstSampleCoord_WithShifts() +
						               spShift * etrc.data().getSampleInterval();
	
						firstYCoord = firstXCoord + 20;
						}
					}
				catch(Exception e)
					{
					throw wrapException(e);
					}
				
				etrc.header().putDouble(xCoordHeaderIndex, firstXCoord);
				etrc.header().putDouble(YCoordHeaderIndex, firstYCoord);
				}
			}
		catch(Exception e)
            {
			
			ExceptionMonitor.add(e);
            }
        }

	/**
	 * Fills the ensemble with traces whose key lies between cmp and cmp, then applies the data
	 * table. Header data is read from the files only when loadSeismicData is true. Coordinates
	 * come last, and the elapsed milliseconds are printed.
	 */
	public void loadEnsemble(Ensemble ensemble, int cmp, boolean loadSeismicData)
	{
              try
			  {
			  long startTime = System.currentTimeMillis();
			  
			  try  {
				  ensemble.clearTraces(false);
				  traceTable.populateEnsemble(ensemble, STRINGS[38], cmp, cmp);

				  prepareEnsemble(ensemble, true, true);

				  if(loadSeismicData)
					populateFromFiles(ensemble, false, true);
				   }
			   catch(Exception e)
				   {
				   throw wrapException(e);
				   }
				
				computeTraceCoordinates(ensemble);
				
				long endTime = System.currentTimeMillis();
				System.out.println(STRINGS[16] + Long.toString(endTime - startTime));
				}
			catch(Exception e)
                {
				
				ExceptionMonitor.add(e);
                }
                }

	/**
	 * Sorts the ensemble by two header keys before each file adds its data. Segy files get
	 * loadData set first, and their headers and name are kept in the public fields. Other file
	 * types populate directly. Entries without an opened file are skipped.
	 */
	public void populateFromFiles(Ensemble ensemble, boolean loadFilteredOnly, boolean loadHeadersOnly)
	{
                try
				{
				ensemble.sortLong(0, STRINGS[29], STRINGS[2], STRINGS[29], STRINGS[47]);

				for(ProjectFileEntry entry : fileEntries)
					{
					if(entry.seismicFile != null)
						{
						if(entry.seismicFile instanceof Segy)
							{	try	{
								((Segy)entry.seismicFile).loadData = true;
								((Segy)entry.seismicFile).populateEnsembleWithData(ensemble, entry.fileId);
								
								segyBinaryHeader = ((Segy)entry.seismicFile).binaryHeader();
								segyFileName = ((Segy)entry.seismicFile).fileName();
								ebcdicHeader = ((Segy)entry.seismicFile).ebcdicBytes();
								}
							catch(Exception e)
								{	throw wrapException(e);
								}
							
							continue;
							}

						try	{
							entry.seismicFile.populateEnsembleWithData(ensemble, entry.fileId);
							}
						catch(Exception e)
							{	throw wrapException(e);
							}
						}
					}
				}
			catch(Exception e)
                    {
					
				ExceptionMonitor.add(e);
                    }
                }


    /**
     * Refuses to run while projectName is set. The steps run in dependency order: the driver is
     * set before the database opens, the data table is read before the average is computed, and
     * the curves load after projectPath is known. Any failure is reported and rethrown.
     */
    public void openProject(String projName) throws Exception
    {
            try
			{
			try  {
				if(projectName != null)
					throw new Exception(STRINGS[12]);
				}
			catch(Exception e)
				{	throw wrapException(e);
				}
			
			projectName = projName;
			String projectRoot = SharedApplicationData.avoProjectPath();
				
			try		{
				projectPath = projectRoot + "" + projectName;
				if(!Tools_FileSystem.exists_path(projectPath))
					throw new Exception(STRINGS[7]);
					
				}
			catch(Exception e)
				{	throw wrapException(e);
				}
			
			projectParamFile = projectPath + "" + STRINGS[25];

			projectParams = new ParameterTree();
			projectParams.read(projectParamFile);
			
			// Reads the stored open count with a default of 1 and puts that count plus one into
			// the tree.
			openCount = projectParams.int_get(STRINGS[24], 1);
			projectParams.int_put(STRINGS[30], openCount + 1);

			String jdbcDriver = projectParams.string_get(STRINGS[46],
											STRINGS[33]);
			SharedApplicationData.singleton().setDatabaseDriver(jdbcDriver);
			
			dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectPath, STRINGS[17]);

			// Editing is allowed on this first load.
			loadFileEntries(true);

			polygonFile = projectPath + "" + STRINGS[34];
			polygons.load(polygonFile);
		
			String databasePath = projectPath + "" + STRINGS[49];
			database = JdbcTableUtils.openDefaultStore(false, databasePath);

			loadDataTable();
			
			String tracePath = projectPath + "" + STRINGS[18];
			traceTable = new TraceTable_Huge_Wrapper(tracePath);
		
			loadCurve(STRINGS[31], false);
			loadCurve(STRINGS[28], true);

			computeAverageValue();

			geometryFile = projectPath + "" + STRINGS[35];
			geometry.load(geometryFile);
			}
		catch(Exception e)
            {
			
			ExceptionMonitor.add(e);
			throw e;
            }
    }

	/**
	 * The first line gives the sample count and the sampling rate, separated by spaces. Each later
	 * line gives an interpolated value and then a raw value, and a raw value above 0.5 marks a
	 * live sample. Values before the first live sample and after the last live sample are filled
	 * flat. Dead samples between live ones are linearly interpolated. Any failure, such as more
	 * lines than the count, is reported and leaves the curve fields unchanged.
	 */
	protected void loadCurve(String fileName, boolean isFirstCurve)
	{
            try
			{
			String path = projectPath + "" + fileName;
			BufferedReader reader = new BufferedReader(new FileReader(path));

			String line = reader.readLine();
			ArrayList<String> fields = Tools_Strings.tokenizer_space(line, false);
			int size = Integer.parseInt(fields.get(0));
			double samplingRate = Double.parseDouble(fields.get(1));
			double[] rawAmplitudes= new double[size];
			double[] interpolatedAmplitudes = new double[size];

			int index = 0;
			// If no sample is live, this stays -9999, the gap loop's first array read fails, and
			// the curve is not stored.
			int firstLiveIndex = -9999;
			int lastLiveIndex = 0;
			line = reader.readLine();
			
			while(line != null)
				{
                fields = Tools_Strings.tokenizer_space(line, false);
				
				try {
					interpolatedAmplitudes[index] = Double.parseDouble(fields.get(0));
					rawAmplitudes[index] = Double.parseDouble(fields.get(1));
					
					if(rawAmplitudes[index] > 0.5)
						{
						if(firstLiveIndex < 0)
							firstLiveIndex = index;

						lastLiveIndex = index;
						}
					}
				catch(Exception e)
					{
					throw wrapException(e);
					}
				
				line = reader.readLine();
				index++;
				}

			reader.close();

			for(index = lastLiveIndex; index < size; index++)
				{	try	{
					interpolatedAmplitudes[index] = interpolatedAmplitudes[lastLiveIndex];
					}
                catch(Exception e)
					{
					throw wrapException(e);
					}
				}
			
			for(index = 0; index < firstLiveIndex; index++)
				{	try	{
					interpolatedAmplitudes[index] = interpolatedAmplitudes[firstLiveIndex];
					}
				catch(Exception e)
					{
					throw wrapException(e);
					}
				}
			
			// For example, with live samples at 2 (value 10) and 5 (value 40), dead index 3 gets
			// prevIndex 5 and nextIndex 2. That gives a slope of (40 - 10) / 3 = 10 and an
			// intercept of 40 - 50 = -10, so the value is 20.
			for(index = firstLiveIndex + 1; index < lastLiveIndex; index++)
				{	try	{
					if(rawAmplitudes[index] < 0.5)
						{
						int prevIndex = index + 1;
						while(rawAmplitudes[prevIndex] < 0.5)
							prevIndex++;

						int nextIndex = index - 1;
						while(rawAmplitudes[nextIndex] < 0.5)
							nextIndex--;
						
						double slope = (interpolatedAmplitudes[prevIndex] - interpolatedAmplitudes[nextIndex]) / 
									   (prevIndex - nextIndex);
	
						double intercept = interpolatedAmplitudes[prevIndex] - slope * prevIndex;
	
						interpolatedAmplitudes[index] = slope * index + intercept;
						}
					System.out.println(String.format(STRINGS[44], index, (int)rawAmplitudes[index], (float)interpolatedAmplitudes[index]));
					}
				catch(Exception e)
					{
					throw wrapException(e);
					}
				}
			
			try	{
				if(isFirstCurve)
					{
					firstSpacing = samplingRate;
					firstValues = rawAmplitudes;
					firstInterpolated = interpolatedAmplitudes;
					}
	
				else
					{
					secondSpacing = samplingRate;
					secondValues = rawAmplitudes;
					secondInterpolated = interpolatedAmplitudes;
					}
				}
            catch(Exception e)
				{
				throw wrapException(e);
				}
			}
		catch(Exception e)
            {
			
			ExceptionMonitor.add(e);
            }
            }

	/**
	 * Rebuilds fileEntries from the header table under projectPath, and leaves the list empty when
	 * no table is read. The path of each entry is directory plus file name. A Segy reader is
	 * attached only if the file exists and passes isFileOK. Rows without one are still added, so
	 * getFilePath finds them, while getMaxSamplesPerTrace and populateFromFiles skip them.
	 */
	public void loadFileEntries(boolean allowEdit) throws Exception
 	{
	        try
			{
				fileEntries.clear();
				
				String dataSource = projectParams.string_get(STRINGS[9]);
				if(dataSource.equalsIgnoreCase(STRINGS[4]))
					{
					}
				else if(dataSource.equalsIgnoreCase(STRINGS[5]))
					{
					}
				
				headerTable = Table_Memory.readTable(projectPath, STRINGS[10]);
				boolean showEditDialog = false;
				
				if(headerTable != null)
					{
					int idColumn = headerTable.column_indexOfColumn(STRINGS[3]);
					int nameColumn = headerTable.column_indexOfColumn(STRINGS[42]);
					int pathColumn = headerTable.column_indexOfColumn(STRINGS[23]);
					
					for(int r=0; r < headerTable.row_count(); r++)
						{
						ProjectFileEntry entry = new ProjectFileEntry();

						try	{
							entry.fileId = headerTable.getInt(r, idColumn);
							entry.fileName = headerTable.getString(r, nameColumn);
							entry.directory = headerTable.getString(r, pathColumn);
							entry.filePath = entry.directory + "" + entry.fileName;
							
							boolean exists = Tools_FileSystem.exists_file(entry.filePath);
							
							if(exists)
								{
								Segy segy = new Segy();
								segy.setFileName(entry.filePath);
								if(segy.isFileOK())
									entry.seismicFile = segy;
								}
							}
						catch(Exception e)
							{
							throw wrapException(e);
							}
						
						fileEntries.add(entry);
						}
					
					if(showEditDialog)
						{
						JOptionPane.showMessageDialog(null, STRINGS[20], "", JOptionPane.ERROR_MESSAGE);
						if(allowEdit)
							{	try	{
								new DatabaseEditDialog();
								loadFileEntries(false);
								}
                            catch(Exception e)
                                {
								throw wrapException(e);
								}
							
							return;
							}
						
						else
							return;
						}
					}
	        }
	    catch(Exception e)
	        {
			
			ExceptionMonitor.add(e);
	        throw e;
	        }
	}
//------------------------------------------------------------------------------

	public static class ProjectFileEntry
	{
		public String				fileName;
		public String				directory;
		public String				filePath;
		public int					fileId;
		/**
		 * Stays null when the file is missing or fails the Segy check.
		 */
		public ISeismicFile			seismicFile;
		/**
		 * Static, so one label is shared by every entry.
		 */
		private static String		currentLabel;

		static { if (getCurrentLabel() != null) setCurrentLabel(""); }
		public static void setCurrentLabel(String label) { currentLabel = label; }
		public static String getCurrentLabel() { return currentLabel; }
	}
//------------------------------------------------------------------------------


public void loadDataTable()
{
              try
				  {
				  // Needs the database opened in openProject. idMap maps an id to a row of this
				  // table, and applyTableToEnsemble relies on that mapping.
				  dataTable = database.readTable(STRINGS[40], STRINGS[15], 0);
				  idMap = dataTable.createMapID();
				  }

              catch(Exception e)
                  {
				  
				  ExceptionMonitor.add(e);
                  }
          }

        public boolean isAverageReady()		{	return averageReady;	}
        public double  getAverageValue()	{	return averageValue;	}

        /**
         * Computes a thickness average weighted by density times velocity, over rows where all
         * three values are positive. Rows with a zero, negative or NaN value are skipped. It
         * returns early, leaving averageReady false, when the required column is missing.
         */
        public void computeAverageValue()
        {
            try
                {
                averageReady = false;
                if(!dataTable.column_exists(STRINGS[39]))
					return;
				
                int idColumn = dataTable.column_indexOfColumn(STRINGS[26]);
                int nameColumn = dataTable.column_indexOfColumn(STRINGS[1]);
                int thicknessColumn = dataTable.column_indexOfColumn(STRINGS[6]);
                int velocityColumn = dataTable.column_indexOfColumn(STRINGS[11]);
                int densityColumn = dataTable.column_indexOfColumn(STRINGS[43]);
                
                double sum = 0;
                // Starting at 1e-20 makes the result 0 instead of a division by zero when no row
                // qualifies. For example, rows (thickness 10, velocity 2000, density 2) and
                // (thickness 20, velocity 3000, density 2.5) give 190000 / 11500 ≈ 16.52.
                double weight = 1e-20;
                for(int i=0; i < dataTable.row_count(); i++)
                    {
                    double velocity = dataTable.getDouble(i, velocityColumn);
                    double density = dataTable.getDouble(i, densityColumn);
                    double thickness = dataTable.getDouble(i, thicknessColumn);
                    
                    if(!(thickness > 0 && density > 0 && velocity > 0))
                        continue;
                    
                    try	{
                        sum += density * velocity * thickness;
                        weight += density * velocity;
                        }
                    catch(Exception e)
                        {	throw wrapException(e);
                        }
                    }
                
                averageValue = sum / weight;
				averageReady = true;
                }

            catch(Exception e)
                {
                
				ExceptionMonitor.add(e);
                }
            }
        /**
         * Returns the exception unchanged, so the inner catch blocks pass the original exception
         * to the outer handler that reports it.
         */
        private static Exception wrapException(Exception ex)
            {
            return ex;
            }


    }
