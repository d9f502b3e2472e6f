package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Seismic.Echos.TraceHeaderSet;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * The data page of the ECHOS import wizard: the records chosen on the selection page, a limit on the
 * traces read, and local SEG-Y files of the same line for the preview. On leaving, the survey and line
 * become the import's data source and set, the header names of the ECHOS traces are offered to the
 * settings page, and the records are listed for the import page.
 */
public class EchoDataPage extends LinearLayoutWidget implements WizardPage
{
    protected final ImportSettings settings;
    protected JLabel recordsLabel = new JLabel(" ");
    protected ImportSettings.RowsField rowsField = new ImportSettings.RowsField();
    protected FileListWidget segyList = new FileListWidget("SEG-Y files");
    protected JLabel statusLabel = new JLabel(" ");

    public EchoDataPage(ImportSettings settings)
    {
        super(Direction.Vertical, 3, null);
        this.settings = settings;
        try
        {
            GridLayoutWidget grid = createGridLayoutWidget(3, 0);
            grid.addSimple(0, new JLabel("Records"), recordsLabel);
            grid.addSimple(1, new JLabel("Trace limit"), rowsField);
            // -1 is allowed and is the starting value.
            rowsField.setRange(-1, Integer.MAX_VALUE);
            rowsField.setText("-1");
            addComponent(segyList, 10);
            addComponent(statusLabel, 0);
            // The widget itself is stored in the settings, so the limit is read from it later
            // rather than copied here.
            settings.maximumRowsField = rowsField;
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void refresh()
    {
        // No records list (null) counts as 0.
        int count = settings.records == null ? 0 : settings.records.size();
        recordsLabel.setText(count + " of line " + settings.lineName + ", survey " + settings.surveyName);
        // A copy is handed over, so the widget does not share the settings' list.
        segyList.setFiles(new ArrayList<String>(settings.segyFiles), false);
        isComplete();
    }

    @Override
    public boolean isComplete()
    {
        // Complete only with at least one record. The status line is updated as a side effect,
        // which is why refresh calls this.
        boolean ok = settings.records != null && !settings.records.isEmpty();
        statusLabel.setForeground(ok ? Color.blue : Color.red);
        statusLabel.setText(ok ? " " : "No ECHOS record is selected");
        return ok;
    }

    @Override
    public void applySettings()
    {
        try
        {
            settings.dataSource = settings.surveyName;
            settings.dataSet = settings.lineName;
            settings.segyFiles = segyList.getFiles();
            ArrayList<String> names = new ArrayList<String>();
            // The offered header names come from a new TraceHeaderSet, not from the selected
            // records.
            TraceHeaderSet headers = new TraceHeaderSet("", true);
            for (int i = 0; i < headers.size(); i++) names.add(headers.get(i).columnName);
            settings.segy.setNames(names);
            // A copy, or an empty list when nothing is selected, so the import page never gets
            // null.
            settings.echoSource = settings.records == null ? new ArrayList<String>() : new ArrayList<String>(settings.records);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
