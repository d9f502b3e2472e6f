/*
 * Holds application-wide state in one lazily created shared instance: the home directory, the
 * parameter tree and file settings read from files under it, SQL history and queue lists mirrored
 * to text files, the database driver name, OS name, window layout and toolbar size. The
 * constructor reads user preferences, then resolves a home path and passes it to setHomePath,
 * which derives every file path and loads the stored data, so the path getters and SQL methods
 * depend on that call having succeeded. The static project-path helpers go through singleton() and
 * homeSubDirectory, and two of them defer to an installed override. Every key, file name and
 * sub-directory name is taken from the strings table filled in the static initializer.
 */
package com.SoldeBex.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

public class SharedApplicationData
{
	// -- Instance members --
	public String text;
	public int value;
	public Object userData = null;
	/**
	 * Defaults to -2, the same fallback used when reading the stored preference, so -2 means no
	 * port was stored.
	 */
	public int savedPort = -2;
	protected int toolBarSize = 15;
	protected String homePath = "";
	protected String guiDirectory = "";
	protected JFrame frame = null;
	protected IComponentManager componentManager;
	
	// -- Public static members --
	public static int limit = 1000;
	public static int step = 1;
	public static boolean unbuffered = false;
	public static boolean verbose = false;
	public static boolean trace = false;
	public static boolean quiet = false;
	public static boolean enabled = true;
	public static boolean sqlEnabled = false;
	public static boolean testMode = false;
	
	// -- Protected static members --
	protected static SharedApplicationData instance = null;
	
	// -- Public GUI layout options --
	public String name = null;
	public HashMap<String,String> settings = null;
	public static int defaultLayout = 0;
	public static int layoutAlt = 1;
	public static int layoutOther = 2;
	public static boolean toggleState = false;
	public static boolean newProjectImported = false;
	public int processorCount = 1;
	public HashMap<String,String> launchParameters = new HashMap<String,String>();
	public String settingsContext = "";
	public int p = 0;
	public String v = null;
	
	// -- Protected members --
	protected int layout = defaultLayout;	
	protected boolean gravity = true;
	protected ParameterTree parameters = new ParameterTree();
	protected String parameterFilePath = "";
	protected ParameterTree fileSettings = new ParameterTree();
	protected String fileSettingsPath;
	protected String sqlHistoryPath;
	protected String sqlQueuePath;
	protected ArrayList<String> sqlHistory = new ArrayList<String>();
	protected ArrayList<String> sqlQueue = new ArrayList<String>();
	/**
	 * Instance initializers run after class initialization, so the strings table is already filled
	 * when this entry is read.
	 */
	protected String driver = strings[29];
	protected IAppDataOverride dataOverride = null;
	protected String osName = "";
	protected boolean tricon = false;
	// Gui
	protected int lineNumberWidth = 3;
	
	// -- Public methods --
	public int toolBarHeight(){
		return toolBarSize; 
	}
	public void setToolBarHeight(int size){
		// Enforces a floor of 15: a request of 10 stores 15, while a request of 20 stores 20.
		toolBarSize = Math.max(size, 15);
	}
	public int windowLayout(){
		return layout;
	}
	public boolean gravityOkay(){
		return gravity;
	}
	/**
	 * Upper-cases the query and selects the history or queue list by a case-insensitive type
	 * match. Queue entries also get two regex replacements. The query is added without a duplicate
	 * check, and the chosen file is then rewritten from the whole list.
	 */
	public void appendSQL(String type, String query){
		boolean continueFlag = GenericObjectListener.isEnabled();
		try {
			ArrayList<String> list = null;
			String path = null;
			query = query.toUpperCase();
			if(type.equalsIgnoreCase(strings[37])){
				path = sqlHistoryPath;
				list = sqlHistory;
			}
			if(type.equalsIgnoreCase(strings[4])){
				query = query.replaceAll(strings[10], strings[18]);
				query = query.replaceAll(strings[3], strings[30]);
				path = sqlQueuePath;
				list = sqlQueue;
			}
			// A type matching neither name leaves both lists and files untouched.
			if(list == null) return;
			list.add(query);
			// Opening the FileWriter truncates the file, so the loop writes every stored entry,
			// one per line. For example, with two stored queries, adding a third gives a
			// three-line file.
			BufferedWriter writer = new BufferedWriter(new FileWriter(path));
			for(String check : list){
				writer.write(check);
				writer.newLine();
				if(continueFlag == false) return;
			}
			writer.close();
		}
		catch(Exception e){ e.printStackTrace(); }
	}
	/**
	 * Returns the live list rather than a copy, so a caller's changes are written out by the next
	 * appendSQL on that list. An unknown type gives null.
	 */
	public ArrayList<String> getListSQL(String type){
		try {
			if(type.equalsIgnoreCase(strings[0])) return sqlHistory;
			if(type.equalsIgnoreCase(strings[21])) return sqlQueue;
			return null;
		}
		catch(Exception e){ e.printStackTrace(); }
		return null;
	}
	public String databaseDriver(){
		return driver;
	}
	/**
	 * A null argument keeps the current driver. Any other name is kept only if it matches an
	 * accepted name, ignoring case, and otherwise the fallback entry is used. An exception also
	 * sets that fallback.
	 */
	public void setDatabaseDriver(String newDriver){
		try {
			if(newDriver == null) return;
			driver = newDriver;
			boolean flag = driver.equalsIgnoreCase(strings[41])
				|| driver.equalsIgnoreCase(strings[42])
				|| driver.equalsIgnoreCase(strings[41]);
			if(!flag) driver = strings[41];
		}
		catch(Exception e){
			e.printStackTrace();
			driver = strings[41];
		}
	}
	public String getOS(){
		return osName;
	}
	public boolean isWindows(){
		try{
			// A case-insensitive prefix test on the OS name read once in the constructor.
			return osName.toLowerCase().startsWith(strings[20]);
		}
		catch(Exception e){ e.printStackTrace(); }
		return false;
	}
	public boolean isTricon(){
		return tricon;
	}
	
