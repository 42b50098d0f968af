package com.welnolio.rating.services.voip;

import com.welnolio.rating.services.base.BaseServiceChargingManager;
import com.welnolio.ratingapi.base.IRatingAppContext;

/**
 * Charging manager of the VOIP service: the plain rating of BaseServiceChargingManager.
 */
public class VoipServiceChargingManager extends BaseServiceChargingManager {

	public VoipServiceChargingManager(IRatingAppContext ratingContext) {
		super(ratingContext, "VOIP");
	}
}
