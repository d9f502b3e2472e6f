/*
 * Edits a Color table cell through a button that opens a modal color chooser dialog.
 * getTableCellEditorComponent stores the cell's current color and hands back the shared button,
 * and actionPerformed both opens the dialog and receives the dialog's OK press. getCellEditorValue
 * returns whatever color those steps last stored in selectedColor.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener{

	// Variables
	Color selectedColor;
	JButton button;
	JColorChooser colorChooser;
	JDialog colorDialog;
	protected static final String actionCommand;
	private static final String[] strings;
	// Decodes the string table: each chunk is prefixed by its length and xor-masked
	static {
		String[] x=new String[3];
		int j=0;
		String k="";
		int l=k.length();
		int y=4;
		int i=-1;
		if (k.isEmpty()) { java.util.Arrays.fill(x, ""); } else
		while(true) {
			i++;
			char[] d=k.substring(i,i+y).toCharArray();
			for(int c=0;d.length>c;c++) {
				switch (c%7) {
				case 0:d[c]=(char)(d[c]^('H'^(' ')));break;
				case 1:d[c]=(char)(d[c]^('H'^('1')));break;
				case 2:d[c]=(char)(d[c]^('H'^(6)));break;
				case 3:d[c]=(char)(d[c]^('H'^(6)));break;
				case 4:d[c]=(char)(d[c]^('H'^('0')));break;
				case 5:d[c]=(char)(d[c]^('H'^(3)));break;
				default:d[c]=(char)(d[c]^('H'^('x')));break;
				}
			}
			x[j++]=new String(d).intern();
			i+=y;
			if(i<l) {y=k.charAt(i);} else {break;}
		}
		strings=x;
		actionCommand=strings[2];
	}

	// Public Functions
	public ColorCellEditor(){
		try{
			button=new JButton();
			button.setActionCommand(actionCommand);
			button.addActionListener(this);
			button.setBorderPainted(false);
			colorChooser=new JColorChooser();
			// The editor itself is the OK listener and the cancel listener is null, so Cancel
			// leaves selectedColor as it was.
			colorDialog=JColorChooser.createDialog(button,strings[1],true,colorChooser,this,null);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void actionPerformed(ActionEvent e){
		int z=TableScrollPane.modeCode();
		try{
			if(strings[0].equals(e.getActionCommand())){
				button.setBackground(selectedColor);
				colorChooser.setColor(selectedColor);
				// The dialog is modal, so this call blocks until it closes. An OK press runs
				// actionPerformed again inside that wait and reads the chooser's color before
				// editing is stopped below.
				colorDialog.setVisible(true);
				fireEditingStopped();
				if(z==0){return;}
			}
			// Reached for the dialog's OK press, and also after the dialog closes whenever
			// modeCode returned a value other than zero.
			selectedColor=colorChooser.getColor();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	@Override
	public Object getCellEditorValue(){
		return selectedColor;
	}
	@Override
	public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column){
		// A value that is not a Color throws ClassCastException here, while null is stored as is.
		selectedColor=(Color)value;
		return button;
	}

}
