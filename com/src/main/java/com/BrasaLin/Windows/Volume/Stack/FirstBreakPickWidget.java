/*
 * Builds a vertical panel for choosing a project, level, line and channel from the project
 * database. It grids the matching well table and writes first break time and velocity values into
 * each trace header of an Ensemble, along with the plot entry that shows them. Combo changes and
 * refresh only clear the cached interpolator, and updatePicks rebuilds it on demand through
 * rebuildInterpolator, which also stores pickTable and channelName. applyTablePicks reads those
 * two fields directly and never rebuilds, so it works on whatever the last rebuild loaded.
 * Checkbox, apply button and slider changes are passed on as broadcasts.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridLayout;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Stack.Flags;
import com.BrasaLin.Volume.ProjectVolume;
import com.BrasaLin.Well.WellGridder;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/***************************************************************************
 * FirstBreakPickWidget class
 *
 * Widget for opening several kind of well tables, and creating first break pick
 * headers for display in the Ensemble panel
 *
 ***************************************************************************/

public class FirstBreakPickWidget extends LinearLayoutWidget implements ListSelectionListener,ActionListener,GenericObjectListener.Listener,IParameterWidgetListener {

	//-----------------------------------------------------------------
	// Strings
	//-----------------------------------------------------------------

	private static final String[] strings;

