/*
 * Pairs two arrays of RatingPolicyParamDetailData, the checks and the enrichments; both are null
 * until set, and the getters hand back the stored arrays themselves, so a caller changing an
 * element changes this policy.
 */
package com.welnolio.rating.managers.bl.pkg.data;

/**
 * One rating enrichment policy: its check parameters and, applied when they all match, its enrichment parameters, each in PARAM_ORDER.
 */
public class RatingEnrichmentPolicyDetailData {
	private RatingPolicyParamDetailData[] ratingCheckPolicyParameterDetailData;
	/**
	 * Independent of the check array: nothing here ties their lengths or their order to each
	 * other.
	 */
	private RatingPolicyParamDetailData[] ratingEnrichmentPolicyParameterDetailData;

	public RatingPolicyParamDetailData[] getRatingCheckPolicyParameterDetailData() {
		return ratingCheckPolicyParameterDetailData;
	}

	public void setRatingCheckPolicyParameterDetailData(RatingPolicyParamDetailData[] ratingCheckPolicyParameterDetailData) {
		this.ratingCheckPolicyParameterDetailData = ratingCheckPolicyParameterDetailData;
	}

	public RatingPolicyParamDetailData[] getRatingEnrichmentPolicyParameterDetailData() {
		return ratingEnrichmentPolicyParameterDetailData;
	}

	public void setRatingEnrichmentPolicyParameterDetailData(RatingPolicyParamDetailData[] ratingEnrichmentPolicyParameterDetailData) {
		this.ratingEnrichmentPolicyParameterDetailData = ratingEnrichmentPolicyParameterDetailData;
	}
}
