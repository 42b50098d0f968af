package com.welnolio.rating.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * Check and trim rules of the rating enrichment policies. Check operators are true when the
 * requested value is: 1 equal to one of the values, 2 equal to none of them, 3 greater, 4 less,
 * 5 greater or equal, 6 less or equal (3 to 6 against the first value), 7 starts with, 8 ends
 * with, 9 contains one of the values (7 to 9 for text only); any other operator is false.
 */
public class RatingPolicyUtility {

	private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final Comparator<String> TEXT = new Comparator<String>() {
		public int compare(String requested, String value) {
			return requested.compareTo(value);
		}
	};

	private static final Comparator<String> NUMBER = new Comparator<String>() {
		public int compare(String requested, String value) {
			return Double.compare(Double.parseDouble(requested), Double.parseDouble(value));
		}
	};

	private RatingPolicyUtility() {
	}

	/** Text rule: the requested value against the values as strings. */
	public static boolean applyRule(String[] values, String requested, int operator) {
		if (operator >= 7 && operator <= 9) {
			for (int i = 0; i < values.length; i++) {
				if ((operator == 7 && requested.startsWith(values[i])) || (operator == 8 && requested.endsWith(values[i]))
						|| (operator == 9 && requested.contains(values[i]))) {
					return true;
				}
			}
			return false;
		}
		return compare(values, requested, operator, TEXT);
	}

	/**
	 * Number rule: values compared as numbers; false for an empty request.
	 * @throws NumberFormatException when a compared value or the request is not a number
	 */
	public static boolean applyRuleForNumberParameter(String[] values, String requested, int operator) {
		return requested.length() > 0 && compare(values, requested, operator, NUMBER);
	}

	/**
	 * Date rule: the request against one value, both in the format (yyyy-MM-dd HH:mm:ss when null);
	 * false for an empty request.
	 * @throws ParseException when the value or the request does not fit the format
	 */
	public static boolean applyRuleForDateParameter(String value, String requested, int operator, String format) throws ParseException {
		if (requested.length() == 0 || operator < 1 || operator > 6) {
			return false;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(format == null ? DEFAULT_DATE_FORMAT : format);
		dateFormat.setLenient(false);
		return matches(dateFormat.parse(requested).compareTo(dateFormat.parse(value)), operator);
	}

	/**
	 * The updated value: 1 the value, 2 the request less a leading value, 3 the request less a
	 * trailing value, 4 value + request, 5 request + value, else the request. A null value counts as "".
	 */
	public static String applyTrimRule(String requested, String value, int operator) {
		String text = (value == null) ? "" : value;
		switch (operator) {
		case 1:
			return text;
		case 2:
			return requested.startsWith(text) ? requested.substring(text.length()) : requested;
		case 3:
			return requested.endsWith(text) ? requested.substring(0, requested.length() - text.length()) : requested;
		case 4:
			return text + requested;
		case 5:
			return requested + text;
		default:
			return requested;
		}
	}

	/** Operators 1 and 2 against every value, 3 to 6 against the first one; others are false. */
	private static boolean compare(String[] values, String requested, int operator, Comparator<String> comparator) {
		if (operator == 1 || operator == 2) {
			for (int i = 0; i < values.length; i++) {
				if (comparator.compare(requested, values[i]) == 0) {
					return operator == 1;
				}
			}
			return operator == 2;
		}
		return operator >= 3 && operator <= 6 && values.length > 0 && matches(comparator.compare(requested, values[0]), operator);
	}

	/** Whether a comparison result (request against value) satisfies operators 1 to 6. */
	private static boolean matches(int result, int operator) {
		switch (operator) {
		case 1:
			return result == 0;
		case 2:
			return result != 0;
		case 3:
			return result > 0;
		case 4:
			return result < 0;
		case 5:
			return result >= 0;
		case 6:
			return result <= 0;
		default:
			return false;
		}
	}
}
