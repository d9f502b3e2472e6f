package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Filter.ModelAttribute;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyExportWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener
{
	private static final String[] lookupStrings;

	public SegyExportWorker()
	{
		try
		{
			title=lookupStrings[16];
			category=lookupStrings[9];
			description=lookupStrings[13];

			previewEnabled=false;
			modifiesData=false;
		}
		catch(Exception exception) {ExceptionMonitor.add(exception);}
	}

	// PUBLIC INTERFACE

		public void handleGenericObjectListener(Object o,Object o2){}
		public void reloadEditorWidgetFromParams(){}
		@Override
		public String uniqueID(){return lookupStrings[8];}
		public boolean outputValid(int index) throws Exception		  {try{if(index!=0) return(false);return(this.ensemble!=null);}catch(Exception exception){throw wrapLookupException(exception);}}
		@Override
		public Ensemble output(int index) throws Exception				{try{if(index==0) return(this.ensemble);return(null);}catch(Exception exception){throw wrapLookupException(exception);}}
		public String outputName(int index) throws Exception				{try{if(index==0) return(lookupStrings[10]);}catch(Exception exception){throw wrapLookupException(exception);}return(lookupStrings[7]);}
		@Override
		public boolean hasEditorWidget(){return true;}
		public int outputCount(){return(1);}


	// INTERNAL

		protected Ensemble		ensemble=null;
		protected LinearLayoutWidget editorPanel=null;
		protected FileChooserWidget  fileField;
		protected FileChooserWidget  headerField;
		protected JTextField		 blockSizeField;
		protected JTextField		 intervalField;
		protected Segy_Exporter							exporter=null;


	// WORKER

		protected void work(Ensemble ensemble) throws Exception
		{
			ModelAttribute.verify();

			try
			{
				// store data
				this.ensemble=ensemble;

				// export only while processing
				if(sequence.type!=EnsembleWorker_Sequence.SequenceType.Processing) return;

				if(this.exporter==null)
				{
					// create exporter and setup
					this.getParametersFromWidget();
					this.exporter=new Segy_Exporter();

					// parameter: filename
					String filename=this.parameters.string_get(lookupStrings[1],"");
					this.exporter.dictionary=new Segy_Dictionary();
					this.exporter.dictionary.setOpenFileName(filename);

					// parameters: header
					this.exporter.headerPath=this.parameters.string_get(lookupStrings[11],"");
					this.exporter.blockSize=this.parameters.int_get(lookupStrings[0],500);
					this.exporter.interval=(float)this.parameters.double_get(lookupStrings[15],4.0);

					// prepare output file
					this.exporter.prepareFile();
				}

				// append ensemble
				this.exporter.appendEnsemble(ensemble);
			}
			catch(Exception e){ExceptionMonitor.add(e);success=false;errorMessage=e.getMessage();}

			if(RefractionHelper.current()!=null) try{ModelAttribute.register(new RefractionHelper[5]);}catch(Exception e){throw wrapLookupException(e);}
		}



	// PARAMETER INTERFACE

		@Override
		public JComponent editorWidget() throws Exception
		{
			try
			{
				if(this.editorPanel==null)
				{
					// create panel with controls
					this.editorPanel=LinearLayoutWidget.vert(3,null);

					// file names
					this.fileField=new FileChooserWidget(false,3,lookupStrings[5],this);
					this.headerField=new FileChooserWidget(false,3,lookupStrings[3],this);

					this.headerField.fileMode=false;
					this.editorPanel.addComponent(this.fileField,0);
					this.editorPanel.addComponent(this.headerField,0);

					// controls panel
					GridLayoutWidget grid=new GridLayoutWidget(3,null);
					this.blockSizeField=new JTextField();
					this.intervalField=new JTextField();
					int row=0;
					grid.addSimple(row++,new JLabel(lookupStrings[4]),		this.blockSizeField);
					grid.addSimple(row++,new JLabel(lookupStrings[6]),		this.intervalField);
					this.editorPanel.addComponent(grid,0);

					// layout
					this.editorPanel.addStretch(10);

					// get values from parameters database and set widget
					String path			=this.parameters.string_get(lookupStrings[1],"");
					String headerPath	=this.parameters.string_get(lookupStrings[11],"");
					int	   blockSize	=this.parameters.int_get(lookupStrings[0],500);
					double interval		=this.parameters.double_get(lookupStrings[15],4.0); interval=Math.max(interval,1.0); interval=Math.min(interval,10.0);
					this.intervalField.setText(Double.toString(interval));
					this.fileField.setPath(path);
					this.headerField.setPath(headerPath);
					this.blockSizeField.setText(Integer.toString(blockSize));
				}

				// return panel
				return(this.editorPanel);
			}
			catch(Exception exception) {ExceptionMonitor.add(exception);return(null);}
		}

		@Override
		public void getParametersFromWidget()
		{
			try
			{
				if(this.editorPanel==null) return;

				// set database values from widget
				/*data*/    this.parameters.string_put(lookupStrings[2]	 ,this.fileField.getPath());
				/*header*/  this.parameters.string_put(lookupStrings[12],this.headerField.getPath());
				/*blocks*/	int blocks=Tools_Widget.extractInteger(this.blockSizeField,100,0,2000); this.parameters.int_put(lookupStrings[17],blocks);
				/*ms*/		double ms=Tools_Widget.extractDouble(this.intervalField,4.0,0.25,10.0); this.parameters.double_put(lookupStrings[14],ms);
			}
			catch(Exception exception) {ExceptionMonitor.add(exception);}
		}


	private static Exception wrapLookupException(Exception e) {
		return e;
	}

	// decode lookup strings
	static
	{
		String[] decoded=new String[18];
		int count=0;
		String encoded="";
		int encodedLength="".length();
		char chunkLength='\u0007';
		int position=-1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); lookupStrings = decoded; } else
		outer:
		while(true)
		{
			int key=90;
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
								chunkLength='\u0007';
								position=-1;
								break;
						}
						key=2;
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
							mask=9;
							break;
						case 1:
							mask=123;
							break;
						case 2:
							mask=15;
							break;
						case 3:
							mask=66;
							break;
						case 4:
							mask=98;
							break;
						case 5:
							mask=50;
							break;
						default:
							mask=74;
							break;
					}
					chars[index]=(char)(current^(key^mask));
					index++;
				}
			}
		}
	}
}
