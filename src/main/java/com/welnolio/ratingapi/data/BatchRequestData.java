/*
 * Mutable batch packet holding an array of key names, a two-dimensional array of values and an
 * optional failure-service map. Each setter stores the given array or map itself, and the map
 * stays null until it is set.
 */
package com.welnolio.ratingapi.data;

import com.welnolio.ratingapi.util.IBatchRequestData;

import java.util.HashMap;

public class BatchRequestData implements IBatchRequestData {

    private static final long serialVersionUID = 1L;
    private String keyParameter[];
    /**
     * No code here ties the row or column count of this array to the length of keyParameter.
     */
    private String values[][];
    private HashMap<String, String> failureServiceMap = null;

    @Override
    public String[] getKeyParameter() {
        return keyParameter;
    }

    public void setKeyParameter(String keyParameter[]) {
        this.keyParameter = keyParameter;
    }

    @Override
    public String[][] getValues() {
        return values;
    }

    public void setValues(String values[][]) {
        this.values = values;
    }

    public HashMap<String, String> getFailureServiceMap() {
        return failureServiceMap;
    }

    public void setFailureServiceMap(HashMap<String, String> failureServiceMap) {
        this.failureServiceMap = failureServiceMap;
    }
}
