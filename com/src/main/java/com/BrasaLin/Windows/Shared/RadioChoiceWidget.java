package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class RadioChoiceWidget extends LinearLayoutWidget 
				implements ActionListener {
	
	protected JRadioButton firstRadio;
	protected JRadioButton secondRadio;
	protected ButtonGroup group;
	
	protected GenericObjectListener listeners;
	public GenericObjectListener getListeners() { return (listeners); }


	public RadioChoiceWidget (int horizontalGap, String name) {
		super (Direction.Horizontal, 0, name);
				
		this.firstRadio = new JRadioButton(strings[0]);
		this.secondRadio = new JRadioButton(strings[2]);
		group = new ButtonGroup();
		this.listeners = new GenericObjectListener();
		
		try {
			this.addComponent(firstRadio, 0);
			addComponent(secondRadio, 0);
			addStretch(10);		
			
			this.group.add(this.firstRadio);
			this.group.add(this.secondRadio);
			
			this.secondRadio.addActionListener(this);
			this.firstRadio.addActionListener(this);
			
			this.firstRadio.setSelected(true);
	
		}
		catch (Exception ex) { 
			
			ExceptionMonitor.add(ex);
		}
		
	}
	
	public void setSecondAvailable(boolean isIt) {
		
		int flag = FlowFlags.stopFlag();
		try {
			if (!isIt) {
				this.firstRadio.setSelected(true); this.secondRadio.setEnabled(false);
				if (flag == 0) { return; }
			}
			secondRadio.setEnabled(true);
		}
		catch (Exception ex) { 
			
			ExceptionMonitor.add(ex);
		}
	}
	
	public void selectByValue(String value) {
		
		int flag = FlowFlags.stopFlag();
		try {
			if (value.equalsIgnoreCase(strings[3])) {
				this.secondRadio.setSelected(true);
				if (flag == 0) { return; }
			}
			this.firstRadio.setSelected(true);
		}
		catch (Exception ex) { 
			
			ExceptionMonitor.add(ex);
		}
	}
	
	public String getSelectedValue() {
		
		try {
			if (this.secondRadio.isSelected()) { return (secondRadio.getText()); }
			return (firstRadio.getText());
		}
		catch (Exception ex) { 
			
			ExceptionMonitor.add(ex);
			return (strings[1]);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			this.listeners.broadcast(this, null);
		}
		catch (Exception ex) { 
			
			ExceptionMonitor.add(ex);
		}
	}
	
	private static final String[] strings;

	// decodes the button captions
	static {
		String[] decoded = new String[4];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true) {
			int key = 97;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentKey = key;
				int charIndex = 0;
				while (true) {
					if (charCount <= charIndex) {
						String text = new String(chars).intern();
						switch (currentPass) {
							case 0:
								decoded[count++] = text;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = text;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0002';
								position = -1;
								break;
						}
						key = 73;
						position++;
						chunk = source.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 66;
							break;
						case 1:
							mask = 101;
							break;
						case 2:
							mask = 67;
							break;
						case 3:
							mask = 104;
							break;
						case 4:
							mask = 39;
							break;
						case 5:
							mask = 122;
							break;
						default:
							mask = 85;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (currentKey ^ mask));
					charIndex++;
				}
			}
		}
	}
}
