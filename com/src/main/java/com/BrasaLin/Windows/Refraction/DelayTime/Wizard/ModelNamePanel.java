/*
 * Builds a wizard page that asks for a model name and checks it on every edit. validateName
 * requires at least three characters that Tools_Strings.isAlphaNumeric accepts, prefixes the name,
 * asks FileUtils.exists whether it is already taken and shows a coloured status message. A taken
 * name is accepted only once the confirm checkbox, visible only in that case, is ticked. The
 * accepted name is written to model.modelName, and validateName's result also serves as
 * isComplete.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelNamePanel
        extends LinearLayoutWidget
        implements ItemListener, ActionListener, WizardPage,
                   DocumentListener
{
    protected DelayTimeSettings2 model;
    
    /**
     * Replaced in the constructor by the field that createSubTextField creates, which is the one
     * actually listened to and read.
     */
    protected JTextField nameField = new JTextField(s(4));
    protected JLabel statusLabel = new JLabel("");
    protected JCheckBox confirmCheck = new JCheckBox(s(3));

    /**
     * Dark yellow, used for the message shown when an existing name has been confirmed.
     */
    protected Color warningColor = new Color(150, 150, 0);

    public ModelNamePanel(DelayTimeSettings2 m)
    {       
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        
        try
        {
            model = m;
            
            nameField = createSubTextField(s(9), s(5), null);
            // Every insert, removal or attribute change in the name's document reaches
            // validateName through the three DocumentListener methods.
            nameField.getDocument().addDocumentListener(this);
            
            addComponent(statusLabel, 0);
            addComponent(confirmCheck, 0);
            confirmCheck.setSelected(false);
            confirmCheck.addActionListener(this);
            
            addStretch(10);

            // Runs once at construction so the status text and the checkbox's visibility match the
            // initial text before any edit.
            validateName();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public GenericObjectListener getListener()
    {
        return null;
    }
    
    @Override
    public boolean isComplete()
    {
        // Re-runs the full check each time, including its side effects on model.modelName and the
        // status label.
        return validateName();
    }

    @Override
    public void loadSettings()
    {
    }

    @Override
    public void saveSettings()
    {
        try
        {
            // Only the kind is set here; modelName is already written by validateName whenever the
            // name is accepted.
            model.kind = DelayTimeSettings2.DelayTimeKind.Normal;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            // Ticking or clearing the confirm box flips an existing name between accepted and
            // rejected.
            if(ae.getSource() == confirmCheck)
                validateName();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ie)
    {
    }

    @Override
    public void refresh()
    {
        try
        {
            validateName();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public boolean validateName()
    {
        try
        {
            boolean ok = true;
            // Cleared first so that every rejecting path leaves it empty; only the two accepting
            // branches set it again.
            model.modelName = "";

            String name = nameField.getText();

            statusLabel.setText("");
            // "ab" is rejected here; "abc" goes on to the character check.
            if(name.length() < 3)
            {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(s(7));
                ok = false;
            }
            else
            {
                if(Tools_Strings.isAlphaNumeric(name, true, false))
                {
                    // The prefix is added before the existence check, so the file test, the stored
                    // name and the messages all use the prefixed form.
                    name = s(0) + name;

                    boolean fileExists = FileUtils.exists(name, true, true);
                    // The confirm box appears only when the name is taken; its ticked state is not
                    // reset here.
                    confirmCheck.setVisible(fileExists);
                    if(fileExists)
                    {
                        if(confirmCheck.isSelected())
                        {
                            model.modelName = name;
                            statusLabel.setForeground(warningColor);
                            statusLabel.setText(String.format(s(6), name));
                        }
                        else
                        {
                            ok = false;
                            statusLabel.setForeground(Color.red);
                            statusLabel.setText(String.format(s(8), name));
                        }
                    }
                    else
                    {
                        // A name not yet taken is accepted without any confirmation.
                        model.modelName = name;
                        statusLabel.setForeground(Color.blue);
                        statusLabel.setText(String.format(s(2), name));
                    }
                }
                else
                {
                    ok = false;
                    statusLabel.setForeground(Color.red);
                    statusLabel.setText(s(1));
                }
            }
            
            return ok;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            // A failure counts as not valid, so isComplete reports false.
            return false;
        }
    }

    @Override
    public void insertUpdate(DocumentEvent de)
    {
        try
        {
            validateName();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent de)
    {
        try
        {
            validateName();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent de)
    {
        try
        {
            validateName();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Filled once by the static initializer below and read only through s(x).
     */
    private static final String[] labels;

    // builds the label strings from the encoded data
    static
    {
        // Holds 10 entries, filled in order by the same length-prefixed XOR scheme as the settings
        // panel, with its own key and mask values.
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\b';
        int position = -1;
        int key = 99;
        boolean lastBlock = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while(true)
        {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            for(int c = 0; c < chars.length; ++c)
            {
                int mask;
                switch(c % 7)
                {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 33;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 37;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 39;
                        break;
                }
                chars[c] = (char)(chars[c] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if(position < dataLength)
            {
                partLength = data.charAt(position);
                continue;
            }
            // After the first data string is used up, a second block with key 112 is processed,
            // and its end stops the loop.
            if(lastBlock)
                break;
            data = "";
            dataLength = data.length();
            partLength = ' ';
            position = -1;
            key = 112;
            lastBlock = true;
        }
        labels = decoded;
    }
    
    /**
     * x must lie between 0 and 9; the field initialisers call this before the constructor's try
     * block.
     */
    private static String s(int x)
    {
        return labels[x];
    }
}
