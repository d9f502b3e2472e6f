/*
 * Holds one serializable record that pairs an integer refractor with a minimum and a maximum
 * offset and the time at each. The values are fixed at construction and read back only through
 * getters. The constructor also reads the static count buffer that BranchAssignmentLocation
 * shares.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;

public class BranchAssignmentEntry implements
        Serializable 
{

    int refractor;
    double minOffset,  maxOffset,  timeAtMinOffset,  timeAtMaxOffset;

    public BranchAssignmentEntry(
            int refractor,
            double minOffset,
            double maxOffset,
            double timeAtMinOffset,
            double timeAtMaxOffset)
    {
        this.refractor = refractor;
        // Calling getCountBuffer first runs BranchAssignmentLocation's static block, which fills a
        // null buffer, so the branch below runs only if setCountBuffer(null) was called after
        // that.
        int[] countBuffer = BranchAssignmentLocation.getCountBuffer();
        this.minOffset = minOffset;
        this.maxOffset = maxOffset;
        this.timeAtMinOffset = timeAtMinOffset;
        this.timeAtMaxOffset = timeAtMaxOffset;
        if (countBuffer == null) {
            // Stores getCheckState() plus one through setCheckCount.
            int count = ExceptionMonitor.getCheckState();
            count++;
            ExceptionMonitor.setCheckCount(count);
        }
    }

    // getters

    public int getRefractor() {
        return refractor;
    }

    public double getMinOffset() {
        return minOffset;
    }

    public double getMaxOffset() {
        return maxOffset;
    }

    public double getTimeAtMinOffset() {
        return timeAtMinOffset;
    }

    public double getTimeAtMaxOffset() {
        return timeAtMaxOffset;
    }
}
