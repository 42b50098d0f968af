/*
 * Holder of one policy parameter; its fields are set one by one and stay null, or 0 for operator,
 * until set.
 */
package com.welnolio.rating.managers.bl.pkg.data;

/**
 * One check or enrichment parameter of a rating enrichment policy: a RATING_POLICY_PARAM row, its PARAM_VALUE split on commas.
 */
public class RatingPolicyParamDetailData {
	private String parameterName;
	private String parameterType;
	/**
	 * If handed to RatingPolicyUtility, an unset 0 makes every check rule false and leaves a trim
	 * rule returning the request unchanged.
	 */
	private int operator;
	/**
	 * The getter returns this array itself, so changing an element alters the stored values.
	 */
	private String[] value;
	private String fixedStatus;
	private String datatypeName;

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterType() {
		return parameterType;
	}

	public void setParameterType(String parameterType) {
		this.parameterType = parameterType;
	}

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public String[] getValue() {
		return value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}

	public String getFixedStatus() {
		return fixedStatus;
	}

	public void setFixedStatus(String fixedStatus) {
		this.fixedStatus = fixedStatus;
	}

	public String getDatatypeName() {
		return datatypeName;
	}

	public void setDatatypeName(String datatypeName) {
		this.datatypeName = datatypeName;
	}
}
