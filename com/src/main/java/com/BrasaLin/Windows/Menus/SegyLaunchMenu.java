/*
 * Adds one top-level menu to a Swing menu bar, holding a single item that asks the shared
 * application data singleton to start the Segy main dialog. The constructor builds the menus, and
 * addMenuItem registers this object as the listener for each item it creates. actionPerformed then
 * matches the event source against the stored item. Each step passes any exception to
 * ExceptionMonitor instead of throwing it.
 */
package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SegyLaunchMenu implements ActionListener {
	// ==============================================================================
	// Variables
	// ==============================================================================
	protected JMenu menu;
	protected JMenuItem launchItem;
	protected JMenu toolsMenu;

	/**
	 * Filled once by the static initializer. Index 1 labels the top menu, index 2 the tools menu,
	 * and index 0 the launch item.
	 */
	private static final String[] texts;


	// ==============================================================================
	// Constructors
	// ==============================================================================
	public SegyLaunchMenu(JMenuBar menuBar) {
		// ============================================================================
		// Create a menu
		// ============================================================================
		String[] strings = texts;
		menu = new JMenu(strings[1]);
		toolsMenu = new JMenu(strings[2]);
		try {
			// Put the segy launch menu directly on the menu bar
			menuBar.add(menu);

			// Kept so actionPerformed can recognise this item's events by identity. It stays null
			// if adding the item failed.
			launchItem = addMenuItem(menu, strings[0]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns null when creating or attaching the item throws. A null item never equals an event
	 * source, so no action runs for it.
	 */
	protected JMenuItem addMenuItem(JMenu m, String name) {
		try {
			JMenuItem menuItem = new JMenuItem(name);
			m.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == launchItem) {

				// Passes the dialog's fully qualified class name rather than an instance, and
				// forwards 256 as given.
				SharedApplicationData.singleton().startAnotherApplication(
						com.BrasaLin.Windows.Segy.SegyMainDialog.class
						.getName(), 256);
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	static {
		// Decode the menu texts
		String[] local = new String[3];
		int j = 0;
		String encoded = "";
		int i = encoded.length();
		char chunk = '(';
		int l = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(local, ""); } else
		while (true) {
			String value = encoded.substring(++l, l + chunk);
			char cc[] = value.toCharArray();
			for (int m = 0, mk = 110; cc.length > m; m++) {
				cc[m] ^= m % 7 == 0 ? mk ^ '\\'
						: m % 7 == 1 ? mk ^ '3'
								: m % 7 == 2 ? mk ^ '?'
										: m % 7 == 3 ? mk ^ '6'
												: m % 7 == 4 ? mk ^ ','
														: m % 7 == 5 ? mk ^ ';'
																: mk
																		^ '@';
			}
			local[j++] = new String(cc).intern();
			if ((l += chunk) < i) {
				chunk = encoded.charAt(l);
				continue;
			}
			break;
		}
		texts = local;
	};
}
