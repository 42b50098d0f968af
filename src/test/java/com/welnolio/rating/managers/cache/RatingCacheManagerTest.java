/*
 * Runs the charging session manager against the rebuilt H2 test database. It checks through
 * responses that rates and enrichment rules come from caches loaded at init or at reloadCache. It
 * also checks that a failed init leaves the earlier caches serving, and that request and response
 * enrichment policies rewrite packets as their rows say.
 */
package com.welnolio.rating.managers.cache;

import static com.welnolio.RatingTestSupport.provider;
import static com.welnolio.RatingTestSupport.request;
import static com.welnolio.RatingTestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welnolio.RatingTestSupport;
import com.welnolio.ratingapi.ChargingManagerInitializationException;
import com.welnolio.ratingapi.IChargingSessionManager;
import com.welnolio.ratingapi.RatingBLException;
import com.welnolio.ratingapi.db.IDataSourceProvider;
import com.welnolio.ratingapi.db.IRatingDataSource;
import com.welnolio.ratingapi.util.IRequestParameters;
import com.welnolio.ratingapi.util.IResponseObject;

import java.sql.SQLException;

import org.junit.Before;
import org.junit.Test;

/** The rating caches and enrichment rules as a host sees them through the charging session manager. */
public class RatingCacheManagerTest {
	/**
	 * Column list for the policy parameters; each test appends value tuples. In this data the 'C'
	 * rows name compared parameters and the 'E' rows name the parameters that are written.
	 */
	private static final String PARAM = "INSERT INTO RATING_POLICY_PARAM (POLICY_ID, PARAM_ORDER, PARAM_KIND, PARAMETER_NAME,"
			+ " PARAMETER_TYPE, OPERATOR, PARAM_VALUE, FIXED_STATUS, DATATYPE_NAME) VALUES ";
	private IChargingSessionManager manager;

	@Before
	public void setUp() throws Exception {
		// Each test rebuilds the database and re-initializes the shared manager, so cache changes
		// do not carry over between tests.
		manager = RatingTestSupport.reset();
	}

	private IResponseObject rate(String account) throws RatingBLException {
		// Every rated request uses 120 s at the same event time, so a change in charge comes only
		// from the cached rate or pulse size.
		return manager.accountingRequest(request("ACCOUNT-ID", account, "DURATION", "120", "EVENT-TIME", "2026-01-05 10:00:00"));
	}

	private static double charge(IResponseObject response) {
		return Double.parseDouble(response.get("CHARGE"));
	}

	@Test
	public void initLoadsCachesFailsOnMissingTableAndKeepsThemWithoutCacheConfig() throws Exception {
		assertEquals(2.0, charge(rate("ACC1")), 0.001); // 2 pulses of 60 s at 1.00, day hours
		// The table now says 3, but init with false still charges 2.0, so that call keeps the
		// caches already loaded.
		sql("UPDATE PACKAGE_RATE SET RATE = 3 WHERE PACKAGE_ID = 'PKG1' AND SERVICE_NAME = 'VOICE'");
		manager.init(provider(), false);
		assertEquals(2.0, charge(rate("ACC1")), 0.001);
		// Without CURRENCY the cache load fails, and init wraps a CacheInitializationException as
		// the cause of its exception.
		sql("DROP TABLE CURRENCY");
		try {
			manager.init(provider());
			fail();
		} catch (ChargingManagerInitializationException expected) {
			assertTrue(expected.getCause() instanceof CacheInitializationException);
		}
		assertEquals(1, rate("ACC1").getResponseCode()); // the previous managers still serve
	}

	@Test
	public void setRatingAppContextHandsTheNewProviderToAgentRequests() throws Exception {
		final IDataSourceProvider base = provider();
		// Counts how often the replacement provider is asked for a data source.
		final int[] calls = {0};
		// Adds one pending VOICE failure so the agent query has a row to return.
		sql("INSERT INTO CDR_FAILURE (SERVICE_NAME, STATUS, REQUEST_DATA, CREATE_DATE) VALUES ('VOICE', 'P', '', CURRENT_TIMESTAMP)");
		manager.setRatingAppContext(new IDataSourceProvider() {
			public IRatingDataSource getRatingDataSource() throws SQLException {
				calls[0]++;
				return base.getRatingDataSource();
			}
		});
		assertEquals(1, manager.reProcessAgentRequest().length);
		// A positive count shows the agent request used the provider set here, not the one from
		// init.
		assertTrue(calls[0] > 0);
	}

