/*
 * Turns each trace of an ensemble into either its squared samples or a smoothed central-difference
 * gradient of those squares, chosen by integer settings read from the shared parameters object,
 * and passes the ensemble on as its one output. A lazily built editor panel with a four-way radio
 * group and a 1-to-20 spinner writes its choices into parameters. The listener callbacks funnel
 * into saveWidgetValues, which stores the values and broadcasts a change. Labels, parameter keys
 * and output names come from the STRINGS table filled once by the static initializer, and four
 * scratch buffers held as fields are reused across traces and calls to work.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SmoothedDerivativeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, ChangeListener, GenericObjectListener.Listener {
	static {
		// Decode the packed string table: two blocks, each a run of
		// length-prefixed chunks XOR-ed with a block key and a 7-byte mask
		String[] strings = new String[17];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 8;
		// position starts one before the chunk because each pass first steps over a length
		// character; for the first chunk that step lands on index 0 and the preset length of 8 is
		// used.
		int position = -1;
		int key = 76;
		boolean lastBlock = false;
		if (packed.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				// The mask cycles by index within the chunk, so in a chunk of 9 characters index 7
				// reuses the index 0 mask.
				switch (j % 7) {
				case 0:
					mask = 90;
					break;
				case 1:
					mask = 30;
					break;
				case 2:
					mask = 69;
					break;
				case 3:
					mask = 22;
					break;
				case 4:
					mask = 48;
					break;
				case 5:
					mask = 121;
					break;
				default:
					mask = 24;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			// After a chunk, position sits on the character that gives the next chunk's length,
			// which the increment at the top of the loop then skips.
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// When a block is used up, the second block is loaded once with its own key and
			// starting length, and the loop ends after that block.
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 6;
			position = -1;
			key = 85;
			lastBlock = true;
		}
		STRINGS = strings;
	}

	/**
	 * Sets the descriptive fields inherited from the base worker; any failure is only logged, so
	 * construction does not throw.
	 */
	public SmoothedDerivativeWorker() {
		try {
			available = true;

			title = STRINGS[12];
			description = STRINGS[8];
			category = STRINGS[9];
			enabled = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Like the other listener callbacks, stores the widget values and broadcasts a change.
	 */
	public void handleGenericObjectListener(Object source, Object tag) {
		try {
			saveWidgetValues(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	////////////////////////////////////////////////////////////////////////
	// Constant(s)
	////////////////////////////////////////////////////////////////////////
	private static final String[] STRINGS;

	@Override
	public String uniqueID() {
		return STRINGS[11];
	}

	////////////////////////////////////////////////////////////////////////
	// Data member(s)
	////////////////////////////////////////////////////////////////////////
	protected Ensemble ensemble = null;

	/**
	 * Scratch buffers start at ten samples; work replaces all four together when a trace is
	 * longer, so they share one length that may exceed the current trace.
	 */
	protected float[] values = new float[10];
	protected float[] cumulativeSquares = new float[10];
	protected float[] squares = new float[10];
	protected float[] derivative = new float[10];

	////////////////////////////////////////////////////////////////////////
	// IParameterWidgetListener method(s)
	////////////////////////////////////////////////////////////////////////
	public void handleParameterWidgetChanged(Object source) {
		try {
			saveWidgetValues(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			// Does nothing before the editor exists; otherwise stores the values with false so no
			// change is broadcast.
			if (editorPanel == null) {
				return;
			}

			// Save the widget values to our parameters object
			saveWidgetValues(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	protected LinearLayoutWidget editorPanel;
	protected RadioGroupWidget radioGroup;
	protected SpinnerNumberModel spinnerModel;
	protected JSpinner spinner;

	/**
	 * Builds the panel only on the first call and returns the same instance afterwards; the radio
	 * group and spinner both report back to this object, and errors are logged and then rethrown.
	 */
	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (editorPanel == null) {
				RefractionHelper refractionHelper = RefractionHelper.getInstance();
				refractionHelper.check();

				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				radioGroup = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, STRINGS[15], STRINGS[10], STRINGS[1], STRINGS[5]);
				editorPanel.addComponent(radioGroup, 0);
				radioGroup.getListeners().addListener(this);

				// The spinner starts at 1 and allows whole steps from 1 to 20.
				spinnerModel = new SpinnerNumberModel(1, 1, 20, 1);
				spinner = new JSpinner(spinnerModel);
				editorPanel.addHorzPair(new JLabel(STRINGS[7]), 2, spinner, 2);
				spinner.addChangeListener(this);

				editorPanel.addStretch(10);

				Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);
			}
			return editorPanel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Sets a boolean flag under its key in parameters to true.
	 */
	public void flagDirty() {
		try {
			parameters.bool_put(STRINGS[4], true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	////////////////////////////////////////////////////////////////////////
	// Protected method(s)
	////////////////////////////////////////////////////////////////////////
	protected void saveWidgetValues(boolean broadcastNotification) {
		try {
			// Before editorWidget has run, the widgets are null, so nothing is stored.
			if (editorPanel == null) {
				return;
			}

			// Save the widget values to our state
			parameters.int_put(STRINGS[15], radioGroup.getSelectedIndex());
			parameters.int_put(STRINGS[2], spinnerModel.getNumber().intValue());

			if (broadcastNotification) { // >> broadcast changed notification
				broadcast(this, STRINGS[0]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	////////////////////////////////////////////////////////////////////////
	// ChangeListener method(s)
	////////////////////////////////////////////////////////////////////////

	@Override
	public void stateChanged(ChangeEvent e) {
		try {
			saveWidgetValues(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String getColumnName() {
		try {
			return STRINGS[6];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return ""; //$NON-NLS-1$
		}
	}

	////////////////////////////////////////////////////////////////////////
	// ItemListener method(s)
	////////////////////////////////////////////////////////////////////////
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			saveWidgetValues(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	////////////////////////////////////////////////////////////////////////
	// ActionListener method(s)
	////////////////////////////////////////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			saveWidgetValues(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	////////////////////////////////////////////////////////////////////////
	// Protected method(s)
	////////////////////////////////////////////////////////////////////////
	protected void work(Ensemble ens) throws Exception {
		try {
			RefractionHelper refractionHelper = RefractionHelper.getInstance();
			refractionHelper.check();

			ensemble = ens;

			// Both settings default to 0 when absent; a type other than 1 or 2 leaves every
			// trace's data unchanged, though the buffers are still filled.
			int type = parameters.int_get(STRINGS[14], 0);
			int r = parameters.int_get(STRINGS[13], 0);

			int length;
			for (int i = 0; i < ensemble.traceCount(); ++i) {
				EnsembleTrace trace = ensemble.trace(i);

				// Get a list of our values
				length = trace.data().length();
				// Buffers grow with 100 samples of slack so slightly longer later traces do not
				// reallocate; they never shrink.
				if (length > values.length) {
					// Resize values to match
					values = new float[length + 100];
					cumulativeSquares = new float[length + 100];
					squares = new float[length + 100];
					derivative = new float[length + 100];
				}
				trace.data().copyToArray(values);

				// Calculate the cumulative squares
				cumulativeSquares[0] = values[0] * values[0];
				for (int s = 1; s < length; ++s) {
					cumulativeSquares[s] = cumulativeSquares[s - 1] + (values[s] * values[s]);
				}

				// Fill an array with simple squared values
				for (int s = 0; s < length; ++s) {
					squares[s] = (values[s] * values[s]);
				}

				// Reset the "derivative" output at both edges
				for (int s = 0; s <= r; ++s) {
					derivative[s] = 0.0f;
					derivative[length - 1 - s] = 0.0f;
				}

				// Calculate a numerical gradient on the squares, averaged over the radius
				for (int s = r + 1; s < (length - 1 - r); ++s) {
					float sum = 0.0f;

					for (int k = 1; k <= r; ++k) {
						float difference = squares[s + k] - squares[s - k];
						float divisor = (2 * k);
						sum += (difference / divisor);
					}

					sum /= (float) r;

					derivative[s] = sum;
				}

				// Place our square values into the trace
				if (type == 1) {
					trace.data().insertArray(squares, length);
				}

				// Place our derivative values into the trace
				if (type == 2) {
					trace.data().insertArray(derivative, length);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);

			// An error stops the remaining traces, leaves earlier ones as already written, and is
			// reported through the work status fields rather than rethrown.
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}

	////////////////////////////////////////////////////////////////////////
	// Output method(s)
	////////////////////////////////////////////////////////////////////////

	public int outputCount() {
		return 1;
	}

	/**
	 * Index 0 is valid only once work has stored an ensemble; every other index is invalid.
	 */
	public boolean outputValid(int index) throws Exception {
		try {
			if (index != 0) {
				return false;
			}

			return ensemble != null;
		} catch (Exception e) {
			throw e;
		}
	}

	public String outputName(int index) throws Exception {
		try {
			if (index == 0) {
				return STRINGS[3];
			}
		} catch (Exception e) {
			throw e;
		}

		// Any index other than 0 gets the fallback name.
		return STRINGS[16];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		try {
			if (index == 0) {
				// Returns the same ensemble reference that was passed to the last call of work, or
				// null before any call.
				return ensemble;
			} else {
				return null;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams() {

	}
}
