package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.FrameCatalog;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.BrasaLin.Windows.Extra.RefractionCorrectionMenu;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Menus.SegyLaunchMenu;
import com.BrasaLin.Windows.Menus.ToolMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;
import com.BrasaLin.Windows.Refraction.FWI.FwiMenu;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;
import com.BrasaLin.Windows.Refraction.Picking.PickMenuBar;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu;
import com.BrasaLin.Windows.Shared.MemoryMonitorWidget;
import com.BrasaLin.Windows.Stack.StackMenu;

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
import java.util.prefs.Preferences;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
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
 * status bar.
 */
public class WindowHost extends JFrame implements IComponentManager
{
	/** whether a panel asked for again opens once more (else the one shown comes to the front) */
	protected final boolean multiple;
	protected final int layout;
	protected final int fontStep;
	protected RefractionHelper project;

	protected JTabbedPane leftTabs = new JTabbedPane();
	protected JTabbedPane rightTabs = new JTabbedPane();
	protected JDesktopPane desktop = new JDesktopPane();

	/** the panels shown, with their key (class name and id) */
	protected LinkedHashMap<Component, String> keys = new LinkedHashMap<Component, String>();
	/** the window or inner window of each panel that is not in a row of tabs */
	protected HashMap<Component, Container> holders = new HashMap<Component, Container>();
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
			setJMenuBar(menuBar);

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

			setDefaultCloseOperation(exitOnClose ? EXIT_ON_CLOSE : DISPOSE_ON_CLOSE);
			setSize(1400, 900);
			setLocationRelativeTo(null);

			final Preferences prefs = Preferences.userNodeForPackage(WindowHost.class);
			if (WindowMenu.remembers() && prefs.getInt("width", 0) > 0)
				setBounds(prefs.getInt("x", 0), prefs.getInt("y", 0), prefs.getInt("width", 0), prefs.getInt("height", 0));

			addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent event)
				{
					if (!WindowMenu.remembers())
						return;
					prefs.putInt("x", getX());
					prefs.putInt("y", getY());
					prefs.putInt("width", getWidth());
					prefs.putInt("height", getHeight());
				}

				public void windowClosed(WindowEvent event)
				{
					locked.clear();
					closeAllComponents();
					FrameCatalog.remove(project);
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
		try
		{
			String key = className + "\n" + id;
			int count = 0;
			for (Map.Entry<Component, String> entry : keys.entrySet())
			{
				if (!entry.getValue().startsWith(className + "\n"))
					continue;
				count++;
				if (!multiple && entry.getValue().equals(key))
				{
					toFront(entry.getKey());
					return entry.getKey();
				}
			}

			Component panel = (Component) Class.forName(className).getDeclaredConstructor().newInstance();

			String tooltip = null;
			boolean tabVisible = true;
			if (panel instanceof TabInfo)
			{
				TabInfo info = (TabInfo) panel;
				tabVisible = info.isTabVisible();
				tooltip = info.getTooltip();
				if (title == null || title.isEmpty())
					title = info.getTitle();
			}
			if (panel instanceof ApplicationFrame)
				((ApplicationFrame) panel).setDisplayIndex(count + 1);
			if (fontStep != 0)
				Tools_FontChanger.changeSizeOfFont(panel, fontStep, null, true);

			keys.put(panel, key);
			if (lock)
				locked.add(panel);

			if (layout == SharedApplicationData.layoutAlt)
			{
				final Component shown = panel;
				JInternalFrame frame = new JInternalFrame(title, true, !lock, true, true);
				frame.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
				frame.getContentPane().add(panel);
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
				frame.setSelected(true);
			}
			else if (tabVisible && (docked || layout == SharedApplicationData.layoutOther))
			{
				JTabbedPane tabs = docked ? leftTabs : rightTabs;
				tabs.addTab(title, null, panel, tooltip);
				tabs.setSelectedComponent(panel);
			}
			else
			{
				final Component shown = panel;
				JFrame frame = new JFrame(title);
				frame.setDefaultCloseOperation(lock ? DO_NOTHING_ON_CLOSE : DISPOSE_ON_CLOSE);
				frame.getContentPane().add(panel);
				frame.setSize(1000, 700);
				frame.setLocationRelativeTo(this);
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
			return null;
		}
	}

	protected void toFront(Component panel)
	{
		try
		{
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
		keys.remove(panel);
		holders.remove(panel);
		locked.remove(panel);
	}

	/** closes the panel, unless it is locked */
	protected void close(Component panel)
	{
		if (panel == null || locked.contains(panel) || !keys.containsKey(panel))
			return;
		Container holder = holders.get(panel);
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
		for (int index = tabs.getTabCount() - 1; index >= 0; index--)
			close(tabs.getComponentAt(index));
	}

	public void closeSelectedComponent()
	{
		close(leftTabs.getSelectedComponent());
	}

	public void closeAllComponents()
	{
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
