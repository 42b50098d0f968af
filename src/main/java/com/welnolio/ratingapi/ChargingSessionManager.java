/*
 * Routes charging work for a rating engine through one statically held delegate. The public
 * singleton stores the data source provider and an inner manager, and every request method
 * forwards to that inner manager. The inner manager is built around a context that hands out the
 * current data source provider. Its init can first load a fixed set of cache managers, and then
 * creates one charging manager per service. Authorization and accounting requests pass through
 * request-side enrichment rules, are routed by their SERVICE-NAME parameter, and get response-side
 * rules when the response code is positive. Reprocessing, rerating, settlement, usage cycle and
 * usage detail calls either go to the service named in their key or to a freshly built agent
 * charging manager, and init must succeed before any request that is routed by service name.
 */
package com.welnolio.ratingapi;

import com.welnolio.rating.commons.crestelofflinerating.CrestelOffLineRatingProcessException;
import com.welnolio.rating.commons.util.RatingConfigUtility;
import com.welnolio.rating.commons.util.RatingPolicyUtility;
import com.welnolio.rating.managers.bl.account.data.AccountData;
import com.welnolio.rating.managers.bl.commons.data.CDRFailureCategoryDetailData;
import com.welnolio.rating.managers.bl.commons.data.RecurringChargeData;
import com.welnolio.rating.managers.bl.pkg.data.RatingEnrichmentPolicyDetailData;
import com.welnolio.rating.managers.bl.pkg.data.RatingPolicyParamDetailData;
import com.welnolio.rating.managers.bl.rating.SessionManager;
import com.welnolio.rating.managers.cache.BalanceManagementCacheManager;
import com.welnolio.rating.managers.cache.CDRFailureCategoryDetailCacheManager;
import com.welnolio.rating.managers.cache.CacheInitializationException;
import com.welnolio.rating.managers.cache.CurrencyCacheManager;
import com.welnolio.rating.managers.cache.CustomerCategoryCacheManager;
import com.welnolio.rating.managers.cache.OffPeakManagementCacheManager;
import com.welnolio.rating.managers.cache.PackageCacheManager;
import com.welnolio.rating.managers.cache.PulseUnitTypeCacheManager;
import com.welnolio.rating.managers.cache.RateCardTypeCacheManager;
import com.welnolio.rating.managers.cache.RatingConfigCacheManager;
import com.welnolio.rating.managers.cache.RatingEnricmentRuleCacheManager;
import com.welnolio.rating.managers.cache.ServiceCacheManager;
import com.welnolio.rating.managers.cache.UsageParameterGroupCacheManager;
import com.welnolio.rating.services.access.AccessServiceChargingManager;
import com.welnolio.rating.services.base.AgentChargingManager;
import com.welnolio.rating.services.base.IServiceChargingManager;
import com.welnolio.rating.services.content.ContentServiceChargingManager;
import com.welnolio.rating.services.crestelofflinerating.CrestelOffLineRatingServiceManager;
import com.welnolio.rating.services.sstp.SSTPServiceChargingManager;
import com.welnolio.rating.services.voice.VoiceServiceChargingManager;
import com.welnolio.rating.services.voip.VoipServiceChargingManager;
import com.welnolio.ratingapi.base.IRatingAppContext;
import com.welnolio.ratingapi.data.EventProcessKey;
import com.welnolio.ratingapi.data.HotSettlementRequestKey;
import com.welnolio.ratingapi.data.InvoiceDataKey;
import com.welnolio.ratingapi.data.ReprocessRequestKey;
import com.welnolio.ratingapi.data.RequestParameters;
import com.welnolio.ratingapi.data.ReratingRequestKey;
import com.welnolio.ratingapi.data.ResponseObject;
import com.welnolio.ratingapi.db.IDataSourceProvider;
import com.welnolio.ratingapi.util.IBatchRequestData;
import com.welnolio.ratingapi.util.IRequestParameters;
import com.welnolio.ratingapi.util.IResponseObject;
import com.welnolio.ratingapi.util.logger.ILogger;
import com.welnolio.ratingapi.util.logger.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class extends <code>BaseChargingSessionManager</code> and serves as the
 * <code>IChargingSessionManager</code> singleton.<br><br>
 * 
 * <code>EliteChargingSessionManager<code> is the inner class of the 
 * <code>ChargingSessionManager</code> to which all requests are delegated.<br><br>
 * 
 * This class provides methods for authorization, re-authorization, accounting and batch accounting requests. <br>
 * 
 * It also provides methods to re-process accounting failures, re-rate requests and handle
 * usage cycle and settlement requests.<br><br> 
 * 
 * It also contains a method reloadCache() which is used to reload the rating caches.
 * 
 * 
 * @see com.welnolio.ratingapi.IChargingSessionManager
 * @see com.welnolio.ratingapi.ChargingSessionManager.EliteChargingSessionManager
 *
 */
public final class ChargingSessionManager  extends BaseChargingSessionManager {

    /**
     * Created lazily by getInstance. All the state the instance uses is held in static fields, so
     * every reference to the singleton works on the same delegate and the same provider.
     */
    private static ChargingSessionManager instance = null;
    /**
     * Each anonymous context built by init or setRatingAppContext reads this field on every call.
     * Storing a new provider here therefore also changes the provider seen by managers and caches
     * that were built earlier.
     */
    private static IDataSourceProvider dataSourceProvider;
    /**
     * Every delegating method of the outer class goes through this field. It stays null until init
     * or setRatingAppContext has run, and each of those calls that succeeds replaces it with a new
     * instance.
     */
    private static EliteChargingSessionManager eliteChargingSessionManager;
    /**
     * Log tag for every message from the outer class; the inner class declares the same value, so
     * log lines from both read as one module.
     */
    private static final String MODULE = "CHAR_SESS_MG";
    
    /**
     * Private, so an instance can only be obtained through getInstance.
     */
    private ChargingSessionManager() {}

    /**
     * Get Single instance of ChargingSessionManager.
     * @return the shared charging session manager
     */
    public static IChargingSessionManager getInstance() {
        // Creates the instance on the first call and returns that same object afterwards. Creating
        // it initialises nothing, so init must still run before requests are made.
        if(instance == null) {
            instance = new ChargingSessionManager();
        }
        return instance;
    }

    public void init(IDataSourceProvider dsp ) throws ChargingManagerInitializationException {
        // Always loads the caches, exactly as init(dsp, true) would. Unlike that overload, it logs
        // no stack trace when it fails.
        if (Logger.isDebugEnabled()) Logger.logDebug(MODULE, "Initialization process started for Charging Session Manager."); 
        // The provider is stored before the manager is built, so the context below can return it
        // as soon as the inner init starts loading caches.
        dataSourceProvider = dsp;
        try {
        	// The context returns the static field rather than dsp itself, so it always reflects
        	// the latest provider stored by any init or setRatingAppContext call.
        	EliteChargingSessionManager manager = new EliteChargingSessionManager(new IRatingAppContext(){
                public IDataSourceProvider getDataSourceProvider() {
                    return dataSourceProvider;
                }
            });
            manager.init(true);
            // Assigned only after init returns. A failed call therefore leaves the previously
            // installed manager, if there is one, serving requests.
            eliteChargingSessionManager = manager;
        } catch (ChargingManagerInitializationException exp) {
            // Failures translated by the inner init already have the declared type, so they are
            // rethrown as they are instead of being wrapped a second time.
            throw exp;
        } catch (CreateChargingSessionManagerException exp) {
           if (Logger.isErrorEnabled()) Logger.logError(MODULE, "Create error during Charging Manager initialization process, reason : " + exp.getMessage());
           // The cause is wrapped and attached, so callers see a single exception type for every
           // kind of initialisation failure.
           throw new ChargingManagerInitializationException("Error during Charging Manager initialization process", exp);
        } catch (Exception exp) {
           if (Logger.isErrorEnabled()) Logger.logError(MODULE, "General problem during Charging Manager initialization process, reason : " + exp.getMessage());
           throw new ChargingManagerInitializationException("Error during Charging Manage initialization process", exp);
        }
        if (Logger.isDebugEnabled()) Logger.logDebug(MODULE, "Initialization process completed for Charging Session Manager.");
    }
    
