/*
 * Decodes a seven-entry string table when the class loads, then exposes three entries as appName,
 * appSecret and appKey and three others as the features list. Each block of the packed source is
 * XOR-decoded with its own key. The second static block reads the table filled by the first, so it
 * depends on Java running static initializers in textual order. print writes a heading entry, then
 * each feature, between blank lines.
 */
package com.SoldeBex.Application;

public class AppFlags {
    /**
     * Filled once at class load: entries 1, 2 and 5 back the public constants, 0, 3 and 4 the
     * features, and 6 the heading printed by print.
     */
    private static final String strings[];

    public static final String appName;
    public static final String appKey;
    public static final String appSecret;

    static {
        {
            // decode the encrypted string table, stored in two blocks
            String[] decoded = new String[7];
            int stringsIndex = 0;
            String g = "";
            int stringLength = g.length();
            // The first chunk is splitChar characters long; after each chunk the next character
            // gives the next chunk's length, so chunks and length characters alternate in the
            // source.
            char splitChar = 4;
            int splitCharIndex = -1;
            int cipherBits = 11;
            boolean lastBlock = false;

            if (g.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            while(true) {
                splitCharIndex++;
                String subStr = g.substring(splitCharIndex, splitCharIndex + splitChar);

                int key = cipherBits;
                char[] chars = subStr.toCharArray();
                int length = chars.length;

                for(int i = 0; i < length; i++) {
                    // Every character is XORed with the block key and then with one of seven
                    // constants picked by its position mod 7, so position 8 uses 77.
                    chars[i] ^= key;
                    switch(i % 7) {
                    case 0:
                        chars[i] ^= 108;
                        break;

                    case 1:
                        chars[i] ^= 77;
                        break;

                    case 2:
                        chars[i] ^= 111;
                        break;

                    case 3:
                        chars[i] ^= 120;
                        break;

                    case 4:
                        chars[i] ^= 121;
                        break;

                    case 5:
                        chars[i] ^= 115;
                        break;

                    default:
                        chars[i] ^= 114;
                        break;

                    }
                }

                // stringsIndex keeps counting across both blocks, so the two blocks together may
                // hold at most seven chunks before the array overflows.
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
                // The second block restarts at index -1 with a first chunk of 14 characters and
                // key 51; lastBlock ends the loop after it.
                splitChar = 14;
                splitCharIndex = -1;
                cipherBits = 51;
                lastBlock = true;
            }

            strings = decoded;
            appName = strings[1];
            appSecret = strings[2];
            appKey = strings[5];
        }
    }
    public static String[] features;

    static
    {
        {
            features = new String[3];
            {
                features[0] = strings[0];
                features[1] = strings[3];
                features[2] = strings[4];
            }
        }
    }

    public static void print()
    {
        String[] g = Environment.getFlowGuard();
        {
            System.out.println();
            System.out.println(strings[6]);
            int i = 0;
            // When the flow guard is non-null, only the first feature is printed and the method
            // returns before the closing blank line.
            while(i < features.length) {
                System.out.println(features[i]);
                i++;

                if(g != null)
                    return;
                if(g != null)
                    break;
            }
            System.out.println();
        }
    }
}
