package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ColumnPickerDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
//Class Variables
	
	//Layouts and Subordinates
	protected GridLayoutWidget gridLayout;
	
	//Subordinate Components
	protected ComboStringListWrapper sourceCombo;
	protected JCheckBox includeCheckBox;
    protected JButton addRowButton;
    protected JButton removeRowButton;
    protected JLabel spacerLabel;
    protected JButton okButton;
    protected JButton cancelButton;
    protected JLabel headerLabel;
	
	//Results
    public boolean confirmed;
    public boolean checkboxChecked;
    public ArrayList<FilterRow>rows;
    
    //Encoded UI texts, decoded once when the class is loaded
    private static final String[] STRINGS;
    
    static {
    	String[] table = new String[24];
    	int count = 0;
    	count = decodeStrings(table, count, "", '"', 60);
    	count = decodeStrings(table, count, "", '\u0019', 34);
    	STRINGS = table;
    }
    
    //Splits a blob into length-prefixed chunks (the first length is given) and decodes each one into the table
    private static int decodeStrings(String[] table, int count, String blob, int firstLength, int key) {
    	int length = blob.length();
    	int chunkLength = firstLength;
    	int index = -1;
    	if (blob.isEmpty()) { java.util.Arrays.fill(table, ""); return count; } else
    	while (true) {
    		index++;
    		table[count++] = decodeChunk(blob.substring(index, index + chunkLength), key);
    		index += chunkLength;
    		if (index >= length) {
    			return count;
    		}
    		chunkLength = blob.charAt(index);
    	}
    }
    
    private static String decodeChunk(String chunk, int key) {
    	char[] chars = chunk.toCharArray();
    	for (int i = 0; i < chars.length; i++) {
    		int mask;
    		switch (i % 7) {
    			case 0:
    				mask = 115;
    				break;
    			case 1:
    				mask = 47;
    				break;
    			case 2:
    				mask = 97;
    				break;
    			case 3:
    				mask = 42;
    				break;
    			case 4:
    				mask = 97;
    				break;
    			case 5:
    				mask = 51;
    				break;
    			default:
    				mask = 12;
    				break;
    		}
    		chars[i] = (char) (chars[i] ^ (key ^ mask));
    	}
    	return new String(chars).intern();
    }
    
    public class FilterRow {
    	public JLabel label;
    	public ComboStringListWrapper leftCombo;
    	public ComboStringListWrapper middleCombo;
    	public ComboStringListWrapper rightCombo;
    	public boolean pending;
    	
    	public FilterRow() {
    		this.label = new JLabel();
    		this.leftCombo = new ComboStringListWrapper();
    		this.middleCombo = new ComboStringListWrapper();
    		this.rightCombo = new ComboStringListWrapper();
    		this.pending = false;
    	}
    }
    
	
