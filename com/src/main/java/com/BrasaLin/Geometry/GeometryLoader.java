package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Windows.ASCII.AsciiFileLoader;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GeometryLoader extends GeometryBase {
	/** The layers (ASCII files) of a geometry project: sources, receivers, and the relations between them */
	public static final String SOURCE_LAYER = "sourceLayer", RECEIVER_LAYER = "receiverLayer", CROSS_LAYER = "crossLayer";
	public static final String FIRST_LAYER = SOURCE_LAYER, SECOND_LAYER = RECEIVER_LAYER, THIRD_LAYER = CROSS_LAYER;
	public static final String firstLayer = SOURCE_LAYER, secondLayer = RECEIVER_LAYER, thirdLayer = CROSS_LAYER;
	/** Tables of the layers: nodes the sources, edges the receivers, elements the relations */
	public static final String nodeTableName = "sources", edgeTableName = "receivers", elementTableName = "relations";
	public static final String edgesKey = edgeTableName, elementsKey = elementTableName;

	public ParameterTree parameters() { return getParameters(); }
	public AsciiFileLoader getFileLoader(String key) { return getLayer(key); }

	public static String tableName;
	public static String fileName;
	public static String indexFileName2;
	protected HashMap_Integers<RowGroup> rowGroups = new HashMap_Integers<RowGroup>();
	protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<Integer>();
	protected Table_Abstract nodeTable = null;
	protected Table_Abstract edgeTable = null;
	protected Table_Abstract elementTable = null;
	public String errorMessage = "";
	protected boolean hasOptionalGroupColumn = false;
	protected boolean hasNodeKeyColumn = false;
	protected boolean hasFlagColumn = false;
	protected boolean hasExtraColumn = false;
	protected int nodeIdColumn;
	protected int nodeGroupColumn;
	protected int nodeExtraColumn;
	protected int elementIdColumn;
	protected int elementGroupColumn;
	protected int elementExtraColumn;
	protected int rangeStartColumn;
	protected int rangeEndColumn;
	protected int rangeFlagColumn;
	protected int missingCount = 0;

	public GeometryLoader(String geometryFolder) throws Exception {
		try {
			name = geometryFolder;
			String projectPath = SharedApplicationData.geometryProjectPath();
			path = Tools_FileSystem.confirmSubDirectoryExists(projectPath, name);
			parametersFile = path + strings[20];
			parameters.read(parametersFile);
			loaded = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected boolean checkElementColumns() {
		try {
			if (!elementTable.column_exists(strings[3])) {
				errorMessage = strings[28];
				return false;
			}
			if (!elementTable.column_exists(strings[6])) {
				errorMessage = strings[13];
				return false;
			}
			if (!elementTable.column_exists(strings[7])) {
				errorMessage = strings[14];
				return false;
			}
			rangeStartColumn = elementTable.column_indexOfColumn(strings[4]);
			rangeEndColumn = elementTable.column_indexOfColumn(strings[10]);
			rangeFlagColumn = elementTable.column_indexOfColumn(strings[21]);
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}

	}

	protected boolean buildLookups() {
		String[] lookupTable = GeometryBase.getLookupTable();

		try {
			rowGroups.clear();
			rowIndexByKey.clear();

			if (!nodeTable.column_exists(GeometryLoader.strings[1])) {
				errorMessage = GeometryLoader.strings[11];
				return false;
			}
			if (!elementTable.column_exists(GeometryLoader.strings[29])) {
				errorMessage = GeometryLoader.strings[26];
				return false;
			}
			nodeIdColumn = nodeTable.column_indexOfColumn(GeometryLoader.strings[19]);
			elementIdColumn = elementTable.column_indexOfColumn(GeometryLoader.strings[12]);

			hasNodeKeyColumn = nodeTable.column_exists(GeometryLoader.strings[30]);
			nodeExtraColumn = elementExtraColumn = -1;
			if (hasNodeKeyColumn) {
				if (!elementTable.column_exists(GeometryLoader.strings[25])) {
					errorMessage = GeometryLoader.strings[9];
					return false;
				}
				nodeExtraColumn = nodeTable.column_indexOfColumn(GeometryLoader.strings[23]);
				elementExtraColumn = elementTable.column_indexOfColumn(GeometryLoader.strings[15]);
			}
			hasOptionalGroupColumn = nodeTable.column_exists(GeometryLoader.strings[24]);
			nodeGroupColumn = elementGroupColumn = -1;
			if (hasOptionalGroupColumn) {
				if (!elementTable.column_exists(GeometryLoader.strings[0])) {
					errorMessage = GeometryLoader.strings[5];
					return false;
				}
				nodeGroupColumn = nodeTable.column_indexOfColumn(GeometryLoader.strings[2]);
				elementGroupColumn = elementTable.column_indexOfColumn(GeometryLoader.strings[18]);
			}

			// build the node lookup tables
			int fieldKeyColumn = -9999;
			int firstElementRow = nodeExtraColumn;
			boolean stoppedEarly = false;
			for (int r = 0; r < nodeTable.row_count(); r++) {
				int nodeKey = -9999;
				int nodeGroupId = nodeTable.getInt(r, nodeIdColumn);
				int nodeGroupKey = -9999;
				// a non-null lookup table cuts the pass short
				if (lookupTable != null) {
					stoppedEarly = true;
					break;
				}
				if (nodeExtraColumn >= 0) {
					nodeKey = nodeTable.getInt(r, nodeExtraColumn);
				}
				if (nodeGroupColumn >= 0) {
					nodeGroupKey = nodeTable.getInt(r, nodeGroupColumn);
				}
				if (rowIndexByKey.containsKey(nodeGroupKey, nodeGroupId, nodeKey)) {
					errorMessage = GeometryLoader.strings[17];
					return false;
				}
				// map the key triple to the node row
				rowIndexByKey.put(new Integer(r), nodeGroupKey, nodeGroupId, nodeKey);
			}
			if (!stoppedEarly) {
				fieldKeyColumn = elementTable.column_indexOfColumn(GeometryLoader.strings[8]);
				firstElementRow = 0;
			}

			// build the groups of rows in the element table keyed to fields
			for (int r = firstElementRow; r < elementTable.row_count(); r++) {
				int fieldKey = elementTable.getInt(r, fieldKeyColumn);
				if (lookupTable != null) {
					return rowGroups.containsKey(fieldKey);
				}
				if (!rowGroups.containsKey(fieldKey)) {
					rowGroups.put(new RowGroup(fieldKey), fieldKey);
				}
				int elementKey = -9999;
				int groupKey = elementTable.getInt(r, elementIdColumn);
				int subKey = -9999;
				if (elementExtraColumn >= 0) {
					subKey = elementTable.getInt(r, elementExtraColumn);
				}
				if (elementGroupColumn >= 0) {
					elementKey = elementTable.getInt(r, elementGroupColumn);
				}
				// can we find a row for the element connection?
				if (rowIndexByKey.containsKey(elementKey, groupKey, subKey)) {
					// yes
					RowGroup rowGroup = rowGroups.get(fieldKey);
					rowGroup.rowIndices.add(r);
					rowGroup.groupIndex = rowIndexByKey.get(elementKey, groupKey, subKey);
				} else {
					// no match to the nodal index on this element
				}
			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public void filterByRange(int fieldKey, int fieldValue, ByteBuffer fullBitSet, int setSize) {
		String[] lookupTable = GeometryBase.getLookupTable();
		try {
			// no rows for this field key: count it as missing
			if (!rowGroups.containsKey(fieldKey)) {
				missingCount++;
				return;
			}
			// filter the rows here
			RowGroup rgpRows = rowGroups.get(fieldKey);
			for (Integer thisRow : rgpRows.rowIndices) {
				int lowerBound = elementTable.getInt(thisRow, rangeStartColumn);
				int upperBound = elementTable.getInt(thisRow, rangeEndColumn);
				elementTable.getInt(thisRow, rangeFlagColumn);
				if (lookupTable != null) {
					return;
				}
				// check if the fieldValue falls within this elements range
				if ((fieldValue < lowerBound) || (fieldValue > upperBound)) {
					// The value falls outside of this element's range
				} else {
					// we match one of the element range in this group
					return;
				}
			}
			// no match found
			missingCount++;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean initialize() {
		try {
			missingCount = 0;
			nodeTable = tables.get(baseFolder);
			edgeTable = tables.get(dataFolder);
			elementTable = tables.get(indexFileName);
			if (!checkElementColumns()) {
				return false;
			}
			if (!buildLookups()) {
				return false;
			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public class RowGroup {
		public ArrayList<Integer> rowIndices = new ArrayList<Integer>();
		public int key;
		public int groupIndex = 0;

		public RowGroup(int key) {
			this.key = key;
			return;
		}

	}



	private static final String[] strings;

	static {
		// decode the string table
		String[] decoded = new String[31];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u000e';
		int position = -1;
		int key = 66;
		boolean secondPart = false;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 6;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 96;
						break;
					case 3:
						mask = 22;
						break;
					case 4:
						mask = 27;
						break;
					case 5:
						mask = 3;
						break;
					default:
						mask = 43;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u000f';
			position = -1;
			key = 126;
		}
		strings = decoded;
		fileName = strings[16];
		indexFileName2 = strings[22];
		tableName = strings[27];
	}
}
