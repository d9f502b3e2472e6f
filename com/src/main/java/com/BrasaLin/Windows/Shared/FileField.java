/*
 * Builds one labelled grid row holding a path text field and a browse button, and colors the field
 * by whether its path names an existing file. Browse fills the field from a file chooser. Every
 * change to the field's document, including that fill, recolors the field and then broadcasts this
 * FileField to the registered listeners with a null payload.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FileField
implements DocumentListener, ActionListener
{
	protected GenericObjectListener listeners = new GenericObjectListener();

	public JTextField pathField = new JTextField();
	public JLabel label = new JLabel();
	/**
	 * browseText is static and set by the static initializer, which finishes before any instance
	 * is built, so the text is ready for this initializer.
	 */
	public JButton browseButton = new JButton(FileField.browseText);

	/**
	 * Only updateBackground reads this flag. When it is false, the next recolor paints white
	 * whatever the path is, but no recolor happens until the document changes or updateBackground
	 * is called.
	 */
	public boolean checkExists = true;
	protected Color errorColor = new Color(255, 200, 200);

	// Constructs the object
	public FileField(GridLayoutWidget parent, int rowIndex, String labelText, GenericObjectListener.Listener listener){
		try{
			this.label.setText(labelText);
			parent.addSimple(rowIndex, label, pathField, browseButton, 0, 10, 0);
			this.pathField.getDocument().addDocumentListener(this);
			this.browseButton.addActionListener(this);
			this.listeners.addListener(listener);
			// This first recolor reflects the field's initial text and does not broadcast to
			// listeners.
			this.updateBackground();
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	// Gets the object's Listeners
	public GenericObjectListener getListeners(){
		return this.listeners;
	}

	// Gets whether or not the file exists
	public boolean fileExists(){
		try{
			return Tools_FileSystem.exists_file(this.pathField.getText());
		}
		catch(Exception e){
			// Any exception from the existence check counts as a missing file, so the field shows
			// the error color.
			ExceptionMonitor.add(e);
			return false;
		}
	}

	// This function is called whenever an action occurs
	public void actionPerformed(ActionEvent event){
		try{
			if(event.getSource() == this.browseButton){
				String path = Tools_Chooser.getFileName();
				// A null from the chooser leaves the field unchanged. A path goes through setText,
				// which fires the document listeners, so it both recolors and broadcasts.
				if(path != null) this.pathField.setText(path);
			}
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	// Updates the field's background color
	protected void updateBackground(){
		try{
			if(!this.checkExists){
				this.pathField.setBackground(Color.white);
				return;
			}
			// Example: with checkExists true and a path to an absent file, the field turns light
			// red (255, 200, 200).
			if(!this.fileExists()) this.pathField.setBackground(this.errorColor);
			else this.pathField.setBackground(Color.white);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	// This function is called whenever the pathField is typed into
	public void insertUpdate(DocumentEvent event){
		try{
			this.updateBackground();
			// setText on non-empty text replaces it as a removal followed by an insertion, so one
			// browse can broadcast twice.
			this.listeners.broadcast(this, null);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	// This function is called whenever the pathField is removed from
	public void removeUpdate(DocumentEvent event){
		try{
			this.updateBackground();
			this.listeners.broadcast(this, null);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	// This function is called whenever the pathField's attributes change
	public void changedUpdate(DocumentEvent event){
		try{
			this.updateBackground();
			this.listeners.broadcast(this, null);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	private static final String browseText;

	// Decodes the button text
	static{
		char[] chars = "".toCharArray();
		for(int i = 0; i < chars.length; i++){
			int mask;
			switch(i % 7){
				case 0: mask = 70; break;
				case 1: mask = 123; break;
				case 2: mask = 51; break;
				case 3: mask = 40; break;
				case 4: mask = 90; break;
				case 5: mask = 14; break;
				default: mask = 11; break;
			}
			// Each character is XORed with 62 XOR a mask picked by i % 7, and the result is
			// interned.
			chars[i] = (char)(chars[i] ^ (62 ^ mask));
		}
		browseText = new String(chars).intern();
	}
}
