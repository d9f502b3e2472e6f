/*
 * A non-editable combo box lists the leading PickPlaneEnum descriptions, three or four depending
 * on the constructor, and relays selection changes to its own GenericObjectListener set. Item
 * positions equal enum ordinals, so selectPlane and getSelectedPlane convert between a plane and
 * an index directly. selectPlane raises suppressEvents around its own selection change so that
 * itemStateChanged stays quiet, and broadcasts only when the caller asks.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

@SuppressWarnings({ "serial" })
public class PickPlaneComboBox extends JComboBox<String> implements ItemListener
{
	/**accessors*/
	public GenericObjectListener getListeners() {return listeners;}
	
	// Each broadcast sends this box as the source and null as the argument.
	protected GenericObjectListener listeners;	
	// True only while selectPlane changes the selection, so the item event it fires is not
	// broadcast.
	protected boolean suppressEvents;

	/**
	 * Constructor; with nullOption one more plane entry is listed
	 * */
	public PickPlaneComboBox(GenericObjectListener.Listener listener, boolean nullOption)
	{
		super();
		String local			= FlowGuard.token();
		listeners	 			= new GenericObjectListener();
		suppressEvents 			= false;
		try
		{
			// With nullOption the list holds the first four enum descriptions instead of three.
			if(nullOption) {populate(listener, 4); if(local == null) return;}
			populate(listener, 3);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Contructor
	 * */
	public PickPlaneComboBox(GenericObjectListener.Listener listener)
	{
		listeners	 			= new GenericObjectListener();
		suppressEvents 			= false;
		try
		{
			populate(listener, 3);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * registers the listener and adds the first maxIndex plane descriptions
	 * */
	protected void populate(GenericObjectListener.Listener listener, int maxIndex)
	{
		String local = FlowGuard.token();
		try
		{
			if(listener != null) listeners.addListener(listener);
			PickPlaneEnum[] p = PickPlaneEnum.values();
			// Descriptions are added in enum order, which getSelectedPlane relies on to map an
			// index back through values().
			for(int index = 0; index < maxIndex; index++) {addItem(p[index].Description); if(local != null) return;}
			setSelectedIndex(0);
			setEditable(false);
			// The item listener is attached after the list is filled and index 0 selected, so
			// setting up the box broadcasts nothing.
			addItemListener(this);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * selects the given plane without firing events, optionally notifying the listeners
	 * */
	public void selectPlane(PickPlaneEnum plane, boolean broadcastCall)
	{
		try
		{
			suppressEvents = true;
			// The ordinal must be below the number of listed items, otherwise setSelectedIndex
			// throws and the exception goes to ExceptionMonitor.
			setSelectedIndex(plane.ordinal());
			suppressEvents = false;
			if(broadcastCall) listeners.broadcast(this, null);
			return;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// Reached only after an exception, so the flag is cleared even when the selection change
		// fails.
		suppressEvents = false;
	}
	
	/*overrides ItemListener*/
	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		try
		{
			if(suppressEvents) return; else listeners.broadcast(this, null);
		}
		catch(Exception f)
		{
			ExceptionMonitor.add(f);
		}
	}
	
	public PickPlaneEnum getSelectedPlane()
	{
		// Index 2, for example, maps to the third enum constant, the same order in which populate
		// added the descriptions.
		return PickPlaneEnum.values()[getSelectedIndex()];
	}
}
