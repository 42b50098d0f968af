/*
 * Serializable batch request holding a row of key parameter names, a two-dimensional String table
 * of values and a String-to-String failure service map, each with a getter and setter.
 */
package com.welnolio.ratingapi.util;

import java.util.HashMap;

public interface IBatchRequestData extends java.io.Serializable{

	public static final long serialVersionUID = 1L;

	public String[] getKeyParameter() ;

	public void setKeyParameter(String[] parameters) ;

	public String[][] getValues() ;

	public void setValues(String[][] values) ;
	
    public HashMap<String, String> getFailureServiceMap() ;
    
    public void setFailureServiceMap(HashMap<String, String> failureServiceMap) ;

}