    public void init(IDataSourceProvider dsp, final boolean cacheConfig) throws ChargingManagerInitializationException {
        if (Logger.isDebugEnabled()) Logger.logDebug(MODULE, "Initialization process started for Charging Session Manager."); 
        dataSourceProvider = dsp;
        try {
            EliteChargingSessionManager manager = new EliteChargingSessionManager(new IRatingAppContext(){
                public IDataSourceProvider getDataSourceProvider() {
                    return dataSourceProvider;
                }
            });
            // The caller chooses whether the cache managers are loaded before the service charging
            // managers are created; the new manager serves requests only once that succeeded.
            manager.init(cacheConfig);
            eliteChargingSessionManager = manager;
        } catch (ChargingManagerInitializationException exp) {
            // Cache failures that the inner init has already translated pass through unchanged.
            throw exp;
        } catch (CreateChargingSessionManagerException exp) {
           if (Logger.isErrorEnabled()) Logger.logError(MODULE, "Create error during Charging Manager initialization process, reason : " + exp.getMessage());
           if (Logger.isTraceEnabled()) Logger.logTrace(MODULE, exp);
           throw new ChargingManagerInitializationException("Error during Charging Manager initialization process", exp);
        } catch (Exception exp) {
           if (Logger.isErrorEnabled()) Logger.logError(MODULE, "General problem during Charging Manager initialization process, reason : " + exp.getMessage());
           if (Logger.isTraceEnabled()) Logger.logTrace(MODULE, exp);
           // Any other failure is wrapped here, including a runtime exception thrown by a cache
           // manager or a charging manager constructor.
           throw new ChargingManagerInitializationException("Error during Charging Manage initialization process", exp);
        }
        if (Logger.isDebugEnabled()) Logger.logDebug(MODULE, "Initialization process completed for Charging Session Manager.");
    }
    
    /**
     * Delegates to the currently installed inner manager, so init or setRatingAppContext must have
     * run first. Only caches are reloaded; the service charging managers created by init are kept
     * as they are.
     */
    public IResponseObject reloadCache() throws ChargingManagerInitializationException {
        IResponseObject responseObject = null;
        if (Logger.isDebugEnabled()) Logger.logDebug(MODULE, "Reloading process started for Charging Session Manager."); 
        try {
        	// The timestamps logged before and after the call give the reload time at debug level.
        	// For example, readings of 1700 and 2950 mean the reload took 1250 ms.
        	if (Logger.isDebugEnabled()) Logger.logDebug(MODULE, "Before Calling reloadCache." + System.currentTimeMillis());
            responseObject = eliteChargingSessionManager.reloadCache();
        	if (Logger.isDebugEnabled()) Logger.logDebug(MODULE, "After Calling reloadCache." + System.currentTimeMillis());
        } catch (ChargingManagerInitializationException exp) {
            throw exp;
        } catch (Exception exp) {
           if (Logger.isErrorEnabled()) Logger.logError(MODULE, "General problem during Charging Manager Reloading process, reason : " + exp.getMessage());
           if (Logger.isTraceEnabled()) Logger.logTrace(MODULE, exp);
           // Any failure other than the declared type is wrapped with its cause, matching how init
           // reports errors.
           throw new ChargingManagerInitializationException("Error during Charging Manager Reloading process", exp);
        }
        if (Logger.isDebugEnabled()) Logger.logDebug(MODULE, "Reloading process completed for Charging Session Manager.");
        return responseObject;
    }

    /**
     * Installs a new inner manager without calling its init, so no cache is loaded and the service
     * charging manager fields of that manager stay null. Calls routed through getService need a
     * later init; calls that build a fresh agent charging manager do not read those fields.
     */
    public void setRatingAppContext(IDataSourceProvider dsp ) throws ChargingManagerInitializationException {
        if (Logger.isDebugEnabled()) Logger.logDebug(MODULE, "Initialization process started for Charging Session Manager."); 
        dataSourceProvider = dsp;
        try {
        	// Unlike the init overloads, the field is assigned directly, because there is no init
        	// step whose success has to come first.
        	eliteChargingSessionManager = new EliteChargingSessionManager(new IRatingAppContext(){
                public IDataSourceProvider getDataSourceProvider() {
                    return dataSourceProvider;
                }
            });
        } catch (CreateChargingSessionManagerException exp) {
           if (Logger.isErrorEnabled()) Logger.logError(MODULE, "Create error during Charging Manager initialization process, reason : " + exp.getMessage());
           if (Logger.isTraceEnabled()) Logger.logTrace(MODULE, exp);
           throw new ChargingManagerInitializationException("Error during Charging Manage initialization process", exp);
        } catch (Exception exp) {
           if (Logger.isErrorEnabled()) Logger.logError(MODULE, "General problem during Charging Manager initialization process, reason : " + exp.getMessage());
           if (Logger.isTraceEnabled()) Logger.logTrace(MODULE, exp);
           throw new ChargingManagerInitializationException("Error during Charging Manage initialization process", exp);
        }
        if (Logger.isDebugEnabled()) Logger.logDebug(MODULE, "Initialization process completed for Charging Session Manager.");
    }
    
    /*******************************************************************************************************************************************************************/
    /*--------------------------------------------Public methods related to request calls of all services------*/
    /*Implementation of these methods are defined in the Elite charging session manager */
    
    public IResponseObject authorizationRequest(IRequestParameters requestParameters) throws RatingBLException {
        // The inner manager applies request enrichment, routes by SERVICE-NAME, and applies
        // response enrichment when the code is positive.
        return eliteChargingSessionManager.authorizationRequest(requestParameters);
    }
    
    public IResponseObject reAuthorizationRequest(IRequestParameters requestParameters) throws RatingBLException {
        // Re-authorization takes exactly the same path as authorization, so the enrichment rules
        // and the routing are identical for both.
        return eliteChargingSessionManager.authorizationRequest(requestParameters); // pass to authorization interface
    }

    
    public IResponseObject accountingRequest(IRequestParameters requestParameters) throws RatingBLException {
        // Goes through the same enrichment and routing steps as authorization, but calls the
        // service's accounting method.
        return eliteChargingSessionManager.accountingRequest(requestParameters);
    }
    
    public IResponseObject batchAccountingRequest(IBatchRequestData batchRequestData) throws RatingBLException {
        // The inner method's behaviour depends on the BATCH_SUPPORT configuration value: the whole
        // batch goes to one service, or each row becomes a separate accounting request.
        return eliteChargingSessionManager.batchAccountingRequest(batchRequestData);
    }
    
    public IResponseObject addCustomerUsageDetail(IBatchRequestData batchRequestDatas) throws RatingBLException {
		// Adding, deleting and updating usage details each go to a fresh agent charging manager,
		// and each rejects null batch data with RatingBLException.
		return eliteChargingSessionManager.addCustomerUsageDetail(batchRequestDatas);
	}

	public IResponseObject deleteCustomerUsageDetail(IBatchRequestData batchRequestDatas) throws RatingBLException {
		return eliteChargingSessionManager.deleteCustomerUsageDetail(batchRequestDatas);
	}

	public IResponseObject updateCustomerUsageDetail(IBatchRequestData batchRequestDatas) throws RatingBLException {
		return eliteChargingSessionManager.updateCustomerUsageDetail(batchRequestDatas);
	}
    /*----------------------------------------------------------------------------------------------------------------------------------------------------------------*/
    /*******************************************************************************************************************************************************************/
	
	public ReprocessRequestKey[] reProcessAgentRequest() throws RatingBLException {
		// The keys come from the agent charging manager. reProcessRequest routes any such key by
		// the service name stored in it.
		return eliteChargingSessionManager.reProcessAgentRequest();
	}
	
	public void reProcessRequest(ReprocessRequestKey reprocessRequestKey) throws RatingBLException  {
		eliteChargingSessionManager.reProcessRequest(reprocessRequestKey);
	}

    public ReprocessRequestKey[] reProcessBatchAgentRequest(int noOfBatch,int perBatchRecords) throws RatingBLException{
        // Both counts are passed to the agent charging manager unchanged.
        return eliteChargingSessionManager.reProcessBatchAgentRequest(noOfBatch,perBatchRecords);
    }

	public void reProcessBatchRequest(ReprocessRequestKey reprocessRequestKey) throws RatingBLException {
		eliteChargingSessionManager.reProcessBatchRequest(reprocessRequestKey);
	}
	
    public void updateCDRFailureStatus(IBatchRequestData iBatchRequestData) throws RatingBLException{
        // Status updates for CDR failures are carried out by a fresh agent charging manager and
        // are not routed by service name.
        eliteChargingSessionManager.updateCDRFailureStatus(iBatchRequestData);
    }
	
	public void updateCDRFailureStatusToInprocess(ReprocessRequestKey reprocessRequestKey) throws RatingBLException {
		eliteChargingSessionManager.updateCDRFailureStatusToInprocess(reprocessRequestKey);
	}
	
