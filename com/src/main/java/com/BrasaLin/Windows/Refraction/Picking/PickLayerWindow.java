/*
 * Holds a PickingWidget2 with a status label below it and acts as its PickListener. Every callback
 * writes a short description to the label. A selected 2D bin, 3D bin, receiver or shot is also
 * broadcast through Messenger so the gather windows can follow it. Ensemble and world-coordinate
 * events only update the label.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;

import javax.swing.JLabel;

/**
 * The coordinates window of the pick menu: the shot, receiver and bin planes of the project
 * ({@link PickingWidget2}); a pick in a plane is passed on to the gather windows as the selected shot,
 * receiver or bin, and shown in the status line.
 */
public class PickLayerWindow extends LinearLayoutWidget implements TabInfo, PickingWidget2.PickListener
{
    protected PickingWidget2 planes;
    protected JLabel status = new JLabel(" ");

    public PickLayerWindow()
    {
        super(Direction.Vertical, 3, null);
        try
        {
            // This window passes itself as the listener. The status label is created when the
            // fields are set up, so it exists before any callback can reach it.
            planes = new PickingWidget2(this);
            addComponent(planes, 10);
            addComponent(status, 0);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected void show(String text) { status.setText(text); }

    /**
     * The 2D bin broadcast carries the trace id as the bin.
     */
    @Override public void onTraceSelected(int traceID) { show("Bin " + traceID); Messenger.broadcast(Messenger.Message.Bin2DSelected, this, traceID); }
    /**
     * This callback and onBin3DSelected both send Bin3DSelected, but this one sends an int array
     * of x and y while the other sends a single int, so receivers must accept both forms.
     */
    @Override public void onPointSelected(int xIndex, int yIndex) { show("Bin " + xIndex + " / " + yIndex); Messenger.broadcast(Messenger.Message.Bin3DSelected, this, new int[] { xIndex, yIndex }); }
    @Override public void onEnsembleSelected(Ensemble ensemble) { show("Gather of " + ensemble.traceCount() + " traces"); }
    @Override public void onReceiverSelected(int receiverID) { show("Receiver " + receiverID); Messenger.broadcast(Messenger.Message.ReceiverSelected, this, receiverID); }
    @Override public void onBin3DSelected(int bin3d, int sampleIndex) { show("Bin " + bin3d + ", sample " + sampleIndex); Messenger.broadcast(Messenger.Message.Bin3DSelected, this, bin3d); }
    /**
     * World coordinates are shown with one decimal, so x 1234.567 and y 89 show as "1234.6  89.0".
     */
    @Override public void onWorldPick(double x, double y) { show(String.format("%.1f  %.1f", x, y)); }
    @Override public void onWorldDrag(double x, double y) { show(String.format("%.1f  %.1f", x, y)); }
    @Override public void onShotChanged(int shotID) { show("Shot " + shotID); Messenger.broadcast(Messenger.Message.ShotSelected, this, shotID); }
    @Override public void onWorldStart(double x, double y) { show(String.format("%.1f  %.1f", x, y)); }
    @Override public void onWorldEnd(double x, double y) { show(String.format("%.1f  %.1f", x, y)); }

    @Override public String getTitle() { return "Pick coordinates"; }
    @Override public String getTooltip() { return getTitle(); }
    @Override public String getIdentifier() { return PickLayerWindow.class.getName(); }
    @Override public boolean isTabVisible() { return true; }
}
