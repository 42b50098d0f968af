/*
 * Declares the contract of a charging session manager. It is set up with a data-source provider,
 * answers online requests that take request parameters and return a response object, and runs
 * batch-agent work where one method returns an array of keys and a companion method takes those
 * keys one at a time. Setup failures surface as ChargingManagerInitializationException and request
 * failures as RatingBLException. The offline file-statistics methods throw
 * CrestelOffLineRatingProcessException, and insertUCPDetail, updateCDR, getUnbilledUsage and
 * getUnbilledUsageProc declare no checked exception. The interface holds no state of its own.
 */
package com.welnolio.ratingapi;

import com.welnolio.rating.commons.crestelofflinerating.CrestelOffLineRatingProcessException;
import com.welnolio.rating.managers.bl.account.data.AccountData;
import com.welnolio.rating.managers.bl.commons.data.RecurringChargeData;
import com.welnolio.ratingapi.data.EventProcessKey;
import com.welnolio.ratingapi.data.HotSettlementRequestKey;
import com.welnolio.ratingapi.data.InvoiceDataKey;
import com.welnolio.ratingapi.data.ReprocessRequestKey;
import com.welnolio.ratingapi.data.ReratingRequestKey;
import com.welnolio.ratingapi.db.IDataSourceProvider;
import com.welnolio.ratingapi.util.IBatchRequestData;
import com.welnolio.ratingapi.util.IRequestParameters;
import com.welnolio.ratingapi.util.IResponseObject;
import com.welnolio.ratingapi.util.logger.ILogger;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IChargingSessionManager {
	/**
	 * Takes only the data-source provider; the overload after it adds the cache flag.
	 */
	public void init(IDataSourceProvider dataSourceProvider)
			throws ChargingManagerInitializationException;

	/**
	 * Overload of init that also takes the cacheConfig flag, whether the rating caches are loaded.
	 * Both forms report failure with ChargingManagerInitializationException.
	 */
	public void init(IDataSourceProvider dataSourceProvider, boolean cacheConfig)throws ChargingManagerInitializationException;

	/**
	 * Returns a response object rather than void, and reports reload failures with the same
	 * exception type as init.
	 */
	public IResponseObject reloadCache() throws ChargingManagerInitializationException;

	/**
	 * Takes the same provider type as init and fails with the same initialisation exception.
	 */
	public void setRatingAppContext(IDataSourceProvider dataSourceProvider)
			throws ChargingManagerInitializationException;

	public IResponseObject authorizationRequest(IRequestParameters iReq)
			throws RatingBLException;

	public IResponseObject accountingRequest(IRequestParameters iReq)
			throws RatingBLException;

	public IResponseObject reAuthorizationRequest(IRequestParameters iReq)
			throws RatingBLException;

	/**
	 * Batch counterpart of the single-request methods: it takes a batch packet, which
	 * BatchRequestData implements as key names plus rows of values, instead of one set of request
	 * parameters.
	 */
	public IResponseObject batchAccountingRequest(IBatchRequestData bachReq)
			throws RatingBLException;

	/**
	 * The add, delete and update usage-detail methods all take the same batch packet type and
	 * return a response object.
	 */
	public IResponseObject addCustomerUsageDetail(IBatchRequestData bachReq)
			throws RatingBLException;

	public IResponseObject deleteCustomerUsageDetail(IBatchRequestData bachReq)
			throws RatingBLException;

	public IResponseObject updateCustomerUsageDetail(IBatchRequestData bachReq)
			throws RatingBLException;

	public void setLogger(ILogger logger);

	public IResponseObject accountDataRequest(IRequestParameters iReq)
			throws RatingBLException;

	/**
	 * Overload of authorizationRequest that also receives an AccountData alongside the request
	 * parameters.
	 */
	public IResponseObject authorizationRequest(AccountData accountData,
			IRequestParameters iReq) throws RatingBLException;

	/**
	 * Returns the keys that reProcessRequest then accepts one at a time.
	 */
	public ReprocessRequestKey[] reProcessAgentRequest() throws RatingBLException;

	public void updateReRatingAgentRequest() throws RatingBLException;

	public void reProcessRequest(ReprocessRequestKey reprocessAgentRequestData)
			throws RatingBLException;

	/**
	 * Takes the number of batches and the records per batch. The returned keys have the same type
	 * as those from reProcessAgentRequest.
	 */
	public ReprocessRequestKey[] reProcessBatchAgentRequest(int noOfBatch,int perBatchRecords)throws RatingBLException;

	public void reProcessBatchRequest(
			ReprocessRequestKey reprocessAgentRequestData)
			throws RatingBLException;

	/**
	 * Returns rerating keys, and reRatingRequest takes one such key per call.
	 */
	public ReratingRequestKey[] reRatingAgentRequest() throws RatingBLException;

	public void reRatingRequest(ReratingRequestKey reratingAgentRequestData)
			throws RatingBLException;

	public ReratingRequestKey[] reRatingEntitiesBatchRequest()
			throws RatingBLException;

	/**
	 * Takes one rerating key and returns more keys of the same type, as getReratingCDRId also
	 * does.
	 */
	public ReratingRequestKey[] reRatingAccountBatchRequest(ReratingRequestKey requestData)
			throws RatingBLException;

	public void reRatingBatchRequest(ReratingRequestKey requestData)
			throws RatingBLException;

	/**
	 * Returns EventProcessKey items, each carrying account, package and event fields, for
	 * crestelEventProcessRequest to handle one by one.
	 */
	public EventProcessKey[] crestelEventProcessAgentRequest()
			throws RatingBLException;

	public void crestelEventProcessRequest(EventProcessKey iEventProcessKey)
			throws RatingBLException;

	/**
	 * Returns InvoiceDataKey items, and usageCycleCloserRequest takes one per call.
	 */
	public InvoiceDataKey[] usageCycleCloserEntitiesRequest()
			throws RatingBLException;

	public void usageCycleCloserRequest(InvoiceDataKey invoiceDataKey)
			throws RatingBLException;

	public void usageCycleSettlementRequest() throws RatingBLException;

	/**
	 * Returns settlement keys that hotSettlementRequest takes one at a time.
	 */
	public HotSettlementRequestKey[] hotSettlementEntitiesRequest()
			throws RatingBLException;

	public void hotSettlementRequest(HotSettlementRequestKey hotSettlementData)
			throws RatingBLException;

	/**
	 * Takes a config id and a value as strings and returns a String result.
	 */
	public String ratingConfigRequest(String configId, String configValue)
			throws RatingBLException;

	/**
	 * Returns batch packets that the IBatchRequestData overload of reProcessBatchRequest and
	 * updateCDRFailureStatus each accept.
	 */
	public IBatchRequestData[] reProcessBatchEntitiesRequest()
			throws RatingBLException;

	/**
	 * Overloads the earlier reProcessBatchRequest, which takes a ReprocessRequestKey; the
	 * argument's static type decides which form is called.
	 */
	public void reProcessBatchRequest(IBatchRequestData reProcessKey)
			throws RatingBLException;

	public void updateCDRFailureStatus(IBatchRequestData reProcessKey)
			throws RatingBLException;

	/**
	 * One form marks a single key as in process, while the no-argument form below takes no key.
	 */
	public void updateCDRFailureStatusToInprocess(ReprocessRequestKey reprocessAgentRequestData)
			throws RatingBLException;

	public void updateCDRFailureStatusToReprocess() throws RatingBLException;

	public ReprocessRequestKey[] reProcessBatchEntityRequest()
			throws RatingBLException;

	public void reProcessBatchExecRequest(ReprocessRequestKey reprocessAgentRequestData)
			throws RatingBLException;

	public void autoBalanceExpiryRequest() throws RatingBLException;

	public ReratingRequestKey[] reRatingBatchEntityRequest()
			throws RatingBLException;

	public ReratingRequestKey[] getReratingCDRId(ReratingRequestKey requestData)
			throws RatingBLException;

	public void reRatingBatchExecRequest(ReratingRequestKey requestData)
			throws RatingBLException;

	/**
	 * Like getUnbilledUsage after it, this method declares no checked exception, unlike most
	 * request methods here.
	 */
	public IResponseObject insertUCPDetail(IBatchRequestData bachReq);

	public IResponseObject updateCDR(IBatchRequestData bachReq);

	public IResponseObject getUnbilledUsage(IBatchRequestData bachReq);

	/**
	 * Takes eight strings and returns nothing.
	 */
	public void getUnbilledUsageProc(String accountId, String cycleStartTime, String cycleStopTime, String billingCycle, String generateBill, String billRunId, String backDatedCDRSupport, String serviceName);

	/**
	 * Takes a list of String-keyed maps, and the update method after it takes a single map of the
	 * same shape.
	 */
	public void insertOffLineRatingFileStatData(List<Map<String,Object>> dataFileList)throws CrestelOffLineRatingProcessException;
	public void updateOffLineRatingFileStatData(Map<String,Object> recordMap)throws CrestelOffLineRatingProcessException;
	/**
	 * Returns batch packets; updateRecurringChargeStatus and recurringChargeBatchRequest each take
	 * one, and the latter returns a collection of RecurringChargeData.
	 */
	public IBatchRequestData[] recurringChargeBatchEntityRequest() throws RatingBLException;

	public void updateRecurringChargeStatus(IBatchRequestData iBatchRequestData) throws RatingBLException;

	public Collection<RecurringChargeData> recurringChargeBatchRequest(IBatchRequestData iBatchRequestData)throws RatingBLException;

}
