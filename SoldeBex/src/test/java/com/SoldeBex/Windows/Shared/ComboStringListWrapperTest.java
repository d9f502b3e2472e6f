/*
 * Checks how the combo box wrapper picks its selection from a new list of strings, and when it
 * tells its listeners. A new list keeps the current choice if it holds it, else takes the
 * preferred string, else the first. Listeners get the wrapper as source and are told only when the
 * selected string changes, whether through a new list, a user choice or a new preferred string.
 */
package com.SoldeBex.Windows.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ComboStringListWrapperTest
{
    static class Recorder implements GenericObjectListener.Listener
    {
        List<Object> sources = new ArrayList<>();
        @Override public void handleGenericObjectListener(Object source, Object comment) { sources.add(source); }
    }

    @Test
    void newListChoosesPreferredThenKeepsTheChoiceAndTellsOnlyOnChange()
    {
        ComboStringListWrapper combo = new ComboStringListWrapper("Elevation");
        Recorder r = new Recorder();
        combo.listener().addListener(r);
        assertNull(combo.getSelectedString());

        combo.setStringArray(List.of("Offset", "Elevation", "Time"));
        assertEquals("Elevation", combo.getSelectedString(), "the preferred string is chosen");
        assertEquals(1, r.sources.size());
        assertSame(combo, r.sources.get(0));

        combo.setSelectedItem("Time");                       // as the user does
        assertEquals(2, r.sources.size());

        combo.setStringArray(List.of("Time", "Elevation", "Depth"));
        assertEquals("Time", combo.getSelectedString(), "the chosen string stays when the new list holds it");
        assertEquals(2, r.sources.size(), "no change, no message");

        // Neither Time nor the preferred Elevation is in this list, so the first string is taken.
        combo.setStringArray(List.of("Depth", "Velocity"));
        assertEquals("Depth", combo.getSelectedString(), "else the first string");
        assertEquals(3, r.sources.size());

        combo.setPreferredSelected("Velocity");
        assertEquals("Velocity", combo.getSelectedString());
        assertEquals(4, r.sources.size());
    }
}
