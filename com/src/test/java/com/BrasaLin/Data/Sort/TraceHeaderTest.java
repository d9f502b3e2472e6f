/*
 * Writes a trace header with its primary key, secondary key and trace offset into a buffer of
 * exactly HEADER_BYTES, then checks that a fresh header reading from the same position gets the
 * offset and secondary key back.
 */
package com.BrasaLin.Data.Sort;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class TraceHeaderTest
{
    @Test
    void aHeaderReadsBackTheTraceOffsetItWrote()
    {
        TraceHeader header = new TraceHeader(0);
        header.primaryKey = 7;
        header.secondaryKey = 3;
        header.traceOffset = 123456L;
        ByteBuffer buffer = ByteBuffer.allocate(TraceHeader.HEADER_BYTES);
        header.writeTo(buffer, 0);
        TraceHeader read = new TraceHeader(0);
        read.readFrom(buffer, 0);
        assertEquals(123456L, read.traceOffset);
        assertEquals(3, read.secondaryKey);
    }
}
