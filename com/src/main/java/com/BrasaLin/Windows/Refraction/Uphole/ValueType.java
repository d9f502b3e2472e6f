package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.Uphole.EntrySource;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class ValueType extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, DocumentListener, ItemListener {
	
	// ----------------------------------------------------
	// member objects
	// ----------------------------------------------------
	protected EntrySource settings;
	protected boolean valid;
	
	// components
	protected LinearLayoutWidget contentBox;
	
	protected LinearLayoutWidget tableRow;
	protected LinearLayoutWidget nameBox;
	protected JTextField nameField;
	
	protected LinearLayoutWidget tableBox;
	protected ComboStringListWrapper tableList;
	
	protected JComboBox<String> choiceCombo;
	
	protected JLabel statusLabel;
	protected JLabel headerLabel;
	protected final static int columnCount = 10;
	protected GridLayoutWidget columnGrid;
	protected int rowCount;
	
	// encoded label texts
	private static final String[] TEXTS;
	
	static {
		String[] texts = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0015';
		int position = -1;
		int key = 120;
		boolean lastPart = false;
		if (packed.isEmpty()) { java.util.Arrays.fill(texts, ""); } else
		while(true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for(int index = 0; index < chars.length; ++index) {
				int mask;
				switch(index % 7) {
					case 0: mask = 83; break;
					case 1: mask = 34; break;
					case 2: mask = 112; break;
					case 3: mask = 67; break;
					case 4: mask = 123; break;
					case 5: mask = 47; break;
					default: mask = 5; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			texts[count++] = new String(chars).intern();
			if((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if(lastPart) break;
			// switch to the second encoded block
			packed = "";
			packedLength = "".length();
			chunkLength = '(';
			position = -1;
			key = 80;
			lastPart = true;
		}
		TEXTS = texts;
	}
	
	// ----------------------------------------------------
	// constructor
	// ----------------------------------------------------
	public ValueType(EntrySource entry) {
		super(Direction.Vertical, Spacing, null);
		
		valid = false;
		
		// create components
		contentBox = new LinearLayoutWidget(Direction.Vertical, Spacing, null);
		
		tableRow = new LinearLayoutWidget(Direction.Horizontal, Spacing, null);
		nameBox = new LinearLayoutWidget(Direction.Vertical, Spacing, TEXTS[10]);
		nameField = new JTextField("");
		
		tableBox = new LinearLayoutWidget(Direction.Vertical, Spacing, TEXTS[0]);
		tableList = new ComboStringListWrapper();
		
		choiceCombo = new JComboBox<String>();
		
		statusLabel = new JLabel(" ", SwingConstants.CENTER);
		headerLabel = new JLabel(TEXTS[1]);
		columnGrid = new GridLayoutWidget(3, TEXTS[3]);
		
		try {
			settings = entry;
			
				// add components
				addComponent(contentBox, 0); {
					
					// header
					contentBox.addComponent(headerLabel, 0);
					headerLabel.setForeground(Color.blue);
					contentBox.addComponent(new JLabel(" ", SwingConstants.CENTER), 10);

					// location name
					contentBox.addComponent(nameBox, 0); {
						nameBox.addComponent(nameField, 0);
						nameField.getDocument().addDocumentListener(this);
					}
					
					// table list
					contentBox.addComponent(tableBox, 0); {
						tableBox.addComponent(tableList, 0);
						tableList.setStringArray(RefractionHelper.getInstance().getDatabase().getTableNames());
						tableList.addActionListener(this);
					}
					
					// status label
					contentBox.addComponent(statusLabel, 0);
					statusLabel.setForeground(Color.red);
					
					// initialize item list
					contentBox.addComponent(columnGrid, 0);
					for(int i = 0; i < columnCount; ++i) {
						columnGrid.addComponent(new JLabel(" "), i, 1);
					}
					refreshColumns();
				}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// --------------------------------------------------------------------
	// refreshColumns
	// --------------------------------------------------------------------
	protected void refreshColumns() {
		try {
			String table = tableList.getSelectedString();
			if(table.length() <= 0) return;
			if(RefractionHelper.getInstance().getDatabase().containsTable(table)) {
				String selector = TEXTS[2] + table;
				Table_Abstract t = RefractionHelper.getInstance().getDatabase().getTable(tableList.getSelectedString(),  selector, 1);
				ArrayList<String> columnNames = t.column_listOfNames();
				int itemIndex = 0;
				columnGrid.removeAll();
				
				// too few columns: the names are still listed, marked red
				if(columnNames.size() < 2) {
					statusLabel.setText(TEXTS[5]);
					statusLabel.setForeground(Color.red);
					valid = false;
				}
				else validateInput();
				
				for(String name : columnNames) {
					JLabel label = new JLabel(name);
					columnGrid.addComponent(label, itemIndex++, 1);
					if(columnNames.size() >= 2) label.setForeground(Color.blue);
					else label.setForeground(Color.red);
				}
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// --------------------------------------------------------------------
	// validateInput
	// --------------------------------------------------------------------
	protected void validateInput() {
		try {
			valid = false;
			String name = nameField.getText();
			
			// check for name
			if(name.length() < 1) {
				statusLabel.setText(TEXTS[8]);
				statusLabel.setForeground(Color.red);
				return;
			}
			
			// check for special characters
			if(!Tools_Strings.isAlphaNumeric(name, true, false)) {
				statusLabel.setText(TEXTS[4]);
				statusLabel.setForeground(Color.red);
				return;
			}
			
			// check for letter at beginning
			if(Tools_Strings.startsWithNumber(name)) {
				statusLabel.setText(TEXTS[6]);
				statusLabel.setForeground(Color.red);
				return;
			}
			
			// check for table selection
			String table = tableList.getSelectedString();
			if(table.length() < 1) {
				statusLabel.setText(TEXTS[9]);
				statusLabel.setForeground(Color.red);
				return;
			}
			
			// valid
			statusLabel.setText(TEXTS[7]);
			statusLabel.setForeground(Color.blue);
			valid = true;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ----------------------------------------------------
	// applySettings
	// ----------------------------------------------------
	public void applySettings() {
		try {
			settings.tableName = tableList.getSelectedString();
			settings.entryName = nameField.getText();	
			settings.firstChoice = (choiceCombo.getSelectedIndex() == 0 ? true : false);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ----------------------------------------------------
	// ActionListener implementation
	// ----------------------------------------------------
	public void actionPerformed(ActionEvent ae) {
		try {	
			validateInput();
			if(ae.getSource() == tableList) refreshColumns();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ----------------------------------------------------
	// WizardPage implementation
	// ----------------------------------------------------
	public boolean isPageValid() {return valid;}
	public void onEnter() {}
	public void onLeave() {}
	public GenericObjectListener getListener() {return null;}

	
	public void handleGenericObjectListener(Object source, Object target) {
		try {	
			validateInput();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void insertUpdate(DocumentEvent e) {
		try {	
			validateInput();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void removeUpdate(DocumentEvent e) {
		try {
			validateInput();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void changedUpdate(DocumentEvent e) {
		try {
			validateInput();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void itemStateChanged(ItemEvent itemEvent) {
		try {
			validateInput();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public final static int Spacing = 3;
}
