/*
 * Builds a wizard page that shows the rows of the DelayTimeWizard in a scrollable table backed by
 * a ModelTableModel. Column 1 is edited through a drop-down of every SurveyType constant, and two
 * columns looked up by name get a custom renderer and a checkbox-based editor. Those column names
 * come from the static strings array, which is decoded once when the class loads. The WizardPage
 * and listener methods do nothing, and the page always reports its input as valid.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

@SuppressWarnings("serial")
public class ModelTablePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener {
    /**
     * JList accepts the wizard directly as its list model, so DelayTimeWizard serves as the list
     * model for these rows.
     */
    private JList<DelayLayer> list;
    
    /**
     * The same wizard object feeds both the list and the table model, so both show one shared set
     * of data.
     */
    DelayTimeWizard listModel;
    
    JTable table;

	ModelTableModel tableModel;

	ArrayList<ModelChoicePanel> records;
    
    public ModelTablePage(DelayTimeWizard wizard) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try {
			records = new ArrayList<>();
			listModel = wizard;
			list = new JList<>(listModel);
			tableModel = new ModelTableModel(listModel);
			
			table = new JTable(tableModel);
			
            // This is the column at view index 1, fetched from the column model. The combo box
            // lists the SurveyType constants in declaration order.
            TableColumn col = table.getColumnModel().getColumn(1);
            JComboBox<SurveyType> type = new JComboBox<>();
            SurveyType[] types = SurveyType.values();
            for (int a = 0; a < types.length; a++) {
                type.addItem(types[a]);
            }
            // DefaultCellEditor built on a combo box ends the edit as soon as a value is picked.
            col.setCellEditor(new DefaultCellEditor(type));
			
            // getColumn matches on the column identifier and throws IllegalArgumentException when
            // no column matches. The catch below then takes over, so the scroll pane is never
            // added.
            table.getColumn(strings[0]).setCellRenderer(new ModelTableCellRenderer()); 
            table.getColumn(strings[1]).setCellEditor(new ModelCellEditor(new JCheckBox()));
            
			// A JTable shows its header row only when it sits inside a JScrollPane.
			JScrollPane scrollPane = new JScrollPane(table);
	
			addComponent(scrollPane, 10);        
        } catch (Exception e) {
            // Errors are reported and not rethrown, so the page can still be built but may lack
            // its table.
            ExceptionMonitor.add(e);
        }
	}

	/*************************************************************
	 * METHODS FROM THE WIZARDPAGE INTERFACE.  
	 *************************************************************/
	
	@Override
	public GenericObjectListener getListener() {
		return null;
	}
	
	@Override
	public void refresh() {
	}
	
	@Override
	public void onActivate() {
		
	}
	
	@Override
	public void onDeactivate() {
		
	}
	
	@Override
	public boolean isInputValid() {
		// No checks are made, so this page never holds the wizard back.
		return true;
	}
	
	/*************************************************************
	 * METHODS FROM THE ACTIONLISTENER INTERFACE.  
	 *************************************************************/
	
	@Override
	public void actionPerformed(ActionEvent ev) {
	}
	
	/*************************************************************
	 * METHODS FROM THE ITEMLISTENER INTERFACE.  
	 *************************************************************/
	
	//called when a radio button/checkbox selection changes
	@Override
	public void itemStateChanged(ItemEvent ev) {
	}
	@Override
	public void insertUpdate(DocumentEvent ev) {
	}
	@Override
	public void removeUpdate(DocumentEvent ev) {
	}
	@Override
	public void changedUpdate(DocumentEvent ev) {
	}


	
    /**
     * Filled by the static initializer when the class is initialised, so it is ready before the
     * constructor reads it.
     */
    private static final String strings[];
    
	// Decodes the column names; each chunk's length is stored before it.
	private static String[] loadStrings() {
        String result[] = new String[2];
        int b = 0;
        String encoded = "";
        int max = "".length();
        char length = '\t';
        int a = -1;
        // An empty source returns early, with each slot set to an empty string.
        if (encoded.isEmpty()) { java.util.Arrays.fill(result, ""); return result; } else
        while (true) {
            // Starting at -1 makes the first chunk begin at offset 0 with the initial length of 9.
            // Each later chunk begins one character after its stored length.
            a++;
            char[] en = encoded.substring(a, a + length).toCharArray();
            for (int c = 0; c < en.length; c++) {
                int mask;
                // The mask cycles through seven values by position inside the chunk, restarting
                // for each chunk.
                switch (c % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 90;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                // For example, at position 0 each character is XORed with 30 ^ 32 = 62. Applying
                // the same XOR twice gives back the input.
                en[c] = (char) (en[c] ^ (30 ^ mask));
            }
            result[b++] = (new String(en)).intern();
            // The stored lengths must end exactly at max, and there can be no more than two
            // chunks, or result overflows.
            if ((a += length) < max) {
                length = encoded.charAt(a);
                continue;
            }
            return result;
        }
    }

    static {
        strings = loadStrings();
    }
}
