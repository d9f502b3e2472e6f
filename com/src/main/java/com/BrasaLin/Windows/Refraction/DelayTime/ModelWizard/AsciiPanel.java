/*
 * Gives one record of a layer a small Swing row for loading station values from a text file: a
 * file field, a browse button, an Apply button and a status label. The constructor seeds the field
 * and the label from the record's stored settings and flag. Browse only fills the field. Apply
 * passes the field's text to load, which writes matched values into the record, replaces its
 * settings, notifies the layer's listeners and returns whether every station got a value. The
 * label then shows that result. Exceptions go to ExceptionMonitor, and load then returns false.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Fills a record of a layer from an ASCII file of station values: each line holds a station id and a
 * value (blank, comma or semicolon separated); lines that do not start so are skipped. An id sets the
 * shot and the receiver of that id. The record is valid when every shot and receiver got a value.
 */
public class AsciiPanel extends JPanel implements ActionListener
{
    protected DelayLayer layer;
    protected ModelAttribute key;
    protected JTextField fileField;
    protected JButton browseButton;
    protected JButton applyButton;
    protected JLabel statusLabel = new JLabel("");

    public AsciiPanel(DelayLayer layer, ModelAttribute key)
    {
        this.layer = layer;
        this.key = key;
        try {
            setLayout(new BorderLayout());
            LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 4, null);
            // load stores the file name in the settings' columnName, so the last applied file
            // shows up here again.
            fileField = row.createSubTextField("File", layer.getParameter(key).getSettings().columnName, null);
            browseButton = row.createButton("...", this, 0);
            applyButton = row.createButton("Apply", this, 0);
            row.addComponent(statusLabel, 1);
            add(row, BorderLayout.NORTH);
            // A record that was loaded before opens as Valid.
            showStatus(layer.getParameter(key).getFlagged());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Reads the file into the record; true when every station got a value */
    public boolean load(String fileName)
    {
        try {
            DelayTimeWizard model = layer.getModel();
            DelayTimeRecord record = layer.getParameter(key);
            RefractionHelper helper = RefractionHelper.getInstance();
            // The helper maps a station id to its table row; when a map is null, ids of that kind
            // are skipped below.
            HashMap_Integer shots = helper.getShotRowMap();
            HashMap_Integer receivers = helper.getReceiverRowMap();
            // One flag per table row, all false at first, so completeness can be checked after the
            // whole file is read.
            boolean[] shotSet = new boolean[model.getShotCount()];
            boolean[] receiverSet = new boolean[model.getReceiverCount()];
            try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    // For example "  101, 12.5;x" becomes ["101","12.5","x"], and words after the
                    // second are ignored.
                    String[] w = line.trim().split("[\\s,;]+");
                    int id;
                    double value;
                    // A header line, an empty line (split gives [""]) or a line with one word
                    // fails here and is skipped.
                    try {
                        id = Integer.parseInt(w[0]);
                        value = Double.parseDouble(w[1]);
                    } catch (Exception notData) {
                        continue;
                    }
                    // The two checks are independent, so an id found in both maps sets a shot and
                    // a receiver; a repeated id overwrites the earlier value.
                    if (shots != null && shots.containsKey(id)) {
                        int r = shots.get(id);
                        record.setShotTime(r, value);
                        shotSet[r] = true;
                    }
                    if (receivers != null && receivers.containsKey(id)) {
                        int r = receivers.get(id);
                        record.setReceiverTime(r, value);
                        receiverSet[r] = true;
                    }
                }
            }
            // Stays true only if every row was set; with no shots and no receivers it stays true.
            boolean complete = true;
            for (boolean b : shotSet) complete &= b;
            for (boolean b : receiverSet) complete &= b;
            record.setFlagged(complete);
            // A new settings object replaces the old one, so its other fields are not carried
            // over.
            ModelSettings2 settings = new ModelSettings2();
            settings.valid = complete;
            settings.source = ModelSource.AsciiTable;
            settings.columnName = fileName;
            record.setSettings(settings);
            // Listeners are told only after the values, flag and settings are all in place.
            layer.notifyListeners("ascii");
            return complete;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    protected void showStatus(boolean valid)
    {
        // Blue for a complete record, red otherwise.
        statusLabel.setText(valid ? "Valid" : "Not set");
        statusLabel.setForeground(valid ? Color.BLUE : Color.RED);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            if (e.getSource() == browseButton) {
                // A null name leaves the field as it is.
                String name = Tools_Chooser.getFileName();
                if (name != null)
                    fileField.setText(name);
            }
            // The text is used as typed, whether or not it came from the chooser.
            if (e.getSource() == applyButton)
                showStatus(load(fileField.getText()));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
