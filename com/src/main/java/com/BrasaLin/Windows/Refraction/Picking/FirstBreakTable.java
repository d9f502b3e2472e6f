package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Data.TraceTable.TraceTableModel;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Shared.TableScrollPane;

/**
 * The first-break table of the pick menu: the trace table of the open project, row by row, its pick columns beside
 * the trace headers.
 */
public class FirstBreakTable extends TableScrollPane implements TabInfo
{
    /**
     * The table model is built once here, from the trace table current at construction.
     */
    public FirstBreakTable()
    {
        super();
        table.setModel(new TraceTableModel(RefractionHelper.getInstance().getTraceData().traceTable()));
    }

    @Override public String getTitle() { return "First breaks"; }
    @Override public String getTooltip() { return "The first-break picks and trace headers of the project's traces"; }
    @Override public String getIdentifier() { return FirstBreakTable.class.getName(); }
    /**
     * The tab is always shown.
     */
    @Override public boolean isTabVisible() { return true; }
}
