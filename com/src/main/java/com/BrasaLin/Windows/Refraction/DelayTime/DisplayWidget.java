package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The delay ray of an ensemble ({@link DelayTimePanel3}) in the delay-time side panel of a pick window:
 * a click switches between the shot and the receiver plane and tells the listeners.
 */
public class DisplayWidget extends DelayTimePanel3
{
    protected GenericObjectListener listener = new GenericObjectListener();

    public DisplayWidget()
    {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                try {
                    // Any plane other than Shot becomes Shot. The new plane is set before the
                    // broadcast, so listeners receive the plane now shown.
                    setPickPlane(pickPlane == PickPlaneEnum.Shot ? PickPlaneEnum.Receiver : PickPlaneEnum.Shot);
                    listener.broadcast(DisplayWidget.this, pickPlane);
                } catch (Exception ex) {
                    ExceptionMonitor.add(ex);
                }
            }
        });
    }

    public GenericObjectListener getListener()
    {
        return listener;
    }
}
