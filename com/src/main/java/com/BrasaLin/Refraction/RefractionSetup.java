package com.BrasaLin.Refraction;

/**
 * What the current project allows the pickers to do.
 */
public class RefractionSetup
{
    protected static RefractionSetup instance;

    /**
     * Created once on first use; the method is synchronized so that concurrent first calls share
     * one instance.
     */
    public static synchronized RefractionSetup getInstance() {
        if (instance == null) instance = new RefractionSetup();
        return instance;
    }
    /** The point picker's flow guard: null unless set (a set one makes it store its models) */
    protected static RefractionSetup active = null;
    public static RefractionSetup getActive() { return active; }

    /** True when refraction analysis can run: a project with traces and stations is open */
    public boolean isCapable() {
        RefractionHelper helper = RefractionHelper.getInstance();
        // Besides a ready helper, at least one shot row and one receiver row are required.
        return helper.isReady() && helper.shotTable().row_count() > 0 && helper.receiverTable().row_count() > 0;
    }
}
