/*
 * Builds a modal dialog that offers three check boxes and, in quality-control mode, two mutually
 * exclusive radio buttons, and records whether the user closed it with its button. The constructor
 * lays out every widget once. Callers then call showDialog, which blocks while the
 * application-modal dialog is visible, and afterwards read confirmed and the public check box and
 * radio fields. All visible text comes from the static labelTexts table, which is filled when the
 * class loads, before any constructor runs.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

/** Choice picking dialog. */
public class ChoiceDialog extends JDialog implements ActionListener
{
    /**
     * Reassigned in the constructor to the button the horizontal panel creates, so actionPerformed
     * compares events against the button actually shown.
     */
    protected JButton okButton;

    /** First check box. */
    public JCheckBox firstCheckBox;

    /** Second check box. */
    public JCheckBox secondCheckBox;
    
    /** Third check box. */
    public JCheckBox thirdCheckBox;

    /** First radio button. */
    public JRadioButton firstRadio;

    /** Second radio button. */
    public JRadioButton secondRadio;
    
    /**
     * Holds the two radio buttons so that selecting one clears the other; buttons are added only
     * in quality-control mode.
     */
    protected ButtonGroup radioGroup;
        
    /** Whether the user has confirmed the dialog. */
    public boolean confirmed;
        
    /** 
    Construct the dialog.
    @param qualityControl Whether to show the radio buttons and the alternate check box labels.  
    */
    public ChoiceDialog(boolean qualityControl)
    {
        // These widgets are created before the try block, so the public fields are non-null even
        // if layout below throws and the exception is only logged.
        okButton = new JButton(labelTexts[8]);
        
        firstCheckBox = new JCheckBox(labelTexts[12]);
        secondCheckBox = new JCheckBox(labelTexts[4]);
        thirdCheckBox = new JCheckBox(labelTexts[9]);
        
        firstRadio = new JRadioButton(labelTexts[0]);
        secondRadio = new JRadioButton(labelTexts[3]);
        radioGroup = new ButtonGroup();
        
        confirmed = false;

        try
        {
            getContentPane().setLayout(new BorderLayout());
            
            // In quality-control mode the first radio starts selected so the group always has
            // exactly one choice. The three check boxes are then recreated with other labels
            // before layout, so the public fields refer to the boxes actually shown and the
            // earlier ones are dropped.
            if (qualityControl)
            {
                LinearLayoutWidget buttonContent = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Vertical,
                    3, null);
                    
                buttonContent.addComponent(firstRadio, 0);
                buttonContent.addComponent(secondRadio, 0);
                buttonContent.addComponent(new JLabel(" "), 0);
                
                radioGroup.add(firstRadio);
                radioGroup.add(secondRadio);
                firstRadio.setSelected(true);
                
                firstCheckBox = new JCheckBox(labelTexts[7]);
                secondCheckBox = new JCheckBox(labelTexts[5]);
                thirdCheckBox = new JCheckBox(labelTexts[13]);
                
                getContentPane().add(buttonContent, labelTexts[1]);
            }
                        
            LinearLayoutWidget layout = new LinearLayoutWidget(
                LinearLayoutWidget.Direction.Vertical,
                3, null);
                
            layout.addComponent(firstCheckBox, 0);
            layout.addComponent(secondCheckBox, 0);
            layout.addComponent(thirdCheckBox, 0);
                        
            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(
                LinearLayoutWidget.Direction.Horizontal,
                3, null);
            
            // The dialog itself is passed as the listener, so clicks reach actionPerformed.
            okButton = buttonPanel.createButton(labelTexts[2], this, 0);
            buttonPanel.addStretch(10);
            
            getContentPane().add(layout, labelTexts[11]);
            getContentPane().add(buttonPanel, labelTexts[6]);
            
            // Application modality makes setVisible in showDialog block until the dialog is
            // disposed or hidden. Closing from the title bar only hides it, leaving confirmed
            // false.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            pack();
            setTitle(labelTexts[10]);
            setLocationRelativeTo(null);
        }
		catch (Exception ignored)  { ExceptionMonitor.add(ignored); }
    }
    
    /** Show the dialog. */
    public void showDialog()
    {
        // Resetting confirmed before each showing keeps an earlier confirmation from carrying over
        // to this one.
        try { confirmed = false; setVisible(true); requestFocus(); }
		catch (Exception ignored) { ExceptionMonitor.add(ignored); }
    }

    /**
    Process an action.
    @param e An ActionEvent.
    */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Only this button sets confirmed; dispose ends the modal wait in showDialog.
            if (e.getSource() == okButton)
            {
                confirmed = true;
                dispose();
            }
		}
		catch (Exception ignored)
        { ExceptionMonitor.add(ignored); }
    }
    /**
     * Fourteen labels, indexed directly by the constructor.
     */
    private static final String labelTexts[];
    /**
     * Fills the label table at class load. When the source string is empty, the loop is skipped
     * and every slot gets the same fill value. Otherwise the loop cuts the source into segments,
     * XORs each character with m and one of seven constants chosen by p % 7, and interns the
     * result. It then moves on to a second source that has its own starting length and key.
     */
    static
    {
        String tempArray[] = new String[14];
        int i = 0;
        String tempString = "";
        int n = tempString.length();
        int j = 25;
        int m = 4;
        boolean secondPart = false;
        int k = -1;
        if (tempString.isEmpty()) { java.util.Arrays.fill(tempArray, ""); } else
        while (true)
        {
            // ++k runs before k + j is evaluated, so both bounds use the advanced index; starting
            // from k = -1 and j = 25 this takes characters 0 to 24.
            String tempString2 = tempString.substring(++k, k + j);
            char[] tempArray2 = tempString2.toCharArray();
            for (int p = 0; tempArray2.length > p; ++p)
            {
                switch (p % 7)
                {
                case 0: tempArray2[p] ^= m ^ 42;
                break;
                case 1: tempArray2[p] ^= m ^ 85;
                break;
                case 2: tempArray2[p] ^= m ^ 46;
                break;
                case 3: tempArray2[p] ^= m ^ 33;
                break;
                case 4: tempArray2[p] ^= m ^ 64;
                break;
                case 5: tempArray2[p] ^= m ^ 109;
                break;
                default: tempArray2[p] ^= m ^ 15;
                }
            }
            tempArray[i++] = (new String(tempArray2)).intern();
            // After k += j, k points at the character just past the segment, and that character's
            // code gives the next segment's length. Once k reaches n, the first pass switches
            // sources and the second pass ends the loop.
            if ((k += j) < n)
            {
                j = tempString.charAt(k);
                continue;
            }
            if (secondPart) break;
            // Switch to the second encoded block, which uses another key.
            tempString = "";
            n = tempString.length();
            j = 33;
            m = 68;
            k = -1;
            secondPart = true;
        }
        labelTexts = tempArray;
    }

}
