/*
 * Lets the user choose how trace markers and ensemble points are drawn: two check boxes and a
 * color button hold the state, and each user change is broadcast through listener with this widget
 * as originator. applyToEnsemble then copies that state onto every trace marker and onto the
 * ensemble's point fields. Check box states are kept by a ParameterBinder, so loadSettings has to
 * hand it a ParameterTree before saveSettings has anywhere to store the color. Every method
 * catches its own exceptions and reports them to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;

public class PickOptionsWidget extends LinearLayoutWidget implements ActionListener
{
	protected JCheckBox shotCheckBox,receiverCheckBox;
	protected JButton colorButton;
	protected Color color;
	protected ParameterBinder settings;
	protected GenericObjectListener listener;
	/**
	 * Filled once by the static block and read only by fixed index, so it must hold at least 11
	 * entries.
	 */
	private static final String texts[];

	// the texts are stored encoded and decoded when the class is loaded
	static
	{
		String[] decoded=new String[11];
		// The second call starts writing at the index the first call returned, so both batches
		// land in one array.
		int count=decodeTexts("",'\u0010',105,decoded,0);
		decodeTexts("",'\t',109,decoded,count);
		texts=decoded;
	}
	//--------------------------------------------------------------------------
	// each chunk starts with its length, except the first one whose length is given
	private static int decodeTexts(String data,char firstLength,int key,String[] target,int count)
	{
		int dataLength=data.length();
		char chunkLength=firstLength;
		int position=-1;
		// Empty data sets every slot of target, including slots filled by an earlier call, and
		// returns count unchanged.
		if (data.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
		while (true)
		{
			position++;
			char[] chars=data.substring(position,position+chunkLength).toCharArray();
			for (int j=0;j<chars.length;j++) chars[j]=(char)(chars[j]^(key^textMask(j%7)));
			// Interning makes equal decoded texts share one String instance.
			target[count++]=new String(chars).intern();
			position+=chunkLength;
			if (position>=dataLength) return count;
			chunkLength=data.charAt(position);
		}
	}
	//--------------------------------------------------------------------------
	private static int textMask(int index)
	{
		switch (index)
		{
			case 0: return 46;
			case 1: return 12;
			case 2: return 126;
			case 3: return 67;
			case 4: return 100;
			case 5: return 53;
			default: return 18;
		}
	}
	//--------------------------------------------------------------------------
	public PickOptionsWidget(String caption)
	{
		super(Direction.Horizontal,0,caption);
		
		// The components are built before the try block, so these fields are non-null even if the
		// layout calls below throw.
		shotCheckBox=new JCheckBox(texts[10]);
		receiverCheckBox=new JCheckBox(texts[0]);
		
		color= new Color(255,255,210);
		
		settings= new ParameterBinder();
		
		listener= new GenericObjectListener();
		
		try
		{
			addComponent(shotCheckBox,1);
			shotCheckBox.addActionListener(this);
			
			addComponent(receiverCheckBox,1);
			receiverCheckBox.addActionListener(this);
		
			// The button's background shows the current color, and actionPerformed keeps it in
			// step.
			colorButton=createButton(texts[5],this,10);
			colorButton.setBackground(color);
			colorButton.setBorderPainted(false);
			
		    // This runs after all children are added, so the smaller font reaches them too.
		    Tools_FontChanger.changeSizeOfFont(this,-2,null, true);
		    
		    // Both boxes are bound with a default of false, so they start unchecked when a loaded
		    // tree has no stored value.
		    settings.addCheckBox(texts[6],receiverCheckBox,false);
		    settings.addCheckBox(texts[2],shotCheckBox,false);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	//--------------------------------------------------------------------------
	public void loadSettings(ParameterTree parameters)
	{
		try
		{
			// The fallback color read here is not the one set in the constructor.
			settings.setParameters(parameters.ParameterTree_get(texts[8]));
			color=settings.getParameters().color_get(texts[3],new Color(255,255,200));
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	//--------------------------------------------------------------------------
	public void saveSettings()
	{
		try
		{
			settings.saveAll();
			// This guard covers saveSettings running before loadSettings has supplied parameters;
			// saveAll has already run by then.
			if (settings.getParameters()==null) return;
			settings.getParameters().color_put(texts[9],color);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	//--------------------------------------------------------------------------
	public void applyToEnsemble(Ensemble ensemble)
	{
		try
		{
			// A null ensemble leaves everything unchanged.
			if (ensemble==null) return;
			
			for (int i=0;i<ensemble.traceCount();i++)
			{
				EnsembleTrace t=ensemble.trace(i);						
				// Each trace's marker visibility follows shotCheckBox alone.
				t.marker.visible=shotCheckBox.isSelected();				
			}				
			
			// The Tools_Ensemble checks return an int, and any value of 0 or more counts as a
			// match.
			boolean hasShots=Tools_Ensemble.isShotEnsemble(ensemble)>=0;
			boolean hasReceivers=Tools_Ensemble.isReceiverEnsemble(ensemble)>=0;
			
			ensemble.pointColor=color;
			// Points can show only when the ensemble passes one of the two checks; otherwise they
			// are hidden whatever the box says.
			ensemble.showPoints=(hasShots||hasReceivers)?receiverCheckBox.isSelected():false;					
			if(hasReceivers) ensemble.pointLabel=texts[7];
			// This runs after the receiver label, so when both checks pass the shot label wins.
			if(hasShots) ensemble.pointLabel=texts[1];
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	//--------------------------------------------------------------------------
	public GenericObjectListener getListener()
	{
		return listener;	
	}
	//--------------------------------------------------------------------------
	@Override public void actionPerformed(ActionEvent e) 
	{
		try
		{
			if (e.getSource()==colorButton)
			{
				// showDialog is modal and returns null on cancel, so a cancelled dialog changes
				// nothing and sends no broadcast.
				Color c=JColorChooser.showDialog(this, texts[4],color);
				if (c!=null)
				{
					color=c;
					colorButton.setBackground(color);
					listener.broadcast(this,null);
				}
			}
			// Check box clicks only broadcast here; their state is read later by applyToEnsemble
			// and saveSettings.
			if (e.getSource()==receiverCheckBox) listener.broadcast(this,null);
			if (e.getSource()==shotCheckBox) listener.broadcast(this,null);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
	//--------------------------------------------------------------------------

}
