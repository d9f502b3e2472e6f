/*
 * Copies delay-time results from a set under another statics project into the current project's
 * shot and receiver tables. It does this either by matching rows on three integer key columns or
 * by spatial interpolation over coordinate columns. showDialog fills the group list, and each
 * group or set choice then flows through refreshSubdirectories and refreshStatus. refreshStatus
 * loads that set's model and enables OK only when the model has at least one layer. OK calls
 * runAll, which opens the set's store and installs its model in the delay-time controller. It then
 * calls copyMappedColumn or interpolateColumn once per column and layer, drops the columns of
 * unused layers, commits and broadcasts the change.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableUtils;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog that maps or interpolates delay-time columns from another project's
 * shot and receiver tables into the current shot and receiver tables.
 */
public class DelayTimeDialog4 extends JDialog implements GenericObjectListener.Listener, ActionListener, ItemListener {

	protected JButton cancelButton = new JButton(labelStrings[8]);
	protected JButton okButton = new JButton(labelStrings[36]);
	/**
	 * Lists other statics projects that pass the file check in loadGroups; a selection change
	 * reaches handleGenericObjectListener and runs refreshSubdirectories.
	 */
	protected ComboStringListWrapper groupCombo = new ComboStringListWrapper();
	/**
	 * Lists the subdirectories of the selected group; a selection change runs refreshStatus, and
	 * the chosen entry is the last part of the path built in getSelectedPath.
	 */
	protected ComboStringListWrapper setCombo = new ComboStringListWrapper();
	protected ButtonGroup modeGroup = new ButtonGroup();
	/**
	 * The four radios are exclusive through modeGroup; nested makes runAll use copyMappedColumn,
	 * and the other three choose how interpolateColumn weights source rows.
	 */
	protected JRadioButton nestedRadio = new JRadioButton(labelStrings[34]);
	protected JRadioButton unlimitedRadio = new JRadioButton(labelStrings[47]);
	protected JRadioButton gaussianRadio = new JRadioButton(labelStrings[21]);
	protected JRadioButton inverseSquareRadio = new JRadioButton(labelStrings[11]);
	/**
	 * Radius for the two weighted modes; enabled only while unlimited is not selected.
	 */
	protected JTextField radiusField = new JTextField(labelStrings[26]);
	/**
	 * Shows the layer count or an error text, blue when the selected set is usable and red
	 * otherwise.
	 */
	protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
	/**
	 * Repainted synchronously by each column operation to show which table and column is being
	 * processed.
	 */
	protected JLabel progressLabel = new JLabel(labelStrings[2], SwingConstants.CENTER);
	/**
	 * Chooses the dialog title and whether the debug box is added.
	 */
	protected boolean advancedMode = false;
	/**
	 * Enabled only in nested mode; when ticked, runAll first copies the two columns that
	 * interpolateColumn reads as source coordinates.
	 */
	protected JCheckBox correctCheckBox = new JCheckBox(labelStrings[39]);
	protected JCheckBox debugCheckBox = new JCheckBox(labelStrings[4]);

	/**
	 * Every title, label, path suffix, table name and column name in this class is read from this
	 * array by index, so the indexes are the contract between the array and its users.
	 */
	private static final String[] labelStrings;

	static {
		// The array is filled here once, before any instance field initialiser reads from it.
		String[] strings = new String[50];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char keyChar = 22;
		int pos = -1;

		if (source.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		decode:
		while (true) {
			int seed = 12;
			pos++;
			String chunk = source.substring(pos, pos + keyChar);
			int mode = -1;

			while (true) {
				char[] chars = chunk.toCharArray();
				int charIndex = 0;

				while (true) {
					if (chars.length <= charIndex) {
						String decoded = new String(chars).intern();
						switch (mode) {
							case 0:
								strings[count++] = decoded;
								if ((pos += keyChar) < sourceLength) {
									keyChar = source.charAt(pos);
									break;
								}

								break decode;
							default:
								strings[count++] = decoded;
								if ((pos += keyChar) < sourceLength) {
									keyChar = source.charAt(pos);
									continue decode;
								}

								source = "";
								sourceLength = "".length();
								keyChar = 20;
								pos = -1;
								break;
						}

						seed = 5;
						pos++;
						chunk = source.substring(pos, pos + keyChar);
						mode = 0;
						break;
					}

					char ch = chars[charIndex];
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 28;
							break;
						case 1:
							mask = 91;
							break;
						case 2:
							mask = 102;
							break;
						case 3:
							mask = 80;
							break;
						case 4:
							mask = 67;
							break;
						case 5:
							mask = 24;
							break;
						default:
							mask = 91;
							break;
					}

					chars[charIndex] = (char) (ch ^ (seed ^ mask));
					charIndex++;
				}
			}
		}

		labelStrings = strings;
	}

