/*
 * Declares the requests that one service's charging manager answers. Authorization, accounting,
 * account-data and unbilled-usage calls return an IResponseObject. The reprocess, rerating and
 * unbilled-usage procedure calls return nothing. Every method reports failure by throwing
 * RatingBLException.
 */
package com.welnolio.rating.services.base;

import com.welnolio.rating.managers.bl.account.data.AccountData;
import com.welnolio.ratingapi.RatingBLException;
import com.welnolio.ratingapi.data.ReprocessRequestKey;
import com.welnolio.ratingapi.data.ReratingRequestKey;
import com.welnolio.ratingapi.util.IBatchRequestData;
import com.welnolio.ratingapi.util.IRequestParameters;
import com.welnolio.ratingapi.util.IResponseObject;

/**
 * The requests that ChargingSessionManager routes to the charging manager of one service.
 */
public interface IServiceChargingManager {

	public IResponseObject authorizationRequest(IRequestParameters requestParameters) throws RatingBLException;

	/**
	 * Same authorization, but it takes an AccountData alongside the request parameters.
	 */
	public IResponseObject authorizationRequest(AccountData accountData, IRequestParameters requestParameters) throws RatingBLException;

	public IResponseObject accountingRequest(IRequestParameters requestParameters) throws RatingBLException;

	/**
	 * Accounting for many rows at once, carried as key names and value rows in one
	 * IBatchRequestData.
	 */
	public IResponseObject batchAccountingRequest(IBatchRequestData batchRequestData) throws RatingBLException;

	public IResponseObject accountDataRequest(IRequestParameters requestParameters) throws RatingBLException;

	public void reProcessRequest(ReprocessRequestKey reprocessRequestKey) throws RatingBLException;

	/**
	 * Reprocessing driven by a key, where the next overload is driven by batch data that is
	 * already built.
	 */
	public void reProcessBatchRequest(ReprocessRequestKey reprocessRequestKey) throws RatingBLException;

	public void reProcessBatchRequest(IBatchRequestData batchRequestData) throws RatingBLException;

	public void reProcessBatchExecRequest(ReprocessRequestKey reprocessRequestKey) throws RatingBLException;

	/**
	 * The rerating variants take one ReratingRequestKey, which can be narrowed to an account or a
	 * CDR.
	 */
	public void reRatingRequest(ReratingRequestKey reratingRequestKey) throws RatingBLException;

	public void reRatingBatchRequest(ReratingRequestKey reratingRequestKey) throws RatingBLException;

	public void reRatingBatchExecRequest(ReratingRequestKey reratingRequestKey) throws RatingBLException;

	public IResponseObject getUnbilledUsage(IBatchRequestData batchRequestData) throws RatingBLException;

	/**
	 * Every argument arrives as a String, including the billing-cycle and flag values.
	 */
	public void getUnbilledUsageProc(String accountId, String cycleStartTime, String cycleStopTime, String billingCycle, String generateBill, String billRunId, String backDatedCDRSupport, String serviceName) throws RatingBLException;
}
