package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Window;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ApplicationPathsTest
{
    @Test
    @SuppressWarnings("removal")
    void theStartShowsTheLicenceDialogAndOnItsRefusalExitsWithTwo() throws Exception
    {
        AtomicReference<JDialog> shown = new AtomicReference<>();
        Thread closer = new Thread(() -> {
            try
            {
                while (shown.get() == null)
                {
                    for (Window window : Window.getWindows())
                        if (window instanceof JDialog dialog && dialog.isVisible()
                            && dialog.getContentPane().getComponentCount() > 0
                            && dialog.getContentPane().getComponent(0) instanceof SettingsPanel)
                            shown.set(dialog);
                    Thread.sleep(50);
                }
                SwingUtilities.invokeAndWait(() -> shown.get().setVisible(false));
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        closer.setDaemon(true);
        closer.start();

        AtomicInteger status = new AtomicInteger(-1);
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager()
        {
            public void checkExit(int code)
            {
                status.compareAndSet(-1, code);
                throw new SecurityException("exit " + code);
            }

            public void checkPermission(Permission permission)
            {
            }
        });
        try
        {
            assertNull(ApplicationPaths.launch("Refraction", new String[0], null));
        }
        finally
        {
            System.setSecurityManager(before);
        }
        assertNotNull(shown.get());
        assertEquals(2, status.get());
    }
}
