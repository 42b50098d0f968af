/*
 * Wraps one JDBC connection, taken from an IRatingDataSource when the object is built, and
 * forwards statement creation and transaction control to it. close() hands the connection to the
 * data source's close method and does not call Connection.close itself.
 */
package com.welnolio.ratingapi.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * IRatingDBConnection over one connection taken from an IRatingDataSource; close() hands the
 * connection back to that data source.
 */
public class RatingDBConnection implements IRatingDBConnection {

	private final IRatingDataSource ratingDataSource;
	private final Connection connection;

	public RatingDBConnection(IRatingDataSource ratingDataSource) throws SQLException {
		this.ratingDataSource = ratingDataSource;
		// The connection is taken once, here; a SQLException from the data source makes
		// construction fail.
		this.connection = ratingDataSource.getConnection();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, String columnName) throws SQLException {
		// Naming the column asks the JDBC driver to expose that column's generated value through
		// getGeneratedKeys.
		return connection.prepareStatement(sql, new String[] {columnName});
	}

	public Statement createStatement() throws SQLException {
		return connection.createStatement();
	}

	public void closePreparedStatement(PreparedStatement preparedStatement) throws SQLException {
		closeStatement(preparedStatement);
	}

	public void closePreparedStatement(PreparedStatement preparedStatement, String tableName) throws SQLException {
		// The table name is ignored, so this closes exactly like the one-argument form.
		closeStatement(preparedStatement);
	}

	public void closeStatement(Statement statement) throws SQLException {
		// A null statement is accepted and nothing happens.
		if (statement != null) {
			statement.close();
		}
	}

	public void close() throws SQLException {
		// The data source receives the connection and decides what closing means for it.
		ratingDataSource.close(connection);
	}

	public void setAutoCommit(boolean mode) throws SQLException {
		connection.setAutoCommit(mode);
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	public void rollback() throws SQLException {
		connection.rollback();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		connection.setTransactionIsolation(level);
	}
}
