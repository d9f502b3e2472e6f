/*
 * Wizard page where the user lists files for the selected plug-in to import. Each change to the
 * list calls validatePage, which runs both plug-in checks on every file, removes the rejected
 * files from the list and shows the file and trace counts. The page is valid only with at least
 * one accepted file. applySettings then copies the list into the shared import settings, together
 * with the parent path the plug-in gives for the first file.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * The file page of the plug-in import wizard: the datasets that the current plug-in reads (its own file
 * label names them). Only the files that the plug-in accepts are kept; their trace count is shown, and on
 * leaving the page they become the import's file list.
 */
public class PluginImportPage extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener
{
    protected final SegyImportSettings importData;
    protected final IPlugin plugin;
    protected FileListWidget fileList;
    protected JLabel statusLabel = new JLabel(" ");
    /** Traces in the accepted files */
    public long traceCount = 0;

    public PluginImportPage(SegyImportSettings importData, IPlugin plugin)
    {
        super(Direction.Vertical, 3, null);
        this.importData = importData;
        this.plugin = plugin;
        try
        {
            // With no plug-in, the list gets an empty label and checkFiles accepts nothing, so the
            // page never validates.
            fileList = new FileListWidget(plugin == null ? "" : plugin.getImportFileLabel());
            addComponent(fileList, 10);
            addComponent(statusLabel, 0);
            fileList.getChangeListener().addListener(this);
            if (plugin == null)
            {
                statusLabel.setForeground(Color.red);
                statusLabel.setText("No plug-in is selected");
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Keeps the files that the plug-in accepts and counts their traces */
    protected ArrayList<String> checkFiles()
    {
        ArrayList<String> accepted = new ArrayList<String>();
        traceCount = 0;
        if (plugin == null) return accepted;
        for (String fileName : fileList.getFiles())
        {
            try
            {
                // quickCheckFile runs first, so checkFile sees only files that passed it. A file
                // whose check throws is reported and left out, and a negative trace count adds 0.
                if (!plugin.quickCheckFile(fileName) || !plugin.checkFile(fileName)) continue;
                accepted.add(fileName);
                traceCount += Math.max(0, plugin.getFileTraceCount(fileName));
            }
            catch (Exception e) { ExceptionMonitor.add(e); }
        }
        return accepted;
    }

    @Override
    public boolean validatePage()
    {
        ArrayList<String> accepted = checkFiles();
        // Rejected files are removed from the widget itself; setFiles is called only when
        // something was dropped.
        if (accepted.size() != fileList.getFiles().size()) fileList.setFiles(accepted, false);
        if (accepted.isEmpty())
        {
            statusLabel.setForeground(Color.red);
            statusLabel.setText("No file that the plug-in reads");
            return false;
        }
        statusLabel.setForeground(Color.blue);
        statusLabel.setText(accepted.size() + " files, " + traceCount + " traces");
        return true;
    }

    @Override
    public void applySettings()
    {
        importData.fileList = fileList.getFiles();
        if (plugin != null && !importData.fileList.isEmpty())
        {
            String parent = plugin.getFileParentPath(importData.fileList.get(0));
            // A null parent keeps the dataPath already in the settings.
            if (parent != null) importData.dataPath = parent;
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object comment)
    {
        validatePage();
    }
}
