/*
 * Plots, as a layer of its own canvas, the first-arrival time of the top row of an eikonal model
 * against offset. Each EikonalModelChanged message stores its model in the static lastModel and
 * passes it to setModel. setModel marks the layer dirty, zooms to fit and refreshes, so the canvas
 * asks extendRanges for the axes and draw for the curve. A panel made later starts from lastModel.
 * The dirty flag is raised by setModel and lowered only after a draw.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.Color;

/**
 * The eikonal model view of the tomography menu: the first-arrival time against offset of the last
 * eikonal model (it follows the EikonalModelChanged message).
 *
 * <p>Its static members are the guards that the tomography panels read: a non-null flag or message
 * changes their course; none is set here.
 */
public class MenuHelp extends PlotPanel implements TabInfo, Drawable, Messenger.Listener
{
    protected static String flag = null;
    protected static String blockingMessage = null;

    public static String getFlag() { return flag; }
    public static String blockingMessage() { return blockingMessage; }

    /**
     * Shared by every instance, so a panel opened after the message still shows the last model
     * received.
     */
    protected static EikonalRunner.Model lastModel;
    protected EikonalRunner.Model model;
    /**
     * Starts true so the canvas draws the layer the first time it asks.
     */
    protected boolean dirty = true;

    public MenuHelp()
    {
        super(false);
        try
        {
            model = lastModel;
            setAxesVisible(true, true);
            setXLabel("Offset");
            setYLabel("Time (ms)");
            // The panel registers itself as the drawn layer, at index 0, so the canvas calls the
            // Drawable methods below.
            getCanvas().addLayer(this, 0);
            Messenger.singleton().addListener(this);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void setModel(EikonalRunner.Model model)
    {
        this.model = model;
        dirty = true;
        getCanvas().zoomToFit();
        refresh();
    }

    @Override
    public void handleMessenger(Messenger.Message message, Object sender, Object value)
    {
        // Other messages, or a value of another type, leave the panel and lastModel unchanged.
        if (message != Messenger.Message.EikonalModelChanged || !(value instanceof EikonalRunner.Model)) return;
        lastModel = (EikonalRunner.Model) value;
        setModel(lastModel);
    }

    @Override public boolean isDirty(int layer) { return dirty; }
    @Override public int getStackSize(int layer) { return 0; }
    @Override public void prepare(DrawContext context) { }
    @Override public void extendValueRange(Range_Double valueRange, int layer) { }

    @Override
    public void extendRanges(Range_Double xRange, Range_Double yRange, int layer)
    {
        if (model == null) return;
        xRange.expandRange(0.0);
        // The x range runs from 0 to the offset of the last column: 50 columns of cell size 10
        // give 0 to 490.
        xRange.expandRange((model.columns() - 1) * model.cellSize);
        yRange.expandRange(0.0);
        yRange.expandRange(model.timeAt((model.columns() - 1) * model.cellSize));
    }

    @Override
    public void draw(DrawContext context, int layer)
    {
        // Only pass 0 draws; with no model nothing is drawn and dirty keeps its value.
        if (model == null || context.pass != 0) return;
        context.graphics.setColor(Color.BLUE);
        // Each segment joins two neighbouring columns of row 0, with times scaled by 1000 for the
        // axis labelled in ms; 3 columns of cell size 10 give segments over x 0 to 10 and 10 to
        // 20, and fewer than 2 columns give none.
        for (int i = 0; i + 1 < model.columns(); i++)
            context.drawLine(i * model.cellSize, 1000.0 * model.time[0][i], (i + 1) * model.cellSize, 1000.0 * model.time[0][i + 1]);
        dirty = false;
    }

    @Override public String getTitle() { return "Eikonal model"; }
    @Override public String getTooltip() { return getTitle(); }
    @Override public String getIdentifier() { return MenuHelp.class.getName(); }
    @Override public boolean isTabVisible() { return true; }
}
