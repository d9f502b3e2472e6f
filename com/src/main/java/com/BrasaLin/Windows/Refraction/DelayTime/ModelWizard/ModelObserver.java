package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Is told when a {@link DelayTimeWizard} model changes: layers added or changed, a new selection, a
 * rename.
 */
public interface ModelObserver
{
    /**
     * what names which of those changes happened, so one callback serves every kind.
     */
    void onModelChanged(Object model, String what);
}
