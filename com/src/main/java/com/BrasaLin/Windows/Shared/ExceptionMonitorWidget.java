package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.ExceptionMonitorEntry;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class ExceptionMonitorWidget extends LinearLayoutWidget implements ActionListener, ListSelectionListener, GenericObjectListener.Listener
{
	protected JButton saveButton;
	protected JLabel statusLabel;
	
	protected TableScrollPane exceptionTable = new TableScrollPane();
	protected TableScrollPane entryTable = new TableScrollPane();
	private static final String[] labels;

	//Decodes the encoded string table
	static
	{
		String[] strs = new String[3];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0004';
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(strs, ""); } else
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int charIndex = 0; charIndex < chars.length; charIndex++)
			{
				int key;
				switch (charIndex % 7)
				{
					case 0:
						key = 4;
						break;
					case 1:
						key = 121;
						break;
					case 2:
						key = 28;
						break;
					case 3:
						key = 94;
						break;
					case 4:
						key = 72;
						break;
					case 5:
						key = 88;
						break;
					default:
						key = 103;
						break;
				}
				chars[charIndex] = (char)(chars[charIndex] ^ (61 ^ key));
			}
			strs[index++] = new String(chars).intern();
			position += chunkLength;
			if (position >= encodedLength)
				break;
			chunkLength = encoded.charAt(position);
		}
		labels = strs;
	}

	public ExceptionMonitorWidget()
	{
		super(Direction.Vertical, 0, null);
		
		try
		{
			LinearLayoutWidget linearLayout = this.createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			this.saveButton = linearLayout.createButton(ExceptionMonitorWidget.labels[0], this, 0);
			
			this.statusLabel = linearLayout.createLabel("", 0, 10);
			
			this.addComponent(this.exceptionTable, 10);
			
			this.addComponent(new JLabel(ExceptionMonitorWidget.labels[1]), 0);
			this.addComponent(this.entryTable, 10);
			
			this.exceptionTable.getTable().setModel(ExceptionMonitor.instance());
			this.exceptionTable.getTable().getSelectionModel().addListSelectionListener(this);
			this.exceptionTable.setColumnWidth(0, 410);
			this.exceptionTable.setColumnWidth(1, 310);
			
			ExceptionMonitor.instance().getListenerController().addListener(this);
		
			this.resetDisplay();
			
			this.statusLabel.setText("");
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		}

	}
	
	protected void resetDisplay()
	{
		try
		{
			this.entryTable.getTable().setModel(new DefaultTableModel());
            ExceptionMonitor.instance().fireTableDataChanged();

            this.statusLabel.setText(ExceptionMonitorWidget.labels[2]);
            this.statusLabel.setForeground(Color.red);
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		}
	}

	public void handleGenericObjectListener(Object sender, Object qualifier)
	{
		try
		{
			if (sender != ExceptionMonitor.instance() || qualifier == null)
				return;
			if (!(qualifier instanceof ExceptionMonitor.Message))
				return;
			ExceptionMonitor.Message value = (ExceptionMonitor.Message)qualifier;
			
			if (value == ExceptionMonitor.Message.ExceptionAdded)
				this.resetDisplay();
		}
		catch (Exception ex)
		{
            ex.printStackTrace();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		try
		{
			this.entryTable.getTable().setModel(new DefaultTableModel());
			
			int[] selectedRows = this.exceptionTable.getTable().getSelectedRows();
			if (selectedRows == null || selectedRows.length < 1)
				return;
			
			ExceptionMonitorEntry value = ExceptionMonitor.instance().getEntry(selectedRows[0]);
			if (value == null)
				return;
			
			this.entryTable.getTable().setModel(value);
			
			this.entryTable.setColumnWidth(0, 410);
			this.entryTable.setColumnWidth(1, 310);
			this.entryTable.setColumnWidth(3, 310);
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			//Save current state
			if (event.getSource() == this.saveButton)
			{
				String result = ExceptionMonitor.instance().saveCurrentState();
				this.statusLabel.setText(result);
				this.statusLabel.setForeground(Color.blue);
				return;
			}
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		}
	}
}
