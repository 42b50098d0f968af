package com.welnolio.rating.services.voice;

import com.welnolio.rating.services.base.BaseServiceChargingManager;
import com.welnolio.ratingapi.base.IRatingAppContext;

/**
 * Charging manager of the VOICE service: the plain rating of BaseServiceChargingManager.
 */
public class VoiceServiceChargingManager extends BaseServiceChargingManager {

	public VoiceServiceChargingManager(IRatingAppContext ratingContext) {
		super(ratingContext, "VOICE");
	}
}
