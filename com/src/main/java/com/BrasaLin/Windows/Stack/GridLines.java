package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.Range_Double;

import java.awt.Graphics2D;

public class GridLines implements com.BrasaLin.Windows.Java2D.Drawable
{

    public GridLines(int step_x, int step_y)
    {
        try
        {
            m_stepY = Math.max(1, step_y);
            m_stepX = Math.max(1, step_x);
            rebuild();
        }
        catch (Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
    }

    public void rebuild()
    {
        try
        {
            m_vertical_lines.clear();
            m_horizontal_lines.clear();
            m_max_x = Integer.MIN_VALUE;
            m_min_x = Integer.MAX_VALUE;
            m_max_y = Integer.MIN_VALUE;
            m_min_y = Integer.MAX_VALUE;
            loadBounds(STRINGS[3]);
            loadBounds(STRINGS[0]);

            // nothing was loaded, so there is no grid to build
            if (m_min_x > m_max_x || m_min_y > m_max_y)
            {
                return;
            }

            // start at the first multiple of the step inside the bounds
            int index = m_min_y / m_stepX;
            index *= m_stepX;
            while (index < m_min_y)
            {
                index += m_stepX;
            }
            if (index > m_max_y)
            {
                index = (m_max_y + m_min_y) / 2;
            }
            while (index < m_max_y)
            {
                VerticalLine line = new VerticalLine();
                line.position = index;
                line.end = m_max_x;
                line.start = m_min_x;
                m_vertical_lines.add(line);
                index += m_stepX;
            }

            index = m_min_x / m_stepY;
            index *= m_stepY;
            while (index < m_min_x)
            {
                index += m_stepY;
            }
            if (index > m_max_x)
            {
                index = (m_max_x + m_min_x) / 2;
            }
            while (index < m_max_x)
            {
                HorizontalLine line = new HorizontalLine();
                line.end = m_max_y;
                line.start = m_min_y;
                line.position = index;
                m_horizontal_lines.add(line);
                index += m_stepY;
            }

            com.SoldeBex.Math.Grid3D_Conversion converter = com.BrasaLin.Refraction.RefractionHelper.getInstance().getGridConversion();
            for (VerticalLine line : m_vertical_lines)
            {
                line.startX = converter.getWorldX(line.start, line.position);
                line.startY = converter.getWorldY(line.start, line.position);
                line.endX = converter.getWorldX(line.end, line.position);
                line.endY = converter.getWorldY(line.end, line.position);
            }

            for (HorizontalLine line : m_horizontal_lines)
            {
                line.startX = converter.getWorldX(line.position, line.start);
                line.startY = converter.getWorldY(line.position, line.start);
                line.endX = converter.getWorldX(line.position, line.end);
                line.endY = converter.getWorldY(line.position, line.end);
            }
        }
        catch (Exception e) {com.SoldeBex.Shared.ExceptionMonitor.add(e);}
    }

    protected void loadBounds(String category)
    {
        try
        {
            com.SoldeBex.Math.Grid3D_Conversion converter = com.BrasaLin.Refraction.RefractionHelper.getInstance().getGridConversion();
            StringBuilder query = new StringBuilder();
            query.append(STRINGS[1]);
            query.append(category);
            com.SoldeBex.Data.Table_Abstract table = getDatabase().query(category, query.toString(), com.SoldeBex.Shared.Pecos.B);
            int x_col = table.column_indexOfColumn(STRINGS[2]);
            int y_col = table.column_indexOfColumn(STRINGS[4]);
            for (int row_index = 0; row_index < table.row_count(); ++row_index)
            {
                double x = table.getDouble(row_index, x_col);
                double y = table.getDouble(row_index, y_col);
                converter.setWorldLocation(x, y);
                m_max_x = Math.max(m_max_x, converter.inlineIndex);
                m_min_x = Math.min(m_min_x, converter.inlineIndex);
                m_max_y = Math.max(m_max_y, converter.crosslineIndex);
                m_min_y = Math.min(m_min_y, converter.crosslineIndex);
            }
        }
        catch (Exception e) {com.SoldeBex.Shared.ExceptionMonitor.add(e);}
    }
    protected com.BrasaLin.JDBC.DatabaseConnection getDatabase()
    {
        try { return com.BrasaLin.Refraction.RefractionHelper.getInstance().getDatabaseConnection(); }
        catch (Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
        return null;
    }
    @Override
    public boolean isDirty(int layer) {
        return false;
    }

    @Override
    public int getStackSize(int layer) {
        return 1;
    }

    @Override
    public void draw(com.BrasaLin.Windows.Java2D.DrawContext context,
                             int layer) {
        try
        {
            if (context.pass != 1) { return; }
            com.BrasaLin.Windows.Java2D.ViewTransform transform = context.transform;
            Graphics2D g2d = context.graphics;
            double m_scale_x = transform.getScaleX();
            double m_offset_x = transform.getOffsetX();
            double m_scale_y = transform.getScaleY();
            double m_offset_y = transform.getOffsetY();
            g2d.setColor(java.awt.Color.red);
            g2d.setStroke(com.BrasaLin.Tools.Strokes.STANDARD);
            for (VerticalLine line : m_vertical_lines)
            {
                int x0 = (int)((m_scale_x * line.startX) + m_offset_x);
                int y0 = (int)((m_scale_y * line.startY) + m_offset_y);
                int x1 = (int)((m_scale_x * line.endX) + m_offset_x);
                int y1 = (int)((m_scale_y * line.endY) + m_offset_y);
                g2d.drawLine(x0, y0, x1, y1);
            }

            for (HorizontalLine line : m_horizontal_lines)
            {
                int x0 = (int)((m_scale_x * line.startX) + m_offset_x);
                int y0 = (int)((m_scale_y * line.startY) + m_offset_y);
                int x1 = (int)((m_scale_x * line.endX) + m_offset_x);
                int y1 = (int)((m_scale_y * line.endY) + m_offset_y);
                g2d.drawLine(x0, y0, x1, y1);
            }
        }
        catch (Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
    }

    @Override
    public void extendRanges(Range_Double xRange, Range_Double yRange, int layer) {}
    @Override
    public void extendValueRange(Range_Double range, int layer) {}
    @Override
    public void prepare(com.BrasaLin.Windows.Java2D.DrawContext context) {}
    protected int m_stepY = 1;
    protected int m_stepX = 1;
    protected int m_min_x;
    protected int m_max_x;
    protected int m_min_y;
    protected int m_max_y;
    protected java.util.ArrayList<HorizontalLine> m_horizontal_lines = new java.util.ArrayList<>();
    protected java.util.ArrayList<VerticalLine> m_vertical_lines = new java.util.ArrayList<>();
    private static final String[] STRINGS;

    // decodes the packed string table
    static
    {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int pos = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
        outer:
        while (true)
        {
            int key = 94;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int charIndex = 0;
                while (true)
                {
                    if (chars.length <= charIndex)
                    {
                        String value = new String(chars).intern();
                        switch (stage)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0004';
                                pos = -1;
                                break;
                        }
                        key = 75;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7)
                    {
                        case 0:
                            mask = 13;
                            break;
                        case 1:
                            mask = 104;
                            break;
                        case 2:
                            mask = 106;
                            break;
                        case 3:
                            mask = 116;
                            break;
                        case 4:
                            mask = 76;
                            break;
                        case 5:
                            mask = 35;
                            break;
                        default:
                            mask = 89;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }

    public static class HorizontalLine
    {
        public int position;
        public int start;
        public int end;
        public double startX;
        public double startY;
        public double endX;
        public double endY;
        public java.util.ArrayList<GridLines.Span> points = new java.util.ArrayList<>();
    }

    public static class VerticalLine
    {
        public int start;
        public int end;
        public int position;
        public double startX;
        public double startY;
        public double endX;
        public double endY;
        public java.util.ArrayList<GridLines.Span> points = new java.util.ArrayList<>();
    }

    public static class Span
    {
        public int low;
        public int high;
    }
}
