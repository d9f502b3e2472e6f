package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * A cell value of the layer table that stands for a link to a layer: clicking it refreshes the model
 * the layer belongs to ({@link ModelCellEditor}).
 */
public class LayerLink
{
    protected DelayLayer layer;

    public LayerLink(DelayLayer layer)
    {
        this.layer = layer;
    }

    public DelayLayer getLayer()
    {
        return layer;
    }

    @Override
    public String toString()
    {
        // A null layer is allowed and shows as an empty cell.
        return layer == null ? "" : layer.getLabel();
    }
}
