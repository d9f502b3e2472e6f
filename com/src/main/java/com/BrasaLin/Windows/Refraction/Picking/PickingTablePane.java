/*
 * Shows the PickingTableModel in a JTable, with Color cells drawn and edited through
 * ColorCellRenderer and ColorCellEditor. The pane subscribes to the model's listener and
 * rebroadcasts each model event with itself as originator, so outside code listens to the pane
 * through getListener. setEnsemble passes the ensemble straight to the model.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Shared.ColorCellEditor;
import com.BrasaLin.Windows.Shared.ColorCellRenderer;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class PickingTablePane extends JScrollPane implements GenericObjectListener.Listener
{
	protected PickingTableModel model;
	protected JTable table;
	protected GenericObjectListener listener;
	public GenericObjectListener getListener() {return listener;}
	
	protected JComboBox<String> symbolCombo;
	
	public PickingTablePane()
	{
		// The model comes from PickingTableModel.getInstance rather than being created by this
		// pane.
		model=PickingTableModel.getInstance();
		table=new JTable();
		listener=new GenericObjectListener();
		symbolCombo=new JComboBox<String>();
		
		try
		{
			setViewportView(table);
			// The pane subscribes before the model is attached to the table, so changes made by
			// the model from then on are forwarded.
			model.getListener().addListener(this);
			table.setModel(model);
			
			table.setGridColor(Color.LIGHT_GRAY);
			table.setShowGrid(true);
			
			table.setDefaultRenderer(Color.class, new ColorCellRenderer(true));
		    table.setDefaultEditor(Color.class, new ColorCellEditor());
		    
		    // The combo gets one entry per Java2D_PointSymbol constant, in enum order, using each
		    // constant's toString.
		    for(Java2D_PointSymbol s:Java2D_PointSymbol.values()) symbolCombo.addItem(s.toString());

				
			// These widths assume the model has at least four columns; with fewer, getColumn
			// throws, ExceptionMonitor records it, and the remaining widths are not set.
			table.getColumnModel().getColumn(0).setMinWidth(90);
			table.getColumnModel().getColumn(1).setMaxWidth(30);
			table.getColumnModel().getColumn(2).setMaxWidth(30);
			table.getColumnModel().getColumn(3).setMaxWidth(30);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	//--------------------------------------------------------------------------
	public void setEnsemble(Ensemble ensemble)
	{
		try
		{
			model.setEnsemble(ensemble);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	//--------------------------------------------------------------------------
	@Override
	public void handleGenericObjectListener(Object originator,Object options)
	{
		try
		{
			// Only events from this pane's model are forwarded, and the original options are
			// replaced by null.
			if (originator==model) listener.broadcast(this,null);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	//--------------------------------------------------------------------------
}
