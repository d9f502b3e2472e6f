/*
 * Runs steps of the import windows on the Swing event thread through invokeAndWait, so an
 * assertion that fails inside a lambda reaches the test wrapped in an InvocationTargetException.
 * The tests cover the folder import dialog's OK and cancel, the sequence browser reading a SEG-Y
 * file, and the SEG-Y file page refusing to advance.
 */
package com.BrasaLin.Windows.Refraction.Import;

import static com.BrasaLin.Application.StartupTesting.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Plugins.SequenceBrowserPane;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileWizardPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Steps of the import windows, called directly: the folder dialog and the SEG-Y page's sequence browser stop building
 * where a BorderLayout place is a hidden text
 */
class ImportDialogsTest
{
    @Test
    void cancellingAReopenedFolderImportLeavesNoImport() throws Exception
    {
        home();
        // A line1 folder under the project path gives the directory list an entry at index 0 to
        // select.
        new File(SharedApplicationData.staticsProjectPath(), "line1").mkdirs();
        SwingUtilities.invokeAndWait(() -> {
            DirectoryImportDialog dialog = new DirectoryImportDialog();
            dialog.reload();
            dialog.pathSelector.setValue("target");
            dialog.directoryList.setSelectedIndex(0);
            dialog.okButton.doClick();
            assertNotNull(dialog.getImportAction());
            // Reloading after OK and then cancelling must drop the import action that OK made.
            dialog.reload();
            dialog.cancelButton.doClick();
            assertNull(dialog.getImportAction());
        });
    }

    @Test
    void theSequenceBrowserShowsTheTracesOfItsFile() throws Exception
    {
        Segy file = new Segy();
        file.setFileName(segy(home(), "a.sgy").getPath());
        SwingUtilities.invokeAndWait(() -> {
            SequenceBrowserPane pane = new SequenceBrowserPane(file);
            // An action event with an empty command makes the pane read its file; the result is
            // read through a private field.
            pane.actionPerformed(new ActionEvent(pane, 0, ""));
            assertEquals(24, ((Ensemble) field(pane, "outputEnsemble")).traceCount());
        });
    }

    @Test
    void aDictionaryWithoutPreStackHeadersHoldsTheSegyFilePage() throws Exception
    {
        SegyImportSettings settings = new SegyImportSettings();
        // The dictionary is emptied and given a new file name, so it holds no pre-stack headers.
        settings.dictionary.removeAll();
        settings.dictionary.setFileName(new File(home(), "empty.dict").getPath());
        SwingUtilities.invokeAndWait(() -> assertFalse(new SegyFileWizardPanel(settings).canAdvance()));
    }
}
