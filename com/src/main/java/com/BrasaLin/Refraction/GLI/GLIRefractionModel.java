/*
 * Fits a layered velocity-depth model to picked travel-time breakpoints from a refraction survey,
 * and draws both the picks and the model. Points come in through addPoint or the binary
 * constructor. compute turns consecutive breakpoints into segment velocities, then into layer
 * thicknesses and two delay coefficients per layer. travelTime, slopeAt and the draw methods read
 * those arrays afterwards, and the solved flag gates slopeAt and drawing. Every layer loop is
 * bounded by the maxLayer setting from RefractionHelper, so later reads match compute only while
 * that setting is unchanged.
 */
package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Tools.Strokes;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;

/**
 * Implements Drawable so one instance can serve three plot kinds, chosen by the type codes
 * declared near the end.
 */
public class GLIRefractionModel implements Drawable {

    public boolean debug = true;

    /**
     * This field and the next two are only saved and restored with the file format; compute does
     * not set them.
     */
    public double intercept;

    public double velocity;

    public double depth;

    public int sampleCount;

    public int state;

    /**
     * When set, drawTravelTimes plots reduced times, subtracting distance/referenceVelocity (in
     * ms) from each pick.
     */
    public boolean applyCorrection = false;

    /**
     * Reduction velocity in distance units per second; with 5000, a pick at 300 has 60 ms removed.
     */
    public double referenceVelocity = 5000;

    protected boolean dirty = false;

    protected boolean solved = false;

    /**
     * addPoint sets a message here, and compute replaces it only when it fails; a successful
     * compute keeps the addPoint message.
     */
    protected String status = "";

    /**
     * Breakpoint distances in insertion order; compute treats entry i as the far end of segment i,
     * so decreasing entries give negative velocities that the check in compute rejects.
     */
    protected double distances[] = new double[100];

    /**
     * Pick times in seconds; addPoint converts from milliseconds, while travelTime and
     * drawTravelTimes multiply by 1000 to get milliseconds back.
     */
    protected double times[] = new double[100];

    /**
     * Segment velocities: slopes[0] is distance over time for the first pick, taken on a line
     * through the origin, and slopes[i] is the gradient between picks i-1 and i. They also form
     * the x axis of the layer plots.
     */
    protected double slopes[] = new double[100];

    /**
     * Top depth of each layer; compute sets rangeStarts[k+1] to rangeEnds[k], so the layers tile
     * the depth axis from zero.
     */
    protected double rangeStarts[] = new double[100];

    protected double rangeEnds[] = new double[100];

    /**
     * Layer thicknesses; compute writes only indices up to maxLayer.
     */
    protected double thicknesses[] = new double[500];

    /**
     * Number of stored picks, at most 100 because addPoint ignores points once the arrays are
     * full.
     */
    protected int count = 0;

    /**
     * For layer k, the sum of h_j/(v_j·cosθ_j) over layers 0..k with sinθ_j = v_j/v_{k+1}: the
     * one-way time down through the overburden to the top of layer k+1.
     */
    protected double coefficientsA[] = new double[100];

    /**
     * For layer k, the sum of h_j·tanθ_j over the same layers: the horizontal distance covered on
     * one leg. The arrival refracted along layer k+1 is 2·A_k + (x − 2·B_k)/v_{k+1}.
     */
    protected double coefficientsB[] = new double[100];

    public Color curveColor = Color.BLUE;

    public int getCount() {
        return count;
    }

