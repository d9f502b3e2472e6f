package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Page of the ECHOS tool wizards for the run's parameters: the tolerance within which two values agree, the column
 * the run writes (flags or survey line) and the line of the survey whose name the run uses (its id goes to the
 * settings' position).
 */
public class ParamsPage extends LinearLayoutWidget implements WizardPage
{
    protected final EchoSettings settings;
    protected final JTextField valueField = new JTextField(10);
    protected final JTextField labelField = new JTextField(20);
    protected final JComboBox<String> lineCombo = new JComboBox<String>();
    protected final JLabel errorLabel = new JLabel();
    /** The survey whose lines the combo lists */
    protected XtParadigmSurvey listed = null;

    public ParamsPage(EchoSettings settings)
    {
        super(Direction.Vertical, 3, null);
        this.settings = settings;
        try
        {
            GridLayoutWidget grid = createGridLayoutWidget(3, 0);
            grid.addSimple(0, new JLabel("Tolerance"), valueField);
            grid.addSimple(1, new JLabel("Column written"), labelField);
            grid.addSimple(2, new JLabel("Survey line"), lineCombo);
            addComponent(errorLabel, 0);
            addStretch(10);
            errorLabel.setForeground(Color.red);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Shows the settings and lists the lines of the survey, the line of the settings selected */
    @Override
    public void loadValues()
    {
        try
        {
            errorLabel.setText("");
            valueField.setText(settings.value);
            labelField.setText(settings.label);
            if (listed != settings.survey)
            {
                lineCombo.removeAllItems();
                for (int i = 0; settings.survey != null && i < settings.survey.getLineCount(); i++)
                    lineCombo.addItem(settings.survey.getLine(i).getLineDescription());
                listed = settings.survey;
            }
            for (int i = 0; listed != null && i < listed.getLineCount(); i++)
            {
                if (listed.getLine(i).getLineId() == settings.position) lineCombo.setSelectedIndex(i);
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** The tolerance is blank or a number */
    @Override
    public boolean checkInput()
    {
        errorLabel.setText("");
        String value = valueField.getText().trim();
        try
        {
            if (!value.isEmpty()) Double.parseDouble(value);
            return true;
        }
        catch (NumberFormatException e)
        {
            errorLabel.setText("The tolerance must be a number.");
            return false;
        }
    }

    @Override
    public void saveValues()
    {
        settings.value = valueField.getText().trim();
        settings.label = labelField.getText().trim();
        int line = lineCombo.getSelectedIndex();
        if (listed != null && line >= 0) settings.position = (int) listed.getLine(line).getLineId();
    }
}
