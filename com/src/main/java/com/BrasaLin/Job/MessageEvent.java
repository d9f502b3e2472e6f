package com.BrasaLin.Job;

/** A message a job logged, with its time (milliseconds since the epoch). */
public class MessageEvent
{
    /**
     * Both fields are final, so an event never changes once built.
     */
    public final String message;
    public final long time;

    public MessageEvent(String message, long time)
    {
        this.message = message;
        this.time = time;
    }
}
