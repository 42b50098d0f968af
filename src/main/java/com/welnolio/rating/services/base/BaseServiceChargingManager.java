/*
 * Rates and charges one service's usage against account balances held in a relational database,
 * and keeps the rows that reprocessing, rerating and billing read later. Database work goes
 * through execute, which opens a connection with auto-commit off, runs one Work, commits when it
 * returns and rolls back when it throws, so each Work is one transaction. Pricing runs
 * readAccount, then usage and eventTime, then rate, which builds a Rate that turns usage into
 * pulses and pulses into a charge. Authorization only reserves the charge through SessionManager;
 * accounting lowers the balance and inserts a CDR, and a failed accounting request is stored in
 * CDR_FAILURE as Properties text for reprocess to run again. Rerating prices unbilled CDRs again,
 * and closeUsage sums them into INVOICE_DATA; the unbilled queries here all filter on
 * INVOICE_DATA_ID IS NULL, so linked CDRs drop out of them.
 */
package com.welnolio.rating.services.base;

import com.welnolio.rating.managers.bl.account.data.AccountData;
import com.welnolio.rating.managers.bl.commons.data.CDRFailureCategoryDetailData;
import com.welnolio.rating.managers.bl.pkg.data.PackageRateData;
import com.welnolio.rating.managers.bl.rating.SessionManager;
import com.welnolio.rating.managers.cache.BalanceManagementCacheManager;
import com.welnolio.rating.managers.cache.CDRFailureCategoryDetailCacheManager;
import com.welnolio.rating.managers.cache.CurrencyCacheManager;
import com.welnolio.rating.managers.cache.CustomerCategoryCacheManager;
import com.welnolio.rating.managers.cache.OffPeakManagementCacheManager;
import com.welnolio.rating.managers.cache.PackageCacheManager;
import com.welnolio.rating.managers.cache.PulseUnitTypeCacheManager;
import com.welnolio.rating.managers.cache.RateCardTypeCacheManager;
import com.welnolio.rating.managers.cache.ServiceCacheManager;
import com.welnolio.rating.managers.cache.UsageParameterGroupCacheManager;
import com.welnolio.ratingapi.RatingBLException;
import com.welnolio.ratingapi.base.IRatingAppContext;
import com.welnolio.ratingapi.data.ReprocessRequestKey;
import com.welnolio.ratingapi.data.RequestParameters;
import com.welnolio.ratingapi.data.ReratingRequestKey;
import com.welnolio.ratingapi.data.ResponseObject;
import com.welnolio.ratingapi.db.IRatingDBConnection;
import com.welnolio.ratingapi.db.RatingDBConnection;
import com.welnolio.ratingapi.util.IBatchRequestData;
import com.welnolio.ratingapi.util.IRequestParameters;
import com.welnolio.ratingapi.util.IResponseObject;
import com.welnolio.ratingapi.util.logger.Logger;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Charging manager of one service, plain rating engine: one rate a pulse from the account's
 * package, balances in the ACCOUNT table, CDRs in the CDR table, failed accounting requests in
 * CDR_FAILURE. The service classes are this class under their service name.
 */
public class BaseServiceChargingManager implements IServiceChargingManager {

	/**
	 * Tag that every log line of this class carries.
	 */
	private static final String MODULE = "BASE_SRV_CHRG_MGR";

	/**
	 * Status given to a CDR_FAILURE row both when recordFailure first writes it and when reprocess
	 * fails on it again.
	 */
	protected static final String PENDING = "P";
	protected static final String IN_PROCESS = "I";
	protected static final String DONE = "D";

	/**
	 * Keys into the CDR failure category cache; error builds the exception's reason and
	 * description from the entry under the code.
	 */
	protected static final int ACCOUNT_NOT_FOUND = 4002001;
	protected static final int RATE_NOT_FOUND = 4002002;
	protected static final int INVALID_USAGE = 4002003;

	/** The unbilled CDRs of an account and a service in [start, stop). */
	private static final String USAGE_SCOPE = " WHERE INVOICE_DATA_ID IS NULL AND ACCOUNT_ID = ? AND SERVICE_NAME = ? AND EVENT_TIME >= ? AND EVENT_TIME < ?";

	/** The unbilled CDRs of a rerating request: service, [start, end) and account (every account when null). */
	protected static final String RERATING_SCOPE = " FROM CDR WHERE INVOICE_DATA_ID IS NULL AND SERVICE_NAME = ? AND EVENT_TIME >= ? AND EVENT_TIME < ? AND ACCOUNT_ID = COALESCE(?, ACCOUNT_ID)";

	/**
	 * rerate reads these columns by index: 0 CDR_ID, 1 ACCOUNT_ID, 2 USAGE_VALUE, 3 EVENT_TIME, 4
	 * CHARGE. Inserting a column anywhere but at the end shifts those indices.
	 */
	private static final String RERATING_COLUMNS = "SELECT CDR_ID, ACCOUNT_ID, USAGE_VALUE, EVENT_TIME, CHARGE";

	/**
	 * Supplies the data source from which execute opens a new connection on every call.
	 */
	protected final IRatingAppContext ratingContext;
	/**
	 * Selects the package rate, the usage parameter name and the CDR rows this manager works on.
	 */
	protected final String serviceName;

