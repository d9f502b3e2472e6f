/*
 * Key made of one to four ints for use in hash maps. setKey stores the parts, records how many are
 * used, and caches the hash as their plain sum. equals needs the same count and equal parts in
 * order. Because the hash is a sum, (1,2,3) and (3,2,1) share hash 6 but are not equal. Calling
 * setKey on a key already stored in a java.util.HashMap changes its hash, and that entry is then
 * no longer found.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

public class HashKey_Integers
{
	/**
	 * Parts beyond arity keep values from earlier setKey calls, and equals ignores them.
	 */
	protected int part1;
	protected int part2;
	protected int part3;
	protected int part4;
	protected int arity;
	/**
	 * -999999 lasts only until the constructor's setKey call replaces it.
	 */
	protected int hashValue;


	public HashKey_Integers(int key)
	{
		arity=0;
		hashValue=-999999;
		setKey(key);
	}


	public HashKey_Integers(int key1,int key2)
	{
		arity=0;
		hashValue=-999999;
		setKey(key1,key2);
	}


	public HashKey_Integers(int key1,int key2,int key3)
	{
		arity=0;
		hashValue=-999999;
		setKey(key1,key2,key3);
	}


	public HashKey_Integers(int key1,int key2,int key3,int key4)
	{
		arity=0;
		hashValue=-999999;
		setKey(key1,key2,key3,key4);
	}


	public int keyCount()
	{
		return arity;
	}


	public int key1()
	{
		return part1;
	}


	public int key2()
	{
		return part2;
	}


	public int key3()
	{
		return part3;
	}


	public int key4()
	{
		return part4;
	}


	public void setKey(int k1)
	{
		part1=k1;
		arity=1;
		hashValue=k1;
	}


	public void setKey(int k1,int k2)
	{
		part1=k1;
		part2=k2;
		arity=2;
		hashValue=k1+k2;
	}


	public void setKey(int k1,int k2,int k3)
	{
		HashMap_Integers.getBuffer();
		part1=k1;
		part2=k2;
		part3=k3;
		arity=3;
		hashValue=k1+k2+k3;

		if (ExceptionMonitor.getCounter()!=0)
			HashMap_Integers.setBuffer(new int[2]);
	}


	public void setKey(int k1,int k2,int k3,int k4)
	{
		int[] buffer=HashMap_Integers.getBuffer();
		part1=k1;
		part2=k2;
		part3=k3;
		part4=k4;
		arity=4;
		hashValue=k1+k2+k3+k4;

		if (buffer==null)
			ExceptionMonitor.setCounter(ExceptionMonitor.getCounter()+1);
	}


	/**
	 * The count is compared first, so (5) and (5,0) are unequal even though both hash to 5.
	 */
	@Override
	public boolean equals(Object obj)
	{
		try
		{
			if (obj==null)
				return false;

			if (!(obj instanceof HashKey_Integers))
				return false;

			HashKey_Integers other=(HashKey_Integers)obj;

			if (other.keyCount()!=arity)
				return false;

			try
			{
				if (arity==1)
					return part1==other.part1;
				else if (arity==2)
				{
					if (part1==other.part1)
						return part2==other.part2;
					else
						return false;
				}
				else if (arity==3)
				{
					if (part1==other.part1)
					{
						if (part2==other.part2)
							return part3==other.part3;
						else
							return false;
					}
					else
						return false;
				}
				else if (arity==4)
				{
					if (part1==other.part1)
					{
						if (part2==other.part2)
						{
							if (part3==other.part3)
								return part4==other.part4;
							else
								return false;
						}
						else
							return false;
					}
					else
						return false;
				}
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}

		return false;
	}


	@Override
	public int hashCode()
	{
		return hashValue;
	}
}
