package com.welnolio.rating.managers.cache;

import com.welnolio.ratingapi.base.IRatingAppContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Cache of the USAGE_PARAMETER_GROUP table: the request key holding the usage, by service name.
 */
public class UsageParameterGroupCacheManager {
	private static final String MODULE = "USAGE_PARAM_GROUP_CACHE_MGR";
	private static final UsageParameterGroupCacheManager INSTANCE = new UsageParameterGroupCacheManager();
	private volatile HashMap<String, String> usageParameters = new HashMap<String, String>();

	private UsageParameterGroupCacheManager() {
	}

	public static UsageParameterGroupCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the whole table; the previous contents stay when the read fails.
	 */
	public void init(IRatingAppContext ratingContext) throws CacheInitializationException {
		usageParameters = new CacheLoader<String, String>() {
			protected void readRow(ResultSet resultSet) throws SQLException {
				map.put(resultSet.getString("SERVICE_NAME"), resultSet.getString("USAGE_PARAMETER"));
			}
		}.load(ratingContext, MODULE, "SELECT SERVICE_NAME, USAGE_PARAMETER FROM USAGE_PARAMETER_GROUP");
	}

	public String getUsageParameter(String serviceName) {
		return usageParameters.get(serviceName);
	}
}
