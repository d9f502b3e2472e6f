/*
 * Keeps listeners through weak references, so being registered here does not keep a listener
 * alive. send passes the given object to each listener that is still reachable, in registration
 * order.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ParameterWidgetListenerList {
	protected ArrayList<WeakReference<IParameterWidgetListener>> listeners;
	
	public ParameterWidgetListenerList()
	{
		listeners = new ArrayList<WeakReference<IParameterWidgetListener>>();
	}
	
	public void add(IParameterWidgetListener listener)
	{
		try {
			// A null listener is ignored; a listener added twice is notified twice.
			if (listener != null) listeners.add(new WeakReference<IParameterWidgetListener>(listener));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void send(Object obj)
	{
		try {
			// References whose listener was collected are skipped but stay in the list. An
			// exception from one listener ends the loop, so the listeners after it miss that
			// event.
			for (WeakReference<IParameterWidgetListener> reference : listeners)
			{
				IParameterWidgetListener listener = reference.get();
				if (listener != null) listener.handleParameterWidgetChanged(obj);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void clear()
	{
		listeners.clear();
	}
}
