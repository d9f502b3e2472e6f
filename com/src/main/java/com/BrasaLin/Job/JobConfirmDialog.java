package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;

public class JobConfirmDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ItemListener {
	LinearLayoutWidget buttonPanel;
	LinearLayoutWidget actionPanel;
	String label;
	JButton okButton;
	JButton cancelButton;
	boolean confirmed = false;
	private static final String[] labels;
	
	public JobConfirmDialog(String name, Date date, String description) {
		try {
			this.label = description;
			this.getContentPane().setLayout(new BorderLayout());
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(1);
			this.setSize(800, 300);
			this.setLocationRelativeTo(null);
			this.setTitle(labels[0] + name + labels[3] + date.toString());
			this.buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			this.actionPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			this.okButton = this.actionPanel.createButton(labels[5], this, 0);
			this.cancelButton = this.actionPanel.createButton(labels[2], this, 0);
			this.getContentPane().add(this.actionPanel, labels[1]);
			this.getContentPane().add(this.buttonPanel, labels[4]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void handleGenericObjectListener(Object obj, Object data) {
	}
	
	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
	}
	
	public boolean getConfirmed() {
		return this.confirmed;
	}
	
	public void showDialog() {
		try {
			this.setVisible(true);
			this.requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == this.okButton) {
				this.confirmed = true;
				this.dispose();
			}
			if (event.getSource() == this.cancelButton) {
				this.confirmed = false;
				this.dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// Decodes the packed string table, stored in two parts.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\r';
		int key = 77;
		int pos = -1;
		boolean secondPart = false;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 66;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 111;
					break;
				case 3:
					mask = 127;
					break;
				case 4:
					mask = 108;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 39;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0005';
			key = 33;
			pos = -1;
			secondPart = true;
		}
		labels = decoded;
	}
}