	public void updateCDRFailureStatusToReprocess() throws RatingBLException {
	    eliteChargingSessionManager.updateCDRFailureStatusToReprocess();
	}
	
	public IBatchRequestData[] reProcessBatchEntitiesRequest() throws RatingBLException {
		return eliteChargingSessionManager.reProcessBatchEntitiesRequest();
	}
	
	/**
	 * This overload takes batch data rather than a key and routes by the batch's
	 * RATING_AGENT_SERVICE failure entry.
	 */
	public void reProcessBatchRequest(IBatchRequestData iBatchRequestData) throws RatingBLException {
		eliteChargingSessionManager.reProcessBatchRequest(iBatchRequestData);
	}
	
	public ReprocessRequestKey[] reProcessBatchEntityRequest() throws RatingBLException {
		return eliteChargingSessionManager.reProcessBatchEntityRequest();
	}

	public void reProcessBatchExecRequest(ReprocessRequestKey reprocessRequestKey) throws RatingBLException {
		eliteChargingSessionManager.reProcessBatchExecRequest(reprocessRequestKey);
	}
	
	public ReratingRequestKey[] reRatingBatchEntityRequest() throws RatingBLException {
	    // Rerating entity lookups and CDR id lookups are served by a fresh agent charging manager;
	    // execution is then routed by the service name in each key.
	    return eliteChargingSessionManager.reRatingBatchEntityRequest();
	}
	
	public ReratingRequestKey[] getReratingCDRId(ReratingRequestKey reratingRequestKey ) throws RatingBLException {
	    return eliteChargingSessionManager.getReratingCDRId(reratingRequestKey);
	}
	
	public void reRatingBatchExecRequest(ReratingRequestKey reRatingRequestKey) throws RatingBLException {
		eliteChargingSessionManager.reRatingBatchExecRequest(reRatingRequestKey);
	}
	
	public void updateReRatingAgentRequest() throws RatingBLException {
		eliteChargingSessionManager.updateReRatingAgentRequest(); 
	}
	
	public ReratingRequestKey[] reRatingAgentRequest() throws RatingBLException {
		return eliteChargingSessionManager.reRatingAgentRequest();
	}
	
	public void reRatingRequest(ReratingRequestKey reratingRequestKey) throws RatingBLException  {
		// A null key is rejected; otherwise the request goes to the service named in the key.
		eliteChargingSessionManager.reRatingRequest(reratingRequestKey);
	}
	
	public ReratingRequestKey[] reRatingEntitiesBatchRequest() throws RatingBLException  {
		return eliteChargingSessionManager.reRatingEntitiesBatchRequest();
	}
	
	
	public ReratingRequestKey[] reRatingAccountBatchRequest(ReratingRequestKey reratingRequestKey) throws RatingBLException {
		return eliteChargingSessionManager.reRatingAccountBatchRequest(reratingRequestKey);
	}
	
	
	public void reRatingBatchRequest(ReratingRequestKey reratingRequestKey) throws RatingBLException {
		eliteChargingSessionManager.reRatingBatchRequest(reratingRequestKey);
	}
	
	public EventProcessKey[] crestelEventProcessAgentRequest() throws RatingBLException {
		// Event process keys come from a fresh agent charging manager, which also processes each
		// key.
		return eliteChargingSessionManager.crestelEventProcessAgentRequest(); 
	}
	
	public void crestelEventProcessRequest(EventProcessKey eventProcessKey) throws RatingBLException {
		eliteChargingSessionManager.crestelEventProcessRequest(eventProcessKey);
	}
	
	public InvoiceDataKey[] usageCycleCloserEntitiesRequest() throws RatingBLException {
		// The inner method this calls is named differently, usageCycleCloserAgentRequest.
		return eliteChargingSessionManager.usageCycleCloserAgentRequest(); 
	}
	
	public void usageCycleCloserRequest(InvoiceDataKey invoiceDataKey) throws RatingBLException {
		eliteChargingSessionManager.usageCycleCloserRequest(invoiceDataKey);
	}
	
	public void usageCycleSettlementRequest() throws RatingBLException{
		eliteChargingSessionManager.usageCycleSettlementRequest();
	}
	
	public HotSettlementRequestKey[] hotSettlementEntitiesRequest() throws RatingBLException {
		// The inner method this calls is named differently, hotSettlementAgentRequest.
		return eliteChargingSessionManager.hotSettlementAgentRequest();
	}
	
	public void hotSettlementRequest(HotSettlementRequestKey hotSettlementRequestKey) throws RatingBLException{
		eliteChargingSessionManager.hotSettlementRequest(hotSettlementRequestKey);
	}
    
    public String ratingConfigRequest(String key,String value) throws RatingBLException{
        return eliteChargingSessionManager.ratingConfigRequest(key, value);
    }
    
    /*******************************************************************************************************************************************************************/
    /*--------------------------------------------Public methods implemented in the Elite Charging Manager------*/
    public IResponseObject accountDataRequest(IRequestParameters requestParameters) throws RatingBLException{
    	// Unlike the single-argument authorizationRequest, this method and the AccountData
    	// overload are routed by SERVICE-NAME, defaulting to VOICE, without any enrichment rule
    	// being applied.
    	return eliteChargingSessionManager.accountDataRequest(requestParameters);
    }
    
    public IResponseObject authorizationRequest(AccountData accountData,IRequestParameters requestParameters) throws RatingBLException{
    	return eliteChargingSessionManager.authorizationRequest(accountData,requestParameters);
    }
    
    public void autoBalanceExpiryRequest() throws RatingBLException{
        // Each expiry record fetched by the inner manager is sent through the inner accounting
        // path, with enrichment included.
        eliteChargingSessionManager.autoBalanceExpiryRequest();
    }
    public IResponseObject insertUCPDetail(IBatchRequestData iBatchRequestData) {
		// Like updateCDR and getUnbilledUsage, this declares no checked exception.
		// getUnbilledUsage reports a routing failure by returning null.
		return eliteChargingSessionManager.insertUCPDetail(iBatchRequestData);
	}

    public IResponseObject updateCDR(IBatchRequestData iBatchRequestData){
    	return eliteChargingSessionManager.updateCDR(iBatchRequestData);
    }
    
    public IResponseObject getUnbilledUsage(IBatchRequestData iBatchRequestData){
    	return eliteChargingSessionManager.getUnbilledUsage(iBatchRequestData);
    }
    
    public void getUnbilledUsageProc(String accountId, String cycleStartTime, String cycleStopTime, String billingCycle, String generateBill, String billRunId, String backDatedCDRSupport, String serviceName) {
    	// Failures inside are logged only at trace level, so the caller gets no sign that they
    	// happened.
    	eliteChargingSessionManager.getUnbilledUsageProc(accountId, cycleStartTime, cycleStopTime, billingCycle, generateBill, billRunId, backDatedCDRSupport, serviceName);
    }
    
    /**
     * <code>EliteChargingSessionManager<code> is the implementation of the 
     * <code>ChargingSessionManager<code>,<br><br>
     * 
     * It routes each request to the charging manager of the requested service.<br><br>
     * 
     * This class provides methods for authorization, accounting and batch accounting requests. <br>
     * 
     * It also provides methods to re-process accounting failures and re-rate requests.<br><br>
     * 
     * It also contains a method reloadCache() which is used to reload the rating caches.
     * 
     * @see com.welnolio.ratingapi.IChargingSessionManager
     * @see com.welnolio.ratingapi.ChargingSessionManager
     *
     */
    private static class EliteChargingSessionManager{
        /**
         * Each field holds one service charging manager. init creates them all, and getService
         * returns the one that matches SERVICE-NAME; each stays null until init has run on this
         * instance.
         */
        private IServiceChargingManager accessServiceChargingManager;
        private IServiceChargingManager voiceServiceChargingManager;
        private IServiceChargingManager agentChargingManager;
	    private IServiceChargingManager sstpServiceChargingManager;
        private IServiceChargingManager voipServiceChargingManager;
        private IServiceChargingManager contentServiceChargingManager;
        private IServiceChargingManager crestelOffLineRatingServiceManager;
        private static final String MODULE = "CHAR_SESS_MG";
        /**
         * Shared with every cache manager initialised here and every charging manager constructed
         * here, so all of them reach the data source provider through this context.
         */
        private IRatingAppContext ratingContext;
        
        public EliteChargingSessionManager(IRatingAppContext ratingContext) throws CreateChargingSessionManagerException{
            // Only stores the context; nothing is loaded or created until init runs.
            this.ratingContext = ratingContext;
        }

