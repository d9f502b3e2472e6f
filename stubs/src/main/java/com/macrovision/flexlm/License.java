// Stand-in for the FlexLM licence client (com.macrovision.flexlm), which no registry serves.
package com.macrovision.flexlm;

/**
 * A licence checkout. Without the real client no licence can be granted: the constructor always
 * refuses with a FlexlmException, so no License object ever exists.
 */
public class License
{
    private final FeatureSpecifier featureSpecifier;
    private final LicenseSource licenseSource;

    public License(FeatureSpecifier featureSpecifier, String licensePath, VendorInfo vendorInfo, Object options)
        throws FlexlmException
    {
        this.featureSpecifier = featureSpecifier;
        this.licenseSource = new LicenseSource(licensePath);
        throw new FlexlmException("Licence refused (version " + featureSpecifier.getVersion() + ", source "
            + licensePath + "): no FlexLM licence client is present (stand-in)");
    }

    public boolean checkout(int count) throws FlexlmException
    {
        throw new FlexlmException("Licence refused: no FlexLM licence client is present (stand-in)");
    }

    public FeatureSpecifier getFeatureSpecifier()
    {
        return featureSpecifier;
    }

    public LicenseSource getLicenseSource()
    {
        return licenseSource;
    }
}
