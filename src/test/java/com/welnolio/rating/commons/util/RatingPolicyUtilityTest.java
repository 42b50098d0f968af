/*
 * Checks the static rule evaluators of RatingPolicyUtility. Each takes a numbered operator code
 * and covers string matches against a value list, numeric and date comparisons, and trim or append
 * rewrites.
 */
package com.welnolio.rating.commons.util;

import static com.welnolio.rating.commons.util.RatingPolicyUtility.applyRule;
import static com.welnolio.rating.commons.util.RatingPolicyUtility.applyRuleForDateParameter;
import static com.welnolio.rating.commons.util.RatingPolicyUtility.applyRuleForNumberParameter;
import static com.welnolio.rating.commons.util.RatingPolicyUtility.applyTrimRule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;

import org.junit.Test;

/** Operators and edge cases of the enrichment rules. */
public class RatingPolicyUtilityTest {

	@Test
	public void operatorsAndEdgeCases() throws Exception {
		String[] ab = {"a", "b"};
		// Operators 1 and 2 give opposite results for the same list: "b" passes 1, fails 2, and
		// "c" passes 2.
		assertTrue(applyRule(ab, "b", 1));
		assertFalse(applyRule(ab, "b", 2));
		assertTrue(applyRule(ab, "c", 2));
		assertTrue(applyRule(ab, "b", 3)); // against "a" only
		assertFalse(applyRule(ab, "a", 4));
		assertTrue(applyRule(ab, "a", 6));
		// These three cases pair a request with a listed value that is its prefix, its suffix and
		// an inner part.
		assertTrue(applyRule(new String[] {"x", "ab"}, "abc", 7));
		assertTrue(applyRule(ab, "cb", 8));
		assertTrue(applyRule(new String[] {"z", "b"}, "abc", 9));
		assertFalse(applyRule(ab, "a", 10));
		// An empty value list never matches.
		assertFalse(applyRule(new String[0], "a", 1));
		// "10" equals "10.0" only when both are read as numbers, so this comparison is numeric.
		assertTrue(applyRuleForNumberParameter(new String[] {"9", "10.0"}, "10", 1));
		assertTrue(applyRuleForNumberParameter(new String[] {"9"}, "10", 3)); // "10" < "9" as text
		// An empty request gives false, even for operator 2.
		assertFalse(applyRuleForNumberParameter(new String[] {"9"}, "", 2));
		assertFalse(applyRuleForNumberParameter(new String[] {"9"}, "19", 9));
		try {
			// A non-numeric request is not caught; the NumberFormatException reaches the caller.
			applyRuleForNumberParameter(new String[] {"9"}, "ten", 1);
			fail();
		} catch (NumberFormatException expected) {
		}
		assertTrue(applyRuleForDateParameter("2026-01-05 10:00:00", "2026-01-05 10:00:01", 5, null));
		assertTrue(applyRuleForDateParameter("05/01/2026", "04/01/2026", 4, "dd/MM/yyyy"));
		assertFalse(applyRuleForDateParameter("2026-01-05 10:00:00", "", 2, null));
		try {
			// With a null pattern a date without a time part fails to parse.
			applyRuleForDateParameter("2026-01-05 10:00:00", "2026-01-05", 1, null);
			fail();
		} catch (ParseException expected) {
		}
		assertEquals("v", applyTrimRule("req", "v", 1));
		// Operator 2 strips the given leading text, and operator 3 strips the given trailing text
		// only when it matches.
		assertEquals("1234", applyTrimRule("001234", "00", 2));
		assertEquals("0012", applyTrimRule("001234", "34", 3));
		assertEquals("001234", applyTrimRule("001234", "99", 3));
		// Operator 4 prepends the value and operator 5 appends it; operator 0 leaves the request
		// unchanged.
		assertEquals("v-req", applyTrimRule("-req", "v", 4));
		assertEquals("req-v", applyTrimRule("req-", "v", 5));
		assertEquals("req", applyTrimRule("req", "v", 0));
	}
}
