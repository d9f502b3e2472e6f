package com.BrasaLin.Tools;

import java.awt.Color;

/** The colours of the plot backgrounds, selections and colour-scale editors. */
public class ColorDefaults
{
    public static final Color background = Color.WHITE;
    /**
     * Alpha below 255 lets the selection and drag colours show what lies under them.
     */
    public static final Color selection = new Color(51, 153, 255, 96);
    public static final Color dragRange = new Color(255, 200, 0, 80);
    public static final Color dragFeedback = new Color(255, 0, 0, 160);
    public static final Color ramp = Color.DARK_GRAY;
    public static final Color stopFill = new Color(240, 240, 240);
}
