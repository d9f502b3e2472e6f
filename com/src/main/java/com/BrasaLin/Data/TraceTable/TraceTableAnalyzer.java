/*
 * Runs a pass over a trace table and hands each usable trace to a subclass together with its shot
 * and receiver data. scanTable first looks up column indexes in the session's shot, receiver and
 * trace tables and binds the registered criteria to columns. It then walks every trace row,
 * resolves the shot and receiver rows through the session's id-to-row maps, and loads their
 * coordinates and attributes into protected fields. From these it derives the midpoint, offset,
 * azimuth, delay index, per-criterion range flags and polygon flags before calling processRow.
 * After the last row it saves the current section and calls finish.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;

import java.util.ArrayList;

/**
 * Subclasses implement processRow and finish; the protected per-row fields are overwritten on
 * every row, so processRow must read them before it returns.
 */
public abstract class TraceTableAnalyzer {
	/**
	 * Filled once by the static block; scanTable refers to entries only by index.
	 */
	private static final String[] columnNames;
	/**
	 * Shared by all instances; each construction while a current RefractionHelper exists adds one.
	 */
	private static int stage = 0;

	/**
	 * A value range on one named column; during binding, name is matched against three entries of
	 * columnNames to choose whether the value comes from the trace, shot or receiver table, and
	 * value and inRange are rewritten for every processed row.
	 */
	public static class ColumnCriterion {
		public String name, column;
		public double minValue, maxValue;
		public int columnIndex;
		public Table_Abstract table;
		public boolean hasColumn = false, isFlag = false;
		public double value;
		public boolean inRange;
	}

	/**
	 * criteria holds everything added, while activeCriteria receives only the criteria whose
	 * column was found (or that were flagged) during scanTable.
	 */
	protected ArrayList<ColumnCriterion> criteria = new ArrayList<ColumnCriterion>();
	protected ArrayList<ColumnCriterion> activeCriteria = new ArrayList<ColumnCriterion>();
	protected Polygon polygon;
	protected boolean hasPolygon = false;
	/**
	 * Public switches choosing which points are tested against the polygon; scanTable clears all
	 * of them when the session polygon is not defined.
	 */
	public boolean checkShotPolygon = false, checkShotLimits = false, checkReceiverPolygon = false, checkReceiverLimits = false, checkMidpointPolygon = false, checkMidpointLimits = false;
	protected boolean shotInPolygon = false, receiverInPolygon = false, midpointInPolygon = false;
	/**
	 * -9999 marks an optional trace column as absent, and the row loop tests these with >= 0.
	 */
	protected int amplitudeColumn, timeColumn = -9999, qValueColumn = -9999, apValueColumn = -9999, shotIdColumn, receiverIdColumn, shotIntColumnA, shotIntColumnB, shotXColumn, shotYColumn,
			shotZColumn, shotWeightColumn, shotBoolColumn, receiverIntColumnA, receiverIntColumnB, receiverXColumn, receiverYColumn, receiverZColumn, receiverBoolColumn;
	protected long rowIndex;
	protected int qValue = -99999, delayCount = 0, shotId, shotRow, receiverId, receiverRow, shotIntA, shotIntB, receiverIntA, receiverIntB, delayIndex;
	protected double shotX, shotY, receiverX, receiverY, shotZ, shotWeight, receiverZ, midX, midY, distance, angle;
	protected boolean shotBool, receiverBool;
	protected float amplitude;
	protected long timeValue = -99999;
	protected int apValue = 0;
	protected RefractionHelper session;
	protected HashMap_Integer shotRowMap;
	protected Table_Abstract shotTable;
	protected HashMap_Integer receiverRowMap;
	protected Table_Abstract receiverTable;
	protected DelayTimeModel delayTable;
	protected ITraceTableScannerMonitor monitor;
	protected ITraceTable traceTable;
	protected int sectionIdColumn = -9999, sectionFlagColumn = -9999, sectionId = -9999999, sectionFlag = -9999999;

