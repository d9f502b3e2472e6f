/*
 * Hosts the panels and dialogs that the menus ask for, acting as the application's component
 * manager from construction until the window closes. show is the single path for panels: it reuses
 * or creates a panel by its class-and-id key, applies title, display index and font step, then
 * places it in a tab row, an inner window or a window of its own, after the layout read once at
 * construction. keys, holders and locked record the shown panels; forget drops a panel from all
 * three whenever its holder closes, and close and the close-all methods go through it.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Job.JobPanel;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.SourceContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Volume.ProjectVolume;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.FrameCatalog;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.BrasaLin.Windows.Echos.LineListPanel;
import com.BrasaLin.Windows.Extra.RefractionCorrectionMenu;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Geometry.SplitTabPane;
import com.BrasaLin.Windows.JDBC.AddColumnDialog;
import com.BrasaLin.Windows.JDBC.ColumnMatchDialog;
import com.BrasaLin.Windows.JDBC.JdbcChartPane;
import com.BrasaLin.Windows.JDBC.JdbcDataPlotPane;
import com.BrasaLin.Windows.JDBC.JdbcQueryPanel;
import com.BrasaLin.Windows.JDBC.NearestReceiverDialog;
import com.BrasaLin.Windows.JDBC.NearestShotDialog;
import com.BrasaLin.Windows.JDBC.SqlQueryDialog;
import com.BrasaLin.Windows.JDBC.TableMappingDialog;
import com.BrasaLin.Windows.JDBC.TableMergeDialog;
import com.BrasaLin.Windows.JavaSeis.JavaSeisInfoPanel;
import com.BrasaLin.Windows.Menus.SegyLaunchMenu;
import com.BrasaLin.Windows.Menus.ToolMenu;
import com.BrasaLin.Windows.Refraction.Database.RefractionDialog;
import com.BrasaLin.Windows.Refraction.Database.SubdirectoryChooserDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog3;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;
import com.BrasaLin.Windows.Refraction.FWI.FwiMenu;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;
import com.BrasaLin.Windows.Refraction.Import.DirectoryImportDialog;
import com.BrasaLin.Windows.Refraction.Import.ProjectImportDialog;
import com.BrasaLin.Windows.Refraction.Picking.PickMenuBar;
import com.BrasaLin.Windows.Refraction.Picking.ShotImageExportWidget;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu;
import com.BrasaLin.Windows.Refraction.Uphole.UpholeTabbedPane;
import com.BrasaLin.Windows.Segy.SegyBatchConvertDialog;
import com.BrasaLin.Windows.Segy.SegyHeaderFilterDialog;
import com.BrasaLin.Windows.Segy.SegyTabs;
import com.BrasaLin.Windows.Shared.MemoryMonitorWidget;
import com.BrasaLin.Windows.Shared.RefractionSettingsDialog;
import com.BrasaLin.Windows.Shared.SequenceDialog;
import com.BrasaLin.Windows.Shear.ProcessingDialog;
import com.BrasaLin.Windows.Spreadsheet.SpreadsheetPane;
import com.BrasaLin.Windows.Stack.ProjectInfo;
import com.BrasaLin.Windows.Stack.SeismicModelDialog;
import com.BrasaLin.Windows.Stack.StackMenu;
import com.BrasaLin.Windows.Volume.Stack.VolumeStackPanel;
import com.BrasaLin.Windows.Volume.Stack.Attributes.AttributesSplitPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The project window of the open statics project. Its menu bar is made of the menus of the program's jobs; the
 * panels that they open by class name it shows, as the component manager of SharedApplicationData, after the window
 * layout that the window menu keeps: defaultLayout = one row of tabs (a panel that is not docked, or that shows no tab, gets a window of its own),
 * layoutAlt = every panel in an inner window of a desktop, layoutOther = two rows of tabs side by side (docked panels on the left, the
 * others on the right). The panels' fonts change by the window menu's font-size step. A memory monitor is the
 * status bar. A last menu opens the windows that no other menu opens (windowEntries).
 */
public class WindowHost extends JFrame implements IComponentManager
{
	/** whether a panel asked for again opens once more (else the one shown comes to the front) */
	protected final boolean multiple;
	/**
	 * Final, so the placement rule in show stays the one read at construction for the whole life
	 * of this window.
	 */
	protected final int layout;
	/**
	 * Zero leaves the panels' fonts as they are; any other step is applied by Tools_FontChanger to
	 * each new panel.
	 */
	protected final int fontStep;
	protected RefractionHelper project;

