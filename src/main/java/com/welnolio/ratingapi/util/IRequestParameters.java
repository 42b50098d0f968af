/*
 * Serializable store of string request parameters, with map-style get, put, bulk addAll from a raw
 * Map, clear and remove.
 */
package com.welnolio.ratingapi.util;

import java.io.Serializable;
import java.util.Map;

public interface IRequestParameters extends Serializable {
	public static final long serialVersionUID = 1L;

	public abstract String get(String keys) ;

	public abstract String put(String key, String value) ;

	public abstract void addAll(Map map);
	
	public abstract void clear();
	
	public abstract void remove(String key);

}
