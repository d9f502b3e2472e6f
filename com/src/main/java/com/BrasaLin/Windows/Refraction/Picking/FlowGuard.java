package com.BrasaLin.Windows.Refraction.Picking;

/**
 * The guard of the picking widgets' loops: a non-null token stops them.
 */
public class FlowGuard
{
    /**
     * Null until set; protected, so only this package and subclasses can set it.
     */
    protected static String token = null;

    public static String token() { return token; }
}
