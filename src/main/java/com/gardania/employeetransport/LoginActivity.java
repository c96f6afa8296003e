/*
 * Collects a name and mobile number for registration. On start it requests a location, adds input
 * filters to the name field and sets up the database on a background thread. If a name or number
 * is already saved, it moves straight to Registration_Pending; otherwise it opens the server
 * socket on a worker thread and sends "SO". The register button validates the fields, saves them
 * to shared preferences, sends "REG" with the locality of the last known position and then moves
 * to Registration_Pending.
 */
package com.gardania.employeetransport;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.handler.JSONParser;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.services.SocketServices;
import com.gardania.employeetransport.utilities.LocationUtility;
import com.gardania.employeetransport.utilities.LogUtils;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends BaseActivity implements LocationUtility.LocationResult {

	private ScrollView llLogin;
	private TextView tvlogin;
	private EditText etfullname, etmobilenum;
	private Button btregister;
	private ImageView ivhelp;

	public static LocationUtility locationUtility;

	private JSONParser parser_Json;
	private String result;
	/**
	 * Last fix from gotLocation, read by checkValidation; both values stay 0 until a fix arrives,
	 * so an early registration geocodes position 0, 0.
	 */
	public static double latitude = 0;
	public static double longitude = 0;
	private InputFilter[] FilterArray;

	private Socket socket;

	private SocketServices socketServices;

	@Override
	public void initialize() {

		socketServices = new SocketServices(LoginActivity.this);

		locationUtility = new LocationUtility(this);
		locationUtility.getLocation(LoginActivity.this);

		// The name field accepts at most 19 characters, and the second filter rejects any inserted
		// text that is not made only of letters and spaces: typing "Ann" passes, while pasting
		// "Ann2" is dropped whole.
		FilterArray = new InputFilter[2];
		FilterArray[0] = new InputFilter.LengthFilter(19);
		FilterArray[1] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
				// Empty input, such as a deletion, passes through.
				if (!(src.equals("")) && !(src.toString().matches("[a-zA-Z ]+"))) {
					return "";
				}
				return src;
			}
		};

		// finish() does not end initialize, so the controls, listeners and database thread below
		// are still set up before the screen closes.
		if (checkForLoginDetails()) {
			Intent loginIntent = new Intent(LoginActivity.this, Registration_Pending.class);
			startActivity(loginIntent);
			finish();
		} else {
			// for client thread create for first time
			new Thread(new ClientThread()).start();

		}

		intializeControlles();

		btregister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkValidation();
			}
		});

		// DATABASE_PATH is assigned before createDataBase runs on this worker thread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Appconstants.DATABASE_PATH = getApplication().getFilesDir().toString() + "/";
				createDataBase();

			}
		});

		thread.start();

		ivhelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

	}

	public void intializeControlles() {
		llBaseMiddle.setBackgroundColor(getResources().getColor(R.color.white));
		llLogin = (ScrollView) inflater.inflate(R.layout.login, null);
		ivhelp = (ImageView) llLogin.findViewById(R.id.ivhelp);
		etfullname = (EditText) llLogin.findViewById(R.id.etfullname);
		etmobilenum = (EditText) llLogin.findViewById(R.id.etmobilenum);
		btregister = (Button) llLogin.findViewById(R.id.btregister);
		tvlogin = (TextView) llLogin.findViewById(R.id.tvlogin);
		tvlogin.setTypeface(GetFontBold(LoginActivity.this));
		etmobilenum.setTypeface(GetFontNormal(LoginActivity.this));
		etfullname.setTypeface(GetFontNormal(LoginActivity.this));
		etfullname.setFilters(FilterArray);
		llBaseHeader.setVisibility(View.GONE);
		llBaseBottom.setVisibility(View.GONE);
		llBaseMiddle.addView(llLogin, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

	}

	/**
	 * Checks run in order: empty fields first, with the mobile message winning when both are
	 * empty, then fewer than 10 characters, so "98765" is rejected; longer numbers pass.
	 */
	private void checkValidation() {
		if (etfullname.getText().toString().equalsIgnoreCase("")
				|| etmobilenum.getText().toString().equalsIgnoreCase("")) {
			if (etmobilenum.getText().toString().equalsIgnoreCase(""))
				showMessageDialog("Please enter mobile number.");
			else
				showMessageDialog("Please enter full name.");
		} else {
			if (etmobilenum.getText().length() < 10) {
				showMessageDialog("Please enter 10 digit mobile number.");
			} else {
				KeyValue username = new KeyValue(Appconstants.User_Name, etfullname.getText().toString());
				SharedPrefUtils.setValue(LoginActivity.this, Appconstants.myPrefName, username);

				KeyValue mobilenum = new KeyValue(Appconstants.Mobile_Number, etmobilenum.getText().toString());
				SharedPrefUtils.setValue(LoginActivity.this, Appconstants.myPrefName, mobilenum);

				// The locality is looked up again for the request; when geocoding yields nothing,
				// a fixed city name is sent instead. Registration_Pending opens without waiting
				// for a reply.
				if (!getAddress(latitude, longitude).equalsIgnoreCase("")) {
					socketServices.registerMobile(Appconstants.socket, "REG", Appconstants.IMEI, etmobilenum
							.getText().toString(), etfullname.getText().toString(), getAddress(latitude, longitude));
				} else{
					socketServices.registerMobile(Appconstants.socket, "REG", Appconstants.IMEI, etmobilenum
							.getText().toString(), etfullname.getText().toString(), "Hyderabad");
				}

				Intent intent = new Intent(LoginActivity.this, Registration_Pending.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * The user counts as registered when either the saved name or the saved number is non-empty;
	 * only both empty returns false.
	 */
	private boolean checkForLoginDetails() {
		String username = SharedPrefUtils.getKeyValue(LoginActivity.this, Appconstants.myPrefName, Appconstants.User_Name);
		String mobilenum = SharedPrefUtils.getKeyValue(LoginActivity.this, Appconstants.myPrefName, Appconstants.Mobile_Number);

		if (username.equalsIgnoreCase("") && mobilenum.equalsIgnoreCase("")) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Location.distanceBetween puts meters in results[0], so results needs at least one entry.
	 * Multiplying by the 0.001 factor gives kilometers, so 1500 m gives 1.5. The rounded text is
	 * only logged, and the unrounded value is returned.
	 */
	private static double computeDistanceAndBearing(double lat1, double lon1, double lat2, double lon2, float[] results) {

		double[] distConvFactors = new double[] { 1.0, 1.0936133, 0.001, 0.000621371192 };
		double dist = 0;

		Location.distanceBetween(lat1, lon1, lat2, lon2, results);

		// kilometer
		dist = results[0] * distConvFactors[2];
		String dist1 = RoundDecimal(dist, 2) + " km";

		LogUtils.errorLog("distance distance", dist + "----" + dist1);
		return dist;
	}

	/**
	 * Rounds half to even on the exact binary value of the double: 0.125 gives 0.12 and 0.375
	 * gives 0.38, while 2.675, stored slightly below, gives 2.67.
	 */
	public static double RoundDecimal(double amount, int decimalPlaces) {
		BigDecimal bd = new BigDecimal(amount);
		bd = bd.setScale(decimalPlaces, BigDecimal.ROUND_HALF_EVEN);
		return bd.doubleValue();
	}

	// Opens the server socket and sends the socket-open command
	class ClientThread implements Runnable {

		@Override
		public void run() {
			try {
				// The socket is opened here, off the main thread where Android disallows network
				// calls, and stored in Appconstants.socket for other screens. On any exception the
				// error is only printed, and the socket field keeps its previous value.
				Appconstants.socket = new Socket(Appconstants.IPaddress, Appconstants.Port);
				socketServices.socketOpenCommand(Appconstants.socket, "SO", Appconstants.DEVICE_ID,
						Appconstants.IMEI, Appconstants.version, 0);

			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs the Geocoder lookup on the calling thread, here the main thread, for at most one
	 * address.
	 */
	private String getAddress(double lat, double lng) {
		StringBuilder sb = new StringBuilder();
		try {
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
			// Returns an empty string when there is no result, no locality or on IOException.
			if (addresses.size() > 0 && addresses.get(0).getLocality() != null) {
				Address address = addresses.get(0);
				sb.append(address.getLocality());
			}
		} catch (IOException e) {
			LogUtils.errorLog("tag", e.getMessage());
		}
		return sb.toString();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void createDataBase() {
		DatabaseHelper myDbHelper = new DatabaseHelper(LoginActivity.this);
		try {
			myDbHelper.createDataBase();
			DatabaseHelper.openDataBase();
		} catch (Exception ioe) {
			ioe.printStackTrace();
			LogUtils.errorLog("Database Error MSG", "" + ioe);

		}
	}

	/**
	 * Stores each non-null fix into the static latitude and longitude used at registration.
	 */
	@Override
	public void gotLocation(Location loc) {
		if (loc == null)
			return;
		latitude = loc.getLatitude();
		longitude = loc.getLongitude();
		LogUtils.errorLog("latitude", latitude + "lat");
	}
}
