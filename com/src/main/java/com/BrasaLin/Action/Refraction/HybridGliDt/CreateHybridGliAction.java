/*
 * Checks the name and the open project, saves the project, copies its folder into a fresh
 * temporary folder, and then renames that copy into the project's parent folder under the new
 * name. Each failure sets errorMessage and hasError and returns false. A thrown exception also
 * goes to the ExceptionMonitor.
 */
package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.File;

/**
 * Creates a hybrid GLI project from the open one: a copy of the open project's folder, beside it, under the
 * name given as the {@link #NAME} parameter. An existing project of that name is not overwritten.
 */
public class CreateHybridGliAction extends ActionBase
{
    public static final String NAME = "name";

    public CreateHybridGliAction()
    {
        actionName = "New hybrid GLI project";
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            String name = parameters.string_get(NAME, "");
            RefractionHelper helper = RefractionHelper.getInstance();
            File source = new File(helper.projectPath());
            File parent = source.getParentFile();
            // The parent is null when the project path has no parent part. The check on
            // isDirectory catches a path with no project folder behind it.
            if (name.isEmpty() || parent == null || !source.isDirectory())
            {
                errorMessage = "no project name, or no open project";
                hasError = true;
                return false;
            }
            if (new File(parent, name).exists())
            {
                errorMessage = "a project " + name + " exists already";
                hasError = true;
                return false;
            }
            // The project is saved first so that the folder copied holds its current state.
            helper.saveProject();
            monitor.setMessage_Level1(name);
            // The nanoTime suffix gives each run its own temporary folder. The copy lands in
            // tmp/<project folder name>, and renameTo then moves it to parent/name.
            File tmp = new File(System.getProperty("java.io.tmpdir"), "hybrid-" + System.nanoTime());
            if (!Tools_FileSystem.copySubdirectory(parent.getPath(), tmp.getPath(), source.getName())
                || !new File(tmp, source.getName()).renameTo(new File(parent, name)))
            {
                errorMessage = "cannot copy the project to " + name;
                hasError = true;
                return false;
            }
            Tools_FileSystem.deletePathIfExists(tmp.getPath());
            // The copy is a single step, so progress goes straight to 100 once the rename has
            // succeeded.
            monitor.setPercentDone(100);
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = String.valueOf(e.getMessage());
            hasError = true;
            return false;
        }
    }
}
