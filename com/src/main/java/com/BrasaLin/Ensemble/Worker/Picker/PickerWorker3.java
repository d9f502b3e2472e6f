/*
 * Builds a tabbed Swing editor for a picking worker, writes its controls into the shared params
 * store, and runs a pick pass over an input Ensemble. editorWidget creates the controls once and
 * caches them in tabs; listener callbacks then call saveParameters, which copies control values
 * into params and may broadcast a notice. work reads params back, optionally filters the ensemble,
 * calls EnsembleOps to pick, refine and approximate into one column, and registers that column for
 * plotting. output(0) hands back the processed ensemble. Every text key comes from the static
 * strings table, which is filled by a class initializer before any instance exists.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.Context;
import com.BrasaLin.Refraction.Profile;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Refraction.Picking.RefractionModeComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Acts as its own listener for slider changes, button and check-box actions, item changes and the
 * refraction-mode combo box, so all widget events come back into the same few handlers.
 */
public class PickerWorker3 extends EnsembleWorker_Base
implements	IParameterWidgetListener, ActionListener, ItemListener,
			GenericObjectListener.Listener	{

	//
	//---------------------------------------------------------------------------
	//	Ensemble returned by output() call
	//---------------------------------------------------------------------------
	//

	protected Ensemble ensemble = null;
	protected float[] floatValues = null;
	
	//
	//---------------------------------------------------------------------------
	//	Instance Variables Needed To Store Parameters and Parameter Widget
	//---------------------------------------------------------------------------
	//
	protected JTabbedPane tabs;
	protected SliderWidget slider;
	protected JTextField pickField;
	protected RefractionModeComboBox pickWidget;
	protected JButton mapperButton;
	protected JCheckBox peakCheck;

	/**
	 * These advanced-tab controls are created only when the refraction helper is active, so they
	 * stay null otherwise and saveParameters checks each one before use.
	 */
	protected JCheckBox limitCheck;
	protected JTextField limitField;

	protected JCheckBox rangeCheck;
	protected JTextField rangeField;
	
	protected JCheckBox flagCheck;
	
	protected JTextField startField, endField;
	
	//
	//---------------------------------------------------------------------------
	//	Flags/state
	//---------------------------------------------------------------------------
	//
	public boolean suppressOutput = false;

	protected String label;

	//
	//---------------------------------------------------------------------------
	//	Constructor
	//---------------------------------------------------------------------------
	//
	
	public PickerWorker3() {
		// label is set outside the try, so a failure here propagates, while failures in the worker
		// metadata below are only logged.
		this.label = strings[34];
		try {
			inputEnabled = true;
			outputEnabled = true;
			workerName = strings[49];
			workerCategory = strings[41];
			workerDescription = strings[2];
			editorEnabled = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public String uniqueID() {
		return strings[45];
	}
	
	//
	//---------------------------------------------------------------------------
	//	IParameterWidgetListener Interface
	//---------------------------------------------------------------------------
	//
	
	public void handleParameterWidgetChanged(Object aWidget) {
		// Broadcasts after saving, unlike getParametersFromWidget, so other listeners see each
		// slider change.
		try {
			this.saveParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void getParametersFromWidget() {
		try {
			// saveParameters dereferences slider, pickField and the filter fields without null
			// checks, so saving before the editor is built would only throw and be logged.
			if (tabs == null) {
				return;
			}
			this.saveParameters(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public boolean hasEditorWidget() {
		return true;
	}
	
	public JComponent editorWidget() throws Exception {
		// The static helpers array is read before building; the static initializer sets it to a
		// four-slot array, so it is null only if setHelpers was later given null.
		RefractionHelper[] refractionHelpers = getHelpers();
		try {
			// The widget tree is built once; later calls return the cached tabs, so controls keep
			// their state and are not re-read from params.
			if (tabs == null) {

				RefractionHelper rh = RefractionHelper.getInstance();
				boolean b = rh.isActive();
				tabs = new JTabbedPane();

				LinearLayoutWidget parent = LinearLayoutWidget.vert(3, null);
				
				tabs.addTab(strings[39], parent);

				// slider
				double p = params.double_get(strings[8], 0.80d);
				// The slider's initial value comes from params, defaulting to 0.80 when the key is
				// absent.
				slider = new SliderWidget(this, null, strings[8], 0, p, 0.01d, 1.0d);
				slider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
				parent.addComponent(slider, 0);

				// read-only pick field
				pickField = new JTextField(strings[17]);
				pickField.addActionListener(this);
				// Disabled, so the user cannot type here; its text is still saved by
				// saveParameters.
				pickField.setEnabled(false);

				// refraction mode combo box
				pickWidget = new RefractionModeComboBox();
				// The combo box reports through the generic listener, which lands in
				// handleGenericObjectListener below.
				pickWidget.getListeners().addListener(this);

				// child panel for refraction items
				LinearLayoutWidget refract;
				refract = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[3], 0);
				LinearLayoutWidget child = refract.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

				// add controls
				child.addComponent(new JLabel(strings[25]), 0);
				child.addComponent(pickField, 10);
				child.addComponent(new JLabel(strings[30]), 0);
				child.addComponent(pickWidget, 0);

				// Button label choice: active helper with helpers set uses strings[0]; an active
				// helper with null helpers, or an inactive helper, uses strings[56].
				String refractMapString = "";
				if (b) {
					refractMapString = strings[0];
					if (refractionHelpers == null) {
						refractMapString = strings[56];
					}
				} else {
					refractMapString = strings[56];
				}
				// Clicking this button is told apart from other actions in actionPerformed by
				// source identity.
				mapperButton = parent.createButton(refractMapString, this, 0);

				// add stretch to keep top aligned
				parent.addStretch(10);

				// advanced tab, only when the refraction helper is active
				if (b) {
					// parent is reused for the advanced tab, so the stretch below applies to this
					// tab, not the first.
					parent = LinearLayoutWidget.vert(3, null);
					tabs.addTab(strings[6], parent);

					String text = strings[28];
					limitCheck = new JCheckBox(text);
					boolean peak = params.bool_get(strings[7], false);
					limitCheck.setSelected(peak);
					limitCheck.addActionListener(this);

					limitField = new JTextField(strings[21]);
					params.double_get(limitField, strings[27], 200.0d);
					limitField.addActionListener(this);

					child = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[53], 0);
					child.addComponent(new JLabel(strings[38]), 0);
					child.addComponent(limitField, 10);
					child.addComponent(limitCheck, 0);

					rangeCheck = new JCheckBox(strings[23]);
					rangeCheck.addActionListener(this);
					boolean rangeChoice = params.bool_get(strings[32], false);
					rangeCheck.setSelected(rangeChoice);

					rangeField = new JTextField();
					rangeField.addActionListener(this);
					text = strings[9]; 
					rangeField.setText(text);
					double param = 100.0d;
					// The field shows strings[9] unless a stored value exists; a stored 150
					// appears as "150.0" via Double.toString.
					boolean rangeLimit = params.double_exists(strings[43]);
					if (rangeLimit) {
						param = params.double_get(strings[43], 100.0d);
						text = Double.toString(param);
						rangeField.setText(text);
					}

					child = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[5], 0);
					
					child.addComponent(rangeCheck, 0);
					child.addComponent(rangeField, 10);
					// The field's editable and enabled state follows the check box here at build
					// time and again on each save.
					rangeField.setEditable(rangeCheck.isSelected());
					rangeField.setEnabled(rangeCheck.isSelected());
					
					// add group
					child = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[19], 0);
					
					peakCheck = new JCheckBox(strings[51]);
					boolean peakFlag = params.bool_get(strings[13], false);
					peakCheck.setSelected(peakFlag);
					peakCheck.addActionListener(this);
					child.addComponent(peakCheck, 0);
					child.addComponent(new JLabel(strings[31]), 0);

					// add stretch to keep top aligned
					parent.addStretch(10);
				}

				// add filter panel
				parent = LinearLayoutWidget.vert(3, null);
				
				tabs.addTab(strings[1], parent);
				GridLayoutWidget filterGrid = parent.createGridLayoutWidget(0, strings[47], 0);
					
				// filter check box
				int index = 0;
				// Filter controls are laid out on grid rows 0, 1 and 2 via index, which is
				// incremented before each label row.
				flagCheck = new JCheckBox(strings[22]);
				boolean active = params.bool_get(strings[57], false);
				flagCheck.setSelected(active);
				filterGrid.addComponent(flagCheck, index, 1, 1.0d, 10.0d);

				// text boxes holding the filter range
				String defaultValue = "";
				// The start field falls back to an empty default, the end field to strings[24],
				// when params lacks those keys.
				startField = new JTextField(params.string_get(strings[16], defaultValue));
				defaultValue = strings[24];
				endField = new JTextField(params.string_get(strings[55], defaultValue));
				
				// add filter labels
				index++;
				filterGrid.addSimple(index, new JLabel(strings[54]), startField);
				index++;
				filterGrid.addSimple(index, new JLabel(strings[48]), endField);
				
				// add stretch to keep top aligned
				parent.addStretch(10);

				// The font shrink is applied once to the whole tab tree after all tabs are added,
				// so it covers every child control.
				Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
			}
			return tabs;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	//
	//---------------------------------------------------------------------------
	//	Refraction Picking Utilities
	//---------------------------------------------------------------------------
	//
	public void flagPickRequest() {
		try {
			// Only sets a flag in params; nothing else in this class reads that key.
			params.bool_put(strings[4], true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object source, Object reason) {
		try {
			// Events from other sources are ignored, so only the refraction-mode combo box can
			// trigger this broadcast.
			if (source != pickWidget) {
				return;
			}
			Context tools = Context.getInstance();
			// The notice is broadcast only while the shared Context reports itself active.
			if (tools.active) {
				this.broadcast(this, strings[18]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//
	//---------------------------------------------------------------------------
	//	Utility functions
	//---------------------------------------------------------------------------
	//
	
	protected void saveParameters(boolean broadcast) {
		// Each inner block rethrows through wrapException, which returns its argument, so the
		// first failure skips the remaining saves and the broadcast and is logged once by the
		// outer catch.
		try {

			//
			// save widget settings
			//

			try {
				// slider
				params.double_put(strings[50], slider.getDoubleValue());
				params.string_put(strings[15], pickField.getText());
				
				// filter options
				boolean active = flagCheck.isSelected();
				params.bool_put(strings[58], active);
				params.double_put(strings[33], Tools_Widget.extractDouble(startField, 0.0, 0, 1000000));
				params.double_put(strings[35], Tools_Widget.extractDouble(endField, 0.0, 0, 1000000));
				// peakCheck is null when the advanced tab was not built, so its flag is then left
				// untouched in params.
				if (peakCheck != null) {
					params.bool_put(strings[52], peakCheck.isSelected());
				}
			} catch (Exception ee) {
				throw wrapException(ee);
			}
			try {
				if (limitCheck != null) {
					params.bool_put(strings[10], limitCheck.isSelected());
				}
			} catch (Exception ee) {
				throw wrapException(ee);
			}
			try {
				if (limitField != null) {
					params.double_put(strings[29], Tools_Widget.extractDouble(limitField, 200, 1, 1000));
				}
			} catch (Exception ee) {
				throw wrapException(ee);
			}
			try {
				if (rangeCheck != null) {
					params.bool_put(strings[37], rangeCheck.isSelected());
					params.double_put(strings[26], Tools_Widget.extractDouble(rangeField, 100, 0, 200000));
					
					// Re-syncing the range field here keeps it editable only while its check box
					// is ticked after each toggle.
					rangeField.setEditable(rangeCheck.isSelected());
					rangeField.setEnabled(rangeCheck.isSelected());
				}
			} catch (Exception ee) {
				throw wrapException(ee);
			}

			// notify listeners if requested
			try {
				// Only the slider, item and non-mapper action paths pass true;
				// getParametersFromWidget and the mapper button save silently.
				if (broadcast) {
					this.broadcast(this, strings[11]);
				}
			} catch (Exception ee) {
				throw wrapException(ee);
			}

		} catch (Exception e0) {
			ExceptionMonitor.add(e0);
		}
	}

	//--------------------------------------------------------------------------
	//	Pick column
	//--------------------------------------------------------------------------
	
	public String getColumnName() {
		try {
			return strings[12];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}
	}

	//--------------------------------------------------------------------------
	//	ItemListener Interface
	//--------------------------------------------------------------------------
	//
	
	public void itemStateChanged(ItemEvent evt) {
		try {
			// Item changes are treated like any other edit: full save plus broadcast.
			this.saveParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//-------------------------------------------------------------------------
	//	ActionListener Interface
	//-------------------------------------------------------------------------
	//
	
	public void actionPerformed(ActionEvent evt) {
		try {
			// The mapper button clears suppressOutput, saves without the general notice and sends
			// its own strings[20] broadcast instead.
			if (mapperButton == evt.getSource()) {
				this.suppressOutput = false;
				this.saveParameters(false);
				this.broadcast(this, strings[20]);
				return;
			}
			// Every other action source, including text fields on Enter and check boxes, saves and
			// broadcasts strings[11].
			this.saveParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//-------------------------------------------------------------------------
	//	Main Worker()
	//-------------------------------------------------------------------------
	//
	
	protected void work(Ensemble input) throws Exception {
		try {
			//
			// optional filtering
			//
			
			boolean doFiltering = false;
			// These defaults reach EnsembleOps.pick unchanged when run options are null or
			// filtering is disabled, with doFiltering false.
			double min = 0.0d;
			double max = 100000.0d;

			// whether we're running within GeoSpark
			final boolean running_in_GeoSpark = this.getIsRunningInGeoSpark();

			if ((runOptions != null) && runOptions.filterEnabled) {
				try {
					// retrieve filter options
					doFiltering = params.bool_get(strings[57], false);
					// Both bounds default to 0.0 when their keys are missing, unlike the 100000.0
					// fallback used when the filter block is skipped.
					min = params.double_get(strings[16], 0.0d);
					max = params.double_get(strings[55], 0.0d);

					if (doFiltering) {
						// Filtering changes the input ensemble in place before picking, and the
						// same bounds are passed to pick again.
						input.filter(strings[36], strings[44], min, max);
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
			}

			// query the refraction helper unless running in GeoSpark
			boolean b = false;
			// The helper is queried only outside the hosted run; inside it b stays false, so the
			// red pick plot is always added there.
			if (!running_in_GeoSpark) {
				RefractionHelper rh = RefractionHelper.getInstance();
				b = rh.isActive();
			}

			//
			// perform phase picking
			//

			ensemble = input;

			// retrieve advanced options
			boolean refineWithPeak = params.bool_get(strings[13], false);
			// The threshold is clamped to 0.01 through 0.99: a stored 1.0 becomes 0.99 and a
			// stored 0.0 becomes 0.01.
			double warpThreshold = params.double_get(strings[8], 0.80d);
			warpThreshold = Math.max(warpThreshold, 0.01d);
			warpThreshold = Math.min(warpThreshold, 0.99d);

			// get output trace column name
			String columnName = strings[12];

			params.string_get(strings[46], Profile.Peak.name());
			params.bool_get(strings[40], false);

			// see if we need max pick range
			boolean rangeFlag = params.bool_get(strings[7], false);
			double rangeParam = params.double_get(strings[27], 200.0d);

			// determine profile type
			Context tools = Context.getInstance();
			// The pick profile comes from the shared Context singleton, not from params, so it
			// follows whatever mode that context currently holds.
			Profile ppt = tools.getProfile();

			// ensemble was already set to the input above, so if picking fails, output(0) still
			// returns that input while valid is false.
			try {
				// perform the phase picking
				EnsembleOps.pick(input, columnName, ppt, (float) warpThreshold, rangeFlag, 0.0f, (float) rangeParam, doFiltering, min, max);

				// Refinement runs on the column just written by pick and uses the same profile.
				if (refineWithPeak) {
					EnsembleOps.refinePicks(input, columnName, ppt);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			boolean smoothingFlag = params.bool_get(strings[32], false);
			// This step uses the range keys from the advanced tab, with 100.0 as the default
			// range.
			if (smoothingFlag) {
				double pickRange = params.double_get(strings[43], 100.0d);
				EnsembleOps.approximatePicks(input, columnName, 0.0f, (float) pickRange);
			}

			try {
				// register pick column; add a Java2D pick plot unless the helper is active
				input.pickPlotData().addRequiredPick(columnName);
				// The pick column is always registered as required, but the red filled-oval plot
				// of width 9 is added only when the helper is inactive.
				if (!b) {
					Color red = Color.red;
					int width = 9;
					input.pickPlotData().add(columnName, red, width, Java2D_PointSymbol.FilledOval);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			
			// raise pick flags
			picksAvailable = true;
			// These inherited flags are set only when every step above succeeded; any exception
			// skips them.
			pickColumn = columnName; 
		} catch (Exception e) {
			// Failures are not rethrown; the worker marks itself invalid and keeps the exception
			// message for display.
			ExceptionMonitor.add(e);
			
			// output invalid, get error message
			valid = false;
			errorMessage = e.getMessage();
		}
	}
	//-------------------------------------------------------------------------
	//	Outputs
	//-------------------------------------------------------------------------
	//
	
	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		try {
			// Only index 0 exists, matching outputCount; any other index is invalid.
			if (index != 0) { 
				return false;
			}
			return (ensemble != null);
		} catch (Exception e) {throw wrapException(e);}

	}

	public String outputName(int index) throws Exception {
		try {
			if (index == 0) {
				return strings[14];
			}
		} catch (Exception e) {throw wrapException(e);}
		// Non-zero indexes fall through to a fixed fallback name rather than throwing.
		return strings[42];
	}

	public Ensemble output(int index) throws Exception {
		try {
			if (index == 0) {
				// Returns the same ensemble object work modified in place, not a copy made here.
				return ensemble;
			}
		} catch (Exception e) {throw wrapException(e);}
		return null;
	}

	/**
	 * Intentionally empty: the cached widgets are never refreshed from params after creation.
	 */
	public void reloadEditorWidgetFromParams() {
	}
	/**
	 * Shared across all instances; set once by the static initializer and replaceable through
	 * setHelpers.
	 */
	private static RefractionHelper[] helpers;

	public static void setHelpers(RefractionHelper[] helpers) {
		PickerWorker3.helpers = helpers;
	}

	public static RefractionHelper[] getHelpers() {
		return helpers;
	}
	
	
/**
 * Assigned only at the end of the static block; every key lookup in this class indexes into this
 * 59-entry table.
 */
private static final String[] strings;
	static {
		final int totalStrings = 59;
		final String[] array = new String[totalStrings];
		// A fresh four-slot array with no entries filled is installed as the shared helpers.
		RefractionHelper[] RefractionHelpers = new RefractionHelper[4];
		int count = 0;
		setHelpers(RefractionHelpers);

		// decode the string table
		String s = "";
		int len = "".length();
		char c = ',';
		int begin = -0x0001;

		// When the encoded segment has no characters, every slot gets an empty string and the
		// decoding loop is skipped.
		if (s.isEmpty()) { java.util.Arrays.fill(array, ""); } else
		outer: while (true) {
			int key = 93;
			begin += 0x0001;
			// Each piece is c characters long starting just after its length character; begin then
			// skips past the piece to the next length character.
			String candidate = s.substring(begin, begin + c);
			int CststrType = -0x0001;

			while (true) {
				final char[] candidateArray = candidate.toCharArray();
				final int candidateLen = candidateArray.length;

				for (int i = 0x0000; i < candidateLen; i += 1) {
					// Each character is XORed with the segment key combined with a mask that
					// repeats every seven positions.
					candidateArray[i] = (char) (candidateArray[i] ^ (key ^ (((i % 7) == 0x0000) ? 0x33
							: (((i % 7) == 0x0001) ? 0x55
									: (((i % 7) == 0x0002) ? 0x03 : (((i % 7) == 0x0003) ? 0x36
											: (((i % 7) == 0x0004) ? 0x1C
													: (((i % 7) == 0x0005) ? 0x11 : 0x65))))))));
				}

				// Interning lets equal decoded keys share one String instance.
				final String thingThatReturnsString = new String(candidateArray)
						.intern();
				switch (CststrType) {
				case 0x0000:
					array[count++] = thingThatReturnsString;
					// In the second segment, running past its end ends decoding entirely.
					begin += (c);
					if (begin < len) {
						c = s.charAt(begin);
					} else {
						break outer;
					}
					break;

				default:
					array[count++] = thingThatReturnsString;
					begin += (c);
					// In the first segment, a further length character means the next piece is
					// decoded with the first key.
					if (begin < len) {
						c = s.charAt(begin);
						continue outer;
					}
					// switch to the second encoded segment
					s = "";
					len = "".length();
					// Switching segments resets begin to -1 so the increment below starts at
					// position 0, with a fixed first piece length.
					c = 0x16;
					begin = -0x0001;
					break;
				}

				// next piece of the second segment, decoded with another key
				key = 0x0042;
				begin += 0x0001;
				candidate = s.substring(begin, begin + c);
				// Marks later pieces as second-segment, so the switch above takes the terminating
				// branch at that segment's end.
				CststrType = 0x0000;
			}
		}

		// Set class variable
		strings = array;
	}

	/**
	 * Returns the exception unchanged, so callers rethrow the original type and message.
	 */
	private static Exception wrapException(Exception aThrownException) {
		return aThrownException;
	}
}
