package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One trace of an ensemble: its samples and its header values.
 * Header value i belongs to entry i of the ensemble's header dictionary.
 */
public class EnsembleTrace
{
	/** Flags that the trace displays set */
	public static class PaintInfo
	{
		public boolean visible = true;
		public boolean selected = false;
	}

	/** Result of the delay-time pick error estimate of a trace: a = error, b = number of estimates */
	public static class DelayTimePickError
	{
		public double a = 0.0;
		public int b = 0;
	}

	/**
	 * Geometry error terms of a trace for the delay-time analysis.
	 * c, d: source x, y; e, f: receiver x, y; j: delay time; k, l: shot and receiver delays per refractor;
	 * i: refractor that the trace's delays reach (0 when none);
	 * m, n and o, p: source and receiver position errors; q, r, s, t: the raw bulk shifts;
	 * g, h: source-receiver offset and azimuth.
	 */
	public static class GeometryError
	{
		public double c, d, e, f;
		public double g, h;
		public int i = 0;
		public float j = 0f;
		public float[] k = new float[10];
		public float[] l = new float[10];
		public double m, n, o, p;
		public double q, r, s, t;

		/** Clears the computed errors, keeping positions, delays and bulk shifts */
		public void clear()
		{
			m = 0.0;
			n = 0.0;
			o = 0.0;
			p = 0.0;
		}

		/** Computes offset and azimuth from the positions, and the deepest refractor that both delays reach */
		public void prepOffAz()
		{
			double dx = e - c;
			double dy = f - d;
			g = Math.sqrt(dx * dx + dy * dy);
			h = Math.atan2(dy, dx);
			i = 0;
			// The search starts at layer 1, so layer 0 is never chosen. The last layer where both
			// delays are non-zero wins; i stays 0 when there is none.
			for(int layer = 1; layer < k.length && layer < l.length; layer++)
			{
				if(k[layer] != 0f && l[layer] != 0f) i = layer;
			}
		}
	}

	/**
	 * Header values of one trace, indexed by dictionary entry. Values of every type are held
	 * as double (integers exactly up to 2^53); text values beside them.
	 */
	public static class Header extends Column_Abstract
	{
		protected double[] values = new double[0];
		protected String[] texts = null;

		protected void confirmSize(int index)
		{
			if(index < values.length) return;
			// Growth is at least index + 1, else about 1.5 times plus 8. From 0 values, index 3
			// gives max(4, 8) = 8; from 8, index 8 gives max(9, 20) = 20.
			int size = Math.max(index + 1, values.length + values.length / 2 + 8);
			values = Arrays.copyOf(values, size);
			// The texts stay the same length as the values, so any index valid for one is valid
			// for the other.
			if(texts != null) texts = Arrays.copyOf(texts, size);
		}

		protected void put(int index, double value) throws Exception
		{
			if(index < 0) throw new ArrayIndexOutOfBoundsException(index);
			confirmSize(index);
			values[index] = value;
			// A numeric put drops the text, so getString then shows the number.
			if(texts != null) texts[index] = null;
			setModified(index);
		}

		protected double get(int index)
		{
			if(index < 0) throw new ArrayIndexOutOfBoundsException(index);
			// Reading past the end gives 0 rather than throwing; only a negative index throws.
			if(index >= values.length) return 0.0;
			return values[index];
		}

		public int size()
		{
			return values.length;
		}

		/** Sets every value to zero */
		public void clearValues()
		{
			Arrays.fill(values, 0.0);
			if(texts != null) Arrays.fill(texts, null);
		}

		public void copyFrom(Header other)
		{
			values = Arrays.copyOf(other.values, other.values.length);
			texts = other.texts == null ? null : Arrays.copyOf(other.texts, other.texts.length);
			headerIndex = other.headerIndex;
		}

		@Override public String uniqueID() { return "EnsembleTraceHeader"; }
		@Override public DataType type() { return DataType.Double; }
		@Override public void sort(int numThreads) { Arrays.sort(values); }

		@Override
		public Column_Abstract createExactCopy()
		{
			Header copy = new Header();
			copy.copyFrom(this);
			return copy;
		}

