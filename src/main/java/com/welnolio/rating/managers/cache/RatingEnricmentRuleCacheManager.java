/*
 * Loads every enrichment policy with its parameters in one ordered join and groups the rows into
 * policy objects. Each policy sits in a list under its RULE_TYPE, with its 'C' and 'E' parameters
 * kept in separate arrays. init builds a new map through CacheLoader and swaps it in whole, so the
 * getter reads either the old map or the new one.
 */
package com.welnolio.rating.managers.cache;

import com.welnolio.rating.managers.bl.pkg.data.RatingEnrichmentPolicyDetailData;
import com.welnolio.rating.managers.bl.pkg.data.RatingPolicyParamDetailData;
import com.welnolio.ratingapi.base.IRatingAppContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Cache of the RATING_ENRICHMENT_POLICY and RATING_POLICY_PARAM tables: the policies of each
 * rule type in POLICY_ORDER, each with its check ('C') and enrichment ('E') parameters in PARAM_ORDER.
 */
public class RatingEnricmentRuleCacheManager {
	private static final String MODULE = "RATING_ENRICHMENT_RULE_CACHE_MGR";
	private static final RatingEnricmentRuleCacheManager INSTANCE = new RatingEnricmentRuleCacheManager();
	/**
	 * The LEFT JOIN gives a policy without parameters one row with null parameter columns. The
	 * ordering keeps each policy's rows adjacent, which readRow needs to spot where a policy
	 * starts.
	 */
	private static final String QUERY = "SELECT P.POLICY_ID, P.RULE_TYPE, R.PARAM_KIND, R.PARAMETER_NAME, R.PARAMETER_TYPE, R.OPERATOR, R.PARAM_VALUE, R.FIXED_STATUS, R.DATATYPE_NAME"
			+ " FROM RATING_ENRICHMENT_POLICY P LEFT JOIN RATING_POLICY_PARAM R ON R.POLICY_ID = P.POLICY_ID"
			+ " ORDER BY P.RULE_TYPE, P.POLICY_ORDER, P.POLICY_ID, R.PARAM_KIND, R.PARAM_ORDER";
	/**
	 * Being volatile lets readers on other threads see the map only after init has fully built it.
	 */
	private volatile HashMap<String, ArrayList<RatingEnrichmentPolicyDetailData>> policies = new HashMap<String, ArrayList<RatingEnrichmentPolicyDetailData>>();

	private RatingEnricmentRuleCacheManager() {
	}

	public static RatingEnricmentRuleCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads every policy with its parameters (a null PARAM_VALUE gives an empty value array); the
	 * previous contents stay when the read fails.
	 */
	public void init(IRatingAppContext ratingContext) throws CacheInitializationException {
		policies = new CacheLoader<String, ArrayList<RatingEnrichmentPolicyDetailData>>() {
			// These fields carry the policy of the previous row from one readRow call to the next.
			private String policyId;
			private RatingEnrichmentPolicyDetailData policy;

			protected void readRow(ResultSet resultSet) throws SQLException {
				// A POLICY_ID different from the previous row's starts a new policy, with both
				// parameter arrays empty until its rows add to them.
				if (!resultSet.getString("POLICY_ID").equals(policyId)) {
					policyId = resultSet.getString("POLICY_ID");
					policy = new RatingEnrichmentPolicyDetailData();
					policy.setRatingCheckPolicyParameterDetailData(new RatingPolicyParamDetailData[0]);
					policy.setRatingEnrichmentPolicyParameterDetailData(new RatingPolicyParamDetailData[0]);
					ArrayList<RatingEnrichmentPolicyDetailData> list = map.get(resultSet.getString("RULE_TYPE"));
					if (list == null) {
						list = new ArrayList<RatingEnrichmentPolicyDetailData>();
						map.put(resultSet.getString("RULE_TYPE"), list);
					}
					list.add(policy);
				}
				String kind = resultSet.getString("PARAM_KIND");
				// The null PARAM_KIND of a parameterless policy, or any other kind, adds the
				// policy alone.
				if (!"C".equals(kind) && !"E".equals(kind)) {
					return;
				}
				RatingPolicyParamDetailData param = new RatingPolicyParamDetailData();
				param.setParameterName(resultSet.getString("PARAMETER_NAME"));
				param.setParameterType(resultSet.getString("PARAMETER_TYPE"));
				// JDBC getInt gives 0 for a SQL NULL operator.
				param.setOperator(resultSet.getInt("OPERATOR"));
				String value = resultSet.getString("PARAM_VALUE");
				// The limit -1 keeps trailing empty entries: "a,b," gives ["a","b",""].
				param.setValue(value == null ? new String[0] : value.split(",", -1));
				param.setFixedStatus(resultSet.getString("FIXED_STATUS"));
				param.setDatatypeName(resultSet.getString("DATATYPE_NAME"));
				if ("C".equals(kind)) {
					policy.setRatingCheckPolicyParameterDetailData(append(policy.getRatingCheckPolicyParameterDetailData(), param));
				} else {
					policy.setRatingEnrichmentPolicyParameterDetailData(append(policy.getRatingEnrichmentPolicyParameterDetailData(), param));
				}
			}
		}.load(ratingContext, MODULE, QUERY);
	}

	private static RatingPolicyParamDetailData[] append(RatingPolicyParamDetailData[] params, RatingPolicyParamDetailData param) {
		// For example, a two-element array becomes length 3, with param at index 2.
		RatingPolicyParamDetailData[] result = Arrays.copyOf(params, params.length + 1);
		result[params.length] = param;
		return result;
	}

	/** The policies of the rule type in POLICY_ORDER, an empty list when there is none. */
	public ArrayList<RatingEnrichmentPolicyDetailData> getRatingEnrichmentRuleDetailData(String ruleType) {
		ArrayList<RatingEnrichmentPolicyDetailData> list = policies.get(ruleType);
		// A cached list is returned itself, so every caller shares it. An unknown type gets a new
		// empty list each time.
		return (list == null) ? new ArrayList<RatingEnrichmentPolicyDetailData>() : list;
	}
}
