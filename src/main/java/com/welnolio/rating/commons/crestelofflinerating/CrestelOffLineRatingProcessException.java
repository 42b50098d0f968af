package com.welnolio.rating.commons.crestelofflinerating;

/**
 * Raised when the off-line rating file statistics cannot be written.
 */
public class CrestelOffLineRatingProcessException extends Exception {
	private static final long serialVersionUID = 1L;

	public CrestelOffLineRatingProcessException(String message) {
		super(message);
	}
}
