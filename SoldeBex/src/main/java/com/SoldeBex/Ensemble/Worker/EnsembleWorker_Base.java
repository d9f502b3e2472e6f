package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_XML;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.swing.JComponent;

import java.util.HashMap;

/**
 * Base of every processing-sequence worker. A worker takes an ensemble in work(), offers its
 * results through output(), keeps its settings in a parameter tree and may offer an editor widget.
 * A worker that produces ensembles itself (an import, a generator) is an ensemble source: it
 * overrides prepareSource, hasMoreEnsembles, nextEnsemble and percentDone.
 *
 * The workers set their descriptions and state under several names; the fields below hold them all.
 * The parameter trees (parameters, params, parameterTree, mParameters, B) are one tree, and
 * performWork reads the outcome from every success flag and message field.
 */
public abstract class EnsembleWorker_Base
{
	/**
	 * Values that the workers of one sequence pass on to each other (an import puts the name of the file it
	 * reads, an output worker takes it); values, variables and attributes are one map
	 */
	public static class SequenceContext
	{
		public final HashMap<String, Object> values = new HashMap<String, Object>();
		/**
		 * These hold the same map reference; final keeps a later assignment from splitting them
		 * apart.
		 */
		public final HashMap<String, Object> variables = values;
		public final HashMap<String, Object> attributes = values;
	}

	/** Options of the run that the sequence sets for its workers */
	public static class RunOptions
	{
		public boolean filterEnabled = true;
		public boolean filteringAllowed = true;
	}

	// flow guard of the synthetic workers' loops: they run to their end while it is set (null stops them)
	private static String[] stringTable = new String[0];

	// ---- parameters: one tree under every name the workers use
	protected ParameterTree parameters = new ParameterTree();
	/**
	 * The aliases are set once at construction, so code that replaces parameters must replace all
	 * five or they point at different trees.
	 */
	protected ParameterTree params = parameters;
	protected ParameterTree parameterTree = parameters;
	protected ParameterTree mParameters = parameters;
	protected ParameterTree B = parameters;

	// ---- names and descriptions
	public String typeName = getClass().getSimpleName();
	public String displayName = "";
	public String title = "";
	public String subtitle = "";
	public String shortTitle = "";
	public String name = "";
	public String shortName = "";
	public String workerName = "";
	public String knownAs = "";
	public String knownAs_menuRoot = "";
	public String knownAs_menuLeaf = "";
	public String iconText = "";
	public String description = "";
	public String workerDescription = "";
	public String descriptionText = "";
	public String workerInfo = "";
	public String helpText = "";
	public String toolTip = "";
	public String tooltip = "";
	public String category = "";
	public String subCategory = "";
	public String workerCategory = "";
	public String groupName = "";
	public String workerGroup = "";
	public String menuGroup = "";
	public String nameKey = "";
	public String P_TYPE = "";
	public String P_Group = "";
	public String P_Name = "";
	public String l_2 = "";
	public String m_2 = "";
	public String n = "";
	public String workerKey_Plain = "";
	public String version_Plain = "";
	public String citation_Plain = "";
	public String pickName = "";
	public String pickColumn = "";
	public String outputPickName = "";

	// ---- capabilities
	public boolean editable = false;
	public boolean configurable = false;
	public boolean hasParameters = false;
	public boolean selectable = true;
	public boolean userSelectable = true;
	public boolean experimental = false;
	public boolean restricted = false;
	public boolean included = true;
	public boolean available = true;
	public boolean visible = true;
	public boolean visibleByDefault = true;
	public boolean enabled = true;
	public boolean enabledByDefault = true;
	public boolean workerEnabled = true;
	public boolean workerActive = true;
	public boolean selected = true;
	public boolean isSource = false;
	public boolean isImporter = false;
	public boolean isGenerator = false;
	public boolean isFilter = true;
	public boolean isViewer = false;
	public boolean isSink = false;
	public boolean needsInput = true;
	public boolean acceptsInput = true;
	public boolean requiresInput = true;
	public boolean usesStandardInput = true;
	public boolean producesOutput = true;
	public boolean modifiesData = true;
	public boolean inputEnabled = true;
	public boolean outputEnabled = true;
	public boolean editorEnabled = true;
	public boolean previewEnabled = true;
	public boolean showTraceOptions = false;
	public boolean messengerListener = false;
	public boolean interactive = false;
	public boolean autoRun = false;
	public boolean useProgressMeter = false;
	public boolean multithreadable = false;
	public boolean spawnsPipelines = false;
	public boolean fastForward = false;
	public boolean isOptimized = false;
	public boolean persistParameters = true;
	public boolean persistAsStaticAsset = false;
	public boolean workerIsBuiltIntoPackage = true;
	public boolean workerResidesOnLocalMachineOnly = false;
	public boolean workerAlwaysNeedsParameters = false;
	public boolean mUsesMask = false;
	public boolean workerFlag = false;
	public boolean active = true;
	public boolean s = false;
	public boolean i = false;
	public boolean j = false;

