/*
 * Checks the slider widget and the integer text field. A slider widget joins a text field, a
 * slider bar and a check box. Its listener hears about a value entered in the field, a finished
 * slider move and a check box click, but not about moves while the bar is dragged. Entered values
 * are rounded to the widget's decimals; they are clamped when the range is locked and widen the
 * range when it is not. The integer field clamps to its range and falls back to the default for
 * text that is no number.
 */
package com.SoldeBex.Windows.Parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ParameterWidgetsTest
{
    static class Recorder implements IParameterWidgetListener
    {
        List<Object> sources = new ArrayList<>();
        @Override public void handleParameterWidgetChanged(Object source) { sources.add(source); }
    }

    /**
     * Returns the first direct child of the given type; it does not look inside nested panels.
     */
    static <T> T find(Class<T> type, SliderWidget w)
    {
        for (Component c : w.getComponents()) if (type.isInstance(c)) return type.cast(c);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    void sliderTellsItsListenerOfTypedValuesSliderMovesAndTheCheckBox()
    {
        Recorder r = new Recorder();
        // The fourth argument sets the decimals shown: 0 here, so the start value 3000.0 shows as
        // 3000.
        SliderWidget slider = new SliderWidget(r, "apply", "Velocity", 0, 3000.0, 1000.0, 22000.0);
        JTextField field = find(JTextField.class, slider);
        JSlider bar = find(JSlider.class, slider);
        assertEquals(3000.0, slider.getDoubleValue());
        assertEquals("3000", field.getText());

        field.setText("4500.4");
        field.postActionEvent();
        assertEquals(4500.0, slider.getDoubleValue(), "whole numbers with 0 decimals");
        assertEquals(1, r.sources.size());
        assertSame(slider, r.sources.get(0));

        bar.setValueIsAdjusting(true);
        bar.setValue(bar.getMaximum());
        assertEquals(22000.0, slider.getDoubleValue());
        assertEquals(1, r.sources.size(), "not told while the slider is dragged");
        bar.setValueIsAdjusting(false);
        assertEquals(2, r.sources.size(), "told when it is released");

        assertFalse(slider.isCheckSelected());
        find(JCheckBox.class, slider).doClick();
        assertTrue(slider.isCheckSelected());
        assertEquals(3, r.sources.size());
    }

    @Test
    void lockedRangeClampsATypedValueWhileAnUnlockedOneWidens()
    {
        Recorder r = new Recorder();
        SliderWidget slider = new SliderWidget(r, null, "Shift", 1, 0.0, -100.0, 100.0);
        JTextField field = find(JTextField.class, slider);
        slider.setRangeLocked(true);
        field.setText("250");
        field.postActionEvent();
        assertEquals(100.0, slider.getDoubleValue());

        slider.setRangeLocked(false);
        field.setText("250.25");
        field.postActionEvent();
        // One decimal rounds 250.25 to 250.3, which becomes the new maximum, leaving the bar at
        // its end.
        assertEquals(250.3, slider.getDoubleValue(), 1e-9);
        assertEquals(250.3, slider.getMaximum(), 1e-9);
        assertEquals(find(JSlider.class, slider).getMaximum(), find(JSlider.class, slider).getValue());

        field.setText("abc");
        field.postActionEvent();
        assertEquals("250.3", field.getText(), "no number: the field shows the value again");
        // Only the two entered numbers were reported; the text that is no number was not.
        assertEquals(2, r.sources.size());
    }

    @Test
    void intFieldKeepsTheNumberInItsRangeAndFallsBackToTheDefault()
    {
        TextFieldInt f = new TextFieldInt();
        f.setRange(10, 400);
        f.setText("1000");
        assertEquals(400, f.getInt(100));
        // The field text itself is rewritten to the clamped value.
        assertEquals("400", f.getText());
        f.setText("x");
        assertEquals(100, f.getInt(100));
        f.setText(" 25 ");
        assertEquals(25, f.getInt(100));
    }
}
