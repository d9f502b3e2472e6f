package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Data.TraceTable.SegyTraceLoader;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class DatabaseColumnsDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ITraceTableScannerMonitor
{
	private static final String[] strings;
	static {
		String[] decoded = new String[34];
		int count = 0;
		String data = "";
		int length = "".length();
		char chunkLength = '\u0006';
		int offset = -1;
		int key = 90;
		boolean secondPart = false;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 31;
						break;
					case 1:
						mask = 57;
						break;
					case 2:
						mask = 34;
						break;
					case 3:
						mask = 26;
						break;
					case 4:
						mask = 92;
						break;
					case 5:
						mask = 97;
						break;
					default:
						mask = 8;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < length)
			{
				chunkLength = data.charAt(offset);
				continue;
			}
			if (secondPart)
				break;
			// continue with the second block of encoded strings
			data = "";
			length = "".length();
			chunkLength = '\u0005';
			offset = -1;
			key = 112;
			secondPart = true;
		}
		strings = decoded;
	}
	
	
	// methods
	public DatabaseColumnsDialog()
	{
		super();
		try
		{
			Container	contentPane;
			columns		 = new ArrayList<ColumnSpec>();
			rows		 = new ArrayList<ColumnRow>();
			filePathField = new JTextField("");
			addRowButton = new JButton(strings[2]);
			cancelButton = new JButton(strings[21]);
			exportButton = new JButton(strings[29]);

			database = RefractionHelper.getInstance();
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget horizontalPanel;
			LinearLayoutWidget vertical		  = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			pathChooser		 = new FileChooserWidget(true, false, 0, strings[10], this);
			vertical.addComponent(pathChooser, 0);
			horizontalPanel = vertical.createHorizontal(0, strings[16], 0);
			horizontalPanel.addComponent(filePathField, 10);
			filePathField.setEditable(false);
			saveButton		 = horizontalPanel.createButton(strings[8], this, 0);
			browseSaveButton = horizontalPanel.createButton(strings[1], this, 0);
			openButton		 = horizontalPanel.createButton(strings[14], this, 0);
			String pathName = SharedApplicationData.singleton().homeDirectory() + strings[20];
			pathName = SharedApplicationData.singleton().getParameterTree().string_get(strings[25], pathName);
			filePathField.setText(pathName);
			pathName = "";
			pathName = SharedApplicationData.singleton().getParameterTree().string_get(strings[5], pathName);
			pathChooser.setPath(pathName);
			horizontalPanel = vertical.createHorizontal(3, null, 0);
			addRowButton	= horizontalPanel.createButton(strings[9], this, 0);
			horizontalPanel.addStretch(10);
			cancelButton = horizontalPanel.createButton(strings[3], this, 0);
			exportButton = horizontalPanel.createButton(strings[11], this, 0);
			GridLayoutWidget gridPanel = vertical.createGridLayoutWidget(0, "", 0); // $NON-NLS-1$
			
			ArrayList<String> typeList = new ArrayList<String>();
			typeList.add(DataType.Int.Description);
			typeList.add(DataType.Short.Description);
			typeList.add(DataType.Float.Description);
			
			ArrayList<String> sourceList = new ArrayList<String>();
			sourceList.add(strings[17]);
			sourceList.add(strings[7]);
			sourceList.add(strings[18]);
			
			gridPanel.addComponent(new JLabel(" "), 0, 0, 0.0, 0.0); // $NON-NLS-1$
			gridPanel.addComponent(new JLabel(strings[26]), 0, 1, 0.0, 1.0);
			gridPanel.addComponent(new JLabel(strings[0]), 0, 2, 0.0, 3.0);
			gridPanel.addComponent(new JLabel(strings[23]), 0, 3, 0.0, 1.0);
			gridPanel.addComponent(new JLabel(strings[31]), 0, 4, 0.0, 1.0);
			
			// create 25 rows of column specifications
			int row = 1;
			for (int id = 0; id < 25; id++, row++)
			{
				ColumnRow columnRow = new ColumnRow();
				rows.add(columnRow);
				gridPanel.addComponent(columnRow.removeButton, row, 0, 0.0, 0.0);
				gridPanel.addComponent(columnRow.nameCombo, row, 1, 0.0, 1.0);
				gridPanel.addComponent(columnRow.columnCombo, row, 2, 0.0, 3.0);
				gridPanel.addComponent(columnRow.lengthField, row, 3, 0.0, 1.0);
				gridPanel.addComponent(columnRow.typeCombo, row, 4, 0.0, 1.0);
				columnRow.lengthField.addActionListener(this);
				columnRow.removeButton.addActionListener(this);
				columnRow.nameCombo.listener().addListener(this);
				columnRow.columnCombo.listener().addListener(this);
				columnRow.typeCombo.listener().addListener(this);
				columnRow.nameCombo.setStringArray(sourceList);
				columnRow.typeCombo.setStringArray(typeList);
			}
			// will be populated by loadColumns
			horizontalPanel = vertical.createVertical(3, null, 10);
			contentPane = getContentPane();
			contentPane.add(vertical, strings[28]);
			Tools_FontChanger.changeSizeOfFont(vertical, -2, null, true);
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(javax.swing.JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(getWidth() + 300, 600);
			setTitle(strings[12]);
			setLocationRelativeTo(null);
			loadColumns();
			
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	/**
	 * Connects to the database. If no connection can be established, an error dialog is shown and the method returns. Otherwise the view, table and column names are
	 * gathered, the rows are filled and the dialog is shown.
	 **/
	public void display()
	{
		try
		{
			database = RefractionHelper.getInstance();
			if (!database.connect(strings[6]))
			{
				JOptionPane.showMessageDialog(null, strings[33], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			DatabaseConnection connection = getConnection();
			tableNames	 = connection.queryNames(strings[7]);
			viewNames	 = getConnection().queryNames(strings[17]);

			columnNames = database.fileTable().traceTable().columns();
			refreshRowChoices();
			fillRows();
			setVisible(true);
			requestFocus();
			
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	/**
	 * A method that conforms to the ITraceTableScannerMonitor interface. Allows external sources to monitor the progress of saving file traces to the trace table. Prints
	 * the percent done to standard output.
	 **/
	@Override
	public void setPercentDone(double percentDone)
	{
		try
		{
			System.out.println(strings[19] + percentDone);
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	/**
	 * A method that conforms to the ITraceTableScannerMonitor interface. Allows external sources to monitor the progress of saving file traces to the trace table.
	 **/
	public void setMessage(String message)
	{
	}
	
	
	public void setRowsEnabled()
	{
		try
		{
			// show only the rows that are in use
			int numberOfColumns = columns.size();
			for (int i = 0; i < rows.size(); i++)
			{
				ColumnRow row = rows.get(i);
				row.setRowVisible(i < numberOfColumns);
			}
			
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}
	
	
	/**
	 * Sets the contents of each row's column combo box according to the source selected in that row.
	 **/
	protected void refreshRowChoices()
	{
		try
		{
			for (ColumnRow row : rows)
			{
				populateCombo(row.nameCombo, row.columnCombo);
			}
			
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	protected void populateCombo(ComboStringListWrapper nameCombo, ComboStringListWrapper columnCombo)
	{
		try
		{
			String selectedName = nameCombo.getSelectedString();
			if (selectedName.equalsIgnoreCase(strings[24]))
				columnCombo.setStringArray(viewNames);
			else if (selectedName.equalsIgnoreCase(strings[13]))
				columnCombo.setStringArray(tableNames);
			else
				columnCombo.setStringArray(columnNames);
			
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	protected DatabaseConnection getConnection()
	{
		try
		{
			return RefractionHelper.getInstance().getConnection();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	
	protected void collectRows()
	{
		try
		{
			for (int i = 0; i < columns.size(); i++)
			{
				ColumnRow row = rows.get(i);
				ColumnSpec column = columns.get(i);
				column.columnName  = row.nameCombo.getSelectedString();
				column.columnLabel = row.columnCombo.getSelectedString();
				try
				{
					column.precision = Integer.parseInt(row.lengthField.getText());
				} catch (Exception ex)
				{
					column.precision = -9999;
				}
				column.dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
			}
			
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	protected void fillRows()
	{
		try
		{
			// fill rows from column data
			for (int i = 0; i < columns.size(); i++)
			{
				ColumnRow row = rows.get(i);
				row.nameCombo.setPreferredSelected(columns.get(i).columnName);
				populateCombo(row.nameCombo, row.columnCombo);
				row.columnCombo.setPreferredSelected(columns.get(i).columnLabel);
				row.typeCombo.setPreferredSelected(columns.get(i).dataType.Description);
				row.lengthField.setText(Integer.toString(columns.get(i).precision));
			}
			setRowsEnabled();
			
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	protected void saveColumns()
	{
		String path = filePathField.getText();
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(path));
			String str			  = String.format(strings[32], columns.size(), 4); // 4 is the number of fields being saved below
			writer.write(str);
			writer.newLine();
			for (int i = 0; i < columns.size(); i++)
			{
				ColumnSpec column = columns.get(i);
				str = String.format(strings[4], column.columnName, column.columnLabel, column.precision, column.dataType.Description);
				writer.write(str);
				writer.newLine();
			}
			writer.close();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	protected void loadColumns()
	{
		String path = filePathField.getText();
		try
		{
			columns.clear();
			// load into columns
			if (!Tools_FileSystem.exists_file(path))
			{
				fillRows();
				saveColumns();
				return;
			}
			
			BufferedReader reader  = new BufferedReader(new FileReader(path));
			String		   str     = reader.readLine();
			ArrayList<String>  strings = Tools_Strings.tokenizer_improved(str, ',');
			int	   count	   = Integer.parseInt(strings.get(0));
			Integer.parseInt(strings.get(1));
			for (int i = 0; i < count; i++)
			{
				str		 = reader.readLine();
				strings  = Tools_Strings.tokenizer_improved(str, ',');
				
				ColumnSpec column = new ColumnSpec();
				column.columnName  = strings.get(0);
				column.columnLabel = strings.get(1);
				column.precision   = Integer.parseInt(strings.get(2));
				column.dataType	   = DataType.typeFromDescription(strings.get(3));
				columns.add(column);
			}
			reader.close();
			
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			// show what was read, but keep the file as it is
			fillRows();
			return;
		}
		try
		{
			fillRows();
			saveColumns();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	protected void exportTable()
	{
		try
		{
			String chosenPath = pathChooser.getPath();
			if (!Tools_FileSystem.exists_path(chosenPath))
			{
				JOptionPane.showMessageDialog(null, strings[30], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			SharedApplicationData.singleton().getParameterTree().string_put(strings[15], chosenPath);
			SharedApplicationData.singleton().saveParameterTree();
			SegyTraceLoader importer = new SegyTraceLoader(chosenPath, columns);
			importer.scan(database.fileTable().traceTable(), this);
			
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	// interface methods
	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			for (int i = 0; i < rows.size(); i++)
			{
				ColumnRow row = rows.get(i);
				if (sender == row.nameCombo)
				{
					populateCombo(row.nameCombo, row.columnCombo);
					columns.get(i).columnName  = row.nameCombo.getSelectedString();
					columns.get(i).columnLabel = row.columnCombo.getSelectedString();
				}
				if (sender == row.columnCombo)
				{
					columns.get(i).columnLabel = row.columnCombo.getSelectedString();
				}
				if (sender == row.typeCombo)
				{
					columns.get(i).dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
				}
			}
			saveColumns();
			
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == saveButton)
			{
				saveColumns();
				return;
			} else if (e.getSource() == browseSaveButton)
			{
				String chosenPath = Tools_Chooser.getSaveFileName(strings[22]);
				if (chosenPath == null)
					return;
				filePathField.setText(chosenPath);
				saveColumns();
				SharedApplicationData.singleton().getParameterTree().string_put(strings[27], chosenPath);
				SharedApplicationData.singleton().saveParameterTree();
			}
			if (e.getSource() == openButton)
			{
				String chosenPath = Tools_Chooser.getFileName();
				if (chosenPath == null)
					return;
				filePathField.setText(chosenPath);
				loadColumns();
				SharedApplicationData.singleton().getParameterTree().string_put(strings[27], chosenPath);
				SharedApplicationData.singleton().saveParameterTree();
				
			}

			for (int c = 0; c < rows.size(); c++)
			{
				ColumnRow colRow = rows.get(c);
				if (e.getSource() == colRow.removeButton)
				{
					columns.remove(c);
					saveColumns();
					fillRows();
					return;
				}
			}
			for (int c = 0; c < rows.size(); c++)
			{
				ColumnRow colRow = rows.get(c);
				if (e.getSource() == colRow.lengthField)
				{
					columns.get(c).precision = Integer.parseInt(colRow.lengthField.getText());
					saveColumns();
					return;
				}
			}
			if (e.getSource() == addRowButton)
			{
				columns.add(new ColumnSpec());
				saveColumns();
				fillRows();
				return;
			}
			
			if (e.getSource() == exportButton)
			{
				exportTable();
				dispose();
				return;
			}
			if (e.getSource() == cancelButton)
			{
				dispose();
				return;
			}
			
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	// fields
	protected FileChooserWidget pathChooser;
	protected JButton saveButton;
	protected JButton browseSaveButton;
	protected JButton openButton;
	protected JTextField filePathField;
	protected JButton addRowButton;
	protected JButton cancelButton;
	protected JButton exportButton;
	protected ArrayList<String> viewNames;
	protected ArrayList<String> tableNames;
	protected ArrayList<String> columnNames;
	protected RefractionHelper database;
	
	protected ArrayList<ColumnRow> rows;
	public ArrayList<ColumnSpec> columns;
	
	protected class ColumnRow
	{
		public JButton					removeButton;
		public ComboStringListWrapper	nameCombo;
		public ComboStringListWrapper	columnCombo;
		public JTextField				lengthField;
		public ComboStringListWrapper	typeCombo;
		private static final String[] strings;
		static {
			String[] decoded = new String[2];
			int count = 0;
			String data = "";
			int length = "".length();
			char chunkLength = '\u0006';
			int offset = -1;
			if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
			while (true)
			{
				offset++;
				char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int mask;
					switch (i % 7)
					{
						case 0:
							mask = 123;
							break;
						case 1:
							mask = 113;
							break;
						case 2:
							mask = 11;
							break;
						case 3:
							mask = 46;
							break;
						case 4:
							mask = 106;
							break;
						case 5:
							mask = 4;
							break;
						default:
							mask = 125;
							break;
					}
					chars[i] = (char) (chars[i] ^ (58 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if ((offset += chunkLength) < length)
				{
					chunkLength = data.charAt(offset);
					continue;
				}
				break;
			}
			strings = decoded;
		}
		
		
		protected ColumnRow()
		{
			removeButton = new JButton(strings[0]);
			nameCombo	 = new ComboStringListWrapper(strings[1]);
			columnCombo = new ComboStringListWrapper();
			lengthField = new JTextField("");
			typeCombo	= new ComboStringListWrapper();
			if (RefractionHelper.currentContext() != null)
			{
				ColumnSpec.setContext("");
			}
			
		}
		
		
		public void setRowVisible(boolean isVisible)
		{
			removeButton.setVisible(isVisible);
			nameCombo.setVisible(isVisible);
			columnCombo.setVisible(isVisible);
			lengthField.setVisible(isVisible);
			typeCombo.setVisible(isVisible);
		}
	}
	
	
	public static class ColumnSpec
	{
		public String	columnName;
		public String	columnLabel;
		public int		precision;
		public DataType	dataType;
		
		public boolean		nullable;
		public boolean		primaryKey;
		public boolean		indexed;
		public boolean		readOnly;
		public int			scale;
		public DataType		sqlType;
		public boolean		sorted;
		public boolean		hidden;
		private static String context;
		private static final String[] strings;
		static {
			String[] decoded = new String[2];
			int count = 0;
			String data = "";
			int length = "".length();
			char chunkLength = '\u0004';
			setContext("");
			int offset = -1;
			if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
			while (true)
			{
				offset++;
				char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int mask;
					switch (i % 7)
					{
						case 0:
							mask = 43;
							break;
						case 1:
							mask = 127;
							break;
						case 2:
							mask = 13;
							break;
						case 3:
							mask = 66;
							break;
						case 4:
							mask = 126;
							break;
						case 5:
							mask = 111;
							break;
						default:
							mask = 23;
							break;
					}
					chars[i] = (char) (chars[i] ^ (93 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if ((offset += chunkLength) < length)
				{
					chunkLength = data.charAt(offset);
					continue;
				}
				break;
			}
			strings = decoded;
		}
		
		
		public ColumnSpec()
		{
			String[] strings = ColumnSpec.strings;
			columnName	= strings[0];
			columnLabel = strings[1];
			precision	= 73;
			dataType	= DataType.Int;
			
			nullable   = false;
			primaryKey = false;
			indexed = false;
			readOnly = false;
			sqlType	 = DataType.Int;
			sorted	 = false;
			hidden	 = false;
			if (getContext() == null)
			{
				RefractionHelper.setTag("");
			}
		}
		
		
		public static void setContext(String context)
		{
			ColumnSpec.context = context;
		}
		
		
		public static String getContext()
		{
			return context;
		}
	}
}
