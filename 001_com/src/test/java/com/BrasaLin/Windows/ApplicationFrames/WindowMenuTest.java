package com.BrasaLin.Windows.ApplicationFrames;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Windows.Refraction.WindowHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WindowMenuTest
{
    @Test
    void theOpenItemShowsTheDiagnosticsPanelInTheProjectWindow() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            WindowHost host = new WindowHost(false, false);
            host.setVisible(true);
            WindowMenu menu = new WindowMenu(new JMenuBar());

            menu.openItem.doClick();
            menu.openItem.doClick();
            assertEquals(1, shown(), "the panel opens once for its id");

            host.dispose();
        });
        SwingUtilities.invokeAndWait(() -> assertEquals(0, shown(), "closing the project window closes its panels"));
    }

    static int shown()
    {
        int count = 0;
        for (Window window : Window.getWindows())
            count += count(window);
        return count;
    }

    static int count(Component component)
    {
        int count = component instanceof MainTabbedPane && component.isShowing() ? 1 : 0;
        if (component instanceof Container container)
            for (Component inner : container.getComponents())
                count += count(inner);
        return count;
    }
}
