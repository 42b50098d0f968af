/*
 * Checked exception thrown by the session manager's init, reloadCache and setRatingAppContext
 * methods. The no-argument constructor supplies a fixed default message, and the other three pass
 * their arguments to Exception.
 */
package com.welnolio.ratingapi;

public class ChargingManagerInitializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ChargingManagerInitializationException() {
		super("Problem initializing CRESTEL Charging Manager.");
	}

	public ChargingManagerInitializationException(String message) {
		super(message);
	}

	public ChargingManagerInitializationException(String message,
			Throwable cause) {
		super(message, cause);
	}

	public ChargingManagerInitializationException(Throwable cause) {
		super(cause);
	}

}