		@Override
		public void remove(int rowToRemove)
		{
			if(rowToRemove < 0 || rowToRemove >= values.length) return;
			// Every later value moves down by one, so their indices shift too. An out-of-range row
			// changes nothing.
			System.arraycopy(values, rowToRemove + 1, values, rowToRemove, values.length - rowToRemove - 1);
			values = Arrays.copyOf(values, values.length - 1);
			if(texts != null)
			{
				System.arraycopy(texts, rowToRemove + 1, texts, rowToRemove, texts.length - rowToRemove - 1);
				texts = Arrays.copyOf(texts, texts.length - 1);
			}
		}

		@Override
		public void save(RandomAccessFile file) throws Exception
		{
			// Only the numbers are written. Text values are not saved, so after read getString
			// formats the numbers.
			file.writeInt(magicNumber);
			file.writeInt(values.length);
			for(double value : values) file.writeDouble(value);
		}

		@Override
		public void read(RandomAccessFile file) throws Exception
		{
			if(file.readInt() != magicNumber) throw new Exception("Not a trace header record");
			values = new double[file.readInt()];
			for(int i = 0; i < values.length; i++) values[i] = file.readDouble();
			texts = null;
		}

		@Override public void putLong(int index, long v) throws Exception { put(index, v); }
		@Override public long getLong(int index) { return (long) get(index); }
		@Override public void putInt(int index, int v) throws Exception { put(index, v); }
		@Override public int getInt(int index) { return (int) get(index); }
		@Override public void putBool(int index, boolean v) throws Exception { put(index, v ? 1.0 : 0.0); }
		@Override public boolean getBool(int index) { return get(index) != 0.0; }
		@Override public void putFloat(int index, float v) throws Exception { put(index, v); }
		@Override public float getFloat(int index) { return (float) get(index); }
		@Override public void putDouble(int index, double v) throws Exception { put(index, v); }
		@Override public double getDouble(int index) { return get(index); }

		@Override
		public void putString(int index, String v) throws Exception
		{
			// put grows the arrays first, so the text array created next already covers the index.
			put(index, 0.0);
			if(texts == null) texts = new String[values.length];
			texts[index] = v;
			// Text that does not parse as a number keeps its text and holds 0 as its number.
			try { values[index] = Double.parseDouble(v.trim()); } catch(Exception e) { values[index] = 0.0; }
		}

		@Override
		public String getString(int index)
		{
			double value = get(index);
			if(texts != null && index < texts.length && texts[index] != null) return texts[index];
			// Whole numbers below 1e15 print without a fraction: 42.0 gives "42", while 2.5 gives
			// "2.5".
			if(value == Math.rint(value) && Math.abs(value) < 1e15) return Long.toString((long) value);
			return Double.toString(value);
		}

		@Override
		public String getString(int index, int maxLength)
		{
			String text = getString(index);
			return text.length() > maxLength ? text.substring(0, maxLength) : text;
		}

		@Override public void putIntArray(int index, int[] v) { throw new UnsupportedOperationException("Trace headers hold single values"); }
		/**
		 * The array getters wrap the single value in a one-element array.
		 */
		@Override public int[] getIntArray(int index) { return new int[] { (int) get(index) }; }
		@Override public void putFloatArray(int index, float[] v) { throw new UnsupportedOperationException("Trace headers hold single values"); }
		@Override public float[] getFloatArray(int index) { return new float[] { (float) get(index) }; }
	}

	/** Named arrays that workers attach to the trace (spectra and the like) */
	public static class SupplementalData
	{
		public float[] values;
		public float firstCoordinate;
		public float interval;
	}

	protected Header header = new Header();
	protected FloatArrayWrapper data = new FloatArrayWrapper();
	protected GeometryError geometryError = null;
	protected DelayTimePickError delayTimePickError = null;
	protected HashMap<String, SupplementalData> supplementalData = null;

	public PaintInfo paintInfo = new PaintInfo();
	public PaintInfo marker = new PaintInfo();

