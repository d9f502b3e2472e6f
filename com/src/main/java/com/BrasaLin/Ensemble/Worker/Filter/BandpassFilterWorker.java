package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class BandpassFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener
{
	private static final String[] lookupStrings;

	public BandpassFilterWorker()
	{
		try
		{
			title=lookupStrings[16];
			category=lookupStrings[21];
			description=lookupStrings[0];
			this.bandpassFilter.setFilter(this.filterDesign);
			modifiesData=true;
		}
		catch(Exception exception) {ExceptionMonitor.add(exception);}
	}

	// PUBLIC INTERFACE

		@Override
		public	   String	uniqueID(){return(lookupStrings[20]);				}


	// INTERNAL

		// algorithm
		protected com.BrasaLin.Math.Filter.SmoothingFilter bandpassFilter=new com.BrasaLin.Math.Filter.SmoothingFilter();
		protected com.BrasaLin.Math.Filter.TrapezoidFilter filterDesign  =new com.BrasaLin.Math.Filter.TrapezoidFilter();

		// data
		protected Ensemble			ensemble=null;
		protected float[]			sampleBuffer=null;

		// gui
		protected LinearLayoutWidget editorPanel;
		protected JTextField		 cornerOneField;
		protected JTextField		 cornerTwoField;
		protected JTextField		 cornerThreeField;
		protected JTextField		 cornerFourField;
		protected JTextField		 operatorLengthField;



	public boolean outputValid(int index) throws Exception			{try{if(index!=0) return(false);return(this.ensemble!=null);}catch(Exception exception){throw wrapLookupException(exception);}}
	@Override
	public Ensemble output(int index) throws Exception				{try{if(index==0) return(this.ensemble);return(null);}catch(Exception exception){throw wrapLookupException(exception);}}
	public String outputName(int index) throws Exception				{try{if(index==0) return(lookupStrings[4]);}catch(Exception exception){throw wrapLookupException(exception);}return(lookupStrings[14]);}
	@Override
	public boolean hasEditorWidget(){return true;}
	public int outputCount(){return(1);}
	public void reloadEditorWidgetFromParams(){}


	public void handleParameterWidgetChanged(Object sender)
	{
		try
		{
			// save values
			this.pushParameters(true);
		}
		catch(Exception exception) {ExceptionMonitor.add(exception);}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// save values
			this.pushParameters(true);
		}
		catch(Exception exception) {ExceptionMonitor.add(exception);}
	}

	protected void pushParameters(boolean sendTheClassicEvent)
	{
		try
		{
			// no controls
			if(this.editorPanel==null) return;

			// get valid values
			float smallValue=(float)Tools_Widget.extractDouble(this.cornerOneField	 ,5.0,0.0 ,100.0);
			float mediumS=(float)Tools_Widget.extractDouble(this.cornerTwoField	 ,10.0,smallValue ,120.0);
			float mediumL=(float)Tools_Widget.extractDouble(this.cornerThreeField,35.0,mediumS,140.0);
			float largeValue=(float)Tools_Widget.extractDouble(this.cornerFourField ,45.0,mediumL ,200.0);

			// store values
			this.parameters.double_put(lookupStrings[10],smallValue);
			this.parameters.double_put(lookupStrings[8],mediumS);
			this.parameters.double_put(lookupStrings[7],mediumL);
			this.parameters.double_put(lookupStrings[2],largeValue);

			// get valid values
			int operatorLength=Tools_Widget.extractInteger(this.operatorLengthField,21,11,121);

			// store values
			this.parameters.int_put(lookupStrings[19],operatorLength);

			// notify listeners
			if(sendTheClassicEvent)
			{
				// normal event flow
				super.broadcast(this,lookupStrings[5]);
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// no controls
			if(this.editorPanel==null) return;

			// store values from widgets
			this.pushParameters(false);
		}
		catch(Exception exception) {ExceptionMonitor.add(exception);}
	}


	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(this.editorPanel==null)
			{
				// main widget
				this.editorPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
				GridLayoutWidget grid=this.editorPanel.createGridLayoutWidget(3,0);

				// values
				int   operatorLength=this.parameters.int_get(lookupStrings[19],21);
				float smallValue=(float)this.parameters.double_get(lookupStrings[10],5.0);
				float mediumS=(float)this.parameters.double_get(lookupStrings[8],10.0);
				float mediumL=(float)this.parameters.double_get(lookupStrings[7],35.0);
				float largeValue=(float)this.parameters.double_get(lookupStrings[2],45.0);

				// input fields
				this.operatorLengthField=new JTextField(Integer.toString(operatorLength));
				this.cornerOneField	  =new JTextField(Float.toString(smallValue));
				this.cornerTwoField	  =new JTextField(Float.toString(mediumS));
				this.cornerThreeField =new JTextField(Float.toString(mediumL));
				this.cornerFourField  =new JTextField(Float.toString(largeValue));
				this.operatorLengthField.addActionListener(this);
				this.cornerOneField.addActionListener(this);
				this.cornerTwoField.addActionListener(this);
				this.cornerThreeField.addActionListener(this);
				this.cornerFourField.addActionListener(this);
				int row=0;
				grid.addSimple(row++,new JLabel(lookupStrings[13]),this.operatorLengthField);
				grid.addSimple(row++,new JLabel(lookupStrings[3]),this.cornerOneField);
				grid.addSimple(row++,new JLabel(lookupStrings[12]),this.cornerTwoField);
				grid.addSimple(row++,new JLabel(lookupStrings[1]),this.cornerThreeField);
				grid.addSimple(row++,new JLabel(lookupStrings[18]),this.cornerFourField);

				// layout
				this.editorPanel.addStretch(10);
			}

			// return panel
			return(this.editorPanel);
		}
		catch(Exception exception) {ExceptionMonitor.add(exception);throw exception;}
	}


	protected void work(Ensemble ensemble) throws Exception
	{
		String fatalError=ModelAttribute.verify();
		try
		{
			// store ensemble
			this.ensemble=ensemble;


			// get parameters
			int	   operatorLength=this.parameters.int_get(lookupStrings[11],21);
			float smallValue=(float)this.parameters.double_get(lookupStrings[17],5.0);
			float mediumS=(float)this.parameters.double_get(lookupStrings[6],10.0);
			float mediumL=(float)this.parameters.double_get(lookupStrings[15],35.0);
			float largeValue=(float)this.parameters.double_get(lookupStrings[9],45.0);

			// setup filter
			this.filterDesign.setRange(smallValue,mediumS,mediumL,largeValue);
			this.bandpassFilter.setKernelSize(operatorLength);

			// process traces
			for(int i=0;i<ensemble.traceCount();i++)
			{
				// trace
				EnsembleTrace trace=ensemble.trace(i);

				// stop on fatal error
				if(fatalError!=null) return;
				if(trace.hasData())
				{
					FloatArrayWrapper traceH=trace.data();

					// create sample buffer
					if(this.sampleBuffer==null) this.sampleBuffer=new float[traceH.length()];
					if(this.sampleBuffer.length!=traceH.length()) this.sampleBuffer=new float[traceH.length()];

					// extract data
					traceH.copyToArray(this.sampleBuffer);

					// filter samples
					this.bandpassFilter.setCutoff(traceH.getSampleInterval());
					this.bandpassFilter.applyFilter(this.sampleBuffer,this.sampleBuffer.length);

					// insert data
					traceH.insertArray(this.sampleBuffer,this.sampleBuffer.length);
				}

				// stop on fatal error
				if(fatalError!=null) return;
			}
		}		
		catch(Exception e){ExceptionMonitor.add(e);success=false;errorMessage=e.getMessage();}
	}



	private static Exception wrapLookupException(Exception e) {
		return e;
	}

	// decode lookup strings
	static
	{
		String[] decoded=new String[22];
		int count=0;
		String encoded="";
		int encodedLength="".length();
		char chunkLength='\u0006';
		int position=-1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); lookupStrings = decoded; } else
		outer:
		while(true)
		{
			int key=34;
			position++;
			String chunk=encoded.substring(position,position+chunkLength);
			int pass=-1;
			while(true)
			{
				int mode=pass;
				char[] chars=chunk.toCharArray();
				int charCount=chars.length;
				int index=0;
				while(true)
				{
					if(charCount<=index)
					{
						String value=new String(chars).intern();
						switch(mode)
						{
							case 0:
								decoded[count++]=value;
								if((position+=chunkLength)<encodedLength)
								{
									chunkLength=encoded.charAt(position);
									break;
								}
								lookupStrings=decoded;
								break outer;
							default:
								decoded[count++]=value;
								if((position+=chunkLength)<encodedLength)
								{
									chunkLength=encoded.charAt(position);
									continue outer;
								}
								encoded="";
								encodedLength="".length();
								chunkLength='\u0017';
								position=-1;
								break;
						}
						key=59;
						position++;
						chunk=encoded.substring(position,position+chunkLength);
						pass=0;
						break;
					}
					char current=chars[index];
					int mask;
					switch(index%7)
					{
						case 0:
							mask=15;
							break;
						case 1:
							mask=9;
							break;
						case 2:
							mask=82;
							break;
						case 3:
							mask=99;
							break;
						case 4:
							mask=21;
							break;
						case 5:
							mask=2;
							break;
						default:
							mask=75;
							break;
					}
					chars[index]=(char)(current^(key^mask));
					index++;
				}
			}
		}
	}
}