	/**
	 * If true is specified, an advanced user is assumed. Otherwise, a normal
	 * user is assumed.
	 * 
	 * @param _advancedMode
	 *            - sets advanced features on or off.
	 */
	public DelayTimeDialog4(final boolean _advancedMode) {
		try {
			advancedMode = _advancedMode;

			if (advancedMode) {
				setTitle(labelStrings[42]);
			} else {
				setTitle(labelStrings[29]);
			}

			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget vertLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			GridLayoutWidget gridLayout = vertLayout.createGridLayoutWidget(0, labelStrings[30], 0);
			int y = 0;
			gridLayout.addSimple(y++, new JLabel(labelStrings[22]), groupCombo);
			gridLayout.addSimple(y++, new JLabel(labelStrings[19]), setCombo);
			gridLayout.addSimple(y++, new JLabel(labelStrings[13]), statusLabel);
			groupCombo.listener().addListener(this);
			setCombo.listener().addListener(this);

			LinearLayoutWidget horzLayout = vertLayout.createVertical(y, labelStrings[48], 0);

			horzLayout.addComponent(nestedRadio, 0);
			horzLayout.addComponent(unlimitedRadio, 0);
			horzLayout.addComponent(gaussianRadio, 0);
			horzLayout.addComponent(inverseSquareRadio, 0);
			horzLayout.addHorzPair(new JLabel(labelStrings[44]), 0, radiusField, 5);

			modeGroup.add(nestedRadio);
			modeGroup.add(unlimitedRadio);
			modeGroup.add(gaussianRadio);
			modeGroup.add(inverseSquareRadio);
			nestedRadio.addActionListener(this);
			unlimitedRadio.addActionListener(this);
			gaussianRadio.addActionListener(this);
			inverseSquareRadio.addActionListener(this);
			// Unlimited is the default; the next two lines apply the same enable rules that
			// actionPerformed reapplies after every click.
			unlimitedRadio.setSelected(true);
			radiusField.setEnabled(!unlimitedRadio.isSelected());
			correctCheckBox.setEnabled(nestedRadio.isSelected());
			vertLayout.addComponent(correctCheckBox, 0);
			vertLayout.addComponent(progressLabel, 0);
			// The debug box is added, pre-ticked, only for advanced users.
			if (advancedMode) {
				debugCheckBox.setSelected(true);
				vertLayout.addComponent(debugCheckBox, 0);
			}

			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			buttonLayout.addStretch(10);
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			buttonLayout.addStretch(10);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(vertLayout, labelStrings[32]);
			getContentPane().add(buttonLayout, labelStrings[27]);
			// Application-modal, so the setVisible call in showDialog does not return until the
			// dialog is hidden or disposed; closing the window only hides it.
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			// Widens the packed size by 200 pixels and keeps the packed height.
			setSize(getSize().width + 200, getSize().height);
			setLocationRelativeTo(null);
		} catch (Exception e) {
			// Any failure here is reported, and the dialog keeps whatever parts were already
			// built.
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Connection of the current project; null on failure, in which case the addColumn and
	 * saveColumn calls that use it throw into their callers' catch blocks.
	 */
	protected DatabaseConnection getDatabase() {
		try {
			return RefractionHelper.getInstance().getDatabase();
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object arg) {
		try {
			// Senders are told apart by identity; a group change cascades into refreshStatus
			// through refreshSubdirectories.
			if (sender == groupCombo) {
				refreshSubdirectories();
			} else if (sender == setCombo) {
				refreshStatus();
			}
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void itemStateChanged(final ItemEvent ev) {
		// nothing
	}

	protected void refreshSubdirectories() {
		try {
			// The path is the statics root plus the selected group plus a fixed suffix, and its
			// subdirectories become the set choices.
			String p = SharedApplicationData.staticsProjectPath();
			p += "" + groupCombo.getSelectedString();
			p += "" + labelStrings[7];
			setCombo.setStringArray(Tools_FileSystem.subdirectories(p, false));
			// The set selection may have changed, so the status and OK state must be rebuilt.
			refreshStatus();
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void loadGroups() {
		try {
			String refractionPath = RefractionHelper.getInstance().getProjectName();
			String projectsPath = SharedApplicationData.staticsProjectPath();
			ArrayList<String> paths = new ArrayList<String>();

			// Each subdirectory of the statics root is a candidate group.
			for (String p : Tools_FileSystem.subdirectories(projectsPath, false)) {
				// The current refraction project is matched without regard to case and left out of
				// the list.
				boolean selected = p.equalsIgnoreCase(refractionPath);
				String p2 = projectsPath + "" + p;
				String p3 = p2 + "" + labelStrings[10];

				if (!selected) {
					// A group is kept only if the file made from its path plus a fixed suffix
					// exists.
					if (Tools_FileSystem.exists_file(p3)) {
						paths.add(p);
					}
				}
			}

			groupCombo.setStringArray(paths);
			// Populating the sets here cascades into refreshStatus, so the OK state matches the
			// first group.
			refreshSubdirectories();
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Shows the dialog as a modal dialog.
	 */
	public void showDialog() {
		try {
			// Anything loadGroups throws is swallowed here, so the dialog still opens.
			try {
				loadGroups();
			} catch (Exception e) {
				;
			}

			setVisible(true);
			// Runs only after the modal dialog has been hidden or disposed.
			requestFocus();
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void refreshStatus() {
		try {
			boolean isValid = false;
			// The store is opened only so a null result can select the error text.
			DatabaseConnection db = openPathDatabase();

			if (db == null) {
				statusLabel.setText(labelStrings[49]);
			} else {
				String dataPath = getDataPath();
				DelayTimeModel model = new DelayTimeModel();
				model.load(dataPath + "" + labelStrings[28]);

				// For example, a model with 0 layers shows the error text and disables OK, while a
				// model with 3 layers shows "3" followed by a fixed suffix and enables OK.
				if (model.getLayerCount() < 1) {
					statusLabel.setText(labelStrings[40]);
				} else {
					statusLabel.setText(Integer.toString(model.getLayerCount()) + labelStrings[46]);
					isValid = true;
				}
			}

			if (isValid) {
				statusLabel.setForeground(Color.blue);
			} else {
				statusLabel.setForeground(Color.red);
			}

			// actionPerformed re-enables OK on every action event, so this state lasts only until
			// the next radio or button click.
			okButton.setEnabled(isValid);
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected String getDataPath() {
		try {
			// Data path is the selected set's path plus a fixed suffix; "" on failure.
			String result = getSelectedPath();
			result += "" + labelStrings[35];
			return result;
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}
	}

	protected String getSelectedPath() {
		try {
			// Builds statics root + group + fixed separator + set; "" on failure.
			String result = SharedApplicationData.staticsProjectPath();
			result += "" + groupCombo.getSelectedString();
			result += "" + labelStrings[37];
			result += "" + setCombo.getSelectedString();
			return result;
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}
	}

	protected DatabaseConnection openPathDatabase() {
		try {
			// Opens the default store under the selected set; the null returned on failure is what
			// refreshStatus reports.
			String path = getSelectedPath();
			path += "" + labelStrings[24];
			return JdbcTableUtils.openDefaultStore(false, path);
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Fills one destination column from every unflagged source row using planar distance between
	 * the tables' coordinate columns. Unlimited mode takes the nearest row's value, and the two
	 * weighted modes take a weighted mean. Cost is destination rows times source rows.
	 */
	protected void interpolateColumn(Table_Abstract destTable, Table_Abstract sourceTable, final String columnName) {
		try {
			progressLabel.setForeground(Color.blue);
			progressLabel.setText(destTable.name() + labelStrings[17] + columnName);
			// Painted synchronously because this work runs inside actionPerformed, where a queued
			// repaint would wait until the whole run ended.
			progressLabel.paintImmediately(0, 0, getSize().width, 33);

			// When the source lacks the column, the destination column is left as it was.
			if (!sourceTable.column_exists(columnName)) {
				return;
			}

			// The column is added both to the store and to the in-memory table, so that putDouble
			// and the final saveColumn can find it.
			if (!destTable.column_exists(columnName)) {
				getDatabase().addColumn(destTable.name(), columnName, DataType.Double);
				destTable.column_append(columnName, DataType.Double);
			}

			int destX = destTable.column_indexOfColumn(labelStrings[12]);
			int destY = destTable.column_indexOfColumn(labelStrings[45]);
			int destV = destTable.column_indexOfColumn(columnName);

			int sourceX = sourceTable.column_indexOfColumn(labelStrings[25]);
			int sourceY = sourceTable.column_indexOfColumn(labelStrings[33]);
			int sourceV = sourceTable.column_indexOfColumn(columnName);
			int sourceFired = sourceTable.column_indexOfColumn(labelStrings[43]);

			unlimitedRadio.isSelected();
			boolean isGaussian = gaussianRadio.isSelected();
			boolean isInverse = inverseSquareRadio.isSelected();
			// The radius comes from the field through extractDouble with the numbers shown; its
			// square and fourth power are computed once per column.
			double radius = Tools_Widget.extractDouble(this.radiusField, 1000.0, 10.0, 100000.0);
			double radius2 = radius * radius;
			double radius4 = radius2 * radius2;

			for (int i = 0; i < destTable.row_count(); i++) {
				// minRange2 starts at the maximum, so the first counted row becomes nearest; the
				// strict comparison keeps the earliest of equally distant rows, and with no
				// counted rows nearestValue stays 0.
				double minRange2 = Double.MAX_VALUE;
				double nearestValue = 0;

				double tempResult = 0;
				// The tiny positive start keeps the division defined when no source row is
				// counted, giving 0 / 1e-60 = 0.
				double totalDist = 1e-60;
				double destTableX = destTable.getDouble(i, destX);
				double destTableY = destTable.getDouble(i, destY);

				for (int j = 0; j < sourceTable.row_count(); j++) {
					boolean fired = sourceTable.getBool(j, sourceFired);
					// flagged source rows are left out
					if (!fired) {
						double dx = destTableX - sourceTable.getDouble(j, sourceX);
						double dy = destTableY - sourceTable.getDouble(j, sourceY);
						double range2 = dx * dx + dy * dy;
						double tempV = sourceTable.getDouble(j, sourceV);

						if (range2 < minRange2) {
							minRange2 = range2;
							nearestValue = tempV;
						}

						double weighting = 1;

						if (isGaussian) {
							// For radius 1000, a row at distance 1000 weighs 1e6 / 2e6 = 0.5, and
							// a row at 2000 weighs 1e6 / 5e6 = 0.2.
							weighting = radius2 / (radius2 + range2);
						}

						if (isInverse) {
							// Checked after the previous weight, so it overrides it; for radius
							// 1000 and distance 2000 the weight is 1e12 / 17e12, about 0.059.
							weighting = radius4 / (radius4 + range2 * range2);
						}

						tempResult += tempV * weighting;
						totalDist += weighting;
					}
				}

				// Unlimited mode, and any mode without a weight, writes the nearest row's value.
				double result = nearestValue;

				if (isGaussian) {
					result = tempResult / totalDist;
				}

				if (isInverse) {
					result = tempResult / totalDist;
				}

				destTable.putDouble(i, destV, result);
			}

			// Only this one column is written back to the store.
			getDatabase().saveColumn(destTable, columnName);
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Copies one column by exact match on three integer key columns: each source row is indexed by
	 * its key triple, then each destination row looks up its own triple.
	 */
	protected void copyMappedColumn(Table_Abstract destTable, Table_Abstract sourceTable, final String columnName) {
		try {
			progressLabel.setForeground(Color.blue);
			progressLabel.setText(destTable.name() + labelStrings[23] + columnName);
			progressLabel.paintImmediately(0, 0, getSize().width, 33);

			if (!sourceTable.column_exists(columnName)) {
				return;
			}

			if (!destTable.column_exists(columnName)) {
				getDatabase().addColumn(destTable.name(), columnName, DataType.Double);
				destTable.column_append(columnName, DataType.Double);
			}

			int dest1 = destTable.column_indexOfColumn(labelStrings[41]);
			int dest2 = destTable.column_indexOfColumn(labelStrings[31]);
			int dest3 = destTable.column_indexOfColumn(labelStrings[3]);
			int destV = destTable.column_indexOfColumn(columnName);
			int source1 = sourceTable.column_indexOfColumn(labelStrings[5]);
			int source2 = sourceTable.column_indexOfColumn(labelStrings[14]);
			int source3 = sourceTable.column_indexOfColumn(labelStrings[38]);
			int sourceV = sourceTable.column_indexOfColumn(columnName);

			HashMap_Integers<Double> map = new HashMap_Integers<Double>();

			// Builds the lookup from each source row's key triple to its value.
			for (int i = 0; i < sourceTable.row_count(); i++) {
				int v1 = sourceTable.getInt(i, source1);
				int v2 = sourceTable.getInt(i, source2);
				int v3 = sourceTable.getInt(i, source3);
				double v = sourceTable.getDouble(i, sourceV);
				map.put(v, v1, v2, v3);
			}

			int notFound = 0;

			for (int i = 0; i < destTable.row_count(); i++) {
				int v1 = destTable.getInt(i, dest1);
				int v2 = destTable.getInt(i, dest2);
				int v3 = destTable.getInt(i, dest3);
				// Every destination row first receives -999999.0, so a row whose triple is absent
				// from the source holds that value instead of an old one and is counted in
				// notFound.
				destTable.putDouble(i, destV, -999999.0);

				if (map.containsKey(v1, v2, v3)) {
					double v = map.get(v1, v2, v3);
					destTable.putDouble(i, destV, v);
				} else {
					notFound++;
				}
			}

			// The unmatched count is only printed to standard output.
			if (notFound > 0) {
				System.out.println(labelStrings[6] + notFound);
			}

			getDatabase().saveColumn(destTable, columnName);
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Kicks off the "map" or "interpolation". */
	protected void runAll() {
		try {
			// If the set's store cannot be opened, db is null and the loadTable call throws after
			// the model is installed but before any column is written.
			DatabaseConnection db = openPathDatabase();
			String dataPath = getDataPath();
			DelayTimeModel model = new DelayTimeModel();
			model.load(dataPath + "" + labelStrings[15]);

			RefractionHelper helper = RefractionHelper.getInstance();
			// The controller receives the source set's model before any column is copied.
			helper.getDelayTimeController().setModel(model);

			Table_Abstract destShot = helper.shotTable();
			Table_Abstract destReceiver = helper.receiverTable();
			// Source tables come from the set's store; the current project's tables come from the
			// helper.
			Table_Abstract sourceShot = db.loadTable(labelStrings[9], labelStrings[20], 999999);
			Table_Abstract sourceReceiver = db.loadTable(labelStrings[16], labelStrings[0], 999999);

			// N sets the layers processed: layer 0 has only a velocity column, and each layer 1 to
			// N has seven columns, written for receivers first and then shots.
			int N = model.getLayerCount();

			if (!nestedRadio.isSelected()) {
				interpolateColumn(destShot, sourceShot, Pecos.getColNameVel(0));
				interpolateColumn(destReceiver, sourceReceiver, Pecos.getColNameVel(0));

				for (int i = 1; i <= N; i++) {
					interpolateColumn(destReceiver, sourceReceiver, Pecos.getColNameVel(i));
					interpolateColumn(destReceiver, sourceReceiver, Pecos.getColNameDT(i));
					interpolateColumn(destReceiver, sourceReceiver, Pecos.getColNameElev(i));
					interpolateColumn(destReceiver, sourceReceiver, Pecos.getColNameDtAnisAz(i));
					interpolateColumn(destReceiver, sourceReceiver, Pecos.getColNameDtAnisMag(i));
					interpolateColumn(destReceiver, sourceReceiver, Pecos.getColNameError(i));
					interpolateColumn(destReceiver, sourceReceiver, Pecos.getColNameCount(i));

					interpolateColumn(destShot, sourceShot, Pecos.getColNameVel(i));
					interpolateColumn(destShot, sourceShot, Pecos.getColNameDT(i));
					interpolateColumn(destShot, sourceShot, Pecos.getColNameElev(i));
					interpolateColumn(destShot, sourceShot, Pecos.getColNameDtAnisAz(i));
					interpolateColumn(destShot, sourceShot, Pecos.getColNameDtAnisMag(i));
					interpolateColumn(destShot, sourceShot, Pecos.getColNameError(i));
					interpolateColumn(destShot, sourceShot, Pecos.getColNameCount(i));
				}
			} else {
				if (correctCheckBox.isSelected()) {
					// Copies the columns that interpolateColumn reads as source coordinates into
					// the destination tables, matched by key.
					copyMappedColumn(destShot, sourceShot, labelStrings[25]);
					copyMappedColumn(destReceiver, sourceReceiver, labelStrings[33]);
				}

				copyMappedColumn(destShot, sourceShot, Pecos.getColNameVel(0));
				copyMappedColumn(destReceiver, sourceReceiver, Pecos.getColNameVel(0));

				for (int i = 1; i <= N; i++) {
					copyMappedColumn(destReceiver, sourceReceiver, Pecos.getColNameVel(i));
					copyMappedColumn(destReceiver, sourceReceiver, Pecos.getColNameDT(i));
					copyMappedColumn(destReceiver, sourceReceiver, Pecos.getColNameElev(i));
					copyMappedColumn(destReceiver, sourceReceiver, Pecos.getColNameDtAnisAz(i));
					copyMappedColumn(destReceiver, sourceReceiver, Pecos.getColNameDtAnisMag(i));
					copyMappedColumn(destReceiver, sourceReceiver, Pecos.getColNameError(i));
					copyMappedColumn(destReceiver, sourceReceiver, Pecos.getColNameCount(i));

					copyMappedColumn(destShot, sourceShot, Pecos.getColNameVel(i));
					copyMappedColumn(destShot, sourceShot, Pecos.getColNameDT(i));
					copyMappedColumn(destShot, sourceShot, Pecos.getColNameElev(i));
					copyMappedColumn(destShot, sourceShot, Pecos.getColNameDtAnisAz(i));
					copyMappedColumn(destShot, sourceShot, Pecos.getColNameDtAnisMag(i));
					copyMappedColumn(destShot, sourceShot, Pecos.getColNameError(i));
					copyMappedColumn(destShot, sourceShot, Pecos.getColNameCount(i));
				}
			}

			// remove the columns of layers beyond the model's count
			for (int i = N + 1; i < 6; i++) {
				// With N = 3 this runs for layers 4 and 5, and with N of 5 or more it does
				// nothing; the two table names come from the label table.
				helper.getDatabase().dropColumn(labelStrings[1], Pecos.getColNameVel(i));
				helper.getDatabase().dropColumn(labelStrings[1], Pecos.getColNameDT(i));
				helper.getDatabase().dropColumn(labelStrings[1], Pecos.getColNameElev(i));
				helper.getDatabase().dropColumn(labelStrings[1], Pecos.getColNameDtAnisAz(i));
				helper.getDatabase().dropColumn(labelStrings[1], Pecos.getColNameDtAnisMag(i));
				helper.getDatabase().dropColumn(labelStrings[1], Pecos.getColNameError(i));
				helper.getDatabase().dropColumn(labelStrings[1], Pecos.getColNameCount(i));

				helper.getDatabase().dropColumn(labelStrings[18], Pecos.getColNameVel(i));
				helper.getDatabase().dropColumn(labelStrings[18], Pecos.getColNameDT(i));
				helper.getDatabase().dropColumn(labelStrings[18], Pecos.getColNameElev(i));
				helper.getDatabase().dropColumn(labelStrings[18], Pecos.getColNameDtAnisAz(i));
				helper.getDatabase().dropColumn(labelStrings[18], Pecos.getColNameDtAnisMag(i));
				helper.getDatabase().dropColumn(labelStrings[18], Pecos.getColNameError(i));
				helper.getDatabase().dropColumn(labelStrings[18], Pecos.getColNameCount(i));
			}

			// Changes are committed before the reload and ColumnsModified broadcasts go out.
			helper.commitChanges();
			Messenger.broadcastReloadAllGathers(this);
			Messenger.broadcast(Messenger.Message.ColumnsModified, db, model);

			if (advancedMode && debugCheckBox.isSelected()) {

			}

			// Disposed only when the run finishes; on an exception the dialog stays open.
			dispose();
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(final ActionEvent ev) {
		try {
			// Every action event re-enables OK and reapplies the enable rules for the radius field
			// and the correction box before the source is checked.
			okButton.setEnabled(true);
			radiusField.setEnabled(!unlimitedRadio.isSelected());
			correctCheckBox.setEnabled(nestedRadio.isSelected());

			if (ev.getSource() == okButton) {
				runAll();
			} else if (ev.getSource() == cancelButton) {
				dispose();
			}
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
