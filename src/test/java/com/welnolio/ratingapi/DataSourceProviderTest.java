/*
 * Checks that the rating data source from RatingTestSupport's provider gives a valid connection to
 * the in-memory H2 database, and closes it in finally whether or not the checks pass.
 */
package com.welnolio.ratingapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnolio.RatingTestSupport;

import java.sql.Connection;

import org.junit.Test;

/** CrestelRatingBase's provider on simple-jndi and H2. */
public class DataSourceProviderTest {

	@Test
	public void connectionComesFromTheJndiName() throws Exception {
		Connection connection = RatingTestSupport.provider().getRatingDataSource().getConnection();
		try {
			assertTrue(connection.isValid(1));
			assertEquals("jdbc:h2:mem:rating", connection.getMetaData().getURL());
		} finally {
			connection.close();
		}
	}
}
