/*
 * Shows a Segy file's binary header as a table: the constructor subscribes to the file's listener
 * controller, and each notification from that file rebuilds the table model.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import javax.swing.table.DefaultTableModel;

public class BinaryHeaderPanel extends TableScrollPane implements GenericObjectListener.Listener
{
    // Segy file
    protected Segy segy;
    
    // constructor
    public BinaryHeaderPanel(Segy segy)
    {
        try
        {
            // copy parameters
            this.segy = segy;
    
            // listen to the segy file
            this.segy.getListenerController().addListener(this);
        }
        catch(Exception ex)
        {
            // If registration throws (for example on a null segy), the panel still exists but
            // never receives updates.
            ExceptionMonitor.add(ex);
        }
    }

    // gets called when the segy file notifies its listeners
    public void handleGenericObjectListener(Object sender, Object data)
    {
        try
        {
            // check sender
            if(sender != this.segy)
                return;
            
            // set table
            this.table.setModel(new DefaultTableModel());
            // When the file is not OK, the empty model set above remains, so a bad file shows a
            // blank table rather than the previous header.
            if(this.segy.isFileOK())
            {
                this.table.setModel(this.segy.binaryHeader());
                // A new model makes the table recreate its columns, so this width must be
                // reapplied after every model change.
                this.table.getColumnModel().getColumn(0).setMinWidth(200);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
