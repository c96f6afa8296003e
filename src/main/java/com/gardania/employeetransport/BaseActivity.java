/*
 * Frame shared by the app's screens, and helpers they call. onCreate inflates the base layout,
 * binds every header, middle and bottom-bar view to a public field, wires the bottom-bar taps to
 * the trips list and the summary, and only then calls initialize(), so a subclass can use all
 * those fields there. The helpers show dialogs and a reusable loader, switch the stored language
 * through a popup, reopen the shared socket in Appconstants on a background thread, total today's
 * distance from SummaryDA, and check whether PollingData is running.
 */
package com.gardania.employeetransport;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.dataaccesslayer.SummaryDA;
import com.gardania.employeetransport.listners.ListenerForLanguage;
import com.gardania.employeetransport.object.TodayObject;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.utilities.CalenderUtils;
import com.gardania.employeetransport.utilities.CustomAlertDialog;
import com.gardania.employeetransport.utilities.NetworkUtility;
import com.gardania.employeetransport.utilities.SharedPrefUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.net.Socket;

/**
 * The frame of the screens: header, a middle part each screen fills in initialize(), and the
 * bottom bar (trips count, today's distance, shift button).
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Set in onCreate and used by showLanguageDialog, so it is null until onCreate has run.
	 */
	public LayoutInflater inflater;
	public LinearLayout llBaseHeader, llBaseMiddle, llBaseBottom, llRemainingTrips, llSummary, llshiftcomplete;
	public TextView tvtitle, tvcurrentdate, tvtrips, tvsummary, tvTripStartEnd, tvnooftrips, tvdistance, tvcabno,
			tvDriverName, tvDriverId;
	public ImageView ivlanguage, ivTripStartEnd;
	public int seqNo;
	/**
	 * Created on the first showLoader call and reused after that, so repeated calls change the
	 * message of one dialog instead of stacking new ones.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Runs as the last step of onCreate, after the layout is set and every view field is bound.
	 */
	public abstract void initialize();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise the
		// call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base);
		inflater = getLayoutInflater();

		llBaseHeader = (LinearLayout) findViewById(R.id.llBaseHeader);
		llBaseMiddle = (LinearLayout) findViewById(R.id.llBaseMiddle);
		llBaseBottom = (LinearLayout) findViewById(R.id.llBaseBottom);
		llRemainingTrips = (LinearLayout) findViewById(R.id.llRemainingTrips);
		llSummary = (LinearLayout) findViewById(R.id.llSummary);
		llshiftcomplete = (LinearLayout) findViewById(R.id.llshiftcomplete);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvcurrentdate = (TextView) findViewById(R.id.tvcurrentdate);
		tvtrips = (TextView) findViewById(R.id.tvtrips);
		tvsummary = (TextView) findViewById(R.id.tvsummary);
		tvTripStartEnd = (TextView) findViewById(R.id.tvTripStartEnd);
		tvnooftrips = (TextView) findViewById(R.id.tvnooftrips);
		tvdistance = (TextView) findViewById(R.id.tvdistance);
		tvcabno = (TextView) findViewById(R.id.tvcabno);
		tvDriverName = (TextView) findViewById(R.id.tvDriverName);
		// The driver number view (tvDrivernumber) is bound to the field named tvDriverId.
		tvDriverId = (TextView) findViewById(R.id.tvDrivernumber);
		ivlanguage = (ImageView) findViewById(R.id.ivlanguage);
		ivTripStartEnd = (ImageView) findViewById(R.id.ivTripStartEnd);

		llRemainingTrips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseActivity.this, JobslistActivity.class);
				// The "from" extra tells the started screen who opened it. Here it is "Base";
				// AvailabilityTest expects AvailableActivity to pass "Available".
				intent.putExtra("from", "Base");
				startActivity(intent);
			}
		});
		llSummary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BaseActivity.this, SummaryActivity.class));
			}
		});

		// Called last so the subclass sees a fully built frame.
		initialize();
	}

	/**
	 * The screens that keep a database override this.
	 */
	public void createDataBase() {
	}

	/**
	 * The context argument is not used; both font getters return typefaces held in Appconstants.
	 */
	public Typeface GetFontNormal(Context context) {
		return Appconstants.typefaceHelvetica_LT_57_Condensed;
	}

	public Typeface GetFontBold(Context context) {
		return Appconstants.typefaceHelvetica_LT_Condensed_Bold;
	}

	/**
	 * Uses the tvMessage and btnOk views of the CustomAlertDialog layout; OK only dismisses the
	 * dialog.
	 */
	public void showMessageDialog(String message) {
		final CustomAlertDialog dialog = new CustomAlertDialog(this);
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(message);
		dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showAlert(Context context, String message) {
		// A null listener on the positive button still closes the dialog when it is tapped, by
		// AlertDialog's standard behaviour.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("Ok", null).show();
	}

	public void showLoader(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			// The back key cannot close the loader, so only hideLoader removes it.
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void hideLoader() {
		// Safe to call when showLoader never ran or when the loader is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * A popup beside the anchor offering the other language; choosing it stores the language and
	 * tells the screen.
	 */
	public void showLanguageDialog(View anchor, final ListenerForLanguage listener) {
		View view = inflater.inflate(R.layout.language_popup, null);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// getKeyValue returns "" when no language is stored, so isEnglish is false. The popup then
		// offers "English", and tapping it stores "English" and calls listener.English().
		final boolean isEnglish = SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName, Appconstants.Type_Language)
				.equalsIgnoreCase("English");
		TextView tvLanguage = (TextView) view.findViewById(R.id.languagetype);
		// Offers the language that is not current: the Hindi string resource when the stored value
		// is English, otherwise "English".
		tvLanguage.setText(isEnglish ? getString(R.string.hindi) : "English");
		tvLanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the new value is stored and the listener runs, so the screen
				// redraws without the popup on top.
				popupWindow.dismiss();
				SharedPrefUtils.setValue(BaseActivity.this, Appconstants.myPrefName,
						new KeyValue(Appconstants.Type_Language, isEnglish ? "Hindi" : "English"));
				if (isEnglish) {
					listener.Hindi();
				} else {
					listener.English();
				}
			}
		});
		// Opens just below the anchor view.
		popupWindow.showAsDropDown(anchor);
	}

	public boolean checkPlayStoreAvailability() {
		// Any result other than SUCCESS counts as unavailable, including services that only need
		// an update.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
	}

	public void enableNetworkProvider(final Context context) {
		new AlertDialog.Builder(context).setMessage("Your network seems to be disabled, do you want to enable it?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the wireless settings screen; the app does not learn whether the
						// user enabled anything.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("No", null).show();
	}

	/**
	 * m/s to km/h.
	 */
	public double convertSpeed(double speed) {
		// Example: 10 m/s × 3.6 = 36 km/h.
		return speed * 3.6;
	}

	/**
	 * Opens Appconstants.socket on a new thread, as the screens' ClientThreads do.
	 */
	public void connectionReEstablish(final Context context) {
		// Runs off the main thread because Android throws when a socket connects on the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Without a network nothing is tried and Appconstants.socket keeps its old
					// value.
					if (NetworkUtility.isNetworkConnectionAvailable(context)) {
						// The Socket constructor blocks until connected. If it throws, the trace
						// is printed and the previous socket value stays in place.
						Appconstants.socket = new Socket(Appconstants.IPaddress, Appconstants.Port);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Shows today's kilometres from the saved trips.
	 */
	public void summarydistance() {
		// Sums TodayKms over today's rows; with no trips the sum stays 0. Example: trips of 1.5
		// and 2.25 km give 3.75, shown with two fraction digits and " kms" appended.
		double kms = 0;
		for (TodayObject todayObject : new SummaryDA(this).getCurrentJobs(CalenderUtils.getTodayDate())) {
			kms += todayObject.TodayKms;
		}
		tvdistance.setText(CalenderUtils.float2strSpecificFraction(kms, 2) + " kms");
	}

	public boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE lets the list include every running service, which is then searched
		// for PollingData by class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (PollingData.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
