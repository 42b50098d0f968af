/*
 * Holder of one account's ids, balance and bill day, read and written only through its getters and
 * setters; unset fields stay null, 0 or 0.0.
 */
package com.welnolio.rating.managers.bl.account.data;

import java.io.Serializable;

/**
 * The account that a request is rated for: an ACCOUNT row.
 */
public class AccountData implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized accounts readable after compatible field changes;
	 * changing it makes older serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private String accountId;
	private String packageId;
	/**
	 * BalanceManagementCacheManager.getCreditLimit answers 0 for a null or unknown account type
	 * id.
	 */
	private String accountTypeId;
	private String customerCategoryId;
	private double balance;
	private int usageBillDay;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getAccountTypeId() {
		return accountTypeId;
	}

	public void setAccountTypeId(String accountTypeId) {
		this.accountTypeId = accountTypeId;
	}

	public String getCustomerCategoryId() {
		return customerCategoryId;
	}

	public void setCustomerCategoryId(String customerCategoryId) {
		this.customerCategoryId = customerCategoryId;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public int getUsageBillDay() {
		return usageBillDay;
	}

	public void setUsageBillDay(int usageBillDay) {
		this.usageBillDay = usageBillDay;
	}
}
