package com.BrasaLin.Action.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.io.File;
import java.util.ArrayList;

/**
 * Imports binary first-break pick files into a statics project: the pick files (a file, or every file of a
 * folder) are copied into the project's pick folder, where the picking windows read them.
 * Parameters: {@link #PROJECTS_PATH}, {@link #PROJECT} (the statics project), {@link #PICKS} (a pick file or a
 * folder of pick files) and {@link #FOLDER} (the pick sub-folder of the project, default "picks").
 */
public class ImportSettingsAction extends ActionBase
{
    public static final String PROJECTS_PATH = "projectsPath";
    public static final String PROJECT = "project";
    public static final String PICKS = "picks";
    public static final String FOLDER = "folder";

    public ImportSettingsAction()
    {
        actionName = "Import pick files";
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            File project = new File(parameters.string_get(PROJECTS_PATH, ""), parameters.string_get(PROJECT, ""));
            // An empty project name would make the folder the projects folder itself, so it is
            // rejected before the folder check.
            if (parameters.string_get(PROJECT, "").isEmpty() || !project.isDirectory())
            {
                errorMessage = "no project folder " + project;
                hasError = true;
                return false;
            }
            File picks = new File(parameters.string_get(PICKS, ""));
            ArrayList<String> files = new ArrayList<String>();
            // A folder gives the files that Tools_FileSystem.files lists, and a file is taken as
            // it is. A missing path gives no files and the error below.
            if (picks.isDirectory())
                files.addAll(Tools_FileSystem.files(picks.getPath(), true));
            else if (picks.isFile())
                files.add(picks.getPath());
            if (files.isEmpty())
            {
                errorMessage = "no pick files at " + picks;
                hasError = true;
                return false;
            }
            // The pick sub-folder is created when missing; its name defaults to "picks".
            String folder = Tools_FileSystem.confirmSubDirectoryExists(project.getPath(), parameters.string_get(FOLDER, "picks"));
            for (int i = 0; i < files.size() && !isCancelled(); i++)
            {
                File file = new File(files.get(i));
                monitor.setMessage_Level1(file.getName());
                // Only the file name is kept, so two listed files with the same name go to the
                // same target path. A failed copy stops the import, and the files copied before it
                // stay.
                if (!Tools_FileSystem.copyFile(file.getPath(), new File(folder, file.getName()).getPath()))
                {
                    errorMessage = "cannot copy " + file;
                    hasError = true;
                    return false;
                }
                monitor.setPercentDone(100.0 * (i + 1) / files.size());
            }
            // A cancel returns false, but the files copied so far are kept.
            return !isCancelled();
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
