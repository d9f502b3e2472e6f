/*
 * A modal dialog that edits two session settings together: a `TraceOffsetPrep.PanelType`, chosen
 * from three radio buttons, and a numeric delay value typed in a text field. The constructor lays
 * out the radio group and the labelled field above an OK/Cancel row. `open()` copies the session's
 * current delay and panel type into the controls, each in its own `try` so one failure does not
 * block the other, then shows the dialog. On OK, `actionPerformed` stores the panel type first and
 * then the parsed delay, sets `accepted` and disposes the dialog.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.TraceOffsetPrep;
import com.BrasaLin.Refraction.DelayTime.TraceOffsetPrep.PanelType;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayTimeDialog5 
	extends JDialog 
	implements ActionListener, GenericObjectListener.Listener
{
	protected RefractionHelper session;

	protected RadioGroupWidget modeSelector;
	protected JTextField valueField;
	protected JButton okButton;
	protected JButton cancelButton;
	/**
	 * False after every `open()`; true only once both the panel type and the delay have been
	 * stored by OK.
	 */
	public boolean accepted;
	
	public DelayTimeDialog5() 
	{
		valueField = new JTextField(strings[2]);
		okButton = new JButton(strings[4]);
		cancelButton = new JButton(strings[1]);
		accepted = false;
		try 
		{
			session = RefractionHelper.getInstance();
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget hlayoutRadios = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			// Radio index 0..2 matches `PanelType.values()[0..2]`; `toIndex` and `fromIndex` must
			// keep that order for the selection to round-trip.
			modeSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, strings[5],
					TraceOffsetPrep.PanelType.values()[0].Description,
					TraceOffsetPrep.PanelType.values()[1].Description,			
					TraceOffsetPrep.PanelType.values()[2].Description);				
			hlayoutRadios.addComponent(modeSelector, 0);
			JLabel promptValue = new JLabel(strings[7]);

			// The prompt label and the value field share one horizontal row beneath the radio
			// group.
			hlayoutRadios.addHorzPair(promptValue, 0, valueField, 11);

			LinearLayoutWidget hlayoutButtons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			hlayoutButtons.addComponent(okButton, 0);
			hlayoutButtons.addComponent(cancelButton, 0);
			hlayoutButtons.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			getContentPane().add(hlayoutRadios, strings[6]);
			getContentPane().add(hlayoutButtons, strings[0]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// Closing through the window control only hides the dialog, leaving `accepted` false
			// and allowing reuse through `open()`.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setTitle(strings[3]);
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
			try
			{
				// The delay is shown using `Double.toString`, so a stored 2500 appears as
				// "2500.0".
				double t = session.getDelayValue();
				valueField.setText(Double.toString(t));
			}
			catch (Exception metoo) { }
			
			// A separate `try`, so a panel type that cannot be mapped still lets the delay text
			// and the dialog appear.
			try
			{
				PanelType type = session.getPanelType();
				int i = TraceOffsetPrep.toIndex(type);
				modeSelector.selectIndex(i);
			}
			catch (Exception igorr) { }
			// Application-modal, so this call blocks until OK or Cancel disposes the dialog or the
			// window is hidden.
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * No-op; only button events drive this dialog.
	 */
	public void handleGenericObjectListener(Object sender, Object ignored) {}

	public void actionPerformed(ActionEvent event) 
	{
		try 
		{
			if (event.getSource() == okButton)
			{
				int i = modeSelector.getSelectedIndex();
				PanelType type = TraceOffsetPrep.fromIndex(i);
				// The panel type is stored before the text is parsed; if parsing or
				// `setDelayValue` throws, the panel type has already changed while `accepted`
				// stays false and the dialog stays open.
				session.setPanelType(type);
				// The field text is converted by `Tools_Widget.extractDouble` with the three
				// constants given here.
				double t = Tools_Widget.extractDouble(valueField, 5000.0, 100.0, 12000.0);
				session.setDelayValue(t);
				accepted = true;
				dispose();
			}
			// Reached after an OK as well, but false for that source.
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
 * Eight entries, filled once at class load and indexed for the labels, field text, layout
 * constraints and title.
 */
private static final String[] strings;
//decoded string table
static
{
	String[] ss = new String[8];
	int sn = 0;

	String ktd = "";
	int ktl = ktd.length();
	char kts = 5;
	int kti = -1;
	int keySum = 19;
	int mode = -1;
	String[] result = null;
	char[] key1 = { 107, 91, 21, 85, 89, 80, 20 };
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
			// Each character is XORed with `keySum` combined with the `key1` entry at its position
			// modulo the key length.
			buffer[j] ^= keySum ^ key1[piece];
		}
		ss[sn++] = new String(buffer).intern();
		kti += kts;
		// The character after each chunk gives the next chunk's length; when the data ends, the
		// first pass moves to a second block with new length and key values before returning.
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
			kts = 6;
			kti = -1;
			keySum = 10;
			mode = 0;
		}
	}
	strings = result;
}

}
