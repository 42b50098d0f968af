/*
 * Holder of one CDR_FAILURE_CATEGORY row, built by CDRFailureCategoryDetailCacheManager, which
 * keys each instance by its own errorCode.
 */
package com.welnolio.rating.managers.bl.commons.data;

/**
 * Error code, reason and description of a CDR failure category.
 */
public class CDRFailureCategoryDetailData {
	/**
	 * Read with getInt, so a NULL ERROR_CODE becomes 0.
	 */
	private int errorCode;
	private String errorReason;
	private String errorDesc;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}
}
