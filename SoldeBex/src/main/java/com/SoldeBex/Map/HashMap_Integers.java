package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class HashMap_Integers < Type > {
	protected HashKey_Integers key;
	protected HashMap <HashKey_Integers, Type> store;
	
	private static int[] buffer;											// shared flag array; getValues stops early while it is unset
	public static int[] getBuffer() {
		return buffer; 
	}
	public static void setBuffer(int[] newBuffer) {
		buffer = newBuffer;
	}

	static {
		if(getBuffer() == null) {setBuffer(new int[1]);}
	}

	public HashMap_Integers() {
		key = new HashKey_Integers(0);
		store = new HashMap <HashKey_Integers, Type>();						// hash map
	}
	
	public ArrayList<Type> getValues(){
		int[] flags = getBuffer();
		try{
		ArrayList<Type> list = new ArrayList<Type>();
		Iterator<Type> values = store.values().iterator();
		while(values.hasNext()) {
			Type value = values.next();
			if(flags == null) {return list;}
			list.add(value);}
		return list;
		} catch(Exception ex){ExceptionMonitor.add(ex);}
		return null;
	}
	
	public int size() {
		return store.size();
	}
	
	public void clear() {
		store.clear();
	}
		
	public void put(Type value, int k) throws Exception{					// add value to hash map with 1 integer key values
		try{
		key.setKey(k);
		if(store.containsKey(key)){store.remove(key);}						// remove if existed (put is used to update)
		if(value == null) {return;}											// return if there's no value option
		store.put(new HashKey_Integers(k), value );							// copy key and set it
		} catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
	}
		
	public void put(Type value, int k1, int k2) throws Exception{			// add value to hash map with 2 integer key values
		try{
			key.setKey(k1, k2);
			if(store.containsKey(key)){store.remove(key);}					// remove if existed (put is used to update)
		if(value == null) {return;}											// return if there's no value option
		store.put(new HashKey_Integers(k1, k2), value );					// copy key and set it
		} catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
	}
	
	public void put(Type value, int k1, int k2, int k3) throws Exception{	// add value to hash map with 3 integer key values
		try{
			key.setKey(k1, k2, k3);
			if(store.containsKey(key)){store.remove(key);}					// remove if existed (put is used to update)
		if(value == null) {return;}											// return if there's no value option
		store.put(new HashKey_Integers(k1, k2, k3), value );				// copy key and set it
		} catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
	}
	
	public void put(Type value, int k1, int k2, int k3, int k4) throws Exception{							// add value to hash map with 4 integer key values
		try{
			key.setKey(k1, k2, k3, k4);
			if(store.containsKey(key)){store.remove(key);}					// remove if existed (put is used to update)
		if(value == null) {return;}											// return if there's no value option
		store.put(new HashKey_Integers(k1, k2, k3, k4), value );			// copy key and set it
		} catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
	}
	
	public Type get(int k) throws Exception {								// returns value for key
		try{
		key.setKey(k);
		return store.get(key);
		}catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
	}
	
	public Type get(int k1, int k2) throws Exception {						// returns value for key
		try{
		key.setKey(k1, k2);
		return store.get(key);
		}catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
	}
	
	public Type get(int k1, int k2, int k3) throws Exception {				// returns value for key
		try{
		key.setKey(k1, k2, k3);
		return store.get(key);
		}catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
	}
	
	public Type get(int k1, int k2, int k3, int k4) throws Exception {		// returns value for key
		try{
		key.setKey(k1, k2, k3, k4);
		return store.get(key);
		}catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}
	}
	
	public void remove(int k){												// remove entry
		try{
		key.setKey(k);
		if(store.containsKey(key)) {store.remove(key);}
		}catch(Exception ex){ExceptionMonitor.add(ex);}
	}
		
	public void remove(int k1, int k2){										// remove entry
		try{
		key.setKey(k1, k2);
		if(store.containsKey(key)) {store.remove(key);}
		}catch(Exception ex){ExceptionMonitor.add(ex);}
	}
		
	public void remove(int k1, int k2, int k3){								// remove entry
		try{
		key.setKey(k1, k2, k3);
		if(store.containsKey(key)) {store.remove(key);}
		}catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	public void remove(int k1, int k2, int k3, int k4){						// remove entry
		try{
		key.setKey(k1, k2, k3, k4);
		if(store.containsKey(key)) {store.remove(key);}
		}catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	public boolean containsKey(int k){
		try{
		key.setKey(k);
		return store.containsKey(key);
		}catch(Exception ex){ExceptionMonitor.add(ex);}
		return false;
	}

	public boolean containsKey(int k1, int k2){
		try{
		key.setKey(k1, k2);
		return store.containsKey(key);
		}catch(Exception ex){ExceptionMonitor.add(ex);}
		return false;
	}

	public boolean containsKey(int k1, int k2, int k3){
		try{
		key.setKey(k1, k2, k3);
		return store.containsKey(key);
		}catch(Exception ex){ExceptionMonitor.add(ex);}
		return false;
	}

	public boolean containsKey(int k1, int k2, int k3, int k4){
		try{
		key.setKey(k1, k2, k3, k4);
		return store.containsKey(key);
		}catch(Exception ex){ExceptionMonitor.add(ex);}
		return false;
	}

	public HashMap map() {
		return store;}

}
