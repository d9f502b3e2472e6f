/*
 * Keeps an editable list of rectangular control points, each holding a delay value, and spreads
 * those delays across space by weighted interpolation. Mouse handlers add, pick or remove points
 * by their cached screen positions, which paintPoints refreshes on each draw, so hit testing
 * depends on at least one prior paint. Every edit that changes the list rewrites the XML file at
 * filePath, and setFilePath reloads the list from that file. The selected point drives a 200-row
 * sample table along its rectangle's diagonal. updateVelocityColumns writes interpolated values
 * into the shot and receiver tables and pushes them to the database.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Tools.Strokes;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DelayTimeEditor extends GenericObjectListener implements com.BrasaLin.Windows.Java2D.Drawable
{
    protected Color pointColor = new Color(  0,0,255,100);
    protected Color highlightColor = new Color(  0,0,255,100);
    /**
     * Insertion order matters: nearest-point searches keep the earlier point on a distance tie,
     * and the XML file lists points in this order.
     */
    protected ArrayList<ControlPoint> points = new ArrayList<ControlPoint>();
    /**
     * Set by addPoint, selectNearestPoint and readPoints to an element of points; removePointNear
     * clears it when that element is removed.
     */
    protected ControlPoint selectedPoint;
    protected String filePath;
    /**
     * Null whenever no point is selected; otherwise rebuilt by rebuildGridTable from the selected
     * point's rectangle.
     */
    protected Table_Abstract gridTable = null;

    /**
     * The constructor overwrites both values according to the unit system; these initial values
     * remain only if that lookup throws.
     */
    public double defaultValue = 3000;
    public double maxDistance = 100;

    private static final String[] lookupStrings;

    // Decode the encoded string table: two blocks of length-prefixed segments
    static
    {
        String[] decoded = new String[17];
        int count = 0;
        for (int block = 0; block < 2; block++)
        {
            String data = block == 0 ? "" : "";
            int dataLength = data.length();
            char segmentLength = block == 0 ? '\b' : '\u0010';
            int key = block == 0 ? 95 : 55;
            int pos = -1;
            if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            while (true)
            {
                pos++;
                char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
                for (int n = 0; n < chars.length; n++)
                {
                    int mask;
                    switch (n % 7)
                    {
                        case 0:
                            mask = 33;
                            break;
                        case 1:
                            mask = 26;
                            break;
                        case 2:
                            mask = 17;
                            break;
                        case 3:
                            mask = 4;
                            break;
                        case 4:
                            mask = 127;
                            break;
                        case 5:
                            mask = 65;
                            break;
                        default:
                            mask = 36;
                            break;
                    }
                    chars[n] = (char) (chars[n] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                if (pos >= dataLength) { break; }
                segmentLength = data.charAt(pos);
            }
        }
        lookupStrings = decoded;
    }

    public ControlPoint getSelectedPoint()
    {
        return selectedPoint;
    }

    /**
     * Loads as soon as the path is set; if the file does not exist, loadFromFile returns early and
     * the current points are kept.
     */
    public void setFilePath(String fileName)
    {
        try
        {
            filePath = fileName;
            loadFromFile();
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }
    public String getFilePath()
    {
        return filePath;
    }
    public Table_Abstract getGridTable()
    {
        return gridTable;
    }
    public static String formatPointLabel(int i)
    {
        return String.format(lookupStrings[11],i);
    }
    public static String formatRowLabel(int i)
    {
        return String.format(lookupStrings[6],i);
    }

    public static String getTitle()
    {
        return lookupStrings[15];
    }
    /**
     * Feet gives a default of 3000 and a distance of 100; any other unit system gives 1000 and 30.
     */
    public DelayTimeEditor()
    {
        try
        {
            if(RefractionHelper.getInstance().units_feet())
            {
                defaultValue = 3000;
                maxDistance = 100;
            }
            else
            {
                defaultValue = 1000;
                maxDistance = 30;
            }
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }
    public int getPointCount()
    {
        return points.size();
    }


    /**
     * Each of the three steps has its own try, so the default cursor is restored even when
     * building the table fails.
     */
    public void rebuildGridTable()
    {
        try
        {
            if(SharedApplicationData.singleton().appFrame() != null)
            {
                SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            }
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
        try
        {
            // Cleared first so a failed build or an empty selection leaves no stale table behind.
            gridTable = null;
            if(selectedPoint != null)
            {
                gridTable = new Table_Memory();

                Table_Abstract table = gridTable;
                table.setName(lookupStrings[3]);
                // Samples run from the rectangle's lower corner to its upper corner, diagonally;
                // for centerX 500 and halfWidth 100, X0 is 400, dX is 200/199 and row 199 lands on
                // 600.
                int N = 200;
                double X0 = selectedPoint.centerX - selectedPoint.halfWidth;
                double Y0 = selectedPoint.centerY - selectedPoint.halfHeight;
                double dX = 2 * selectedPoint.halfWidth / (double)(N-1);
                double dY = 2 * selectedPoint.halfHeight / (double)(N-1);
                int colX = gridTable.column_append(lookupStrings[12], DataType.Double);
                int colY = gridTable.column_append(lookupStrings[13], DataType.Double);
                for (int i=0; i< N; ++i)
                {
                    int row = gridTable.row_increment();
                    gridTable.putDouble(row, colX, X0 + i * dX);
                    gridTable.putDouble(row, colY, Y0 + i * dY);
                }
                // The finished grid and maxDistance are handed on to compute the remaining
                // columns.
                FileUtils.computeColumns(gridTable, maxDistance, true);
            }
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
        try
        {
            if(SharedApplicationData.singleton().appFrame() != null)
            {
                SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            }
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }
    /**
     * w and h are stored as half-extents, so the drawn rectangle is 2w by 2h.
     */
    public void addPoint(double x, double y, double w, double h)
    {
        try
        {
            selectedPoint = new ControlPoint();
            selectedPoint.centerX = x;
            selectedPoint.centerY = y;
            selectedPoint.halfWidth = w;
            selectedPoint.halfHeight = h;
            // Evaluated before the point is added, so the new delay comes only from existing
            // points, or defaultValue when the list is empty.
            selectedPoint.delay = interpolateDelay(x,y);

            points.add(selectedPoint);
            rebuildGridTable();
            // saveToFile logs and rethrows; the catch below absorbs the rethrow, so the point
            // stays in memory even if writing fails.
            saveToFile();
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }
    /**
     * Distance is Manhattan in pixels against screenX and screenY from the last paint; a click at
     * (10,10) is 7 from a point drawn at (13,14).
     */
    public void removePointNear(int screenX, int screenY)
    {
        try
        {
            int N = points.size();
            if(N < 1) { return; }
            ControlPoint nearest = null;
            int closestDist = 100000000;
            for (ControlPoint p : points)
            {
                int d = Math.abs(screenX - p.screenX) + Math.abs(screenY - p.screenY);
                if(d < closestDist) { closestDist = d; nearest = p; }
            }
            points.remove(nearest);
            saveToFile();
            // The grid only depends on the selected point, so it is rebuilt only when that point
            // was the one removed.
            if (nearest == selectedPoint)
            {
                selectedPoint = null;
                rebuildGridTable();
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    /**
     * Selection and grid are cleared before the search, so an empty list leaves both null.
     */
    public void selectNearestPoint(int screenX, int screenY)
    {
        try
        {
            selectedPoint = null;
            gridTable = null;
            int N = points.size();
            if(N < 1) { return; }
            int closestDist = 100000000;
            for (ControlPoint p : points)
            {
                int d = Math.abs(screenX - p.screenX) + Math.abs(screenY - p.screenY);
                if(d < closestDist) { closestDist = d; selectedPoint = p; }
            }
            rebuildGridTable();
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Writes interpolateDelay's output into the column named by Pecos.getColNameVel(0), shot table
     * first, then receiver table, each followed by its database update.
     */
    public void updateVelocityColumns()
    {
        try
        {
            com.BrasaLin.Refraction.RefractionHelper helper = RefractionHelper.getInstance();
            Table_Abstract table = helper.shotTable();
            String velColName = Pecos.getColNameVel(0);
            computeDelayColumn(table,velColName);
            helper.getDatabase().updateColumn(table, velColName);
            table = helper.receiverTable();
            computeDelayColumn(table,velColName);
            helper.getDatabase().updateColumn(table, velColName);
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Reads each row's x and y from the table, evaluates interpolateDelay there and stores the
     * result in the appended column.
     */
    public void computeDelayColumn(Table_Abstract table, String columnName)
    {
        try
        {
            int destColIndex = table.column_append(columnName, DataType.Double);
            int xIndex = table.column_indexOfColumn(lookupStrings[8]);
            int yIndex = table.column_indexOfColumn(lookupStrings[0]);
            for (int i = 0; i< table.row_count(); ++i)
            {
                double x,y;
                x = table.getDouble(i,xIndex);
                y = table.getDouble(i,yIndex);
                double dt = interpolateDelay(x, y);
                table.putDouble(i, destColIndex, dt);
            }
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Each point's weight is (10/(10+d²))², with d measured to its center, so the falloff scale is
     * fixed and does not use maxDistance or the rectangle size. With delays 2000 at distance 0 and
     * 3000 at d²=90, weights are 1 and 0.01, giving 2030/1.01 ≈ 2009.9.
     */
    public double interpolateDelay(double x, double y)
    {
        try
        {
            int N = points.size();
            if(N < 1) { return defaultValue; }
            double sum = 0;
            // Starting just above zero keeps the division defined if every weight underflows to
            // zero, in which case the result is 0.
            double denom = 1e-40;

            for (ControlPoint p : points)
            {
                double dx = x - p.centerX;
                double dy = y - p.centerY;
                double w = 10/(10 + dx*dx+dy*dy);
                w = w*w;
                sum += w * p.delay;
                denom += w;
            }
            return sum/denom;
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
        return defaultValue;
    }


    /**
     * Interface overrides: this layer never reports pending changes and uses a single stack entry.
     */
    @Override
    public boolean isDirty(int i)
    {
        return false;
    }

    @Override
    public int getStackSize(int i)
    {
        return 1;
    }
    /**
     * Draws only on pass 1; every point gets its rectangle and a filled 15-pixel disc, then the
     * selected one is redrawn in red on top.
     */
    protected void paintPoints(DrawContext context, Object param)
    {
        try
        {
            if (context.pass != 1) { return; }
            Canvas canvas = context.canvas;
            ViewTransform t = context.transform;
            java.awt.Graphics2D g2 = context.graphics;
            ((Graphics2D) g2).setStroke(Strokes.standard);
            g2.setColor(Color.green);
            int sz = 15;
            // Integer division gives 7, so each disc spans screenX-7 to screenX+7.
            int hsz = sz/2;

            double ax, ay, bx, by;
            ax = t.getScaleX();
            bx = t.getOffsetX();
            ay = t.getScaleY();
            by = t.getOffsetY();

            g2.setColor(pointColor);

            for (ControlPoint p : points)
            {

                // Draw the point's extent, then the point at its pixel position
                t.drawRectangle(g2, p.centerX - p.halfWidth, p.centerY - p.halfHeight, p.centerX + p.halfWidth, p.centerY + p.halfHeight);
                // Caches the pixel position with the transform's linear scale and offset;
                // removePointNear and selectNearestPoint hit-test against these values.
                p.screenX = (int)(ax * p.centerX + bx);
                p.screenY = (int)(ay * p.centerY + by);
                {
                    g2.fillOval(p.screenX -hsz, p.screenY -hsz,sz,sz);
                }

            }
            if (selectedPoint != null)
            {
                g2.setColor(Color.red);
                ControlPoint p = selectedPoint;
                t.drawRectangle(g2, p.centerX - p.halfWidth, p.centerY - p.halfHeight, p.centerX + p.halfWidth, p.centerY + p.halfHeight);
                g2.fillOval(p.screenX -hsz, p.screenY -hsz,sz,sz);
            }
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }
    /**
     * iPass is forwarded as the unused param; the pass filter inside paintPoints reads
     * context.pass instead.
     */
    @Override
    public void draw(DrawContext context, int iPass)
    {
        try
        {
            paintPoints(context, iPass);
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Left empty, so control points never widen the view's axis ranges.
     */
    @Override
    public void extendRanges(Range_Double xRange, Range_Double yRange, int iPass)
    {

    }
    @Override
    public void extendValueRange(Range_Double yRange, int iPass)
    {
    }


    @Override
    public void prepare(DrawContext context){/* Do nothing*/}

    /**
     * Does nothing without a path; otherwise writes a fresh document with one root element holding
     * every point, logging and rethrowing any failure.
     */
    public void saveToFile() throws Exception
    {
        try
        {
            if(filePath == null) { return; }
            Document doc = Tools_XML.createDocument();
            Element root = doc.createElement(lookupStrings[9]);
            doc.appendChild(root);
            writePoints(root);
            Tools_XML.writeDocumentToFile(doc, filePath);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    /**
     * A missing path or file is not an error and leaves the list as it is; the document's first
     * child is taken as the root element.
     */
    public void loadFromFile()
    {
        try
        {
            if(filePath == null) { return; }
            if(!Tools_FileSystem.exists_file(filePath)){ return;}
            Document doc = Tools_XML.readDocument(filePath);
            Element rootElement = (Element)doc.getFirstChild();
            readPoints(rootElement);
        }
        catch (Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Clears the list before reading, so the file replaces points rather than merging; missing
     * attributes fall back to 0 for half-extents and 2000 for delay.
     */
    public void readPoints(Element parent) throws Exception
    {
        try
        {
            points.clear();
            ArrayList<Element> pointNodes = Tools_XML.getChildListWithTagName(parent, lookupStrings[5]);
            for(Element es2 : pointNodes)
            {
                ControlPoint p = new ControlPoint();
                points.add(p);
                p.centerX = Tools_XML.getDouble(es2, "", -9999);
                p.centerY = Tools_XML.getDouble(es2, "", -9999);
                p.halfWidth = Tools_XML.getDouble(es2, lookupStrings[1], 0);
                p.halfHeight = Tools_XML.getDouble(es2, lookupStrings[16], 0);
                p.delay = Tools_XML.getDouble(es2, lookupStrings[10], 2000);
            }
            // After a load the first point becomes selected and its grid is built.
            if(points.size() >= 1)
            {
                selectedPoint = points.get(0);
                rebuildGridTable();
            }
        }
        catch (Exception e){ ExceptionMonitor.add(e); throw e; }
    }
    /**
     * Appends one child element per point in list order, with each value passed through
     * Tools_Strings.getString with argument 1.
     */
    public void writePoints(Element parent) throws Exception
    {
        try
        {
            for(ControlPoint p : points)
            {
                Element e2 = parent.getOwnerDocument().createElement(lookupStrings[4]);
                e2.setAttribute("", Tools_Strings.getString(p.centerX, 1));
                e2.setAttribute("", Tools_Strings.getString(p.centerY, 1));
                e2.setAttribute(lookupStrings[7], Tools_Strings.getString(p.halfWidth, 1));
                e2.setAttribute(lookupStrings[2], Tools_Strings.getString(p.halfHeight, 1));
                e2.setAttribute(lookupStrings[14], Tools_Strings.getString(p.delay, 1));

                parent.appendChild(e2);
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); throw e; }
    }
    /**
     * An inner class, so each instance is tied to its editor; screenX and screenY are pixel
     * positions cached by paintPoints, while the other fields are stored in the file.
     */
    public class ControlPoint
    {
        public double delay;
        public double halfWidth;
        public double halfHeight;
        public double centerX;
        public double centerY;

        public int screenX;
        public int screenY;
    }
}
