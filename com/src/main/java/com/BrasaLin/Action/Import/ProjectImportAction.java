/*
 * Copies one statics project folder into the projects folder, under its own name or a new one.
 * With a new name, the copy is made inside a temporary folder in the projects folder, renamed to
 * the destination, and the temporary folder is then deleted. Each failure sets errorMessage and
 * hasError and returns false.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.io.File;
import java.nio.file.Files;

/**
 * Imports a statics project from another folder: copies the project folder {@link #SOURCE_PATH}/{@link #PROJECT}
 * with all it holds into the statics projects folder {@link #PROJECTS_PATH}, under {@link #NAME} (default: the
 * same name). An existing project of that name is not overwritten.
 */
public class ProjectImportAction extends ActionBase
{
    public static final String PROJECTS_PATH = "projectsPath";
    public static final String SOURCE_PATH = "sourcePath";
    public static final String PROJECT = "project";
    public static final String NAME = "name";

    public ProjectImportAction()
    {
        actionName = "Import project";
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            String projects = parameters.string_get(PROJECTS_PATH, "");
            String sourcePath = parameters.string_get(SOURCE_PATH, "");
            String project = parameters.string_get(PROJECT, "");
            // Without a NAME parameter the project keeps its source name.
            String name = parameters.string_get(NAME, project);
            File source = new File(sourcePath, project);
            if (project.isEmpty() || !source.isDirectory())
            {
                errorMessage = "no project folder " + source;
                hasError = true;
                return false;
            }
            File destination = new File(projects, name);
            // Refusing any existing destination keeps projects from being overwritten and leaves
            // the rename target free.
            if (destination.exists())
            {
                errorMessage = "a project " + name + " exists already";
                hasError = true;
                return false;
            }
            monitor.setMessage_Level1(project);
            // The copy keeps the source folder's name under copyParent, so with an unchanged name
            // it lands straight at the destination. A new name goes through a temporary folder so
            // the copy cannot clash with a folder of the source name already in the projects
            // folder.
            File copyParent = name.equals(project) ? new File(projects)
                    : Files.createTempDirectory(new File(projects).toPath(), "import").toFile();
            boolean copied = Tools_FileSystem.copySubdirectory(sourcePath, copyParent.getPath(), project);
            // Short-circuiting means the rename is tried only after a successful copy, and an
            // unchanged name needs no rename.
            boolean renamed = copied && (name.equals(project) || new File(copyParent, project).renameTo(destination));
            // Deleting before the error checks removes the temporary folder after a failed copy or
            // rename too.
            if (!name.equals(project))
                Tools_FileSystem.deletePathIfExists(copyParent.getPath());
            if (!copied)
            {
                errorMessage = "cannot copy " + source;
                hasError = true;
                return false;
            }
            if (!renamed)
            {
                errorMessage = "cannot rename the copy to " + name;
                hasError = true;
                return false;
            }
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
