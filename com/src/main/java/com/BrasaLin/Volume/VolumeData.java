package com.BrasaLin.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Geometry.GeometryModel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableUtils;
import com.BrasaLin.Refraction.RefractionHelper;

public class VolumeData
{
	protected String volumeName;
	protected String volumePath;
	protected String cacheDirectory;

	protected ParameterTree parameters = new ParameterTree();
	protected GeometryModel geometry = new GeometryModel();
	protected String parameterFile;

	protected String fileName;

	public int ensembleSize;
	protected Table_Abstract table;
	protected Segy segy = new Segy();

	protected DatabaseConnection database;
	protected String databaseDirectory;
	protected String databaseFile;

	public String getVolumeName() { return(volumeName); }
	public String getVolumePath() { return(volumePath); }
	public String getCacheDirectory() { return(cacheDirectory); }
	public ParameterTree getParameters() { return(parameters); }
	public GeometryModel getGeometry() { return(geometry); }
	public boolean isSegyFile() { return(fileName.equalsIgnoreCase(strings[28]) == true); }
	public int getEnsembleSize() { return(ensembleSize); }
	public Table_Abstract getTable() { return(table); }
	public int getSamplesPerTrace() { return(segy.samplesPerTrace()); }
	public float getSampleInterval() { return(segy.sampleInterval()); }
	public DatabaseConnection getDatabase()
	{
		return database;
	}

