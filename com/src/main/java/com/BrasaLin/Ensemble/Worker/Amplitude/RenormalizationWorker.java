/*
 * Renormalizes the samples of every trace in an ensemble through one shared ArrayRenormalization,
 * starting at a sample index derived from a time threshold. The threshold, a gain and two flags
 * live in the worker's parameter store. The constructor seeds them, setThreshold can override the
 * threshold, and an editor built on first request writes its sliders and checkboxes back and
 * broadcasts each change. work keeps the ensemble it is given and exposes it as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

@SuppressWarnings({"unchecked,boxing"})

public class RenormalizationWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
	{
	// One instance shared by every trace and every call to work.
	protected ArrayRenormalization renormalizer=new ArrayRenormalization();
	protected Ensemble ensemble=null;

	protected float[] buffer=null;

	public RenormalizationWorker()
		{
		super();

		try{
			workerName=STRINGS[17];
			workerDescription=STRINGS[12];
			workerGroup=STRINGS[3];
			autoRun=true;
			// Defaults stored up front, so work finds parameters before any editor exists.
			params.double_put(STRINGS[18],50.0);
			params.double_put(STRINGS[19],2.0);
			params.bool_put(STRINGS[2],false);
            params.bool_put(STRINGS[16],false);
			}
		catch(Exception e) {ExceptionMonitor.add(e);}
		}



	public String uniqueID()
		{
		return STRINGS[13];
		}

	public void setThreshold(double d)
		{
		try{
			// Clamps to at least 20.0, so a request of 5.0 stores 20.0.
			d=Math.max(20.0,d);
			params.double_put(STRINGS[18],d);
			}
		catch(Exception e) {ExceptionMonitor.add(e);}
		}


	public void handleParameterWidgetChanged(Object source)
		{
		try{
			// Both listeners re-read every widget, so any single change stores the full set before
			// broadcasting.
			getParametersFromWidget();
			broadcast(this,STRINGS[8]);
			}
		catch(Exception e) {ExceptionMonitor.add(e);}
		}

	public void actionPerformed(ActionEvent e)
		{
		try{
			getParametersFromWidget();
			// Checkbox toggles broadcast with a different table entry than slider changes.
			broadcast(this,STRINGS[0]);
			}
		catch(Exception e2) {ExceptionMonitor.add(e2);}
		}


	public boolean hasEditorWidget()  {return true;}

	protected LinearLayoutWidget layout;
	protected SliderWidget windowSlider, gainSlider;
	protected JCheckBox firstCheckBox, secondCheckBox;
	public JComponent editorWidget() throws Exception
		{
		try{
		// Built only once; later calls return the same layout.
		if (layout==null)
			{
			layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
			double v=params.double_get(STRINGS[9],50.0);
			windowSlider=new SliderWidget(this,null,STRINGS[14],0,v,12.0,400.0);
			windowSlider.setRangeLocked(false);
			Tools_FontChanger.changeSizeOfFont(windowSlider,-1,null,true);


			v=params.double_get(STRINGS[10],2.0);
			gainSlider=new SliderWidget(this,null,STRINGS[19],0,v,1.0,50.0);
			// Only the gain slider has its range locked; the window slider's range is left
			// unlocked.
			gainSlider.setRangeLocked(true);
			Tools_FontChanger.changeSizeOfFont(gainSlider,-1,null,true);
			
			firstCheckBox=new JCheckBox(STRINGS[15]);
			firstCheckBox.addActionListener(this);
			firstCheckBox.setSelected(params.bool_get(STRINGS[5],false));
			
			secondCheckBox=new JCheckBox(STRINGS[11]);
			secondCheckBox.addActionListener(this);
			secondCheckBox.setSelected(params.bool_get(STRINGS[6],false));
			
			layout.addComponent(windowSlider,0);
			layout.addComponent(gainSlider,0);
			layout.addComponent(firstCheckBox,0);
			layout.addComponent(secondCheckBox,0);
			layout.addStretch(10);
			}
		return layout;
	
			}
		catch(Exception e2) {ExceptionMonitor.add(e2); throw e2;}
		}


	public void getParametersFromWidget()
		{
		try{
			// Does nothing until the editor exists, so values from the constructor or setThreshold
			// stay in place.
			if (layout==null) return;

			params.double_put(STRINGS[18],windowSlider.getDoubleValue());
			params.double_put(STRINGS[19],gainSlider.getDoubleValue());
			
			params.bool_put(STRINGS[2],firstCheckBox.isSelected());
			params.bool_put(STRINGS[16],secondCheckBox.isSelected());
			
			}
		catch(Exception e) {ExceptionMonitor.add(e);}
		}



    public void reloadEditorWidgetFromParams()
        {
        }


	protected void work(Ensemble ens) throws Exception
		{
		// Read once before the loop and not re-read while traces are processed.
		boolean abort=RmsWorker.isStopped();

		try{
		ensemble=ens;

		// Falls back to 200.0 if the key is absent, unlike the 50.0 the constructor stores.
		double threshim=params.double_get(STRINGS[18],200.0);
		float gain=(float)params.double_get(STRINGS[19],2.0);

		boolean leftSide=params.bool_get(STRINGS[2],false);
        boolean preProcess=params.bool_get(STRINGS[16],false);

		// Gain is scaled down a hundredfold, so a slider value of 2.0 reaches the renormalizer as
		// 0.02.
		gain=0.01f*gain;
		// A threshold of magnitude below 4.0 fails the whole pass before any trace is touched.
		if (Math.abs(threshim)<4.0){ workOk=false; errorText=STRINGS[7]; return; }
		for(int i=0;i<ens.traceCount();i++)
			{
			if (abort) break;
			EnsembleTrace et=ens.trace(i);
			if(!et.hasData()) continue;
			FloatArrayWrapper f=et.data();
			if (buffer==null) buffer=new float[f.length()];
			if (buffer.length!=f.length())  buffer=new float[f.length()];
			f.copyToArray(buffer);

			// Threshold converted to samples by truncating division: 50.0 with a 4.0 sample
			// interval gives 12.
			int startIndex=(int)(threshim/f.getSampleInterval());
			// The left-side flag is passed inverted, while preProcess is passed unchanged.
			renormalizer.applyPrePost(buffer,gain,startIndex,!leftSide,preProcess);

			f.insertArray(buffer,buffer.length);
			if(abort) return;
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); workOk=false; errorText=e.getMessage();}
		}



	public int outputCount()  {return 1;}

	public boolean outputValid(int outputIndex)  throws Exception 
		{
		if (outputIndex!=0) return false;
		return ensemble!=null;
		}

	public String outputName(int outputIndex)  throws Exception 
		{
		if (outputIndex==0) return STRINGS[4];
		return STRINGS[1];
		}

	// Returns the ensemble last passed to work, whose trace data was rewritten there.
	public Ensemble output(int outputIndex)  throws Exception 
		{
		if (outputIndex==0) return ensemble; 
		return null;
		}



	// Names, parameter keys and labels that the class reads by index, filled once when the class
	// loads.
	private static final String[]  STRINGS;

	// decodes the string table from its two packed sources
	static
		{
		String[] decoded=new String[20];
		int count=0;
		String source="";
		int sourceLength=source.length();
		int chunkLength=8;
		int position=-1;
		int key=83;
		boolean lastSource=false;
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while(true)
			{
			position++;
			char[] chars=source.substring(position,position+chunkLength).toCharArray();
			for(int i=0;i<chars.length;i++)
				{
				int mask;
				switch(i%7)
					{
					case 0: mask=54; break;
					case 1: mask=120; break;
					case 2: mask=3; break;
					case 3: mask=17; break;
					case 4: mask=18; break;
					case 5: mask=7; break;
					default: mask=61; break;
					}
				chars[i]=(char)(chars[i]^(key^mask));
				}
			decoded[count++]=new String(chars).intern();
			position+=chunkLength;
			if (position<sourceLength)
				{
				chunkLength=source.charAt(position);
				continue;
				}
			if (lastSource) break;
			source="";
			sourceLength=source.length();
			chunkLength=6;
			position=-1;
			key=63;
			lastSource=true;
			}
		STRINGS=decoded;
		}


}
