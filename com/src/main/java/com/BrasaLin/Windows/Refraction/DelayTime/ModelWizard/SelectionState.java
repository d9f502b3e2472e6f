package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The station whose values the model tree shows: a row of the shot table (shotMode) or of the
 * receiver table; index -1 when none.
 */
public class SelectionState
{
    /**
     * By default the shot table is selected and no row is chosen.
     */
    public boolean shotMode = true;
    public int index = -1;
}
