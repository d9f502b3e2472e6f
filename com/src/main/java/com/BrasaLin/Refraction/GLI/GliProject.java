package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * A named GLI model of the project: the GLI models of a workspace kept in a folder of the project
 * folder ({@link GliWorkspace#FILE_NAME} inside it), and the layered model gridded from them. Layer k
 * (0 = weathering) has a velocity grid ({@link #getValueGrids()}) and a grid of the elevation of its
 * top ({@link #getLevelGrids()}; k = 0 is the surface). {@link #timeShift(int, int)} gives the
 * vertical time of a shot and a receiver down to the top of the deepest layer.
 * <p>
 * {@link #play()} grids the layers in the background and {@link #stop()} interrupts that. The static flags are the
 * flow guard of the GLI models' loops: null (they run to their end) unless set.
 */
public class GliProject
{
    /**
     * Volatile so that a value set on one thread is seen by the model loops running on another.
     */
    protected static volatile int[] flags;

    protected String name = "";
    protected GliWorkspace models;
    protected ArrayList<GridInterpolator> valueGrids = new ArrayList<GridInterpolator>();
    protected ArrayList<GridInterpolator> levelGrids = new ArrayList<GridInterpolator>();
    protected boolean prepared = false;
    protected Thread worker;

    /** The flow guard of the GLI models' loops: null unless set */
    public static int[] getFlags()
    {
        return flags;
    }

    public static void setFlags(int[] value)
    {
        flags = value;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Names the project. A project whose folder does not exist yet is made from the GLI workspace of
     * the open project: its models are saved into the new folder.
     */
    public void setName(String name)
    {
        try
        {
            this.name = name;
            // Null when no project is open or the name is empty; nothing is then created.
            String folder = folder();
            // An existing folder is left as it is; only a new folder is seeded from the open
            // workspace.
            if (folder == null || Tools_FileSystem.exists_path(folder)) return;
            new File(folder).mkdirs();
            GliWorkspace workspace = RefractionHelper.getInstance().getGliWorkspace();
            if (workspace == null) return;
            // Saved before load so that load reads back the models just written.
            workspace.save(folder + GliWorkspace.FILE_NAME);
            load(name);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Reads the models of the project folder of that name */
    public void load(String name) throws Exception
    {
        this.name = name;
        // The constructor reads the open project's workspace; clearing it keeps only this
        // project's file, or nothing when that file is absent.
        models = new GliWorkspace();
        String path = folder() + GliWorkspace.FILE_NAME;
        models.getLocations().clear();
        if (Tools_FileSystem.exists_file(path)) models.read(path);
        valueGrids.clear();
        levelGrids.clear();
        prepared = false;
    }

    protected String folder()
    {
        RefractionHelper helper = RefractionHelper.getInstance();
        if (!helper.isProjectOpen() || name == null || name.isEmpty()) return null;
        return helper.getProjectFolder() + name + File.separator;
    }

    // ---------------------------------------------------------------- layers

    /** Number of refractors: the layers are 0 .. this */
    public int getSeriesCount()
    {
        // e.g. a max layer of 3 gives 4 layers and 3 refractors; the max keeps this at 0 or more.
        return Math.max(0, itemCount() - 1);
    }

    /** Number of layers */
    public int itemCount()
    {
        return RefractionHelper.getSettings().getMaxLayer() + 1;
    }

    public boolean isPrepared()
    {
        return prepared;
    }

    /** Grids every layer */
    public void prepare()
    {
        // i is 1-based. The loop checks for interruption before each layer, so stop takes effect
        // between layers.
        for (int i = 1; i <= itemCount() && !Thread.currentThread().isInterrupted(); i++) loadItem(i);
        // Only true when every layer got grids, so timeShift grids again after an interrupted run.
        prepared = valueGrids.size() >= itemCount();
    }

    /**
     * Grids layer i - 1 (i = 1 .. {@link #itemCount()}) from the solved models: the velocity of the
     * layer and the elevation of its top (the surface less the thicknesses above it).
     */
    public void loadItem(int i)
    {
        try
        {
            int layer = i - 1;
            // Only the next layer in order is gridded, so repeated or out-of-order calls do
            // nothing and both lists keep the same length.
            if (layer < valueGrids.size() || layer > valueGrids.size()) return;
            GridInterpolator values = newGrid(), levels = newGrid();
            if (models != null)
            {
                for (GliWorkspace.Location location : models.getLocations())
                {
                    GLIRefractionModel model = location.model;
                    if (!model.isSolved()) model.compute(false);
                    // Models still unsolved after one compute are left out of the grids.
                    if (!model.isSolved()) continue;
                    double top = location.elevation;
                    // e.g. elevation 100 with thicknesses 5 and 12 puts the top of layer 2 at 83.
                    for (int k = 0; k < layer; k++) top -= model.thicknesses[k];
                    values.addPoint(location.x, location.y, (float) model.slopes[layer], 1f);
                    levels.addPoint(location.x, location.y, (float) top, 1f);
                }
            }
            valueGrids.add(values);
            levelGrids.add(levels);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected GridInterpolator newGrid()
    {
        GridInterpolator grid = RefractionHelper.getInstance().createGrid();
        // Falls back to a default grid when the helper gives none.
        return grid != null ? grid : new GridInterpolator(new Grid3D_Conversion());
    }

    public ArrayList<GridInterpolator> getValueGrids()
    {
        return valueGrids;
    }

    public ArrayList<GridInterpolator> getLevelGrids()
    {
        return levelGrids;
    }

    /**
     * The vertical time (s) from the surface to the top of the deepest layer under the shot plus
     * that under the receiver (station numbers of the shot and receiver tables).
     */
    public double timeShift(int shot, int receiver) throws Exception
    {
        Thread running;
        // Read under the lock because play writes worker under the same lock.
        synchronized (this)
        {
            running = worker;
        }
        // Waits for background gridding so the grids are not read while being built; the worker
        // itself skips the join rather than wait on itself.
        if (running != null && running != Thread.currentThread()) running.join();
        if (!prepared) prepare();
        RefractionHelper helper = RefractionHelper.getInstance();
        return verticalTime(helper.shotTable(), helper.shotIndex(), shot)
             + verticalTime(helper.receiverTable(), helper.receiverIndex(), receiver);
    }

    protected double verticalTime(Table_Abstract table, HashMap_Integer rows, int station) throws Exception
    {
        // An unknown station throws rather than counting as 0.
        if (!rows.containsKey(station)) throw new Exception("No station " + station);
        int row = rows.get(station);
        double x = table.getDouble(row, table.column_indexOfColumn(FileUtils.STATION_X));
        double y = table.getDouble(row, table.column_indexOfColumn(FileUtils.STATION_Y));
        double time = 0.0;
        // Thickness of k is the top of k less the top of k + 1, so the deepest layer adds nothing.
        // e.g. tops 100 and 90 with value 2000 give 0.005. Pairs with a non-positive thickness or
        // value are skipped.
        for (int k = 0; k + 1 < valueGrids.size(); k++)
        {
            double thickness = levelGrids.get(k).valueAt(x, y) - levelGrids.get(k + 1).valueAt(x, y);
            double velocity = valueGrids.get(k).valueAt(x, y);
            if (velocity > 0.0 && thickness > 0.0) time += thickness / velocity;
        }
        return time;
    }

    // ---------------------------------------------------------------- running

    /** Grids the layers in the background */
    public synchronized void play()
    {
        // A start while a worker is alive does nothing.
        if (worker != null && worker.isAlive()) return;
        // Cleared before the thread starts so that prepare grids again from layer 0.
        valueGrids.clear();
        levelGrids.clear();
        prepared = false;
        worker = new Thread(this::prepare, "GLI " + name);
        worker.start();
    }

    /** Interrupts the gridding that play started */
    public synchronized void stop()
    {
        if (worker != null) worker.interrupt();
    }
}
