package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The GLI models picked so far in the project: one {@link GLIRefractionModel} at each location of
 * the survey where the user fitted the first breaks of a gather, with the surface elevation there.
 * {@link #setLocation} selects a location (and the model stored there, or a new one),
 * {@link #storeModel()} keeps the current model and saves the workspace in the model folder
 * ({@link #FILE_NAME}). On a map it draws the locations, the current one in red.
 */
public class GliWorkspace implements Drawable
{
    public static final String FILE_NAME = "workspace.gli";

    /** A model and where it stands */
    public static class Location
    {
        public double x, y, elevation, depth;
        public GLIRefractionModel model;
    }

    protected ArrayList<Location> locations = new ArrayList<Location>();
    protected Location current;
    /**
     * Starts true so the first draw happens.
     */
    protected boolean dirty = true;

    /** The workspace of the open project, read from its model folder */
    public GliWorkspace()
    {
        // A failing read is reported; the locations read before the failure are kept.
        try
        {
            String path = fileName();
            if (path != null && Tools_FileSystem.exists_file(path)) read(path);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public ArrayList<Location> getLocations()
    {
        return locations;
    }

    /** The model of the current location; null before a location is chosen */
    public GLIRefractionModel getModel()
    {
        return current == null ? null : current.model;
    }

    /**
     * Makes a location current: the stored location within one tenth of the display depth, or a new
     * one with an empty model.
     */
    public void setLocation(double x, double y, double elevation, double depth)
    {
        Location found = null;
        // e.g. a depth of 500 matches within 50. The nearest location wins, and of equal distances
        // the later one. A depth of 0 matches only the exact point.
        double best = 0.1 * depth;
        for (Location location : locations)
        {
            double distance = Math.hypot(location.x - x, location.y - y);
            if (distance <= best)
            {
                best = distance;
                found = location;
            }
        }
        // A new location joins the list only in storeModel; choosing another location first drops
        // it.
        if (found == null)
        {
            found = new Location();
            found.x = x;
            found.y = y;
            found.model = new GLIRefractionModel();
        }
        // Elevation and depth are overwritten on a found location too.
        found.elevation = elevation;
        found.depth = depth;
        current = found;
        dirty = true;
    }

    /** Keeps the current model in the workspace and saves the workspace */
    public void storeModel()
    {
        try
        {
            if (current == null) return;
            // Checked so that storing the same location again does not list it twice.
            if (!locations.contains(current)) locations.add(current);
            dirty = true;
            String path = fileName();
            // Without an open project the model is kept in memory only.
            if (path != null) save(path);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Clears the picks of the current model, to fit it again */
    public void reset()
    {
        if (current != null) current.model.reset();
        dirty = true;
    }

    protected String fileName()
    {
        RefractionHelper helper = RefractionHelper.getInstance();
        return helper.isProjectOpen() ? helper.getModelDirectory() + FILE_NAME : null;
    }

    public void save(String path) throws Exception
    {
        // Deleted first because "rw" does not truncate, so a shorter save would otherwise keep the
        // old file's trailing bytes.
        new File(path).delete();
        try (RandomAccessFile file = new RandomAccessFile(path, "rw"))
        {
            // Layout: count, then x, y, elevation, depth and the model of each location; read
            // follows this order.
            file.writeInt(locations.size());
            for (Location location : locations)
            {
                file.writeDouble(location.x);
                file.writeDouble(location.y);
                file.writeDouble(location.elevation);
                file.writeDouble(location.depth);
                location.model.writeTo(file);
            }
        }
    }

    public void read(String path) throws Exception
    {
        locations.clear();
        current = null;
        try (RandomAccessFile file = new RandomAccessFile(path, "r"))
        {
            int count = file.readInt();
            for (int i = 0; i < count; i++)
            {
                Location location = new Location();
                location.x = file.readDouble();
                location.y = file.readDouble();
                location.elevation = file.readDouble();
                location.depth = file.readDouble();
                location.model = new GLIRefractionModel(file);
                locations.add(location);
            }
        }
        dirty = true;
    }

    // ---------------------------------------------------------------- Drawable

    @Override
    public boolean isDirty(int layer)
    {
        return dirty;
    }

    @Override
    public int getStackSize(int layer)
    {
        return 0;
    }

    @Override
    public void draw(DrawContext context, int layer)
    {
        try
        {
            // Draws in pass 0 only.
            if (context.pass != 0) return;
            ViewTransform transform = context.transform;
            Graphics2D g = context.graphics;
            for (Location location : locations)
            {
                g.setColor(location == current ? Color.RED : (location.model.isSolved() ? Color.BLUE : Color.GRAY));
                // An 11-pixel dot centred on the location.
                g.fillOval(transform.toScreenX(location.x) - 5, transform.toScreenY(location.y) - 5, 11, 11);
            }
            // The current location not yet stored is not in the list, so it gets a red ring
            // instead.
            if (current != null && !locations.contains(current))
            {
                g.setColor(Color.RED);
                g.drawOval(transform.toScreenX(current.x) - 6, transform.toScreenY(current.y) - 6, 13, 13);
            }
            // Cleared only after a full draw; an exception leaves the workspace dirty.
            dirty = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void extendRanges(Range_Double xRange, Range_Double yRange, int layer)
    {
        for (Location location : locations)
        {
            xRange.expandRange(location.x);
            yRange.expandRange(location.y);
        }
    }

    @Override
    public void extendValueRange(Range_Double valueRange, int layer)
    {
    }

    @Override
    public void prepare(DrawContext context)
    {
    }
}
