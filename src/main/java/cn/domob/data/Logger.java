/*
 * Wraps android.util.Log with one fixed tag per instance.
 */
package cn.domob.data;

import android.util.Log;

public class Logger {

	private final String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}

	/**
	 * No separator is added: ("n=", "5") logs "n=5".
	 */
	public void debugValue(String name, String value) {
		Log.d(tag, name + value);
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}

	public void logException(Exception e) {
		Log.e(tag, e.toString(), e);
	}
}
