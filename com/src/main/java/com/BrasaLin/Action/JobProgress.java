package com.BrasaLin.Action;

import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * The progress of a running queue of actions, as the running action reports it and the progress panel reads it.
 * Texts: 0 = current step (message level 1), 1 = current action, 2 = detail (message level 2), 3 = rate.
 */
public class JobProgress implements IProgressMonitor
{
    protected final String[] texts = new String[4];
    protected volatile double percent = 0;
    protected volatile boolean percentReported = false;
    protected volatile boolean changed = false;
    protected volatile int actionIndex = -1;
    protected volatile int actionCount = 0;
    protected volatile long actionStart = System.currentTimeMillis();

    /** Called by the handler when the next action starts. */
    public synchronized void startAction(int index, int count, String name)
    {
        actionIndex = index;
        actionCount = count;
        actionStart = System.currentTimeMillis();
        // Reset for every action, so the rate and time left are measured from the start of the new
        // action.
        percent = 0;
        percentReported = false;
        texts[0] = null;
        texts[1] = name;
        texts[2] = null;
        texts[3] = null;
        changed = true;
    }

    @Override
    public synchronized void setMessage_Level1(String message)
    {
        texts[0] = message;
    }

    @Override
    public synchronized void setMessage_Level2(String message)
    {
        texts[2] = message;
    }

    @Override
    public synchronized void setPercentDone(double percentDone)
    {
        // Clamped to the range 0 to 100; for example, 120 is stored as 100.
        percent = Math.max(0, Math.min(100, percentDone));
        percentReported = true;
        double seconds = (System.currentTimeMillis() - actionStart) / 1000.0;
        // For example, 50% after 20 s gives "2.50 %/s"; the rate is left unset while no time has
        // passed.
        if (seconds > 0) texts[3] = String.format("%.2f %%/s", percent / seconds);
    }

    public synchronized boolean isReady(int index)
    {
        // An index out of range returns false instead of throwing; getText does not check the
        // index.
        return index >= 0 && index < texts.length && texts[index] != null;
    }

    public synchronized String getText(int index)
    {
        return texts[index];
    }

    /** "action k of n" */
    public String getCountText()
    {
        // Stays empty until the first startAction, while the index is still -1.
        if (actionIndex < 0) return "";
        return (actionIndex + 1) + " / " + actionCount;
    }

    /** Estimated time left for the running action, from the share done so far. */
    public String getEtaText()
    {
        // Scales the elapsed time by the share left over the share done: 25% after 60 s gives 180
        // s, shown as "0:03:00".
        if (!percentReported || percent <= 0) return "";
        long elapsed = System.currentTimeMillis() - actionStart;
        return formatTime((long)(elapsed * (100.0 - percent) / percent));
    }

    /** Share of the running action done, in percent (0 to 100). */
    public double getFraction()
    {
        return percent;
    }

    /** True once the running action has reported a share done. */
    public boolean hasRate()
    {
        return percentReported;
    }

    public boolean isChanged()
    {
        return changed;
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    /** h:mm:ss */
    public static String formatTime(long millis)
    {
        // Negative times count as 0; for example, 3725000 ms gives "1:02:05".
        long s = Math.max(0, millis) / 1000;
        return String.format("%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }
}
