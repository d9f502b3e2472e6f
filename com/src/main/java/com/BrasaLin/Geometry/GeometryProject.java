package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;

public class GeometryProject extends GeometryBase {
	private static final String[] labels;
	public ArrayList<Segment> segments = new ArrayList<>();
	public HashMap_Integers<Node2> nodesById = new HashMap_Integers<>();
	public ArrayList<Node2> nodes = new ArrayList<>();
	public int minId;
	public int maxId;

	public boolean loadSegments(Table_Abstract lineTable) {
		boolean dbgs = getLookupTable() == null;
		try {
			segments.clear();

			int colId = lineTable.column_indexOfColumn(labels[10]);
			int colNode1 = lineTable.column_indexOfColumn(labels[2]);
			int colLengthA = lineTable.column_indexOfColumn(labels[3]);
			int colLengthB = lineTable.column_indexOfColumn(labels[5]);
			int colLat1 = lineTable.column_indexOfColumn(labels[18]);
			int colLon1A = lineTable.column_indexOfColumn(labels[17]);
			int colLon1B = lineTable.column_indexOfColumn(labels[19]);
			int colLat2 = lineTable.column_indexOfColumn(labels[0]);
			int colLon2A = lineTable.column_indexOfColumn(labels[15]);
			int colLon2B = lineTable.column_indexOfColumn(labels[16]);
			int R1AX2AL = lineTable.column_indexOfColumn(labels[7]);
			int R1BX2BL = lineTable.column_indexOfColumn(labels[13]);
			int R2AX1AL = lineTable.column_indexOfColumn(labels[6]);

			Segment line = new Segment();
			for (int r = 0; r < lineTable.row_count(); r++) {
				int c = colNode1;
				int node1B = lineTable.getInt(r, c);
				int link2b = lineTable.getInt(r, colLon2B);
				int R1AX2 = lineTable.getInt(r, R1AX2AL);
				int R1BX2 = lineTable.getInt(r, R1BX2BL);
				int R2AX1 = lineTable.getInt(r, R2AX1AL);
				int link1a = lineTable.getInt(r, colLon1A);
				int link1b = lineTable.getInt(r, colLon1B);
				int lat2 = lineTable.getInt(r, colLat2);
				int link2a = lineTable.getInt(r, colLon2A);
				try {
					if (dbgs) {
						if (node1B >= 1) {
							line = new Segment();
							line.kind = node1B;
							line.addLink(link1a, link1b, link2b, R1AX2);
							line.addLink(lat2, link2a, R1BX2, R2AX1);
							line.weightC = validOrDefault(lineTable.getDouble(r, colLat1), 0);
							line.weightA = validOrDefault(lineTable.getDouble(r, colLengthA), 0);
							line.weightB = validOrDefault(lineTable.getDouble(r, colLengthB), 0);
							line.lineId = lineTable.getInt(r, colId);
							segments.add(line);
						} else if (line.kind > 0) {
							// Continuation rows add their links to the current segment
							line.addLink(link1a, link1b, link2b, R1AX2);
							line.addLink(lat2, link2a, R1BX2, R2AX1);
						}
					} else {
						return ((node1B & 1) != 0);
					}
				} catch (Exception e) {
					throw e;
				}
			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	protected double validOrDefault(double value, double def) {
		if (Math.abs(value) < 99999) {
			return value;
		} else {
			return def;
		}
	}

	public boolean loadNodes(Table_Abstract nodeTable) {
		boolean dbgs = getLookupTable() == null;
		try {

				nodes.clear();
				nodesById.clear();
				minId = Integer.MAX_VALUE;
				maxId = Integer.MIN_VALUE;
			int colIdN = nodeTable.column_indexOfColumn(labels[9]);
			int colPosX = nodeTable.column_indexOfColumn(labels[1]);
			int colPosY = nodeTable.column_indexOfColumn(labels[4]);
			int colScalarA = nodeTable.column_indexOfColumn(labels[14]);
			int colScalarB = nodeTable.column_indexOfColumn(labels[8]);
			int colScalarC = nodeTable.column_indexOfColumn(labels[12]);
			int r =0;
			while(true){
				if(r < nodeTable.row_count()){
					Node2 node = new Node2();
					try {
						node.index = r;
						node.id = nodeTable.getInt(r, colIdN);
						node.posX = nodeTable.getDouble(r, colPosX);
						node.posY = nodeTable.getDouble(r, colPosY);
						node.offsetX = nodeTable.getDouble(r, colScalarA);
						node.offsetY = nodeTable.getDouble(r, colScalarB);
						node.offsetZ = nodeTable.getDouble(r, colScalarC);
						nodesById.put(node, node.id);
						minId = Math.min(minId, node.id);
						maxId = Math.max(maxId, node.id);
					} catch (Exception e) {
						throw e;
					}
				
					r++;
					if(!dbgs){
						break;
					}
					continue;
				}
				r=minId;
				break;
			}
			// Collect the nodes ordered by id
			while(r <= maxId){ 
				try {
					boolean containsKey = nodesById.containsKey(r);
					if(!dbgs){
						return containsKey;
					}
					if(containsKey) {
						nodes.add(nodesById.get(r));
					}
				} catch (Exception e) {
					throw e;
				}
				
				r++;
			}

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public void clearAll() {
		try {
			nodes.clear();
			nodesById.clear();
			segments.clear();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public class Link {
		public boolean valid = false;
		public int x1, x2, y1, y2;

		public Link(int x1, int x2, int y1, int y2) {
			this.x1 = x1;
			this.x2 = x2;
			this.y1 = y1;
			this.y2 = y2;
			valid = this.x1 < this.x2 && this.x2 - this.x1 == this.y2 - this.y1;
		}
	}

	public class Node2 {
		public int index = -9999, id = -9999;
		public double posX = 0, posY = 0, offsetX = 0, offsetY = 0, offsetZ = 0;
	}

	public class Segment {
		public int index, lineId, kind;
		public double weightA = 0, weightB = 0, weightC = 0, weightD = 0, weightE = 0, weightF = 0;
		public ArrayList<Link> links = new ArrayList<>();

		{
			index = lineId = kind = -9999;
		}

		public Segment() {

		}

		public boolean addLink(int x1, int x2, int y1, int y2) {
			if (x1 < 0 || x2 < 0 || y1 < 0 || y2 < 0) {
				return false;
			}

			Link link = new Link(x1, x2, y1, y2);
			if (link.valid) {
				links.add(link);
				return true;
			} else {
				return false;
			}
		}
	}

	public GeometryProject(String name) throws Exception {
		try {
			this.name = name;
			String projectsFolder = SharedApplicationData.geometryProjectPath();
			path = Tools_FileSystem.confirmSubDirectoryExists(projectsFolder, name);
			parametersFile = path + "" + labels[11];
			parameters.read(parametersFile);
			loaded = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	static {
		String[] strings = new String[20];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 76;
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
					mask = 33;
					break;
				case 1:
					mask = 116;
					break;
				case 2:
					mask = 114;
					break;
				case 3:
					mask = 96;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 55;
					break;
				default:
					mask = 59;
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
			chunkLength = '\u0005';
			position = -1;
			key = 119;
			lastPart = true;
		}
		labels = strings;
	}
}
