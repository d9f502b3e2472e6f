package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;

/**
 * The layered velocity model under the shots and receivers of the project, as a velocity field:
 * each station (a {@link Node}) has the velocity of each layer and the elevation of the top of
 * each layer (top 0 is the surface), read from its table (Velocity n, Elevation n). Between the
 * stations the slowness is the inverse-distance mean of theirs at the same elevation.
 * <p>
 * Profiles are sampled on {@link #depthAxis} (elevations from the highest surface down below the
 * deepest layer top): {@link #locate} gives the slowness and vertical travel time of each sample at a
 * position, and the shot-receiver arrays give them at the midpoint of every shot and receiver.
 * Stations are read again after {@link #markShotsDirty()} or {@link #markReceiversDirty()}.
 */
public class ShotReceiverModel
{
    /** A station: position, layer velocities and layer tops */
    public static class Node
    {
        public int id;
        public double x, y;
        public float[] velocities;
        public float[] tops;

        /** Slowness (ms/m) at an elevation: that of the layer whose top is the nearest above it */
        public float slownessAt(double z)
        {
            int layer = 0;
            // The loop starts at 1, so elevations above the surface top still take layer 0. The
            // deepest top at or above z wins: with tops {100, 80, 50}, z = 60 gives layer 1 and z
            // = 40 gives layer 2.
            for (int n = 1; n < tops.length; n++) if (z <= tops[n]) layer = n;
            float v = velocities[layer];
            // Velocity is in m/s, so 1000 / v gives ms/m (2000 m/s gives 0.5). A zero velocity,
            // which is what a missing column reads as, gives slowness 0, and callers take that as
            // no data.
            return v > 0f ? 1000f / v : 0f;
        }
    }

    public static final int SAMPLES = 101;

    public HashMap_Integers<Node> shots = new HashMap_Integers<Node>();
    public HashMap_Integers<Node> receivers = new HashMap_Integers<Node>();
    public float[] depthAxis = new float[0];

    // results of locate(), select() and evaluate()
    public double mapX, mapY;
    public float[] travelTimes = new float[0];
    public float[] slownesses = new float[0];
    public double value;

    protected boolean shotsDirty = true, receiversDirty = true;
    protected ArrayList<Node> shotList = new ArrayList<Node>(), receiverList = new ArrayList<Node>();

    public void markShotsDirty()
    {
        shotsDirty = true;
    }

    public void markReceiversDirty()
    {
        receiversDirty = true;
    }