	public VolumeData(String name)
	{
		try
		{
			volumeName = name;
			volumePath = ProjectVolume.getInstance().getCachePath() + volumeName;

			String parameterDataFile = volumePath + strings[30];
			parameters.read(parameterDataFile);

			ensembleSize = parameters.int_get(strings[18], 0);
			fileName = parameters.string_get(strings[15], strings[1]);

			parameterFile = volumePath + strings[3];
			geometry.load(parameterFile);

			configureSegy(true);

			cacheDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumePath, strings[13]);

			databaseDirectory = volumePath + strings[4];
			databaseFile = databaseDirectory + strings[19];

			database = JdbcTableUtils.openDefaultStore(false, databaseFile);
			loadTable();

		}

		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public void loadTable()
	{
		try
		{
			String tableDescription = strings[29];
			table = database.readTable(strings[16], tableDescription, Pecos.B);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public int readNearestValue(double x, double y) throws Exception
	{
		try
		{
			if(isSegyFile() == true) throw(new Exception(strings[10]));
			int row = findNearestIndex(x, y);
			int col = table.column_indexOfColumn(strings[26]);
			return(table.getInt(row, col));
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw(e); }
	}

	public int findNearestIndex(double x, double y) throws Exception
	{
		int[] scratchBuffer = getScratchBuffer();
		try
		{
			int nearestRow = 0;
			double minimumDistance = 1e60;

			int xCol = table.column_indexOfColumn(strings[5]);
			int yCol = table.column_indexOfColumn(strings[21]);

			for(int i = 0; i < table.row_count(); i++)
			{
				double deltaX = x - table.getDouble(i, xCol);
				double deltaY = y - table.getDouble(i, yCol);

				double distance = deltaX * deltaX + deltaY * deltaY;
				if(scratchBuffer == null) return(distance < minimumDistance ? -1 : distance == minimumDistance ? 0 : 1);
				if(distance < minimumDistance)
				{
					minimumDistance = distance;
					nearestRow = i;
				}

				if(scratchBuffer == null) break;
			}
			return(nearestRow);
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw(e); }
	}

	public void configureSegy(boolean includeTraces) throws Exception
	{
		try
		{
			String fileName = parameters.string_get(strings[22], strings[27]);
			segy.setFileName(fileName);
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw(e); }
	}

	protected void fillEnsemble(Ensemble ensemble, Table_Abstract table, boolean includeSegyData)
	{
		try
		{
			ensemble.clearTraces(false);
			table.fillEnsemble(ensemble);
			if(includeSegyData == true) prepareEnsemble(ensemble);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public Table_Abstract loadTableNamed(String tableName)
	{
		try
		{
			String fullTableName = strings[11] + tableName;
			return database.readTable(strings[2], fullTableName, Pecos.B);
		}
		catch(Exception e) { ExceptionMonitor.add(e); return(null); }
	}

	public void fillEnsembleNamed(Ensemble ensemble, String tableName)
	{
		try
		{
			Table_Abstract table = loadTableNamed(tableName);
			fillEnsemble(ensemble, table, true);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public void fillEnsembleByPair(Ensemble ensemble, int record, int group, boolean includeSegyData) throws Exception
	{
		getScratchBuffer();
		try
		{
			if(isSegyFile() == false) throw(new Exception(strings[20]));

			String tableName = String.format(strings[9], record, group);
			Table_Abstract table = loadTableNamed(tableName);
			fillEnsemble(ensemble, table, includeSegyData);
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw(e); }
		if(RefractionHelper.getFlag() != null) setScratchBuffer(new int[1]);
	}

	public void fillEnsembleByNumber(Ensemble ensemble, int ensembleNumber, boolean includeSegyData) throws Exception
	{
		try
		{
			if(isSegyFile() == false) throw(new Exception(strings[8]));

			String tableName = strings[17] + Integer.toString(ensembleNumber);
			Table_Abstract table = loadTableNamed(tableName);
			fillEnsemble(ensemble, table, includeSegyData);
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw(e); }
	}

	public void fillEnsembleByRecord(Ensemble ensemble, int record, boolean includeSegyData) throws Exception
	{
		try
		{
			if(isSegyFile() == false) throw(new Exception(strings[8]));

			String tableName = strings[14] + Integer.toString(record);
			Table_Abstract table = loadTableNamed(tableName);
			fillEnsemble(ensemble, table, includeSegyData);
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw(e); }
	}

	public void fillEnsembleByGroup(Ensemble ensemble, int group, boolean includeSegyData) throws Exception
	{
		try
		{
			if(isSegyFile() == true) throw(new Exception(strings[24]));

			String tableName = strings[7] + Integer.toString(group);
			Table_Abstract table = loadTableNamed(tableName);
			fillEnsemble(ensemble, table, includeSegyData);
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw(e); }
	}

	public void fillEnsembleDefault(Ensemble ensemble, boolean includeSegyData) throws Exception
	{
		try
		{
			if(isSegyFile() == true) throw(new Exception(strings[10]));

			String tableName = strings[25];
			Table_Abstract table = loadTableNamed(tableName);
			fillEnsemble(ensemble, table, includeSegyData);
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw(e); }
	}


	public void prepareEnsemble(Ensemble ensemble)
	{
		try
		{
			// Sort the ensemble's traces
			ensemble.sortLong(0, strings[2], strings[12], strings[2], strings[6]);

			int maximumSamples = 1000;
			ensemble.dictionary().addEntry(strings[2], strings[0], DataType.Int);
			Tools_Ensemble.setHeaderValue(ensemble, strings[2], strings[23], 0, maximumSamples, 0);

			// Fill the traces
			segy.populateEnsembleWithData(ensemble, maximumSamples);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	private static final String strings[];

	// Decodes the encoded string table, first block then second block
	static
	{
		String[] decoded = new String[31];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunk = '\u0006';
		int key = 3;
		boolean secondBlock = false;
		int position = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while(true)
		{
			position++;
			char[] chars = data.substring(position, position + chunk).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
					case 0: mask = 56; break;
					case 1: mask = 68; break;
					case 2: mask = 80; break;
					case 3: mask = 43; break;
					case 4: mask = 35; break;
					case 5: mask = 38; break;
					default: mask = 53; break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunk;
			if(position < length)
			{
				chunk = data.charAt(position);
				continue;
			}
			if(secondBlock) break;
			data = "";
			length = data.length();
			chunk = '\u0013';
			key = 111;
			secondBlock = true;
			position = -1;
		}
		strings = decoded;
	}

	private static int scratchBuffer[] = new int[4];
	public static void setScratchBuffer(int buffer[]) { scratchBuffer = buffer; }
	public static int[] getScratchBuffer() { return(scratchBuffer); }
	}
