/*
 * Builds a menu on the given menu bar with three clickable items and, when one is clicked, asks
 * the shared component manager to show the panel tied to that item. The constructor makes the
 * items through createItem, which registers this object as their listener. actionPerformed then
 * tells them apart by comparing the event source with the stored item fields. Captions and the
 * showComponent arguments are read from the static labels array by index.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener
{
	protected JMenu menu;
	protected JMenuItem helpItem;
	protected JMenuItem viewItem;
	protected JMenuItem extraItem;
	protected JMenuItem parametersItem;
	protected JMenuItem settingsItem;

	private static final String[] labels;

	static
	{
		String[] decoded = new String[10];
		int count = 0;
		String[] packedParts = {"", ""};
		char[] firstLengths = {'\n', '\b'};
		int[] keys = {107, 19};
		int[] mask = {7, 59, 101, 125, 106, 78, 72};

		// Each part holds length-prefixed pieces, XOR-encoded with the part's key and the mask
		for(int part = 0; part < packedParts.length; part++)
		{
			String packed = packedParts[part];
			int pieceLength = firstLengths[part];
			int position = 0;

			if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
			while(true)
			{
				char[] chars = packed.substring(position, position + pieceLength).toCharArray();

				for(int i = 0; i < chars.length; i++)
				{
					chars[i] = (char)(chars[i] ^ (keys[part] ^ mask[i % 7]));
				}

				decoded[count++] = new String(chars).intern();
				position += pieceLength;

				if(position >= packed.length()) break;

				pieceLength = packed.charAt(position);
				position++;
			}
		}
		labels = decoded;
	}

	public TomographyMenu(JMenuBar menuBar)
	{
		String[] texts = labels;
		// The menu is created before the try, so this.menu is set even if adding it or its items
		// fails; items not yet created then stay null.
		this.menu = new JMenu(texts[0]);

		try
		{
			menuBar.add(this.menu);
			this.viewItem = this.createItem(this.menu, texts[6]);
			this.settingsItem = this.createItem(this.menu, texts[5]);
			this.menu.addSeparator();
			this.parametersItem = this.createItem(this.menu, texts[4]);
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * On any exception the error is reported and null is returned, so the caller's item field ends
	 * up null.
	 */
	protected JMenuItem createItem(JMenu parent, String text)
	{
		try
		{
			JMenuItem item = new JMenuItem(text);

			parent.add(item);
			item.addActionListener(this);

			return item;
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			String[] texts;
			// Sources are matched by reference identity, so an event from any component other than
			// these three items does nothing.
			if(event.getSource() == parametersItem)
			{
				manager.showComponent(InteractiveTomographyPanel.class.getName(), (texts = labels)[8], texts[9],true);
			}
			else if(event.getSource() == viewItem)
			{
				manager.showComponent(MenuHelp.class.getName(), (texts = labels)[2], texts[1],true);
			}
			else if(event.getSource() == settingsItem)
			{
				manager.showComponent(TomographyDelayTimes.class.getName(), (texts = labels)[3], texts[7],true);
			}
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
}
