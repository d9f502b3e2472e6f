package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * Operations on whole ensembles: header values, geometry, amplitudes, moveouts, flags and child ensembles.
 * Header values that these operations compute themselves go to the SEG-Y table of the ensemble dictionary.
 */
public class Tools_Ensemble
{
	public static final String AZIMUTH = "AZIMUTH";
	public static final String NOISE_LEVEL = "NOISE_LEVEL";
	public static final String DC_BIAS = "DC_BIAS";

	protected static final String TABLE = Segy_Dictionary.TABLE_NAME;

	// ---------------------------------------------------------------- header values

	/**
	 * Sets an integer header (added when missing) of the traces from firstTrace on: start, start + increment, ...
	 */
	public static void setHeaderValue(Ensemble ensemble, String tableName, String columnName, int firstTrace, int start, int increment) throws Exception
	{
		int index = ensemble.dictionary().addEntry(tableName, columnName, DataType.Int);
		for(int t = Math.max(0, firstTrace); t < ensemble.traceCount(); t++)
		{
			ensemble.trace(t).header().putInt(index, start + (t - firstTrace) * increment);
		}
	}

	/** As setHeaderValue, for a long header */
	public static void setHeaderLong(Ensemble ensemble, String tableName, String columnName, int firstTrace, long start, long increment) throws Exception
	{
		int index = ensemble.dictionary().addEntry(tableName, columnName, DataType.Long);
		for(int t = Math.max(0, firstTrace); t < ensemble.traceCount(); t++)
		{
			ensemble.trace(t).header().putLong(index, start + (t - firstTrace) * increment);
		}
	}

	/** Sets a float header (added when missing) of every trace to the value */
	public static void setHeaderFloat(Ensemble ensemble, String tableName, String columnName, float value) throws Exception
	{
		int index = ensemble.dictionary().addEntry(tableName, columnName, DataType.Float);
		for(int t = 0; t < ensemble.traceCount(); t++) ensemble.trace(t).header().putFloat(index, value);
	}

	/** @return true when bit of the integer header value is set */
	public static boolean getFlag(EnsembleTrace trace, int headerIndex, int bit) throws Exception
	{
		return (trace.header().getInt(headerIndex) & bit) != 0;
	}

	/**
	 * @return Sorted distinct values of an integer header (empty when the ensemble lacks it)
	 */
	public static ArrayList<Integer> getUniqueHeaderArray(Ensemble ensemble, String tableName, String columnName) throws Exception
	{
		TreeSet<Integer> values = new TreeSet<Integer>();
		int index = ensemble.dictionary().getEntryIndex(tableName, columnName);
		if(index >= 0)
		{
			for(int t = 0; t < ensemble.traceCount(); t++) values.add(ensemble.trace(t).header().getInt(index));
		}
		return new ArrayList<Integer>(values);
	}

	// ---------------------------------------------------------------- geometry

	/**
	 * Computes the source-receiver offset (OFFSET) and azimuth (AZIMUTH, radians from the x axis) of every trace
	 * from SOURCE_X, SOURCE_Y, GROUP_X and GROUP_Y of the SEG-Y headers
	 * @return false when the ensemble lacks one of the positions
	 */
	public static boolean computeAzimuthAndOffset(Ensemble ensemble) throws Exception
	{
		return computeAzimuthAndOffset(ensemble, TABLE);
	}

