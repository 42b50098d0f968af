package com.welnolio.rating.services.access;

import com.welnolio.rating.services.base.BaseServiceChargingManager;
import com.welnolio.ratingapi.base.IRatingAppContext;

/**
 * Charging manager of the ACCESS service: the plain rating of BaseServiceChargingManager.
 */
public class AccessServiceChargingManager extends BaseServiceChargingManager {

	public AccessServiceChargingManager(IRatingAppContext ratingContext) {
		super(ratingContext, "ACCESS");
	}
}
