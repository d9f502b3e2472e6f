/*
 * Wraps a JTable in a scroll pane with light gray gridlines, fixed-width columns and both
 * scrollbars always shown. It also holds a class-wide mode value that subclasses read through
 * modeCode.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableScrollPane
extends JScrollPane
{
	protected JTable table = new JTable();

	private static int mode;
	static{
		// mode starts at 0, so class loading sets it to 26. Only a later setMode(0) restores the
		// zero case.
		if(TableScrollPane.getMode() == 0) TableScrollPane.setMode(26);
	}

	// Gets the object's table
	public JTable getTable(){
		return this.table;
	}

	// Constructs the object
	public TableScrollPane(){
		try{
			this.table.setGridColor(Color.LIGHT_GRAY);
			this.table.setShowGrid(true);
			// With auto-resize off, columns keep their set widths and may be wider than the view,
			// which the horizontal scrollbar then covers.
			this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			this.setViewportView(this.table);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	// Sets the width of a column
	public void setColumnWidth(int column, int width){
		try{
			TableColumnModel cm = this.table.getColumnModel();
			// Out-of-range indexes are ignored, so the table's model must already define the
			// column.
			if(column < 0 || column >= cm.getColumnCount()) return;
			TableColumn tcm = cm.getColumn(column);
			tcm.setPreferredWidth(width);
			tcm.setMinWidth(width);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	// Sets the object's mode
	public static void setMode(int input){ TableScrollPane.mode = input; }

	// Gets the object's mode
	public static int getMode(){ return TableScrollPane.mode; }

	// Gets the object's mode code
	public static int modeCode(){
		// Returns 97 ('a') only while mode is 0, and 0 otherwise. After the static initializer
		// sets mode to 26, this returns 0.
		return (TableScrollPane.getMode() == 0)? 'a' : 0;
	}
}
