package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JobPanel extends JPanel implements ActionListener, ListSelectionListener, KeyListener {
	JButton newButton;
	JButton runButton;
	LinearLayoutWidget buttonBar;
	JTable jobTable;
	JobTableModel tableModel;
	private static final String[] labels;
	
	public JobPanel() {
		try {
			this.setLayout(new BorderLayout());
			this.buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			this.newButton = this.buttonBar.createButton(labels[0], this, 1);
			this.runButton = this.buttonBar.createButton(labels[3], this, 1);
			this.add(this.buttonBar, labels[4]);
			this.tableModel = new JobTableModel();
			this.jobTable = new JTable(this.tableModel);
			this.jobTable.setSelectionMode(1);
			this.jobTable.getSelectionModel().addListSelectionListener(this);
			this.jobTable.addKeyListener(this);
			this.jobTable.getColumn(labels[5]).setCellRenderer(new JobCellRenderer());
			this.jobTable.getColumn(labels[2]).setCellEditor(new JobCellEditor(new JCheckBox()));
			JScrollPane scrollPane = new JScrollPane(this.jobTable);
			this.add(scrollPane, labels[1]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	void refresh() {
		try {
			this.tableModel.refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == this.newButton) {
				boolean canAdd = true;
				BenchmarkJob job = new BenchmarkJob();
				BenchmarkJob.saveJob(job);
			}
			if (event.getSource() == this.runButton) {
				JobManager.getInstance().getCurrentJob().stop();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void valueChanged(ListSelectionEvent listSelectionEvent) {
		try {
			if (listSelectionEvent.getSource() == this.jobTable) {
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void keyTyped(KeyEvent keyEvent) {
	}
	
	@Override
	public void keyPressed(KeyEvent keyEvent) {
		try {
			int code = keyEvent.getKeyCode();
			if (code == 127) {
				int[] selectedRows = this.jobTable.getSelectedRows();
				this.tableModel.actOnRows(selectedRows);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void keyReleased(KeyEvent keyEvent) {
	}

	// Decodes the packed string table, stored in two parts.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000f';
		int key = 7;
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
					mask = 99;
					break;
				case 1:
					mask = 9;
					break;
				case 2:
					mask = 68;
					break;
				case 3:
					mask = 94;
					break;
				case 4:
					mask = 64;
					break;
				case 5:
					mask = 114;
					break;
				default:
					mask = 48;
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
			key = 121;
			pos = -1;
			secondPart = true;
		}
		labels = decoded;
	}
}
