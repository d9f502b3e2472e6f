/*
 * Fills every trace of an incoming ensemble with synthetic reflection data: random noise plus one
 * damped cosine pulse per layer, timed by the trace's offset. Per-layer velocity and thickness
 * parameters feed buildCurves, which ray-traces a travel-time table for each layer. The Swing
 * editor writes its fields back to the parameters through saveParams, and any edit sets
 * needsRebuild so the tables are rebuilt at the start of the next work call. The single output is
 * the same ensemble object that work received, with its trace data replaced.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.NumericHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SyntheticWorker extends EnsembleWorker_Base
								implements ActionListener, DocumentListener
{
	/**
	 * Kept from the last work call; outputValid and output depend on it being non-null.
	 */
	protected Ensemble				inputEnsemble = null;

	/**
	 * Set by every field edit and cleared by buildCurves, so the tables are recomputed lazily,
	 * once per batch of edits.
	 */
	protected boolean		needsRebuild = true;

	/**
	 * One table per layer, index i giving the reflection from the bottom of layer i.
	 */
	protected ArrayList<TravelTimeTable> curves = new ArrayList<TravelTimeTable>();

	protected LinearLayoutWidget	editorLayout = null;
	protected ArrayList<JTextField> velocityFields;
	protected ArrayList<JTextField> spacingFields;
	protected JTextField			delayField;

	protected static final int CURVE_COUNT = 10;

	/**
	 * Indexed at fixed positions for parameter keys, labels, the header names and the unique ID.
	 */
	private static final String[] STRINGS;

	//decodes the packed string table
	static
	{	String[] decoded = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 6;
		int pos = -1;
		int key = 45;
		boolean lastBlock = false;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{	++pos;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k=0; k<chars.length; ++k)
			{	int mix;
				switch (k % 7)
				{	case 0: mix = 63; break;
					case 1: mix = 60; break;
					case 2: mix = 124; break;
					case 3: mix = 98; break;
					case 4: mix = 96; break;
					case 5: mix = 32; break;
					default: mix = 99; break;
				}
				chars[k] = (char)(chars[k] ^ (key ^ mix));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength)
			{	chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = 30;
			pos = -1;
			key = 15;
			lastBlock = true;
		}
		STRINGS = decoded;
	}


	/**
	 * Typing in any field saves without broadcasting and flags the curves for rebuild;
	 * removeUpdate and changedUpdate below do the same.
	 */
	public void insertUpdate(DocumentEvent arg0)
	{	saveParams(false);
		needsRebuild = true;
	}public void removeUpdate(DocumentEvent arg0)
	{	saveParams(false);
		needsRebuild = true;
	}public void changedUpdate(DocumentEvent arg0)
	{	saveParams(false);
		needsRebuild = true;
	}

	/**
	 * Two-way reflection travel time against source-receiver offset for a stack of flat layers,
	 * sampled at 500 takeoff angles.
	 */
	protected class TravelTimeTable
	{
		public double offsets[];
		public double times[];
		public int count;

		public TravelTimeTable(int deepLayer, double velArray[], double thickArray[])
		{	try {
				int n = 500;
				offsets = new double[n];
				times = new double[n];

				// Angles run from 0 up to this limit; stopping short of PI/2 keeps tan finite in
				// the deepest layer.
				double angleMax = 1.4922565104551517;	//0.475 * PI
				for (int i=0; i<n; ++i)
				{	double angle = angleMax * i / (n-1);
					double time = 0.0;
					double offset = 0.0;
					double velLayer = velArray[deepLayer];
					// Snell's ray parameter sin/v is fixed by the reflecting layer and stays
					// constant for the ray through every layer above it.
					double dsin = Math.sin(angle) / velLayer;

					for (int z = deepLayer; z>=0; --z)
					{	velLayer = velArray[z];
						double currentSin = dsin * velLayer;
						double currentAngle = Math.asin(currentSin);
						double offsetDelta = thickArray[z] * Math.tan(currentAngle);
						double currentPath = Math.sqrt(offsetDelta*offsetDelta + thickArray[z] * thickArray[z]);	//doing a lot more math than necessary!
						// Each layer is crossed down and back up, hence the factor 2; at angle 0
						// with the default 5000 velocity and 1000 thickness, layer 0 gives
						// 2*1000/5000 = 0.4.
						time += 2.0 * currentPath / velArray[z];
						offset += 2.0 * offsetDelta;
					}
					offsets[i] = offset; times[i] = time;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Linear search for the first tabulated offset above the query, then a straight line
		 * through that sample and the one before; offsets beyond the table return the last time.
		 * It relies on offsets rising with angle.
		 */
		public double interpolate(double offset)
		{	try {
				for (int i=1; i<times.length; ++i)
					if (offset < offsets[i])
					{	double slope = (times[i]-times[i-1]) / (offsets[i]-offsets[i-1]);
						double constant = times[i] - slope*offsets[i];
						return slope * offset + constant;
					}
				return times[times.length-1];
			}
			catch (Exception e) {
				e.printStackTrace();
				return times[0];
			}
		}
	}

	/**
	 * Clears the flag first, so a failure part-way leaves the curves as built and is not retried
	 * until the next edit.
	 */
	protected void buildCurves()
	{	try {
			needsRebuild = false;
			curves.clear();
			double[] v = new double[CURVE_COUNT];
			double[] s = new double[CURVE_COUNT];
			for (int i=0; i<CURVE_COUNT; ++i) {
				// Defaults give velocities 5000, 5500, ... 9500 and thickness 1000 for each layer.
				v[i] = B.double_get(""+Integer.toString(i), 5000+i*500);
				s[i] = B.double_get(""+Integer.toString(i), 1000);
			}
			for (int i=0; i<CURVE_COUNT; ++i)
				curves.add(new TravelTimeTable(i, v, s));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected NumericHelper math;
	public SyntheticWorker()
	{	super();
		math = new NumericHelper();
		try {
			needsRebuild = true;
			//my parameters
			l_2 = STRINGS[0];  m_2 = STRINGS[13];  n = STRINGS[3];  s = true;  i = false;  j = false;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public String uniqueID()
	{	return STRINGS[14];
	}

	/**
	 * Pressing Enter in a field saves and also broadcasts the change, unlike the document
	 * listeners.
	 */
	public void actionPerformed(ActionEvent arg0)	//convert from UI to parameters
	{	try {
			saveParams(true);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public void getParametersFromWidget()
	{	try {
			saveParams(false);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * Does nothing until editorWidget has built the fields.
	 */
	public void saveParams(boolean broadcastChange)
	{	try {
			if (editorLayout == null)
				return;

			B.double_put(STRINGS[2], Tools_Widget.extractDouble(delayField, 3000.0, 1000.0, 6000.0));
			// Each velocity's fallback and limits are offsets from the previous layer's value: the
			// first layer gets 600, 510 and 5500, and each later layer follows the one above it.
			double lastVel = 500;
			for (int i=0; i<CURVE_COUNT; ++i)
			{	double v = Tools_Widget.extractDouble(velocityFields.get(i), lastVel + 100, lastVel + 10, lastVel + 5000);
				double s = Tools_Widget.extractDouble(spacingFields.get(i), 200, 100, 5000);
				B.double_put(""+Integer.toString(i), v);
				B.double_put(""+Integer.toString(i), s);
				lastVel = v;
			}

			if (broadcastChange)
				broadcast(this, STRINGS[6]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}







	public boolean hasEditorWidget() { return true; }
	/**
	 * Built only once; later calls return the same layout.
	 */
	public JComponent editorWidget() throws Exception
	{	try {
			if (editorLayout==null)
			{	editorLayout = LinearLayoutWidget.vert(3, null);
				double delay = B.double_get(STRINGS[12], 3000.0);
				delayField = new JTextField(Double.toString(delay));
				delayField.addActionListener(this);
				editorLayout.addHorzPair(new JLabel(STRINGS[9]), 0, delayField, 10);
				velocityFields = new ArrayList<JTextField>();
				spacingFields = new ArrayList<JTextField>();
				for (int i=0; i<CURVE_COUNT; ++i)
				{	double v = B.double_get(""+Integer.toString(i), 5000+i*500);
					double s = B.double_get(""+Integer.toString(i), 1000);
					velocityFields.add(new JTextField(Double.toString(v)));
					spacingFields.add(new JTextField(Double.toString(s)));
				}
				GridLayoutWidget g = editorLayout.createGridLayoutWidget(0, null, 0);
				int rr = 0;
				g.addSimple(rr++, new JLabel(STRINGS[11]), new JLabel(STRINGS[10]));
				for (int i=0; i<CURVE_COUNT; ++i) {
					velocityFields.get(i).addActionListener(this);
					spacingFields.get(i).addActionListener(this);
					velocityFields.get(i).getDocument().addDocumentListener(this);
					spacingFields.get(i).getDocument().addDocumentListener(this);
					g.addSimple(rr++, velocityFields.get(i), spacingFields.get(i));
				}

				editorLayout.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
				// Writes the initial field values back to the parameters straight away.
				getParametersFromWidget();	//does a save
			}
			return editorLayout;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	public void reloadEditorWidgetFromParams()
	{
	}




	protected void work(Ensemble ensemble) throws Exception
	{	try {
			// Stored before the empty check, so even an empty ensemble makes output 0 valid.
			inputEnsemble = ensemble;

			if (needsRebuild)
				buildCurves();

			if (ensemble.traceCount() < 1)
				return;

			saveParams(false);	//copy from widget

			final double sampleInterval = 4.0;	//disregard ensemble
			double delayMs = B.double_get(STRINGS[12], 3000.0);
			// Rounded sample count, e.g. the default 3000 / 4 gives 750 samples.
			int outSampleCount = (int)(0.5 + delayMs / sampleInterval);
			float[] output = new float[outSampleCount];
			Random rr = new Random();
			int offsetHeader = ensemble.dictionary().getEntryIndex(STRINGS[4], STRINGS[5]);
			int shotHeader = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[1]);

			for (int i = 0; i<ensemble.traceCount(); ++i)
			{	for (int k=0; k<output.length; ++k) {
					output[k] = 0.4f * (0.5f - (float)rr.nextDouble());
				}

				EnsembleTrace t = ensemble.trace(i);

				double offset = t.header().getDouble(offsetHeader);
				t.header().getDouble(shotHeader);

				//for each curve
				for (int f=0; f<curves.size(); ++f)
				{	TravelTimeTable c = curves.get(f);
					double initialLoc = c.interpolate(offset);

					for (int k=0; k<output.length; ++k)
					{	float time = (float)Math.abs(initialLoc - k * 0.001 * sampleInterval);
						// The pulse peaks at the arrival, where cos(0)*exp(0) = 1, giving 5 after
						// scaling, and decays with a 0.012 time constant.
						float v = (float)(Math.cos(time / 0.007f) * Math.exp(0.0 - time / 0.012f));
						output[k] += 5.0f * v;
					}
				}
				t.data().insertArray(output, output.length);
				t.data().setSampleInterval((float)sampleInterval);
				t.data().setFirstSampleCoord(0.0f);
			}
		}
		catch (Exception e)
		{	ExceptionMonitor.add(e);
			C = false;
			D = e.getMessage();
		}
	}






	public int outputCount() { return 1; }
	/**
	 * Only output 0 exists, and it is valid once work has run.
	 */
	public boolean outputValid(int whichOne) throws Exception { if (whichOne!=0) return false;  return (inputEnsemble!=null); }
	public String outputName(int whichOne) throws Exception
	{	try {
			if (whichOne==0)
				return STRINGS[15];
			else
				return STRINGS[7];
		}catch (Exception e){throw e;}
	}
	public Ensemble output(int whichOne) throws Exception
	{	try {
			// Passes the input ensemble through, its traces now holding the synthetic data.
			if (whichOne==0)
			{	return inputEnsemble;
			}else
				return null;
		}catch (Exception e){throw e;}
	}

}
