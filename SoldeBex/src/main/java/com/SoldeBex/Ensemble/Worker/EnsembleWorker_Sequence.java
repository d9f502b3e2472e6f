package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

/**
 * An ordered list of workers that process an ensemble one after the other.
 * The sequence listens to its workers: when one changes, it marks itself changed and tells its own listeners.
 */
public class EnsembleWorker_Sequence implements GenericObjectListener.Listener
{
	public enum MessageType
	{
		SequenceModified,
		WorkerChanged,
		WorkerState
	}

	public enum SequenceType
	{
		Interactive,
		Processing
	}

	/**
	 * What the last notification of the sequence asks of its listeners. The listeners read it under
	 * several names (status, state, settings, options, f): they are one object.
	 */
	public static class Flags
	{
		/** The worker, or the sequence, that caused the notification */
		public Object source = null;
		/** Whether the notification is a change of the sequence or of a worker's parameters */
		public boolean reprocess = false;
		public boolean changed = false;
		public boolean applyOnChange = false;
		public boolean autoRefresh = false;
		public boolean liveUpdate = false;
		public boolean enabled = false;
		public boolean e = false;
		/** Whether the sequence or one of its workers needs to be drawn again */
		public boolean needsRepaint = false;
		public boolean complete = false;
		/** Whether the notification carries a text for the user */
		public boolean hasMessage = false;
		/** Whether the worker asks for a picking sequence to be built from it */
		public boolean createPicker = false;

		protected void set(Object source, boolean change, boolean repaint, boolean message)
		{
			this.source = source;
			// One change value sets all eight of these flags; createPicker is always cleared.
			reprocess = changed = applyOnChange = autoRefresh = liveUpdate = enabled = e = complete = change;
			needsRepaint = repaint;
			hasMessage = message;
			createPicker = false;
		}
	}

	public SequenceType type;
	/**
	 * All five names refer to this one object, so a listener reading any of them sees the same
	 * values.
	 */
	public final Flags status = new Flags();
	public final Flags state = status;
	public final Flags settings = status;
	public final Flags options = status;
	public final Flags f = status;
	/** Values that the workers of the sequence pass on to each other */
	public final EnsembleWorker_Base.SequenceContext context = new EnsembleWorker_Base.SequenceContext();
	/** Set while a sequence file is being read: worker notifications are not passed on */
	public boolean loading = false;

	protected ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
	protected GenericObjectListener listeners = new GenericObjectListener();
	protected int selectedIndex = -1;
	protected boolean dirty = false;
	protected Object refractionStaticsProject = null;

	public EnsembleWorker_Sequence(SequenceType type)
	{
		this.type = type;
	}

	public SequenceType getType()
	{
		return type;
	}

	public int size()
	{
		return workers.size();
	}

	public EnsembleWorker_Base worker(int index)
	{
		return workers.get(index);
	}

	/** Appends the worker; the sequence becomes its parent and listens to it */
	public void add(EnsembleWorker_Base worker)
	{
		if(worker == null) return;
		workers.add(worker);
		// The worker joins the sequence's context; listening to it lets its changes mark the
		// sequence dirty.
		worker.setParentSequence(this);
		worker.addListener(this);
		dirty = true;
		// During loading, add still marks the sequence dirty but sends no message.
		if(!loading) emit(MessageType.SequenceModified, worker);
	}

	public void clear()
	{
		for(EnsembleWorker_Base worker : workers)
		{
			// Only workers whose parent is still this sequence are detached.
			if(worker.sequence == this) worker.setParentSequence(null);
		}
		workers.clear();
		selectedIndex = -1;
		dirty = true;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelectedIndex(int index)
	{
		// Any out-of-range index, including -1, clears the selection.
		selectedIndex = (index >= 0 && index < workers.size()) ? index : -1;
		// A selection change asks for a repaint but not for reprocessing.
		status.set(this, false, true, false);
		listeners.broadcast(this, MessageType.WorkerState);
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean value)
	{
		dirty = value;
	}

	public void setRefractionStaticsProject(Object project)
	{
		refractionStaticsProject = project;
	}

	/** Copies every worker's editor values into its parameters */
	public void getParametersFromWidgets()
	{
		for(EnsembleWorker_Base worker : workers)
		{
			try
			{
				worker.getParametersFromWidget();
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	public void addListener(GenericObjectListener.Listener listener)
	{
		listeners.addListener(listener);
	}

	public void removeAllListeners()
	{
		listeners.removeAllListeners();
	}

	/** Tells the listeners that the sequence changed as a whole */
	public void emit(MessageType message, Object detail)
	{
		// Without a detail the sequence itself is the source; only WorkerState counts as no
		// change.
		status.set(detail == null ? this : detail, message != MessageType.WorkerState, true, false);
		listeners.broadcast(this, message);
	}

	/**
	 * Runs every enabled worker that is not an ensemble source on the ensemble, each on the output of the one before
	 * @return The output of the last worker (the input when no worker ran)
	 */
	public Ensemble work(Ensemble input)
	{
		Ensemble current = input;
		try
		{
			// Runs over a copy, so workers added during a run do not disturb the loop and do not
			// run in this pass.
			for(EnsembleWorker_Base worker : new ArrayList<EnsembleWorker_Base>(workers))
			{
				if(current == null) break;
				if(!worker.enabled || worker.isEnsembleSource()) continue;
				worker.performWork(current);
				Ensemble output = worker.output(0);
				// A null output keeps the previous ensemble, and the chain goes on.
				if(output != null) current = output;
			}
		}
		catch(Exception e)
		{
			// performWork catches work's own exceptions, so this catch ends the chain on a failing
			// output; current keeps the last good ensemble.
			ExceptionMonitor.add(e);
		}
		// The state is broadcast after a failure too.
		status.set(this, false, true, false);
		listeners.broadcast(this, MessageType.WorkerState);
		return current;
	}

	/** A worker changed its parameters, or has something to say: mark the sequence changed and pass it on */
	@Override
	public void handleGenericObjectListener(Object source, Object message)
	{
		// While loading, worker changes neither mark the sequence dirty nor reach listeners.
		if(loading) return;
		dirty = true;
		// Only a non-empty String counts as a message; other messages pass on with hasMessage
		// false.
		boolean text = message instanceof String && !((String) message).isEmpty();
		status.set(source, true, true, text);
		// Listeners get the sequence as sender; the worker is in status.source.
		listeners.broadcast(this, message);
	}

	/** A worker started or ended its work: ask the listeners to draw its state again */
	protected void workerStateChanged(EnsembleWorker_Base worker)
	{
		status.set(worker, false, true, false);
		listeners.broadcast(this, MessageType.WorkerState);
	}
}
