/*
 * Exposes only the IDataSourceProvider, the same type the session manager's init methods accept.
 */
package com.welnolio.ratingapi.base;

import com.welnolio.ratingapi.db.IDataSourceProvider;

public interface IRatingAppContext {
	public abstract IDataSourceProvider getDataSourceProvider();
}
