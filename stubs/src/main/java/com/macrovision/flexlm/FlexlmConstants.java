// Stand-in for the FlexLM licence client (com.macrovision.flexlm), which no registry serves.
package com.macrovision.flexlm;

/**
 * The client's constants. LicenseManager and LicenseVendorInfo implement it but name none of them.
 */
public interface FlexlmConstants
{
}
