/*
 * Serializable carrier for one event-processing item. It holds an id, an account id and account
 * type, a current package id and a change package id, an event alias with a parameter and value, a
 * usage bill day and two timestamps. Every field has a plain getter and setter with no checks. The
 * session-manager interface returns arrays of these for processing one at a time.
 */
package com.welnolio.ratingapi.data;

import java.io.Serializable;
import java.sql.Timestamp;

    public class EventProcessKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String        eventProcessID;

    private String        accountId;

    private String packageId;

    private String      eventAlias;

    private String         changePackageId;

    private String         accountTypeId;

    /**
     * Primitive int, so it reads 0 until set, while the String and Timestamp fields read null.
     */
    private int           usageBillDay;

    /**
     * Timestamps are stored and returned by reference, so a caller that changes the object after
     * setting it also changes this key.
     */
    private Timestamp     eventProcessDate;

    private String        eventParameter;

    private String        paramValue;

    private Timestamp     createdDate;

    public String getAccountTypeId() {
        return accountTypeId;
    }

    public void setAccountTypeId(String accountTypeId) {
        this.accountTypeId = accountTypeId;
    }

    public Timestamp getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Timestamp createdDate) {
        this.createdDate = createdDate;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public int getUsageBillDay() {
        return usageBillDay;
    }

    public void setUsageBillDay(int usageBillDay) {
        this.usageBillDay = usageBillDay;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getEventAlias() {
        return eventAlias;
    }

    public void setEventAlias(String eventAlias) {
        this.eventAlias = eventAlias;
    }

    public String getEventParameter() {
        return eventParameter;
    }

    public void setEventParameter(String eventParameter) {
        this.eventParameter = eventParameter;
    }

    public Timestamp getEventProcessDate() {
        return eventProcessDate;
    }

    public void setEventProcessDate(Timestamp eventProcessDate) {
        this.eventProcessDate = eventProcessDate;
    }

    public String getEventProcessID() {
        return eventProcessID;
    }

    public void setEventProcessID(String eventProcessID) {
        this.eventProcessID = eventProcessID;
    }

    public String getChangePackageId() {
        return changePackageId;
    }

    /**
     * The parameter is named packageId, but this setter writes changePackageId and leaves
     * packageId untouched.
     */
    public void setChangePackageId(String packageId) {
        this.changePackageId = packageId;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }


}
