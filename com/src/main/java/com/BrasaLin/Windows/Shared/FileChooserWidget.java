package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.PanelKind;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

public class FileChooserWidget extends LinearLayoutWidget implements ActionListener
{
	public GenericObjectListener getListeners()
    {
		return this.listeners;
	}

	protected GenericObjectListener listeners = new GenericObjectListener();
	protected JTextField pathField;
	protected JButton openButton;
	
	protected JButton snapshotButton;
	protected JButton secondSnapshotButton;
	
	protected boolean directoryMode = false;
	
	public boolean fileMode = true; //TODO - move these somewhere?
	public String defaultSuffix = "";	
	
	public static String snapshotKey;

	public static String secondSnapshotKey;
	private static final String[] labels;

	//Decodes the encoded string table, which is stored in two blocks
	static
	{
		String[] strs = new String[6];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '@';
		int position = -1;
		int seed = 48;
		boolean secondBlock = false;
		if (encoded.isEmpty()) { java.util.Arrays.fill(strs, ""); } else
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int charIndex = 0; charIndex < chars.length; charIndex++)
			{
				int key;
				switch (charIndex % 7)
				{
					case 0:
						key = 125;
						break;
					case 1:
						key = 81;
						break;
					case 2:
						key = 76;
						break;
					case 3:
						key = 62;
						break;
					case 4:
						key = 66;
						break;
					case 5:
						key = 54;
						break;
					default:
						key = 97;
						break;
				}
				chars[charIndex] = (char)(chars[charIndex] ^ (seed ^ key));
			}
			strs[index++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock)
				break;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u000b';
			position = -1;
			seed = 93;
			secondBlock = true;
		}
		labels = strs;
		FileChooserWidget.snapshotKey = FileChooserWidget.labels[2];
		FileChooserWidget.secondSnapshotKey = FileChooserWidget.labels[3];
	}
	
	public FileChooserWidget(boolean directoryMode, boolean allowDoubleSnapshot, int layoutGapPixels, String caption, GenericObjectListener.Listener listeners)
	{
		super(Direction.Horizontal, layoutGapPixels, caption);
		
		try
		{
			if (listeners != null)
				this.listeners.addListener(listeners);
			
			this.directoryMode = directoryMode;
			
			this.pathField = this.createTextField("", null, 10);
			this.pathField.setEditable(false);
			this.openButton = ButtonFactory.createButton(this, PanelKind.FileOpen, "", this);
			this.openButton.setToolTipText(FileChooserWidget.labels[4]);
			
			if (allowDoubleSnapshot)
			{
				this.snapshotButton = ButtonFactory.createButton(this, PanelKind.Snapshot, "", this);
				this.snapshotButton.setToolTipText(FileChooserWidget.labels[0]);
				
				this.secondSnapshotButton = ButtonFactory.createButton(this, PanelKind.Snapshot, "", this);
				this.secondSnapshotButton.setToolTipText(FileChooserWidget.labels[5]);
				
				this.openButton.setToolTipText(FileChooserWidget.labels[1]);
			}
			
		}
		catch (Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
	
	public FileChooserWidget(boolean directoryMode, int layoutGapPixels, String caption, GenericObjectListener.Listener listeners)
	{
		super(Direction.Horizontal, layoutGapPixels, caption);
		
		try
		{
			if (listeners != null)
				this.listeners.addListener(listeners);
			
			this.directoryMode = directoryMode;
			
			this.pathField = this.createTextField("", null, 10);
			this.pathField.setEditable(false);
			this.openButton = ButtonFactory.createButton(this, PanelKind.FileOpen, "", this);
		}
		catch (Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
	
	public void enableEditing()
	{
		this.pathField.setEditable(true);
	}
	
	public void setPath(String path)
	{
		try
		{
			if (path != null)
			{
				String convertedPath = Tools_FileSystem.convertToUnixFileName(path);
				this.pathField.setText(convertedPath);
			}
			else
				this.pathField.setText("");
		}
		catch (Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
	
	public String getPath()
	{
		return this.pathField.getText();
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == this.snapshotButton)
			{
				this.listeners.broadcast(this, FileChooserWidget.snapshotKey);
				return;
			}
			if (event.getSource() == this.secondSnapshotButton)
			{
				this.listeners.broadcast(this, FileChooserWidget.secondSnapshotKey);
				return;
			}
			
			if (event.getSource() != this.openButton)
				return;

			if (this.directoryMode)
			{
				String directoryName = Tools_Chooser.getDirectory("");
				if (directoryName != null)
				{
					this.setPath(directoryName);
					this.listeners.broadcast(this, directoryName);
				}
				if (true)
					return;
			}
			
			if (this.fileMode)
			{
				String fileName = Tools_Chooser.getFileName();
				if (fileName != null)
				{
					this.setPath(fileName);
					this.listeners.broadcast(this, fileName);
				}
				if (true)
					return;
			}
			
			//Save mode
			String fileName = Tools_Chooser.getSaveFileName(this.defaultSuffix);
			if (fileName != null)
			{
				//Confirm suffix
				String updatedFileName = Tools_Strings.confirmSuffix(fileName, this.defaultSuffix);
				this.setPath(updatedFileName);
				this.listeners.broadcast(this, updatedFileName);
			}
		}
		catch (Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}

}