    /** Reads the stations that changed and sets the depth axis */
    protected void refresh()
    {
        try
        {
            RefractionHelper helper = RefractionHelper.getInstance();
            if (shotsDirty) read(helper.shotTable(), shots, shotList);
            if (receiversDirty) read(helper.receiverTable(), receivers, receiverList);
            // Stations are reread before this test, so a dirty list is refilled even when the axis
            // is kept. The axis is rebuilt whenever anything was reread or no axis exists yet.
            if (!shotsDirty && !receiversDirty && depthAxis.length > 0) return;
            shotsDirty = receiversDirty = false;
            float top = -Float.MAX_VALUE, bottom = Float.MAX_VALUE;
            for (ArrayList<Node> list : java.util.Arrays.asList(shotList, receiverList))
                for (Node node : list)
                {
                    top = Math.max(top, node.tops[0]);
                    bottom = Math.min(bottom, node.tops[node.tops.length - 1]);
                }
            // With no stations at all, top stays at -MAX and bottom at MAX, so depthAxis keeps its
            // previous contents.
            if (top < bottom) return;
            // This reaches below the deepest layer top by 20% of the span, and by at least 2 m.
            // Top 100 and bottom 40 give a span of 60 and a new bottom of 28.
            bottom -= 0.2f * Math.max(top - bottom, 10f);
            depthAxis = new float[SAMPLES];
            // Samples are evenly spaced from top (k = 0) down to bottom (k = SAMPLES - 1), so the
            // step is the span divided by 100.
            for (int k = 0; k < SAMPLES; k++) depthAxis[k] = top - k * (top - bottom) / (SAMPLES - 1);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void read(Table_Abstract table, HashMap_Integers<Node> map, ArrayList<Node> list) throws Exception
    {
        // Both collections are cleared first, so a null table or one without STATION_X leaves no
        // stations of that kind.
        map.clear();
        list.clear();
        if (table == null || !table.column_exists(FileUtils.STATION_X)) return;
        int layers = RefractionHelper.getSettings().getMaxLayer();
        int id = table.column_indexOfColumn(table.idColumnName());
        int cx = table.column_indexOfColumn(FileUtils.STATION_X), cy = table.column_indexOfColumn(FileUtils.STATION_Y);
        for (int r = 0; r < table.row_count(); r++)
        {
            Node node = new Node();
            // Without an id column, the row index is the key.
            node.id = id >= 0 ? table.getInt(r, id) : r;
            node.x = table.getDouble(r, cx);
            node.y = table.getDouble(r, cy);
            // Each node gets layers + 1 entries, and index 0 is the surface top. Columns that
            // don't exist read as 0 through column().
            node.velocities = new float[layers + 1];
            node.tops = new float[layers + 1];
            for (int n = 0; n <= layers; n++)
            {
                node.velocities[n] = column(table, r, Pecos.getColNameVel(n));
                node.tops[n] = column(table, r, Pecos.getColNameElev(n));
            }
            // A duplicate id replaces the map entry, but the list keeps both nodes. Every
            // computation here uses the lists.
            map.put(node, node.id);
            list.add(node);
        }
    }

    protected static float column(Table_Abstract table, int row, String name) throws Exception
    {
        return table.column_exists(name) ? (float) table.getDouble(row, table.column_indexOfColumn(name)) : 0f;
    }

    /** The elevations of the profile samples, from the top down */
    public float[] getAxis()
    {
        refresh();
        return depthAxis;
    }

    /**
     * Sets {@link #value} to the velocity (m/s) at a point: the inverse-distance mean slowness of the
     * stations (of the nearest one only without interpolate), over shots and, with withReceivers, receivers.
     */
    public void evaluate(double x, double y, double z, boolean interpolate, boolean withReceivers)
    {
        refresh();
        float s = slownessAt(x, y, z, interpolate, true, withReceivers);
        value = s > 0f ? 1000.0 / s : 0.0;
    }

    protected float slownessAt(double x, double y, double z, boolean interpolate, boolean withShots, boolean withReceivers)
    {
        double sum = 0.0, weights = 0.0, nearest = Double.MAX_VALUE;
        float nearestValue = 0f;
        for (int pass = 0; pass < 2; pass++)
        {
            if ((pass == 0 && !withShots) || (pass == 1 && !withReceivers)) continue;
            for (Node node : pass == 0 ? shotList : receiverList)
            {
                float s = node.slownessAt(z);
                // The negated test also skips NaN slownesses.
                if (!(s > 0f)) continue;
                double d2 = (node.x - x) * (node.x - x) + (node.y - y) * (node.y - y);
                if (d2 < nearest)
                {
                    nearest = d2;
                    nearestValue = s;
                }
                // The +1 keeps the weight finite at a station itself: d2 = 0 gives 1, and a
                // station 3 m away gives 1/10.
                double w = 1.0 / (d2 + 1.0);
                sum += w * s;
                weights += w;
            }
        }
        // If no station has a positive slowness at this elevation, the result is 0.
        if (weights == 0.0) return 0f;
        return interpolate ? (float) (sum / weights) : nearestValue;
    }

    /**
     * The profile at a position: {@link #slownesses} on the depth axis and, with times, the vertical
     * travel time (ms) from the top sample down to each ({@link #travelTimes}); shots and receivers
     * take part as chosen.
     */
    public void locate(double x, double y, boolean interpolate, boolean withShots, boolean withReceivers, boolean times)
    {
        refresh();
        mapX = x;
        mapY = y;
        int n = depthAxis.length;
        slownesses = new float[n];
        travelTimes = new float[n];
        for (int k = 0; k < n; k++) slownesses[k] = slownessAt(x, y, depthAxis[k], interpolate, withShots, withReceivers);
        // Without times, travelTimes stays all zeros.
        if (!times) return;
        // Each step adds a trapezoid: the axis descends, so the step height is positive.
        // Slownesses 0.5 and 0.3 ms/m over 2 m add 0.8 ms.
        for (int k = 1; k < n; k++)
            travelTimes[k] = travelTimes[k - 1] + 0.5f * (slownesses[k - 1] + slownesses[k]) * (depthAxis[k - 1] - depthAxis[k]);
    }

    public int getShotCount()
    {
        refresh();
        return shotList.size();
    }

    /** Number of receivers: the traces of each shot */
    public int getTraceCount()
    {
        refresh();
        return receiverList.size();
    }

    /** Sets {@link #mapX}, {@link #mapY} to the midpoint of a shot and a receiver (by position in the lists) */
    public void select(int shot, int receiver)
    {
        refresh();
        // These are list positions, not station ids. A position out of range throws.
        Node s = shotList.get(shot), r = receiverList.get(receiver);
        mapX = 0.5 * (s.x + r.x);
        mapY = 0.5 * (s.y + r.y);
    }

    /** The sample elevations that the shot-receiver profiles are given at */
    public float[] getOffsets()
    {
        return getAxis();
    }

    public float[][] getDistances()
    {
        refresh();
        float[][] distances = new float[shotList.size()][receiverList.size()];
        for (int s = 0; s < shotList.size(); s++)
            for (int r = 0; r < receiverList.size(); r++)
                distances[s][r] = (float) Math.hypot(shotList.get(s).x - receiverList.get(r).x, shotList.get(s).y - receiverList.get(r).y);
        return distances;
    }

    /** Vertical travel times (ms) of the profile at the midpoint of each shot and receiver */
    public float[][][] getTravelTimes()
    {
        return profiles(true);
    }

    /** Slownesses (ms/m) of the profile at the midpoint of each shot and receiver */
    public float[][][] getSlowness()
    {
        return profiles(false);
    }

    protected float[][][] profiles(boolean times)
    {
        refresh();
        float[][][] result = new float[shotList.size()][receiverList.size()][];
        for (int s = 0; s < shotList.size(); s++)
            for (int r = 0; r < receiverList.size(); r++)
            {
                select(s, r);
                // locate allocates new arrays on every call, so each pair keeps its own profile.
                // Afterwards mapX, mapY, travelTimes and slownesses hold the last pair's values.
                locate(mapX, mapY, true, true, true, times);
                result[s][r] = times ? travelTimes : slownesses;
            }
        return result;
    }
}
