package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.event.ItemEvent;
import java.util.List;

import javax.swing.JComboBox;

/**
 * A combo box of strings. Its list is replaced as a whole (setStringArray); the string chosen is kept
 * over a new list when the list still holds it, else the preferred string is chosen when there, else
 * the first one. Whenever the chosen string changes (by the user or by a new list) the listeners of
 * listener() are told, with this combo box as the source.
 */
@SuppressWarnings("serial")
public class ComboStringListWrapper extends JComboBox<String>
{
    protected GenericObjectListener listener = new GenericObjectListener();
    protected String preferredSelected;
    /**
     * While true, the item listener sends nothing, so rebuilding the list in setStringArray sends
     * at most one broadcast.
     */
    protected boolean filling = false;

    public ComboStringListWrapper()
    {
        this(null);
    }

    public ComboStringListWrapper(String preferredSelected)
    {
        super();
        this.preferredSelected = preferredSelected;
        setEditable(false);
        addItemListener(e -> {
            // A change fires DESELECTED for the old item and SELECTED for the new one; only
            // SELECTED is passed on, so listeners hear each change once.
            if (!filling && e.getStateChange() == ItemEvent.SELECTED) listener.broadcast(this, null);
        });
    }

    public GenericObjectListener listener() { return listener; }

    public String getSelectedString()
    {
        return (String) getSelectedItem();
    }

    /** chooses the string now when the list holds it, and over every later list that holds it */
    public void setPreferredSelected(String preferred)
    {
        try
        {
            preferredSelected = preferred;
            if (preferred != null && indexOf(preferred) >= 0) setSelectedItem(preferred);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void setStringArray(List<String> strings)
    {
        try
        {
            String before = getSelectedString();
            // removeAllItems and addItem fire selection events of their own; filling holds them
            // back until the final choice is made.
            filling = true;
            try
            {
                removeAllItems();
                if (strings != null) for (String s : strings) addItem(s);
                String choice = null;
                if (before != null && indexOf(before) >= 0) choice = before;
                else if (preferredSelected != null && indexOf(preferredSelected) >= 0) choice = preferredSelected;
                else if (getItemCount() > 0) choice = getItemAt(0);
                // choice stays null when the new list is empty or null, which leaves nothing
                // selected.
                setSelectedItem(choice);
            }
            finally { filling = false; }
            String after = getSelectedString();
            // Sent only when a string is selected and it differs from the one before, so an
            // unchanged or empty selection sends nothing.
            if (after != null && !after.equals(before)) listener.broadcast(this, null);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected int indexOf(String s)
    {
        // Compares by equals, so an equal string held in another object still matches; s must not
        // be null.
        for (int i = 0; i < getItemCount(); i++) if (s.equals(getItemAt(i))) return i;
        return -1;
    }
}
