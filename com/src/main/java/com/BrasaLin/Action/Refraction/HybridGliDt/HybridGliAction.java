package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeParams;

/**
 * The hybrid GLI / delay-time analysis of the open project: the delay-time pass over all shot gathers
 * ({@link DelayTimeParams}, no offset limit) followed by the depth columns of the shot and receiver tables.
 */
public class HybridGliAction extends DelayTimeParams
{
    public HybridGliAction()
    {
        actionName = "Hybrid GLI analysis";
        // No offset limit, and the depth columns are always recomputed after the pass.
        maxOffset = 0;
        updateDisplay = true;
    }
}
