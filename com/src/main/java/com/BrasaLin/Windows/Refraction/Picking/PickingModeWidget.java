/*
 * Builds a vertical panel whose top is a four-option radio group that sets the picking mode,
 * followed by two captioned ModePanel areas. isShotMode and isReceiverMode read only the group's
 * selected index, so the order of the texts passed to RadioGroupWidget decides which option means
 * which mode. setTrace just stores the given reference.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PickingModeWidget extends LinearLayoutWidget
{
private static final String texts[];

	// the texts are stored encoded and decoded when the class is loaded
	static
	{
		// Filled once at class load and read by fixed index 0 to 5.
		String[] decoded=new String[6];
		int count=decodeTexts("",'\u001d',29,decoded,0);
		decodeTexts("",'\u001c',92,decoded,count);
		texts=decoded;
	}
	
	// each chunk starts with its length, except the first one whose length is given
	private static int decodeTexts(String data,char firstLength,int key,String[] target,int count)
	{
		int dataLength=data.length();
		char chunkLength=firstLength;
		int position=-1;
		if (data.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
		while (true)
		{
			position++;
			char[] chars=data.substring(position,position+chunkLength).toCharArray();
			for (int j=0;j<chars.length;j++) chars[j]=(char)(chars[j]^(key^textMask(j%7)));
			target[count++]=new String(chars).intern();
			position+=chunkLength;
			if (position>=dataLength) return count;
			chunkLength=data.charAt(position);
		}
	}
	
	/**
	 * Masks repeat every seven chars, with index 6 taking the default.
	 */
	private static int textMask(int index)
	{
		switch (index)
		{
			case 0: return 57;
			case 1: return 8;
			case 2: return 83;
			case 3: return 4;
			case 4: return 94;
			case 5: return 65;
			default: return 56;
		}
	}
	
	protected ModePanel shotPanel,receiverPanel;
	
	protected RadioGroupWidget modeSettings;
	
	/**
	 * Selected index 1 means shot mode and 2 means receiver mode; any other index, such as 0 or 3,
	 * makes both methods false.
	 */
	public boolean isShotMode() {return modeSettings.getSelectedIndex()==1;}
	
	public boolean isReceiverMode() {return modeSettings.getSelectedIndex()==2;}
	
	protected EnsembleTrace trace;
	
	public void setTrace(EnsembleTrace trace)
	{
		try
		{
			this.trace=trace;
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	public PickingModeWidget()
	{
		super(Direction.Vertical,0,null);
		
		// The panels are created outside the try block, so they exist even if building the radio
		// group throws.
		shotPanel=new ModePanel();
		receiverPanel=new ModePanel();
		
		try
		{
			// Changing the order of these option texts changes which index isShotMode and
			// isReceiverMode match.
			modeSettings= new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical,texts[3],texts[0],texts[4],texts[5]);
			
			addComponent(modeSettings,0);
			
			JLabel label=new JLabel(texts[1]);
			Tools_FontChanger.changeSizeOfFont(label, 3);
			label.setForeground(Color.blue);
			addComponent(label,0);
			addComponent(shotPanel,10);
			
			label=new JLabel(texts[2]);
			Tools_FontChanger.changeSizeOfFont(label, 3);
			label.setForeground(Color.blue);
			addComponent(label,0);
			addComponent(receiverPanel,10);
		}
		catch (Exception e){ExceptionMonitor.add(e);}
	}
	
	protected class ModePanel extends JPanel
	{
		
	}
}
