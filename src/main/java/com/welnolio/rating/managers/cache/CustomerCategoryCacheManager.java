package com.welnolio.rating.managers.cache;

import com.welnolio.ratingapi.base.IRatingAppContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Cache of the CUSTOMER_CATEGORY table: discount percent by customer category id.
 */
public class CustomerCategoryCacheManager {
	private static final String MODULE = "CUSTOMER_CATEGORY_CACHE_MGR";
	private static final CustomerCategoryCacheManager INSTANCE = new CustomerCategoryCacheManager();
	private volatile HashMap<String, Double> discounts = new HashMap<String, Double>();

	private CustomerCategoryCacheManager() {
	}

	public static CustomerCategoryCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the whole table; the previous contents stay when the read fails.
	 */
	public void init(IRatingAppContext ratingContext) throws CacheInitializationException {
		discounts = new CacheLoader<String, Double>() {
			protected void readRow(ResultSet resultSet) throws SQLException {
				map.put(resultSet.getString("CUSTOMER_CATEGORY_ID"), resultSet.getDouble("DISCOUNT_PERCENT"));
			}
		}.load(ratingContext, MODULE, "SELECT CUSTOMER_CATEGORY_ID, DISCOUNT_PERCENT FROM CUSTOMER_CATEGORY");
	}

	/** The discount percent of the category, 0 when the id is null or unknown. */
	public double getDiscountPercent(String customerCategoryId) {
		Double discount = discounts.get(customerCategoryId);
		return discount == null ? 0 : discount.doubleValue();
	}
}