	protected JTabbedPane leftTabs = new JTabbedPane();
	protected JTabbedPane rightTabs = new JTabbedPane();
	protected JDesktopPane desktop = new JDesktopPane();

	/** the panels shown, with their key (class name and id) */
	protected LinkedHashMap<Component, String> keys = new LinkedHashMap<Component, String>();
	/** the window or inner window of each panel that is not in a row of tabs */
	protected HashMap<Component, Container> holders = new HashMap<Component, Container>();
	/**
	 * Locked panels are passed over by close, so the close methods leave them in place until
	 * windowClosed clears this set.
	 */
	protected HashSet<Component> locked = new HashSet<Component>();

	public WindowHost(boolean multiple, boolean exitOnClose)
	{
		this.multiple = multiple;
		SharedApplicationData data = SharedApplicationData.singleton();
		layout = data.windowLayout();
		fontStep = data.p = WindowMenu.fontSizeStep();
		try
		{
			project = RefractionHelper.instance();
			setTitle(project.projectName());
			// From here on, requests to show panels come to this window; windowClosed gives the
			// role up only if this window still holds it.
			data.setComponentManager(this);
			FrameCatalog.add(project);

			JMenuBar menuBar = new JMenuBar();
			new PickMenuBar(menuBar);
			new DelayTimeMenu(menuBar);
			new com.BrasaLin.Windows.ConvertedWave.DelayTimeMenu(menuBar);
			new TomographyMenu(menuBar);
			new com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu(menuBar);
			new FwiMenu(menuBar);
			new GliMenu(menuBar);
			new HybridGliMenu(menuBar);
			new StackMenu(menuBar);
			new RefractionCorrectionMenu(menuBar);
			new SegyLaunchMenu(menuBar);
			new ToolMenu(menuBar);
			new WindowMenu(menuBar);
			JMenu windows = menuBar.add(new JMenu("Other windows"));
			// Each item's listener keeps its own entry array, which openWindow reads when the item
			// is chosen.
			for (final Object[] entry : windowEntries())
				windows.add(new JMenuItem((String) entry[0])).addActionListener(event -> openWindow(entry));
			setJMenuBar(menuBar);

			// The content pane's default BorderLayout puts the chosen centre piece in CENTER, with
			// the memory monitor added to SOUTH below it.
			if (layout == SharedApplicationData.layoutOther)
			{
				JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftTabs, rightTabs);
				split.setResizeWeight(0.5);
				getContentPane().add(split);
			}
			else if (layout == SharedApplicationData.layoutAlt)
				getContentPane().add(desktop);
			else
				getContentPane().add(leftTabs);
			getContentPane().add(new MemoryMonitorWidget(1), BorderLayout.SOUTH);

			// With DISPOSE_ON_CLOSE only this window goes away, which fires the windowClosed
			// handler below.
			setDefaultCloseOperation(exitOnClose ? EXIT_ON_CLOSE : DISPOSE_ON_CLOSE);
			setSize(1400, 900);
			setLocationRelativeTo(null);

			final Preferences prefs = Preferences.userNodeForPackage(WindowHost.class);
			// A stored width above 0 shows that bounds were saved on an earlier close; otherwise
			// the 1400 by 900 size centred on the screen stays.
			if (WindowMenu.remembers() && prefs.getInt("width", 0) > 0)
				setBounds(prefs.getInt("x", 0), prefs.getInt("y", 0), prefs.getInt("width", 0), prefs.getInt("height", 0));

			addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent event)
				{
					if (!WindowMenu.remembers())
						return;
					// Saved on closing so that the next window built with remembering on opens at
					// the same place and size.
					prefs.putInt("x", getX());
					prefs.putInt("y", getY());
					prefs.putInt("width", getWidth());
					prefs.putInt("height", getHeight());
				}

