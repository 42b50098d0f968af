package com.welnolio.rating.services.base;

import com.welnolio.rating.managers.bl.commons.data.RecurringChargeData;
import com.welnolio.rating.managers.cache.ServiceCacheManager;
import com.welnolio.ratingapi.RatingBLException;
import com.welnolio.ratingapi.base.IRatingAppContext;
import com.welnolio.ratingapi.data.BatchRequestData;
import com.welnolio.ratingapi.data.EventProcessKey;
import com.welnolio.ratingapi.data.HotSettlementRequestKey;
import com.welnolio.ratingapi.data.InvoiceDataKey;
import com.welnolio.ratingapi.data.ReprocessRequestKey;
import com.welnolio.ratingapi.data.RequestParameters;
import com.welnolio.ratingapi.data.ReratingRequestKey;
import com.welnolio.ratingapi.data.ResponseObject;
import com.welnolio.ratingapi.db.IRatingDBConnection;
import com.welnolio.ratingapi.util.IBatchRequestData;
import com.welnolio.ratingapi.util.IRequestParameters;
import com.welnolio.ratingapi.util.IResponseObject;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Charging manager of the agents (service GLBLSRVC), plain rating engine: its accounting debits
 * the request's AMOUNT as an adjustment, and it feeds the reprocess, rerating, event, usage-cycle,
 * settlement and recurring-charge agents from their working tables.
 */
public class AgentChargingManager extends BaseServiceChargingManager {

	private static final int UNKNOWN_EVENT = 4002004;

	private static final String FAILURE_KEYS = "SELECT CDR_FAILURE_ID, SERVICE_NAME, BATCH_ID FROM CDR_FAILURE WHERE STATUS = ? ORDER BY SERVICE_NAME, CDR_FAILURE_ID";

	public AgentChargingManager(IRatingAppContext ratingContext) {
		super(ratingContext, "GLBLSRVC");
	}

	/** Debits the request's AMOUNT from the account, with a CDR of that charge. */
	protected IResponseObject account(IRatingDBConnection connection, IRequestParameters requestParameters) throws Exception {
		String accountId = readAccount(connection, requestParameters.get("ACCOUNT-ID")).getAccountId();
		BigDecimal amount;
		try {
			amount = new BigDecimal(requestParameters.get("AMOUNT"));
		} catch (RuntimeException exp) {
			throw error(INVALID_USAGE, String.valueOf(requestParameters.get("AMOUNT")));
		}
		return debit(connection, accountId, 0, 0, amount, eventTime(requestParameters), requestParameters.get("SESSION-ID"));
	}

	/*------------------------------------------------ Reprocess agent ------------------------------------------------*/

	/** A key per pending CDR failure. */
	public ReprocessRequestKey[] reProcessEntitiesRequest() throws RatingBLException {
		List<ReprocessRequestKey> keys = new ArrayList<ReprocessRequestKey>();
		for (Object[] row : query(FAILURE_KEYS, PENDING)) {
			keys.add(reprocessKey(((Number) row[0]).longValue(), (String) row[1], (String) row[2]));
		}
		return keys.toArray(new ReprocessRequestKey[keys.size()]);
	}

	/** At most noOfBatch keys, each a batch of at most perBatchRecords pending failures of its service. */
	public ReprocessRequestKey[] reProcessBatchEntitiesRequest(int noOfBatch, int perBatchRecords) throws RatingBLException {
		List<ReprocessRequestKey> keys = new ArrayList<ReprocessRequestKey>();
		for (IBatchRequestData batch : pendingBatches(perBatchRecords)) {
			if (keys.size() == noOfBatch) {
				break;
			}
			ReprocessRequestKey key = reprocessKey(0, batch.getFailureServiceMap().get("RATING_AGENT_SERVICE"), null);
			key.setIBatchRequestData(batch);
			keys.add(key);
		}
		return keys.toArray(new ReprocessRequestKey[keys.size()]);
	}

	/** A batch of the pending failures of each service. */
	public IBatchRequestData[] reProcessBatchAgentRequest() throws RatingBLException {
		List<IBatchRequestData> batches = pendingBatches(Integer.MAX_VALUE);
		return batches.toArray(new IBatchRequestData[batches.size()]);
	}

