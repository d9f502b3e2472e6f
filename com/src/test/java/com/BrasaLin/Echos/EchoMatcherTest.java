/*
 * Tests station matching and comparing on two small station tables, both built by table with the
 * default key and value columns. matchRecords walks the project's rows against the other table
 * within a tolerance given as text. It counts checked, detected, matched and flagged rows and
 * writes a 0/1 flag column into the project, leaving the other table as it was. processTables does
 * a test run that only counts. compare, given the same arguments, replaces out-of-tolerance values
 * in the other table and writes the line label there. Unknown column names and an unparsable
 * tolerance make both throw.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class EchoMatcherTest {

    /** A station table: station key and elevation, one row a pair */
    static Table_Memory table(double... stationElevation) throws Exception {
        Table_Memory t = new Table_Memory();
        t.setName("shots");
        int key = t.column_append(EchoHandle.DEFAULT_KEY, DataType.Int);
        int value = t.column_append(EchoHandle.DEFAULT_VALUE, DataType.Double);
        // Values come in station/elevation pairs, so the argument count must be even. The station
        // is truncated to int.
        for (int i = 0; i < stationElevation.length; i += 2) {
            int row = t.row_increment();
            t.putInt(row, key, (int) stationElevation[i]);
            t.putDouble(row, value, stationElevation[i + 1]);
        }
        return t;
    }

    static EchoHandle handle() {
        return new EchoHandle(EchoHandle.DEFAULT_KEY, EchoHandle.DEFAULT_VALUE);
    }

    @Test
    void matchCountsAndFlagsTheRowsThatDiffer() throws Exception {
        Table_Memory project = table(101, 10.0, 102, 20.0, 103, 30.0, 104, 40.0);
        Table_Memory other = table(101, 10.4, 102, 25.0, 104, 40.0, 105, 50.0);
        EchoHandle h = handle();
        // With tolerance 0.5: 101 differs by 0.4 and matches, 102 differs by 5.0 and is flagged,
        // and 104 is equal. 103 has no row in the other table, and 105, which is only in the other
        // table, is never checked.
        MatchResult r = EchoMatcher.matchRecords(project, other, h, "0.5", "L7", "differs");
        assertEquals(4, r.checkedCount);
        assertEquals(3, r.detectedCount);   // 103 is missing
        assertEquals(2, r.matchedCount);    // 101 within 0.5, 104 equal
        assertEquals(1, r.flaggedCount);    // 102
        int flag = project.column_indexOfColumn("differs");
        // Flags are read in project row order. Only 102's row gets 1; 103, which was not found,
        // gets 0 rather than a flag.
        assertEquals(List.of(0, 1, 0, 0), List.of(project.getInt(0, flag), project.getInt(1, flag), project.getInt(2, flag), project.getInt(3, flag)));
        assertEquals(10.4, other.getDouble(0, 1), 0.0);   // the other table is not changed
        assertEquals("L7", h.getLines().get(0).getText());
    }

    @Test
    void compareUpdatesAndTheTestRunOnlyCounts() throws Exception {
        Table_Memory project = table(101, 10.0, 102, 20.0, 103, 30.0);
        Table_Memory other = table(101, 10.4, 102, 25.0, 104, 40.0);
        // The test run must leave the other table untouched: 102 keeps 25.0 and no line column is
        // added.
        EchoResult test = EchoProcessor.processTables(project, other, handle(), "0.5", "L7", "line");
        assertEquals(25.0, other.getDouble(1, 1), 0.0);
        assertFalse(other.column_exists("line"));

        EchoResult done = EchoComparer.compare(project, other, handle(), "0.5", "L7", "line");
        // Both runs must report the same counts, so the test run predicts exactly what compare
        // then does: 101 and 102 are labelled and 102 is changed.
        for (EchoResult r : new EchoResult[] { test, done }) {
            assertEquals(3, r.readCount);
            assertEquals(2, r.labelCount);
            assertEquals(1, r.changedCount);
            assertEquals(1, r.skippedCount);
            assertEquals(r.readCount, r.firstCount);
            assertEquals(r.skippedCount, r.fourthCount);
        }
        assertEquals(10.4, other.getDouble(0, 1), 0.0);   // within the tolerance: kept
        assertEquals(20.0, other.getDouble(1, 1), 0.0);   // differs: the project's value
        int line = other.column_indexOfColumn("line");
        assertEquals("L7", other.getString(0, line));
        assertEquals("", other.getString(2, line));       // 104 is not in the project
    }

    @Test
    void missingColumnsAndBadTolerancesAreErrors() throws Exception {
        Table_Memory project = table(101, 10.0);
        // The tables use the default column names, so Station and Static name columns that do not
        // exist.
        assertThrows(Exception.class, () -> EchoMatcher.matchRecords(project, table(101, 1.0), new EchoHandle("Station", "Static"), "0", "", ""));
        // The tolerance half cannot be read as a number.
        assertThrows(Exception.class, () -> EchoComparer.compare(project, table(101, 1.0), handle(), "half", "", ""));
    }
}
