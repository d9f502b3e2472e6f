/*
 * Integer-to-integer map built on java.util.HashMap. Lookups reuse the single probeKey by setting
 * its value, and put allocates a fresh key object so that later probes cannot alter stored keys.
 * Because the probe is shared, calls must not overlap across threads.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

//HashMap using copy of Integer for key
public class HashMap_Integer
{
	protected HashMap<HashKey_Integer,Integer> entries;
	protected HashKey_Integer                  probeKey;
	private final static String                keyNotFoundPrefix;


	public HashMap_Integer()
	{
		probeKey=new HashKey_Integer(0);
		entries=new HashMap<HashKey_Integer,Integer>();
	}


	public int size()
	{
		return entries.size();
	}


	public void clear()
	{
		entries.clear();
	}


	public boolean containsKey(int key)
	{
		try
		{
			probeKey.value=key;
			return entries.containsKey(probeKey);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}


	/**
	 * The containment check makes removing an absent key a no-op.
	 */
	public void remove(int key)
	{
		try
		{
			probeKey.value=key;

			if (entries.containsKey(probeKey))
				entries.remove(probeKey);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * A missing key throws an exception whose message is keyNotFoundPrefix followed by the key,
	 * e.g. get(42) appends "42". It is logged and rethrown.
	 */
	public int get(int key) throws Exception
	{
		try
		{
			try
			{
				probeKey.value=key;

				if (!entries.containsKey(probeKey))
					throw new Exception(keyNotFoundPrefix+key);
			}
			catch (Exception e)
			{
				throw e;
			}

			return entries.get(probeKey).intValue();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	/**
	 * Removing first means the new key object replaces any old one instead of only the value being
	 * swapped.
	 */
	public void put(int key,int value)
	{
		try
		{
			remove(key);
			entries.put(new HashKey_Integer(key),new Integer(value));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Sets keyNotFoundPrefix once at class load by XORing each character with a seven-position
	 * repeating key mixed with 27.
	 */
	static
	{
		String s="";

		char[] chars=s.toCharArray();
		int len=chars.length;
		int inc=27;
		char ch;
		int base;

		for (int i=0;i<len;i++)
		{ 
			ch=chars[i];
			switch (i%7)
			{
			case 0:
				base=74;
				break;
			case 1:
				base=111;
				break;
			case 2:
				base=96;
				break;
			case 3:
				base=48;
				break;
			case 4:
				base=93;
				break;
			case 5:
				base=40;
				break;
			default:
				base=116;
				break;
			}

			base=base^inc;
			ch=(char)(ch^base);
			chars[i]=ch;
		}

		s=(new String(chars)).intern();
		keyNotFoundPrefix=s;
	}
}
