/*
 * Keeps the semblance panel of each station of a line in a map sorted by station, with one shared
 * set of velocity, time and offset axes. Panels come in through store as deep copies, or from the
 * file read once by the constructor, and refresh writes the axes and every panel back to that file
 * in one binary layout. findMatch searches a panel near a velocity and time and leaves the best
 * cell in matchX and matchY. The dirty flag is set by store and refresh and cleared only by a
 * complete draw.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Color;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.TreeMap;

/**
 * The velocity analysis of a seismic line: the velocity, time and offset axes of its semblance panels,
 * and the panel of each station, kept in a file. As a Drawable it draws the panel of the station
 * given by the layer value less {@link #indexBase}: velocity across, time down.
 */
public class SemblanceGrid implements Drawable
{
    /**
     * First int of the file; read gives up on any other value, keeping the default axes and no
     * panels.
     */
    protected static final int MAGIC = 0x5E3B1A;

    /** Layer values from indexBase on draw the panel of station (value - indexBase) */
    public int indexBase = 1000;
    /** The point found by the last findMatch: velocity and time */
    public double matchX, matchY;

    protected String path;
    protected double minVelocity = 500.0, maxVelocity = 6000.0;
    protected int velocityCount = 56;
    protected double startTime = 0.0, endTime = 1000.0;
    protected int timeCount = 251;
    protected double minOffset = 0.0, maxOffset = 5000.0;
    /**
     * A TreeMap, so refresh writes the panels in ascending station order; storing a station again
     * replaces its panel.
     */
    protected TreeMap<Integer, float[][]> panels = new TreeMap<Integer, float[][]>();
    protected boolean dirty = true;

    public SemblanceGrid(String path) {
        this.path = path;
        // Without an existing file the default axes stand and there are no panels until store is
        // called.
        if (path != null && new File(path).isFile()) read();
    }

    public void setAxes(double minVelocity, double maxVelocity, int velocityCount, double startTime, double endTime, int timeCount) {
        this.minVelocity = minVelocity;
        this.maxVelocity = maxVelocity;
        this.velocityCount = velocityCount;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeCount = timeCount;
    }

    public boolean isValid() {
        // Guards the divisions by velocityCount - 1 and timeCount - 1 in getVelocityIncrement,
        // findMatch and draw.
        return velocityCount > 1 && timeCount > 1 && maxVelocity > minVelocity && minVelocity > 0.0 && endTime > startTime;
    }

    public double getMinVelocity() { return minVelocity; }
    public double getMaxVelocity() { return maxVelocity; }
    public int getVelocityCount() { return velocityCount; }
    /**
     * With the defaults, (6000 - 500) / (56 - 1) = 100 per velocity step.
     */
    public double getVelocityIncrement() { return (maxVelocity - minVelocity) / (velocityCount - 1); }
    public int getTimeCount() { return timeCount; }
    public int getCount() { return timeCount; }
    public double getStart() { return startTime; }
    public double getEnd() { return endTime; }
    public double getMinOffset() { return minOffset; }
    public double getMaxOffset() { return maxOffset; }
    public double getMinX() { return minVelocity; }
    public double getMaxX() { return maxVelocity; }
    public double getMinY() { return startTime; }
    public double getMaxY() { return endTime; }

    /** Keeps the semblance panel of a station (by velocity then time); the axes follow its size */
    public void store(int station, float[][] panel) {
        // The counts follow the panel only when it is at least 2 by 2, and the velocity and time
        // ranges never change here; the first test keeps panel[0] from being read on an empty
        // panel.
        if (panel.length > 1 && panel[0].length > 1) {
            velocityCount = panel.length;
            timeCount = panel[0].length;
        }
        // Row copies, so later changes to the caller's arrays do not reach the kept panel.
        float[][] copy = new float[panel.length][];
        for (int v = 0; v < panel.length; v++) copy[v] = panel[v].clone();
        panels.put(station, copy);
        dirty = true;
    }

    public float[][] getPanel(int station) { return panels.get(station); }

    /** Finds the greatest semblance of the panel of a station near a velocity and time (within a tenth of the
     *  velocity range and a tenth of the time range); false when the station has no panel */
    public boolean findMatch(double velocity, double time, int station) {
        float[][] panel = panels.get(station);
        if (panel == null || !isValid()) return false;
        double dv = getVelocityIncrement(), dt = (endTime - startTime) / (timeCount - 1);
        // Nearest cell: with the defaults, velocity 1240 gives (1240 - 500) / 100 = 7.4, step 7,
        // and time 333 gives 333 / 4 = 83.25, sample 83.
        int v0 = (int) Math.round((velocity - minVelocity) / dv), t0 = (int) Math.round((time - startTime) / dt);
        // With the defaults the search reaches 56 / 10 = 5 velocity steps and 251 / 10 = 25 time
        // samples on either side.
        int rv = Math.max(1, velocityCount / 10), rt = Math.max(1, timeCount / 10);
        // Starting below zero lets the first cell in the window set matchX and matchY, so they can
        // change even when the result is false.
        float best = -1.0f;
        for (int v = Math.max(0, v0 - rv); v <= Math.min(panel.length - 1, v0 + rv); v++) {
            for (int t = Math.max(0, t0 - rt); t <= Math.min(panel[v].length - 1, t0 + rt); t++) {
                if (panel[v][t] > best) {
                    best = panel[v][t];
                    // The match is put on the axis points, not at the requested velocity and time.
                    matchX = minVelocity + v * dv;
                    matchY = startTime + t * dt;
                }
            }
        }
        return best > 0.0f;
    }

