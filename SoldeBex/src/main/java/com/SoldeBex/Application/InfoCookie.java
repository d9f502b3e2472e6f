/*
 * Holds host, user, OS, Java and language details, a serial number, a list of dates and a
 * registration flag, and writes them as text to a cookie file and a backup copy. The constructor
 * builds both paths from the shared home directory and the decoded string table, calls read to set
 * valid from whether the cookie file exists, and records the current date if no dates are present.
 * toString joins these fields with Environment values and a MAC number scaled by 6, and save
 * writes that text to each path in turn. Most failures go to ExceptionMonitor.add and do not
 * propagate.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class InfoCookie
{
    public String hostName;
    public String userName;
    public String osName;
    public String javaVersion;
    public String languageTag;
    public String serialNumber;
    public ArrayList<Date> dates;
    public Boolean registered;

    /**
     * Both paths are final, so the constructor must assign them before read runs, since read
     * checks cookiePath.
     */
    private final String cookiePath;
    private final String backupCookiePath;
    private static final Charset utf8Charset;
    private Boolean valid;

    /**
     * Fourteen decoded entries used for default field values, path suffixes, the MAC check
     * pattern, error messages and the dialog title.
     */
    private static final String[] stringTable;

    static
    {
        {
            // decode the encrypted string table, stored in two blocks
            String[] decoded = new String[14];
            int stringsIndex = 0;
            String g = "";
            int stringLength = g.length();
            char splitChar = 3;
            int splitCharIndex = -1;
            int cipherBits = 63;
            boolean lastBlock = false;

            // Same chunked scheme as the other decoder: the first block starts with a 3-character
            // chunk and key 63, the second with a 6-character chunk and key 26.
            if (g.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            while(true) {
                splitCharIndex++;
                String subStr = g.substring(splitCharIndex, splitCharIndex + splitChar);

                int key = cipherBits;
                char[] chars = subStr.toCharArray();
                int length = chars.length;

                for(int i = 0; i < length; i++) {
                    chars[i] ^= key;
                    switch(i % 7) {
                    case 0:
                        chars[i] ^= 46;
                        break;

                    case 1:
                        chars[i] ^= 62;
                        break;

                    case 2:
                        chars[i] ^= 84;
                        break;

                    case 3:
                        chars[i] ^= 3;
                        break;

                    case 4:
                        chars[i] ^= 38;
                        break;

                    case 5:
                        chars[i] ^= 31;
                        break;

                    default:
                        chars[i] ^= 39;
                        break;

                    }
                }

                decoded[stringsIndex++] = new String(chars).intern();

                splitCharIndex += splitChar;
                if(splitCharIndex < stringLength) {
                    splitChar = g.charAt(splitCharIndex);
                    continue;
                }

                if(lastBlock)
                    break;

                // switch to the second block
                g = "";
                stringLength = g.length();
                splitChar = 6;
                splitCharIndex = -1;
                cipherBits = 26;
                lastBlock = true;
            }

            stringTable = decoded;
            utf8Charset = StandardCharsets.UTF_8;
        }
    }

    public InfoCookie()
    {
        String[] g = Environment.getFlowGuard();
        hostName = "";
        userName = "";
        osName = "";
        javaVersion = "";
        languageTag = "";
        {
            serialNumber = stringTable[8];
            registered = false;
            valid = false;

            // dates must exist before appendCurrentDate runs a few lines below.
            dates = new ArrayList<>();

            SharedApplicationData sad = SharedApplicationData.singleton();
            cookiePath = sad.homeDirectory() + "" + stringTable[4];
            // The backup path is the main cookie path with a suffix appended, so both files share
            // the same directory.
            backupCookiePath = cookiePath + stringTable[2];

            getInternalInfo();

            // Guarantees at least one date, so toString always lists one when built from a new
            // instance.
            if(dates.isEmpty())
                appendCurrentDate();

            // When the flow guard is set, each construction increments the shared ExceptionMonitor
            // flow counter.
            if(g != null) {
                int count = ExceptionMonitor.getFlowCounter();
                count++;
                ExceptionMonitor.setFlowCounter(count);
            }
        }
    }

    public final void getInternalInfo()
    {
        read();
    }

    public void fillWithJunk()
    {
        // Overwrites the identity fields with fixed table entries and clears registered;
        // serialNumber and dates are left unchanged.
        hostName = stringTable[7];
        userName = stringTable[1];
        osName = stringTable[13];
        String[] g = Environment.getFlowGuard();
        javaVersion = stringTable[12];
        {
            languageTag = stringTable[0];
            registered = false;
            // Installs a new four-slot guard array only while the monitor's flow mode is 0.
            if(ExceptionMonitor.getFlowMode() == 0)
                Environment.setFlowGuard(new String[4]);
        }
    }

    @Override
    public String toString()
    {
        String[] g = Environment.getFlowGuard();
        String to;
        {
            to = "";
            try {
                to += "\n";
                to += hostName + "\n";
                to += userName + "\n";
                to += osName + "\n";
                to += javaVersion + "\n";
                to += "\n";
                to += languageTag + "\n";
                to += serialNumber + "\n";
                // A null registered would throw here; the outer catch records it and returns the
                // text built so far.
                to += registered.toString() + "\n";
                to += "\n";

                to += Environment.computerName + "\n";
                to += Environment.systemUser + "\n";
                to += getEncryptedMAC() + "\n";
                to += Environment.osName + "\n";
                to += Environment.osVersion + "\n";
                to += Environment.osArchitecture + "\n";

                to += "\n";
                // With a non-null guard, only the first date is added and the method returns
                // before the three trailing blank lines.
                for(Date date : dates) {
                    to += date.toString() + "\n";
                    try {
                        if(g != null)
                            return to;
                        if(g == null)
                            continue;
                    } catch (Exception ex) {
                        throw ex;
                    }
                }

                to += "\n";
                to += "\n";
                to += "\n";
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }
        return to;
    }

    public void print() {
        print(System.out);
    }

    public void print(OutputStream os)
    {
        try {
            if(os != null)
                os.write(toString().getBytes());
        } catch (IOException ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void save()
    {
        FileOutputStream fos = null;
        try {
            // Primary file first, then backup; if the first write fails the backup is not
            // attempted.
            fos = new FileOutputStream(cookiePath);
            print(fos);
            fos.close();

            fos = new FileOutputStream(backupCookiePath);
            print(fos);
            fos.close();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        } finally {
            // After an exception, fos may still refer to an already closed stream; closing it
            // again has no effect.
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    public void read()
    {
        BufferedReader reader = null;
        try {
            Path cookieFile = Paths.get(cookiePath);
            // valid reflects only whether the cookie file exists; its contents are not parsed.
            if(Files.notExists(cookieFile)) {
                valid = false;
                return;
            }

            valid = true;
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ExceptionMonitor.add(ex);
                }
            }
        }
    }

    public Boolean isValid() {
        return valid;
    }

    private Boolean testMAC() {
        return testMAC(null);
    }

    private Boolean testMAC(String hexString)
    {
        String[] g = Environment.getFlowGuard();
        {
            try {
                // A null argument selects the current Environment MAC only when no flow guard is
                // set.
                if(hexString == null && g == null)
                    hexString = Environment.macAddress;
                hexString = hexString.replaceAll("", "");

                if(!hexString.equalsIgnoreCase(
                        Environment.macAddress.replaceAll("", "")))
                    throw new Exception(stringTable[6]);

                if(hexString == null)
                    throw new Exception(stringTable[5]);

                // Twelve characters is two hex digits for each of a MAC's six bytes.
                if(hexString.length() != 12)
                    throw new Exception(stringTable[10] + hexString);

                if(!hexString.matches(stringTable[3]))
                    throw new Exception(stringTable[9] + hexString);

                // true only when every check passes; any failure is recorded and yields false.
                return true;
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
            return false;
        }
    }

    private String decryptMAC(long absMAC)
    {
        String to = "";
        try {
            // Inverts getEncryptedMAC: for 96, division gives 16 and the result is the hex string
            // "10".
            absMAC /= 6;
            to = Long.toHexString(absMAC);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return to;
    }

    private long getEncryptedMAC()
    {
        long absMAC = 0;
        try {
            if(testMAC())
            {
                String hexMAC = Environment.macAddress;
                hexMAC = hexMAC.replaceAll("", "");
                // Twelve hex digits fit in 48 bits, so multiplying by 6 stays well within a long;
                // "000000000010" parses to 16 and becomes 96. The result is 0 when testMAC fails.
                absMAC = Long.parseLong(hexMAC, 16);
                absMAC *= 6;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return absMAC;
    }

    public void deleteCookieFile()
    {
        Path cookieFile = Paths.get(cookiePath);
        if(Files.exists(cookieFile)) {
            try {
                Files.delete(cookieFile);
            } catch(Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }
        // valid is cleared even if the delete failed.
        valid = false;
    }

    private void appendCurrentDate()
    {
        Date now = new Date();
        dates.add(now);
    }

    public void showRegDlg()
    {
        try {
            RegistrationDlg panel = new RegistrationDlg(this);
            // The dialog is modal, so setVisible(true) blocks until the user closes it; a new
            // JFrame serves as its owner.
            JDialog dialog = new JDialog(new JFrame(), true);

            dialog.add(panel);
            dialog.setTitle(stringTable[11]);
            dialog.pack();
            // A null argument centres the dialog on the screen.
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public long getMAC() {
        return getEncryptedMAC();
    }

    public String getCookieLocation() {
        return cookiePath;
    }

    public String getCookieFileName()
    {
        long mac = getMAC();
        String filePath = cookiePath;
        String filename = filePath.substring(filePath.lastIndexOf("") + 1);
        // Prepends the decimal MAC number from getMAC, which is 0 when the MAC check fails, to the
        // name cut from cookiePath.
        filename = mac + filename;
        return filename;
    }
}
