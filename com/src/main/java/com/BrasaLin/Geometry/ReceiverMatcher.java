package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Joins the receiver table with the relation (cross) table, as {@link GeometryJoiner} does, and finds
 * for a shot the receiver table row of a receiver among the relation rows of that shot.
 */
public class ReceiverMatcher extends GeometryJoiner
{
    public ReceiverMatcher(Table_Abstract receiverTable, Table_Abstract crossTable, HashMap_Integers<String> names) {
        super(receiverTable, crossTable, names);
    }

    /** The receiver table row of a receiver id among some rows of the relation table, or -1 */
    public int match(ArrayList<Integer> crossRows, int receiverId) {
        try {
            // Until the join is ready, every lookup returns -1.
            if (!ready) return -1;
            for (int row : crossRows) {
                int id = secondaryTable.getInt(row, secondaryIdIndex);
                if (id != receiverId) continue;
                // A relation table without a group or sub column uses 0 for it in the key.
                int group = secondaryGroupIndex >= 0 ? secondaryTable.getInt(row, secondaryGroupIndex) : 0;
                int sub = secondarySubIndex >= 0 ? secondaryTable.getInt(row, secondarySubIndex) : 0;
                // The first relation row whose key is in the receiver table wins. Later rows are
                // not looked at.
                if (rowIndexByKey.containsKey(sub, id, group)) return rowIndexByKey.get(sub, id, group);
            }
        } catch (Exception e) {
            // After an error the result is -1, the same as no match.
            ExceptionMonitor.add(e);
        }
        return -1;
    }
}
