package com.teldelor.demo.interfaces.db;

/**
 * Callback for a query that yields a single T; Void is used when there is no result.
 */
public interface OnFinishQueryListener<T> {
	/** Receives the result of a database query. */
	public void onSuccessQuery(T object);
}