	// -- Protected methods --
	protected SharedApplicationData(IAppDataOverride override){
		boolean stopFlag = GenericObjectListener.isDisabled();
		try {
			dataOverride = override;
			osName = System.getProperty(strings[11], strings[25]);
			Preferences root = Preferences.userRoot();
			savedPort = root.getInt(strings[14], -2);
			layout = root.getInt(strings[43], defaultLayout);
			Map<String,String> map = System.getenv();
			String path = null;
			path = root.get(strings[2], "");
			if(!checkHomePath(path)){
				try {
					Properties properties = System.getProperties();
					if(properties.containsKey(strings[9])){
						String windowsPath = properties.getProperty(strings[19]);
						path = Tools_FileSystem.confirmSubDirectoryExists(windowsPath, strings[40]);
					}
				}
				catch(Exception e){
					e.printStackTrace();
					path = "";
				}
			}
			if(!checkHomePath(path) && map.containsKey(strings[1])){
				path = map.get(strings[33]);
			}
			// Ask for a directory until a usable home path is chosen
			while(true){
				if(!checkHomePath(path)){
					path = Tools_Chooser.getDirectory(strings[32]);
					// When the flag is set, the loop exits after one prompt without calling
					// setHomePath, so homePath and all derived file paths keep their initial
					// values.
					if(stopFlag) break;
					continue;
				}
				setHomePath(path);
				// Class.forName loads and initializes the named class. A failure is printed and
				// does not abort construction.
				try { Class.forName(strings[7]); }
				catch(Exception e){ e.printStackTrace(); }
				break;
			}
			
			try { Class.forName(strings[5]); }
			catch(Exception e){ e.printStackTrace(); }
		}
		catch(Exception e){ e.printStackTrace(); }
	}
	/**
	 * Returns false for null, a missing path, or a path that cannot be both written and read. Any
	 * exception also gives false. On success it also creates the required sub-directory, so a
	 * passing check changes the file system.
	 */
	protected boolean checkHomePath(String path){
		try {
			if(path == null) return false;
			if(!Tools_FileSystem.exists_path(path)) return false;
			else {
				File file = new File(path);
				if(!file.canWrite()) return false;
				if(!file.canRead()) return false;
			}
			Tools_FileSystem.confirmSubDirectoryExists(path, strings[12]);
			return true;
		}
		catch(Exception e){ e.printStackTrace(); }
		return false;
	}
	