        /**
         * Initializes the service charging managers, optionally loading the caches first.
         * @param cacheConfig whether the cache managers are initialized
         * @throws ChargingManagerInitializationException
         */
        private void init(boolean cacheConfig) throws ChargingManagerInitializationException {
        	try {
        		
        		// With false, no cache manager is touched, so whatever state the caches already
        		// hold stays in use.
        		if(cacheConfig == true){
        			
					Logger.getLogLevel();
					if ( Logger.isDebugEnabled() ) Logger.logDebug(MODULE, "Cache Manager's initialization process started.");
		            // Twelve cache managers are initialised one after another. If one throws
		            // CacheInitializationException, the rest are skipped and no service charging
		            // manager is created.
		            ServiceCacheManager.getInstance().init(ratingContext);
		            RatingConfigCacheManager.getInstance().init(ratingContext);
		            RateCardTypeCacheManager.getInstance().init(ratingContext);
		            PackageCacheManager.getInstance().init(ratingContext);
		            UsageParameterGroupCacheManager.getInstance().init(ratingContext);
		            CustomerCategoryCacheManager.getInstance().init(ratingContext);
		            BalanceManagementCacheManager.getInstance().init(ratingContext);
		            OffPeakManagementCacheManager.getInstance().init(ratingContext);
		            CDRFailureCategoryDetailCacheManager.getInstance().init(ratingContext);
		            PulseUnitTypeCacheManager.getInstance().init(ratingContext);
		            CurrencyCacheManager.getInstance().init(ratingContext);
		            RatingEnricmentRuleCacheManager.getInstance().init(ratingContext);
		            if ( Logger.isDebugEnabled() ) Logger.logDebug(MODULE, "Cache Managers initialization process completed");
        		}

            	// Created only after the caches, so when cacheConfig is true each service charging
            	// manager is built with the caches already loaded.
            	accessServiceChargingManager = new AccessServiceChargingManager(ratingContext);
	            voiceServiceChargingManager = new VoiceServiceChargingManager(ratingContext);
	            agentChargingManager = new AgentChargingManager(ratingContext);
			    sstpServiceChargingManager = new SSTPServiceChargingManager(ratingContext);
                voipServiceChargingManager = new VoipServiceChargingManager(ratingContext);
                contentServiceChargingManager = new ContentServiceChargingManager(ratingContext);
                crestelOffLineRatingServiceManager = new CrestelOffLineRatingServiceManager(ratingContext);
                // Obtains the SessionManager singleton once the service managers exist; the
                // returned instance is not kept.
                SessionManager.getInstance();
	        } catch (CacheInitializationException exp) {
	            if (Logger.isErrorEnabled()) Logger.logError(MODULE, "Problem during Charging Manager initialization process, reason : " + exp.getMessage());
	            throw new ChargingManagerInitializationException("Error during Charging Manage initialization process", exp);
	        }
		}
        
        /**
         * Reload cache information
         * This method re-initializes the reloadable cache managers.
         * @throws ChargingManagerInitializationException
         */
        private IResponseObject reloadCache() throws ChargingManagerInitializationException {
        	// A new response is created on each call, and it carries only the result code.
        	IResponseObject responseObject = new ResponseObject();
        	try {
        		Logger.getLogLevel();
        		if ( Logger.isDebugEnabled() ) Logger.logDebug(MODULE, "Cache Manager's reloading process started.");
	            // Reloads eight of the twelve caches that init loads. The rate card type, CDR
	            // failure category, pulse unit type and currency caches keep their current
	            // contents.
	            ServiceCacheManager.getInstance().init(ratingContext);
	            RatingConfigCacheManager.getInstance().init(ratingContext);
	            PackageCacheManager.getInstance().init(ratingContext);
	            UsageParameterGroupCacheManager.getInstance().init(ratingContext);
	            CustomerCategoryCacheManager.getInstance().init(ratingContext);
	            BalanceManagementCacheManager.getInstance().init(ratingContext);
	            OffPeakManagementCacheManager.getInstance().init(ratingContext);
	            RatingEnricmentRuleCacheManager.getInstance().init(ratingContext);
	            if ( Logger.isDebugEnabled() ) Logger.logDebug(MODULE, "Cache Manager's reloading process completed.");
	            // Code 0 tells the caller the reload finished. A failure is reported by the thrown
	            // exception, not by a returned response.
	            responseObject.setResponseCode(0);
	        } catch (CacheInitializationException exp) {
	            if (Logger.isErrorEnabled()) Logger.logError(MODULE, "Problem during Charging Manager reloading process, reason : " + exp.getMessage());
	            if (Logger.isTraceEnabled()) Logger.logTrace(MODULE, exp); 
	            responseObject.setResponseCode(-1);
	            throw new ChargingManagerInitializationException("Error during Charging Manage reloading process", exp);
	        }
	        return responseObject;
		}
        
        /*---------------------------------------------Start of Service Related Methods----------------------------------------------------------*/
        
        /**
         * This method is used to process an authorization request.
         * 
         * This method identifies the type of service by using SERVICE-NAME key, defaulting to VOICE.
         * Enrichment rules are applied to the request and, for a positive response code, to the response.
         * 
         * @param requestParam the request parameters
         * 
         * @return IResponseObject response object returned by the service
         * @throws RatingBLException 
         */
        private IResponseObject authorizationRequest(IRequestParameters requestParam) throws RatingBLException {
        	// Request-side rules (type "1") run before routing, so they can add, change or remove
        	// SERVICE-NAME and any other parameter the service will see. The cast requires the
        	// caller's object to be a RequestParameters.
        	applyEnrichmentRules((RequestParameters)requestParam,"1");
        	
            // With no SERVICE-NAME, the request goes to the voice charging manager; an unknown
            // name makes getService throw.
            String serviceName = (requestParam.get("SERVICE-NAME")!=null)?requestParam.get("SERVICE-NAME"):"VOICE";
            IResponseObject responseObject = getService(serviceName).authorizationRequest(requestParam);
            // Response-side rules (type "2") run only when the service returned a code above zero.
            // A code of zero or below is returned exactly as the service built it.
            if(responseObject.getResponseCode()>0) {
            	applyEnrichmentRules((ResponseObject)responseObject,"2");
            }
            
            // The logged packet shows the response after enrichment, one key per line. Building it
            // is skipped unless info logging is enabled.
            if(responseObject != null && Logger.isInfoEnabled()){
                StringBuilder resInfoBuilder = new StringBuilder();
                resInfoBuilder.append("Enriched Response Packet :");
                for(Iterator keySet = responseObject.keySet().iterator();keySet.hasNext();){
                    String keyField = (String)keySet.next();
                    resInfoBuilder.append("\n    "+keyField+" = "+responseObject.get(keyField));
                }
                resInfoBuilder.append("\n");
                Logger.logInfo(MODULE,resInfoBuilder.toString());
                resInfoBuilder = null;
            }
            return responseObject;
        }
        
       
        
