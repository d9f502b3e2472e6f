package com.BrasaLin.Job;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class JobCellEditor extends DefaultCellEditor {
	protected JButton editorButton = new JButton();
	private String cellText;
	private boolean hasValue;
	private Object cellValue;
	
	public JobCellEditor(JCheckBox checkBox) {
		super(checkBox);
		editorButton.setOpaque(true);

		editorButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				fireEditingStopped();
			}
		});
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object obj, boolean isSelected, int row, int column) {
		String name = JobState.getDirectory();
		if (isSelected) {
			editorButton.setForeground(table.getSelectionForeground());
			editorButton.setBackground(table.getSelectionBackground());
			if (name == null) {
				editorButton.setForeground(table.getForeground());
				editorButton.setBackground(table.getBackground());
			}
		} else {
			editorButton.setForeground(table.getForeground());
			editorButton.setBackground(table.getBackground());
		}
		this.cellText = (obj == null) ? "" : obj.toString();
		editorButton.setText(this.cellText);
		this.hasValue = true;
		this.cellValue = obj;
		return editorButton;
	}

	@Override
	public Object getCellEditorValue() {
		String name = JobState.getDirectory();
		if (this.hasValue) {
			if (this.cellValue instanceof JobState) {
				JobState job = (JobState) this.cellValue;
				boolean showMessage = true;
				if (job.getJobStatus() == JobStatus.Working) {
					JobConfirmDialog confirm = new JobConfirmDialog(job.getName(), job.getCreatedDate(), job.getUuid());
					confirm.showDialog();
					if (confirm.getConfirmed()) {
						JobManager.getInstance().removeJob(job.getUuid());
					}
					if (name != null) {
						showMessage = false;
					}
				}
				if (showMessage) {
					String temp = messages[2];
					temp += job.getJobStatus().toString();
					temp += messages[0];
					JOptionPane.showMessageDialog(null, temp + messages[1], "", 1);
				}
			}
		}
		this.hasValue = false;
		return new String(this.cellText);
	}

	@Override
	public boolean stopCellEditing() {
		this.hasValue = false;
		return super.stopCellEditing();
	}

	@Override
	protected void fireEditingStopped() {
		super.fireEditingStopped();
	}

	private static final String[] messages;

	// Decodes the packed string table.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 20;
					break;
				case 1:
					mask = 87;
					break;
				case 2:
					mask = 44;
					break;
				case 3:
					mask = 73;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 49;
					break;
				default:
					mask = 125;
					break;
				}
				chars[k] = (char) (chars[k] ^ (14 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		messages = decoded;
	}
}
