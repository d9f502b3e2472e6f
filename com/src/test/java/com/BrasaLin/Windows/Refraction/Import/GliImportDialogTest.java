/*
 * Checks the GLI import dialog from start to finish. It sets up a temporary home and a source
 * folder that holds one model file. The dialog gives no action until a folder and a name are set,
 * and then gives an action whose execute copies the folder into the statics projects under the
 * given name. After that copy, the same name no longer yields an action.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

class GliImportDialogTest
{
    @TempDir
    File folder;

    /** The GLI import start-up choice: the chosen folder is copied in as a statics project of the name given */
    @Test
    void gliProjectImportedUnderTheNameGiven() throws Exception
    {
        File home = new File(folder, "home");
        home.mkdirs();
        SharedApplicationData.singleton().setHomePath(home.getAbsolutePath());
        File source = new File(folder, "gli/Line9");
        source.mkdirs();
        // The source folder holds one file so that the copy can be checked by that file's
        // presence.
        Files.writeString(new File(source, "model.txt").toPath(), "1500 2500\n");

        GliImportDialog dialog = new GliImportDialog(false);
        assertNull(dialog.createAction(), "nothing chosen yet");
        dialog.folderChooser.setPath(source.getAbsolutePath());
        dialog.nameSelector.setValue("Line9b");
        ActionBase action = dialog.createAction();
        assertNotNull(action);
        assertEquals("Line9b", dialog.getSelectedPath());

        // This monitor drops every message and percentage, since only the action's result and the
        // copied file are checked.
        IProgressMonitor monitor = new IProgressMonitor()
        {
            public void setMessage_Level1(String message) { }
            public void setMessage_Level2(String message) { }
            public void setPercentDone(double percentDone) { }
        };
        // If the action fails, its errorMessage becomes the assertion's message.
        assertTrue(action.execute(monitor), action.errorMessage);
        assertTrue(new File(SharedApplicationData.staticsProjectPath(), "Line9b/model.txt").isFile());
        assertNull(dialog.createAction(), "the name is taken now");
        dialog.dispose();
    }
}