	public BaseServiceChargingManager(IRatingAppContext ratingContext, String serviceName) {
		this.ratingContext = ratingContext;
		this.serviceName = serviceName;
	}

	/*------------------------------------------------ Requests ------------------------------------------------*/

	public IResponseObject authorizationRequest(final IRequestParameters requestParameters) throws RatingBLException {
		// The account is read in its own transaction, and authorize then runs after that
		// transaction has committed. The reservation is made in SessionManager, not in the
		// database.
		return execute(new Work<IResponseObject>() {
			protected IResponseObject run(IRatingDBConnection connection) throws Exception {
				return authorize(readAccount(connection, requestParameters.get("ACCOUNT-ID")), requestParameters);
			}
		});
	}

	/**
	 * Does no database work, so the balance is whatever the caller read into the AccountData.
	 */
	public IResponseObject authorizationRequest(AccountData accountData, IRequestParameters requestParameters) throws RatingBLException {
		return authorize(accountData, requestParameters);
	}

	/**
	 * Grants as many of the asked pulses as the balance, the credit limit and the charge that open
	 * sessions hold for the account pay for, and reserves the granted charge under SESSION-ID.
	 * Code 0 when nothing can be granted.
	 */
	private IResponseObject authorize(AccountData account, IRequestParameters requestParameters) throws RatingBLException {
		// Parsed from the request parameter that the usage parameter cache names for this service;
		// a missing or non-numeric value ends the request with INVALID_USAGE.
		double askedUnits = usage(requestParameters);
		Rate rate = rate(account, eventTime(requestParameters));
		SessionManager sessionManager = SessionManager.getInstance();
		// Computed in double before it becomes a BigDecimal. Example: balance 10, credit limit 5
		// and 3 held by open sessions give 12.
		BigDecimal available = BigDecimal.valueOf(account.getBalance()
				+ BalanceManagementCacheManager.getInstance().getCreditLimit(account.getAccountTypeId())
				- sessionManager.getReservedAmount(account.getAccountId()));
		// Pulses for the whole ask, capped below by what is available. Example: unit rate 0.50 and
		// 12 available allow floor(24) = 24 pulses, so an ask of 30 pulses becomes 24. A negative
		// available amount floors to a negative count, which Math.max lifts to 0. With a unit rate
		// of zero or less there is no cap at all.
		long pulses = rate.pulses(askedUnits);
		if (rate.unitRate.signum() > 0) {
			pulses = Math.max(0, Math.min(pulses, available.divide(rate.unitRate, 0, RoundingMode.FLOOR).longValue()));
		}
		ResponseObject responseObject = new ResponseObject();
		responseObject.put("ACCOUNT-ID", account.getAccountId());
		// No reservation is made on this path. A flat card also lands here when less than one unit
		// rate is available, because its single pulse is capped to 0.
		if (pulses == 0) {
			responseObject.setResponseCode(0);
			responseObject.setResponseMessage("Insufficient balance for account " + account.getAccountId());
			return responseObject;
		}
		// Priced from the granted pulses, not from the asked usage.
		BigDecimal charge = rate.charge(pulses);
		String sessionId = requestParameters.get("SESSION-ID");
		// Without a SESSION-ID nothing is held, so later authorizations for the account do not
		// count this grant.
		if (sessionId != null) {
			sessionManager.reserve(sessionId, account.getAccountId(), charge.doubleValue());
		}
		responseObject.setResponseCode(1);
		// A flat card grants the whole asked usage for its one pulse. Otherwise the grant is whole
		// pulses and can exceed the ask: an ask of 70 with a pulse size of 60 gives 2 pulses and
		// 120 granted units.
		responseObject.put("GRANTED-UNITS", text(rate.flat ? askedUnits : pulses * rate.pulseSize));
		responseObject.put("CHARGE", text(charge));
		return responseObject;
	}

	/**
	 * Debits the charge of the usage from the account and writes its CDR. A request that fails
	 * with a RatingBLException is kept as a pending CDR_FAILURE row before the exception goes on.
	 */
	public IResponseObject accountingRequest(final IRequestParameters requestParameters) throws RatingBLException {
		// The rating and debit run in one transaction, so a failure rolls back the balance update
		// and the CDR together.
		try {
			return execute(new Work<IResponseObject>() {
				protected IResponseObject run(IRatingDBConnection connection) throws Exception {
					return account(connection, requestParameters);
				}
			});
		} catch (RatingBLException exp) {
			// Runs in a transaction of its own after the rollback, so the failure row survives.
			// Because execute turns any Exception into a RatingBLException, every failed rating or
			// database step reaches this catch.
			recordFailure(requestParameters, exp);
			throw exp;
		}
	}

