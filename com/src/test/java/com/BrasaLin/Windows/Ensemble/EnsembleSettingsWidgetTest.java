/*
 * Builds an EnsembleSettingsWidget on an empty ParameterTree and records what its broadcaster
 * delivers when the action button is clicked once.
 */
package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.GenericObjectListener;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.*;

class EnsembleSettingsWidgetTest
{
    /** The button in the last grid row saves the settings and tells the listeners */
    @Test
    void actionButtonBroadcastsTheSettings()
    {
        EnsembleSettingsWidget widget = new EnsembleSettingsWidget(0, "", new ParameterTree());
        ArrayList<Object> heard = new ArrayList<Object>();
        // The listener keeps only the source; the data argument is not checked.
        GenericObjectListener.Listener listener = (source, data) -> heard.add(source);
        widget.getBroadcaster().addListener(listener);
        widget.actionButton.doClick();
        // Exactly one event per click, with the widget itself, not the button, as its source.
        assertEquals(1, heard.size());
        assertSame(widget, heard.get(0));
    }
}
