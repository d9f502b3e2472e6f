package com.SoldeBex.Windows.Refraction.Picking;

/**
 * The gather planes that first breaks are picked in. The order counts: the plane combo box lists
 * the first three, and the sparse plane as a fourth one when asked.
 */
public enum PickPlaneEnum
{
    Shot("Shot"),
    Receiver("Receiver"),
    Bin("Bin"),
    Sparse("Sparse"),
    Offset("Offset");

    /**
     * The text shown for the plane; each one equals its constant's name.
     */
    public final String Description;

    PickPlaneEnum(String description)
    {
        Description = description;
    }
}
