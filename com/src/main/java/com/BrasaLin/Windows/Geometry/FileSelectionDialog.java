package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryBase;
import com.BrasaLin.Windows.Refraction.ContextHolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/************************************************************************************
* This form is used to choose the base and data files of a new geometry project.
************************************************************************************/
public class FileSelectionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener

	{
	/** XOR masks used by the string decoders.*/
	private static final int[] STRING_MASK={48,38,66,41,112,31,79};
	private static final int[] LABEL_MASK={31,34,6,95,12,65,28};
	/** Static strings.*/
	private static final String[] strings;
	static
		{
		String[] decoded=new String[14];
		int count=decodeChunk("",'\u0006',24,decoded,0);
		decodeChunk("",'\u0018',89,decoded,count);
		strings=decoded;
		}
	/** Label of the browse buttons.*/
	private static final String browseLabel;
	static
		{
		char[] chars="".toCharArray();
		for (int k=0;k<chars.length;k++)
			chars[k]=(char)(chars[k]^(5^LABEL_MASK[k%7]));
		browseLabel=new String(chars).intern();
		}
	/** =Graphical.*/
	protected ContextHolder geometryPanel = new ContextHolder(3,ContextHolder.ContextAccessor.Geometry);
	protected JButton okButton;
	protected JButton cancelButton;
	protected FilePathRow firstRow;
	protected FilePathRow secondRow;
	protected JLabel statusLabel;
	/** =User inputs.*/
	public boolean confirmed;
	public String resultPath;

	/***********************************************************
	* Decodes one chunk of length-prefixed pieces into out,
	* starting at index count, and returns the next free index.
	***********************************************************/
	private static int decodeChunk(String encoded, int firstLength, int key, String[] out, int count)
		{
		int length=encoded.length();
		int pieceLength=firstLength;
		int pos=0;
		if (encoded.isEmpty()) { java.util.Arrays.fill(out, ""); return count; } else
		while (true)
			{
			char[] chars=encoded.substring(pos,pos+pieceLength).toCharArray();
			for (int k=0;k<chars.length;k++)
				chars[k]=(char)(chars[k]^(key^STRING_MASK[k%7]));
			out[count++]=new String(chars).intern();
			pos+=pieceLength;
			if (pos>=length)
				return count;
			pieceLength=encoded.charAt(pos);
			pos++;
			}
		}

	/***********************************************************
	* Constructor.
	***********************************************************/
	public FileSelectionDialog(Frame owner)
		{
		super(owner,strings[2],true);
		statusLabel=new JLabel(strings[4],0);
		confirmed=false;
		try
			{
			/** Create the main layout.*/
			LinearLayoutWidget vLayout =
				LinearLayoutWidget.vert(0,null);
			vLayout.addComponent(geometryPanel,0);
			geometryPanel.context=ContextHolder.ContextAccessor.Geometry;
			geometryPanel.getListener().addListener(this);
			GridLayoutWidget gridlayout=vLayout.createGridLayoutWidget(3,strings[1],0);
			firstRow=new FilePathRow(gridlayout,0,strings[11],this);
			secondRow=new FilePathRow(gridlayout,1,strings[7],this);
			/** Create the horizontal layout for the buttons.*/
			LinearLayoutWidget hLayout =
				vLayout.createHorizontal(0,null,0);
			{
			/** Add buttons.*/
			okButton=hLayout.createButton(strings[9],this,0);
			cancelButton=hLayout.createButton(strings[5],this,0);
			/** Add the status.*/
			hLayout.addComponent(statusLabel,10);
			}
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(vLayout, strings[13]);
			setDefaultCloseOperation( WindowConstants.HIDE_ON_CLOSE );
			pack();
			setSize(getSize().width+200,getSize().height);
			setLocationRelativeTo(null);
			}
		catch(Exception ex){ExceptionMonitor.add(ex);}
		}
	
	/***************************************************
	* Set the state.
	***************************************************/
	protected void refreshState()
		{
		try
			{
			statusLabel.setForeground(Color.red);
			okButton.setEnabled(false);
			if (!geometryPanel.isInputValid())
				{
				statusLabel.setText(strings[8]);
				return;
				}
			if (!firstRow.isFileValid())
				{
				statusLabel.setText(strings[12]);
				return;
				}
			if (!secondRow.isFileValid())
				{
				statusLabel.setText(strings[3]);
				return;
				}
			statusLabel.setText(strings[10]);
			statusLabel.setForeground(Color.blue);
			okButton.setEnabled(true);
			}
		catch(Exception ex){ExceptionMonitor.add(ex);}
		}
	
	/***************************************************
	* Show the dialog.
	***************************************************/
	public void showDialog()
		{
		try
			{
			refreshState();
			setVisible(true);
			requestFocus();
			}
		catch(Exception ex){ExceptionMonitor.add(ex);}
		}

	/***********************************************************
	* Called when a generic object listener changes.
	***********************************************************/
	public void handleGenericObjectListener( Object sender, Object args )
		{
		try
			{
			refreshState();
			}
		catch(Exception ex){ExceptionMonitor.add(ex);}
		}
	/**************************************************
	* Item changed.
	**************************************************/
	public void onItemChanged(java.awt.event.ItemEvent e)
		{
		try
			{
			refreshState();
			}
		catch(Exception ex){ExceptionMonitor.add(ex);}
		}

	/*************************************************************
	* Save the results.
	**************************************************************/
	protected void saveResults()
		{
		try
			{
			/** Read the chosen path.*/
			resultPath=geometryPanel.getPath();
			/** Create the project.*/
			com.BrasaLin.Geometry.GeometryProject project=new com.BrasaLin.Geometry.GeometryProject(resultPath);
			project.getParameters().string_put(strings[0],Pecos.E);
			project.getParameters().string_put(strings[6],new java.util.Date().toString());
			project.setString(GeometryBase.baseFolder,firstRow.pathField.getText());
			project.setString(GeometryBase.dataFolder,secondRow.pathField.getText());
			project.getLayer(GeometryBase.baseFolder).analyzeFile(firstRow.pathField.getText());
			project.getLayer(GeometryBase.dataFolder).setFile(secondRow.pathField.getText());
			/** Save the project.*/
			project.saveParameters();
			project.saveLayers();
			}
		catch(Exception ex){ExceptionMonitor.add(ex);}
		}
	
	/************************************************
	* This handles the OK and cancel buttons.
	************************************************/
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			refreshState();
			if (e.getSource()==okButton)
				{
				saveResults();
				confirmed=true;
				this.dispose();
				return;
				}
			else if (e.getSource()==cancelButton)
				{
				confirmed=false;
				this.dispose();
				return;
				}
			}
		catch(Exception ex){ExceptionMonitor.add(ex);}
		}

	/***********************************************************
	* A path row that checks whether its file exists.
	***********************************************************/
	protected class FilePathRow implements DocumentListener,ActionListener
		{
		protected GenericObjectListener changeListener=new GenericObjectListener();
		/** GUI.*/
		public JTextField pathField= new JTextField();
		public JLabel label = new JLabel();
		public JButton browseButton = new JButton(browseLabel);
		/** Field conditions.*/
		public boolean required=true;
		/** Look.*/
		protected Color invalidColor=new Color(255,200,200);

		public FilePathRow(GridLayoutWidget gridWidget, int numRow, String keyword, GenericObjectListener.Listener notify)
			{
			try
				{
				label.setText(keyword);
				gridWidget.addSimple(numRow,label,pathField,browseButton,0,10,0);
				pathField.getDocument().addDocumentListener(this);
				browseButton.addActionListener(this);
				changeListener.addListener(notify);
				updateBackground();
				}
			catch(Exception ex){ExceptionMonitor.add(ex);}
			}
		/** Listener.*/
		public GenericObjectListener getListener(){return changeListener;}
		/** Valid?*/
		public boolean isFileValid()
			{
			try
				{
				return Tools_FileSystem.exists_file(pathField.getText());
				}
			catch(Exception ex){ExceptionMonitor.add(ex);}
			return false;
			}
		/** Browse.*/
		public void actionPerformed(ActionEvent e)
			{
			try
				{
				if (e.getSource()==browseButton)
					{
					String fileName=Tools_Chooser.getFileName();
					if (fileName!=null)
						{pathField.setText(fileName);}
					}
				}
			catch(Exception ex){ExceptionMonitor.add(ex);}
			}

		/** Refresh the conditions.*/
		protected void updateBackground()
			{
			try
				{
				if (!required){pathField.setBackground(Color.white);return;}
				if (!isFileValid())
					{pathField.setBackground(invalidColor);return;}
				pathField.setBackground(Color.white);
				}
			catch(Exception ex){ExceptionMonitor.add(ex);}
			}

		/** Events.*/
		public void insertUpdate( DocumentEvent e )
			{
			try
				{updateBackground();
				changeListener.broadcast(this,null);
				}
			catch(Exception ex){ExceptionMonitor.add(ex);}
			}
		public void removeUpdate( DocumentEvent e )
			{
			try
				{updateBackground();
				changeListener.broadcast(this,null);
				}
			catch(Exception ex){ExceptionMonitor.add(ex);}
			}
		public void changedUpdate( DocumentEvent e )
			{
			try
				{updateBackground();
				changeListener.broadcast(this,null);
				}
			catch(Exception ex){ExceptionMonitor.add(ex);}
			}
		}
	};
