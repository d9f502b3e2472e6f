package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The values a layer of a delay-time model holds for each shot and receiver: each is a
 * {@link DelayTimeRecord} of the {@link DelayLayer}.
 */
public enum ModelAttribute
{
    /**
     * Reordering constants changes ordinal() and values() indexes.
     */
    Elevation, Velocity, DelayTime, Thickness
}