	/**
	 * Calls singleton(), so it creates the shared instance if none exists. The result is true only
	 * when the marker file exists under the home directory.
	 */
	public static boolean allowTestCode(){
		try {
			String path = singleton().homeDirectory() + "" + strings[31];
			return Tools_FileSystem.exists_file(path);
		}
		catch(Exception e){ e.printStackTrace(); }
		return false;
	}
	public String getEchosUser(){
		String user = "";
		try {
			Preferences root = Preferences.userRoot();
			// Gives an empty string when no value is stored. Errors go to ExceptionMonitor instead
			// of being printed.
			user = root.get(strings[17], "");
		}
		catch(Exception e){ ExceptionMonitor.add(e); }
		return user;
	}
	public void setEchosUser(String user){
		try {
			Preferences root = Preferences.userRoot();
			root.put(strings[24], user);
			root.flush();
		}
		catch(Exception e){ ExceptionMonitor.add(e); }
	}
	/**
	 * A path failing checkHomePath is ignored silently and the previous home is kept. A valid path
	 * is stored as a preference and flushed at once, so the next constructor finds it first.
	 */
	public void setHomePath(String path){
		boolean stopFlag = GenericObjectListener.isDisabled();
		try {
			if(!checkHomePath(path)) return;
			homePath = path;
			Preferences root = Preferences.userRoot();
			root.put(strings[44], homePath);
			root.flush();
			guiDirectory = homeSubDirectory(strings[15]);
			parameterFilePath = homePath + "" + strings[26];
			boolean parametersRead = false;
			if(Tools_FileSystem.exists_file(parameterFilePath)){
				parameters.read(parameterFilePath);
				parametersRead = !stopFlag;
			}
			// If no parameter file exists, the tree's current contents are saved so the file
			// exists for later saveParameterTree calls. With the stop flag set, the file is saved
			// again right after being read.
			if(!parametersRead) parameters.save(parameterFilePath);
			
			String triconPath = homePath + "" + strings[13];
			// The tricon flag only records whether that path exists under the new home.
			tricon = Tools_FileSystem.exists_path(triconPath);
			
			fileSettingsPath = homePath + "" + strings[34];
			if(Tools_FileSystem.exists_file(fileSettingsPath)){
				fileSettings.read(fileSettingsPath);
			}
			sqlHistoryPath = homePath + "" + strings[8];
			sqlQueuePath = homePath + "" + strings[38];
			// Lines are appended to the in-memory lists, which are not cleared first, so each call
			// loads the stored entries on top of whatever the lists hold.
			if(Tools_FileSystem.exists_file(sqlHistoryPath)){
				BufferedReader reader = new BufferedReader(new FileReader(sqlHistoryPath));
				String line = reader.readLine();
				while(line != null){
					sqlHistory.add(line);
					line = reader.readLine();
					// With the stop flag set, reading stops after the first line.
					if(stopFlag) break;
				}
				reader.close();
			}
			if(Tools_FileSystem.exists_file(sqlQueuePath)){
				BufferedReader reader = new BufferedReader(new FileReader(sqlQueuePath));
				String line = reader.readLine();
				while(line != null){
					sqlQueue.add(line);
					line = reader.readLine();
					if(stopFlag) break;
				}
				reader.close();
			}
		}
		catch(Exception e){ e.printStackTrace(); }
	}
	
	public ParameterTree getParameterTree(){
		// Returns the live tree. Edits reach disk only through saveParameterTree.
		return parameters;
	}
	public void saveParameterTree(){
		try { parameters.save(parameterFilePath); }
		catch(Exception e){ e.printStackTrace(); }
	}
	
	public String defaultGuiDirectory(){
		return guiDirectory;
	}
	public void setComponentManager(IComponentManager manager){
		componentManager = manager;
	}
	public IComponentManager getComponentManager(){
		return componentManager;
	}
	public JFrame appFrame(){
		return frame;
	}
	public void setAppFrame(JFrame newFrame){
		frame = newFrame;
	}
	
	/**
	 * Clamps the heap to the range 64 to 4096, so 10 becomes 64, 8000 becomes 4096 and 512 stays
	 * 512. The value is put twice into the command template, which is printed and then started as
	 * a separate process without waiting for it.
	 */
	public void launchBatch(int heap){
		try {
			heap = Math.max(heap, 64);
			heap = Math.min(heap, 4096);
			String string = String.format(strings[27], heap, heap);
			System.out.println(strings[6] + string);
			Runtime.getRuntime().exec(string);
		}
		catch(Exception e){ e.printStackTrace(); }
	}
	/** Starts the application of the named window class beside this one: made with its (boolean modal) constructor,
	 *  modeless, else with its constructor without arguments; the window shows itself. */
	public void startAnotherApplication(String string, int options){
		try {
			Class<?> type = Class.forName(string);
			// Only a missing boolean constructor triggers the no-argument fallback. Other
			// reflection errors are passed to ExceptionMonitor.
			try { type.getConstructor(boolean.class).newInstance(false); }
			catch(NoSuchMethodException e){ type.getConstructor().newInstance(); }
		}
		catch(Exception e){ ExceptionMonitor.add(e); }
	}
	public void saveUserPreference(String key, String value){
		try {
			Preferences root = Preferences.userRoot();
			root.put(key, value);
			// Flushing writes the value to the backing store immediately instead of leaving it
			// pending.
			root.flush();
		}
		catch(Exception e){ e.printStackTrace(); }
	}
	/**
	 * Matches names ignoring case and returns the first match in the map's iteration order, or
	 * null if none matches. With the stop flag set, only the first key is examined.
	 */
	public String getEnvironmentVariable(String key){
		boolean stopFlag = GenericObjectListener.isDisabled();
		try {
			Map<String,String> map = System.getenv();
			Set<String> set = map.keySet();
			for(String s : set){
				if(s.equalsIgnoreCase(key)) return map.get(s);
				if(stopFlag) break;
			}
		}
		catch(Exception e){ e.printStackTrace(); }
		return null;
	}
	public String homeSubDirectory(String path){
		try {
			// Resolves the name against the current homePath and returns null after reporting any
			// error.
			String hOut = Tools_FileSystem.confirmSubDirectoryExists(homePath, path);
			return hOut;
		}
		catch(Exception e){ ExceptionMonitor.add(e); }
		return null;
	}
	public static String coordinateInterpolationProjectsPath(){
		return singleton().homeSubDirectory(strings[39]);
	}
	public static String avoProjectPath(){
		return singleton().homeSubDirectory(strings[23]);
	}
	public static String staticsProjectPath(){
		// An installed override supplies the projects path in place of the home sub-directory.
		return (singleton().dataOverride == null) ? singleton().homeSubDirectory(strings[35])
			: singleton().dataOverride.overrideProjectsPath();
	}
	public static String volumeProjectPath(){
		return singleton().homeSubDirectory(strings[16]);
	}
	public static String velocityProjectPath(){
		return singleton().homeSubDirectory(strings[46]);
	}
	public static String geometryProjectPath(){
		return singleton().homeSubDirectory(strings[45]);
	}
	public static String residualProjectPath(){
		return (singleton().dataOverride == null) ? singleton().homeSubDirectory(strings[36])
			: singleton().dataOverride.overrideProjectsPath();
	}
	public static String residualDataPath(){
		return singleton().homeSubDirectory(strings[22]);
	}
	public static String residualScratch(){
		return singleton().homeSubDirectory(strings[28]);
	}
	public String homeDirectory(){
		return homePath;
	}
	