	// ---- state
	public boolean initialized = false;
	public boolean ready = true;
	public boolean readyToExecute = true;
	public boolean stateSaved = true;
	public boolean modified = false;
	public boolean hasPicks = false;
	public boolean picksAvailable = false;
	public boolean pickAdded = false;
	public boolean hasOutputPick = false;
	public boolean running = false;
	public double progress = 0.0;

	// ---- outcome of the last work: every flag must hold for the work to have succeeded
	public boolean valid = true;
	public boolean success = true;
	public boolean workSucceeded = true;
	public boolean workOk = true;
	public boolean ok = true;
	public boolean workValid = true;
	public boolean mValid = true;
	public boolean C = true;
	public String statusText = "";
	public String statusMessage = "";
	public String x = "";
	public String errorMessage = "";
	public String errorText = "";
	public String workMessage = "";
	public String workError = "";
	public String workErrorMessage = "";
	public String mErrorMessage = "";
	public String D = "";

	// ---- links
	public EnsembleWorker_Sequence sequence = null;
	public EnsembleWorker_SharedData sharedData = null;
	public RunOptions runOptions = new RunOptions();
	/**
	 * Same object as runOptions; replacing one name leaves the other on the old options.
	 */
	public RunOptions options = runOptions;
	/** The context of the sequence the worker belongs to (its own while it belongs to none), under three names */
	public SequenceContext context = new SequenceContext();
	/**
	 * setParentSequence always sets these three together; set them together anywhere else too.
	 */
	public SequenceContext tell = context;
	public SequenceContext logRecord = context;

	protected GenericObjectListener listeners = new GenericObjectListener();
	/** The ensemble given to the last work, which output 0 returns unless the worker overrides output */
	protected Ensemble lastInput = null;

	public static String[] getStringTable()
	{
		return stringTable;
	}

	public static void setStringTable(String[] table)
	{
		stringTable = table;
	}

	// ---------------------------------------------------------------- identity

	/** @return Key under which the registry and the sequence files know the worker */
	public String uniqueID()
	{
		// Fully qualified class name, so renaming or moving the class changes the key.
		return getClass().getName();
	}

	/** @return Text of the worker's menu entry: its title, and its subtitle when it has one */
	public String concat()
	{
		// The order decides which name wins, and null or empty entries are skipped. Example: title
		// "Filter" and subtitle "Bandpass" give "Filter - Bandpass"; with no name set at all, the
		// simple class name is used.
		String text = firstText(displayName, title, workerName, name, shortTitle, shortName, knownAs, knownAs_menuLeaf, P_Name, l_2);
		if(text.isEmpty()) text = getClass().getSimpleName();
		String more = firstText(subtitle, knownAs_menuRoot);
		return more.isEmpty() ? text : text + " - " + more;
	}

	protected static String firstText(String... texts)
	{
		for(String text : texts)
		{
			// Only null and empty count as absent; a text of blanks is returned as it is.
			if(text != null && !text.isEmpty()) return text;
		}
		return "";
	}

	public String getColumnName()
	{
		return pickColumn;
	}

	// ---------------------------------------------------------------- listeners

	public void addListener(GenericObjectListener.Listener listener)
	{
		listeners.addListener(listener);
	}

	public void broadcast(Object sender, Object message)
	{
		listeners.broadcast(sender, message);
	}

	public void setParentSequence(EnsembleWorker_Sequence parent)
	{
		sequence = parent;
		// The worker takes the parent's context so the values it stores reach the other workers. A
		// null parent leaves the three context fields as they are.
		if(parent != null) context = tell = logRecord = parent.context;
	}

	/** Always false: the program runs the sequences itself, never on a GeoSpark cluster */
	public boolean getIsRunningInGeoSpark()
	{
		return false;
	}

	// ---------------------------------------------------------------- parameters and editor

	public ParameterTree parameterTree()
	{
		return parameters;
	}

	public boolean hasEditorWidget()
	{
		return false;
	}

	public JComponent editorWidget() throws Exception
	{
		return null;
	}

	/** Copies the editor widget's values into the parameters */
	public void getParametersFromWidget()
	{
	}

	/** Shows the parameters in the editor widget */
	public void reloadEditorWidgetFromParams()
	{
	}

	/** Reads settings from the project the sequence runs on (a worker that runs a sub-sequence overrides it) */
	public void readParameters(Object project)
	{
	}

	public boolean requiresTraceTableColumns()
	{
		return false;
	}

