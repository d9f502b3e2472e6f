/*
 * Checks at run time whether one environment variable is set and, if not, tells the user in a
 * message box. The variable name and the message text come from a string table that the static
 * block builds once when the class loads, so requireEnvironmentVariable only runs once that table
 * exists.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

public class EnvironmentChecker {

    // Encoded text table, decoded once at class load
    private static final String[] strings;

    static {
        // Holds the decoded entries in order; index advances by one for each decoded chunk, so the
        // table needs a slot for every chunk.
        String[] decoded = new String[6];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Length of the first chunk; each later chunk length is the character just before that
        // chunk, read from the encoded text at the running position.
        char chunkLength = '(';
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer: while (true) {
            int key = 89;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            // Stage -1 marks the first encoded segment; when it runs out, the default branch swaps
            // in a second segment with its own key and first chunk length, and stage 0 ends the
            // loop when that one runs out.
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[index++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[index++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\t';
                                position = -1;
                                break;
                        }
                        key = 94;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 93;
                            break;
                        case 1:
                            mask = 98;
                            break;
                        case 2:
                            mask = 43;
                            break;
                        case 3:
                            mask = 82;
                            break;
                        case 4:
                            mask = 101;
                            break;
                        case 5:
                            mask = 67;
                            break;
                        default:
                            mask = 33;
                            break;
                    }
                    // Each character is XORed with the stage key combined with one of seven masks,
                    // chosen by the character's index within the chunk.
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }

    /**
     * Returns false only when the lookup of the table's variable name gives null; the argument is
     * only placed into the message text, and an exception from the lookup or the dialog is logged
     * while the result keeps its value so far.
     */
    public static boolean requireEnvironmentVariable(String value) {

        // Validated
        boolean validated = true;

        try {

            // Extract variable
            String path = System.getenv(strings[4]);

            // If null
            if (path == null) {

                // Mark as wrong
                validated = false;

                // Create message
                StringBuilder sb = new StringBuilder();
                sb.append(strings[0]);
                sb.append(strings[5] + value + strings[1]);
                sb.append(strings[3]);
                sb.append(strings[2]);

                // Show message box
                JOptionPane.showMessageDialog(null, sb.toString());

            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return validated;

    }

}
