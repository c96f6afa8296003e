/*
 * Passes the network check through to Utils.IsNetworkConnected, adding no logic of its own.
 */
package com.gardania.employeetransport.utilities;

import android.content.Context;

import com.gardania.employeetransport.common.Utils;

public class NetworkUtility {

	public static boolean isNetworkConnectionAvailable(Context context) {
		return Utils.IsNetworkConnected(context);
	}
}