	public void saveParametersInXmlNode(Element element)
	{
		try
		{
			// Editor values are pulled in first, so edits not yet copied are still saved. On an
			// exception the error is logged and the element may be partly written.
			getParametersFromWidget();
			parameters.save(element);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void readParametersFromXmlNode(Element element)
	{
		try
		{
			parameters.read(element);
			// Runs only after a complete read; on an exception the widget is not reloaded.
			reloadEditorWidgetFromParams();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @return A new worker of the same class holding a copy of this one's parameters */
	public EnsembleWorker_Base cloneWithParameterTree()
	{
		try
		{
			// A subclass needs an accessible no-argument constructor; otherwise the error is
			// logged and null is returned.
			EnsembleWorker_Base copy = getClass().getDeclaredConstructor().newInstance();
			Document document = Tools_XML.createDocument();
			Element element = document.createElement("Parameters");
			document.appendChild(element);
			// Only what the tree writes to XML reaches the copy; the copy's other fields keep the
			// new instance's defaults.
			parameters.save(element);
			copy.parameters.read(element);
			return copy;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	// ---------------------------------------------------------------- work

	/** The worker's processing of one ensemble */
	protected void work(Ensemble ensemble) throws Exception
	{
	}

	/**
	 * Runs work on the ensemble and records its outcome in valid, statusText and progress
	 */
	public void performWork(Ensemble ensemble)
	{
		running = true;
		progress = 0.0;
		// Every flag is reset before each run, so a failure from an earlier run does not stick;
		// work clears any one of them to report failure.
		valid = success = workSucceeded = workOk = ok = workValid = mValid = C = true;
		statusMessage = errorMessage = errorText = workMessage = workError = workErrorMessage = mErrorMessage = D = "";
		lastInput = ensemble;
		// Lets listeners show the running state (running true, progress 0) before work starts.
		broadcastState();
		try
		{
			work(ensemble);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			// An exception clears only success, which is enough for workSucceeded. getMessage may
			// be null, so toString is used instead and the status text is not empty.
			success = false;
			errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
		}
		running = false;
		progress = 100.0;
		// valid is read by workSucceeded before it is overwritten, so a work that cleared valid
		// still ends invalid.
		valid = workSucceeded();
		// errorMessage comes first, so an exception's text wins over a status text the worker set.
		statusText = firstText(errorMessage, statusMessage, errorText, workMessage, workError, workErrorMessage, mErrorMessage, D);
		x = statusText;
		broadcastState();
	}

	/** @return true when no success flag of the last work is cleared */
	public boolean workSucceeded()
	{
		// All eight must be true; clearing any one marks the work failed.
		return valid && success && workSucceeded && workOk && ok && workValid && mValid && C;
	}

	protected void broadcastState()
	{
		if(sequence != null) sequence.workerStateChanged(this);
	}

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int index) throws Exception
	{
		// Output 0 is valid only after a performWork; any other index is never valid.
		return index == 0 && lastInput != null;
	}

	public String outputName(int index) throws Exception
	{
		return "";
	}

	public Ensemble output(int index) throws Exception
	{
		// Returns the very ensemble given to work, so changes made to it in place are passed on.
		return index == 0 ? lastInput : null;
	}

	// ---------------------------------------------------------------- ensemble sources

	/** @return true for a worker that produces ensembles instead of changing them */
	public boolean isEnsembleSource()
	{
		// Any of these flags makes the worker a source without the reflection check.
		if(isSource || isImporter || isGenerator || !needsInput || !acceptsInput) return true;
		try
		{
			// A subclass that overrides nextEnsemble counts as a source; if the lookup throws, the
			// worker is not one.
			return getClass().getMethod("nextEnsemble").getDeclaringClass() != EnsembleWorker_Base.class;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/** Prepares the first ensemble of a source; false when it cannot produce any */
	public boolean prepareSource()
	{
		return false;
	}

	public boolean hasMoreEnsembles()
	{
		return false;
	}

	public Ensemble nextEnsemble()
	{
		return null;
	}

	public double percentDone()
	{
		return 0.0;
	}

	/** Starts a source over from its first ensemble */
	public void resetInputWorker()
	{
		// The default prepareSource returns false, and the result is ignored here.
		prepareSource();
	}

	/** Number of times that work_OverrideSequence runs the sequence */
	public int getIterationCount()
	{
		return 1;
	}

	/**
	 * Runs the parent sequence in place of the sequence action: getIterationCount() times, the first
	 * worker of the sequence produces the ensembles and every other worker but this one processes them.
	 */
	public void work_OverrideSequence(IProgressMonitor monitor) throws Exception
	{
		// Does nothing without a parent sequence or with an empty one.
		if(sequence == null || sequence.size() < 1) return;
		EnsembleWorker_Base source = sequence.worker(0);
		// An iteration count below 1 still runs once.
		int iterations = Math.max(1, getIterationCount());
		for(int iteration = 0; iteration < iterations; iteration++)
		{
			// A source that cannot prepare ends the whole run, including the remaining iterations.
			if(!source.prepareSource()) return;
			while(source.hasMoreEnsembles())
			{
				Ensemble current = source.nextEnsemble();
				// Starts at 1 because worker 0 is the source. A null output ends the chain for
				// that ensemble, unlike EnsembleWorker_Sequence.work, which keeps the previous
				// one.
				for(int k = 1; k < sequence.size() && current != null; k++)
				{
					EnsembleWorker_Base worker = sequence.worker(k);
					if(worker == this || !worker.enabled) continue;
					worker.performWork(current);
					current = worker.output(0);
				}
				if(monitor != null)
				{
					// Overall percent across iterations. Example: iteration 1 of 4 with the source
					// at 50 gives (1 + 0.5) * 100 / 4 = 37.5.
					monitor.setPercentDone((iteration + 0.01 * source.percentDone()) * 100.0 / iterations);
					monitor.setMessage_Level2(source.statusMessage);
				}
			}
		}
	}
}
