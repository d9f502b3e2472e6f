/*
 * Shared AWT font constants, all sans-serif; ButtonFactory derives its bold 10-point icon letters
 * from DEFAULT.
 */
package com.BrasaLin.Tools;

import java.awt.Font;

/** The fonts of the plots and menus. */
public class Fonts
{
    public static final Font DEFAULT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    public static final Font label = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    /**
     * Same size as label, but bold.
     */
    public static final Font labelFont = new Font(Font.SANS_SERIF, Font.BOLD, 11);
    public static final Font menuFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
}
