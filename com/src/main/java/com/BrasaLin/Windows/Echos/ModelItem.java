/*
 * Builds a form of labels and inputs for an ECHOS data location. The user name is read once from
 * the shared application data, and the survey, line and index are editable. The getters return the
 * text fields trimmed and the spinner value as an int, without further checks.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The form of an ECHOS data location: survey name, line name and index, under the ECHOS user.
 */
public class ModelItem extends GridLayoutWidget
{
    protected JTextField surveyField = new JTextField(20);
    protected JTextField lineField = new JTextField(20);
    /**
     * Starts at 0 in steps of 1 and never goes below 0.
     */
    protected JSpinner indexSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));

    public ModelItem()
    {
        super(3, null);
        try
        {
            // A null user shows as an empty label; the label is set only here and does not follow
            // later changes.
            String user = SharedApplicationData.singleton().getEchosUser();
            addSimple(0, new JLabel("User"), new JLabel(user == null ? "" : user));
            addSimple(1, new JLabel("Survey"), surveyField);
            addSimple(2, new JLabel("Line"), lineField);
            addSimple(3, new JLabel("Index"), indexSpinner);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Trimmed, so a field of only spaces reads as an empty name.
     */
    public String getSurveyName() { return surveyField.getText().trim(); }
    public String getLineName() { return lineField.getText().trim(); }
    public int getIndex() { return ((Number) indexSpinner.getValue()).intValue(); }
}
