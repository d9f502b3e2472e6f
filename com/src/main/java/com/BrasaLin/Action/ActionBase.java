package com.BrasaLin.Action;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * Base of every long-running job of the program (imports, exports, computations on the project).
 * A caller sets {@link #parameters} and the public options, queues the action in an {@link ActionHandler},
 * which calls {@link #prepare()} and then {@link #execute(IProgressMonitor)} on a worker thread. The action
 * reports its progress to the monitor, and its outcome through the return value, {@link #errorMessage} and
 * the error flags; it stops early when one of the cancel flags is set.
 */
public abstract class ActionBase
{
    // the parameter tree of the action; the other names refer to the same tree
    public ParameterTree parameters = new ParameterTree();
    /**
     * These aliases are bound to the tree that exists at construction, so assigning a new tree to
     * parameters later leaves them pointing at the old one.
     */
    public ParameterTree settings = parameters;
    public ParameterTree parameterTree = parameters;
    public ParameterTree actionParameters = parameters;
    public ParameterTree properties = parameters;

    // outcome: a failed action sets one of these flags and, where it can, the message
    public String errorMessage = "";
    public boolean hasError = false;
    public boolean failed = false;
    public boolean errorOccurred = false;

    // cancellation: cancel() sets every one of these flags, the actions read the one they know
    public volatile boolean cancelled = false;
    public volatile boolean abandoned = false;
    public volatile boolean abortRequested = false;
    public volatile boolean cancelRequested = false;
    public volatile boolean stopRequested = false;

    // descriptive texts
    public String name = "";
    public String actionName = "";
    public String title = "";
    public String description = "";
    public String heading = "";
    public String caption = "";
    public String label = "";
    public String menuPath = "";

    // options and sizes the actions set for themselves
    public boolean enabled = true;
    public boolean visible = false;
    public boolean selected = false;
    public boolean checked = false;
    public boolean modal = false;
    public boolean showProgress = true;
    public boolean hasProgress = true;
    public boolean showResultTable = false;
    public boolean cancelable = true;
    public boolean canCancel = true;
    public boolean undoable = false;
    public boolean modifiesData = true;
    public boolean hasParameters = false;
    public boolean needsInput = false;
    public boolean requiresInput = false;
    public boolean requiresProject = true;
    public boolean saveOutput = false;
    public boolean hasOutput = false;
    public boolean hasResult = false;
    public boolean multipleFiles = false;
    public boolean runAsync = false;
    public boolean runInBackground = false;
    public boolean active = false;
    public boolean closed = false;
    public boolean interactive = true;
    public boolean threaded = false;
    public int flags = 0;
    public int actionFlags = 0;
    public int actionType = 0;
    public int priority = 0;
    public int requiredLevel = 0;
    public int taskNumber = 0;
    public int bufferSize = 0;
    public int tableBufferSize = 0;
    public int defaultSize = 0;
    public int pageSize = 0;

    // progress of the running action, in percent
    public double percentDone = 0;
    public double progress = 0;

    protected ActionBase()
    {
    }

    /** Called by the handler once before {@link #execute(IProgressMonitor)}, after the parameters are set. */
    protected void prepare()
    {
    }

    /**
     * Does the work of the action.
     *
     * @param monitor where the action reports its progress
     * @return true when the action succeeded
     */
    public abstract boolean execute(IProgressMonitor monitor);

    /** Asks the running action to stop as soon as it can. */
    public boolean cancel(IProgressMonitor monitor)
    {
        // Every flag is set so that an action sees the request whichever flag it polls; the flags
        // are volatile because this is called from another thread than the worker.
        cancelled = true;
        abandoned = true;
        abortRequested = true;
        cancelRequested = true;
        stopRequested = true;
        return true;
    }

    /** True when the action ended with an error flag set. */
    public boolean isFailed()
    {
        // Any one of the three flags counts as failure, so an action may set whichever it knows.
        return hasError || failed || errorOccurred;
    }

    /** True when the action was asked to stop. */
    public boolean isCancelled()
    {
        // A single set flag is enough, since subclasses may set one of them directly instead of
        // calling cancel.
        return cancelled || abandoned || abortRequested || cancelRequested || stopRequested;
    }

    /** The name under which the action is listed: the first of its descriptive texts that is not empty. */
    public String displayName()
    {
        // Order of preference; null and empty texts are skipped and menuPath is never used. With
        // all of them empty, the class's simple name is shown instead.
        for (String text : new String[] { actionName, title, name, description, heading, caption, label })
            if (text != null && !text.isEmpty())
                return text;
        return getClass().getSimpleName();
    }
}
