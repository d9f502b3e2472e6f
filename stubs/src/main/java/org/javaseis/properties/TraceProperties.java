// Stand-in for the JavaSeis library (org.javaseis), which no registry serves.
package org.javaseis.properties;

/** The trace header properties of a JavaSeis dataset, in their order. */
public class TraceProperties
{
    protected final PropertyDescription[] properties;

    public TraceProperties(PropertyDescription[] properties)
    {
        this.properties = properties;
    }

    public PropertyDescription[] getTraceProperties() { return properties.clone(); }
}
