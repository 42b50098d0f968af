/*
 * Drives the agent-side entry points of the charging session manager against the rebuilt H2
 * database and checks the rows they read and change. These cover CDR failure reprocessing,
 * rerating requests, due account events, usage cycle closing and hot settlement, recurring
 * charges, balance expiry, and the batch writes of detail rows, CDR rows and off-line file
 * statistics.
 */
package com.welnolio.rating.services.base;

import static com.welnolio.RatingTestSupport.request;
import static com.welnolio.RatingTestSupport.sql;
import static com.welnolio.RatingTestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welnolio.RatingTestSupport;
import com.welnolio.rating.managers.bl.commons.data.RecurringChargeData;
import com.welnolio.ratingapi.IChargingSessionManager;
import com.welnolio.ratingapi.RatingBLException;
import com.welnolio.ratingapi.data.*;
import com.welnolio.ratingapi.util.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/** The agent jobs of GLBLSRVC as a host runs them through the charging session manager. */
public class AgentChargingManagerTest {
	/**
	 * Column list for CDR inserts; a NULL INVOICE_DATA_ID marks a row as unbilled, which the
	 * unbilled counts below rely on.
	 */
	private static final String CDR = "INSERT INTO CDR (ACCOUNT_ID, SERVICE_NAME, USAGE_VALUE, PULSES, CHARGE, EVENT_TIME, INVOICE_DATA_ID) VALUES ";
	/**
	 * A date long past, so rows using it are due whenever the tests run.
	 */
	private static final String PAST = "'2000-01-01'";
	private IChargingSessionManager manager;

	@Before
	public void setUp() throws Exception {
		manager = RatingTestSupport.reset();
	}

	private static int count(String fromWhere) throws Exception {
		// Wraps the given FROM/WHERE text in SELECT COUNT(*) and parses the single result.
		return Integer.parseInt(value("SELECT COUNT(*) FROM " + fromWhere));
	}

