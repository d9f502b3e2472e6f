// Stand-in for the FlexLM licence client (com.macrovision.flexlm), which no registry serves.
package com.macrovision.flexlm;

/**
 * The licensed feature asked for by name and version; the stand-in keeps the version, which callers read.
 */
public class FeatureSpecifier
{
    private final String version;

    public FeatureSpecifier(String name, String version)
    {
        this.version = version;
    }

    public String getVersion()
    {
        return version;
    }
}
