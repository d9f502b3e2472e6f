package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

/**
 * The settings of a named delay-time model made by the delay-time wizard: its kind, how its delays
 * are tied (none, zero mean, tied to another model), the reference (datum) of the statics, the
 * elevation used for the intermediate datum and the tables the wizard shows.
 */
public class DelayTimeSettings2
{
    /**
     * Only one kind exists, and every new settings object starts with it.
     */
    public enum DelayTimeKind { Normal }

    /** How the delays of the model are tied */
    public enum DelayTimeMode { None, ZeroMean, TieToAnother }

    /** The elevation of the intermediate datum */
    public enum ElevationMode
    {
        /**
         * Description holds the label text shown for each choice.
         */
        FixedElevation("Fixed elevation"), FixedDepth("Fixed depth below the surface");
        public final String Description;
        ElevationMode(String description) { Description = description; }
    }

    /** The reference surface of the statics */
    public enum ReferenceType
    {
        FixedElevation("Fixed elevation"), FixedDepth("Fixed depth below the surface"),
        RefractorSurface("Refractor surface"), Surface("Surface");
        public final String Description;
        ReferenceType(String description) { Description = description; }
    }

    /** Which refractor the statics are computed to */
    public enum RefractorUsageMode { AlwaysUseDeepestRefractor, JustUseIntermediateDatum }

    /**
     * A new model starts with no name, no tie and no tie target.
     */
    public String modelName = "";
    public DelayTimeKind kind = DelayTimeKind.Normal;
    public DelayTimeMode mode = DelayTimeMode.None;
    public String tieTarget = "";
    public RefractorUsageMode refractorUsageMode = RefractorUsageMode.AlwaysUseDeepestRefractor;

    /**
     * Both start at 1, so a new model has one layer and that layer is the selected one.
     */
    public int layerCount = 1;
    public int selectedLayer = 1;
    public ReferenceType referenceType = ReferenceType.FixedElevation;
    public double fixedDepth = 200.0;
    public double fixedElevation = 0.0;
    public boolean overrideEnabled = false;
    public double thickness = 100.0;
    public double minValue = 0.0;
    public double surfaceVelocity = 100.0;
    public double surfaceOffset = 0.0;

    public ElevationMode elevationMode = ElevationMode.FixedElevation;
    public double correction = 200.0;
    public double depth = 200.0;
    public double offset = 0.0;
    public double elevation = 0.0;

    // the tables the wizard pages show and edit
    public Table_Abstract delayTable = new Table_Memory();
    /**
     * Each settings object gets its own empty in-memory tables, so two settings share a table only
     * when one is assigned to the other.
     */
    public Table_Abstract deepData = new Table_Memory();
    public Table_Abstract intermediateData = new Table_Memory();
    public Table_Abstract values = new Table_Memory();
}
