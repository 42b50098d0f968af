/*
 * Filled field by field from a PACKAGE_RATE row by PackageCacheManager, which keeps the package id
 * and service name only in its cache key.
 */
package com.welnolio.rating.managers.bl.pkg.data;

/**
 * Rate of one service in one package: a PACKAGE_RATE row (a null offPeakId means no off-peak rate).
 */
public class PackageRateData {
	/**
	 * RateCardTypeCacheManager maps this id to a charging mode, and to null when the id is
	 * unknown.
	 */
	private String rateCardTypeId;
	private String pulseUnitTypeId;
	private String currencyId;
	private String offPeakId;
	/**
	 * Read with getDouble, so a NULL RATE becomes 0.
	 */
	private double rate;

	public String getRateCardTypeId() {
		return rateCardTypeId;
	}

	public void setRateCardTypeId(String rateCardTypeId) {
		this.rateCardTypeId = rateCardTypeId;
	}

	public String getPulseUnitTypeId() {
		return pulseUnitTypeId;
	}

	public void setPulseUnitTypeId(String pulseUnitTypeId) {
		this.pulseUnitTypeId = pulseUnitTypeId;
	}

	public String getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}

	public String getOffPeakId() {
		return offPeakId;
	}

	public void setOffPeakId(String offPeakId) {
		this.offPeakId = offPeakId;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}
}
