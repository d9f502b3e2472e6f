// Stand-in for the JavaSeis library (org.javaseis), which no registry serves.
package org.javaseis.properties;

/** The data description of a JavaSeis dataset: data type, trace sample format and byte order. */
public class DataDefinition
{
    protected final String dataType, traceFormat, byteOrder;

    public DataDefinition(String dataType, String traceFormat, String byteOrder)
    {
        this.dataType = dataType;
        this.traceFormat = traceFormat;
        this.byteOrder = byteOrder;
    }

    public String getDataTypeString() { return dataType; }
    public String getTraceFormatString() { return traceFormat; }
    public String getByteOrderString() { return byteOrder; }
}
