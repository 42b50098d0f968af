/*
 * A serializable pair of a hot settlement id and an account id, with plain accessors.
 */
package com.welnolio.ratingapi.data;

import java.io.Serializable;

/**
 * Key of the type that hotSettlementEntitiesRequest returns and hotSettlementRequest accepts.
 */
public class HotSettlementRequestKey implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Reads 0 until it is set, and accountId reads null until it is set.
	 */
	private long hotSettlementId;
	private String accountId;

	public long getHotSettlementId() {
		return hotSettlementId;
	}

	public void setHotSettlementId(long hotSettlementId) {
		this.hotSettlementId = hotSettlementId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
