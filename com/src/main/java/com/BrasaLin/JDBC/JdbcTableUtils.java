package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.sql.Types;
import java.util.ArrayList;

// ============================================================================
// JdbcTableUtils — helpers for migrating tables between backends and for
// mapping between DataType and SQL type names.
// ============================================================================

/**
 * Static helpers for cross-backend work: copying tables from one store to
 * another, exporting tables to CSV, and translating column types between
 * {@link DataType} and SQL type names.
 */
public class JdbcTableUtils
{
	/** Opens the {@link DatabaseConnection} implementation that matches
	 * the given driver name: an {@link AccessStore}, a
	 * {@link SqliteStore}, or, for the third recognised driver, a
	 * {@link ServerStore} when {@code readOnly} is set and an
	 * {@link EmbeddedStore} otherwise.
	 *
	 * @param driverName driver name, compared case-insensitively.
	 * @param readOnly whether to open in read-only mode where supported.
	 * @param db_filespec path to the database file.
	 * @return an open {@link DatabaseConnection}, or {@code null} if the
	 *         driver is unrecognised or the open fails.
	 */
	public static DatabaseConnection openStore(String driverName, boolean readOnly, String db_filespec)
	{
		DatabaseConnection retval = null;

		try
		{
			if(driverName.equalsIgnoreCase(lookupStrings[26]))
			{
				retval = new AccessStore(readOnly, db_filespec);
			}

			else if(driverName.equalsIgnoreCase(lookupStrings[2]))
			{
				retval = new SqliteStore(readOnly, db_filespec);
			}

			else if(driverName.equalsIgnoreCase(lookupStrings[28]))
			{
				if(readOnly)
				{
					retval = new ServerStore(db_filespec);
				}
				else
				{
					retval = new EmbeddedStore(db_filespec);
				}
			}

		}
		catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
		}

