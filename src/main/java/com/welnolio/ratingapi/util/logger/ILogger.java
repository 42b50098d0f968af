/*
 * Logging contract with one write method per severity, a trace overload for exceptions, the
 * current level as an int, and a check for each severity on whether it is enabled.
 */
package com.welnolio.ratingapi.util.logger;

public interface ILogger {

	public void error(String strMessage);
	
	public void debug(String strMessage);
	
	public void info(String strMessage);
	
	public void warn(String strMessage);
	
	public void fatal(String strMessage);
	
	public void trace(String strMessage);
	
	public void trace(Throwable exception);
	
	public int getLogLevel();
	
	public boolean isInfoEnabled(); 
	
	public boolean isDebugEnabled(); 
	
	public boolean isWarnEnabled(); 
	
	public boolean isTraceEnabled(); 
	
	public boolean isFatalEnabled(); 
	
	public boolean isErrorEnabled(); 

}
