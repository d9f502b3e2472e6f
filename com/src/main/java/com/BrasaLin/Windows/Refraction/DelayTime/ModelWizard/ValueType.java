package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Is told when a {@link DelayLayer} changes (its kind or its flags); the model the layer belongs to
 * listens so.
 */
public interface ValueType
{
    void onLayerChanged(DelayLayer layer, String message);
}
