/*
 * Checks that a launch with no arguments shows the licence dialog and that closing it unanswered
 * ends the launch with exit status 2.
 */
package com.BrasaLin.Application;

import static com.BrasaLin.Application.StartupTesting.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class ApplicationPathsTest
{
    @Test
    void theStartShowsTheLicenceDialogAndOnItsRefusalExitsWithTwo() throws Exception
    {
        // A background thread waits for a window holding a SettingsPanel and hides it, which the
        // launch treats as a refusal.
        Thread dialog = answer(holding(SettingsPanel.class), w -> w.setVisible(false));
        assertEquals(2, exitStatus(() -> ApplicationPaths.launch("Refraction", new String[0], null)));
        dialog.join(1000);
        assertFalse(dialog.isAlive(), "the licence dialog showed");
    }
}
