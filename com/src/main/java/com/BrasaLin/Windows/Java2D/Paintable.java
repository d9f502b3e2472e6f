package com.BrasaLin.Windows.Java2D;

/**
 * A Drawable under the name some windows use for it.
 */
public interface Paintable extends Drawable
{
}
