package com.BrasaLin.Windows.Plugins;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.TextFieldInt;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SequenceBrowserPane extends JSplitPane implements ItemListener,
		ChangeListener, ActionListener, GenericObjectListener.Listener {
	protected EntryPanel settings = new EntryPanel();
	protected EnsembleGraphView ensembleView = new EnsembleGraphView(1);
	protected SequenceWidget sequenceView;

	protected ISeismicFile seismicFile;

	protected TextFieldInt traceField = new TextFieldInt();
	protected TextFieldInt ensembleSizeField = new TextFieldInt();
	protected JSlider traceSlider = new JSlider();

	protected boolean updating = true;
	protected JButton actionButton;

	protected long[] traceIndices = new long[400];
	protected Ensemble inputEnsemble = new Ensemble();
	protected Ensemble outputEnsemble = new Ensemble();
	protected long traceCount;

	private static String[] stringTable;
	private static final String[] texts;

	public SequenceBrowserPane(ISeismicFile seismicFile) {
		// ====================================================
		// Prepare the display
		// ====================================================
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {

			this.seismicFile = seismicFile;
			this.seismicFile.getListenerController().addListener(this);
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());
			setResizeWeight(1);

			this.ensembleView
					.setSortMode(EnsembleSortMode.UniformSpacing);
			this.ensembleView.setPanelCount(1);

			this.ensembleView.initialize();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createLeftPanel() {
		// ============================================================================
		// Prepare the left panel
		// ============================================================================
		try {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(this.ensembleView, texts[8]);
			panel.add(createControlPanel(), texts[5]);
			return panel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected JComponent createControlPanel() {
		// ============================================================================
		// Prepare the control panel
		// ============================================================================
		try {
			LinearLayoutWidget layoutPanel = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 3, null);
			layoutPanel.createLabel(texts[1], 0, 0);
			this.ensembleSizeField.setPreferredSize(new Dimension(75, 15));
			layoutPanel.addComponent(this.ensembleSizeField, 0);

			layoutPanel.createLabel(texts[7], 0, 0);
			this.traceField.setPreferredSize(new Dimension(75, 15));
			layoutPanel.addComponent(this.traceField, 0);
			this.ensembleSizeField.addActionListener(this);
			this.traceField.addActionListener(this);

			layoutPanel.addComponent(this.traceSlider, 10);
			this.traceSlider.addChangeListener(this);

			this.actionButton = layoutPanel.createButton(texts[3],
					this, 0);

			return layoutPanel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected JComponent createRightPanel() {
		// ============================================================================
		// Right panel
		// ============================================================================
		try {

			SequenceWidget newWidget = new SequenceWidget(
					texts[9],
					EnsembleWorker_Sequence.SequenceType.Interactive);
			this.sequenceView = newWidget;
			this.sequenceView.getSequenceWorker()
					.addListener(this);

			return this.sequenceView;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected void refreshTraces() {
		String tabs[] = getStringTable();
		try {
			if (!this.seismicFile.isFileOK()) {
				reloadFile();
				return;
			}

			int firstTrace = this.traceField.getInt(1);
			int ensembleSize = this.ensembleSizeField.getInt(100);
			for (int i = 0; i < ensembleSize; i++) {
				this.traceIndices[i] = firstTrace + i - 1;
				if (tabs == null)
					return;
			}

			this.inputEnsemble.clearDictionary();
			this.inputEnsemble.clearTraces(false);

			this.seismicFile.populateEnsemble(this.inputEnsemble,
					this.traceIndices, ensembleSize, true, true);

			Tools_Ensemble.computeAverageAmplitude(this.inputEnsemble,
					texts[6]);
			Tools_Ensemble.computeMaximumAmplitude(this.inputEnsemble,
					texts[2]);

			processEnsemble();
			this.ensembleView.setEnsemble(0, this.outputEnsemble);
			this.ensembleView.updateScaling();
			this.ensembleView.redraw();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void processEnsemble() {
		try {
			this.outputEnsemble.clearTraces(true);
			this.inputEnsemble.copyToOtherEnsemble(this.outputEnsemble);
			this.outputEnsemble = this.sequenceView.getSequenceWorker().work(
					this.outputEnsemble);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void reloadFile() {
		try {
			this.updating = true;
			onReset();
			this.ensembleSizeField.setEnabled(this.seismicFile.isFileOK());
			this.traceField.setEnabled(this.seismicFile.isFileOK());
			this.traceSlider.setEnabled(this.seismicFile.isFileOK());
			this.actionButton.setEnabled(this.seismicFile.isFileOK());
			if (!this.seismicFile.isFileOK())
				return;
			this.traceCount = this.seismicFile.traceCount();
			int newTotalTraceCount = (int) this.traceCount;
			this.traceField.setRange(1, newTotalTraceCount);
			this.ensembleSizeField.setRange(10, 400);

			this.traceField.setText("");
			this.traceSlider.setValue(1);
			this.traceSlider.setMaximum(newTotalTraceCount);
			this.updating = false;
			refreshTraces();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void onReset() {

	}

	protected void showMessage(Object message) {
		try {
			JOptionPane.showMessageDialog(null, texts[0], texts[4],
					JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// ==============================================================================
		// Refresh on action from fields; a new trace number also moves the
		// slider
		// ==============================================================================
		try {
			if (e.getSource() == this.traceField) {
				int currentTrace = Tools_Widget.extractInteger(
						this.traceField, 1, 1, (int) this.traceCount - 2);
				this.traceSlider.setValue(currentTrace);
			}
			refreshTraces();
			return;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		try {
			if (e.getSource() != this.traceSlider)
				return;
			if (this.updating)
				return;
			int currentTrace = this.traceSlider.getValue();
			this.traceField.setText(Integer.toString(currentTrace));
			refreshTraces();
			return;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object object, Object obj2) {
		try {
			if (object == this.seismicFile) {
				reloadFile();
				return;
			}
			try {
				if (object != this.sequenceView.getSequenceWorker())
					return;
				
				if (this.sequenceView.getSequenceWorker().state.changed) {
					processEnsemble();
					this.ensembleView.refreshDisplay();
				}
				
				if (this.sequenceView.getSequenceWorker().state.hasMessage) {
					showMessage(obj2);
				}
				return;
			} catch (Exception e1) {
				ExceptionMonitor.add(e1);
			}
			return;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	static {
		// Decode the text table from two encoded blocks
		String[] local = new String[10];
		setStringTable(new String[2]);
		int j = 0;
		String encoded = "";
		int i = encoded.length();
		char chunk = '4';
		int mk = 68;
		boolean lastBlock = false;
		int l = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(local, ""); } else
		while (true) {
			String value = encoded.substring(++l, l + chunk);
			char cc[] = value.toCharArray();
			for (int m = 0; cc.length > m; m++) {
				cc[m] ^= m % 7 == 0 ? mk ^ 'U'
						: m % 7 == 1 ? mk ^ 'T'
								: m % 7 == 2 ? mk ^ ';'
										: m % 7 == 3 ? mk ^ ':'
												: m % 7 == 4 ? mk ^ 'S'
														: m % 7 == 5 ? mk ^ '?'
																: mk
																		^ 'P';
			}
			local[j++] = new String(cc).intern();
			if ((l += chunk) < i) {
				chunk = encoded.charAt(l);
				continue;
			}
			if (lastBlock)
				break;
			encoded = "";
			i = encoded.length();
			chunk = '\u0006';
			mk = 11;
			lastBlock = true;
			l = -1;
		}
		texts = local;
	};

	public static void setStringTable(String[] strings) {
		stringTable = strings;
	}

	public static String[] getStringTable() {
		return stringTable;
	}
}
