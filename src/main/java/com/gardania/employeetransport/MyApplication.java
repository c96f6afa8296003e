/*
 * Application subclass whose only member is the shared static string MyLock.
 */
package com.gardania.employeetransport;

import android.app.Application;

public class MyApplication extends Application {
	public static String MyLock = "Lock";

}