    /** Writes the axes and panels to the file */
    public void refresh() {
        if (path == null) return;
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // Truncating first keeps a shorter new content from leaving bytes of the old file at
            // the end.
            file.setLength(0);
            file.writeInt(MAGIC);
            // Must be written in exactly the order read reads it back.
            file.writeDouble(minVelocity); file.writeDouble(maxVelocity); file.writeInt(velocityCount);
            file.writeDouble(startTime); file.writeDouble(endTime); file.writeInt(timeCount);
            file.writeDouble(minOffset); file.writeDouble(maxOffset);
            file.writeInt(panels.size());
            for (Integer station : panels.keySet()) {
                float[][] panel = panels.get(station);
                file.writeInt(station);
                file.writeInt(panel.length);
                // read expects, for each station, that many rows of this many floats.
                file.writeInt(panel.length == 0 ? 0 : panel[0].length);
                for (float[] row : panel) for (float s : row) file.writeFloat(s);
            }
            dirty = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void read() {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // On a failure partway, the axes and panels already read are kept and the exception
            // goes to ExceptionMonitor.
            if (file.readInt() != MAGIC) return;
            minVelocity = file.readDouble(); maxVelocity = file.readDouble(); velocityCount = file.readInt();
            startTime = file.readDouble(); endTime = file.readDouble(); timeCount = file.readInt();
            minOffset = file.readDouble(); maxOffset = file.readDouble();
            int n = file.readInt();
            for (int p = 0; p < n; p++) {
                int station = file.readInt(), nv = file.readInt(), nt = file.readInt();
                float[][] panel = new float[nv][nt];
                for (int v = 0; v < nv; v++) for (int t = 0; t < nt; t++) panel[v][t] = file.readFloat();
                // Adds without clearing; read is only called from the constructor, when the map is
                // still empty.
                panels.put(station, panel);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //------------------------------------------------------------------ Drawable

    public boolean isDirty(int layer) { return dirty; }
    public int getStackSize(int layer) { return 0; }
    public void prepare(DrawContext context) { }

    public void extendRanges(Range_Double xRange, Range_Double yRange, int layer) {
        // The ranges come from the axis ends, not from a panel, so every station is framed alike.
        xRange.expandRange(minVelocity);
        xRange.expandRange(maxVelocity);
        yRange.expandRange(startTime);
        yRange.expandRange(endTime);
    }

    public void extendValueRange(Range_Double valueRange, int layer) {
        // A fixed 0 to 1 range, matching the clamp of the shades in draw.
        valueRange.expandRange(0.0);
        valueRange.expandRange(1.0);
    }

    /** Draws the panel of a station as cells shaded from white (0) to red (1) */
    public void draw(DrawContext context, int layer) {
        try {
            // With the default indexBase, layer 1012 draws the panel of station 12.
            float[][] panel = panels.get(layer - indexBase);
            if (panel == null || context.pass != 0 || !isValid()) return;
            double dv = getVelocityIncrement(), dt = (endTime - startTime) / (timeCount - 1);
            for (int v = 0; v < panel.length; v++) {
                // Each cell is centred on its axis point, half a step either side: with the
                // defaults, step 0 spans 450 to 550.
                int x0 = context.transform.toScreenX(minVelocity + (v - 0.5) * dv);
                int x1 = context.transform.toScreenX(minVelocity + (v + 0.5) * dv);
                for (int t = 0; t < panel[v].length; t++) {
                    int y0 = context.transform.toScreenY(startTime + (t - 0.5) * dt);
                    int y1 = context.transform.toScreenY(startTime + (t + 0.5) * dt);
                    // Semblance is clamped to 0..1; 0.6 gives 255 - 153 = 102, so the colour (255,
                    // 102, 102).
                    int shade = 255 - (int) (255 * Math.max(0.0f, Math.min(1.0f, panel[v][t])));
                    context.graphics.setColor(new Color(255, shade, shade));
                    // Min and abs let the cell be filled whichever way the transform turns the
                    // axes; the extra pixel keeps gaps out between neighbouring cells.
                    context.graphics.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
                }
            }
            // Reached only when every cell was drawn; an early return or an exception leaves the
            // panel dirty.
            dirty = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
