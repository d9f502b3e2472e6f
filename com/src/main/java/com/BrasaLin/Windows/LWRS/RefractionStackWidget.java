/*
 * Displays one ensemble at a time from a seismic line in a graph and builds a stacked ensemble
 * from every point of that line. setSeismicData starts the refresh chain: updateRunButton calls
 * updateComboList, which calls updatePlotData to load the selected ensemble into the shared
 * session holder and the graph. Combo selections reload the plot, Context notifications rebuild
 * the mouse and key handlers, and the ProfileSemblanceRecomputed message repeats the refresh
 * chain. Pick and key events from the handlers edit the ensemble held in ensembleHolder. The run
 * button calls computeStack, which saves the result under a name the user enters and refreshes the
 * list.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.Context;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.SemblanceGrid;
import com.BrasaLin.Stack.TraceStack;
import com.BrasaLin.Stack.StackAccumulator;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraphView;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickCaptureListener;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CursorState;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointCollector;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The widget receives events from its own handlers, the combo box, Context and Messenger, and
 * sends them all to handleGenericObjectListener or handleMessenger.
 */
public class RefractionStackWidget extends LinearLayoutWidget implements ComponentListener, ActionListener, ItemListener, ChangeListener, GenericObjectListener.Listener, Messenger.Listener {

	/**
	 * Its ensemble field holds the ensemble being displayed. updatePlotData clears it before every
	 * reload, and pick and key edits change it in place.
	 */
	protected VelocityAnalysisPanel.SessionState ensembleHolder;
	protected JButton runButton;
	protected ComboStringListWrapper comboList = new ComboStringListWrapper();
	protected JProgressBar progressBar = new JProgressBar();

	// graph showing the selected ensemble and its control points
	protected EnsembleGraphView ensembleWidget;
	protected EnsembleSettingsWidget ensembleLabel;
	protected SeismicLine seismicData;
	/**
	 * Applied to a clone of each loaded ensemble before stacking, and passed on to key edits.
	 */
	protected EnsembleWorker_Sequence worker;

	/**
	 * pickHandler, moveHandler, pointHandlerOne, selectHandler and pointHandlerTwo are attached to
	 * graph panel 0 by refreshControlPoints, and each reports back to this widget.
	 */
	protected PointCollector pickHandler = new PointCollector();
	protected KeyHandler moveHandler = new KeyHandler();
	protected ClickCaptureListener pointHandlerOne = new ClickCaptureListener(1);
	protected CursorState selectHandler = new CursorState();
	protected ClickCaptureListener pointHandlerTwo = new ClickCaptureListener(2);
	/**
	 * Holds the listener given to the constructor and is exposed through getListenerHub.
	 */
	protected GenericObjectListener listenerHub = new GenericObjectListener();
	protected StackAccumulator stackBuilder = new StackAccumulator();
	protected int traceCount = 0;

	// encoded UI strings, decoded once when the class is loaded
	private static final String[] _strings;

	static {
		String[] decoded = new String[15];
		int count = 0;
		String encoded = "";
		int encoded_length = encoded.length();
		int chunk_length = '\u0016';
		int position = -1;
		int key = 101;
		boolean second_block = false;

		// Each block is read in chunks whose lengths are set by the character after each chunk.
		// Every character is XORed with the block key combined with a mask picked by index modulo
		// 7. After the first block runs out, a second block with its own key and starting length
		// is read, and then the loop stops.
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunk_length).toCharArray();

			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 82;
						break;
					case 1:
						mask = 32;
						break;
					case 2:
						mask = 53;
						break;
					case 3:
						mask = 12;
						break;
					case 4:
						mask = 87;
						break;
					case 5:
						mask = 30;
						break;
					default:
						mask = 39;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();

			position += chunk_length;

			if (position < encoded_length) {
				chunk_length = encoded.charAt(position);
				continue;
			}

			if (second_block) {
				break;
			}

