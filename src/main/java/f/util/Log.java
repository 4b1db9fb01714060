/*
 * Prints each log line to System.out as "[LEVEL ms] message", where ms counts from the last init
 * call or else from class load; error also prints the stack trace.
 */
package f.util;

import java.io.PrintStream;

/**
 * Writes the program's log lines to the console, each with its level and time since init.
 */
public final class Log {
	private static PrintStream out = System.out;
	private static long start = System.currentTimeMillis();

	public static void init() {
		start = System.currentTimeMillis();
	}

	private static void write(String level, String message) {
		// Example: a warn 250 ms after init prints "[WARN 250] message".
		out.println("[" + level + " " + (System.currentTimeMillis() - start) + "] " + message);
	}

	public static void debug(String message) {
		write("DEBUG", message);
	}

	public static void info(String message) {
		write("INFO", message);
	}

	public static void warn(String message) {
		write("WARN", message);
	}

	public static void error(String where, Throwable ex) {
		write("ERROR", where + ": " + ex);
		ex.printStackTrace();
	}

	public static void flush() {
		out.flush();
	}
}
