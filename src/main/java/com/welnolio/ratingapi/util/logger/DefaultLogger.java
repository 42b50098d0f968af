package com.welnolio.ratingapi.util.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger writing every message to standard output.
 */
public class DefaultLogger implements ILogger {


	/**
	 * One formatter is shared by all instances and supplies the timestamp prefix of every line;
	 * it is not thread-safe, so dateToString uses it under its lock.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
	
	/* (non-Javadoc)
	 * @see com.welnolio.ratingapi.util.logger.ILogger#error(java.lang.String)
	 */
	public void error(String strMessage) {
		// Every line has the form "[ timestamp ] [ LEVEL ] message", and all levels, errors
		// included, go to standard output.
		System.out.println("[ "+dateToString(new Date())+" ]"+" [ ERROR ] "+strMessage );
	}

	/* (non-Javadoc)
	 * @see com.welnolio.ratingapi.util.logger.ILogger#debug(java.lang.String)
	 */
	public void debug(String strMessage) {
		System.out.println("[ "+dateToString(new Date())+" ]"+" [ DEBUG ] "+strMessage );
	}

	/* (non-Javadoc)
	 * @see com.welnolio.ratingapi.util.logger.ILogger#info(java.lang.String)
	 */
	public void info(String strMessage) {
		System.out.println("[ "+dateToString(new Date())+" ]"+" [ INFO ] "+strMessage );
	}

	/* (non-Javadoc)
	 * @see com.welnolio.ratingapi.util.logger.ILogger#warn(java.lang.String)
	 */
	public void warn(String strMessage) {
		System.out.println("[ "+dateToString(new Date())+" ]"+" [ WARN ] "+strMessage );
	}

	/* (non-Javadoc)
	 * @see com.welnolio.ratingapi.util.logger.ILogger#fatal(java.lang.String)
	 */
	public void fatal(String strMessage) {
		System.out.println("[ "+dateToString(new Date())+" ]"+" [ FATAL ] "+strMessage );
	}

	/* (non-Javadoc)
	 * @see com.welnolio.ratingapi.util.logger.ILogger#trace(java.lang.String)
	 */
	public void trace(String strMessage) {
		System.out.println("[ "+dateToString(new Date())+" ]"+" [ TRAC ] "+strMessage );
	}

	/* (non-Javadoc)
	 * @see com.welnolio.ratingapi.util.logger.ILogger#trace(java.lang.Throwable)
	 */
	public void trace(Throwable exception) {
		// The stack trace is rendered into a string so it prints in one call after the timestamp
		// prefix.
		StringWriter stringWriter = new StringWriter();
		
		exception.printStackTrace(new PrintWriter(stringWriter));
		System.out.println("[ "+dateToString(new Date())+" ]"+" [ TRAC ] "+stringWriter.toString() );
	}
	
	/**
	 * Protected so subclasses can change the timestamp format of every message.
	 */
	protected String dateToString(Date date) {
		synchronized (sdf) {
			return sdf.format(date);
		}
	}

	/**
	 * Extra overload outside ILogger that tags the message GUI. The boolean is ignored.
	 */
	public void info(boolean gui, String strMessage) {
		System.out.println("[ "+dateToString(new Date())+" ]"+" [ GUI ] "+strMessage );
	}
	
	public int getLogLevel(){
		// No log level; every level is enabled
		return -1;
	}

	/**
	 * These checks ignore getLogLevel, so guarded messages are always built and printed.
	 */
	public boolean isInfoEnabled() {
  		return true;
	}

	public boolean isDebugEnabled() { 
		return true;
	}

	public boolean isWarnEnabled() {
		return true;
	}

	public boolean isTraceEnabled() {
		return true;
	}

	public boolean isFatalEnabled() {
		return true;
	}

	public boolean isErrorEnabled() {
		return true;
	}
	
}
