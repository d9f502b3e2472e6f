package com.SoldeBex.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Program-wide notice board: a panel, worker or action that changes the project broadcasts a
 * Message, and every registered Listener gets it with the sender and an optional value.
 * Listeners are held weakly, so a closed panel drops out by itself.
 */
public class Messenger
{
	public interface Listener
	{
		void handleMessenger(Message message, Object sender, Object value);
	}

	public enum Message
	{
		ColumnsModified, EikonalModelChanged, GliModelChanged, HvaComputed, MoveoutTrendModified,
		PickColumnAdded, PicksChanged, ProfileSemblanceRecomputed, ProjectPolygonModified,
		ProjectVersionChanged, Rebinned, ReceiverGeometryChanged, ReceiverKilled, ShotGeometryChanged,
		ShotKilled, TomoVNSModelChanged, TraceTableReloaded, UpdateBranchOptionChanged, UpholeModelChanged,
		ShotSelected, ReceiverSelected, Bin2DSelected, Bin3DSelected, ReloadAllGathers
	}

	protected static Messenger instance = null;
	/**
	 * Held weakly, so a listener that nothing else refers to is dropped at the next broadcast.
	 * Callers must keep their own reference.
	 */
	protected final ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();

	public static synchronized Messenger singleton()
	{
		if (instance == null)
			instance = new Messenger();
		return instance;
	}

	/**
	 * Adding the same listener twice has no effect, and null is ignored.
	 */
	public synchronized void addListener(Listener listener)
	{
		if (listener == null)
			return;
		for (WeakReference<Listener> ref : listeners)
			if (ref.get() == listener)
				return;
		listeners.add(new WeakReference<Listener>(listener));
	}

	/** Delivers the message to every live listener, in the order they were added. */
	public static void broadcast(Message message, Object sender, Object value)
	{
		// Listeners run on the caller's thread.
		Messenger messenger = singleton();
		ArrayList<Listener> live = new ArrayList<Listener>();
		// Dead references are purged and live listeners copied under the lock, then called outside
		// it. A listener may therefore add listeners or broadcast again, but one added now does
		// not get this message.
		synchronized (messenger) {
			messenger.listeners.removeIf(ref -> ref.get() == null);
			for (WeakReference<Listener> ref : messenger.listeners) {
				Listener listener = ref.get();
				if (listener != null)
					live.add(listener);
			}
		}
		for (Listener listener : live) {
			// A failing listener is recorded in ExceptionMonitor and does not stop the others.
			try {
				listener.handleMessenger(message, sender, value);
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}

	public static void broadcastShotSelected(Object sender, int shotId)
	{
		broadcast(Message.ShotSelected, sender, Integer.valueOf(shotId));
	}

	public static void broadcastReceiverSelected(Object sender, int receiverId)
	{
		broadcast(Message.ReceiverSelected, sender, Integer.valueOf(receiverId));
	}

	public static void broadcastBin2DSelected(Object sender, int bin)
	{
		broadcast(Message.Bin2DSelected, sender, Integer.valueOf(bin));
	}

	public static void broadcastBin3DSelected(Object sender, int x, int y)
	{
		// The bin goes as a two-element array, x then y.
		broadcast(Message.Bin3DSelected, sender, new int[] { x, y });
	}

	public static void broadcastReloadAllGathers(Object sender)
	{
		broadcast(Message.ReloadAllGathers, sender, null);
	}
}
