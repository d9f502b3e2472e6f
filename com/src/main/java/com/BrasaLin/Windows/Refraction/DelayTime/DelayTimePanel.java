/*
 * Shows an ensemble's delay-time picks in a display widget beside a column of controls, and turns
 * button and checkbox actions into calls on the shared DelayRunner instance. The stored ensemble
 * set by updateEnsemble is what rejection, insert and delete all work on. Changes from the display
 * and from rejectDistantTraces are relayed to this panel's own GenericObjectListener. The branch
 * option is kept in step across views through the Messenger singleton: a checkbox change writes
 * DelayRunner.branchOption and broadcasts, and handleMessenger copies the value back into the
 * checkbox.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayRunner;
import com.BrasaLin.Refraction.DelayTime.PickErrorEstimator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * {@link DelayTimePanel} Panel that displays the delay-time picks of an ensemble next to a column of edit controls
 *
 */
@SuppressWarnings("nls")
public class DelayTimePanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, Messenger.Listener {
	//	=============================================================================================================================**\
	//																 Members
	private static final String[] labels = decodeLabels();
	/**
	 * Draws the picks; its listener events are forwarded through handleGenericObjectListener.
	 */
	protected DisplayWidget display;
	protected JButton insertButton;
	protected JButton deleteButton;
	protected JLabel offsetLabel = new JLabel("", SwingConstants.CENTER);
	protected Ensemble ensemble;
	protected PickPlaneEnum pickPlane;
	protected JTextField thresholdField = new JTextField(labels[4]);
	protected JButton applyButton;
	protected JCheckBox branchOptionCheckBox = new JCheckBox(labels[2]);
	/**
	 * Broadcasts with this panel as source when the display reports a change or after traces are
	 * rejected.
	 */
	protected GenericObjectListener listener = new GenericObjectListener();
	//	=============================================================================================================================**\
	public GenericObjectListener getListener() {
		return listener;
	}
	//	=============================================================================================================================**\
	//                                               Constructor
	public DelayTimePanel() {
		super(LinearLayoutWidget.Direction.Horizontal, 0, null);
		try {
			DelayRunner delayRunner = DelayRunner.instance();
			display = new DisplayWidget();
			display.getListener().addListener(this);
			addComponent(display, 10);
			final LinearLayoutWidget column = createVertical(4, null, 0);
			column.addComponent(offsetLabel, 0);
			offsetLabel.setForeground(Color.blue);
			offsetLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			insertButton = column.createButton(labels[8], this, 0);
			deleteButton = column.createButton(labels[1], this, 0);
			final LinearLayoutWidget box = column.createVertical(0, null, 0);
			box.setBorder(BorderFactory.createRaisedBevelBorder());
			applyButton = box.createButton(labels[9], this, 0);
			box.addHorzPair(new JLabel(labels[15]), 0, thresholdField, 9);
			column.addStretch(10);
			String label = labels[11];
			column.createLabel(label, SwingConstants.LEFT, 0);
			column.addStretch(10);
			final LinearLayoutWidget box2 = column.createVertical(0, null, 0);
			box2.addComponent(new JLabel(labels[13]), 0);
			box2.addComponent(new JLabel(labels[5]), 0);
			box2.addComponent(branchOptionCheckBox, 0);
			branchOptionCheckBox.addActionListener(this);
			// Starts the checkbox from the runner's current value so it matches other panels
			// already open.
			branchOptionCheckBox.setSelected(delayRunner.branchOption);
			// Runs after every child is built so the smaller font reaches all of them.
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			Messenger.singleton().addListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	//	=============================================================================================================================**\
	public void handleMessenger(Messenger.Message m, Object A, Object B) {
		// Only this message is handled; the value is read from DelayRunner rather than the
		// arguments, so receiving this panel's own broadcast just sets the same state again.
		try {if (m == Messenger.Message.UpdateBranchOptionChanged) {
				DelayRunner delayRunner = DelayRunner.instance();
				branchOptionCheckBox.setSelected(delayRunner.branchOption);
			}}
		catch (Exception e) { ExceptionMonitor.add(e); }}
	//	=============================================================================================================================**\
	public void handleGenericObjectListener(Object A, Object B) {
		// Events from any other source are ignored.
		try {if (A == display) {listener.broadcast(this, null);}}
		catch (Exception e) { ExceptionMonitor.add(e); }}
	//	=============================================================================================================================**\
	public void setPickPlane(PickPlaneEnum pickPlane) {                                         this.pickPlane = pickPlane; display.setPickPlane(pickPlane); repaint();                                                       }
	//	=============================================================================================================================**\
	public void updateEnsemble(Ensemble ensemble) {
		try {this.ensemble = ensemble;
			display.setEnsemble(ensemble);
			// A null ensemble leaves the label holding a single space instead of an offset.
			if (this.ensemble != null) {
				final Ensemble.PredictedCoordinates coordinates = this.ensemble.predictedCoordinates();
				// The tiny constant keeps the root argument above zero; for b=300 and d=400 it
				// gives about 500.0, and adding 0.5 before the int cast rounds it, so 499.6 shows
				// as 500.
				double offset = Math.sqrt(1e-06 + coordinates.b * coordinates.b + coordinates.d * coordinates.d);
				double c = 180.0 * Math.atan2(coordinates.d, coordinates.b) / 3.1416;
				offsetLabel.setText(labels[6] + Integer.toString((int)(0.5 + offset)) + labels[10]);
			}
			else offsetLabel.setText(" ");
			repaint();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}//	=============================================================================================================================**\
	/**
	 * Marks traces whose pick error exceeds the threshold in both the ensemble headers and the
	 * project trace table, then saves and notifies listeners.
	 */
	public void rejectDistantTraces() {
		try {if (ensemble == null) return;
			final Column_Int idList = new Column_Int();
			final float threshold = (float)Tools_Widget.extractDouble(thresholdField, 20.0, 5.0, 500.0);
			final EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			String[] labelStrings = labels;
			// Header entry indices are looked up once before the loop and reused for every trace.
			final int errorIndex = dictionary.getEntryIndex(labelStrings[7], labelStrings[14]);
			final int traceNumberIndex = ensemble.dictionary().getEntryIndex(labelStrings[3], labelStrings[12]);
			int deletions = 0;
			// Must run before the loop, which reads each trace's pick error data filled in by this
			// call.
			PickErrorEstimator.instance().compute(ensemble);
			for (int index=0; index<ensemble.traceCount(); index++) {
				final EnsembleTrace.DelayTimePickError pickInfo = ensemble.trace(index).delayTimePickErrorData();
				// A trace is rejected only when b is at least 1 and a is above the threshold; with
				// a threshold of 20, a=25 and b=2 rejects, while a=25 and b=0 keeps it.
				if (pickInfo.b >= 1 && pickInfo.a > threshold) {
					// Writes -9999 into the trace header's error entry.
					ensemble.trace(index).header().putFloat(errorIndex, -9999.0F);
					final long traceNumber = ensemble.trace(index).header().getLong(traceNumberIndex);
					// The post-increment fills slots 0 to deletions-1, so deletions is both the
					// count and the next free slot.
					idList.putLong(deletions++, traceNumber);
				}
			}
			// With nothing rejected, the table is neither written nor saved and no broadcast is
			// sent.
			if (deletions > 0) {
				DelayRunner delayRunner = DelayRunner.instance();
				final int traceNumberColumnIndex = delayRunner.project().traceTable().column_indexOfColumn(labels[0]);
				// Puts the trace numbers in ascending order so the table is written key by key in
				// order.
				if (deletions >= 2) idList.sort(deletions);
				for (int index=0; index<deletions; index++) {
					final long key = idList.getLong(index);
					delayRunner.project().traceTable().putFloat(key, traceNumberColumnIndex, -9999.0F);
				}
				// Saved once after all puts rather than per trace, then listeners are told the
				// picks changed.
				delayRunner.project().traceTable().saveCurrentSection();
				listener.broadcast(this, null);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}//	=============================================================================================================================**\
	@Override
	public void actionPerformed(ActionEvent e) {
		try {DelayRunner delayRunner = DelayRunner.instance();
			// The new value is stored in the runner before broadcasting so receivers read the
			// updated state.
			if (e.getSource() == branchOptionCheckBox) { delayRunner.branchOption = branchOptionCheckBox.isSelected();
				Messenger.broadcast(Messenger.Message.UpdateBranchOptionChanged, this, null);
			}
			else if (e.getSource() == applyButton) rejectDistantTraces();
			else if (e.getSource() == deleteButton) {
				final int shotEnsembleNo = Tools_Ensemble.isShotEnsemble(ensemble);
				final int recEnsembleNo = Tools_Ensemble.isReceiverEnsemble(ensemble);
				// Both checks run independently, so an ensemble that counts as both shot and
				// receiver has both kinds of delays deleted.
				if (shotEnsembleNo >= 1) delayRunner.deleteShotDelays(ensemble, shotEnsembleNo);
				if (recEnsembleNo >= 1) delayRunner.deleteReceiverDelays(ensemble, recEnsembleNo);
			}
			else if (e.getSource() == insertButton) {
				final Ensemble.PredictedCoordinates coordinates = ensemble.predictedCoordinates();
				// The predicted position is a+b in x and c+d in y.
				final double predictedX = coordinates.a + coordinates.b;
				final double predictedY = coordinates.c + coordinates.d;
				final int shotEnsembleNo = Tools_Ensemble.isShotEnsemble(ensemble);
				final int recEnsembleNo = Tools_Ensemble.isReceiverEnsemble(ensemble);
				// Receiver takes precedence: when both checks succeed, only a receiver delay is
				// inserted.
				if (recEnsembleNo >= 1) delayRunner.insertReceiverDelay(recEnsembleNo, predictedX, predictedY);
				else if (shotEnsembleNo >= 1) delayRunner.insertShotDelay(shotEnsembleNo, predictedX, predictedY);
			}
		}catch (Exception ex) { ExceptionMonitor.add(ex); }}
	//	=============================================================================================================================**\
	// The labels are stored as length-prefixed parts, each XOR-decoded with a rolling mask
	private static String[] decodeLabels() {
		// Sixteen slots, one for each index used through the labels array.
		String[] decoded = new String[16];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		// The first part's length comes from this initial value; later lengths are read from the
		// source.
		char partLength = '\b';
		int position = -1;
		int key = 51;
		boolean lastSource = false;
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); return decoded; } else
		while (true) {
			// The position starts at -1, so the first part begins at 0; afterwards this step moves
			// past the length character that precedes each part.
			position++;
			char[] chars = source.substring(position, position + partLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				// The mask repeats every seven characters within a part, restarting at index 0 for
				// each part.
				switch (index % 7) {
					case 0: mask = 88; break;
					case 1: mask = 104; break;
					case 2: mask = 125; break;
					case 3: mask = 16; break;
					case 4: mask = 110; break;
					case 5: mask = 28; break;
					default: mask = 6; break;
				}
				// Each character is XORed with the current key combined with the cycling mask.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// When characters remain, the one right after the part gives the next part's length.
			if ((position += partLength) < sourceLength) {
				partLength = source.charAt(position);
			}
			else if (lastSource) {
				// Returns once the second source is used up.
				return decoded;
			}
			else {
				source = "";
				sourceLength = "".length();
				partLength = '\b';
				position = -1;
				// The second source is read with a different key, starting over at position -1
				// with a part length of 8.
				key = 127;
				lastSource = true;
			}
		}
	}
};
