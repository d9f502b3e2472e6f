package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

/** Resets the delay-time model of the open project: its entries go, and its file is saved empty. */
public class DelayTimeManager
{
    protected static DelayTimeManager instance;

    /**
     * Created on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized DelayTimeManager getInstance()
    {
        if (instance == null) instance = new DelayTimeManager();
        return instance;
    }

    /**
     * Without an open project the model is cleared but no file is written.
     */
    public void reset()
    {
        try
        {
            DelayTimeModel2 document = new DelayTimeModel2();
            DelayTimeModel model = document.getDelayTimeModel();
            model.clear();
            if (RefractionHelper.getInstance().isProjectOpen()) model.saveFile(document.getFileName());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
