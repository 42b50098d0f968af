/*
 * Supplies the IRatingDataSource from which callers obtain connections.
 */
package com.welnolio.ratingapi.db;

import java.sql.SQLException;

public interface IDataSourceProvider {

	IRatingDataSource getRatingDataSource() throws SQLException ;

}