	/** Each row as an accounting request; a failing row is recorded and the rows after it go on. */
	public IResponseObject batchAccountingRequest(IBatchRequestData batchRequestData) throws RatingBLException {
		// Each row runs through accountingRequest in its own transaction, so rows before a failing
		// one stay committed. The response code is 1 even when every row fails.
		int ratedCount = 0;
		int failedCount = 0;
		String[] keys = batchRequestData.getKeyParameter();
		for (String[] row : batchRequestData.getValues()) {
			RequestParameters requestParameters = new RequestParameters();
			// Values are paired with key names by position.
			for (int j = 0; j < keys.length; j++) {
				requestParameters.put(keys[j], row[j]);
			}
			try {
				accountingRequest(requestParameters);
				ratedCount++;
			} catch (RatingBLException exp) {
				// accountingRequest has already written the CDR_FAILURE row, so the failure is
				// only counted here.
				failedCount++;
			}
		}
		ResponseObject responseObject = new ResponseObject();
		responseObject.setResponseCode(1);
		responseObject.put("RATED-COUNT", String.valueOf(ratedCount));
		responseObject.put("FAILED-COUNT", String.valueOf(failedCount));
		return responseObject;
	}

	/**
	 * An unknown account throws ACCOUNT_NOT_FOUND out of this method instead of returning a
	 * response.
	 */
	public IResponseObject accountDataRequest(final IRequestParameters requestParameters) throws RatingBLException {
		AccountData account = execute(new Work<AccountData>() {
			protected AccountData run(IRatingDBConnection connection) throws Exception {
				return readAccount(connection, requestParameters.get("ACCOUNT-ID"));
			}
		});
		ResponseObject responseObject = new ResponseObject();
		responseObject.setResponseCode(1);
		responseObject.put("ACCOUNT-ID", account.getAccountId());
		responseObject.put("PACKAGE-ID", account.getPackageId());
		responseObject.put("ACCOUNT-TYPE-ID", account.getAccountTypeId());
		responseObject.put("BALANCE", text(account.getBalance()));
		responseObject.put("USAGE-BILL-DAY", String.valueOf(account.getUsageBillDay()));
		// The full AccountData also travels with the response, alongside the text fields above.
		responseObject.setResponseObject(account);
		return responseObject;
	}

	/*------------------------------------------------ Reprocess ------------------------------------------------*/

	public void reProcessRequest(ReprocessRequestKey reprocessRequestKey) throws RatingBLException {
		// Unlike the batch paths, a repeated failure is thrown back to the caller.
		reprocess(reprocessRequestKey.getCdrFailureId());
	}

	public void reProcessBatchRequest(ReprocessRequestKey reprocessRequestKey) throws RatingBLException {
		reProcessBatchRequest(reprocessRequestKey.getIBatchRequestData());
	}

	public void reProcessBatchRequest(IBatchRequestData batchRequestData) throws RatingBLException {
		// The id column is found by its name among the batch keys.
		int column = Arrays.asList(batchRequestData.getKeyParameter()).indexOf("CDR_FAILURE_ID");
		List<Long> ids = new ArrayList<Long>();
		for (String[] row : batchRequestData.getValues()) {
			// All ids are parsed before any row is reprocessed, so a non-numeric id stops the
			// batch before any work is done.
			ids.add(Long.valueOf(row[column]));
		}
		reprocessAll(ids);
	}

	public void reProcessBatchExecRequest(ReprocessRequestKey reprocessRequestKey) throws RatingBLException {
		List<Long> ids = new ArrayList<Long>();
		// IS NOT DISTINCT FROM lets a null batch id match rows whose BATCH_ID is null, which =
		// would not match. The ids are read in their own transaction before any reprocessing
		// starts.
		for (Object[] row : query("SELECT CDR_FAILURE_ID FROM CDR_FAILURE WHERE SERVICE_NAME = ? AND BATCH_ID IS NOT DISTINCT FROM ?",
				reprocessRequestKey.getServiceName(), reprocessRequestKey.getBatchId())) {
			ids.add(((Number) row[0]).longValue());
		}
		reprocessAll(ids);
	}

	/**
	 * Each id is reprocessed in its own transactions. A repeated failure is only logged at debug
	 * level, because reprocess has already marked the row pending with the new error.
	 */
	private void reprocessAll(List<Long> cdrFailureIds) {
		for (Long cdrFailureId : cdrFailureIds) {
			try {
				reprocess(cdrFailureId);
			} catch (RatingBLException exp) {
				if (Logger.isDebugEnabled()) Logger.logDebug(MODULE, "CDR failure " + cdrFailureId + " failed again, reason : " + exp.getMessage());
			}
		}
	}

	/**
	 * Charges a failed request again as accounting does. When it is charged its CDR_FAILURE row
	 * goes; when it fails again the row is pending with the new error and the exception goes on.
	 */
	private void reprocess(final long cdrFailureId) throws RatingBLException {
		try {
			execute(new Work<Object>() {
				protected Object run(IRatingDBConnection connection) throws Exception {
					// When no row has the id, the loop body never runs and the call returns
					// without error.
					for (Object[] row : query(connection, "SELECT REQUEST_DATA FROM CDR_FAILURE WHERE CDR_FAILURE_ID = ?", cdrFailureId)) {
						Properties properties = new Properties();
						// Reads back the text that Properties.store wrote in recordFailure,
						// undoing its escapes; load skips the date comment line that store adds.
						properties.load(new StringReader((String) row[0]));
						RequestParameters requestParameters = new RequestParameters();
						for (String name : properties.stringPropertyNames()) {
							requestParameters.put(name, properties.getProperty(name));
						}
						// The charge and the delete of the failure row share one transaction: when
						// charging throws, the delete is rolled back and the row stays.
						account(connection, requestParameters);
						update(connection, "DELETE FROM CDR_FAILURE WHERE CDR_FAILURE_ID = ?", cdrFailureId);
					}
					return null;
				}
			});
		} catch (final RatingBLException exp) {
			// A second transaction, needed because the first one was rolled back. It records the
			// new error code and reason on the row.
			execute(new Work<Object>() {
				protected Object run(IRatingDBConnection connection) throws Exception {
					return update(connection, "UPDATE CDR_FAILURE SET STATUS = ?, ERROR_CODE = ?, ERROR_REASON = ? WHERE CDR_FAILURE_ID = ?",
							PENDING, exp.getErrorCode(), exp.getMessage(), cdrFailureId);
				}
			});
			throw exp;
		}
	}