	// The column names are kept encoded and decoded once when the class is loaded.
	static {
		String[] arr = new String[32];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int wordLength = 11;
		setStage(0);
		int pos = -1;
		int key = 92;
		boolean lastPart = false;
		if (source.isEmpty()) { java.util.Arrays.fill(arr, ""); } else
		for (;;) {
			pos++;
			// Reads the word that starts at pos; the pos++ at the top of the loop steps over the
			// length character that precedes every word after the first.
			char[] chars = source.substring(pos, pos + wordLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int salt;
				switch (k % 7) {
				case 0:
					salt = 81;
					break;
				case 1:
					salt = 8;
					break;
				case 2:
					salt = 114;
					break;
				case 3:
					salt = 113;
					break;
				case 4:
					salt = 41;
					break;
				case 5:
					salt = 50;
					break;
				default:
					salt = 85;
					break;
				}
				// Each character is XORed with the key combined with a salt that cycles through
				// seven values by position within the word.
				chars[k] = (char) (chars[k] ^ (key ^ salt));
			}
			arr[count++] = new String(chars).intern();
			pos += wordLength;
			if (pos < sourceLength) {
				// the next character holds the length of the following word
				wordLength = source.charAt(pos);
				continue;
			}
			// After the first source is used up, one more pass runs over a second source with its
			// own key and starting length, and then the loop stops.
			if (lastPart)
				break;
			source = "";
			sourceLength = source.length();
			wordLength = 8;
			pos = -1;
			key = 24;
			lastPart = true;
		}
		columnNames = arr;
	}

	/**
	 * The stage counter only advances when a current RefractionHelper already exists.
	 */
	public TraceTableAnalyzer() {
		if (RefractionHelper.getCurrent() != null) {
			setStage(getStage() + 1);
		}
	}

	/**
	 * A null name or column is silently ignored; min and max are not checked against each other,
	 * and the criterion only takes effect when scanTable binds it.
	 */
	public void addCriterion(String name, String column, double minValue, double maxValue) {
		try {
			if (name == null || column == null)
				return;
			ColumnCriterion crit = new ColumnCriterion();
			crit.name = name;
			crit.column = column;
			crit.minValue = minValue;
			crit.maxValue = maxValue;
			criteria.add(crit);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Searches only the criteria bound by a scan, comparing both strings case-insensitively and
	 * returning the first match, so it yields null before any scan has run.
	 */
	public ColumnCriterion findCriterion(String name, String column) {
		try {
			if (name == null || column == null)
				return null;
			for (ColumnCriterion crit : activeCriteria) {
				if (name.equalsIgnoreCase(crit.name) && column.equalsIgnoreCase(crit.column)) {
					return crit;
				}
			}
			return null;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);

			return null;
		}
	}

	/**
	 * An out-of-range index is logged and produces null instead of an exception.
	 */
	public ColumnCriterion getActiveCriterion(int index) {
		try {
			return activeCriteria.get(index);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);

			return null;
		}
	}

	public int getActiveCount() {
		return activeCriteria.size();
	}

	/**
	 * Called for every trace whose shot and receiver are both known.
	 */
	public abstract void processRow() throws Exception;

