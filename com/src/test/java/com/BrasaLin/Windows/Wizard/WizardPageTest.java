/*
 * Checks that the wizard's calls on a WizardPage reach the methods a page implements under its own
 * names. A recording page logs each call it receives, and the test drives reset, show, advance and
 * leave in order before comparing the log.
 */
package com.BrasaLin.Windows.Wizard;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class WizardPageTest
{
    /** A page written the way the import pages are: under names of its own. */
    static class Page implements WizardPage
    {
        final ArrayList<String> calls = new ArrayList<String>();
        final GenericObjectListener listener = new GenericObjectListener();
        /**
         * Starts false, so the first canAdvance returns false.
         */
        boolean valid = false;

        @Override public GenericObjectListener getListener() { return listener; }
        @Override public boolean validatePage() { calls.add("validate"); return valid; }
        @Override public void applySettings() { calls.add("apply"); }
        @Override public void refreshPage() { calls.add("refresh"); }
        @Override public void onReset() { calls.add("reset"); }
    }

    @Test
    void theWizardsCallsReachThePagesOwnNames()
    {
        Page page = new Page();
        assertSame(page.listener, page.getNotifier());
        page.reset();
        page.onShow();
        assertFalse(page.canAdvance());
        page.valid = true;
        assertTrue(page.canAdvance());
        page.onLeave();
        // Each canAdvance asks validatePage once, which gives the two validates, and onLeave adds
        // only apply.
        assertEquals(java.util.List.of("reset", "refresh", "validate", "validate", "apply"), page.calls);
    }
}