		/**
         * This method is used to process an accounting request.
         * 
         * This method identifies the type of service by using SERVICE-NAME key, defaulting to VOICE.
         * Enrichment rules are applied to the request and, for a positive response code, to the response.
         * 
         * @param requestParam the request parameters
         * 
         * @return IResponseObject response object returned by the service
         * @throws RatingBLException 
         */
        private IResponseObject accountingRequest(IRequestParameters requestParam) throws RatingBLException {
			// Same steps as authorizationRequest: request enrichment, routing that defaults to
			// VOICE, then response enrichment for a positive code.
			applyEnrichmentRules((RequestParameters)requestParam,"1");
            String serviceName = (requestParam.get("SERVICE-NAME")!=null)?requestParam.get("SERVICE-NAME"):"VOICE";
            
            IResponseObject responseObject = getService(serviceName).accountingRequest(requestParam);

          if(responseObject.getResponseCode()>0) {
          	applyEnrichmentRules((ResponseObject)responseObject,"2");
          }
            if(responseObject != null && Logger.isInfoEnabled()){
                StringBuilder resInfoBuilder = new StringBuilder();
                resInfoBuilder.append("Enriched Response Packet :");
                for(Iterator keySet = responseObject.keySet().iterator();keySet.hasNext();){
                    String keyField = (String)keySet.next();
                    resInfoBuilder.append("\n    "+keyField+" = "+responseObject.get(keyField));
                }
                resInfoBuilder.append("\n");
                Logger.logInfo(MODULE,resInfoBuilder.toString());
                resInfoBuilder = null;
            }
            return responseObject;
        }
        
        
        /**
        * Applies every enrichment rule of the given type whose check rules match the source map.
        * @param sourceMap the map to enrich
        * @param ruleType the enrichment rule type
        * @throws RatingBLException
       */
       private void applyEnrichmentRules(HashMap<String, String> sourceMap, String ruleType) throws RatingBLException {
			boolean ruleApplied = true;
			RatingPolicyParamDetailData[] ratingCheckPolicyParamDetailDatas = null;
			RatingPolicyParamDetailData[] ratingEnrichmentPolicyParamDetailDatas = null;
			RatingEnrichmentPolicyDetailData ratingEnrichmentPolicyDetailData = null;
			try {
				// Rules of the requested type come from the enrichment rule cache, so their
				// content changes only when that cache is initialised or reloaded. A null or empty
				// list leaves the map untouched.
				ArrayList<RatingEnrichmentPolicyDetailData> ratingEnrichmentPolicyDetailDatas = RatingEnricmentRuleCacheManager.getInstance().getRatingEnrichmentRuleDetailData(ruleType);
				if (ratingEnrichmentPolicyDetailDatas != null && ratingEnrichmentPolicyDetailDatas.size() > 0) {
					// Rules run in list order on the same map, so the checks of a later rule see
					// values that an earlier rule added, changed or removed.
					for (int i = 0; i < ratingEnrichmentPolicyDetailDatas.size(); i++){
						ratingEnrichmentPolicyDetailData = ratingEnrichmentPolicyDetailDatas.get(i);
						ratingCheckPolicyParamDetailDatas = ratingEnrichmentPolicyDetailData.getRatingCheckPolicyParameterDetailData();
						// A rule's enrichment parameters are applied only when all of its check
						// parameters match.
						ruleApplied = checkRules(ratingCheckPolicyParamDetailDatas,sourceMap);
						if (ruleApplied) {
							ratingEnrichmentPolicyParamDetailDatas = ratingEnrichmentPolicyDetailData.getRatingEnrichmentPolicyParameterDetailData();
							applyRules(ratingEnrichmentPolicyParamDetailDatas,sourceMap);							
						}
						// Reset so that the next rule is judged only on its own checks.
						ruleApplied = true;
					}
				}				
			} catch (Exception e) {
				// Any failure, whether from the cache lookup, a check or an enrichment step, is
				// reported with failure category 4001000 from the CDR failure category cache. The
				// original message is appended to that category's description after a hyphen.
				CDRFailureCategoryDetailData cdrFailureCategoryDetailData = CDRFailureCategoryDetailCacheManager.getInstance().getCDRFailureCategoryDetail(4001000);
				throw new RatingBLException(4001000,cdrFailureCategoryDetailData.getErrorReason(),cdrFailureCategoryDetailData.getErrorDesc()+"-"+e.getMessage());
			}
		}
		
		/**
		 * Evaluates the check rules against the source map; stops at the first rule that does not match.
		 * @param ratingCheckPolicyParamDetailDatas
		 * @param sourceMap
		 * @throws RatingBLException
		 */
		private  boolean checkRules(RatingPolicyParamDetailData[] ratingCheckPolicyParamDetailDatas,HashMap<String,String> sourceMap) throws RatingBLException {
			int operator = 1;			
			String key = null;
			String[] operand1 = null;			
			String operand2 = null;
			boolean ruleApplied = true;
			String datatypeName = null;
			RatingPolicyParamDetailData ratingPolicyParamDetailData = null;
			try {
				// The loop ends at the first check that fails, so later checks are not evaluated.
				// An empty check list leaves ruleApplied true, and the rule matches.
				for(int j=0;j<ratingCheckPolicyParamDetailDatas.length && ruleApplied;j++){
					ratingPolicyParamDetailData = ratingCheckPolicyParamDetailDatas[j];
					operator = ratingPolicyParamDetailData.getOperator();
					key = ratingPolicyParamDetailData.getParameterName();
					operand1 = ratingPolicyParamDetailData.getValue();					
					String status = ratingPolicyParamDetailData.getFixedStatus();
					// With fixed status N, the configured value is not compared literally. Its
					// first element names another key in the map, and that key's value is compared
					// instead, or "" when the key is absent. For example, value ["SERVICE-NAME"]
					// compares against the map's SERVICE-NAME value, such as VOICE.
					if ("N".equalsIgnoreCase(status)) {
						operand1 = new String[] {(sourceMap.get(operand1[0]) != null) ? sourceMap.get(operand1[0]) : ""};
					}
					// The other side of the comparison is the map's value for the parameter name;
					// a missing key compares as "".
					operand2 = (sourceMap.get(key) != null) ? sourceMap.get(key) : "";
					datatypeName = ratingPolicyParamDetailData.getDatatypeName();
					// Date checks use only the first configured value. Integer and all other
					// checks receive every configured value, and RatingPolicyUtility decides how
					// several values combine.
					if("date".equalsIgnoreCase(datatypeName)) {
						ruleApplied = RatingPolicyUtility.applyRuleForDateParameter(operand1[0], operand2, operator, null);
					}else if("integer".equalsIgnoreCase(datatypeName)){
						ruleApplied = RatingPolicyUtility.applyRuleForNumberParameter(operand1 , operand2 , operator);
					}else {
						ruleApplied = RatingPolicyUtility.applyRule(operand1, operand2, operator);
					}
				}
				return ruleApplied; 
			} catch (ParseException pe) {
				if (Logger.isErrorEnabled()) Logger.logError(MODULE, "Exception while parsing the request parametes :  " + pe.getMessage());
				if (Logger.isTraceEnabled()) Logger.logTrace(MODULE, pe);
				throw new RatingBLException(pe);
			} catch (Exception e) {
				throw new RatingBLException(e);
			}
		}
		