	/** The ids of the pending failures (key CDR_FAILURE_ID) by service, cut after perBatchRecords ids. */
	private List<IBatchRequestData> pendingBatches(int perBatchRecords) throws RatingBLException {
		List<IBatchRequestData> batches = new ArrayList<IBatchRequestData>();
		List<String[]> ids = new ArrayList<String[]>();
		String batchService = null;
		for (Object[] row : query(FAILURE_KEYS, PENDING)) {
			if (!ids.isEmpty() && (ids.size() == perBatchRecords || !row[1].equals(batchService))) {
				batches.add(failureBatch(batchService, ids));
				ids = new ArrayList<String[]>();
			}
			batchService = (String) row[1];
			ids.add(new String[] {row[0].toString()});
		}
		if (!ids.isEmpty()) {
			batches.add(failureBatch(batchService, ids));
		}
		return batches;
	}

	private static IBatchRequestData failureBatch(String serviceName, List<String[]> ids) {
		IBatchRequestData batch = new BatchRequestData();
		batch.setKeyParameter(new String[] {"CDR_FAILURE_ID"});
		batch.setValues(ids.toArray(new String[ids.size()][]));
		HashMap<String, String> failureServiceMap = new HashMap<String, String>();
		failureServiceMap.put("RATING_AGENT_SERVICE", serviceName);
		batch.setFailureServiceMap(failureServiceMap);
		return batch;
	}

	/** A key per service and batch id of the pending failures. */
	public ReprocessRequestKey[] reProcessBatchEntityRequest() throws RatingBLException {
		List<ReprocessRequestKey> keys = new ArrayList<ReprocessRequestKey>();
		for (Object[] row : query("SELECT DISTINCT SERVICE_NAME, BATCH_ID FROM CDR_FAILURE WHERE STATUS = ?", PENDING)) {
			keys.add(reprocessKey(0, (String) row[0], (String) row[1]));
		}
		return keys.toArray(new ReprocessRequestKey[keys.size()]);
	}

	private static ReprocessRequestKey reprocessKey(long cdrFailureId, String serviceName, String batchId) {
		ReprocessRequestKey key = new ReprocessRequestKey();
		key.setCdrFailureId(cdrFailureId);
		key.setServiceName(serviceName);
		key.setBatchId(batchId);
		return key;
	}

	/** The batch's failures go in process. */
	public void updateCDRFailureStatus(IBatchRequestData batchRequestData) throws RatingBLException {
		for (String[] row : batchRequestData.getValues()) {
			setFailureStatus(" WHERE CDR_FAILURE_ID = ?", Long.valueOf(row[0]));
		}
	}

	/** The key's failure, or without an id the failures of its service and batch, go in process. */
	public void updateCDRFailureStatusToInprocess(ReprocessRequestKey reprocessRequestKey) throws RatingBLException {
		if (reprocessRequestKey.getCdrFailureId() > 0) {
			setFailureStatus(" WHERE CDR_FAILURE_ID = ?", reprocessRequestKey.getCdrFailureId());
		} else {
			setFailureStatus(" WHERE SERVICE_NAME = ? AND BATCH_ID IS NOT DISTINCT FROM ?", reprocessRequestKey.getServiceName(), reprocessRequestKey.getBatchId());
		}
	}

	/** The failures left in process are pending again. */
	public void updateCDRFailureStatusToReprocess() throws RatingBLException {
		setStatus("CDR_FAILURE", PENDING, " WHERE STATUS = ?", IN_PROCESS);
	}

	private void setFailureStatus(String where, Object... params) throws RatingBLException {
		setStatus("CDR_FAILURE", IN_PROCESS, where, params);
	}

	/** Sets STATUS of the table's rows that the where clause selects with its parameters. */
	private void setStatus(final String table, final String status, final String where, final Object... params) throws RatingBLException {
		execute(new Work<Object>() {
			protected Object run(IRatingDBConnection connection) throws Exception {
				Object[] all = new Object[params.length + 1];
				all[0] = status;
				System.arraycopy(params, 0, all, 1, params.length);
				return update(connection, "UPDATE " + table + " SET STATUS = ?" + where, all);
			}
		});
	}

	/*------------------------------------------------ Rerating agent ------------------------------------------------*/

	public ReratingRequestKey[] reRatingEntitiesRequest() throws RatingBLException {
		return pendingReratingRequests();
	}

	public ReratingRequestKey[] reRatingEntitiesBatchRequest() throws RatingBLException {
		return pendingReratingRequests();
	}

	public ReratingRequestKey[] reRatingBatchEntityRequest() throws RatingBLException {
		return pendingReratingRequests();
	}

