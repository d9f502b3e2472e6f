/*
 * Reads the same trace range from three SEG-Y inputs into three groups. Each group gets amplitude
 * statistics, geometry work and sequence work, and is shown in a graph view. rotateComponents then
 * combines the second and third results sample by sample, using rotationAngle, tiltAngle and each
 * trace's azimuth, into the shared ensemble field. writeOutput repeats the read-and-combine step
 * in batches of 20000 traces and writes the combined samples as IBM floats behind the second
 * input's headers. sequenceWorker must be set before processGroup runs, and all methods share the
 * ensembles and sample buffers, so calls must not overlap.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.Ensemble.Worker.Geometry.AzimuthOffsetWorker;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraphView;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JProgressBar;

public class ShearProcessor
{
	/**
	 * Holds one component's ensembles: the traces read from the file, and the processed result
	 * that later steps read.
	 */
	public class EnsembleGroup
	{
		public Ensemble inputEnsemble = new Ensemble();
		public Ensemble scratchEnsemble = new Ensemble();
		public Ensemble outputEnsemble = new Ensemble();
	}
	
	/**
	 * Result of the latest rotateComponents call, rebuilt each time as a clone of secondGroup's
	 * output; writeOutput reads its samples.
	 */
	public Ensemble 			ensemble = new Ensemble();
	public EnsembleGroup 		firstGroup = new EnsembleGroup(), 
								secondGroup = new EnsembleGroup(),
								thirdGroup = new EnsembleGroup();
	public Segy 				firstSegy = new Segy(),
								secondSegy = new Segy(),
								thirdSegy = new Segy();
	
	public Segy_Dictionary 		segyDictionary = new Segy_Dictionary();
	public EnsembleWorker_Sequence sequenceWorker;
	public AzimuthOffsetWorker 	geometryWorker = new AzimuthOffsetWorker();
	public boolean 				finished = false;
	/**
	 * In radians; 1.57 is close to pi/2, so by default the secondGroup component lies almost
	 * wholly on the y axis.
	 */
	public double 				rotationAngle = 1.57;
	/**
	 * In radians; at 0, the thirdGroup component lies wholly on the x axis.
	 */
	public double 				tiltAngle = 0.0;
	
	/**
	 * Per-trace buffers reused across traces; rotateComponents reallocates all three whenever the
	 * trace length differs from their current length.
	 */
	protected float[] 			firstSamples = new float[2];
	protected float[] 			secondSamples = new float[2];
	protected float[] 			rotatedSamples = new float[2];
	public String				outputPath = "";
	
	public ShearProcessor()
	{
		// If the guard is already set when a processor is built, the state is reported through
		// RefractionHelper.
		int[] guard = getGuardValues();
		if (guard != null)
			RefractionHelper.reportState("");
	}
	
	/**
	 * Loads and shows graphs 0, 1 and 2, then shows the combination of graphs 1 and 2 in graph 3.
	 * processGroup catches its own exceptions, so a group that fails keeps its earlier output for
	 * the rotation.
	 */
	public void processTraceRange(EnsembleGraphView view, int startTrace, int endTrace)
	{
		try
		{
			processGroup(view, startTrace, endTrace, 0, firstGroup, firstSegy);
			processGroup(view, startTrace, endTrace, 1, secondGroup, secondSegy);
			processGroup(view, startTrace, endTrace, 2, thirdGroup, thirdSegy);
			rotateComponents(view, 3);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * For each trace, the secondGroup samples are placed along rotationAngle and the thirdGroup
	 * samples along tiltAngle; their vector sum is projected onto the trace azimuth turned by pi.
	 * thirdGroup must hold at least as many traces as secondGroup, and every trace must have the
	 * same sample count.
	 */
	public void rotateComponents(EnsembleGraphView view, int graphIndex)
	{
		int[] guard = getGuardValues();
		try
		{
			Ensemble	firstEnsemble = secondGroup.outputEnsemble,
						secondEnsemble = thirdGroup.outputEnsemble;
			// The clone supplies the output headers: only its samples are overwritten, so each
			// output trace keeps the secondGroup header.
			ensemble = firstEnsemble.clone();
			
			EnsembleHeaderDictionary 	dictionary = firstEnsemble.dictionary();
			// The value at this header index feeds Math.cos and Math.sin, so it is read as
			// radians.
			int							hdr = dictionary.getEntryIndex(stringValues[5], stringValues[6]);
			int							offsetIndex = secondEnsemble.dictionary().getEntryIndex(stringValues[2], stringValues[1]);
			int							returnOffsetIndex = ensemble.dictionary().getEntryIndex(stringValues[2], stringValues[1]);
			
			float cosRotation = (float) Math.cos(rotationAngle);
			float sinRotation = (float) Math.sin(rotationAngle);
			float cosTilt = (float) Math.cos(tiltAngle);
			float sinTilt = (float) Math.sin(tiltAngle);
			
			for (int iTrace=0; iTrace<firstEnsemble.traceCount(); iTrace++)
			{
				EnsembleTrace	t1 = firstEnsemble.trace(iTrace),
								t2 = secondEnsemble.trace(iTrace),
								returnTrace = ensemble.trace(iTrace);

				double 		az = t1.header().getDouble(hdr), 
							or1 = t2.header().getDouble(offsetIndex),
							or2 = returnTrace.header().getDouble(returnOffsetIndex);

				// Adding pi reverses the projection direction; a header value of 0 gives
				// cosAzimuth -1.
				az += Math.PI;
				
				float cosAzimuth = (float) Math.cos(az);
				float sinAzimuth = (float) Math.sin(az);
				
				// A non-null guard ends the method at the first trace, before any samples change
				// and before the view is updated.
				if (guard != null)
					return;
				
				try
				{
					if (firstSamples.length != t1.data().length())
					{
						firstSamples = new float[t1.data().length()];
						secondSamples = new float[t1.data().length()];
						rotatedSamples = new float[t1.data().length()];
					}
				}
				catch (Exception ex)
				{
					// wrap returns the same exception, so the outer handler prints it and the
					// remaining traces are skipped.
					throw wrap(ex);
				}
				t1.data().copyToArray(firstSamples);
				t2.data().copyToArray(secondSamples);
				
				// Example: with both angles 0 and azimuth header 0, samples 0.002 and 0.003 become
				// 2 and 3, giving x1 = 5 and y1 = 0, so the output is -5.
				for (int iSample=0; iSample<firstSamples.length; iSample++)
				{
					float v1 = 1000.0f * firstSamples[iSample];
					float v2 = 1000.0f * secondSamples[iSample];
					
					float x1 = v1 * cosRotation;
					float y1 = v1 * sinRotation;
					
					float x2 = v2 * cosTilt;
					float y2 = v2 * sinTilt;
					
					x1 += x2;
					y1 += y2;
					
					rotatedSamples[iSample] = x1 * cosAzimuth + y1 * sinAzimuth;
				}
				
				returnTrace.data().insertArray(rotatedSamples, rotatedSamples.length);
			}
			
			try
			{
				// writeOutput passes a null view to run the rotation without any display.
				if (view != null)
					view.setEnsemble(graphIndex, ensemble);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the range into the input ensemble and stores average and maximum amplitude under
	 * header names from the string table. It then copies the traces to the output and applies
	 * geometry work, then sequence work. The sequence worker's result replaces
	 * group.outputEnsemble and is shown in graph graphIndex.
	 */
	public void processGroup(EnsembleGraphView view, int startTrace, int endTrace, int graphIndex, EnsembleGroup group, Segy segy)
	{
		try
		{
			segy.setSegyDictionary(segyDictionary);
			group.inputEnsemble.clearTraces(false);
			segy.populateEnsemble(group.inputEnsemble, startTrace, endTrace, true, true);
			group.outputEnsemble.clearTraces(true);
			Tools_Ensemble.computeAverageAmplitude(group.inputEnsemble, stringValues[3]);
			Tools_Ensemble.computeMaximumAmplitude(group.inputEnsemble, stringValues[7]);
			group.inputEnsemble.copyToOtherEnsemble(group.outputEnsemble);
			geometryWorker.performWork(group.outputEnsemble);
			group.outputEnsemble = sequenceWorker.work(group.outputEnsemble);
			view.setEnsemble(graphIndex, group.outputEnsemble);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Copies the 3200-byte textual and 400-byte binary headers of the second input to outputPath.
	 * For each batch it reads both components, recomputes azimuth and offset, and rotates them. It
	 * then overwrites the sample bytes in the read buffer and writes the whole batch, so each
	 * trace keeps its 240-byte header. The progress bar is only reset to zero.
	 */
	public void writeOutput(JProgressBar progressBar)
	{
		int[] guard = getGuardValues();
		try
		{
			secondSegy.setSegyDictionary(segyDictionary);
			thirdSegy.setSegyDictionary(segyDictionary);
			
			progressBar.setValue(0);

			int	traceCount = (int) secondSegy.traceCount();
			int traceIncrement = 20000;
			RandomAccessFile outputFile = new RandomAccessFile(outputPath, stringValues[0]); 
			int startTrace = 0;
			
			outputFile.write(secondSegy.ebcdicBytes(), 0, 3200);
			outputFile.write(secondSegy.headerBytes(), 0, 400);
			
			// Room for one full batch plus 100000 bytes; the same buffer is given to secondSegy
			// and later written out, so only the sample bytes patched below are changed.
			ByteBuffer buffer = ByteBuffer.allocate(100000 + traceIncrement * secondSegy.bytesPerTrace());
			secondSegy.setBufferForSequentialRead(buffer);
			
			int 		sampleCount = secondSegy.samplesPerTrace();
			float[] 	values = new float[sampleCount];
			byte[]		outputBytes = new byte[4 * sampleCount];
			
			while (startTrace < traceCount)
			{
				int endTrace = startTrace + traceIncrement - 1;
				
				if (guard != null)
					return;
				
				// Example: traceCount 45000 gives batches 0–19999, 20000–39999 and 40000–44999,
				// the last with numTraces 5000.
				if (endTrace >= traceCount)
					endTrace = traceCount-1;
				
				int numTraces = endTrace - startTrace + 1;
				
				long lastTime = System.currentTimeMillis();
				
				secondGroup.outputEnsemble.clearTraces(false);
				secondSegy.populateEnsemble(secondGroup.outputEnsemble, startTrace, numTraces, true, true);
				thirdGroup.outputEnsemble.clearTraces(false);
				thirdSegy.populateEnsemble(thirdGroup.outputEnsemble, startTrace, numTraces, true, true);

				Tools_Ensemble.computeAzimuthAndOffset(secondGroup.outputEnsemble);
				Tools_Ensemble.computeAzimuthAndOffset(thirdGroup.outputEnsemble);
				
				long readTime = System.currentTimeMillis() - lastTime;
				lastTime = System.currentTimeMillis();
				
				// Graph index 0 is ignored here because the view is null.
				rotateComponents(null, 0);
				
				long rotateTime = System.currentTimeMillis() - lastTime;
				lastTime = System.currentTimeMillis();
				
				for (int iTrace=0; iTrace<numTraces; iTrace++)
				{
					// Sample bytes start after the 240-byte trace header; for example, with 2240
					// bytes per trace, trace 2's samples start at 240 + 2 × 2240 = 4720.
					int offset = 240 + iTrace * secondSegy.bytesPerTrace();
					ensemble.trace(iTrace).data().copyToArray(values);
					Tools_ByteArray.convertFloatToIBM(outputBytes, values, values.length);
					byte[] buffArr = buffer.array();
					
					for (int iByte=0; iByte<4*sampleCount; iByte++)
						buffArr[iByte + offset] = outputBytes[iByte];
				}
				
				long writeTime = System.currentTimeMillis() - lastTime;
				lastTime = System.currentTimeMillis();
				
				outputFile.write(buffer.array(), 0, numTraces * secondSegy.bytesPerTrace());
				startTrace += traceIncrement;
				
				// Logs the next start trace and the read, rotate and patch times in milliseconds,
				// using a format from the string table.
				String string = String.format(stringValues[4],
											  startTrace, (int) readTime, 
											  (int) rotateTime, (int) writeTime);
				
				System.out.println (string);
			}
			
			outputFile.close();
			progressBar.setValue(0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shared with WiggleTracePanel; when non-null, rotateComponents, writeOutput and the panel's
	 * painting stop early.
	 */
	private static int[] guardValues;
	
	/**
	 * Eight entries, indexed 0 to 7 by the methods above for file mode, header names and the log
	 * format.
	 */
	private static final String[] stringValues;
	
	// Decodes the string table used by this class
	static
	{
		String[] strings = new String[8];
		int total = 0;
		// The guard starts null, so processing runs unless a WiggleTracePanel sets it.
		setGuardValues(null);
		String buff = "";
		int inc = buff.length();
		char inc2 = '\002';
		int offset = -1;
		
		// An empty source fills every entry with an empty string. Otherwise, the source is split
		// into chunks, each preceded by its length, and each chunk is XOR-ed with a seven-step
		// key.
		if (buff.isEmpty()) { java.util.Arrays.fill(strings, ""); stringValues = strings; } else
		outer:
		for (;;)
		{
			int key2 = 46;
			offset++;
			String chunk = buff.substring(offset, offset + inc2);
			int key = -1;
			
			for (;;)
			{
				char cbuff[] = chunk.toCharArray();
				
				int len = cbuff.length;
				for (int iChar=0; iChar<len; iChar++)
				{
					char c = cbuff[iChar];
					
					int k2 = 0;
					switch (iChar % 7)
					{
						case 0: k2 = 0x0e; break;
						case 1: k2 = 0x1e; break;
						case 2: k2 = 'B'; break;
						case 3: k2 = 'K'; break;
						case 4: k2 = 'O'; break;
						case 5: k2 = '0'; break;
						default: k2 = 0x0f; break;
					}
					cbuff[iChar] = (char) (c ^ (key2 ^ k2));
				}

				String decoded = new String(cbuff).intern();
				switch (key)
				{
					case 0:
						strings[total++] = decoded;
						if ((offset += inc2) < inc)
						{
							inc2 = buff.charAt(offset);
							break;
						}
						stringValues = strings;
						break outer;
					default:
						strings[total++] = decoded;
						if ((offset += inc2) < inc)
						{
							inc2 = buff.charAt(offset);
							continue outer;
						}
						buff = "";
						inc = buff.length();
						inc2 = '\007';
						offset = -1;
						break;
				}
				key2 = 29;
				offset++;
				chunk = buff.substring(offset, offset + inc2);
				key = 0;
			}
		}
	}
	
	public static void setGuardValues(int[] values)
	{
		guardValues = values;
	}
	
	public static int[] getGuardValues()
	{
		return guardValues;
	}
	
	private static Exception wrap(Exception ex)
	{
		return ex;
	}
}
