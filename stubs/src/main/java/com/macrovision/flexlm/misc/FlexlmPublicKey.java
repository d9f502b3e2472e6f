// Stand-in for the FlexLM licence client (com.macrovision.flexlm.misc), which no registry serves.
package com.macrovision.flexlm.misc;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;

/**
 * A vendor's public key for licence signatures, kept as its key text.
 */
public class FlexlmPublicKey implements PublicKey
{
    private static final long serialVersionUID = 1L;

    private final String key;

    public FlexlmPublicKey(String vendorName, String key)
    {
        this.key = key;
    }

    public String getAlgorithm()
    {
        return "FLEXLM";
    }

    public String getFormat()
    {
        return "RAW";
    }

    public byte[] getEncoded()
    {
        return key.getBytes(StandardCharsets.UTF_8);
    }
}