	/** A key per pending rerating request; the requests go in process. */
	private ReratingRequestKey[] pendingReratingRequests() throws RatingBLException {
		return execute(new Work<ReratingRequestKey[]>() {
			protected ReratingRequestKey[] run(IRatingDBConnection connection) throws Exception {
				List<ReratingRequestKey> keys = new ArrayList<ReratingRequestKey>();
				for (Object[] row : query(connection, "SELECT RERATING_ID, ACCOUNT_ID, SERVICE_NAME, START_TIME, END_TIME FROM RERATING_REQUEST WHERE STATUS = ?", PENDING)) {
					ReratingRequestKey key = new ReratingRequestKey();
					key.setReratingId(((Number) row[0]).longValue());
					key.setAccountId((String) row[1]);
					key.setServiceName((String) row[2]);
					key.setStartTime((Timestamp) row[3]);
					key.setEndTime((Timestamp) row[4]);
					keys.add(key);
					update(connection, "UPDATE RERATING_REQUEST SET STATUS = ? WHERE RERATING_ID = ?", IN_PROCESS, key.getReratingId());
				}
				return keys.toArray(new ReratingRequestKey[keys.size()]);
			}
		});
	}

	/** The rerating requests in process are done. */
	public void updateReRatingAgentRequest() throws RatingBLException {
		setStatus("RERATING_REQUEST", DONE, " WHERE STATUS = ?", IN_PROCESS);
	}

	/** A copy of the key for each account with unbilled CDRs in its scope. */
	public ReratingRequestKey[] reRatingAccountBatchRequest(ReratingRequestKey reratingRequestKey) throws RatingBLException {
		List<ReratingRequestKey> keys = new ArrayList<ReratingRequestKey>();
		for (Object[] row : query("SELECT DISTINCT ACCOUNT_ID" + RERATING_SCOPE, reratingScope(reratingRequestKey))) {
			keys.add(copy(reratingRequestKey, (String) row[0], 0));
		}
		return keys.toArray(new ReratingRequestKey[keys.size()]);
	}

	/** A copy of the key for each unbilled CDR in its scope, with the CDR's id. */
	public ReratingRequestKey[] getReratingCDRId(ReratingRequestKey reratingRequestKey) throws RatingBLException {
		List<ReratingRequestKey> keys = new ArrayList<ReratingRequestKey>();
		for (Object[] row : query("SELECT ACCOUNT_ID, CDR_ID" + RERATING_SCOPE, reratingScope(reratingRequestKey))) {
			keys.add(copy(reratingRequestKey, (String) row[0], ((Number) row[1]).longValue()));
		}
		return keys.toArray(new ReratingRequestKey[keys.size()]);
	}

	private static ReratingRequestKey copy(ReratingRequestKey reratingRequestKey, String accountId, long cdrId) {
		ReratingRequestKey key = new ReratingRequestKey();
		key.setReratingId(reratingRequestKey.getReratingId());
		key.setServiceName(reratingRequestKey.getServiceName());
		key.setStartTime(reratingRequestKey.getStartTime());
		key.setEndTime(reratingRequestKey.getEndTime());
		key.setAccountId(accountId);
		key.setCdrId(cdrId);
		return key;
	}

	/*------------------------------------------------ Event agent ------------------------------------------------*/

	/** A key per pending event that is due. */
	public EventProcessKey[] crestelEventProcessAgentRequest() throws RatingBLException {
		List<EventProcessKey> keys = new ArrayList<EventProcessKey>();
		for (Object[] row : query("SELECT EVENT_PROCESS_ID, ACCOUNT_ID, PACKAGE_ID, EVENT_ALIAS, CHANGE_PACKAGE_ID, ACCOUNT_TYPE_ID, USAGE_BILL_DAY, EVENT_PARAMETER, PARAM_VALUE, EVENT_PROCESS_DATE, CREATED_DATE"
				+ " FROM EVENT_PROCESS WHERE STATUS = ? AND EVENT_PROCESS_DATE <= ?", PENDING, now())) {
			EventProcessKey key = new EventProcessKey();
			key.setEventProcessID((String) row[0]);
			key.setAccountId((String) row[1]);
			key.setPackageId((String) row[2]);
			key.setEventAlias((String) row[3]);
			key.setChangePackageId((String) row[4]);
			key.setAccountTypeId((String) row[5]);
			key.setUsageBillDay(row[6] == null ? 0 : ((Number) row[6]).intValue());
			key.setEventParameter((String) row[7]);
			key.setParamValue((String) row[8]);
			key.setEventProcessDate((Timestamp) row[9]);
			key.setCreatedDate((Timestamp) row[10]);
			keys.add(key);
		}
		return keys.toArray(new EventProcessKey[keys.size()]);
	}

