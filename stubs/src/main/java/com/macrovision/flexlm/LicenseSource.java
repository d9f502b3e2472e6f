// Stand-in for the FlexLM licence client (com.macrovision.flexlm), which no registry serves.
package com.macrovision.flexlm;

/**
 * Where a licence was found: a licence file or a port@host server list.
 */
public class LicenseSource
{
    private final String name;

    LicenseSource(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
