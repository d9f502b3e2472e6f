package com.BrasaLin.Action.Refraction.DelayTime;

/**
 * The delay-time run of one stored pick channel (from the delay-time panel): the {@link DelayTimeParams} run
 * with the channel as the delay-time column, over all offsets, and the shot and receiver depth columns
 * computed again when the statics are to be corrected after the pick. The pick options are kept with the action.
 */
public class DelayTimeAction extends DelayTimeParams
{
    public String channel = "";
    public int windowIndex = 0;
    public boolean triggeredFromPick = false;
    public float coarsePickTGate = 20f;
    /** The layer the picks go to, or null. */
    public String sendPicksToLayer = null;
    public boolean correctStaticsAfterPick = false;
    public boolean useNeighborForNullStatics = false;
    public boolean useNeighborSourceForNullStatics = false;
    public boolean useGroundStagingSurface = false;

    /**
     * maxOffset 0 turns off the offset limit in limitOffsets, so every trace of each gather is
     * used.
     */
    public DelayTimeAction()
    {
        actionName = "Delay times";
        maxOffset = 0;
    }

    @Override
    protected void prepare()
    {
        // Depth columns are recomputed after the run only when statics are to be corrected after
        // the pick.
        updateDisplay = correctStaticsAfterPick;
    }

    @Override
    protected String delayColumn()
    {
        // A null or empty channel falls back to the COLUMN property.
        return channel == null || channel.isEmpty() ? super.delayColumn() : channel;
    }
}
