/*
 * A vertical panel that lets the user turn a colour-map range on or off, type its minimum and
 * maximum, or reset it, and that relays each change to one registered listener. It embeds a
 * ColorMapEditor, which owns the Canvas holding the range, and registers itself both as that
 * editor's listener and as the action listener for its checkbox, text fields and reset button.
 * User edits are checked and written into the Canvas in actionPerformed, the bar is repainted, and
 * notifyListener forwards the change. The editor's callbacks come back through onRendered, which
 * refreshes the text fields, and onChanged, which passes the change outward.
 */
package com.BrasaLin.Windows.Java2D.ColorWidgets;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Java2D.Canvas;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A component that contains a ColorMapEditor and numeric edit fields for the
 * user to modify the color mapping levels, and a reset button.
 */
public class DoubleRangeWidget extends LinearLayoutWidget implements ColorMapEditor.ColorMapListener, ActionListener
{
	// ==========================================================================
	// CLASS
	// The label strings are stored encoded and decoded when the class loads.
	private static final String[] labels;
	/**
	 * Builds the labels array, four slots indexed by the constructor and the checkbox field. When
	 * the source block has no characters, the loop is skipped. Otherwise it walks each block in
	 * chunks, XOR-ing every character and reading the next chunk length from the character that
	 * follows each chunk. Once the first block is used up, it moves to a second block with seed 19
	 * and chunk length 10, and stops when that block passes upperBound.
	 */
	static
	{
	String[] strings = new String[4];
	int numStrings = 0;
	String source = "";
	int upperBound = "".length();
	int chunkLength = 12;
	String[] stringArray = new String[1];
	int pointer = -1;
	setStrings(stringArray);
	if (source.isEmpty()) { java.util.Arrays.fill(strings, ""); labels = strings; } else
	outer:
	while (true)
		{
		int seed = 83;
		pointer++;
		String string = source.substring(pointer, pointer + chunkLength);
		int currStringIndex = -1;
		while (true)
			{
			char[] charArray = string.toCharArray();
			int n = charArray.length;
			for (int kIndex = 0; kIndex < n; kIndex++)
				{
				int mask;
				switch (kIndex % 7)
					{
					case 0:
						mask = 58;
						break;
					case 1:
						mask = 51;
						break;
					case 2:
						mask = 122;
						break;
					case 3:
						mask = 57;
						break;
					case 4:
						mask = 20;
						break;
					case 5:
						mask = 34;
						break;
					default:
						mask = 39;
						break;
					}
				// The mask depends on the character's index modulo 7, so index 9 uses case 2. Each
				// character is XOR-ed with both the seed and that mask.
				charArray[kIndex] ^= seed ^ mask;
				}
			string = new String(charArray).intern();
			strings[numStrings++] = string;
			if (currStringIndex == 0)
				{
				if ((pointer += chunkLength) >= upperBound)
					{
					labels = strings;
					break outer;
					}
				chunkLength = source.charAt(pointer);
				}
			else
				{
				if ((pointer += chunkLength) < upperBound)
					{
					chunkLength = source.charAt(pointer);
					continue outer;
					}
				// switch to the second encoded block
				source = "";
				upperBound = "".length();
				chunkLength = 10;
				pointer = -1;
				}
			seed = 19;
			pointer++;
			string = source.substring(pointer, pointer + chunkLength);
			currStringIndex = 0;
			}
		}
	}
	/**
	 * The listener is held weakly, so this widget does not keep it reachable. Both fields start
	 * disabled to match the unchecked box. Any exception goes to ExceptionMonitor, which can leave
	 * later fields such as bar or resetButton null.
	 */
	public DoubleRangeWidget(Listener listener)
	{
		super(Direction.Vertical, 0, null);
		try
		{
			if (listener != null)
				this.listener = new WeakReference<Listener>(listener);
			titleLabel = createLabel("", 0, 0);
			titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			titleLabel.setForeground(java.awt.Color.blue);
			addComponent(enableCheckBox, 0);
			GridLayoutWidget gw = createGridLayoutWidget(0, 0);
        	String[] list = labels;
			// Label slots 1 and 3 name the minimum and maximum rows, slot 2 names the reset button
			// and slot 0 names the checkbox.
			gw.addSimple(0, new JLabel(list[1]), minField);
			gw.addSimple(1, new JLabel(list[3]), maxField);
			enableCheckBox.setSelected(false);
			minField.setEnabled(false);
			maxField.setEnabled(false);
			minField.addActionListener(this);

			maxField.addActionListener(this);
			enableCheckBox.addActionListener(this);
			bar = new ColorMapEditor(this);
			addComponent(bar, 10);

        	resetButton = createButton(list[2], this, 0);
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	// ===============================================================
	// PUBLIC METHODS
	@Override
	public void onRendered(Object note)
	{
		try
		{
			// Each field shows one bound, and the span max minus min is passed with it. For min 0
			// and max 5, both calls get 5.
			double min = getRange().getMinimum();
			double max = getRange().getMaximum();
			minField.setText(Tools_Strings.doubleToString(min, max - min));
			maxField.setText(Tools_Strings.doubleToString(max, max - min));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
    @Override
    public void onChanged(Object note)
    {
        try
        {
            // Callbacks from the colour-map editor are passed on to this widget's own listener,
            // with this widget as the note.
            notifyListener();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
	public void redraw()
	{
		bar.repaint();
	}
	public void setTitle(String title)
	{
		try
		{
			if (title == null)
			{
				titleLabel.setText("");
				return;
			}
			titleLabel.setText(title);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * The weak reference may already be cleared, so both the reference and its target are checked
	 * before the call.
	 */
	protected void notifyListener()
	{
		try
		{
			if (listener != null)
			{
				Listener l = listener.get();
				if (l != null)
				l.onChanged(this);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	// ==========================================================================
	public interface Listener
		{
		/**
		 * This method should be called by the component to notify the parent
		 * class that its internal data set has changed.
		 */
		public void onChanged(Object note);
		}
	// ===============================================================
	public Canvas getRange()
	{
		return bar.getColorMap();
	}
	// ==========================================================================
	// INSTANCE
	/**
	 * The label above the color map editor. This is typically used as an
	 * instruction for the component.
	 */
	protected JLabel titleLabel;
	/**
	 * The color bar component
	 */
	protected ColorMapEditor bar;
	/** Allows reseting the low and high ends of the bar */
	protected JButton resetButton;
	/** Should the range displayed on the bar be drawn. */
	protected JCheckBox enableCheckBox = new JCheckBox(labels[0]);
	/**
	 * The max value.
	 */
	protected JTextField maxField = new JTextField(" ");
	/**
	 * The min value.
	 */
	protected JTextField minField = new JTextField(" ");
	/**
	 * Stays null when the constructor was given no listener.
	 */
	protected WeakReference<Listener> listener;
	// ==========================================================================
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Turning the range off repaints and notifies at once. Turning it on only enables the
			// fields, and the new values are applied when a field fires.
			if (e.getSource() == enableCheckBox)
			{
				boolean state = enableCheckBox.isSelected();
				minField.setEnabled(state);
				maxField.setEnabled(state);
				bar.getColorMap().setRangeEnabled(state);
				if (!state)
				{
					bar.repaint();
					notifyListener();
				}
			}
			else if (e.getSource() == minField)
			{
				// The minimum is limited to plus or minus 1e20, and the maximum's lower limit is
				// min plus 0.01, so min 5 forces max to be at least 5.01. The current Canvas
				// bounds are passed as each call's second argument.
				double min = Tools_Widget.extractDouble(minField, getRange().
					getMinimum(),
					-1.0E20, 1.0E20);
				double max = Tools_Widget.extractDouble(maxField, getRange().
					getMaximum(), min +
					0.01, 1.0E20);
				// The range is re-enabled after setRange, so a successful edit always leaves it
				// enabled.
				getRange().setRangeEnabled(false);
				getRange().setRange(min, max);
				getRange().setRangeEnabled(true);
				bar.repaint();
				notifyListener();
			}
			else if (e.getSource() == minField || e.getSource() == maxField)
			{
				// This branch reads the maximum first and caps the minimum at max minus 0.01, so
				// max 10 allows min up to 9.99.
				double max = Tools_Widget.extractDouble(maxField, getRange().
					getMaximum(),
					-1.0E20, 1.0E20);
				double min = Tools_Widget.extractDouble(minField, getRange().
					getMinimum(),
					-1.0E20, max - 0.01);
				getRange().setRangeEnabled(false);
				getRange().setRange(min, max);
				getRange().setRangeEnabled(true);
				bar.repaint();
				notifyListener();
			}
			else if (e.getSource() == resetButton)
			{
				// The Canvas resets its own range, and the text fields are not rewritten here.
				getRange().resetRange();
				bar.repaint();
				notifyListener();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

    // ===============================================================
    // PRIVATE CLASS DATA
    private static String[] strings;
    /**
     * The static initializer calls this with a one-element array before labels is assigned.
     */
    public static void setStrings(String[] strings) { DoubleRangeWidget.strings = strings; }
    public static String[] getStrings() { return strings; }
}
