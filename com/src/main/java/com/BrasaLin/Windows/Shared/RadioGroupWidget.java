/*
 * Lays out one radio button per text in the given direction and puts them in a ButtonGroup, so
 * selecting one clears the others. It tells its listeners whenever a button fires its action. The
 * selection is read and set by position in radioButtons, which follows the order of the texts.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class RadioGroupWidget extends LinearLayoutWidget implements ActionListener
{
	protected GenericObjectListener listeners = new GenericObjectListener();
	protected ArrayList<JRadioButton> radioButtons;
	protected ButtonGroup buttonGroup;
	
	public GenericObjectListener getListeners()
    {
    	return this.listeners;
    }
	
	public RadioGroupWidget(Direction direction, String caption, String... texts)
	{
		super(direction, 0, caption);
		
		this.radioButtons = new ArrayList<JRadioButton>();
		this.buttonGroup = new ButtonGroup();
		
		try
		{
			for (String nextText : texts)
			{
				JRadioButton nextRadioButton = new JRadioButton(nextText);
				this.addComponent(nextRadioButton, 0);
				nextRadioButton.addActionListener(this);
				this.buttonGroup.add(nextRadioButton);
				this.radioButtons.add(nextRadioButton);
			}
			
			//Select first button
			this.radioButtons.get(0).setSelected(true);
		}
		catch (Exception ex)
		{
		    // With no texts, get(0) throws and ends up here, so the group has no buttons and
		    // nothing is selected.
		    ExceptionMonitor.add(ex);
		}
	}
	
	//Public functions
	public void selectIndex(int index)
	{
		try
		{
			// An out-of-range index is caught and reported, and the selection stays as it was.
			this.radioButtons.get(index).setSelected(true);
		}
		catch (Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
	
	public int getSelectedIndex()
	{
		try
		{
			for (int ii = 0; ii < this.radioButtons.size(); ii++)
				if (this.radioButtons.get(ii).isSelected())
					return ii;
		}
		catch (Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
		// Returned when nothing is selected, which looks the same as the first button being
		// selected.
		return 0;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// The qualifier is null, so a listener must call getSelectedIndex to learn which
			// button was chosen.
			this.listeners.broadcast(this, null);
		}
		catch (Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
}
