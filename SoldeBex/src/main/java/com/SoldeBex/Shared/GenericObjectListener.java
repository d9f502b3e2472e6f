/*
 * Keeps weak references to listeners and passes each broadcast (source, comment) pair to the ones
 * still alive, so registering does not stop a listener from being garbage collected. A static
 * enabled flag, turned on when the class loads, gates both registration and broadcasting.
 * Exceptions never escape addListener or broadcast; they are logged with ExceptionMonitor.
 */
package com.SoldeBex.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Class for sending and receiving notifications of events specific to a type of object.
 *
 */
public class GenericObjectListener
{
    public static interface Listener
    {
        public void handleGenericObjectListener(Object source, Object comment);
    }


    /**
     * Only weak references are held, so a listener with no other strong reference may be
     * collected; its slot is removed on the next broadcast.
     */
    protected ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();
    
    
    public void addListener(Listener listener)
    {
        // The flag is read once on entry, so changing it during the call has no effect on that
        // call.
        boolean disabled = GenericObjectListener.isDisabled();
        try {
            if (listener == null)
            {
                return;
            }
            // Duplicates are found with equals, including against slots whose listener has been
            // collected, where r is null.
            for (WeakReference<Listener> ref : listeners) {
                Listener r = ref.get();
                try {
                    boolean same = listener.equals(r);
                    // While disabled, a non-empty list returns here on its first slot without
                    // adding; only an empty list still takes the new listener.
                    if (disabled) {
                        return;
                    }
                    if (same) {
                        return;
                    }
                }
                catch (Exception e) {
                    throw wrapException(e);
                }
                if (disabled) {
                    break;
                }
            }
            // Builds a raw WeakReference; the list's generic type keeps later reads typed.
            listeners.add(new WeakReference(listener));
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void removeAllListeners()
    {
        listeners.clear();
    }


    public void broadcast(Object source, Object comment)
    {
        boolean disabled = GenericObjectListener.isDisabled();
        try {
            // Walking from the end means remove(i) shifts only slots already visited: with three
            // slots, removing index 1 moves index 2 down after index 2 was handled. As a result,
            // the newest listeners are notified first.
            for (int i = listeners.size() - 1; i >= 0; --i) {
                WeakReference<Listener> ref = listeners.get(i);
                Listener listener = ref.get();
                try {
                    // While disabled, nothing is sent and nothing is pruned.
                    if (disabled) {
                        return;
                    }
                    try {
                        if (listener != null) {
                            // An exception here ends the loop: it is logged, and listeners at
                            // lower indices miss this broadcast.
                            listener.handleGenericObjectListener(source, comment);
                            if (!disabled) {
                                continue;
                            }
                        }
                        // drop listeners that have been garbage collected
                        listeners.remove(i);
                    }
                    catch (Exception e) {
                        throw wrapException(e);
                    }
                }
                catch (Exception e) {
                    throw wrapException(e);
                }
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    private static boolean enabled;


    public static void setEnabled(boolean enabled)
    {
        GenericObjectListener.enabled = enabled;
    }


    public static boolean isEnabled()
    {
        return enabled;
    }


    public static boolean isDisabled()
    {
        if (!GenericObjectListener.isEnabled()) {
            return true;
        }
        return false;
    }
    
    
    private static Exception wrapException(Exception inputException)
    {
        return inputException;
    }
    static {
        if (GenericObjectListener.isDisabled()) {
            // Turns broadcasting on when the class loads; only setEnabled(false) turns it off
            // afterwards.
            GenericObjectListener.setEnabled(true);
        }
    }
}
