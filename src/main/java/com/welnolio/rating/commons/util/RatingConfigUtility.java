package com.welnolio.rating.commons.util;

/**
 * Rating settings taken from RATING_CONFIG when RatingConfigCacheManager loads.
 */
public class RatingConfigUtility {

	/** 0: a batch goes to the service of its first row as one batch; else each row is rated on its own. */
	public static int BATCH_SUPPORT;

	private RatingConfigUtility() {
	}
}
