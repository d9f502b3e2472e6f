package com.BrasaLin.Refraction;

/**
 * The event a picker follows on a trace: the peak, the trough, or no event (the break itself).
 */
public enum Profile
{
    Peak, Trough, NoEvent;

    /** Sign that makes the event a maximum: 1 for a peak, -1 for a trough, 0 for no event */
    public int sign() {
        // Multiplying samples by this turns a trough into a maximum; NoEvent zeroes them.
        return this == Peak ? 1 : this == Trough ? -1 : 0;
    }
}
