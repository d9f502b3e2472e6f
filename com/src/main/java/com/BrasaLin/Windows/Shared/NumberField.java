/*
 * A horizontal strip of two radio buttons in one ButtonGroup, so selecting one clears the other,
 * with the default button selected at start. Callers switch the choice with selectDefault or
 * selectAlternate and read it back as the button's label through getSelectedText. Every displayed
 * string comes from the static texts array, which is filled when the class loads. Index 0 is
 * passed to the LinearLayoutWidget constructor, 1 and 3 label the buttons, and 2 is returned when
 * reading the selection fails.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class NumberField extends LinearLayoutWidget
{
	protected JRadioButton defaultButton;
	protected JRadioButton alternateButton;
	protected ButtonGroup group;
	
	private static final String[] texts;
	
	public NumberField(int seed)
	{
		super(Direction.Horizontal, 0, texts[0]);
		
		defaultButton = new JRadioButton(texts[1]);
		alternateButton = new JRadioButton(texts[3]);
		
		group = new ButtonGroup();
		
		try
		{
			//Button Option Panel
			addComponent(defaultButton, 0);
			addComponent(alternateButton, 0);
			addStretch(10);
			
			//Button Group
			group.add(defaultButton);
			// Joining the group is what makes the two buttons exclusive.
			group.add(alternateButton);
			
			//Initial Button
			defaultButton.setSelected(true);
		}
		catch(Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	public void selectAlternate()
	{
		try { alternateButton.setSelected(true); }
		catch(Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	public void selectDefault()
	{
		try { defaultButton.setSelected(true); }
		catch(Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	public String getSelectedText()
	{
		try
		{
			// Whenever the alternate is not selected, the default's label is returned.
			if(alternateButton.isSelected()) { return alternateButton.getText(); }
			
			return defaultButton.getText();
		}
		catch(Exception exception) { ExceptionMonitor.add(exception); }
		
		// Reached only after an exception was caught above.
		return texts[2];
	}
	
	/**
	 * Fills four strings by splitting packed strings into segments and XOR-ing each char with key
	 * ^ ciphers[i % 7]. When packed is empty, every entry is set to an empty string and the loop
	 * is skipped.
	 */
	static
	{
		final int[] ciphers = new int[] { 122, 20, 43, 95, 81, 66, 14 };
		
		String[] decoded = new String[4];
		int index = 0;
		
		String packed = "";
		int key = 9;
		int segmentLength = 12;
		int position = 0;
		boolean secondPart = false;
		
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while(true)
		{
			// The first segment of each part has a fixed length (12, then 6), and later lengths
			// are read from the data.
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			
			for(int i = 0; i < chars.length; i++)
			{
				chars[i] = (char)(chars[i] ^ (key ^ ciphers[i % ciphers.length]));
			}
			
			decoded[index++] = new String(chars).intern();
			
			position += segmentLength;
			
			//Each Following Segment Is Prefixed By Its Length
			if(position < packed.length())
			{
				// A prefix char gives the next length, e.g. after chars 0 to 11, the char at 12 is
				// the length and the segment starts at 13.
				segmentLength = packed.charAt(position);
				position++;
				continue;
			}
			
			// After the second part ends the loop stops, and both parts together must yield at
			// most four segments.
			if(secondPart) break;
			
			//Continue With The Second Packed String
			packed = "";
			key = 108;
			segmentLength = 6;
			position = 0;
			secondPart = true;
		}
		
		texts = decoded;
	}
}
