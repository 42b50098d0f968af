package com.welnolio.ratingapi.util.logger;

/**
 * Static front over the process-wide ILogger. It writes to a DefaultLogger until setLogger hands
 * in another one, and prefixes every message with its module tag.
 */
public class Logger {

	private static ILogger logger = new DefaultLogger();

	private Logger() {
	}

	public static void setLogger(ILogger newLogger) {
		logger = newLogger;
	}

	public static int getLogLevel() {
		return logger.getLogLevel();
	}

	public static boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public static boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public static boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

	public static boolean isErrorEnabled() {
		return logger.isErrorEnabled();
	}

	public static void logInfo(String module, String message) {
		logger.info(format(module, message));
	}

	public static void logDebug(String module, String message) {
		logger.debug(format(module, message));
	}

	public static void logError(String module, String message) {
		logger.error(format(module, message));
	}

	public static void logTrace(String module, Throwable exception) {
		logger.trace(exception);
	}

	private static String format(String module, String message) {
		return "[ " + module + " ] " + message;
	}
}
