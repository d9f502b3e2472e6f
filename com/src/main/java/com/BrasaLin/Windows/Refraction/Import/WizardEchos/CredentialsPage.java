package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.UserSession;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Echos.ModelItem;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/**
 * Wizard page for entering the {@code Survey, Line, Index}
 * of the data to import.
 */
public class CredentialsPage extends LinearLayoutWidget
    implements com.BrasaLin.Windows.Wizard.WizardPage, ActionListener,
        GenericObjectListener.Listener
{
    protected ModelItem form;

    protected ImportSettings settings; // Reference to resultant Information

    protected JLabel errorLabel;

    /** Construct a wizard page to accept valid
     *  {@code Survey Credentials}
     * 
     * @param settings
     *
     */
    public CredentialsPage(ImportSettings settings)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try
        {
            this.settings = settings;
            form = new ModelItem();
            errorLabel = new JLabel();

            addComponent(form, 0);
            addComponent(errorLabel, 0);
            errorLabel.setForeground(Color.red);
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    } // CredentialsPage()

    /**
     * Store values from the form in {@code settings}.
     * If they changed, or no survey is open yet, the survey is opened
     * again and the selection is cleared.
     */
    @Override
    public void saveValues()
    {
        try
        {
            boolean credentialsChanged = false;
            if (!settings.surveyName.equals(form.getSurveyName()))
            {
                credentialsChanged = true;
            }
            if (!settings.lineName.equals(form.getLineName()))
            {
                credentialsChanged = true;
            }
            if (settings.index != form.getIndex())
            {
                credentialsChanged = true;
            }
            if (settings.survey == null)
            {
                credentialsChanged = true;
            }
            try
            {
            if (credentialsChanged)
            {
            // If new credentials, then clear out the selection
                settings.surveyName = form.getSurveyName();
                settings.lineName = form.getLineName();
                settings.index = form.getIndex();
                settings.survey = EchosLibrary.openSurvey( settings.surveyName,
                                                               settings.lineName,
                                                               settings.index
                                                              );
                settings.selectedIds = null;
            }
            }
            catch (Exception err) {throw passThrough( err );}
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    } // saveValues()

    /**
     * Resets the error message to an empty string.
     */
    @Override
    public void loadValues()
    {
        errorLabel.setText("");
    }

    private static final String[] messages;

    // Decodes the message table
    static
    {
        String[] decoded = new String[3];
        int count = 0;
        String block = "";
        int blockLength = block.length();
        int chunkLength = '\u001b';
        int pos = -1;
        if (block.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            pos++;
            char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                switch (n % 7)
                {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (81 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blockLength)
            {
                chunkLength = block.charAt(pos);
                continue;
            }
            break;
        }
        messages = decoded;
    }

    /**
     * Checks that survey and line names are given and that the survey
     * can be used by the current user.
     * @return false if a check fails or an error occurs; true otherwise
     */
    @Override
    public boolean checkInput()
    { // Check if selection is valid
        try
        {
            errorLabel.setText("");
            String sname = form.getSurveyName();
            String lname = form.getLineName();
            if (sname.length() == 0 || lname.length() == 0)
            {
                errorLabel.setText(messages[1]);
                return false;
            }
            String user = UserSession.getName();
            String name = sname + "" + lname;
            boolean isValid = XtParadigmSurvey.checkSurvey(name, user);
            if (!isValid)
            {
                errorLabel.setText
                    (messages[2] + name + messages[0] + user + "");
                return false;
            }
            return true;
        } // try validate survey
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
            errorLabel.setText(err.getMessage());
            return false;
        }
    } // checkInput()

    /**
     * Does nothing.
     */
    @Override
    public void reset()
    {
    } // reset()

    /**
     * Returns null.
     * 
     * @return GenericObjectListener
     *
     */
    @Override
    public GenericObjectListener getListener() {return null;}

    /** Does nothing.
     * 
     * @param comp
     * @param whatKey
     *
     */
    public void handleGenericObjectListener( Object comp, Object whatKey )
    {}

    /** Forwards the event to handleGenericObjectListener.
     *
     * @param event ActionEvent
     */
    @Override
    public void actionPerformed( ActionEvent event )
    {
        try
        {
            handleGenericObjectListener(null, null);
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    }

    private static Exception passThrough(Exception e)
    {
        return e;
    }
} // class CredentialsPage
