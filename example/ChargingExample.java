import com.welnolio.ratingapi.ChargingSessionManager;
import com.welnolio.ratingapi.IChargingSessionManager;
import com.welnolio.ratingapi.RatingBLException;
import com.welnolio.ratingapi.data.RequestPacketFactory;
import com.welnolio.ratingapi.db.CrestelRatingBase;
import com.welnolio.ratingapi.db.IDataSourceProvider;
import com.welnolio.ratingapi.util.IRequestParameters;
import com.welnolio.ratingapi.util.IResponseObject;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Scanner;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;

/**
 * A host component of the rating API in one file. It takes the JNDI data source of
 * CrestelRatingBase, loads rating-schema.sql and example-data.sql into that database, hands its
 * log4j logger and its DataSourceProvider to ChargingSessionManager, then sends an authorization
 * and an accounting request for the account, service and usage given as arguments and prints the
 * answers. Exits with 1 when a request is refused.
 *
 * <pre>java -cp "target/classes:target/dependency/*:example" example/ChargingExample.java ACC1 VOICE 120</pre>
 */
public class ChargingExample extends CrestelRatingBase {

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: ChargingExample ACCOUNT-ID SERVICE-NAME USAGE");
			System.exit(2);
		}
		System.exit(new ChargingExample().run(args[0], args[1], args[2]) ? 0 : 1);
	}

	private boolean run(String accountId, String serviceName, String usage) throws Exception {
		BasicConfigurator.configure();
		org.apache.log4j.Logger.getRootLogger().setLevel(Level.INFO);
		IDataSourceProvider provider = new DataSourceProvider();
		Connection connection = provider.getRatingDataSource().getConnection();
		String usageKey;
		try {
			runScript(connection, "/rating-schema.sql");
			runScript(connection, "/example-data.sql");
			PreparedStatement query = connection.prepareStatement("SELECT USAGE_PARAMETER FROM USAGE_PARAMETER_GROUP WHERE SERVICE_NAME = ?");
			query.setString(1, serviceName);
			ResultSet resultSet = query.executeQuery();
			usageKey = resultSet.next() ? resultSet.getString(1) : "USAGE";
		} finally {
			connection.close();
		}

		IChargingSessionManager manager = ChargingSessionManager.getInstance();
		manager.setLogger(getLogger());
		manager.init(provider);

		boolean authorized = send(manager, "authorization", request(accountId, serviceName, usageKey, usage));
		boolean accounted = send(manager, "accounting", request(accountId, serviceName, usageKey, usage));
		return authorized && accounted;
	}

	private static IRequestParameters request(String accountId, String serviceName, String usageKey, String usage) {
		IRequestParameters request = RequestPacketFactory.getInstance().getRequestPacket();
		request.put("ACCOUNT-ID", accountId);
		request.put("SERVICE-NAME", serviceName);
		request.put("SESSION-ID", "example-session");
		request.put(usageKey, usage);
		return request;
	}

	private static boolean send(IChargingSessionManager manager, String kind, IRequestParameters request) {
		try {
			IResponseObject response = "authorization".equals(kind)
					? manager.authorizationRequest(request) : manager.accountingRequest(request);
			StringBuilder line = new StringBuilder(kind + ": code " + response.getResponseCode());
			if (response.getResponseMessage() != null) {
				line.append(" (").append(response.getResponseMessage()).append(')');
			}
			for (Object key : response.keySet()) {
				line.append(' ').append(key).append('=').append(response.get((String) key));
			}
			System.out.println(line);
			return true;
		} catch (RatingBLException exp) {
			System.out.println(kind + " refused: " + exp.getMessage());
			return false;
		}
	}

	/** Runs a classpath SQL script statement by statement, its "--" comment lines left out. */
	private static void runScript(Connection connection, String resource) throws Exception {
		InputStream in = ChargingExample.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException(resource + " is not on the classpath");
		}
		String script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		Statement statement = connection.createStatement();
		for (String sql : script.replaceAll("(?m)^--.*$", "").split(";")) {
			if (sql.trim().length() > 0) {
				statement.execute(sql);
			}
		}
		statement.close();
	}
}
