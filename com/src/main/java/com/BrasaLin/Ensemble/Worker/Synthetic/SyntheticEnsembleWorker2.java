/*
 * Fills every trace of an input ensemble with four decaying cosine wavelets and writes offset
 * values into each trace header. Each wavelet's time in milliseconds is the source-to-receiver
 * distance divided by one of four speeds (spacingA, C, E, F), plus delays built from the gap and
 * offset values. Values typed into the editor fields are checked against bounds and stored in the
 * parameter tree by getParametersFromWidget. work then reads them back from the tree, with
 * defaults, before generating samples. Output 0 is the ensemble last passed to work.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticEnsembleWorker2 extends EnsembleWorker_Base implements ActionListener
{
	/**
	 * Set by work and returned by output(0); while it is null, outputValid reports no output.
	 */
	protected Ensemble inputEnsemble = null;
	protected Ensemble workEnsemble = new Ensemble();

	// widget stuff here...
	protected LinearLayoutWidget layout = null;
	protected JTextField baseOffsetField;
	protected JTextField secondOffsetField;
	protected JTextField spacingAField;
	protected JTextField gapBField;
	protected JTextField spacingCField;
	protected JTextField gapDField;
	protected JTextField spacingEField;
	protected JTextField spacingFField;
	protected JTextField recordLengthField;
	protected JTextField taperField;


	// parameters...
	protected double baseOffset;
	/**
	 * Working copies of the parameters, refreshed from the parameter tree at the start of each
	 * work call; the delay helpers read them directly.
	 */
	protected double secondOffset;
	protected double spacingA;
	protected double gapB;
	protected double spacingC;
	protected double gapD;
	protected double spacingE;
	protected double spacingF;
	protected double recordLength;
	protected double taper;


	@Override
	public String uniqueID()
	{
		return STRINGS[46];
	}

	@Override
	public boolean hasMoreEnsembles()
	{
		// this method always returns false.
		return false;
	}


	@Override
	public double percentDone()
	{
		// Here, we just always return zero.
		return 0.0;
	}


	@Override
	public Ensemble nextEnsemble()
	{
		// ensembles are handled in work(Ensemble); nothing is produced here.
		return null;
	}


	@Override
	public void getParametersFromWidget()
	{
	try
	{
		// Before editorWidget has built the fields there is nothing to read, so the stored
		// parameter values stay as they are.
		if(layout == null) { return; }

		baseOffset    = Tools_Widget.extractDouble(baseOffsetField   , 100.0 , 10.0 , 500.0);
		// Order matters: the default and bounds here depend on baseOffset, just as spacingC
		// depends on spacingA, spacingE on spacingC and spacingF on spacingE, so each base value
		// must be extracted first.
		secondOffset  = Tools_Widget.extractDouble(secondOffsetField , baseOffset + 100.0 , baseOffset + 10.0 , baseOffset + 1000.0 );
		parameters.double_put(STRINGS[20], baseOffset);
		parameters.double_put(STRINGS[22], secondOffset);
		spacingA      = Tools_Widget.extractDouble(spacingAField     , 3000.0, 1000.0, 5000.0);
		parameters.double_put(STRINGS[23], spacingA);
		spacingC      = Tools_Widget.extractDouble(spacingCField     , spacingA + 2000.0, spacingA + 500.0, spacingA + 5000.0 );
		gapB          = Tools_Widget.extractDouble(gapBField         , 200.0 ,  100.0,  3000.0);
		parameters.double_put(STRINGS[42], spacingC);
		parameters.double_put(STRINGS[34], gapB);
		spacingE      = Tools_Widget.extractDouble(spacingEField     , spacingC + 2000.0, spacingC + 500.0, spacingC + 5000.0 );
		gapD          = Tools_Widget.extractDouble(gapDField         , 200.0 ,  100.0,  3000.0);
		parameters.double_put(STRINGS[2], spacingE);
		parameters.double_put(STRINGS[5], gapD);
		spacingF      = Tools_Widget.extractDouble(spacingFField     , spacingE + 2000.0, spacingE + 500.0, spacingE + 5000.0 );
		parameters.double_put(STRINGS[13], spacingF);
		taper         = Tools_Widget.extractDouble(taperField        , 1000.0, 300.0, 2000.0);
		recordLength  = Tools_Widget.extractDouble(recordLengthField , 3000.0, 2000.0, 5000.0);
		parameters.double_put(STRINGS[41], taper);
		parameters.double_put(STRINGS[27], recordLength);
	}
	catch(Exception e)
	{
		ExceptionMonitor.add(e);
	}
	}


	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}


	protected void work(Ensemble E) throws Exception
	{
		String[] s = SyntheticWorker.getStringTable();

		try
		{
		inputEnsemble = E;

		// The widget values are pushed into the tree first, so the reads below see the latest
		// edits; with no widget, the stored values or these defaults apply.
		getParametersFromWidget();

		baseOffset   = parameters.double_get(STRINGS[20], 100.0);
		secondOffset = parameters.double_get(STRINGS[22], 400.0);
		recordLength = parameters.double_get(STRINGS[27], 3000.0);
		taper        = parameters.double_get(STRINGS[41], 1500.0);
		spacingA     = parameters.double_get(STRINGS[23], 3000.0);
		spacingC     = parameters.double_get(STRINGS[42], 5000.0);
		gapB         = parameters.double_get(STRINGS[34], 500.0);
		spacingE     = parameters.double_get(STRINGS[2] , 7000.0);
		gapD         = parameters.double_get(STRINGS[5] , 500.0);
		spacingF     = parameters.double_get(STRINGS[13], 10000.0);

		double sampleInterval = 4.0;
		// Rounds to the nearest sample count; for example 3000 ms at 4 ms gives (int)(0.5 + 750) =
		// 750 samples.
		int samplesPerTrace = (int)( 0.5 + recordLength / sampleInterval );
		float[] samples = new float[samplesPerTrace];

		// Header column indices are looked up once per ensemble and then used for every trace.
		int srcXIndex      = E.dictionary().getEntryIndex(STRINGS[14], STRINGS[11]);
		int srcYIndex      = E.dictionary().getEntryIndex(STRINGS[36], STRINGS[43]);
		int srcOffsetIndex = E.dictionary().getEntryIndex(STRINGS[36], STRINGS[50]);
		int geoXIndex      = E.dictionary().getEntryIndex(STRINGS[6] , STRINGS[7]);
		int geoYIndex      = E.dictionary().getEntryIndex(STRINGS[24], STRINGS[25]);
		int geoOffsetIndex = E.dictionary().getEntryIndex(STRINGS[24], STRINGS[4]);

		for(int iT = 0; iT < E.traceCount(); iT++)
		{
			EnsembleTrace T = E.trace(iT);

			if(s == null) { return; }

			// clear the array

			for(int i = 0; i < samples.length; i++)
			{
				// The buffer is shared by all traces and addWavelet adds into it, so without this
				// reset one trace's wavelets would pile up in the next.
				samples[i] = 0.0f;
				if(s == null) { break; }
			}

			// add one wavelet per arrival

			double ex = T.header().getDouble(srcXIndex);
			double ey = T.header().getDouble(srcYIndex);
			double gx = T.header().getDouble(geoXIndex);
			double gy = T.header().getDouble(geoYIndex);
			double dx = gx - ex;
			double dy = gy - ey;
			double distance = Math.sqrt(dx*dx + dy*dy);

			// pathOffset returns baseOffset whatever the coordinates, so both offsets equal
			// baseOffset here.
			double srcOffset = this.pathOffset(ex, ey);
			double geoOffset = this.pathOffset(gx, gy);

			T.header().putDouble(srcOffsetIndex, 5000 + srcOffset);
			T.header().putDouble(geoOffsetIndex, 5000 + geoOffset);

			// Direct arrival at 1000 * distance / spacingA ms; for example, distance 3000 with
			// spacingA 3000 peaks at 1000 ms, sample 250 at 4 ms.
			this.addWavelet(samples, (float)sampleInterval, (float)(1000.0 * distance / spacingA)           , 100.0f);
			// The later arrivals add per-end delays for the source and receiver sides to the
			// travel time at the faster speeds C, E and F.
			this.addWavelet(samples, (float)sampleInterval, (float)(this.slopeDelay(srcOffset) + this.slopeDelay(geoOffset) + 1000.0 * distance / spacingC), 100.0f);
			this.addWavelet(samples, (float)sampleInterval, (float)(this.pairDelay(srcOffset) + this.pairDelay(geoOffset) + 1000.0 * distance / spacingE), 100.0f);
			this.addWavelet(samples, (float)sampleInterval, (float)(this.tripleDelay(srcOffset) + this.tripleDelay(geoOffset) + 1000.0 * distance / spacingF), 100.0f);

			T.data().insertArray(samples, samples.length);
			T.data().setFirstSampleCoord(0.0f);
			T.data().setSampleInterval((float)sampleInterval);
		}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);

			// A failure marks the worker unsuccessful and keeps the message; the traces already
			// processed keep their new samples.
			success = false;
			errorMessage = e.getMessage();
		}
	}


	protected void addWavelet(float[] samples, float sampleInterval, float wPosition, float amplitude)
	{
		String[] s = SyntheticWorker.getStringTable();

		try
		{
		for(int i = 0; i < samples.length; i++)
		{
			// Distance from the wavelet centre in seconds, taken as absolute, so the wavelet is
			// symmetric about wPosition.
			float xInSeconds = (float)Math.abs(0.001 * (wPosition - i*sampleInterval));
			// Peak value 1 at the centre; 7 ms away it is cos(1) * exp(-0.583), about 0.30, so a
			// 100 amplitude adds about 30 there.
			float sample2 = (float)( Math.cos( xInSeconds / 0.007f ) * Math.exp(0.0 - xInSeconds / 0.012f) );
			float deltaAmp  = amplitude * sample2;

			// Adds to the buffer rather than assigning, so overlapping wavelets sum.
			try{ samples[i] += deltaAmp; }catch(Exception e) { throw passThrough(e); }

			if(s == null) { break; }
		}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}


	protected double pathOffset(double x1, double y1)
	{
		try
		{
		return baseOffset;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }

		return 400.0;
	}


	protected double totalDelay(double distance)
	{
		try
		{
		// Sum in ms of distance over spacingA plus the gaps over spacingC and spacingE.
		return 1000.0 * ( (distance / spacingA) + (gapB / spacingC) + (gapD / spacingE) );
		}
		catch(Exception e) { ExceptionMonitor.add(e); }

		return 0.0;
	}


	protected double slopeDelay(double upd)
	{
		try
		{
		// Scales offset by sqrt(C²-A²)/(C·A); with offset 100, A 3000 and C 5000 this is 1000 *
		// 100 * 4000 / 15e6, about 26.7 ms. If C is below A, Math.sqrt yields NaN and no exception
		// is raised.
		return 1000.0 * upd * Math.sqrt(spacingC*spacingC - spacingA*spacingA) / (spacingC * spacingA);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }

		return 20.0;
	}


	protected double pairDelay(double upd)
	{
		try
		{
		// One term per layer above E. With offset 100, gapB 500, A 3000, C 5000 and E 7000 this
		// gives about 30.1 + 70.0, or 100.1 ms.
		double pd = 1000.0 * upd * Math.sqrt(spacingE*spacingE - spacingA*spacingA) / (spacingE * spacingA)
		          + 1000.0 * gapB * Math.sqrt(spacingE*spacingE - spacingC*spacingC) / (spacingE * spacingC);
		return pd;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }

		return 20.0;
	}


	protected double tripleDelay(double upd)
	{
		try
		{
		// Extends pairDelay with a third term for gapD, comparing spacingF against spacingA,
		// spacingC and spacingE.
		double pd = 1000.0 * upd * Math.sqrt(spacingF*spacingF - spacingA*spacingA) / (spacingF * spacingA)
		          + 1000.0 * gapB * Math.sqrt(spacingF*spacingF - spacingC*spacingC) / (spacingF * spacingC)
		          + 1000.0 * gapD * Math.sqrt(spacingF*spacingF - spacingE*spacingE) / (spacingF * spacingE);
		return pd;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }

		return 20.0;
	}


	@Override
	public JComponent editorWidget() throws Exception
	{
	try
	{
		// Builds the widgets only once; later calls return the same layout.
		if(layout == null)
		{
			layout = LinearLayoutWidget.vert(3, null);

			baseOffsetField   = new JTextField(STRINGS[8]);
			secondOffsetField = new JTextField(STRINGS[16]);
			spacingAField     = new JTextField(STRINGS[51]);
			gapBField         = new JTextField(STRINGS[1]);
			spacingCField     = new JTextField(STRINGS[35]);
			gapDField         = new JTextField(STRINGS[26]);
			spacingEField = new JTextField(STRINGS[15]);
			spacingFField  = new JTextField(STRINGS[15]);
			recordLengthField  = new JTextField(STRINGS[15]);
			taperField  = new JTextField(STRINGS[15]);

			// hitting Enter in a field re-reads the parameters
			// and broadcasts to others.

			baseOffsetField.addActionListener(this);
			secondOffsetField.addActionListener(this);
			spacingAField.addActionListener(this);
			gapBField.addActionListener(this);
			spacingCField.addActionListener(this);
			gapDField.addActionListener(this);
			spacingEField.addActionListener(this);
			spacingFField.addActionListener(this);
			recordLengthField.addActionListener(this);
			taperField.addActionListener(this);

			// fill the fields from the parameter tree, with defaults.

			parameters.double_get(baseOffsetField,   STRINGS[39], 100.0);
			parameters.double_get(secondOffsetField, STRINGS[0] , 400.0);
			parameters.double_get(recordLengthField, STRINGS[18], 3000.0);
			parameters.double_get(taperField,        STRINGS[9] , 1500.0);
			parameters.double_get(spacingAField,     STRINGS[30], 3000.0);
			parameters.double_get(spacingCField,     STRINGS[53], 5000.0);
			parameters.double_get(gapBField,         STRINGS[44], 500.0);
			parameters.double_get(spacingEField,     STRINGS[12], 7000.0);
			parameters.double_get(gapDField,         STRINGS[38], 500.0);
			parameters.double_get(spacingFField,     STRINGS[45], 10000.0);

			// now we fill the vertical layout with items.
			// we do so through a GRID layout thingy...

			GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
			int i = 0;

			grid.addSimple(i++, new JLabel(STRINGS[28]), baseOffsetField);
			grid.addSimple(i++, new JLabel(STRINGS[31]), secondOffsetField);
			grid.addSimple(i++, new JLabel(STRINGS[10]), spacingAField);
			grid.addSimple(i++, new JLabel(STRINGS[3]) , gapBField);
			grid.addSimple(i++, new JLabel(STRINGS[19]), spacingCField);
			grid.addSimple(i++, new JLabel(STRINGS[32]), gapDField);
			grid.addSimple(i++, new JLabel(STRINGS[48]), spacingEField);
			grid.addSimple(i++, new JLabel(STRINGS[52]), spacingFField);
			grid.addSimple(i++, new JLabel(STRINGS[37]), recordLengthField);
			grid.addSimple(i++, new JLabel(STRINGS[33]), taperField);

			layout.addStretch(10);

			// Pushes the freshly filled and bounds-checked field values into the tree right away.
			this.getParametersFromWidget();
		}
	}
	catch(Exception e)
	{
		ExceptionMonitor.add(e);
		// Logs the failure and rethrows it, so the caller still sees it.
		throw e;
	}

		return layout;
	}


	@Override
	public void actionPerformed(ActionEvent E)
	{
	try
	{
		this.getParametersFromWidget();
		// Re-reads the fields on Enter, then notifies other workers.
		broadcast(this, STRINGS[29]);
	}
	catch(Exception e) { ExceptionMonitor.add(e); }
	}


	public void reloadEditorWidgetFromParams()
	{
	}


	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int index) throws Exception
	{
	try
	{
		if(index != 0)
		{
			return false;
		}

		// Output 0 counts as valid only after work has run at least once.
		return inputEnsemble != null;
	}
	catch(Exception e) { throw passThrough(e); }
	}

	public String outputName(int index) throws Exception
	{
	try
	{
		if(index == 0) { return STRINGS[47]; }
	}
	catch(Exception e) { throw passThrough(e); }

		// Any index other than 0 gets this fallback name.
		return STRINGS[40];
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
	try
	{
		// The same ensemble object passed to work, whose traces were rewritten there.
		if(index == 0) { return inputEnsemble; }

		return null;
	}
	catch(Exception e) { throw passThrough(e); }
	}

	public SyntheticEnsembleWorker2()
	{
	try
	{
		workerName        = STRINGS[21];
		workerGroup       = STRINGS[49];
		workerDescription = STRINGS[17];

		spawnsPipelines = false;

		fastForward = false;
	}
	catch(Exception e)
	{
		ExceptionMonitor.add(e);
	}
	}


	private static Exception passThrough(Exception e)
	{
		// Returns the exception unchanged, so throw passThrough(e) rethrows the original.
		return e;
	}

	private static final String[] STRINGS;
	static
	{
		// decodes the string table: the packed text holds length-prefixed
		// segments, each XOR-ed with a rotating mask and a per-part key.
		String[] table = new String[54];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 12;
		int pos = -1;
		int xorKey = 98;
		boolean secondPart = false;
		// The loop below splits packed text into segments and XOR-decodes each one into the next
		// table slot.
		if (packed.isEmpty()) { java.util.Arrays.fill(table, ""); } else
		while(true)
		{
			pos++;
			// pos starts on the length character, so the segment begins just after it; the first
			// segment's length comes from the initial segmentLength.
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();

			for(int it = 0; it < chars.length; it++)
			{
				int mask;
				switch(it % 7)
				{
					case 0: mask = 106; break;
					case 1: mask = 112; break;
					case 2: mask =  22; break;
					case 3: mask =  99; break;
					case 4: mask =  59; break;
					case 5: mask = 100; break;
					default: mask = 117; break;
				}
				// Each character is XOR-ed with xorKey and a mask that repeats every seven
				// positions within the segment.
				chars[it] = (char)(chars[it] ^ (xorKey ^ mask));
			}

			table[count++] = new String(chars).intern();

			pos += segmentLength;
			if(pos < packedLength)
			{
				// The character after a segment holds the next segment's length.
				segmentLength = packed.charAt(pos);
				continue;
			}

			if(secondPart)
			{
				break;
			}

			// switch over to the second packed text, decoded with another key
			packed = "";
			// The second text is decoded once; when it runs out, the break above ends the loop.
			packedLength = packed.length();
			segmentLength = 24;
			pos = -1;
			xorKey = 69;
			secondPart = true;
		}

		STRINGS = table;
	}
}
