package com.BrasaLin.Windows.Java2D;

import javax.swing.JComboBox;

/**
 * An editable choice of the column a chart takes its x values from; empty means the row number.
 */
public class SourceSelector extends JComboBox<String>
{
	public SourceSelector()
	{
		setEditable(true);
		// The empty first item is the row-number choice, so a blank value means "use the row
		// number".
		addItem("");
	}

	/** The chosen or typed column name. */
	public String getValue()
	{
		// The editor text is read first, so a typed name counts even before it is committed to the
		// list.
		Object item = getEditor().getItem();
		if (item == null) item = getSelectedItem();
		return item == null ? "" : item.toString().trim();
	}
}