    public boolean isSolved() {
        return solved;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Only rewinds the pick counter; solved, status and the old array contents keep their values
     * until the next addPoint or compute.
     */
    public void reset() {
        count = 0;
    }

    /**
     * Each call clears any previous solution, so compute must run again before drawing or slopeAt.
     * Example: addPoint(300, 400) stores 300 and 0.4 s.
     */
    public void addPoint(double distance, double timeMillis) {
        try {
            if (debug) {
                System.out.println(getMessage(2));
            }
            dirty = false;
            solved = false;
            status = getMessage(5);
            // A 101st point is dropped silently, although the solution has already been cleared
            // above.
            if (count >= distances.length) {
                return;
            }
            distances[count] = distance;
            times[count] = timeMillis * 0.0010000000000000000;
            count++;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    } //end AddPoint


    public GLIRefractionModel() {
        if (RefractionHelper.getCurrent() != null) {
            GliProject.setFlags(new int[5]);
        } //end if
    } //end



    /**
     * Reads the layout that writeTo produces: an int version (only 1000 accepted), intercept,
     * velocity and depth as doubles, an int count, then count distance/time pairs. More than 100
     * pairs overruns the arrays, and that error is logged and rethrown like any read failure. The
     * loaded model starts unsolved.
     */
    public GLIRefractionModel(RandomAccessFile file) throws Exception {
        int[] flags = GliProject.getFlags();
        int version = 0;
        try {
            switch (version = file.readInt()) {
                case 1000:
                    break;
                default:
                    throw new Exception(getMessage(0));
            }
            this.intercept = file.readDouble();
            this.velocity = file.readDouble();
            this.depth = file.readDouble();
            this.count = file.readInt();
            int i = 0;
            while (i < this.count) {
                this.distances[i] = file.readDouble();
                this.times[i] = file.readDouble();
                i++;
                if (flags != null) {
                    RefractionHelper.setMessage("");
                    return;
                }
            } //end while
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        } //end try
    } //end


    /**
     * Writes the layout the file constructor reads, with times in seconds as held in memory. Write
     * errors go to ExceptionMonitor and are not rethrown.
     */
    public void writeTo(RandomAccessFile file) {
        int[] flags = GliProject.getFlags();
        try {
            int version = 1000;
            file.writeInt(version);
            if (version != 1000) return;
            file.writeDouble(this.intercept);
            file.writeDouble(this.velocity);
            file.writeDouble(this.depth);
            file.writeInt(this.count);
            int i = 0;
            while (i < this.count) {
                try {
                    file.writeDouble(this.distances[i]);
                    file.writeDouble(this.times[i]);
                    i++;
                    if ((flags == null) || (flags == null)) continue;
                    return;
                } catch (Exception e) {
                    throw e;
                }
            } //end while

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } //end try
    } //end



    // Derives layer velocities from the picked segments and solves layer thicknesses and delay terms
    public void compute(boolean option) {
        // Needs maxLayer+1 picks; with maxLayer 2, three picks give v0, v1 and v2. Work runs in
        // three stages: segment velocities, the first thickness from the crossover distance, then
        // a loop adding one layer at a time. solved turns true only when no stage returns early.
        int[] flags = GliProject.getFlags();
        double term = 0;
        double deltaTime = 0;
        int optionValue = 0;
        try {
            if (debug) {
                System.out.println(getMessage(3));
            }
            dirty = false;
            solved = false;
            // count must exceed maxLayer; with fewer picks the status reports it and the model
            // stays unsolved.
            if (count <= RefractionHelper.getSettings().getMaxLayer()) {
                status = getMessage(7);
                return;
            }
            // Top velocity from the first pick: 100 at 0.2 s gives 500. A zero time yields
            // infinity, not an exception.
            slopes[0] = distances[0] / times[0];
            // With no deeper layer, the model is one layer given a nominal 200 depth extent for
            // the plots.
            if (RefractionHelper.getSettings().getMaxLayer() <= 0) {
                solved = true;
                thicknesses[0] = 200.00000000000000;
                rangeStarts[0] = 0.00000000000000000;
                rangeEnds[0] = (rangeStarts[0] + thicknesses[0]);
                return;
            }
            int i = 1;
            // Velocity of segment i is the gradient between consecutive picks: picks (100, 0.2)
            // and (300, 0.4) give 200/0.2 = 1000.
            while (i <= RefractionHelper.getSettings().getMaxLayer()) {
                term = (distances[i] - distances[i - 1]);
                deltaTime = (times[i] - times[i - 1]);
                slopes[i] = (term / deltaTime);
                if (flags != null)
                    break;
                // each deeper layer must be faster than the one above it
                if ((slopes[i] < (1.00050000000 * slopes[i - 1]))) {
                    // The 0.05% margin also rejects equal velocities: after 1000, anything below
                    // 1000.5 fails. This keeps v_{i+1}² − v_i² positive for the square roots and
                    // divisions below.
                    status = getMessage(4);
                    return;
                }
                i++;
            } //end while

            // Short aliases of the field arrays; writes through them change the fields.
            double slope[] = slopes;
            double dist[] = distances;
            double thick[] = thicknesses;
            double coefA[] = coefficientsA;
            double coefB[] = coefficientsB;


            // First thickness from the crossover distance x = dist[0]: x·sqrt(v1²−v0²)/(2(v1+v0)),
            // which equals x/2·sqrt((v1−v0)/(v1+v0)). With x 100, v0 500 and v1 1000 this is
            // 50·sqrt(1/3) ≈ 28.87.
            double thicknessNumerator = (dist[0] * Math.sqrt(((slope[1] * slope[1]) - (slope[0] * slope[0]))));
            double thicknessDenominator = (2.00000000000000000 * (slope[1] + slope[0]));
            thick[0] = (thicknessNumerator / thicknessDenominator);

            // cosineTerm is v0·cosθ with sinθ = v0/v1, so coefA[0] = 28.87/(500·0.866) ≈ 0.0667 s
            // in the running example.
            double cosineTerm = (slope[0] * (Math.sqrt((1.00000000 - (((slope[0] * slope[0])) / ((slope[1] * slope[1])))))));
            double firstCoefficient = (thick[0] / cosineTerm);
            coefA[0] = firstCoefficient;
            // coefB[0] = h0·tanθ = 28.87·0.577 ≈ 16.67. As a check, the layer-1 arrival 2·0.0667 +
            // (100 − 33.33)/1000 = 0.2 s equals the direct time 100/500 at the crossover.
            double slopeDifference = ((slope[1] * slope[1]) - (slope[0] * slope[0]));
            double ratio = Math.sqrt((((slope[0] * slope[0])) / slopeDifference));
            coefB[0] = (thick[0] * ratio);

            rangeStarts[0] = 0.0000000000000000000;
            rangeEnds[0] = (rangeStarts[0] + thick[0]);
            rangeStarts[1] = rangeEnds[0];
            // The layer below gets a provisional extent of 10% of its top depth. The loop
            // overwrites it when that layer is solved, so it survives only as the bottom
            // half-space's display extent when maxLayer is 1.
            rangeEnds[1] = (1.1000000000000000000 * rangeStarts[1]);
            thick[1] = (rangeEnds[1] - rangeStarts[1]);
            int layer = 1;
            // Each pass solves the thickness of layer L, for 1 ≤ L < maxLayer, so that the arrival
            // refracted along layer L+1 meets the layer-L arrival exactly at pick distance
            // dist[L], as the first layer did at dist[0].
            while (layer < RefractionHelper.getSettings().getMaxLayer()) {
                // term is the layer-L refracted time at x = dist[L], built from the coefficients
                // of the layers above; directTerm is x/v_{L+1}, the horizontal-travel part of the
                // next arrival before its delay.
                term = ((2.0000000000000000 * coefA[layer - 1]) + ((dist[layer] - (2.0000000000000000 * coefB[layer - 1])) / slope[layer]));
                double directTerm = (dist[layer] / slope[(layer + 1)]);
                double sumA = 0.000000000000000000;
                double sumB = 0.0000000000000000000;
                if (flags != null)
                    break;
                int j = 0;
                // Adds up the layers above L again, because their ray angles now depend on the
                // deeper velocity v_{L+1}, so the earlier coefA and coefB values cannot be reused.
                while (j < layer) {
                    sumA +=
                            (thick[j] /
                                    (slope[j]
                                            *
                                            Math.sqrt((1.0000000000000 - (((slope[j] * slope[j])) / ((slope[layer + 1] * slope[layer + 1])))))));
                    sumB +=
                            (thick[j]
                                    *
                                    Math.sqrt(
                                            (((slope[j] * slope[j])) / (((slope[layer + 1] * slope[layer + 1]) - (slope[j] * slope[j]))))));
                    j++;
                    if (flags != null) continue;
                    if (flags != null)
                        break;
                } //end while

                // The denominator is 1/(v_L·cosθ_L) − tanθ_L/v_{L+1}, the change in one-way delay
                // per unit thickness of layer L. Setting 2A_L + (x−2B_L)/v_{L+1} equal to term and
                // solving for that thickness gives the quotient below.
                double upperTerm = (Math.sqrt((((slope[layer + 1] * slope[layer + 1])) / (((slope[layer + 1] * slope[layer + 1]) -
                        (slope[layer] * slope[layer]))))) / slope[layer]);
                double lowerTerm = (Math.sqrt((((slope[layer] * slope[layer])) / (((slope[layer + 1] * slope[layer + 1]) -
                        (slope[layer] * slope[layer]))))) / slope[layer + 1]);
                double termDifference = (upperTerm - lowerTerm);
                double numerator = (((term - directTerm) / 2) - sumA) + (sumB / slope[layer + 1]);
                double thickness = (numerator / termDifference);
                thick[layer] = thickness;
                double upperRatio = Math.sqrt((((slope[layer + 1] * slope[layer + 1])) / (((slope[layer + 1] * slope[layer + 1]) -
                        (slope[layer] * slope[layer])))));
                double upperFactor = (upperRatio / slope[layer]);
                // Coefficients for layer L+1 arrivals: the sums over the upper layers plus layer
                // L's own share. travelTime and the next pass read them.
                coefA[layer] = (sumA + (thick[layer] * upperFactor));
                double lowerRatio = Math.sqrt((((slope[layer] * slope[layer])) / (((slope[layer + 1] * slope[layer + 1]) -
                        (slope[layer] * slope[layer])))));
                coefB[layer] = (sumB + (thick[layer] * lowerRatio));
                // Layer L's interface moves to its solved depth. The next layer gets a provisional
                // 20% extent, which the following pass replaces or which remains as the half-space
                // display depth after the last pass.
                rangeEnds[layer] = (rangeStarts[layer] + thick[layer]);
                rangeStarts[(layer + 1)] = rangeEnds[layer];
                rangeEnds[(layer + 1)] = (1.2000000000000000000 * rangeStarts[(layer + 1)]);
                layer++;
                if (flags == null) continue;
            } //end while

            if (option) optionValue = 1;
            // Reached only when every velocity check passed and nothing threw.
            solved = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } //end try
    } //end


    /**
     * Forward model for the picks: the first arrival at distance x is the smallest of the direct
     * time x/v0 and each refracted time 2·A_k + (x − 2·B_k)/v_{k+1}, returned in milliseconds. In
     * the running example, x = 300 gives min(0.6, 0.1333 + 0.2667) = 0.4 s, so 400. It reads the
     * arrays as compute last left them and returns 0 if anything throws.
     */
    public double travelTime(double distance) {
        int[] flags = GliProject.getFlags();
        double time = 0;
        double candidate = 0;
        int layer = 0;
        try {
            time = (distance / slopes[0]);
            layer = 0;
            while (layer < RefractionHelper.getSettings().getMaxLayer()) {
                candidate = ((2.0000000000000000 * coefficientsA[layer]) +
                        ((distance - (2.0000000000000000 * coefficientsB[layer])) / slopes[(layer + 1)]));
                double min = Math.min(candidate, time);
                if (flags != null) return min;
                time = min;
                layer++;
                if (flags != null)
                    break;
            } //end while
            return (1000.0000000000000000 * time);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } //end try
        return 0.00000000000000000;
    } //end


    /**
     * Returns the velocity of the layer that contains depth. Depth ≤ 0 gives the top velocity, and
     * depth at or past rangeEnds[maxLayer] gives the deepest. A depth exactly on an interface
     * matches the upper layer, because the scan runs top-down with inclusive bounds. An unsolved
     * model throws after the error is logged.
     */
    public double slopeAt(double depth) throws Exception {
        int[] flags = GliProject.getFlags();
        try {
            if (!solved) {
                throw new Exception(getMessage(6));
            }
            if (RefractionHelper.getSettings().getMaxLayer() == 0) return slopes[0];
            if (depth <= 0.0000000000000000) return slopes[0];
            if (depth >= rangeEnds[RefractionHelper.getSettings().getMaxLayer()]) return slopes[RefractionHelper.getSettings()
                    .getMaxLayer()];
            int layer = 0;
            while (layer <= RefractionHelper.getSettings().getMaxLayer()) {
                if (flags != null) return depth;
                if ((depth >= rangeStarts[layer]) && (depth <= rangeEnds[layer])) return slopes[layer];
                layer++;
                if (flags != null)
                    break;
            } //end while
            solved = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        } //end try
        return 100.00000000000000000;
    } //end




    /**
     * Reports no pending change for any type.
     */
    @Override
    public boolean isDirty(int type) {
        return false;
    } //end


    /**
     * No stacked items for any type.
     */
    @Override
    public int getStackSize(int type) {
        return 0;
    } //end


    /**
     * Dispatches on the type code: TRACE_TYPE draws the picked segments on a time-distance plot,
     * while GRID_TYPE and BOUNDS_TYPE draw the velocity-depth model with different strokes. Other
     * types and unsolved models draw nothing.
     */
    @Override
    public void draw(DrawContext context, int type) {
        try {
            if (!solved) return;
            if (type == TRACE_TYPE) {
                drawTravelTimes(context, type);
                return;
            } //end if
            if (type == GRID_TYPE) {
                drawRanges(context, type);
                return;
            } //end if
            if (type != BOUNDS_TYPE) return;
            drawLayers(context, type);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } //end try
    } //end


    /**
     * Draws straight segments between consecutive picks up to index maxLayer, mapped to screen
     * space through the transform's scale and offset, on pass 0 only. With applyCorrection, a pick
     * at 300 and 400 ms with reference 5000 plots at 340 ms.
     */
    public void drawTravelTimes(DrawContext context, int type) {
        int[] flags = GliProject.getFlags();
        int pixel = 0;
        int x1 = 0;
        int x2 = 0;
        int y1 = 0;
        double t1 = 0;
        double t2 = 0;
        try {
            if (context.pass != 0) return;
            if (!solved) {
                if (debug) System.out.println(getMessage(1));
                return;
            } //end if
            ViewTransform transform = context.transform;
            Graphics2D graphics = context.graphics;
            graphics.setStroke(Strokes.curve);
            graphics.setColor(Color.GREEN);
            double scaleX = transform.getScaleX();
            double offsetX = transform.getOffsetX();
            double scaleY = transform.getScaleY();
            double offsetY = transform.getOffsetY();
            // The first segment runs from the panel's pixel origin to the first pick.
            pixel = (int) ((scaleX * distances[0]) + offsetX);
            t1 = (1000.0000000000000 * times[0]);
            if (applyCorrection) t1 -= (1000.0000000000000 * distances[0] / referenceVelocity);
            y1 = (int) ((scaleY * t1) + offsetY);
            graphics.drawLine(0, 0, pixel, y1);
            int i = 1;
            while (i <= RefractionHelper.getSettings().getMaxLayer()) {
                x1 = (int) ((scaleX * distances[i - 1]) + offsetX);
                x2 = (int) ((scaleX * distances[i]) + offsetX);
                t1 = (1000.0000000000000 * times[i - 1]);
                t2 = (1000.0000000000000 * times[i]);
                if (flags != null) return;
                if (applyCorrection) {
                    t1 -= (1000.0000000000000 * distances[i - 1] / referenceVelocity);
                    t2 -= (1000.0000000000000 * distances[i] / referenceVelocity);
                }
                y1 = (int) ((scaleY * t1) + offsetY);
                // pixel is reused here as the y coordinate of the segment's far end.
                pixel = (int) ((scaleY * t2) + offsetY);
                graphics.drawLine(x1, y1, x2, pixel);
                i++;
                if (flags != null) {
                    break;
                }
                if (flags == null) continue;
            } //end while

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } //end try
    } //end


    /**
     * Draws the model as a velocity-depth staircase, with velocity on x and depth on y. It first
     * draws a horizontal step at each interface rangeEnds[i] from v_i to v_{i+1}, then a vertical
     * line over each layer's depth span at that layer's velocity.
     */
    public void drawRanges(DrawContext context, int type) {
        int[] flags = GliProject.getFlags();
        try {
            if (context.pass != 0) return;
            ViewTransform transform = context.transform;
            Graphics2D graphics = context.graphics;
            graphics.setStroke(Strokes.grid);
            graphics.setColor(curveColor);
            double scaleX = transform.getScaleX();
            double offsetX = transform.getOffsetX();
            double scaleY = transform.getScaleY();
            double offsetY = transform.getOffsetY();
            int i = 0;
            while (i < RefractionHelper.getSettings().getMaxLayer()) {
                int x1 = (int) ((scaleX * slopes[i]) + offsetX);
                int x2 = (int) ((scaleX * slopes[(i + 1)]) + offsetX);
                int y = (int) ((scaleY * rangeEnds[i]) + offsetY);
                try {
                    graphics.drawLine(x1, y, x2, y);
                    i++;
                    if (flags != null) break;
                    if (flags == null) continue;
                } catch (Exception e) {
                    throw e;
                } //end try
            } //end while
            i = 0;
            while (i <= RefractionHelper.getSettings().getMaxLayer()) {
                int x = (int) ((scaleX * slopes[i]) + offsetX);
                int y1 = (int) ((scaleY * rangeStarts[i]) + offsetY);
                int y2 = (int) ((scaleY * rangeEnds[i]) + offsetY);
                try {
                    if (flags != null) return;
                    // the last layer extends to the bottom of the plot
                    if (i == RefractionHelper.getSettings().getMaxLayer()) y2 = 2000;
                } catch (Exception e) {
                    throw e;
                } //end try
                graphics.drawLine(x, y1, x, y2);
                i++;
            } //end while
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } //end try
    } //end


    /**
     * Same staircase as drawRanges, but with the bounds stroke and its own solved check; draw uses
     * it for BOUNDS_TYPE.
     */
    public void drawLayers(DrawContext context, int type) {
        int[] flags = GliProject.getFlags();
        try {
            if (context.pass != 0) return;
            if (!solved) return;
            ViewTransform transform = context.transform;
            Graphics2D graphics = context.graphics;
            graphics.setStroke(Strokes.bounds);
            graphics.setColor(curveColor);
            double scaleX = transform.getScaleX();
            double offsetX = transform.getOffsetX();
            double scaleY = transform.getScaleY();
            double offsetY = transform.getOffsetY();
            int i = 0;
            while (i < RefractionHelper.getSettings().getMaxLayer()) {
                int x1 = (int) ((scaleX * slopes[i]) + offsetX);
                int x2 = (int) ((scaleX * slopes[(i + 1)]) + offsetX);
                int y = (int) ((scaleY * rangeEnds[i]) + offsetY);
                try {
                    graphics.drawLine(x1, y, x2, y);
                    i++;
                    if (flags != null) break;
                    if (flags == null) continue;
                } catch (Exception e) {
                    throw e;
                } //end try
            } //end while
            i = 0;
            while (i <= RefractionHelper.getSettings().getMaxLayer()) {
                int x = (int) ((scaleX * slopes[i]) + offsetX);
                int y1 = (int) ((scaleY * rangeStarts[i]) + offsetY);
                int y2 = (int) ((scaleY * rangeEnds[i]) + offsetY);
                try {
                    if (flags != null) return;
                    // the last layer extends to the bottom of the plot
                    if (i == RefractionHelper.getSettings().getMaxLayer()) y2 = 2000;
                } catch (Exception e) {
                    throw e;
                } //end try
                graphics.drawLine(x, y1, x, y2);
                i++;
            } //end while
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } //end try
    } //end




    /**
     * Grows the plot axes to fit the model. Velocity runs from 90% of v0 to 110% of the deepest
     * velocity, and depth starts at −20. For GRID_TYPE with maxLayer 1 in the running example: 450
     * to 1100 on x, and depth down to 1.1·31.76 ≈ 34.9. BOUNDS_TYPE reads the last array slots
     * instead and adds a 50 depth margin.
     */
    @Override
    public void extendRanges(Range_Double xRange, Range_Double yRange, int type) {
        try {
            if (type == BOUNDS_TYPE) {
                if (!solved) return;
                xRange.expandRange((slopes[0] * 0.90000000000000000));
                xRange.expandRange((slopes[slopes.length - 1] * 1.1000000000000000));
                yRange.expandRange(-20.000000000000000);
                yRange.expandRange((rangeEnds[rangeEnds.length - 1] + 50.000000000000000));
            } //end if
            if (type != GRID_TYPE) return;
            if (!solved) return;
            xRange.expandRange((slopes[0] * 0.90000000000000000));
            xRange.expandRange((slopes[RefractionHelper.getSettings().getMaxLayer()] * 1.1000000000000000));
            yRange.expandRange(-20.000000000000000);
            yRange.expandRange((rangeEnds[RefractionHelper.getSettings().getMaxLayer()] * 1.1000000000000000));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } //end try
    } //end



    /**
     * Nothing to set up before drawing.
     */
    @Override
    public void prepare(DrawContext context) {
    } //end


    @Override
    public void extendValueRange(Range_Double range, int type) {
    } //end




    /**
     * Type codes compared in draw and extendRanges; each selects one plot the model can contribute
     * to.
     */
    public static int TRACE_TYPE = 1000;
    public static int GRID_TYPE = 2000;
    public static int BOUNDS_TYPE = 2001;


    /**
     * Message table read by getMessage, filled once when the class initializes.
     */
    private static final String[] messages;

    // Messages are stored XOR-encoded in two blocks of length-prefixed chunks
    static {
        // Eight slots, so getMessage accepts codes 0 to 7.
        String[] decoded = new String[8];
        int index = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 11;
        int key = 85;
        int position = -1;
        boolean lastBlock = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 13;
                        break;
                } //end switch
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            } //end for
            decoded[index++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            } //end if
            if (lastBlock) {
                break;
            } //end if
            lastBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = 15;
            key = 72;
            position = -1;
        } //end while
        messages = decoded;
    } //end


    /**
     * Indexes the table directly; any code outside 0 to 7 throws ArrayIndexOutOfBoundsException.
     */
    private static String getMessage(int code) {
        return messages[code];
    } //end

} //end
