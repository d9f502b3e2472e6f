package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//simple dialog for choosing from ArrayList<String> of values
public class ItemPickerDialog extends JDialog implements ActionListener,ListSelectionListener {

	@Override
	public void valueChanged(ListSelectionEvent event) {
		try {
			int intIndex = itemList.getSelectedIndex();
			try {
				if (intIndex >= 0) {
					SharedApplicationData.singleton().v = items.get(intIndex);
					this.dispose();
				}
			} catch (Exception ex) {
				throw unwrap(ex);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public ItemPickerDialog(Frame owner, String title) {
		super(owner, title, true);
		cancelButton = new JButton(messages[2]);
		itemList = new JList();
		items = new ArrayList<String>();
		try {
			getContentPane().setLayout(new BorderLayout());
			JScrollPane scroller = new JScrollPane(itemList);
			getContentPane().add(scroller, messages[1]);
			itemList.addListSelectionListener(this);
			itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			items = DelayTimeWizard.listNames();

			itemList.setListData(items.toArray());

			buttonPanel.addStretch(12);
			buttonPanel.addComponent(cancelButton, 0);
			buttonPanel.addStretch(12);
			cancelButton.addActionListener(this);
			getContentPane().add(buttonPanel, messages[0]);

			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			setSize(300, 380);
			setLocationRelativeTo(null);

			this.setVisible(true);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {

			if (event.getSource() == cancelButton) {
				SharedApplicationData.singleton().v = null;
				this.dispose();
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected ArrayList<String> items;
	protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
			3, null);
	protected JButton cancelButton;
	protected JList itemList;

	private static final String[] messages;

	//decodes the message table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); messages = decoded; } else
		outer:
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int charCount = chars.length;
			int seed = 52;
			int index = 0;
			while (true) {
				if (charCount <= index) {
					String value = new String(chars).intern();
					decoded[count++] = value;
					if ((position += chunkLength) < packedLength) {
						chunkLength = packed.charAt(position);
						break;
					}
					messages = decoded;
					break outer;
				}
				int key;
				switch (index % 7) {
					case 0:
						key = 76;
						break;
					case 1:
						key = 108;
						break;
					case 2:
						key = 17;
						break;
					case 3:
						key = 21;
						break;
					case 4:
						key = 95;
						break;
					case 5:
						key = 13;
						break;
					default:
						key = 49;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			}
		}
	}

	private static Exception unwrap(Exception ex) {
		return ex;
	}
}
