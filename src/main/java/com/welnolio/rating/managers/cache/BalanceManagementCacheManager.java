package com.welnolio.rating.managers.cache;

import com.welnolio.ratingapi.base.IRatingAppContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Cache of the BALANCE_MANAGEMENT table: credit limit by account type id.
 */
public class BalanceManagementCacheManager {
	private static final String MODULE = "BALANCE_MGMT_CACHE_MGR";
	private static final BalanceManagementCacheManager INSTANCE = new BalanceManagementCacheManager();
	private volatile HashMap<String, Double> creditLimits = new HashMap<String, Double>();

	private BalanceManagementCacheManager() {
	}

	public static BalanceManagementCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the whole table; the previous contents stay when the read fails.
	 */
	public void init(IRatingAppContext ratingContext) throws CacheInitializationException {
		creditLimits = new CacheLoader<String, Double>() {
			protected void readRow(ResultSet resultSet) throws SQLException {
				map.put(resultSet.getString("ACCOUNT_TYPE_ID"), resultSet.getDouble("CREDIT_LIMIT"));
			}
		}.load(ratingContext, MODULE, "SELECT ACCOUNT_TYPE_ID, CREDIT_LIMIT FROM BALANCE_MANAGEMENT");
	}

	/** The credit limit of the account type, 0 when the id is null or unknown. */
	public double getCreditLimit(String accountTypeId) {
		Double creditLimit = creditLimits.get(accountTypeId);
		return creditLimit == null ? 0 : creditLimit.doubleValue();
	}
}
