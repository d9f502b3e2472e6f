/*
 * Edits and checks the name of a new volume, laid out as three grid rows: a text field, a status
 * line and a preview of the target path under the project cache folder. Every text change runs
 * validateName and then broadcasts to registered listeners, so a listener such as the import
 * dialog can recompute its own state. validateName stops at the first failing rule, showing it in
 * red, and shows success in blue. A static width level, set to 7 when the class loads, is read by
 * validateName and getWidthCode.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VolumeNameWidget extends GridLayoutWidget implements DocumentListener
{
	/**
	 * Notified only from the document callbacks, never from the constructor's own validation.
	 */
	protected GenericObjectListener listeners;
	protected JTextField            nameField;
	protected JLabel                statusLabel;
	/**
	 * Updated only once a name passes the first three rules, so after an earlier failure it still
	 * shows the last path it was given.
	 */
	protected JLabel                pathLabel;
	
	public GenericObjectListener getListeners() { return listeners; }
	public String getVolumeName()               { return nameField.getText(); }
	
	public VolumeNameWidget(int leftMargin)
	{
		// The static labels table is already built here, because class initialisation finishes
		// before any constructor runs.
		super(leftMargin, labels[5]);

		listeners     = new GenericObjectListener();
		nameField     = new JTextField("");
		statusLabel   = new JLabel("", JLabel.LEFT);
		pathLabel     = new JLabel("", JLabel.LEFT);

		try
		{	
			nameField.getDocument().addDocumentListener(this);
			int row = 0;						
			addComponent(new JLabel(labels[2]),row,0,0.0,0.0);
			addComponent(nameField,row,1,0.0,10.0);
			row++;
			addComponent(new JLabel(labels[6]),row,0);
			addComponent(statusLabel,row,1,1.0,10.0);			
			row++;	
			addComponent(new JLabel(labels[9]),row,0,0.0,0.0);
			addComponent(pathLabel,row,1,1.0,10.0);		
			Tools_FontChanger.changeSizeOfFont(pathLabel, -2);
			row++;																	
			
			// Shows the status for the empty starting name; no broadcast happens, since this is
			// not a document event.
			validateName();
			
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	
	public boolean validateName()
	{
		// Read before the try so the exception path below can use it.
		int status = getWidthLevel();
		try
		{								
			String name = nameField.getText();
			statusLabel.setText("");
		
			// For example, "ab" has length 2 and fails here before any character check.
			if (name.length() < 3)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[4]);
				return false;					
			}

			if (!Tools_Strings.isAlphaNumeric(name, true, false))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[8]);
				return false;
			}
			
			if (Tools_Strings.startsWithNumber(name))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[0]);
				return false;
			}				
			
			final String fileSep     = "";
			String cachePath = com.BrasaLin.Volume.ProjectVolume.getInstance().getCachePath();
			String fullPath = cachePath + fileSep + name;
			pathLabel.setText(fullPath);
			// An existing folder at the target path means the name is already taken, so it is
			// rejected.
			if (Tools_FileSystem.exists_path(fullPath))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[7]);
				return false;
			}
			
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(labels[3]);
			return true;
				
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}

		// Reached only when a check above throws; the method then reports failure.
		statusLabel.setText(labels[1]);
		if (status == 0) RefractionHelper.handleMessage("");
		return false;
	}

	
	
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		try
		{
			validateName();
			// Broadcasts after validation, so a listener that calls validateName again sees the
			// same result.
			listeners.broadcast(this, null);
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}				
		return; 
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		try
		{
			validateName();
			listeners.broadcast(this, null);
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}				
		return; 
	}

	/**
	 * Attribute changes are treated like text edits, so any document notification revalidates and
	 * broadcasts.
	 */
	@Override
	public void changedUpdate(DocumentEvent e)
	{
		try
		{
			validateName();
			listeners.broadcast(this, null);
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}				
		return; 		
	}
	public static void setWidthLevel(int level) { widthLevel = level; }
	public static int getWidthLevel() { return widthLevel; }
	/**
	 * Returns 42 only when the width level is 0; with the static default of 7 it returns 0.
	 */
	public static int getWidthCode() {
		if (getWidthLevel() == 0) return 42;
		return 0;
	}
	private static int widthLevel;
	static
	{
		// Runs before labels is built, since static initialisers run in textual order.
		VolumeNameWidget.setWidthLevel(7);
	}
	private static final String[] labels = VolumeNameWidget.buildLabels0();

	// decodes the label table, which is stored as length-prefixed chunks in two parts
	private static String[] buildLabels0()
	{
		// Holds 10 entries; indexes 0 to 9 are used above.
		String[] decoded = new String[10];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u001f';
		int pos = -1;
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); return decoded; } else
		outer: while (true)
		{
			int key = 78;
			pos++;
			String chunk = source.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int n = 0; n < chars.length; n++)
				{
					int mask;
					switch (n % 7)
					{
						case 0:
							mask = 115;
							break;
						case 1:
							mask = 8;
							break;
						case 2:
							mask = 18;
							break;
						case 3:
							mask = 44;
							break;
						case 4:
							mask = 3;
							break;
						case 5:
							mask = 122;
							break;
						default:
							mask = 18;
							break;
					}
					chars[n] = (char) (chars[n] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (mode == 0)
				{
					if (pos >= sourceLength)
						return decoded;
					chunkLength = source.charAt(pos);
				}
				else
				{
					if (pos < sourceLength)
					{
						chunkLength = source.charAt(pos);
						continue outer;
					}
					// switch to the second part of the table
					source = "";
					sourceLength = "".length();
					chunkLength = ')';
					pos = -1;
				}
				key = 38;
				pos++;
				chunk = source.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
	}
}
