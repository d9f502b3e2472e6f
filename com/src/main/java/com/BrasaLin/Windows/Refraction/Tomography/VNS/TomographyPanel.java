/*
 * Shows a refraction model as a label of its layer velocities above a time-mode model view, both
 * rebuilt by setModel each time the model changes. A TomoVNSModelChanged message stores its model
 * in the static lastModel and passes it to setModel. A panel made later starts from that stored
 * model, so it too shows the latest one received.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Refraction.ModelViewPanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The VNS model view of the tomography menus: the first arrivals of the last model the VNS inversion
 * found (it follows the TomoVNSModelChanged message), and its layers.
 *
 * <p>Its static members tell the elevation corrector whether it may change shots and receivers.
 */
public class TomographyPanel extends JPanel implements TabInfo, Messenger.Listener
{
    protected static boolean shotUpdates = true;
    protected static boolean receiverUpdatesSuspended = false;

    public static boolean shotUpdatesAllowed() { return shotUpdates; }
    public static boolean receiverUpdatesSuspended() { return receiverUpdatesSuspended; }

    protected static RefractionModel lastModel;
    protected JLabel layersLabel = new JLabel(" ");
    protected RefractionModel model;

    public TomographyPanel()
    {
        super(new BorderLayout());
        try
        {
            add(layersLabel, BorderLayout.NORTH);
            // A new panel shows the last model received, or the "No VNS model yet" text when none
            // has come.
            setModel(lastModel);
            Messenger.singleton().addListener(this);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void setModel(RefractionModel model)
    {
        this.model = model;
        BorderLayout layout = (BorderLayout) getLayout();
        // The old view is removed first so the centre never holds two model views at once.
        if (layout.getLayoutComponent(BorderLayout.CENTER) != null) remove(layout.getLayoutComponent(BorderLayout.CENTER));
        if (model == null)
        {
            layersLabel.setText("No VNS model yet");
            return;
        }
        StringBuilder text = new StringBuilder("Layer velocities:");
        // One velocity per branch, rounded to whole numbers: velocities 1500.4 and 2499.6 give the
        // text "Layer velocities: 1500 2500".
        for (int b = 0; b < model.branchCount(); b++)
            text.append(String.format(" %.0f", ModelViewPanel.branchVelocity(model, b)));
        layersLabel.setText(text.toString());
        add(new ModelViewPanel(model, ModelViewPanel.Mode.Time), BorderLayout.CENTER);
        // Components added to a container already on screen are laid out and painted only after
        // revalidate and repaint.
        revalidate();
        repaint();
    }

    @Override
    public void handleMessenger(Messenger.Message message, Object sender, Object value)
    {
        // Messages of other kinds, or values that are not a RefractionModel, are ignored.
        if (message != Messenger.Message.TomoVNSModelChanged || !(value instanceof RefractionModel)) return;
        lastModel = (RefractionModel) value;
        setModel(lastModel);
    }

    @Override public String getTitle() { return "VNS model"; }
    @Override public String getTooltip() { return getTitle(); }
    @Override public String getIdentifier() { return TomographyPanel.class.getName(); }
    @Override public boolean isTabVisible() { return true; }
}
