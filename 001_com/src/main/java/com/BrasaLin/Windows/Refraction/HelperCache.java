package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionHelper;

/**
 * The guard that the refraction calculation dialog reads before it walks a table: while its helpers
 * are set, the dialog stops processing.
 */
public class HelperCache
{
    public static final HelperCache shared = new HelperCache();

    protected RefractionHelper[] helpers = null;

    public RefractionHelper[] getHelpers() { return helpers; }
}
