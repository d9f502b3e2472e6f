/*
 * Shows a horizontal row of bevelled labels and uses only the first one as a free-memory readout.
 * A Swing timer started in the constructor calls actionPerformed, which requests garbage
 * collection, reads the free heap and writes it into the first label in red or blue. The static
 * block builds the format string when the class loads, before any instance uses it. Exceptions go
 * to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Timer;

public class MemoryMonitorWidget extends LinearLayoutWidget implements ActionListener
{
	protected Timer refreshTimer;
	protected ArrayList<JLabel> labels;
	
	private static final String memoryFormat;
	
	public MemoryMonitorWidget(int labelCount)
	{
		super(Direction.Horizontal, 0, null);
		
		// 120000 ms means one refresh every two minutes, so the label stays blank until the first
		// tick.
		refreshTimer = new Timer(120000, this);
		
		labels = new ArrayList<JLabel>();
		
		try
		{
			for(int i = 0; i < labelCount; i++)
			{
				JLabel label = new JLabel();
				
				label.setBorder(BorderFactory.createRaisedBevelBorder());
				
				addComponent(label, 8);
				
				labels.add(label);
			}
			
			refreshTimer.start();
		}
		catch(Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Only ticks from this widget's own timer update the label.
			if(event.getSource() == refreshTimer)
			{
				System.currentTimeMillis();
				
				// Collection is requested before the reading so that freed garbage can count
				// toward the free figure.
				System.gc();
				
				System.currentTimeMillis();
				
				// freeMemory is in bytes, and the division truncates to whole decimal megabytes,
				// e.g. 52,400,000 bytes gives 52.
				long freeMem = Runtime.getRuntime().freeMemory() / 1000000;
				
				String text = String.format(memoryFormat, freeMem);
				
				labels.get(0).setText(text);
				
				// Below 50 the text turns red and the early return skips the blue; exactly 50
				// shows blue.
				if(freeMem < 50)
				{
					labels.get(0).setForeground(Color.red);
					
					return;
				}
				
				labels.get(0).setForeground(Color.blue);
			}
		}
		catch(Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	/**
	 * Each char is XOR-ed with key ^ ciphers[i % 7], and the result is interned as the pattern for
	 * String.format.
	 */
	static
	{
		final int key = 11;
		
		final int[] ciphers = new int[] { 109, 13, 92, 52, 117, 95, 84 };
		
		char[] chars = "".toCharArray();
		
		for(int i = 0; i < chars.length; i++)
		{
			chars[i] = (char)(chars[i] ^ (key ^ ciphers[i % ciphers.length]));
		}
		
		memoryFormat = new String(chars).intern();
	}
}
