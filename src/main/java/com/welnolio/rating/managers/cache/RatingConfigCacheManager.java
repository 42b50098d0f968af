package com.welnolio.rating.managers.cache;

import com.welnolio.rating.commons.util.RatingConfigUtility;
import com.welnolio.ratingapi.base.IRatingAppContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Cache of the RATING_CONFIG table: config value by config key. Loading it also sets
 * RatingConfigUtility.BATCH_SUPPORT.
 */
public class RatingConfigCacheManager {
	private static final String MODULE = "RATING_CONFIG_CACHE_MGR";
	private static final RatingConfigCacheManager INSTANCE = new RatingConfigCacheManager();
	private volatile HashMap<String, String> configValues = new HashMap<String, String>();

	private RatingConfigCacheManager() {
	}

	public static RatingConfigCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the whole table and sets BATCH_SUPPORT from its row (0 when absent); the previous
	 * contents stay when the read fails or BATCH_SUPPORT is not a number.
	 */
	public void init(IRatingAppContext ratingContext) throws CacheInitializationException {
		HashMap<String, String> values = new CacheLoader<String, String>() {
			protected void readRow(ResultSet resultSet) throws SQLException {
				map.put(resultSet.getString("CONFIG_KEY"), resultSet.getString("CONFIG_VALUE"));
			}
		}.load(ratingContext, MODULE, "SELECT CONFIG_KEY, CONFIG_VALUE FROM RATING_CONFIG");
		String batchSupport = values.get("BATCH_SUPPORT");
		try {
			RatingConfigUtility.BATCH_SUPPORT = (batchSupport == null) ? 0 : Integer.parseInt(batchSupport.trim());
		} catch (NumberFormatException e) {
			throw new CacheInitializationException("Error while loading " + MODULE + " : invalid BATCH_SUPPORT " + batchSupport, e);
		}
		configValues = values;
	}

	/** The value of the key, null when absent. */
	public String getConfigValue(String key) {
		return configValues.get(key);
	}
}
