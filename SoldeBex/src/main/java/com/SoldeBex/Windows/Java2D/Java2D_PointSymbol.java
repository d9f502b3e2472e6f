package com.SoldeBex.Windows.Java2D;

/**
 * The symbols that point layers draw at each point.
 */
public enum Java2D_PointSymbol
{
    /**
     * Renaming a constant changes what name() gives and what valueOf() accepts.
     */
    FilledOval,
    FilledSquare,
    Plus,
    X
}
