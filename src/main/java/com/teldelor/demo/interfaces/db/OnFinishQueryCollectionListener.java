package com.teldelor.demo.interfaces.db;

import java.util.Collection;

/**
 * Callback for a query whose result is a collection of T rows.
 */
public interface OnFinishQueryCollectionListener<T> {
	/** Receives the result of a database query. */
	public void onSuccessCollectionQuery(Collection<T> object);
}
