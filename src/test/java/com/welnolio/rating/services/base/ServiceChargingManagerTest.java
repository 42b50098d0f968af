/*
 * Drives the charging session manager from end to end. Each test starts from the seeded database
 * that RatingTestSupport resets. Tests build requests from key/value pairs and call the
 * authorization, accounting, batch, reprocess, rerating and unbilled-usage entry points. They then
 * read answers, balances, CDR rows and CDR_FAILURE rows back by direct SQL through the helpers.
 * Calls within a test run in order on purpose, because balances, CDRs and failure IDs carry over
 * from one call to the next.
 */
package com.welnolio.rating.services.base;

import static com.welnolio.RatingTestSupport.request;
import static com.welnolio.RatingTestSupport.sql;
import static com.welnolio.RatingTestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.welnolio.RatingTestSupport;
import com.welnolio.rating.managers.bl.account.data.AccountData;
import com.welnolio.ratingapi.IChargingSessionManager;
import com.welnolio.ratingapi.RatingBLException;
import com.welnolio.ratingapi.data.BatchRequestData;
import com.welnolio.ratingapi.data.ReprocessRequestKey;
import com.welnolio.ratingapi.data.ReratingRequestKey;
import com.welnolio.ratingapi.util.IResponseObject;

import java.sql.Timestamp;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/** The services' rating engine as a host drives it through the charging session manager. */
public class ServiceChargingManagerTest {
	/**
	 * Event time where full rate applies: at this hour ACC1 pays 1 per pulse, while the night
	 * hours in chargeRules pay half.
	 */
	private static final String DAY = "2026-01-05 10:00:00";
	private IChargingSessionManager m;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so absolute balances asserted later, such as ACC1 starting at
		// 100, hold.
		m = RatingTestSupport.reset();
	}

	/**
	 * Leaves out SERVICE-NAME, and the CDR row checked in accountingChargesOrRecordsTheFailure
	 * shows such calls are rated as VOICE.
	 */
	private IResponseObject voice(String account, String duration, String time) throws Exception {
		return m.accountingRequest(request("ACCOUNT-ID", account, "DURATION", duration, "EVENT-TIME", time));
	}

	private static RatingBLException thrown(ThrowingRunnable call) {
		return assertThrows(RatingBLException.class, call);
	}

	/**
	 * Returns the highest CDR_FAILURE_ID, which is the row the failed call just wrote as long as
	 * IDs rise with each insert.
	 */
	private long fail(int code, String... pairs) throws Exception {
		assertEquals(code, thrown(() -> m.accountingRequest(request(pairs))).getErrorCode());
		return Long.parseLong(value("SELECT MAX(CDR_FAILURE_ID) FROM CDR_FAILURE"));
	}

	/**
	 * Status and error code joined, so a pending failure with 4002001 reads P4002001.
	 */
	private static String failure(long id) throws Exception {
		return value("SELECT STATUS || ERROR_CODE FROM CDR_FAILURE WHERE CDR_FAILURE_ID = " + id);
	}

	private static double balance(String account) throws Exception {
		return Double.parseDouble(value("SELECT BALANCE FROM ACCOUNT WHERE ACCOUNT_ID = '" + account + "'"));
	}

	/**
	 * The cast makes every charge print with a decimal point, e.g. "3.0 0.9 1.0 1.0".
	 */
	private static String charges() throws Exception {
		return value("SELECT LISTAGG(CAST(CHARGE AS DOUBLE), ' ') WITHIN GROUP (ORDER BY CDR_ID) FROM CDR");
	}

	private static BatchRequestData batch(String[] keys, String[]... rows) {
		BatchRequestData batch = new BatchRequestData();
		batch.setKeyParameter(keys);
		batch.setValues(rows);
		return batch;
	}

	/**
	 * One single-column row per failure ID under the key CDR_FAILURE_ID.
	 */
	private static BatchRequestData ids(long... ids) {
		String[][] rows = new String[ids.length][1];
		for (int i = 0; i < ids.length; i++) {
			rows[i][0] = "" + ids[i];
		}
		return batch(new String[] {"CDR_FAILURE_ID"}, rows);
	}

	/**
	 * Null batch ID and data reprocess one failure by ID; callers pass ID 0 when they select by
	 * batch ID or batch data instead.
	 */
	private static ReprocessRequestKey key(String service, long id, String batchId, BatchRequestData data) {
		ReprocessRequestKey key = new ReprocessRequestKey();
		key.setServiceName(service);
		key.setCdrFailureId(id);
		key.setBatchId(batchId);
		key.setIBatchRequestData(data);
		return key;
	}

	/**
	 * The window covers the first three calls in reratingChargesUnbilledCdrsInScope but not the
	 * fourth, which is rerated only when its CDR ID is named.
	 */
	private static ReratingRequestKey rerating(String account, long cdrId) {
		ReratingRequestKey key = new ReratingRequestKey();
		key.setServiceName("VOICE");
		key.setAccountId(account);
		key.setStartTime(Timestamp.valueOf("2026-01-05 00:00:00"));
		key.setEndTime(Timestamp.valueOf("2026-01-07 00:00:00"));
		key.setCdrId(cdrId);
		return key;
	}

	/**
	 * Joins code, units and charge, e.g. "1 6000 100".
	 */
	private static String grant(IResponseObject r) {
		return r.getResponseCode() + " " + r.get("GRANTED-UNITS") + " " + r.get("CHARGE");
	}

	@Test
	public void authorizationGrantsWhatIsLeft() throws Exception {
		// 120 pulses asked, balance 100 pays 100, S1 holds them until its accounting
		assertEquals("1 6000 100", grant(m.authorizationRequest(request("ACCOUNT-ID", "ACC1", "DURATION", "7200", "EVENT-TIME", DAY, "SESSION-ID", "S1"))));
		// S1 holds all of ACC1's balance, so even one pulse is refused with code 0.
		assertEquals(0, m.reAuthorizationRequest(request("ACCOUNT-ID", "ACC1", "DURATION", "60", "EVENT-TIME", DAY)).getResponseCode());
		// The 600 seconds cost 10 pulses, and the rest of S1's hold is released, leaving 90 to
		// grant.
		m.accountingRequest(request("ACCOUNT-ID", "ACC1", "DURATION", "600", "EVENT-TIME", DAY, "SESSION-ID", "S1"));
		assertEquals("1 5400 90", grant(m.reAuthorizationRequest(request("ACCOUNT-ID", "ACC1", "DURATION", "7200", "EVENT-TIME", DAY))));
		// balance 0 + credit limit 50 at 0.9 a pulse (GOLD): 55 pulses
		assertEquals("1 3300 49.5", grant(m.authorizationRequest(request("ACCOUNT-ID", "ACC2", "DURATION", "6000", "EVENT-TIME", DAY))));
		// PKG2 charges 2 a pulse (see the reprocess test), so a balance of 4 buys 2 pulses, 120
		// units.
		AccountData account = new AccountData();
		account.setAccountId("HANDED");
		account.setPackageId("PKG2");
		account.setBalance(4);
		assertEquals("1 120 4", grant(m.authorizationRequest(account, request("DURATION", "600", "EVENT-TIME", DAY))));
		// An unknown service is refused with a message rather than a grant.
		assertEquals("Service Description missing.",
				thrown(() -> m.authorizationRequest(request("SERVICE-NAME", "FOO", "ACCOUNT-ID", "ACC1", "DURATION", "60"))).getMessage());
	}

	@Test
	public void accountingChargesOrRecordsTheFailure() throws Exception {
		// 61 seconds rounds up to 2 pulses at 1 each, taking ACC1 from 100 to 98.
		IResponseObject r = voice("ACC1", "61", DAY);
		assertEquals("2 2 98", r.get("PULSES") + " " + r.get("CHARGE") + " " + r.get("BALANCE"));
		assertEquals("ACC1 VOICE 2", value("SELECT CONCAT_WS(' ', ACCOUNT_ID, SERVICE_NAME, PULSES) FROM CDR WHERE CDR_ID = " + r.get("CDR-ID")));
		// Unknown account gives 4002001, no ACCESS rate for ACC3 gives 4002002 and a non-numeric
		// duration gives 4002003; each leaves a failure row with status P.
		assertEquals("P4002001", failure(fail(4002001, "ACCOUNT-ID", "NOPE", "DURATION", "60")));
		assertEquals("P4002002", failure(fail(4002002, "SERVICE-NAME", "ACCESS", "ACCOUNT-ID", "ACC3", "VOLUME", "5")));
		assertEquals("P4002003", failure(fail(4002003, "ACCOUNT-ID", "ACC1", "DURATION", "abc")));
	}

	@Test
	public void batchAccountingWithAndWithoutBatchSupport() throws Exception {
		String[] keys = {"SERVICE-NAME", "ACCOUNT-ID", "DURATION", "EVENT-TIME"};
		// Batch support is off, so rows are rated one at a time: the NOPE row fails and the two
		// ACC1 rows cost 1 and 2.
		IResponseObject r = m.batchAccountingRequest(batch(keys, new String[] {"VOICE", "ACC1", "60", DAY},
				new String[] {"SSTP", "NOPE", "60", DAY}, new String[] {"SSTP", "ACC1", "120", DAY}));
		assertEquals("2 1", r.get("RATED-COUNT") + " " + r.get("FAILED-COUNT"));
		assertEquals(97, balance("ACC1"), 1e-9); // every row at the VOICE rate
		// The manager answers config from its cache, so the new value takes effect only after
		// reloadCache.
		sql("UPDATE RATING_CONFIG SET CONFIG_VALUE = '1' WHERE CONFIG_KEY = 'BATCH_SUPPORT'");
		m.reloadCache();
		// The VOICE row costs 1 and the SSTP row 1, taking ACC1 from 97 to 95.
		r = m.batchAccountingRequest(batch(keys, new String[] {"VOICE", "ACC1", "60", DAY}, new String[] {"SSTP", "ACC1", "120", DAY}));
		assertEquals("1 95", r.get("CHARGE") + " " + r.get("BALANCE")); // the last row's answer, at the SSTP rate
	}

	@Test
	public void accountDataRequestAnswersTheAccount() throws Exception {
		// ACC2 is the postpaid GOLD account with a zero balance that the authorization test lets
		// draw on its credit limit.
		IResponseObject r = m.accountDataRequest(request("ACCOUNT-ID", "ACC2"));
		assertEquals("PKG1 POSTPAID 0 1", r.get("PACKAGE-ID") + " " + r.get("ACCOUNT-TYPE-ID") + " " + r.get("BALANCE") + " " + r.get("USAGE-BILL-DAY"));
		assertEquals("GOLD", ((AccountData) r.getResponseObject()).getCustomerCategoryId());
	}

	@Test
	public void reprocessChargesMendedFailuresOnly() throws Exception {
		// NEW does not exist yet, so every failure below is recorded with 4002001.
		String[] call = {"ACCOUNT-ID", "NEW", "DURATION", "60"};
		long single = fail(4002001, call);
		long noRate = fail(4002001, "SERVICE-NAME", "ACCESS", "ACCOUNT-ID", "NEW", "VOLUME", "5");
		// Tagged with batch ID B1 so reProcessBatchExecRequest finds it by that ID.
		fail(4002001, "ACCOUNT-ID", "NEW", "DURATION", "60", "BATCH-ID", "B1");
		long byKey = fail(4002001, call);
		long byMap = fail(4002001, call);
		// GHOST is never created, so this failure is still there after reprocessing.
		long ghost = fail(4002001, "ACCOUNT-ID", "GHOST", "DURATION", "60");
		// Creating NEW on PKG2 with 10 mends the account failures, but PKG2 still has no ACCESS
		// rate.
		sql("INSERT INTO ACCOUNT (ACCOUNT_ID, PACKAGE_ID, ACCOUNT_TYPE_ID, BALANCE, USAGE_BILL_DAY) VALUES ('NEW', 'PKG2', 'PREPAID', 10, 1)");
		m.reProcessRequest(key("VOICE", single, null, null));
		// The ACCESS failure now fails on its rate, and its row is kept with the new code 4002002.
		assertEquals(4002002, thrown(() -> m.reProcessRequest(key("ACCESS", noRate, null, null))).getErrorCode());
		m.reProcessBatchExecRequest(key("VOICE", 0, "B1", null));
		m.reProcessBatchRequest(key("VOICE", 0, null, ids(byKey)));
		BatchRequestData batch = ids(ghost, byMap);
		// This overload takes only the batch, so the service comes from the RATING_AGENT_SERVICE
		// entry of the map.
		batch.setFailureServiceMap(new HashMap<String, String>());
		batch.getFailureServiceMap().put("RATING_AGENT_SERVICE", "VOICE");
		m.reProcessBatchRequest(batch);
		assertEquals(2, balance("NEW"), 1e-9); // four charges of 2
		// Mended failures are removed, leaving only noRate and ghost, 2 rows.
		assertEquals("P4002002 P4002001 2", failure(noRate) + " " + failure(ghost) + " " + value("SELECT COUNT(*) FROM CDR_FAILURE"));
	}

	@Test
	public void reratingChargesUnbilledCdrsInScope() throws Exception {
		// At the old rates ACC1 pays 1 a call and ACC2 pays 0.9 as GOLD.
		voice("ACC1", "60", DAY);
		voice("ACC2", "60", "2026-01-05 11:00:00");
		String billed = voice("ACC1", "60", "2026-01-06 10:00:00").get("CDR-ID");
		long late = Long.parseLong(voice("ACC1", "60", "2026-02-01 10:00:00").get("CDR-ID"));
		// The invoice ID marks one CDR as billed so rerating skips it, and PKG1's VOICE rate rises
		// to 3.
		sql("UPDATE CDR SET INVOICE_DATA_ID = 9 WHERE CDR_ID = " + billed, "UPDATE PACKAGE_RATE SET RATE = 3 WHERE PACKAGE_ID = 'PKG1' AND SERVICE_NAME = 'VOICE'");
		m.reloadCache();
		// Only ACC1's first CDR is rerated; the billed one and the one outside the window keep
		// 1.0.
		m.reRatingRequest(rerating("ACC1", 0));
		assertEquals("3.0 0.9 1.0 1.0", charges());
		// A null account rerates every account in the window, which brings ACC2 to 2.7.
		m.reRatingBatchRequest(rerating(null, 0));
		// Naming the late CDR by ID rerates it even though it lies outside the window.
		m.reRatingBatchExecRequest(rerating(null, late));
		assertEquals("3.0 2.7 1.0 3.0", charges());
		assertEquals(93, balance("ACC1"), 1e-9);
		// ACC2 started at zero, so its balance ends at minus the rerated charge.
		assertEquals(-2.7, balance("ACC2"), 1e-9);
	}

	/**
	 * Unbilled amount, usage and call count for the account and service ID in the batch.
	 */
	private String unbilled(BatchRequestData batch) {
		IResponseObject r = m.getUnbilledUsage(batch);
		return r.get("UNBILLED-AMOUNT") + " " + r.get("UNBILLED-USAGE") + " " + r.get("NO-OF-CALLS");
	}

	@Test
	public void unbilledUsageAndItsClosing() throws Exception {
		voice("ACC1", "60", DAY);
		voice("ACC1", "120", "2026-01-10 10:00:00");
		m.accountingRequest(request("SERVICE-NAME", "SSTP", "ACCOUNT-ID", "ACC1", "DURATION", "60", "EVENT-TIME", DAY));
		// SRV00010 selects the two VOICE calls, 180 seconds costing 3, and leaves the SSTP call
		// out.
		BatchRequestData usage = batch(new String[] {"ACCOUNTID", "SERVICEID"}, new String[] {"ACC1", "SRV00010"});
		assertEquals("3 180 2", unbilled(usage));
		String invoice = "SELECT CONCAT_WS(' ', CAST(AMOUNT AS INT), NO_OF_CALLS, START_BILL_TIME, USAGE_CYCLE_KEY, REMARK) FROM INVOICE_DATA ORDER BY INVOICE_DATA_ID DESC";
		// With both flags N the invoice row covers only the later call, 1 call for 2, and unbilled
		// usage stays as it was.
		m.getUnbilledUsageProc("ACC1", "2026-01-08 00:00:00", "2026-02-01 00:00:00", "202601", "N", "RUN1", "N", "VOICE");
		assertEquals("2 1 2026-01-08 00:00:00 202601 RUN1", value(invoice));
		assertEquals("3 180 2", unbilled(usage));
		// With both flags Y the invoice starts at the earlier call, covers both for 3, and
		// unbilled usage falls to zero.
		m.getUnbilledUsageProc("ACC1", "2026-01-08 00:00:00", "2026-02-01 00:00:00", "202601", "Y", "RUN2", "Y", "VOICE");
		assertEquals("3 2 2026-01-05 10:00:00 202601 RUN2", value(invoice));
		assertEquals("0 0 0", unbilled(usage));
	}

	@Test
	public void chargeRules() throws Exception {
		// NIGHT 22-6 at 50 %
		assertEquals("0.5 0.5 1", voice("ACC1", "60", "2026-01-05 23:00:00").get("CHARGE") + " "
				+ voice("ACC1", "60", "2026-01-06 02:00:00").get("CHARGE") + " " + voice("ACC1", "60", "2026-01-06 06:00:00").get("CHARGE"));
		assertEquals("0.45", voice("ACC2", "60", "2026-01-05 23:00:00").get("CHARGE")); // GOLD: 10 % off
		IResponseObject flat = m.accountingRequest(request("SERVICE-NAME", "CONTENT", "ACCOUNT-ID", "ACC1", "UNITS", "1000"));
		assertEquals("1 8", flat.get("PULSES") + " " + flat.get("CHARGE")); // one pulse of 7.6 JPY, 0 places
		// Authorizing CONTENT grants the 1000 units asked for at the same rounded charge of 8.
		assertEquals("1 1000 8", grant(m.authorizationRequest(request("SERVICE-NAME", "CONTENT", "ACCOUNT-ID", "ACC1", "UNITS", "1000"))));
		// 5 MB at 0.333 = 1.665, half up
		assertEquals("1.67", m.accountingRequest(request("SERVICE-NAME", "ACCESS", "ACCOUNT-ID", "ACC1", "VOLUME", "5")).get("CHARGE"));
		// A missing duration fails with 4002003, the same code as a non-numeric one.
		assertEquals(4002003, thrown(() -> m.authorizationRequest(request("ACCOUNT-ID", "ACC1"))).getErrorCode());
	}
}