		/**
		 * Adds (A), updates (U) or deletes (D) source map entries as the enrichment parameters say.
		 * @param ratingEnrichmentPolicyParamDetailDatas
		 * @param sourceMap
		 * @throws RatingBLException
		 */
		private  void applyRules(RatingPolicyParamDetailData[] ratingEnrichmentPolicyParamDetailDatas,HashMap<String,String> sourceMap) throws RatingBLException {
			RatingPolicyParamDetailData ratingPolicyParamDetailData = null;
			try {				
				// Steps run in array order on the same map, so an add followed by an update of the
				// same key updates the value that was just added.
				for(int i=0;i< ratingEnrichmentPolicyParamDetailDatas.length;i++){
					ratingPolicyParamDetailData = ratingEnrichmentPolicyParamDetailDatas[i];
					String strParameterName  = ratingPolicyParamDetailData.getParameterName();					
					String strParameterType = ratingPolicyParamDetailData.getParameterType();					
					String strValue = null;
					// Only the first configured value is used. With no values, strValue stays null
					// unless fixed status N replaces it with a lookup.
					if ((ratingPolicyParamDetailData.getValue() != null) && (ratingPolicyParamDetailData.getValue().length>0)) {
						strValue = ratingPolicyParamDetailData.getValue()[0];
					}
					String status = ratingPolicyParamDetailData.getFixedStatus();
					int operator = ratingPolicyParamDetailData.getOperator();
					// As in checkRules, fixed status N turns the configured value into a lookup
					// key. For example, type A, parameter name X, value ["Y"] and status N with
					// Y=5 in the map puts X=5; when Y is absent, X becomes "".
					if ("N".equalsIgnoreCase(status)) {
						strValue = (sourceMap.get(strValue) != null) ? sourceMap.get(strValue) : "";
					}
				  
					
					if("A".equals(strParameterType)) {	
						sourceMap.put(strParameterName,strValue);
					}else if("U".equals(strParameterType)){
						// The current value, or "" when the key is absent, is passed to
						// applyTrimRule together with the configured value and operator. The
						// result replaces the current value.
						String requestedString = (sourceMap.get(strParameterName) != null) ? sourceMap.get(strParameterName) : "";
						String strTrimedValue = RatingPolicyUtility.applyTrimRule(requestedString,strValue,operator);
						sourceMap.put(strParameterName,strTrimedValue);
					}else if ("D".equals(strParameterType)) {
						sourceMap.remove(strParameterName);
					}
				}
			} catch (Exception e) {
				// Any failure in a step is logged at trace level and wrapped; applyEnrichmentRules
				// then adds the failure category.
				if ( Logger.isTraceEnabled() ) Logger.logTrace(MODULE,e);
				throw new RatingBLException(e);
			}
		}
        /**
         * This method is used to process a batch accounting request.
         * 
         * Without batch support the whole batch goes to the service named by the first row;
         * otherwise each row is sent as a single accounting request.
         *
         * @param batchRequestData the batch request data
         * 
         * @throws RatingBLException 
         */
        private  IResponseObject batchAccountingRequest(IBatchRequestData batchRequestData) throws RatingBLException{
            String serviceName = null;
            IRequestParameters requestParameters = null;
			IResponseObject responseObject = null;
            
            // When BATCH_SUPPORT is 0, the whole batch is handed to one service charging manager
            // in a single call.
            if(RatingConfigUtility.BATCH_SUPPORT==0){
                // The service name comes from the SERVICE-NAME column of the first row only. With
                // no such column, or no rows, serviceName stays null and getService throws. For
                // example, keys [ACCOUNT, SERVICE-NAME] with a first row [A1, VOIP] send the whole
                // batch to the VoIP manager.
                for(int j = 0; batchRequestData.getValues()!=null && batchRequestData.getKeyParameter() !=null && batchRequestData.getValues().length >= 1 && j< batchRequestData.getKeyParameter().length ;j++){
                    if("SERVICE-NAME".equalsIgnoreCase(batchRequestData.getKeyParameter()[j])){
                        serviceName=  batchRequestData.getValues()[0][j];
                        break;
                    }
                }
                responseObject = getService(serviceName).batchAccountingRequest(batchRequestData);
            } else {
                // Otherwise each row becomes its own accounting request. The row's values are
                // paired with the key names, routed by that row's SERVICE-NAME value, and sent
                // straight to the service, without the enrichment rules that accountingRequest
                // applies.
                if(batchRequestData.getValues()!=null && batchRequestData.getValues().length >0)
                	requestParameters = new RequestParameters();
                for(int i = 0;batchRequestData.getValues()!=null && batchRequestData.getValues().length > 0 && i < batchRequestData.getValues().length ;i++){
                	
                    for(int j = 0; batchRequestData.getKeyParameter()!=null && j< batchRequestData.getKeyParameter().length ;j++){
                        if("SERVICE-NAME".equalsIgnoreCase(batchRequestData.getKeyParameter()[j])){
                            serviceName=  batchRequestData.getValues()[i][j];
                        }
                        requestParameters.put(batchRequestData.getKeyParameter()[j],batchRequestData.getValues()[i][j]);
                        
                    }
                    responseObject = getService(serviceName).accountingRequest(requestParameters);
                    // One parameter map is reused for every row; clearing it after each call keeps
                    // one row's entries from reaching the next.
                    requestParameters.clear();
                }
			}
			// Holds the response of the last row only in the per-row mode, or null when the batch
			// has no rows.
			return responseObject;
        }
		/**
		 * @param batchRequestDatas an instance type of BatchRequestDatas 
		 * @throws RatingBLException
		 */
		private IResponseObject addCustomerUsageDetail(IBatchRequestData batchRequestDatas) throws RatingBLException {
			IResponseObject responseObject = null;
			// Null batch data is rejected with RatingBLException before any manager is built.
			if(batchRequestDatas != null){
				// Built fresh on each call from the shared context. Agent calls like this one do
				// not use the agentChargingManager field that getService returns for GLBLSRVC.
				responseObject = new AgentChargingManager(ratingContext).addCustomerUsageDetail(batchRequestDatas);
			}else{
				if (Logger.isDebugEnabled()) {
		            Logger.logDebug(MODULE, "Batch Data is null");
		        }
		        throw  new RatingBLException("Batch Data is Null.");
			}
			return responseObject;
		}
		
		/**
		 * @param batchRequestDatas an instance type of BatchRequestDatas 
		 * @throws RatingBLException
		 */
		private IResponseObject deleteCustomerUsageDetail(IBatchRequestData batchRequestDatas) throws RatingBLException {
			IResponseObject responseObject = null;
			if(batchRequestDatas != null){
				responseObject = new AgentChargingManager(ratingContext).deleteCustomerUsageDetail(batchRequestDatas);
			}else{
				if (Logger.isDebugEnabled()) {
		            Logger.logDebug(MODULE, "Batch Data is null");
		        }
		        throw  new RatingBLException("Batch Data is Null.");
			}
			return responseObject;
		}
		
		/**
		 * @param batchRequestDatas an instance type of BatchRequestDatas 
		 * @throws RatingBLException
		 */
		private IResponseObject updateCustomerUsageDetail(IBatchRequestData batchRequestDatas) throws RatingBLException {
			IResponseObject responseObject = null;
			if(batchRequestDatas != null){
				responseObject = new AgentChargingManager(ratingContext).updateCustomerUsageDetail(batchRequestDatas);
			}else{
				if (Logger.isDebugEnabled()) {
		            Logger.logDebug(MODULE, "Batch Data is null");
		        }
		        throw  new RatingBLException("Batch Data is Null.");
			}
			return responseObject;
		}
		
		public EventProcessKey[] crestelEventProcessAgentRequest() throws RatingBLException {
			// The event keys and their processing both go to a fresh agent charging manager, so
			// they do not depend on init having created the service fields.
			return new AgentChargingManager(ratingContext).crestelEventProcessAgentRequest();
		}


		public void crestelEventProcessRequest(EventProcessKey eventProcessKey) throws RatingBLException {
			new AgentChargingManager(ratingContext).crestelEventProcessRequest(eventProcessKey);			
		}	


		/**
		 * Get list of CDR/EVENT failure keys to re-process
		 * @throws RatingBLException 
		 */
		private ReprocessRequestKey[] reProcessAgentRequest() throws RatingBLException {
			// The failure keys come from the agent charging manager's entities request;
			// reProcessRequest routes each key by its own service name.
			return new AgentChargingManager(ratingContext).reProcessEntitiesRequest();
		}


		/**
		 * The recurring charge helpers below all work through a fresh agent charging manager and
		 * are reached from the outer class's recurring charge methods.
		 */
		private IBatchRequestData[] recurringChargeBatchEntitysRequest() throws RatingBLException {
			return new AgentChargingManager(ratingContext).recurringChargeBatchEntityRequest();
		}


		private void updateRecurringChargeStatus(IBatchRequestData iBatchRequestData) throws RatingBLException {
			new AgentChargingManager(ratingContext).updateRecurringChargeStatus(iBatchRequestData);
		}

		private Collection<RecurringChargeData> recurringChargeBatchRequest(IBatchRequestData iBatchRequestData) throws RatingBLException {
			return new AgentChargingManager(ratingContext).recurringChargeBatchRequest(iBatchRequestData);
		}
		
		private void reProcessRequest(ReprocessRequestKey reprocessRequestKey ) throws RatingBLException {
			// A null key is rejected. Otherwise the key must name a service that getService knows,
			// or routing throws.
			if(reprocessRequestKey != null){
				getService(reprocessRequestKey.getServiceName()).reProcessRequest(reprocessRequestKey);
			}else{
				throw  new RatingBLException("Reprocess Request Key Not Found or Null.");
			}
		}


		 /**
		  * Both counts are passed unchanged to the agent charging manager's batch entities
		  * request.
		  */
		 private ReprocessRequestKey[] reProcessBatchAgentRequest(int noOfBatch,int perBatchRecords) throws RatingBLException {
			return new AgentChargingManager(ratingContext).reProcessBatchEntitiesRequest(noOfBatch,perBatchRecords); 
		}


		private void reProcessBatchRequest(ReprocessRequestKey reprocessRequestKey) throws RatingBLException {
			if(reprocessRequestKey != null){
				// Routed by the service name stored in the key, the same as the single reprocess
				// request.
				getService(reprocessRequestKey.getServiceName()).reProcessBatchRequest(reprocessRequestKey);
			}else{
				throw  new RatingBLException("Reprocess Request Key Not Found or Null.");
			}
		}
		
		private void updateReRatingAgentRequest() throws RatingBLException {
			// Rerating bookkeeping and key lookups are done by a fresh agent charging manager, not
			// by a routed service.
			new AgentChargingManager(ratingContext).updateReRatingAgentRequest(); 
		}
		
		private ReratingRequestKey[] reRatingAgentRequest() throws RatingBLException {
			return new AgentChargingManager(ratingContext).reRatingEntitiesRequest();
		}
		
		private void reRatingRequest(ReratingRequestKey reratingRequestKey) throws RatingBLException {
			// A null key is rejected; otherwise the key's service name selects the charging
			// manager that performs the rerating.
			if(reratingRequestKey != null){
				getService(reratingRequestKey.getServiceName()).reRatingRequest(reratingRequestKey);
			}else{
				throw  new RatingBLException("Rerating Request Key Not Found or Null.");
			}
		}
		
