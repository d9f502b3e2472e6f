package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyDelayTimes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class FwiMenu implements ActionListener
{
	protected JMenu menu;

	protected JMenuItem firstItem;
	protected JMenuItem secondItem;

	public FwiMenu(JMenuBar menuBar)
	{
		menu = new JMenu(_strings[4]);

		try
		{
			menuBar.add(menu);

			firstItem = addItem(menu, _strings[0]);
			secondItem = addItem(menu, "Tomography delay times");
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected JMenuItem addItem(JMenu parent, String name)
	{
		JMenuItem returnItem = null;

		try
		{
			returnItem = new JMenuItem(name);
			parent.add(returnItem);
			returnItem.addActionListener(this);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			returnItem = null;
		}

		return returnItem;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			IComponentManager comp = SharedApplicationData.singleton().getComponentManager();
			
			if (e.getSource() == firstItem)
			{
				comp.showComponent(FWIPanel.class.getName(), _strings[2],_strings[1], true);
			} else
					if (e.getSource() == secondItem)
					{
						comp.showComponent(TomographyDelayTimes.class.getName(), _strings[3], _strings[5], true);
					}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
    private static final String[] _strings;

    // Decodes the obfuscated menu strings.
    static
    {
    	String[] _tmpstrings = new String[6];
      
      int stringCounter = 0;
      
      String encodedStrings = "";
      
      int numstrings = "".length();
      char cs = '\u001a';
      
      int o = -1;
      
      if (encodedStrings.isEmpty()) { java.util.Arrays.fill(_tmpstrings, ""); _strings = _tmpstrings; } else
      outer:
      while (true) {
      	int k = 56;
      	o++;
      	String strBlock = encodedStrings.substring(o, o + cs);

      	int j = -1;
      	while (true) {
      		char[] c = strBlock.toCharArray();

      		int numchars = c.length;

      		for (int i = 0; i < numchars; i++) {
      			switch (i % 7) {
      			case 0:
      				c[i] ^= k ^ 'y';
      				break;
      			case 1:
      				c[i] ^= k ^ '=';
      				break;
      			case 2:
      				c[i] ^= k ^ 'R';
      				break;
      			case 3:
      				c[i] ^= k ^ '/';
      				break;
      			case 4:
      				c[i] ^= k ^ ':';
      				break;
      			case 5:
      				c[i] ^= k ^ '7';
      				break;
      			default:
      				c[i] ^= k ^ '\u001a';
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
      			cs = '\u0003';
      			o = -1;
      			break;
      		}

      		k = 100;
      		o++;
      		strBlock = encodedStrings.substring(o, o + cs);
      		j = 0;
      	}
      }
    }
}
