package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;

import javax.swing.JTextField;

/**
 * A text field for a whole number within a range.
 */
@SuppressWarnings("serial")
public class TextFieldInt extends JTextField
{
    protected int minimum = Integer.MIN_VALUE;
    protected int maximum = Integer.MAX_VALUE;

    public TextFieldInt()
    {
        super();
    }

    public void setRange(int minimum, int maximum)
    {
        this.minimum = Math.min(minimum, maximum);
        this.maximum = Math.max(minimum, maximum);
    }

    /**
     * the number typed, brought into the range; the default value (brought into the range) when the
     * text is no number. The field then shows the value returned.
     */
    public int getInt(int defaultValue)
    {
        int value = Tools_Widget.extractInteger(this, defaultValue, minimum, maximum);
        try
        {
            String text = Integer.toString(value);
            if (!text.equals(getText())) setText(text);
        } catch (Exception e) { ExceptionMonitor.add(e); }
        return value;
    }
}