	/** Applies a package, bill day or account type change to the account; the event is done. */
	public void crestelEventProcessRequest(final EventProcessKey eventProcessKey) throws RatingBLException {
		final String alias = eventProcessKey.getEventAlias();
		final String change;
		final Object value;
		if ("PACKAGE_CHANGE".equals(alias)) {
			change = "PACKAGE_ID";
			value = eventProcessKey.getChangePackageId();
		} else if ("BILL_DAY_CHANGE".equals(alias)) {
			change = "USAGE_BILL_DAY";
			value = eventProcessKey.getUsageBillDay();
		} else if ("ACCOUNT_TYPE_CHANGE".equals(alias)) {
			change = "ACCOUNT_TYPE_ID";
			value = eventProcessKey.getAccountTypeId();
		} else {
			throw error(UNKNOWN_EVENT, alias);
		}
		execute(new Work<Object>() {
			protected Object run(IRatingDBConnection connection) throws Exception {
				update(connection, "UPDATE ACCOUNT SET " + change + " = ? WHERE ACCOUNT_ID = ?", value, eventProcessKey.getAccountId());
				return update(connection, "UPDATE EVENT_PROCESS SET STATUS = ? WHERE EVENT_PROCESS_ID = ?", DONE, eventProcessKey.getEventProcessID());
			}
		});
	}

	/*------------------------------------------------ Usage cycle and settlement agents ------------------------------------------------*/

	/**
	 * A key per account and service with unbilled CDRs before the account's last bill date, with
	 * their sums; the usage cycle runs from the first of them to the bill date.
	 */
	public InvoiceDataKey[] usageCycleCloserEntitiesRequest() throws RatingBLException {
		List<InvoiceDataKey> keys = new ArrayList<InvoiceDataKey>();
		for (Object[] account : query("SELECT DISTINCT A.ACCOUNT_ID, A.USAGE_BILL_DAY FROM ACCOUNT A JOIN CDR C ON C.ACCOUNT_ID = A.ACCOUNT_ID WHERE C.INVOICE_DATA_ID IS NULL")) {
			Timestamp billDate = lastBillDate(((Number) account[1]).intValue());
			for (Object[] usage : query("SELECT SERVICE_NAME, SUM(CHARGE), SUM(PULSES), COUNT(*), MIN(EVENT_TIME) FROM CDR WHERE INVOICE_DATA_ID IS NULL AND ACCOUNT_ID = ? AND EVENT_TIME < ? GROUP BY SERVICE_NAME",
					account[0], billDate)) {
				InvoiceDataKey key = new InvoiceDataKey();
				key.setAccountId((String) account[0]);
				// A service without an id in the service cache (GLBLSRVC) goes by its name.
				String serviceId = ServiceCacheManager.getInstance().getServiceId((String) usage[0]);
				key.setServiceId(serviceId == null ? (String) usage[0] : serviceId);
				key.setAmount(((Number) usage[1]).doubleValue());
				key.setTotalPulse(((Number) usage[2]).longValue());
				key.setNoOfCalls(((Number) usage[3]).longValue());
				key.setStartBillTime((Timestamp) usage[4]);
				key.setStopBillTime(billDate);
				key.setUsageCycleKey(new SimpleDateFormat("yyyyMMdd").format(billDate));
				keys.add(key);
			}
		}
		return keys.toArray(new InvoiceDataKey[keys.size()]);
	}