		private ReratingRequestKey[] reRatingEntitiesBatchRequest() throws RatingBLException  {
			// The batch rerating entities come from a fresh agent charging manager.
			return new AgentChargingManager(ratingContext).reRatingEntitiesBatchRequest();
		}
		
		
        public ReratingRequestKey[] reRatingAccountBatchRequest(ReratingRequestKey reratingRequestKey) throws RatingBLException {
            return new AgentChargingManager(ratingContext).reRatingAccountBatchRequest(reratingRequestKey);
        }
		
		
		public void reRatingBatchRequest(ReratingRequestKey reratingRequestKey) throws RatingBLException {
			if(reratingRequestKey != null){
				// Routed by the key's service name, like reRatingRequest, but calls the service's
				// batch method.
				getService(reratingRequestKey.getServiceName()).reRatingBatchRequest(reratingRequestKey);
			}else{
				throw  new RatingBLException("Rerating Request Key Not Found or Null.");
			}
		}


		private InvoiceDataKey[] usageCycleCloserAgentRequest() throws RatingBLException{
			// Closing and settling usage cycles, and hot settlement, are all handled by a fresh
			// agent charging manager rather than a routed service.
			return new AgentChargingManager(ratingContext).usageCycleCloserEntitiesRequest();
		}


		private void usageCycleCloserRequest(InvoiceDataKey invoiceDataKey)  throws RatingBLException {
			new AgentChargingManager(ratingContext).usageCycleCloserRequest(invoiceDataKey);
			
		}


		private void usageCycleSettlementRequest() throws RatingBLException  {
			new AgentChargingManager(ratingContext).usageCycleSettlementRequest();
		}


		private HotSettlementRequestKey[] hotSettlementAgentRequest() throws RatingBLException{
			return new AgentChargingManager(ratingContext).hotSettlementEntitiesRequest();			
		}
		
		
		private void hotSettlementRequest(HotSettlementRequestKey hotSettlementRequestKey ) throws RatingBLException  {
			new AgentChargingManager(ratingContext).hotSettlementRequest(hotSettlementRequestKey);
		}


		/* (non-Javadoc)
		 * @see com.welnolio.ratingapi.IChargingSessionManager#ratingConfigRequest(java.lang.String, java.lang.String)
		 */
		public String ratingConfigRequest(String key,String value) throws RatingBLException {
			// The cached RATING_CONFIG value of the key, or the value passed in when there is none.
			String configValue = RatingConfigCacheManager.getInstance().getConfigValue(key);
			return (configValue != null) ? configValue : value;
		}
        
        /*---------------------------------------------End of Service Related Methods-----------------------------------------------------------*/
        
        /*---------------------------------------------Start of Other Methods-------------------------------------------------------------------*/ 
        /**
         * Returns the charging manager for the given service name.
         * @param serviceName
         * @return
         * @throws RatingBLException if the service name is null or unknown
         */
        private IServiceChargingManager getService(String serviceName)throws RatingBLException{
            // Names are matched ignoring case, so "voip" selects the VoIP manager, and GLBLSRVC
            // selects the agent charging manager created in init. The returned field is null when
            // init has not run on this instance.
            IServiceChargingManager serviceChargingManager=null;
            if(serviceName != null){
                if("VOICE".equalsIgnoreCase(serviceName)){
                    serviceChargingManager = voiceServiceChargingManager;
                }else if("GLBLSRVC".equalsIgnoreCase(serviceName)){
                    serviceChargingManager = agentChargingManager;
                }else if("ACCESS".equalsIgnoreCase(serviceName)){
                    serviceChargingManager = accessServiceChargingManager;
                }else if("SSTP".equalsIgnoreCase(serviceName)){
                    serviceChargingManager = sstpServiceChargingManager;
                }else if("VOIP".equalsIgnoreCase(serviceName)){
                	serviceChargingManager = voipServiceChargingManager;
                }
                else if("CONTENT".equalsIgnoreCase(serviceName)){
                    serviceChargingManager = contentServiceChargingManager;
                }
                else if("CRESTEL_OFFLINE_RATING".equalsIgnoreCase(serviceName)){
                    serviceChargingManager = crestelOffLineRatingServiceManager;
                }
               else {
                    if (Logger.isDebugEnabled()) {
                        Logger.logDebug(MODULE, "Service Not Found");
                    }
                    throw  new RatingBLException("Service Description missing.");
                }
            }else{
                if (Logger.isDebugEnabled()) {
                    Logger.logDebug(MODULE, "Service Not Found");
                }
                throw  new RatingBLException("Service Description missing.");
            }
            return serviceChargingManager;
        }
        
        /**
         * Method gets Service Name from the Service Id
         * 
         * Supported Services:
         *     VOICE 	(SRV00010),
         *     ACCESS   (SRV00003),
         *     SSTP     (SRV00009),
         *     VOIP     (SRV00008),
         * 	   CONTENT	(SRV00012)
         * 
         * @param serviceId -Service Id
         * @return ServiceName
         * @throws RatingBLException
         */
        private String getServiceFromId(String serviceId) throws RatingBLException {
            String serviceName = null; 
            if (Logger.isDebugEnabled()) {
                Logger.logDebug(MODULE, "Request received for service "+serviceId);
            }
            // Used here only by getUnbilledUsage. Ids are matched ignoring case, and an id outside
            // the five listed throws.
            if(serviceId != null){
                if("SRV00010".equalsIgnoreCase(serviceId)){
                    serviceName = "VOICE";
                }else if("SRV00003".equalsIgnoreCase(serviceId)){
                    serviceName = "ACCESS";
                }else if("SRV00009".equalsIgnoreCase(serviceId)){
                    serviceName = "SSTP";
                }else if("SRV00008".equalsIgnoreCase(serviceId)){
                	serviceName = "VOIP";
                }
                else if("SRV00012".equalsIgnoreCase(serviceId)){
                    serviceName = "CONTENT";
                }else {
                    if (Logger.isDebugEnabled()) {
                        Logger.logDebug(MODULE, "Wrong ServiceId");
                    }
                    throw  new RatingBLException("ServiceID missing.");
                }
            }else{
                if (Logger.isDebugEnabled()) {
                    Logger.logDebug(MODULE, "ServiceId Not Found");
                }
                throw  new RatingBLException("ServiceID missing.");
            }
            return serviceName;
        }

        /*------------------------------------- Methods Call According to the Service ---------------------------------------------------------*/

		public IResponseObject accountDataRequest(IRequestParameters requestParameters) throws RatingBLException {
			// Routed like authorizationRequest, defaulting to VOICE, but no enrichment rule is
			// applied before or after the call.
			String serviceName = (requestParameters.get("SERVICE-NAME")!=null)?requestParameters.get("SERVICE-NAME"):"VOICE";
			return getService(serviceName).accountDataRequest(requestParameters);
		}

		public IResponseObject authorizationRequest(AccountData accountData,IRequestParameters requestParameters) throws RatingBLException {
			String serviceName = (requestParameters.get("SERVICE-NAME")!=null)?requestParameters.get("SERVICE-NAME"):"VOICE";
			return getService(serviceName).authorizationRequest(accountData,requestParameters);
		}
		
        private IBatchRequestData[] reProcessBatchEntitiesRequest() throws RatingBLException {
        	// On the agent charging manager this method is named reProcessBatchAgentRequest.
        	return new AgentChargingManager(ratingContext).reProcessBatchAgentRequest();
        }

        private void reProcessBatchRequest(IBatchRequestData iBatchRequestData)  throws RatingBLException{
            
        	// The service name comes from the RATING_AGENT_SERVICE entry of the batch's failure
        	// service map. A missing entry gives null, and getService then throws.
        	String serviceName = iBatchRequestData.getFailureServiceMap().get("RATING_AGENT_SERVICE");
            if (Logger.isDebugEnabled()) {
                Logger.logDebug(MODULE, "Service Name is :-----------> "+serviceName);
            }
            getService(serviceName).reProcessBatchRequest(iBatchRequestData);
            
        }

        private ReprocessRequestKey[] reProcessBatchEntityRequest() throws RatingBLException {
			return new AgentChargingManager(ratingContext).reProcessBatchEntityRequest();
        }

		private void reProcessBatchExecRequest(ReprocessRequestKey reprocessRequestKey) throws RatingBLException {
			if(reprocessRequestKey != null){
			// Routed by the key's service name, like reProcessRequest; a null key is rejected.
			String serviceName = reprocessRequestKey.getServiceName();
				getService(serviceName).reProcessBatchExecRequest(reprocessRequestKey);
			}else{
				throw  new RatingBLException("Reprocess Request Key Not Found or Null.");
			}
		}
		
