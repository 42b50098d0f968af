package com.welnolio.rating.managers.cache;

import com.welnolio.rating.managers.bl.pkg.data.PackageRateData;
import com.welnolio.ratingapi.base.IRatingAppContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Cache of the PACKAGE_RATE table: the rate of a service in a package.
 */
public class PackageCacheManager {
	private static final String MODULE = "PACKAGE_CACHE_MGR";
	private static final PackageCacheManager INSTANCE = new PackageCacheManager();
	/** Keyed by the list (package id, service name). */
	private volatile HashMap<List<String>, PackageRateData> packageRates = new HashMap<List<String>, PackageRateData>();

	private PackageCacheManager() {
	}

	public static PackageCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the whole table; the previous contents stay when the read fails.
	 */
	public void init(IRatingAppContext ratingContext) throws CacheInitializationException {
		packageRates = new CacheLoader<List<String>, PackageRateData>() {
			protected void readRow(ResultSet resultSet) throws SQLException {
				PackageRateData data = new PackageRateData();
				data.setRateCardTypeId(resultSet.getString("RATE_CARD_TYPE_ID"));
				data.setPulseUnitTypeId(resultSet.getString("PULSE_UNIT_TYPE_ID"));
				data.setCurrencyId(resultSet.getString("CURRENCY_ID"));
				data.setOffPeakId(resultSet.getString("OFF_PEAK_ID"));
				data.setRate(resultSet.getDouble("RATE"));
				map.put(Arrays.asList(resultSet.getString("PACKAGE_ID"), resultSet.getString("SERVICE_NAME")), data);
			}
		}.load(ratingContext, MODULE, "SELECT PACKAGE_ID, SERVICE_NAME, RATE_CARD_TYPE_ID, PULSE_UNIT_TYPE_ID, CURRENCY_ID, OFF_PEAK_ID, RATE FROM PACKAGE_RATE");
	}

	/** The rate of the service in the package, null when there is none. */
	public PackageRateData getPackageRate(String packageId, String serviceName) {
		return packageRates.get(Arrays.asList(packageId, serviceName));
	}
}
