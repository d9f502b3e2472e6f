/*
 * A vertical Swing panel that chooses how an ensemble is split into groups: no grouping, grouping
 * by a header column picked in planeSelector, or grouping by a fixed count typed into countField.
 * A radio click, Enter in the count field, or a header change reaches actionPerformed or
 * handleGenericObjectListener. Both rebuild the groups in groupManager from parentEnsemble and
 * then notify listeners through broadcaster. Callers should pass a non-null ensemble to
 * setEnsemble before the groups have data to work on. Widget state is saved and restored through
 * parameterBinder.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleHeaderWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PickGroupingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

	/**
	 * Every radio label, field text, table name, column name and parameter key in this class is
	 * read from this table by index.
	 */
	private static final String[] strings;

	// Builds the string table by XOR-decoding the packed literals below.
	static {
		String[] decoded = new String[17];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char chunkLength = '\u0013';
		int position = -1;
		if (blob.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer:
		while (true) {
			int key = 112;
			position++;
			String chunk = blob.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 31;
						break;
					case 1:
						mask = 52;
						break;
					case 2:
						mask = 106;
						break;
					case 3:
						mask = 23;
						break;
					case 4:
						mask = 111;
						break;
					case 5:
						mask = 110;
						break;
					default:
						mask = 101;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((position += chunkLength) < blobLength) {
						chunkLength = blob.charAt(position);
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((position += chunkLength) < blobLength) {
						chunkLength = blob.charAt(position);
						continue outer;
					}
					blob = "";
					blobLength = "".length();
					chunkLength = '\b';
					position = -1;
					break;
				}
				key = 70;
				position++;
				chunk = blob.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}

	/**
	 * Binds the count field, the radio group and the header selector to parameter names, so
	 * loadParameters can restore them.
	 */
	protected ParameterBinder parameterBinder;
	protected PickPlaneEnum pickPlane;
	protected String selectedKey;
	protected String selectedValue;
	protected EnsembleHeaderDictionary headerDictionary;
	protected Ensemble parentEnsemble;

	/**
	 * Holds the groups built by applyGrouping; listeners read them through getGroupManager after a
	 * broadcast.
	 */
	protected EnsembleGroupManager groupManager;
	protected boolean selectedByDefault;
	protected GenericObjectListener broadcaster;
	protected JRadioButton noGroupingRadio;
	protected JRadioButton defaultRadio;
	protected JRadioButton countRadio;
	protected ButtonGroup radioGroup;
	protected EnsembleHeaderWidget planeSelector;
	protected JTextField countField;
	/**
	 * Raised only while the silent selection methods change a radio button.
	 */
	protected boolean ignoreEvents;

	// Public
	// ============================================================================

	public EnsembleGroupManager getGroupManager() {
		return groupManager;
	}

	public GenericObjectListener getBroadcaster() {
		return broadcaster;
	}

	// Constructor
	// ============================================================================

	public PickGroupingWidget() {
		super(Direction.Vertical, 4, null);

		parameterBinder = new ParameterBinder();
		pickPlane = PickPlaneEnum.Shot;
		headerDictionary = new EnsembleHeaderDictionary();
		parentEnsemble = null;

		groupManager = new EnsembleGroupManager();
		selectedByDefault = true;
		broadcaster = new GenericObjectListener();
		noGroupingRadio = new JRadioButton(strings[7]);
		defaultRadio = new JRadioButton(strings[3]);
		countRadio = new JRadioButton(strings[6]);
		radioGroup = new ButtonGroup();
		countField = new JTextField(strings[10]);
		ignoreEvents = false;

		// Exceptions raised while wiring or laying out the widget go to ExceptionMonitor, and the
		// rest of the setup is skipped.
		try {
			noGroupingRadio.addActionListener(this);
			defaultRadio.addActionListener(this);
			countRadio.addActionListener(this);
			countField.addActionListener(this);

			planeSelector = new EnsembleHeaderWidget(0, strings[0]);
			planeSelector.getListener().addListener(this);
			// Registers a table and column pair for each pick plane, so setPickPlane can switch
			// the header selector to the matching pair.
			planeSelector.setSelections(PickPlaneEnum.Shot, strings[11], strings[16]);
			planeSelector.setSelections(PickPlaneEnum.Receiver, strings[8], strings[4]);
			planeSelector.setSelections(PickPlaneEnum.Bin, strings[15], strings[4]);

			// Adding the buttons to the ButtonGroup makes them mutually exclusive, so
			// applyGrouping can branch on whichever single radio is on.
			radioGroup.add(noGroupingRadio);
			radioGroup.add(defaultRadio);
			radioGroup.add(countRadio);

			addComponent(noGroupingRadio, 0);
			createGapLabel(12);

			addComponent(defaultRadio, 0);
			addComponent(planeSelector, 0);
			createGapLabel(12);

			addComponent(countRadio, 0);
			GridLayoutWidget layout = createGridLayoutWidget(3, 0);
			layout.addSimple(0, new JLabel(strings[14]), countField);
			createGapLabel(12);

			addStretch(10);

			// The starting state follows the rule actionPerformed keeps: only the input that
			// belongs to the selected mode is enabled.
			defaultRadio.setSelected(true);
			planeSelector.setEnabled(true);
			countField.setEnabled(false);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			parameterBinder.addTextField(strings[5], countField, strings[13]);
			parameterBinder.addRadioGroup(strings[2], 1);
			parameterBinder.addRadioButton(strings[12], noGroupingRadio);
			parameterBinder.addRadioButton(strings[12], defaultRadio);
			parameterBinder.addRadioButton(strings[12], countRadio);
			parameterBinder.addBinding(strings[1], planeSelector, strings[15], strings[4]);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Methods
	// ============================================================================

	public void selectNoGrouping() {
		try {

			noGroupingRadio.setSelected(true);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean isNoGrouping() {
		return noGroupingRadio.isSelected();
	}

	public void setEnsemble(Ensemble ensemble) {
		try {

			// A null ensemble is ignored, so the previous parent and its groups stay in place.
			if (ensemble == null)
				return;

			parentEnsemble = ensemble;
			// The new dictionary is set before applyGrouping, so header grouping looks up columns
			// that exist in this ensemble.
			planeSelector.setDictionary(ensemble.dictionary());
			applyGrouping();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadParameters(ParameterTree params) {
		try {

			// Passing null params throws inside the try, and the error is only recorded.
			parameterBinder.setParameters(params.ParameterTree_get(strings[9]));

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void clearParameters() {
		try {

			parameterBinder.saveAll();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setPickPlane(final PickPlaneEnum pickPlane) {
		try {

			this.pickPlane = pickPlane;
			planeSelector.setPickPlane(pickPlane);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void applyGrouping() {
		try {

			// The parent is assigned again on every call; if setEnsemble has never run, it is
			// still null.
			groupManager.setParentEnsemble(parentEnsemble);

			// The no-grouping radio is checked first, then the count radio. Any other state,
			// including the default radio, falls through to header-based grouping.
			if (noGroupingRadio.isSelected()) {
				groupManager.prepareNoGrouping();

			} else if (countRadio.isSelected()) {
				// The count is taken from the text field each time, so typed text takes effect
				// only when this method runs again.
				int count = Tools_Widget.extractInteger(countField, 100, 10, 1000);
				groupManager.prepareGroupsBasedOnCount(count);

			} else {
				// The selector's current table and column name the integer header whose values
				// define the groups.
				String table = planeSelector.getSelectedTable();
				String column = planeSelector.getSelectedColumn();
				groupManager.prepareGroupsBasedOnInteger(table, column);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void selectNoGroupingSilently() {
		try {

			ignoreEvents = true;
			noGroupingRadio.setSelected(true);
			ignoreEvents = false;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// Clearing the flag again after the catch keeps it from staying true if setSelected
		// throws.
		ignoreEvents = false;
	}

	public void selectHeaderSilently() {
		try {

			ignoreEvents = true;
			defaultRadio.setSelected(true);
			ignoreEvents = false;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		ignoreEvents = false;
	}

	// Event Handlers
	// ============================================================================

	@Override
	public void actionPerformed(ActionEvent e) {
		try {

			// Keeps only the input of the chosen mode enabled, for example the count field after
			// the count radio is clicked.
			planeSelector.setEnabled(defaultRadio.isSelected());
			countField.setEnabled(countRadio.isSelected());
			applyGrouping();

			// The broadcast comes after applyGrouping, so listeners that call getGroupManager see
			// groups that are already rebuilt.
			broadcaster.broadcast(this, null);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object obj) {
		try {

			// Only header changes from planeSelector regroup the data; events from any other
			// sender are dropped.
			if (sender != planeSelector)
				return;

			applyGrouping();
			broadcaster.broadcast(this, null);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
