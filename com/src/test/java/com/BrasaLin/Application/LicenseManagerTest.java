/*
 * Checks that checking out a named feature against an empty licence file fails, holds no licence
 * and records a non-empty error text.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.Test;

class LicenseManagerTest
{
    @Test
    void checkoutWithAFeatureAndLicenceFileIsRefusedByTheClient() throws Exception
    {
        // The file is created empty and is deleted when the JVM exits.
        File licenceFile = File.createTempFile("licence", ".lic");
        licenceFile.deleteOnExit();
        LicenseManager manager = LicenseManager.getInstance();
        manager.featureName = "Refraction";
        manager.featureVersion = "1.0";
        manager.setLicenseFilePath(licenceFile.getPath());

        // A failed checkout returns false and leaves getLicense null.
        assertFalse(manager.checkoutLicense());
        assertNull(manager.getLicense());
        // the guards before the checkout fail with a hidden (empty) text; the client's refusal names itself
        assertFalse(manager.getLastError().isEmpty());
    }
}
