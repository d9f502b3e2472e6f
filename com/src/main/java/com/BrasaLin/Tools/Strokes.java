package com.BrasaLin.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/** The line styles of the plots, and the colour shades drawn with them. */
public class Strokes
{
    public static final Stroke DEFAULT = new BasicStroke(1f);
    /**
     * STANDARD, standard and defaultStroke are the same object as DEFAULT, so an == test treats
     * all four alike.
     */
    public static final Stroke STANDARD = DEFAULT;
    public static final Stroke standard = DEFAULT;
    public static final Stroke defaultStroke = DEFAULT;
    public static final Stroke thin = new BasicStroke(0.5f);
    public static final Stroke emphasis = new BasicStroke(2f);
    public static final Stroke lineStroke = new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    public static final Stroke outlineStroke = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    public static final Stroke curve = new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    public static final Stroke curveStroke = curve;
    public static final Stroke layerStroke = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    public static final Stroke rayStroke = new BasicStroke(0.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    public static final Stroke labelStroke = new BasicStroke(1f);
    /**
     * Grid lines dash 2 on, 2 off; bounds dashes 6 on, 4 off, so the two stay apart on screen.
     */
    public static final Stroke grid = new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 2f, 2f }, 0f);
    public static final Stroke bounds = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 4f }, 0f);

    /** A shade of the colour that stands out from it: darker for a light colour, lighter for a dark one. */
    public static Color deriveColor(Color color)
    {
        // Perceived brightness on 0 to 255; pure red gives 0.299 * 255 = 76.2, below 128, so it is
        // lightened.
        double luminance = 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();
        return luminance > 128 ? color.darker() : lighter(color);
    }

    /** The colour moved half way to white, with its alpha kept. */
    public static Color lighter(Color color)
    {
        // Integer mean with 255: a red of 100 becomes (100 + 255) / 2 = 177.
        return new Color((color.getRed() + 255) / 2, (color.getGreen() + 255) / 2, (color.getBlue() + 255) / 2, color.getAlpha());
    }
}
