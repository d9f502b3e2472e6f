package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.Range_Double;

/**
 * The refraction settings of a project, kept in its parameter tree: the layers of the refraction
 * model (a velocity per layer, a thickness per layer but the last) and the use of the polygon.
 */
public class RefractionSettings
{
    public static final String MAX_LAYER = "maxLayer";
    public static final String VELOCITY = "layerVelocity";
    public static final String THICKNESS = "layerThickness";
    public static final String POLYGON_ACTIVE = "polygonActive";

    protected RefractionProject project;

    public RefractionSettings(RefractionProject project) {
        this.project = project;
    }

    /**
     * The tree is fetched from the project on every call, so after loadProject replaces it these
     * accessors see the new one.
     */
    protected ParameterTree tree() { return project.getParameters(); }

    /** Index of the deepest refractor (0: only the top layer) */
    public int getMaxLayer() { return tree().int_get(MAX_LAYER, 0); }
    public void setMaxLayer(int layer) { tree().int_put(MAX_LAYER, layer); }

    /**
     * Keys are the name plus the layer index, for example "layerVelocity2". The default grows by
     * 1500 per layer: layer 0 gives 1500 and layer 2 gives 4500.
     */
    public double getVelocity(int layer) { return tree().double_get(VELOCITY + layer, 1500.0 * (layer + 1)); }
    public void setVelocity(int layer, double velocity) { tree().double_put(VELOCITY + layer, velocity); }
    /**
     * Every layer without a stored thickness defaults to 10.
     */
    public double getThickness(int layer) { return tree().double_get(THICKNESS + layer, 10.0); }
    public void setThickness(int layer, double thickness) { tree().double_put(THICKNESS + layer, thickness); }

    /** True when the polygon of the project limits the stations used */
    public boolean isActive() {
        // The flag defaults to on, but it takes effect only when a valid polygon exists.
        return tree().bool_get(POLYGON_ACTIVE, true) && project.getPolygon() != null && project.getPolygon().isValid();
    }

    /** True when a project is open */
    public boolean isAvailable() { return project.isProjectOpen(); }

    /** Azimuth of the line of the current project, in radians from the x axis */
    public static double lineAzimuth() {
        RefractionHelper helper = RefractionHelper.getInstance();
        return FileUtils.computeInlineAngle(helper.shotTable(), helper.receiverTable());
    }

    /** Range of a column over the shot and/or receiver tables of the current project */
    public static Range_Double getRange(String column, boolean shots, boolean receivers) {
        return FileUtils.getColumnRange(column, shots, receivers);
    }
}
