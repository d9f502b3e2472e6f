package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The kind of a layer of a delay-time model: a free layer (elevation and velocity given), a refracting
 * layer (two of elevation, velocity and delay time given), the base (velocity only), or a layer whose
 * times come from an uphole survey.
 */
public enum SurveyType
{
    /**
     * Declaration order sets the item order in the type column's combo box.
     */
    Free, Refracting, Base, UpholeSurvey
}
