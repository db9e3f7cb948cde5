/*
 * Static gate over android.util.Log. A message is written only after enableLog(true), and only if
 * its priority is at least the level, which starts at VERBOSE.
 */
package com.elmefen;

import android.util.Log;

public class LogUtils {

	private static boolean enabled = false;
	private static int level = Log.VERBOSE;
	
	public static void debug(String tag, String msg) {
		if(enabled && Log.DEBUG >= level) {
			Log.d(tag, msg);
		}
	}
	
	public static void info(String tag, String msg) {
		if(enabled && Log.INFO >= level) {
			Log.i(tag, msg);
		}
	}
	
	public static void error(String tag, String msg) {
		if(enabled && Log.ERROR >= level) {
			Log.e(tag, msg);
		}
	}
	
	public static void enableLog(boolean isEnabled) {
		LogUtils.enabled = isEnabled;
	}
	
	public static boolean isEnabled() {
		return LogUtils.enabled;
	}
	
	/**
	 * Takes a Log priority constant; for example, setLevel(Log.INFO) drops debug messages but
	 * keeps info and error.
	 */
	public static void setLevel(int level) {
		LogUtils.level = level;
	}
	
	public static int getLevel() {
		return LogUtils.level;
	}
}