	/**
	 * The first call constructs the instance with the given override. If the enabled flag is set,
	 * that new instance is returned at once. On later calls a non-null override is installed only
	 * when none is set yet, so the first override installed stays.
	 */
	public static SharedApplicationData singleton(IAppDataOverride override){
		boolean kFlag = GenericObjectListener.isEnabled();
		try {
			if(instance == null){
				instance = new SharedApplicationData(override);
				if(kFlag) return instance;
			}
			if((override != null) && (instance.appDataOverride() == null)){
				instance.dataOverride = override;
			}
			return instance;
		}
		catch(Exception e){ e.printStackTrace(); }
		return null;
	}
	/**
	 * The same as singleton(null), so it never installs or replaces an override.
	 */
	public static SharedApplicationData singleton(){
		try {
			return singleton(null);
		}
		catch(Exception e){ e.printStackTrace(); }
		return null;
	}
	public IAppDataOverride appDataOverride(){
		return dataOverride;
	}
	// Gui layout information
	public void setLineNumberLength(int length){
		lineNumberWidth = length;
	}
	public int lineNumberLength(){
		return lineNumberWidth;
	}
	
	/**
	 * Filled in the static block, which runs during class initialization before any instance
	 * exists. Earlier static field initializers run first, and the block later assigns them the
	 * same values again.
	 */
	private final static String[] strings;
	static {
		strings = new String[47];
		int index = 0;
		String garbage = "";
		int stringLimit = "".length();
		int offset = -1;
		int tempLimit = 4;
		int key = 0x53;
		boolean secondBlock = false;
		// Each entry is a length-prefixed chunk, XOR-decoded with a per-block key
		if (garbage.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while(true){
			offset++;
			String junk = garbage.substring(offset, offset + tempLimit);
			char[] chars = junk.toCharArray();
			int charLimit = chars.length;
			int k = 0;
			while(charLimit > k){
				int mask;
				// The mask cycles through seven values by character position, and each character
				// is XOR-ed with the block key combined with that mask.
				switch(k % 7){
					case 0: mask = 0x0c; break;
					case 1: mask = 0x6e; break;
					case 2: mask = 0x30; break;
					case 3: mask = 0x6f; break;
					case 4: mask = 0x5a; break;
					case 5: mask = 0x77; break;
					default: mask = 0x5b; break;
				}
				chars[k] = (char)(chars[k] ^ (key ^ mask));
				k++;
			}
			// Interning makes equal entries share one String object.
			strings[index++] = new String(chars).intern();
			offset += tempLimit;
			// While the source has characters left, the character after a chunk gives the next
			// chunk's length.
			if(offset < stringLimit){
				tempLimit = garbage.charAt(offset);
				continue;
			}
			// After the first block ends, the state is reset for a second block with a new key and
			// a first chunk of 16 characters. The loop stops when that second block ends.
			if(secondBlock) break;
			secondBlock = true;
			garbage = "";
			stringLimit = "".length();
			tempLimit = 0x10;
			offset = -1;
			key = 0x75;
		}
		limit = 1000;
		step = 1;
			
		defaultLayout = 0;
		layoutAlt = 1;
		layoutOther = 2;
	}
}
