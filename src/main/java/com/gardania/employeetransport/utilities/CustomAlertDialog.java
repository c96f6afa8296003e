package com.gardania.employeetransport.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.gardania.employeetransport.R;

/**
 * <h1>CustomAlertDialog</h1>
 *
 * This class is used to override setting for dialog
 * 
 */
public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context) {
		super(context, R.style.Dialog);
		// This must come before setContentView, because Android throws if a window feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customdialog);
	}
}
