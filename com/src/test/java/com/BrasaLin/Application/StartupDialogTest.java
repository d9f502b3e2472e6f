/*
 * Checks that the startup dialog's choice field holds the button that was pressed, and holds
 * Cancel when the window is closed instead. choose runs the dialog's constructor on a thread of
 * its own, so the test thread stays free to poll the open windows until the dialog shows. It then
 * presses a button or sends a closing event on the event thread, and reads the choice once the
 * constructor has returned. button finds the button by its action command.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class StartupDialogTest
{
    @Test
    void theChoiceIsTheButtonPressedAndClosingTheDialogCancels() throws Exception
    {
        assertEquals(StartupDialog.Choice.ImportSei2D, choose("ImportSei2D"));
        assertEquals(StartupDialog.Choice.Cancel, choose(null));
    }

    /** opens the modal dialog, presses the button of the choice (or closes the dialog) and returns its choice */
    static StartupDialog.Choice choose(String choice) throws Exception
    {
        AtomicReference<StartupDialog> made = new AtomicReference<>();
        Thread opener = new Thread(() -> made.set(new StartupDialog("Refraction")));
        opener.start();
        StartupDialog dialog = null;
        // Polls every 50 ms with no time limit, so if the dialog never shows, the test waits here
        // for good.
        while (dialog == null)
        {
            for (Window window : Window.getWindows())
                if (window instanceof StartupDialog shown && shown.isShowing())
                    dialog = shown;
            Thread.sleep(50);
        }
        StartupDialog target = dialog;
        SwingUtilities.invokeAndWait(() -> {
            if (choice == null)
                target.dispatchEvent(new WindowEvent(target, WindowEvent.WINDOW_CLOSING));
            else
                button(target.getContentPane(), choice).doClick();
        });
        // Waits at most 10 s. If the constructor has not returned by then, made is still null and
        // the next line throws.
        opener.join(10000);
        return made.get().choice;
    }

    static AbstractButton button(Container container, String command)
    {
        for (Component component : container.getComponents())
        {
            if (component instanceof AbstractButton button && command.equals(button.getActionCommand()))
                return button;
            // Search is depth first, and a nested container that holds the match is searched
            // twice: once to test it, once to return from it.
            if (component instanceof Container inner && button(inner, command) != null)
                return button(inner, command);
        }
        return null;
    }
}