			encoded = "";
			encoded_length = encoded.length();
			chunk_length = '+';
			position = -1;
			key = 95;
			second_block = true;
		}

		_strings = decoded;
	}

	public GenericObjectListener getListenerHub() {
		return listenerHub;
	}

	public StackAccumulator getStackBuilder() {
		return stackBuilder;
	}

	/**
	 * Builds a vertical layout with spacing 3: a row holding the run button, progress bar, label
	 * and combo box, then the graph. Any exception is recorded through ExceptionMonitor rather
	 * than thrown, so a failure can leave the widget partly built.
	 */
	public RefractionStackWidget(VelocityAnalysisPanel.SessionState inEnsembleHolder, GenericObjectListener.Listener inListener, EnsembleWorker_Sequence inWorker) {
		super(Direction.Vertical, 3, null);
		try {
			ensembleHolder = inEnsembleHolder;
			worker = inWorker;
			listenerHub.addListener(inListener);
			Messenger.singleton().addListener(this);

			// top button row
			LinearLayoutWidget horizontal = createHorizontal(3, null, 0);
			runButton = horizontal.createButton(_strings[7], this, 0);
			// Stays disabled until setSeismicData or a semblance message finds a seismic line
			// present.
			runButton.setEnabled(false);
			horizontal.addComponent(progressBar, 10);
			horizontal.addComponent(new JLabel(_strings[14]), 0);
			horizontal.addComponent(comboList, 2);
			comboList.listener().addListener(this);

			// Context mode changes arrive in handleGenericObjectListener, which calls
			// refreshControlPoints.
			Context.singleton().listener().addListener(this);

			ensembleLabel = new EnsembleSettingsWidget(_strings[5]);
			ensembleWidget = new EnsembleGraphView(4);
			ensembleWidget.setPanelCount(1);
			ensembleWidget.panelSpacing = 0;
			ensembleWidget.setPanelStyle(0, 0);
			ensembleWidget.drawAxes = true;
			ensembleWidget.drawGrid = false;
			ensembleWidget.setBorder(true, Color.BLACK, 2);
			ensembleWidget.setSettingsWidget(ensembleLabel);
			ensembleWidget.setPanelStyle(0, 0);
			ensembleWidget.setPanelStyle(1, 0);
			addComponent(ensembleWidget, 10);
			pickHandler.addListener(this);
			pointHandlerOne.addListener(this);
			selectHandler.addListener(this);
			pointHandlerTwo.addListener(this);
			moveHandler.addListener(this);

			// Installs the handler set that matches the Context mode at construction time.
			refreshControlPoints();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Clears the graph's handlers and installs them again for the current Context mode. In the
	 * three control-point modes pickHandler is added, and pointHandlerOne only when getValues
	 * returns null. In other modes only pointHandlerOne is added. selectHandler, pointHandlerTwo
	 * and moveHandler are always added, and applyEventHandlers runs only after all the additions.
	 */
	protected void refreshControlPoints() {
		String[] string_list = VelocityAnalysisPanel.SessionState.getValues();
		try {
			ensembleWidget.clearEventHandlers();

			Context context = Context.singleton();

			boolean show_control =
					context.mode == Context.Mode.ControlPointAdd ||
							context.mode == Context.Mode.ControlPointKill ||
							context.mode == Context.Mode.ControlPointSelect;

			if (show_control) {
				ensembleWidget.addEventHandler(0, pickHandler);
				if (string_list == null) {
					ensembleWidget.addEventHandler(0, pointHandlerOne);
				}
			}
			else {
				ensembleWidget.addEventHandler(0, pointHandlerOne);
			}

			ensembleWidget.addEventHandler(0, selectHandler);
			ensembleWidget.addEventHandler(0, pointHandlerTwo);

			ensembleWidget.addEventHandler(0, moveHandler);

			ensembleWidget.applyEventHandlers();

		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Nulls the held ensemble first so that a missing line or failed lookup never leaves the old
	 * ensemble selected. It then looks up the ensemble named by the combo selection and adds a
	 * pick series drawn as green filled ovals of size 7. The graph receives the lookup result even
	 * when it is null, and is then re-sorted, filled, zoomed and replotted.
	 */
	protected void updatePlotData() {
		try {
			ensembleHolder.ensemble = null;

			if (seismicData == null) {
				return;
			}

			ensembleHolder.ensemble = seismicData.getEnsemble(comboList.getSelectedString());

			if (ensembleHolder.ensemble != null) {
				EnsembleFirstBreakPickPlotData pick_plot_data = ensembleHolder.ensemble.pickPlotData();
				pick_plot_data.add(_strings[4], Color.green, 7, Java2D_PointSymbol.FilledOval);
			}

			ensembleWidget.setEnsemble(0, ensembleHolder.ensemble);
			ensembleWidget.setSortMode(EnsembleSortMode.UniformSpacing);
			ensembleWidget.setTraceFill(Color.DARK_GRAY, 50.0);
			ensembleWidget.zoomToFit();
			ensembleWidget.updatePlot();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Enables the button only while a line is present, then refreshes the names, which also
	 * reloads the plot.
	 */
	protected void updateRunButton() {
		try {
			runButton.setEnabled(false);

			if (seismicData == null) {
				return;
			}

			runButton.setEnabled(true);
			updateComboList();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The button is enabled here, and updateRunButton then applies the same null test again before
	 * refreshing the list.
	 */
	public void setSeismicData(SeismicLine inSegy) {
		try {
			seismicData = inSegy;
			runButton.setEnabled(seismicData != null);
			updateRunButton();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * A recomputed semblance repeats the refresh chain so the button and the ensemble names match
	 * the current line.
	 */
	public void handleMessenger(Messenger.Message message, Object item1, Object item2) {
		try {
			if (message == Messenger.Message.ProfileSemblanceRecomputed) {
				updateRunButton();
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Replaces the combo contents with the line's ensemble names and then reloads the plot
	 * directly, so the plot follows the new selection.
	 */
	protected void updateComboList() {
		try {
			if (seismicData == null) {
				return;
			}

			ArrayList<String> array_list = seismicData.getEnsembleNames();
			comboList.setStringArray(array_list);

			updatePlotData();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Any item change on a listened component reloads the plot for the current selection.
	 */
	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
		try {
			updatePlotData();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void stateChanged(ChangeEvent changeEvent) {
	}

	/**
	 * Stops early, without saving, in any of these cases: no line, no interpolator points (with an
	 * error dialog), a cancelled or empty name, a name already taken, or an invalid axis. The name
	 * is cleaned before the availability check. The interpolator range is set from the axis before
	 * the loop. Each point k adds exactly one trace, either the accumulated stack or a zero array
	 * of number_times samples for an empty ensemble. For example, 50 points give 50 traces, with
	 * the bar running from 0 to 49 and then reset to 0.
	 */
	public void computeStack() {
		String[] string_list = VelocityAnalysisPanel.SessionState.getValues();
		try {
			if (seismicData == null) {
				return;
			}

			RefractionHelper refraction_helper = RefractionHelper.singleton();

			TraceStack obs = seismicData.getInterpolator();
			int number_points = obs.getPointCount();

			if (number_points < 1) {
				JOptionPane.showMessageDialog(null, _strings[9], "", JOptionPane.ERROR_MESSAGE);
				return;
			}

			String name = JOptionPane.showInputDialog(null, _strings[12],
					_strings[11], JOptionPane.PLAIN_MESSAGE);

			if (name == null) {
				return;
			}

			if (name.length() < 1) {
				return;
			}

			name = Tools_Strings.removeCrap(name, true);

			if (!seismicData.isNameAvailable(name)) {
				JOptionPane.showMessageDialog(null, _strings[3], _strings[0], JOptionPane.ERROR_MESSAGE);
				return;
			}

			SemblanceGrid profile_axis = seismicData.getAxis();

			if (!profile_axis.isValid()) {
				return;
			}

			double min_velocity = profile_axis.getMinVelocity();
			double max_velocity = profile_axis.getMaxVelocity();
			double velocity_increment = profile_axis.getVelocityIncrement();
			int number_times = profile_axis.getTimeCount();

			float min_offset = (float) profile_axis.getMinOffset();
			float max_offset = (float) profile_axis.getMaxOffset();

			obs.setRange(min_offset, max_offset, number_times);

			StackAccumulator accumulator = new StackAccumulator();

			Ensemble stacked_ensemble = new Ensemble();

			progressBar.setMaximum(seismicData.getPointCount());

			for (int k = 0; k < seismicData.getPointCount(); k++) {
				progressBar.setValue(k);
				// The loop runs inside the button's action handler, so the bar is painted
				// immediately over a 600 by 30 region.
				progressBar.paintImmediately(0, 0, 600, 30);
				Ensemble raw_ensemble = new Ensemble();
				seismicData.loadTrace(k, raw_ensemble);

				float[] summed_wiggle = null;

				if (string_list == null) {
					return;
				}

				if (raw_ensemble.traceCount() >= 1) {
					refraction_helper.prepareEnsemble(raw_ensemble, false, false);
					refraction_helper.updateHeaders(raw_ensemble);

					// A loaded ensemble without this header entry aborts the whole run with an
					// error dialog, and nothing is saved.
					if (!raw_ensemble.dictionary().containsEntry(_strings[1], _strings[8])) {
						JOptionPane.showMessageDialog(null, _strings[13], _strings[6], JOptionPane.ERROR_MESSAGE);
						return;
					}
					else {
						Ensemble worked_ensemble = worker.work(raw_ensemble.clone());
						float[] location = obs.getLocation(k);
						// The worked copy is stacked at point k's location over the axis offset
						// and velocity ranges.
						summed_wiggle = accumulator.accumulate(worked_ensemble, location, min_offset, max_offset, min_velocity, max_velocity, velocity_increment);
					}
				}
				else {
					summed_wiggle = new float[number_times];
				}

				EnsembleTrace new_trace = stacked_ensemble.addTrace();
				new_trace.data().insertArray(summed_wiggle, number_times);

				if (string_list == null) {
					break;
				}
			}

			// Saved with the same offset range and time count given to the interpolator. The list
			// is then refreshed so the new name can be chosen.
			seismicData.saveToTraceDir(name, stacked_ensemble, min_offset, max_offset, number_times);
			progressBar.setValue(0);
			updateComboList();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Only clicks on the run button start a stack. Other action sources are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		try {
			if (runButton != actionEvent.getSource()) {
				return;
			}

			computeStack();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Dispatches on the identity of the source: combo changes reload the plot, Context changes
	 * rebuild the handlers, key events go to applyNodeEdit, and pick events go to Context.
	 */
	public void handleGenericObjectListener(Object source, Object o1) {
		try {
			if (source == comboList) {
				updatePlotData();
			}
			else if (source == Context.singleton()) {
				refreshControlPoints();
			}
			else {
				Context context = Context.singleton();

				if (source == moveHandler) {
					applyNodeEdit();
				}
				else if (source == pickHandler) {
					// A pick is applied only when the collector is not busy and reports ready.
					if (pickHandler.busy) {
						return;
					}

					if (!pickHandler.ready) {
						return;
					}

					// Makes sure the header entry exists before applyPick writes into the held
					// ensemble. The graph is redrawn only when applyPick reports a change.
					EnsembleHeaderDictionary dictionary = ensembleHolder.ensemble.dictionary();
					dictionary.addEntry(
							_strings[1],
							_strings[4],
							DataType.Float);

					if (context.applyPick(pickHandler, ensembleHolder.ensemble, ensembleHolder.ensemble)) {
						ensembleWidget.redraw();
					}
				}
			}
		}

		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	/**
	 * Does nothing when no ensemble is loaded. Otherwise it adds the header entry, then ignores
	 * digit keys and keys pressed with a modifier held. Context.handleKey gets the first chance at
	 * the key, and only keys it leaves unhandled go to applyKeyEdit on panel 0 with the worker.
	 * The graph is redrawn when applyKeyEdit returns true.
	 */
	protected void applyNodeEdit() {
		try {
			if (ensembleHolder.ensemble == null) {
				return;
			}

			EnsembleHeaderDictionary dictionary = ensembleHolder.ensemble.dictionary();
			dictionary.addEntry(_strings[2], _strings[10], DataType.Float);

			Context context = Context.singleton();

			if ((moveHandler.keyCode >= KeyEvent.VK_0) && (moveHandler.keyCode <= KeyEvent.VK_9)) {
				return;
			}

			if (moveHandler.modifierDown) {
				return;
			}

			if (context.handleKey(moveHandler)) {
				return;
			}

			boolean delete_result = false;

			if (context.applyKeyEdit(moveHandler, ensembleHolder.ensemble, ensembleHolder.ensemble, worker, true, ensembleWidget.getPanel(0), true)) {
				ensembleWidget.redraw();
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The ComponentListener callbacks from here on take no action.
	 */
	@Override
	public void componentHidden(ComponentEvent componentEvent) {
	}

	@Override
	public void componentMoved(ComponentEvent componentEvent) {
	}

	@Override
	public void componentResized(ComponentEvent componentEvent) {
	}

	@Override
	public void componentShown(ComponentEvent componentEvent) {
	}
}