	/**
	 * Splits the header and rows on commas; for example, batch("A,B", "1,2") gives keys [A, B] and
	 * values [[1, 2]].
	 */
	private static IBatchRequestData batch(String keys, String... rows) {
		BatchRequestData batch = new BatchRequestData();
		batch.setKeyParameter(keys.split(","));
		String[][] values = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			values[i] = rows[i].split(",");
		}
		batch.setValues(values);
		return batch;
	}

	/**
	 * Renders each key as service/failure id/batch id, plus any batch values. The keys are sorted
	 * in a TreeSet, so assertions do not depend on return order; identical keys collapse into one.
	 */
	private static String keys(ReprocessRequestKey... keys) {
		TreeSet<String> texts = new TreeSet<String>();
		for (ReprocessRequestKey key : keys) {
			IBatchRequestData batch = key.getIBatchRequestData();
			texts.add(key.getServiceName() + "/" + key.getCdrFailureId() + "/" + key.getBatchId() + (batch == null ? "" : Arrays.deepToString(batch.getValues())));
		}
		return texts.toString();
	}

	/**
	 * Account NEW does not exist, so accounting fails with the asserted code, and each failure
	 * leaves a pending CDR_FAILURE row.
	 */
	private void failUnknown(String service, String usageKey, String batchId) {
		try {
			manager.accountingRequest(request("SERVICE-NAME", service, "ACCOUNT-ID", "NEW", usageKey, "60", "BATCH-ID", batchId, "EVENT-TIME", "2026-01-05 10:00:00"));
			fail();
		} catch (RatingBLException expected) {
			assertEquals(4002001, expected.getErrorCode());
		}
	}

	@Test
	public void reprocessAgentsFeedFailuresToServicesUntilTheAccountIsMended() throws Exception {
		// Two VOICE failures in batch B1 and one ACCESS failure in B2 become failure ids 1, 2 and
		// 3, in that order.
		failUnknown("VOICE", "DURATION", "B1");
		failUnknown("VOICE", "DURATION", "B1");
		failUnknown("ACCESS", "VOLUME", "B2");
		ReprocessRequestKey[] each = manager.reProcessAgentRequest();
		assertEquals("[ACCESS/3/B2, VOICE/1/B1, VOICE/2/B1]", keys(each));
		// Each key here carries failure id 0, no batch id and one failure id in its batch values,
		// one key per service.
		ReprocessRequestKey[] cut = manager.reProcessBatchAgentRequest(2, 1);
		assertEquals("[ACCESS/0/null[[3]], VOICE/0/null[[1]]]", keys(cut));
		// Index 1 is taken to be the VOICE entry, and the assertion checks that it lists failures
		// 1 and 2.
		IBatchRequestData voice = manager.reProcessBatchEntitiesRequest()[1];
		assertEquals("VOICE[[1], [2]]", voice.getFailureServiceMap().get("RATING_AGENT_SERVICE") + Arrays.deepToString(voice.getValues()));
		ReprocessRequestKey[] perBatch = manager.reProcessBatchEntityRequest();
		assertEquals("[ACCESS/0/B2, VOICE/0/B1]", keys(perBatch));
		// The per-batch keys come in no fixed order, so v holds the VOICE index.
		int v = "VOICE".equals(perBatch[0].getServiceName()) ? 0 : 1;

		// Marking the VOICE batch takes failures 1 and 2 out of the agent's pending list.
		manager.updateCDRFailureStatus(voice);
		assertEquals("[ACCESS/3/B2]", keys(manager.reProcessAgentRequest()));
		manager.updateCDRFailureStatusToReprocess();
		manager.updateCDRFailureStatusToInprocess(each[0]); // by id
		manager.updateCDRFailureStatusToInprocess(perBatch[v]); // by service and batch id
		assertEquals(3, count("CDR_FAILURE WHERE STATUS = 'I'"));
		// Returning the rows to pending lets the reprocess calls below pick them up.
		manager.updateCDRFailureStatusToReprocess();

		try { // account still unknown: stays pending
			// Reprocessing while the account is still missing throws again and keeps the row
			// pending, as the count of three confirms.
			manager.reProcessRequest(each[0]);
			fail();
		} catch (RatingBLException expected) {
			assertEquals(4002001, expected.getErrorCode());
		}
		assertEquals(3, count("CDR_FAILURE WHERE STATUS = 'P' AND ERROR_CODE = 4002001"));
		sql("INSERT INTO ACCOUNT (ACCOUNT_ID, PACKAGE_ID, BALANCE, USAGE_BILL_DAY) VALUES ('NEW', 'PKG1', 10, 1)");
		manager.reProcessBatchRequest(cut[1]); // failure 1
		// After the account exists, the two VOICE reprocess calls leave only the ACCESS failure.
		manager.reProcessBatchRequest(voice); // 1 is gone, 2 is charged
		assertEquals(1, count("CDR_FAILURE"));
		// The ACCESS batch B2 goes through the per-batch exec path and empties CDR_FAILURE.
		manager.reProcessBatchExecRequest(perBatch[1 - v]);
		assertEquals(0, count("CDR_FAILURE"));
		// 10 − 1 − 1 − 19.98 = −11.98, so the balance is allowed to go below zero.
		assertEquals("-11.980000", value("SELECT BALANCE FROM ACCOUNT WHERE ACCOUNT_ID = 'NEW'")); // 10 - 1 - 1 - 60 MB x 0.333
	}

	@Test
	public void reratingAgentsTakePendingRequestsAndSplitThemByAccountAndCdr() throws Exception {
		String request = "INSERT INTO RERATING_REQUEST (ACCOUNT_ID, SERVICE_NAME, START_TIME, END_TIME, STATUS) VALUES ";
		String january = "'VOICE','2026-01-01','2026-02-01'";
		// For ACC1 only CDR 1 fits the VOICE January window. Row 3 is billed, row 4 falls on
		// END_TIME and row 5 is ACCESS. There is one pending all-accounts request and one done
		// ACC1 request.
		sql(CDR + "('ACC1','VOICE',120,2,5,'2026-01-05',NULL), ('ACC2','VOICE',60,1,5,'2026-01-06',NULL), ('ACC1','VOICE',60,1,5,'2026-01-07',7),"
				+ " ('ACC1','VOICE',60,1,5,'2026-02-01',NULL), ('ACC1','ACCESS',60,1,5,'2026-01-05',NULL)",
				request + "(NULL," + january + ",'P'), ('ACC1'," + january + ",'D')");
		ReratingRequestKey[] requests = manager.reRatingAgentRequest();
		// Only the pending request is returned; it is now marked I, and no batch entities remain.
		assertEquals("1 I 0", requests.length + " " + value("SELECT STATUS FROM RERATING_REQUEST WHERE RERATING_ID = 1") + " "
				+ manager.reRatingEntitiesBatchRequest().length); // in process now

		// The all-accounts request is split into one key per account that has matching CDRs.
		ReratingRequestKey[] accounts = manager.reRatingAccountBatchRequest(requests[0]);
		int a = "ACC1".equals(accounts[0].getAccountId()) ? 0 : 1;
		assertEquals("2 ACC2", accounts.length + " " + accounts[1 - a].getAccountId());
		// Only CDR 1 comes back for ACC1, so the billed row, the row at the end time and the
		// ACCESS row are all left out.
		ReratingRequestKey[] cdrs = manager.getReratingCDRId(accounts[a]);
		assertEquals("1 1 VOICE ACC1 1", cdrs.length + " " + cdrs[0].getReratingId() + " " + cdrs[0].getServiceName() + " " + cdrs[0].getAccountId() + " " + cdrs[0].getCdrId());

		sql(request + "('ACC2'," + january + ",'P')");
		assertEquals("ACC2", manager.reRatingBatchEntityRequest()[0].getAccountId());
		manager.updateReRatingAgentRequest();
		// All three requests read D afterwards.
		assertEquals(3, count("RERATING_REQUEST WHERE STATUS = 'D'"));
	}

	@Test
	public void dueEventsChangeTheAccountAndUnknownAliasesStayPending() throws Exception {
		// There is a package change, a bill-day change and an account-type change, an unknown
		// alias (E4), and an event due only in 2999.
		sql("INSERT INTO EVENT_PROCESS (EVENT_PROCESS_ID, ACCOUNT_ID, EVENT_ALIAS, CHANGE_PACKAGE_ID, ACCOUNT_TYPE_ID, USAGE_BILL_DAY, EVENT_PROCESS_DATE, STATUS) VALUES"
				+ " ('E1','ACC1','PACKAGE_CHANGE','PKG2',NULL,NULL," + PAST + ",'P'), ('E2','ACC2','BILL_DAY_CHANGE',NULL,NULL,15," + PAST + ",'P'),"
				+ " ('E3','ACC3','ACCOUNT_TYPE_CHANGE',NULL,'POSTPAID',NULL," + PAST + ",'P'), ('E4','ACC1','SIM_SWAP',NULL,NULL,NULL," + PAST + ",'P'),"
				+ " ('E5','ACC2','PACKAGE_CHANGE','PKG2',NULL,NULL,'2999-01-01','P')");
		EventProcessKey[] events = manager.crestelEventProcessAgentRequest();
		assertEquals(4, events.length); // not E5, due in 2999
		for (EventProcessKey event : events) {
			try {
				manager.crestelEventProcessRequest(event);
				// Only E4 fails; the other events return normally.
				assertEquals(false, "E4".equals(event.getEventProcessID()));
			} catch (RatingBLException expected) {
				assertEquals(4002004, expected.getErrorCode());
			}
		}
		// Each event changes only its own field: ACC1 keeps PREPAID, ACC2 keeps PKG1, and ACC3
		// takes POSTPAID.
		assertEquals("PKG2 1 PREPAID|PKG1 15 POSTPAID|PKG2 1 POSTPAID",
				value("SELECT LISTAGG(PACKAGE_ID || ' ' || USAGE_BILL_DAY || ' ' || ACCOUNT_TYPE_ID, '|') WITHIN GROUP (ORDER BY ACCOUNT_ID) FROM ACCOUNT"));
		// Processed events read D; E4 stays pending after its failure, and E5 is untouched.
		assertEquals("E1D,E2D,E3D,E4P,E5P", value("SELECT LISTAGG(EVENT_PROCESS_ID || STATUS) WITHIN GROUP (ORDER BY EVENT_PROCESS_ID) FROM EVENT_PROCESS"));
	}

	@Test
	public void usageCyclesCloseBeforeTheBillDateAndHotSettlementClosesTheRest() throws Exception {
		// ACC1 has two past VOICE rows (2 + 3), a GLBLSRVC adjustment of 1 and a current VOICE row
		// of 4. ACC2's row is already billed. Only ACC1's hot settlement is pending.
		sql(CDR + "('ACC1','VOICE',60,2,2,'2000-01-01',NULL), ('ACC1','VOICE',60,3,3,'2000-01-02',NULL), ('ACC1','GLBLSRVC',0,0,1,'2000-01-03',NULL),"
				+ " ('ACC1','VOICE',60,4,4,CURRENT_TIMESTAMP,NULL), ('ACC2','VOICE',60,7,7,'2000-01-01',9)",
				"INSERT INTO HOT_SETTLEMENT_REQUEST (ACCOUNT_ID, STATUS) VALUES ('ACC1','P'), ('ACC2','D')");
		InvoiceDataKey[] cycles = manager.usageCycleCloserEntitiesRequest();
		// The cycle with service id SRV00010 is the one the test treats as VOICE.
		InvoiceDataKey voice = cycles["SRV00010".equals(cycles[0].getServiceId()) ? 0 : 1];
		// Bill day 1 puts the stop time at midnight on the first of the current month.
		String billDate = new SimpleDateFormat("yyyy-MM-01 00:00:00.0").format(new Date()); // bill day 1
		// Amount 5.0 = 2 + 3, pulses 5, 2 calls. The start is the earliest CDR, and the key is the
		// bill date as yyyyMMdd. The current-time row is excluded.
		assertEquals("2 ACC1 5.0 5 2 2000-01-01 00:00:00.0 " + billDate + " " + billDate.replace("-", "").substring(0, 8), cycles.length + " " + voice.getAccountId() + " " + voice.getAmount()
				+ " " + voice.getTotalPulse() + " " + voice.getNoOfCalls() + " " + voice.getStartBillTime() + " " + voice.getStopBillTime() + " " + voice.getUsageCycleKey());
		manager.usageCycleCloserRequest(voice);
		assertEquals("SRV00010 5.000000 5", value("SELECT SERVICE_ID || ' ' || AMOUNT || ' ' || TOTAL_PULSE FROM INVOICE_DATA"));
		String unbilled = "CDR WHERE INVOICE_DATA_ID IS NULL";
		// The adjustment and the current-time row remain unbilled.
		assertEquals(2, count(unbilled));
		// Settlement bills the adjustment as invoice row 2, amount 1, and leaves no cycle to
		// close.
		manager.usageCycleSettlementRequest(); // the GLBLSRVC adjustment: no service id
		assertEquals(0, manager.usageCycleCloserEntitiesRequest().length);
		assertEquals("1 1.000000", count(unbilled) + " " + value("SELECT AMOUNT FROM INVOICE_DATA WHERE INVOICE_DATA_ID = 2")); // now: after the bill date

		HotSettlementRequestKey[] hot = manager.hotSettlementEntitiesRequest();
		manager.hotSettlementRequest(hot[0]);
		// Hot settlement bills the remaining 4.0 row under key HOT and clears the only pending
		// request.
		assertEquals("1 4.000000 0 0", hot.length + " " + value("SELECT AMOUNT FROM INVOICE_DATA WHERE USAGE_CYCLE_KEY = 'HOT'") + " " + count(unbilled)
				+ " " + manager.hotSettlementEntitiesRequest().length);
	}

	@Test
	public void dueRecurringChargesAreDebitedAndMovedToNextMonth() throws Exception {
		String charge = "INSERT INTO RECURRING_CHARGE (ACCOUNT_ID, AMOUNT, NEXT_CHARGE_DATE, STATUS) VALUES ";
		// One charge is due in 2999 and the other is already done, so nothing is due yet.
		sql(charge + "('ACC1', 10, '2999-01-15', 'P'), ('ACC2', 3, " + PAST + ", 'D')");
		assertEquals(0, manager.recurringChargeBatchEntityRequest().length); // nothing due
		sql(charge + "('ACC1', 12.5, '2000-01-31', 'P')");
		IBatchRequestData[] due = manager.recurringChargeBatchEntityRequest();
		assertEquals("[[3, ACC1, 12.5]]", Arrays.deepToString(due[0].getValues()));
		manager.updateRecurringChargeStatus(due[0]);
		// Once marked I, the charge is no longer offered as due.
		assertEquals("I0", value("SELECT STATUS FROM RECURRING_CHARGE WHERE RECURRING_CHARGE_ID = 3") + manager.recurringChargeBatchEntityRequest().length);
		RecurringChargeData charged = manager.recurringChargeBatchRequest(due[0]).iterator().next();
		// ACC1's balance of 100 minus 12.5 gives 87.5.
		assertEquals("3 ACC1 12.5 87.5", charged.getRecurringChargeId() + " " + charged.getAccountId() + " " + charged.getAmount() + " " + charged.getBalance());
		// 31 January plus one month falls on 29 February 2000, a leap year, and the status returns
		// to P.
		assertEquals("2000-02-29 00:00:00P", value("SELECT NEXT_CHARGE_DATE || STATUS FROM RECURRING_CHARGE WHERE RECURRING_CHARGE_ID = 3"));
		// The debit is also recorded as a GLBLSRVC CDR with the resulting balance.
		assertEquals("GLBLSRVC 12.500000 87.500000", value("SELECT SERVICE_NAME || ' ' || CHARGE || ' ' || BALANCE FROM CDR NATURAL JOIN ACCOUNT"));
	}

	@Test
	public void onlyExpiredPositiveBalancesAreDebitedToZero() throws Exception {
		// Every account expires in the past except ACC3, which gets 5 and a future expiry.
		sql("UPDATE ACCOUNT SET BALANCE_EXPIRY_DATE = " + PAST, "UPDATE ACCOUNT SET BALANCE = 5, BALANCE_EXPIRY_DATE = '2999-01-01' WHERE ACCOUNT_ID = 'ACC3'");
		manager.autoBalanceExpiryRequest();
		assertEquals("0.000000 0.000000 5.000000", value("SELECT LISTAGG(BALANCE, ' ') WITHIN GROUP (ORDER BY ACCOUNT_ID) FROM ACCOUNT"));
		// Only ACC1's 100 produces a CDR; ACC2 ends at 0 without one.
		assertEquals("ACC1 GLBLSRVC 100.000000", value("SELECT LISTAGG(ACCOUNT_ID || ' ' || SERVICE_NAME || ' ' || CHARGE, '|') FROM CDR"));
	}

	@Test
	public void detailRowsAreWrittenAndBadBatchesRefused() throws Exception {
		// In each of these calls the response code equals the number of rows in the batch.
		assertEquals(2, manager.addCustomerUsageDetail(batch("CUSTOMER_USAGE_DETAIL_ID,ACCOUNT_ID,USAGE_VALUE", "U1,ACC1,5", "U2,ACC2,6")).getResponseCode());
		assertEquals(1, manager.updateCustomerUsageDetail(batch("CUSTOMER_USAGE_DETAIL_ID,USAGE_VALUE", "U1,7")).getResponseCode());
		assertEquals(1, manager.deleteCustomerUsageDetail(batch("CUSTOMER_USAGE_DETAIL_ID", "U2")).getResponseCode());
		assertEquals("ACC1 7.000000", value("SELECT LISTAGG(ACCOUNT_ID || ' ' || USAGE_VALUE) FROM CUSTOMER_USAGE_DETAIL"));
		try {
			manager.deleteCustomerUsageDetail(null);
			fail();
		} catch (RatingBLException expected) {
			assertEquals("Batch Data is Null.", expected.getMessage());
		}
		assertEquals(1, manager.insertUCPDetail(batch("UCP_DETAIL_ID,SERVICE_NAME", "P1,VOICE")).getResponseCode());
		sql(CDR + "('ACC1','VOICE',60,1,1," + PAST + ",NULL)");
		// The first column, CDR_ID, selects the row; the others are written.
		assertEquals(1, manager.updateCDR(batch("CDR_ID,CHARGE,PULSES", "1,9,3")).getResponseCode());
		assertEquals("9.000000 3", value("SELECT CHARGE || ' ' || PULSES FROM CDR"));
		// An unknown column is refused in the response with code −1 and is not thrown.
		IResponseObject refused = manager.updateCDR(batch("CDR_ID,CHARGES", "1,9"));
		assertEquals("-1 Unknown column CHARGES of CDR", refused.getResponseCode() + " " + refused.getResponseMessage());

		Map<String, Object> file = new HashMap<String, Object>();
		file.put("FILE_NAME", "a.cdr");
		// HashMap order does not matter: the update moves FILE_ID to the front itself.
		file.put("FILE_ID", "F1");
		manager.insertOffLineRatingFileStatData(Arrays.asList(file));
		file.put("SUCCESS_RECORDS", 9);
		file.remove("FILE_NAME");
		// FILE_NAME is removed from the map, so the update leaves it as inserted and sets
		// SUCCESS_RECORDS.
		manager.updateOffLineRatingFileStatData(file);
		assertEquals("a.cdr 9", value("SELECT FILE_NAME || ' ' || SUCCESS_RECORDS FROM OFFLINE_RATING_FILE_STAT"));
	}
}
