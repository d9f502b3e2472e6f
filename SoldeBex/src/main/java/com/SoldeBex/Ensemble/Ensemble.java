package com.SoldeBex.Ensemble;

import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A gather of traces that share one header dictionary.
 * Cleared traces are kept and reused by addTrace unless their memory is released.
 */
public class Ensemble implements Cloneable
{
	/**
	 * Position of the ensemble's station as the delay-time analysis predicts it:
	 * a, c: recorded x, y; b, d: predicted shift in x, y; e: station number; f: whether the prediction holds.
	 */
	public static class PredictedCoordinates
	{
		public double a, b, c, d;
		public int e = -1;
		public boolean f = false;
	}

	/** Tables and columns of the header values that the ensemble methods look for by themselves */
	public static final String SHOT_TABLE = "Shot";
	public static final String RECEIVER_TABLE = "Receiver";
	public static final String STATION = "Station";
	public static final String REFRACTOR_VELOCITY = "RefractorVelocity";

	protected EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();
	protected ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();
	protected int traceCount = 0;
	protected EnsembleFirstBreakPickPlotData pickPlotData = new EnsembleFirstBreakPickPlotData();
	protected PredictedCoordinates predictedCoordinates = new PredictedCoordinates();

	/** Header indices of the refractor velocities at the receivers (G) and the shots (A), by refractor */
	public int[] G = new int[10];
	public int[] A = new int[10];

	/** Result of a relocation search of the ensemble's station */
	public boolean relocated = false;
	public double relocationAzimuth = 0.0;
	public double relocationDistance = 0.0;
	public double relocatedX = 0.0;
	public double relocatedY = 0.0;

	/** How the ensemble's station points are drawn */
	public Color pointColor = Color.RED;
	public boolean showPoints = false;
	public String pointLabel = "";

	public Ensemble()
	{
		// -1 means the ensemble has no header entry for that refractor.
		Arrays.fill(G, -1);
		Arrays.fill(A, -1);
	}

	public Ensemble(EnsembleHeaderDictionary dictionary)
	{
		this();
		// With null, the empty default dictionary is kept.
		if(dictionary != null) this.dictionary = dictionary;
	}

	public EnsembleHeaderDictionary dictionary()
	{
		return dictionary;
	}

	public void clearDictionary()
	{
		dictionary.clear();
	}

	public int traceCount()
	{
		return traceCount;
	}

	public EnsembleTrace trace(int index)
	{
		// Bounded by traceCount, not the list size, so spare traces cannot be reached.
		if(index < 0 || index >= traceCount) throw new IndexOutOfBoundsException("Trace " + index + " of " + traceCount);
		return traces.get(index);
	}

	/**
	 * Adds a trace with zero header values and no samples
	 * @return The new trace
	 */
	public EnsembleTrace addTrace()
	{
		EnsembleTrace trace;
		// A spare trace left by clearTraces or removeTrace is reset and reused before a new one is
		// allocated.
		if(traceCount < traces.size())
		{
			trace = traces.get(traceCount);
			trace.reset();
		}
		else
		{
			trace = new EnsembleTrace();
			traces.add(trace);
		}
		traceCount++;
		return trace;
	}

	/**
	 * Removes every trace
	 * @param releaseMemory Drop the trace objects instead of keeping them for reuse
	 */
	public void clearTraces(boolean releaseMemory)
	{
		traceCount = 0;
		if(releaseMemory) traces.clear();
	}

	public void removeTrace(int index)
	{
		if(index < 0 || index >= traceCount) return;
		// The removed trace goes to the end of the list, past traceCount, so that a later addTrace
		// reuses it. Every entry from traceCount on is a spare, and the list size never falls
		// below traceCount.
		EnsembleTrace removed = traces.remove(index);
		traceCount--;
		traces.add(removed);
	}

	public void removeKilledTraces()
	{
		// Loops backwards because removeTrace shifts the later traces down by one.
		for(int i = traceCount - 1; i >= 0; i--)
		{
			if(traces.get(i).killed) removeTrace(i);
		}
	}

	public void resetAllKillFlags()
	{
		for(int i = 0; i < traceCount; i++) traces.get(i).killed = false;
	}

