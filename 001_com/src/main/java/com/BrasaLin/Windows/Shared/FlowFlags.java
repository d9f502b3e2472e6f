package com.BrasaLin.Windows.Shared;

/**
 * The flow flags that the tab strip and radio widgets read at the start of their handlers: 0 lets them run
 * normally; a flag that is set makes them leave early.
 */
public class FlowFlags
{
    private static volatile int stop = 0;
    private static volatile int run = 0;

    public static int stopFlag() { return stop; }
    public static int runFlag() { return run; }

    public static void setStopFlag(int value) { stop = value; }
    public static void setRunFlag(int value) { run = value; }
}