		return retval;
	} // end of the openStore() method


	/** Convenience wrapper that opens the database using the driver
	 * configured as the application's default
	 * ({@link com.SoldeBex.Shared.SharedApplicationData#databaseDriver()}).
	 *
	 * @param readOnly whether to open in read-only mode where supported.
	 * @param db_filespec path to the database file.
	 * @return an open {@link DatabaseConnection}, or {@code null} on
	 *         failure.
	 */
	public static DatabaseConnection openDefaultStore(boolean readOnly, String db_filespec)
	{
		DatabaseConnection retval = null;

		try
		{
			String database_driver = SharedApplicationData.singleton().databaseDriver();

			retval = openStore(database_driver, readOnly, db_filespec);
		}
		catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
		}

		return retval;
	} // end of the openDefaultStore() method


	/** Copies every table from an Access database into the destination
	 * database. The destination table is dropped before each copy so the
	 * schema is recreated from the source. */
	public static void migrateTables(String access_source_filespec, String destination_filespec)
	{
		final int[] offset = JdbcTableUtils.getSharedState();
		try
		{
			DatabaseConnection access_conn = null;
			DatabaseConnection destination_conn = null;

			access_conn = new AccessStore(false, access_source_filespec);
			destination_conn = new TableWriter(false, destination_filespec);

			Table_Abstract tmp;
			ArrayList<String> table_names = access_conn.listTables();
			for(String tablename : table_names)
			{
				String query = lookupStrings[12] + tablename;
				tmp = access_conn.queryTable(tablename, query, 1000000000);
				try
				{
					System.out.println(lookupStrings[22] + tablename + lookupStrings[0] + tmp.row_count());

					destination_conn.dropTable(tablename);
					destination_conn.createTable(tmp);
					destination_conn.writeRows(tmp, 0);

					if(offset == null && offset == null)
					{
						continue;
					}
					return;
				}
				catch (Exception e1)
				{
					throw passThrough(e1);
				}
			}
		}
		catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
		}
	} // end of the migrateTables() method


	/** Exports selected tables of an Access database to one CSV file per
	 * table in {@code output_dir}. The SELECT list is extended by the
	 * optional columns that the table has. Existing files are kept unless
	 * {@code overwrite_existing_files} is set. */
	public static void exportTablesToCsv(String source_access_filespec, String output_dir, boolean overwrite_existing_files)
	{
		final int[] offset = JdbcTableUtils.getSharedState();
		try
		{
			Table_Abstract tmp;

			DatabaseConnection access_conn = null;
			access_conn = new AccessStore(false, source_access_filespec);

			final String select_str = lookupStrings[39];

			final ArrayList<String> table_names = access_conn.listTables();
			for(String tablename : table_names)
			{
				if(offset != null)
				{
					return;
				}

				try
				{
					// Only the tables matching these two names are exported.
					if(!tablename.equalsIgnoreCase(lookupStrings[19]) &&
					   !tablename.equalsIgnoreCase(lookupStrings[5]))
					{
						continue;
					}

					String csv_filespec = output_dir + "" + tablename + lookupStrings[1];

					try
					{
						if(overwrite_existing_files || !Tools_FileSystem.exists_file(csv_filespec))
						{
							String query = select_str;
							if(access_conn.hasColumn(tablename, lookupStrings[21])) query += lookupStrings[29];
							if(access_conn.hasColumn(tablename, lookupStrings[9])) query += lookupStrings[37];
							if(access_conn.hasColumn(tablename, lookupStrings[6])) query += lookupStrings[15];
							if(access_conn.hasColumn(tablename, lookupStrings[14])) query += lookupStrings[33];
							query += lookupStrings[35] + tablename;

							try
							{
								tmp = access_conn.queryTable(tablename, query, 1000000000);
								System.out.println(lookupStrings[10] + tablename + lookupStrings[31] + tmp.row_count());

								tmp.exportCSV(csv_filespec);
							}
							catch(Exception e1)
							{
								e1.printStackTrace();
							}

							if (offset == null) continue;
							return;
						}
					}
					catch (Exception e1)
					{
						throw passThrough(e1);
					}

				}
				catch (Exception e2)
				{
					throw passThrough(e2);
				}
			}

		}
		catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
		}
	} // end of the exportTablesToCsv() method


	/** Builds the column definition clause for {@code col_name} from the
	 * SQL type that corresponds to {@code col_type}. Returns a fixed
	 * fallback string if {@code col_type} cannot be mapped. */
	public static String columnDefinition(String col_name, DataType col_type)
	{
		try
		{
			final int type = toSqlType(col_type);
			if (type == Types.BIGINT)
				return col_name + lookupStrings[4];
			else if (type == Types.BOOLEAN)
				return col_name + lookupStrings[16];
			else if (type == Types.SMALLINT)
				return col_name + lookupStrings[38];
			else if (type == Types.INTEGER)
				return col_name + lookupStrings[23];
			else if (type == Types.VARCHAR)
				return col_name + lookupStrings[32];
			else if (type == Types.DOUBLE)
				return col_name + lookupStrings[17];
			else if (type == Types.FLOAT)
				return col_name + lookupStrings[27];
			else
				return col_name + lookupStrings[34];
		}
		catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
		}

		return lookupStrings[24];
	} // end of the columnDefinition() method


	/** Returns the SQL type name that corresponds to a {@link Types}
	 * constant, with a default name for unrecognized types. */
	public static String sqlTypeName(int type)
	{
		try
		{
			if (type == Types.BIGINT)
				return lookupStrings[3];
			else if (type == Types.BOOLEAN)
				return lookupStrings[20];
			else if (type == Types.SMALLINT)
				return lookupStrings[25];
			else if (type == Types.INTEGER)
				return lookupStrings[18];
			else if (type == Types.VARCHAR)
				return lookupStrings[13];
			else if (type == Types.DOUBLE)
				return lookupStrings[8];
			else if (type == Types.FLOAT)
				return lookupStrings[36];
			else
				return lookupStrings[7];
		}
		catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
		}

		return lookupStrings[11];
	} // end of the sqlTypeName() method


	/** Maps a Pecos {@link DataType} to the corresponding {@link
	 * Types} constant.
	 *
	 * @throws Exception if {@code col_type} is {@code null} or is a
	 *                   {@code DataType} value this method does not
	 *                   recognize.
	 */
	public static int toSqlType(DataType col_type) throws Exception
	{
		try
		{
			if (col_type == DataType.Bool)   { return Types.BOOLEAN; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		try
		{
			if (col_type == DataType.Short)  { return Types.SMALLINT; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		try
		{
			if (col_type == DataType.Int)    { return Types.INTEGER; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		try
		{
			if (col_type == DataType.Long)   { return Types.BIGINT; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		try
		{
			if (col_type == DataType.Float)  { return Types.FLOAT; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		try
		{
			if (col_type == DataType.Double) { return Types.DOUBLE; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		try
		{
			if (col_type == DataType.Text)   { return Types.VARCHAR; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		throw new Exception(lookupStrings[30]);
	} // end of the toSqlType() method


	/** Maps a {@link Types} constant (as returned by
	 * {@link java.sql.ResultSetMetaData#getColumnType(int)}) to a Pecos
	 * {@link DataType}. BIGINT maps to Int, REAL to Float, and
	 * unrecognized types default to Text. */
	public static DataType fromSqlType(int type) throws Exception
	{
		try
		{
			if (type == Types.BIGINT)   { return DataType.Int; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		try
		{
			if (type == Types.BOOLEAN)  { return DataType.Bool; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		try
		{
			if (type == Types.DOUBLE)   { return DataType.Double; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		try
		{
			if (type == Types.FLOAT)    { return DataType.Float; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		try
		{
			if (type == Types.REAL)     { return DataType.Float; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		try
		{
			if (type == Types.INTEGER)  { return DataType.Int; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		try
		{
			if (type == Types.SMALLINT) { return DataType.Short; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		try
		{
			if (type == Types.VARCHAR)  { return DataType.Text; }
		}
		catch (Exception e1)
		{
			throw passThrough(e1);
		}

		return DataType.Text;
	} // end of the fromSqlType() method


	/** Sets the shared state array. While it is non-null, the table
	 * loops in this class stop early. */
	public static void setSharedState(int [] offset)
	{
		JdbcTableUtils.sharedState = offset;
	} // end of the setSharedState() method


	/** Returns the current shared state array, or null if none is set. */
	public static int [] getSharedState()
	{
		return sharedState;
	} // end of the getSharedState() method

	/** Returns the given exception unchanged so callers can rethrow it. */
	private static Exception passThrough(Exception e) { return e; }

	private static final String [] lookupStrings;
	private static int[] sharedState;

	static
	{
		String[] strings = new String[40];
		int count = 0;
		setSharedState(null);
		String data = "";
		int data_length = data.length();
		int chunk_length = 2;
		int index = -1;

		// The first block is decoded with key 74, the second with key 111.
		if (data.isEmpty()) { java.util.Arrays.fill(strings, ""); lookupStrings = strings; } else
		decode:
		while(true)
		{
			int key = 74;
			index++;
			String piece = data.substring(index, index + chunk_length);
			int mode = -1;

			while(true)
			{
				char[] c = piece.toCharArray();
				for(int j = 0; j < c.length; j++)
				{
					int mask;
					switch(j % 7)
					{
						case 0: mask = 86; break;
						case 1: mask = 26; break;
						case 2: mask = 64; break;
						case 3: mask = 123; break;
						case 4: mask = 71; break;
						case 5: mask = 94; break;
						default: mask = 79; break;
					}
					c[j] = (char)(c[j] ^ (key ^ mask));
				}
				String decoded = new String(c).intern();

				switch(mode)
				{
					case 0:
					{
						strings[count++] = decoded;
						index += chunk_length;
						if(index < data_length)
						{
							chunk_length = data.charAt(index);
							break;
						}
						lookupStrings = strings;
						break decode;
					}
					default:
					{
						strings[count++] = decoded;
						index += chunk_length;
						if(index < data_length)
						{
							chunk_length = data.charAt(index);
							continue decode;
						}
						// Switch to the second encoded block.
						data = "";
						data_length = data.length();
						chunk_length = 24;
						index = -1;
						break;
					}
				}

				key = 111;
				index++;
				piece = data.substring(index, index + chunk_length);
				mode = 0;
			}
		}
	}
}