	/*------------------------------------------------ Rerating ------------------------------------------------*/

	public void reRatingRequest(ReratingRequestKey reratingRequestKey) throws RatingBLException {
		// With a null account id, COALESCE(?, ACCOUNT_ID) compares each row's account with itself,
		// so CDRs of every account in the service and time range are selected.
		rerate(RERATING_COLUMNS + RERATING_SCOPE, reratingScope(reratingRequestKey));
	}

	public void reRatingBatchRequest(ReratingRequestKey reratingRequestKey) throws RatingBLException {
		reRatingRequest(reratingRequestKey);
	}

	public void reRatingBatchExecRequest(ReratingRequestKey reratingRequestKey) throws RatingBLException {
		// Selects a single CDR, and only while it is still unbilled.
		rerate(RERATING_COLUMNS + " FROM CDR WHERE INVOICE_DATA_ID IS NULL AND CDR_ID = ?", reratingRequestKey.getCdrId());
	}

	/** The parameters of RERATING_SCOPE for a key. */
	protected static Object[] reratingScope(ReratingRequestKey reratingRequestKey) {
		// The order must follow the placeholders of RERATING_SCOPE: service, start, end, account.
		return new Object[] {reratingRequestKey.getServiceName(), reratingRequestKey.getStartTime(),
				reratingRequestKey.getEndTime(), reratingRequestKey.getAccountId()};
	}

	/**
	 * Charges the selected CDRs again from their usage and event time with the account's package of
	 * today; the balance gets the old charge back less the new one.
	 */
	private void rerate(final String cdrQuery, final Object... params) throws RatingBLException {
		// Every selected CDR is priced again in one transaction, so a single missing account or
		// rate rolls back all the CDRs already re-priced.
		execute(new Work<Object>() {
			protected Object run(IRatingDBConnection connection) throws Exception {
				for (Object[] cdr : query(connection, cdrQuery, params)) {
					// The account is read again for each CDR, so the current package and customer
					// category set the new price.
					AccountData account = readAccount(connection, (String) cdr[1]);
					Rate rate = rate(account, (Timestamp) cdr[3]);
					long pulses = rate.pulses(((Number) cdr[2]).doubleValue());
					BigDecimal charge = rate.charge(pulses);
					// The old charge is given back and the new one taken. Example: old 2.00 and
					// new 1.50 raise the balance by 0.50.
					update(connection, "UPDATE ACCOUNT SET BALANCE = BALANCE + ? - ? WHERE ACCOUNT_ID = ?", cdr[4], charge, account.getAccountId());
					// USAGE_VALUE and EVENT_TIME stay as they were; only the pulse count and the
					// charge change.
					update(connection, "UPDATE CDR SET PULSES = ?, CHARGE = ? WHERE CDR_ID = ?", pulses, charge, cdr[0]);
				}
				return null;
			}
		});
	}

	/*------------------------------------------------ Unbilled usage ------------------------------------------------*/

	/** Row 0's ACCOUNTID: the amount, usage and number of this service's unbilled CDRs. */
	public IResponseObject getUnbilledUsage(IBatchRequestData batchRequestData) throws RatingBLException {
		// Only the first row of the batch is read, under the key ACCOUNTID, which has no hyphen.
		String accountId = batchRequestData.getValues()[0][Arrays.asList(batchRequestData.getKeyParameter()).indexOf("ACCOUNTID")];
		// COALESCE turns an account without unbilled CDRs into sums of 0 and a count of 0, so row
		// 0 always exists.
		Object[] sums = query("SELECT COALESCE(SUM(CHARGE), 0), COALESCE(SUM(USAGE_VALUE), 0), COUNT(*) FROM CDR WHERE INVOICE_DATA_ID IS NULL AND ACCOUNT_ID = ? AND SERVICE_NAME = ?",
				accountId, serviceName).get(0);
		ResponseObject responseObject = new ResponseObject();
		responseObject.setResponseCode(1);
		responseObject.put("ACCOUNT-ID", accountId);
		// text strips trailing zeros, so 12.50 is sent as 12.5.
		responseObject.put("UNBILLED-AMOUNT", text(sums[0]));
		responseObject.put("UNBILLED-USAGE", text(sums[1]));
		responseObject.put("NO-OF-CALLS", text(sums[2]));
		return responseObject;
	}

