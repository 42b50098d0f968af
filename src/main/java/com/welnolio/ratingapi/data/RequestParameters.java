package com.welnolio.ratingapi.data;

import com.welnolio.ratingapi.util.IRequestParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Request packet: the request's key-value pairs in a HashMap, which the enrichment rules edit
 * in place.
 */
public class RequestParameters extends HashMap<String, String> implements IRequestParameters {

	private static final long serialVersionUID = 1L;

	public String get(String key) {
		return super.get(key);
	}

	@SuppressWarnings("unchecked")
	public void addAll(Map map) {
		putAll(map);
	}

	public void remove(String key) {
		super.remove(key);
	}
}
