/*
 * Logger with report, which logs an exception and its stack trace at error level.
 */
package cn.domob.data;

public class LogUtil extends Logger {

	public LogUtil(String tag) {
		super(tag);
	}

	public void report(Exception e) {
		logException(e);
	}
}
