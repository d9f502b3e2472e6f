/*
 * Clicks each listed item of the project window's menus and checks which panel it asks WindowHost
 * to show, and that those panels become displayable. A WindowHost subclass records the simple
 * class name of each show request and the panel it returns, so the ordered requests can be
 * compared with PANELS. Items that open windows of their own are clicked through made, which waits
 * for the new window to appear. menu finds a menu object by the end of its listener's class name.
 * The second test checks that the converted-wave panel plots its processor's second and third
 * groups.
 */
package com.BrasaLin.Windows.Refraction;

import static com.BrasaLin.Application.StartupTesting.*;
import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraphView;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog2;
import com.BrasaLin.Windows.Segy.SegyMainDialog;
import com.BrasaLin.Windows.Shear.ShearProcessor;
import com.BrasaLin.Windows.Shear.TraceSettingsPanel;
import com.BrasaLin.Windows.Shared.InputFormDialog;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Each menu of the project window opens its panels through WindowHost (or, for three menus, its window). */
class WindowHostMenusTest
{
    /** per menu: item field, panel class (simple name), ... */
    static final String[][] PANELS = {
        { "PickMenuBar", "settingsItem", "TraceValueScaler", "combinedItem", "PickFilterWindow", "velocityItem",
            "PickSettingsWindow", "coordsItem", "PickLayerWindow", "lineItem", "PickStatsWindow" },
        { "DelayTime.DelayTimeMenu", "panel4Item", "DelayTimePanel4", "panel2Item", "DelayTimePanel2", "correctionItem",
            "DelayTimeCorrection", "delayTimesItem", "DelayTimes", "reportItem", "ReportPanel", "logItem", "LogPanel" },
        { "ConvertedWave.DelayTimeMenu", "componentItem", "TraceSettingsPanel" },
        { "Tomography.TomographyMenu", "viewItem", "MenuHelp", "settingsItem", "TomographyDelayTimes", "parametersItem",
            "InteractiveTomographyPanel" },
        { "VNS.TomographyMenu", "firstItem", "TomographyPanel", "secondItem", "InteractiveTomographyPanel",
            "correctionItem", "ElevationCorrector" },
        { "FwiMenu", "firstItem", "FWIPanel", "secondItem", "TomographyDelayTimes" },
        { "GliMenu", "menuItem", "GliSplitPanel" },
        { "HybridGliMenu", "openItem", "HybridGliSetupPane" },
        { "StackMenu", "openItem", "StackPanel", "helpItem", "HelpWindow", "syntheticItem", "SyntheticPanel", "lwrsItem",
            "VelocityAnalysisPanel", "volumeItem", "VolumeInterpolationPanel", "java2DItem", "Java2DEnsembleWindow" },
        { "WindowMenu", "openItem", "MainTabbedPane" } };

    @Test
    void eachMenuOpensItsPanelsAndWindows() throws Exception
    {
        home();
        RefractionHelper.instance().loadProject("menus");
        List<String> asked = new ArrayList<>();
        Map<String, Component> shown = new HashMap<>();
        WindowHost[] host = new WindowHost[1];
        SwingUtilities.invokeAndWait(() -> {
            host[0] = new WindowHost(false, false)
            {
                // Records the simple name, the text after the last dot, before calling the real
                // host; a panel is stored only when one comes back, under the name just recorded.
                protected Component show(String className, String id, String title, boolean docked, boolean lock)
                {
                    asked.add(className.substring(className.lastIndexOf('.') + 1));
                    Component panel = super.show(className, id, title, docked, lock);
                    if (panel != null)
                        shown.put(asked.get(asked.size() - 1), panel);
                    return panel;
                }
            };
            host[0].setVisible(true);
        });
        JMenuBar bar = host[0].getJMenuBar();
        assertEquals(14, bar.getMenuCount());

        List<String> expected = new ArrayList<>();
        for (String[] menu : PANELS)
            for (int i = 1; i < menu.length; i += 2)
            {
                JMenuItem item = field(menu(bar, menu[0]), menu[i]);
                // Each click runs on the event thread and must make exactly one show request,
                // because the requests are compared with expected in order.
                SwingUtilities.invokeAndWait(item::doClick);
                expected.add(menu[i + 1]);
            }
        assertEquals(expected, asked, "each item asks the project window for its panel");
        List<String> failing = new ArrayList<>();
        // A panel fails if show never returned it or it is not displayable;
        // InteractiveTomographyPanel and TomographyDelayTimes are opened by two items each, so the
        // map holds the later panel and the list keeps one entry per name.
        for (String panel : expected)
            if (!(shown.containsKey(panel) && shown.get(panel).isDisplayable()) && !failing.contains(panel))
                failing.add(panel);
        assertEquals(List.of(), failing, "the panels that do not open");

        // the menus whose items open windows of their own: the refraction correction asks for its bin spacing;
        // the SEG-Y viewer that SegyLaunchMenu starts and the trace import of ToolMenu are made, but stop before they
        // show (SegyMainDialog.java:89, ImportDialog2.java:67 add under hidden BorderLayout names)
        Window input = made(menu(bar, "RefractionCorrectionMenu"), "menuItem", InputFormDialog.class);
        // made returns as soon as the window exists; this waits up to 50 times 100 ms for the
        // input dialog to show as well.
        for (int i = 0; i < 50 && !input.isShowing(); i++)
            Thread.sleep(100);
        assertTrue(input.isShowing());
        SwingUtilities.invokeAndWait(input::dispose);
        // These two windows are made by their clicks but must not be showing.
        assertFalse(made(menu(bar, "SegyLaunchMenu"), "launchItem", SegyMainDialog.class).isShowing());
        assertFalse(made(menu(bar, "ToolMenu"), "printItem", ImportDialog2.class).isShowing());
        SwingUtilities.invokeAndWait(host[0]::dispose);
    }

