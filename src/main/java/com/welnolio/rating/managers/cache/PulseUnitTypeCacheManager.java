package com.welnolio.rating.managers.cache;

import com.welnolio.ratingapi.base.IRatingAppContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Cache of the PULSE_UNIT_TYPE table: pulse size by pulse unit type id.
 */
public class PulseUnitTypeCacheManager {
	private static final String MODULE = "PULSE_UNIT_TYPE_CACHE_MGR";
	private static final PulseUnitTypeCacheManager INSTANCE = new PulseUnitTypeCacheManager();
	private volatile HashMap<String, Double> pulseSizes = new HashMap<String, Double>();

	private PulseUnitTypeCacheManager() {
	}

	public static PulseUnitTypeCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the whole table; the previous contents stay when the read fails.
	 */
	public void init(IRatingAppContext ratingContext) throws CacheInitializationException {
		pulseSizes = new CacheLoader<String, Double>() {
			protected void readRow(ResultSet resultSet) throws SQLException {
				map.put(resultSet.getString("PULSE_UNIT_TYPE_ID"), resultSet.getDouble("PULSE_SIZE"));
			}
		}.load(ratingContext, MODULE, "SELECT PULSE_UNIT_TYPE_ID, PULSE_SIZE FROM PULSE_UNIT_TYPE");
	}

	/** The pulse size of the unit type, 0 when unknown. */
	public double getPulseSize(String pulseUnitTypeId) {
		Double pulseSize = pulseSizes.get(pulseUnitTypeId);
		return pulseSize == null ? 0 : pulseSize.doubleValue();
	}
}
