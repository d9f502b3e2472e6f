package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Tools.Strokes;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class LineStack implements Drawable
{
    protected String basePath;
    protected ArrayList<SeismicLine> lines = new ArrayList<SeismicLine>();
    protected boolean dirty = true;

    public LineStack(String path)
    {
        try
        {
            basePath = path;
            reload();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public int count()
    {
        return lines.size();
    }

    public SeismicLine getLine(int index)
    {
        try
        {
            return lines.get(index);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public ArrayList<String> getIds()
    {
        try
        {
            ArrayList<String> array = new ArrayList<String>();
            for (SeismicLine l : lines)
            {
                array.add(l.getObjectName());
            }
            return array;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public ArrayList<String> getNames()
    {
        try
        {
            ArrayList<String> array = new ArrayList<String>();
            for (SeismicLine l : lines)
            {
                array.add(l.getPath());
            }
            return array;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public int findFreeNumber()
    {
        try
        {

            int number = 10000;
            String name = strings[5] + Integer.toString(number);
            String path = basePath + "" + name;
            while (Tools_FileSystem.exists_path(path))
            {
                number += 10000;
                name = strings[5] + Integer.toString(number);
                path = basePath + "" + name;
            }
            return number;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return 10000;
        }
    }

    public String findFreeName()
    {
        try
        {
            int number = 1000;
            String name = strings[1] + Integer.toString(number);
            String path = basePath + "" + name;
            while (Tools_FileSystem.exists_path(path))
            {
                number++;
                name = strings[5] + Integer.toString(number);
                path = basePath + "" + name;
            }
            return name;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public boolean isValidName(String name)
    {
        try
        {
            if (name == null)
            {
                JOptionPane.showMessageDialog(null, strings[3], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (name.length() < 3)
            {
                JOptionPane.showMessageDialog(null, strings[0], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (Tools_Strings.isAlphaNumeric(name, true, false) == false)
            {
                JOptionPane.showMessageDialog(null, strings[6], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (Tools_Strings.startsWithNumber(name) == true)
            {
                JOptionPane.showMessageDialog(null, strings[4], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            String path = basePath + "" + name;
            if (Tools_FileSystem.exists_path(path) == true)
            {
                JOptionPane.showMessageDialog(null, strings[2], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    public String getPath()
    {
        return basePath;
    }

    public SeismicLine nearestLine(double x, double y)
    {
        try
        {
            double nearest = 1.0e50;
            SeismicLine line = null;
            for (SeismicLine l : lines)
            {
                double distance = l.distanceToNearest(x, y);
                if (distance < nearest)
                {
                    line = l;
                    nearest = distance;
                }
            }
            return line;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public SeismicLine getLineByName(String name)
    {
        try
        {
            String path = basePath + "" + name;
            return findLine(path);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public SeismicLine findLine(String path)
    {
        try
        {
            dirty = true;
            for (SeismicLine l : lines)
            {
                if (l.getPath().equalsIgnoreCase(path) == true)
                {
                    return l;
                }
            }
            return null;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public void reload()
    {
        try
        {
            dirty = true;
            lines.clear();
            ArrayList<String> paths = Tools_FileSystem.subdirectories(basePath, true);
            for (String path : paths)
            {
                try
                {
                    SeismicLine entry = new SeismicLine(path);
                    lines.add(entry);
                }
                catch (Exception e)
                {
                    // directories that cannot be loaded as lines are skipped
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean isDirty(int pass)
    {
        return dirty;
    }

    @Override
    public int getStackSize(int pass)
    {
        return 0;
    }

    @Override
    public void draw(DrawContext context, int pass)
    {
        try
        {
            if (context.status != 0) return;
            ViewTransform t = context.transform;
            Graphics2D g = context.graphics;
            double ms = t.getScaleX();
            double ml = t.getOffsetX();
            double ns = t.getScaleY();
            double nl = t.getOffsetY();
            for (SeismicLine l : lines)
            {
                g.setColor(Color.BLACK);
                g.setStroke(Strokes.thin);
                int x1 = (int) (ms * l.getStartX() + ml);
                int y1 = (int) (ns * l.getStartY() + nl);
                int x2 = (int) (ms * l.getEndX() + ml);
                int y2 = (int) (ns * l.getEndY() + nl);
                g.drawLine(x1, y1, x2, y2);
            }
            dirty = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void extendRanges(Range_Double x, Range_Double y, int pass)
    {

    }

    @Override
    public void extendValueRange(Range_Double y, int pass)
    {

    }

    @Override
    public void prepare(DrawContext context)
    {

    }

    private static final String[] strings;
    // decodes the encoded message table; the second block uses a different key
    static
    {
        String[] decoded = new String[7];
        int index = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '0';
        int position = -1;
        int key = 73;
        boolean lastBlock = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0 -> mask = 116;
                    case 1 -> mask = 103;
                    case 2 -> mask = 35;
                    case 3 -> mask = 1;
                    case 4 -> mask = 6;
                    case 5 -> mask = 8;
                    default -> mask = 106;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength)
            {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u0007';
            position = -1;
            key = 5;
            lastBlock = true;
        }
        strings = decoded;
    }
}
