/*
 * Builds a Swing wizard page on which the user picks one of three delay-time modes for a shared
 * DelayTimeSettings2 object: none, zero mean, or tie to another. Each radio-button click writes
 * the chosen mode into the settings at once and shows the tie options only while the tie button is
 * selected. reload fills the tie-target combo list from FileUtils.listNames. apply writes both the
 * mode and the selected tie target back into the settings.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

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

public class DelayTimeWizardPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener
{
	/**
	 * This object belongs to the caller and is edited in place. The constructor, actionPerformed
	 * and apply all write its fields directly.
	 */
	protected DelayTimeSettings2 settings;
	
	protected JRadioButton noneButton;
	protected JRadioButton zeroMeanButton;
	protected JRadioButton tieButton;
	/**
	 * The group makes the three buttons mutually exclusive. So at most one of the independent
	 * isSelected checks in actionPerformed and apply matches, and the order of those checks does
	 * not matter.
	 */
	protected ButtonGroup buttonGroup;
	
	protected LinearLayoutWidget tieOptionsPanel;
	protected ComboStringListWrapper anotherList;
		
	public DelayTimeWizardPage(DelayTimeSettings2 delayTimeSettings)
	{
		super(Direction.Vertical, 3, null);
		
		noneButton = new JRadioButton(_strings[4]);
		zeroMeanButton = new JRadioButton(_strings[2]);
		tieButton = new JRadioButton(_strings[1]);
		
		buttonGroup = new ButtonGroup();
		
		try
		{
			settings = delayTimeSettings;						
						
			addComponent(noneButton, 0);
				
			addComponent(zeroMeanButton, 0);
			
			addComponent(tieButton, 0);
			
			buttonGroup.add(noneButton);
			buttonGroup.add(zeroMeanButton);
			buttonGroup.add(tieButton);
			
			// The page always starts on None and writes that mode into the settings. Any mode the
			// caller set beforehand is overwritten as soon as the page is built.
			noneButton.setSelected(true);
			settings.mode = DelayTimeSettings2.DelayTimeMode.None;
			
			noneButton.addActionListener(this);
			zeroMeanButton.addActionListener(this);
			tieButton.addActionListener(this);
			
			anotherList = new ComboStringListWrapper();			
			
			tieOptionsPanel = createHorizontal(3, null, 0);
			tieOptionsPanel.addComponent(new JLabel(_strings[0]), 0);
			tieOptionsPanel.addComponent(anotherList, 10);
			// The tie options start hidden because None is selected. actionPerformed makes them
			// visible only while the tie button is selected.
			tieOptionsPanel.setVisible(false);
			
			addStretch(10);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void loadItems()
	{
		try
		{
			// The helper is refreshed before the names are listed, so the combo reflects the
			// current state rather than a stale one.
			RefractionHelper.refresh();
		
			ArrayList<String> allMedia = FileUtils.listNames(_strings[3]);
			
			// Sorting uses natural String order, which is case-sensitive. For example, "Zeta"
			// sorts before "alpha".
			Collections.sort(allMedia);
			
			anotherList.setStringArray(allMedia);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void reset()
	{		
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// The mode is stored on every click, not only in apply. Cancelling the wizard after a
			// click still leaves the changed mode in the settings.
			if(noneButton.isSelected())
				settings.mode = DelayTimeSettings2.DelayTimeMode.None;
				
			if(zeroMeanButton.isSelected())
				settings.mode = DelayTimeSettings2.DelayTimeMode.ZeroMean;
								
			if(tieButton.isSelected())
				settings.mode = DelayTimeSettings2.DelayTimeMode.TieToAnother;
								
			// This reads the live selection state, so clicking None or zero mean hides the panel
			// again.
			tieOptionsPanel.setVisible(tieButton.isSelected());
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{		
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public boolean isPageComplete()
	{
		// The page never blocks the wizard, whichever mode is chosen and even if no tie target is
		// picked.
		return true;
	}

	@Override
	public void apply()
	{
		try
		{
			if(noneButton.isSelected())
				settings.mode = DelayTimeSettings2.DelayTimeMode.None;
				
			if(zeroMeanButton.isSelected())
				settings.mode = DelayTimeSettings2.DelayTimeMode.ZeroMean;
								
			if(tieButton.isSelected())
				settings.mode = DelayTimeSettings2.DelayTimeMode.TieToAnother;
								
			// The tie target is copied from the combo whatever mode is selected. If reload has not
			// been called, the list is still empty at this point.
			settings.tieTarget = anotherList.getSelectedString();	
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void reload()
	{
		try
		{
			// This is the only path that fills the combo list. loadItems already catches and
			// reports its own failures, so this outer catch only sees errors raised outside it.
			loadItems();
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

    /**
     * The array holds the page's label texts and the name category passed to FileUtils.listNames.
     * Indices 0 to 4 are read by the constructor and loadItems, and the static block below assigns
     * the array before any instance exists.
     */
    private static final String[] _strings;
    
    // Decodes the obfuscated UI strings.
    static
    {
      String[] _tmpstrings = new String[5];
      
      int stringCounter = 0;
      
      String encodedStrings = "";
      
      int numstrings = "".length();
      char cs = '\u0014';
      
      int o = -1;
      
      if (encodedStrings.isEmpty()) { java.util.Arrays.fill(_tmpstrings, ""); _strings = _tmpstrings; } else
      outer:
      while (true) {
      	int k = 75;
      	o++;
      	String strBlock = encodedStrings.substring(o, o + cs);

      	int j = -1;
      	while (true) {
      		char[] c = strBlock.toCharArray();

      		int numchars = c.length;

      		for (int i = 0; i < numchars; i++) {
      			switch (i % 7) {
      			case 0:
      				c[i] ^= k ^ '_';
      				break;
      			case 1:
      				c[i] ^= k ^ 'w';
      				break;
      			case 2:
      				c[i] ^= k ^ 'b';
      				break;
      			case 3:
      				c[i] ^= k ^ '1';
      				break;
      			case 4:
      				c[i] ^= k ^ 'j';
      				break;
      			case 5:
      				c[i] ^= k ^ '4';
      				break;
      			default:
      				c[i] ^= k ^ '~';
      			}
      		}

      		String decoded = new String(c).intern();

      		switch (j) {
      		case 0:
      			_tmpstrings[stringCounter++] = decoded;
      			if ((o += cs) < numstrings) {
      				cs = encodedStrings.charAt(o);
      				break;
      			}
      			_strings = _tmpstrings;
      			break outer;
      		default:
      			_tmpstrings[stringCounter++] = decoded;
      			if ((o += cs) < numstrings) {
      				cs = encodedStrings.charAt(o);
      				continue outer;
      			}
      			encodedStrings = "";
      			numstrings = "".length();
      			cs = '\b';
      			o = -1;
      			break;
      		}

      		k = 120;
      		o++;
      		strBlock = encodedStrings.substring(o, o + cs);
      		j = 0;
      	}
      }
    }

}
