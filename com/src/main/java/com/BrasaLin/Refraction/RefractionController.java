package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Stack.LineStack;

/**
 * Runs the stacks of seismic lines of the current project: their parameters (a branch of the
 * project settings), the line stack folder, and the traces read from the project for them.
 */
public class RefractionController
{
    public static final String PARAMETERS = "lineStack";
    public static final String LINE_FOLDER = "lines";
    public static final String FLIP_X = "flipX";

    protected static RefractionController instance;

    protected boolean runEnabled = true;
    protected int batchDepth = 0;
    protected LineStack lineStack;
    protected String linePath;

    /**
     * Created lazily on first call. The method is synchronized so two threads calling it at once
     * still share one controller.
     */
    public static synchronized RefractionController getInstance() {
        if (instance == null) instance = new RefractionController();
        return instance;
    }

    protected RefractionHelper project() { return RefractionHelper.getInstance(); }

    public ParameterTree getParameters() { return project().getParameters().ParameterTree_get(PARAMETERS); }

    /** The seismic lines of the project */
    public LineStack getLineStack() {
        // An open project gets its line folder created if it is missing. Without an open project
        // the path is only built, and nothing is created on disk.
        String path = project().isProjectOpen() ? Tools_FileSystem.confirmSubDirectoryExists(project().projectPath(), LINE_FOLDER)
            : project().projectPath() + LINE_FOLDER;
        // The cached stack is reused while the path stays the same. A different path, such as
        // after another project opens, replaces it with a new stack.
        if (lineStack == null || !path.equals(linePath)) {
            linePath = path;
            lineStack = new LineStack(path);
        }
        return lineStack;
    }

    /** A stack can be flipped across the line when the project has a 3-D bin grid */
    public boolean canFlipStack() { return project().is3D(); }
    public boolean isFlipX() { return getParameters().bool_get(FLIP_X, false); }

    public boolean isRunEnabled() { return runEnabled; }
    public void setRunEnabled(boolean enabled) { runEnabled = enabled; }

    /** Batch mode: the project is saved once when the last batch ends */
    public void beginBatch() { batchDepth++; }
    public void endBatch() {
        // An endBatch with no matching beginBatch is ignored, so the depth never goes below zero.
        if (batchDepth <= 0) return;
        // Only the outermost batch saves. Nested batches just decrease the depth.
        if (--batchDepth == 0) project().saveProject();
    }

    /** Makes sure the station tables of the project are read before traces are */
    public void requestData() {
        try {
            // The tables are refreshed when either one is empty. Failures are recorded rather than
            // thrown, so the caller still goes on to read traces.
            if (project().shotTable().row_count() == 0 || project().receiverTable().row_count() == 0) project().refreshTables();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public RefractionHelper getInputSource() { return project(); }

    public void readEnsemble(Ensemble ensemble, long row, int count, boolean headers) {
        // Traces already held are cleared first, so the ensemble holds only the rows requested
        // here.
        ensemble.clearTraces(false);
        project().readEnsemble(ensemble, row, count, headers);
    }
}
