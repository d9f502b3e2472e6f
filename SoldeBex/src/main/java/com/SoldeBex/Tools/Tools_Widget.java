package com.SoldeBex.Tools;

import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;

import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

/** Helpers that read values from Swing fields and set state on Swing components. */
public class Tools_Widget
{
	/**
	 * The number in the field, or the default when the field holds none, kept within
	 * [minimum, maximum]. The field is left as it is (it may be read while the user types).
	 */
	public static double extractDouble(JTextComponent field, double defaultValue, double minimum, double maximum)
	{
		// The String form turns a failed parse, including a null text, into the default.
		return extractDouble(field.getText(), defaultValue, minimum, maximum);
	}

	/** The number in the text, or the default when it holds none, kept within [minimum, maximum]. */
	public static double extractDouble(String text, double defaultValue, double minimum, double maximum)
	{
		double value = defaultValue;
		try {
			value = Double.parseDouble(text.trim());
			// A NaN would pass through Math.max and Math.min unchanged, so it is replaced by the
			// default. Infinities are clamped to the bounds.
			if (Double.isNaN(value))
				value = defaultValue;
		}
		catch (Exception e) {
			value = defaultValue;
		}
		// The default is clamped too, so a default outside [minimum, maximum] is never returned.
		return Math.max(minimum, Math.min(maximum, value));
	}

	/** As extractDouble, for whole numbers (a fraction is rounded). */
	public static int extractInteger(JTextComponent field, int defaultValue, int minimum, int maximum)
	{
		return extractInteger(field.getText(), defaultValue, minimum, maximum);
	}

	public static int extractInteger(String text, int defaultValue, int minimum, int maximum)
	{
		int value = defaultValue;
		try {
			// The text is parsed as a double and rounded half up: "2.5" gives 3 and "-2.5" gives
			// -2.
			value = (int) Math.round(Double.parseDouble(text.trim()));
		}
		catch (Exception e) {
			value = defaultValue;
		}
		return Math.max(minimum, Math.min(maximum, value));
	}

	/** Enables or disables the component, and with recursive every component inside it. */
	public static void setEnabled(Component component, boolean enabled, boolean recursive)
	{
		if (component == null)
			return;
		// The container is switched before its children, and each child gets the same state
		// whatever state it had before.
		component.setEnabled(enabled);
		if (recursive && component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				setEnabled(child, enabled, true);
	}

	/** Sets the cursor (a Cursor type such as Cursor.E_RESIZE_CURSOR) of the application window. */
	public static void setCursor(int cursorType)
	{
		// Without an application frame nothing changes.
		JFrame frame = SharedApplicationData.singleton().appFrame();
		if (frame != null)
			frame.setCursor(Cursor.getPredefinedCursor(cursorType));
	}
}
