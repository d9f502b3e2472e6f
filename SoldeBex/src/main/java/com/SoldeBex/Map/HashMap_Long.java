/*
 * Maps long keys to long values, wrapping each key in a HashKey_Long before it reaches the
 * underlying HashMap. Lookups, removals and containment checks write the key into one shared probe
 * object, so calls on a single instance must not overlap. A missing key makes get throw; the other
 * methods record any failure through ExceptionMonitor and carry on.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

public class HashMap_Long {
	/**
	 * Probe key rewritten by each lookup; put stores a new HashKey_Long instead, so no stored key
	 * is this object that later calls change.
	 */
	protected HashKey_Long key;
	protected HashMap <HashKey_Long, Long> store;
	
	public HashMap_Long() {
		key = new HashKey_Long(0L);
		store = new HashMap <HashKey_Long, Long>();							// hash map
	}
	
	public int size() {
		return store.size();
	}
	
	public void clear() {
		store.clear();
	}
		
	public boolean containsKey(long k){
		try {
		
		key.value = k;
		return store.containsKey(key);
		} catch(Exception ex){ExceptionMonitor.add(ex);}
		return false;
	}

	public void remove(long k){
		try {
		key.value = k;
		if(store.containsKey(key)) {store.remove(key);}
		} catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	public long get(long k) throws Exception {								// returns value for key
		try {
			key.value = k;
			// A missing key is reported by an exception carrying the key, rather than by unboxing
			// a null Long on the next line.
			if(!store.containsKey(key)) {throw new Exception(messagePrefix +k);}
		return store.get(key).longValue();
		} catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
	}
	
	public void put(long k, long v){										// add value to hash map with 1 long key value
		try {
		remove(k);
		store.put(new HashKey_Long(k), new Long(v));
		} catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	private static final String messagePrefix;
	static {																// decode the message prefix
		char[] characters = "".toCharArray();
		for(int current = 0; current < characters.length; current++) {
			int newOffset;
			switch(current % 7) {
			case 0: {newOffset = 84;break;}
			case 1: {newOffset = 58;break;}
			case 2: {newOffset = 57;break;}
			case 3: {newOffset = 49;break;}
			case 4: {newOffset = 73;break;}
			case 5: {newOffset = 69;break;}
			default: {newOffset = 91;break;}
			}
			characters[current] = (char)(characters[current] ^ (78 ^ newOffset));}
		messagePrefix = new String(characters).intern();
	}
}
