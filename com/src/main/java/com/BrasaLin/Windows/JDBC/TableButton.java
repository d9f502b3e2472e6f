/*
 * Shows a popup list of entries for a table when the button is pressed, and reports the chosen
 * entry to a listener. mousePressed calls showTablePopup, which fetches the list for tableName
 * from SharedApplicationData, adds one TableMenuItem per entry with this button as its action
 * listener, and shows the menu at the press point. Choosing an item calls actionPerformed, which
 * passes that item's name to the weakly held TableSelectionListener. Exceptions go to
 * ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Tools.Fonts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class TableButton extends JButton implements ActionListener, MouseListener {

	private static final String EMPTY_LIST_MESSAGE;

	// Decodes the message shown when no entries are available.
	static {
		char[] chars = "".toCharArray();
		for (int k = 0; k < chars.length; k++) {
			int mask;
			switch (k % 7) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 119;
					break;
				case 2:
					mask = 55;
					break;
				case 3:
					mask = 12;
					break;
				case 4:
					mask = 82;
					break;
				case 5:
					mask = 13;
					break;
				default:
					mask = 102;
					break;
			}
			// Each character is XORed with 112 combined with a mask picked by its position modulo
			// 7.
			chars[k] = (char) (chars[k] ^ (112 ^ mask));
		}
		EMPTY_LIST_MESSAGE = new String(chars).intern();
	}

	public interface TableSelectionListener {
		public void onTableSelected(TableButton button, String tableName);
	}

	// Inner class extends JMenuItem...
	protected class TableMenuItem extends JMenuItem {

		/**
		 * The entry text, shown as the label and passed back unchanged to the listener.
		 */
		public String tableName;

		public TableMenuItem(String nameIn) {
			try {
				tableName = nameIn;
				this.setText(nameIn);
				this.setFont(Fonts.menuFont);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

	}

	public TableButton(String tableNameIn, String txtIn,
			TableSelectionListener dialogIn) {
		try {
			tableName = tableNameIn;
			this.setText(txtIn);
			this.addMouseListener(this);
			// A weak reference does not keep the listener reachable, so actionPerformed must
			// handle get() returning null.
			listenerRef = new WeakReference<TableSelectionListener>(dialogIn);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected WeakReference<TableSelectionListener> listenerRef;
	protected String tableName;

	@Override
	public void actionPerformed(ActionEvent arg0) {
		try {
			// Only menu-item events carry an entry name; other sources are ignored.
			if (arg0.getSource() instanceof TableMenuItem) {
				TableMenuItem tableMenuItem = (TableMenuItem) arg0.getSource();
				TableSelectionListener listener = (TableSelectionListener) listenerRef.get();
				if (listener != null)
					listener.onTableSelected(this, tableMenuItem.tableName);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Clicks, enter, exit and release do nothing; only a press opens the popup.
	 */
	@Override
	public void mouseClicked(MouseEvent paramMouseEvent) {

	}

	@Override
	public void mouseEntered(MouseEvent paramMouseEvent) {

	}

	@Override
	public void mouseExited(MouseEvent paramMouseEvent) {

	}

	protected void showTablePopup(MouseEvent event) {

		boolean notInitialized = TableTabbedPane.isNotInitialized();
		JPopupMenu popup = null;
		try {
			popup = new JPopupMenu();
			ArrayList<String> list = SharedApplicationData.singleton()
					.getListSQL(tableName);
			TableMenuItem m = null;

			// An empty list shows an error dialog instead of a popup; a null list throws, and the
			// catch below logs it.
			if (list.size() < 1) {
				JOptionPane.showMessageDialog(null, EMPTY_LIST_MESSAGE, "", JOptionPane.ERROR_MESSAGE);
				return;
			}

			for (String item : list) {
				m = new TableMenuItem(item);
				// Routes each item's selection back to this button's actionPerformed.
				m.addActionListener(this);
				popup.add(m);
				// leaves without showing the popup when the pane is not initialized
				if (notInitialized)
					return;
			}

			// Coordinates are relative to the component that received the press.
			popup.show(event.getComponent(), event.getX(), event.getY());
			popup.setVisible(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void mousePressed(MouseEvent event) {
		try {
			showTablePopup(event);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void mouseReleased(MouseEvent paramMouseEvent) {

	}

}
