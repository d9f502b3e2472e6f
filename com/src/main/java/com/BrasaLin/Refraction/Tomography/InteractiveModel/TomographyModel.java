/*
 * Keeps a list of RefractionProfile nodes placed at 2D positions, loads them from a binary file
 * and saves them back, and lets the user add, select and remove nodes by clicking near them.
 * setDepthSampling turns every valid node into a Sample holding the values of its lookupTravelTime
 * at evenly spaced depths. sampleProfile and locate then blend those Samples at a query point with
 * distance-based weights. So setDepthSampling must run after the nodes change and before either
 * blending method is used. draw paints the nodes as circles and marks the selected one, and the
 * static guard flag can cut the pick-editing loops short.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Interactive 2D model made of {@link RefractionProfile} nodes placed at
 * (offsetX, offsetY) positions.  {@link #setGrid} samples every valid node
 * on a shared depth grid; {@link #interpolate} and {@link #backProject}
 * blend those samples at a query point with inverse-square distance weights.
 *
 * <p>File format (version 1000):</p>
 * <pre>
 *   magic                := int (0x5E30D8)
 *   version              := int (1000)
 *   count                := int
 *   for each refractionProfile: RefractionProfile binary block
 * </pre>
 */
public class TomographyModel implements Drawable
{
    /**
     * One node resampled on the shared depth grid: its position, its depthOffset, and one value
     * per depth step.
     */
    public class Sample
    {
        public double xPosition;
        public double yPosition;
        public double depth;
        /**
         * Entry i belongs to depth i * spacing; the length is the ndepth computed in
         * setDepthSampling.
         */
        public double[] profile;
    }

    /** The file of a project's model in its model folder */
    public static final String FILE_NAME = "interactive.tomography";

    protected ArrayList<RefractionProfile> nodes = new ArrayList<>();
    /**
     * Rebuilt from scratch by each setDepthSampling call; only nodes with points whose layers come
     * out valid get an entry.
     */
    protected ArrayList<Sample> samples;
    protected String fileName;

    /**
     * Either null or one of the entries of nodes; removePick, preparePicks and reset clear it
     * before changing the list.
     */
    protected RefractionProfile selected = null;
    protected double spacing;
    protected double extent;
    public BasicStroke stroke;

    /**
     * Per-depth weight totals for sampleProfile, reallocated whenever the caller's height array
     * has a different length.
     */
    protected double[] weightSums = new double[2];

    /**
     * Sized to the depth-step count by setDepthSampling; locate writes into it, so calling locate
     * before that fails and lands in ExceptionMonitor.
     */
    public double[] gridValues;
    protected boolean dirty = true;

    public RefractionProfile selectedProfile()
    {
        return selected;
    }

    // ---------------------------------------------------------------------------

