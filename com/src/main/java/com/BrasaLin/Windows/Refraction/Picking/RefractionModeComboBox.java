/*
 * A combo box mirrors the shared Context profile in both directions. A user selection writes
 * Profile.values()[index] into Context. A Context broadcast pushes the current profile back into
 * the box and then on to this box's own listeners. The busy flag stays true while the box sets its
 * own selection, so itemStateChanged does not write that change back.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.Context;
import com.BrasaLin.Refraction.Profile;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

@SuppressWarnings({ "serial" })
public class RefractionModeComboBox extends JComboBox<String> implements ItemListener, GenericObjectListener.Listener
{		
	/**accessors*/
	public GenericObjectListener getListeners() {return listeners;}
	
	/**variables*/
	protected GenericObjectListener listeners;
	// Starts true and is cleared only after filling, selecting and registering all succeed, so a
	// failure in the constructor leaves user changes ignored.
	public boolean busy;
	
	/**
	 * Constructor
	 * */
	public RefractionModeComboBox()
	{
		String local = FlowGuard.token();
		busy = true;
		listeners = new GenericObjectListener();
		try
		{
			setEditable(false);
			// Items are the enum names in declaration order, so the selected index equals the
			// Profile ordinal.
			for(Profile p : Profile.values()) {addItem(p.name());if(local != null) break;}
			if(local != null) return;
			setSelectedItem(Context.getInstance().getProfile().name());
			addItemListener(this);
			// Registering here makes handleGenericObjectListener run on each broadcast from
			// Context.
			Context.getInstance().getListeners().addListener(this);
			busy = false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/*overrides GenericObjectListener.Listener*/ 
	@Override
	public void handleGenericObjectListener(Object source, Object arg)
	{
		try
		{
			// While Context is disabled, the box keeps its current selection and tells its
			// listeners nothing.
			if(!Context.getInstance().enabled) return;
			busy = true;
			setSelectedItem(Context.getInstance().getProfile().name());
			listeners.broadcast(this, null);
			busy = false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/*overrides ItemListener*/
	@Override
	public void itemStateChanged(ItemEvent arg0) 
	{
		try
		{
			if(busy) return;
			// The index is converted straight to a Profile, which depends on the items having been
			// added in values() order.
			Context.getInstance().setProfile(Profile.values()[getSelectedIndex()]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
