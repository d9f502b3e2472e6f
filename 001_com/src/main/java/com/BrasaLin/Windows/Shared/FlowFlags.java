package com.BrasaLin.Windows.Shared;

/**
 * The flow flags that the tab strip and radio widgets read at the start of their handlers: they run normally
 * while the stop flag is 0 and the run flag is not; either flag changed makes them leave early.
 */
public class FlowFlags
{
    private static volatile int stop = 0;
    private static volatile int run = 1;

    public static int stopFlag() { return stop; }
    public static int runFlag() { return run; }

    public static void setStopFlag(int value) { stop = value; }
    public static void setRunFlag(int value) { run = value; }
}
