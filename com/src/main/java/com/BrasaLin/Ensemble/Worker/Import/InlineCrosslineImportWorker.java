package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Stack.Flags;
import com.BrasaLin.Stack.StackParameters;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class InlineCrosslineImportWorker extends EnsembleWorker_Base implements ItemListener  {

	protected Ensemble ensemble = null;
	protected long done = 0, total = 0;
	protected long[] buffer = new long[1000];

	protected Ensemble outputEnsemble = new Ensemble();

	protected int minSample = Integer.MAX_VALUE, maxSample = Integer.MIN_VALUE, position;
	protected int minInline = Integer.MAX_VALUE, maxInline = Integer.MIN_VALUE, minCrossline = Integer.MAX_VALUE, maxCrossline = Integer.MIN_VALUE, inline, crossline;

	protected RefractionHelper refractionHelper = RefractionHelper.getInstance();
	protected Flags flags;
	protected float sampleInterval = 4.0f;
	protected int sampleCount = 500;

	public InlineCrosslineImportWorker() {
		try {
			displayName = strings[14];
			category = strings[11];
			description = strings[16];
			acceptsInput = false;
			isSource = true;
			isImporter = true;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return strings[9];
	}

	protected boolean scanInlineRange() {
		try {
			minSample = Integer.MAX_VALUE; maxSample = Integer.MIN_VALUE;

			RefractionHelper entry = refractionHelper;
			ITraceTable table = entry.selectedEntry().traceTable();
			int sample = table.column_indexOfColumn(strings[7]);

			for(long i=0;i<table.rowCount();i++) {
				int S = table.getInt(i, sample);
				maxSample = Math.max(maxSample, S);
				minSample = Math.min(minSample, S);
			}

			position = minSample;
			total = maxSample - minSample + 1;

			return minSample < maxSample;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}	

		return false;
	}

	protected boolean scanGridRange() {
		try {
			minInline = Integer.MAX_VALUE; maxInline = Integer.MIN_VALUE;
			minCrossline = Integer.MAX_VALUE; maxCrossline = Integer.MIN_VALUE;

			RefractionHelper entry = refractionHelper;
			ITraceTable table = entry.selectedEntry().traceTable();
			int inline = table.column_indexOfColumn(strings[0]), crossline = table.column_indexOfColumn(strings[12]);

			for(long i=0;i<table.rowCount();i++) {
				int I = table.getInt(i, inline);
				int XL = table.getInt(i, crossline);
				maxInline = Math.max(maxInline, I);
				minInline = Math.min(minInline, I);
				maxCrossline = Math.max(maxCrossline, XL);
				minCrossline = Math.min(minCrossline, XL);
			}
	
			this.inline = minInline - 1;
			this.crossline = minCrossline;
			total = (long)(maxInline - minInline + 1) * (long)(maxCrossline - minCrossline + 1);

			return minInline < maxInline;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}	

		return false;
	}

	@Override
	public boolean hasMoreEnsembles() {
		try {
			boolean gridImport = params.bool_get(strings[15], false);
			refractionHelper.setGridMode(gridImport);
			outputEnsemble.clearTraces(false);

			RefractionHelper entry = RefractionHelper.getInstance();
			if(flags == null) {
				sampleCount = params.int_get(strings[19], 500);
				sampleInterval = (float)params.double_get(strings[17], 4.0);

				StackParameters stackParams = entry.stackParameters();
				Flags flag = stackParams.flags((String) stackParams.flagNames().get(0));
				flags = flag;
				flags.setSampling(0.0f, sampleInterval, sampleCount);
			}

			if(refractionHelper.isGridMode()) {
				if(inline >= maxInline) {
					// wrap to the start of the next crossline
					inline = minInline - 1;
					crossline++;
				}
				if(crossline > maxCrossline)
					return false;

				inline++;
				entry.gridPosition().setInlineCrossline(inline, crossline);

				// read the flag values at this coordinate
				double x = entry.gridPosition().lastWorldX;
				double y = entry.gridPosition().lastWorldY;
				float[] values = flags.valuesAt(x, y);

				// now read it into the output ensemble. 
				outputEnsemble.clearTraces(false);
				int I = outputEnsemble.dictionary().addEntry(strings[22], strings[6], DataType.Int);
				int X = outputEnsemble.dictionary().addEntry(strings[2], strings[1], DataType.Int);
				int sx = outputEnsemble.dictionary().addEntry(strings[2], strings[5], DataType.Double);
				int sy = outputEnsemble.dictionary().addEntry(strings[2], strings[18], DataType.Double);

				EnsembleTrace trace = outputEnsemble.addTrace();
				trace.data().insertArray(values, sampleCount);
				trace.data().setFirstSampleCoord(0.0f);
				trace.data().setSampleInterval(sampleInterval);
				
				trace.header().putInt(I, inline);
				trace.header().putInt(X, crossline);
				trace.header().putDouble(sx, x);
				trace.header().putDouble(sy, y);

			} else {
				if(position >= maxSample)
					return false;
				position++;
			}

			refractionHelper.setGridMode(false);
			done++;
			return true;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;		
	}

	public long getTotal() {
		return total;
	}

	public long getDone() {
		return done;
	}

	@Override
	public double percentDone() {
		return total > 0 ? 100.0 * done / total : 0;
	}

	@Override
	public Ensemble nextEnsemble() {
		return outputEnsemble;
	}

	public void reloadEditorWidgetFromParams() {
	
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if(editorPanel == null)
				return;

			double sampleInterval = Tools_Widget.extractDouble(sampleIntervalField, 4, 1, 0);
			int sampleCount = Tools_Widget.extractInteger(sampleCountField, 500, 5, 5000);	

			params.double_put(strings[17], sampleInterval);
			params.int_put(strings[19], sampleCount);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	// editor panel
	protected LinearLayoutWidget editorPanel = null;
	protected JTextField sampleCountField, sampleIntervalField;

	// return the widget of the editor panel. 
	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if(editorPanel == null)	 {
				editorPanel = LinearLayoutWidget.vert(3, null);

				sampleCountField = new JTextField(params.string_get(strings[10], strings[3]));
				sampleIntervalField = new JTextField(params.string_get(strings[13], ""));

				GridLayoutWidget grid = editorPanel.createGridLayoutWidget(0, 0);
				grid.addSimple(0, new JLabel(strings[4]), sampleIntervalField);
				grid.addSimple(0, new JLabel(strings[8]), sampleCountField);
				
				editorPanel.addStretch(10);

				getParametersFromWidget();
			}

			return editorPanel;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
		try {
			getParametersFromWidget();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void work(Ensemble ensemble)  throws Exception {
		try {
			this.ensemble = ensemble;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}
	
	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int nIndex) throws Exception
	{
		try {
			switch (nIndex)
			{
			case 0:
				return ensemble != null;
			}
			return false;
		}
		catch(Exception e) {
			throw e;
		}
	}

	public String outputName(int nIndex) throws Exception
	{
		try {
			switch (nIndex)
			{
			case 0:
				return strings[21];
			}
		}
		catch(Exception e) {
			throw e;
		}
		return strings[20];
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		try {
		if(index == 0)
			return ensemble;
		else
			return null;
		}
		catch(Exception e) {
			throw e;
		}
	}

	private static final String[] strings;
	static {
		String[] decoded = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0006';
		int offset = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		outer:
		while (true) {
			int seed = 115;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
						case 0:
							mask = 30;
							break;
						case 1:
							mask = 45;
							break;
						case 2:
							mask = 97;
							break;
						case 3:
							mask = 41;
							break;
						case 4:
							mask = 56;
							break;
						case 5:
							mask = 40;
							break;
						default:
							mask = 66;
							break;
					}
					chars[k] = (char) (chars[k] ^ (seed ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				offset += chunkLength;
				if (stage == 0) {
					if (offset >= packedLength) {
						break outer;
					}
					chunkLength = packed.charAt(offset);
				} else {
					if (offset < packedLength) {
						chunkLength = packed.charAt(offset);
						continue outer;
					}
					packed = "";
					packedLength = packed.length();
					chunkLength = '\u0007';
					offset = -1;
				}
				seed = 98;
				offset++;
				chunk = packed.substring(offset, offset + chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
	}
}