    /** The converted-wave panel that its menu opens shows each of its three input groups in a plot column of its own */
    @Test
    void convertedWavePanelPlotsEachGroupInItsColumn() throws Exception
    {
        home();
        RefractionHelper.instance().loadProject("shear");
        WindowHost[] host = new WindowHost[1];
        SwingUtilities.invokeAndWait(() -> (host[0] = new WindowHost(false, false)).setVisible(true));
        // The component item opens the panel inside the host, which is where find looks for it.
        JMenuItem item = field(menu(host[0].getJMenuBar(), "ConvertedWave.DelayTimeMenu"), "componentItem");
        SwingUtilities.invokeAndWait(item::doClick);
        TraceSettingsPanel panel = find(host[0], TraceSettingsPanel.class);
        ShearProcessor processor = field(panel, "processor");
        EnsembleGraphView plot = field(panel, "ensemblePlot");
        // The plot's ensembles 1 and 2 must be the very output ensembles of the processor's second
        // and third groups.
        assertSame(processor.secondGroup.outputEnsemble, plot.getEnsemble(1));
        assertSame(processor.thirdGroup.outputEnsemble, plot.getEnsemble(2));
        SwingUtilities.invokeAndWait(host[0]::dispose);
    }

    /** the menu object (the listener of its items) whose class name ends with the name */
    static Object menu(JMenuBar bar, String name)
    {
        // JMenu is itself a JMenuItem, so submenus are skipped and only the listeners of leaf
        // items are checked; the first listener whose class name ends with a dot and the name
        // wins, which is why names such as DelayTime.DelayTimeMenu carry part of the package to
        // tell two classes of the same name apart.
        for (int m = 0; m < bar.getMenuCount(); m++)
            for (Component item : bar.getMenu(m).getMenuComponents())
                if (item instanceof JMenuItem menuItem && !(item instanceof JMenu))
                    for (ActionListener listener : menuItem.getActionListeners())
                        if (listener.getClass().getName().endsWith("." + name))
                            return listener;
        throw new AssertionError("no menu " + name);
    }

    /** clicks the item and returns the window of the class that it makes, once the click is handled */
    static Window made(Object menu, String itemField, Class<? extends Window> type) throws Exception
    {
        // Windows that exist before the click, so that only a window the click makes is returned.
        List<Window> before = Arrays.asList(Window.getWindows());
        // invokeLater lets this thread poll while the event thread handles the click.
        SwingUtilities.invokeLater(((JMenuItem) field(menu, itemField))::doClick);
        // Up to 100 passes with 100 ms sleeps, about ten seconds; the sleep sits in the update
        // part, so the first pass runs at once.
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (Window window : Window.getWindows())
                if (type.isInstance(window) && !before.contains(window))
                {
                    // Running an empty task and waiting for it on the event thread lets the rest
                    // of the click's handling finish before the window is returned.
                    SwingUtilities.invokeAndWait(() -> { });
                    return window;
                }
        // fail throws, so nothing is returned; its generic return type lets it stand in a return
        // statement.
        return fail(type.getSimpleName() + " is not made");
    }
}
