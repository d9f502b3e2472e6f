/*
 * Builds a vertical settings panel of colour switches and buttons, line width and scale fields,
 * smooth and dashed switches, and a two-option radio choice with a count field, then copies that
 * state into a Paintable_Ensemble through applySettings. Controls registered with this as listener
 * report to actionPerformed, which runs the colour choosers, keeps the count field enabled only
 * with the second option and broadcasts through changeListener. A ParameterBinder ties the
 * controls to keys from the static strings table, so loadSettings and saveSettings move their
 * states to and from stored parameters.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.PanelKind;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable_Ensemble;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnsembleSettingsWidget
	extends LinearLayoutWidget
	implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * Maps control states to parameter keys for loadSettings and saveSettings; it is filled at the
	 * end of the constructor.
	 */
	protected ParameterBinder settings = new ParameterBinder();
	/**
	 * Field initializers index the static strings table, which is complete before any instance
	 * exists.
	 */
	protected JCheckBox firstColorCheck = new JCheckBox(strings[11]);
	protected JButton firstColorButton;
	protected Color firstColor = Color.BLACK;
	protected JCheckBox secondColorCheck = new JCheckBox(strings[2]);
	protected JButton secondColorButton;
	protected Color secondColor = Color.RED;
	protected JCheckBox smoothCheck = new JCheckBox(strings[18]);
	protected JCheckBox autoScaleCheck = new JCheckBox(strings[15]);
	protected JTextField thicknessField = new JTextField("");
	protected JTextField scaleField = new JTextField("");
	/**
	 * Broadcast with this as sender and a null event after control actions and in build.
	 */
	protected GenericObjectListener changeListener = new GenericObjectListener();
	protected JCheckBox dashedCheck = new JCheckBox(strings[24]);
	protected JRadioButton radioOne = new JRadioButton(strings[3]);
	protected JRadioButton radioTwo = new JRadioButton(strings[22]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JTextField countField = new JTextField("");
	
	public GenericObjectListener getChangeListener()
	{
		return changeListener;
	}
	
	/**
	 * Writes both values as Double.toString text, so 1.5 becomes "1.5"; nothing is broadcast, so
	 * views pick them up on the next applySettings.
	 */
	public void setFieldValues(double thick, double scale ) 
	{
		try
		{
			thicknessField.setText(Double.toString( thick ));
			scaleField.setText(Double.toString( scale ));
		}
		catch (Exception ex)
		{ ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Instantiates a new settings panel.
	 * @param title when null, a stretch is added at the end of the panel
	 */
	public EnsembleSettingsWidget(String title)
	{
		// The panel heading comes from the table; the title argument only decides whether a
		// stretch is added after the controls.
		super(Direction.Vertical, 0, strings[14]);
		try
		{
			// create first row
			LinearLayoutWidget horiz = createLinearLayoutWidget(
					Direction.Horizontal, 0, null, 0);
			
			// add first line
			// ==============================================
			// add first color check
			horiz.addComponent(
					firstColorCheck, 0 );
			// Selecting programmatically fires no ActionEvent, so no broadcast occurs while the
			// panel is built.
			firstColorCheck.setSelected(true);
			firstColorCheck.addActionListener(this);
			// add 1st select color button
			firstColorButton = ButtonFactory.createButton(horiz, PanelKind.Color, strings[20],this);
			// add spacer between 1st and 2nd check boxes
			horiz.addStretch(10);
			// add 2nd color check
			horiz.addComponent(
					secondColorCheck, 0);
			secondColorCheck.setSelected(false);
			secondColorCheck.addActionListener(this);
			// add 2nd select color button
			secondColorButton = ButtonFactory.createButton(horiz, PanelKind.Color, strings[9],this);
			
			// add second line:
			// ===============================================
			horiz = createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
			// add line width
			horiz.addComponent(new JLabel(strings[10]), 0);
			horiz.addComponent(thicknessField, 10);
			// add scale
			horiz.addComponent(new JLabel(strings[0]), 0);
			horiz.addComponent(scaleField, 10);
			// add autoscale check box
			horiz.addComponent(autoScaleCheck, 0);
			// Text fields fire actionPerformed only when Enter is pressed, so typed values reach
			// listeners then or with a later action.
			scaleField.addActionListener(this);
			thicknessField.addActionListener(this);
			autoScaleCheck.addActionListener(this);
			autoScaleCheck.setSelected(true);
			
			// add smooth check box to main panel
			addComponent(smoothCheck, 0);
			smoothCheck.addActionListener(this);
			smoothCheck.setSelected(true);
			
			//add dashed check box
			addComponent(dashedCheck, 0);
			dashedCheck.addActionListener(this);
			dashedCheck.setSelected(false);
			
			// add group radio buttons
			LinearLayoutWidget vert = createVertical(0, strings[4],0);
			// add group buttons
			vert.addComponent(radioOne, 0);
			vert.addComponent(radioTwo, 0);
			radioOne.addActionListener(this);
			radioGroup.add(radioOne);
			radioTwo.addActionListener(this);
			radioGroup.add(radioTwo);
			radioOne.setSelected(true);
			
			// add count field
			vert.addHorzPair(new JLabel(strings[19]), 0, countField, 10);
			countField.addActionListener(this);
			// Runs after radioOne is selected, so the count field starts disabled; actionPerformed
			// keeps it in step later.
			countField.setEnabled(radioTwo.isSelected());
			
			// add filler
			if (title == null)
				addStretch(10);				
			
			// finalize font size changing
			Tools_FontChanger.changeSizeOfFont(this, - 2, null, true);

			// Keys and defaults come from the table; the check box defaults mirror the initial
			// selections made above.
			settings.addCheckBox(strings[17], smoothCheck, true);
			settings.addCheckBox(strings[1], secondColorCheck, false);
			settings.addCheckBox(strings[6], firstColorCheck, true);
			settings.addCheckBox(strings[7], autoScaleCheck, true);
			settings.addCheckBox(strings[25], dashedCheck, false);
			
			// The count field has an empty default, while thickness and scale take theirs from the
			// table.
			settings.addTextField(strings[21], countField, "");
			settings.addTextField(strings[23], thicknessField, strings[5]);
			settings.addTextField(strings[26], scaleField, strings[8]);

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}
	

	/**
	 * Texts for labels, dialog titles and parameter keys, indexed by fixed positions throughout
	 * the class.
	 */
	private static final String[] strings;
	// decode the string table
	static
	{
		String[] values = new String[27];
		int index = 0;
		String data = "";
		int dataLength = "".length();
		char chunkSize = 10;
		int dataIndex = -1;
		int mode = -1;
		char[] chars = null;
		int tempInt = 0;
		int charsLength = 0;
		int obfuscateKey = 95;
		// Each pass reads chunks in order: the first has the initial chunkSize, each later one is
		// preceded by a char giving its length, and each decoded chunk fills the next entry.
		if (data.isEmpty()) { java.util.Arrays.fill(values, ""); } else
		decode:
		while (true)
		{
			dataIndex++;
			chars = data.substring(dataIndex, dataIndex + chunkSize).toCharArray();
			charsLength = chars.length;
			tempInt = 0;
			while (tempInt < charsLength)
			{
				char tempTempChars = chars[tempInt];
				char xor;
				// Each char is XORed with a value that cycles every seven positions, itself XORed
				// with the pass key.
				switch ((tempInt % 7))
				{
				case 0:
					{
						xor = 37;
						break;
					}
				case 1:
					{
						xor = 31;
						break;
					}
				case 2:
					{
						xor = 46;
						break;
					}
				case 3:
					{
						xor = 8;
						break;
					}
				case 4:
					{
						xor = 29;
						break;
					}
				case 5:
					{
						xor = 31;
						break;
					}
				default:
					{
						xor = 96;
					}
				}
				char obfuscateKeyLocal = (char) obfuscateKey;
				xor = (char)(obfuscateKeyLocal ^ xor);
				chars[tempInt] = (char) (tempTempChars ^ xor);
				tempInt++;
			}
			// Interning makes equal entries share one String instance.
			String tempString = new String(chars).intern();
			// Mode -1 handles the first pass; when its text runs out, the state is reset for a
			// second pass with chunk size 7 and key 45, and mode 0 leaves the loop at the end of
			// that pass.
			switch (mode)
			{
			default:
				values[index++] = tempString;
				dataIndex += chunkSize;
				if (dataIndex < dataLength)
				{
					chunkSize = data.charAt(dataIndex);
					continue;
				}
				data = "";
				dataLength = "".length();
				chunkSize = 7;
				dataIndex = -1;
				obfuscateKey = 45;
				mode = 0;
				break;
			case 0:
				values[index++] = tempString;
				dataIndex += chunkSize;
				if (dataIndex < dataLength)
				{
					chunkSize = data.charAt(dataIndex);
					continue;
				}
				break decode;
			}
		}
		strings = values;
	}

	
	/**
	 * Required by GenericObjectListener.Listener; events received here are ignored.
	 */
	public void handleGenericObjectListener(Object sender, Object evt)
	{
	}
	
	public void setSmooth(boolean smooth)
	{
		try
		{
			smoothCheck.setSelected(smooth);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void loadSettings(ParameterTree sets)	
	{
		try
		{
			// Reads the subtree under a key from the table and hands it to the binder's
			// setParameters.
			settings.setParameters(
					sets.ParameterTree_get(strings[12]));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void saveSettings()
	{
		try
		{
			// Failures from the binder are recorded in ExceptionMonitor rather than thrown, as in
			// the other guarded methods here.
			settings.saveAll();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Shows or hides the colour tools and the display mode choice (wiggle or colour). */
	public void setToolsVisible(boolean colorTools, boolean modeChoice)
	{
		try
		{
			firstColorCheck.setVisible(colorTools);
			firstColorButton.setVisible(colorTools);
			secondColorCheck.setVisible(colorTools);
			secondColorButton.setVisible(colorTools);
			radioOne.setVisible(modeChoice);
			radioTwo.setVisible(modeChoice);
			// The count label added beside this field stays visible.
			countField.setVisible(modeChoice);
			// Visibility changes alter the layout, so revalidate lets the container lay out the
			// remaining controls again.
			revalidate();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void setOptions(boolean colorTools, boolean modeChoice)
	{
		setToolsVisible(colorTools, modeChoice);
	}
	
	/** Compact: without the smooth and dashed switches. */
	public void setCompact(boolean compact)
	{
		try
		{
			// The two switches keep their values while hidden and are still copied by
			// applySettings.
			smoothCheck.setVisible(!compact);
			dashedCheck.setVisible(!compact);
			revalidate();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/** Lays the widget out again and tells the views to apply the settings. */
	public void build()
	{
		try
		{
			revalidate();
			repaint();
			// Sends the same broadcast a control action sends, without any user action.
			changeListener.broadcast(this, null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void refreshHeaderList()
	{
		build();
	}
	
	public void selectRadioOption()
	{
		try
		{
			// Selecting radioTwo deselects radioOne through the group; setSelected fires no
			// ActionEvent, so the count field is enabled here by hand and nothing is broadcast.
			radioTwo.setSelected(true);
			countField.setEnabled(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void setCheckStates(boolean second, boolean first)
	{
		// No guard or broadcast; the colours stored in the fields are unchanged.
		secondColorCheck.setSelected(second);
		firstColorCheck.setSelected(first);
	}
	
	public void setAutoScale(boolean autoScale)
	{
		try
		{
			autoScaleCheck.setSelected(autoScale);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void applySettings(
			Paintable_Ensemble ws)
	{
		try
		{
			// update waveform characteristics
			ws.autoScale = 
					autoScaleCheck.isSelected();
			// Scale and thickness use the same parser call; thickness differs only in passing 0.5
			// instead of 1.0.
			ws.scale = 
					(float)Tools_Widget.extractDouble(
					scaleField, 1.2, 1.0, 20.0 );
			ws.thickness =
					(float)Tools_Widget.extractDouble(
					thicknessField, 1.2, 0.5, 20.0 );
			ws.smooth =
					smoothCheck.isSelected();
			ws.showFirstColor =
					firstColorCheck.isSelected();
			// Colours are copied from the fields even when their check boxes are cleared.
			ws.firstColor =
					firstColor;
			ws.showSecondColor =
					secondColorCheck.isSelected();
			ws.secondColor =
					secondColor;
			ws.dashed =
					dashedCheck.isSelected();
			// True while radioOne is selected; the group allows only one of the two to be selected
			// at a time.
			ws.firstOption =
					radioOne.isSelected();
			// Count is read even when the field is disabled.
			ws.count =
					Tools_Widget.extractInteger(
					countField, 5, 2, 20 );
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Sets the first and second colors.
	 * @param first
	 * @param second
	 */
	public void setColors(Color first, Color second)
	{
		try
		{
			// Only stores the colours; views see them on the next applySettings, and no broadcast
			// is sent.
			secondColor = second;
			firstColor = first;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	
	// ============================
	//	HANDLE ACTION EVENTS
	// ============================
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		Color myColor;
		try
		{
			if (evt.getSource() == this.secondColorButton)
			{
				myColor = JColorChooser.showDialog(this,
					strings[16],
					this.secondColor);
				// Cancelling the chooser returns before the broadcast, so a cancelled pick
				// notifies no listener.
				if (myColor == null)
					return;
				this.secondColor = myColor;
			}
			if (evt.getSource() == this.firstColorButton)
			{
				myColor = JColorChooser.showDialog(this,
					strings[13],
					this.firstColor);
				if (myColor == null)
					return;
				this.firstColor = myColor;
			}
			// count field is only enabled for the second option
			this.countField.setEnabled( this.radioTwo.isSelected() );
			
			// notify listeners of activity
			changeListener.broadcast( this, null );
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}




}
