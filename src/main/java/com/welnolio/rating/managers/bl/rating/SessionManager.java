package com.welnolio.rating.managers.bl.rating;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the charge that each open session has reserved at authorization until its accounting
 * releases it, so that the next authorization of the same account grants only what is left.
 * Every method is synchronized: the service charging managers share the single instance.
 */
public class SessionManager {

	private static final SessionManager instance = new SessionManager();

	private final HashMap<String, String> accountBySession = new HashMap<String, String>();
	private final HashMap<String, Double> chargeBySession = new HashMap<String, Double>();

	private SessionManager() {
	}

	public static SessionManager getInstance() {
		return instance;
	}

	/** Reserves the charge for the session, replacing what the session held before. */
	public synchronized void reserve(String sessionId, String accountId, double charge) {
		accountBySession.put(sessionId, accountId);
		chargeBySession.put(sessionId, charge);
	}

	public synchronized void release(String sessionId) {
		accountBySession.remove(sessionId);
		chargeBySession.remove(sessionId);
	}

	/** The sum of what the account's open sessions hold. */
	public synchronized double getReservedAmount(String accountId) {
		double reserved = 0;
		for (Map.Entry<String, String> session : accountBySession.entrySet()) {
			if (session.getValue().equals(accountId)) {
				reserved += chargeBySession.get(session.getKey());
			}
		}
		return reserved;
	}
}