	/**
	 * Keeps the traces whose header value lies within [minimum, maximum]; keeps all when the entry is missing
	 */
	public void filter(String tableName, String columnName, double minimum, double maximum)
	{
		try
		{
			int index = dictionary.getEntryIndex(tableName, columnName);
			if(index < 0) return;
			// Loops backwards because removeTrace shifts the later traces down by one.
			for(int i = traceCount - 1; i >= 0; i--)
			{
				double value = traces.get(i).header().getDouble(index);
				if(value < minimum || value > maximum) removeTrace(i);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Keeps the traces whose azimuth (radians, header AZIMUTH of the SEG-Y table) the selector accepts
	 */
	public void filterAzimuth(AzimuthSelector selector)
	{
		try
		{
			int index = dictionary.getEntryIndex(Segy_Dictionary.TABLE_NAME, Tools_Ensemble.AZIMUTH);
			// Azimuth is computed once if it is missing; when it is still missing after that,
			// every trace is kept.
			if(index < 0) Tools_Ensemble.computeAzimuthAndOffset(this);
			index = dictionary.getEntryIndex(Segy_Dictionary.TABLE_NAME, Tools_Ensemble.AZIMUTH);
			if(index < 0) return;
			for(int i = traceCount - 1; i >= 0; i--)
			{
				if(!selector.accept(traces.get(i).header().getDouble(index))) removeTrace(i);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Sorts the traces from firstTrace on by two integer keys; the second key breaks ties and may be missing
	 */
	public void sortInt(int firstTrace, String table1, String column1, String table2, String column2)
	{
		// Integer keys are compared as longs, so both sorts share one comparator.
		sortLong(firstTrace, table1, column1, table2, column2);
	}

	public void sortLong(int firstTrace, String table1, String column1, String table2, String column2)
	{
		try
		{
			final int key1 = dictionary.getEntryIndex(table1, column1);
			final int key2 = dictionary.getEntryIndex(table2, column2);
			if(key1 < 0) return;
			sortRange(firstTrace, new Comparator<EnsembleTrace>()
			{
				public int compare(EnsembleTrace x, EnsembleTrace y)
				{
					int result = Long.compare(x.header.getLong(key1), y.header.getLong(key1));
					// Without a second key, equal first keys count as ties and keep their order.
					if(result != 0 || key2 < 0) return result;
					return Long.compare(x.header.getLong(key2), y.header.getLong(key2));
				}
			});
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void sortDouble(int firstTrace, String tableName, String columnName)
	{
		try
		{
			final int key = dictionary.getEntryIndex(tableName, columnName);
			if(key < 0) return;
			sortRange(firstTrace, new Comparator<EnsembleTrace>()
			{
				public int compare(EnsembleTrace x, EnsembleTrace y)
				{
					return Double.compare(x.header.getDouble(key), y.header.getDouble(key));
				}
			});
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void sortRange(int firstTrace, Comparator<EnsembleTrace> comparator)
	{
		int first = Math.max(0, firstTrace);
		if(first >= traceCount) return;
		// stable sort, so that traces with equal keys keep their order
		traces.subList(first, traceCount).sort(comparator);
	}

	public EnsembleFirstBreakPickPlotData pickPlotData()
	{
		return pickPlotData;
	}

	public PredictedCoordinates predictedCoordinates()
	{
		return predictedCoordinates;
	}

	/**
	 * Finds the header indices of the refractor velocities for refractors 1 to 9:
	 * G from the receiver table, A from the shot table (column RefractorVelocity followed by the refractor number)
	 */
	public void prepDelayTimeAnalysisIndices()
	{
		// Slot k is looked up under the column name ending in k, for k from 0 to 9. A slot is
		// negative when its column is not in the dictionary.
		for(int k = 0; k < G.length; k++)
		{
			G[k] = dictionary.getEntryIndex(RECEIVER_TABLE, REFRACTOR_VELOCITY + k);
			A[k] = dictionary.getEntryIndex(SHOT_TABLE, REFRACTOR_VELOCITY + k);
		}
	}

	/**
	 * Replaces the dictionary and traces of the other ensemble with copies of this one's
	 */
	public void copyToOtherEnsemble(Ensemble other)
	{
		if(other == null || other == this) return;
		other.dictionary = dictionary.createExactCopy();
		// The other ensemble keeps its trace objects, so addTrace fills them in place. The exact
		// dictionary copy keeps the copied G and A indices valid.
		other.clearTraces(false);
		for(int i = 0; i < traceCount; i++)
		{
			other.addTrace().copyFrom(traces.get(i));
		}
		System.arraycopy(G, 0, other.G, 0, G.length);
		System.arraycopy(A, 0, other.A, 0, A.length);
	}

	@Override
	public Ensemble clone()
	{
		Ensemble copy = new Ensemble();
		copyToOtherEnsemble(copy);
		// The pick plot data is shared with the clone, not copied. The predicted coordinates and
		// relocation fields are not carried over.
		copy.pickPlotData = pickPlotData;
		copy.pointColor = pointColor;
		copy.showPoints = showPoints;
		copy.pointLabel = pointLabel;
		return copy;
	}
}
