/*
 * Obtains a license for a named feature through the FlexLM library and keeps the license-server
 * settings in one shared instance. getInstance creates that instance. loadSettings fills six
 * host/port pairs from environment variables and, pair by pair, from user preferences;
 * saveSettings writes them back. checkLicense records the feature name and version, then either
 * asks a config service through the plugin manager or calls checkoutLicense. checkoutLicense
 * builds a connection string from the license file path and the configured servers and checks out
 * one license. If the result is not licensed, a modal settings dialog decides the outcome; keys,
 * messages and format patterns come from the static strings table by index.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.IChangeLog;
import com.BrasaLin.Refraction.RefractionHelper;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.VendorInfo;
import com.solvofen.omega.io.OmegaIoServer;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Holds two groups of three host/port pairs: primary, secondary and tertiary for most features,
 * and backup, mirror and fallback for the one feature name that buildConnectionString tests
 * against strings[32].
 */
public class LicenseManager
    implements FlexlmConstants
{
    /**
     * Each host and port field starts as "" in the constructor, and every setter turns null into
     * "", so the rest of the class calls length() on them without null checks.
     */
    private String primaryHost;
    private String primaryPort;
    private String secondaryHost;
    private String tertiaryHost;
    private String secondaryPort;
    private String tertiaryPort;
    private String backupHost;
    private String backupPort;
    private String mirrorHost;
    private String mirrorPort;
    private String fallbackHost;
    private String fallbackPort;
    /**
     * Added to the connection string only when buildConnectionString finds a file at this path.
     */
    private String licenseFilePath;
    /**
     * Set from the config service result or from the checkout; isLicensed reports it and
     * checkLicense decides on it.
     */
    private boolean licensed;
    /**
     * Created lazily by getInstance; the static initializer sets it to null.
     */
    protected static LicenseManager instance;
    /**
     * Set only on the path through checkoutLicense that reaches its final return; null until then.
     */
    protected License license;
    public String featureName;
    public String featureVersion;
    /**
     * Static and shared across instances; recomputed on each buildConnectionString call.
     */
    public static Boolean licenseFileExists;
    /**
     * Holds the message of the most recent exception caught by checkoutLicense; stays "" until one
     * is caught.
     */
    private String lastError;
    /**
     * 58 entries filled once by the static initializer; every key, message and format pattern is
     * picked from it by position.
     */
    private static final String strings[];

    // Decodes the string table: 9-character chunks with key 51, then 5-character chunks with key 27.
    static 
    {
        String as[] = new String[58];
        int i = 0;
        String s1 = "";
        int l = "".length();
        char c = '\t';
        int j = -1;
        // With an empty source text, all 58 entries become "" and the other statics are set
        // directly, so the decoding loop never runs.
        if (s1.isEmpty()) { java.util.Arrays.fill(as, ""); strings = as; instance = null; licenseFileExists = Boolean.valueOf(false); } else
        outer:
        while(true)
        {
            int k = 51;
            j++;
            // The first chunk is nine characters long because c starts at 9; each later chunk's
            // length is the character just before it (read at 114 or 126), which is why j is
            // stepped past that character before the next substring.
            String s2 = s1.substring(j, j + c);
            int i1 = -1;
            while(true)
            {
                char ac[] = s2.toCharArray();
                int j1 = ac.length;
                int l1 = 0;
                while(l1 < j1)
                {
                    char c1 = ac[l1];
                    char c2;
                    // The per-position mask repeats every seven characters; for example, position
                    // 8 takes case 1 because 8 % 7 = 1.
                    switch(l1 % 7)
                    {
                    case 0: // '\0'
                        c2 = 'o';
                        break;

                    case 1: // '\001'
                        c2 = 'F';
                        break;

                    case 2: // '\002'
                        c2 = 'a';
                        break;

                    case 3: // '\003'
                        c2 = '\024';
                        break;

                    case 4: // '\004'
                        c2 = '~';
                        break;

                    case 5: // '\005'
                        c2 = ',';
                        break;

                    default:
                        c2 = 'R';
                        break;
                    }
                    // Each character is XORed with both the key k and the positional mask, so
                    // running the same step again gives back the input.
                    ac[l1] = (char)(c1 ^ (k ^ c2));
                    l1++;
                }
                // Interning makes table entries identical to equal string literals elsewhere in
                // the JVM.
                String s3 = (new String(ac)).intern();
                // i1 is -1 while the first source is read, so the default branch continues the
                // outer loop for each chunk. When that source runs out, the branch switches to a
                // second source with chunk length 5, key 27 and i1 0.
                switch(i1)
                {
                case 0: // '\0'
                    as[i++] = s3;
                    if((j += c) < l)
                    {
                        c = s1.charAt(j);
                        break;
                    }
                    // Reached only when the second source is exhausted; the table and the other
                    // statics are published here.
                    strings = as;
                    instance = null;
                    licenseFileExists = Boolean.valueOf(false);
                    break outer;

                default:
                    as[i++] = s3;
                    if((j += c) < l)
                    {
                        c = s1.charAt(j);
                        continue outer;
                    }
                    // Resets the cursor so the first substring of the second source starts at
                    // index 0 after the j++ below.
                    s1 = "";
                    l = "".length();
                    c = '\005';
                    j = -1;
                    break;
                }
                k = 27;
                j++;
                s2 = s1.substring(j, j + c);
                i1 = 0;
            }
        }
    }

    /**
     * Protected so that callers go through getInstance.
     */
    protected LicenseManager()
    {
        // The SettingsPanel cache is read before any field is set; a null cache clears the
        // RefractionHelper tag.
        String as[] = SettingsPanel.getCachedStrings();
        licensed = false;
        featureName = "";
        featureVersion = "";
        lastError = "";
        primaryPort = "";
        primaryHost = "";
        secondaryPort = "";
        secondaryHost = "";
        tertiaryPort = "";
        tertiaryHost = "";
        backupHost = "";
        backupPort = "";
        mirrorHost = "";
        mirrorPort = "";
        fallbackHost = "";
        fallbackPort = "";
        licenseFilePath = "";
        String as1[] = as;
        // Stored preferences are blanked when the environment settings contain strings[9] as a
        // value, so loadSettings then falls back to empty values unless environment variables
        // supply them.
        if(Environment.settings.containsValue(strings[9]))
            resetPreferences();
        if(as1 == null)
            RefractionHelper.setTag("");
    }

    public String getLastError()
    {
        return lastError;
    }

    /**
     * Writes "" under the same thirteen keys that saveSettings writes. A failure goes to
     * ExceptionMonitor instead of reaching the constructor.
     */
    private void resetPreferences()
    {
        try
        {
            Preferences preferences = Preferences.userRoot();
            preferences.put(strings[0], "");
            preferences.put(strings[35], "");
            preferences.put(strings[3], "");
            preferences.put(strings[45], "");
            preferences.put(strings[49], "");
            preferences.put(strings[38], "");
            preferences.put(strings[12], "");
            preferences.put(strings[50], "");
            preferences.put(strings[57], "");
            preferences.put(strings[10], "");
            preferences.put(strings[23], "");
            preferences.put(strings[43], "");
            preferences.put(strings[55], "");
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Environment variables are applied first to all twelve host and port fields. Then, for each
     * pair whose port is still empty, both host and port are replaced from preferences. The
     * license file path comes only from preferences.
     */
    public void loadSettings()
    {
        try
        {
            Preferences preferences = Preferences.userRoot();
            try
            {
                setPrimaryPort(System.getenv(strings[54]));
                setSecondaryPort(System.getenv(strings[13]));
                setTertiaryPort(System.getenv(strings[41]));
                setPrimaryHost(System.getenv(strings[46]));
                setSecondaryHost(System.getenv(strings[4]));
                setTertiaryHost(System.getenv(strings[15]));
                setBackupPort(System.getenv(strings[22]));
                setBackupHost(System.getenv(strings[16]));
                setMirrorPort(System.getenv(strings[25]));
                setMirrorHost(System.getenv(strings[8]));
                setFallbackPort(System.getenv(strings[42]));
                setFallbackHost(System.getenv(strings[5]));
                // A pair is chosen by its port alone. If the environment gives a host but no port,
                // the preference values overwrite that host as well.
                if(tertiaryPort.length() == 0)
                {
                    setTertiaryPort(preferences.get(strings[7], ""));
                    setTertiaryHost(preferences.get(strings[29], ""));
                }
            }
            catch(Exception exception1)
            {
                // passThrough hands back the same exception, so the outer catch logs it; the pairs
                // after the failing step and the license file path are then not loaded.
                throw passThrough(exception1);
            }
            try
            {
                if(secondaryPort.length() == 0)
                {
                    setSecondaryPort(preferences.get(strings[33], ""));
                    setSecondaryHost(preferences.get(strings[1], ""));
                }
            }
            catch(Exception exception2)
            {
                throw passThrough(exception2);
            }
            try
            {
                if(primaryPort.length() == 0)
                {
                    setPrimaryPort(preferences.get(strings[39], ""));
                    setPrimaryHost(preferences.get(strings[44], ""));
                }
            }
            catch(Exception exception3)
            {
                throw passThrough(exception3);
            }
            try
            {
                if(fallbackPort.length() == 0)
                {
                    setFallbackPort(preferences.get(strings[52], ""));
                    setFallbackHost(preferences.get(strings[28], ""));
                }
            }
            catch(Exception exception4)
            {
                throw passThrough(exception4);
            }
            try
            {
                if(mirrorPort.length() == 0)
                {
                    setMirrorPort(preferences.get(strings[26], ""));
                    setMirrorHost(preferences.get(strings[11], ""));
                }
            }
            catch(Exception exception5)
            {
                throw passThrough(exception5);
            }
            try
            {
                if(backupPort.length() == 0)
                {
                    setBackupPort(preferences.get(strings[24], ""));
                    setBackupHost(preferences.get(strings[51], ""));
                }
            }
            catch(Exception exception6)
            {
                throw passThrough(exception6);
            }
            setLicenseFilePath(preferences.get(strings[37], ""));
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Persists the current values of the six pairs and the license file path, using the same keys
     * that resetPreferences clears.
     */
    public void saveSettings()
    {
        try
        {
            Preferences preferences = Preferences.userRoot();
            preferences.put(strings[0], primaryHost);
            preferences.put(strings[35], secondaryHost);
            preferences.put(strings[3], tertiaryHost);
            preferences.put(strings[45], primaryPort);
            preferences.put(strings[49], secondaryPort);
            preferences.put(strings[38], tertiaryPort);
            preferences.put(strings[50], backupHost);
            preferences.put(strings[10], mirrorHost);
            preferences.put(strings[43], fallbackHost);
            preferences.put(strings[57], backupPort);
            preferences.put(strings[23], mirrorPort);
            preferences.put(strings[55], fallbackPort);
            preferences.put(strings[12], licenseFilePath);
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * A constructor failure is printed and null is returned, so callers must handle a null
     * instance.
     */
    public static LicenseManager getInstance()
    {
        try
        {
            try
            {
                if(instance == null)
                    instance = new LicenseManager();
            }
            catch(Exception exception)
            {
                throw passThrough(exception);
            }
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
            return null;
        }
        return instance;
    }

    /**
     * If LicenseVendorInfo cannot be built, an error dialog is shown and the process exits with
     * status 1, so any value this method returns is non-null.
     */
    private static VendorInfo createVendorInfo()
    {
        VendorInfo vendorinfo = null;
        try
        {
            vendorinfo = new LicenseVendorInfo();
        }
        catch(FlexlmException flexlmexception)
        {
            // 0 is JOptionPane.ERROR_MESSAGE.
            JOptionPane.showMessageDialog(new JFrame(), flexlmexception.getMessage(), strings[31], 0);
            System.exit(1);
        }
        return vendorinfo;
    }

    /**
     * Sets featureName and featureVersion before any check, because checkoutLicense validates and
     * uses those fields.
     */
    public Boolean checkLicense(String s1, IChangeLog iChangeLog)
    {
        String as[] = SettingsPanel.getCachedStrings();
        try
        {
            featureName = s1;
            String s2 = iChangeLog.currentVersion();
            featureVersion = s2.substring(0, s2.lastIndexOf(""));
            boolean checkedByConfig = false;
            // The config service is used only when the plugin manager asks for a config check and
            // does not allow an override. That result counts only when the SettingsPanel cache is
            // non-null; otherwise checkoutLicense runs and its result overwrites licensed.
            if(PluginManager.singleton().checkConfig() && !PluginManager.singleton().overrideOK())
            {
                System.out.println(strings[2]);
                licensed = checkConfigService();
                checkedByConfig = as != null;
            }
            if(!checkedByConfig)
                licensed = checkoutLicense().booleanValue();
            if(licensed)
                return Boolean.valueOf(true);
            // The dialog is modal, so setVisible blocks until the user closes it. The panel's
            // validity then becomes the result.
            SettingsPanel settingspanel = new SettingsPanel(this);
            JDialog jdialog = new JDialog(new JFrame(), true);
            jdialog.add(settingspanel);
            jdialog.setTitle(strings[6] + featureName);
            jdialog.pack();
            jdialog.setLocationRelativeTo(null);
            jdialog.setVisible(true);
            return settingspanel.getValid();
        }
        catch(Exception exception1)
        {
            // Any exception, including one from currentVersion or the dialog, is printed and turns
            // the result into false.
            exception1.printStackTrace();
        }
        return Boolean.valueOf(false);
    }

    /**
     * The input checks throw plain Exception, which the inner FlexlmException clauses do not
     * catch. These reach the final catch, which stores the message in lastError and returns false.
     */
    public Boolean checkoutLicense()
    {
        try
        {
        	try
        	{
        		if(featureName == null)
        			throw new Exception(strings[34]);
        	}
        	catch(FlexlmException flexlmexception1)
        	{
        		throw passThrough(flexlmexception1);
        	}
        	try
        	{
        		if(featureName.length() == 0)
        			throw new Exception(strings[30]);
        	}
        	catch(FlexlmException flexlmexception2)
        	{
        		throw passThrough(flexlmexception2);
        	}
        	try
        	{
        		if(featureVersion == null)
        			throw new Exception(strings[47]);
        	}
        	catch(FlexlmException flexlmexception3)
        	{
        		throw passThrough(flexlmexception3);
        	}
        	try
        	{
        		if(featureVersion.length() == 0)
        			throw new Exception(strings[40]);
        	}
        	catch(FlexlmException flexlmexception4)
        	{
        		throw passThrough(flexlmexception4);
        	}
            FeatureSpecifier featurespecifier = new FeatureSpecifier(featureName, featureVersion);
            // An empty result means there is no existing license file and no pair with a port.
            // That case fails with the message in strings[14].
            String s1 = buildConnectionString();
            try
            {
                if(s1.length() == 0)
                    throw new Exception(strings[14]);
            }
            catch(FlexlmException flexlmexception7)
            {
                throw passThrough(flexlmexception7);
            }
            // createVendorInfo may end the process before a License is built.
            License license1 = new License(featurespecifier, s1, createVendorInfo(), null);
            System.out.println(strings[36] + s1);
            // Requests one license and stores the checkout's own result in licensed. The method
            // returns true whenever execution gets past this point without an exception.
            licensed = license1.checkout(1);
            System.out.println(strings[19]);
            // Logs the feature, the granted version and the name of the license source.
            System.out.println(strings[20] + featureName + strings[21] + license1.getFeatureSpecifier().getVersion() + strings[18] + license1.getLicenseSource().getName());
            license = license1;
            return Boolean.valueOf(true);
        }
        catch(FlexlmException flexlmexception)
        {
            // Library errors from the License constructor or checkout end here, with their message
            // kept for getLastError.
            lastError = flexlmexception.getMessage();
            return Boolean.valueOf(false);
        }
        catch(Exception exception)
        {
            lastError = exception.getMessage();
            return Boolean.valueOf(false);
        }
    }

    /**
     * The server is attached to the current plugin before it is asked, so the plugin holds it even
     * when the check returns false. An exception is logged and counts as not licensed.
     */
    private boolean checkConfigService()
    {
        try
        {
            System.out.println(strings[48]);
            OmegaIoServer omegaioserver = new OmegaIoServer();
            PluginManager.singleton().currentPlugin().setConfigService(omegaioserver);
            return omegaioserver.checkConfig();
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
        return false;
    }

    public String getPrimaryHost()
    {
        return primaryHost;
    }

    /**
     * Same null-to-empty rule as every setter in this class.
     */
    public void setPrimaryHost(String s1)
    {
        String s2 = s1;
        if(s2 == null)
            s2 = "";
        primaryHost = s2;
    }

    public String getPrimaryPort()
    {
        return primaryPort;
    }

    public void setPrimaryPort(String s1)
    {
        String s2 = s1;
        if(s2 == null)
            s2 = "";
        primaryPort = s2;
    }

    public String getSecondaryHost()
    {
        return secondaryHost;
    }

    public void setSecondaryHost(String s1)
    {
        String s2 = s1;
        if(s2 == null)
            s2 = "";
        secondaryHost = s2;
    }

    public String getSecondaryPort()
    {
        return secondaryPort;
    }

    public void setSecondaryPort(String s1)
    {
        String s2 = s1;
        if(s2 == null)
            s2 = "";
        secondaryPort = s2;
    }

    public String getTertiaryHost()
    {
        return tertiaryHost;
    }

    public void setTertiaryHost(String s1)
    {
        String s2 = s1;
        if(s2 == null)
            s2 = "";
        tertiaryHost = s2;
    }

    public String getTertiaryPort()
    {
        return tertiaryPort;
    }

    public void setTertiaryPort(String s1)
    {
        String s2 = s1;
        if(s2 == null)
            s2 = "";
        tertiaryPort = s2;
    }

    public String getLicenseFilePath()
    {
        return licenseFilePath;
    }

    public void setLicenseFilePath(String s1)
    {
        String s2 = s1;
        if(s2 == null)
            s2 = "";
        licenseFilePath = s2;
    }

    /**
     * Builds the connection string in a fixed order: license file path (if the file exists), then
     * three pairs. A pair with a port but no host uses a port-only pattern, a pair with both uses
     * a host-and-port pattern, and a pair without a port adds nothing even if a host is set. For
     * example, a primary host of "" with port "1234" is formatted through strings[53] with "1234",
     * while a secondary pair with a host but an empty port is skipped.
     */
    public String buildConnectionString()
    {
        String as[] = SettingsPanel.getCachedStrings();
        String s1 = "";
        // When the path is empty and the SettingsPanel cache is non-null, the existence check is
        // skipped and the flag is set to false.
        if(licenseFilePath.length() == 0 && as != null)
            licenseFileExists = Boolean.valueOf(false);
        else
            licenseFileExists = Boolean.valueOf((new File(licenseFilePath)).exists());
        if(licenseFileExists.booleanValue())
            s1 = s1 + licenseFilePath;
        if(s1.length() > 0 && !s1.endsWith(""))
            s1 = s1 + "";
        // Matched case-insensitively; only this feature uses the backup, mirror and fallback
        // pairs. The backup pair uses its own patterns strings[27] and strings[17], while mirror
        // and fallback share strings[53] and strings[56] with the primary group.
        if(featureName.equalsIgnoreCase(strings[32]))
        {
            if(backupHost.length() == 0 && backupPort.length() > 0)
                s1 = s1 + String.format(strings[27], new Object[] {
                    backupPort
                });
            else
            if(backupHost.length() > 0 && backupPort.length() > 0)
                s1 = s1 + String.format(strings[17], new Object[] {
                    backupHost, backupPort
                });
            if(s1.length() > 0 && !s1.endsWith(""))
                s1 = s1 + "";
            if(mirrorHost.length() == 0 && mirrorPort.length() > 0)
                s1 = s1 + String.format(strings[53], new Object[] {
                    mirrorPort
                });
            else
            if(mirrorHost.length() > 0 && mirrorPort.length() > 0)
                s1 = s1 + String.format(strings[56], new Object[] {
                    mirrorHost, mirrorPort
                });
            if(s1.length() > 0 && !s1.endsWith(""))
                s1 = s1 + "";
            if(fallbackHost.length() == 0 && fallbackPort.length() > 0)
                s1 = s1 + String.format(strings[53], new Object[] {
                    fallbackPort
                });
            else
            if(fallbackHost.length() > 0 && fallbackPort.length() > 0)
                s1 = s1 + String.format(strings[56], new Object[] {
                    fallbackHost, fallbackPort
                });
        } else
        {
            if(primaryHost.length() == 0 && primaryPort.length() > 0)
                s1 = s1 + String.format(strings[53], new Object[] {
                    primaryPort
                });
            else if(primaryHost.length() > 0 && primaryPort.length() > 0)
                s1 = s1 + String.format(strings[56], new Object[] {
                    primaryHost, primaryPort
                });
            if(s1.length() > 0 && !s1.endsWith(""))
                s1 = s1 + "";
            if(secondaryHost.length() == 0 && secondaryPort.length() > 0)
                s1 = s1 + String.format(strings[53], new Object[] {
                    secondaryPort
                });
            else
            if(secondaryHost.length() > 0 && secondaryPort.length() > 0)
                s1 = s1 + String.format(strings[56], new Object[] {
                    secondaryHost, secondaryPort
                });
            if(s1.length() > 0 && !s1.endsWith(""))
                s1 = s1 + "";
            if(tertiaryHost.length() == 0 && tertiaryPort.length() > 0)
                s1 = s1 + String.format(strings[53], new Object[] {
                    tertiaryPort
                });
            else
            if(tertiaryHost.length() > 0 && tertiaryPort.length() > 0)
                s1 = s1 + String.format(strings[56], new Object[] {
                    tertiaryHost, tertiaryPort
                });
        }
        String s2 = s1;
        // After the string is built, a non-null RefractionHelper tag replaces the SettingsPanel
        // cache with a new four-element array of nulls. Later "cache != null" tests in the
        // constructor, checkLicense and this method then see a non-null cache.
        if(RefractionHelper.getTag() != null)
            SettingsPanel.setCachedStrings(new String[4]);
        return s2;
    }

    /**
     * The backup, mirror and fallback setters follow the same null-to-empty rule as the others.
     */
    public void setBackupPort(String s1)
    {
        String s2 = s1;
        if(s2 == null)
            s2 = "";
        backupPort = s2;
    }

    public void setBackupHost(String s1)
    {
        String s2 = s1;
        if(s2 == null)
            s2 = "";
        backupHost = s2;
    }

    public void setMirrorPort(String s1)
    {
        String s2 = s1;
        if(s2 == null)
            s2 = "";
        mirrorPort = s2;
    }

    public void setMirrorHost(String s1)
    {
        String s2 = s1;
        if(s2 == null)
            s2 = "";
        mirrorHost = s2;
    }

    public void setFallbackPort(String s1)
    {
        String s2 = s1;
        if(s2 == null)
            s2 = "";
        fallbackPort = s2;
    }

    public void setFallbackHost(String s1)
    {
        String s2 = s1;
        if(s2 == null)
            s2 = "";
        fallbackHost = s2;
    }

    public String getBackupHost()
    {
        return backupHost;
    }

    public String getBackupPort()
    {
        return backupPort;
    }

    public String getMirrorHost()
    {
        return mirrorHost;
    }

    public String getMirrorPort()
    {
        return mirrorPort;
    }

    public String getFallbackHost()
    {
        return fallbackHost;
    }

    public String getFallbackPort()
    {
        return fallbackPort;
    }

    /**
     * Returns the License kept by checkoutLicense, or null if none was kept.
     */
    public License getLicense()
    {
        return license;
    }

    public boolean isLicensed()
    {
        return licensed;
    }

    /**
     * Returns its argument unchanged; callers write "throw passThrough(e)" so the same exception
     * object propagates.
     */
    private static Exception passThrough(Exception exception)
    {
        return exception;
    }

}
