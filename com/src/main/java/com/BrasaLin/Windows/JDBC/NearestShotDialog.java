package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class NearestShotDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	static final private String[] $STRINGS;
	
	protected String tableKind;
	protected RefractionHelper refraction;
	
	protected JButton closeButton;
	protected JButton calculateButton;
	protected ComboStringListWrapper shotCombo;
	protected ComboStringListWrapper valueCombo;
	protected ComboStringListWrapper xCombo;
	protected ComboStringListWrapper yCombo;
	protected JTextField thresholdField;
	protected ComboStringListWrapper columnCombo;
	
	public NearestShotDialog(String a_tableKind)
	{
		closeButton = new JButton($STRINGS[10]);
		calculateButton = new JButton($STRINGS[9]);
		
		shotCombo = new ComboStringListWrapper();
		valueCombo = new ComboStringListWrapper();
		xCombo = new ComboStringListWrapper();
		yCombo = new ComboStringListWrapper();
		thresholdField = new JTextField($STRINGS[0]);
		columnCombo = new ComboStringListWrapper();
		
		try
		{
			tableKind = a_tableKind;
			refraction = RefractionHelper.getInstance();
			
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget linear = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget linearStretch = linear.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, $STRINGS[7], 0);
			
			linearStretch.addComponent(columnCombo, 0);
			columnCombo.setStringArray(refraction.database().columnNames(tableKind));
			
			// grid
			{
				GridLayoutWidget grid = linear.createGridLayoutWidget(3, $STRINGS[12], 0);

				int z = 0;	grid.addSimple(z++, new JLabel($STRINGS[2]), shotCombo);
				{			grid.addSimple(z++, new JLabel($STRINGS[8]), xCombo);
							grid.addSimple(z++, new JLabel($STRINGS[3]), yCombo);
							grid.addSimple(z++, new JLabel($STRINGS[4]), valueCombo);}
				{			grid.addSimple(z++, new JLabel($STRINGS[14]), thresholdField);}
			}
			
			shotCombo.listener().addListener(this);
			shotCombo.setStringArray(refraction.tableStore().tableNames());
			String shot = shotCombo.getSelectedString();
			refraction.tableStore().columnNames(shot);
			
			LinearLayoutWidget horizontal = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			horizontal.addStretch(10);
			horizontal.addComponent(calculateButton, 0);
			horizontal.addComponent(closeButton, 0);
			horizontal.addStretch(10);

			calculateButton.addActionListener(this);
			closeButton.addActionListener(this);
			
			getContentPane().add(linear, $STRINGS[6]);
			getContentPane().add(horizontal, $STRINGS[21]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();

			updateCombos();
			
			Dimension s = getSize();
			setSize(s.width + 200, s.height);
			
			setTitle($STRINGS[19]);
			setLocationRelativeTo(null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void reload()
	{
		try
		{
			{
				try
				{
					shotCombo.setStringArray(refraction.tableStore().tableNames());
					updateCombos();
				}
				catch(Exception ex)
				{
				}
			}
			
			setVisible(true);
			requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void updateCombos()
	{
		try
		{
			String shot = shotCombo.getSelectedString();
			ArrayList<String> columns = refraction.tableStore().columnNames(shot);
			valueCombo.setStringArray(columns);
			xCombo.setStringArray(columns);
			yCombo.setStringArray(columns);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected DatabaseConnection getDatabase()
	{
		try
		{
			RefractionHelper refraction = RefractionHelper.getInstance();
			return refraction.database();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
			
	// Listeners

	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			if(sender == shotCombo)
			{
				updateCombos();
				return;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected boolean calculate()
	{
		int T = ControlFlag.isSet() ? 1 : 0;
		
		try
		{
			String columnName = columnCombo.getSelectedString();
			boolean alt = false;
			try
			{
				alt = columnName.equalsIgnoreCase($STRINGS[1]);
			} catch(Exception ex){ throw passThrough(ex); }
			try
			{
				alt = alt || columnName.equalsIgnoreCase($STRINGS[11]);
			} catch(Exception ex){ throw passThrough(ex); }
			try
			{
				alt = alt || columnName.equalsIgnoreCase($STRINGS[18]);
			} catch(Exception ex){ throw passThrough(ex); }
			try
			{
				alt = alt || columnName.equalsIgnoreCase($STRINGS[20]);
			} catch(Exception ex){ throw passThrough(ex); }
			
			if(alt)
			{
				JOptionPane.showMessageDialog(null, $STRINGS[5], " ", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			Table_Abstract destTable = null;
			if(tableKind.equalsIgnoreCase($STRINGS[16]))
			{
				destTable = refraction.shotTable();
			}
			if(tableKind.equalsIgnoreCase($STRINGS[13]))
			{
				destTable = refraction.receiverTable();
			}
			
			String refShot = shotCombo.getSelectedString();
			String xTag = xCombo.getSelectedString();
			String yTag = yCombo.getSelectedString();
			String vTag = valueCombo.getSelectedString();
			double threshold = (double)Tools_Widget.extractDouble(thresholdField, -1000.0, -1E20, 1E20);
			
			String query = String.format($STRINGS[22], xTag, yTag, vTag, refShot);
			Table_Abstract refTable = refraction.tableStore().query(refShot, query, Pecos.B);
			
			int refX = refTable.column_indexOfColumn(xTag);
			int refY = refTable.column_indexOfColumn(yTag);
			int refV = refTable.column_indexOfColumn(vTag);
			
			int recX = destTable.column_indexOfColumn($STRINGS[17]);
			int recY = destTable.column_indexOfColumn($STRINGS[15]);
			
			int res = destTable.column_indexOfColumn(columnName);
			for(int r=0; r<destTable.row_count(); r++)
			{
				double valueMin = 1.0E80;
				double result = 0.0;
				
				double recXValue = destTable.getDouble(r, recX);
				double recYValue = destTable.getDouble(r, recY);
				
				if(T==0) return false;
				
				for(int q=0; q<refTable.row_count(); q++)
				{
					double xLen = (recXValue - refTable.getDouble(q, refX));
					double yLen = (recYValue - refTable.getDouble(q, refY));
					double value = refTable.getDouble(q, refV);
					double distance = xLen*xLen + yLen*yLen;
					
					if(distance < valueMin && value >= threshold)
					{
						valueMin = distance;
						result = value;
					}
					
					if(T==0) break;
				}
				
				destTable.putDouble(r, res, result);
				
				if(T==0) break;
			}
			
			refraction.database().saveColumn(destTable, columnName);
			
			return true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;	
		}
	}
	
	public void actionPerformed(ActionEvent a_event)
	{
		try
		{
			if(a_event.getSource() == calculateButton)
			{
				if(calculate() == false)
				{
					return;
				}
				dispose();
				return;
			}
			if(a_event.getSource() == closeButton)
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
	
	// Helpers

	static private Exception passThrough(Exception ex)
	{
		return ex;
	}
	
	// decodes the string table, read in length-prefixed parts from two encoded blocks
	static
	{
		String[] strings = new String[23];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int partLength = '\u0005';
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
					case 0: mask = 52; break;
					case 1: mask = 83; break;
					case 2: mask = 78; break;
					case 3: mask = 53; break;
					case 4: mask = 69; break;
					case 5: mask = 39; break;
					default: mask = 41; break;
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
			key = 1;
			lastBlock = true;
		}
		
		$STRINGS = strings;
	}
}
