package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * How the values of one {@link DelayTimeRecord} were filled, as its panel last left them: whether they are
 * valid, the source and the column they came from, and for a time offset its value and whether the
 * previous layer's times were added.
 */
public class ModelSettings2
{
    /**
     * Starts false, so a new record is invalid until its panel marks it valid.
     */
    public Boolean valid = false;
    public ModelSource source = null;
    public String columnName = "";
    public String value = "";
    public Boolean addPreviousLayer = false;
}