	/** The same, for the headers that a table (a trace table of its own name) put into the ensemble */
	public static boolean computeAzimuthAndOffset(Ensemble ensemble, String table) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int sx = dictionary.getEntryIndex(table, Segy_Dictionary.SOURCE_X);
		int sy = dictionary.getEntryIndex(table, Segy_Dictionary.SOURCE_Y);
		int gx = dictionary.getEntryIndex(table, Segy_Dictionary.GROUP_X);
		int gy = dictionary.getEntryIndex(table, Segy_Dictionary.GROUP_Y);
		if(sx < 0 || sy < 0 || gx < 0 || gy < 0) return false;
		int offset = dictionary.addEntry(table, Segy_Dictionary.OFFSET, DataType.Double);
		int azimuth = dictionary.addEntry(table, AZIMUTH, DataType.Double);
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract header = ensemble.trace(t).header();
			double dx = header.getDouble(gx) - header.getDouble(sx);
			double dy = header.getDouble(gy) - header.getDouble(sy);
			header.putDouble(offset, Math.sqrt(dx * dx + dy * dy));
			header.putDouble(azimuth, Math.atan2(dy, dx));
		}
		return true;
	}

	/**
	 * Puts INLINE_3D and CROSSLINE_3D of the bins that the traces' midpoints (or CDP_X, CDP_Y when the
	 * source and group positions are missing) fall in
	 */
	public static void computeInlineCrossline(Ensemble ensemble, Grid3D_Conversion grid) throws Exception
	{
		if(grid == null) return;
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int sx = dictionary.getEntryIndex(TABLE, Segy_Dictionary.SOURCE_X);
		int sy = dictionary.getEntryIndex(TABLE, Segy_Dictionary.SOURCE_Y);
		int gx = dictionary.getEntryIndex(TABLE, Segy_Dictionary.GROUP_X);
		int gy = dictionary.getEntryIndex(TABLE, Segy_Dictionary.GROUP_Y);
		int cx = dictionary.getEntryIndex(TABLE, Segy_Dictionary.CDP_X);
		int cy = dictionary.getEntryIndex(TABLE, Segy_Dictionary.CDP_Y);
		boolean midpoints = sx >= 0 && sy >= 0 && gx >= 0 && gy >= 0;
		if(!midpoints && (cx < 0 || cy < 0)) return;
		int inline = dictionary.addEntry(TABLE, Segy_Dictionary.INLINE_3D, DataType.Int);
		int crossline = dictionary.addEntry(TABLE, Segy_Dictionary.CROSSLINE_3D, DataType.Int);
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract header = ensemble.trace(t).header();
			double x = midpoints ? 0.5 * (header.getDouble(sx) + header.getDouble(gx)) : header.getDouble(cx);
			double y = midpoints ? 0.5 * (header.getDouble(sy) + header.getDouble(gy)) : header.getDouble(cy);
			grid.setWorldLocation(x, y);
			header.putInt(inline, grid.inlineIndex);
			header.putInt(crossline, grid.crosslineIndex);
		}
	}

	/** @return The value that every trace has for the header, -1 when they differ or the header is missing */
	protected static int commonValue(Ensemble ensemble, String tableName, String columnName) throws Exception
	{
		int index = ensemble.dictionary().getEntryIndex(tableName, columnName);
		if(index < 0 || ensemble.traceCount() < 1) return -1;
		int value = ensemble.trace(0).header().getInt(index);
		for(int t = 1; t < ensemble.traceCount(); t++)
		{
			if(ensemble.trace(t).header().getInt(index) != value) return -1;
		}
		return value;
	}

	/**
	 * @return The shot station when every trace has the same one (shot table Station, else the SEG-Y energy
	 * source point, else the field record), -1 when the ensemble is not a shot ensemble
	 */
	public static int isShotEnsemble(Ensemble ensemble) throws Exception
	{
		int value = commonValue(ensemble, Ensemble.SHOT_TABLE, Ensemble.STATION);
		if(value < 0) value = commonValue(ensemble, TABLE, Segy_Dictionary.ENERGY_SOURCE_POINT);
		if(value < 0) value = commonValue(ensemble, TABLE, Segy_Dictionary.FIELD_RECORD);
		return value;
	}

	/** @return The receiver station when every trace has the same one (receiver table Station), else -1 */
	public static int isReceiverEnsemble(Ensemble ensemble) throws Exception
	{
		return commonValue(ensemble, Ensemble.RECEIVER_TABLE, Ensemble.STATION);
	}

	// ---------------------------------------------------------------- amplitudes

	protected static float[] samples(EnsembleTrace trace, float[] buffer)
	{
		FloatArrayWrapper data = trace.data();
		if(buffer == null || buffer.length != data.length()) buffer = new float[data.length()];
		data.copyToArray(buffer);
		return buffer;
	}

	/** Puts the largest absolute sample value of each trace into the header (of the SEG-Y table) */
	public static void computeMaximumAmplitude(Ensemble ensemble, String columnName) throws Exception
	{
		int index = ensemble.dictionary().addEntry(TABLE, columnName, DataType.Float);
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			ensemble.trace(t).header().putFloat(index, ensemble.trace(t).data().absoluteMax());
		}
	}

	/** Puts the mean absolute sample value of each trace into the header (of the SEG-Y table) */
	public static void computeAverageAmplitude(Ensemble ensemble, String columnName) throws Exception
	{
		int index = ensemble.dictionary().addEntry(TABLE, columnName, DataType.Float);
		float[] buffer = null;
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			buffer = samples(ensemble.trace(t), buffer);
			double sum = 0.0;
			for(float value : buffer) sum += Math.abs(value);
			ensemble.trace(t).header().putFloat(index, buffer.length > 0 ? (float) (sum / buffer.length) : 0f);
		}
	}

	/**
	 * Puts the energy of each trace (mean squared sample) divided by the fold into the header (of the SEG-Y table)
	 */
	public static void computeEnergy(Ensemble ensemble, String columnName, float fold) throws Exception
	{
		int index = ensemble.dictionary().addEntry(TABLE, columnName, DataType.Float);
		float[] buffer = null;
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			buffer = samples(ensemble.trace(t), buffer);
			double sum = 0.0;
			for(float value : buffer) sum += value * value;
			double energy = buffer.length > 0 ? sum / buffer.length : 0.0;
			ensemble.trace(t).header().putFloat(index, (float) (fold > 0f ? energy / fold : energy));
		}
	}

	/**
	 * DC bias of each trace: its mean sample as a percentage of its largest absolute sample, kept in DC_BIAS.
	 * Traces whose bias exceeds the limit get dcBiasFlagged
	 * @param removeBias Whether the mean is subtracted from the samples
	 */
	public static void computeDCBias(Ensemble ensemble, boolean removeBias, double limitPercent) throws Exception
	{
		int index = ensemble.dictionary().addEntry(TABLE, DC_BIAS, DataType.Float);
		float[] buffer = null;
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			buffer = samples(trace, buffer);
			if(buffer.length < 1) continue;
			double sum = 0.0;
			float max = 0f;
			for(float value : buffer)
			{
				sum += value;
				max = Math.max(max, Math.abs(value));
			}
			float mean = (float) (sum / buffer.length);
			float bias = max > 0f ? 100f * Math.abs(mean) / max : 0f;
			trace.header().putFloat(index, bias);
			trace.dcBiasFlagged = bias > limitPercent;
			if(removeBias)
			{
				for(int k = 0; k < buffer.length; k++) buffer[k] -= mean;
				trace.data().insertArray(buffer, buffer.length);
			}
		}
	}

	/**
	 * Noise level of each trace: the given percentile (0 to 100) of its absolute samples, kept in NOISE_LEVEL
	 * @param relative Whether the levels are divided by the median level of the ensemble
	 * @param flagNoisy Whether traces above the noise floor get noiseFlagged
	 * @param killNoisy Whether those traces are also killed
	 */
	public static void computeNoiseLevel(Ensemble ensemble, boolean relative, boolean flagNoisy, float noiseFloor, float percentile, boolean killNoisy) throws Exception
	{
		int count = ensemble.traceCount();
		float[] levels = new float[count];
		float[] buffer = null;
		for(int t = 0; t < count; t++)
		{
			buffer = samples(ensemble.trace(t), buffer);
			if(buffer.length < 1) continue;
			float[] magnitudes = new float[buffer.length];
			for(int k = 0; k < buffer.length; k++) magnitudes[k] = Math.abs(buffer[k]);
			Arrays.sort(magnitudes);
			int position = (int) Math.round(Math.max(0f, Math.min(100f, percentile)) / 100.0 * (magnitudes.length - 1));
			levels[t] = magnitudes[position];
		}
		if(relative && count > 0)
		{
			float[] sorted = levels.clone();
			Arrays.sort(sorted);
			float median = sorted[count / 2];
			if(median > 0f) for(int t = 0; t < count; t++) levels[t] /= median;
		}
		int index = ensemble.dictionary().addEntry(TABLE, NOISE_LEVEL, DataType.Float);
		for(int t = 0; t < count; t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			trace.header().putFloat(index, levels[t]);
			boolean noisy = levels[t] > noiseFloor;
			if(flagNoisy) trace.noiseFlagged = noisy;
			if(killNoisy && noisy) trace.killed = true;
		}
	}

	/**
	 * @return Index of the first sample that is not zero in any trace, -1 when every sample is zero
	 */
	public static int findFirstValidSample(Ensemble ensemble)
	{
		int first = -1;
		float[] buffer = null;
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			buffer = samples(ensemble.trace(t), buffer);
			for(int k = 0; k < buffer.length && (first < 0 || k < first); k++)
			{
				if(buffer[k] != 0f)
				{
					first = k;
					break;
				}
			}
		}
		return first;
	}

	/** Kills the traces whose samples are all zero (or that have none), marking them dead */
	public static void killTraces(Ensemble ensemble)
	{
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if(trace.data().absoluteMax() == 0f)
			{
				trace.dead = true;
				trace.killed = true;
			}
		}
	}

	// ---------------------------------------------------------------- moveouts

	/** Linear moveout by the offset header (OFFSET): each trace moves by |offset| / velocity (milliseconds) */
	public static boolean applyLinearMoveout(Ensemble ensemble, double velocity)
	{
		return applyLinearMoveout(ensemble, velocity, false);
	}

	/** @param reverse Whether the moveout is undone */
	public static boolean applyLinearMoveout(Ensemble ensemble, double velocity, boolean reverse)
	{
		float[] shifts = linearMoveoutShifts(ensemble, velocity, reverse);
		if(shifts == null) return false;
		for(int t = 0; t < shifts.length; t++) ensemble.trace(t).data().addShiftToFirstSampleCoord(shifts[t]);
		return true;
	}

	/** Linear moveout whose shifts have their mean removed, so that the ensemble keeps its mean time */
	public static boolean applyLinearMoveout_ZeroMean(Ensemble ensemble, double velocity, boolean reverse)
	{
		float[] shifts = linearMoveoutShifts(ensemble, velocity, reverse);
		if(shifts == null) return false;
		double mean = 0.0;
		for(float shift : shifts) mean += shift;
		mean /= Math.max(1, shifts.length);
		for(int t = 0; t < shifts.length; t++) ensemble.trace(t).data().addShiftToFirstSampleCoord((float) (shifts[t] - mean));
		return true;
	}

	protected static float[] linearMoveoutShifts(Ensemble ensemble, double velocity, boolean reverse)
	{
		try
		{
			int offset = ensemble.dictionary().getEntryIndex(TABLE, Segy_Dictionary.OFFSET);
			if(offset < 0 || Math.abs(velocity) < 1e-6) return null;
			float[] shifts = new float[ensemble.traceCount()];
			for(int t = 0; t < shifts.length; t++)
			{
				double time = 1000.0 * Math.abs(ensemble.trace(t).header().getDouble(offset)) / velocity;
				shifts[t] = (float) (reverse ? time : -time);
			}
			return shifts;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Normal moveout correction: the sample at zero-offset time t0 takes the input sample at
	 * sqrt(t0^2 + (x/v)^2); traces with |offset| beyond maximumOffset are muted (zeroed)
	 */
	public static boolean applyNormalMoveout(Ensemble ensemble, double velocity, double maximumOffset)
	{
		try
		{
			int offset = ensemble.dictionary().getEntryIndex(TABLE, Segy_Dictionary.OFFSET);
			if(offset < 0 || Math.abs(velocity) < 1e-6) return false;
			float[] input = null;
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				FloatArrayWrapper data = trace.data();
				input = samples(trace, input);
				double x = Math.abs(trace.header().getDouble(offset));
				float[] output = new float[input.length];
				if(x <= maximumOffset)
				{
					double dt = data.getSampleInterval();
					double start = data.getFirstSampleCoord_WithShifts();
					double travel = 1000.0 * x / velocity;
					for(int k = 0; k < output.length; k++)
					{
						double t0 = start + k * dt;
						double position = (Math.sqrt(t0 * t0 + travel * travel) - start) / dt;
						int below = (int) Math.floor(position);
						if(below < 0 || below + 1 >= input.length) continue;
						double weight = position - below;
						output[k] = (float) ((1.0 - weight) * input[below] + weight * input[below + 1]);
					}
				}
				else trace.muted = true;
				data.insertArray(output, output.length);
			}
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	// ---------------------------------------------------------------- flags

	public static void clearFlagTracesForInputEnsemble(Ensemble ensemble)
	{
		for(int t = 0; t < ensemble.traceCount(); t++) ensemble.trace(t).flagged = false;
	}

	/**
	 * Flags the traces whose header value passes the test (flags already set stay set)
	 * @param columnName Header column, looked up in every table
	 * @param operation One of &lt;, &lt;=, &gt;, &gt;=, =, !=, "inside" (value1 to value2) and "outside"
	 */
	public static void flagTracesForInputEnsemble(Ensemble ensemble, String columnName, String operation, double value1, double value2) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int index = -1;
		for(int i = 0; i < dictionary.size() && index < 0; i++)
		{
			if(dictionary.getEntry(i).b.equalsIgnoreCase(columnName)) index = i;
		}
		if(index < 0) return;
		double low = Math.min(value1, value2), high = Math.max(value1, value2);
		String op = operation == null ? "" : operation.trim().toLowerCase();
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			double v = trace.header().getDouble(index);
			boolean pass;
			switch(op)
			{
				case "<": pass = v < value1; break;
				case "<=": pass = v <= value1; break;
				case ">": pass = v > value1; break;
				case ">=": pass = v >= value1; break;
				case "=": case "==": pass = v == value1; break;
				case "!=": case "<>": pass = v != value1; break;
				case "outside": pass = v < low || v > high; break;
				default: pass = v >= low && v <= high; break;
			}
			if(pass) trace.flagged = true;
		}
	}

	// ---------------------------------------------------------------- tables and child ensembles

	/** @return A table named tableName with a column for each header entry of that table, and no rows */
	public static Table_Memory createEmptyTable(Ensemble ensemble, String tableName) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(tableName);
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		for(int i = 0; i < dictionary.size(); i++)
		{
			EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
			if(entry.a.equalsIgnoreCase(tableName)) table.column_append(entry.b, entry.c);
		}
		return table;
	}

	/** @return The table of createEmptyTable with a row for each trace holding its header values */
	public static Table_Memory createPopulatedTable(Ensemble ensemble, String tableName) throws Exception
	{
		Table_Memory table = createEmptyTable(ensemble, tableName);
		table.populateFromEnsemble(ensemble);
		return table;
	}

	/** @return A new ensemble holding count traces of the parent from firstTrace on (the same trace objects, so work on them reaches the parent), and a copy of the dictionary */
	public static Ensemble createChildEnsemble(Ensemble parent, int firstTrace, int count)
	{
		Ensemble child = new Ensemble(parent.dictionary().createExactCopy());
		for(int t = Math.max(0, firstTrace); t < parent.traceCount() && t < firstTrace + count; t++)
		{
			child.traces.add(parent.trace(t));
			child.traceCount++;
		}
		return child;
	}

	/** @return A new ensemble holding the parent's traces (the same objects) whose integer header equals value */
	public static Ensemble createChildEnsemble(Ensemble parent, String tableName, String columnName, int value) throws Exception
	{
		Ensemble child = new Ensemble(parent.dictionary().createExactCopy());
		int index = parent.dictionary().getEntryIndex(tableName, columnName);
		if(index < 0) return child;
		for(int t = 0; t < parent.traceCount(); t++)
		{
			if(parent.trace(t).header().getInt(index) == value)
			{
				child.traces.add(parent.trace(t));
				child.traceCount++;
			}
		}
		return child;
	}
}