    public TomographyModel(String path)
    {
        samples = new ArrayList<>();
        stroke = new BasicStroke(2.0f);

        try
        {
            fileName = path;

            if (!Tools_FileSystem.exists_file(fileName))
                return;

            // The header is read in the same order save writes it: magic, version, node count,
            // then one block per node. A missing file leaves the model empty.
            RandomAccessFile af = new RandomAccessFile(fileName, strings[0]);

            int magic = af.readInt();
            if (magic != 0x5E30D8)
                throw new Exception(strings[3]);

            int version = af.readInt();
            if (version != 1000)
            {
                af.close();
                throw new Exception(strings[2]);
            }

            int count = af.readInt();
            for (int i = 0; i < count; ++i)
                nodes.add(new RefractionProfile(af));
            af.close();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void reset()
    {
        try
        {
            nodes.clear();
            selected = null;

            save();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Static, so one setting is shared by every model; while set, the loops in preparePicks and
     * addPick stop early.
     */
    private static boolean guard;
    public static void setGuard(boolean val) { guard = val; }
    public static boolean getGuard() { return guard; }
    public static boolean isGuardClear() { return !getGuard(); }

    /**
     * Removes the node with the smallest Manhattan distance |dx| + |dy| below 3000. A click
     * farther than that from all nodes removes nothing, but the file is still rewritten.
     */
    public void removePick(double x, double y)
    {
        try
        {
            selected = null;
            double minDist = 3000;
            int nearest = -1;
            for (int i = 0; i < nodes.size(); ++i)
            {
                RefractionProfile p = nodes.get(i);
                double dist = Math.abs(x - p.offsetX) + Math.abs(y - p.offsetY);
                if (dist < minDist)
                {
                    minDist = dist;
                    nearest = i;
                }
            }
            if (nearest >= 0)
                nodes.remove(nearest);

            save();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Blends the samples at (x, interUnit) into height[j] for depth level j. The weight is 10000 /
     * (1 + dx² + dy²): a sample on the point gets 10000, and one at offset (3, 4) gets 10000/26 ≈
     * 385.
     */
    public void sampleProfile(double x, double interUnit, double reliefHeight, double relLeveling, double[] height)
    {
        try
        {
            if (weightSums.length != height.length)
                weightSums = new double[height.length];
            for (int i = 0; i < height.length; i++)
            {
                height[i] = 0;
                // Starting from 1e-50 instead of zero keeps the final division finite. With no
                // samples every height stays 0.
                weightSums[i] = 1e-50;
            }

            for (Sample sample: samples)
            {
                double xo = x - sample.xPosition;
                double yo = interUnit - sample.yPosition;
                double w = 10000 / ((1.0 + xo * xo + yo * yo));

                for (int j = 0; j < height.length; j++)
                {
                    // The depth below the sample's own offset for level j, converted to a grid
                    // index. Indices below 0 or past the profile's end are clamped to the first or
                    // last entry, so levels above or below the grid reuse the edge value.
                    double level = sample.depth - (reliefHeight + relLeveling * j);
                    int ni = (int) (level / spacing);
                    ni = Math.max(0, ni);
                    ni = Math.min(ni, sample.profile.length - 1);
                    height[j] += w * sample.profile[ni];
                    weightSums[j] += w;
                }

            }
            for (int j = 0; j < height.length; j++)
                height[j] /= weightSums[j];
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Averages the samples' whole profiles at (x, y) into gridValues.
     */
    public void locate(double x, double y)
    {
        try
        {
            double total = 1e-60;
            for (int j = 0; j < gridValues.length; j++)
                gridValues[j] = 0;

            for (Sample sample: samples)
            {
                double xo = x - sample.xPosition;
                double yo = y - sample.yPosition;
                // The 1000 added to the distance flattens the weighting. A sample at distance 0
                // gets 10000/1001² ≈ 0.00998, and one at distance 1000 gets about 10000/2001² ≈
                // 0.0025, so far samples still count.
                double dist = 1000 + Math.sqrt(1.0 + xo * xo + yo * yo);
                double w = 10000 / (dist * dist);
                total += w;

                for (int j = 0; j < gridValues.length; j++)
                    gridValues[j] += w * sample.profile[j];

            }
            for (int j = 0; j < gridValues.length; j++)
                gridValues[j] = gridValues[j] / total;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** The velocity profiles of the valid nodes, made by {@link #setDepthSampling} */
    public ArrayList<Sample> getSamples()
    {
        return samples;
    }

    /** The points of the nodes with picks (at least two points): distances, and times in ms */
    public double[][] pickedPoints()
    {
        ArrayList<double[]> points = new ArrayList<>();
        for (RefractionProfile p: nodes)
            for (int i = 0; p.getPointCount() >= 2 && i < p.getPointCount(); i++)
                points.add(new double[] { p.distances[i], 1000.0 * p.times[i] });
        double[][] out = new double[2][points.size()];
        for (int i = 0; i < points.size(); i++)
        {
            out[0][i] = points.get(i)[0];
            out[1][i] = points.get(i)[1];
        }
        return out;
    }

    public double getSpacing()
    {
        return spacing;
    }

    public void setDepthSampling(double extent, double spac)
    {
        try
        {
            spacing = spac;
            this.extent = extent;
            samples.clear();

            // Truncates. For example, extent 50 with spacing 2 gives 25 steps at depths 0, 2, …
            // 48.
            int ndepth = (int) (extent / spac);
            double[] depths = new double[10];

            gridValues = new double[ndepth];

            for (RefractionProfile p: nodes)
            {
                if (p.getPointCount() < 1)
                    continue;

                // Layers must be built before isValid is checked, and the table before
                // lookupTravelTime; nodes failing either test get no Sample.
                p.buildLayers();
                if (!p.isValid())
                    continue;

                p.buildTable();

                Sample g = new Sample();
                g.xPosition = p.offsetX;
                g.yPosition = p.offsetY;
                g.depth = p.depthOffset;
                g.profile = new double[ndepth];

                for (int i = 0; i < ndepth; ++i)
                {
                    double d = i * spac;

                    g.profile[i] = p.lookupTravelTime(d);

                }
                samples.add(g);
            }

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Marks the model to be drawn again */
    public void update()
    {
        dirty = true;
    }

    /** Keeps the picked nodes: saves the model */
    public void applyPicks()
    {
        save();
    }

    /**
     * Writes the same layout the constructor reads. This method runs after reset, removePick and
     * applyPicks, so those changes reach the file at once.
     */
    public void save()
    {
        try
        {
            RandomAccessFile f = new RandomAccessFile(fileName, strings[1]);

            int magic = 0x5E30D8;
            int version = 1000;
            f.writeInt(magic);
            f.writeInt(version);

            if (version == 1000)
            {
                f.writeInt(nodes.size());
                for (RefractionProfile p: nodes)
                    p.writeTo(f);
            }
            f.close();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Rebuilds layers and table for every node, without the point-count and validity filters used
     * in setDepthSampling.
     */
    public void refresh()
    {
        try
        {
            for (RefractionProfile rm: nodes)
            {
                rm.buildLayers();
                rm.buildTable();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public int pickCount()
    {
        try
        {
            int i = 0;
            for (RefractionProfile p: nodes)
            {
                if (p.getPointCount() >= 2)
                    ++i;
            }
            return i;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return 0;
    }

    /**
     * Deletes nodes with fewer than two points. It walks from the end so that removing an entry
     * does not shift the indices still to be visited.
     */
    public void preparePicks()
    {
        try
        {
            selected = null;
            for (int i = nodes.size() - 1; isGuardClear() && i >= 0; --i)
            {
                RefractionProfile r = nodes.get(i);
                if (r.getPointCount() < 2)
                    nodes.remove(i);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Here spacing is a search radius, not the grid spacing field. A node at (10, 0) clicked at
     * (13, 4) is 5 away, so with radius 6 it becomes selected. With no node inside the radius, a
     * new node is created at the click and selected.
     */
    public void addPick(double xPosition, double yPosition, double depth, double spacing)
    {
        try
        {
            preparePicks();
            int i = -9999;
            double minDist = 1e6;
            // pick the nearest node that lies within the given radius
            for (int j = 0; isGuardClear() && j < nodes.size(); ++j)
            {
                RefractionProfile r = nodes.get(j);
                double dx = xPosition - r.offsetX;
                double dy = yPosition - r.offsetY;
                double dist = Math.sqrt(dx * dx + dy * dy);
                if (dist < spacing && dist < minDist)
                {
                    minDist = dist;
                    i = j;
                }
            }

            if (i >= 0)
            {
                selected = nodes.get(i);
            }
            else
            {
                selected = new RefractionProfile();
                selected.offsetX = xPosition;
                selected.offsetY = yPosition;
                selected.depthOffset = depth;
                nodes.add(selected);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean isDirty(int pass)
    {
        return dirty;
    }

    @Override
    public int getStackSize(int pass)
    {
        return 0;
    }

    @Override
    public void prepare(DrawContext ctx)
    {
    }

    @Override
    public void extendRanges(Range_Double xRange, Range_Double yRange, int n)
    {
    }

    @Override
    public void extendValueRange(Range_Double zRange, int n)
    {
    }

    @Override
    public void draw(DrawContext ctx, int pass)
    {
        try
        {
            // A nonzero skip draws nothing and leaves the model dirty.
            if (ctx.skip != 0)
                return;
            dirty = false;
            Canvas target = ctx.canvas;
            ViewTransform xfm = ctx.transform;
            Graphics2D g = ctx.graphics;

            g.setStroke(stroke);

            double a = xfm.getScaleX();
            double b = xfm.getOffsetX();
            double c = xfm.getScaleY();
            double d = xfm.getOffsetY();
            int size = 15;
            int halfSize = size / 2;
            g.setColor(Color.green);
            for (RefractionProfile p: nodes)
            {
                // The view transform maps world to screen as scale * value + offset per axis; the
                // results are kept in each node's segmentCount and kind fields.
                p.segmentCount = (int) (a * p.offsetX + b);
                p.kind = (int) (c * p.offsetY + d);
                g.fillOval(p.segmentCount - halfSize, p.kind - halfSize, size, size);
            }

            // The selected node gets a red outline drawn after all the green fills, so it shows on
            // top of its own fill.
            if (selected != null)
            {
                g.setColor(Color.red);
                selected.segmentCount = (int) (a * selected.offsetX + b);
                selected.kind = (int) (c * selected.offsetY + d);
                g.drawOval(selected.segmentCount - halfSize, selected.kind - halfSize, size, size);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] strings;
    /**
     * Fills the strings table used as file-open modes and exception messages. The second
     * decodeBlock call continues at the index the first one returned.
     */
    static
    {
        setGuard(false);
        String[] decoded = new String[4];
        int count = decodeBlock(decoded, 0, "", 2, 4);
        decodeBlock(decoded, count, "", 11, 2);
        strings = decoded;
    }

    // Each block holds length-prefixed runs; the length of the first run is passed in.
    private static int decodeBlock(String[] target, int count, String data, int length, int mask)
    {
        int pos = 0;
        if (data.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
        while (true)
        {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ (mask ^ keyAt(i % 7)));
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length())
                return count;
            length = data.charAt(pos++);
        }
    }

    private static int keyAt(int index)
    {
        switch (index)
        {
            case 0:
                return 123;
            case 1:
                return 84;
            case 2:
                return 20;
            case 3:
                return 25;
            case 4:
                return 75;
            case 5:
                return 29;
            default:
                return 14;
        }
    }
}
