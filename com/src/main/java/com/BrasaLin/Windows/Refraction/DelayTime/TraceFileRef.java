package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionHelper;

/**
 * After a delay-time model was applied: saves the project's station and trace tables to its folder and
 * tells the windows to reload the traces (TraceTableReloaded), so they show them with the new model.
 */
public class TraceFileRef
{
    public TraceFileRef()
    {
        try {
            // The tables are saved before the broadcast, so the windows reload what was just
            // saved.
            RefractionHelper.getInstance().saveProject();
            Messenger.broadcast(Messenger.Message.TraceTableReloaded, this, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
