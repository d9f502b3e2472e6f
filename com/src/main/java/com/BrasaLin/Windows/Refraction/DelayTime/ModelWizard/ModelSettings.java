/*
 * Turns a layered delay-time model into one static per shot and per receiver. The constructor
 * calls prepare, which rebuilds the three tables the pages show from the wizard: layers, the
 * elevation and velocity range of each layer, and the surface range of each station kind. commit
 * computes each static with staticOf, which uses referenceOf and the inherited reference, datum
 * and velocity choices. It then applies the chosen tie shift, stores everything in one values
 * table and, when a model name is set, writes the statics into a column of that name in the shot
 * and receiver tables. The label methods read the static arrays, so they describe the last commit.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The choices of the model wizard of the model manager (name, reference surface, datum and replacement
 * velocity, tie of the delays) for one delay-time layer model ({@link DelayTimeWizard}). {@link #prepare()}
 * fills the tables the pages show from the model's layers; {@link #commit()} computes each shot's and
 * receiver's static from the model down to the reference and over to the datum, ties the statics as
 * asked and writes them to the station column named after the model.
 */
public class ModelSettings extends DelayTimeSettings2
{
    /**
     * Supplies the layers, station counts, surface values and station tables; prepare and commit
     * return early when it is null.
     */
    protected DelayTimeWizard wizard;
    /**
     * Filled by commit with one value per shot row; empty until then, so getShotLabel reports 0
     * statics before the first commit.
     */
    protected double[] shotStatics = new double[0];
    /**
     * Filled by commit with one value per receiver row, in receiver-table order.
     */
    protected double[] receiverStatics = new double[0];

    /**
     * prepare runs at once so the page tables exist before any page reads them.
     */
    public ModelSettings(DelayTimeWizard wizard)
    {
        this.wizard = wizard;
        prepare();
    }

    public DelayTimeWizard getWizard() { return wizard; }

