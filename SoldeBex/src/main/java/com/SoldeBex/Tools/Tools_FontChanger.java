package com.SoldeBex.Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

/** Changes the font size (and family or weight) of a Swing component, and of the components inside it. */
public class Tools_FontChanger
{
	public static void changeSizeOfFont(Component component, int sizeChange)
	{
		changeSizeOfFont(component, sizeChange, null, false, false);
	}

	public static void changeSizeOfFont(Component component, int sizeChange, boolean bold)
	{
		changeSizeOfFont(component, sizeChange, null, false, bold);
	}

	public static void changeSizeOfFont(Component component, int sizeChange, String fontName, boolean recursive)
	{
		changeSizeOfFont(component, sizeChange, fontName, recursive, false);
	}

	/**
	 * Adds sizeChange points to the font of the component (never below 4 points), takes the family
	 * fontName when one is given, and makes it bold when asked; with recursive the same is done to
	 * every component inside it.
	 */
	public static void changeSizeOfFont(Component component, int sizeChange, String fontName, boolean recursive, boolean bold)
	{
		// A null component is ignored, so the recursion can pass any child without checking it.
		if (component == null)
			return;
		Font font = component.getFont();
		if (font != null) {
			// bold only adds the style; passing false keeps a font that is already bold as bold.
			int style = bold ? (font.getStyle() | Font.BOLD) : font.getStyle();
			// The floor keeps large negative changes readable: a 10-point font with -8 becomes 4,
			// not 2.
			int size = Math.max(4, font.getSize() + sizeChange);
			component.setFont((fontName == null) ? font.deriveFont(style, (float) size) : new Font(fontName, style, size));
		}
		// Each child gets the same change, so the children keep their size differences.
		if (recursive && component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				changeSizeOfFont(child, sizeChange, fontName, true, bold);
	}
}
