/*
 * Wizard page that lets the user pick one of three delay-time modes and writes the choice into a
 * shared ModelSettings object. Three radio buttons form one exclusive group. actionPerformed
 * stores the selected mode immediately and shows the tie row only while the third option is
 * selected. onShow refills the tie combo with sorted model names each time the page appears.
 * applySettings writes the mode again and copies the combo's current selection into tieTarget.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DelayModeWidget 
	extends LinearLayoutWidget 
	implements 
		ItemListener,
		ActionListener,
		WizardPage,
		DocumentListener
{
/**
 * Shared with the other wizard pages; this page writes only mode and tieTarget into it.
 */
protected ModelSettings settings;

protected JRadioButton noneButton;
protected JRadioButton zeroMeanButton;
protected JRadioButton tieButton;
	
protected ButtonGroup buttonGroup;

/**
 * Row holding the label and the model combo used when the mode ties to another model.
 */
protected LinearLayoutWidget tiePanel;

protected ComboStringListWrapper tieCombo;
	
public DelayModeWidget(ModelSettings settings)
	{
	super(Direction.Vertical, 3, null);
	noneButton = new JRadioButton(messages[4]);
	zeroMeanButton = new JRadioButton(messages[3]);
	tieButton = new JRadioButton(messages[2]);
	buttonGroup = new ButtonGroup();

	try	{
		this.settings = settings;

		addComponent(noneButton, 0);
		addComponent(zeroMeanButton, 0);
		addComponent(tieButton, 0);

		// Grouping makes the three buttons mutually exclusive, so after the default selection
		// below exactly one of them is selected.
		buttonGroup.add(noneButton);
		buttonGroup.add(zeroMeanButton);
		buttonGroup.add(tieButton);
		
		noneButton.setSelected(true);
		// Set here so the settings match the preselected button even if the user never clicks one.
		settings.mode = DelayTimeSettings2.DelayTimeMode.None;
		noneButton.addActionListener(this);
		zeroMeanButton.addActionListener(this);
		tieButton.addActionListener(this);

		tieCombo = new ComboStringListWrapper();
		tiePanel = createHorizontal(3, null, 0);
		tiePanel.addComponent(new JLabel(messages[1]), 0);
		tiePanel.addComponent(tieCombo, 10);
		// Starts hidden because the default mode is None; actionPerformed toggles it.
		tiePanel.setVisible(false);
		
		addStretch(10);
		}
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	}
		
protected void loadModelNames()
	{
	try	{
		RefractionHelper.reset();
		// The list is fetched again on every call, so models saved since the page was last shown
		// are included.
		ArrayList<String> names = FileUtils.listModelNames(messages[0]);
		// Natural String order is case-sensitive, so "Beta" sorts before "alpha".
		Collections.sort(names);
		tieCombo.setStringArray(names);
		}
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	}
	
	
@Override
public void refresh()	
	{
	}

@Override
public void actionPerformed(final ActionEvent e)
	{
	try	{
		// The handler reads all three buttons rather than the event source; since the group keeps
		// one selection, only one assignment takes effect.
		if (noneButton.isSelected())
			settings.mode = DelayTimeSettings2.DelayTimeMode.None;
		if (zeroMeanButton.isSelected())
			settings.mode = DelayTimeSettings2.DelayTimeMode.ZeroMean;
		if (tieButton.isSelected())
			settings.mode = DelayTimeSettings2.DelayTimeMode.TieToAnother;
		// Visibility follows the tie button on every click, so switching away hides the row again.
		tiePanel.setVisible(tieButton.isSelected());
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
	// Always valid, because some mode is selected from construction onward.
	return true;
	}

@Override
public void applySettings()
	{
	try	{
		if (noneButton.isSelected())
			settings.mode = DelayTimeSettings2.DelayTimeMode.None;
		if (zeroMeanButton.isSelected())
			settings.mode = DelayTimeSettings2.DelayTimeMode.ZeroMean;
		if (tieButton.isSelected())
			settings.mode = DelayTimeSettings2.DelayTimeMode.TieToAnother;
		// Copied whatever the mode is, so tieTarget holds the combo's selection even when None or
		// ZeroMean is chosen.
		settings.tieTarget = tieCombo.getSelectedString();
		}
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	}

@Override
public void onShow()
	{
	try	{
		// Runs on every showing rather than once in the constructor, keeping the combo current.
		loadModelNames();
		}
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	}

@Override
public void insertUpdate(DocumentEvent e)
	{
	}

@Override
public void removeUpdate(DocumentEvent e)
	{
	}

@Override
public void changedUpdate(DocumentEvent e)
	{
	}

private static final String[] messages;

// Decodes the message table.
static
	{
	// Builds the message table once, when the class loads; five slots are filled in order by
	// count.
	String[] decoded = new String[5];
	int count = 0;
	String data = "";
	int dataLength = ""
			.length();
	char chunkLength = '\b';
	int position = -1;
	if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); messages = decoded; } else
	outer:
	while (true)
		{
		// First pass: each character is XORed with key ^ mask, where mask cycles through seven
		// values by index % 7.
		int key = 18;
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
						mask = 80;
						break;
					case 1:
						mask = 88;
						break;
					case 2:
						mask = 120;
						break;
					case 3:
						mask = 52;
						break;
					case 4:
						mask = 125;
						break;
					case 5:
						mask = 35;
						break;
					default:
						mask = 47;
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
						// The character right after a chunk gives the length of the next chunk.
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
					chunkLength = '%';
					position = -1;
					break;
				}
			// Second pass with a different key; stage 0 means that when its data runs out the
			// table is assigned and both loops end.
			key = 40;
			position++;
			chunk = data.substring(position, position + chunkLength);
			stage = 0;
			}
		}
	}
}
