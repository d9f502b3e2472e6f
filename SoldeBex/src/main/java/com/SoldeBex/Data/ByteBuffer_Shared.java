/*
 * Hands out large heap ByteBuffers kept in numbered slots of one lazily created shared instance,
 * so code asking for the same id gets the same buffer object back. Slots are created on demand and
 * replaced only when a request outgrows them, and each returned buffer is cleared first.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ByteBuffer_Shared{
	protected ArrayList<ByteBuffer> buffers=new ArrayList<ByteBuffer>();
	protected static ByteBuffer_Shared instance=null;
	private static final String errorText="".intern();
	
	protected ByteBuffer_Shared()
	{
	}
	
	public static ByteBuffer_Shared singleton() throws Exception
	{
		try
		{
		    try
			{
				// The instance is created on the first call and reused after that.
				if(instance==null) instance=new ByteBuffer_Shared();
			}
		    catch(Exception e)
			{throw e;}
			return instance;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public static ByteBuffer buffer(int id,int size) throws Exception
	{
		try
		{
		    return singleton().getBuffer(id,size);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}	
	}

	/**
	 * A replacement buffer starts empty, because the old contents are not copied. Each caller
	 * asking for the same id shares that buffer, and clear() resets only the position and limit,
	 * not the bytes.
	 */
	protected ByteBuffer getBuffer(int i,int bytesNeeded) throws Exception
	{
		try
		{
		    try
			{
				if(i<0) throw new Exception(errorText);
			}
		    catch(Exception e)
			{throw e;}
			// every buffer holds at least 10,000,000 bytes
			bytesNeeded=Math.max((int)(bytesNeeded), 10000000);
			
			// Filling gaps allocates every missing slot up to i. For example, i=2 on an empty list
			// creates three buffers, each of the rounded-up size.
			while(i>=buffers.size())
			{
				buffers.add(ByteBuffer.allocate(bytesNeeded));
			}
			ByteBuffer bb3=buffers.get(i);
			if(bb3.capacity()<bytesNeeded)
			{
				// Extra headroom is added on regrowth. A request for 12,000,000 bytes on a
				// 10,000,000-byte slot gets a 13,000,000-byte buffer.
				bytesNeeded+=1000000;
				final ByteBuffer b=ByteBuffer.allocate(bytesNeeded);
				buffers.set(i,b);
				// drop the old buffer so it can be collected
				bb3=null;
				System.gc();
			}
			final ByteBuffer b=buffers.get(i);
			b.clear();
			return b;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}
