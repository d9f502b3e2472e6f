package com.BrasaLin.Windows.Java2D.Paintables;

/**
 * A Drawable under the name the seismic classes use for it.
 */
public interface Paintable extends com.BrasaLin.Windows.Java2D.Paintable
{
}
