/*
 * A modal dialog that collects a directory and a set of numeric settings, each shown in a labelled
 * text field, and stores the checked values in a ParameterTree. The constructor creates every
 * widget with a default, passes each field with a key and its default to the tree, and places a
 * path row, a field grid and a button row in a border layout. applyValues reads each field through
 * Tools_Widget with a fallback and bounds and writes the results under a second set of keys. It
 * runs on OK and on any generic-object notification. Callers show the dialog with display, then
 * read confirmed, getDirectory and getParameters.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticSettingsDialog extends JDialog implements ActionListener,
		GenericObjectListener.Listener {

	protected JButton okButton;
	protected JButton cancelButton;
	protected JButton browseButton;

	protected JLabel primaryCountLabel;
	protected JLabel secondaryCountLabel;
	protected JLabel tertiaryCountLabel;

	protected JLabel firstRateLabel;
	protected JLabel secondRateLabel;
	protected JLabel thirdRateLabel;
	protected JLabel fourthRateLabel;

	protected JLabel firstLimitLabel;
	protected JLabel secondLimitLabel;

	protected JLabel firstThresholdLabel;
	protected JLabel secondThresholdLabel;
	protected JLabel thirdThresholdLabel;

	protected JLabel firstSizeLabel;
	protected JLabel secondSizeLabel;
	protected JLabel thirdSizeLabel;
	protected JLabel fourthSizeLabel;

	protected JLabel spacerLabel;

	protected JTextField primaryCountField;
	protected JTextField secondaryCountField;
	protected JTextField tertiaryCountField;

	protected JTextField firstRateField;
	protected JTextField secondRateField;
	protected JTextField thirdRateField;
	protected JTextField fourthRateField;

	protected JTextField firstLimitField;
	protected JTextField secondLimitField;

	protected JTextField firstThresholdField;
	protected JTextField secondThresholdField;
	protected JTextField thirdThresholdField;

	protected JTextField firstSizeField;
	protected JTextField secondSizeField;
	protected JTextField thirdSizeField;
	protected JTextField fourthSizeField;

	/**
	 * Not placed in the grid or any other layout, so the dialog gives no way to edit it, yet
	 * applyValues still reads and stores it.
	 */
	protected JTextField finalRateField;

	protected JLabel pathLabel;

	/**
	 * Holds the chooser's last result as returned, whether or not that path exists.
	 */
	protected String directory;

	protected ParameterTree parameters;

	/**
	 * Cleared by display and set on OK to whether directory is non-null; Cancel and the close box
	 * leave it false.
	 */
	public boolean confirmed;

	/**
	 * Table of 58 texts used as widget labels, parameter keys, layout constraints, the chooser
	 * prompt and the title.
	 */
	private static final String[] strings;
	static {
		String[] strs = new String[58];
		int count = 0;

		String e = "";
		int length = e.length();
		char key = '\005';
		int start = -1;
		// Two encoded blocks are decoded in turn, each with its own seed.
		if (e.isEmpty()) { java.util.Arrays.fill(strs, ""); strings = strs; } else
		outer: while (true) {
			int fin = 46;
			start++;
			String contents = e.substring(start, start + key);
			int state = -1;
			while (true) {
				char[] table = contents.toCharArray();
				int check = 0;
				while (check < table.length) {
					// Decrypt
					int valI;
					switch (check % 7) {
						case 0:
							valI = 72;
							break;
						case 1:
							valI = 32;
							break;
						case 2:
							valI = 18;
							break;
						case 3:
							valI = 70;
							break;
						case 4:
							valI = 31;
							break;
						case 5:
							valI = 97;
							break;
						default:
							valI = 109;
							break;
					}
					table[check] = (char) (table[check] ^ (fin ^ valI));
					check++;
				}
				String s = new String(table).intern();
				switch (state) {
					case 0:
						strs[count++] = s;
						if ((start += key) < length) {
							key = e.charAt(start);
							break;
						}
						strings = strs;
						break outer;
					default:
						strs[count++] = s;
						if ((start += key) < length) {
							key = e.charAt(start);
							continue outer;
						}
						e = "";
						length = e.length();
						key = 15;
						start = -1;
						break;
				}
				fin = 104;
				start++;
				contents = e.substring(start, start + key);
				state = 0;
			}
		}
	}

	/**
	 * All widgets are created before the try block, so every field is non-null even if building
	 * the layout fails.
	 */
	public SyntheticSettingsDialog() {

		okButton = new JButton(strings[7]);
		cancelButton = new JButton(strings[55]);
		browseButton = new JButton(strings[4]);

		primaryCountLabel = new JLabel(strings[41]);
		secondaryCountLabel = new JLabel(strings[39]);
		tertiaryCountLabel = new JLabel(strings[12]);

		firstRateLabel = new JLabel(strings[51]);
		secondRateLabel = new JLabel(strings[21]);
		thirdRateLabel = new JLabel(strings[34]);
		fourthRateLabel = new JLabel(strings[57]);

		firstLimitLabel = new JLabel(strings[38]);
		secondLimitLabel = new JLabel(strings[3]);

		firstThresholdLabel = new JLabel(strings[1]);
		secondThresholdLabel = new JLabel(strings[42]);
		thirdThresholdLabel = new JLabel(strings[27]);

		firstSizeLabel = new JLabel(strings[8]);
		secondSizeLabel = new JLabel(strings[15]);
		thirdSizeLabel = new JLabel(strings[24]);
		fourthSizeLabel = new JLabel(strings[46]);

		spacerLabel = new JLabel(" ");

		// JTextField(int) takes a column count, not text, so these three fields start with no text
		// and widths of 1000, 2000 and 500 columns, unlike the fields below that get their default
		// as text.
		primaryCountField = new JTextField(1000);
		secondaryCountField = new JTextField(2000);
		tertiaryCountField = new JTextField(500);

		// Double.toString gives text such as 100.0 or 100000.0, so these fields start with a
		// decimal point.
		firstRateField = new JTextField(Double.toString(100));
		secondRateField = new JTextField(Double.toString(800));
		thirdRateField = new JTextField(Double.toString(100));
		fourthRateField = new JTextField(Double.toString(800));

		firstLimitField = new JTextField(Double.toString(100000));
		secondLimitField = new JTextField(Double.toString(100000));

		firstThresholdField = new JTextField(Double.toString(300));
		secondThresholdField = new JTextField(Double.toString(300));
		thirdThresholdField = new JTextField(Double.toString(300));

		firstSizeField = new JTextField(Double.toString(3000));
		secondSizeField = new JTextField(Double.toString(5000));
		thirdSizeField = new JTextField(Double.toString(7000));
		fourthSizeField = new JTextField(Double.toString(9000));

		finalRateField = new JTextField(Double.toString(2000));

		pathLabel = new JLabel("");
		directory = "";

		parameters = new ParameterTree();

		confirmed = false;
		try {

			// Formatting
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget hPathBox = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, null);
			hPathBox.addComponent(pathLabel, 30);
			pathLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			pathLabel.setText(directory);

			// Replaces the browse button made above with one created by the path box, which is
			// given this dialog; actionPerformed compares event sources against this new instance.
			browseButton = hPathBox.createButton(strings[45], this, 0);
			// Each call pairs a field with a key from the table and the same default the field was
			// created with; these keys differ from the ones applyValues writes.
			parameters.int_get(primaryCountField, strings[9], 1000);
			parameters.int_get(secondaryCountField, strings[33], 2000);
			parameters.int_get(tertiaryCountField, strings[14], 500);

			parameters.double_get(firstRateField, strings[29], 100.0);
			parameters.double_get(secondRateField, strings[56], 800.0);
			parameters.double_get(thirdRateField, strings[31], 100.0);
			parameters.double_get(fourthRateField, strings[11], 800.0);

			parameters.double_get(firstLimitField, strings[40], 100000.0);
			parameters.double_get(secondLimitField, strings[28], 100000.0);

			parameters.double_get(firstThresholdField, strings[25], 300.0);
			parameters.double_get(secondThresholdField, strings[5], 300.0);
			parameters.double_get(thirdThresholdField, strings[43], 300.0);

			parameters.double_get(firstSizeField, strings[26], 3000.0);
			parameters.double_get(secondSizeField, strings[35], 5000.0);
			parameters.double_get(thirdSizeField, strings[53], 7000.0);
			parameters.double_get(fourthSizeField, strings[18], 9000.0);

			GridLayoutWidget hGridLayout = new GridLayoutWidget(3, null);

			// The row index rises once per call, giving 19 rows: counts 0 to 2, rates 3 to 6,
			// limits 8 and 9, thresholds 11 to 13 and sizes 15 to 18, with spacers at 7, 10 and
			// 14.
			int i = 0;
			hGridLayout.addSimple(i++, primaryCountLabel, primaryCountField);
			hGridLayout.addSimple(i++, secondaryCountLabel, secondaryCountField);
			hGridLayout.addSimple(i++, tertiaryCountLabel, tertiaryCountField);
			hGridLayout.addSimple(i++, firstRateLabel, firstRateField);
			hGridLayout.addSimple(i++, secondRateLabel, secondRateField);
			hGridLayout.addSimple(i++, thirdRateLabel, thirdRateField);
			hGridLayout.addSimple(i++, fourthRateLabel, fourthRateField);
			hGridLayout.addSimple(i++, spacerLabel, spacerLabel);
			hGridLayout.addSimple(i++, firstLimitLabel, firstLimitField);
			hGridLayout.addSimple(i++, secondLimitLabel, secondLimitField);
			hGridLayout.addSimple(i++, spacerLabel, spacerLabel);
			hGridLayout.addSimple(i++, firstThresholdLabel, firstThresholdField);
			hGridLayout
					.addSimple(i++, secondThresholdLabel, secondThresholdField);
			hGridLayout.addSimple(i++, thirdThresholdLabel, thirdThresholdField);
			hGridLayout.addSimple(i++, spacerLabel, spacerLabel);
			hGridLayout.addSimple(i++, firstSizeLabel, firstSizeField);
			hGridLayout.addSimple(i++, secondSizeLabel, secondSizeField);
			hGridLayout.addSimple(i++, thirdSizeLabel, thirdSizeField);
			hGridLayout.addSimple(i++, fourthSizeLabel, fourthSizeField);

			LinearLayoutWidget buttonBox = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonBox.addComponent(okButton, 0);
			buttonBox.addComponent(cancelButton, 0);
			buttonBox.addStretch(10);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			// These table entries serve as BorderLayout constraints; BorderLayout rejects any
			// other text, and the resulting exception ends up in ExceptionMonitor.
			getContentPane().add(hPathBox, strings[52]);
			getContentPane().add(hGridLayout, strings[13]);
			getContentPane().add(buttonBox, strings[0]);

			// Application-modal, so setVisible(true) in display blocks until the dialog is hidden
			// or disposed.
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			// pack computes a preferred size, which setSize then replaces with a fixed 350 by 600.
			pack();
			setSize(new Dimension(350, 600));
			setTitle(strings[36]);
			setLocationRelativeTo(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void display() {
		try {
			// Clearing first stops an earlier OK from carrying over; because the dialog is modal,
			// setVisible returns only after it closes, so requestFocus runs afterwards.
			confirmed = false;
			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void applyValues() {
		try {
			// Each call passes the constructor's default followed by a lower and an upper value;
			// for example the primary count uses 1000 with 1 and 1000000.
			int primaryCount = Tools_Widget.extractInteger(primaryCountField,
					1000, 1, 1000000);
			int secondaryCount = Tools_Widget.extractInteger(
					secondaryCountField, 2000, 1, 3000000);
			int tertiaryCount = Tools_Widget.extractInteger(
					tertiaryCountField, 500, 1, 10000000);

			double firstRate = Tools_Widget.extractDouble(firstRateField,
					100.0, 1.0, 1000.0);
			double secondRate = Tools_Widget.extractDouble(secondRateField,
					800.0, 1.0, 10000.0);
			double thirdRate = Tools_Widget.extractDouble(thirdRateField,
					100.0, 1.0, 1000.0);
			double fourthRate = Tools_Widget.extractDouble(fourthRateField,
					800.0, 1.0, 10000.0);

			double firstLimit = Tools_Widget.extractDouble(firstLimitField,
					100000.0, 0.0, Double.MAX_VALUE);
			double secondLimit = Tools_Widget.extractDouble(secondLimitField,
					100000.0, 0.0, Double.MAX_VALUE);

			double firstThreshold = Tools_Widget.extractDouble(
					firstThresholdField, 300.0, 1.0, 100000000.0);
			double secondThreshold = Tools_Widget.extractDouble(
					secondThresholdField, 300.0, 1.0, 100000000.0);
			double thirdThreshold = Tools_Widget.extractDouble(
					thirdThresholdField, 300.0, 1.0, 100000000.0);

			// Each size must exceed the previous one.
			double firstSize = Tools_Widget.extractDouble(firstSizeField,
					3000.0, 50.0, 1000000.0);
			double secondSize = Tools_Widget.extractDouble(secondSizeField,
					5000.0, firstSize + 1, 1000000.0);
			double thirdSize = Tools_Widget.extractDouble(thirdSizeField,
					7000.0, secondSize + 1, 1000000.0);
			double fourthSize = Tools_Widget.extractDouble(fourthSizeField,
					9000.0, thirdSize + 1, 1000000.0);

			// Nothing is written until every field above has been read, but a failure among the
			// puts leaves the tree partly updated.
			parameters.int_put(strings[50], primaryCount);
			parameters.int_put(strings[44], secondaryCount);
			parameters.int_put(strings[16], tertiaryCount);

			parameters.double_put(strings[32], firstRate);
			parameters.double_put(strings[6], secondRate);
			parameters.double_put(strings[48], thirdRate);
			parameters.double_put(strings[22], fourthRate);

			parameters.double_put(strings[2], firstLimit);
			parameters.double_put(strings[47], secondLimit);

			parameters.double_put(strings[17], firstThreshold);
			parameters.double_put(strings[54], secondThreshold);
			parameters.double_put(strings[19], thirdThreshold);

			parameters.double_put(strings[10], firstSize);
			parameters.double_put(strings[20], secondSize);
			parameters.double_put(strings[49], thirdSize);
			parameters.double_put(strings[37], fourthSize);

			// Read and stored last, after all the other values are already in the tree.
			double finalRate = Tools_Widget.extractDouble(finalRateField,
					2000.0, 0.0, 20000.0);
			parameters.double_put(strings[23], finalRate);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// Values are applied first; directory starts as "" and so is non-null unless the
			// chooser returned null, in which case the dialog stays open with confirmed false.
			if (event.getSource() == okButton) {
				applyValues();
				confirmed = (directory != null);
				if (confirmed)
					dispose();
			} else if (event.getSource() == cancelButton) {
				dispose();
			} else if (event.getSource() == browseButton) {
				// The result is stored before the existence check, so getDirectory can return a
				// path that the label does not show.
				directory = Tools_Chooser.getDirectory(strings[30]);
				if (Tools_FileSystem.exists_path(directory))
					pathLabel.setText(directory);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object event) {
		try {
			applyValues();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns the last chooser result, or "" if Browse was never used.
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * Returns the same tree every time, so later applyValues calls change what earlier callers
	 * hold.
	 */
	public ParameterTree getParameters() {
		return parameters;
	}
}
