package com.welnolio.rating.managers.cache;

import com.welnolio.ratingapi.base.IRatingAppContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Cache of the CURRENCY table: decimal places by currency id.
 */
public class CurrencyCacheManager {
	private static final String MODULE = "CURRENCY_CACHE_MGR";
	private static final CurrencyCacheManager INSTANCE = new CurrencyCacheManager();
	private volatile HashMap<String, Integer> decimalPlaces = new HashMap<String, Integer>();

	private CurrencyCacheManager() {
	}

	public static CurrencyCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the whole table; the previous contents stay when the read fails.
	 */
	public void init(IRatingAppContext ratingContext) throws CacheInitializationException {
		decimalPlaces = new CacheLoader<String, Integer>() {
			protected void readRow(ResultSet resultSet) throws SQLException {
				map.put(resultSet.getString("CURRENCY_ID"), resultSet.getInt("DECIMAL_PLACES"));
			}
		}.load(ratingContext, MODULE, "SELECT CURRENCY_ID, DECIMAL_PLACES FROM CURRENCY");
	}

	/** The decimal places of the currency, 0 when unknown. */
	public int getDecimalPlaces(String currencyId) {
		Integer places = decimalPlaces.get(currencyId);
		return places == null ? 0 : places.intValue();
	}
}
