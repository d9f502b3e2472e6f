package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Fills the velocity of an uphole-survey layer from its uphole data: at each station the vertical time
 * from the surface to the layer's elevation ({@link DelayLayer#computeUpholeTime}, for rays that stay
 * slower than the velocity of the layer below) gives the layer's mean velocity. A station whose uphole
 * is saturated or faster keeps its value; the record is valid when all stations got one.
 */
public class UpholePanel extends JPanel implements ActionListener
{
    protected DelayLayer layer;
    protected ModelAttribute key;
    protected JTextField velocityField;
    protected JButton applyButton;
    protected JLabel statusLabel = new JLabel("");

    public UpholePanel(DelayLayer layer, ModelAttribute key)
    {
        this.layer = layer;
        this.key = key;
        try {
            setLayout(new BorderLayout());
            LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 4, null);
            velocityField = row.createSubTextField("Velocity below", "2000", null);
            applyButton = row.createButton("Apply", this, 0);
            row.addComponent(statusLabel, 1);
            add(row, BorderLayout.NORTH);
            showStatus(layer.getParameter(key).getFlagged(), layer.getUphole() == null ? "No uphole data" : "Not set");
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Computes the layer's velocities from the uphole data; true when every station got one */
    public boolean apply(double velocityBelow)
    {
        DelayTimeWizard model = layer.getModel();
        // The flag always goes on the Velocity record, whichever key the panel holds.
        DelayTimeRecord record = layer.getParameter(ModelAttribute.Velocity);
        // With another key or without uphole data no station is visited, and the record is
        // unflagged.
        boolean usable = key == ModelAttribute.Velocity && layer.getUphole() != null;
        boolean complete = usable;
        for (boolean shots : new boolean[] { true, false }) {
            int count = shots ? model.getShotCount() : model.getReceiverCount();
            for (int row = 0; usable && row < count; row++) {
                try {
                    double time = layer.computeUpholeTime(row, shots, velocityBelow);
                    double thickness = model.getCumulativeValue(row, shots) - layer.getElevation(row, shots);
                    // A station with non-positive time or thickness keeps its previous velocity
                    // and makes the result incomplete.
                    if (time <= 0.0 || thickness <= 0.0) {
                        complete = false;
                        continue;
                    }
                    // For example, a thickness of 50 over a time of 25 gives 1000 * 50 / 25 =
                    // 2000.
                    layer.setVelocity(row, shots, 1000.0 * thickness / time);
                } catch (Exception e) {
                    // A failing station is skipped and the remaining stations are still processed.
                    complete = false;
                }
            }
        }
        record.setFlagged(complete);
        // Listeners are notified even when only some stations were filled.
        layer.notifyListeners("uphole");
        return complete;
    }

    protected void showStatus(boolean valid, String otherwise)
    {
        statusLabel.setText(valid ? "Valid" : otherwise);
        statusLabel.setForeground(valid ? Color.BLUE : Color.RED);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            if (e.getSource() == applyButton)
                showStatus(apply(Tools_Widget.extractDouble(velocityField, 2000.0, 10.0, 100000.0)), "Not set");
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
