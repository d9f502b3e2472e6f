package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DecimationWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
	protected Ensemble ensemble = null;
	protected LinearLayoutWidget layoutWidget;
	protected JTextField valueField;
	private static final String[] stringTable;
	
	public String uniqueID() {
		return stringTable[5];
	}
	
	public DecimationWorker() {
		try {
			this.enabledByDefault = false;
			this.displayName = stringTable[4];
			this.category = stringTable[7];
			this.description = stringTable[6];
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
			return;
		}
	}
	
	public void handleGenericObjectListener(final Object sender, final Object object) {
	}
	
	public void handleParameterWidgetChanged(final Object obj) {
		try {
			this.publishValue(true);
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
			return;
		}
	}
	
	protected void publishValue(final boolean broadcast) {
		try {
			this.parameters.int_put(stringTable[9], Tools_Widget.extractInteger(this.valueField, 1, 1, 100));
			if (broadcast) {
				this.broadcast(this, stringTable[2]);
			}
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
			return;
		}
	}
	
	public void actionPerformed(final ActionEvent e) {
		try {
			this.publishValue(true);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			return;
		}
	}
	
	public void itemStateChanged(final ItemEvent e) {
		try {
			this.publishValue(true);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			return;
		}
	}
	
	public void reloadEditorWidgetFromParams() {
	}
	
	public void getParametersFromWidget() {
		try {
			if (this.layoutWidget == null) {
				return;
			}
			this.publishValue(false);
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
			return;
		}
	}
	
	public boolean hasEditorWidget() {
		return true;
	}
	
	public JComponent editorWidget()throws Exception {
		try {
			if (this.layoutWidget == null) {
				this.layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				final String temp = this.parameters.string_get(stringTable[9], stringTable[1]);
				this.valueField = new JTextField(temp);
				this.valueField.addActionListener(this);
				final GridLayoutWidget dlayout = this.layoutWidget.createGridLayoutWidget(3, 0);
				dlayout.addSimple(0, new JLabel(stringTable[9]), this.valueField);
				this.layoutWidget.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(this.layoutWidget, -2, null, true);
			}
			return this.layoutWidget;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	protected void work(final Ensemble source)throws Exception {
		final String[] stringBuffer = ValueRangeSelector.getStringBuffer();
		try {
			this.ensemble = source;
			final int step = this.parameters.int_get(stringTable[8], 10);
			int index = this.ensemble.traceCount() - 1;
			do {
				if (index < 0 || stringBuffer == null) {
					return;
				}
				// keeps only traces whose index is a multiple of the step
				if (index % step != 0) {
					this.ensemble.removeTrace(index);
				}
				index--;
			} while (stringBuffer != null);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			this.workSucceeded = false;
			this.errorMessage = e2.getMessage();
		}
	}
	
	public int outputCount() {
		return 1;
	}
	
	public String outputName(final int index)throws Exception {
		try {
			if (index == 0) {
				return stringTable[0];
			}
		} catch (Exception e) {
			throw passThrough(e);
		}
		return stringTable[3];
	}
	
	public boolean outputValid(final int n)throws Exception {
		try {
			if (n != 0) {
				return false;
			}
			return this.ensemble != null;
		} catch (Exception e) {
			throw passThrough(e);
		}
	}
	
	public Ensemble output(final int n)throws Exception {
		try {
			if (n == 0) {
				return this.ensemble;
			}
			return null;
		} catch (Exception e) {
			throw passThrough(e);
		}
	}
	
	private static String[] fillStringTable() {
		final String[] table = new String[10];
		final int count = decodeChunks(table, 0, "", '\u0007', 12);
		decodeChunks(table, count, "", '\n', 80);
		return table;
	}
	
	// Each further chunk is preceded by a character holding its length.
	private static int decodeChunks(final String[] table, int count, final String data, int chunkLength, final int key) {
		final int[] mask = {51, 102, 40, 8, 107, 60, 57};
		final int dataLength = data.length();
		int pos = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(table, ""); return count; } else
		while (true) {
			pos++;
			final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
			}
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= dataLength) {
				return count;
			}
			chunkLength = data.charAt(pos);
		}
	}
	
	private static Exception passThrough(final Exception n) {
		return n;
	}
	
	static {
		stringTable = fillStringTable();
	}
}
