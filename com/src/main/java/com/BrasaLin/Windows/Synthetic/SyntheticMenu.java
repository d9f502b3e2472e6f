/*
 * Adds a menu with one item to a given menu bar and opens an ExportSettingsDialog when that item
 * is chosen. The constructor builds the menus from the static text table, attaches the main menu
 * to the bar and creates the item through addItem, which registers this object as the item's
 * listener. actionPerformed then compares each event's source with openItem. Any exception in
 * these steps goes to ExceptionMonitor instead of reaching the caller.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SyntheticMenu implements ActionListener {

	protected JMenu mainMenu;
	protected JMenu secondaryMenu;

	protected JMenuItem openItem;

	/**
	 * Text table filled once by the static block before any instance exists; the constructor and
	 * throwError read it by index, so indexes 0 to 3 must stay in range.
	 */
	private static final String[] strings;
	static {
		// Four slots; count advances once per decoded piece, so the encoded source must hold at
		// most four pieces.
		String[] strs = new String[4];
		int count = 0;

		String e = "";
		int length = e.length();
		char key = '\t';
		int start = -1;
		// Two encoded blocks are decoded in turn, each with its own seed.
		if (e.isEmpty()) { java.util.Arrays.fill(strs, ""); strings = strs; } else
		outer: while (true) {
			int fin = 123;
			start++;
			String contents = e.substring(start, start + key);
			int state = -1;
			while (true) {
				char[] table = contents.toCharArray();
				int check = 0;
				while (check < table.length) {
					// Decrypt
					int valI;
					switch (check % 7) {
						case 0:
							valI = 59;
							break;
						case 1:
							valI = 70;
							break;
						case 2:
							valI = 75;
							break;
						case 3:
							valI = 27;
							break;
						case 4:
							valI = 18;
							break;
						case 5:
							valI = 29;
							break;
						default:
							valI = 7;
							break;
					}
					table[check] = (char) (table[check] ^ (fin ^ valI));
					check++;
				}
				String s = new String(table).intern();
				switch (state) {
					case 0:
						strs[count++] = s;
						if ((start += key) < length) {
							key = e.charAt(start);
							break;
						}
						strings = strs;
						break outer;
					default:
						strs[count++] = s;
						if ((start += key) < length) {
							key = e.charAt(start);
							continue outer;
						}
						e = "";
						length = e.length();
						key = 4;
						start = -1;
						break;
				}
				fin = 113;
				start++;
				contents = e.substring(start, start + key);
				state = 0;
			}
		}
	}

	public SyntheticMenu(JMenuBar menuBar) {

		mainMenu = new JMenu(strings[0]);
		secondaryMenu = new JMenu(strings[2]);
		try {
			menuBar.add(mainMenu);
			// The item is created only after the menu is on the bar; if the bar is null the add
			// throws, openItem stays null and no event source ever matches it.
			openItem = addItem(mainMenu, strings[1]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns the new item with this object as its listener, or null if creating or adding it
	 * fails, so callers must allow for null.
	 */
	protected JMenuItem addItem(JMenu menu, String text) {
		try {
			JMenuItem result = new JMenuItem(text);
			menu.add(result);
			result.addActionListener(this);
			return result;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Records an exception with a fixed message in the exception monitor.
	 */
	protected void throwError() throws Exception {
		try {
			// The exception is caught at once, so despite its throws clause the method returns
			// normally after recording it.
			throw new Exception(strings[3]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// Identity check, so only the item created in the constructor leads to the dialog;
			// other items added through addItem reach here and are ignored.
			if (event.getSource() == openItem) {
				// Create the dialog.
				new ExportSettingsDialog();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
