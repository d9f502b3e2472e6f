/*
 * Builds a panel that shows an InfoCookie's text in a read-only area above a row with its serial
 * number field and Save and Close buttons. One listener serves both buttons: Save writes the
 * serial number into the cookie and saves it, and either button then closes the enclosing window.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Shows what an InfoCookie holds and lets the user enter its serial number, which is then saved. */
public class RegistrationDlg extends JPanel implements ActionListener
{
	protected final InfoCookie cookie;
	protected final JTextField serialField = new JTextField(20);
	protected final JButton saveButton = new JButton("Save");
	protected final JButton closeButton = new JButton("Close");

	public RegistrationDlg(InfoCookie cookie)
	{
		super(new BorderLayout(4, 4));
		this.cookie = cookie;
		// The cookie must not be null; its toString text fills the area, 16 rows by 40 columns.
		JTextArea info = new JTextArea(cookie.toString(), 16, 40);
		info.setEditable(false);
		add(new JScrollPane(info), BorderLayout.CENTER);

		JPanel row = new JPanel();
		row.add(new JLabel("Serial number"));
		serialField.setText(cookie.serialNumber);
		row.add(serialField);
		row.add(saveButton);
		row.add(closeButton);
		add(row, BorderLayout.SOUTH);
		saveButton.addActionListener(this);
		closeButton.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
			// If save throws, the disposal below is skipped, so the window stays open and the
			// error goes to ExceptionMonitor.
			if (event.getSource() == saveButton) {
				cookie.serialNumber = serialField.getText().trim();
				cookie.save();
			}
			// This is null when the panel is not inside a window, and then nothing is closed.
			Window window = SwingUtilities.getWindowAncestor(this);
			if (window != null)
				window.dispose();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
