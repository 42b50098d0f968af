package com.welnolio.rating.managers.cache;

import com.welnolio.rating.managers.bl.commons.data.CDRFailureCategoryDetailData;
import com.welnolio.ratingapi.base.IRatingAppContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Cache of the CDR_FAILURE_CATEGORY table: error reason and description by error code.
 */
public class CDRFailureCategoryDetailCacheManager {
	private static final String MODULE = "CDR_FAILURE_CATEGORY_CACHE_MGR";
	private static final CDRFailureCategoryDetailCacheManager INSTANCE = new CDRFailureCategoryDetailCacheManager();
	private volatile HashMap<Integer, CDRFailureCategoryDetailData> categories = new HashMap<Integer, CDRFailureCategoryDetailData>();

	private CDRFailureCategoryDetailCacheManager() {
	}

	public static CDRFailureCategoryDetailCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the whole table; the previous contents stay when the read fails.
	 */
	public void init(IRatingAppContext ratingContext) throws CacheInitializationException {
		categories = new CacheLoader<Integer, CDRFailureCategoryDetailData>() {
			protected void readRow(ResultSet resultSet) throws SQLException {
				CDRFailureCategoryDetailData data = new CDRFailureCategoryDetailData();
				data.setErrorCode(resultSet.getInt("ERROR_CODE"));
				data.setErrorReason(resultSet.getString("ERROR_REASON"));
				data.setErrorDesc(resultSet.getString("ERROR_DESC"));
				map.put(data.getErrorCode(), data);
			}
		}.load(ratingContext, MODULE, "SELECT ERROR_CODE, ERROR_REASON, ERROR_DESC FROM CDR_FAILURE_CATEGORY");
	}

	/** The category of the error code, null when unknown. */
	public CDRFailureCategoryDetailData getCDRFailureCategoryDetail(int errorCode) {
		return categories.get(errorCode);
	}
}
