/*
 * Checks ratingConfigRequest on the singleton manager after a reset: a seeded key returns its
 * stored value, and an unknown key returns the default passed in.
 */
package com.welnolio.ratingapi;

import static org.junit.Assert.assertEquals;

import com.welnolio.RatingTestSupport;

import org.junit.Before;
import org.junit.Test;

/** ratingConfigRequest answers the cached RATING_CONFIG value, else the value passed in. */
public class RatingConfigRequestTest {

	/**
	 * Runs before each test so the seeded CDR_PATH value is in place.
	 */
	@Before
	public void reset() throws Exception {
		RatingTestSupport.reset();
	}

	@Test
	public void cachedValueOfAKey() throws Exception {
		assertEquals("/var/cdr", ChargingSessionManager.getInstance().ratingConfigRequest("CDR_PATH", "x"));
	}

	@Test
	public void valuePassedInForAnAbsentKey() throws Exception {
		assertEquals("x", ChargingSessionManager.getInstance().ratingConfigRequest("NO_SUCH_KEY", "x"));
	}
}
