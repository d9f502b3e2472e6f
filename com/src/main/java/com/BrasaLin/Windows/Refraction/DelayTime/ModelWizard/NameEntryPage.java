/*
 * Shows a page for entering a name and checks the name on every edit, on refresh, and whenever the
 * wizard asks if the input is valid. Each check writes a message and a colour to statusLabel. A
 * name fails if it is shorter than three characters or is rejected by
 * Tools_Strings.isAlphaNumeric. All the page texts come from the strings array, which is decoded
 * from two encoded blocks when the class loads. Exceptions are reported to ExceptionMonitor and
 * are not rethrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class NameEntryPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener {
    /**
     * The constructor replaces this field, so this first instance is kept only if
     * createSubTextField throws.
     */
    protected JTextField nameField = new JTextField(strings[5]);
    /**
     * validateInput sets its text and colour: red for a failure, blue for a success.
     */
    protected JLabel statusLabel = new JLabel("");
    protected Color statusColor = new Color(150, 150, 0);
	
    public NameEntryPage() {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try {
			nameField = createSubTextField(strings[0], strings[1], null);
			// The listener is added after the field is replaced, so edits to the field actually on
			// the page trigger validation.
			nameField.getDocument().addDocumentListener(this);
	
			addStretch(10);

			// An early check makes the label match the starting text before the user types
			// anything.
			validateInput();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
	}

	/*************************************************************
	 * METHODS FROM THE WIZARDPAGE INTERFACE.  
	 *************************************************************/
	
	@Override
	public void refresh() {
		try {
			// Refreshing checks the current name again and ignores the result.
			validateInput();
		} catch (Exception e) {
            ExceptionMonitor.add(e);
		}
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
	public GenericObjectListener getListener() {
		// No listener is supplied to the wizard.
		return null;
	}
	
	@Override
	public boolean isInputValid() {
		// The wizard's check and the label shown to the user come from the same code, so they
		// always agree.
		return validateInput();
		
	}
	
	@Override
	public void onActivate() {
		
	}
	
	@Override
	public void onDeactivate() {
		
	}
	
	/*************************************************************
	 * METHODS FROM THE DOCUMENTLISTENER INTERFACE.  
	 * Called when the name changes.
	 *************************************************************/
	
	public boolean validateInput() {
		try {
			String name = nameField.getText();
			
			statusLabel.setText("");
			// Length is checked first. "ab" (2 characters) fails here, while "abc" moves on to the
			// character check.
			if (name.length() < 3)   {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[4]);
				return false; 
			}
            if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[3]);
                return false;
			}

			statusLabel.setForeground(Color.blue);
			// String.format is given no arguments, so a "%%" prints as one percent sign. A
			// specifier that needs an argument throws and falls to the catch, which returns false.
			statusLabel.setText(String.format(strings[2]));
			return true;
		} catch (Exception e) {
            ExceptionMonitor.add(e);
			// Any failure during validation counts as invalid input.
			return false;
		}
	}
    
	@Override
	public void insertUpdate(DocumentEvent ev) {
		try {
   			// Typing and deleting both trigger a full check of the whole field.
   			validateInput();
		} catch (Exception e) {
            ExceptionMonitor.add(e);
		}
	}
	@Override
	public void removeUpdate(DocumentEvent ev) {
		try {
			validateInput();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void changedUpdate(DocumentEvent ev) {
		try {
			// This fires for attribute changes and is handled the same way as text edits.
			validateInput();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	
    /**
     * Six entries, filled in order across both encoded blocks.
     */
    private static final String strings[];
    
	// Decodes the page texts from two encoded blocks; each chunk's length is stored before it.
	private static String[] loadStrings() {
        String result[] = new String[6];
        int b = 0;
        String encoded = "";
        int max = "".length();
        char length = '\u0012';
        // The XOR key is 76 for the first block and 90 for the second.
        int key = 76;
        boolean secondBlock = false;
        int a = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(result, ""); return result; } else
        while (true) {
            a++;
            // The first chunk of a block starts at offset 0 with the length given by the initial
            // value. Each later chunk begins one character after its stored length.
            char[] en = encoded.substring(a, a + length).toCharArray();
            for (int c = 0; c < en.length; c++) {
                int mask;
                switch (c % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                // For example, at position 0 of the first block the XOR value is 76 ^ 51 = 127.
                en[c] = (char) (en[c] ^ (key ^ mask));
            }
            // b is not reset between blocks, so the second block fills the slots after the first.
            result[b++] = (new String(en)).intern();
            if ((a += length) < max) {
                length = encoded.charAt(a);
                continue;
            }
            // Only the end of the second block returns, and by then both blocks have been decoded.
            if (secondBlock) {
                return result;
            }
            // Setting a to -1 makes the second block's first chunk start at offset 0 with a length
            // of 36, decoded with key 90.
            encoded = "";
            max = "".length();
            length = '$';
            key = 90;
            a = -1;
            secondBlock = true;
        }
    }

    static {
        // Runs once, when the class is initialised.
        strings = loadStrings();
    }
}
