/*
 * Builds a vertical panel of three checkboxes whose enabled state follows the availability flag in
 * RefractionHelper's settings, and sets a status label's text to match that flag. The label texts
 * come from a static table that is filled once, when the class loads. The constructor adds the
 * boxes and then calls updateEnabledState, which can be called again later to resync them, and
 * three query methods report each box's selection.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class CheckBoxGroupWidget extends LinearLayoutWidget
{
	protected JLabel statusLabel;
	protected JCheckBox firstCheckBox;
	protected JCheckBox secondCheckBox;
	protected JCheckBox thirdCheckBox;
	/**
	 * Display texts indexed by the constructor and by updateEnabledState; it is filled in the
	 * static block before any instance exists.
	 */
	private static final String[] labels;

	//Decodes the encoded string table, which is stored in two blocks
	static
	{
		String[] strs = new String[7];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u001f';
		int position = -1;
		int seed = 8;
		boolean secondBlock = false;
		if (encoded.isEmpty()) { java.util.Arrays.fill(strs, ""); } else
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int charIndex = 0; charIndex < chars.length; charIndex++)
			{
				int key;
				switch (charIndex % 7)
				{
					case 0:
						key = 95;
						break;
					case 1:
						key = 119;
						break;
					case 2:
						key = 48;
						break;
					case 3:
						key = 125;
						break;
					case 4:
						key = 59;
						break;
					case 5:
						key = 79;
						break;
					default:
						key = 63;
						break;
				}
				// Each char is XORed with seed^key, where key cycles with charIndex mod 7, so
				// applying the same step twice gives back the input.
				chars[charIndex] = (char)(chars[charIndex] ^ (seed ^ key));
			}
			strs[index++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength)
			{
				// The char right after a chunk holds the next chunk's length, and the position++
				// at the top of the loop steps past it.
				chunkLength = encoded.charAt(position);
				continue;
			}
			// When the first block runs out, the loop switches to a second block with its own
			// chunk length and seed; running out a second time ends the loop.
			if (secondBlock)
				break;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u001b';
			position = -1;
			seed = 37;
			secondBlock = true;
		}
		labels = strs;
	}
	
	public CheckBoxGroupWidget()
	{
		// labels[6] is passed as the layout caption.
		super(Direction.Vertical, 0, CheckBoxGroupWidget.labels[6]);
		
		this.statusLabel = new JLabel(CheckBoxGroupWidget.labels[3]);
		
		this.firstCheckBox = new JCheckBox(CheckBoxGroupWidget.labels[2]);
		this.secondCheckBox = new JCheckBox(CheckBoxGroupWidget.labels[0]);
		this.thirdCheckBox = new JCheckBox(CheckBoxGroupWidget.labels[4]);
		
		try
		{
			this.addComponent(this.firstCheckBox, 0);
			this.addComponent(this.secondCheckBox, 0);
			this.addComponent(this.thirdCheckBox, 0);
			
			// Runs only after all three boxes exist, since it enables them and sets the label
			// text; any exception here or in addComponent goes to ExceptionMonitor and leaves the
			// widget partly set up.
			this.updateEnabledState();
		}
		catch (Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
	
	public boolean isThirdOptionSelected()
	{
		return this.thirdCheckBox.isSelected();
	}
	
	public boolean isSecondOptionSelected()
	{
		return this.secondCheckBox.isSelected();
	}

	public boolean isFirstOptionSelected()
	{
		return this.firstCheckBox.isSelected();
	}

	/**
	 * Changes only the enabled state and the label text, never which boxes are selected.
	 */
	public void updateEnabledState()
	{
		try
		{
			boolean isEnabled = RefractionHelper.getInstance().getSettings().isAvailable();
			
			this.firstCheckBox.setEnabled(isEnabled);
			this.secondCheckBox.setEnabled(isEnabled);
			this.thirdCheckBox.setEnabled(isEnabled);
			
			if (isEnabled)
				this.statusLabel.setText(CheckBoxGroupWidget.labels[1]);
			else
				this.statusLabel.setText(CheckBoxGroupWidget.labels[5]);
		}
		catch (Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
}
