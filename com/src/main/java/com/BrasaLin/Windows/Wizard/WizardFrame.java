package com.BrasaLin.Windows.Wizard;

import java.util.ArrayList;

/**
 * The modal wizard that the start-up imports run: a {@link WizardDialog} over steps given as
 * {@link WizardPage.WizardStep}. {@link #showWizard()} returns when the wizard is closed;
 * {@link #finished} then tells whether the user went through its last page.
 */
public class WizardFrame extends WizardDialog
{
    public boolean finished = false;

    public WizardFrame(ArrayList<WizardPage.WizardStep> steps, String title, int width, int height)
    {
        // The copy widens the list's element type; the superclass keeps this new list, not the
        // caller's.
        super(new ArrayList<WizardDialog.WizardStep>(steps), title, width, height);
    }

    @Override
    public void showWizard()
    {
        finished = false;
        super.showWizard();
        // Runs only after the modal dialog closes, so it reads the final completed flag.
        finished = completed;
    }
}
