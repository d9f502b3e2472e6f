package com.SoldeBex.Data;

/**
 * Iteration that can start again from the first element
 */
public interface ResetableIterator<T> {
	/**
	 * Every method may throw a checked Exception that callers must handle.
	 */
	boolean hasNext() throws Exception;

	T next() throws Exception;

	/** Start again from the first element */
	void reset() throws Exception;
}
