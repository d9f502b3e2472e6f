/*
 * Builds a tab that loads text files into an in-memory table, previews it and writes it to the
 * database as a new table. The left side shows the source pane's file view; the right side has
 * tabs for the source pane's options and the import controls. The load button runs loadPreview,
 * which uses the source pane's reader to fill the shared table field. The import button runs
 * importTable, which names that table, adds a numbered column, writes it and then reloads the
 * preview. Settings are read per display index in setDisplayIndex and saved whenever the source
 * pane reports a change.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Besides being a tab, the panel listens to its own two buttons and to change events from the
 * source pane.
 */
public class AsciiImportPanel extends JSplitPane implements ApplicationFrame , GenericObjectListener.Listener, ActionListener, TabInfo
{
	protected PanelType sourcePane;
	protected JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * Holds the rows from the last successful load, or null when there is no valid preview;
	 * clearPreview resets it.
	 */
	protected Table_Abstract table = null;
	protected JTable previewTable = new JTable();
	protected JButton importButton, loadButton;
	protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
	protected JTextField nameField = new JTextField(s(0));
	protected ParameterTree settings = new ParameterTree();
	protected String settingsPath;
	protected ParameterBinder dialogSupport = new ParameterBinder();
	/**
	 * Display index, default 1; it also forms part of the settings file name.
	 */
	protected int profileIndex = 1;
	protected boolean busy = false;
	protected double tolerance = 0.001;

	/**
	 * A failure while building is only reported to ExceptionMonitor, so the panel may be left with
	 * a missing side.
	 */
	public AsciiImportPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			sourcePane = new PanelType(true, true, null);
			sourcePane.getChangeListener().addListener(this);
			setLeftComponent(createSourceView());
			setRightComponent(createRightPanel());
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			sourcePane.getChangeListener().addListener(this);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String getTitle()
	{
		return s(11);
	}

	@Override
	public String getTooltip()
	{
		return s(22);
	}

	@Override
	public String getIdentifier()
	{
		return s(17);
	}

	@Override
	public boolean isTabVisible()
	{
		return true;
	}

	@Override
	public int getDisplayIndex()
	{
		return profileIndex;
	}

