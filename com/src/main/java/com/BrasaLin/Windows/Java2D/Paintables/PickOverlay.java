package com.BrasaLin.Windows.Java2D.Paintables;

/**
 * The picks of an ensemble drawn over its gather: a SecondaryPaintable under the name the velocity
 * analysis uses.
 */
public class PickOverlay extends SecondaryPaintable
{
}
