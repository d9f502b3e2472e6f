/*
 * Keeps one process-wide manager that finds plugin jars and holds the single plugin that is
 * currently loaded. loadList scans a plugins folder and fills pluginList with names. That folder
 * comes from the code source location or, in debug runs, from candidate folders above the
 * executable directory. setCurrentPlugin records a name, and loadCurrentPlugin turns it into a
 * file path, loads it through a new PluginClassLoader and keeps both the instance and its config
 * service. getPluginsDir runs loadList lazily, and loadCurrentPlugin relies on it to build the
 * default path.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

public class PluginManager
{
	/**
	 * Created on the first call to singleton() and then reused by every later call.
	 */
	protected static PluginManager instance;
	protected IPlugin plugin;
	protected String currentPluginName;
	protected String loadedPluginName;
	/**
	 * Names are added only if absent, and loadList and addDebugXtGeoPlugin only ever append, so
	 * repeated scans add new names without clearing old ones.
	 */
	protected ArrayList<String> pluginList = new ArrayList<String>();
	protected String pluginsDir;
	protected IRefractionStaticsProject project;
	protected IPluginConfigService configService = null;
	protected boolean configChecked = false;
	protected static final boolean overrideAllowed = false;
	private static final String[] strings;

	static
	{
		// Runs before the string table is built. Because the later intState declaration has no
		// initializer, getIntState returns this two-element zero array until setIntState replaces
		// it.
		setIntState(new int[2]);
		// Decodes the encoded string table: two blocks of length-prefixed, XOR-encoded chunks
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 21;
		int pos = -1;
		int key = 46;
		boolean lastBlock = false;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 127;
						break;
					case 1:
						mask = 48;
						break;
					case 2:
						mask = 94;
						break;
					case 3:
						mask = 13;
						break;
					case 4:
						mask = 118;
						break;
					case 5:
						mask = 6;
						break;
					default:
						mask = 10;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 31;
			pos = -1;
			key = 78;
			lastBlock = true;
		}
		strings = decoded;
	}

	public static PluginManager singleton()
	{
		if (instance == null)
		{
			instance = new PluginManager();
		}
		return instance;
	}

	protected PluginManager()
	{
	}

	public IPlugin currentPlugin()
	{
		return plugin;
	}

	/**
	 * Only records the name; nothing is loaded until loadCurrentPlugin runs.
	 */
	public void setCurrentPlugin(String pluginName_u)
	{
		try
		{
			currentPluginName = pluginName_u;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void loadCurrentPlugin()
	{
		try
		{
			if (currentPluginName == null)
			{
				return;
			}
			if (currentPluginName.length() < 1)
			{
				return;
			}

			// Already loaded
			if (currentPluginName.equalsIgnoreCase(loadedPluginName))
			{
				return;
			}

			// The default path is the plugins directory, then the name, then a suffix from the
			// string table. Calling getPluginsDir here runs loadList if the directory has not been
			// set yet.
			String pluginFileName = PluginManager.singleton().getPluginsDir()
					+ "" + currentPluginName + strings[2];
			File pluginNameFile = new File(currentPluginName);
			File pluginNameParentDir = pluginNameFile.getParentFile();
			
			// A full path to the plugin file is used as is
			if (pluginNameParentDir != null &&
				pluginNameFile.getAbsolutePath().endsWith(strings[4]))
				pluginFileName = currentPluginName;
			
			// Each early return leaves the previously loaded plugin, loadedPluginName and
			// configService unchanged.
			if (!Tools_FileSystem.exists_file(pluginFileName))
			{
				return;
			}
			File targetFile = new File(pluginFileName);
			if (targetFile == null)
			{
				return;
			}
			URL targetURL = targetFile.toURI().toURL();
			if (targetFile.canRead() == false)
			{
				return;
			}
			
			// A new loader is made for each load, so every loaded plugin's classes live in their
			// own loader.
			PluginClassLoader pcl = new PluginClassLoader(targetURL);
			IPlugin temp = pcl.loadPlugin();
			if (temp == null)
			{
				return;
			}
			plugin = temp;
			// loadedPluginName is updated only after a non-null plugin is returned, so a failed
			// load is tried again on the next call with the same name.
			loadedPluginName = new String(currentPluginName);

			configService = temp.getConfigService();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void loadList()
	{
		try
		{
			URL exeUrl = PluginManager.class.getProtectionDomain()
					.getCodeSource().getLocation();
			String exePath = exeUrl.toURI().getPath();
			exePath = exePath.substring(0, exePath.lastIndexOf(""));
			exePath = exePath.substring(0, exePath.lastIndexOf(""));
			String pathTemp = exePath + "" + strings[7];
			if (Environment.getIsDebug())
			{
				// In debug builds look for plugin folders relative to the build directory
				String exeDir = Environment.getExecuteableDirectory();
				File exeFile = new File(exeDir);
				File xtBuild = exeFile.getParentFile();
				File xtGeoBuild = xtBuild.getParentFile();
				File xtGeoProject = xtGeoBuild.getParentFile();
				File xtGeoParent = xtGeoProject.getParentFile();
				String path01 = xtGeoParent.getAbsolutePath() + strings[5];
				File path01File = new File(path01);
				String path02 = xtGeoBuild.getParentFile().getParentFile()
						.getAbsolutePath() + strings[0];
				File path02File = new File(path02);
				String path03 = xtGeoParent.getAbsolutePath() + strings[3];
				File path03File = new File(path03);
				String path04 = xtGeoParent.getAbsolutePath() + strings[6];
				File path04File = new File(path04);

				// The first existing candidate wins, checked in the order path01 to path04. If
				// none exists, the path built from the code source location is kept.
				File dirToCheck = null;
				if (path01File.exists())
				{
					dirToCheck = path01File;
				}
				else if (path02File.exists())
				{
					dirToCheck = path02File;
				}
				else if (path03File.exists())
				{
					dirToCheck = path03File;
				}
				else if (path04File.exists())
				{
					dirToCheck = path04File;
				}

				if (dirToCheck != null)
				{
					pathTemp = dirToCheck.getAbsolutePath();
				}
			}

			// pluginsDir is set only when the folder exists, so each getPluginsDir call runs
			// loadList again until a folder is found.
			if (Tools_FileSystem.exists_path(pathTemp))
			{
				ArrayList<String> files = Tools_FileSystem.files(pathTemp,
						false);
				this.pluginsDir = pathTemp;
				for (String s : files)
				{
					if (s.endsWith(strings[4]))
					{
						// Plugin name without the file extension
						String temp = s.substring(0, s.length() - strings[4].length());

						if (pluginList.contains(temp) == false)
						{
							pluginList.add(temp);
						}
					}
				}
			}

			// Runs even when no plugins folder was found, so debug plugins can still be listed.
			addDebugXtGeoPlugin(pluginList);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Adds debug plugins from one folder above the executable directory. Unlike loadList, it
	 * stores full paths, which loadCurrentPlugin uses unchanged when the path has a parent
	 * directory and ends with the plugin suffix.
	 */
	void addDebugXtGeoPlugin(ArrayList al)
	{
		try
		{
			if (Environment.getIsDebug())
			{
				String exeDir = Environment.getExecuteableDirectory();
				File exeFile = new File(exeDir);
				File xtBuild = exeFile.getParentFile();
				File xtGeoBuild = xtBuild.getParentFile();
				File xtGeoProject = xtGeoBuild.getParentFile();
				File xtGeoParent = xtGeoProject.getParentFile();
				String path01 = xtGeoParent.getAbsolutePath() + strings[1];
				File path01File = new File(path01);

				if (path01File.exists())
				{
					String temp = path01File.getAbsolutePath();
					if (Tools_FileSystem.exists_path(temp))
					{
						ArrayList<String> files = Tools_FileSystem.files(temp,
								false);
						for (String s : files)
						{
							if (s.endsWith(strings[4]))
							{
								// Debug plugins are listed with their full path
								String xtGeoJar = s.substring(0,
										s.length() - strings[4].length());
								// The stored entry is the folder path joined with the full file
								// name, suffix included.
								xtGeoJar = temp + "" + s;
								if (pluginList.contains(xtGeoJar) == false)
								{
									pluginList.add(xtGeoJar);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public ArrayList getPluginList()
	{
		return pluginList;
	}

	/**
	 * Returns null when loadList found no plugins folder or threw before setting one.
	 */
	public String getPluginsDir()
	{
		try
		{
			if (pluginsDir == null)
			{
				loadList();
			}
			return pluginsDir;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	public void setProject(IRefractionStaticsProject project)
	{
		this.project = project;
	}

	public IRefractionStaticsProject getProject()
	{
		return project;
	}

	/**
	 * Stays false until setCheckConfig(true) is called.
	 */
	public boolean checkConfig()
	{
		return configChecked;
	}

	public void setCheckConfig(boolean doIt)
	{
		this.configChecked = doIt;
	}

	/**
	 * Always false, because overrideAllowed is a constant false.
	 */
	public boolean overrideOK()
	{
		return overrideAllowed;
	}

	private static int[] intState;

	public static void setIntState(int[] intState) {
	    PluginManager.intState = intState;
	}

	public static int[] getIntState() {
	    return intState;
	}

}
