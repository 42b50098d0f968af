package com.welnolio.rating.managers.cache;

import com.welnolio.ratingapi.base.IRatingAppContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Cache of the OFF_PEAK table: the hours [START_HOUR, END_HOUR) and RATE_PERCENT of each off-peak id.
 */
public class OffPeakManagementCacheManager {
	private static final String MODULE = "OFF_PEAK_CACHE_MGR";
	private static final OffPeakManagementCacheManager INSTANCE = new OffPeakManagementCacheManager();
	/** {START_HOUR, END_HOUR, RATE_PERCENT} by off-peak id. */
	private volatile HashMap<String, double[]> offPeaks = new HashMap<String, double[]>();

	private OffPeakManagementCacheManager() {
	}

	public static OffPeakManagementCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the whole table; the previous contents stay when the read fails.
	 */
	public void init(IRatingAppContext ratingContext) throws CacheInitializationException {
		offPeaks = new CacheLoader<String, double[]>() {
			protected void readRow(ResultSet resultSet) throws SQLException {
				map.put(resultSet.getString("OFF_PEAK_ID"), new double[] {resultSet.getInt("START_HOUR"), resultSet.getInt("END_HOUR"), resultSet.getDouble("RATE_PERCENT")});
			}
		}.load(ratingContext, MODULE, "SELECT OFF_PEAK_ID, START_HOUR, END_HOUR, RATE_PERCENT FROM OFF_PEAK");
	}

	/**
	 * The percent of the rate charged at the hour: RATE_PERCENT inside [START_HOUR, END_HOUR),
	 * wrapping past midnight when START_HOUR > END_HOUR, else (and for a null or unknown id) 100.
	 */
	public double getRatePercent(String offPeakId, int hourOfDay) {
		double[] offPeak = offPeaks.get(offPeakId);
		if (offPeak == null) {
			return 100;
		}
		boolean inside = (offPeak[0] <= offPeak[1]) ? (hourOfDay >= offPeak[0] && hourOfDay < offPeak[1]) : (hourOfDay >= offPeak[0] || hourOfDay < offPeak[1]);
		return inside ? offPeak[2] : 100;
	}
}