	@Test
	public void reloadCacheRereadsRatesAndRulesButNotPulseSizes() throws Exception {
		// Triples the rate, halves the pulse size and adds policy R1 of type '2', which adds NOTE
		// to responses.
		sql("UPDATE PACKAGE_RATE SET RATE = 3 WHERE PACKAGE_ID = 'PKG1' AND SERVICE_NAME = 'VOICE'",
				"UPDATE PULSE_UNIT_TYPE SET PULSE_SIZE = 30 WHERE PULSE_UNIT_TYPE_ID = 'MIN'",
				"INSERT INTO RATING_ENRICHMENT_POLICY VALUES ('R1', '2', 1)", PARAM + "('R1', 1, 'E', 'NOTE', 'A', 0, 'RATED', 'Y', NULL)");
		// The test expects code 0 from a reload.
		assertEquals(0, manager.reloadCache().getResponseCode());
		IResponseObject response = rate("ACC1");
		// 2 pulses × 3.00 = 6.0, so the new rate is read while the pulse size stays cached.
		assertEquals(6.0, charge(response), 0.001); // still 2 pulses of 60 s
		assertEquals("RATED", response.get("NOTE"));
	}

	@Test
	public void requestEnrichmentRoutesAndRewritesBeforeRating() throws Exception {
		// Q1 matches when CALLER starts with a listed prefix ("9111" starts with "91"). It sets
		// SERVICE-NAME, trims "-ROAM" from ACCOUNT-ID and deletes JUNK. Q2 adds TAG for 120
		// against 100 with an event after 2025. Q3 uses operator 4 on the same duration and must
		// not fire.
		sql("INSERT INTO RATING_ENRICHMENT_POLICY VALUES ('Q1', '1', 1), ('Q2', '1', 2), ('Q3', '1', 3)",
				PARAM + "('Q1', 1, 'C', 'CALLER', NULL, 7, '80,91', 'Y', NULL), ('Q1', 2, 'C', 'CALLED', NULL, 1, 'CALLER', 'N', NULL),"
				+ " ('Q1', 1, 'E', 'SERVICE-NAME', 'A', 0, 'VOICE', 'Y', NULL), ('Q1', 2, 'E', 'ACCOUNT-ID', 'U', 3, '-ROAM', 'Y', NULL),"
				+ " ('Q1', 3, 'E', 'JUNK', 'D', 0, NULL, 'Y', NULL),"
				+ " ('Q2', 1, 'C', 'DURATION', NULL, 5, '100', 'Y', 'integer'), ('Q2', 2, 'C', 'EVENT-TIME', NULL, 3, '2025-01-01 00:00:00', 'Y', 'date'),"
				+ " ('Q2', 1, 'E', 'TAG', 'A', 0, 'BIG', 'Y', NULL), ('Q3', 1, 'C', 'DURATION', NULL, 4, '100', 'Y', 'integer'),"
				+ " ('Q3', 1, 'E', 'TAG2', 'A', 0, 'SMALL', 'Y', NULL)");
		manager.reloadCache();
		// Two passes on fresh packets show that the cached rules give the same rewrite on repeated
		// use.
		for (int i = 0; i < 2; i++) {
			IRequestParameters request = request("SERVICE-NAME", "PHONE", "ACCOUNT-ID", "ACC1-ROAM", "CALLER", "9111", "CALLED", "9111",
					"JUNK", "x", "DURATION", "120", "EVENT-TIME", "2026-01-05 10:00:00");
			assertEquals(1, manager.authorizationRequest(request).getResponseCode());
			// The packet passed in is edited in place, so the rewritten values are read back from
			// the request itself.
			assertEquals("VOICE", request.get("SERVICE-NAME"));
			assertEquals("ACC1", request.get("ACCOUNT-ID"));
			assertNull(request.get("JUNK"));
			assertEquals("BIG", request.get("TAG"));
			assertNull(request.get("TAG2"));
		}
		try {
			// An unparsable EVENT-TIME makes the request throw with the code asserted below.
			manager.authorizationRequest(request("ACCOUNT-ID", "ACC1", "DURATION", "120", "EVENT-TIME", "bad"));
			fail();
		} catch (RatingBLException expected) {
			assertEquals(4001000, expected.getErrorCode());
		}
	}

	@Test
	public void responseEnrichmentOnlyOnPositiveCode() throws Exception {
		sql("INSERT INTO RATING_ENRICHMENT_POLICY VALUES ('R1', '2', 1)", PARAM + "('R1', 1, 'E', 'NOTE', 'A', 0, 'RATED', 'Y', NULL)");
		manager.reloadCache();
		assertEquals("RATED", manager.authorizationRequest(request("ACCOUNT-ID", "ACC1", "DURATION", "120")).get("NOTE"));
		// ACC3 is refused with code 0, and its response gets no NOTE.
		IResponseObject refused = manager.authorizationRequest(request("ACCOUNT-ID", "ACC3", "DURATION", "120"));
		assertEquals(0, refused.getResponseCode());
		assertNull(refused.get("NOTE"));
	}
}
