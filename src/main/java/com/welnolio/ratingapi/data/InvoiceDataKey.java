/*
 * Serializable record for one invoice-data entry, the type usageCycleCloserRequest receives. It
 * holds string ids for rate group, unit, usage cycle, service, transaction type, call direction
 * and account, a credit attribute name and value, six generic numeric parameters, an amount, pulse
 * and call counts, a billing time window and a remark. Each field has a getter and setter with no
 * checks, so numbers read 0 and objects read null until they are set.
 */
package com.welnolio.ratingapi.data;

import java.io.Serializable;
import java.sql.Timestamp;

public class InvoiceDataKey implements Serializable{

    private static final long serialVersionUID = 1L;

    private String invoiceDataId;

    /**
     * The credit attribute is a name and value pair of Strings, set through separate setters that
     * do not check each other.
     */
    private String creditAttribute;
    private String creditAttributeValue;

    private String rateGroupId;
    private String uomId;
    private String usageCycleKey;
    private String serviceId;
    private String transType;
    private String callDirection;
    private String accountId;

    /**
     * Six generic double parameters whose meaning is not defined in this class; they read 0.0
     * until set.
     */
    private double param1;
    private double param2;
    private double param3;
    private double param4;
    private double param5;
    private double param6;
    /**
     * Held as a double, so decimal sums are approximate: 0.1 + 0.2 yields 0.30000000000000004.
     */
    private double amount;
    /**
     * Counts are long, so they can exceed the int limit of 2,147,483,647.
     */
    private long   totalPulse;
    /**
     * This field name starts with a capital letter, unlike the others; getNoOfCalls and
     * setNoOfCalls still read and write it.
     */
    private long   NoOfCalls;
    /**
     * Start and stop bill times have independent setters; nothing here requires start to come
     * before stop, and both are held by reference.
     */
    private Timestamp startBillTime;
    private Timestamp stopBillTime;
    private String  remark;

    public String getInvoiceDataId() {
        return invoiceDataId;
    }

    public void setInvoiceDataId(String invoiceDataId) {
        this.invoiceDataId = invoiceDataId;
    }

    public String getCreditAttribute() {
        return creditAttribute;
    }

    public void setCreditAttribute(String creditAttribute) {
        this.creditAttribute = creditAttribute;
    }

    public String getCreditAttributeValue() {
        return creditAttributeValue;
    }

    public void setCreditAttributeValue(String creditAttributeValue) {
        this.creditAttributeValue = creditAttributeValue;
    }


    public String getRateGroupId() {
        return rateGroupId;
    }

    public void setRateGroupId(String rateGroupId) {
        this.rateGroupId = rateGroupId;
    }

    public String getUomId() {
        return uomId;
    }

    public void setUomId(String uomId) {
        this.uomId = uomId;
    }

    public String getUsageCycleKey() {
        return usageCycleKey;
    }

    public void setUsageCycleKey(String usageCycleKey) {
        this.usageCycleKey = usageCycleKey;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getCallDirection() {
        return callDirection;
    }

    public void setCallDirection(String callDirection) {
        this.callDirection = callDirection;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public double getParam1() {
        return param1;
    }

    public void setParam1(double param1) {
        this.param1 = param1;
    }

    public double getParam2() {
        return param2;
    }

    public void setParam2(double param2) {
        this.param2 = param2;
    }

    public double getParam3() {
        return param3;
    }

    public void setParam3(double param3) {
        this.param3 = param3;
    }

    public double getParam4() {
        return param4;
    }

    public void setParam4(double param4) {
        this.param4 = param4;
    }

    public double getParam5() {
        return param5;
    }

    public void setParam5(double param5) {
        this.param5 = param5;
    }

    public double getParam6() {
        return param6;
    }

    public void setParam6(double param6) {
        this.param6 = param6;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getTotalPulse() {
        return totalPulse;
    }

    public void setTotalPulse(long totalPulse) {
        this.totalPulse = totalPulse;
    }

    public long getNoOfCalls() {
        return NoOfCalls;
    }

    public void setNoOfCalls(long noOfCalls) {
        this.NoOfCalls = noOfCalls;
    }

    public Timestamp getStartBillTime() {
        return startBillTime;
    }

    public void setStartBillTime(Timestamp startBillTime) {
        this.startBillTime = startBillTime;
    }

    public Timestamp getStopBillTime() {
        return stopBillTime;
    }

    public void setStopBillTime(Timestamp stopBillTime) {
        this.stopBillTime = stopBillTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
