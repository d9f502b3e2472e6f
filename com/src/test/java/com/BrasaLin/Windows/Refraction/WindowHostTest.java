/*
 * Checks that WindowHost serves as the application's component manager. showComponent makes a
 * panel from a class name, gives back the same panel for a repeated id and a new one for a new id.
 * closeAllComponents closes every panel except those opened through showAndLockComponent, and
 * dispose closes the rest. All steps run on the Swing event thread through invokeAndWait.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.ApplicationFrames.MainTabbedPane;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WindowHostTest
{
    @Test
    void panelsAreMadeByClassNameShownOncePerIdAndClosedUnlessLocked() throws Exception
    {
        // A one-element array lets the lambda pass the last panel it opened out to the second
        // check.
        Component[] own = new Component[1];
        SwingUtilities.invokeAndWait(() -> {
            WindowHost host = new WindowHost(false, false);
            host.setVisible(true);
            assertSame(host, SharedApplicationData.singleton().getComponentManager());

            String name = MainTabbedPane.class.getName();
            Component first = host.showComponent(name, "diagnostics", "Diagnostics", true);
            assertInstanceOf(MainTabbedPane.class, first);
            assertSame(first, host.showComponent(name, "diagnostics", "Diagnostics", true));
            Component second = host.showComponent(name, "second", "Second", false);
            assertNotSame(first, second);
            Component kept = host.showAndLockComponent(name, "locked", "Locked");
            assertTrue(first.isDisplayable() && second.isDisplayable() && kept.isDisplayable());

            host.closeAllComponents();
            assertFalse(first.isDisplayable() || second.isDisplayable());
            assertTrue(kept.isDisplayable());

            own[0] = host.showComponent(name, "own", "Own window", false);
            host.dispose();
            assertFalse(kept.isDisplayable());
        });
        // This runs as a second event-thread task, so it sees the state only after the first task,
        // including dispose, has finished.
        SwingUtilities.invokeAndWait(() -> assertFalse(own[0].isDisplayable(), "closing the project window closes the panels' windows"));
    }
}
