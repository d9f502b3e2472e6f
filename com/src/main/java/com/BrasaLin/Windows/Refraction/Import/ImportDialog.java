package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionHandler;
import com.BrasaLin.Action.Import.ImportSettings;
import com.BrasaLin.Windows.Refraction.ContextHolder;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportDialog extends JDialog implements java.awt.event.ActionListener, GenericObjectListener.Listener, ListSelectionListener
	{
	/**Option stepping the start offset of each row.*/
	protected IntegerOption startOption;
	/**Option stepping the page offset of each row.*/
	protected IntegerOption pageOption;
	/**Option stepping the line offset of each row.*/
	protected IntegerOption lineOption;
	/**Option stepping the column offset of each row.*/
	protected IntegerOption columnOption;
	/**Option stepping the last offset of each row.*/
	protected IntegerOption offsetOption;
	/**Import button.*/
	protected JButton importButton;
	/**Cancel button.*/
	protected JButton cancelButton;

	/**Option passed to the import action.*/
	protected JCheckBox optionCheckBox;

	/**Source selector.*/
	protected ContextHolder sourceSelector;

	/**List of project directories.*/
	protected JList<String> projectList;
	/**Preview table.*/
	protected JTable previewTable;
	/**List model.*/
	protected DefaultListModel<String> listModel;
	/**List of directory names.*/
	protected ArrayList<String> directoryNames;
	/**Entry names; not used by this dialog.*/
	protected ArrayList<String> selectedEntries;
	/**Table model of rows to import.*/
	protected ImportSettings.ImportTableModel tableModel;

	/**Add button.*/
	protected JButton addButton;
	/**Clear rows button.*/
	protected JButton removeButton;

	/**Command result.*/
	protected ActionHandler result;

	/**Create dialog.*/
	public	ImportDialog()
		{
		result = null;
		
		listModel = new DefaultListModel();
		projectList = new JList<String>();
		directoryNames = new ArrayList();
		selectedEntries = new ArrayList();

		tableModel = new ImportSettings.ImportTableModel();
		previewTable = new JTable();
		
		importButton = new JButton(strings[2]);
		cancelButton = new JButton(strings[8]);

		optionCheckBox = new JCheckBox(strings[3]);

		sourceSelector = new ContextHolder(3,ContextHolder.ContextAccessor.Statics);

			// Create...
		try
			{
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			
				{
				JLabel label = new JLabel(strings[12]);
				label.setBorder(BorderFactory.createRaisedBevelBorder());
				mainPanel.addComponent(label,0);
				}

			LinearLayoutWidget topPanel = mainPanel.createHorizontal(3,null,0);
				{
				LinearLayoutWidget sourcePanel = topPanel.createVertical(0,null,10);
				sourcePanel.addComponent(sourceSelector,3);
				sourceSelector.getListeners().addListener(this);
				
				sourcePanel.addStretch(10);
				}

			GridLayoutWidget optionPanel = topPanel.createGridLayoutWidget(0,strings[14],10);
				{
				int row = 0;
				startOption = new IntegerOption(optionPanel,row++,strings[13],this);
				pageOption = new IntegerOption(optionPanel,row++,strings[9],this);
				lineOption = new IntegerOption(optionPanel,row++,strings[4],this);
				columnOption = new IntegerOption(optionPanel,row++,strings[10],this);
				offsetOption = new IntegerOption(optionPanel,row++,strings[17],this);
				}
			
			LinearLayoutWidget listPanel = mainPanel.createHorizontal(3,null,10);
				{
				LinearLayoutWidget projectPanel = listPanel.createVertical(0,null,2);
				projectPanel.addComponent(new JScrollPane(projectList),10);
				projectList.addListSelectionListener(this);

				LinearLayoutWidget buttonPanel = listPanel.createVertical(0,null,0);
				addButton = buttonPanel.createButton(strings[7],this,0);
				removeButton = buttonPanel.createButton(strings[0],this,0);

				buttonPanel.addStretch(10);

				listPanel.addComponent(new JScrollPane(previewTable),10);
				previewTable.setModel(tableModel);
				}

			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			buttonPanel.addComponent(optionCheckBox,0);
			optionCheckBox.setSelected(true);

			buttonPanel.addComponent(importButton,0);
			buttonPanel.addComponent(cancelButton,0);

			importButton.addActionListener(this);
			cancelButton.addActionListener(this);

			buttonPanel.addStretch(10);

			getContentPane().add(mainPanel,strings[20]);			
			getContentPane().add(buttonPanel,strings[6]);			

			setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			setSize(1024,800);
			setTitle(strings[5]);
			setLocationRelativeTo(null);
			
			refreshProjects();

			setVisible(true);
			requestFocus();
			}
		catch (Exception exception) {ExceptionMonitor.add(exception);}
		}
		
	/**Refresh list of projects.*/
	protected void refreshProjects()
		{
		try
			{
			listModel.clear();
			directoryNames.clear();

			String staticsFolder = SharedApplicationData.staticsProjectPath();
			ArrayList<String> names = Tools_FileSystem.subdirectories(staticsFolder,false);
			Collections.sort(names);
			for (String name : names)
				{
				String path = staticsFolder + "" + name;
				String label = "";
				if (name.endsWith(strings[19])) label = name.substring(0,name.length() - strings[19].length());
				else label = name;
				if (Tools_FileSystem.exists_path(path))
					{
					listModel.addElement(label);
					directoryNames.add(name);
					}
				}
			projectList.setModel(listModel);

			updateImportState();
			}
		catch (Exception exception) {ExceptionMonitor.add(exception);}
		}
	
	/**Ignores list selection changes.*/
	public void valueChanged(ListSelectionEvent event) {}

	/**Reload dialog.*/
	public void reload()
		{
		try
			{
			refreshProjects();

			setVisible(true);
			requestFocus();
			
			updateImportState();
			}
		catch (Exception exception) {ExceptionMonitor.add(exception);}
		}

	/**Update import state.*/
	protected boolean updateImportState()
		{
		try
			{
			boolean ready = false;
			importButton.setEnabled(false);
			if (!sourceSelector.hasSelection()) return ready;
			if (tableModel.rows.size() < 1) return ready;
			ready = true;
			importButton.setEnabled(true);
			return ready;
			}
		catch (Exception exception) {ExceptionMonitor.add(exception);}
		return false;
		}

	/**Process generic changes.*/
	public void handleGenericObjectListener(Object from,Object argument)
		{
		try
			{
			layoutRows(true);
			updateImportState();
			}
		catch (Exception exception) {ExceptionMonitor.add(exception);}
		}

	/**@return dialog result.*/
	public ActionHandler getResult()
		{
		return result;
		}

	/**Assign row offsets from the enabled options.*/
	protected void layoutRows(boolean refresh)
		{
		try
			{
			int infoOption = 0;
			int delta = 0;

			if (offsetOption.isOptionEnabled()) delta = offsetOption.getValue();
			for(ImportSettings.ImportRow row : tableModel.rows)
				{
				row.offset = infoOption;
				infoOption += delta;
				}
			infoOption = 0;
			delta = 0;

			if (columnOption.isOptionEnabled()) delta = columnOption.getValue();
			for(ImportSettings.ImportRow row : tableModel.rows)
				{
				row.columnOffset = infoOption;
				infoOption += delta;
				}
			infoOption = 0;
			delta = 0;

			if (lineOption.isOptionEnabled()) delta = lineOption.getValue();
			for(ImportSettings.ImportRow row : tableModel.rows)
				{
				row.lineOffset = infoOption;
				infoOption += delta;
				}
			infoOption = 0;
			delta = 0;

			if (pageOption.isOptionEnabled()) delta = pageOption.getValue();
			for(ImportSettings.ImportRow row : tableModel.rows)
				{
				row.pageOffset = infoOption;
				infoOption += delta;
				}
			infoOption = 0;
			delta = 0;

			if (startOption.isOptionEnabled()) delta = startOption.getValue();
			for(ImportSettings.ImportRow row : tableModel.rows)
				{
				row.startOffset = infoOption;
				infoOption += delta;
				}

			if (refresh) tableModel.fireTableDataChanged();
			}
		catch (Exception exception) {ExceptionMonitor.add(exception);}
		}

	/**Add selected projects.*/
	protected void addSelectedProjects()
		{
		try
			{
			int[] indices = projectList.getSelectedIndices();
			if (indices == null) return;
			if (indices.length < 1) return;
		
			for (int selectedOption = 0; selectedOption < indices.length; selectedOption++)
				{
				int index = indices[selectedOption];
				String fileEntry = directoryNames.get(index);
				boolean exists = false;
				for (ImportSettings.ImportRow row : tableModel.rows) exists = exists || row.name.equals(fileEntry);
				if (!exists)
					{
					ImportSettings.ImportRow row = new ImportSettings.ImportRow();
					if (fileEntry.endsWith(strings[1]))
						{
						int suffixOption = fileEntry.length() - strings[19].length();
						row.name = fileEntry.substring(0,suffixOption);
						}
					else row.name = fileEntry;
					tableModel.rows.add(row);
					}
				}
			layoutRows(true);
			projectList.clearSelection();
			updateImportState();
			}
		catch (Exception exception) {ExceptionMonitor.add(exception);}
		}

	/**Clear rows.*/
	protected void clearRows()
		{
		try
			{
			projectList.clearSelection();
			tableModel.rows.clear();
			tableModel.fireTableDataChanged();
			updateImportState();
			}
		catch (Exception exception) {ExceptionMonitor.add(exception);}
		}

	public String getSourceName()
		{
		try
			{
			return sourceSelector.getSelection();
			}
		catch (Exception exception) {ExceptionMonitor.add(exception);}
		return strings[18];
		}

	/**Manage actions.*/
	public void actionPerformed(java.awt.event.ActionEvent event)
		{
		try
			{
			if (event.getSource() == addButton)
				{
				addSelectedProjects();
				return;
				}
			if (event.getSource() == removeButton)
				{
				clearRows();
				return;
				}
			if (event.getSource() == importButton)
				{
				if (!updateImportState()) return;
				result = new ActionHandler();
				{
				ImportSettings action = new ImportSettings();
				action.tableModel = tableModel;
				String staticsFolder = SharedApplicationData.staticsProjectPath();
				action.parameters.string_put(strings[11],staticsFolder);
				action.parameters.string_put(strings[16],sourceSelector.getSelection());
				action.parameters.bool_put(strings[15],optionCheckBox.isSelected());
				result.add(action);
				}
				dispose();
				}
			if (event.getSource() == cancelButton)
				{
				dispose();
				return;
				}
			}
		catch (Exception exception) {ExceptionMonitor.add(exception);}
		}

	/**Defines an integer option.*/
	protected class IntegerOption implements ActionListener
		{
		/**Label.*/
		public JLabel label;
		/**Option checkbox.*/
		public JCheckBox checkBox;
		/**Text field.*/
		public JTextField valueField;
		/**Listeners.*/
		public GenericObjectListener listeners = new GenericObjectListener();

		public IntegerOption(GridLayoutWidget parent,int row,String labelText,GenericObjectListener.Listener listener)
			{
			label = new JLabel(labelText);
			checkBox = new JCheckBox(optionStrings[1]);
			valueField = new JTextField(optionStrings[0]);
		
			try
				{
				listeners.addListener(listener);
				checkBox.addActionListener(this);
				valueField.addActionListener(this);
				parent.addSimple(row,label,checkBox,valueField,0,3,4);
				}
			catch (Exception exception) {ExceptionMonitor.add(exception);}
			}
		
		/**@return setting.*/
		public boolean isOptionEnabled()
			{
			return checkBox.isSelected();
			}
		
		/**@return value.*/
		public int getValue()
			{
			return Tools_Widget.extractInteger(valueField,0,0,100000000);
			}
		
		/**Handle changes.*/
		public void actionPerformed(java.awt.event.ActionEvent event)
			{
			try
				{
				listeners.broadcast(this,null);
				}
			catch (Exception exception) {ExceptionMonitor.add(exception);}
			}

		/**Strings of the option widgets.*/
		private static final String[] optionStrings;
		static
			{
			String[] decoded = new String[2];
			int count = 0;
			String working = "";
			int cLimit = "".length();
			char cDelta = '\u0005';
			int cOffset = -1;
			if (working.isEmpty()) { java.util.Arrays.fill(decoded, ""); optionStrings = decoded; } else
			while (true)
				{
				cOffset++;
				char[] shifting = working.substring(cOffset,cOffset + cDelta).toCharArray();
				for (int c = 0; c < shifting.length; c++)
					{
					int key;
					switch (c % 7)
						{
						case 0: key = 78; break;
						case 1: key = 35; break;
						case 2: key = 78; break;
						case 3: key = 72; break;
						case 4: key = 83; break;
						case 5: key = 63; break;
						default: key = 12; break;
						}
					shifting[c] = (char)(shifting[c] ^ (115 ^ key));
					}
				decoded[count++] = new String(shifting).intern();
				if ((cOffset += cDelta) < cLimit)
					{
					cDelta = working.charAt(cOffset);
					continue;
					}
				optionStrings = decoded;
				break;
				}
			}
		}
	
	/**Guard array.*/
	private static int[] guardArray;
	/**Set guard array.*/
	public static void setGuard(int[] array) {guardArray = array;}
	/**@return guard array.*/
	public static int[] getGuard() {return guardArray;}
	/**Returns the given exception unchanged.*/
	private static Exception wrapError(Exception exception) {return exception;}
	/**Strings.*/
	private static final java.lang.String strings[];
	static
		{
		java.lang.String[] decoded = new java.lang.String[21];
		int count = 0;
		int[] guard = new int[3];
		String working = "";
		int cLimit = "".length();
		char cDelta = '\u0014';
		int cOffset = -1;
		setGuard(guard);
		if (working.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer:
		while (true)
			{
			int wMask = 56;
			cOffset++;
			String workingFragment = working.substring(cOffset,cOffset + cDelta);
			int bCrypt = -1;
			while (true)
				{
				char[] shifting = workingFragment.toCharArray();
				for (int c = 0; c < shifting.length; c++)
					{
					int key;
					switch (c % 7)
						{
						case 0: key = 116; break;
						case 1: key = 125; break;
						case 2: key = 29; break;
						case 3: key = 122; break;
						case 4: key = 69; break;
						case 5: key = 109; break;
						default: key = 118; break;
						}
					shifting[c] = (char)(shifting[c] ^ (wMask ^ key));
					}
				String cryptFragment = new String(shifting).intern();
				if (bCrypt == 0)
					{
					decoded[count++] = cryptFragment;
					if ((cOffset += cDelta) < cLimit) cDelta = working.charAt(cOffset);
					else
						{
						strings = decoded;
						break outer;
						}
					}
				else
					{
					decoded[count++] = cryptFragment;
					if ((cOffset += cDelta) < cLimit)
						{
						cDelta = working.charAt(cOffset);
						continue outer;
						}
					// Switch to the second encoded block.
					working = "";
					cLimit = "".length();
					cDelta = '\u0006';
					cOffset = -1;
					}
				wMask = 126;
				cOffset++;
				workingFragment = working.substring(cOffset,cOffset + cDelta);
				bCrypt = 0;
				}
			}
		}
	}