        public void updateCDRFailureStatus(IBatchRequestData iBatchRequestData) throws RatingBLException {
            // The failure status changes are made by a fresh agent charging manager, whatever
            // service the records belong to.
            new AgentChargingManager(ratingContext).updateCDRFailureStatus(iBatchRequestData);
        }

		public void updateCDRFailureStatusToInprocess(ReprocessRequestKey reprocessRequestKey) throws RatingBLException {
			new AgentChargingManager(ratingContext).updateCDRFailureStatusToInprocess(reprocessRequestKey);
		}
		
		public void updateCDRFailureStatusToReprocess() throws RatingBLException {
		    new AgentChargingManager(ratingContext).updateCDRFailureStatusToReprocess();
		}

		public ReratingRequestKey[] reRatingBatchEntityRequest() throws RatingBLException {
		    return new AgentChargingManager(ratingContext).reRatingBatchEntityRequest();
		}

		public ReratingRequestKey[] getReratingCDRId(ReratingRequestKey reratingRequestKey) throws RatingBLException {
		    return new AgentChargingManager(ratingContext).getReratingCDRId(reratingRequestKey);
		}

		private void reRatingBatchExecRequest(ReratingRequestKey reRatingRequestKey) throws RatingBLException {
			if(reRatingRequestKey != null){
			String serviceName = reRatingRequestKey.getServiceName();
			if (Logger.isDebugEnabled()) {
                Logger.logDebug(MODULE, "In charging Session Manager serviceName:"+serviceName);
			}
				// The service named in the key executes the rerating batch; its name is logged
				// first at debug level.
				getService(serviceName).reRatingBatchExecRequest(reRatingRequestKey);
			}else{
				throw  new RatingBLException("Re-Rating Request Key Not Found or Null.");
			}
		}
		
		/**
         * Fetches the auto balance expiry request parameters and sends each as an accounting request.
         * @throws RatingBLException 
         */
        private void autoBalanceExpiryRequest() throws RatingBLException {
            if (Logger.isDebugEnabled()) {
                Logger.logDebug(MODULE, "In [method autoBalanceExpiryRequest()]");
            }
            Collection<IRequestParameters> requestParametersCol = null;
            IRequestParameters requestParameters = null;
            // The agent charging manager supplies the request parameter sets. A null or empty
            // collection means there is nothing to send.
            requestParametersCol = new AgentChargingManager(ratingContext).autoBalanceExpiryRequest();
            if(requestParametersCol!=null && requestParametersCol.size() > 0){
                Iterator<IRequestParameters> iteRequestParameters = requestParametersCol.iterator();
                while (iteRequestParameters.hasNext()) {
                    requestParameters = iteRequestParameters.next();
                    // Null entries are skipped. Each other entry goes through accountingRequest
                    // with full enrichment, and its response is discarded; an exception from one
                    // entry stops the loop and leaves the later entries unsent.
                    if(requestParameters !=null){
                        accountingRequest(requestParameters);
                    }
                }
            }
            if (Logger.isDebugEnabled()) {
                Logger.logDebug(MODULE, "Out [Method autoBalanceExpiryRequest()]");
            }
        }
        
        public IResponseObject insertUCPDetail(IBatchRequestData iBatchRequestData) {
			// Inserting UCP details and updating CDRs both go to a fresh agent charging manager.
			return new AgentChargingManager(ratingContext).insertUCPDetail(iBatchRequestData);
		}
        
        public IResponseObject updateCDR( IBatchRequestData iBatchRequestData){
        	return new AgentChargingManager(ratingContext).updateCDR(iBatchRequestData);
        }
        
        public IResponseObject getUnbilledUsage(IBatchRequestData iBatchRequestData){
        	List<String> keyLst = null;
        	String serviceName = null;
        	IResponseObject responseObject = null;
        	
        	try{
	        	if(iBatchRequestData != null){
	        		// The key names are searched for SERVICEID, and that column's value in the
	        		// first row is turned into a service name by getServiceFromId. For example, a
	        		// first-row SERVICEID of SRV00008 sends the whole batch to the VoIP manager.
	        		keyLst = Arrays.asList(iBatchRequestData.getKeyParameter());
	        		if(keyLst.indexOf("SERVICEID")>=0){
		        		serviceName = getServiceFromId(iBatchRequestData.getValues()[0][keyLst.indexOf("SERVICEID")]);
	        		}
	            	// Without a SERVICEID column, serviceName stays null and getService throws;
	            	// the catch below turns that into a null return.
	            	responseObject = getService(serviceName).getUnbilledUsage(iBatchRequestData);
	    		}
        	}catch (RatingBLException e) {
				// A routing failure is logged only at trace level and leaves the result null; null
				// batch data also returns null.
				if(Logger.isTraceEnabled()){
					Logger.logTrace(MODULE, e);
				}
			}
        	return responseObject;
        }
        
        public void getUnbilledUsageProc(String accountId, String cycleStartTime, String cycleStopTime, String billingCycle, String generateBill, String billRunId, String backDatedCDRSupport, String serviceName) {
        	try {
				// serviceName both selects the charging manager and is passed on to it with the
				// other arguments.
				getService(serviceName).getUnbilledUsageProc(accountId, cycleStartTime, cycleStopTime, billingCycle, generateBill, billRunId, backDatedCDRSupport, serviceName);
			} catch (RatingBLException e) {
				if(Logger.isTraceEnabled()){
					Logger.logTrace(MODULE, e);
				}
			}
        }


		public void insertOffLineRatingFileStatData(List<Map<String, Object>> fileDataDetailList) throws CrestelOffLineRatingProcessException {
			try {
				// The cast needs getService to return the CrestelOffLineRatingServiceManager that
				// init created. Any failure, including routing and the cast, becomes a
				// CrestelOffLineRatingProcessException that carries only the original message.
				CrestelOffLineRatingServiceManager crestelOffLineRatingServiceManager = (CrestelOffLineRatingServiceManager)getService("CRESTEL_OFFLINE_RATING");
				crestelOffLineRatingServiceManager.insertOffLineRatingFileStatData(fileDataDetailList);
			} catch (Exception e) {
				throw new CrestelOffLineRatingProcessException(e.getMessage());
			}
		}


		public void updateOffLineRatingFileStatData(Map<String, Object> fileDataDetail) throws CrestelOffLineRatingProcessException {
			try {
				// Same routing, cast and exception handling as insertOffLineRatingFileStatData.
				CrestelOffLineRatingServiceManager crestelOffLineRatingServiceManager = (CrestelOffLineRatingServiceManager)getService("CRESTEL_OFFLINE_RATING");
				crestelOffLineRatingServiceManager.updateOffLineRatingFileStatData(fileDataDetail);
			} catch (Exception e) {
				throw new CrestelOffLineRatingProcessException(e.getMessage());
			}
		}
		
    }

	/* (non-Javadoc)
	 * @see com.welnolio.ratingapi.IChargingSessionManager#setLogger(com.welnolio.ratingapi.util.logger.ILogger)
	 */
	public void setLogger(ILogger logger) {
		// Logger is used through static calls, so the given logger receives messages from both
		// classes here and from anything else that logs through Logger.
		Logger.setLogger(logger);
	}

	public void insertOffLineRatingFileStatData(List<Map<String, Object>> fileDataDetailList) throws CrestelOffLineRatingProcessException {
		// Offline rating file statistics require init to have created the CRESTEL_OFFLINE_RATING
		// manager; any failure arrives as CrestelOffLineRatingProcessException.
		eliteChargingSessionManager.insertOffLineRatingFileStatData(fileDataDetailList);
	}


	public void updateOffLineRatingFileStatData(Map<String, Object> fileDataDetail) throws CrestelOffLineRatingProcessException {
		eliteChargingSessionManager.updateOffLineRatingFileStatData(fileDataDetail);
	}


	public IBatchRequestData[] recurringChargeBatchEntityRequest() throws RatingBLException {
		// The inner method this calls is named recurringChargeBatchEntitysRequest.
		return eliteChargingSessionManager.recurringChargeBatchEntitysRequest();
	}


	public void updateRecurringChargeStatus(IBatchRequestData iBatchRequestData) throws RatingBLException {
		eliteChargingSessionManager.updateRecurringChargeStatus(iBatchRequestData);
	}


	public Collection<RecurringChargeData> recurringChargeBatchRequest(IBatchRequestData iBatchRequestData) throws RatingBLException {
		// The recurring charge data comes from a fresh agent charging manager built inside the
		// delegate.
		return eliteChargingSessionManager.recurringChargeBatchRequest(iBatchRequestData);
	}
	
    
}
