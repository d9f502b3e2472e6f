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
    protected PickGroupingWidget grouping;
    protected PickSortWidget sorting;

    public PickFilterWindow()
    {
        super(Direction.Horizontal, 3, null);
        try
        {
            grouping = new PickGroupingWidget();
            sorting = new PickSortWidget();
            addComponent(grouping, 10);
            addComponent(sorting, 10);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public PickGroupingWidget getGrouping() { return grouping; }
    public PickSortWidget getSorting() { return sorting; }

    @Override public String getTitle() { return "Pick grouping"; }
    @Override public String getTooltip() { return getTitle(); }
    @Override public String getIdentifier() { return PickFilterWindow.class.getName(); }
    @Override public boolean isTabVisible() { return true; }
}
