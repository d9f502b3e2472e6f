package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * A vertical section through a velocity model along the line from a source to a receiver, for
 * tracing first-arrival rays. Nodes stand at distance i * cellSize along the line (i = 0 ..
 * {@link #lastColumn}) and elevation zOrigin + k * cellSize (k = 0 .. nz - 1), each with a slowness
 * (ms/m, {@link #slowness}[i][k]). The source stands at distance {@link #sourceX} (normally 0), the
 * receiver at {@link #receiverX}.
 * <p>
 * {@link #trace(double, float)} finds the least travel time from the source node to the receiver
 * node over the node network (each node joined to the nodes up to two cells away in every
 * direction, time = length times the mean slowness of the two nodes), so the ray may dive and run
 * along faster layers as head waves do. The path is kept ({@link #cellCount} nodes) for the
 * back-projection of the residual against the pick.
 * <p>
 * As a Drawable it shows the velocity of the section (mode 1000) or the last ray (other modes),
 * with distance along x and elevation along y.
 */
public class TomographyGrid implements Drawable
{
    /**
     * Rows and columns share one spacing. Lengths and positions are in metres.
     */
    public final double cellSize;
    public double zOrigin;
    public final int nx, nz;
    /**
     * slowness[column][row]. Rows rise from zOrigin.
     */
    public float[][] slowness;
    /**
     * trace, draw and the ranges use columns 0 .. min(lastColumn, nx - 1) only.
     */
    public int lastColumn;

    /**
     * The X values are distances along the section and the Z values are elevations. trace snaps
     * both to the nearest node.
     */
    public double sourceX = 0.0, sourceZ = 0.0, receiverX = 0.0, receiverZ = 0.0;
    public float pickTime;
    /** World position of the ends of the section (set when it is filled from a model) */
    public double startX, startY, endX, endY;

    // results of trace()
    public double travelTime;
    /**
     * Equal to travelTime after a trace that reaches the receiver. A failed trace does not change
     * it.
     */
    public double tracedValue;
    public int cellCount;
    /**
     * Parallel arrays from the source (index 0) to the receiver. Only the first cellCount entries
     * belong to the last trace.
     */
    public int[] pathColumns = new int[0], pathRows = new int[0];
    public double[] pathLengths = new double[0];

    // display
    protected float lowerValue = Float.NaN, upperValue = Float.NaN;
    protected float displayDepth = 0f;
    protected boolean dirty = true;

    // links of a node to its neighbours: all steps up to two cells with no common divisor
    protected static final int[][] STEPS;

    /**
     * Gives 16 steps: (±1, 0), (0, ±1), (±1, ±1), (±1, ±2) and (±2, ±1). (±2, 0), (0, ±2) and (±2,
     * ±2) are left out because they repeat a shorter step in the same direction.
     */
    static
    {
        java.util.ArrayList<int[]> steps = new java.util.ArrayList<int[]>();
        for (int di = -2; di <= 2; di++)
            for (int dk = -2; dk <= 2; dk++)
                if ((di != 0 || dk != 0) && gcd(Math.abs(di), Math.abs(dk)) == 1) steps.add(new int[] { di, dk });
        STEPS = steps.toArray(new int[0][]);
    }

    protected static int gcd(int a, int b)
    {
        return b == 0 ? a : gcd(b, a % b);
    }

    /**
     * @param cellSize node spacing (m)
     * @param zOrigin elevation of the lowest row of nodes
     * @param nz rows of nodes
     * @param nx columns of nodes
     */
    public TomographyGrid(double cellSize, double zOrigin, int nz, int nx)
    {
        this.cellSize = cellSize;
        this.zOrigin = zOrigin;
        this.nz = nz;
        this.nx = nx;
        this.slowness = new float[nx][nz];
        // The whole width is used until prepareGrid sets a shorter one.
        this.lastColumn = nx - 1;
    }

    public void setSource(double elevation)
    {
        // setSource, setSourceElevation and setShotZ all set the same elevation.
        sourceZ = elevation;
    }

    public void setSourceElevation(float elevation)
    {
        sourceZ = elevation;
    }

    public void setShotZ(float elevation)
    {
        sourceZ = elevation;
    }

    /** Puts the receiver at a distance along the section */
    public void setReceiver(float distance)
    {
        // The receiver's elevation is given to trace.
        receiverX = distance;
    }

    /** Surface elevation at the start of the section (drawn as the top) */
    public void setLowerValue(float elevation)
    {
        lowerValue = elevation;
        dirty = true;
    }

    /** Surface elevation at the end of the section and the depth shown below the surface */
    public void setUpperValue(float elevation, float depth)
    {
        upperValue = elevation;
        displayDepth = depth;
        dirty = true;
    }

    public void traceToReceiver(double receiverElevation, float pick)
    {
        trace(receiverElevation, pick);
    }

    /**
     * Traces the first arrival from the source to the receiver at an elevation and keeps the pick it
     * is compared with. Sets {@link #travelTime} and {@link #tracedValue} (ms) and the path; no path
     * (cellCount 0, time +infinity) when the receiver cannot be reached.
     */
    public void trace(double receiverElevation, float pick)
    {
        // Dijkstra over the nodes. It relies on every slowness being non-negative, so that a
        // node's time is final when it leaves the queue.
        receiverZ = receiverElevation;
        pickTime = pick;
        cellCount = 0;
        travelTime = Double.POSITIVE_INFINITY;
        try
        {
            int columns = Math.min(lastColumn, nx - 1) + 1;
            // Positions past the section are clamped to its edge nodes.
            int si = column(sourceX, columns), sk = row(sourceZ);
            int ri = column(receiverX, columns), rk = row(receiverZ);
            int nodes = columns * nz;
            double[] time = new double[nodes];
            int[] previous = new int[nodes];
            Arrays.fill(time, Double.POSITIVE_INFINITY);
            Arrays.fill(previous, -1);
            // Node index = column · nz + row. Source and target may coincide, which gives time 0
            // and a one-node path.
            int source = si * nz + sk, target = ri * nz + rk;
            time[source] = 0.0;
            // Entries are {time, node}. A node index as a double is exact far beyond any grid
            // size.
            PriorityQueue<double[]> queue = new PriorityQueue<double[]>((a, b) -> Double.compare(a[0], b[0]));
            queue.add(new double[] { 0.0, source });
            while (!queue.isEmpty())
            {
                double[] head = queue.poll();
                int node = (int) head[1];
                // A node may be queued more than once. Entries older than its best time are
                // skipped.
                if (head[0] > time[node]) continue;
                // The target's time is final once it is polled.
                if (node == target) break;
                int i = node / nz, k = node % nz;
                for (int[] step : STEPS)
                {
                    int i2 = i + step[0], k2 = k + step[1];
                    if (i2 < 0 || i2 >= columns || k2 < 0 || k2 >= nz) continue;
                    double length = cellSize * Math.hypot(step[0], step[1]);
                    // Length times the mean of the two nodes. For example, step (1, 2), cell 5 and
                    // slownesses 0.5 and 0.3 give 11.18 · 0.4 ≈ 4.47 ms.
                    double t = time[node] + length * 0.5 * (slowness[i][k] + slowness[i2][k2]);
                    int next = i2 * nz + k2;
                    if (t < time[next])
                    {
                        time[next] = t;
                        previous[next] = node;
                        queue.add(new double[] { t, next });
                    }
                }
            }
            if (Double.isInfinite(time[target])) return;
            travelTime = time[target];
            tracedValue = travelTime;
            keepPath(previous, target);
            dirty = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void keepPath(int[] previous, int target)
    {
        int count = 0;
        // Walks back from the target. Only the source has no previous node (-1).
        for (int node = target; node >= 0; node = previous[node]) count++;
        pathColumns = new int[count];
        pathRows = new int[count];
        pathLengths = new double[count];
        // Filled from the end, so the source comes first.
        int n = count - 1;
        for (int node = target; node >= 0; node = previous[node], n--)
        {
            pathColumns[n] = node / nz;
            pathRows[n] = node % nz;
        }
        // each node gets half of the segments on either side of it
        for (n = 0; n + 1 < count; n++)
        {
            // Each node gets half of each segment beside it, so the lengths add up to the path
            // length. For example, segments of 5 and 11.18 give 2.5, 8.09 and 5.59.
            double half = 0.5 * cellSize * Math.hypot(pathColumns[n + 1] - pathColumns[n], pathRows[n + 1] - pathRows[n]);
            pathLengths[n] += half;
            pathLengths[n + 1] += half;
        }
        cellCount = count;
    }

    protected int column(double distance, int columns)
    {
        // Rounds to the nearest node. For example, distance 12 and cell 5 give column 2.
        return Math.max(0, Math.min(columns - 1, (int) Math.round(distance / cellSize)));
    }

    protected int row(double elevation)
    {
        return Math.max(0, Math.min(nz - 1, (int) Math.round((elevation - zOrigin) / cellSize)));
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
            // Other passes leave dirty set.
            if (context.pass != 0) return;
            ViewTransform t = context.transform;
            Graphics2D g = context.graphics;
            int columns = Math.min(lastColumn, nx - 1) + 1;
            if (layer == 1000)
            {
                Range_Double range = new Range_Double();
                extendValueRange(range, layer);
                if (!range.rangeValid()) return;
                // The floor on max keeps the division finite for a section of one velocity.
                double min = range.rangeMin(), max = Math.max(range.rangeMax(), min + 1e-6);
                for (int i = 0; i < columns; i++)
                {
                    for (int k = 0; k < nz; k++)
                    {
                        if (!(slowness[i][k] > 0f)) continue;
                        float v = (float) ((1000.0 / slowness[i][k] - min) / (max - min));
                        // Hue 0.7 (blue) at the lowest velocity down to 0 (red) at the highest.
                        g.setColor(Color.getHSBColor(0.7f * (1f - Math.max(0f, Math.min(1f, v))), 1f, 1f));
                        // Each node fills the cell centred on it. min and abs allow either
                        // direction of the screen axes.
                        int x0 = t.toScreenX((i - 0.5) * cellSize), x1 = t.toScreenX((i + 0.5) * cellSize);
                        int y0 = t.toScreenY(zOrigin + (k + 0.5) * cellSize), y1 = t.toScreenY(zOrigin + (k - 0.5) * cellSize);
                        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
                    }
                }
                if (!Float.isNaN(lowerValue) && !Float.isNaN(upperValue))
                {
                    g.setColor(Color.BLACK);
                    // Runs from the start surface at distance 0 to the end surface at the last
                    // column, drawn only when both are set.
                    g.drawLine(t.toScreenX(0), t.toScreenY(lowerValue), t.toScreenX((columns - 1) * cellSize), t.toScreenY(upperValue));
                }
            }
            else
            {
                g.setColor(Color.BLACK);
                for (int n = 0; n + 1 < cellCount; n++)
                    g.drawLine(t.toScreenX(pathColumns[n] * cellSize), t.toScreenY(zOrigin + pathRows[n] * cellSize),
                               t.toScreenX(pathColumns[n + 1] * cellSize), t.toScreenY(zOrigin + pathRows[n + 1] * cellSize));
            }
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
        // x covers the node columns in use.
        xRange.expandRange(0.0);
        xRange.expandRange(Math.min(lastColumn, nx - 1) * cellSize);
        double top = zOrigin + (nz - 1) * cellSize;
        yRange.expandRange(top);
        // When displayDepth and lowerValue are set, the bottom is displayDepth below the lower
        // surface, but never below zOrigin. For example, lowerValue 100, upperValue 90 and depth
        // 30 give 60.
        yRange.expandRange(displayDepth > 0f && !Float.isNaN(lowerValue) ? Math.max(zOrigin, Math.min(lowerValue, upperValue) - displayDepth) : zOrigin);
    }

    /** Range of the velocities (m/s) of the section */
    @Override
    public void extendValueRange(Range_Double valueRange, int layer)
    {
        // Velocity is 1000 / slowness, so 0.5 ms/m gives 2000 m/s. Nodes without a positive
        // slowness are left out.
        int columns = Math.min(lastColumn, nx - 1) + 1;
        for (int i = 0; i < columns; i++)
            for (int k = 0; k < nz; k++)
                if (slowness[i][k] > 0f) valueRange.expandRange(1000.0 / slowness[i][k]);
    }

    @Override
    public void prepare(DrawContext context)
    {
    }
}
