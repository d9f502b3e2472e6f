package com.SoldeBex.Map;

/**
 * Hash map key holding one int; the value can be changed to probe a map without allocating
 */
public class HashKey_Integer {
	/**
	 * Changing value while this key is stored in a map loses the entry; only probe keys are meant
	 * to change.
	 */
	public int value;

	public HashKey_Integer(int value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof HashKey_Integer)) {return false;}
		return ((HashKey_Integer)obj).value == value;
	}
}
