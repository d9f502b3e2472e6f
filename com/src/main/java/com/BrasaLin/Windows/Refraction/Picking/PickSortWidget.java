package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleHeaderWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class PickSortWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

	private static final String[] strings;

	// Builds the string table by XOR-decoding the packed literals below.
	static {
		String[] decoded = new String[22];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		if (blob.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer:
		while (true) {
			int key = 16;
			position++;
			String chunk = blob.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 34;
						break;
					case 1:
						mask = 60;
						break;
					case 2:
						mask = 86;
						break;
					case 3:
						mask = 65;
						break;
					case 4:
						mask = 101;
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 37;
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
					chunkLength = '\u0015';
					position = -1;
					break;
				}
				key = 63;
				position++;
				chunk = blob.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}

	protected ParameterBinder parameterBinder;
	protected PickPlaneEnum pickPlane;
	protected EnsembleGroupManager groupManager;
	protected GenericObjectListener broadcaster;
	protected JRadioButton defaultRadio, customRadio;
	protected ButtonGroup radioGroup;
	protected EnsembleHeaderWidget shotReceiverSelector;
	protected EnsembleHeaderWidget binSelector;
	protected EnsembleHeaderWidget sortSelector;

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

	public PickSortWidget() {
		super(Direction.Vertical, 4, null);

		parameterBinder = new ParameterBinder();
		pickPlane = PickPlaneEnum.Shot;
		groupManager = new EnsembleGroupManager();
		broadcaster = new GenericObjectListener();
		radioGroup = new ButtonGroup();

		try {

			defaultRadio = new JRadioButton(strings[17]);
			customRadio = new JRadioButton(strings[2]);
			defaultRadio.addActionListener(this);
			customRadio.addActionListener(this);
			radioGroup.add(defaultRadio);
			radioGroup.add(customRadio);
			defaultRadio.setSelected(true);

			sortSelector = new EnsembleHeaderWidget(3, strings[14]);
			shotReceiverSelector = new EnsembleHeaderWidget(3, strings[1]);
			shotReceiverSelector.setSelections(PickPlaneEnum.Shot, strings[10], strings[18]);
			shotReceiverSelector.setSelections(PickPlaneEnum.Receiver, strings[0], strings[18]);
			binSelector = new EnsembleHeaderWidget(3, strings[20]);
			binSelector.setSelections(PickPlaneEnum.Shot, strings[21], strings[13]);
			binSelector.setSelections(PickPlaneEnum.Receiver, strings[3], strings[13]);
			shotReceiverSelector.getListener().addListener(this);
			binSelector.getListener().addListener(this);
			sortSelector.getListener().addListener(this);

			addComponent(defaultRadio, 0);
			addComponent(shotReceiverSelector, 0);
			addComponent(binSelector, 0);
			createGapLabel(15);

			addComponent(customRadio, 0);
			addComponent(sortSelector, 0);
			createGapLabel(15);

			addStretch(12);
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			parameterBinder.addRadioGroup(strings[9], 0);
			parameterBinder.addRadioButton(strings[12], defaultRadio);
			parameterBinder.addRadioButton(strings[12], customRadio);
			parameterBinder.addBinding(strings[19], sortSelector, strings[6], strings[5]);
			parameterBinder.addBinding(strings[4], shotReceiverSelector, strings[21], strings[18]);
			parameterBinder.addBinding(strings[16], binSelector, strings[21], strings[13]);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Methods
	// ============================================================================

	public void setSortValues(String table, String header) {
		try {

			sortSelector.setPreferredSelections(table, header);
			customRadio.setSelected(true);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public String getSortKey() {
		return sortSelector.getSelectedTable();
	}

	public String getSortValue() {
		return sortSelector.getSelectedColumn();
	}

	public boolean isDefaultSelected() {
		return defaultRadio.isSelected();
	}

	public void sortEnsemble(Ensemble ensemble) {
		String currentKey = PickTableHelper.currentKey();
		try {

			if (ensemble == null)
				return;

			String selectedValue = shotReceiverSelector.getSelectedColumn();
			boolean sortAsInt = (
				   selectedValue.equalsIgnoreCase(strings[8])
				|| selectedValue.equalsIgnoreCase(strings[15])
				|| selectedValue.equalsIgnoreCase(strings[11])
			);

			if (sortAsInt) {

				ensemble.sortInt(
					0,
					shotReceiverSelector.getSelectedTable(),
					shotReceiverSelector.getSelectedColumn(),
					binSelector.getSelectedTable(),
					binSelector.getSelectedColumn()
				);

				// The double sort also runs after the integer sort unless the helper key is null.
				if (currentKey == null)
					return;

			}

			ensemble.sortDouble(
				0,
				shotReceiverSelector.getSelectedTable(),
				shotReceiverSelector.getSelectedColumn()
			);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void applyHeaders(EnsembleHeaderDictionary dictionary) {
		try {

			shotReceiverSelector.setDictionary(dictionary);
			binSelector.setDictionary(dictionary);
			sortSelector.setDictionary(dictionary);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadParameters(ParameterTree params) {
		try {

			parameterBinder.setParameters(params.ParameterTree_get(strings[7]));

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
			shotReceiverSelector.setPickPlane(pickPlane);
			binSelector.setPickPlane(pickPlane);
			sortSelector.setPickPlane(pickPlane);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Event Handlers
	// ============================================================================

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			
			broadcaster.broadcast(this, null);
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object caller, Object obj) {
		try {

			broadcaster.broadcast(this, null);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
