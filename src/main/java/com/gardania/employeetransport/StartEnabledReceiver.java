/*
 * Reacts to any broadcast it receives by turning the shared Appconstants.btnPopUpStart green,
 * clickable and enabled. That static button is dereferenced unconditionally, so it must already be
 * assigned.
 */
package com.gardania.employeetransport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.utilities.LogUtils;

public class StartEnabledReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.errorLog("Working ", "Working ");
		Appconstants.btnPopUpStart
				.setBackgroundResource(R.drawable.popup_green_btn);
		Appconstants.btnPopUpStart.setClickable(true);
		Appconstants.btnPopUpStart.setEnabled(true);
	}

}
