package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Where the values of a record of a delay-time model come from (the choices of {@link ModelDetailDialog}):
 * an ASCII file, a column of the delay-time model, any column of the project database, a constant
 * time offset, or an uphole survey.
 */
public enum ModelSource
{
    /**
     * ModelSettings2 holds one of these, or null until a source is chosen.
     */
    AsciiTable, DelayTimeModel, Database, Function, UpholeSurvey
}
