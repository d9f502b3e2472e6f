package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Seismic.SeismicLine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The project page of the stack panels: the project, its traces, shots and receivers, and the seismic
 * line through its stations (from the first station to the farthest one, in pages of the bin size) that
 * the stacks are made along. Its owner hears when the line is made again.
 */
public class ProjectInfo extends LinearLayoutWidget implements ActionListener
{
    /**
     * Selects the folder line<index> under the project, so each page keeps its own line on disk.
     */
    protected final int lineIndex;
    protected final GenericObjectListener listener = new GenericObjectListener();
    protected JLabel nameLabel = new JLabel(" ");
    protected JLabel countLabel = new JLabel(" ");
    protected JLabel lineLabel = new JLabel(" ");
    protected JButton reloadButton = new JButton("Rebuild line");
    protected SeismicLine line;
    /**
     * Read only when the line is built, so a change applies after the next rebuild. It is passed
     * as both of the last two SeismicLine arguments.
     */
    public double binSize = 25.0;

    /** The folder of the open project, or null when none is open */
    public static String getPath()
    {
        RefractionHelper helper = RefractionHelper.getInstance();
        // A missing helper counts as no open project.
        return helper != null && helper.isProjectOpen() ? helper.projectPath() : null;
    }

    public ProjectInfo(boolean multiLine, GenericObjectListener.Listener owner, int lineIndex)
    {
        super(Direction.Vertical, 3, null);
        this.lineIndex = lineIndex;
        try
        {
            // A null owner is allowed; rebuilds are then broadcast to no one.
            if (owner != null) listener.addListener(owner);
            GridLayoutWidget grid = createGridLayoutWidget(3, 0);
            grid.addSimple(0, new JLabel("Project"), nameLabel);
            grid.addSimple(1, new JLabel("Traces"), countLabel);
            grid.addSimple(2, new JLabel("Line"), lineLabel);
            addComponent(reloadButton, 0);
            addStretch(10);
            reloadButton.addActionListener(this);
            refresh();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Shows the project's figures again */
    public void refresh()
    {
        RefractionHelper helper = RefractionHelper.getInstance();
        // Without a project only the name label changes; the count and line labels keep their last
        // text.
        if (!helper.isProjectOpen())
        {
            nameLabel.setText("No project is open");
            return;
        }
        nameLabel.setText(helper.projectName());
        countLabel.setText(helper.countTraces() + " traces, " + helper.shotTable().row_count() + " shots, "
            + helper.receiverTable().row_count() + " receivers");
        // Stays blank until a line exists; refresh never builds one.
        lineLabel.setText(line == null ? "" : line.getPointCount() + " stations");
    }

    /** The line through the project's stations, made when first asked for */
    public SeismicLine getSeismicLine() throws Exception
    {
        // The first call builds the line without telling the owner; only the rebuild button
        // broadcasts.
        if (line == null) line = buildLine();
        return line;
    }

    protected SeismicLine buildLine() throws Exception
    {
        RefractionHelper helper = RefractionHelper.getInstance();
        // Receiver stations come first; the shot table is used only when the receivers give no
        // ends.
        double[] ends = ends(helper.receiverTable());
        if (ends == null) ends = ends(helper.shotTable());
        if (ends == null) throw new Exception("The project has no stations");
        String folder = helper.projectPath() + "line" + lineIndex + java.io.File.separator;
        new java.io.File(folder).mkdirs();
        SeismicLine built = new SeismicLine(folder, ends[0], ends[1], ends[2], ends[3], binSize, binSize);
        lineLabel.setText(built.getPointCount() + " stations");
        return built;
    }

    /** The first station and the one farthest from it, or null without stations */
    protected static double[] ends(Table_Abstract table) throws Exception
    {
        // Needs at least one row and both station columns; otherwise null lets the caller try the
        // next table.
        if (table == null || table.row_count() < 1 || !table.column_exists(FileUtils.STATION_X) || !table.column_exists(FileUtils.STATION_Y)) return null;
        int x = table.column_indexOfColumn(FileUtils.STATION_X), y = table.column_indexOfColumn(FileUtils.STATION_Y);
        // best starts below zero so the first compared row always sets the far end; with a single
        // row both ends are the first station.
        double x0 = table.getDouble(0, x), y0 = table.getDouble(0, y), x1 = x0, y1 = y0, best = -1.0;
        for (int row = 1; row < table.row_count(); row++)
        {
            double dx = table.getDouble(row, x) - x0, dy = table.getDouble(row, y) - y0;
            // Squared distances from the first station are compared, and ties keep the earlier
            // row. Example: stations (0,0), (30,40) and (10,0) give ends (0,0) and (30,40),
            // because 2500 beats 100.
            if (dx * dx + dy * dy > best) { best = dx * dx + dy * dy; x1 = x0 + dx; y1 = y0 + dy; }
        }
        return new double[] { x0, y0, x1, y1 };
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Build, then refresh so the label shows the new count, then broadcast. If building
            // throws, the old line stays and no one is told.
            line = buildLine();
            refresh();
            listener.broadcast(this, line);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
}
