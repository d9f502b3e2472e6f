package com.BrasaLin.Refraction.HybridGLI;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.Model;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The hybrid GLI / delay-time project in use: a folder of the project folder that holds its layer
 * surfaces (files {@code <layer>}{@value #LAYER_SUFFIX}, lines of x y value, gridded with the
 * project's cell size) and its delay-time model ({@link Model#DELAY_TIME_FILE}).
 */
public class HybridGliSettings
{
    public static final String LAYER_SUFFIX = ".layer";
    /** Header (SEG-Y table) of the static that {@link #apply} writes */
    public static final String STATIC_HEADER = "HybridGliStatic";

    protected String projectName = "";
    /**
     * Used until setProject passes a positive cell size.
     */
    protected double cellSize = 3000.0;
    protected DelayTimeModel delayModel = new DelayTimeModel();

    public String getProjectName()
    {
        return projectName;
    }

    /**
     * Makes a project folder the one in use and reads its delay-time model; a cell size above 0 becomes
     * the project's cell size (-9999 keeps it).
     */
    public void setProject(String name, double cellSize)
    {
        try
        {
            // A null name becomes empty, which makes folder() the root path itself.
            projectName = name == null ? "" : name;
            if (cellSize > 0.0) this.cellSize = cellSize;
            // Replaced first, so a project without a model file is left with an empty model, not
            // the previous project's.
            delayModel = new DelayTimeModel();
            String path = folder() + Model.DELAY_TIME_FILE;
            if (!projectName.isEmpty() && Tools_FileSystem.exists_file(path)) delayModel.loadFile(path);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public String folder()
    {
        return RefractionHelper.getInstance().getProjectRootPath() + projectName + File.separator;
    }

    /** The delay-time model of the project */
    public DelayTimeModel getDelayModel()
    {
        return delayModel;
    }

    /** Names of the layer surfaces of the project, sorted */
    public ArrayList<String> getLayerNames()
    {
        ArrayList<String> names = new ArrayList<String>();
        if (projectName.isEmpty()) return names;
        for (String file : Tools_FileSystem.files(folder(), false))
        {
            // e.g. "base.layer" gives "base".
            if (file.endsWith(LAYER_SUFFIX)) names.add(file.substring(0, file.length() - LAYER_SUFFIX.length()));
        }
        Collections.sort(names);
        return names;
    }

    /** The surface of a layer gridded with the project's cell size; null when there is no such layer */
    public GridInterpolator getLayerGrid(String layerName)
    {
        try
        {
            String path = folder() + layerName + LAYER_SUFFIX;
            // A null name or a missing file gives null.
            if (layerName == null || !Tools_FileSystem.exists_file(path)) return null;
            Grid3D_Conversion definition = new Grid3D_Conversion();
            definition.setBinSize(cellSize, cellSize);
            GridInterpolator grid = new GridInterpolator(definition);
            try (BufferedReader in = new BufferedReader(new FileReader(path)))
            {
                String line;
                while ((line = in.readLine()) != null)
                {
                    // Fields are split on whitespace, commas or semicolons. Lines with fewer than
                    // three fields, or starting with #, are skipped. A field that is not a number
                    // throws, and the whole grid is then null.
                    String[] items = line.trim().split("[\\s,;]+");
                    if (items.length < 3 || line.trim().startsWith("#")) continue;
                    grid.addPoint(Double.parseDouble(items[0]), Double.parseDouble(items[1]), Float.parseFloat(items[2]), 1f);
                }
            }
            return grid;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Shifts each trace by its model static: the delay times of the shot and of the receiver
     * location (deepest refractor, or the first with firstRefractor) from the delay-time model.
     * @param firstRefractor use the first refractor instead of the deepest
     * @param removeStatic shift by minus the static (take it out) instead of adding it
     * @param writeHeader also put the static (ms) into the header {@value #STATIC_HEADER}
     * @param fillGaps give locations that no entry covers the static of the nearest entry (else none)
     */
    public void apply(Ensemble ensemble, boolean firstRefractor, boolean removeStatic, boolean writeHeader, boolean fillGaps)
    {
        try
        {
            // An empty model leaves every trace as it is.
            if (delayModel.getCount() < 1) return;
            int sx = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.SOURCE_X);
            int sy = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.SOURCE_Y);
            int gx = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.GROUP_X);
            int gy = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.GROUP_Y);
            // If any of the four coordinate headers is missing, no trace is touched.
            if (sx < 0 || sy < 0 || gx < 0 || gy < 0) return;
            // -1 means no header is written.
            int target = writeHeader ? ensemble.dictionary().addEntry(Segy_Dictionary.TABLE_NAME, STATIC_HEADER, DataType.Float) : -1;
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                EnsembleTrace trace = ensemble.trace(t);
                Column_Abstract header = trace.header();
                double shot = delayAt(header.getDouble(sx), header.getDouble(sy), firstRefractor, fillGaps);
                double receiver = delayAt(header.getDouble(gx), header.getDouble(gy), firstRefractor, fillGaps);
                // A trace whose shot or receiver has no delay stays unshifted and gets no header
                // value.
                if (Double.isNaN(shot) || Double.isNaN(receiver)) continue;
                float shift = (float) (shot + receiver);
                trace.data().addShiftToFirstSampleCoord(removeStatic ? -shift : shift);
                // The header holds the static with its own sign, even when removeStatic shifts by
                // the negative.
                if (target >= 0) header.putFloat(target, shift);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Delay time (ms) at a location; NaN where no entry covers it (unless fillGaps) */
    protected double delayAt(double x, double y, boolean firstRefractor, boolean fillGaps)
    {
        int index = delayModel.findIndex(x, y, 0.0);
        // A negative index means no entry covers the location.
        if (index < 0 && fillGaps)
        {
            double best = Double.MAX_VALUE;
            for (int i = 0; i < delayModel.getCount(); i++)
            {
                DelayTimeModel.Entry entry = delayModel.getEntries().get(i);
                double distance = Math.hypot(entry.x - x, entry.y - y);
                // Strict comparison, so of equal distances the first entry wins.
                if (distance < best)
                {
                    best = distance;
                    index = i;
                }
            }
        }
        if (index < 0) return Double.NaN;
        DelayTimeModel.Entry entry = delayModel.getEntries().get(index);
        // Refractor 1, or the last one by refractorCount.
        return entry.layers.delayTime(firstRefractor ? 1 : entry.layers.refractorCount());
    }
}
