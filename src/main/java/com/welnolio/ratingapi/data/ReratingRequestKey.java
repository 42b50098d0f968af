package com.welnolio.ratingapi.data;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Key exchanged by the rerating methods: one rerating request, narrowed to an account or a CDR
 * by the agent. A null accountId means every account; cdrId reads 0 when unset.
 */
public class ReratingRequestKey implements Serializable {
	private static final long serialVersionUID = 1L;
	private long reratingId;
	private String accountId;
	private String serviceName;
	private Timestamp startTime;
	private Timestamp endTime;
	private long cdrId;

	public long getReratingId() {
		return reratingId;
	}

	public void setReratingId(long reratingId) {
		this.reratingId = reratingId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public long getCdrId() {
		return cdrId;
	}

	public void setCdrId(long cdrId) {
		this.cdrId = cdrId;
	}
}
