/*
 * Computes, for each trace-table row, the earliest of three arrival times (a direct wave and
 * refractions along two layers of a delay-time model) and stores it as a float in a named column.
 * The model is built once, on the first row, from the public velocities and positions arrays, so
 * those must be filled before rows are processed. For each row, only the top-layer thickness
 * changes, first for the shot depth and then for the receiver depth, so that one model gives both
 * delay times.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel3;
import com.BrasaLin.Refraction.RefractionHelper;

// //////////////////////////////////////////////////////////////////////
// Create a column of travel time values for each trace.
// The value is the minimum of the direct travel time and the
// travel times along the layers of the delay time model.
// //////////////////////////////////////////////////////////////////////
public class DelayTimeColumnCalculator extends TraceTableAnalyzer
{
    // name of the output column, decoded when the class is loaded
    private static final String columnName;

    static {
        // Decodes the column name by XORing each character with 31 and with a mask that repeats
        // every seven positions.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0: mask = 112; break;
                case 1: mask = 119; break;
                case 2: mask = 91; break;
                case 3: mask = 23; break;
                case 4: mask = 28; break;
                case 5: mask = 102; break;
                default: mask = 78; break;
            }
            chars[index] = (char) (chars[index] ^ (31 ^ mask));
        }
        columnName = new String(chars).intern();
    }
   
    /**
     * The sentinel -9999 means the index has not been looked up yet; the first processRow resolves
     * it by name and later rows reuse it.
     */
    protected int columnIndex = -9999;
        
    // calculate and create the column values
    @Override
    public void processRow()
            throws Exception
    {
        int stage = getStageOffset();
        try {
            if (columnIndex < 0) columnIndex = traceTable.column_indexOfColumn(columnName);
            // The model is shared by all rows, and its second-layer thickness is the gap between
            // positions[1] and positions[2]; for example, 100 and 80 give a thickness of 20.
            if (delayTimeModel == null) {
                delayTimeModel = new DelayTimeModel3();
                delayTimeModel.layerCount = 2;
                delayTimeModel.thickness[1] = positions[1] - positions[2];
                delayTimeModel.velocity[0] = velocities[0];
                delayTimeModel.velocity[1] = velocities[1];
                delayTimeModel.velocity[2] = velocities[2];
                delayTimes[1] = delayTimeModel.delayTime(1);
                delayTimes[2] = delayTimeModel.delayTime(2);
            }
            double shotDelayTime1 = 0;
            double shotDelayTime2 = 0;
            double receiverDelayTime1 = 0;
            double receiverDelayTime2 = 0;
            // The top thickness is overwritten before each pair of delayTime calls, because those
            // calls read the thickness that is current; the shot depth is reduced by shotWeight,
            // but the receiver depth is not.
            delayTimeModel.thickness[0] = shotZ - shotWeight - positions[1];
            shotDelayTime1 = delayTimeModel.delayTime(1);
            shotDelayTime2 = delayTimeModel.delayTime(2);
            delayTimeModel.thickness[0] = receiverZ - positions[1];
            receiverDelayTime1 = delayTimeModel.delayTime(1);
            receiverDelayTime2 = delayTimeModel.delayTime(2);
            // Each time is distance over velocity scaled by 1000; for example, a distance of 50
            // with velocities of 500, 1500 and 3000 gives 100, then 33.3 and 16.7 before the
            // delays are added.
            double time1 = 1000 * distance / velocities[0];
            double time2 = 1000 * distance / velocities[1] + shotDelayTime1 + receiverDelayTime1;
            double time3 = 1000 * distance / velocities[2] + shotDelayTime2 + receiverDelayTime2;
            // The fastest path wins; a refraction is chosen only when its intercept delays still
            // leave it below the direct time.
            float result = (float) Math.min(time1, Math.min(time2, time3));
            traceTable.putFloat(rowIndex, columnIndex, result);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        // The helper update runs only after a row succeeds and only when the stage offset is zero.
        if (stage == 0) RefractionHelper.update("");

    }

    protected DelayTimeModel3 delayTimeModel;

    /**
     * Only indices 0 to 2 of velocities and 1 to 2 of positions and delayTimes are read or written
     * here.
     */
    public double[] velocities = new double[10];
    public double[] positions = new double[10];
    public double[] delayTimes = new double[10];
    public boolean booleanOption = false;

    @Override
    public void finish()
          throws Exception { }
}
