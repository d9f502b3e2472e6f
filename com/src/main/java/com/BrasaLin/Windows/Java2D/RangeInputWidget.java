package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RangeInputWidget extends GridLayoutWidget implements ActionListener
	{
	protected GenericObjectListener changeListener = new GenericObjectListener() ;
	protected JCheckBox enableBox ;
	protected JTextField minField = new JTextField("") ;
	protected JTextField maxField = new JTextField(_Labels[3]) ;
	protected ParameterBinder binder = new ParameterBinder() ;
	protected boolean updating = false ;
	
	public GenericObjectListener getChangeListener() { return changeListener ; }
	
	
	
	
	/***************************************************************************************************************
		Constructor
	***************************************************************************************************************/
	public RangeInputWidget(String name, String enableBoxLabel)
		{
		super(0, name) ;
		try
			{
			enableBox = new JCheckBox(enableBoxLabel) ;
			enableBox.setSelected(false) ;
			enableBox.addActionListener(this) ;
			
			minField.addActionListener(this) ;
			maxField.addActionListener(this) ;
			
			int row = 0 ;
			addComponent(enableBox, row++, 0, 1.0, 2.0, 1, 2) ;
			addComponent(new JLabel(_Labels[7]), row, 0, 1.0, 0.0) ;
			addComponent(minField, row++, 1, 1.0, 10.0) ;
			addComponent(new JLabel(_Labels[1]), row, 0, 1.0, 0.0) ;
			addComponent(maxField, row++, 1, 1.0, 10.0) ;
			
			binder.addCheckBox(_Labels[0], enableBox, false) ;
			binder.addTextField(_Labels[2], minField, _Labels[6]) ;
			binder.addTextField(_Labels[5], maxField, _Labels[4]) ;
			} // end try
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception) ;
			}
		} // end constructor
	
	
	/***************************************************************************************************************
		Load parameters from the specified node
	***************************************************************************************************************/
	public void loadParameters(ParameterTree parameters, String nodeName)
		{
		try
			{
			ParameterTree parms = parameters.ParameterTree_get(nodeName) ;
			binder.setParameters(parms) ;
			}
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception) ;
			}
		} // end loadParameters method
	
	
	/***************************************************************************************************************
		Reset to loaded state
	***************************************************************************************************************/
	public void reset()
		{
		try
			{
			binder.loadAll() ;
			} // end try
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception) ;
			}
		} // end reset method
	
	
	/***************************************************************************************************************
		Set the range fields with the given values
	***************************************************************************************************************/
	public void setRange(double min, double max)
		{
		try
			{
			updating = true ;
			minField.setText(Tools_Strings.doubleToString(min, Math.abs(max - min), true)) ;
			maxField.setText(Tools_Strings.doubleToString(max, Math.abs(max - min), true)) ;
			enableBox.setSelected(true) ;
			updating = false ;
			} // end try
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception) ;
			}
		
		updating = false ;
		} // end setRange method
	
	
	/***************************************************************************************************************
		Update the range fields with the given values - do not check the enable box, just display
	***************************************************************************************************************/
	public void setRangeDisplay(double min, double max)
		{
		try
			{
			minField.setText(Tools_Strings.doubleToString(min, Math.abs(max - min), true)) ;
			maxField.setText(Tools_Strings.doubleToString(max, Math.abs(max - min), true)) ;
			} // end try
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception) ;
			}
		} // end setRangeDisplay method
	

	/***************************************************************************************************************
		Get min field value
	***************************************************************************************************************/
	public double getMin() { return Tools_Widget.extractDouble(minField, 0., -1.e20, 1.e20) ; }
	
	
	/***************************************************************************************************************
		Get max field value
	***************************************************************************************************************/
	public double getMax() { return Tools_Widget.extractDouble(maxField, 0., -1.e20, 1.e20) ; }
	
	
	/***************************************************************************************************************
		Check if enabled
	***************************************************************************************************************/
	public boolean isChecked() { return enableBox.isSelected() ; }
	
	
	/***************************************************************************************************************
		Handle action events
	***************************************************************************************************************/
	@Override
	public void actionPerformed(ActionEvent event)
		{
		try
			{
			if (updating == true) return ;
			changeListener.broadcast(this, null) ;
			} // end try
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception) ;
			}
		} // end actionPerformed method
	
	private static final String[] _Labels ;
	static 
		{
		String[] strings = new String[8] ;
		int count = 0 ;
		String source = "" ;
		int sourceLength = "".length() ;
		char chunkLength = '\u0006' ;
		int position = -1 ;
		int key = 54 ;
		boolean secondSource = false ;
		if (source.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while (true)
			{
			// Each entry is a length character followed by that many encoded characters
			position = position + 1 ;
			char[] chars = source.substring(position, position + chunkLength).toCharArray() ;
			for (int n = 0; n < chars.length; n = n + 1)
				{
				int mask ;
				switch (n % 7)
					{
					case 0: mask = 71 ; break ;
					case 1: mask = 100 ; break ;
					case 2: mask = 15 ; break ;
					case 3: mask = 77 ; break ;
					case 4: mask = 100 ; break ;
					case 5: mask = 18 ; break ;
					default: mask = 101 ; break ;
					}
				chars[n] = (char) (chars[n] ^ (key ^ mask)) ;
				}
			strings[count++] = new String(chars).intern() ;
			position = position + chunkLength ;
			if (position < sourceLength)
				{
				chunkLength = source.charAt(position) ;
				continue ;
				}
			if (secondSource) break ;
			
			// Continue with the second encoded source
			source = "" ;
			sourceLength = "".length() ;
			chunkLength = '\u0004' ;
			position = -1 ;
			key = 26 ;
			secondSource = true ;
			}
		_Labels = strings ;
		} // end String constant array
	} // end RangeInputWidget class
