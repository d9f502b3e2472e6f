package com.SoldeBex.Map;

/**
 * Hash map key made of two ints; setKey lets one instance probe a map without allocating
 */
public class HashKey_TwoInt {
	protected int first;
	protected int second;

	public HashKey_TwoInt(int first, int second) {
		setKey(first, second);
	}

	public void setKey(int first, int second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public int hashCode() {
		return 31 * first + second;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof HashKey_TwoInt)) {return false;}
		HashKey_TwoInt other = (HashKey_TwoInt)obj;
		return other.first == first && other.second == second;
	}
}
