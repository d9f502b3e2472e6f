package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;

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
        long value;
        try
        {
            value = Math.round(Double.parseDouble(getText().trim()));
        }
        catch (NumberFormatException e)
        {
            value = defaultValue;
        }
        value = Math.max(minimum, Math.min(maximum, value));
        try
        {
            String text = Long.toString(value);
            if (!text.equals(getText())) setText(text);
        } catch (Exception e) { ExceptionMonitor.add(e); }
        return (int) value;
    }
}
