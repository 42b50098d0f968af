/*
 * Holder of one recurring charge, read and written only through getters and setters; unset numbers
 * stay 0 and the date stays null.
 */
package com.welnolio.rating.managers.bl.commons.data;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One recurring charge debited from an account, with the balance it left.
 */
public class RecurringChargeData implements Serializable {
	/**
	 * Kept fixed so that serialized charges stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private long recurringChargeId;
	private String accountId;
	private double amount;
	private Timestamp chargeDate;
	private double balance;

	public long getRecurringChargeId() {
		return recurringChargeId;
	}

	public void setRecurringChargeId(long recurringChargeId) {
		this.recurringChargeId = recurringChargeId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Timestamp getChargeDate() {
		return chargeDate;
	}

	/**
	 * Stores the given Timestamp object itself, so later changes to that object show through
	 * getChargeDate.
	 */
	public void setChargeDate(Timestamp chargeDate) {
		this.chargeDate = chargeDate;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}
}