	/**
	 * Closes the account's unbilled usage of the cycle [cycleStartTime, cycleStopTime), from its
	 * first unbilled CDR when back-dated CDRs are supported, under the billing cycle's key and the
	 * bill run's remark; the CDRs are linked to it only when a bill is generated.
	 */
	public void getUnbilledUsageProc(final String accountId, String cycleStartTime, String cycleStopTime, final String billingCycle,
			final String generateBill, final String billRunId, final String backDatedCDRSupport, String serviceName) throws RatingBLException {
		// Both times are parsed before any connection is opened, so a bad format fails without
		// touching the database.
		final Timestamp start = toTimestamp(cycleStartTime);
		final Timestamp stop = toTimestamp(cycleStopTime);
		execute(new Work<Object>() {
			protected Object run(IRatingDBConnection connection) throws Exception {
				Timestamp from = start;
				if ("Y".equalsIgnoreCase(backDatedCDRSupport)) {
					// Looks from epoch 0 up to stop for the earliest unbilled CDR; MIN is null
					// when there is none.
					Timestamp first = (Timestamp) query(connection, "SELECT MIN(EVENT_TIME) FROM CDR" + USAGE_SCOPE,
							accountId, BaseServiceChargingManager.this.serviceName, new Timestamp(0), stop).get(0)[0];
					// This can only move the start earlier, never later than the cycle start.
					if (first != null && first.before(from)) {
						from = first;
					}
				}
				// The Work uses BaseServiceChargingManager.this.serviceName, so the usage closed
				// is this manager's own service. When generateBill is not Y (any case), the
				// invoice row is still written but the CDRs stay unbilled.
				return closeUsage(connection, accountId, BaseServiceChargingManager.this.serviceName, from, stop, billingCycle, billRunId, "Y".equalsIgnoreCase(generateBill));
			}
		});
	}

