// Stand-in for the JavaSeis library (org.javaseis), which no registry serves.
package org.javaseis.io;

import org.javaseis.grid.GridDefinition;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A JavaSeis dataset: a folder whose FileProperties.xml holds the dataset's properties as nested
 * {@code <parset name=..>} elements of {@code <par name=.. type=..>} values. {@link #open} reads the
 * "FileProperties" parset (axes, data type, trace format, byte order) and the "TraceProperties" parset
 * (one parset per header property: label, description, format, count, offset). Only the properties are
 * read; this stand-in reads no trace data.
 */
public class Seisio
{
    public static final String PROPERTIES_FILE = "FileProperties.xml";

    protected final String path;
    protected GridDefinition grid;
    protected DataDefinition data;
    protected TraceProperties traceProperties;

    public Seisio(String path)
    {
        this.path = path;
    }

    /** True when the path is a folder with a JavaSeis properties file */
    public static boolean isJavaSeis(String path)
    {
        return path != null && new File(path, PROPERTIES_FILE).isFile();
    }

    /** Reads the dataset's properties (the mode is not used: the stand-in only reads) */
    public void open(String mode) throws Exception
    {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path, PROPERTIES_FILE));
        Element root = document.getDocumentElement();
        HashMap<String, String> file = pars(parset(root, "FileProperties"));
        String[] labels = words(file.get("AxisLabels"));
        String[] units = words(file.get("AxisUnits"));
        String[] domains = words(file.get("AxisDomains"));
        String[] lengths = words(file.get("AxisLengths"));
        String[] logicalOrigins = words(file.get("LogicalOrigins"));
        String[] logicalDeltas = words(file.get("LogicalDeltas"));
        String[] physicalOrigins = words(file.get("PhysicalOrigins"));
        String[] physicalDeltas = words(file.get("PhysicalDeltas"));
        int dimensions = file.containsKey("DataDimensions") ? Integer.parseInt(file.get("DataDimensions").trim()) : lengths.length;
        AxisDefinition[] axes = new AxisDefinition[dimensions];
        for (int i = 0; i < dimensions; i++)
        {
            axes[i] = new AxisDefinition(at(labels, i, ""), at(units, i, ""), at(domains, i, ""),
                Long.parseLong(at(lengths, i, "1")), Long.parseLong(at(logicalOrigins, i, "0")), Long.parseLong(at(logicalDeltas, i, "1")),
                Double.parseDouble(at(physicalOrigins, i, "0")), Double.parseDouble(at(physicalDeltas, i, "1")));
        }
        grid = new GridDefinition(axes);
        data = new DataDefinition(value(file, "DataType"), value(file, "TraceFormat"), value(file, "ByteOrder"));
        ArrayList<PropertyDescription> list = new ArrayList<PropertyDescription>();
        Element traces = parset(root, "TraceProperties");
        if (traces != null)
        {
            for (Element entry : children(traces, "parset"))
            {
                HashMap<String, String> p = pars(entry);
                list.add(new PropertyDescription(value(p, "label"), value(p, "description"), value(p, "format"),
                    Integer.parseInt(p.getOrDefault("count", "1").trim()), Integer.parseInt(p.getOrDefault("offset", "0").trim())));
            }
        }
        traceProperties = new TraceProperties(list.toArray(new PropertyDescription[0]));
    }

    /**
     * This close does nothing in the stub, since the stub keeps no file open, while in JavaSeis it
     * closes the dataset's open trace and header files.
     */
    public void close()
    {
    }

    public GridDefinition getGridDefinition() { return grid; }
    public DataDefinition getDataDefinition() { return data; }
    public TraceProperties getTraceProperties() { return traceProperties; }

    protected static String value(HashMap<String, String> pars, String name)
    {
        String v = pars.get(name);
        return v == null ? "" : v.trim();
    }

    protected static String at(String[] values, int index, String missing)
    {
        return index < values.length ? values[index] : missing;
    }

    protected static String[] words(String text)
    {
        if (text == null || text.trim().isEmpty()) return new String[0];
        return text.trim().split("\\s+");
    }

    protected static ArrayList<Element> children(Element parent, String tag)
    {
        ArrayList<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element) node).getTagName().equals(tag)) list.add((Element) node);
        }
        return list;
    }

    /** The parset of a name, searched through the whole tree; null when absent */
    protected static Element parset(Element root, String name)
    {
        NodeList nodes = root.getElementsByTagName("parset");
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Element element = (Element) nodes.item(i);
            if (name.equals(element.getAttribute("name"))) return element;
        }
        return null;
    }

    /** The pars directly inside a parset, by name */
    protected static HashMap<String, String> pars(Element parset)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        if (parset == null) return map;
        for (Element par : children(parset, "par")) map.put(par.getAttribute("name"), par.getTextContent());
        return map;
    }
}
