package com.welnolio.rating.services.content;

import com.welnolio.rating.services.base.BaseServiceChargingManager;
import com.welnolio.ratingapi.base.IRatingAppContext;

/**
 * Charging manager of the CONTENT service: the plain rating of BaseServiceChargingManager.
 */
public class ContentServiceChargingManager extends BaseServiceChargingManager {

	public ContentServiceChargingManager(IRatingAppContext ratingContext) {
		super(ratingContext, "CONTENT");
	}
}
