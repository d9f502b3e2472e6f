/*
 * Generates synthetic ensembles as a source worker that needs no input. After prepareSource zeroes
 * the shot counter, each hasMoreEnsembles call lazily creates the SyntheticCreator. On the first
 * shot it also builds geometry and the velocity model from parameterTree. It then refills one
 * shared Ensemble for the following nextEnsemble call, until the creator's shot count is reached.
 * editorWidget builds a two-page tabbed editor seeded from parameterTree, and storeWidgetValues
 * reads every field back, bounds-checked, into parameterTree. Labels, names and parameter keys all
 * come from a static string table filled when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//============================================================================================================================================================
//============================================================================================================================================================
public class SyntheticEnsembleWorker extends EnsembleWorker_Base implements ItemListener, ActionListener, DocumentListener
{
	/**
	 * Stays null until editorWidget runs; storeWidgetValues uses it to tell whether the editor
	 * fields exist.
	 */
	protected JTabbedPane tabbedPane = null;
	/**
	 * Set by work and handed out by output(0); outputValid reports false while it is null.
	 */
	protected Ensemble outputEnsemble = null;
	/**
	 * Because the same object is cleared and refilled each shot, a caller that keeps a reference
	 * from an earlier shot sees its traces replaced.
	 */
	protected Ensemble ensemble = new Ensemble(); // One synthetic ensemble re-used by every call to hasMoreEnsembles().

	/**
	 * Rows appear in the editor in this numeric order; the text indexes are not sequential, so
	 * each label is tied to its field only through the addSimple calls.
	 */
	protected JLabel rowLabel1 = new JLabel(stringTable[26]);
	protected JLabel rowLabel2 = new JLabel(stringTable[60]);
	protected JLabel rowLabel3 = new JLabel(stringTable[14]);
	protected JLabel rowLabel4 = new JLabel(stringTable[50]);
	protected JLabel rowLabel5 = new JLabel(stringTable[2]);
	protected JLabel rowLabel6 = new JLabel(stringTable[35]);
	protected JLabel rowLabel7 = new JLabel(stringTable[57]);
	protected JLabel rowLabel8 = new JLabel(stringTable[62]);
	protected JLabel rowLabel9 = new JLabel(stringTable[23]);
	protected JLabel rowLabel10 = new JLabel(stringTable[32]);
	protected JLabel rowLabel11 = new JLabel(stringTable[0]);
	protected JLabel rowLabel12 = new JLabel(stringTable[6]);
	protected JLabel rowLabel13 = new JLabel(stringTable[3]);
	protected JLabel rowLabel14 = new JLabel(stringTable[25]);
	protected JLabel rowLabel15 = new JLabel(stringTable[4]);
	protected JLabel rowLabel16 = new JLabel(stringTable[34]);
	protected JLabel blankLabel = new JLabel(" ");

	/**
	 * Initial texts match the defaults passed to int_get, double_get and the extract calls in
	 * storeWidgetValues, so an untouched field stores the same value as a missing parameter.
	 */
	protected JTextField traceCountField = new JTextField(Integer.toString(1000)); // 1 - 1,000,000
	protected JTextField sampleCountField = new JTextField(Integer.toString(2000)); // 1 - 3,000,000
	protected JTextField shotSpacingField = new JTextField(Integer.toString(500)); // 1 to 10,000,000
	protected JTextField gridStepField = new JTextField(Double.toString(100.0)); // 1.0 to 1000.0
	protected JTextField gridSizeField = new JTextField(Double.toString(800.0)); // 1.0 to 10000.0
	protected JTextField depthStepField = new JTextField(Double.toString(100.0)); // 1.0 to 1000.0
	protected JTextField depthSizeField = new JTextField(Double.toString(800.0)); // 1.0 to 10000.0
	protected JTextField velocityMinField = new JTextField(Double.toString(100000.0)); // 0.0 to Double.MAX_VALUE
	protected JTextField velocityMaxField = new JTextField(Double.toString(100000.0)); // 0.0 to Double.MAX_VALUE
	protected JTextField timeStepField = new JTextField(Double.toString(300.0)); // 1 to 100,000,000
	protected JTextField timeSampleField = new JTextField(Double.toString(300.0));
	protected JTextField timeRangeField = new JTextField(Double.toString(300.0));
	protected JTextField offsetStartField = new JTextField(Double.toString(3000.0));
	protected JTextField offsetStepField = new JTextField(Double.toString(5000.0));
	protected JTextField offsetEndField = new JTextField(Double.toString(7000.0));
	protected JTextField maxOffsetField = new JTextField(Double.toString(9000.0));
	/**
	 * Created only inside editorWidget, with its text taken from the parameter tree (default
	 * 2000.0), and given this worker as its action listener.
	 */
	protected JTextField delayField;
	protected long lastUpdateTime;

	/**
	 * Counts shots produced since prepareSource; zero triggers a geometry rebuild, and the value
	 * also drives percentDone.
	 */
	protected int shotIndex = 0;
	/**
	 * Its state is passed to createEnsemble for every shot and stored as a boolean parameter by
	 * storeWidgetValues.
	 */
	protected JCheckBox optionCheckBox = new JCheckBox();

	/**
	 * Created on demand in hasMoreEnsembles; percentDone reports 0 while it is still null.
	 */
	protected SyntheticCreator creator;


	/**
	 * Marks the worker as a source with no input and not a filter, so it generates ensembles
	 * instead of transforming incoming ones.
	 */
	public SyntheticEnsembleWorker()
	{
		try
		{
			// A failure here is only logged, so the object is still built with whatever fields
			// were set before the exception.
			workerName = stringTable[58];
			workerGroup = stringTable[11];
			workerDescription = stringTable[36];
			needsInput = false;
			isFilter = false;
			isSource = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}


	@Override public String uniqueID() { return stringTable[30]; }


	// Resets the shot counter before ensembles are generated.
	@Override public boolean prepareSource()
	{
		// Setting the counter to 0 makes the next hasMoreEnsembles call rebuild geometry and the
		// velocity model, so parameter edits made between runs take effect.
		try
		{
			shotIndex = 0; // Number of shots this class has created so far.
		}
		catch (Exception e) { ExceptionMonitor.add(e); return false; }

		return true;
	}


	// This will be called after prepareSource() to determine if more enembles can be generated.
	@Override public boolean hasMoreEnsembles()
	{
		int ensembleId;

		try
		{
			// Created once and kept across runs; only its geometry and velocity model are rebuilt
			// per run.
			if (creator == null) { creator = new SyntheticCreator(); }

			// Geometry and velocity model are built only for the first shot; later shots reuse
			// them.
			if (shotIndex == 0)
			{
				creator.createGeometry(parameterTree);
				creator.setVelocityModel(parameterTree);
			}

			// With a shot count of 3, calls return true for shotIndex 0, 1 and 2 and false at 3,
			// and keep returning false until prepareSource resets the counter.
			if (shotIndex >= creator.shotCount()) { return false; }

			// Ids are offset from the shot index, so shot 0 becomes ensemble 1000 and shot 5
			// becomes 1005.
			ensembleId = shotIndex + 1000;

			// Re-use the existing, current ensemble.
			ensemble.clearTraces(false);

			// Copies the current field values into parameterTree without broadcasting; without an
			// editor this returns at once and the tree keeps its values.
			storeWidgetValues(false);
			creator.createEnsemble(ensemble, ensembleId, optionCheckBox.isSelected());

			// Incremented only after the ensemble is built, so an exception leaves the counter in
			// place and the method returns false.
			shotIndex++;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return false; }

		return true;
	}


	// This will be called a single Ensemble at a time as needed.
	@Override public Ensemble nextEnsemble()
	{
		// Returns the object filled by the last hasMoreEnsembles call, so it is only meaningful
		// after that call returned true.
		try { return ensemble; }
		catch (Exception e) { ExceptionMonitor.add(e); }

		return null;
	}


	/**
	 * A checkbox toggle copies all editor values into parameterTree, without a broadcast.
	 */
	@Override public void itemStateChanged(ItemEvent e) { try { getParametersFromWidget(); } catch (Exception ex) { ExceptionMonitor.add(ex); } }


	@Override public boolean hasEditorWidget() { return true; }


	@Override public JComponent editorWidget() throws Exception
	{
		String[] t = SyntheticWorker.getStringTable();
		GridLayoutWidget vset = null;

		try
		{
			// Each call pairs a field with a parameter key and the same default as the field's
			// initial text, so the editor opens with stored values where they exist.
			parameterTree.int_get    (traceCountField        , stringTable[53], 1000);        // 1 - 1,000,000
			parameterTree.int_get    (sampleCountField       , stringTable[59], 2000);
			parameterTree.int_get    (shotSpacingField       , stringTable[22], 500);
			parameterTree.double_get (gridStepField          , stringTable[43], 100.0);   // 1.0 to 1000.0
			parameterTree.double_get (gridSizeField          , stringTable[39], 800.0);   // 1.0 to 10000.0
			parameterTree.double_get (depthStepField         , stringTable[38], 100.0);   // 1.0 to 1000.0
			parameterTree.double_get (depthSizeField         , stringTable[51], 800.0);   // 1.0 to 10000.0
			parameterTree.double_get (velocityMinField       , stringTable[27], 100000.0); // 0.0 to Double.MAX_VALUE
			parameterTree.double_get (velocityMaxField       , stringTable[37], 100000.0); // 0.0 to Double.MAX_VALUE
			parameterTree.double_get (timeStepField          , stringTable[20], 300.0);    // 1 to 100,000,000
			parameterTree.double_get (timeSampleField        , stringTable[55], 300.0);    // 1 to 100,000,000
			parameterTree.double_get (timeRangeField         , stringTable[24], 300.0);    // 1 to 100,000,000
			parameterTree.double_get (offsetStartField       , stringTable[56], 3000.0);   // 50 to 1,000,000
			parameterTree.double_get (offsetStepField        , stringTable[12], 5000.0);
			parameterTree.double_get (offsetEndField         , stringTable[31], 7000.0);
			parameterTree.double_get (maxOffsetField         , stringTable[19], 9000.0);

			tabbedPane = new JTabbedPane();

			// The first page holds counts, grid, depth and velocity fields; r++ numbers the rows 0
			// to 9, with a blank row before the velocity pair.
			vset = new GridLayoutWidget(3, null);
			int r = 0;
			vset.addSimple(r++, rowLabel1, traceCountField);
			vset.addSimple(r++, rowLabel2, sampleCountField);
			vset.addSimple(r++, rowLabel3, shotSpacingField);
			vset.addSimple(r++, rowLabel4, gridStepField);
			vset.addSimple(r++, rowLabel5, gridSizeField);
			vset.addSimple(r++, rowLabel6, depthStepField);
			vset.addSimple(r++, rowLabel7, depthSizeField);
			vset.addSimple(r++, blankLabel, blankLabel);
			vset.addSimple(r++, rowLabel8, velocityMinField);
			vset.addSimple(r++, rowLabel9, velocityMaxField);
			tabbedPane.add(vset, stringTable[10]);

			// The second page stacks the checkbox row and the delay row, then a grid created from
			// this layout for the time and offset rows.
			LinearLayoutWidget vlin = LinearLayoutWidget.vert(3, null);
			optionCheckBox.setSelected(parameterTree.bool_get(stringTable[48]));
			// The delay defaults to 2000.0; storeWidgetValues later bounds it between 0 and 20000.
			double delayInMs = parameterTree.double_get(stringTable[49], 2000.0);
			delayField = new JTextField(Double.toString(delayInMs));
			// Pressing Enter in this field runs actionPerformed, which stores all values and
			// broadcasts.
			delayField.addActionListener(this);
			JLabel labelWidget = new JLabel(stringTable[42]);
			vlin.addHorzPair(optionCheckBox, 0, labelWidget, 10);
			vlin.addHorzPair(new JLabel(stringTable[63]), 0, delayField, 10);

			// vset now refers to a grid inside vlin, so the tab added below is vlin and these rows
			// appear on the second page under the delay row.
			vset = vlin.createGridLayoutWidget(0, null, 0);
			r = 0;
			vset.addSimple(r++, rowLabel10, timeStepField);
			vset.addSimple(r++, rowLabel11, timeSampleField);
			vset.addSimple(r++, rowLabel12, timeRangeField);
			vset.addSimple(r++, blankLabel, blankLabel);
			vset.addSimple(r++, rowLabel13, offsetStartField);
			vset.addSimple(r++, rowLabel14, offsetStepField);
			vset.addSimple(r++, rowLabel15, offsetEndField);
			vset.addSimple(r++, rowLabel16, maxOffsetField);
			tabbedPane.add(vlin, stringTable[16]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); throw e; }

		if (t == null) { RefractionHelper.validate(""); }

		// From here on tabbedPane is non-null, which lets storeWidgetValues read the fields.
		return tabbedPane;
	}


	// If a widget associated with this worker has any changes not retrieved yet by this worker, retrieve them now.
	@Override public void getParametersFromWidget() { try { storeWidgetValues(false); } catch (Exception e) { ExceptionMonitor.add(e); } }


	// Progress of the synthetic shot creation, in percent.
	@Override public double percentDone()
	{
		if (creator != null)
		{
			// Adding 0.01 avoids division by zero when the shot count is 0; with 10 shots, 5 done
			// gives 500 / 10.01, about 49.95, and 10 done gives about 99.9.
			return 100.0 * shotIndex / (0.01+creator.shotCount());
		}
		return 0.0;
	}


	/**
	 * Passes its input through as the single output; on failure it records the flag and message
	 * instead of rethrowing.
	 */
	protected void work(Ensemble inEnsemble) throws Exception
	{
		try { outputEnsemble = inEnsemble; }
		catch (Exception e) { ExceptionMonitor.add(e); workSucceeded = false; workErrorMessage = e.getMessage(); }
	}


	// Output related
	public int outputCount() { return 1; }
	/**
	 * Valid only for index 0 and only after work has stored an ensemble.
	 */
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			if (index != 0) { return false; } // Only 1 output supported.
			if (outputEnsemble == null) { return false; }
		}
		catch (Exception e) { throw asException(e); }

		return true;
	}


	/**
	 * Index 0 gets the output's own name; every other index gets the fallback name.
	 */
	public String outputName(int index) throws Exception
	{
		try { if (index == 0) { return stringTable[13]; } }
		catch (Exception e) { throw asException(e); }

		return stringTable[44];
	}


	/**
	 * Index 0 returns the stored ensemble, which may be null before work runs; any other index
	 * returns null.
	 */
	@Override public Ensemble output(int index) throws Exception
	{
		try { if (index == 0) { return outputEnsemble; } }
		catch (Exception e) { throw asException(e); }

		return null;
	}


	public void reloadEditorWidgetFromParams()
	{
	}


	// Called when a textfield is edited and the Enter key is pressed.
	@Override public void actionPerformed(ActionEvent ae)
	{
		// Stores values without a broadcast first, then broadcasts once, so listeners see
		// parameters that are already updated.
		try
		{
			getParametersFromWidget();
			broadcast(this, stringTable[45]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}


	// Document changes transfer the widget values to parameters.
	@Override public void insertUpdate(DocumentEvent documentEvent) { try { storeWidgetValues(false); } catch (Exception e) { ExceptionMonitor.add(e); } }
	/**
	 * Every keystroke rewrites all parameters from the fields, not only the edited one, and never
	 * broadcasts.
	 */
	@Override public void removeUpdate(DocumentEvent documentEvent) { try { storeWidgetValues(false); } catch (Exception e) { ExceptionMonitor.add(e); } }
	@Override public void changedUpdate(DocumentEvent documentEvent) { try { storeWidgetValues(false); } catch (Exception e) { ExceptionMonitor.add(e); } } // Style changes


	// Transfers widget values to parameters.
	public void storeWidgetValues(boolean broadcastChanges)
	{
		try
		{
			// Also the path taken during a run without an editor, leaving parameterTree unchanged.
			if (tabbedPane == null) { return; } // Widget hasn't been created yet.

			// Each field is read with a fallback value and a minimum-maximum pair matching the
			// range notes on the field declarations.
			int traceCount = Tools_Widget.extractInteger(traceCountField, 1000, 1, 1000000);
			int sampleCount = Tools_Widget.extractInteger(sampleCountField, 2000, 1, 3000000);
			int shotSpacing = Tools_Widget.extractInteger(shotSpacingField, 500, 1, 10000000);
			double gridStep = Tools_Widget.extractDouble(gridStepField, 100.0, 1.0, 1000.0);
			double gridSize = Tools_Widget.extractDouble(gridSizeField, 800.0, 1.0, 10000.0);
			double depthStep = Tools_Widget.extractDouble(depthStepField, 100.0, 1.0, 1000.0);
			double depthSize = Tools_Widget.extractDouble(depthSizeField, 800.0, 1.0, 10000.0);
			double velocityMin = Tools_Widget.extractDouble(velocityMinField, 100000.0, 0.0, Double.MAX_VALUE);
			double velocityMax = Tools_Widget.extractDouble(velocityMaxField, 100000.0, 0.0, Double.MAX_VALUE);
			double timeStep = Tools_Widget.extractDouble(timeStepField, 300.0, 1.0, 100000000.0);
			double timeSampleNs = Tools_Widget.extractDouble(timeSampleField, 300.0, 1.0, 100000000.0);
			double timeRangeMs = Tools_Widget.extractDouble(timeRangeField, 300.0, 1.0, 100000000.0);

			// The offset minimums are chained: each value must exceed the previous one by at least
			// 1, so these four reads must stay in this order; with a start of 3000 the step must
			// be at least 3001. The defaults 3000, 5000, 7000 and 9000 meet every bound.
			double offsetStart = Tools_Widget.extractDouble(offsetStartField, 3000.0, 50.0, 1000000.0);
			double offsetStep = Tools_Widget.extractDouble(offsetStepField, 5000.0, offsetStart + 1, 1000000.0);
			double offsetEnd = Tools_Widget.extractDouble(offsetEndField, 7000.0, offsetStep + 1, 1000000.0);
			double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 9000.0, offsetEnd + 1, 1000000.0);

			parameterTree.int_put(stringTable[7], traceCount);
			parameterTree.int_put(stringTable[54], sampleCount);
			parameterTree.int_put(stringTable[40], shotSpacing);
			parameterTree.double_put(stringTable[41], gridStep);
			parameterTree.double_put(stringTable[8], gridSize);
			parameterTree.double_put(stringTable[29], depthStep);
			parameterTree.double_put(stringTable[28], depthSize);
			parameterTree.double_put(stringTable[46], velocityMin);
			parameterTree.double_put(stringTable[5], velocityMax);
			boolean makeDisplaceBasedShot = optionCheckBox.isSelected();
			parameterTree.bool_put(stringTable[18], makeDisplaceBasedShot);
			// The delay is bounded from 0 to 20000 ms, default 2000.
			double microDelayRecTimeMs = Tools_Widget.extractDouble(delayField, 2000.0, 0.0, 20000.0);
			parameterTree.double_put(stringTable[33], microDelayRecTimeMs);

			parameterTree.double_put(stringTable[21], timeStep);
			parameterTree.double_put(stringTable[61], timeSampleNs);
			parameterTree.double_put(stringTable[17], timeRangeMs);
			parameterTree.double_put(stringTable[47], offsetStart);
			parameterTree.double_put(stringTable[15], offsetStep);
			parameterTree.double_put(stringTable[9], offsetEnd);
			parameterTree.double_put(stringTable[1], maxOffset);

			// Every call inside this class passes false, so the broadcast here happens only for
			// outside callers that request it.
			if (broadcastChanges) { broadcast(this, stringTable[52]); } // Only broadcast if the calling method requested it.
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}


	// Returns the given exception unchanged.
	private static Exception asException(Exception e) { return e; }


	//////////////////////////////////////// String lookup table.
	private static final String[] stringTable;

	/**
	 * Builds the 64-entry lookup table when the class loads. When the source text is empty the
	 * table is filled at once and the loop is skipped. Otherwise the text is cut into segments,
	 * each segment's length is read from the character after the previous one, and each segment is
	 * decoded into the next slot.
	 */
	static
	{
		// 64 slots cover every index used above, the highest being 63.
		String[] result = new String[64];
		int i = 0;
		String obj = "";
		int len = obj.length();
		int n = 17;
		int p = -1;

		if (obj.isEmpty()) { java.util.Arrays.fill(result, ""); } else
		b1:	while (true)
			{
				// The base key for the first segment; later segments in the inner loop switch to
				// 7.
				int b = 91;

				p++;
				String s = obj.substring(p, p + n);
				int v = -1;

				b2:	while (true)
					{
						int m = v;
						v = m;
						char[] buf = s.toCharArray();
						int max = buf.length;
						int k = b;
						int i2 = 0;

						b3:	while (true)
							{
								if (max <= i2) { break b3; }
								// Each character is XORed with the base key combined with one of
								// seven constants chosen by position modulo 7, so the pattern
								// repeats every seven characters.
								buf[i2] = (char)((buf[i2]) ^ (k ^ (i2 % 7 == 0 ? 68 : (i2 % 7 == 1 ? 122 : (i2 % 7 == 2 ? 41 : (i2 % 7 == 3 ? 22 : (i2 % 7 == 4 ? 70 : (i2 % 7 == 5 ? 69 : 30))))))));
								i2++;
							}
						// Interning makes equal decoded strings share one instance.
						String kString = (new String(buf)).intern();

						// m is -1 on the first pass through a segment and 0 after the inner loop
						// sets v, which selects the case below.
						switch (m)
						{
							case 0:
								result[i++] = kString;
								p += n;

								// Decoding stops once the position passes the end of the source
								// text.
								if (p >= len) { break b1; }

								n = obj.charAt(p);
								break;

							default:
								result[i++] = kString;
								p += n;

								// While text remains, the outer loop restarts with the next
								// segment length and the first key.
								if (p < len) { n = obj.charAt(p); continue b1; }

								obj = ""; len = obj.length(); n = 17; p = -1;
								break;
						} // End switch()

						// Remaining segments are decoded with the second key.
						b = 7;
						p++;
						s = obj.substring(p, p + n);
						v = 0;
					} // End b2
			}

		// Assigned once here, so every instance reads the same table.
		stringTable = result;
	}
	////////////////////////////////////////


}
//============================================================================================================================================================
//============================================================================================================================================================
