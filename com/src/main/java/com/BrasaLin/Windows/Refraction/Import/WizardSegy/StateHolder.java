/*
 * Shows a read-only summary of the SEG-Y import settings and decides whether the wizard may
 * continue. refresh rebuilds the summary through describe, then asks isComplete and shows the
 * result in the status label, blue when ready and red otherwise. isComplete needs a headerPath
 * that is not blank and stops at the first listed file that Segy reports as OK.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * The state page of the SEG-Y wizard: what the import will do (project, files and their size, limits),
 * and whether it can: the wizard goes on only with a project name and at least one readable file.
 */
public class StateHolder extends LinearLayoutWidget implements WizardPage
{
    protected final SegyImportSettings settings;
    protected JTextArea summary = new JTextArea(12, 50);
    protected JLabel statusLabel = new JLabel(" ");

    public StateHolder(SegyImportSettings settings)
    {
        super(Direction.Vertical, 3, null);
        this.settings = settings;
        try
        {
            summary.setEditable(false);
            addComponent(summary, 10);
            addComponent(statusLabel, 0);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** The summary of the settings, one item a line */
    public String describe()
    {
        StringBuilder text = new StringBuilder();
        // The project name shown here is the settings' headerPath.
        text.append("Project: ").append(settings.headerPath == null ? "" : settings.headerPath).append('\n');
        int files = settings.fileList == null ? 0 : settings.fileList.size();
        long bytes = 0;
        if (settings.fileList != null)
            for (String name : settings.fileList) bytes += new java.io.File(name).length();
        // Integer division gives whole megabytes, for example 5,000,000 bytes shows 4 MB, and
        // anything under 1 MB shows 0.
        text.append("Files: ").append(files).append(" (").append(bytes / (1024 * 1024)).append(" MB)\n");
        // Each range or rate line appears only when its use flag is set.
        if (settings.useFlagB) text.append("Offsets: ").append(settings.minOffset).append(" - ").append(settings.maxOffset).append('\n');
        if (settings.useFlagD) text.append("Depths: ").append(settings.minDepth).append(" - ").append(settings.maxDepth).append('\n');
        if (settings.useFlagF) text.append("Times: ").append(settings.startTime).append(" - ").append(settings.endTime).append('\n');
        if (settings.useFlagG) text.append("Sample rate: ").append(settings.sampleRate).append('\n');
        return text.toString();
    }

    @Override
    public void refresh()
    {
        summary.setText(describe());
        boolean ok = isComplete();
        statusLabel.setForeground(ok ? Color.blue : Color.red);
        statusLabel.setText(ok ? "Ready to import" : "A project name and a readable SEG-Y file are needed");
    }

    @Override
    public boolean isComplete()
    {
        // A name of only spaces counts as missing.
        if (settings.headerPath == null || settings.headerPath.trim().isEmpty()) return false;
        if (settings.fileList == null) return false;
        for (String name : settings.fileList)
        {
            Segy segy = new Segy();
            segy.setFileName(name);
            // Returns at the first readable file, so the files after it are not checked; an empty
            // list gives false.
            if (segy.isFileOK()) return true;
        }
        return false;
    }
}
