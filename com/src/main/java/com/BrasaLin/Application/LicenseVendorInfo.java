/*
 * Supplies the imported licensing library's VendorInfo with a vendor name, public key data chosen
 * by an int selector, and fixed seed and key arrays. A static initializer first fills a four-slot
 * string table by XOR-decoding a packed source in length-prefixed chunks, moving to a second
 * source with a new seed when the first runs out. The name and key accessors read that table,
 * which class loading fills before any instance exists.
 */
package com.BrasaLin.Application;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class LicenseVendorInfo extends VendorInfo implements FlexlmConstants
{
    /**
     * Slot 2 holds the vendor name; slots 1, 3 and 0 hold the key text for selector values 2, 3
     * and 4.
     */
    private static final String[] lookupStrings;
    
    // Decodes the lookup strings in chunks.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '>';
        int offset = -1;
    // With nothing packed, all four slots are filled at once and the chunk loop is skipped, so
    // lookupStrings is still assigned exactly once.
    if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); lookupStrings = decoded; } else
    decode:
        while (true) {
            int seed = 97;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                int stageCopy = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int key = seed;
                int index = 0;
                while (true) {
                    int remaining = charCount;
                    char[] bufferView = buffer;
                    int keyView = key;
                    charCount = remaining;
                    // Once every character of the chunk is transformed, the buffer becomes the
                    // next entry and offset moves past the chunk, where the next char gives the
                    // following chunk's length.
                    if (remaining <= index) {
                        String text = new String(buffer).intern();
                        int decodedCount = charCount;
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = text;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                lookupStrings = decoded;
                                break decode;
                            // Stage -1 reads the first source; when it is used up the second
                            // source is loaded with offset reset to -1, so the increment below
                            // lands on index 0.
                            default:
                                decoded[count++] = text;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue decode;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\b';
                                offset = -1;
                                break;
                        }
                        // The second source uses seed 25 instead of 97, and stage 0 makes its end
                        // finish the table instead of loading another source.
                        seed = 25;
                        offset++;
                        chunk = packed.substring(offset, offset + chunkLength);
                        stage = 0;
                        break;
                    }
                    char[] target = buffer;
                    int mask = key;
                    int position = index;
                    char original = target[position];
                    int salt;
                    // The salt repeats every seven characters, so characters 0 and 7 share one
                    // mask.
                    switch (index % 7) {
                        case 0:
                            salt = 87;
                            break;
                        case 1:
                            salt = 25;
                            break;
                        case 2:
                            salt = 112;
                            break;
                        case 3:
                            salt = 97;
                            break;
                        case 4:
                            salt = 5;
                            break;
                        case 5:
                            salt = 55;
                            break;
                        default:
                            salt = 46;
                            break;
                    }
                    // Each char is XORed with seed XOR salt; for the first source at index 2 that
                    // mask is 97 ^ 112 = 17.
                    target[position] = (char)(original ^ (mask ^ salt));
                    index++;
                }
            }
        }
    }
    
    public LicenseVendorInfo() throws FlexlmException {
    }
    
    public String getVendorName() {
        return LicenseVendorInfo.lookupStrings[2];
    }
    
    /**
     * Selector values 2, 3 and 4 each pair the vendor name with a different table entry; any other
     * value gives null.
     */
    public PublicKey getPublicKey(final int n) {
        switch (n) {
            case 2: {
                return new FlexlmPublicKey(this.getVendorName(), LicenseVendorInfo.lookupStrings[1]);
            }
            case 3: {
                return new FlexlmPublicKey(this.getVendorName(), LicenseVendorInfo.lookupStrings[3]);
            }
            case 4: {
                return new FlexlmPublicKey(this.getVendorName(), LicenseVendorInfo.lookupStrings[0]);
            }
            default: {
                return null;
            }
        }
    }
    
    public int[] getEncryptionSeeds() {
        return new int[] { 0, 0 };
    }
    
    public int[] getVendorKeys() {
        return new int[0];
    }
    
    public int[] getCroKeys() {
        return new int[] { 0, 0 };
    }
    
    public int getDefaultStrength() {
        return 3;
    }
}
