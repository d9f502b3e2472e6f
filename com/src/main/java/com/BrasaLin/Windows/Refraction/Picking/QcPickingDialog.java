/*
 * Collects quality-control picking parameters in a modal dialog and, on request, packs them into a
 * QcAction handed to the refraction picker. The inputs are a threshold, a distance with an on/off
 * check box, and an optional extra value. The constructor builds two grids and a cancel/OK row.
 * The check boxes enable or disable their text fields and change the OK caption. showDialog
 * returns once OK or cancel disposes the dialog, leaving confirmed set. submitParameters is a
 * separate public step that reads the fields whenever it is called, and the static key accessors
 * expose the keys it writes under.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * QC picking dialog.
 */
public class QcPickingDialog extends JDialog implements ActionListener
{
	/**
	 * Reassigned to the button that buttonPanel creates, so source checks in actionPerformed match
	 * the button on screen.
	 */
	protected JButton okButton;
    protected JButton cancelButton;
    
	protected JTextField thresholdField;
    protected JTextField distanceField;
	protected JCheckBox distanceCheckBox;
	protected JCheckBox optionCheckBox;
    protected JTextField optionField;

    /** Whether the user has confirmed the dialog. */
    public boolean confirmed;

	/**
	Construct the dialog.
    */
	public QcPickingDialog()
	{
		// Created before the try block, so the fields are non-null even if layout fails and the
		// exception is only logged.
		okButton = new JButton(labelTexts[14]);
        cancelButton = new JButton(labelTexts[17]);
        
        thresholdField = new JTextField(labelTexts[2]);
        distanceField = new JTextField("");

        distanceCheckBox = new JCheckBox(labelTexts[9]);
        optionCheckBox = new JCheckBox(labelTexts[8]);
        optionField = new JTextField(labelTexts[1]);

        confirmed = false;

		try
		{
        	getContentPane().setLayout(new BorderLayout());
        	
            LinearLayoutWidget layout = new LinearLayoutWidget(
                LinearLayoutWidget.Direction.Vertical,
                3,
                null
                );
            
     		layout.createLabel(labelTexts[21],
                0, 0);

    		GridLayoutWidget grid = layout.createGridLayoutWidget(
                3, labelTexts[18],
                0
                );
            
        	grid.addSimple(0, new JLabel(labelTexts[0]), thresholdField);
            grid.addSimple(1, new JLabel(""), distanceCheckBox);
        	grid.addSimple(2, new JLabel(labelTexts[16]), distanceField);
            
            distanceCheckBox.setSelected(false);
            distanceCheckBox.addActionListener(this);
            // The distance field starts disabled because its check box starts unticked;
            // actionPerformed keeps the two in step afterwards.
            distanceField.setEnabled(distanceCheckBox.isSelected());
            
     		grid = layout.createGridLayoutWidget(
                3, labelTexts[20],
                0
                );
            
        	grid.addSimple(0, new JLabel(""), optionCheckBox);
        	grid.addSimple(1, new JLabel(labelTexts[11]), optionField);

            // The option field follows its check box through the same handler.
            optionCheckBox.addActionListener(this);
            optionField.setEnabled(optionCheckBox.isSelected());

            layout.addStretch(10);
                  
            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(
                LinearLayoutWidget.Direction.Horizontal,
                3,
                null
                );

    		cancelButton = buttonPanel.createButton(
                labelTexts[6], this, 0
                );
            
    		okButton = buttonPanel.createButton(
                labelTexts[15], this, 0
                );
                
            buttonPanel.addStretch(10);

            getContentPane().add(layout, labelTexts[10]);
      		getContentPane().add(buttonPanel, labelTexts[19]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	        pack();
            // pack sizes the dialog to its preferred size; this widens it by a further 100 pixels
            // at the same height.
            setSize(getSize().width + 100, getSize().height);
			setTitle(labelTexts[4]);
            setLocationRelativeTo(null);
        }
		catch (Exception ignored)
        {
	        ExceptionMonitor.add(ignored);
        }
	}

	//----------------------------------------------------------------------
	// Event processing.
	//----------------------------------------------------------------------
	
	/**
	Show the dialog.
    */
	public void showDialog()
	{
		try
		{
            // Cleared on each showing so a confirmation from an earlier showing does not persist.
            confirmed = false;
            setVisible(true);
            requestFocus();
        }
		catch (Exception ignored)
        {
	        ExceptionMonitor.add(ignored);
        }
	}
	
	/**
	Return whether the dialog can be closed.
    @return Always true.
    */
	protected boolean canClose()
	{
		return true;
	}
	
	/**
	Submit the picking parameters.
    */
	public void submitParameters()
	{
		try
		{
            double threshold = Tools_Widget.extractDouble(thresholdField, 100.0, 20.0, 1000.0);

            // The distance is read even when its check box is off. The check box state is stored
            // separately under its own key, so the receiver of the query decides whether to use
            // the distance.
            double distance = Tools_Widget.extractDouble(
                distanceField, 5.0, 1.0, 50.0);

        	com.BrasaLin.Action.QC.QcAction query =
                new com.BrasaLin.Action.QC.QcAction();
            
            // The option state and value are set as fields on the query, unlike the other three
            // values, which go into its parameter map.
            query.optionEnabled = optionCheckBox.isSelected();
            
            query.optionValue = Tools_Widget.extractDouble(
                optionField, 150.0, 50.0, 2000.0);

            // These keys are the same table entries that thresholdKey, distanceKey and
            // useDistanceKey return, so code that reads the query can look values up through those
            // accessors.
            query.parameters.double_put(labelTexts[7], threshold);
            query.parameters.double_put(labelTexts[13], distance);
            query.parameters.bool_put(labelTexts[3], distanceCheckBox.isSelected());
                        
            // Any exception while reading fields or submitting is logged and swallowed; if it
            // happens before this call, no query is sent.
            RefractionHelper.getPicker().submit(query);
		}
		catch (Exception ignored)
        {
	        ExceptionMonitor.add(ignored);
        }
    }
    
    /**
    Process an action.
    @param e An ActionEvent.
    */
    @Override
    public void actionPerformed(ActionEvent e)
    {
    	// Read once per event and outside the try block; a non-null state changes which caption
    	// the OK button gets when distance is ticked.
    	String operationName = PickTableHelper.state();

        try
        {
            // Both fields are synced on every event, whatever its source, so their enabled state
            // always matches the check boxes.
            distanceField.setEnabled(distanceCheckBox.isSelected());
            optionField.setEnabled(optionCheckBox.isSelected());

            // Ticking distance with a null state sets caption 12. Ticking it with a non-null
            // state, or unticking it, leaves caption 5.
            if (e.getSource() == distanceCheckBox)
            {
            	if (distanceCheckBox.isSelected())
                {
                	okButton.setText(labelTexts[12]);
                    if (operationName != null) okButton.setText(labelTexts[5]);
                }
            	else
                {
                	okButton.setText(labelTexts[5]);
                }
            }
            
            // OK records confirmation before disposing, whereas cancel disposes without it, so
            // confirmed stays false from showDialog.
            if (e.getSource() == okButton)
            {
                confirmed = true;
                dispose();
            }

            if (e.getSource() == cancelButton)
            {
            	dispose();
                return;
            }
		}
		catch (Exception ignored)
        {
	        ExceptionMonitor.add(ignored);
        }
    }
    /** The keys that submitParameters puts the threshold, the distance and the distance check under */
    public static String thresholdKey() { return labelTexts[7]; }
    public static String distanceKey() { return labelTexts[13]; }
    public static String useDistanceKey() { return labelTexts[3]; }

    /**
     * Twenty-two labels shared by the constructor, the event handler and the key accessors.
     */
    private static final String labelTexts[];
    /**
     * Builds the 22 labels at class load. An empty source skips the loop and fills every slot with
     * the same value. Otherwise the loop XORs each segment's characters with m and one of seven
     * constants chosen by p % 7. It starts with length 21 and key 104, then switches to a second
     * source with length 15 and key 46.
     */
    static
    {
        String tempArray[] = new String[22];
        int i = 0;
        String tempString = "";
        int n = tempString.length();
        int j = 21;
        int m = 104;
        boolean secondPart = false;
        int k = -1;
        if (tempString.isEmpty()) { java.util.Arrays.fill(tempArray, ""); } else
        while (true)
        {
            // Because ++k runs first, both substring bounds use the advanced index; starting from
            // k = -1 and j = 21 this takes characters 0 to 20.
            String tempString2 = tempString.substring(++k, k + j);
            char[] tempArray2 = tempString2.toCharArray();
            for (int p = 0; tempArray2.length > p; ++p)
            {
                switch (p % 7)
                {
                case 0: tempArray2[p] ^= m ^ 38;
                break;
                case 1: tempArray2[p] ^= m ^ 72;
                break;
                case 2: tempArray2[p] ^= m ^ 5;
                break;
                case 3: tempArray2[p] ^= m ^ 82;
                break;
                case 4: tempArray2[p] ^= m ^ 105;
                break;
                case 5: tempArray2[p] ^= m ^ 76;
                break;
                default: tempArray2[p] ^= m ^ 63;
                }
            }
            tempArray[i++] = (new String(tempArray2)).intern();
            // After k += j, k points at the character just past the segment, and that character's
            // code gives the next segment's length. Once k reaches n, the first pass switches
            // sources and the second pass stops.
            if ((k += j) < n)
            {
                j = tempString.charAt(k);
                continue;
            }
            if (secondPart) break;
            // Switch to the second encoded block, which uses another key.
            tempString = "";
            n = tempString.length();
            j = 15;
            m = 46;
            k = -1;
            secondPart = true;
        }
        labelTexts = tempArray;
    }

}
