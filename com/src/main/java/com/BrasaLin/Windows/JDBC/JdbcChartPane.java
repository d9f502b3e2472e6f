package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel2;
import com.BrasaLin.Windows.Java2D.SourceSelector;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class JdbcChartPane extends JSplitPane
										implements ActionListener, GenericObjectListener.Listener,
										ItemListener,
										com.BrasaLin.Windows.ApplicationFrames.TabInfo{
	public boolean isTabVisible() { return true; }


	//
	// data
	//
	protected ArrayList<RowControls> rows = new ArrayList<>();
	protected SourceSelector blueSource = new SourceSelector(),
					redSource = new SourceSelector();
	protected JTextField sizeField = new JTextField("");
	protected JButton loadButton,
						runButton;
	protected JComboBox <String> countCombo = new JComboBox <String> ();
	protected ComboStringListWrapper nameCombo = new ComboStringListWrapper();
	protected int count = 5;	// number of plot rows
	protected PlotPanel2 chartPanel;

	//
	// tab info interface
	//
	@Override public String getTitle() { return strings[3]; }
	@Override public String getIdentifier() { return strings[6]; }
	@Override public String getTooltip() { return strings[8]; }
	public boolean isCloseable() { return false; }


	//
	// ctor
	//
	public JdbcChartPane(){
		super(JSplitPane.HORIZONTAL_SPLIT);
		try{
			// create right side panel
			chartPanel = new PlotPanel2(count);
			chartPanel.setPlotCount(3);
			chartPanel.setInteractive(false);

			// add left and right panels
			this.setLeftComponent(buildControls());
			this.setRightComponent(chartPanel);

			// load component data from database
			this.loadData();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	//
	// controls
	//
	protected JComponent buildControls(){
		final boolean stop = TableTabbedPane.isNotInitialized();
		try{
			final LinearLayoutWidget l = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			// add buttons
			loadButton = l.createButton(strings[11], this, 0);
			runButton = l.createButton(strings[2], this, 0);
			// layout settings
			GridLayoutWidget gc = l.createGridLayoutWidget(0, strings[9], 0);
			int row = 0;
			gc.addSimple(row++, new JLabel(strings[0]), countCombo);
			gc.addSimple(row++, new JLabel(strings[16]), nameCombo);
			gc.addSimple(row++, new JLabel(strings[18]), sizeField);
			gc.addSimple(row++, new JLabel(strings[10]), blueSource);
			gc.addSimple(row++, new JLabel(strings[12]), redSource);
			nameCombo.setPreferredSelected(strings[14]);
			nameCombo.listener().addListener(this);
			countCombo.addItemListener(this);
			// rows
			gc = l.createGridLayoutWidget(0, strings[19], 0);
			row = 0;
			while(row < count){
				countCombo.addItem(Integer.toString(row + 1));
				final RowControls r = new RowControls(this, this);
				gc.addSimple(row, r.valueCombo, r.redCheck, r.blueCheck, 10, 0, 0);
				r.blueCheck.setSelected(true);
				r.redCheck.setSelected(true);
				rows.add(r);
				if(stop) return l;
				row++;
			}
			countCombo.setSelectedIndex(2);
			l.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(l, -2, null, true);
			return l;
		}catch(Exception e){ ExceptionMonitor.add(e); }
		return null;
	}

	// plot all

	protected void runAll(){
		final boolean stop = TableTabbedPane.isNotInitialized();
		try{
			int i = 0;
			while(i <= countCombo.getSelectedIndex()){
				plotRow(i++);
				if(stop) return;
			}
			chartPanel.repaintPlots();
		}catch(Exception e){ ExceptionMonitor.add(e); }
	}

	protected void plotRow(int selectedRow){
		try{
			final RefractionHelper helper = RefractionHelper.getInstance();
			final RowControls r = rows.get(selectedRow);
			final PlotCanvas c = chartPanel.getPlot(selectedRow);
			c.getTransform().setLayerType(ViewTransform.LayerType.Normal);
			c.clear();
			final String nameStr = nameCombo.getSelectedString(),
						val = r.valueCombo.getSelectedString();
			if(r.redCheck.isSelected()){
				// grid
				c.addPaintable(new GridPaintable(), -9999);
				// chart
				final String sql = String.format(strings[7], nameStr, val, strings[20], strings[5]);
				Table_Abstract table = helper.getDatabase().getTable(strings[5], sql, Pecos.B);
				r.redChart = new PointSymbolLayer();
				r.redChart.enabled = true;
				r.redChart.setTable(table);
				r.redChart.setNameColumn(nameStr);
				r.redChart.setValueColumn(val);
				r.redChart.symbolSize = Tools_Widget.extractInteger(sizeField, 3, 1, 500);
				r.redChart.source = redSource.getValue();
				r.redChart.color = Color.RED;
				// add to canvas
				c.addPaintable(r.redChart, -9999);
			}
			if(r.blueCheck.isSelected()){
				// chart
				final String sql = String.format(strings[17], nameStr, val, strings[1], strings[13]);
				Table_Abstract table = helper.getDatabase().getTable(strings[13], sql, Pecos.B);
				r.blueChart = new PointSymbolLayer();
				r.blueChart.enabled = true;
				r.blueChart.setTable(table);
				r.blueChart.setNameColumn(nameStr);
				r.blueChart.setValueColumn(val);
				r.blueChart.symbolSize = Tools_Widget.extractInteger(sizeField, 3, 3, 21);
				r.blueChart.source = blueSource.getValue();
				r.blueChart.color = Color.BLUE;
				// add to canvas
				c.addPaintable(r.blueChart, -9999);
			}
		}catch(Exception e){ ExceptionMonitor.add(e); }
	}

	// load the value lists from the database
	protected void loadData(){
		final boolean stop = TableTabbedPane.isNotInitialized();
		try{
			final RefractionHelper helper = RefractionHelper.getInstance();
			DatabaseConnection db = helper.getDatabase();
			ArrayList<String> r = db.getStringList(strings[15], strings[4]);
			for(RowControls rc : rows){
				rc.valueCombo.setStringArray(r);
				if(stop) return;
			}
			nameCombo.setStringArray(r);
		}catch(Exception e){ ExceptionMonitor.add(e); }
	}

	@Override
	public void handleGenericObjectListener(Object source, Object arg){
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try{
			if(e.getSource() == countCombo)
				chartPanel.setPlotCount(countCombo.getSelectedIndex() + 1);
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}

	@Override
	public void actionPerformed(ActionEvent e){
		try{
			final RefractionHelper helper = RefractionHelper.getInstance();
			if(e.getSource() == loadButton) loadData();
			else if(e.getSource() == runButton) runAll();
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}

	// row controls group
	protected class RowControls{
		public JCheckBox redCheck, blueCheck;
		public ComboStringListWrapper valueCombo;
		protected PointSymbolLayer redChart, blueChart;

		private static final String[] labels;
		static {
			String[] decoded = new String[2];
			decode("", '\u0003', 19, decoded, 0);
			labels = decoded;
		}

		// unpacks length-prefixed segments, each character xor-ed with the seed and a rotating key
		private static int decode(String packed, int firstLength, int seed, String[] out, int index){
			int length = firstLength;
			int pos = 0;
			if (packed.isEmpty()) { java.util.Arrays.fill(out, ""); return index; } else
			while(true){
				char[] chars = packed.substring(pos, pos + length).toCharArray();
				for(int n = 0; n < chars.length; n++)
					chars[n] = (char) (chars[n] ^ (seed ^ keyAt(n % 7)));
				out[index++] = new String(chars).intern();
				pos += length;
				if(pos >= packed.length()) return index;
				length = packed.charAt(pos++);
			}
		}

		private static int keyAt(int n){
			switch(n){
				case 0: return 76;
				case 1: return 55;
				case 2: return 6;
				case 3: return 2;
				case 4: return 16;
				case 5: return 124;
				default: return 1;
			}
		}

		public RowControls(ActionListener parent, GenericObjectListener.Listener genericParent){
			final boolean ready = TableTabbedPane.isInitialized();
			redCheck = new JCheckBox(labels[1]);
			blueCheck = new JCheckBox(labels[0]);
			valueCombo = new ComboStringListWrapper();
			redCheck.addActionListener(parent);
			blueCheck.addActionListener(parent);
			valueCombo.listener().addListener(genericParent);
			if(!ready) RefractionHelper.flagState("");
		}
	}

	private static final String[] strings;
	static {
		String[] decoded = new String[21];
		int count = decode("", '\n', 73, decoded, 0);
		decode("", '\r', 29, decoded, count);
		strings = decoded;
	}

	// unpacks length-prefixed segments, each character xor-ed with the seed and a rotating key
	private static int decode(String packed, int firstLength, int seed, String[] out, int index){
		int length = firstLength;
		int pos = 0;
		if (packed.isEmpty()) { java.util.Arrays.fill(out, ""); return index; } else
		while(true){
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for(int n = 0; n < chars.length; n++)
				chars[n] = (char) (chars[n] ^ (seed ^ keyAt(n % 7)));
			out[index++] = new String(chars).intern();
			pos += length;
			if(pos >= packed.length()) return index;
			length = packed.charAt(pos++);
		}
	}

	private static int keyAt(int n){
		switch(n){
			case 0: return 120;
			case 1: return 52;
			case 2: return 34;
			case 3: return 54;
			case 4: return 53;
			case 5: return 7;
			default: return 62;
		}
	}
}
