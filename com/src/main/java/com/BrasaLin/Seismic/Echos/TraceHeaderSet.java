package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.ValueType;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;

/**
 * The trace header attributes read from the gathers of an ECHOS trace file into the headers of an
 * ensemble: for each, the attribute, the column it fills in the ensemble, and (once bound to a gather)
 * its index and value type in the gather.
 */
public class TraceHeaderSet
{
    /** One attribute: read from the gather at gatherIndex, written to the header column columnIndex */
    public static class TraceAttribute {
        public String attributeId;
        public String columnName;
        /**
         * -1 until setDictionary gives the attribute a header column. It stays -1 if adding the
         * column, or any column before it, throws.
         */
        public int columnIndex = -1;
        public int gatherIndex = -1;
        public ValueType valueType;
        public double defaultValue;
        /**
         * Starts false, and nothing in this class sets it.
         */
        public boolean valid = false;
        public TraceAttribute(String attributeId, String columnName, double defaultValue) {
            this.attributeId = attributeId;
            this.columnName = columnName;
            this.defaultValue = defaultValue;
        }
    }

    /** The attributes of a refraction import: shot and receiver stations, their coordinates and elevations, offset */
    public static final String[] STATION_ATTRIBUTES = { "SOURCE", "RECEIVER", "OFFSET" };
    /**
     * These are only added when the set is built with coordinates. Without them the set holds just
     * the three station attributes.
     */
    public static final String[] COORDINATE_ATTRIBUTES = { "SOU_X", "SOU_Y", "SOU_ELEV", "REC_X", "REC_Y", "REC_ELEV" };

    protected static RefractionHelper[] helpers;

    protected String tableName;
    protected ArrayList<TraceAttribute> attributes = new ArrayList<TraceAttribute>();

    /** The attribute set of a header table; with coordinates, the station coordinates too */
    public TraceHeaderSet(String tableName, boolean coordinates) {
        this.tableName = tableName;
        // Station attributes default to -9999.0 and coordinates to 0.0. Column names are the
        // lowercased ids, so "SOU_X" becomes "sou_x".
        for (String id : STATION_ATTRIBUTES) attributes.add(new TraceAttribute(id, id.toLowerCase(), -9999.0));
        if (coordinates) for (String id : COORDINATE_ATTRIBUTES) attributes.add(new TraceAttribute(id, id.toLowerCase(), 0.0));
    }

    public int size() { return attributes.size(); }
    public TraceAttribute get(int index) { return attributes.get(index); }

    /** Gives each attribute its column in the headers of an ensemble, adding the columns it lacks */
    public void setDictionary(EnsembleHeaderDictionary dictionary) {
        // The first failure stops the loop. Attributes after it keep columnIndex -1, and the
        // exception goes to ExceptionMonitor rather than to the caller.
        try {
            for (TraceAttribute attribute : attributes) {
                attribute.columnIndex = dictionary.addEntry(tableName, attribute.columnName, DataType.Double);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Static, so it is shared by every set and also read by EchoTable.
     */
    public static RefractionHelper[] getHelpers() { return helpers; }
    public static void setHelpers(RefractionHelper[] value) { helpers = value; }
}
