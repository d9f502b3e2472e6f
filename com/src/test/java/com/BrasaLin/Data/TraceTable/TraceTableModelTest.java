package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.*;

class TraceTableModelTest
{
    /** A table of three billion traces shows the view's cap of rows, not a wrapped negative count */
    @Test
    void rowCountOfAHugeTableIsCapped()
    {
        ITraceTable huge = (ITraceTable) Proxy.newProxyInstance(ITraceTable.class.getClassLoader(),
                new Class<?>[] { ITraceTable.class },
                (proxy, method, args) -> method.getName().equals("rowCount") ? (Object) 3_000_000_000L : (Object) 3);
        assertEquals(126000000, new TraceTableModel(huge).getRowCount());
    }
}
