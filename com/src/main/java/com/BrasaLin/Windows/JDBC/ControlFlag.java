package com.BrasaLin.Windows.JDBC;

/**
 * The flag of the nearest-station dialogs' loops: they run while it is set.
 */
public class ControlFlag
{
    /**
     * Starts true; static, so one value is shared by every dialog.
     */
    protected static boolean set = true;

    public static boolean isSet() { return set; }
}