	/**
	 * Each index has its own settings file, named from the settings directory, s(18), the index
	 * and s(3); for example, index 2 puts "2" between those pieces. The saved file and start row,
	 * which defaults to 1, are then pushed into the source pane.
	 */
	@Override
	public void setDisplayIndex(int value)
	{
		profileIndex = value;
		try
		{
			RefractionHelper helper = RefractionHelper.getInstance();
			settingsPath = helper.getSettingsDirectory() + s(18) + profileIndex + s(3);
			settings.read(settingsPath);
			String file = settings.string_get(s(16), "");
			sourcePane.setFile(file);
			sourcePane.getReader().setFile(file);
			int startRow = settings.int_get(s(21), 1);
			sourcePane.setStartRow(startRow);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createSourceView()
	{
		try
		{
			return sourcePane.getFileView();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createRightPanel()
	{
		try
		{
			tabbedPane.addTab(s(12), sourcePane.getOptionsView());
			tabbedPane.addTab(s(8), createImportTab());
			return tabbedPane;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * clearPreview runs last because it disables importButton, which exists only after its row is
	 * built.
	 */
	protected JComponent createImportTab()
	{
		try
		{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
			LinearLayoutWidget row = layout.createHorizontal(3, null, 0);
			loadButton = row.createButton(s(13), this, 0);
			row.addComponent(statusLabel, 10);
			layout.addComponent(new JScrollPane(previewTable), 10);
			previewTable.setGridColor(Color.LIGHT_GRAY);
			previewTable.setShowGrid(true);
			row = layout.createHorizontal(3, null, 0);
			importButton = row.createButton(s(2), this, 0);
			row.addComponent(new JLabel(s(24)), 0);
			row.addComponent(nameField, 1);
			row.addStretch(8);
			clearPreview();
			return layout;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Each check that fails sets a red status and stops, leaving table null and importing
	 * disabled. Loading succeeds only with at least one listed file, at least one reader column, a
	 * prepared table and at least one row.
	 */
	protected void loadPreview()
	{
		try
		{
			clearPreview();
			if(sourcePane.getFileList().getFiles().size() < 1)
			{
				statusLabel.setText(s(14));
				statusLabel.setForeground(Color.red);
				return;
			}
			ArrayList<String> fileList = sourcePane.getFileList().getFiles();
			if(sourcePane.getReader().getColumns().size() < 1)
			{
				statusLabel.setText(s(1));
				statusLabel.setForeground(Color.red);
				return;
			}
			table = new Table_Memory();
			// loadInto prepares the new table before any file rows are appended; if it returns
			// false, nothing is loaded.
			if(!sourcePane.getReader().loadInto(table))
			{
				table = null;
				statusLabel.setText(s(20));
				statusLabel.setForeground(Color.red);
				return;
			}
			// Load files
			int startRow = sourcePane.getStartRow() - 1;
			startRow = Math.max(startRow, 0);
			for(int i = startRow; i < fileList.size(); ++i)
			{
				String file = fileList.get(i);
				if(file.isEmpty())
				{
					continue;
				}
				// Each file's rows are appended to the same table.
				sourcePane.getReader().load(table, file, -1);
			}
			if(table.row_count() < 1)
			{
				table = null;
				statusLabel.setText(s(7));
				statusLabel.setForeground(Color.red);
				return;
			}
			// The row count is placed between two texts from the table, in blue to mark success.
			statusLabel.setText(s(19) + table.row_count() + s(23));
			statusLabel.setForeground(Color.blue);
			previewTable.setModel(new TableModelAdapter(table));
			importButton.setEnabled(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * If there is no loaded table, it only resets the preview.
	 */
	protected void importTable()
	{
		try
		{
			if(table == null)
			{
				clearPreview();
				return;
			}
			// Make sure name is valid
			String name = nameField.getText();
			// The cleaned name is written back to the field so the user sees what will be used.
			// Anything shorter than two characters after cleaning is refused.
			name = Tools_Strings.removeSpace(name);
			name = Tools_Strings.removeCrap(name);
			name = Tools_Strings.removeMostSpecialChars(name);
			nameField.setText(name);
			if(name.length() < 2)
			{
				JOptionPane.showMessageDialog(null, s(4), s(5), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Check it doesn't already exist
			DatabaseConnection database = RefractionHelper.getInstance().getDatabase();
			if(database.tableExists(name))
			{
				JOptionPane.showMessageDialog(null, s(6), s(10), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Add an index column numbering the rows
			table.setName(name);
			int column = table.column_append(name + s(9), DataType.Int);
			for(int i = 0; i < table.row_count(); ++i)
			{
				table.putInt(i, column, i + 1000);
			}
			database.createTable(table);
			database.writeRows(table, 0);
			// Reloading builds a fresh table from the files, so the preview no longer shows the
			// added column.
			loadPreview();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Returns the panel to its no-preview state: blank status, empty model, no table and import
	 * disabled.
	 */
	protected void clearPreview()
	{
		try
		{
			statusLabel.setText(" ");
			previewTable.setModel(new DefaultTableModel());
			table = null;
			importButton.setEnabled(false);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Does nothing when no file is selected; otherwise it analyzes the file with the reader and
	 * refreshes the file list.
	 */
	protected void addCurrentSource()
	{
		try
		{
			String file = sourcePane.getFile();
			if(file.isEmpty())
			{
				return;
			}
			sourcePane.getReader().analyzeFile(file);
			sourcePane.getFileList().refresh();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Dispatches by event source; events from any component other than the two buttons are
	 * ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{ // ActionListener
		try
		{
			if(e.getSource() == importButton)
			{
				importTable();
				return;
			}
			if(e.getSource() != loadButton)
			{
				return;
			}
			loadPreview();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Writes to the path set in setDisplayIndex.
	 */
	protected void saveSettings()
	{
		try
		{
			settings.string_put(s(15), sourcePane.getFile());
			settings.save(settingsPath);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Any notification whose source is the source pane causes an immediate save, whatever data it
	 * carries.
	 */
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			if(source != sourcePane)
			{
				return;
			}
			saveSettings();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void onSelectionChanged(PagerWidget source, int previousIndex, int selectedIndex)
	{
	}

	// Language
	private static final String[] strings;
	/**
	 * Builds the string table that s reads from. Each chunk is transformed character by character,
	 * and the character after a chunk gives the length of the next one.
	 */
	static
	{
		// Decode the string table
		String[] decoded = new String[25];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\t';
		int pos = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		outer:
		while(true)
		{
			int key = 113;
			++pos;
			String chunk = data.substring(pos, pos + chunkLength);
			int state = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				for(int p = 0; p < chars.length; p++)
				{
					int mask;
					switch(p % 7)
					{
						case 0: mask = 56; break;
						case 1: mask = 23; break;
						case 2: mask = 6; break;
						case 3: mask = 64; break;
						case 4: mask = 38; break;
						case 5: mask = 98; break;
						default: mask = 60; break;
					}
					// Each character is XORed with the current key combined with one of seven
					// masks picked by position modulo 7.
					chars[p] = (char)(chars[p] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				if(state == 0)
				{
					decoded[count++] = value;
					if((pos += chunkLength) >= dataLength)
					{
						break outer;
					}
					chunkLength = data.charAt(pos);
				}
				else
				{
					decoded[count++] = value;
					if((pos += chunkLength) < dataLength)
					{
						chunkLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					chunkLength = 'A';
					pos = -1;
				}
				// Chunks after the first within this inner loop use a different key.
				key = 61;
				++pos;
				chunk = data.substring(pos, pos + chunkLength);
				state = 0;
			}
		}
		strings = decoded;
	}
	/**
	 * Every text, file name piece and settings key in the panel comes from this table by index.
	 */
	private static String s(int i) { return strings[i]; }
	// End Language
}
