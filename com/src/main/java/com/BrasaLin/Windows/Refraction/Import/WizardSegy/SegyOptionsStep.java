/*
 * A wizard page that gathers import options. It holds three widgets built from the same flag
 * value, plus a grid with a checkbox, a rate field, a mode combo and a count field. validatePage
 * asks only whether sourceWidget is ready. applySettings reads every control into the shared
 * settings object. Its listener callbacks do nothing, so changing a control does not revalidate
 * the page.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.ContextHolder;
import com.BrasaLin.Windows.Shared.NumberField;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyOptionsStep extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener
{
	protected SegyImportSettings importData;
	
	protected ContextHolder sourceWidget;
	protected RadioChoiceWidget pathWidget;
	protected NumberField numberWidget;
	
	protected JCheckBox enableCheck;
	
	protected JTextField rateField;
	protected JComboBox<String> modeCombo;
	protected JTextField countField;
	
	public SegyOptionsStep(SegyImportSettings importData)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		// The same flag value is passed to all three widgets below.
		int pathFlags = 3;
		sourceWidget = new ContextHolder(pathFlags, ContextHolder.ContextAccessor.Statics);
		pathWidget = new RadioChoiceWidget(pathFlags, text(1));
		numberWidget = new NumberField(pathFlags);
		
		// These controls are created outside the try block, so a failure here leaves the
		// constructor, while failures in the layout code below are only reported.
		enableCheck = new JCheckBox(text(7));
		
		rateField = new JTextField(text(5));
		modeCombo = new JComboBox<String>();
		countField = new JTextField(text(11));
		
		try
		{
			this.importData = importData;
			
			addComponent(sourceWidget, 0);
			addComponent(pathWidget, 0);
			addComponent(numberWidget, 0);
			
			// Starts cleared, so useFlagG stays false unless the user ticks it.
			enableCheck.setSelected(false);
			
			GridLayoutWidget gridWidget = createGridLayoutWidget(0, text(14), 0);
			
			// Each grid row holds a label, a control and a trailing label; row 0 uses blank labels
			// around the checkbox.
			gridWidget.addSimple(0, new JLabel(" "), enableCheck, new JLabel(" "));
			gridWidget.addSimple(1, new JLabel(text(2)), rateField, new JLabel(" "));
			gridWidget.addSimple(2, new JLabel(text(4)), modeCombo, new JLabel(text(3)));
			gridWidget.addSimple(3, new JLabel(text(12)), countField, new JLabel(text(15), JLabel.LEFT));
			
			// The order of items matters: applySettings stores the selected index plus one, so the
			// first item gives firstTrace 1 and the sixth gives 6.
			modeCombo.addItem(text(8));
			modeCombo.addItem(text(9));
			modeCombo.addItem(text(10));
			modeCombo.addItem(text(6));
			modeCombo.addItem(text(0));
			modeCombo.addItem(text(13));
			
			addStretch(10);
			
			// The listener this adds is the empty handleGenericObjectListener, so a path choice
			// has no effect until applySettings reads it.
			pathWidget.getListeners().addListener(this);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void handleGenericObjectListener(Object sender, Object args) { }
	

	public void actionPerformed(ActionEvent arg0)
	{
		try
		{
			// Only forwards to the empty handler, so an action event changes nothing.
			handleGenericObjectListener(null, null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void onShow()
	{
	}
	
	@Override
	public GenericObjectListener getListener() { return null; }

	@Override
	public boolean validatePage()
	{
		try
		{
			// Only sourceWidget can block the page; the numeric fields are read through the
			// Tools_Widget helpers in applySettings instead of being checked here.
			return sourceWidget.isReady();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
	@Override
	public void applySettings()
	{
		try
		{
			importData.velocityPath = pathWidget.getSelectedValue();
			importData.headerPath = sourceWidget.getValue();
			importData.dataPath = numberWidget.getSelectedText();
			// The helper's double result is narrowed to float for sampleRate.
			importData.sampleRate = (float) Tools_Widget.extractDouble(rateField, 25, 10, 200);
			importData.useFlagG = enableCheck.isSelected();
			// getSelectedIndex is 0-based, so the stored value is 1-based.
			importData.firstTrace = 1 + modeCombo.getSelectedIndex();
			importData.lastTrace = Tools_Widget.extractInteger(countField, 0, 0, 100000);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void onNext()
	{
	}
	
	/**
	 * Holds the page's 16 UI texts, built once at class load. The constructor uses every index
	 * from 0 to 15, and text(i) indexes the array directly.
	 */
	private static final String[] TEXTS;
	static
	{
		// decodes the packed UI texts in two stages, each with its own key
		String[] decoded = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001e';
		int key = 125;
		int stage = -1;
		int pos = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{
			pos++;
			// Skips the length char, then cuts out the next chunk of chunkLength chars.
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 10;
						break;
					case 1:
						mask = 105;
						break;
					case 2:
						mask = 102;
						break;
					case 3:
						mask = 99;
						break;
					case 4:
						mask = 77;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 32;
						break;
				}
				// Each char is XORed with the stage key combined with a mask chosen by position
				// mod 7, for example index 8 uses the index 1 mask.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength)
			{
				// Reads the next chunk length from the char right after the current chunk.
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (stage == 0)
			{
				break;
			}
			// Switches to the second stage, with its own first length and key; after that stage
			// the loop breaks at the stage check.
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0015';
			key = 85;
			stage = 0;
			pos = -1;
		}
		TEXTS = decoded;
	}
	private static String text(int i)
	{
		return TEXTS[i];
	}
}
