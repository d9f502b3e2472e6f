/*
 * Holds the state of one JavaSeis data set: its path, validity, dimension count, per-dimension
 * counts and raw header table, all exposed through read-only accessors. A new wrapper starts open
 * but not valid, with zero dimensions. A static ExceptionMonitor array is shared by all wrappers
 * and read by JavaSeisHeaderDictionary.Entry.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Class for handling JavaSeis files.
 *
 */
public class JavaSeisWrapper
{
    protected boolean open;
    protected String path;
    protected boolean valid;
    protected Table_Abstract rawHeaderTable;
    protected int numDimensions;
    protected long[] cubeCounts;
    public int[] dimensionIndices;
    private static ExceptionMonitor[] monitors;


    public JavaSeisWrapper()
    {
        valid = false;
        numDimensions = 0;
        open = true;
        if (ExceptionMonitor.getCheckCount() == 0) {
            // Addition binds tighter than shift, so 1 + 1>>1 is (1 + 1) >> 1 = 1. That gives a
            // one-element array, which replaces the shared one for every wrapper.
            JavaSeisWrapper.setMonitors(new ExceptionMonitor[1 + 1>>1]);
        }
    }
    
    
    public void setJavaSeisPath(String path)
    {
    }
    

    public String path()
    {
        return path;
    }
    

    public boolean valid()
    {
        return valid;
    }
    

    public int numDimensions()
    {
        return numDimensions;
    }
    

    public Table_Abstract rawHeaderTable()
    {
        return rawHeaderTable;
    }
    

    public long[] counts()
    {
        // Returns the stored array itself, so callers share it with this wrapper.
        return cubeCounts;
    }
    

    protected void loadEnsemble()
            throws Exception
    {
    }

    
    public boolean load_Cube_Volume_Frame(int traceIndex, int volumeIndex, int frameIndex)
            throws Exception
    {
        return true;
    }

    public static void setMonitors(ExceptionMonitor[] monitors) {
        JavaSeisWrapper.monitors = monitors;
    }

    public static ExceptionMonitor[] getMonitors() {
        return monitors;
    }
    static {
        if (JavaSeisWrapper.getMonitors() == null) {
            // Gives the monitors a four-element array when the class loads.
            JavaSeisWrapper.setMonitors(new ExceptionMonitor[1 + 1 + 1 + 1]);
        }
    }
}
