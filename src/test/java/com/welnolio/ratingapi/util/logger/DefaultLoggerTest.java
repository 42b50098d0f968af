/*
 * Tests DefaultLogger's line format and whether its date formatting stays correct under concurrent
 * use. One test captures standard output to find the FATAL tag. The other has four threads format
 * 20000 dates each and compare every result with a string formatted earlier on the test thread.
 */
package com.welnolio.ratingapi.util.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/** The standard output logger that the Logger front uses until a host hands in its own. */
public class DefaultLoggerTest {

	@Test
	public void fatalLinesAreTaggedFatal() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush puts the line in the buffer before it is read, and finally restores the real
		// stream even if logging throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			new DefaultLogger().fatal("disk full");
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString(), buffer.toString().contains(" ] [ FATAL ] disk full"));
	}

	@Test
	public void timestampsStayWholeWhenThreadsLogAtOnce() throws Exception {
		final DefaultLogger logger = new DefaultLogger();
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<String>> results = new ArrayList<Future<String>>();
		for (int t = 0; t < 4; t++) {
			final Date[] dates = new Date[20000];
			final String[] expected = new String[dates.length];
			for (int i = 0; i < dates.length; i++) {
				// Each thread's dates are an hour apart, in a range 400000000000 ms from the next
				// thread's, so threads format different values at once and any shared formatter
				// state shows up as a mismatch.
				dates[i] = new Date(t * 400000000000L + i * 3600000L);
				expected[i] = logger.dateToString(dates[i]);
			}
			results.add(pool.submit(new Callable<String>() {
				public String call() {
					for (int i = 0; i < dates.length; i++) {
						String text = logger.dateToString(dates[i]);
						if (!text.equals(expected[i])) {
							return text + " for " + expected[i];
						}
					}
					// Empty means every date matched; otherwise the first mismatch is returned as
					// the assertion message.
					return "";
				}
			}));
		}
		// Shutdown lets the submitted tasks finish, and get waits for each result.
		pool.shutdown();
		for (Future<String> result : results) {
			assertEquals("", result.get());
		}
	}
}
