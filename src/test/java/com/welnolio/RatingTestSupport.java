package com.welnolio;

import com.welnolio.ratingapi.ChargingSessionManager;
import com.welnolio.ratingapi.IChargingSessionManager;
import com.welnolio.ratingapi.data.RequestPacketFactory;
import com.welnolio.ratingapi.db.CrestelRatingBase;
import com.welnolio.ratingapi.db.IDataSourceProvider;
import com.welnolio.ratingapi.util.IRequestParameters;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Scanner;

/**
 * Builds the H2 database behind the JNDI name of CrestelRatingBase from rating-schema.sql and
 * test-data.sql, and initializes the charging session manager on it as a host would.
 */
public final class RatingTestSupport {

	private RatingTestSupport() {
	}

	public static IDataSourceProvider provider() {
		return new CrestelRatingBase().new DataSourceProvider();
	}

	/** Rebuilds the database from scratch and runs init on it. */
	public static IChargingSessionManager reset() throws Exception {
		IDataSourceProvider provider = provider();
		sql("DROP ALL OBJECTS");
		runScript(provider, "/rating-schema.sql");
		runScript(provider, "/test-data.sql");
		IChargingSessionManager manager = ChargingSessionManager.getInstance();
		manager.init(provider);
		return manager;
	}

	public static void runScript(IDataSourceProvider provider, String resource) throws Exception {
		InputStream in = RatingTestSupport.class.getResourceAsStream(resource);
		String script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		for (String statement : script.replaceAll("(?m)^--.*$", "").split(";")) {
			if (statement.trim().length() > 0) {
				sql(statement);
			}
		}
	}

	/** Runs each statement on its own. */
	public static void sql(String... statements) throws Exception {
		Connection connection = provider().getRatingDataSource().getConnection();
		try {
			Statement statement = connection.createStatement();
			for (String sql : statements) {
				statement.execute(sql);
			}
		} finally {
			connection.close();
		}
	}

	/** The first column of the first row, or null when there is no row. */
	public static String value(String query) throws Exception {
		Connection connection = provider().getRatingDataSource().getConnection();
		try {
			ResultSet resultSet = connection.createStatement().executeQuery(query);
			return resultSet.next() ? resultSet.getString(1) : null;
		} finally {
			connection.close();
		}
	}

	/** A request packet from key-value pairs. */
	public static IRequestParameters request(String... pairs) {
		IRequestParameters request = RequestPacketFactory.getInstance().getRequestPacket();
		for (int i = 0; i < pairs.length; i += 2) {
			request.put(pairs[i], pairs[i + 1]);
		}
		return request;
	}
}
