/*
 * Wizard page that takes a model name, checks it as the user types, and stores it in the shared
 * ModelSettings only when it is accepted. validateName is the single check. Document edits, clicks
 * on the overwrite box, refresh and isPageValid all rerun it, so the label, the checkbox
 * visibility and settings.modelName follow the text live. A name that matches an existing file is
 * accepted only while the overwrite box is ticked. applySettings sets only the model kind, since
 * the name is already stored.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelNameWidget 
	extends LinearLayoutWidget 
	implements 
		ItemListener,
		ActionListener,
		WizardPage,
		DocumentListener	
{
protected ModelSettings settings;
	
protected JTextField nameField;
protected JLabel messageLabel;
protected JCheckBox overwriteBox;	
/**
 * Colour for an accepted overwrite, distinct from blue for a new name and red for a rejection.
 */
protected Color okColor;

public ModelNameWidget(ModelSettings settings)
	{
	super(Direction.Vertical, 3, null);
	nameField = new JTextField(messages[4]);
	messageLabel = new JLabel("");
	overwriteBox = new JCheckBox(messages[8]);
	okColor = new Color(150, 150, 0);

	try	{
		this.settings = settings;
		
		// Replaces the field built above. The document listener is attached to this replacement,
		// so typing in it drives validation.
		nameField = createSubTextField(
			messages[7],
			messages[9],
			null);
		nameField.getDocument().addDocumentListener(this);

		// message label:
		addComponent(messageLabel, 0);

		// checkbox:
		addComponent(overwriteBox, 0);
		// Starts unticked, so an existing model name is rejected until the user confirms the
		// overwrite.
		overwriteBox.setSelected(false);
		overwriteBox.addActionListener(this);

		addStretch(10);
		// called, so the "ok to continue" is set:
		validateName();
		}
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	}
	
@Override
public void refresh()	
	{
	try	{
		validateName();
		}
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	}

@Override
public void actionPerformed(final ActionEvent e)
	{
	try	{
		if (e.getSource() == overwriteBox)
			validateName();
		}
	catch(Exception ee)
		{
		ExceptionMonitor.add(ee);
		}
	}

@Override
public void itemStateChanged(ItemEvent e)
	{
	}

@Override
public GenericObjectListener getObjectListener()
	{
	return null;
	}

@Override
public boolean isPageValid()
	{
	// Validity is recomputed on each call instead of cached, so the wizard sees the current text.
	return validateName();		
	}

@Override
public void applySettings()
	{
	try	{
		// Only the kind is set here; modelName was already stored by validateName when the name
		// passed.
		settings.kind = DelayTimeSettings2.DelayTimeKind.Normal;
		}
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	}

@Override
public void onShow()
	{
	}

public boolean validateName()
	{
	try	{
		// Cleared first, so every rejecting path leaves the name empty; only the two accepting
		// branches set it.
		settings.modelName="";
		
		String modelName = nameField.getText();

		messageLabel.setText("");

		// For example, "ab" (length 2) is rejected here, while "abc" moves on to the next check.
		if (modelName.length() < 3)
			{
			messageLabel.setForeground(Color.red);
			messageLabel.setText(messages[0]);
			return false;
			}

		// Second rejection test, using Tools_Strings with the flags shown.
		if(!Tools_Strings.isAlphaNumeric(modelName, true, false))
			{
			messageLabel.setForeground(Color.red);
			messageLabel.setText(messages[6]);
			return false;
			}
		
		// The prefix is added before the existence check, so the file lookup, the stored name and
		// the label text all use the prefixed form.
		modelName = messages[3] + modelName;					
				
		boolean modelFileExists = FileUtils.fileExists(modelName, true, true);
		// The overwrite box is shown only when a file with this name already exists.
		overwriteBox.setVisible(modelFileExists);

		if (!modelFileExists)
			{
			settings.modelName = modelName;
			messageLabel.setForeground(Color.blue);
			messageLabel.setText(String.format(messages[2], modelName));
			return true;
			}

		// An existing file passes only when the user has ticked overwrite.
		if (overwriteBox.isSelected())
			{
			settings.modelName = modelName;

			messageLabel.setForeground(okColor);
			messageLabel.setText(String.format(messages[5], modelName));
			return true;
			}		

		messageLabel.setForeground(Color.red);
		messageLabel.setText(String.format(messages[1], modelName));
		return false;	
		}
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	// An exception is reported and the name is treated as invalid.
	return false;	
	}

@Override
public void insertUpdate(DocumentEvent e)
	{
	try	{
		// Each insertion triggers a full revalidation, keeping the label and settings in step with
		// the text.
		validateName();
		}
	catch(Exception ee)
		{
		ExceptionMonitor.add(ee);			
		}
	}

@Override
public void removeUpdate(DocumentEvent e)
	{
	try	{
		validateName();
		}
	catch(Exception ee)
		{
		ExceptionMonitor.add(ee);			
		}
	}

@Override
public void changedUpdate(DocumentEvent e)
	{
	try	{
		validateName();
		}
	catch(Exception ee)
		{
		ExceptionMonitor.add(ee);			
		}
	}

private static final String[] messages;

// Decodes the message table.
static
	{
	// Builds the ten-entry message table once at class load, filling slots in order by count.
	String[] decoded = new String[10];
	int count = 0;
	String data = "";
	int dataLength = ""
			.length();
	char chunkLength = '$';
	int position = -1;
	if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); messages = decoded; } else
	outer:
	while (true)
		{
		// First pass: each character is XORed with key ^ mask, with mask cycling through seven
		// values by index % 7.
		int key = 118;
		position++;
		String chunk = data.substring(position, position + chunkLength);
		int stage = -1;
		while (true)
			{
			char[] chars = chunk.toCharArray();
			for (int index = 0; index < chars.length; index++)
				{
				int mask;
				switch (index % 7)
					{
					case 0:
						mask = 10;
						break;
					case 1:
						mask = 26;
						break;
					case 2:
						mask = 69;
						break;
					case 3:
						mask = 63;
						break;
					case 4:
						mask = 90;
						break;
					case 5:
						mask = 9;
						break;
					default:
						mask = 51;
						break;
					}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
			String text = new String(chars).intern();
			switch (stage)
				{
				case 0:
					decoded[count++] = text;
					if ((position += chunkLength) < dataLength)
						{
						// The character after each chunk gives the next chunk's length.
						chunkLength = data.charAt(position);
						break;
						}
					messages = decoded;
					break outer;
				default:
					decoded[count++] = text;
					if ((position += chunkLength) < dataLength)
						{
						chunkLength = data.charAt(position);
						continue outer;
						}
					data = "";
					dataLength = ""
							.length();
					chunkLength = '!';
					position = -1;
					break;
				}
			// Second pass with a new key; reaching the end of its data assigns the table and ends
			// both loops.
			key = 49;
			position++;
			chunk = data.substring(position, position + chunkLength);
			stage = 0;
			}
		}
	}
}
