package com.SoldeBex.Windows.Shared;

/**
 * What a long job reports its progress to: two message lines (the step, and the detail within it)
 * and the share of the work done, in percent (0 to 100).
 */
public interface IProgressMonitor
{
    public void setMessage_Level1(String message);
    public void setMessage_Level2(String message);
    /**
     * In percent, not as a fraction: half done is 50, not 0.5.
     */
    public void setPercentDone(double percentDone);
}
