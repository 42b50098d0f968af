/*
 * Hands out JDBC connections from a data source found through JNDI, and builds a log4j-backed
 * ILogger. Constructing a DataSourceProvider does the lookup and stores the result in the
 * enclosing instance's dataSource field. Every RatingDataSource of that instance then reads that
 * field on each getConnection call. A subclass can override getDataSourceName to redirect both the
 * lookup and the error text.
 */
package com.welnolio.ratingapi.db;

import com.welnolio.ratingapi.util.logger.ILogger;
import com.welnolio.ratingapi.util.logger.Logger;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Level;

/**
 * Base class providing a JNDI looked-up data source and a log4j backed logger.
 */
public class CrestelRatingBase {

	private static final String MODULE = "CRESTEL_RATING_BASE";
	
	/**
	 * Shared by all inner-class instances of one CrestelRatingBase. It stays null until a lookup
	 * succeeds, so a failed lookup is tried again by the next DataSourceProvider built.
	 */
	private DataSource dataSource = null;

    public class DataSourceProvider implements IDataSourceProvider {

        private String dataSourceName;
        private RatingDataSource ratingDataSource;

        public DataSourceProvider() {
            // Resolved through the enclosing instance, so a subclass override of getDataSourceName
            // applies here.
            this.dataSourceName = getDataSourceName();
            this.ratingDataSource = new RatingDataSource(this.dataSourceName );
            // The data source is looked up once and shared by the enclosing instance
            if(dataSource == null){
            	try{
            		InitialContext cntx = new InitialContext();
            		// On NamingException the field stays null and the error is only logged. The
            		// failure shows up later as the SQLException from getConnection.
            		dataSource = (DataSource) cntx.lookup(getDataSourceName());
            	} catch (NamingException e) {
            		Logger.logError(MODULE, "Exception while getting ds :" + e);
            		Logger.logTrace(MODULE, e);
            	}
            }
        }

        /**
         * Returns the instance built in the constructor and does not itself throw.
         */
        public IRatingDataSource getRatingDataSource() throws SQLException {
            return ratingDataSource;
        }
    }

    /**
     * Connections always come from the enclosing dataSource field, which only DataSourceProvider
     * sets; while its lookup has failed, getConnection throws an SQLException naming dataSourceName.
     */
    public class RatingDataSource implements IRatingDataSource {

        private String dataSourceName;

        public RatingDataSource(String dataSourceName) {
            this.dataSourceName = dataSourceName;
        }

        public void close(Connection connection) throws SQLException {
            connection.close();
        }

        public Connection getConnection() throws SQLException {
        	if (dataSource == null) throw new SQLException("No data source bound at " + dataSourceName);
        	return dataSource.getConnection();
        }
    }
    
    /**
     * Default JNDI name, used both for the lookup and in the getConnection error message.
     */
    protected String getDataSourceName(){
         return "java:comp/env/jdbc/Jisp4xDS";
    }

    
    protected ILogger getLogger(){
    	// Each call returns a new wrapper with its own cached logLevel.
    	return new ILogger(){

    		// Named after the Logger class, so log4j returns the same category to any caller that
    		// uses that name.
    		org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(Logger.class.getName());
    		// Starts at -1, below every log4j level, so each is*Enabled check returns true until
    		// getLogLevel refreshes it.
    		int logLevel = -1;
    		
    		/* (non-Javadoc)
    		 * @see com.welnolio.ratingapi.util.logger.ILogger#warn(java.lang.String)
    		 */
    		public void warn(String warn) {
    			logger.warn(warn);
    		}

    		/* (non-Javadoc)
    		 * @see com.welnolio.ratingapi.util.logger.ILogger#trace(java.lang.String)
    		 */
    		public void trace(String trace) {
    			// Both trace methods write at FATAL, which is why isTraceEnabled tests the FATAL
    			// threshold.
    			logger.fatal(trace);
    		}

    		/* (non-Javadoc)
    		 * @see com.welnolio.ratingapi.util.logger.ILogger#info(java.lang.String)
    		 */
    		public void info(String info) {
    			logger.info(info);
    		}

    		/* (non-Javadoc)
    		 * @see com.welnolio.ratingapi.util.logger.ILogger#fatal(java.lang.String)
    		 */
    		public void fatal(String fatal) {
    			logger.fatal(fatal);
    		}

    		/* (non-Javadoc)
    		 * @see com.welnolio.ratingapi.util.logger.ILogger#error(java.lang.String)
    		 */
    		public void error(String error) {
    			logger.error(error);
    		}

    		/* (non-Javadoc)
    		 * @see com.welnolio.ratingapi.util.logger.ILogger#debug(java.lang.String)
    		 */
    		public void debug(String debug) {
    			logger.debug(debug);
    		}

    		/* (non-Javadoc)
    		 * @see com.welnolio.ratingapi.util.logger.ILogger#trace(java.lang.Throwable)
    		 */
    		public void trace(Throwable exception) {
    			logger.fatal(exception);
    		}

			public int getLogLevel() {
				// The only place logLevel is updated. getEffectiveLevel takes the level from a
				// parent category when none is set on this one.
				logLevel = logger.getEffectiveLevel().toInt();
				return logLevel;
			}

			public boolean isInfoEnabled() { 
				// A level is enabled when the cached threshold is at or below it. For example,
				// with WARN (30000) cached, INFO (20000) is off while WARN, ERROR and FATAL stay
				// on.
				return logLevel <= Level.INFO_INT;
			}

			public boolean isDebugEnabled() {
				return logLevel <= Level.DEBUG_INT;
			}

			public boolean isWarnEnabled() {
				return logLevel <= Level.WARN_INT;
			}

			public boolean isTraceEnabled() {
				return logLevel <= Level.FATAL_INT;
			}

			public boolean isFatalEnabled() {
				return logLevel <= Level.FATAL_INT;
			}

			public boolean isErrorEnabled() {
				return logLevel <= Level.ERROR_INT;
			}

    	};
    }
    
}