    /** Back to the choices of a new wizard */
    public void reset()
    {
        // Copies every public field that is neither static nor final from a freshly built
        // DelayTimeSettings2 onto this object. Fields declared only in this class, such as wizard
        // and the statics, are not among them and keep their values. A reflection failure is
        // passed to ExceptionMonitor and can leave some fields reset and others not.
        try {
            DelayTimeSettings2 fresh = new DelayTimeSettings2();
            for (Field field : DelayTimeSettings2.class.getFields()) {
                int m = field.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isFinal(m))
                    field.set(this, field.get(fresh));
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Fills the tables the pages show: the layers of the model, the refractors' ranges, the surface */
    public void prepare()
    {
        try {
            if (wizard == null)
                return;
            // One fewer than the wizard's layers and never below 1: 4 layers give 3, while 1 or 0
            // layers give 1.
            layerCount = Math.max(1, wizard.getLayerCount() - 1);
            // Clamps the selection into 1..layerCount: 0 becomes 1, and 5 becomes 3 when
            // layerCount is 3.
            selectedLayer = Math.min(Math.max(1, selectedLayer), layerCount);
            Table_Memory layersTable = new Table_Memory();
            int cLayer = layersTable.column_append("Layer", DataType.Text);
            int cType = layersTable.column_append("Type", DataType.Text);
            int cComplete = layersTable.column_append("Complete", DataType.Bool);
            Table_Memory deep = new Table_Memory();
            int dLayer = deep.column_append("Layer", DataType.Text);
            int dMin = deep.column_append("Min elevation", DataType.Double);
            int dMax = deep.column_append("Max elevation", DataType.Double);
            int dVel = deep.column_append("Mean velocity", DataType.Double);
            // Each layer adds one row to both tables in the wizard's order, so row i of each table
            // describes layer i.
            for (int i = 0; i < wizard.getLayerCount(); i++) {
                DelayLayer layer = wizard.getLayer(i);
                int r = layersTable.row_increment();
                layersTable.putString(r, cLayer, layer.getLabel());
                layersTable.putString(r, cType, layer.getMode().toString());
                layersTable.putBool(r, cComplete, layer.isComplete());
                double[] range = layerRange(layer);
                r = deep.row_increment();
                deep.putString(r, dLayer, layer.getLabel());
                deep.putDouble(r, dMin, range[0]);
                deep.putDouble(r, dMax, range[1]);
                deep.putDouble(r, dVel, range[2]);
            }
            Table_Memory surface = new Table_Memory();
            int sKind = surface.column_append("Stations", DataType.Text);
            int sCount = surface.column_append("Count", DataType.Int);
            int sMin = surface.column_append("Min surface", DataType.Double);
            int sMax = surface.column_append("Max surface", DataType.Double);
            // Shots first, then receivers. min and max start at the extreme doubles and would stay
            // there when a kind has no stations, so 0 is written instead.
            for (boolean shots : new boolean[] { true, false }) {
                int n = shots ? wizard.getShotCount() : wizard.getReceiverCount();
                double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
                for (int row = 0; row < n; row++) {
                    double z = wizard.getCumulativeValue(row, shots);
                    min = Math.min(min, z);
                    max = Math.max(max, z);
                }
                int r = surface.row_increment();
                surface.putString(r, sKind, shots ? "Shots" : "Receivers");
                surface.putInt(r, sCount, n);
                surface.putDouble(r, sMin, n > 0 ? min : 0.0);
                surface.putDouble(r, sMax, n > 0 ? max : 0.0);
            }
            // The tables are assigned only after all three are built, so an exception midway
            // leaves the previous tables in place.
            delayTable = layersTable;
            deepData = deep;
            intermediateData = surface;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Lowest and highest elevation and mean velocity of a layer over the stations that have them */
    protected double[] layerRange(DelayLayer layer) throws Exception
    {
        // min and max take the first known elevation as their start (n == 0), so stations without
        // a known elevation cannot pull them toward 0; when none is known both stay 0.
        double min = 0.0, max = 0.0, sum = 0.0;
        int n = 0, v = 0;
        DelayTimeRecord elevation = layer.getParameter(ModelAttribute.Elevation);
        DelayTimeRecord velocity = layer.getParameter(ModelAttribute.Velocity);
        for (boolean shots : new boolean[] { true, false }) {
            int count = shots ? wizard.getShotCount() : wizard.getReceiverCount();
            for (int row = 0; row < count; row++) {
                if (layer.elevationKnown(row, shots)) {
                    double z = shots ? elevation.getShotTime(row) : elevation.getReceiverTime(row);
                    min = n == 0 ? z : Math.min(min, z);
                    max = n == 0 ? z : Math.max(max, z);
                    n++;
                }
                // The record's flag decides for all stations at once whether velocities are
                // summed; when the record is not flagged, v stays 0 and the mean is 0.
                if (velocity.getFlagged()) {
                    sum += shots ? velocity.getShotTime(row) : velocity.getReceiverTime(row);
                    v++;
                }
            }
        }
        // Returns {min elevation, max elevation, mean velocity}; for example, summed velocities of
        // 1500 and 2500 give a mean of 2000.
        return new double[] { min, max, v > 0 ? sum / v : 0.0 };
    }

    /** Computes the statics, ties them and writes them to the station column of the model's name */
    public void commit()
    {
        try {
            if (wizard == null)
                return;
            // Reallocated to the current station counts, so statics from an earlier commit are
            // dropped.
            shotStatics = new double[wizard.getShotCount()];
            receiverStatics = new double[wizard.getReceiverCount()];
            for (int row = 0; row < shotStatics.length; row++)
                shotStatics[row] = staticOf(row, true);
            for (int row = 0; row < receiverStatics.length; row++)
                receiverStatics[row] = staticOf(row, false);
            // ZeroMean moves the joint mean of the shot and receiver statics to 0, and
            // TieToAnother moves it to the mean of the tie target's column. For example, statics
            // averaging -12 ms under ZeroMean each get +12 ms. Any other mode leaves the shift at
            // 0.
            double shift = 0.0;
            if (mode == DelayTimeMode.ZeroMean)
                shift = -mean(shotStatics, receiverStatics);
            if (mode == DelayTimeMode.TieToAnother)
                shift = tieMean() - mean(shotStatics, receiverStatics);
            Table_Memory statics = new Table_Memory();
            int c = statics.column_append("Static", DataType.Double);
            // The shift is added into the arrays themselves. The values table gets the shot
            // statics followed by the receiver statics in a single column.
            for (double[] values : new double[][] { shotStatics, receiverStatics }) {
                for (int row = 0; row < values.length; row++) {
                    values[row] += shift;
                    statics.putDouble(statics.row_increment(), c, values[row]);
                }
            }
            this.values = statics;
            // With an empty model name, the statics stay only in the arrays and the values table.
            if (modelName.length() > 0) {
                writeColumn(wizard.getShotTable(), shotStatics);
                writeColumn(wizard.getReceiverTable(), receiverStatics);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** The elevation of the reference surface under a station */
    protected double referenceOf(int row, boolean isShot, double surface) throws Exception
    {
        // The three fixed kinds are tested first; any other reference type falls through to the
        // refractor case below.
        if (referenceType == ReferenceType.FixedElevation)
            return fixedElevation;
        if (referenceType == ReferenceType.FixedDepth)
            return surface - fixedDepth;
        if (referenceType == ReferenceType.Surface)
            return surface + surfaceOffset;
        // the refractor: the bottom of the chosen layer, or a fixed thickness below the surface
        if (overrideEnabled)
            return surface - thickness;
        // selectedLayer is 1-based and is clamped to the layer count before becoming a 0-based
        // index, so selectedLayer 2 reads layer 1. With no layers the index is -1 and no layer is
        // read.
        int index = Math.min(selectedLayer, wizard.getLayerCount()) - 1;
        DelayLayer layer = index >= 0 ? wizard.getLayer(index) : null;
        if (layer != null && layer.elevationKnown(row, isShot))
            return layer.readElevation(row, isShot);
        // Falling back to the surface makes the reference equal to the surface, so the layer loop
        // in staticOf adds no time for this station.
        return surface;
    }

    /** The static (ms) of a station: down through the model's layers to the reference, then to the datum */
    protected double staticOf(int row, boolean isShot) throws Exception
    {
        double surface = wizard.getCumulativeValue(row, isShot);
        double reference = referenceOf(row, isShot, surface);
        // The datum is either the fixed elevation or a depth below this station's surface.
        double datum = elevationMode == ElevationMode.FixedElevation ? elevation : surface - depth;
        double time = 0.0, top = surface;
        // Walks down from the surface until top reaches the reference. Each layer adds the
        // vertical time in ms from top down to the higher of its bottom and the reference. A Base
        // layer has no bottom and carries the path to the reference, and an unknown bottom gives
        // zero thickness. Example: surface 100 and reference 80, with a first layer whose bottom
        // is at 90 at 500 m/s and a second layer at 1000 m/s, gives 1000*10/500 + 1000*10/1000 =
        // 30 ms.
        for (int i = 0; i < wizard.getLayerCount() && top > reference; i++) {
            DelayLayer layer = wizard.getLayer(i);
            DelayTimeRecord velocity = layer.getParameter(ModelAttribute.Velocity);
            double v = isShot ? velocity.getShotTime(row) : velocity.getReceiverTime(row);
            double bottom = layer.getMode() == SurveyType.Base ? -Double.MAX_VALUE
                : (layer.elevationKnown(row, isShot) ? layer.readElevation(row, isShot) : top);
            double b = Math.max(bottom, reference);
            if (b < top && v > 0.0)
                time += 1000.0 * (top - b) / v;
            // top moves down even when the layer added no time (v <= 0), so the next layer starts
            // below it; min keeps top from rising when a bottom lies above it.
            top = Math.min(top, bottom);
        }
        // Between the reference and the datum the replacement velocity is used: surfaceVelocity
        // for a surface reference, otherwise correction. Continuing the example with datum 50 at
        // 2000 m/s gives 1000*30/2000 = 15 ms, so the static is -(30+15) = -45 ms. A reference
        // below the datum makes that part negative.
        double replacement = referenceType == ReferenceType.Surface ? surfaceVelocity : correction;
        return -(time + 1000.0 * (reference - datum) / replacement);
    }

    /**
     * Mean over both arrays together, so each station counts once, or 0 when both are empty; {2,4}
     * and {6} give 4.
     */
    protected static double mean(double[] a, double[] b)
    {
        double sum = 0.0;
        for (double v : a) sum += v;
        for (double v : b) sum += v;
        return a.length + b.length > 0 ? sum / (a.length + b.length) : 0.0;
    }

    /** The mean of the statics of the model the delays are tied to (its station column) */
    protected double tieMean() throws Exception
    {
        // Averages the tie target's column over all rows of both station tables, skipping a null
        // table or target and a table without that column. When no row is read, it returns the
        // current statics' own mean, which makes the TieToAnother shift 0.
        double sum = 0.0;
        int n = 0;
        for (Table_Abstract table : new Table_Abstract[] { wizard.getShotTable(), wizard.getReceiverTable() }) {
            if (table == null || tieTarget == null || !table.column_exists(tieTarget))
                continue;
            int c = table.column_indexOfColumn(tieTarget);
            for (int row = 0; row < table.row_count(); row++, n++)
                sum += table.getDouble(row, c);
        }
        return n > 0 ? sum / n : mean(shotStatics, receiverStatics);
    }

    protected void writeColumn(Table_Abstract table, double[] values) throws Exception
    {
        if (table == null)
            return;
        // Reuses an existing column of the model's name and overwrites it, or appends a Double
        // column. Rows are written only up to the shorter of the two lengths: extra statics are
        // dropped and extra table rows keep their old values.
        int c = table.column_exists(modelName) ? table.column_indexOfColumn(modelName) : table.column_append(modelName, DataType.Double);
        for (int row = 0; row < values.length && row < table.row_count(); row++)
            table.putDouble(row, c, values[row]);
    }

    public double[] getShotStatics() { return shotStatics; }

    /** What the statics were computed to, for the project's history */
    public String getSourceLabel()
    {
        return "Reference: " + referenceType.Description + ", datum: " + elevationMode.Description
            + ", replacement velocity " + correction;
    }

    public String getShotLabel()
    {
        return rangeLabel("Shots", shotStatics);
    }

    public String getReceiverLabel()
    {
        return rangeLabel("Receivers", receiverStatics);
    }

    protected static String rangeLabel(String what, double[] values)
    {
        // min and max start from the first value, so an empty array reads "0 statics from 0.00 to
        // 0.00 ms"; {-3.456, 1.2} gives from -3.46 to 1.20 ms.
        double min = 0.0, max = 0.0;
        for (int i = 0; i < values.length; i++) {
            min = i == 0 ? values[i] : Math.min(min, values[i]);
            max = i == 0 ? values[i] : Math.max(max, values[i]);
        }
        return what + ": " + values.length + " statics from " + String.format("%.2f", min) + " to " + String.format("%.2f", max) + " ms";
    }
}
