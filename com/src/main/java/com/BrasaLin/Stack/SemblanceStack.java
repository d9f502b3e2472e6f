package com.BrasaLin.Stack;

/**
 * Semblance of the traces of a {@link StackAccumulator} along linear moveouts: for each trial velocity
 * v and intercept time t0, S = sum over a window of (sum of the traces)^2 / (N * sum of the squares),
 * with every trace read at t0 + |x| / v. S is 1 where all traces are alike along the moveout, so the
 * peak of the panel over v gives the velocity of the refractor.
 */
public class SemblanceStack
{
    protected StackAccumulator accumulator;

    protected double minVelocity = 500.0, maxVelocity = 6000.0;
    protected int stepCount = 56;
    protected double timeStart = 0.0, timeEnd = 1000.0;
    protected double minOffset = 0.0, maxOffset = 1.0e9;
    protected double groupSize = 1.0;
    protected double stretchLimit = 0.0;
    protected int traceLimit = 0;
    protected double minDistance = 0.0, maxDistance = 1.0e9;
    protected double binSpacing = 0.0;
    protected double lineSpacing = 0.0;
    /** With dynamic mode the ranges follow the gathers; with auto parameters they come from the grid */
    public boolean dynamicMode = false;
    public boolean autoParameters = true;

    /** The last panel: semblance by velocity then intercept time */
    protected float[][] panel = new float[0][0];
    protected float[] velocityAxis = new float[0];
    protected float[] timeAxis = new float[0];
    protected int stationCount;

    public SemblanceStack(StackAccumulator accumulator) {
        this.accumulator = accumulator;
    }

    /**
     * The bounds are swapped if given in reverse.
     */
    public void setVelocityRange(double min, double max) { minVelocity = Math.min(min, max); maxVelocity = Math.max(min, max); }
    /**
     * At least two steps are needed because velocityAt divides by stepCount - 1.
     */
    public void setStepCount(int count) { stepCount = Math.max(2, count); }
    public void setTimeRange(double start, double end) { timeStart = start; timeEnd = end; }
    public void setOffsetRange(double min, double max) { minOffset = min; maxOffset = max; }
    public void setGroupSize(double size) { groupSize = size; }
    public void setStretchLimit(double limit) { stretchLimit = limit; }
    public void setTraceLimit(int limit) { traceLimit = limit; }
    public void setDistanceRange(double min, double max) { minDistance = min; maxDistance = max; }
    public void setBinSpacing(double spacing) { binSpacing = spacing; }
    public void setLineSpacing(double spacing) { lineSpacing = spacing; }

    public int getVelocityCount() { return stepCount; }
    public float[] getVelocityAxis() { return velocityAxis; }
    public float[] getTimeAxis() { return timeAxis; }
    public float[][] getPanel() { return panel; }

    /** Takes the velocity, time and offset ranges from the axes of a line with a number of stations */
    public void initialize(int stations, SemblanceGrid grid) {
        stationCount = stations;
        // The ranges are taken only with autoParameters and a valid grid; stationCount is set in
        // every case.
        if (autoParameters && grid != null && grid.isValid()) {
            setVelocityRange(grid.getMinVelocity(), grid.getMaxVelocity());
            setStepCount(grid.getVelocityCount());
            setTimeRange(grid.getStart(), grid.getEnd());
            setOffsetRange(grid.getMinOffset(), grid.getMaxOffset());
        }
    }

    /**
     * For example, 500 to 6000 in 56 steps gives 100 per step, so step 10 is 1500.
     */
    public double velocityAt(int step) { return minVelocity + step * (maxVelocity - minVelocity) / (stepCount - 1); }

    /** Computes the panel at a number of intercept times over the time range, summing over a window of
     *  halfWindow samples on either side */
    public void compute(int timeCount, int halfWindow) {
        // At least two times are needed because dt divides by timeCount - 1.
        timeCount = Math.max(2, timeCount);
        velocityAxis = new float[stepCount];
        timeAxis = new float[timeCount];
        panel = new float[stepCount][timeCount];
        double dt = (timeEnd - timeStart) / (timeCount - 1);
        for (int k = 0; k < timeCount; k++) timeAxis[k] = (float) (timeStart + k * dt);
        int n = accumulator.traceCount();
        // With no traces the time axis is filled, but the velocity axis and the panel stay zero.
        if (n < 1) return;
        double step = accumulator.getSampleInterval();
        int w = Math.max(0, halfWindow);
        // Each intercept time gets 2w + 1 slots a sample interval apart at index k * (2w + 1) + j
        // + w. For example, w = 2 and k = 3, j = -2 gives 15.
        double[] intercepts = new double[timeCount * (2 * w + 1)];
        for (int k = 0; k < timeCount; k++) {
            for (int j = -w; j <= w; j++) intercepts[k * (2 * w + 1) + j + w] = timeAxis[k] + j * step;
        }
        // Both arrays are reused for every velocity and read back after stackAt, one slot per
        // intercept.
        double[] sum = new double[intercepts.length], energy = new double[intercepts.length];
        for (int v = 0; v < stepCount; v++) {
            velocityAxis[v] = (float) velocityAt(v);
            accumulator.stackAt(velocityAxis[v], intercepts, sum, energy);
            for (int k = 0; k < timeCount; k++) {
                double num = 0.0, den = 0.0;
                for (int j = 0; j < 2 * w + 1; j++) {
                    int i = k * (2 * w + 1) + j;
                    num += sum[i] * sum[i];
                    den += energy[i];
                }
                // Here n is the trace count; zero energy gives 0 instead of a division by zero.
                panel[v][k] = den > 0.0 ? (float) (num / (n * den)) : 0.0f;
            }
        }
    }

    /** The velocity of the greatest semblance of the panel */
    public double peakVelocity() {
        int best = 0;
        // Starting at -1 lets the first cell count, and a tie keeps the lower velocity.
        float bestValue = -1.0f;
        for (int v = 0; v < panel.length; v++) {
            for (float s : panel[v]) {
                if (s > bestValue) {
                    bestValue = s;
                    best = v;
                }
            }
        }
        // An empty panel gives minVelocity.
        return velocityAxis.length == 0 ? minVelocity : velocityAxis[best];
    }

    /** The semblance at a time over the velocities, into an array of the velocity count */
    public void extractAtTime(double time, float[] out) {
        if (timeAxis.length < 2) return;
        double p = (time - timeAxis[0]) / (timeAxis[1] - timeAxis[0]);
        // This is the nearest time sample on the evenly spaced axis, clamped so times outside the
        // range take the end columns.
        int k = (int) Math.max(0, Math.min(timeAxis.length - 1, Math.round(p)));
        // At most the shorter length is copied, and the rest of out is left as it was.
        for (int v = 0; v < Math.min(out.length, panel.length); v++) out[v] = panel[v][k];
    }

    /** Keeps the panel as that of a station of a line */
    public void storeProfile(int station, SemblanceGrid grid) {
        // The grid copies the panel and takes its axis counts from the panel size; the grid's
        // ranges are not changed.
        grid.store(station, panel);
    }
}
