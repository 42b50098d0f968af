package com.welnolio.ratingapi;

import java.util.Hashtable;

/**
 * Keeps the configuration table by reference. setConfiguration stores it without copying, and
 * getConfiguration returns null until a table is set.
 */
public abstract class BaseChargingSessionManager implements IChargingSessionManager {

    private Hashtable mapConfiguration;

    /*Hashtable mapConfiguration contains all the configuration paramters
    void setConfiguration(Hashtable mapConf) is used to set all these paramaters
     */
    protected void setConfiguration(Hashtable mapConf) {
        mapConfiguration = mapConf;
    }

    /*Hashtable getConfiguration() is used to return all the paramaters */
    protected Hashtable getConfiguration() {
        return mapConfiguration;
    }
}
