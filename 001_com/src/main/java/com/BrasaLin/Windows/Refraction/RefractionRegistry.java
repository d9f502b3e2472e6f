package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionHelper;

/**
 * The guard that the refraction list and map panels read before they fill their tables: while its
 * helpers are set, the panels stop processing.
 */
public class RefractionRegistry
{
    public static final RefractionRegistry current = new RefractionRegistry();

    protected RefractionHelper[] helpers = null;

    public RefractionHelper[] getHelpers() { return helpers; }
}
