/*
 * Keeps one named geometry project's folder path, a parameter tree stored in a parameters file,
 * and a per-key cache of ASCII layers. Value and setting keys get different static suffixes, so
 * both kinds can share one tree. Setters save the file at once, while getters return a fallback
 * string on failure. getLayer uses getSetting to find each layer's file, and saveLayers writes
 * cached layers back to those paths. Subclasses must set name, path and parametersFile before any
 * of these calls.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.ASCII.AsciiFileLoader;

import java.util.HashMap;

public class GeometryBase {
	protected boolean loaded = false;
	protected String name;
	protected String path;
	protected String parametersFile;
	protected ParameterTree parameters = new ParameterTree();
	public HashMap<String, Table_Abstract> tables = new HashMap<>();
	protected HashMap<String, AsciiFileLoader> layers = new HashMap<>();

	public boolean isLoaded() {
		return loaded;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
	public ParameterTree getParameters() {
		return parameters;
	}

	public void saveParameters() {
		parameters.save(parametersFile);
	}

	public void setString(String key, String value) {
		try {
			// The caller's key is suffixed so a value and a setting with the same name stay
			// separate entries; every put rewrites the whole parameters file.
			key += valueSuffix;
			parameters.string_put(key, value);
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public String getString(String key) {
		try {
			key += valueSuffix;
			// The same fallback is returned when the key is missing and when the lookup throws.
			return parameters.string_get(key, decoded[3]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return decoded[3];
		}
	}

	public void setSetting(String key, String value) {
		try {
			key += settingSuffix;
			parameters.string_put(key, value);
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public String getSetting(String key) {
		try {
			String settingKey = key + settingSuffix;
			// A missing setting defaults to a file named after the key inside the project folder
			if (!parameters.string_exists(settingKey)) {
				String value = path + "" + key + decoded[0];
				// The default is stored in the tree but only reaches disk at the next
				// saveParameters call.
				parameters.string_put(settingKey, value);
			}
			return parameters.string_get(settingKey, decoded[4]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return decoded[3];
		}
	}
	public AsciiFileLoader getLayer(String key) {
		try {
			// The first request creates the loader and reads the file only if it exists; otherwise
			// the empty loader is cached, so a new layer can still be saved later.
			if (!layers.containsKey(key)) {
				AsciiFileLoader layer = new AsciiFileLoader();
				String layerFile = getSetting(key);
				try {
					if (Tools_FileSystem.exists_file(layerFile)) {
						layer.load(layerFile);
					}
				} catch (Exception e) {
					throw e;
				}							
				// A loader starts out unmodified whether or not a file was read.
				layer.modified = false;
				layers.put(key, layer);
			}
			return layers.get(key);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// Callers must handle null, since errors are logged and swallowed here.
			return null;
		}
	}
	public void saveLayers() {
		boolean dbgs = getLookupTable() == null;
		try {
			for (String key : layers.keySet()) {
				try {
					// The path is looked up again for each save, so a changed setting changes
					// where the layer is written. An exception ends the loop, and the remaining
					// layers are not saved.
					getLayer(key).save(getSetting(key));
					if (!dbgs) {
						break;
					}
				} catch (Exception e) {
					throw e;
				}				
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static String[] lookupTable;
	private static final String[] decoded;

	/**
	 * These are assigned once in the static initializer but are not final, so any reassignment
	 * affects every instance.
	 */
	public static String baseFolder;
	public static String dataFolder;
	public static String indexFileName;
	public static String settingSuffix;
	public static String valueSuffix;

	public static void setLookupTable(String[] lookupTable) {
		GeometryBase.lookupTable = lookupTable;
	}
	public static String[] getLookupTable() {
		return lookupTable;
	}

	static {
		// Each chunk's chars are XORed with key ^ mask, where mask cycles through seven values by
		// position, and the char after a chunk gives the next chunk's length; a second pass uses a
		// new key.
		String[] strings = new String[8];
		int count = 0;
		setLookupTable((String[]) null);
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\r';
		int position = -1;
		int key = 101;
		boolean lastPart = false;
		// Each XOR-encoded chunk is followed by the length of the next chunk
		if (encoded.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 123;
					break;
				case 1:
					mask = 106;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 95;
					break;
				case 4:
					mask = 114;
					break;
				case 5:
					mask = 45;
					break;
				default:
					mask = 113;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0011';
			position = -1;
			key = 74;
			lastPart = true;
		}
		// Indices 0 to 7 have fixed roles across the class, so reordering the strings changes what
		// every field and default means.
		decoded = strings;
		baseFolder = decoded[2];
		dataFolder = decoded[1];
		indexFileName = decoded[5];
		settingSuffix = decoded[6];
		valueSuffix = decoded[7];
	}
}
