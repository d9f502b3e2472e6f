package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.SoldeBex.Shared.ChangeLog_Flatirons;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LicenseManagerTest
{
    @Test
    void checkoutWithAFeatureAndLicenceFileIsRefusedByTheClient() throws Exception
    {
        File licenceFile = File.createTempFile("licence", ".lic");
        licenceFile.deleteOnExit();
        LicenseManager manager = LicenseManager.getInstance();
        manager.featureName = "Refraction";
        manager.featureVersion = "1.0";
        manager.setLicenseFilePath(licenceFile.getPath());

        assertFalse(manager.checkoutLicense());
        assertNull(manager.getLicense());
        // the guards before the checkout fail with a hidden (empty) text; the client's refusal names itself
        assertFalse(manager.getLastError().isEmpty());
    }

    @Test
    void refusedCheckOpensTheLicenceDialogAndClosingItRefuses() throws Exception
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
                // the user closes the dialog without a successful test
                SwingUtilities.invokeAndWait(() -> shown.get().setVisible(false));
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        closer.setDaemon(true);
        closer.start();

        LicenseManager manager = LicenseManager.getInstance();
        Boolean granted = manager.checkLicense("Refraction", ChangeLog_Flatirons.singleton());

        assertNotNull(shown.get());
        assertFalse(granted);
        assertFalse(manager.isLicensed());
        shown.get().getOwner().dispose();
    }
}
