package com.welnolio.rating.services.crestelofflinerating;

import com.welnolio.rating.services.base.BaseServiceChargingManager;
import com.welnolio.ratingapi.RatingBLException;
import com.welnolio.ratingapi.base.IRatingAppContext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Charging manager of the off-line rating service (CRESTEL_OFFLINE_RATING), plain rating engine:
 * the base's rating, and the statistics of the rated files in OFFLINE_RATING_FILE_STAT.
 */
public class CrestelOffLineRatingServiceManager extends BaseServiceChargingManager {

	private static final String FILE_STAT_TABLE = "OFFLINE_RATING_FILE_STAT";

	public CrestelOffLineRatingServiceManager(IRatingAppContext ratingContext) {
		super(ratingContext, "CRESTEL_OFFLINE_RATING");
	}

	/** Inserts a row a map, its keys the columns. */
	public void insertOffLineRatingFileStatData(List<Map<String, Object>> fileDataDetailList) throws RatingBLException {
		for (Map<String, Object> fileDataDetail : fileDataDetailList) {
			writeRows(FILE_STAT_TABLE, "INSERT", fileDataDetail.keySet().toArray(new String[0]), Collections.singletonList(fileDataDetail.values().toArray()));
		}
	}

	/** Updates the row of the map's FILE_ID with the map's other keys. */
	public void updateOffLineRatingFileStatData(Map<String, Object> fileDataDetail) throws RatingBLException {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("FILE_ID", fileDataDetail.get("FILE_ID"));
		row.putAll(fileDataDetail);
		writeRows(FILE_STAT_TABLE, "UPDATE", row.keySet().toArray(new String[0]), Collections.singletonList(row.values().toArray()));
	}
}
