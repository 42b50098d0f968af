/*
 * Serializable response that keeps string key-value pairs alongside a numeric response code, a
 * message and an arbitrary payload object. keySet exposes the stored keys as a raw Set.
 */
package com.welnolio.ratingapi.util;

import java.util.Set;

/**
 * This is Utility to store a Response
 * 
 */
public interface IResponseObject extends java.io.Serializable{

	public static final long serialVersionUID = 1L;

	public String get(String key) ;

	public String put(String key, String value) ;
	
	public int getResponseCode();
	
	public void setResponseCode(int responseCode) ;
	
	public Object getResponseObject() ;
	
	public void setResponseObject(Object responseObject) ;
	
	public String getResponseMessage() ;
	
	public void setResponseMessage(String responseMessage) ;
	
	public Set keySet() ;

}