	// decodes the string table used for labels and header entry names
	static
	{
		// The table holds 26 entries. Each block is XOR-decoded with a mask that cycles through
		// seven values combined with the current key, and the character after a block gives the
		// next block's length.
		String[] decoded = new String[26];
		int count = 0;
		String data = "";
		int key = 125;
		int length = 38;
		int pos = 0;
		boolean lastBlock = false;
		// When there is no data, every slot is filled so no entry is left null.
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while(true)
		{
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for(int k=0; k<chars.length; k++)
			{
				int mask;
				switch(k % 7)
				{
					case 0: mask = 95; break;
					case 1: mask = 6; break;
					case 2: mask = 53; break;
					case 3: mask = 25; break;
					case 4: mask = 48; break;
					case 5: mask = 88; break;
					default: mask = 2; break;
				}
				chars[k] = (char)(chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += length;
			if(pos < data.length())
			{
				length = data.charAt(pos);
				pos++;
				continue;
			}
			// Once the first data string runs out, one second pass starts with its own key and
			// block length, and running out a second time ends the loop.
			if(lastBlock) break;
			lastBlock = true;
			data = "";
			key = 104;
			length = 13;
			pos = 0;
		}
		strings = decoded;
	}

	//-----------------------------------------------------------------
	// Broadcaster
	//-----------------------------------------------------------------

	protected GenericObjectListener broadcaster = new GenericObjectListener();
	/**
	 * Listeners added here receive this widget as source and a null message on every broadcast.
	 */
	public GenericObjectListener getBroadcaster() { return broadcaster; }

	//-----------------------------------------------------------------
	// Widgets
	//-----------------------------------------------------------------

	protected JCheckBox enabledBox = new JCheckBox(strings[6]);
	protected ComboStringListWrapper nameCombo = new ComboStringListWrapper();
	protected JButton refreshButton = new JButton(strings[9]);
	protected ComboStringListWrapper levelCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper lineCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper channelCombo = new ComboStringListWrapper();
	protected SliderWidget datumSlider;
	protected SliderWidget velocitySlider;
	protected RadioGroupWidget modeWidget;
	protected JButton applyButton;

	//-----------------------------------------------------------------
	// Members
	//-----------------------------------------------------------------

	protected Table_Abstract pickTable;
	protected String channelName;
	/**
	 * Null means stale, and updatePicks rebuilds it before use.
	 */
	protected GridLayout interpolator;

	//-----------------------------------------------------------------
	// Constructor
	//-----------------------------------------------------------------

	public FirstBreakPickWidget()
	{
		// Controls are laid out top to bottom in the order they are added; an exception during
		// construction goes to ExceptionMonitor and leaves the widget partly built.
		super(Direction.Vertical,3,null);
		try
		{
			JLabel title = new JLabel(strings[25]); 
			title.setBorder(BorderFactory.createRaisedBevelBorder());
			addComponent(title,0);
			createGapLabel(12);
			addComponent(enabledBox,0);
			enabledBox.addActionListener(this);
			
			GridLayoutWidget g = createGridLayoutWidget(0,strings[10],0);
			int row = 0;
			g.addSimple(row++,new JLabel(strings[17]),nameCombo);
			g.addSimple(row++,new JLabel(" "),refreshButton);
			refreshButton.addActionListener(this);
			g.addSimple(row++,new JLabel(strings[20]),levelCombo);
			g.addSimple(row++,new JLabel(strings[4]),lineCombo);
			g.addSimple(row++,new JLabel(strings[11]),channelCombo);
			// All four combos report selection changes to handleGenericObjectListener, which
			// clears the interpolator.
			nameCombo.listener().addListener(this);
			levelCombo.listener().addListener(this);
			lineCombo.listener().addListener(this);
			channelCombo.listener().addListener(this);
			// These preferences are set before refreshProjects fills the lists at the end of the
			// constructor.
			levelCombo.setPreferredSelected(strings[23]);
			lineCombo.setPreferredSelected(strings[1]);
			channelCombo.setPreferredSelected(strings[14]);

			datumSlider = new SliderWidget(this,null,strings[5],0,500.0/*initial*/,0.0/*minimum*/,4000.0/*maximum*/);
			addComponent(datumSlider,0);
			
			modeWidget = new RadioGroupWidget(Direction.Vertical,strings[16], strings[0], strings[3], strings[13]);
			// Index 1 is the mode in which updatePicks may take velocity from the refraction
			// flags, and index 2 makes times relative to the datum.
			modeWidget.selectIndex(1);
			addComponent(modeWidget,0);
			modeWidget.getListeners().addListener(this);

			velocitySlider = new SliderWidget(this,null,strings[2],0,10000.0/*initial*/,100.0/*minimum*/,15000.0/*maximum*/);
			addComponent(velocitySlider,0);
			applyButton = this.createButton(strings[24],this,0);
			addStretch(10);

			Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
			// Runs last, once every combo exists, since it fills the project list and then the
			// level, line and channel lists.
			refreshProjects();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	//-----------------------------------------------------------------
	// Getters & Setters
	//-----------------------------------------------------------------

	protected DatabaseConnection getDataSource()
	{
		// Each call goes through the project volume singleton, so a change of database there is
		// seen at the next refresh.
		return ProjectVolume.getInstance().getDatabase();
	}

	//-----------------------------------------------------------------
	// Computation Functions
	//-----------------------------------------------------------------

	public void updatePicks(Ensemble ens, String entryName)
	{
		// The key buffer is read once on entry, and if it is non-null the loops below stop early.
		int[] pressed = VolumeStackPane.getKeyBuffer();
		
		try
		{
			if(!enabledBox.isSelected()) return;
			if(ens == null) return;
			// The grid is built lazily after a combo change or refresh cleared it; the second null
			// check covers a rebuild that found no table, no rows, or a non-null key buffer.
			if(interpolator == null) rebuildInterpolator();
			if(interpolator == null) return;

			//---- Data Dictionary
			
			boolean useTable = false;
			Flags f = RefractionHelper.getInstance().getRefractionPane().getFlags();
			// Per-trace velocity from the refraction flags is used only in mode index 1 and only
			// when flags exist with at least one item; otherwise the slider velocity applies to
			// every trace.
			if(modeWidget.getSelectedIndex() == 1 && f != null && f.count() > 0) useTable = true;

			boolean relativeIndicator = (modeWidget.getSelectedIndex() == 2);
			
			EnsembleFirstBreakPickPlotData p = ens.pickPlotData();
			// Clearing first means only this entry is plotted, as black filled squares of size 3.
			p.clear();
			p.add(entryName, Color.black, 3, Java2D_PointSymbol.FilledSquare);
			
			EnsembleHeaderDictionary d = ens.dictionary();
			// addEntry returns the header slot index used below, and -9999 marks traces that have
			// not been computed.
			int timeIndex = d.addEntry(strings[22],entryName,DataType.Float);
			int velocityIndex = ens.dictionary().addEntry(strings[15],strings[19],DataType.Float);
			for(int i=0; i<ens.traceCount(); i++)
			{
				ens.trace(i).header().putFloat(timeIndex,-9999.0f);
				ens.trace(i).header().putFloat(velocityIndex,-9999.0f);
				if(pressed != null) break;
			}
			
			int xIndex=pickTable.column_indexOfColumn("");
			int yIndex=pickTable.column_indexOfColumn("");
			int zIndex=pickTable.column_indexOfColumn("");
			// Traces stay at -9999 when the ensemble dictionary lacks either of these entries.
			if(!ens.dictionary().containsEntry(strings[15],strings[18])) return;
			if(!ens.dictionary().containsEntry(strings[15],strings[21])) return;
			xIndex = ens.dictionary().getEntryIndex(strings[15],strings[8]);
			yIndex = ens.dictionary().getEntryIndex(strings[15],strings[7]);

			double datum = this.datumSlider.getDoubleValue();
			double ourV 	= this.velocitySlider.getDoubleValue();
			
			for(int i=0; i<ens.traceCount(); i++)
			{
				Column_Abstract header = ens.trace(i).header();
				double x = header.getDouble(xIndex);
				double y = header.getDouble(yIndex);

				if(pressed != null) return;

				if(useTable) ourV=f.velocityAt(x,y,datum);
				float v = interpolator.valueAt(x,y);
				// Example: datum 500, gridded v 100 and velocity 10000 give t = 500 -
				// 2000*100/10000 = 480.
				double t = datum - 2000.0*v/ourV;

				// In mode index 2 the gridded value is added to the datum instead, so v 100 with
				// datum 500 gives 600.
				if(relativeIndicator) t = datum + v;

				header.putDouble(velocityIndex,v);
				header.putDouble(timeIndex,t);
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	//-----------------------------------------------------------------
	// Computation Functions
	//-----------------------------------------------------------------

	public void applyTablePicks(Ensemble ens, String entryName)
	{
		// Unlike updatePicks, this does no gridding and averages pickTable rows directly for each
		// trace. It resets headers to -9999 before checking the enabled box, so a disabled widget
		// still clears the entries.
		int[] pressed = VolumeStackPane.getKeyBuffer();
		
		try
		{
			if(ens == null) return;

			//---- Data Dictionary
			
			EnsembleFirstBreakPickPlotData p = ens.pickPlotData();
			p.clear();
			p.add(entryName, Color.black, 3, Java2D_PointSymbol.FilledSquare);
			
			EnsembleHeaderDictionary d = ens.dictionary();
			int				timeIndex = d.addEntry(strings[15],							entryName,				DataType.Float);
			int			velocityIndex = ens.dictionary().addEntry(strings[15],			strings[12],DataType.Float);
			// The value slot is named after channelName as stored by the last rebuildInterpolator
			// call.
			int				valueIndex = ens.dictionary().addEntry(strings[15],			channelName,			DataType.Float);
			for(int i=0; i<ens.traceCount(); i++)
			{
				ens.trace(i).header().putFloat(					timeIndex,-9999.0f);
				ens.trace(i).header().putFloat(				velocityIndex,-9999.0f);
				ens.trace(i).header().putFloat(					valueIndex,-9999.0f);
				if(pressed != null) return;
			}
			if(!enabledBox.isSelected()	) return;
			// pickTable is set only by rebuildInterpolator, so without a prior rebuild the headers
			// stay at -9999.
			if(pickTable == null		) return;
			if(pickTable.row_count() < 1		) return;
			
			int tXIndex=pickTable.column_indexOfColumn("");
			int tYIndex=pickTable.column_indexOfColumn("");
			int tZIndex=pickTable.column_indexOfColumn("");
			int tValueIndex=pickTable.column_indexOfColumn(this.channelName);
			if(!ens.dictionary().containsEntry(strings[15],strings[8])) return;
			if(!ens.dictionary().containsEntry(strings[15],strings[7])) return;
			int xIndex = ens.dictionary().getEntryIndex(strings[15],strings[8]);
			int yIndex = ens.dictionary().getEntryIndex(strings[15],strings[7]);

			double datum = this.datumSlider.getDoubleValue();
			double ourV 	= this.velocitySlider.getDoubleValue();
			
			for(int i=0; i<ens.traceCount(); i++)
			{
				Column_Abstract header = ens.trace(i).header();
				
				double x = header.getDouble(xIndex);
				double y = header.getDouble(yIndex);
				// sumW starts at a tiny positive value so the division below is always defined;
				// every row weight is positive, so it barely shifts the result.
				double sumW=1e-60,s=0.0,ss=0.0;
				
				// inverse squared distance weighted average over the table rows
				for(int j=0;j<pickTable.row_count(); j++) {
					double tX=pickTable.getDouble(j, tXIndex);
					double tY=pickTable.getDouble(j, tYIndex);
					double tZ=pickTable.getDouble(j, tZIndex);
					double tV=pickTable.getDouble(j, tValueIndex);
					double dx=x-tX;
					double dy=y-tY;
					// The weight is the square of 1/(1+d²), so a row at distance 1 weighs 0.25 and
					// one at distance 3 weighs 0.01; with z values 10 and 20, v becomes
					// (2.5+0.2)/0.26, about 10.38.
					double w=1.0/(1.0+dx*dx+dy*dy);
					w=w*w;
					sumW+=w;
					s=s+tV*w;
					ss=ss+tZ*w;
					if(pressed != null) return;
				}
				
				// v averages the third coordinate column and rms averages the channel column, both
				// with the same weights.
				double v = ss/sumW;
				double rms = s/sumW;
				// The time formula matches updatePicks, but neither the flags velocity nor
				// relative mode is applied here.
				double t = datum - 2000.0*v/ourV;
				
				header.putDouble(valueIndex,rms);
				header.putDouble(velocityIndex,v);
				header.putDouble(timeIndex,t);
				
				if(pressed != null) return;
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	//-----------------------------------------------------------------
	// Computation Functions
	//-----------------------------------------------------------------

	protected void rebuildInterpolator()
	{
		int[] pressed = VolumeStackPane.getKeyBuffer();
				
		try
		{
			// The interpolator is cleared first, so it stays null on any early return or
			// exception, which makes updatePicks skip the trace loop.
			interpolator = null;
			pickTable = null;

			String projectName		= this.nameCombo.getSelectedString();
			String levelName		= this.levelCombo.getSelectedString();
			String surveyLineName	= this.lineCombo.getSelectedString();
			// Kept in the field because applyTablePicks uses it to name its header entry and to
			// locate the table's value column.
			channelName				= this.channelCombo.getSelectedString();
			
			pickTable = WellGridder.buildWellTable(projectName,levelName,surveyLineName,channelName);
			if(pickTable == null) return;
			int count = pickTable.row_count();
			if(count < 1) return;
			int xIndex=pickTable.column_indexOfColumn("");
			int yIndex=pickTable.column_indexOfColumn("");
			int zIndex=pickTable.column_indexOfColumn("");
			
			double[] x = new double[count];
			double[] y = new double[count];
			double[] z = new double[count];
			
			for(int i=0; i<count; i++)
			{
				x[i] = pickTable.getDouble(i,xIndex);
				y[i] = pickTable.getDouble(i,yIndex);
				z[i] = pickTable.getDouble(i,zIndex);
				// A non-null key buffer abandons the rebuild with the interpolator still null.
				if(pressed != null) return;
			}
							
			interpolator = new GridLayout();
			interpolator.setPoints(x,y,z);
			
			double gridSize = 200.0;
			// Grid cell size is 200, or 500 when the refraction helper reports feet.
			if(RefractionHelper.getInstance().units_feet()) gridSize=500.0;
			interpolator.zeroOnBoundaries = true;
			interpolator.compute(2000.0,gridSize,true);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	/************************************************************************
	* Method:    FirstBreakPickWidget::refreshProjects
	*************************************************************************/

	public void refreshProjects()
	{
		try
		{
			// The cache is cleared before reloading, and refreshLevels then refills the three
			// column combos from the selected project.
			interpolator = null;

			ArrayList<String> projectNames = this.getDataSource().getProjectNames();
			nameCombo.setStringArray(projectNames);

			refreshLevels();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	/************************************************************************
	* Method:    FirstBreakPickWidget::refreshLevels
	*************************************************************************/

	public void refreshLevels()
	{
		try
		{
			String projectName = nameCombo.getSelectedString();
			// With no selected project the column combos keep their previous lists.
			if(projectName == null) return;
			if(projectName.length() < 1) return;

			ArrayList<String> levelNames = this.getDataSource().getColumnNames(projectName);
			// The same column name list fills the level, line and channel combos.
			levelCombo.setStringArray(levelNames);
			lineCombo.setStringArray(levelNames);
			channelCombo.setStringArray(levelNames);
			interpolator = null;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	//-----------------------------------------------------------------
	// Event Handlers
	//-----------------------------------------------------------------

	public void handleParameterWidgetChanged(Object obj)
	{
		try
		{
			// Slider changes only notify listeners and leave the interpolator alone, because datum
			// and velocity are read at pick time and not used in the grid.
			broadcaster.broadcast(this,null);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	/************************************************************************
	* Method:    FirstBreakPickWidget::valueChanged
	*************************************************************************/

	@Override public void valueChanged(ListSelectionEvent e)
	{
	}

	/**
	 * Refresh reloads all lists, while the checkbox and apply button only broadcast to listeners.
	 */
	@Override public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == this.refreshButton)
			{
				refreshProjects();
				return;
			}
			if(e.getSource() == this.enabledBox)
			{
				broadcaster.broadcast(this,null);
				return;
			}
			if(e.getSource() != this.applyButton) return;

			broadcaster.broadcast(this,null);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * A combo change invalidates the cached grid so the next updatePicks rebuilds it from the new
	 * selection; other sources, including the mode group, fall through with no action.
	 */
	@Override public void handleGenericObjectListener(Object source, Object message)
	{
		try
		{
			if(source == nameCombo)
			{
				refreshLevels();
				interpolator = null;
				return;
			}
			if(source == levelCombo || source == lineCombo || source == channelCombo)
			{
				interpolator = null;
				return;
			}

		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

}
