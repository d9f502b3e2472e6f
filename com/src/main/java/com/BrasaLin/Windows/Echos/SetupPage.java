package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.UserSession;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * Page of the ECHOS tool wizards that opens the survey whose lines label the station tables: survey name, line
 * name and index, under the ECHOS user (as the import's credentials page). Leaving the page opens the survey into
 * the settings.
 */
public class SetupPage extends LinearLayoutWidget implements WizardPage
{
    protected final EchoSettings settings;
    protected final ModelItem form = new ModelItem();
    protected final JLabel errorLabel = new JLabel();
    /** Survey, line and index of the survey opened into the settings */
    protected String openedKey = null;

    public SetupPage(EchoSettings settings)
    {
        super(Direction.Vertical, 3, null);
        this.settings = settings;
        try
        {
            addComponent(form, 0);
            addComponent(errorLabel, 0);
            addStretch(10);
            errorLabel.setForeground(Color.red);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void loadValues()
    {
        errorLabel.setText("");
    }

    /** The survey and line names are given, the ECHOS host is loaded and the user may open the survey */
    @Override
    public boolean checkInput()
    {
        try
        {
            errorLabel.setText("");
            String survey = form.getSurveyName();
            String line = form.getLineName();
            if (survey.isEmpty() || line.isEmpty())
            {
                errorLabel.setText("Give the survey and the line.");
                return false;
            }
            // Loading is only tried when no environment is present.
            if (!EchosLibrary.hasEnvironment() && !EchosLibrary.ensureLoaded())
            {
                errorLabel.setText("The ECHOS library is not loaded.");
                return false;
            }
            // The survey is checked under the survey and line names joined with no separator.
            if (!XtParadigmSurvey.checkSurvey(survey + line, UserSession.getName()))
            {
                errorLabel.setText("Survey " + survey + line + " can't be opened by user " + UserSession.getName() + ".");
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorLabel.setText(e.getMessage());
            return false;
        }
    }

    /** Opens the survey when none is open or its names changed */
    @Override
    public void saveValues()
    {
        try
        {
            // Newlines keep different name pairs apart: survey "ab" with line "c" and survey "a"
            // with line "bc" give different keys.
            String key = form.getSurveyName() + "\n" + form.getLineName() + "\n" + form.getIndex();
            // An empty survey name keeps whatever survey is open; the same key with a survey still
            // open skips reopening.
            if (form.getSurveyName().isEmpty() || (settings.survey != null && key.equals(openedKey)))
                return;
            // Both are cleared before opening, so a failing open leaves no survey and no key, and
            // the next save tries again.
            settings.survey = null;
            openedKey = null;
            settings.survey = EchosLibrary.openSurvey(form.getSurveyName(), form.getLineName(), form.getIndex());
            openedKey = key;
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
