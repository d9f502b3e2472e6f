/*
 * Scales each trace of an ensemble by how much of its absolute amplitude, summed from the trace
 * start, falls inside a trailing window, so samples are damped where recent amplitude is small
 * next to the running total. The window length and an exponent come from the worker's parameter
 * store. An editor built on first request writes its slider and text field back into that store
 * and broadcasts the change. work keeps the ensemble it receives, and the output methods hand back
 * that same ensemble as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.BrasaLin.Refraction.RefractionHelper;

@SuppressWarnings({"unchecked,boxing"})

public class MovingAverageWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
	{
	// Set by work and returned as output 0, so outputValid stays false until work has run once.
	protected Ensemble ensemble=null;

	// Scratch arrays reused across traces and calls; they are reallocated only when a trace's
	// length differs from the current array length.
	protected float[] buffer=null;
	protected float[] abs=null;

	public MovingAverageWorker()
		{
		super();

		try{
			workerName=STRINGS[10];
			workerDescription=STRINGS[1];
			workerGroup=STRINGS[4];
			autoRun=true;
			}
		catch(Exception e) {ExceptionMonitor.add(e);}


		}



	public String uniqueID()
		{
		return STRINGS[11];
		}


	public void handleParameterWidgetChanged(Object source)
		{
		try{
			storeParameters(true);
			}
		catch(Exception e) {ExceptionMonitor.add(e);}
		}

	public void actionPerformed(ActionEvent e)
		{
		try{
			// Only Enter in the order field triggers a store; events from other sources are
			// ignored.
			if (e.getSource()==orderField) storeParameters(true);
			}
		catch(Exception e2) {ExceptionMonitor.add(e2);}
		}


	public boolean hasEditorWidget()  {return true;}

	protected LinearLayoutWidget layout;
	protected SliderWidget windowSlider;
	protected JTextField orderField;

	// Does nothing until editorWidget has built the controls. Passing reportChange false lets
	// getParametersFromWidget copy the values without a broadcast.
	protected void storeParameters(boolean reportChange)
		{
		try{
			if (layout==null) return;
			int test=Tools_Widget.extractInteger(orderField,2,1,20);


			params.int_put(STRINGS[7],test);
			params.double_put(STRINGS[8],windowSlider.getDoubleValue());

			if (reportChange)
				{
				broadcast(this,STRINGS[3]);
				}
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
		}

	public void getParametersFromWidget()
		{
		try{
			if (layout==null) return;
			storeParameters(false);
			}
		catch(Exception e) {ExceptionMonitor.add(e);}
		}



	public JComponent editorWidget() throws Exception
		{
		try{
		// Built only once; later calls return the same layout, so the widgets keep their state.
		if (layout==null)
			{
			layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

			double v=params.double_get(STRINGS[6],50.0);
			windowSlider=new SliderWidget(this,null,STRINGS[12],0,v,1.0,500.0);
			windowSlider.setRangeLocked(false);
			Tools_FontChanger.changeSizeOfFont(windowSlider,-1,null,true);

			layout.addComponent(windowSlider,0);


			GridLayoutWidget glw=layout.createGridLayoutWidget(3,0);

			int order=params.int_get(STRINGS[5],2);
			orderField=new JTextField(Integer.toString(order));
			orderField.addActionListener(this);
			glw.addSimple(1,new JLabel(STRINGS[0]),orderField);

			layout.addStretch(10);
			}
		return layout;
	
			}
		catch(Exception e2) {ExceptionMonitor.add(e2); throw e2;}
		}



	protected void work(Ensemble ens) throws Exception
		{
		// Read once before processing, so a stop request made during this call does not break the
		// loops; the same flag feeds the final setActive call.
		boolean abort=RmsWorker.isStopped();

		try{
		ensemble=ens;

		int order=params.int_get(STRINGS[5],2);
		double ht=params.double_get(STRINGS[6],50.0);


		for(int loopIndex=0;loopIndex<ens.traceCount();loopIndex++)
			{
			if (abort) break;
			EnsembleTrace et=ens.trace(loopIndex);
			if(!et.hasData()) continue;
			FloatArrayWrapper f=et.data();
			if (buffer==null) buffer=new float[f.length()];
			if (buffer.length!=f.length())  buffer=new float[f.length()];
			if (abs==null) abs=new float[f.length()];
			if (abs.length!=f.length())  abs=new float[f.length()];


			f.copyToArray(buffer);
			// Window length in samples, never below 2: a 50.0 window with a 4.0 sample interval
			// gives 12, while 4.0 with 4.0 gives 1, which is raised to 2.
			int ii=(int)(ht/f.getSampleInterval());
			ii=Math.max(2,ii);
			// The first 2*ii absolute values are forced to zero. For samples ii to 2*ii-1 the
			// window sum is therefore 0 and the ratio drops to the 0.2 floor, while samples before
			// ii are never scaled.
			int deadpart=2*ii;
			for(int i=0;i<deadpart;i++) abs[i]=0.0f;
			for(int i=deadpart;i<buffer.length;i++)
				{
				abs[i]=Math.abs(buffer[i]);
				if (abort) break;
				}

			// windowSum tracks the trailing window, totalSum everything so far
			double windowSum=0.0;
			// Starts just above zero so the ratio below never divides zero by zero when the
			// leading samples are all zero.
			double totalSum=1.0e-40;
			for(int i=0;i<ii;i++)
				{
				windowSum=windowSum+abs[i];
				totalSum=totalSum+abs[i];
				if (abort) break;
				}
			for(int i=ii;i<buffer.length;i++)
				{
				// Slides the window by one sample: drop the sample ii places back and add the
				// current one.
				windowSum=windowSum-abs[i-ii];
				windowSum=windowSum+abs[i];
				totalSum=totalSum+abs[i];
				// The window lies inside the running total, so the ratio is between 0 and about 1;
				// after the power and the 0.2 floor the factor stays between 0.2 and about 1. With
				// windowSum 3 and totalSum 6, order 2 gives 0.25, and order 3 gives 0.125, which
				// is raised to 0.2.
				double ratio=windowSum/totalSum;

				ratio=Math.pow(ratio,order);
				ratio=Math.max(ratio,0.2);
				buffer[i]=buffer[i]*(float)ratio;
				if (abort) break;
				}

			f.insertArray(buffer,buffer.length);
			if(abort) return;
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); workOk=false; errorText=e.getMessage();}

		// Also runs after a caught exception; when a RefractionHelper instance exists, it passes
		// whether this call started unstopped.
		if (RefractionHelper.getInstance()!=null) RmsWorker.setActive(!abort);
		}



	public int outputCount()  {return 1;}

	public boolean outputValid(int outputIndex)  throws Exception 
		{
		if (outputIndex!=0) return false;
		return ensemble!=null;
		}

	public String outputName(int outputIndex)  throws Exception 
		{
		if (outputIndex==0) return STRINGS[9];
		return STRINGS[2];
		}

	public Ensemble output(int outputIndex)  throws Exception 
		{
		if (outputIndex==0) return ensemble; 
		return null;
		}


    public void reloadEditorWidgetFromParams()
        {
        }


	// Names, parameter keys and labels that the class reads by index, filled once when the class
	// loads.
	private static final String[]  STRINGS;

	// decodes the string table from its two packed sources
	static
		{
		String[] decoded=new String[13];
		int count=0;
		String source="";
		int sourceLength=source.length();
		int chunkLength=27;
		int position=-1;
		int key=22;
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
					case 0: mask=121; break;
					case 1: mask=93; break;
					case 2: mask=20; break;
					case 3: mask=7; break;
					case 4: mask=30; break;
					case 5: mask=53; break;
					default: mask=24; break;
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
			chunkLength=28;
			position=-1;
			key=94;
			lastSource=true;
			}
		STRINGS=decoded;
		}


}
