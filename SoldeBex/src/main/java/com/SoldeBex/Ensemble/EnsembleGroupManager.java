package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class EnsembleGroupManager {
	public class GroupInfo {
		public Ensemble ensemble  = null;
		public String label = "";
		public int key = -999;
	}

	public String groupingMode = "";
	protected Ensemble parent = null;

	public ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();

	// Packed string table, decoded when the class is loaded
	private static final String[] strings;

	static {
		String[] decoded = new String[5];
		int index = unpackStrings(decoded, 0, "", '\f', 48);
		unpackStrings(decoded, index, "", '\u0005', 60);
		strings = decoded;
	}

	// Each part is followed by a char giving the length of the next part
	private static int unpackStrings(String[] target, int index, String packed, char partLength, int seed) {
		int pos = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(target, ""); return index; } else
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 7) {
					case 0:
						key = 98;
						break;
					case 1:
						key = 37;
						break;
					case 2:
						key = 124;
						break;
					case 3:
						key = 71;
						break;
					case 4:
						key = 92;
						break;
					case 5:
						key = 43;
						break;
					default:
						key = 67;
						break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
			}
			target[index++] = new String(chars).intern();
			pos += partLength;
			if (pos >= packed.length())
				return index;
			partLength = packed.charAt(pos);
		}
	}

	public String description(int grpIndex) {
		try {
			return this.groups.get(grpIndex).label;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return strings[3];
		}
	}

	public void prepareNoGrouping() throws Exception {
		try {
			this.groupingMode = strings[0];
			this.groups.clear();
			if (this.parent == null)
				return;

			EnsembleGroupManager.GroupInfo group = new EnsembleGroupManager.GroupInfo();

			group.ensemble = this.parent;
			group.label = strings[4];

			this.groups.add(group);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void prepareGroupsBasedOnCount(int traceCountPerGroup) throws Exception {
		try {
			this.groupingMode = strings[1];

			this.groups.clear();
			if (this.parent == null)
				return;

			traceCountPerGroup = Math.max(10, traceCountPerGroup);
			traceCountPerGroup = Math.min(1000, traceCountPerGroup);

			for (int i = 0; i < this.parent.traceCount(); i += traceCountPerGroup) {
				EnsembleGroupManager.GroupInfo group = new EnsembleGroupManager.GroupInfo();

				group.ensemble = Tools_Ensemble.createChildEnsemble(this.parent, i, traceCountPerGroup);
				group.label = Integer.toString(i + 1) + "" + Integer.toString(i  + group.ensemble.traceCount());

				this.groups.add(group);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void prepareGroupsBasedOnInteger(String hideader, String intdex) throws Exception {
		try {
			this.groupingMode = hideader + "" + intdex;
			this.groups.clear();
			if (this.parent == null)
				return;

			ArrayList<Integer> uniques = Tools_Ensemble.getUniqueHeaderArray(this.parent, hideader, intdex);
			if (uniques.size() < 1)
				return;

			for (int i : uniques) {
				EnsembleGroupManager.GroupInfo group = new EnsembleGroupManager.GroupInfo();
				group.key = i;
				group.ensemble = Tools_Ensemble.createChildEnsemble(this.parent, hideader, intdex, i);
				group.label = String.format(strings[2], i, group.ensemble.traceCount());

				this.groups.add(group);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public Ensemble parentEnsemble() {
		return this.parent;
	}

	public void setParentEnsemble(Ensemble value) {
		try
		{
			this.groups.clear();
			this.parent = value;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
