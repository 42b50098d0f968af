package com.welnolio.rating.managers.cache;

import com.welnolio.ratingapi.base.IRatingAppContext;
import com.welnolio.ratingapi.db.RatingDBConnection;
import com.welnolio.ratingapi.util.logger.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Shared loader of the rating caches: reads one query into a new map, row by row through
 * readRow. A cache assigns the map that load returns, so its old contents stay in place when
 * the read fails. A new loader is made for every load, so readRow may keep state between rows.
 */
abstract class CacheLoader<K, V> {
	private static final String MODULE = "CACHE_LOADER";

	/** The map being filled by readRow. */
	protected final HashMap<K, V> map = new HashMap<K, V>();

	/** Puts the current row of the result set into map. */
	protected abstract void readRow(ResultSet resultSet) throws SQLException;

	/**
	 * Runs the query over a new RatingDBConnection of the context's data source and reads every row.
	 * @param ratingContext the context giving the rating data source
	 * @param cacheName the cache name used in messages
	 * @param query the query reading the whole table
	 * @return the filled map
	 * @throws CacheInitializationException on any failure, naming the cache and the cause
	 */
	HashMap<K, V> load(IRatingAppContext ratingContext, String cacheName, String query) throws CacheInitializationException {
		RatingDBConnection connection = null;
		PreparedStatement statement = null;
		try {
			connection = new RatingDBConnection(ratingContext.getDataSourceProvider().getRatingDataSource());
			statement = connection.prepareStatement(query);
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				readRow(resultSet);
			}
			resultSet.close();
			if (Logger.isDebugEnabled()) Logger.logDebug(MODULE, cacheName + " loaded, " + map.size() + " entries.");
			return map;
		} catch (Exception e) {
			if (Logger.isErrorEnabled()) Logger.logError(MODULE, "Error while loading " + cacheName + ", reason : " + e.getMessage());
			if (Logger.isTraceEnabled()) Logger.logTrace(MODULE, e);
			throw new CacheInitializationException("Error while loading " + cacheName + " : " + e, e);
		} finally {
			try {
				if (connection != null) {
					try {
						connection.closePreparedStatement(statement);
					} finally {
						connection.close();
					}
				}
			} catch (SQLException e) {
				if (Logger.isErrorEnabled()) Logger.logError(MODULE, "Error while closing connection of " + cacheName + " : " + e.getMessage());
			}
		}
	}
}
