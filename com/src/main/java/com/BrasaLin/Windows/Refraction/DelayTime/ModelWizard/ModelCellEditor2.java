/*
 * Supplies a table cell editor that shows a CellPanel instead of the checkbox passed to the
 * superclass, colours it from the table, and keeps the cell's value as text.
 * getTableCellEditorComponent must run before getCellEditorValue, because it sets the text that
 * getCellEditorValue returns.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public class ModelCellEditor2 extends DefaultCellEditor {
    /**
     * This field hides DefaultCellEditor's own editorComponent. The checkbox stays the
     * superclass's delegate, while this panel is what the table shows.
     */
    protected CellPanel editorComponent = new CellPanel();

    // construction
    public ModelCellEditor2(final JCheckBox checkbox) {
        super(checkbox);
        editorComponent.setOpaque(true);
    }
        
    // methods
    @Override
    public Component getTableCellEditorComponent(
        final JTable table, final Object obj, final boolean b,
        final int nRow, final int nCol)
    {
        final RefractionHelper[] helpers = DelayTimeWizard.getHelpers();
        // b is the selection flag. Selection colours are kept only when getHelpers returns null;
        // otherwise the unselected table colours replace them.
        if (b) {
            editorComponent.setForeground(table.getSelectionForeground());
            editorComponent.setBackground(table.getSelectionBackground());
            if (helpers != null) {
                editorComponent.setForeground(table.getForeground());
                editorComponent.setBackground(table.getBackground());
            }
        }
        else {
            editorComponent.setForeground(table.getForeground());
            editorComponent.setBackground(table.getBackground());
        }
    
        text = (obj == null) ? "" : obj.toString();
        editing = true;
    
        // Save the value being edited:
        value = obj;
    
        return editorComponent;
    }

    @Override
    public Object getCellEditorValue() {
        if (editing) {
        }
    
        editing = false;
        // Returns a fresh copy of text, so a null cell value comes back as an empty string rather
        // than null.
        return new String(text);
    }
    
    @Override
    public boolean stopCellEditing() {
        editing = false;
        return super.stopCellEditing();
    }
    
    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }
    
    // attributes
    private String text;
    private boolean editing;
    // The value being edited:
    private Object  value;
}