	/**
	 * Writes one INVOICE_DATA row summing the account's unbilled CDRs of a service in [start, stop)
	 * and, when asked, links those CDRs to it.
	 */
	protected static long closeUsage(IRatingDBConnection connection, String accountId, String serviceName, Timestamp start, Timestamp stop,
			String usageCycleKey, String remark, boolean linkCDRs) throws SQLException {
		// Sums CHARGE and PULSES and counts the unbilled CDRs of the range; COALESCE gives 0 when
		// there are none.
		Object[] sums = query(connection, "SELECT COALESCE(SUM(CHARGE), 0), COALESCE(SUM(PULSES), 0), COUNT(*) FROM CDR" + USAGE_SCOPE,
				accountId, serviceName, start, stop).get(0);
		// The invoice row's id comes back as the generated INVOICE_DATA_ID key. The service id is
		// looked up in the service cache by name.
		long invoiceDataId = insert(connection, "INSERT INTO INVOICE_DATA (ACCOUNT_ID, SERVICE_ID, USAGE_CYCLE_KEY, AMOUNT, TOTAL_PULSE, NO_OF_CALLS, START_BILL_TIME, STOP_BILL_TIME, REMARK) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				"INVOICE_DATA_ID", accountId, ServiceCacheManager.getInstance().getServiceId(serviceName), usageCycleKey, sums[0], sums[1], sums[2], start, stop, remark);
		if (linkCDRs) {
			// Uses the same filter and bounds as the sum above, inside the same transaction.
			update(connection, "UPDATE CDR SET INVOICE_DATA_ID = ?" + USAGE_SCOPE, invoiceDataId, accountId, serviceName, start, stop);
		}
		return invoiceDataId;
	}

	/*------------------------------------------------ Table rows ------------------------------------------------*/

	/** Writes the rows in one transaction (see writeRow) and answers how many rows were written. */
	protected int writeRows(final String table, final String operation, final String[] columns, final List<Object[]> rows) throws RatingBLException {
		// Columns are checked before any row is written, and all rows share one transaction, so
		// one failing row undoes the whole list.
		return execute(new Work<Integer>() {
			protected Integer run(IRatingDBConnection connection) throws Exception {
				checkColumns(connection, table, columns);
				int written = 0;
				for (Object[] values : rows) {
					// Adds each statement's update count, so an UPDATE or DELETE that matches no
					// row adds 0.
					written += writeRow(connection, table, operation, columns, values);
				}
				return written;
			}
		});
	}

	/** INSERT a row, or UPDATE or DELETE the row whose key is the first column's value. */
	private static int writeRow(IRatingDBConnection connection, String table, String operation, String[] columns, Object[] values) throws SQLException {
		// The operation is compared case-sensitively. Any value other than DELETE or INSERT builds
		// an UPDATE.
		if ("DELETE".equals(operation)) {
			return update(connection, "DELETE FROM " + table + " WHERE " + columns[0] + " = ?", values[0]);
		}
		StringBuilder sql = new StringBuilder();
		Object[] params = values;
		if ("INSERT".equals(operation)) {
			StringBuilder marks = new StringBuilder();
			// Example: columns A, B, C give INSERT INTO table (A, B, C) VALUES (?, ?, ?), with the
			// values bound in that order.
			for (String column : columns) {
				sql.append(marks.length() == 0 ? "" : ", ").append(column);
				marks.append(marks.length() == 0 ? "?" : ", ?");
			}
			sql.insert(0, "INSERT INTO " + table + " (").append(") VALUES (").append(marks).append(')');
		} else {
			// The key moves to the last parameter. Example: columns ID, A, B with values 7, x, y
			// give SET A = ?, B = ? WHERE ID = ?, bound as x, y, 7.
			params = new Object[values.length];
			for (int i = 1; i < columns.length; i++) {
				sql.append(i == 1 ? "" : ", ").append(columns[i]).append(" = ?");
				params[i - 1] = values[i];
			}
			params[values.length - 1] = values[0];
			sql.insert(0, "UPDATE " + table + " SET ").append(" WHERE ").append(columns[0]).append(" = ?");
		}
		return update(connection, sql.toString(), params);
	}

	/** Refuses a column that the table's metadata does not name, before it goes into SQL. */
	private static void checkColumns(IRatingDBConnection connection, String table, String[] columns) throws SQLException, RatingBLException {
		// WHERE 1 = 0 returns no rows, but the result metadata still lists the table's columns.
		PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + table + " WHERE 1 = 0");
		try {
			ResultSetMetaData metaData = statement.executeQuery().getMetaData();
			Set<String> names = new HashSet<String>();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				// Names are upper-cased on both sides, so a difference only in letter case still
				// passes.
				names.add(metaData.getColumnName(i).toUpperCase());
			}
			for (String column : columns) {
				if (!names.contains(column.toUpperCase())) {
					throw new RatingBLException("Unknown column " + column + " of " + table);
				}
			}
		} finally {
			connection.closePreparedStatement(statement, table);
		}
	}

	/*------------------------------------------------ Rating ------------------------------------------------*/

	/** Rates the request's usage for its account and debits the charge. */
	protected IResponseObject account(IRatingDBConnection connection, IRequestParameters requestParameters) throws Exception {
		// Account, usage, event time and rate are all resolved first, so any of them failing
		// throws before the balance is touched.
		AccountData account = readAccount(connection, requestParameters.get("ACCOUNT-ID"));
		double usage = usage(requestParameters);
		Timestamp eventTime = eventTime(requestParameters);
		Rate rate = rate(account, eventTime);
		long pulses = rate.pulses(usage);
		return debit(connection, account.getAccountId(), usage, pulses, rate.charge(pulses), eventTime, requestParameters.get("SESSION-ID"));
	}

	/**
	 * Debits the charge from the account's balance, writes its CDR and releases what the session
	 * reserved. Code 1 with the pulses, the charge, the new balance and the CDR's id.
	 */
	protected IResponseObject debit(IRatingDBConnection connection, String accountId, double usage, long pulses, BigDecimal charge,
			Timestamp eventTime, String sessionId) throws SQLException {
		// A relative SQL update, so debits from other transactions add up instead of overwriting a
		// balance read earlier.
		update(connection, "UPDATE ACCOUNT SET BALANCE = BALANCE - ? WHERE ACCOUNT_ID = ?", charge, accountId);
		long cdrId = insert(connection, "INSERT INTO CDR (ACCOUNT_ID, SERVICE_NAME, USAGE_VALUE, PULSES, CHARGE, EVENT_TIME) VALUES (?, ?, ?, ?, ?, ?)",
				"CDR_ID", accountId, serviceName, usage, pulses, charge, eventTime);
		// Read back in the same transaction, so the response shows the balance after this debit.
		Object balance = query(connection, "SELECT BALANCE FROM ACCOUNT WHERE ACCOUNT_ID = ?", accountId).get(0)[0];
		// Without a SESSION-ID there is no reservation to release.
		if (sessionId != null) {
			SessionManager.getInstance().release(sessionId);
		}
		ResponseObject responseObject = new ResponseObject();
		responseObject.setResponseCode(1);
		responseObject.put("ACCOUNT-ID", accountId);
		responseObject.put("PULSES", String.valueOf(pulses));
		responseObject.put("CHARGE", text(charge));
		responseObject.put("BALANCE", text(balance));
		responseObject.put("CDR-ID", String.valueOf(cdrId));
		return responseObject;
	}

	/** Keeps a failed request as a pending CDR_FAILURE row with its pairs in Properties text. */
	private void recordFailure(final IRequestParameters requestParameters, final RatingBLException failure) {
		try {
			execute(new Work<Object>() {
				protected Object run(IRatingDBConnection connection) throws Exception {
					Properties properties = new Properties();
					// Properties.store escapes keys and values so that reprocess can load them
					// back with Properties.load.
					properties.putAll((Map<?, ?>) requestParameters);
					StringWriter requestData = new StringWriter();
					properties.store(requestData, null);
					// BATCH-ID may be null; reProcessBatchExecRequest matches such rows with IS
					// NOT DISTINCT FROM.
					return update(connection, "INSERT INTO CDR_FAILURE (SERVICE_NAME, BATCH_ID, STATUS, ERROR_CODE, ERROR_REASON, REQUEST_DATA, CREATE_DATE) VALUES (?, ?, ?, ?, ?, ?, ?)",
							serviceName, requestParameters.get("BATCH-ID"), PENDING, failure.getErrorCode(), failure.getMessage(), requestData.toString(), now());
				}
			});
		} catch (RatingBLException exp) {
			// Logged and swallowed, so the caller still receives the original accounting
			// exception.
			if (Logger.isErrorEnabled()) Logger.logError(MODULE, "CDR failure not recorded, reason : " + exp.getMessage());
		}
	}

	protected static AccountData readAccount(IRatingDBConnection connection, String accountId) throws SQLException, RatingBLException {
		// Only the first row is read. USAGE_BILL_DAY and BALANCE are read as numbers and
		// converted.
		List<Object[]> rows = query(connection, "SELECT PACKAGE_ID, ACCOUNT_TYPE_ID, CUSTOMER_CATEGORY_ID, BALANCE, USAGE_BILL_DAY FROM ACCOUNT WHERE ACCOUNT_ID = ?", accountId);
		if (rows.isEmpty()) {
			throw error(ACCOUNT_NOT_FOUND, accountId);
		}
		Object[] row = rows.get(0);
		AccountData account = new AccountData();
		account.setAccountId(accountId);
		account.setPackageId((String) row[0]);
		account.setAccountTypeId((String) row[1]);
		account.setCustomerCategoryId((String) row[2]);
		account.setBalance(((Number) row[3]).doubleValue());
		account.setUsageBillDay(((Number) row[4]).intValue());
		return account;
	}

	/** The usage of the request under this service's usage parameter. */
	private double usage(IRequestParameters requestParameters) throws RatingBLException {
		// A null or non-numeric value throws a RuntimeException from Double.parseDouble, which
		// becomes INVALID_USAGE with the raw text (or null) as detail. NaN and Infinity parse
		// without error.
		String usage = requestParameters.get(UsageParameterGroupCacheManager.getInstance().getUsageParameter(serviceName));
		try {
			return Double.parseDouble(usage);
		} catch (RuntimeException exp) {
			throw error(INVALID_USAGE, String.valueOf(usage));
		}
	}

	protected static Timestamp eventTime(IRequestParameters requestParameters) throws RatingBLException {
		String eventTime = requestParameters.get("EVENT-TIME");
		// A request without EVENT-TIME is rated at the current time.
		return eventTime == null ? now() : toTimestamp(eventTime);
	}

	/**
	 * The price of one pulse for the account at the event time: the package's rate, by the
	 * off-peak percent of that hour and less the customer category's discount.
	 */
	private Rate rate(AccountData account, Timestamp eventTime) throws RatingBLException {
		PackageRateData packageRate = PackageCacheManager.getInstance().getPackageRate(account.getPackageId(), serviceName);
		if (packageRate == null) {
			throw error(RATE_NOT_FOUND, account.getPackageId() + "/" + serviceName);
		}
		// Calendar.getInstance uses the default time zone, which decides the hour used for the
		// off-peak lookup.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(eventTime);
		// Example: rate 2.00, off-peak percent 50 and discount 10 give 2.00 × 50 × 90 / 10000 =
		// 0.90. Dividing by 10000 always yields an exact decimal, so divide needs no scale or
		// rounding mode.
		BigDecimal unitRate = BigDecimal.valueOf(packageRate.getRate())
				.multiply(BigDecimal.valueOf(OffPeakManagementCacheManager.getInstance().getRatePercent(packageRate.getOffPeakId(), calendar.get(Calendar.HOUR_OF_DAY))))
				.multiply(BigDecimal.valueOf(100 - CustomerCategoryCacheManager.getInstance().getDiscountPercent(account.getCustomerCategoryId())))
				.divide(BigDecimal.valueOf(10000));
		// The card is flat only when its charging mode is exactly FLAT.
		return new Rate("FLAT".equals(RateCardTypeCacheManager.getInstance().getChargingMode(packageRate.getRateCardTypeId())),
				PulseUnitTypeCacheManager.getInstance().getPulseSize(packageRate.getPulseUnitTypeId()), unitRate,
				CurrencyCacheManager.getInstance().getDecimalPlaces(packageRate.getCurrencyId()));
	}

	/** The price of one pulse and what a usage comes to: one pulse on a flat rate card. */
	private static class Rate {
		/**
		 * True for a flat card, which charges one pulse whatever the usage.
		 */
		private final boolean flat;
		/**
		 * Usage units in one pulse, used as the divisor in pulses.
		 */
		private final double pulseSize;
		private final BigDecimal unitRate;
		/**
		 * Scale of each charge, taken from the package currency.
		 */
		private final int decimalPlaces;

		private Rate(boolean flat, double pulseSize, BigDecimal unitRate, int decimalPlaces) {
			this.flat = flat;
			this.pulseSize = pulseSize;
			this.unitRate = unitRate;
			this.decimalPlaces = decimalPlaces;
		}

		private long pulses(double usage) {
			// Example: usage 61 with a pulse size of 60 gives ceil(1.0167) = 2 pulses, and usage 0
			// gives 0. A flat card gives 1 even for zero usage.
			return flat ? 1 : (long) Math.ceil(usage / pulseSize);
		}

		private BigDecimal charge(long pulses) {
			// Example: unit rate 0.90 × 24 pulses = 21.60 at 2 decimal places; a half digit rounds
			// up.
			return unitRate.multiply(BigDecimal.valueOf(pulses)).setScale(decimalPlaces, RoundingMode.HALF_UP);
		}
	}

	/** The RatingBLException of a failure category, the detail after its description. */
	protected static RatingBLException error(int errorCode, String detail) {
		// The failure category entry supplies the exception's reason, and its description is
		// joined to the detail with a hyphen.
		CDRFailureCategoryDetailData category = CDRFailureCategoryDetailCacheManager.getInstance().getCDRFailureCategoryDetail(errorCode);
		return new RatingBLException(errorCode, category.getErrorReason(), category.getErrorDesc() + "-" + detail);
	}

	/*------------------------------------------------ Database ------------------------------------------------*/

	/** Work on one connection: committed when it returns, rolled back when it throws. */
	protected abstract static class Work<T> {
		/**
		 * Any exception it throws makes execute roll back; only a normal return commits.
		 */
		protected abstract T run(IRatingDBConnection connection) throws Exception;
	}

	/**
	 * A RatingBLException passes through unchanged, while any other exception is logged and
	 * wrapped. The rollback in finally runs whenever commit did not complete, including when
	 * commit itself throws.
	 */
	protected <T> T execute(Work<T> work) throws RatingBLException {
		IRatingDBConnection connection = null;
		boolean committed = false;
		try {
			// Each call opens its own connection, so a nested execute from inside a Work runs in a
			// separate transaction.
			connection = new RatingDBConnection(ratingContext.getDataSourceProvider().getRatingDataSource());
			connection.setAutoCommit(false);
			T result = work.run(connection);
			connection.commit();
			committed = true;
			return result;
		} catch (RatingBLException exp) {
			throw exp;
		} catch (Exception exp) {
			if (Logger.isErrorEnabled()) Logger.logError(MODULE, "Problem in " + serviceName + " database work, reason : " + exp.getMessage());
			if (Logger.isTraceEnabled()) Logger.logTrace(MODULE, exp);
			throw new RatingBLException(exp);
		} finally {
			if (connection != null) {
				try {
					if (!committed) {
						connection.rollback();
					}
					connection.close();
				} catch (SQLException exp) {
					if (Logger.isErrorEnabled()) Logger.logError(MODULE, "Problem closing connection, reason : " + exp.getMessage());
				}
			}
		}
	}

	/** One query in a connection of its own. */
	protected List<Object[]> query(final String sql, final Object... params) throws RatingBLException {
		// For callers outside a Work; the read runs and commits in its own transaction.
		return execute(new Work<List<Object[]>>() {
			protected List<Object[]> run(IRatingDBConnection connection) throws Exception {
				return query(connection, sql, params);
			}
		});
	}

	/** Every row of the query, each as its column values. */
	protected static List<Object[]> query(IRatingDBConnection connection, String sql, Object... params) throws SQLException {
		// All rows are copied out before the statement is closed in finally.
		PreparedStatement statement = prepare(connection.prepareStatement(sql), params);
		try {
			ResultSet resultSet = statement.executeQuery();
			int columnCount = resultSet.getMetaData().getColumnCount();
			List<Object[]> rows = new ArrayList<Object[]>();
			while (resultSet.next()) {
				Object[] row = new Object[columnCount];
				for (int i = 0; i < columnCount; i++) {
					// Values keep the driver's JDBC types; callers cast them to Number, Timestamp
					// or String.
					row[i] = resultSet.getObject(i + 1);
				}
				rows.add(row);
			}
			return rows;
		} finally {
			connection.closePreparedStatement(statement);
		}
	}

	protected static int update(IRatingDBConnection connection, String sql, Object... params) throws SQLException {
		PreparedStatement statement = prepare(connection.prepareStatement(sql), params);
		try {
			return statement.executeUpdate();
		} finally {
			connection.closePreparedStatement(statement);
		}
	}

	/** Inserts a row and answers its generated key. */
	protected static long insert(IRatingDBConnection connection, String sql, String keyColumn, Object... params) throws SQLException {
		PreparedStatement statement = prepare(connection.prepareStatement(sql, keyColumn), params);
		try {
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			// Reads the first generated key row, column 1.
			keys.next();
			return keys.getLong(1);
		} finally {
			connection.closePreparedStatement(statement);
		}
	}

	private static PreparedStatement prepare(PreparedStatement statement, Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			// JDBC parameter positions start at 1; setObject leaves the SQL type to the driver.
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	/*------------------------------------------------ Values ------------------------------------------------*/

	protected static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	/** A request time in yyyy-MM-dd HH:mm:ss. */
	protected static Timestamp toTimestamp(String text) throws RatingBLException {
		try {
			// A new formatter on each call, since SimpleDateFormat is not safe to share between
			// threads. Default lenient parsing rolls an out-of-range field over into the next
			// field instead of rejecting it.
			return new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime());
		} catch (ParseException exp) {
			throw new RatingBLException(exp);
		}
	}

	/** A number as response text, without trailing zeros. */
	protected static String text(Object number) {
		// Example: 1.500 becomes 1.5, and 100 becomes 100 rather than 1E+2, because toPlainString
		// undoes the exponent that stripTrailingZeros leaves.
		return new BigDecimal(number.toString()).stripTrailingZeros().toPlainString();
	}
}
