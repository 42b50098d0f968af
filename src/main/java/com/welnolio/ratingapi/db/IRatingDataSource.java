/*
 * Hands out JDBC connections and closes them when the caller is done.
 */
package com.welnolio.ratingapi.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface IRatingDataSource {
	
	Connection getConnection() throws SQLException ;
	
	void close(java.sql.Connection connection) throws SQLException ;
	
}
