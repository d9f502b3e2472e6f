/*
 * Builds a Swing menu on the given menu bar whose three items each open a workspace tab through
 * the shared component manager. The constructor adds the menu, then creates items that register
 * this object as their listener. actionPerformed compares the event source with the stored item
 * fields to pick which component class name to show. Labels and tab titles come from the static
 * TEXT table, which the static initializer fills before any constructor runs.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.Tomography.InteractiveTomographyPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener
{
	protected JMenu menu;
	protected JMenuItem firstItem;
	protected JMenuItem secondItem;
	protected JMenuItem correctionItem;

	public TomographyMenu(JMenuBar menuBar)
	{
		this.menu = new JMenu(TEXT[6]);
		
		try
		{
			// The menu joins the bar before its items are created; if a step throws,
			// ExceptionMonitor records it and the remaining item fields stay null, so no click
			// branch can match them.
			menuBar.add(this.menu);
			this.firstItem = this.createItem(this.menu, TEXT[0]);
			this.correctionItem = this.createItem(this.menu, TEXT[7]);
			
			this.menu.addSeparator();
			this.secondItem = this.createItem(this.menu, TEXT[2]);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * Returns null when creating or adding the item fails, and the caller stores that null as the
	 * item field.
	 */
	protected JMenuItem createItem(JMenu menu, String text)
	{
		try
		{
			JMenuItem menuItem = new JMenuItem(text);
			menu.add(menuItem);
			// Every item routes its clicks to actionPerformed on this same object, which tells the
			// items apart only by reference.
			menuItem.addActionListener(this);
			
			return menuItem;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		
		return null;
	}

	@Override
    public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Acquire component manager
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();

			// An event whose source is none of the three stored items falls through every branch
			// and does nothing.
			if (event.getSource() == this.firstItem)
			{
				// Display tomography view component in a tab
				String identifier = TomographyPanel.class.getName();
				componentManager.showComponent(identifier, TEXT[4], TEXT[6], true);
			}
			else if (event.getSource() == this.secondItem)
			{
				// Display interactive tomography component in a tab
				String identifier = InteractiveTomographyPanel.class.getName();
				componentManager.showComponent(identifier, TEXT[8], TEXT[1], true);
			}
			else if(event.getSource() == this.correctionItem)
			{
				// Display elevation correction component in a tab
				String identifier = ElevationCorrector.class.getName();
				componentManager.showComponent(identifier, TEXT[5], TEXT[3], true);			
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
	//<editor-fold desc="Pecos Antistring Encryptor">
	private static final String[] TEXT = new String[9];
	
	static
	{
		// The second call starts at the index the first returned, so the two packed sources fill
		// consecutive slots of TEXT.
		int count = decode(TEXT, 0, "", '&', 61);
		decode(TEXT, count, "", '/', 126);
	}
	
	// Rotating pattern combined with the segment key
	private static int mask(int index)
	{
		switch (index % 7)
		{
			case 0: return 123;
			case 1: return 61;
			case 2: return 74;
			case 3: return 28;
			case 4: return 79;
			case 5: return 25;
			default: return 15;
		}
	}
	
	// Decodes length-prefixed segments of the packed text into the target array
	private static int decode(String[] target, int index, String packed, int length, int key)
	{
		int position = 0;
		
		if (packed.isEmpty()) { java.util.Arrays.fill(target, ""); return index; } else
		while (true)
		{
			char[] chars = packed.substring(position, position + length).toCharArray();
			
			// The index i restarts at zero for each segment, so the mask cycles every seven
			// characters within a segment.
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
			
			target[index++] = new String(chars).intern();
			position += length;
			
			// After a segment, the next character is read as the following segment's length.
			if (position >= packed.length()) return index;
			
			// The next segment is prefixed by its length
			length = packed.charAt(position++);
		}
	}
	//</editor-fold>
}
