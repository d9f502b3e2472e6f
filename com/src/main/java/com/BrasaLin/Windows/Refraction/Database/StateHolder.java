package com.BrasaLin.Windows.Refraction.Database;

/**
 * The run state that the database dialogs read before their loops: they go on while there is a state
 * (a null state stops them).
 */
public class StateHolder
{
    /**
     * The one shared instance; state() and getState() read the same field.
     */
    public static final StateHolder instance = new StateHolder();

    protected String state = "";

    public String state() { return state; }
    public String getState() { return state; }
}
