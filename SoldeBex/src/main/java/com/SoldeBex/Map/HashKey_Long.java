package com.SoldeBex.Map;

/**
 * Hash map key holding one long; the value can be changed to probe a map without allocating
 */
public class HashKey_Long {
	public long value;

	public HashKey_Long(long value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low ones, as Long.hashCode does, so keys differing only
		// in high bits still hash apart.
		return (int)(value ^ (value >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof HashKey_Long)) {return false;}
		return ((HashKey_Long)obj).value == value;
	}
}