	/** The latest midnight on or before today that falls on the bill day, the month's last day when shorter. */
	private static Timestamp lastBillDate(int usageBillDay) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar billDate = (Calendar) today.clone();
		billDate.set(Calendar.DAY_OF_MONTH, Math.min(usageBillDay, billDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
		if (billDate.after(today)) {
			billDate.set(Calendar.DAY_OF_MONTH, 1);
			billDate.add(Calendar.MONTH, -1);
			billDate.set(Calendar.DAY_OF_MONTH, Math.min(usageBillDay, billDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		return new Timestamp(billDate.getTimeInMillis());
	}

	/** Closes the key's usage cycle, its CDRs linked to the new INVOICE_DATA row. */
	public void usageCycleCloserRequest(final InvoiceDataKey invoiceDataKey) throws RatingBLException {
		String cachedName = ServiceCacheManager.getInstance().getServiceName(invoiceDataKey.getServiceId());
		final String usageService = cachedName == null ? invoiceDataKey.getServiceId() : cachedName;
		execute(new Work<Object>() {
			protected Object run(IRatingDBConnection connection) throws Exception {
				return closeUsage(connection, invoiceDataKey.getAccountId(), usageService,
						invoiceDataKey.getStartBillTime(), invoiceDataKey.getStopBillTime(), invoiceDataKey.getUsageCycleKey(), invoiceDataKey.getRemark(), true);
			}
		});
	}

	/** Closes every usage cycle that is due. */
	public void usageCycleSettlementRequest() throws RatingBLException {
		for (InvoiceDataKey invoiceDataKey : usageCycleCloserEntitiesRequest()) {
			usageCycleCloserRequest(invoiceDataKey);
		}
	}

	/** A key per pending hot settlement request. */
	public HotSettlementRequestKey[] hotSettlementEntitiesRequest() throws RatingBLException {
		List<HotSettlementRequestKey> keys = new ArrayList<HotSettlementRequestKey>();
		for (Object[] row : query("SELECT HOT_SETTLEMENT_ID, ACCOUNT_ID FROM HOT_SETTLEMENT_REQUEST WHERE STATUS = ?", PENDING)) {
			HotSettlementRequestKey key = new HotSettlementRequestKey();
			key.setHotSettlementId(((Number) row[0]).longValue());
			key.setAccountId((String) row[1]);
			keys.add(key);
		}
		return keys.toArray(new HotSettlementRequestKey[keys.size()]);
	}

	/** Closes all the account's unbilled usage up to now, a cycle of key HOT a service; the request is done. */
	public void hotSettlementRequest(final HotSettlementRequestKey hotSettlementRequestKey) throws RatingBLException {
		execute(new Work<Object>() {
			protected Object run(IRatingDBConnection connection) throws Exception {
				Timestamp now = now();
				for (Object[] row : query(connection, "SELECT DISTINCT SERVICE_NAME FROM CDR WHERE INVOICE_DATA_ID IS NULL AND ACCOUNT_ID = ?", hotSettlementRequestKey.getAccountId())) {
					closeUsage(connection, hotSettlementRequestKey.getAccountId(), (String) row[0], new Timestamp(0), now, "HOT", null, true);
				}
				return update(connection, "UPDATE HOT_SETTLEMENT_REQUEST SET STATUS = ? WHERE HOT_SETTLEMENT_ID = ?", DONE, hotSettlementRequestKey.getHotSettlementId());
			}
		});
	}

	/*------------------------------------------------ Recurring charge and balance expiry agents ------------------------------------------------*/

	/** One batch (RECURRING_CHARGE_ID, ACCOUNT_ID, AMOUNT) of the pending charges that are due, or none. */
	public IBatchRequestData[] recurringChargeBatchEntityRequest() throws RatingBLException {
		List<String[]> charges = new ArrayList<String[]>();
		for (Object[] row : query("SELECT RECURRING_CHARGE_ID, ACCOUNT_ID, AMOUNT FROM RECURRING_CHARGE WHERE STATUS = ? AND NEXT_CHARGE_DATE <= ?", PENDING, now())) {
			charges.add(new String[] {row[0].toString(), (String) row[1], text(row[2])});
		}
		if (charges.isEmpty()) {
			return new IBatchRequestData[0];
		}
		IBatchRequestData batch = new BatchRequestData();
		batch.setKeyParameter(new String[] {"RECURRING_CHARGE_ID", "ACCOUNT_ID", "AMOUNT"});
		batch.setValues(charges.toArray(new String[charges.size()][]));
		return new IBatchRequestData[] {batch};
	}

	/** The batch's recurring charges go in process. */
	public void updateRecurringChargeStatus(IBatchRequestData batchRequestData) throws RatingBLException {
		for (String[] row : batchRequestData.getValues()) {
			setStatus("RECURRING_CHARGE", IN_PROCESS, " WHERE RECURRING_CHARGE_ID = ?", Long.valueOf(row[0]));
		}
	}

	/** Debits each charge of the batch; its next date is a month on and it is pending again. */
	public Collection<RecurringChargeData> recurringChargeBatchRequest(final IBatchRequestData batchRequestData) throws RatingBLException {
		return execute(new Work<Collection<RecurringChargeData>>() {
			protected Collection<RecurringChargeData> run(IRatingDBConnection connection) throws Exception {
				List<RecurringChargeData> charged = new ArrayList<RecurringChargeData>();
				for (String[] row : batchRequestData.getValues()) {
					RecurringChargeData charge = new RecurringChargeData();
					charge.setRecurringChargeId(Long.parseLong(row[0]));
					charge.setAccountId(readAccount(connection, row[1]).getAccountId());
					charge.setAmount(Double.parseDouble(row[2]));
					charge.setChargeDate(now());
					IResponseObject debited = debit(connection, row[1], 0, 0, new BigDecimal(row[2]), charge.getChargeDate(), null);
					charge.setBalance(Double.parseDouble(debited.get("BALANCE")));
					Calendar nextChargeDate = Calendar.getInstance();
					nextChargeDate.setTime((Timestamp) query(connection, "SELECT NEXT_CHARGE_DATE FROM RECURRING_CHARGE WHERE RECURRING_CHARGE_ID = ?", charge.getRecurringChargeId()).get(0)[0]);
					nextChargeDate.add(Calendar.MONTH, 1);
					update(connection, "UPDATE RECURRING_CHARGE SET NEXT_CHARGE_DATE = ?, STATUS = ? WHERE RECURRING_CHARGE_ID = ?",
							new Timestamp(nextChargeDate.getTimeInMillis()), PENDING, charge.getRecurringChargeId());
					charged.add(charge);
				}
				return charged;
			}
		});
	}

	/** An adjustment request that debits the whole balance of each account whose balance has expired. */
	public Collection<IRequestParameters> autoBalanceExpiryRequest() throws RatingBLException {
		List<IRequestParameters> requests = new ArrayList<IRequestParameters>();
		for (Object[] row : query("SELECT ACCOUNT_ID, BALANCE FROM ACCOUNT WHERE BALANCE_EXPIRY_DATE < ? AND BALANCE > 0", now())) {
			IRequestParameters requestParameters = new RequestParameters();
			requestParameters.put("SERVICE-NAME", "GLBLSRVC");
			requestParameters.put("ACCOUNT-ID", (String) row[0]);
			requestParameters.put("AMOUNT", text(row[1]));
			requests.add(requestParameters);
		}
		return requests;
	}

	/*------------------------------------------------ Usage detail rows ------------------------------------------------*/

	public IResponseObject addCustomerUsageDetail(IBatchRequestData batchRequestData) throws RatingBLException {
		return writeBatch("CUSTOMER_USAGE_DETAIL", "INSERT", batchRequestData);
	}

	public IResponseObject updateCustomerUsageDetail(IBatchRequestData batchRequestData) throws RatingBLException {
		return writeBatch("CUSTOMER_USAGE_DETAIL", "UPDATE", batchRequestData);
	}

	public IResponseObject deleteCustomerUsageDetail(IBatchRequestData batchRequestData) throws RatingBLException {
		return writeBatch("CUSTOMER_USAGE_DETAIL", "DELETE", batchRequestData);
	}

	/** Code -1 with the message when the rows cannot be written. */
	public IResponseObject insertUCPDetail(IBatchRequestData batchRequestData) {
		try {
			return writeBatch("UCP_DETAIL", "INSERT", batchRequestData);
		} catch (RatingBLException exp) {
			return failed(exp);
		}
	}

	/** Code -1 with the message when the rows cannot be written. */
	public IResponseObject updateCDR(IBatchRequestData batchRequestData) {
		try {
			return writeBatch("CDR", "UPDATE", batchRequestData);
		} catch (RatingBLException exp) {
			return failed(exp);
		}
	}

	/** The batch's rows written to the table; the code is the number of rows written. */
	private IResponseObject writeBatch(String table, String operation, IBatchRequestData batchRequestData) throws RatingBLException {
		IResponseObject responseObject = new ResponseObject();
		responseObject.setResponseCode(writeRows(table, operation, batchRequestData.getKeyParameter(), Arrays.<Object[]>asList(batchRequestData.getValues())));
		return responseObject;
	}

	private static IResponseObject failed(RatingBLException exp) {
		IResponseObject responseObject = new ResponseObject();
		responseObject.setResponseCode(-1);
		responseObject.setResponseMessage(exp.getMessage());
		return responseObject;
	}
}
