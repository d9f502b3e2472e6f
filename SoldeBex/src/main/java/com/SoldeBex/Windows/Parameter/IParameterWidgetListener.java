package com.SoldeBex.Windows.Parameter;

/**
 * Told by a parameter widget (slider, text field, ...) when the user has changed its value;
 * the widget passes itself as the source.
 */
public interface IParameterWidgetListener
{
    /**
     * ParameterBase answers this by reading its editor and then notifying its listeners.
     */
    public void handleParameterWidgetChanged(Object source);
}
