package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.TextFieldInt;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.Output.HeaderFileWriterOutput;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker3;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraphView;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;
import com.BrasaLin.Windows.Shared.EntryPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SegyEnsemblePanel extends JSplitPane implements // Listeners
		ItemListener, ChangeListener, ActionListener,
		GenericObjectListener.Listener
{
	// ****** Internal Objects
	protected EntryPanel viewOptions = new EntryPanel();

	protected EnsembleGraphView ensembleViewer = new EnsembleGraphView(1);

	protected SequenceWidget sequencePanel;

	protected TextFieldInt firstTraceField = new TextFieldInt(), traceCountField = new TextFieldInt();

	protected JSlider traceSlider = new JSlider();

	protected boolean ignoreEvents = true;

	// ****** Internal State objects
	protected JButton loadButton;

	// ****** Setup Objects
	protected Segy segyFile;

	protected Segy_Dictionary segyDictionary;

	// ****** Local State Objects

	protected long[] traceNumbers = new long[400];

	protected Ensemble inputEnsemble = new Ensemble();
	protected Ensemble outputEnsemble = new Ensemble();

	public SegyEnsemblePanel(Segy segy, Segy_Dictionary dictionary)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			// ============ initialize objects ===========

			segyDictionary = dictionary;
			segyDictionary.getListenerController().addListener(this);

			segyFile = segy;
			segyFile.getListenerController().addListener(this);

			// ============ add components ===========
			this.setLeftComponent(buildLeftPanel());
			this.setRightComponent(buildRightComponent());
			this.setResizeWeight(1.0);

			ensembleViewer.setSortMode(EnsembleSortMode.UniformSpacing);
			ensembleViewer.setScaleMode(1);
			ensembleViewer.initializeView();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent buildLeftPanel()
	{
		try {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(ensembleViewer, strings[0]);
			panel.add(buildControlPanel(), strings[10]);
			return panel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent buildControlPanel()
	{
		try {
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			panel.createLabel(strings[3], 0, 0);
			traceCountField.setPreferredSize(new Dimension(75, 15));
			panel.addComponent(traceCountField, 0);

			panel.createLabel(strings[7], 0, 0);
			firstTraceField.setPreferredSize(new Dimension(75, 15));
			panel.addComponent(firstTraceField, 0);
			firstTraceField.addActionListener(this);
			traceCountField.addActionListener(this);

			panel.addComponent(traceSlider, 10);
			traceSlider.addChangeListener(this);

			loadButton = panel.createButton(strings[9], this, 0);

			return panel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent buildRightComponent()
	{
		try {
			sequencePanel = new SequenceWidget(strings[12], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequencePanel.getSequenceWorker().addListener(this);
			return sequencePanel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	// ****** General Accessor Routines
	public void setSegy(Segy segy)
	{
		try {
			if (segy == null)
				return;
			segyFile = segy;
			segyFile.getListenerController().addListener(this);
			refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// ****** Worker Routines
	protected void processEnsemble()
	{
		try {
			outputEnsemble.clearTraces(true);
			inputEnsemble.copyToOtherEnsemble(outputEnsemble);
			outputEnsemble = sequencePanel.getSequenceWorker().work(outputEnsemble);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void updateDisplay()
	{
		String marker = ModelAttribute.marker();
		try {
			if (!segyFile.isFileOK()) {
				refresh();
				return;
			}

			int start_trace = firstTraceField.getInt(1);
			int trace_count = traceCountField.getInt(100);

			resetState();

			load: {
				for (int icount = 0; icount < trace_count; icount++) {
					traceNumbers[icount] = start_trace + icount - 1;
					// A set marker stops after the first entry and skips loading
					if (marker != null)
						break load;
				}

				// Load traces into ensemble, and copy to new ensemble
				inputEnsemble.clearDictionary();
				inputEnsemble.clearTraces(false);
				segyFile.setSegyDictionary(segyDictionary);
				segyFile.populateEnsemble(inputEnsemble, traceNumbers, trace_count, true, true);
			}
			float sampleRate = (float) (segyFile.sampleInterval * 0.000001);
			Tools_Ensemble.computeAverageAmplitude(inputEnsemble, strings[5]) ;
			Tools_Ensemble.computeMaximumAmplitude(inputEnsemble, strings[11]) ;

			// Work the ensemble
			processEnsemble();

			// Populate ensemble-graph-panel
			ensembleViewer.setEnsemble(0, outputEnsemble);
			ensembleViewer.updateLayout();
			ensembleViewer.redraw();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// ********************* Listener Callback Methods *****************************

	public void stateChanged(ChangeEvent ev)
	{
		try {
			if (ev.getSource() != traceSlider)
				return;
			if (ignoreEvents == true)
				return;

			int startTrace = traceSlider.getValue();
			firstTraceField.setText(Integer.toString(startTrace));

			updateDisplay();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void itemStateChanged(ItemEvent ev)
	{
	}

	public void actionPerformed(ActionEvent ev)
	{
		try {
			if (ev.getSource() == firstTraceField) {
				int startTrace = 1;
				startTrace = Tools_Widget.extractInteger(firstTraceField, startTrace, 1,
						(int) segyFile.traceCount() - 2);
				traceSlider.setValue(startTrace);
				updateDisplay();
				return;
			}

			if (ev.getSource() == firstTraceField) {
				updateDisplay();
				return;
			}

			if (ev.getSource() == traceCountField) {
				updateDisplay();
				return;
			}

			if (ev.getSource() == loadButton) {
				updateDisplay();
				return;
			}

			if (ev.getSource() == traceCountField)
				updateDisplay();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	protected void resetState()
	{
	}

	public void refresh()
	{
		try {
			ignoreEvents = true;

			resetState();

			traceCountField.setEnabled(segyFile.isFileOK());
			firstTraceField.setEnabled(segyFile.isFileOK());
			traceSlider.setEnabled(segyFile.isFileOK());
			loadButton.setEnabled(segyFile.isFileOK());

			if (!segyFile.isFileOK())
				return;

			int tcount = (int) segyFile.traceCount();
			firstTraceField.setRange(1, tcount);
			traceCountField.setRange(10, 400);

			firstTraceField.setText("");
			traceSlider.setValue(1);
			traceSlider.setMaximum(tcount);

			ignoreEvents = false;

			updateDisplay();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// ************** Event Handlers **************************

	protected void buildPickerSequence(Object worker_data)
	{
		String marker = ModelAttribute.marker();
		try {
			EnsembleWorker_Sequence main_sequence = sequencePanel.getSequenceWorker();
			Object current_data = main_sequence.status.source;
			if (current_data == null)
				return;

			if (!(current_data instanceof PickerWorker3))
				return;

			EnsembleWorker_Base current_worker = (EnsembleWorker_Base) current_data;

			System.out.println(strings[4]);

			EnsembleWorker_Sequence output_sequence = new EnsembleWorker_Sequence(
					EnsembleWorker_Sequence.SequenceType.Processing);

			// Create Import Worker
			SegyImportWorker import_worker = new SegyImportWorker();
			import_worker.addFileName(segyFile.fileName());
			import_worker.saveOpenFileName(segyDictionary.getFileName());
			output_sequence.add(import_worker);

			// Copy all workers selected for use, up to the current worker
			for (int iwork = 0; iwork < main_sequence.size(); iwork++) {
				EnsembleWorker_Base worker = main_sequence.worker(iwork);
				if (marker != null)
					return;
				if (worker.selected == true)
					output_sequence.add(worker);

				if (worker == current_worker)
					iwork = 10000000;
			}

			HeaderFileWriterOutput writer_worker = new HeaderFileWriterOutput();
			String output_name = "";
			if (current_data instanceof PickerWorker3) {
				PickerWorker3 picker_worker = (PickerWorker3) current_data;
				output_name = picker_worker.getColumnName();
			}
			writer_worker.setFileName(output_name) ;
			output_sequence.add(writer_worker);

			// Build new sequence action
			SequenceAction matrix_action = new SequenceAction();
			matrix_action.workers = output_sequence;
			matrix_action.parameters.string_put(strings[8],
					strings[1]);
			matrix_action.parameters.bool_put(strings[6], false);
			matrix_action.parameters.bool_put(strings[2], false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sender, Object info)
	{
		try {
			if (sender == segyFile || sender == segyDictionary) {
				refresh();
				return;
			}

			if (sender != sequencePanel.getSequenceWorker())
				return;

			if (sequencePanel.getSequenceWorker().status.reprocess == true) {
				processEnsemble();
				ensembleViewer.refreshEnsemble();
			}

			if (sequencePanel.getSequenceWorker().status.createPicker == true) {
				buildPickerSequence(info);
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	private static final String[] strings;

	// Decodes the string table
	static {
		String[] decoded = new String[13];
		int index = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int offset = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true) {
			int seed = 3;
			offset++;
			String chunk = encoded.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentSeed = seed;
				int pos = 0;
				while (true) {
					if (charCount <= pos) {
						String value = new String(chars).intern();
						switch (currentMode) {
						case 0:
							decoded[index++] = value;
							if ((offset += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(offset);
								break;
							}
							strings = decoded;
							break outer;
						default:
							decoded[index++] = value;
							if ((offset += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(offset);
								continue outer;
							}
							encoded = "";
							encodedLength = "".length();
							chunkLength = '\u0006';
							offset = -1;
							break;
						}
						seed = 12;
						offset++;
						chunk = encoded.substring(offset, offset + chunkLength);
						mode = 0;
						break;
					}
					char original = chars[pos];
					int mask;
					switch (pos % 7) {
					case 0:
						mask = 47;
						break;
					case 1:
						mask = 114;
						break;
					case 2:
						mask = 41;
						break;
					case 3:
						mask = 72;
						break;
					case 4:
						mask = 122;
						break;
					case 5:
						mask = 101;
						break;
					default:
						mask = 32;
						break;
					}
					chars[pos] = (char) (original ^ (currentSeed ^ mask));
					pos++;
				}
			}
		}
	}
}
