// Stand-in for the FlexLM licence client (com.macrovision.flexlm), which no registry serves.
package com.macrovision.flexlm;

/**
 * Base of the vendor's keys and seeds (LicenseVendorInfo); this stand-in reads none of them.
 */
public abstract class VendorInfo
{
    protected VendorInfo()
    {
    }
}
