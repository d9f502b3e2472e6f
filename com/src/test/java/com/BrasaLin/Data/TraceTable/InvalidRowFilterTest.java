package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.*;

class InvalidRowFilterTest
{
    /** A trace whose midpoint (0, 1000) lies inside a model entry is not taken as uncovered */
    @Test
    void midpointYChoosesTheModelEntry() throws Exception
    {
        // The proxy answers true to every column_exists call, 10 to every getFloat call, 0 for
        // methods returning int and null for all others, so every column the filter asks for
        // appears to exist.
        ITraceTable table = (ITraceTable) Proxy.newProxyInstance(ITraceTable.class.getClassLoader(),
                new Class<?>[] { ITraceTable.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "column_exists": return true;
                        case "getFloat": return 10.0f;
                        default: return method.getReturnType() == int.class ? 0 : null;
                    }
                });
        InvalidRowFilter filter = new InvalidRowFilter(table, "");
        filter.traceTable = table;
        filter.invalidateOnE = true;
        // The one entry sits at y 1000 with radius 100. midY 1000 puts the midpoint on the entry,
        // 0 m from it, so the entry covers the trace and invalidatedCount must stay 0.
        DelayTimeModel model = new DelayTimeModel();
        DelayTimeModel.Entry entry = new DelayTimeModel.Entry();
        entry.y = 1000;
        entry.radius = 100;
        model.getEntries().add(entry);
        filter.delayTable = model;
        filter.midY = 1000;
        filter.distance = 10;
        filter.processRow();
        assertEquals(0, filter.invalidatedCount);
    }
}
