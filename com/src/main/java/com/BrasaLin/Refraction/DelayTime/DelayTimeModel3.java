package com.BrasaLin.Refraction.DelayTime;

/**
 * A flat layered model under one station: the velocity (m/s) of each layer from the top
 * (velocities[0] is the weathering layer) and the thickness (m) of the layers above each
 * refractor. {@link #delayTime(int)} gives the delay time (ms) of refractor n, the time of the
 * ray that leaves the refractor at the critical angle less its horizontal part:
 * 1000 * sum over the layers i &lt; n of h_i * sqrt(1/v_i^2 - 1/v_n^2).
 * The refractor count is {@link #layerCount}, or {@link #mode} where a caller sets that instead.
 * velocity and thickness are the same arrays as velocities and thicknesses.
 */
public class DelayTimeModel3
{
    /**
     * Arrays hold MAX_LAYERS + 1 slots: slot 0 is the weathering layer and slots 1 to MAX_LAYERS
     * are refractors.
     */
    public static final int MAX_LAYERS = 10;

    public int layerCount = 0;
    public int mode = 0;
    public double[] velocities = new double[MAX_LAYERS + 1];
    /**
     * This is the same array object as velocities, so writes through either field are seen by
     * both. Assigning a new array to one field breaks that link.
     */
    public double[] velocity = velocities;
    public double[] thicknesses = new double[MAX_LAYERS + 1];
    public double[] thickness = thicknesses;

    /** Number of refractors of the model */
    public int refractorCount()
    {
        // Either field alone can set the count; whichever is larger wins.
        return Math.max(layerCount, mode);
    }

    /** Delay time (ms) of refractor n (1 .. refractor count); 0 outside that range */
    public double delayTime(int n)
    {
        // The array-length check is needed because layerCount and mode are not bounded by
        // MAX_LAYERS.
        if (n < 1 || n > refractorCount() || n >= velocities.length) return 0.0;
        double vn = velocities[n];
        // The negated test also rejects NaN.
        if (!(vn > 0.0)) return 0.0;
        double sum = 0.0;
        for (int i = 0; i < n; i++)
        {
            double vi = velocities[i];
            // a layer at least as fast as the refractor bends no ray up to the surface
            if (!(vi > 0.0) || vi >= vn) continue;
            // Worked example: h = 10 m, v0 = 500 and v1 = 2000 give 10 * sqrt(4e-6 - 2.5e-7) =
            // 0.0194 s, i.e. 19.4 ms after scaling.
            sum += thicknesses[i] * Math.sqrt(1.0 / (vi * vi) - 1.0 / (vn * vn));
        }
        return 1000.0 * sum;
    }

    /**
     * First-arrival time (ms) at an offset (m) when source and receiver both stand on this model:
     * the least of the direct wave and of the head wave of each refractor (offset/v_n + two delays).
     * @return the time; {@link #lastRefractor} tells which arrival it is (0 = direct wave)
     */
    public double arrivalTime(double offset)
    {
        // lastRefractor is reset on every call, so read it straight after the call.
        lastRefractor = 0;
        // Without a weathering velocity the direct wave never wins. If no refractor has a velocity
        // either, the result stays Double.MAX_VALUE.
        double best = velocities[0] > 0.0 ? 1000.0 * offset / velocities[0] : Double.MAX_VALUE;
        for (int n = 1; n <= refractorCount() && n < velocities.length; n++)
        {
            if (!(velocities[n] > 0.0)) continue;
            // Using the example above at 100 m: 50 + 2 * 19.4 = 88.7 ms, against 200 ms for the
            // direct wave, so refractor 1 wins.
            double time = 1000.0 * offset / velocities[n] + 2.0 * delayTime(n);
            // The strict comparison keeps the shallower arrival on a tie.
            if (time < best)
            {
                best = time;
                lastRefractor = n;
            }
        }
        return best;
    }

    /** Refractor of the last {@link #arrivalTime(double)} */
    public int lastRefractor = 0;
}
