/*
 * Holds the one shared project volume, created on the first getInstance call and reused after
 * that. openProjectVolume or openVolume records a name and root path, then initializePaths checks
 * that the root exists, sets the cache and data subdirectory paths and opens a database store
 * inside the data directory. Until one of those calls succeeds, the paths and database stay null.
 * The volume also keeps a polygon paintable, saved under its label, and an action handler. The
 * open and path methods log failures to ExceptionMonitor and rethrow them, while the other methods
 * only log them.
 */
package com.BrasaLin.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionHandler;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Action.ProgressDialog;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;

import java.awt.Color;

public class ProjectVolume
{
	/**
	 * A null name means no project volume is open yet, and openProjectVolume checks this before
	 * opening one.
	 */
	protected String name = null;
	protected String path;
	protected String cachePath;
	protected String dataPath;

	protected DatabaseConnection database;

	protected Polygon paintable = new Polygon();
	protected String label = "";
	public String notes;

	protected static ProjectVolume instance = null;
	protected ActionHandler actions = new ActionHandler();

	public DatabaseConnection getDatabase()
	{
		return database;
	}

	public Polygon getPaintable() { return paintable; }
	/**
	 * The polygon is saved before the broadcast, so listeners react to the stored state, and a
	 * failed save skips the broadcast.
	 */
	public void notifyPolygonModified()
	{
		try
		{
			paintable.save(label);
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, paintable);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	protected ProjectVolume()
	{
		try
		{
			// Black at alpha 128 of 255, about half transparent.
			paintable.fillColor = new Color(0, 0, 0, 128);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public static ProjectVolume getInstance()
	{
		try
		{
			if(instance == null) instance = new ProjectVolume();
			return(instance);
		}
		catch(Exception e) { ExceptionMonitor.add(e); return (null); }
	}

	public ActionHandler getActions() { return (actions); }
	public void initializeActions()
	{
		try
		{
			new ProgressDialog(actions);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	/**
	 * Clearing the list first leaves this action as the only entry before a new ProgressDialog is
	 * built over the handler.
	 */
	public void replaceAction(ActionBase action)
	{
		try
		{
			actions.clear();
			actions.add(action);
			initializeActions();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public String getPath() { return(path); }
	public String getCachePath() { return(cachePath); }

	protected void initializePaths() throws Exception
	{
		int[] scratchBuffer = VolumeData.getScratchBuffer();
		try
		{
			// The root path must already exist, and only the subdirectories are resolved below it.
			if(Tools_FileSystem.exists_path(path) == false) throw(new Exception(strings[2]));
			cachePath = Tools_FileSystem.confirmSubDirectoryExists(path, strings[1]);
			dataPath = Tools_FileSystem.confirmSubDirectoryExists(path, strings[3]);

			// Built by plain concatenation with dataPath, so dataPath must be set first.
			String databasePath = dataPath + strings[4];

			database = JdbcTableUtils.openDefaultStore(false, databasePath);
		}

		catch(Exception e) { ExceptionMonitor.add(e); throw(e); }
		if(scratchBuffer == null) RefractionHelper.setFlag("");
	}

	/**
	 * Unlike openProjectVolume, this does not check for an already open name. Name and path are
	 * assigned before initializePaths, so they remain set even if that call throws.
	 */
	public void openVolume(String name, String path) throws Exception
	{
		try
		{
			this.name = name;
			this.path = path;
			initializePaths();
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw(e); }
	}

	public void openProjectVolume(String name) throws Exception
	{
		try
		{
			if(this.name != null) throw(new Exception(strings[0]));
			this.name = name;
			// The project path and name are joined with no separator added here.
			path = SharedApplicationData.singleton().volumeProjectPath() + name;
			initializePaths();
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw(e); }
	}

	private static final String strings[];

	// Decodes the encoded string table, first block then second block
	static
	{
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunk = '\u0010';
		int key = 87;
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
					case 0: mask = 47; break;
					case 1: mask = 4; break;
					case 2: mask = 116; break;
					case 3: mask = 17; break;
					case 4: mask = 31; break;
					case 5: mask = 2; break;
					default: mask = 41; break;
				}
				// Each character is XORed with key XOR a mask that repeats every 7 characters. For
				// example, at index 8, index % 7 = 1, so with key 87 the value used is 87 ^ 4 =
				// 83.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunk;
			if(position < length)
			{
				// The character after each run gives the length of the next run.
				chunk = data.charAt(position);
				continue;
			}
			// When the first block runs out, decoding moves to a second block with its own run
			// length and key, and it stops once that block ends.
			if(secondBlock) break;
			data = "";
			length = data.length();
			chunk = '\b';
			key = 2;
			secondBlock = true;
			position = -1;
		}
		strings = decoded;
	}
}
