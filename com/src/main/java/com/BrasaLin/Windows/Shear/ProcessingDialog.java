/*
 * Shows a 1200×900 application-modal Swing dialog centred on the screen as soon as it is
 * constructed. Its title is built once, in a static initializer, from a character table. Its
 * action listener does nothing.
 */
package com.BrasaLin.Windows.Shear;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class ProcessingDialog extends JDialog implements ActionListener
{
	private static final String title;
	
	// Decodes the dialog title
	static
	{
		char[] cbuff = "".toCharArray();
		int len = cbuff.length;
		int key = 64;
		
		for (int iChar=0; iChar<len; iChar++)
		{
			char c = cbuff[iChar];
			
			int k2;
			switch (iChar % 7)
			{
				case 0: k2 = 35; break;
				case 1: k2 = 27; break;
				case 2: k2 = 107; break;
				case 3: k2 = 55; break;
				case 4: k2 = 70; break;
				case 5: k2 = 105; break;
				default: k2 = 23; break;
			}
			// Each character is XOR-ed with key ^ k2, and k2 repeats every seven positions;
			// applying the same XOR again restores the character.
			cbuff[iChar] = (char) (c ^ (key ^ k2));
		}
		
		title = new String(cbuff).intern();
	}
	
	public ProcessingDialog()
	{
		super();
		
		try
		{
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			getContentPane().setLayout(new BorderLayout());
			setSize(1200, 900);
			setLocationRelativeTo(null);
			setTitle(title);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			// On a modal dialog, setVisible(true) blocks until the dialog closes, so requestFocus
			// and the constructor's return only happen after that.
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		
	}
}
