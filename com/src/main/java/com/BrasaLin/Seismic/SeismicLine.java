/*
 * Models a straight seismic line as a row of evenly spaced stations, each stored as its own binary
 * file: a 100-byte station record followed by fixed-size trace records, each a 40-byte header plus
 * 16-bit samples. The endpoint constructor lays out the stations and writes their records.
 * fillTraceHeaders then bins incoming traces into stations within range and queues them as scaled
 * shorts. flushPendingSamples appends those queues to the files, and writeIndexFile stores trace
 * counts and the line geometry. The directory constructor rebuilds the stations from that index,
 * and loadTraceWithBytes turns a station file back into an Ensemble. A static pool array, shared
 * by every instance, is tested for null inside most loops and can end them early.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.RefractionHeaders;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Stack.EnsembleFile;
import com.BrasaLin.Stack.TraceStack;
import com.BrasaLin.Stack.SemblanceGrid;
import com.BrasaLin.Stack.Flags;
import com.BrasaLin.Windows.Java2D.Paintables.ValueGrid;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class SeismicLine
{
	//Object Data
	protected Flags parent;

	public float[][] stackedData = null;
	public double rangeMin, rangeMax;
	/**
	 * Stays -9999 until writeIndexFile sets 1001 or the directory constructor reads it;
	 * loadTraceWithBytes adds the time header entry only from 1001 on.
	 */
	protected int version = -9999;

	protected String cacheDir;
	protected SeismicSliceTable pageCache;

	protected int headerSize = 40; //number of bytes in a trace header
	/**
	 * Both constructors replace this with headerSize + sampleCount * 2, e.g. 40 + 1000 * 2 = 2040
	 * bytes for 1000 samples.
	 */
	protected int traceSize = 24; //number of bytes per trace, header + samples
	protected int recordSize = 100; //number of bytes in the header of a station record (there is 1 per station)

	/**
	 * Stations in order along the line; the list position equals the station number and the index
	 * used by loadTrace and getPoint.
	 */
	protected ArrayList<Station> points = new ArrayList<Station>();


	public static final String indexSuffix;

	protected String lineDir;
	protected String indexPath;
	protected String objectName;
	protected String dataDir;
	protected EnsembleFile ensembleStore  = new EnsembleFile();


	/**
	 * Taken from the first accepted trace in fillTraceHeaders, while still below 0.01, or read
	 * back from the index file.
	 */
	protected float sampleInterval	= -9999.0f;

	protected double angle;
	protected double spacing;
	protected double pageSpacing;
	protected double lineLength;
	protected double startX, startY;
	protected double endX, endY;

	/**
	 * One buffer reused for every trace that loadTraceWithBytes reads; it is reallocated only when
	 * sampleCount changes.
	 */
	protected float[] sampleBuffer;


	/**
	 * When either flag is set, fillTraceHeaders projects each trace position onto the straight
	 * line before binning.
	 */
	public boolean flipX = false;
	public boolean flipY = false;

	protected int sampleCount = 0;
	protected SemblanceGrid axis;
	protected String baseDir = "";
	protected String traceDir = "";
	protected TraceStack interpolator;

	/**
	 * fillTraceHeaders skips traces whose offset header falls outside this inclusive range.
	 */
	public double minOffset = 0.0;
	public double maxOffset = 100000.0;

	/**
	 * Creates the base folder under the line folder and the trace folder under the base folder,
	 * then opens the semblance grid and trace stack inside the base folder. The stations must
	 * already exist because the trace stack is sized by the point count. Failures are only
	 * reported, so axis and interpolator can stay null.
	 */
	protected void initDirectories()
	{
		try
		{
			baseDir	= Tools_FileSystem.confirmSubDirectoryExists(lineDir,	strings[17]);
			traceDir = Tools_FileSystem.confirmSubDirectoryExists(baseDir, 	strings[32]);
			String p = baseDir + "" + strings[5];
			axis = new SemblanceGrid(p);
			p = baseDir + "" + strings[34];
			interpolator = new TraceStack(p, getPointCount(), this);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		
	}

	public TraceStack getInterpolator() { return interpolator; }

	//sample the traces using the time axis as the 2 dimensional axis
	public ValueGrid resampleTraces()
	{
		RefractionHelper[] pool = getSharedPool();
		try
		{

			//apply the time axis to the traces
			int cnt	= axis.getCount();
			float x_0	= (float) axis.getStart();
			float x_1 = (float) axis.getEnd();
			// Even spacing between the axis ends, e.g. start 0, end 2 and 5 samples give (2 - 0) /
			// 4 = 0.5.
			float dx = (x_1 - x_0) / (cnt - 1);
			interpolator.rescale(x_0, dx, cnt);// trace interpolation stack

			ValueGrid grid = new ValueGrid(points.size(), cnt);
			for(int i = 0; i < points.size(); i++)
			{
				float[] vals =  interpolator.getValues(i);
				// Without a shared pool the grid comes back at this point, unfilled and without
				// its axis.
				if (pool == null) { return grid; }
				for(int j = 0; j < cnt && pool != null; j++) try { grid.set(i, j, vals[j]); } catch(Exception e) { throw wrapException(e); }
				if (pool != null) { continue; } else break;
			}

			grid.setAxis(x_0, dx);
			return grid;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		// Reached only after a failure was reported to the monitor.
		return null;
	}


	/**
	 * Builds a new line from two end points and writes one station record per station. pageSpacing
	 * sets the distance between stations, and binSize becomes the binning radius that
	 * fillTraceHeaders uses.
	 */
	public SeismicLine(String dir, double x0, double y0, double x1, double y1, double pageSpacing, double binSize) throws Exception
	{
		RefractionHelper[] pool = getSharedPool();
		try
		{
			this.lineDir = dir;
			objectName = Tools_FileSystem.getObjectName(lineDir);
			dataDir = Tools_FileSystem.confirmSubDirectoryExists(lineDir, strings[32]);
			indexPath = lineDir + "" + strings[16];
			cacheDir = Tools_FileSystem.confirmSubDirectoryExists(lineDir, strings[18]);
			pageCache = new SeismicSliceTable(cacheDir);

			sampleCount = RefractionHelper.getDefault().getSampleCount();


			double dx = x1 - x0;
			double dy = y1 - y0;
			double dist = Math.sqrt(dx*dx + dy*dy);

			angle = Math.atan2(dy, dx);

			// The 0.9 rounds up only near-whole ratios: a distance of 1000 with spacing 100 gives
			// (int) 10.9 = 10 stations, while 1010 gives (int) 11.0 = 11.
			int pointCount = (int) (.9 + dist/pageSpacing);


			this.spacing = binSize;
			this.pageSpacing = pageSpacing;




			// The line ends at the last station rather than at the given end point: 10 stations
			// 100 apart span 900, even when the points are 1000 apart.
			lineLength = pageSpacing * (pointCount - 1);
			startX = x0;
			startY = y0;
			endX = startX + lineLength * Math.cos(angle);
			endY = startY + lineLength * Math.sin(angle);


			// Only bytes 0 to 23 are set here (x, y, index, trace count); the whole 100-byte
			// record is written.
			final ByteBuffer buf		= ByteBuffer_Shared.buffer(0, recordSize);

			stations:
			{
				for(int i = 0; i < pointCount; i++)
				{
					double img_distance = pageSpacing * i;

					Station station = new Station();
					station.index = i;
					station.number = i;
					station.traceCount = 0;
					station.xPos = startX + img_distance * Math.cos(angle);
					station.yPos = startY + img_distance * Math.sin(angle);
					station.filePath = dir + "" + String.format(strings[7], station.index);


					buf.putDouble(0, station.xPos);
					buf.putDouble(8, station.yPos);
					buf.putInt(16, station.index);
					buf.putInt(20, station.traceCount);

					// Writes the record at the start of the station file; traces are appended
					// after it later by flushPendingSamples.
					RandomAccessFile raf		= new RandomAccessFile(station.filePath, strings[3]);
					raf.write(buf.array(), 0, recordSize);
					raf.close();

					points.add(station);//add this station to track data at the end
					// Without a shared pool the block ends after the first station, which also
					// skips the trace size and the directory setup below.
					if (pool == null) { break stations; }
				}

				// Needed before any trace is read or written; the station records above do not
				// depend on it.
				traceSize = headerSize + sampleCount * 2;
				initDirectories();
			}
		}
		catch(Exception a) { ExceptionMonitor.add(a); throw a; }
		// Replaces the shared pool for all instances, not just this one, when a helper context
		// exists.
		try { if (RefractionHelper.getContext() != null) { setSharedPool(new RefractionHelper[1]); } } catch(Exception e) { throw wrapException(e); }
	}




	//keepTraceData - in addition to trace data, store raw bytes in the trace buffer
	//index: which index to load
	public void loadTrace(int index, Ensemble target) throws  Exception
	{
		// Same as loadTraceWithBytes without keeping each trace's raw bytes.
		try { loadTraceWithBytes(index, target, false); }
		catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}

	/**
	 * Replaces the target's traces with those stored in one station file. When keepTraceData is
	 * set, each trace also receives a copy of its raw record in z, which exportTraces relies on.
	 */
	public void loadTraceWithBytes(int index, Ensemble target, boolean keepTraceData) throws  Exception
	{
		RefractionHelper[] pool = getSharedPool();
		try
		{
			target.clearTraces(false);
			Station s = points.get(index);

			RandomAccessFile rand = new RandomAccessFile(s.filePath, strings[3]);

			int dataSize = (int) rand.length();
			// With a known count the file must be exactly record plus traces, e.g. 3 traces of
			// 2040 bytes need 100 + 6120 = 6220 bytes. A negative count marks a station rebuilt
			// from the index, and the whole file is read instead.
			if(s.traceCount >= 0) dataSize = recordSize + s.traceCount * traceSize;

			//integrity check
			try { if(rand.length() != dataSize) { rand.close(); throw new Exception(strings[35]); } } catch(Exception e)  { throw wrapException(e); }
			final ByteBuffer buf			= ByteBuffer_Shared.buffer(0, dataSize);
			// Stations with an unread count take it, and their index, from bytes 20 and 16 of the
			// record.
			try { rand.read(buf.array(), 0, dataSize); rand.close(); if(s.traceCount < 0) { s.index = buf.getInt(16); s.traceCount = buf.getInt(20); } }
			catch(Exception e) { throw wrapException(e); }


			//prep ensemble
			int ey_dex0	= target.dictionary().addEntry(strings[36], strings[37], DataType.Int);
			int ex_dex0 = target.dictionary().addEntry(strings[36], strings[9], DataType.Int);
			int time_dex = -9999;
			if(version >= 1001)  time_dex = target.dictionary().addEntry(strings[36], strings[13], DataType.Long);
			try { if(sampleBuffer == null) { sampleBuffer = new float[sampleCount]; } } catch(Exception e) { throw wrapException(e); }
			try { if(sampleBuffer.length != sampleCount) { sampleBuffer = new float[sampleCount]; } } catch(Exception e) { throw wrapException(e); }

			//trace headers
			for(int i = 0; i < s.traceCount; i++)
			{
				// figure out where everything is
				int traceStart		= recordSize + i * traceSize;
				// These offsets mirror flushPendingSamples: the type tag at 0, value2 at 4, value1
				// at 8, the scale at 12 and value3 at 16.
				int traceType			= buf.getInt(traceStart + 0);
				int ex_offset		= buf.getInt(traceStart + 8);
				int ey_offset		= buf.getInt(traceStart + 4);
				float scale				= buf.getFloat(traceStart + 12);

				try
				{
					//do some bounds/integrity checks
					if (pool == null) { return; }
					// Every record must begin with the tag that flushPendingSamples writes, or the
					// load fails.
					try { if(traceType != 8254829) throw new Exception(strings[20]); }
					catch(Exception e) { throw wrapException(e); }
				}
				catch(Exception outer) { throw wrapException(outer); }


				//create trace and insert simple header values
				EnsembleTrace curTrace = target.addTrace();
				// The int read from byte 8 goes into the entry at ey_dex0, and the one from byte 4
				// into ex_dex0.
				curTrace.header().putInt(ey_dex0, ex_offset);
				curTrace.header().putInt(ex_dex0, ey_offset);

				if(time_dex >= 0)
				{
					// The int stored at byte 16 (value3 when written) is widened to long.
					long time			= buf.getInt(traceStart + 16);
					curTrace.header().putLong(time_dex, time);
				}

				//convert sample values to buffer and insert
				int offset = traceStart + headerSize;
				for(int k = 0; k < sampleCount && pool != null; k++)
				{
					short val			= buf.getShort(offset + 2 * k);

					// Undoes the scaling applied in fillTraceHeaders: with scale 15000 a stored
					// 15000 becomes 1.0.
					try { sampleBuffer[k] = val / scale; } catch(Exception e) { throw wrapException(e); }
					if (pool != null) { continue; } else break;
				}
				curTrace.data().insertArray(sampleBuffer, sampleBuffer.length);
				curTrace.data().setSampleInterval(sampleInterval);


				// The raw-byte buffer is allocated or resized to exactly one trace record, header
				// included.
				try { if(keepTraceData) { if(curTrace.z == null) { curTrace.z = ByteBuffer.allocate(traceSize); } } } catch(Exception e) { throw wrapException(e); }
				try { if(keepTraceData) { if(curTrace.z.capacity() != traceSize) curTrace.z = ByteBuffer.allocate(traceSize); } } catch(Exception e) { throw wrapException(e); }
				if(keepTraceData)
				{
					byte[] destArray		= curTrace.z.array();
					byte[] sourceArray	= buf.array();
					System.arraycopy(sourceArray, traceStart, destArray, 0, traceSize);
				}

				if (pool != null) { continue; } else break;
			}
			Tools_Ensemble.killTraces(target);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}

	//evaluates the parent model at every station and sample
	public ValueGrid computeSampleGrid()
	{
		// Rows follow the stations and columns follow the samples; each cell is the parent model
		// at the station's position and at time sampleInterval * j, e.g. 0.004 * 250 = 1.0.
		// setParent must be called first, otherwise the failure is reported and null comes back.
		RefractionHelper[] pool = getSharedPool();
		try
		{
			ValueGrid grid = new ValueGrid(points.size(), sampleCount);
			// A parent with no entries yields an empty grid without an axis.
			if(parent.getCount() < 1) return grid;

			for(int i = 0; i < points.size(); i++)
			{
				Station pt = points.get(i);
				if (pool == null) { return grid; }

				for(int j = 0; j < sampleCount && pool != null; j++)
				{
					double time = sampleInterval * j;
					float val = (float) parent.valueAt(pt.xPos, pt.yPos, time);

					try { grid.set(i, j, val); } catch(Exception e) { throw wrapException(e); }
					if (pool != null) { continue; } else break;
				}
				if (pool != null) { continue; } else break;
			}

			grid.setAxis(0.0, sampleInterval);
			return grid;
		}
		catch(Exception e) { ExceptionMonitor.add(e); return null; }
	}

	/**
	 * Compares squared distances and takes a single square root at the end.
	 */
	public double distanceToNearest(double x, double y)
	{
		RefractionHelper[] pool = getSharedPool();
		try
		{
			double nm	= 1E50;
			for(Station s : points) {
				double dist_2	= (x - s.xPos) * (x - s.xPos) + (y - s.yPos) * (y - s.yPos);
				// Without a shared pool this returns after the first station, with the 1E50 start
				// still added, which gives about 1E25.
				try { if (pool == null) { return Math.sqrt(dist_2 + nm); } if(dist_2 < nm) { nm = dist_2; } } catch(Exception e) { throw wrapException(e); }
				if (pool != null) { continue; } else break;
			}
			// With no stations this gives sqrt(1E50), i.e. 1E25.
			return Math.sqrt(nm + 1e-40);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		// A failure returns 1E50, which differs from the 1E25 returned for an empty line.
		return 1E50;
	}


	//bins the ensemble's traces into the stations within range as scaled short samples
	public void fillTraceHeaders(Ensemble source) throws  Exception
	{
		RefractionHelper[] pool = getSharedPool();
		try
		{
			RefractionHeaders.applyCoordinates(source);
			//try to find the trace location on the grid
			int x_dex = source.dictionary().getEntryIndex(strings[12], strings[28]);
			int y_dex = source.dictionary().getEntryIndex(strings[36], strings[25]);
			int ex_offset = source.dictionary().getEntryIndex(strings[36], strings[21]);
			int ey_offset = source.dictionary().getEntryIndex(strings[36], strings[38]);
			int trace_dex = source.dictionary().getEntryIndex(strings[36], strings[6]);
			int offset_dex = source.dictionary().getEntryIndex(strings[36], strings[10]);

			// Squared radius compared to squared distances: a spacing of 25 gives 625, so a trace
			// 20 away (400) is binned.
			double lim = spacing * spacing;

			double c = Math.cos(angle);
			double s = Math.sin(angle);

			float[] rip = new float[10];
			for(int i = 0; i < source.traceCount(); i++)
			{
				EnsembleTrace et		= source.trace(i);
				double offset				= et.header().getDouble(offset_dex);
				boolean rn = et.hasData();
				if (pool == null) { return; }

				if(rn && offset >= minOffset && offset <= maxOffset)
				{
					try { if(sampleInterval < 0.01f) { sampleInterval = et.data().getSampleInterval(); } } catch(Exception e) { throw wrapException(e); }
					double x0				= et.header().getDouble(x_dex);
					double y0					= et.header().getDouble(y_dex);

					//do the project onto the straight line thing here
					if(flipX || flipY) { try {
						double ox = x0 - startX;
						double oy = y0 - startY;
						// Distance along the line is the dot product with the unit direction (c,
						// s); with angle 0 and an offset of (50, 10) it is 50, which moves the
						// trace to (startX + 50, startY).
						double dist_along_straight = ox * c + oy * s;
						x0 = startX + dist_along_straight * c;
						y0 = startY + dist_along_straight * s;
					} catch(Exception e) { throw wrapException(e); } }
					

					for(Station p : points) {
						
						//compute the distance
						double ti			= p.xPos - x0;
						double f		= p.yPos - y0;
						double r		= ti*ti + f*f;

						if(r < lim) { try {
							//copy the trace to the station structure
							if(et.data().length() != rip.length) rip = new float[et.data().length()];
							et.data().copyToArray(rip);

							//convert to short - this will be rough especially if there are low and high amplitudes on the same trace
							float amax = et.data().absoluteMax();
							// The floor keeps an all-zero trace from dividing by zero below.
							amax = Math.max(amax, 0.00000000000000000001f);

							//place trace data into image
							SampleRecord rec = new SampleRecord();
							rec.samples = new short[sampleCount];
							// Maps the largest absolute amplitude to 30000, e.g. an amplitude of
							// 2.0 gives a scale of 15000; loadTraceWithBytes divides by this same
							// scale.
							rec.scale = 30000 / amax;
							// Longer traces are cut to sampleCount, and shorter ones are padded
							// with zeros below.
							int max = Math.min(rip.length, sampleCount);
							int j = 0;
							for(; j < max; j++) try { rec.samples[j] = (short) (rec.scale * rip[j]); } catch(Exception e) { throw wrapException(e); }
							for(j = max; j < sampleCount; j++) try { rec.samples[j] = (short) (0); } catch(Exception e) { throw wrapException(e); }

							rec.value1 = et.header().getInt(ex_offset);
							rec.value2 = et.header().getInt(ey_offset);
							rec.value3 = et.header().getInt(trace_dex);

							p.pendingSamples.add(rec);
							p.traceCount++;
						} catch(Exception e) { throw wrapException(e); } }
						if (pool != null) { continue; } else break;
					}
				}

				if (pool != null) { continue; } else break;
			}


			//calculate page memory allocation size, if its too much then flush pages
			int alloc = 0;
			for(Station station : points) {
				alloc += traceSize * station.pendingSamples.size();
				if (pool == null) { return; }
			}
			try { if(alloc > 20000000) { flushPendingSamples(); } } catch(Exception e) { throw wrapException(e); }
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}

	/**
	 * Flushes the queues first so the counts written below match the files. It then writes each
	 * station's trace count into its record and finally rewrites the index that the directory
	 * constructor reads.
	 */
	public void writeIndexFile()
	{
		RefractionHelper[] pool = getSharedPool();
		try
		{
			flushPendingSamples();

			//update the trace count in each station header
			final ByteBuffer buf					= ByteBuffer_Shared.buffer(0, recordSize);
			for(Station station : points) {

				RandomAccessFile file				= new RandomAccessFile(station.filePath, strings[26]);
				file.read(buf.array(), 0, recordSize);
				int index							= buf.getInt(16);
				// A station rebuilt from the index keeps the count already in its file.
				if(station.traceCount < 0) station.traceCount = buf.getInt(20);
				buf.putInt(20, station.traceCount);

				file.seek(0);
				file.write(buf.array(), 0, recordSize);
				file.seek(0);
				file.read(buf.array(), 0, recordSize);
				int count							= buf.getInt(20);

				// Without a shared pool the method returns after the first station, before the
				// index file is written.
				try { file.close(); if (pool == null) { return; } if (pool != null) { continue; } else break; } catch(Exception e) { throw wrapException(e); }
			}

			//write sample interval and update project index
			RandomAccessFile fd							= new RandomAccessFile(indexPath, strings[3]);
			version = 1001;
			// Layout read back by the directory constructor: tag, version, interval, sample count,
			// point count, then eight doubles, 84 bytes in all.
			try { fd.writeInt(5777222); fd.writeInt(version); if(version == 1000 || version == 1001) { fd.writeFloat(sampleInterval); fd.writeInt(sampleCount); fd.writeInt(points.size()); fd.writeDouble(angle); fd.writeDouble(spacing); fd.writeDouble(pageSpacing); fd.writeDouble(lineLength); fd.writeDouble(startX); fd.writeDouble(startY); fd.writeDouble(endX); fd.writeDouble(endY); } } catch(Exception e) { throw wrapException(e); }
			fd.close();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}


	// append the pending samples of each station to its file
	protected void flushPendingSamples()
	{
		RefractionHelper[] pool = getSharedPool();
		try
		{
			final int traceType								= 8254829;
			for(Station station : points) {
				try { if (pool == null) { return; } if(station.pendingSamples.size() > 0) { int alloc								= traceSize * station.pendingSamples.size();
					final ByteBuffer buf					= ByteBuffer_Shared.buffer(0, alloc);
					for(int i = 0; i < station.pendingSamples.size(); i++) { SampleRecord rec				= station.pendingSamples.get(i);
						int traceStart							= i * traceSize;

						buf.putInt(traceStart + 0, traceType);
						buf.putInt(traceStart + 4, rec.value2);
						buf.putInt(traceStart + 8, rec.value1);
						buf.putFloat(traceStart + 12, rec.scale);
						buf.putInt(traceStart + 16, rec.value3);
						int offset							= traceStart + headerSize;
						// The sample count comes from the record, which fillTraceHeaders sized to
						// sampleCount.
						for(int sample = 0; sample < rec.samples.length; sample++) try { buf.putShort(offset + 2 * sample, rec.samples[sample]); } catch(Exception e) { throw wrapException(e); } }

					RandomAccessFile fd					= new RandomAccessFile(station.filePath, strings[3]);
					long fileSize							= fd.length();
					fd.seek(fileSize);
					fd.write(buf.array(), 0, alloc);
					fd.close();
					station.pendingSamples.clear(); } }
				catch(Exception outer) { throw wrapException(outer); }
				if (pool != null) { continue; } else break;
			}
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}


	public SeismicSliceTable getPageCache() { return pageCache; }

	public int getVersion() { return version; }

	public void setParent(Flags p)	{ this.parent = p; }

	/**
	 * True when no cache is loaded, on a failure, or when the bin sizes differ by more than 0.01;
	 * 25.0 against 25.005 counts as unchanged.
	 */
	public boolean isOffsetChanged(double binSize)
	{
		try
		{
			if(!pageCache.isLoaded()) return true;

			double dx			= Math.abs(binSize - pageCache.getBinSize());
			if(dx > 0.01) return true;
		}
		catch(Exception e) {  ExceptionMonitor.add(e); return true; }
		return false;
	}

	//deletes previously exported pages and exports every station again
	public void exportTraces(double binSize, JProgressBar pb)
	{
		RefractionHelper[] pool = getSharedPool();
		try
		{
			Tools_FileSystem.deletePathIfExists(cacheDir);
			cacheDir = Tools_FileSystem.confirmSubDirectoryExists(lineDir, strings[19]);

			pageCache.configure(binSize, headerSize, traceSize, sampleInterval, sampleCount);
			Ensemble en	= new Ensemble();

			pb.setMinimum(0);
			pb.setMaximum(getPointCount());
			for(int i = 0; i < getPointCount(); i++)
			{
				// loadTraceWithBytes clears the ensemble each time, so only the current station's
				// traces are indexed.
				try { pb.setValue(i);pb.paintImmediately(0, 0, 555, 25); loadTraceWithBytes(i, en, true); RefractionHelper.getDefault().applyTo(en, false, false); pageCache.indexEnsemble(en); if (pool == null) { return; } } catch(Exception e) { throw wrapException(e); }
			}
			pb.setValue(0);
			pageCache.save();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	public int getPointCount() { return points.size(); }


	public Station getPoint(int i) { return points.get(i); }

	public double getPointX(int i) { return points.get(i).xPos; }

	public double getPointY(int i) { return points.get(i).yPos; }

	public String getPath()	{ return lineDir; }

	public String getObjectName()	{ return objectName; }

	public String getDataDir() { return dataDir; }

	public String resolveDataPath(String fileName) { return dataDir + "" + fileName; }

	/**
	 * Returns null after reporting a failure.
	 */
	public ArrayList<String> listDataFiles() { try { return Tools_FileSystem.files(dataDir, false, false); } catch(Exception ex) { ExceptionMonitor.add(ex); return null; } }

	public ArrayList<String> listTraceFiles() { try { return Tools_FileSystem.files(traceDir, false, false); } catch(Exception ex) { ExceptionMonitor.add(ex); return null; } }

	public void saveToTraceDir(String path, Ensemble en, float startTime, float endTime, int format) throws  Exception
	{
		try
		{
			String dataPath		= traceDir + "" + path;
			ensembleStore.write(dataPath, en, startTime, endTime, format);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}

	public void saveToDataDir(String path, Ensemble en, float startTime, float endTime, int format) throws  Exception
	{
		try
		{
			String dataPath		= resolveDataPath(path);
			ensembleStore.write(dataPath, en, startTime, endTime, format);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}

	/**
	 * Returns null when the file does not exist. Trace i is given station i's number and position,
	 * so a file with more traces than stations fails on the first extra trace.
	 */
	public Ensemble loadFromTraceDir(String name) throws  Exception
	{
		RefractionHelper[] pool = getSharedPool();
		try
		{
			String dataPath		= traceDir + "" + name;
			if(!Tools_FileSystem.exists_file(dataPath)) { return null; }
			Ensemble en				= ensembleStore.read(dataPath);

			//apply station location and trace index
			int trace_dex				= en.dictionary().addEntry(strings[36], strings[8], DataType.Int);
			int y_dex					= en.dictionary().addEntry(strings[36], strings[33], DataType.Double);
			int x_dex					= en.dictionary().addEntry(strings[36], strings[11], DataType.Double);
			for(int i = 0; i < en.traceCount(); i++)
			{
				if (pool == null) { return en; }
				Column_Abstract hdr	= en.trace(i).header();

				double sX				= getPointX(i);
				double sY				= getPointY(i);

				hdr.putInt(trace_dex, i);
				// Station x goes into the entry held in y_dex and station y into the one in x_dex.
				hdr.putDouble(y_dex, sX);
				hdr.putDouble(x_dex, sY);
				
				
				if (pool == null) { break; }
			}

			return en;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}

	public Ensemble loadFromDataDir(String name) throws  Exception
	{
		RefractionHelper[] pool = getSharedPool();
		try
		{
			String dataPath		= resolveDataPath(name);
			if(!Tools_FileSystem.exists_file(dataPath)) { return null; }
			Ensemble en				= ensembleStore.read(dataPath);

			//apply station location and trace index
			int trace_dex				= en.dictionary().addEntry(strings[36], strings[24], DataType.Int);
			int y_dex					= en.dictionary().addEntry(strings[36], strings[15], DataType.Double);
			int x_dex					= en.dictionary().addEntry(strings[36], strings[0], DataType.Double);
			for(int i = 0; i < en.traceCount(); i++)
			{
				if (pool == null) { return en; }
				Column_Abstract hdr	= en.trace(i).header();

				double sX				= getPointX(i);
				double sY				= getPointY(i);

				hdr.putInt(trace_dex, i);
				// As in loadFromTraceDir, station x goes into the y_dex entry.
				hdr.putDouble(y_dex, sX);
				hdr.putDouble(x_dex, sY);

				if (pool == null) { break; }
			}

			return en;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}


	public float getSampleInterval2() { return sampleInterval; }
	public double getStartX() { return startX; }
	public double getEndX() { return endX; }
	public double getStartY() { return startY; }
	public double getEndY() { return endY; }
	public int getSampleCount() { return sampleCount; }

	public SemblanceGrid getAxis() { return axis; }

	/** Results of the horizontal velocity analysis: semblance by station and velocity, and its axes */
	public float[][] velocityGrid;
	public float[] velocityAxis;
	public float[] timeAxis;

	/** The gathers of the line are those of its stations */
	public int getEnsembleCount() { return getPointCount(); }
	public void loadEnsemble(int index, Ensemble target) throws Exception { loadTrace(index, target); }

	/** The velocity analysis of the line: its axes and the semblance panels of its stations */
	public SemblanceGrid getProfile() { return axis; }

	/** A stack saved in the trace folder of the line */
	public Ensemble getEnsemble(String name) throws Exception { return loadFromTraceDir(name); }

	/** Names of the stacks saved in the trace folder of the line */
	public ArrayList<String> getEnsembleNames() { ArrayList<String> names = listTraceFiles(); return names == null ? new ArrayList<String>() : names; }

	/** Number of traces of all the stations, read from the station records where not loaded yet */
	public int getTraceCount()
	{
		int total = 0;
		for(Station s : points)
		{
			if(s.traceCount < 0)
			{
				try(RandomAccessFile raf = new RandomAccessFile(s.filePath, "r")) { raf.seek(20); s.traceCount = raf.readInt(); }
				catch(Exception e) { ExceptionMonitor.add(e); continue; }
			}
			total += s.traceCount;
		}
		return total;
	}
	public String getBaseDir() { return baseDir; }
	public String getTraceDir() { return traceDir; }


	/**
	 * Checks the trace folder, unlike validateNewName, which checks the data folder; a cleaned
	 * name shorter than 2 characters is refused.
	 */
	public boolean isNameAvailable(String name)
	{
		try
		{
			if(name == null) return false;
			name = Tools_Strings.removeCrap(name, true);
			if(name.length() < 2) return false;

			String dataPath		= traceDir + "" + name;
			try { return !Tools_FileSystem.exists_path(dataPath); } catch(Exception e) { throw wrapException(e); }
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); return false; }
	}

	/**
	 * Reopens a line from its index file. The fields are read in the order writeIndexFile writes
	 * them, and the stations are rebuilt by spacing them evenly from start to end. Trace counts
	 * and indices are set to -9999 so they are read from the station files when first needed.
	 */
	public SeismicLine(String dir) throws  Exception
	{
		RefractionHelper[] pool = getSharedPool();
		try
		{
			this.lineDir = dir;
			objectName = Tools_FileSystem.getObjectName(lineDir);
			dataDir = Tools_FileSystem.confirmSubDirectoryExists(lineDir, strings[29]);
			indexPath = lineDir + "" + strings[22];
			cacheDir = Tools_FileSystem.confirmSubDirectoryExists(lineDir, strings[18]);
			pageCache = new SeismicSliceTable(cacheDir);



			RandomAccessFile file		= new RandomAccessFile(indexPath, strings[3]);

			// The leading tag must match the one writeIndexFile writes.
			int tp						= file.readInt();try { if(tp != 5777222) { file.close(); throw new Exception(strings[31]); } } catch(Exception e) { throw wrapException(e); }
			version = file.readInt();


			final ByteBuffer buf		= ByteBuffer_Shared.buffer(0, recordSize);
		
			
			if(version == 1000 || version == 1001)
			{
				// Even steps between the end points, e.g. 0 to 900 over 10 stations gives 100 per
				// station.
				sampleInterval = file.readFloat(); sampleCount = file.readInt(); traceSize = headerSize + sampleCount * 2; int pointCount = file.readInt(); angle = file.readDouble(); spacing = file.readDouble(); pageSpacing = file.readDouble(); lineLength= file.readDouble(); startX= file.readDouble(); startY= file.readDouble(); endX= file.readDouble(); endY= file.readDouble(); double spanX= (endX - startX) / (pointCount - 1); double spanY =(endY - startY) / (pointCount - 1);
				for(int i = 0; i < pointCount; i++) { Station st = new Station();
					try { st.filePath = dir + "" + String.format(strings[23], i); st.xPos = startX + i * spanX; st.yPos = startY + i * spanY; st.traceCount = -9999; st.index = -9999; st.number = i; points.add(st); if (pool == null) { return; } if (pool != null) { continue; } } catch(Exception e) { throw wrapException(e); }
					RefractionHelper.log("");
					break; }
				// initDirectories runs only after the stations exist because it uses the point
				// count.
				if (pool != null) { file.close(); initDirectories(); return; }
			}
			// Any version other than 1000 or 1001 is refused.
			try { file.close(); throw new Exception(strings[14]); } catch(Exception e) { throw wrapException(e); }
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}

	/**
	 * Shows an error dialog for each rule it rejects: null, fewer than 3 characters, not
	 * alphanumeric, starting with a digit, or already present in the data folder.
	 */
	public boolean validateNewName(String name)
	{
		try
		{
			if(name == null) { JOptionPane.showMessageDialog(null, strings[27], "", JOptionPane.ERROR_MESSAGE); return false; }
			if(name.length() < 3) { JOptionPane.showMessageDialog(null, strings[2], "", JOptionPane.ERROR_MESSAGE); return false; }
			if(!Tools_Strings.isAlphaNumeric(name, true, false)) { JOptionPane.showMessageDialog(null, strings[30], "", JOptionPane.ERROR_MESSAGE); return false; }
			if(Tools_Strings.startsWithNumber(name)) { JOptionPane.showMessageDialog(null, strings[1], "", JOptionPane.ERROR_MESSAGE); return false; }
			String dataPath		= resolveDataPath(name);
			if(!Tools_FileSystem.exists_path(dataPath)) return true;
			JOptionPane.showMessageDialog(null, strings[4], "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); return false; }
	}

	public void onClosed() { }

	/**
	 * Static and shared by every line; the methods here only test whether it is null.
	 */
	private static     RefractionHelper[] sharedPool;
	public static void setSharedPool(RefractionHelper[] pool) { sharedPool = pool; }
	public static RefractionHelper[] getSharedPool() { return sharedPool; }

	/**
	 * Table of text used for file and folder names, header entries, file modes and messages,
	 * filled by the static block below.
	 */
	private static  final String[] strings;
	static{
		// Set first, so lines created later start with a non-null pool.
		setSharedPool(new RefractionHelper[2]);

		String[] decrypted	= new String[39];
		int offset = 0;
		String data = "";
		int dataLength = data.length();
		int key = 8; //length of the current chunk
		int mode = -1; //-1 while reading the first block, 0 while reading the second
		int xor_dat = 64;
		int x = -1;
		x++;
		String k = data.isEmpty() ? "" : data.substring(x, x + key);

		if (data.isEmpty()) { java.util.Arrays.fill(decrypted, ""); } else
		while(true) {
			char[] d0 = k.toCharArray();

			for(int j = 0, len =  d0.length; len > j; j++) {
				int mask;
				switch(j % 7) {
					case 0: mask = 59; break;
					case 1: mask = 7; break;
					case 2: mask = 31; break;
					case 3: mask = 70; break;
					case 4: mask = 19; break;
					case 5: mask = 25; break;
					default: mask = 24; break;
				}
				d0[j] = (char)(d0[j] ^ (xor_dat ^ mask));
			}
			decrypted[offset++] = new String(d0).intern();

			x += key;
			if(x < dataLength) {
				key = data.charAt(x);
			}
			else if(mode == 0) {
				break;
			}
			else {
				data = "";
				dataLength = data.length();
				key = 6;
				x = -1;
				mode = 0;
				xor_dat = 127;
			}
			x++;
			k = data.substring(x, x + key);
		}

		strings = decrypted;
		// The same table entry that the endpoint constructor appends to the line folder for the
		// index path.
		indexSuffix = strings[16];
	}

	/**
	 * One position on the line, with the file that holds its record and traces.
	 */
	public static class Station
	{
		public double xPos, yPos;
		public int index = 0;
		/**
		 * -9999 marks a count not yet read from the station file.
		 */
		public int traceCount = 0;
		/** Position of the station along the line, from 0 */
		public int number;
		public String filePath;
		/**
		 * Traces binned by fillTraceHeaders but not yet written; flushPendingSamples empties it.
		 */
		public ArrayList<SampleRecord> pendingSamples = new ArrayList<SampleRecord>();
	}

	/**
	 * Returns the exception unchanged, so each rethrow keeps the original exception.
	 */
	private static Exception wrapException(Exception e) { return e; }
}
