package com.welnolio.ratingapi;

/**
 * Business exception of the rating API. It carries the error code, reason and description of a
 * CDR failure category, or only a message or cause when no category applies (code 0).
 */
public class RatingBLException extends Exception {
	private static final long serialVersionUID = 1L;

	private int errorCode;

	public RatingBLException(String message) {
		super(message);
	}

	public RatingBLException(Throwable cause) {
		super(cause);
	}

	/**
	 * The message reads "reason : description".
	 */
	public RatingBLException(int errorCode, String errorReason, String errorDesc) {
		super(errorReason + " : " + errorDesc);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
