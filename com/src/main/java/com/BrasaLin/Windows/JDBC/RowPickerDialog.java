package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.JDBC.Table_Result.Table_ResultRow;
import com.BrasaLin.Windows.JDBC.Table_Result.Table_ResultTableModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class RowPickerDialog extends JDialog implements ActionListener, ListSelectionListener
{
	static final private String[] $STRINGS;
	
	protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	protected JButton okButton;
	protected JButton cancelButton;
	protected Table_ResultTableModel tableModel;
	protected ArrayList<Table_ResultRow> rows;
	protected JTable table;

	public int selectedIndex;
	public boolean confirmed;
	
	public RowPickerDialog(Table_ResultTableModel a_tableModel, ArrayList<Table_ResultRow> a_rows)
	{
		okButton = new JButton($STRINGS[0]);
		cancelButton = new JButton($STRINGS[1]);
		selectedIndex = -1;
		confirmed = false;
		
		try
		{
			tableModel = a_tableModel;
			rows = a_rows;
			
			getContentPane().setLayout(new BorderLayout());

			table = new JTable();
			table.setModel(tableModel);
			
			JScrollPane scrollPane = new JScrollPane(table);
			getContentPane().add(scrollPane, $STRINGS[3]);
			
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			ListSelectionModel cellSelectionModel = table.getSelectionModel();
			cellSelectionModel.addListSelectionListener(this);			
			
			buttonPanel.addComponent(okButton, 0);
			buttonPanel.addComponent(cancelButton, 0);
			buttonPanel.addStretch(12);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			getContentPane().add(buttonPanel, $STRINGS[2]);
			
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			
			setSize(1200, 500);			
			setModalityType(ModalityType.APPLICATION_MODAL);
			setLocationRelativeTo(null);
			setVisible(true);			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void valueChanged(ListSelectionEvent a_event)
	{
		try
		{
			if(a_event.getSource() == table.getSelectionModel())
			{
				int row = table.getSelectedRow();
				int shotIndex = rows.size() - 1 - row;
				selectedIndex = shotIndex;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}		
	}	
	public void onItemChanged(ItemEvent a_event)
	{
	}
	
	public void actionPerformed(ActionEvent a_event)
	{
		try
		{
			if(a_event.getSource() == okButton)
			{
				confirmed = true;
				dispose();
				return;
			}
			if(a_event.getSource() == cancelButton)
			{
				dispose();
                return;
			}
		}
		catch(Exception ex)
		{
            ExceptionMonitor.add(ex);
		}
	}
	
	// decodes the string table, read in length-prefixed parts from two encoded blocks
	static
	{
		String[] strings = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int partLength = '\u0016';
		int position = -1;
		int key = 107;
		boolean lastBlock = false;
		
		if (encoded.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while(true)
		{
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			for(int n = 0; n < chars.length; n++)
			{
				int mask;
				switch(n % 7)
				{
					case 0: mask = 85; break;
					case 1: mask = 1; break;
					case 2: mask = 81; break;
					case 3: mask = 2; break;
					case 4: mask = 41; break;
					case 5: mask = 55; break;
					default: mask = 106; break;
				}
				chars[n] = (char)(chars[n] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			
			position += partLength;
			if(position < encodedLength)
			{
				partLength = encoded.charAt(position);
				continue;
			}
			if(lastBlock)
			{
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\u0005';
			position = -1;
			key = 42;
			lastBlock = true;
		}
		
		$STRINGS = strings;
	}
}
