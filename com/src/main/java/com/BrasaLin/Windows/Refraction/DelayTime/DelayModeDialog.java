/*
 * A modal dialog that lets the user choose among the first three `DelayTimeMethod.Method` values
 * and stores the choice in the shared `RefractionHelper` session. The constructor builds a
 * vertical radio group above an OK/Cancel row and packs the window. `open()` preselects the
 * session's current method, then shows the dialog. `actionPerformed` writes the selected method
 * back to the session only when OK is pressed. Callers read `accepted` after `open()` returns to
 * learn whether a new method was stored.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Method;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class DelayModeDialog 
	extends JDialog 
	implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * Shared session obtained once in the constructor; `open()` reads the current method from it
	 * and the OK handler writes the new one.
	 */
	protected RefractionHelper session;

	protected RadioGroupWidget modeSelector;
	protected JButton okButton;
	protected JButton cancelButton;
	/**
	 * Reset to false by every `open()` and set true only after the OK handler has stored the
	 * method, so Cancel or the window close control leaves it false.
	 */
	public boolean accepted;

	public DelayModeDialog() 
	{
		okButton = new JButton(strings[2]);
		cancelButton = new JButton(strings[3]);
		accepted = false;
		try 
		{
			session = RefractionHelper.getInstance();
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget hlayoutRadios = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			// Radio index 0..2 corresponds to `Method.values()[0..2]`, and the code relies on
			// `toIndex` and `fromIndex` using that same order.
			modeSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, strings[4],
					DelayTimeMethod.Method.values()[0].Description,
					DelayTimeMethod.Method.values()[1].Description,			
					DelayTimeMethod.Method.values()[2].Description);				
			hlayoutRadios.addComponent(modeSelector, 0);

			LinearLayoutWidget hlayoutButtons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			hlayoutButtons.addComponent(okButton, 0);
			hlayoutButtons.addComponent(cancelButton, 0);
			hlayoutButtons.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			// `strings[0]` and `strings[1]` serve as the `BorderLayout` constraints for the radio
			// panel and the button row.
			getContentPane().add(hlayoutRadios, strings[0]);
			getContentPane().add(hlayoutButtons, strings[1]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// The window close control only hides the dialog, so the same instance can be shown
			// again through `open()`.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setTitle(strings[5]);
			setLocationRelativeTo(null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void open()
	{
		try
		{
			accepted = false;
			// If the session's method cannot be mapped to an index, the exception is swallowed and
			// the radio group keeps its previous selection, so the dialog still opens.
			try
			{
				Method type = session.getMethod();
				int i = DelayTimeMethod.toIndex(type);
				modeSelector.selectIndex(i);
			}
			catch (Exception igorr) { }
			// Because the dialog is application-modal, `setVisible(true)` does not return until
			// the dialog is disposed or hidden.
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Does nothing; the dialog reacts only to its two buttons.
	 */
	public void handleGenericObjectListener(Object sender, Object ignored) {}

	public void actionPerformed(ActionEvent event) 
	{
		try 
		{
			if (event.getSource() == okButton)
			{
				// `accepted` is set only after `setMethod` succeeds; if a step throws, the
				// exception is logged, `accepted` stays false and the dialog remains open.
				int i = modeSelector.getSelectedIndex();
				Method type = DelayTimeMethod.fromIndex(i);
				session.setMethod(type);
				accepted = true;
				dispose();
			}
			// The OK branch does not return, so this test also runs, but it is false for an OK
			// event.
			if (event.getSource() == cancelButton)
			{
				dispose();
				return;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


/**
 * Filled once at class load and indexed by the constructor for button labels, the radio title,
 * layout constraints and the window title.
 */
private static final String[] strings;
//decoded string table
static
{
	String[] ss = new String[6];
	int sn = 0;

	String ktd = "";
	int ktl = ktd.length();
	char kts = 6;
	int kti = -1;
	int keySum = 94;
	int mode = -1;
	String[] result = null;
	char[] key1 = { 46, 77, 124, 68, 34, 90, 102 };
	if (ktd.isEmpty()) { java.util.Arrays.fill(ss, ""); result = ss; } else
	while (result == null)
	{
		kti++;
		String device = ktd.substring(kti, kti + kts);
		char[] buffer = device.toCharArray();
		int limit2 = buffer.length;
		for (int j = 0; j < limit2; j++)
		{
			int piece = j % key1.length;
			// Each character is XORed with `keySum` combined with the `key1` entry at the same
			// position modulo the key length.
			buffer[j] ^= keySum ^ key1[piece];
		}
		ss[sn++] = new String(buffer).intern();
		kti += kts;
		// After a chunk, the next character gives the following chunk's length; when the data runs
		// out, the first pass switches to a second block with its own length and key sum, and
		// finishing that block yields the table.
		if (kti < ktl)
		{
			kts = ktd.charAt(kti);
		}
		else if (mode == 0)
		{
			result = ss;
		}
		else
		{
			//second block
			ktd = "";
			ktl = ktd.length();
			kts = 24;
			kti = -1;
			keySum = 65;
			mode = 0;
		}
	}
	strings = result;
}

}