				public void windowClosed(WindowEvent event)
				{
					// Locks are dropped first so that closeAllComponents closes locked panels too
					// and disposes their windows.
					locked.clear();
					closeAllComponents();
					FrameCatalog.remove(project);
					// Cleared only while this window is still the manager, so a host that took the
					// role later keeps it.
					if (SharedApplicationData.singleton().getComponentManager() == WindowHost.this)
						SharedApplicationData.singleton().setComponentManager(null);
				}
			});
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public Component showComponent(String className, String id, String title, boolean docked)
	{
		return show(className, id, title, docked, false);
	}

	public Component showAndLockComponent(String className, String id, String title)
	{
		return show(className, id, title, true, true);
	}

	/**
	 * Shows the panel of the class under the id: the one already shown, or a new one made by the class's constructor
	 * without arguments. Returns null when the class cannot be made, or says that it is not to be shown.
	 */
	protected Component show(String className, String id, String title, boolean docked, boolean lock)
	{
		return show(className, id, title, docked, lock, null);
	}

	/** Shows the panel of the class under the id, as above; a new one is made by the maker when it is given */
	protected Component show(String className, String id, String title, boolean docked, boolean lock, Callable<Component> maker)
	{
		try
		{
			// The newline separates class name and id; the class test below matches the name plus
			// the newline, so a class whose name starts with another's, as a.Panel and a.PanelX,
			// is not counted with it.
			String key = className + "\n" + id;
			// Ends as the number of panels of this class already shown; with two of them, a new
			// one gets display index 3.
			int count = 0;
			for (Map.Entry<Component, String> entry : keys.entrySet())
			{
				if (!entry.getValue().startsWith(className + "\n"))
					continue;
				count++;
				// Without multiple, the same class and id bring the existing panel to the front
				// and return it, so no second copy is made.
				if (!multiple && entry.getValue().equals(key))
				{
					toFront(entry.getKey());
					return entry.getKey();
				}
			}

			// The maker, when given, takes the place of the reflective construction, which lets a
			// panel be built with constructor arguments.
			Component panel = maker != null ? maker.call() : (Component) Class.forName(className).getDeclaredConstructor().newInstance();

			String tooltip = null;
			boolean tabVisible = true;
			if (panel instanceof TabInfo)
			{
				TabInfo info = (TabInfo) panel;
				tabVisible = info.isTabVisible();
				tooltip = info.getTooltip();
				// A title given by the caller wins; the panel's own title is used only for a null
				// or empty one.
				if (title == null || title.isEmpty())
					title = info.getTitle();
			}
			if (panel instanceof ApplicationFrame)
				((ApplicationFrame) panel).setDisplayIndex(count + 1);
			if (fontStep != 0)
				Tools_FontChanger.changeSizeOfFont(panel, fontStep, null, true);

			// Recorded before the holder is built, so keys.size() below already counts this panel.
			keys.put(panel, key);
			if (lock)
				locked.add(panel);

			if (layout == SharedApplicationData.layoutAlt)
			{
				final Component shown = panel;
				// A locked panel's inner window has no close button; it stays resizable,
				// maximizable and iconifiable.
				JInternalFrame frame = new JInternalFrame(title, true, !lock, true, true);
				frame.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
				frame.getContentPane().add(panel);
				// The cascade offset repeats every ten panels: with 12 panels recorded, the inner
				// window opens at 60, 60.
				frame.setBounds(30 * (keys.size() % 10), 30 * (keys.size() % 10), 1000, 700);
				frame.addInternalFrameListener(new InternalFrameAdapter()
				{
					public void internalFrameClosed(InternalFrameEvent event)
					{
						forget(shown);
					}
				});
				holders.put(panel, frame);
				desktop.add(frame);
				frame.setVisible(true);
				// setSelected can throw PropertyVetoException, which the catch below handles like
				// any other failure.
				frame.setSelected(true);
			}
			else if (tabVisible && (docked || layout == SharedApplicationData.layoutOther))
			{
				// Docked panels with a visible tab always come here; undocked ones come only in
				// the two-row layout, where they go to the right row.
				JTabbedPane tabs = docked ? leftTabs : rightTabs;
				tabs.addTab(title, null, panel, tooltip);
				tabs.setSelectedComponent(panel);
			}
			else
			{
				final Component shown = panel;
				JFrame frame = new JFrame(title);
				// A locked panel's own window ignores its close button, so it stays until the host
				// closes it.
				frame.setDefaultCloseOperation(lock ? DO_NOTHING_ON_CLOSE : DISPOSE_ON_CLOSE);
				frame.getContentPane().add(panel);
				frame.setSize(1000, 700);
				frame.setLocationRelativeTo(this);
				// Closing the window, by the user or by dispose, removes the panel from the
				// records through forget.
				frame.addWindowListener(new WindowAdapter()
				{
					public void windowClosed(WindowEvent event)
					{
						forget(shown);
					}
				});
				holders.put(panel, frame);
				frame.setVisible(true);
			}
			return panel;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			// Null tells the caller that the panel was not shown; the exception itself goes to
			// ExceptionMonitor.
			return null;
		}
	}

	/** How a window of the windows menu opens, with the open project's pieces */
	protected interface Opening
	{
		/**
		 * Receives the open project, whose table names, tables and database several items hand to
		 * their dialogs.
		 */
		void open(RefractionHelper project) throws Exception;
	}

	/**
	 * The items of the windows menu: a label, then the class of a panel (shown by showComponent) or of a dialog
	 * (made by its constructor without arguments, which shows it), or how the window opens.
	 */
	protected Object[][] windowEntries()
	{
		// Each row holds the label at 0 and, at 1, either a Class or an Opening; openWindow tells
		// them apart.
		return new Object[][] {
			{ "Geometry projects", SplitTabPane.class },
			{ "Uphole profiles", UpholeTabbedPane.class },
			{ "Spreadsheet", SpreadsheetPane.class },
			{ "Jobs", JobPanel.class },
			{ "Database plot", JdbcDataPlotPane.class },
			{ "Database chart", JdbcChartPane.class },
			{ "Database query", JdbcQueryPanel.class },
			{ "JavaSeis dataset", JavaSeisInfoPanel.class },
			{ "ECHOS lines", LineListPanel.class },
			{ "Refraction map", RefractionMapPanel.class },
			{ "Shot image export", ShotImageExportWidget.class },
			{ "SEG-Y file", SegyTabs.class },
			{ "Volume stack", (Opening) p -> showVolumePanel("Volume stack", VolumeStackPanel.class) },
			{ "Volume attributes", (Opening) p -> showVolumePanel("Volume attributes", AttributesSplitPane.class) },
			{ "Processing sequence", SequenceDialog.class },
			{ "Refraction settings", RefractionSettingsDialog.class },
			{ "Fill a trace column", (Opening) p -> new ColumnFillDialog().showDialog() },
			{ "Refraction database", RefractionDialog.class },
			{ "Project sub-folders", SubdirectoryChooserDialog.class },
			{ "Delay-time options", DelayTimeDialog3.class },
			{ "Export station columns", (Opening) p -> new ExportDialog().showDialog() },
			{ "Import a folder", DirectoryImportDialog.class },
			{ "Import a project", ProjectImportDialog.class },
			{ "Refraction calculation", RefractionCalculationDialog.class },
			{ "Refraction set-up", RefractionSetupDialog.class },
			{ "Convert SEG-Y files", SegyBatchConvertDialog.class },
			{ "Filter SEG-Y headers", SegyHeaderFilterDialog.class },
			{ "Shear-wave processing", ProcessingDialog.class },
			{ "SQL query", (Opening) p -> new SqlQueryDialog(p.shotTable().name(), this, "SQL query", p.getDatabase()) },
			{ "Add a column", (Opening) p -> new AddColumnDialog(p.shotTable().name(), this, "Add a column", p.getDatabase(),
				p.shotTable(), p.receiverTable()) },
			{ "Match a column", (Opening) p -> new ColumnMatchDialog(p.shotTable().name()) },
			{ "Merge tables", (Opening) p -> new TableMergeDialog(p.shotTable().name()).showDialog() },
			{ "Map a table", (Opening) p -> new TableMappingDialog(SourceContext.Geometry, p.shotTable().name()) },
			{ "Nearest shot", (Opening) p -> new NearestShotDialog(p.receiverTable().name()) },
			{ "Nearest receiver", (Opening) p -> new NearestReceiverDialog(p.shotTable().name()).showDialog() },
			{ "Delay times", (Opening) p -> new DelayTimeDialog(false, false, false) },
			{ "Seismic model of the line", (Opening) p -> {
				// The line's end points and the bin size come from the project info; the flag
				// passed to the dialog is true for a project that is not 3D.
				ProjectInfo info = new ProjectInfo(false, null, 0);
				SeismicLine line = info.getSeismicLine();
				new SeismicModelDialog(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY(), !p.is3D(), info.binSize,
					p.receiverTable().row_count());
			} } };
	}

	/** Opens the window of an item of the windows menu */
	protected void openWindow(Object[] entry)
	{
		try
		{
			// An Opening is tested first; a class that is a Window is only constructed, and any
			// other class is shown as a docked panel whose id and title are both the label, so
			// without multiple each item has one copy.
			if (entry[1] instanceof Opening)
				((Opening) entry[1]).open(project);
			else if (Window.class.isAssignableFrom((Class<?>) entry[1]))
				((Class<?>) entry[1]).getDeclaredConstructor().newInstance();
			else
				showComponent(((Class<?>) entry[1]).getName(), (String) entry[0], (String) entry[0], true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Shows a volume panel of a volume that the user chooses among those of the open volume project (the project's
	 * own, opened when none is open).
	 */
	protected void showVolumePanel(String label, final Class<? extends Component> type) throws Exception
	{
		ProjectVolume volumes = ProjectVolume.getInstance();
		if (volumes.getPath() == null)
			volumes.openProjectVolume(project.projectName());
		// Each subdirectory of the volume cache is taken as one volume name offered in the list.
		Object[] names = Tools_FileSystem.subdirectories(volumes.getCachePath(), false).toArray();
		if (names.length == 0)
			throw new Exception("The volume project " + volumes.getPath() + " has no volume");
		final Object name = JOptionPane.showInputDialog(this, "Volume", label, JOptionPane.QUESTION_MESSAGE, null, names,
			names[0]);
		// Cancelling the chooser returns null, and nothing is shown.
		if (name != null)
			show(type.getName(), name.toString(), label + ": " + name, true, false,
				() -> type.getConstructor(VolumeData.class).newInstance(new VolumeData(name.toString())));
	}

	protected void toFront(Component panel)
	{
		try
		{
			// Panels in a tab row have no holder, so the last branch selects their tab instead.
			Container holder = holders.get(panel);
			if (holder instanceof Window)
				((Window) holder).toFront();
			else if (holder instanceof JInternalFrame)
			{
				((JInternalFrame) holder).moveToFront();
				((JInternalFrame) holder).setSelected(true);
			}
			else if (panel.getParent() instanceof JTabbedPane)
				((JTabbedPane) panel.getParent()).setSelectedComponent(panel);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void forget(Component panel)
	{
		// Removing from all three records is harmless when the panel is already gone, so forget
		// can run twice: once from close and once from the holder's close listener.
		keys.remove(panel);
		holders.remove(panel);
		locked.remove(panel);
	}

	/** closes the panel, unless it is locked */
	protected void close(Component panel)
	{
		// Null, locked or unknown panels are ignored, so closing the selection of an empty tab row
		// does nothing.
		if (panel == null || locked.contains(panel) || !keys.containsKey(panel))
			return;
		Container holder = holders.get(panel);
		// Forgetting before dispose means the close listener that dispose may fire finds nothing
		// left to remove.
		forget(panel);
		if (holder instanceof Window)
			((Window) holder).dispose();
		else if (holder instanceof JInternalFrame)
			((JInternalFrame) holder).dispose();
		else if (panel.getParent() != null)
			panel.getParent().remove(panel);
	}

	protected void closeAll(JTabbedPane tabs)
	{
		// Walks from the last tab down because each close removes a tab and shifts the indexes of
		// the tabs after it.
		for (int index = tabs.getTabCount() - 1; index >= 0; index--)
			close(tabs.getComponentAt(index));
	}

	public void closeSelectedComponent()
	{
		// Acts on the left row's selection, the same as closeLeftSelectedComponent.
		close(leftTabs.getSelectedComponent());
	}

	public void closeAllComponents()
	{
		// Iterates over a copy of the keys, since close removes entries from keys while the loop
		// runs.
		for (Component panel : new ArrayList<Component>(keys.keySet()))
			close(panel);
	}

	public void closeLeftSelectedComponent()
	{
		close(leftTabs.getSelectedComponent());
	}

	public void closeRightSelectedComponent()
	{
		close(rightTabs.getSelectedComponent());
	}

	public void closeAllLeftComponents()
	{
		closeAll(leftTabs);
	}

	public void closeAllRightComponents()
	{
		closeAll(rightTabs);
	}
}
