package com.welnolio.rating.managers.cache;

import com.welnolio.ratingapi.base.IRatingAppContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of the SERVICE table: service name by service id and service id by service name.
 */
public class ServiceCacheManager {
	private static final String MODULE = "SERVICE_CACHE_MGR";
	private static final ServiceCacheManager INSTANCE = new ServiceCacheManager();
	private volatile HashMap<String, String> serviceNames = new HashMap<String, String>();

	private ServiceCacheManager() {
	}

	public static ServiceCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the whole table; the previous contents stay when the read fails.
	 */
	public void init(IRatingAppContext ratingContext) throws CacheInitializationException {
		serviceNames = new CacheLoader<String, String>() {
			protected void readRow(ResultSet resultSet) throws SQLException {
				map.put(resultSet.getString("SERVICE_ID"), resultSet.getString("SERVICE_NAME"));
			}
		}.load(ratingContext, MODULE, "SELECT SERVICE_ID, SERVICE_NAME FROM SERVICE");
	}

	/** The id of the named service, null when unknown. */
	public String getServiceId(String serviceName) {
		for (Map.Entry<String, String> entry : serviceNames.entrySet()) {
			if (entry.getValue().equals(serviceName)) {
				return entry.getKey();
			}
		}
		return null;
	}

	public String getServiceName(String serviceId) {
		return serviceNames.get(serviceId);
	}
}