	/**
	 * Same as scanTable without the section pass; failures are logged here as well as rethrown.
	 */
	public void scan(ITraceTable table, ITraceTableScannerMonitor monitor0) throws Exception {
		try {
			scanTable(table, monitor0, false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void scanTable(ITraceTable table, ITraceTableScannerMonitor monitor0, boolean checkSections) throws Exception {
		try {
			this.traceTable = table;
			// The session supplies the polygon, delay model, tables and id-to-row maps, so it must
			// be fully set up before scanning.
			session = RefractionHelper.getInstance();
			polygon = session.getPolygon();
			hasPolygon = polygon.isDefined();
			if (!hasPolygon)
				checkShotPolygon = checkShotLimits = checkReceiverPolygon = checkReceiverLimits = checkMidpointPolygon = checkMidpointLimits = false;
			delayTable = session.getDelayTimeSettings().getDelayTimeModel();
			// When the model is empty, delayIndex is never updated and keeps whatever value it had
			// before.
			delayCount = delayTable.getCount();
			shotRowMap = session.getShotRowMap();

			shotTable = session.shotTable();
			shotXColumn = shotTable.column_indexOfColumn(columnNames[24]);
			shotYColumn = shotTable.column_indexOfColumn(columnNames[19]);
			shotZColumn = shotTable.column_indexOfColumn(columnNames[7]);
			shotWeightColumn = shotTable.column_indexOfColumn(columnNames[20]);
			shotIntColumnA = shotTable.column_indexOfColumn(columnNames[15]);
			shotIntColumnB = shotTable.column_indexOfColumn(columnNames[17]);
			shotBoolColumn = -9999;
			if (shotTable.column_exists(columnNames[14]))
				shotBoolColumn = shotTable.column_indexOfColumn(columnNames[9]);

			receiverRowMap = session.getReceiverRowMap();
			receiverTable = session.receiverTable();
			receiverXColumn = receiverTable.column_indexOfColumn(columnNames[26]);
			receiverYColumn = receiverTable.column_indexOfColumn(columnNames[30]);
			receiverZColumn = receiverTable.column_indexOfColumn(columnNames[2]);
			receiverBoolColumn = receiverTable.column_indexOfColumn(columnNames[25]);
			receiverIntColumnA = receiverTable.column_indexOfColumn(columnNames[1]);
			receiverIntColumnB = receiverTable.column_indexOfColumn(columnNames[0]);
			// Optional trace columns keep their -9999 marker when the test fails, and their values
			// then stay at the sentinel for every row.
			if (traceTable.column_exists(columnNames[18])) {
				sectionIdColumn = traceTable.column_indexOfColumn(columnNames[16]);
			}

			if (traceTable.column_exists(columnNames[5])) {
				sectionFlagColumn = traceTable.column_indexOfColumn(columnNames[31]);
			}

			shotIdColumn = traceTable.column_indexOfColumn(columnNames[6]);
			receiverIdColumn = traceTable.column_indexOfColumn(columnNames[28]);
			amplitudeColumn = traceTable.column_indexOfColumn(columnNames[12]);
			if (traceTable.column_exists(columnNames[10])) {
				apValueColumn = traceTable.column_indexOfColumn(columnNames[21]);
			}

			if (traceTable.column_exists(columnNames[23])) {
				qValueColumn = traceTable.column_indexOfColumn(columnNames[3]);
			}

			if (traceTable.column_exists(columnNames[13])) {
				timeColumn = traceTable.column_indexOfColumn(columnNames[22]);
			}

			// Each criterion is reset and rebound on every scan; one criterion can satisfy more
			// than one branch and be added to activeCriteria more than once.
			for (ColumnCriterion crit : criteria) {
				crit.table = null;
				crit.hasColumn = crit.isFlag = false;
				if (crit.name.equalsIgnoreCase(columnNames[11])) {
					if (table.column_exists(crit.column)) {
						crit.columnIndex = table.column_indexOfColumn(crit.column);
						crit.hasColumn = true;
						activeCriteria.add(crit);
					}
					// A flagged criterion takes the shot-receiver distance as its value instead of
					// a column value.
					if (crit.column.equalsIgnoreCase(columnNames[4])) {
						crit.isFlag = true;
						activeCriteria.add(crit);
					}
				}
				if (crit.name.equalsIgnoreCase(columnNames[8])) {
					if (shotTable.column_exists(crit.column)) {
						crit.table = shotTable;
						crit.columnIndex = shotTable.column_indexOfColumn(crit.column);
						activeCriteria.add(crit);
					}
				}
				if (crit.name.equalsIgnoreCase(columnNames[29])) {
					if (receiverTable.column_exists(crit.column)) {
						crit.table = receiverTable;
						crit.columnIndex = receiverTable.column_indexOfColumn(crit.column);
						activeCriteria.add(crit);
					}
				}
			}
			int sectionCount = 0;
			// Counts rows whose value in that column differs from their own row index; any failure
			// is printed and the main scan still runs.
			if (checkSections && timeColumn >= 0) {
				try {
					for (rowIndex = 0L; rowIndex < traceTable.rowCount(); rowIndex++) {
						long sectionId = traceTable.getLong(rowIndex, timeColumn);
						if (sectionId == rowIndex)
							continue;
						sectionCount++;
					}
					if (sectionCount >= 1) {
						System.out.println(columnNames[27] + sectionCount);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			for (rowIndex = 0L; rowIndex < traceTable.rowCount(); rowIndex++) {
				// Sentinels are reset on every row so that a missing column cannot carry over the
				// previous row's value.
				apValue = -9999;
				if (apValueColumn >= 0) {
					apValue = traceTable.getInt(rowIndex, apValueColumn);
				}
				qValue = -99999;
				if (qValueColumn >= 0)
					qValue = traceTable.getInt(rowIndex, qValueColumn);
				timeValue = -9999L;
				if (timeColumn >= 0)
					timeValue = traceTable.getLong(rowIndex, timeColumn);
				if (sectionFlagColumn >= 0)
					sectionFlag = traceTable.getInt(rowIndex, sectionFlagColumn);
				if (sectionIdColumn >= 0)
					sectionId = traceTable.getInt(rowIndex, sectionIdColumn);
				amplitude = traceTable.getInt(rowIndex, amplitudeColumn);
				shotId = traceTable.getInt(rowIndex, shotIdColumn);
				receiverId = traceTable.getInt(rowIndex, receiverIdColumn);
				// A trace whose shot or receiver id is not in the maps is skipped completely, with
				// no processRow call and no progress report.
				if (receiverRowMap.containsKey(receiverId) && shotRowMap.containsKey(shotId)) {
					receiverRow = receiverRowMap.get(receiverId);
					shotRow = shotRowMap.get(shotId);

					receiverIntA = receiverTable.getInt(receiverRow, receiverIntColumnA);
					receiverIntB = receiverTable.getInt(receiverRow, receiverIntColumnB);
					receiverX = receiverTable.getDouble(receiverRow, receiverXColumn);
					receiverY = receiverTable.getDouble(receiverRow, receiverYColumn);
					receiverZ = receiverTable.getDouble(receiverRow, receiverZColumn);
					receiverBool = receiverTable.getBool(receiverRow, receiverBoolColumn);

					shotIntA = shotTable.getInt(shotRow, shotIntColumnA);
					shotIntB = shotTable.getInt(shotRow, shotIntColumnB);
					shotX = shotTable.getDouble(shotRow, shotXColumn);
					shotY = shotTable.getDouble(shotRow, shotYColumn);
					shotZ = shotTable.getDouble(shotRow, shotZColumn);
					shotBool = shotTable.getBool(shotRow, shotWeightColumn);
					if (shotBoolColumn >= 0)
						shotWeight = shotTable.getDouble(shotRow, shotBoolColumn);
					else
						shotWeight = 0.0;
					// Example: shot (0,0) and receiver (100,50) give midpoint (50,25), distance
					// sqrt(12500) ≈ 111.8 and angle atan2(50,100) ≈ 0.464 rad.
					midX = 0.5 * (receiverX + shotX);
					midY = 0.5 * (receiverY + shotY);

					double dx = receiverX - shotX;
					double dy = receiverY - shotY;
					distance = Math.sqrt(dx * dx + dy * dy);
					angle = 0.0;
					// At or below 0.1 the angle stays 0, so nearly coincident points do not
					// produce an arbitrary direction.
					if (distance > 0.1)
						angle = Math.atan2(dy, dx);
					if (delayCount >= 1)
						delayIndex = delayTable.findIndex(midX, midY, distance);
					// The assignments run in a fixed order and a later source overwrites an
					// earlier one, so a flagged criterion always ends up holding the distance.
					for (ColumnCriterion crit : activeCriteria) {
						if (crit.table == shotTable)
							crit.value = shotTable.getDouble(shotRow, crit.columnIndex);
						if (crit.table == receiverTable)
							crit.value = receiverTable.getDouble(receiverRow, crit.columnIndex);
						if (crit.hasColumn)
							crit.value = table.getFloat(rowIndex, crit.columnIndex);
						if (crit.isFlag)
							crit.value = distance;
						// Both bounds widen by 1E-10 to absorb rounding; with min 5 and max 10, a
						// value of 10.00000000005 still counts as in range.
						double rangeMin = crit.minValue - 1E-10;
						double rangeMax = crit.maxValue + 1E-10;
						crit.inRange = crit.value >= rangeMin && crit.value <= rangeMax;
					}
					// Each polygon flag changes only when its check is enabled; otherwise it keeps
					// its earlier value, which is false at the start.
					if (hasPolygon) {
						if (checkShotPolygon)
							shotInPolygon = polygon.containsPoint(shotX, shotY);
						if (checkReceiverPolygon)
							receiverInPolygon = polygon.containsPoint(receiverX, receiverY);
						if (checkMidpointPolygon)
							midpointInPolygon = polygon.containsPoint(midX, midY);
					}
					processRow();
					// Progress is reported every 50000 rows, and only when that row reaches
					// processRow; row 100000 of 400000 reports 25 percent, and row 0 reports 0.
					if (rowIndex % 50000L == 0L) {
						long rowCount = traceTable.rowCount();
						double percent = 100.0 * rowIndex / rowCount;
						if (monitor0 != null) {
							monitor0.setPercentDone(percent);
						}
					}
				}
			}

			// We are done, so make sure we save
			traceTable.saveCurrentSection();
			// Runs after the current section has been saved, so finish sees the table as it was
			// written.
			finish();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw (ex);
		}
	}

	/**
	 * Called once after all rows have been scanned.
	 */
	public abstract void finish() throws Exception;

	public static void setStage(int stage) {
		TraceTableAnalyzer.stage = stage;
	}

	public static int getStage() {
		return stage;
	}

	public static int getStageOffset() {
		// Returns 118 while the stage is 0 and 0 at any other stage.
		return getStage() == 0 ? 118 : 0;
	}

	/**
	 * Returns the given exception unchanged.
	 */
	private static Exception wrapException(Exception ex) {
		return ex;
	}
}
