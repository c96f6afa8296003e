/*
 * Static logging helpers that print only while isLogEnable is true, plus a reader that collects an
 * input stream into a StringBuffer.
 */
package com.gardania.employeetransport.utilities;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * All custom Logging level
 */
public class LogUtils {
	public static boolean isLogEnable = false;

	public static void errorLog(String TAG, String errorMessage) {
		// A null message is dropped rather than logged.
		if (isLogEnable && errorMessage != null) {

			Log.e(TAG, errorMessage + "");
		}
	}

	public static void infoLog(String TAG, String errorMessage) {
		if (isLogEnable) {
			Log.i(TAG, errorMessage);
		}
	}

	public static void printMessage(String stringMessage) {
		if (isLogEnable) {
			System.out.println(stringMessage);
		}
	}

	public static void setLogEnable(boolean isLogEnable) {
		LogUtils.isLogEnable = isLogEnable;
	}

	public static StringBuffer getDataFromInputStream(InputStream inpStrData) {
		StringBuffer data = null;
		// Try-with-resources closes the stream on every path and skips closing when it is null.
		try (inpStrData) {
			if (inpStrData != null) {
				BufferedReader brResp = new BufferedReader(new InputStreamReader(inpStrData));
				data = new StringBuffer();
				String line = "";
				// readLine strips line endings, so the lines "a" and "b" become "ab".
				while ((line = brResp.readLine()) != null) {
					data.append(line);
				}
				brResp.close();
			}
		} catch (Exception e) {
			errorLog("LogUtils", "Exception occured in getDataFromInputStream(): " + e.toString());
			// Any read failure yields null, the same result as a null stream.
			data = null;
		}
		return data;
	}
}
