package com.welnolio.ratingapi.data;

import com.welnolio.ratingapi.util.IResponseObject;

import java.util.HashMap;

/**
 * Response packet: the response's key-value pairs in a HashMap, with a code, a message and an
 * object payload beside them.
 */
public class ResponseObject extends HashMap<String, String> implements IResponseObject {

	private static final long serialVersionUID = 1L;

	private int responseCode;
	private String responseMessage;
	private Object responseObject;

	public String get(String key) {
		return super.get(key);
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public Object getResponseObject() {
		return responseObject;
	}

	public void setResponseObject(Object responseObject) {
		this.responseObject = responseObject;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
}
