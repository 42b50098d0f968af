package com.welnolio.rating.managers.cache;

import com.welnolio.ratingapi.base.IRatingAppContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Cache of the RATE_CARD_TYPE table: charging mode (PULSE or FLAT) by rate card type id.
 */
public class RateCardTypeCacheManager {
	private static final String MODULE = "RATE_CARD_TYPE_CACHE_MGR";
	private static final RateCardTypeCacheManager INSTANCE = new RateCardTypeCacheManager();
	private volatile HashMap<String, String> chargingModes = new HashMap<String, String>();

	private RateCardTypeCacheManager() {
	}

	public static RateCardTypeCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the whole table; the previous contents stay when the read fails.
	 */
	public void init(IRatingAppContext ratingContext) throws CacheInitializationException {
		chargingModes = new CacheLoader<String, String>() {
			protected void readRow(ResultSet resultSet) throws SQLException {
				map.put(resultSet.getString("RATE_CARD_TYPE_ID"), resultSet.getString("CHARGING_MODE"));
			}
		}.load(ratingContext, MODULE, "SELECT RATE_CARD_TYPE_ID, CHARGING_MODE FROM RATE_CARD_TYPE");
	}

	public String getChargingMode(String rateCardTypeId) {
		return chargingModes.get(rateCardTypeId);
	}
}
