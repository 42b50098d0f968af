package com.welnolio.rating.managers.cache;

/**
 * Thrown when a rating cache cannot read its table; the cache keeps the contents it had before.
 */
public class CacheInitializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public CacheInitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
