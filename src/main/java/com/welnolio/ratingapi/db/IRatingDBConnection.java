package com.welnolio.ratingapi.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *  <p>
 *  The IRatingDBConnection is interface which responsible to provide Prepare statement and 
 *  statement object , close prepare statement and statement object, commit and rollback query 
 *  and close provided data source connection. 
 *  <p>	
 */

public interface IRatingDBConnection {

	/**
	 *  To provide Prepare statement.
	 *  
	 *  @param sql  Sql String.
	 */ 
	PreparedStatement prepareStatement(String sql) throws SQLException;
	
	/**
	 *  To provide Prepare statement.
	 *  
	 *  @param sql  Sql String.
	 *  @param columnName The column name to get auto generated key
	 */ 
	PreparedStatement prepareStatement(String sql, String columnName) throws SQLException;

	/**
	 *  To provide  Statement object.
	 */
	Statement createStatement() throws SQLException;

	/**
	 * Method to close prepare statement
	 * @param preparedStatement 
	 * @throws SQLException
	 */
	void closePreparedStatement(PreparedStatement preparedStatement)
			throws SQLException;
	
	/**
	 * Method to close prepare statement
	 * @param preparedStatement 
	 * @param tableName 
	 * @throws SQLException
	 */
	void closePreparedStatement(PreparedStatement preparedStatement, String tableName) 
	throws SQLException;

	/**
	 * Method to close statement
	 * @param statement 
	 * @throws SQLException
	 */
	void closeStatement(Statement statement) throws SQLException;
	
	
	/**
	 * Method to close provided data source connection.
	 * @throws SQLException
	 */ 
	void close() throws SQLException;

	/**
	 * This method sets this connection's auto-commit mode to the
	 * given state. If a connection is in auto-commit mode, then all its
	 * Executing statements are executed and committed as individual
	 * transactions. Otherwise, its Executing statements aggregate into a 	 * transaction that must be completed by invoking the commit method .  
	 * By default, new connections are in auto-commit mode.
	 * 
	 * @param mode This State to be set for Auto commit mode on or off
	 * 
	 * @throws SQLException
	 */
	void setAutoCommit(boolean mode) throws SQLException;
 

	/**
	 * This Method commits transaction.
     * Note: This method should called only when auto-commit mode is disabled.
	 */
	void commit() throws SQLException;

	
	/**
	 * This method rolls back the transaction.
	 * 
	 * Rolling back a transaction causes all updates by this connection made during 
	 * a transaction to return to its previous values.
	 * 
	 * Note: This method should called only when auto-commit mode is disabled.	 
	 */
	void rollback() throws SQLException;
	
	/**
	 * Method attempts to change the transaction isolation level to the one given. 
	 * The constants defined in the interface <code>Connection</code> are the possible transaction 
	 * isolation levels.
	 * <P>
	 * <B>Note:</B> If this method is called during a transaction, the result is 
	 * implementation-defined.
	 *
	 * @param level one of the TRANSACTION_* isolation values with the
	 * exception of TRANSACTION_NONE; some databases may not support 
	 * other values 
	 */	
	void setTransactionIsolation(int level) throws SQLException;

}