	/** Station key of the trace within its ensemble (shot or receiver number) */
	public int A = -1;
	public int id = -1;
	/** Raw bytes of the trace as read from its file, when kept */
	public ByteBuffer z = null;
	/** Whether the trace lies within the displayed range */
	public boolean w = true;

	public boolean dead = false;
	public boolean killed = false;
	public boolean muted = false;
	public boolean flagged = false;
	public boolean noiseFlagged = false;
	public boolean dcBiasFlagged = false;
	/** Whether the trace is a pilot trace, or part of a gather, of the AVO analysis */
	public boolean isPilotTrace = false;
	public boolean isGather = false;

	public Column_Abstract header()
	{
		return header;
	}

	public FloatArrayWrapper data()
	{
		return data;
	}

	public boolean hasData()
	{
		return data != null && data.length() > 0;
	}

	/** @return true unless the trace is dead, killed, muted or flagged */
	public boolean traceOkay()
	{
		return !dead && !killed && !muted && !flagged && !noiseFlagged && !dcBiasFlagged;
	}

	public GeometryError geometryErrorData()
	{
		if(geometryError == null) geometryError = new GeometryError();
		return geometryError;
	}

	public DelayTimePickError delayTimePickErrorData()
	{
		if(delayTimePickError == null) delayTimePickError = new DelayTimePickError();
		return delayTimePickError;
	}

	/** @return The samples scaled so that the largest absolute value is 1 (unchanged when all are zero) */
	public float[] normalize()
	{
		float[] samples = data.cloneData();
		float max = data.absoluteMax();
		if(max > 0f)
		{
			for(int i = 0; i < samples.length; i++) samples[i] /= max;
		}
		return samples;
	}

	public void putSupplementalData(String name, float[] values, float firstCoordinate, float interval)
	{
		if(supplementalData == null) supplementalData = new HashMap<String, SupplementalData>();
		SupplementalData entry = new SupplementalData();
		// The values are cloned, so later changes to the caller's array do not reach the trace.
		entry.values = values == null ? null : values.clone();
		entry.firstCoordinate = firstCoordinate;
		entry.interval = interval;
		supplementalData.put(name, entry);
	}

	/** Clears the flags, header values and samples, so that the trace can be reused */
	protected void reset()
	{
		header.clearValues();
		header.traceHeader_setIndex(-1);
		data.insertArray(new float[0], 0);
		geometryError = null;
		delayTimePickError = null;
		supplementalData = null;
		paintInfo = new PaintInfo();
		marker = new PaintInfo();
		A = -1;
		id = -1;
		w = true;
		dead = killed = muted = flagged = noiseFlagged = dcBiasFlagged = isPilotTrace = isGather = false;
	}

	/** Copies samples, header values and flags of another trace into this one */
	public void copyFrom(EnsembleTrace other)
	{
		header.copyFrom(other.header);
		float[] samples = other.data.cloneData();
		// The initial first-sample coordinate is set, then the accumulated shift is added. With an
		// initial 0 and a shifted 12, this sets 0 and adds 12, so both coordinates match the other
		// trace.
		data.insertArray(samples, samples.length);
		data.setSampleInterval(other.data.getSampleInterval());
		data.setFirstSampleCoord(other.data.getFirstSampleCoord_Initial());
		data.addShiftToFirstSampleCoord(other.data.getFirstSampleCoord_WithShifts() - other.data.getFirstSampleCoord_Initial());
		A = other.A;
		id = other.id;
		w = other.w;
		dead = other.dead;
		killed = other.killed;
		muted = other.muted;
		flagged = other.flagged;
		noiseFlagged = other.noiseFlagged;
		dcBiasFlagged = other.dcBiasFlagged;
		paintInfo.visible = other.paintInfo.visible;
		paintInfo.selected = other.paintInfo.selected;
		marker.visible = other.marker.visible;
		marker.selected = other.marker.selected;
		// The map copy is shallow: both traces share the same SupplementalData objects. When the
		// other trace has none, this trace keeps its own.
		if(other.supplementalData != null) supplementalData = new HashMap<String, SupplementalData>(other.supplementalData);
	}
}
