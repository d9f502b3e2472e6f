package com.BrasaLin.Windows.Java2D.Paintables;

/**
 * A point layer of query results (see PointSymbolLayer), named by the query window; its header
 * switch shows the layer's legend entry.
 */
public class PaintableChart extends PointSymbolLayer
{
}
