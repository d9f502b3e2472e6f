package com.BrasaLin.Application;

import static com.BrasaLin.Application.StartupTesting.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Plugins.PluginManager;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Refraction.ContextHolder;
import com.BrasaLin.Windows.Refraction.Import.GliImportDialog;
import com.BrasaLin.Windows.Refraction.WindowHost;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Synthetic.SyntheticMainFrame;
import com.BrasaLin.Windows.Synthetic.SyntheticPanel;
import com.BrasaLin.Windows.Wizard.WizardFrame;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarOutputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The start-up choices behind the licence check: each ApplicationPaths.openX, from a small SEG-Y file. Where a
 * hidden "" text stops a path, the test follows it to where it stops.
 */
class StartupChoicesTest
{
    /**
     * Windows are disposed before and after each test, so the showing-window checks see only this
     * test's windows.
     */
    @BeforeEach
    @AfterEach
    void closeWindows()
    {
        for (Window shown : Window.getWindows())
            shown.dispose();
    }

    @Test
    void sei2DImportAndGliImportOpenTheProjectWindow() throws Exception
    {
        File home = home();
        File file = segy(Files.createTempDirectory("segy").toFile(), "line-7.sgy");

        // the import action never runs: ProgressDialog.java:35 adds its panel under a hidden BorderLayout name, so
        // the dialog throws before its timer starts the job (were it run, SegyImport.loadSubDirectory would stop it:
        // its parameter names are all "" and the last value put under "" is ""); the window opens on the new,
        // empty project that loadProject makes
        answer(holding(JFileChooser.class), w -> {
            JFileChooser chooser = find(w, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        JFrame window = ApplicationPaths.openSei2DImport(null);
        assertInstanceOf(WindowHost.class, window);
        assertTrue(window.isShowing());
        // Project name comes from the chosen file's name, "line-7.sgy".
        assertEquals("line7sgy1", RefractionHelper.instance().projectName());
        window.dispose();

        // the GLI import: its copy of the chosen folder does not run either (ProgressDialog.java:35), the window
        // opens on the new project of the name given
        Files.writeString(new File(home, "line7sgy1/marker.txt").toPath(), "x");
        answer(w -> w instanceof GliImportDialog, w -> {
            ((FileChooserWidget) field(w, "folderChooser")).setPath(new File(home, "line7sgy1").getAbsolutePath());
            ((ContextHolder) field(w, "nameSelector")).setValue("line7gli");
            ((JButton) field(w, "importButton")).doClick();
        });
        window = ApplicationPaths.openGliImport(null);
        assertInstanceOf(WindowHost.class, window);
        assertEquals("line7gli", RefractionHelper.instance().projectName());
        // Marker file stays behind because the folder copy never ran.
        assertFalse(new File(home, "line7gli/marker.txt").exists());
    }

    @Test
    void theSyntheticFrameOpensWithoutRoomForItsPanel() throws Exception
    {
        home();
        // SyntheticMainFrame.java:85 adds its panel under a hidden BorderLayout name (""): the layout throws, the
        // panel stays in the frame without a place, and the frame is shown at the size it has
        JFrame window = ApplicationPaths.openSyntheticFrame();
        assertInstanceOf(SyntheticMainFrame.class, window);
        assertTrue(window.isShowing());
        window.validate();
        // Panel has no place in the layout, so after validation its width stays 0.
        assertEquals(0, find(window, SyntheticPanel.class).getWidth());
    }

    @Test
    void theDialogsAndWizardsOfTheOtherImportsStop() throws Exception
    {
        home();
        // SegyImportDialog.java:104 appends a column of hidden name "", ImportDialog.java:155 and
        // ImportSettingsDialog.java:107 add under hidden BorderLayout names: each dialog throws before it shows
        assertNull(ApplicationPaths.openMultipleImport(null));
        assertNull(ApplicationPaths.openImportDialog(null));
        assertNull(ApplicationPaths.openImportSettings(null));
        // None of the three dialogs may be left showing.
        for (Window shown : Window.getWindows())
            assertFalse(shown.isShowing(), shown.toString());
        // WizardDialog.java:129 adds under a hidden BorderLayout name too: the wizard throws before it is made
        // modal, so it shows and showWizard returns at once, unfinished
        assertNull(ApplicationPaths.openSegyImport(null));
        assertNull(ApplicationPaths.openSegyWizard(true, null));
        long wizards = Arrays.stream(Window.getWindows()).filter(w -> w instanceof WizardFrame && w.isShowing()).count();
        // One showing wizard each from openSegyImport and openSegyWizard.
        assertEquals(2, wizards);
    }

    @Test
    void openProjectExitsAsItsSelectionDialogCannotBeMade() throws Exception
    {
        home();
        // SelectionDialog.java:135 adds its list under a hidden BorderLayout name: the dialog is never confirmed
        assertEquals(0, exitStatus(() -> ApplicationPaths.openProject(null, null)));
    }

    @Test
    void echosAndPluginImportsStopBeforeTheirWizards() throws Exception
    {
        home();
        // EnvironmentChecker.requireEnvironmentVariable asks for the variable of hidden name "": it is never set
        Thread message = answer(holding(JOptionPane.class), Window::dispose);
        assertNull(ApplicationPaths.openEchosImport(null));
        message.join(1000);
        assertFalse(message.isAlive(), "the missing variable is told");

        // PluginClassLoader.loadPlugin decodes the jar path with the hidden charset name "": no plug-in loads, and
        // ApplicationPaths.openPluginImport stops on the missing plug-in's file label
        File jar = new File(Files.createTempDirectory("plugins").toFile(), "plugin.jar");
        // An empty jar, enough to give the plug-in manager a path to load.
        new JarOutputStream(new FileOutputStream(jar)).close();
        PluginManager.singleton().setCurrentPlugin(jar.getAbsolutePath());
        assertNull(ApplicationPaths.openPluginImport(null));
        // No plug-in loaded, so none is current.
        assertNull(PluginManager.singleton().currentPlugin());
    }
}
