/*
 * Checks two delay-time wizard pages in a round trip: values set in the settings before a page is
 * built are loaded by onShow and written back by onLeave, and each must come out unchanged.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;

import org.junit.jupiter.api.Test;

class DelayTimeWizardPagesTest
{
    @Test
    void parametersPageShownAndLeftKeepsTheSettings()
    {
        // The values are set before the page exists, so they can reach its fields only through
        // onShow.
        DelayTimeSettings2 settings = new DelayTimeSettings2();
        settings.elevationMode = DelayTimeSettings2.ElevationMode.FixedDepth;
        settings.correction = 1500;
        settings.depth = 30;
        DelayTimeParametersPanel page = new DelayTimeParametersPanel(settings);
        page.onShow();
        page.onLeave();
        assertEquals(DelayTimeSettings2.ElevationMode.FixedDepth, settings.elevationMode);
        assertEquals(1500, settings.correction);
        assertEquals(30, settings.depth);
    }

    @Test
    void settingsPageShownAndLeftKeepsTheSettings()
    {
        // As above, the settings page must return these four values after a show and a leave with
        // no edits.
        DelayTimeSettings2 settings = new DelayTimeSettings2();
        settings.referenceType = DelayTimeSettings2.ReferenceType.Surface;
        settings.surfaceVelocity = 700;
        settings.overrideEnabled = true;
        settings.thickness = 30;
        DelayTimeSettingsPanel page = new DelayTimeSettingsPanel(settings);
        page.onShow();
        page.onLeave();
        assertEquals(DelayTimeSettings2.ReferenceType.Surface, settings.referenceType);
        assertEquals(700, settings.surfaceVelocity);
        assertTrue(settings.overrideEnabled);
        assertEquals(30, settings.thickness);
    }
}
