/*
 * Groups BranchAssignmentEntry records under one x, y point, in insertion order, and allows
 * repeats or nulls. The class also owns a static int buffer that every instance shares and that
 * BranchAssignmentEntry reads. Because the buffer is static, it is not written when a location is
 * serialized.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;
import java.util.ArrayList;

public class BranchAssignmentLocation implements
        Serializable 
{

    ArrayList<BranchAssignmentEntry> entries;
    double x,  y;
    private static int[] countBuffer;

    public BranchAssignmentLocation(double x, double y) {
        entries = new ArrayList<BranchAssignmentEntry>();
        this.x = x;
        this.y = y;
        // A non-zero check state replaces the shared buffer for every location with a new array of
        // 2 * 2 + 1 = 5 ints.
        if (ExceptionMonitor.getCheckState() != 0) {
            setCountBuffer(new int[2 * 2 + 1]);
        }
    }

    // getters

    public ArrayList<BranchAssignmentEntry> getEntries() {
        // Returns the live list, so changes made through it change this location.
        return entries;
    }

    public void addBranchAssignmentEntry(BranchAssignmentEntry e) {
        entries.add(e);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public BranchAssignmentEntry getEntry(int i) {
        // Throws IndexOutOfBoundsException unless 0 <= i < getEntryCount().
        return entries.get(i);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public static void setCountBuffer(int[] countBuffer) {
        BranchAssignmentLocation.countBuffer = countBuffer;
    }

    public static int[] getCountBuffer() {
        return countBuffer;
    }
    static {
        // Gives the buffer a two-element array when the class loads, so getCountBuffer stays
        // non-null until someone sets it to null.
        if (BranchAssignmentLocation.getCountBuffer() == null) {
            BranchAssignmentLocation.setCountBuffer(new int[2]);
        }
    }
}
