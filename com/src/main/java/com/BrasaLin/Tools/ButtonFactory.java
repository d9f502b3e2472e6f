package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Makes the tool buttons and the small icons of the program. The icons are drawn here: a tool icon is a rounded
 * square of its kind's colour with the kind's initial, a status icon a coloured dot.
 */
public class ButtonFactory
{
    public static final int ICON_SIZE = 16;

    /**
     * Shared by createIcon and dotIcon. Dot icons are kept under a "dot:" prefix.
     */
    protected static final HashMap<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

    /**
     * Creates an icon button of the given kind, adds it to the container and returns it.
     * @param container where the button goes (a layout widget gets it without stretch)
     * @param kind the kind of button, which gives its icon
     * @param toolTip the tool tip text
     * @param listener told when the button is pressed
     */
    public static JButton createButton(Container container, PanelKind kind, String toolTip, ActionListener listener)
    {
        // The icon is made outside the try, so a failure there reaches the caller. Later failures
        // are logged and the button is still returned.
        JButton button = new JButton(createIcon(kind.Bitmap));
        try
        {
            if (toolTip != null && !toolTip.isEmpty()) button.setToolTipText(toolTip);
            if (listener != null) button.addActionListener(listener);
            if (container instanceof LinearLayoutWidget)
                ((LinearLayoutWidget)container).addComponent(button, 0);
            else if (container != null)
                container.add(button);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return button;
    }

    /** The icon of the given name (a {@link PanelKind#Bitmap}), drawn once and kept. */
    public static synchronized ImageIcon createIcon(String bitmap)
    {
        // Null shares the cache entry of the empty name; both give a square with no letter.
        String key = bitmap == null ? "" : bitmap;
        ImageIcon icon = icons.get(key);
        if (icon == null)
        {
            icon = drawIcon(key);
            icons.put(key, icon);
        }
        return icon;
    }

    /** A green dot: the state of a step that is waiting or done. */
    public static ImageIcon getStatusIcon()
    {
        // Each dot is drawn once and cached under its key, so only the colour of the first call is
        // used.
        return dotIcon("status", new Color(40, 160, 60));
    }

    /** A blue dot: a step in progress. */
    public static ImageIcon getProgressIcon()
    {
        return dotIcon("progress", new Color(40, 90, 200));
    }

    /** A red dot: a step that failed. */
    public static ImageIcon getErrorIcon()
    {
        return dotIcon("error", new Color(200, 40, 40));
    }

    /**
     * Loads an icon from a class-path resource or a file.
     * @return the icon, or null if there is none at that path
     */
    public static ImageIcon loadIcon(String path)
    {
        try
        {
            if (path == null || path.isEmpty()) return null;
            // The class path is tried before the file system.
            URL url = IconTools.getIconUrl(path);
            if (url != null) return new ImageIcon(url);
            if (new File(path).isFile()) return new ImageIcon(path);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    protected static synchronized ImageIcon dotIcon(String key, Color color)
    {
        ImageIcon icon = icons.get("dot:" + key);
        if (icon != null) return icon;
        BufferedImage image = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        // Inset 3 px: a 10 px dot in the 16 px icon.
        g.fillOval(3, 3, ICON_SIZE - 6, ICON_SIZE - 6);
        g.setColor(color.darker());
        g.drawOval(3, 3, ICON_SIZE - 6, ICON_SIZE - 6);
        g.dispose();
        icon = new ImageIcon(image);
        icons.put("dot:" + key, icon);
        return icon;
    }

    protected static ImageIcon drawIcon(String name)
    {
        BufferedImage image = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The hue comes from the low 8 bits of the name's hash. One name always gets the same
        // colour, but different names can share one.
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        g.setColor(color);
        g.fillRoundRect(1, 1, ICON_SIZE - 2, ICON_SIZE - 2, 5, 5);
        g.setColor(color.darker().darker());
        g.setStroke(new BasicStroke(1f));
        // The outline is one pixel smaller than the fill, so the stroke stays inside the image.
        g.drawRoundRect(1, 1, ICON_SIZE - 3, ICON_SIZE - 3, 5, 5);
        if (!name.isEmpty())
        {
            g.setFont(Fonts.DEFAULT.deriveFont(java.awt.Font.BOLD, 10f));
            String letter = name.substring(0, 1).toUpperCase();
            int w = g.getFontMetrics().stringWidth(letter);
            // The letter is centred across the icon, with its baseline at 12 px.
            g.drawString(letter, (ICON_SIZE - w) / 2, 12);
        }
        g.dispose();
        return new ImageIcon(image);
    }
}
