// Stand-in for the JavaSeis library (org.javaseis), which no registry serves.
package org.javaseis.properties;

/** One trace header property of a JavaSeis dataset: label, description, format, count and byte offset. */
public class PropertyDescription
{
    protected final String label, description, format;
    protected final int count, offset;

    public PropertyDescription(String label, String description, String format, int count, int offset)
    {
        this.label = label;
        this.description = description;
        this.format = format;
        this.count = count;
        this.offset = offset;
    }

    public String getLabel() { return label; }
    public String getDescription() { return description; }
    public String getFormatString() { return format; }
    public int getCount() { return count; }
    public int getOffset() { return offset; }
}
