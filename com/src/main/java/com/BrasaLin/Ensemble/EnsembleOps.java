package com.BrasaLin.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Refraction.Context;
import com.BrasaLin.Refraction.Profile;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The picking operations of the picker workers. A pick is a time in ms on its trace's time axis (the first
 * sample's time with its shifts, plus the sample index times the sample interval). The picks of one name are a
 * header column of that name in the table PICK_TABLE; a trace without a pick holds NO_PICK.
 * Events: a peak is a positive local maximum of the samples, a trough a negative local minimum; with no event
 * (Profile.NoEvent) the break itself is picked, the first sample whose absolute value reaches a level.
 */
public class EnsembleOps
{
	public static final String PICK_TABLE = Context.PICK_TABLE;
	public static final float NO_PICK = -9999.0f;
	/** Fraction of the largest absolute amplitude of a trace that the break reaches */
	public static final float BREAK_LEVEL = 0.1f;

	// ---------------------------------------------------------------- pickers

	/**
	 * First-break picks: the first sample from start on whose absolute value reaches sensitivity times the trace's
	 * largest one. Alternate picking takes instead the onset of that half cycle, the first sample of the samples
	 * of one sign that end at the crossing, at most half a period earlier.
	 */
	public static void pickTraces(Ensemble ensemble, String name, float sensitivity, boolean alternate, float start, float period) throws Exception
	{
		int column = pickColumn(ensemble, name);
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float pick = NO_PICK;
			if(trace.hasData())
			{
				FloatArrayWrapper data = trace.data();
				float[] s = data.cloneData();
				// A start before the first sample gives a negative index, clamped to 0.
				int first = Math.max(0, index(data, start, true));
				float level = sensitivity * data.absoluteMax();
				// A flat trace has level 0 and gets no pick, rather than picking sample 0.
				int i = level > 0.0f ? firstAbove(s, first, level) : -1;
				if(i >= 0 && alternate)
				{
					// Half a period in samples: a 20 ms period at a 2 ms interval lets the onset
					// lie up to 5 samples before the crossing.
					int earliest = Math.max(first, i - (int) (0.5 * period / data.getSampleInterval()));
					while(i > earliest && s[i - 1] * s[i] > 0.0f) i--;
				}
				if(i >= 0) pick = time(data, i);
			}
			trace.header().putFloat(column, pick);
		}
	}

	/**
	 * Drops the picks that jump by more than half a period from the median of their neighbours' picks (two picked
	 * traces each side in trace order; a pick with fewer than two picked neighbours stays).
	 */
	public static void filterPicksByPeriod(Ensemble ensemble, String name, float period) throws Exception
	{
		int column = pickColumn(ensemble, name);
		// Picks are read once up front, so a pick dropped here does not change the medians of
		// later traces.
		float[] picks = picks(ensemble, column);
		for(int t = 0; t < picks.length; t++)
		{
			if(picks[t] == NO_PICK) continue;
			ArrayList<Float> near = new ArrayList<Float>();
			for(int k = t - 1, found = 0; k >= 0 && found < 2; k--) if(picks[k] != NO_PICK) { near.add(picks[k]); found++; }
			for(int k = t + 1, found = 0; k < picks.length && found < 2; k++) if(picks[k] != NO_PICK) { near.add(picks[k]); found++; }
			if(near.size() < 2) continue;
			// Example: neighbours 10, 12, 14 and 16 have median 13; a pick of 25 with a 20 ms
			// period is 12 away, which is more than 10, so it is dropped.
			if(Math.abs(picks[t] - median(near)) > 0.5f * period) ensemble.trace(t).header().putFloat(column, NO_PICK);
		}
	}

	/** Drops the picks earlier than minimum or later than maximum */
	public static void limitPicks(Ensemble ensemble, String name, float minimum, float maximum) throws Exception
	{
		int column = pickColumn(ensemble, name);
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			float pick = ensemble.trace(t).header().getFloat(column);
			if(pick != NO_PICK && (pick < minimum || pick > maximum)) ensemble.trace(t).header().putFloat(column, NO_PICK);
		}
	}

	/**
	 * Picks on each trace the first event of the profile at or after the reference time, or with useIndex the
	 * event of that index (0 the first; the break has no index). Events count when they reach BREAK_LEVEL of the
	 * trace's largest absolute amplitude. With plot the pick is drawn on the ensemble.
	 */
	public static void addPick(Ensemble ensemble, String name, Profile profile, float reference, boolean useIndex, int index, boolean plot) throws Exception
	{
		int column = pickColumn(ensemble, name);
		// A negative index counts as 0. Further events are skipped only for real profiles, because
		// the break has no index.
		int wanted = useIndex ? Math.max(0, index) : 0;
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float pick = NO_PICK;
			if(trace.hasData())
			{
				FloatArrayWrapper data = trace.data();
				float[] s = data.cloneData();
				int from = Math.max(0, index(data, reference, true));
				float level = BREAK_LEVEL * data.absoluteMax();
				int i = level > 0.0f ? nextEvent(s, from, profile, level) : -1;
				for(int k = 0; k < wanted && i >= 0 && profile != Profile.NoEvent; k++) i = nextEvent(s, i + 1, profile, level);
				if(i >= 0) pick = time(data, i);
			}
			trace.header().putFloat(column, pick);
		}
		if(plot) ensemble.pickPlotData().add(name, Color.RED, 9, Java2D_PointSymbol.FilledOval);
	}

	/** Keeps the picks within range after the reference time */
	public static void addRangePick(Ensemble ensemble, String name, float reference, float range) throws Exception
	{
		limitPicks(ensemble, name, reference, reference + range);
	}

	/** Picks on each trace the sample of largest absolute value between the times first and second */
	public static void pickRange(Ensemble ensemble, String name, float first, float second) throws Exception
	{
		int column = pickColumn(ensemble, name);
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float pick = NO_PICK;
			if(trace.hasData())
			{
				FloatArrayWrapper data = trace.data();
				float[] s = data.cloneData();
				int from = Math.max(0, index(data, Math.min(first, second), true));
				// Bounds are clamped to the trace; if the window lies outside it, from exceeds to,
				// and the trace stays unpicked. Ties keep the earliest sample.
				int to = Math.min(s.length - 1, index(data, Math.max(first, second), false));
				int best = -1;
				for(int i = from; i <= to; i++) if(best < 0 || Math.abs(s[i]) > Math.abs(s[best])) best = i;
				if(best >= 0) pick = time(data, best);
			}
			trace.header().putFloat(column, pick);
		}
	}

	/**
	 * Phase picks: on each trace the first event of the profile, in the window from start (to start + range with
	 * useRange, else to the trace's end), whose amplitude reaches threshold times the window's largest one of that
	 * sign. With useOffsets only the traces whose absolute offset lies within [minimumOffset, maximumOffset] are
	 * picked.
	 */
	public static void pick(Ensemble ensemble, String name, Profile profile, float threshold, boolean useRange, float start, float range, boolean useOffsets, double minimumOffset, double maximumOffset) throws Exception
	{
		int column = pickColumn(ensemble, name);
		int offset = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET);
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float pick = NO_PICK;
			// Without an offset column, every trace counts as in range.
			boolean inRange = !useOffsets || offset < 0 || (Math.abs(trace.header().getDouble(offset)) >= minimumOffset && Math.abs(trace.header().getDouble(offset)) <= maximumOffset);
			if(trace.hasData() && inRange)
			{
				FloatArrayWrapper data = trace.data();
				float[] s = data.cloneData();
				int from = Math.max(0, index(data, start, true));
				int to = useRange ? Math.min(s.length, index(data, start + range, false) + 1) : s.length;
				// Taking min(from, to) makes a start past the window's end give an empty window,
				// whose zero level leaves the trace unpicked.
				float[] window = Arrays.copyOfRange(s, Math.min(from, to), to);
				// For events the level is relative to the largest value of the profile's sign in
				// the window, not to the absolute maximum.
				float level = threshold * (profile == Profile.NoEvent ? absMax(window) : signedMax(window, profile.sign()));
				int i = level > 0.0f ? nextEvent(window, 0, profile, level) : -1;
				if(i >= 0) pick = time(data, from + i);
			}
			trace.header().putFloat(column, pick);
		}
	}

	/** Moves each pick to the nearest event of the profile (no event: the picks stay) */
	public static void refinePicks(Ensemble ensemble, String name, Profile profile) throws Exception
	{
		snap(ensemble, pickColumn(ensemble, name), profile, 0.0f);
	}

	/**
	 * Smooths the picks: each pick of a trace whose absolute offset is at least minimumOffset becomes the value at
	 * its offset of the straight line fitted (least squares) to the picks of the traces within window of its offset.
	 * Without offsets the trace number stands for the offset. Fewer than three picks or a single offset in the
	 * window leave the pick as it is.
	 */
	public static void approximatePicks(Ensemble ensemble, String name, float minimumOffset, float window) throws Exception
	{
		int column = pickColumn(ensemble, name);
		int offset = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET);
		float[] picks = picks(ensemble, column);
		double[] x = new double[picks.length];
		// Offsets are read once, and so are picks, so the smoothed values never feed the
		// neighbours' fits.
		for(int t = 0; t < x.length; t++) x[t] = offset < 0 ? t : Math.abs(ensemble.trace(t).header().getDouble(offset));
		for(int t = 0; t < picks.length; t++)
		{
			if(picks[t] == NO_PICK || x[t] < minimumOffset) continue;
			double n = 0, sx = 0, sy = 0, sxx = 0, sxy = 0;
			for(int k = 0; k < picks.length; k++)
			{
				if(picks[k] == NO_PICK || Math.abs(x[k] - x[t]) > window) continue;
				n++;
				sx += x[k];
				sy += picks[k];
				sxx += x[k] * x[k];
				sxy += x[k] * picks[k];
			}
			// d is zero when all x in the window are equal. Example: points (0,10), (1,12), (2,14)
			// give n=3, sx=3, sy=36, sxx=5, sxy=40, d=6, slope 2 and intercept 10.
			double d = n * sxx - sx * sx;
			if(n < 3 || Math.abs(d) < 1.0e-12) continue;
			double slope = (n * sxy - sx * sy) / d;
			double intercept = (sy - slope * sx) / n;
			ensemble.trace(t).header().putFloat(column, (float) (intercept + slope * x[t]));
		}
	}

	/**
	 * Moves every pick of the ensemble (every column of the pick table) to the nearest event of the profile whose
	 * amplitude reaches threshold times the trace's largest one of that sign (no event: the picks stay)
	 */
	public static void pickEvents(Ensemble ensemble, Profile profile, float threshold) throws Exception
	{
		for(int e = 0; e < ensemble.dictionary().size(); e++)
		{
			// Each entry whose a equals PICK_TABLE, ignoring case, gets snapped.
			if(ensemble.dictionary().getEntry(e).a.equalsIgnoreCase(PICK_TABLE)) snap(ensemble, e, profile, threshold);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** @return Index of the pick column of that name, added when missing */
	public static int pickColumn(Ensemble ensemble, String name) throws Exception
	{
		// Only a newly added column is filled with NO_PICK; an existing column keeps its picks.
		boolean added = !ensemble.dictionary().containsEntry(PICK_TABLE, name);
		int column = ensemble.dictionary().addEntry(PICK_TABLE, name, DataType.Float);
		if(added)
		{
			for(int t = 0; t < ensemble.traceCount(); t++) ensemble.trace(t).header().putFloat(column, NO_PICK);
		}
		return column;
	}

	/** @return The picks of a column, by trace */
	public static float[] picks(Ensemble ensemble, int column) throws Exception
	{
		float[] picks = new float[ensemble.traceCount()];
		for(int t = 0; t < picks.length; t++) picks[t] = ensemble.trace(t).header().getFloat(column);
		return picks;
	}

	/** @return Time in ms of a sample */
	public static float time(FloatArrayWrapper data, double index)
	{
		// Example: a first sample at 100 ms with a 2 ms interval puts index 5 at 110 ms.
		return (float) (data.getFirstSampleCoord_WithShifts() + index * data.getSampleInterval());
	}

	/** @return Index of the first sample at or after the time (up), or the last at or before it */
	public static int index(FloatArrayWrapper data, float time, boolean up)
	{
		double position = (time - data.getFirstSampleCoord_WithShifts()) / data.getSampleInterval();
		// The 1e-6 slack keeps rounding error from moving a time that falls exactly on a sample.
		// Example: with 100 ms and 2 ms, 103 ms is position 1.5, giving 2 up and 1 down.
		return (int) (up ? Math.ceil(position - 1.0e-6) : Math.floor(position + 1.0e-6));
	}

	protected static void snap(Ensemble ensemble, int column, Profile profile, float threshold) throws Exception
	{
		if(profile == Profile.NoEvent) return;
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float pick = trace.header().getFloat(column);
			if(pick == NO_PICK || !trace.hasData()) continue;
			FloatArrayWrapper data = trace.data();
			float[] s = data.cloneData();
			float level = threshold * signedMax(s, profile.sign());
			// The pick is rounded to the nearest sample and clamped into the trace.
			int at = Math.max(0, Math.min(s.length - 1, Math.round((pick - data.getFirstSampleCoord_WithShifts()) / data.getSampleInterval())));
			for(int d = 0; d < s.length; d++)
			{
				// Searches outward from the pick; at equal distance the earlier sample wins.
				int i = isEvent(s, at - d, profile, level) ? at - d : isEvent(s, at + d, profile, level) ? at + d : -1;
				if(i >= 0)
				{
					trace.header().putFloat(column, time(data, i));
					break;
				}
			}
		}
	}

	/** @return Index of the first event of the profile from a sample on whose amplitude reaches the level, -1 when none */
	protected static int nextEvent(float[] s, int from, Profile profile, float level)
	{
		if(profile == Profile.NoEvent) return level > 0.0f ? firstAbove(s, from, level) : -1;
		for(int i = Math.max(0, from); i < s.length; i++) if(isEvent(s, i, profile, level)) return i;
		return -1;
	}

	protected static boolean isEvent(float[] s, int i, Profile profile, float level)
	{
		if(i < 0 || i >= s.length) return false;
		int sign = profile.sign();
		float v = sign * s[i];
		if(v <= 0.0f || v < level) return false;
		// Needs >= on the left and > on the right, so a flat top is picked at its last sample.
		return (i == 0 || v >= sign * s[i - 1]) && (i == s.length - 1 || v > sign * s[i + 1]);
	}

	protected static int firstAbove(float[] s, int from, float level)
	{
		for(int i = from; i < s.length; i++) if(Math.abs(s[i]) >= level) return i;
		return -1;
	}

	protected static float absMax(float[] s)
	{
		float max = 0.0f;
		for(float v : s) max = Math.max(max, Math.abs(v));
		return max;
	}

	protected static float signedMax(float[] s, int sign)
	{
		float max = 0.0f;
		for(float v : s) max = Math.max(max, sign * v);
		return max;
	}

	protected static float median(ArrayList<Float> values)
	{
		float[] v = new float[values.size()];
		for(int i = 0; i < v.length; i++) v[i] = values.get(i);
		Arrays.sort(v);
		// With an even count, the median is the mean of the two middle values: 10, 12, 14 and 16
		// give 13.
		return v.length % 2 == 1 ? v[v.length / 2] : 0.5f * (v[v.length / 2 - 1] + v[v.length / 2]);
	}
}
