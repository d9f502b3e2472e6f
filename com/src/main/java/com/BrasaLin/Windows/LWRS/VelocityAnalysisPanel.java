/*
 * Builds a horizontal split pane for velocity analysis. The left side is a tab strip holding
 * project info, a parameter form with a run button, a sequence view and a pick table; the right
 * side is a tabbed pane holding a semblance profile view, a clickable picker plot and several
 * stack widgets. The run button reads and clamps the form values into a compute action's semblance
 * stack and hands the action to RefractionHelper. The compute button, or selecting the picker tab,
 * redraws the plot from the current seismic line. A click on the plot picks the nearest profile,
 * and project or messenger events push fresh seismic data into every view.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Stack.SemblanceStack;
import com.BrasaLin.Stack.TraceStack;
import com.BrasaLin.Stack.SemblanceProfile;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickCaptureListener;
import com.BrasaLin.Windows.Refraction.Picking.PickTableHelper;
import com.BrasaLin.Windows.Shared.TabStripWidget;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Stack.ProjectInfo;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Tools.PanelKind;
import com.BrasaLin.Action.QC.HvaComputeAction;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VelocityAnalysisPanel extends JSplitPane implements ItemListener, GenericObjectListener.Listener, Messenger.Listener, ActionListener, ChangeListener, TabInfo
{

	/**
	 * Holds 38 UI strings, filled once by the static block below and looked up by fixed index
	 * throughout the panel.
	 */
	private static final String[] texts;

	// Decodes the packed UI texts in two passes with different keys
	static {
		String[] decoded = new String[38];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0015';
		int offset = -1;
		// An empty first packed string skips decoding entirely and fills every slot, so no entry
		// is left null.
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); texts = decoded; } else
		chunks: while (true) {
			int key = 27;
			offset++;
			// Each chunk's length is the character just before it in the packed string; offset
			// starts at -1 so that this first increment lands on index 0, where the first chunk
			// uses the preset length instead.
			String chunk = packed.substring(offset, offset + chunkLength);
			int pass = -1;
			while (true) {
				int stage = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charKey = key;
				int pos = 0;
				while (true) {
					if (charCount <= pos) {
						String text = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = text;
								// Stage 0 is the second pass: when its string is used up, the
								// array is published and decoding stops.
								if ((offset += chunkLength) < packedLength) {
									chunkLength = packed.charAt(offset);
									break;
								}
								texts = decoded;
								break chunks;
							default:
								decoded[count++] = text;
								// While the first pass still has input, the next length character
								// is read and the outer loop's increment steps past it to the next
								// chunk.
								if ((offset += chunkLength) < packedLength) {
									chunkLength = packed.charAt(offset);
									continue chunks;
								}
								// The first pass is finished, so decoding switches to a second
								// packed string with its own starting chunk length and, just
								// below, key 102 and stage 0.
								packed = "";
								packedLength = ""
										.length();
								chunkLength = '\u0019';
								offset = -1;
								break;
						}
						key = 102;
						offset++;
						chunk = packed.substring(offset, offset + chunkLength);
						pass = 0;
						break;
					}
					char current = chars[pos];
					int mask;
					// The mask cycles through seven values by character position, so positions 0
					// and 7 share a mask.
					switch (pos % 7) {
						case 0:
							mask = 41;
							break;
						case 1:
							mask = 86;
							break;
						case 2:
							mask = 11;
							break;
						case 3:
							mask = 89;
							break;
						case 4:
							mask = 33;
							break;
						case 5:
							mask = 36;
							break;
						default:
							mask = 89;
							break;
					}
					// XOR with the combined key and mask; applying the same operation again
					// restores the input.
					chars[pos] = (char) (current ^ (charKey ^ mask));
					pos++;
				}
			}
		}
	}

	/**
	 * Tab metadata for TabInfo comes from fixed slots of the decoded text array.
	 */
	@Override public String getTitle() { return texts[12]; };
	@Override public String getTooltip() { return texts[8]; }
	@Override public String getIdentifier() { return texts[16]; }
	@Override public boolean isTabVisible() { return true; }

	/**
	 * Holds a process-wide static string array that several panel methods test for null before
	 * they carry on. The static initializer installs a five-element array unless one is already
	 * present.
	 */
	public static class SessionState 
	{
		public Ensemble ensemble;

		//region Global Variables
		private static String[] values;

		static { if (getValues() == null) setValues(new String[5]); }

		public static void setValues(String[] v) { values = v; }
		public static String[] getValues() { return values; }
		//endregion
	}

	/**
	 * Any exception while fetching the line is printed and turned into null, so callers must
	 * handle a null line.
	 */
	public SeismicLine loadSeismicData() { try { return stack.getSeismicLine(); } catch (Exception e) { e.printStackTrace(); return null; } };

	/**
	 * Text fields and the status label are created here, before either side is built, because the
	 * form grid and the compute row insert them. The toolbar, tabs and parameters are already set
	 * by their field initializers at this point. The left side must be built first because it sets
	 * worker, which the right-side stack widgets receive.
	 */
	public VelocityAnalysisPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		minVelocityField = new JTextField(texts[4]);
		maxVelocityField = new JTextField(texts[35]);
		stepCountField = new JTextField(texts[17]);
		minOffsetField = new JTextField("");
		maxOffsetField = new JTextField(texts[19]);
		groupSizeField = new JTextField("");
		minTimeField = new JTextField(texts[27]);
		maxTimeField = new JTextField(texts[6]);
		stretchLimitField = new JTextField(texts[9]);

		panels = new ArrayList<RefractionStackWidget>();
		statusLabel = new JLabel("", SwingConstants.LEFT);
		try 
		{
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	//	region Methods
	protected JComponent createLeftPanel()
	{ 
		try 
		{
			// The project info gets this panel, and handleGenericObjectListener treats events
			// whose source is this object as a signal to refresh the views.
			stack = new ProjectInfo(false, this, 0);
			toolbar.addTab(PanelKind.Profile, stack, texts[7]);
			sequenceView = new SequenceWidget(texts[16], EnsembleWorker_Sequence.SequenceType.Interactive);
			worker = sequenceView.getSequenceWorker();
			// Registers this panel with the sequence worker, and the same worker is later shared
			// by every stack widget and the compute action.
			worker.addListener(this);
			toolbar.addTab(PanelKind.Diagram, createDiagramPanel(), texts[0]);
			toolbar.addTab(PanelKind.Sequence, sequenceView, texts[21]);
			pickControl = new PickTableHelper();
			toolbar.addTab(PanelKind.PickControl, pickControl, texts[10]);
			return toolbar;
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
		return null; 
	}

	protected JComponent createRightPanel()
	{ 

        // Captured once so that the tab-building loop below can stop early when the shared values
        // are null.
        String[] sessionState$values = SessionState.getValues();

        try
		{
			// Tab order matters: index 0 is the profile view, index 1 is the picker plot, index 2
			// is the main stack widget and the rest are the extra widgets. stateChanged and
			// selectNearestGather rely on indices 0 and 1.
			tabs.addChangeListener(this);
			gatherPanel = new SemblanceProfileWidget(null);
			tabs.addTab(texts[37], gatherPanel);
			LinearLayoutWidget vert = LinearLayoutWidget.vert(3, null);
			LinearLayoutWidget horz = vert.createHorizontal(3, null, 0);
			computeButton = horz.createButton(texts[14], this, 0);
			horz.addComponent(statusLabel, 10);
			pickerWidget = new PlotPanel(false);
			vert.addComponent(pickerWidget, 10);
			tabs.addTab(texts[5], vert);
			semblancePanel = new RefractionStackWidget(parameters, null, worker);
			tabs.addTab(texts[13], semblancePanel);
			panels = new ArrayList<RefractionStackWidget>();
			// Builds three extra stack widgets, each tab titled with a fixed text plus its number
			// 1 to 3. Each widget joins panels before its tab is added.
			for(int i=1; i<=3; i++)
			{
				RefractionStackWidget panel = new RefractionStackWidget(parameters, null, worker);
				panels.add(panel);
				if(sessionState$values == null)
					return tabs;
				tabs.addTab(texts[23]+Integer.toString(i), panel);
			}
			return tabs;
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
		return null; 
	}

	protected JComponent createDiagramPanel()
	{ 
		try 
		{
			LinearLayoutWidget column = LinearLayoutWidget.vert(4, null);
			column.addComponent(createParameterPanel(), 0);
			JLabel qdcTitle = new JLabel(texts[28]);
			qdcTitle.setBorder(BorderFactory.createRaisedBevelBorder());
			qdcTitle.setBackground(Color.yellow);
			column.addComponent(qdcTitle, 0);
			runButton = column.createButton(texts[11], this, 0);
			column.addStretch(10);
			return column;
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
		return null; 
	}

	protected JComponent createParameterPanel()
	{ 
		try 
		{
			// Rows are placed at indices 0 through 8, in the order the fields are listed.
			GridLayoutWidget grid = new GridLayoutWidget(0, texts[36]);
			int i = 0;
			grid.addSimple(i++, new JLabel(texts[32]), minVelocityField);
			grid.addSimple(i++, new JLabel(texts[34]), maxVelocityField);
			grid.addSimple(i++, new JLabel(texts[18]), stepCountField);
			grid.addSimple(i++, new JLabel(texts[24]), minOffsetField);
			grid.addSimple(i++, new JLabel(texts[3]), maxOffsetField);
			grid.addSimple(i++, new JLabel(texts[29]), groupSizeField);
			grid.addSimple(i++, new JLabel(texts[31]), stretchLimitField);
			grid.addSimple(i++, new JLabel(texts[1]), minTimeField);
			grid.addSimple(i++, new JLabel(texts[22]), maxTimeField);
			return grid;
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
		return null; 
	}

	/**
	 * Turns off automatic parameters on the given stack, then reads each field with bounds and
	 * applies it. Every upper value's third argument is the lower value just read plus 100; for
	 * example, a minimum velocity of 1500 passes 1600 when reading the maximum.
	 */
	protected void applyParameters(SemblanceStack stack)
	{ 
		try 
		{
			stack.autoParameters = false;
			double min = Tools_Widget.extractDouble(minTimeField, 0.0, 0.0, 25000.0);
			double max = Tools_Widget.extractDouble(maxTimeField, 0.0, min+100.0, 30000.0);
			stack.setTimeRange(min, max);
			min = Tools_Widget.extractDouble(minVelocityField, 1000.0, 10.0, 25000.0);
			max = Tools_Widget.extractDouble(maxVelocityField, 7000.0, min+100.0, 30000.0);
			int n = Tools_Widget.extractInteger(stepCountField, 50, 20, 200);
			stack.setVelocityRange(min, max);
			stack.setStepCount(n);
			min = Tools_Widget.extractDouble(minOffsetField, 100.0, 0.0, 3000.0);
			max = Tools_Widget.extractDouble(maxOffsetField, 2000.0, min+100.0, 100000.0);
			double gs = Tools_Widget.extractDouble(groupSizeField, 8.0, 1.0, 32.0);
			stack.setOffsetRange(min, max);
			stack.setGroupSize(gs);
			double slimit = Tools_Widget.extractDouble(stretchLimitField, 25.0, 5.0, 200.0);
			stack.setStretchLimit(slimit);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	public void stateChanged(ChangeEvent e)
	{
		try {
            // Logs the selected tab index to standard output each time the tab changes.
            System.out.println(texts[15] + tabs.getSelectedIndex());
            // Index 1 is the picker tab, so switching to it redraws the picker plot.
            if (tabs.getSelectedIndex() == 1)
                computeSemblance();
        } catch (Exception ex){ExceptionMonitor.add(ex);}

	} 

	public void actionPerformed(ActionEvent e) 
	{
		try {
			// Both buttons share this listener, so the event source decides the action; other
			// sources are ignored.
			if(e.getSource() == runButton)
			{
				openQualityControl();
				return;
			} 
			if(e.getSource() == computeButton)
			{
				computeSemblance();
				return;
			}
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	 * Clears the status, empties the canvas, removes its handlers and resets the view before
	 * drawing again, so repeated calls never stack layers or handlers.
	 */
	public void computeSemblance() 
	{ 

        String[] sessionState$values = SessionState.getValues();

        try
		{
            statusLabel.setText(" ");
			statusLabel.setForeground(Color.red);
			SeismicLine gather = loadSeismicData();
			pickerWidget.setTitle(texts[25]);
			PlotCanvas canvas = pickerWidget.getCanvas();
			canvas.clear();
			canvas.clearEventHandlers();
			canvas.resetView();
			// The click listener is made only once and reports to this panel, which routes its
			// clicks to selectNearestGather.
			if(pickHandler == null)
			{
				pickHandler = new ClickCaptureListener(1);
				pickHandler.addListener(this);
			}
			// A failed check only shows its message while the session values are set
			checks:
			{
				if(gather == null) {statusLabel.setText(texts[33]); if(sessionState$values != null) break checks;} 
				if(!gather.getAxis().isValid()){statusLabel.setText(texts[30]); if(sessionState$values != null) break checks;} 
				if(gather.getInterpolator().getPickCount() < 1) {statusLabel.setText(texts[2]); if(sessionState$values != null) break checks;}
				// The resampled traces and the interpolator are both added at layer -9999, and the
				// click handler is attached only once they are drawn.
				Paintable g = gather.resampleTraces();
				canvas.addPaintable(g, -9999);
				canvas.addStack(gather.getInterpolator(), -9999);
				canvas.addEventHandler(pickHandler);
			}
			// The inverted layer type and the refresh run whether or not the checks passed.
			canvas.getViewTransform().setLayerType(ViewTransform.LayerType.Inverted);
			canvas.refresh();
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	 * Finds the profile whose location is closest to the last click's x. A profile with no picks
	 * gets 10 added to its distance, and ties keep the earlier index because the test is a strict
	 * less-than. For example, a click at 500 gives a profile at 505 with no picks a distance of 15
	 * and a picked profile at 512 a distance of 12, so the second one wins. With no profiles,
	 * index 0 is chosen.
	 */
	protected void selectNearestGather()
	{ 

        String[] sessionState$values = SessionState.getValues();

        try
		{
			TraceStack id = loadSeismicData().getInterpolator();
			int dx = pickHandler.clickX;
			int best = 0;
			int minimum = 100000;
			for(int i = 0; i < id.getProfileCount(); i++)
			{
				SemblanceProfile sp = id.getProfile(i);
				int distance = Math.abs(sp.location-dx);
				if(sessionState$values == null)
                    return;

				if(sp.getPickCount() < 1)
					distance += 10;
				if(distance < minimum)
				{
					minimum = distance;
					best = i;
				}
			}
			gatherPanel.setProfileIndex(best);
			// Switches to the profile view tab so the chosen profile is visible.
			tabs.setSelectedIndex(0);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	public void openQualityControl()
	{ 
		try 
		{
			HvaComputeAction action = new HvaComputeAction();
			action.gather = loadSeismicData();
			// A missing line or a line with no traces shows an error dialog and stops before any
			// parameters are applied.
			if (action.gather == null) 
			{
				String message = texts[26];
				JOptionPane.showMessageDialog(null, message, "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if(action.gather.getTraceCount() < 1)
			{
				String message = texts[20];
				JOptionPane.showMessageDialog(null, message, "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Form values go into the action's own semblance stack, and the worker pulls its
			// widget values before the action is handed over.
			applyParameters(action.semblance);
			worker.getParametersFromWidgets();
			action.worker = worker;
			RefractionHelper.getInstance().execute(action);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	 * Fetches the seismic line again for each view rather than reusing one result.
	 */
	public void refreshPanels()
	{ 


        String[] sessionState$values = SessionState.getValues();
        
        try 
		{
			gatherPanel.setData(loadSeismicData());
			semblancePanel.setSeismicData(loadSeismicData());
			for(RefractionStackWidget panel:panels)
			{
				panel.setSeismicData(loadSeismicData());
				if(sessionState$values == null)
                    return;
            }
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	public void handleMessenger(Messenger.Message id, Object source, Object qualifier)
	{
		try 
		{
			// Only the profile-semblance-recomputed message triggers a refresh; every other
			// message is ignored.
			if (id != Messenger.Message.ProfileSemblanceRecomputed)
				return;
			refreshPanels();
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	public void itemStateChanged(ItemEvent e) 
	{ 
	}

	public void handleGenericObjectListener(Object source, Object qualifier)
	{ 
		try 
		{
			// The source is compared by identity: a click on the plot selects a profile, and a
			// project info event refreshes the views.
			if (source == pickHandler)
			{
				selectNearestGather(); 
				return;
			}
			if (source == stack)
				refreshPanels(); 
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	//	endregion

	//	region Local Variables
	protected SessionState parameters = new SessionState();
	/**
	 * Project info on the left tab strip, and the source of the seismic line used by every view.
	 */
	protected ProjectInfo stack;
	protected TabStripWidget toolbar = new TabStripWidget();
	protected SequenceWidget sequenceView;
	protected EnsembleWorker_Sequence worker;
	/**
	 * Right-side tabs, in the fixed order set by createRightPanel.
	 */
	protected JTabbedPane tabs = new JTabbedPane();
	protected PickTableHelper pickControl;
	protected GridLayoutWidget formGrid;
	protected JTextField minVelocityField;
	protected JTextField maxVelocityField;
	protected JTextField stepCountField;
	protected JTextField minOffsetField;
	protected JTextField maxOffsetField;
	protected JTextField groupSizeField;
	protected JTextField minTimeField;
	protected JTextField maxTimeField;
	protected JTextField stretchLimitField;
	protected JButton runButton;
	protected SemblanceProfileWidget gatherPanel;
	protected RefractionStackWidget semblancePanel;
	/**
	 * Extra stack widgets that refreshPanels walks in order; the constructor's empty list is
	 * replaced in createRightPanel.
	 */
	protected ArrayList<RefractionStackWidget> panels;
	protected JButton computeButton;
	protected PlotPanel pickerWidget;
	protected JLabel statusLabel;
	/**
	 * Created on the first call to computeSemblance, so it stays null until then.
	 */
	protected ClickCaptureListener pickHandler;

	//	endregion

}