//Constructor
	public ColumnPickerDialog() {
		super();
		this.sourceCombo = new ComboStringListWrapper();
		this.includeCheckBox = new JCheckBox(STRINGS[22]);
		this.addRowButton = new JButton(STRINGS[18]);
		this.removeRowButton = new JButton("");
		this.spacerLabel = new JLabel(" ");
		this.okButton = new JButton(STRINGS[9]);
		this.cancelButton = new JButton(STRINGS[6]);
		this.headerLabel = new JLabel(" ");
		this.confirmed = false;
		this.checkboxChecked = false;
		this.rows = new ArrayList<FilterRow> ();
		
		try {
			this.setTitle(STRINGS[11]);
		    this.getContentPane().setLayout(new BorderLayout());
		    LinearLayoutWidget linearLayout = LinearLayoutWidget.vert(3, null);
		    this.getContentPane().add(linearLayout, STRINGS[21]);
		    
		    linearLayout.createHorizontal(3, STRINGS[2], 0);
		    GridLayoutWidget headerLayout = linearLayout.createGridLayoutWidget(3, 0);
		    headerLayout.addSimple(0, new JLabel(STRINGS[0]), this.sourceCombo);
		    GridLayoutWidget grid = linearLayout.createGridLayoutWidget(3, 0);
		    

		    /***** UI Widgets Added *****/
            //includeCheckBox - unselecting this disables the right column of comboboxes
            includeCheckBox.setSelected(false);
            includeCheckBox.addActionListener(this);
            //addRowButton
            addRowButton.addActionListener(this);
            grid.addSimple(0, headerLabel, new JLabel(" "), new JLabel(" "), new JLabel(" "), addRowButton);
            
			
			//== BEGIN RETRIEVE COLUMN NAMES, ADD TO List<String> ==		
		    //configure columns list for comboboxes (all columns except the excluded names)
            ArrayList<String> columns = new ArrayList<String> ();
            //checks for excluded column names
            boolean isIgnorableName = false;
            String firstColumnName = RefractionHelper.getInstance().getModel().getTable().name() + STRINGS[15];
            for(String name: RefractionHelper.getInstance().getModel().getTable().column_listOfNames()) {
            	//excluded columns need to be skipped
            	isIgnorableName = false;
        		if(name.equalsIgnoreCase(firstColumnName)) {
        			isIgnorableName = true;
        		}
        		if(name.equalsIgnoreCase(STRINGS[7])) {
        			isIgnorableName = true;
        		}
        		if(name.equalsIgnoreCase(STRINGS[14])) {
        			isIgnorableName = true;
        		}
        		if(name.equalsIgnoreCase(STRINGS[3])) {
        			isIgnorableName = true;
        		}
        		//add if not ignorable
        		if(isIgnorableName == false) {
        			columns.add(name);
        		}
            }
            Collections.sort(columns);
            columns.add(0, " ");
            
            //setup the grid
            this.gridLayout = linearLayout.createGridLayoutWidget(0, 10);
            
            // Add column header labels
            JLabel headerRowLabel = new JLabel(STRINGS[13]);
    		JLabel headerRow1Label = new JLabel(STRINGS[19]);
    		JLabel headerRow2Label = new JLabel(STRINGS[23]);
    		JLabel headerRow3Label = new JLabel(STRINGS[5]);
    		this.gridLayout.addComponent(headerRowLabel, 0, 0, 1.0, 10.0);
    		this.gridLayout.addComponent(headerRow1Label, 0, 1, 1.0, 6.0);
    		this.gridLayout.addComponent(headerRow2Label, 0, 2, 1.0, 6.0);
    		this.gridLayout.addComponent(headerRow3Label, 0, 3, 1.0, 6.0);
            
    		// BEGIN Add Row Label, Comboboxes
    		// create one column set of comboboxes
    		FilterRow row = new FilterRow();
    		row.label.setText("");
    		row.leftCombo.setStringArray(columns);
    		row.middleCombo.setStringArray(columns);
    		row.rightCombo.setStringArray(columns);
    		
            //Place the label and comboboxes in the current row at index 1
    		this.gridLayout.addComponent(row.label, 1, 0, 0.0, 10.0);
    		this.gridLayout.addComponent(row.leftCombo, 1, 1, 0.0, 6.0);
    		this.gridLayout.addComponent(row.middleCombo, 1, 2, 0.0, 6.0);
    		this.gridLayout.addComponent(row.rightCombo, 1, 3, 0.0, 6.0);
    		this.rows.add(row);
            
    		//notify this dialog when a combobox changes
    		row.leftCombo.listener().addListener(this);
    		row.middleCombo.listener().addListener(this);
    		row.rightCombo.listener().addListener(this);
    		
            //sync with the include checkbox
            row.rightCombo.setEnabled(includeCheckBox.isSelected());
    		
            // Add OK Cancel Buttons
            this.spacerLabel = new JLabel(" ");
            this.okButton = new JButton(STRINGS[9]);
            this.cancelButton = new JButton(STRINGS[6]);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            
            gridLayout.addComponent(new JLabel(" "), 2, 1, 0.0, 6.0);
            this.gridLayout.addComponent(this.okButton, 3, 1, 0.0, 6.0);
            this.gridLayout.addComponent(this.cancelButton, 3, 3, 0.0, 6.0);
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
//Display Method
	public void display() {
		try {
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			//hide the dialog on close
	        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE );
	
	        //Pack and Position *before* becoming visible.
	        this.pack();
	        this.setLocationRelativeTo(null);
	
	        this.setVisible(true);
	        this.requestFocus();  
		} catch(Exception err) {
			ExceptionMonitor.add(err);
		}
	}
//Worker Methods
	  protected void collectColumnNames() {
			try {
	          //get list of column names, EXCLUDING the skipped names
	          ArrayList<String> columns = new ArrayList<String> ();
	          //add empty selection to start of list
	          columns.add(" ");	
	          String firstColumnName = RefractionHelper.getInstance().getModel().getTable().name() + STRINGS[12];
	          for(String name: RefractionHelper.getInstance().getModel().getTable().column_listOfNames()) {
	          	if(name.equalsIgnoreCase(firstColumnName)) {
	          		continue;
	          	}
	          	if(name.equalsIgnoreCase(STRINGS[4])) {
	          		continue;
	          	}
	          	if(name.equalsIgnoreCase(STRINGS[10])) {
	          		continue;
	          	}
	          	if(name.equalsIgnoreCase(STRINGS[16])) {
	          		continue;
	          	}
	          	//add the name
	          	columns.add(name);
	          }
			}catch(Exception err) {
				ExceptionMonitor.add(err);
			}
		}
		
	  public void addRow(int rowIndex) {
	      //Add one 3 column set of comboboxes
	      try {
	  			//Add a new three column set of combo boxes below the previous one
	  			
	  			//create a new column label and comboboxes widgets
            //get list of column names, EXCLUDING the skipped names
            ArrayList<String> columns = new ArrayList<String> ();
            //checks for excluded column names
            boolean isIgnorableName = false;
            String firstColumnName = RefractionHelper.getInstance().getModel().getTable().name() + STRINGS[15];
            for(String name: RefractionHelper.getInstance().getModel().getTable().column_listOfNames()) {
            	//excluded columns need to be skipped
            	isIgnorableName = false;
        		if(name.equalsIgnoreCase(firstColumnName)) {
        			isIgnorableName = true;
        		}
        		if(name.equalsIgnoreCase(STRINGS[7])) {
        			isIgnorableName = true;
        		}
        		if(name.equalsIgnoreCase(STRINGS[14])) {
        			isIgnorableName = true;
        		}
        		if(name.equalsIgnoreCase(STRINGS[3])) {
        			isIgnorableName = true;
        		}
        		//add if not ignorable
        		if(isIgnorableName == false) {
        			columns.add(name);
        		}
            }
            Collections.sort(columns);
            columns.add(0, " ");
  			
			//Create the new FilterRow and configure
			FilterRow row = new FilterRow();
			row.label.setText(Integer.toString(rowIndex));
			row.leftCombo.setStringArray(columns);
			row.middleCombo.setStringArray(columns);
			row.rightCombo.setStringArray(columns);
			
		    //Add the new FilterRow
            //ensure all widgets are cleared...
            this.gridLayout.remove(this.okButton);
            this.gridLayout.remove(this.cancelButton);
            this.gridLayout.remove(this.spacerLabel);
            this.gridLayout.remove(this.removeRowButton);
            
			//Now add the new row with a fresh remove button
            this.removeRowButton = new JButton("");
            this.removeRowButton.addActionListener(this);
			//add both the row and the label
			this.gridLayout.addComponent(row.label, rowIndex, 0, 0.0, 10.0);
			this.gridLayout.addComponent(row.leftCombo, rowIndex, 1, 0.0, 6.0);
			this.gridLayout.addComponent(row.middleCombo, rowIndex, 2, 0.0, 6.0);
			this.gridLayout.addComponent(row.rightCombo, rowIndex, 3, 0.0, 6.0);
			this.gridLayout.addComponent(this.removeRowButton, rowIndex, 4, 0.0, 6.0);
			this.rows.add(row);
			
			//wire up the combo boxes
			row.leftCombo.listener().addListener(this);
			row.middleCombo.listener().addListener(this);
			row.rightCombo.listener().addListener(this);
			//sync with the include checkbox
			row.rightCombo.setEnabled(this.includeCheckBox.isSelected());
			
            //now add the okButton and cancelButton with a spacer above
			//create new instances so they can be added after removal
            this.spacerLabel = new JLabel(" ");
            this.okButton = new JButton(STRINGS[9]);
            this.cancelButton = new JButton(STRINGS[6]);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            //add the spacer and buttons
            this.gridLayout.addComponent(this.spacerLabel, rowIndex + 1, 1, 0.0, 6.0);
            this.gridLayout.addComponent(this.okButton, rowIndex + 2, 1, 0.0, 6.0);
            this.gridLayout.addComponent(this.cancelButton, rowIndex + 2, 3, 0.0, 6.0);
			//update
            this.pack();
	      } catch(Exception err) {
	          ExceptionMonitor.add(err);
	      }
	  }
		
	protected void removeLastRow() {
		//this method removes the last label and column of controls from the dialog
	    
	    try {
	        //ensure all widgets are deleted...
	        this.gridLayout.remove(this.okButton);
	        this.gridLayout.remove(this.cancelButton);
	        this.gridLayout.remove(this.spacerLabel);
	        this.gridLayout.remove(this.removeRowButton);
	        //create a new instance of the remove button
	        this.removeRowButton = new JButton("");
	        this.removeRowButton.addActionListener(this);
	        
	        //grab the current last 'row' of widgets
	        int currentIndex = this.rows.size();
	        FilterRow row2Remove = this.rows.get(currentIndex-1);
	        //The row is being removed
	        try {
	            //remove label and comboboxes of this row from the layout
	            this.gridLayout.remove(row2Remove.label);
	            this.gridLayout.remove(row2Remove.leftCombo);
	            this.gridLayout.remove(row2Remove.middleCombo);
	            this.gridLayout.remove(row2Remove.rightCombo);
	            //now remove the row object from the internal array
	            this.rows.remove(currentIndex-1);
	            //show the remove button on the now last row
	            if(this.rows.size() > 1) {
	              this.gridLayout.addComponent(this.removeRowButton, currentIndex - 1, 4, 0.0, 6.0);
	            }
	        }catch(Exception e) {
	          throw e;
	        }
	        
	        //now add the okButton and cancelButton with a spacer above
	        //create new instances so they can be added after removal
	        this.spacerLabel = new JLabel(" ");
	        this.okButton = new JButton(STRINGS[1]);
	        this.cancelButton = new JButton(STRINGS[17]);
	        this.okButton.addActionListener(this);
	        this.cancelButton.addActionListener(this);
	        //add the spacer and buttons
	        this.gridLayout.addComponent(this.spacerLabel, currentIndex, 1, 0.0, 6.0);
	        this.gridLayout.addComponent(this.okButton, currentIndex + 1, 1, 0.0, 6.0);
	        this.gridLayout.addComponent(this.cancelButton, currentIndex + 1, 3, 0.0, 6.0);
	        //update
	        this.pack();
	    } catch(Exception err) {
	      ExceptionMonitor.add(err);
	    }
	  }
	  
	//action listener to catch button press
	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			//Handle Checkbox
			if(evt.getSource() == this.includeCheckBox) {
	  			//enable or disable the right column of comboboxes
				for(FilterRow row: this.rows) {
					row.rightCombo.setEnabled(this.includeCheckBox.isSelected());
				}
	        return;
			}
		    //Add Row
		    if(evt.getSource() == this.addRowButton) {
	  			// Limit the number of rows
	  			if(this.rows.size() >= 20) {
	  				return;
	  			}
	  			//Add a new three column set of combo boxes below the previous one
	  			addRow(this.rows.size() + 1);
		        return;
		    }
		    // Remove Row
		    if(evt.getSource() == this.removeRowButton) {
	            removeLastRow();
	            return;
		    }
		    //Ok Close
			if(evt.getSource() == this.okButton) {
				//validate choices first
  			for(FilterRow row : this.rows) {
  				//make sure combobox selection is NOT EMPTY
  				if(row.leftCombo.getSelectedIndex() == 0) {
  					showWarning();
  					return;
  				}
  				if(row.middleCombo.getSelectedIndex() == 0) {
  					showWarning();
  					return;
  				}
  				//When the checkbox is selected, the right column must not be blank either
  				if(this.includeCheckBox.isSelected() && row.rightCombo.getSelectedIndex() == 0) {
  					showWarning();
  					return;
  				}
  			}
  			// Validation passed, record the checkbox state
  			this.checkboxChecked = this.includeCheckBox.isSelected();
	        this.confirmed = true;
	        this.dispose();
			}
			//Cancel Close
		    if(evt.getSource() == this.cancelButton) {
		        this.confirmed = false;
		        this.dispose();
		    }
		} catch(Exception err) {
			ExceptionMonitor.add(err);
		}

	}
	
	protected void showWarning() {
		JOptionPane.showMessageDialog(null, STRINGS[20], STRINGS[8], JOptionPane.ERROR_MESSAGE);
	}
	
	@Override
	public void handleGenericObjectListener(Object uuid, Object source) {
	}
	
}
