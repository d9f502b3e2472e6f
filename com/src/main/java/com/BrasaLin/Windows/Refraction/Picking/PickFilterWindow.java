package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;

/**
 * The combined window of the pick menu: how the pick gathers are grouped ({@link PickGroupingWidget})
 * and sorted ({@link PickSortWidget}).
 */
public class PickFilterWindow extends LinearLayoutWidget implements TabInfo
{
    public PickFilterWindow()
    {
        // Horizontal layout places the grouping pane and the sort pane side by side, both added
        // with the same weight.
        super(Direction.Horizontal, 3, null);
        try
        {
            addComponent(new PickGroupingWidget(), 10);
            addComponent(new PickSortWidget(), 10);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override public String getTitle() { return "Pick grouping"; }
    @Override public String getTooltip() { return getTitle(); }
    /**
     * PickMenuBar opens this window by passing PickFilterWindow.class.getName(), so the identifier
     * has to stay the class name.
     */
    @Override public String getIdentifier() { return PickFilterWindow.class.getName(); }
    @Override public boolean isTabVisible() { return true; }
}
