package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Method;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayTimeOptionsDialog extends JDialog
	implements ActionListener, GenericObjectListener.Listener {

	private static final String[] s;
	protected RefractionHelper project;
	protected DelayTimeModel2 settings;
	protected DelayTimeModel model;

	protected JTextField velocityField = new JTextField(s[9]);
	protected JTextField depthField = new JTextField(s[10]);
	protected JCheckBox enableCheckBox = new JCheckBox(s[4]);
	protected JTextField multiplierField = new JTextField(s[17]);
	protected JCheckBox smoothingCheckBox = new JCheckBox(s[3]);

	protected RadioGroupWidget methodSelector;
	protected RadioGroupWidget optionSelector;

	protected JButton okButton = new JButton(s[12]);
	protected JButton cancelButton = new JButton(s[6]);

	public boolean accepted = false;

	public boolean isSmoothingEnabled() {
		return smoothingCheckBox.isSelected();
	}

	public double getMultiplier() {
		return Tools_Widget.extractDouble(multiplierField, 2.0, 1.0, 100.0);
	}

	public double getVelocity() {
		return Tools_Widget.extractDouble(velocityField, 1000.0, 1.0, 20000.0);
	}

	public double getDepth() {
		return Tools_Widget.extractDouble(depthField, 30.0, 1.0, 100.0);
	}

	public Method getDelayTimeMethod() {
		if (methodSelector.getSelectedIndex() == 1)
			return Method.JustUseUpholeTime;
		if (methodSelector.getSelectedIndex() == 2)
			return Method.None;
		return Method.SoftwareDeterminesBest;
	}

	public boolean isUpholeTimeOnly() {
		try {
			return optionSelector.getSelectedIndex() == 1;

		} catch (Exception f) {
			ExceptionMonitor.add(f);
		}
		return false;
	}

	public DelayTimeOptionsDialog() {
		try {
			//get project
			project = RefractionHelper.getInstance();
			settings = project.getDelayTimeSettings();
			model = settings.getModel();

			//layout
			getContentPane().setLayout(new BorderLayout());

			//use linear layout
			LinearLayoutWidget vert = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 0, null);

			//some warning text
			JLabel text1 = new JLabel(s[11]);
			vert.addComponent(text1, 0);
			text1.setForeground(Color.red);

			//options
			vert.addComponent(new JLabel(s[0]), 0);
			GridLayoutWidget optionGrid = vert.createGridLayoutWidget(0, s[15], 0);
			int row = 0;
			optionGrid.addSimple(row++, new JLabel(s[16]), velocityField);
			optionGrid.addSimple(row++, new JLabel(s[7]), depthField);
			optionGrid.addSimple(row++, new JLabel(""), smoothingCheckBox);
			optionGrid.addSimple(row++, new JLabel(s[13]), multiplierField);
			smoothingCheckBox.setSelected(true);

			//method selector
			methodSelector = new RadioGroupWidget(
					LinearLayoutWidget.Direction.Vertical, s[18],
					Method.values()[0].Description, Method.values()[1].Description,
					Method.values()[2].Description);
			vert.addComponent(methodSelector, 0);

			//option selector
			optionSelector = new RadioGroupWidget(
					LinearLayoutWidget.Direction.Vertical, s[1],
					s[8], s[14]);
			vert.addComponent(optionSelector, 0);

			//bottom
			LinearLayoutWidget bottom = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 3, null);
			bottom.addComponent(okButton, 0);
			bottom.addComponent(cancelButton, 0);
			bottom.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			//show
			getContentPane().add(vert, s[5]);
			getContentPane().add(bottom, s[19]);
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			setTitle(s[2]);
			setLocationRelativeTo(null);
		} catch (Exception f) {
			ExceptionMonitor.add(f);
		}
	}

	public void open() {
		try {
			//set field
			accepted = false;

			//get current method
			Method method = project.getDelayTimeMethod();
			int selection = DelayTimeMethod.indexOf(method);
			methodSelector.selectIndex(selection);

			//open
			setVisible(true);
			requestFocus();

		} catch (Exception f) {
			ExceptionMonitor.add(f);
		}
	}

	//-------------------------------------------------
	// Events
	//-------------------------------------------------

	public void handleGenericObjectListener(Object object, Object content) {
		try {

		} catch (Exception f) {
			ExceptionMonitor.add(f);
		}
	}

	//********************************************************************************************
	// Callbacks to pass through interesting actions
	// --All actions should be done in try/catch blocks
	//********************************************************************************************

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			//handle ok
			if (e.getSource() == okButton) {
				//accept method
				int selection = methodSelector.getSelectedIndex();
				Method method = DelayTimeMethod.fromIndex(selection);
				project.setDelayTimeMethod(method);

				//mark accepted
				accepted = true;
				dispose();
			}

			//cancel
			if (e.getSource() == cancelButton) {
				dispose();
			}

		} catch (Exception i) {
			ExceptionMonitor.add(i);
		}
	}

	//decode the string table
	static {
		String[] decoded = new String[20];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); s = decoded; } else
		outer:
		while (true) {
			int key = 46;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 55;
							break;
						case 1:
							mask = 21;
							break;
						case 2:
							mask = 108;
							break;
						case 3:
							mask = 25;
							break;
						case 4:
							mask = 29;
							break;
						case 5:
							mask = 3;
							break;
						default:
							mask = 25;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (pass) {
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							break;
						}
						s = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							continue outer;
						}
						encoded = "";
						encodedLength = "".length();
						chunkLength = '\u0018';
						position = -1;
						break;
				}
				key = 86;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				pass = 0;
			}
		}
	}

}
