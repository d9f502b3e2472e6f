package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits a number between a minimum and a maximum with a slider and a text field, with an optional
 * check box in front. Its listener is told (with this widget as the source) when the user has set a
 * new value (the slider released, a number typed) or toggled the check box.
 * While the range is locked, a number typed outside it is brought into it; while unlocked, the
 * range widens to take the number.
 */
@SuppressWarnings("serial")
public class SliderWidget extends LinearLayoutWidget implements ChangeListener, ActionListener
{
    protected static final int STEPS = 1000;

    protected ParameterWidgetListenerList listeners = new ParameterWidgetListenerList();
    protected JCheckBox checkBox;
    protected JSlider slider = new JSlider(0, STEPS, 0);
    protected JTextField valueField = new JTextField(7);
    protected double value, minimum, maximum;
    protected int decimals;
    protected boolean rangeLocked = true;
    protected boolean updating = false;

    /**
     * @param listener  told of every change made by the user
     * @param checkText text of the check box in front, none when null
     * @param label     text shown before the slider
     * @param decimals  number of decimals the value keeps (0: whole numbers)
     */
    public SliderWidget(IParameterWidgetListener listener, String checkText, String label, int decimals,
                        double initial, double minimum, double maximum)
    {
        super(Direction.Horizontal, 3, null);
        try
        {
            listeners.add(listener);
            this.decimals = Math.max(decimals, 0);
            this.minimum = Math.min(minimum, maximum);
            this.maximum = Math.max(minimum, maximum);
            if (checkText != null)
            {
                checkBox = new JCheckBox(checkText);
                checkBox.addActionListener(this);
                addComponent(checkBox, 0);
            }
            if (label != null) addComponent(new JLabel(label), 0);
            addComponent(slider, 10);
            addComponent(valueField, 0);
            slider.addChangeListener(this);
            valueField.addActionListener(this);
            valueField.addFocusListener(new FocusAdapter() {
                @Override public void focusLost(FocusEvent e) { readField(); }
            });
            setValue(initial);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public double getDoubleValue() { return value; }

    public boolean isCheckSelected() { return checkBox != null && checkBox.isSelected(); }

    public void setRangeLocked(boolean locked) { rangeLocked = locked; }

    public double getMinimum() { return minimum; }

    public double getMaximum() { return maximum; }

    /** sets the value without telling the listener (within the range, or widening it when unlocked) */
    public void setValue(double newValue)
    {
        if (Double.isNaN(newValue)) return;
        newValue = round(newValue);
        if (rangeLocked)
            newValue = Math.max(minimum, Math.min(maximum, newValue));
        else
        {
            minimum = Math.min(minimum, newValue);
            maximum = Math.max(maximum, newValue);
        }
        value = newValue;
        showValue();
    }

    protected double round(double v)
    {
        double scale = Math.pow(10.0, decimals);
        return Math.round(v * scale) / scale;
    }

    protected String format(double v)
    {
        return decimals == 0 ? Long.toString(Math.round(v)) : String.format(java.util.Locale.ROOT, "%." + decimals + "f", v);
    }

    protected void showValue()
    {
        updating = true;
        try
        {
            valueField.setText(format(value));
            int position = maximum > minimum ? (int) Math.round(STEPS * (value - minimum) / (maximum - minimum)) : 0;
            slider.setValue(position);
        }
        finally { updating = false; }
    }

    protected void readField()
    {
        try
        {
            double typed = Double.parseDouble(valueField.getText().trim());
            double before = value;
            setValue(typed);
            if (value != before) listeners.send(this);
        }
        catch (NumberFormatException e)
        {
            showValue();
        }
    }

    @Override public void stateChanged(ChangeEvent e)
    {
        try
        {
            if (updating) return;
            value = round(minimum + (maximum - minimum) * slider.getValue() / STEPS);
            valueField.setText(format(value));
            if (!slider.getValueIsAdjusting()) listeners.send(this);
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == checkBox) listeners.send(this);
            else if (e.getSource() == valueField) readField();
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
}
