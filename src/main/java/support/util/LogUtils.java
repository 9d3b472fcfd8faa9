/*
 * Writes a warning and its throwable to the Android log under one fixed tag.
 */
package support.util;

import android.util.Log;

/**
 * Logging helper.
 */
public class LogUtils {
	public static void log(String message, Throwable throwable) {
		Log.w("Notal", message, throwable);
	}
}
