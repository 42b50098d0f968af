package com.welnolio.rating.services.sstp;

import com.welnolio.rating.services.base.BaseServiceChargingManager;
import com.welnolio.ratingapi.base.IRatingAppContext;

/**
 * Charging manager of the SSTP service: the plain rating of BaseServiceChargingManager.
 */
public class SSTPServiceChargingManager extends BaseServiceChargingManager {

	public SSTPServiceChargingManager(IRatingAppContext ratingContext) {
		super(ratingContext, "SSTP");
	}
}
