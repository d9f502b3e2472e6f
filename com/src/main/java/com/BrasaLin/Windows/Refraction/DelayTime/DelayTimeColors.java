package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.Color;

/**
 * The colours of the delay-time layers and sections, by index (they repeat after the last).
 */
public class DelayTimeColors
{
    protected static final Color[] COLORS = {
        Color.RED, Color.BLUE, Color.MAGENTA, Color.YELLOW, Color.CYAN, Color.GREEN, Color.ORANGE, Color.PINK
    };

    public static Color getColor(int index)
    {
        // floorMod keeps negative indices in range: -1 gives PINK and 8 wraps to RED.
        return COLORS[Math.floorMod(index, COLORS.length)];
    }
}
