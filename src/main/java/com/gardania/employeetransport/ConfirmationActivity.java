/*
 * Shows the confirmation screen with an exit button and, while it is open, turns location fixes
 * and compass readings into shared values in Appconstants. When launched with the "from" extra
 * "splash", it first builds the location and database helpers that the later callbacks use; other
 * launches rely on them already existing. Fixes arrive through onsuccess from the Play services
 * client or through gotLocation from the LocationUtility fallback, and they record coordinates,
 * time, speed and path distance. onsuccess may also send an "UR" request and set METER_STATUS to
 * "1" when the shift conditions are met. Accelerometer and magnetic readings are combined in
 * onSensorChanged into the direction string, and PollingData is started a second after setup.
 */
package com.gardania.employeetransport;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.dataaccesslayer.LocationDA;
import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.listners.ListenerForLanguage;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.services.SocketServices;
import com.gardania.employeetransport.utilities.CalenderUtils;
import com.gardania.employeetransport.utilities.LatlangUtility;
import com.gardania.employeetransport.utilities.LocationUtility;
import com.gardania.employeetransport.utilities.LogUtils;
import com.gardania.employeetransport.utilities.SharedPrefUtils;
import com.gardania.employeetransport.utilities.onConnectionSuccessful;

import java.util.Timer;

public class ConfirmationActivity extends BaseActivity implements LocationUtility.LocationResult, onConnectionSuccessful,
		ListenerForLanguage, SensorEventListener {
	private LinearLayout llConfirmation;
	private TextView tvconfirmation;
	private Button btnAvailableSave;
	public static Timer t;
	private SocketServices socketServices;

	/**
	 * Launch source read from the intent extra "from"; the value "splash" turns on helper setup in
	 * initialize and the work done in onStart and gotLocation.
	 */
	private String from = "";

	// For sensors

	private Sensor sensorAccelerometer;

	private Sensor sensorMagneticField;
	// For values from sensors
	private float[] valuesAccelerometer;
	private float[] valuesMagneticField;

	/**
	 * Rotation and inclination matrices held as nine-entry 3x3 arrays; matrixValues receives
	 * azimuth, pitch and roll in radians.
	 */
	private float[] matrixR;
	private float[] matrixI;
	private float[] matrixValues;

	SensorManager sensorManager;

	@Override
	public void initialize() {
		// The launching intent must carry extras with a "from" string, which is read before
		// anything else.
		from = getIntent().getExtras().getString("from");

		if (from.equalsIgnoreCase("splash")) {

			// Runs before intializeControls so that Appconstants.locationUtility, locationDA and
			// latlangUtility exist before the location callbacks need them.
			fromSplashScreenActivate();
		}

		intializeControls();
		Handler socketHandler = new Handler();

		// After one second PollingData is started in both branches; when the shared socket is
		// missing or disconnected, connectionReEstablish is called first.
		socketHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Appconstants.socket != null && Appconstants.socket.isConnected()) {

					Intent intent = new Intent(ConfirmationActivity.this, PollingData.class);
					startService(intent);

				} else {

					connectionReEstablish(ConfirmationActivity.this);
					startService(new Intent(ConfirmationActivity.this, PollingData.class));
				}
			}

		}, 1000);

		ivlanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showLanguageDialog(ivlanguage, ConfirmationActivity.this);
			}
		});

		// Picks label text from the saved language; any value other than "English", ignoring case,
		// gives the Hindi strings, which match what the English and Hindi callbacks set later.
		if (SharedPrefUtils.getKeyValue(ConfirmationActivity.this, Appconstants.myPrefName, Appconstants.Type_Language)
				.equalsIgnoreCase("English")) {
			tvconfirmation.setText(getString(R.string.thanksforconforamtion));
			btnAvailableSave.setText(getString(R.string.exit_app));
			tvtrips.setText(getString(R.string.trips));
			tvsummary.setText(getString(R.string.summary));
			tvTripStartEnd.setText(getString(R.string.end_shift));
		} else {
			tvconfirmation.setText(getString(R.string.thanksforconforamtion_hindi));
			btnAvailableSave.setText(getString(R.string.exit_app_hindi));
			tvtrips.setText(getString(R.string.trips_hindi));
			tvsummary.setText(getString(R.string.summary_hindi));
			tvTripStartEnd.setText(getString(R.string.endshift_hindi));
		}

		// Exit finishes this screen and brings up the home screen; the process and the started
		// services are not stopped here.
		btnAvailableSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
			}
		});

	}

	public void intializeControls() {
		// Must run before the label texts are set in initialize, since it assigns tvconfirmation
		// and btnAvailableSave.
		llConfirmation = (LinearLayout) inflater.inflate(R.layout.conforamtion_screen, null);
		btnAvailableSave = (Button) llConfirmation.findViewById(R.id.btnAvailableSave);

		tvtitle.setText(getString(R.string.available));
		tvconfirmation = (TextView) llConfirmation.findViewById(R.id.tvconfirmation);
		tvconfirmation.setTypeface(GetFontBold(ConfirmationActivity.this));
		btnAvailableSave.setTypeface(GetFontNormal(ConfirmationActivity.this));

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		socketServices = new SocketServices(ConfirmationActivity.this);

		valuesAccelerometer = new float[3];
		valuesMagneticField = new float[3];

		matrixR = new float[9];
		matrixI = new float[9];
		matrixValues = new float[3];
		llBaseMiddle.addView(llConfirmation, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Called through ListenerForLanguage when English is chosen; sets the same strings as the
	 * English branch of initialize.
	 */
	@Override
	public void English() {
		tvconfirmation.setText(getString(R.string.thanksforconforamtion));
		btnAvailableSave.setText(getString(R.string.exit_app));
		tvtrips.setText(getString(R.string.trips));
		tvsummary.setText(getString(R.string.summary));
		tvTripStartEnd.setText(getString(R.string.end_shift));
	}

	/**
	 * Hindi counterpart of English, using the _hindi string resources.
	 */
	@Override
	public void Hindi() {
		tvconfirmation.setText(getString(R.string.thanksforconforamtion_hindi));
		btnAvailableSave.setText(getString(R.string.exit_app_hindi));
		tvtrips.setText(getString(R.string.trips_hindi));
		tvsummary.setText(getString(R.string.summary_hindi));
		tvTripStartEnd.setText(getString(R.string.endshift_hindi));
	}

	@Override
	protected void onResume() {
		// Listeners are registered before super.onResume. onsuccess registers them again on every
		// fix until the screen finishes.
		sensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

		sensorManager.registerListener(this, sensorMagneticField, SensorManager.SENSOR_DELAY_NORMAL);
		summarydistance();
		super.onResume();
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Each event holds one sensor's values, so only the matching buffer is overwritten and the
		// other keeps its last reading for the combined calculation below.
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			for (int i = 0; i < 3; i++) {
				valuesAccelerometer[i] = event.values[i];
			}
			break;

		case Sensor.TYPE_MAGNETIC_FIELD:
			for (int i = 0; i < 3; i++) {
				valuesMagneticField[i] = event.values[i];
			}
			break;
		}

		// Until both sensors have reported, one buffer still holds its initial zeros; the
		// orientation is only read when getRotationMatrix reports success, and otherwise direction
		// keeps its old value.
		boolean success = SensorManager.getRotationMatrix(matrixR, matrixI, valuesAccelerometer, valuesMagneticField);
		if (success) {
			SensorManager.getOrientation(matrixR, matrixValues);

			double azimuth = Math.toDegrees(matrixValues[0]);
			double pitch = Math.toDegrees(matrixValues[1]);
			double roll = Math.toDegrees(matrixValues[2]);
			// Azimuth from getOrientation lies between -180 and 180 degrees. Positive values
			// become 360 minus the value, so 90 gives 270, while negative values lose their sign
			// below, so -90 gives 90. The result therefore equals (360 - azimuth) mod 360.
			if (azimuth > 0) {
				azimuth = 180 - azimuth + 180;
			}

			// Keeps the whole degrees of the sign-free value. For example, 330.0 gives "330",
			// -30.0 gives "30" and 5.0 gives "5".
			Appconstants.direction = String.valueOf((int) Math.abs(azimuth));
		}
	}

	@Override
	protected void onPause() {
		// finish() runs first, so leaving the screen ends it; the unregister calls stop both
		// sensor streams, and onsuccess checks isFinishing so that it does not turn them back on.
		finish();
		sensorManager.unregisterListener(this, sensorAccelerometer);
		sensorManager.unregisterListener(this, sensorMagneticField);
		super.onPause();
	}

	/**
	 * Receives a fix from latlangUtility, which registers this screen as its listener in
	 * fromSplashScreenActivate. Coordinates at or below zero are replaced by the last stored
	 * position from locationDA for the shared latitude and longitude.
	 */
	@Override
	public void onsuccess(LatLng location, long gps_time, double vehiclespeed) {

		// Path points are stored and the distance updated only while METER_STATUS is "4" or "5",
		// and only for a fix with both coordinates above zero.
		if ((SharedPrefUtils.getKeyValue(ConfirmationActivity.this, Appconstants.myPrefName, Appconstants.METER_STATUS)
				.equalsIgnoreCase("4")
				|| (SharedPrefUtils.getKeyValue(ConfirmationActivity.this, Appconstants.myPrefName, Appconstants.METER_STATUS)
						.equalsIgnoreCase("5"))) && location.latitude > 0 && location.longitude > 0) {
			// Appconstants.distance takes the value returned by insertLatLon for this point.
			Appconstants.distance = Appconstants.locationDA.insertLatLon(location.latitude, location.longitude);
		}
		if (location.latitude > 0 && location.longitude > 0) {
			Appconstants.latitude = location.latitude;
			Appconstants.longitude = location.longitude;
		} else {
			Appconstants.latitude = Appconstants.locationDA.getpreviousLat();
			Appconstants.longitude = Appconstants.locationDA.getPreviouslongs();
		}

		// The converted time string feeds the shift checks below, which read its characters 2–3
		// and everything from index 6 on.
		Appconstants.timestamp = AvailableActivity.converttotwentyfourhours(gps_time);

		Appconstants.speed = convertSpeed(vehiclespeed);

		// First automatic sign-off needs four things: shift type "0", a stored shift date equal to
		// timestamp characters 2–3, an integer from index 6 on above 210000, and a METER_STATUS
		// that is not already "1". A timestamp shorter than 7 characters, or one with non-digits
		// from index 6 on, makes parseInt throw.
		if (SharedPrefUtils.getKeyValue(ConfirmationActivity.this, Appconstants.myPrefName, Appconstants.shiftType).equalsIgnoreCase("0")
				&& (SharedPrefUtils.getKeyValue(ConfirmationActivity.this, Appconstants.myPrefName, Appconstants.shiftdate)
						.equalsIgnoreCase(Appconstants.timestamp.substring(2, 4)))
				&& (Integer.parseInt(Appconstants.timestamp.substring(6, Appconstants.timestamp.length())) > 210000)
				&& (!SharedPrefUtils.getKeyValue(ConfirmationActivity.this, Appconstants.myPrefName, Appconstants.METER_STATUS)
						.equalsIgnoreCase("1"))) {
			// Polling stops before the "UR" request goes out, and METER_STATUS becomes "1"
			// afterwards so that later fixes skip both sign-off blocks.
			stopService(new Intent(ConfirmationActivity.this, PollingData.class));
			socketServices.unAvailableRequest(Appconstants.socket, "UR", Appconstants.DEVICE_ID, seqNo,
					Appconstants.DRIVER_ID, Appconstants.timestamp, Appconstants.latitude, Appconstants.longitude,
					CalenderUtils.float2strSpecificFraction(Appconstants.speed, 3), Appconstants.timestamp,
					"A");
			KeyValue meterstatus = new KeyValue(Appconstants.METER_STATUS, "1");
			SharedPrefUtils.setValue(ConfirmationActivity.this, Appconstants.myPrefName, meterstatus);

		}

		// check for new date of shift
		if (SharedPrefUtils.getKeyValue(ConfirmationActivity.this, Appconstants.myPrefName, Appconstants.shiftType).equalsIgnoreCase("1")
				&& (!SharedPrefUtils
						.getKeyValue(ConfirmationActivity.this, Appconstants.myPrefName, Appconstants.shiftdate)
						.equalsIgnoreCase(Appconstants.timestamp.substring(2, 4)))
				&& (Integer.parseInt(Appconstants.timestamp.substring(6, Appconstants.timestamp.length())) > 90000)
				&& (!SharedPrefUtils.getKeyValue(ConfirmationActivity.this, Appconstants.myPrefName, Appconstants.METER_STATUS)
						.equalsIgnoreCase("1"))) {
			// Second sign-off, for shift type "1": the stored shift date differs from timestamp
			// characters 2–3 and the integer from index 6 on exceeds 90000. The steps then match
			// the first block.
			stopService(new Intent(ConfirmationActivity.this, PollingData.class));

			socketServices.unAvailableRequest(Appconstants.socket, "UR", Appconstants.DEVICE_ID, seqNo,
					Appconstants.DRIVER_ID, Appconstants.timestamp, Appconstants.latitude, Appconstants.longitude,
					CalenderUtils.float2strSpecificFraction(Appconstants.speed, 3), Appconstants.timestamp,
					"A");
			KeyValue meterstatus = new KeyValue(Appconstants.METER_STATUS, "1");
			SharedPrefUtils.setValue(ConfirmationActivity.this, Appconstants.myPrefName, meterstatus);
		}

		// A finished screen has unregistered its listeners in onPause and keeps them off.
		if (!isFinishing()) {
			sensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

			sensorManager.registerListener(this, sensorMagneticField, SensorManager.SENSOR_DELAY_NORMAL);
		}

		// Schedules the next request for a fix nine seconds later, but only if the Play services
		// client is still connected then; otherwise no further request is made here.
		Handler locationHandler = new Handler();
		locationHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Appconstants.latlangUtility != null && Appconstants.latlangUtility.getlocationClient().isConnected()) {
					Appconstants.latlangUtility.getLatLang();
				}
			}

		}, 9000);

	}

	/**
	 * Drops the Play services client if it is connected and asks LocationUtility for a position
	 * instead, with this screen as receiver.
	 */
	@Override
	public void onfail() {
		if (Appconstants.latlangUtility != null && Appconstants.latlangUtility.getlocationClient().isConnected()) {
			Appconstants.latlangUtility.getlocationClient().disconnect();
		}
		Appconstants.locationUtility.getLocation(ConfirmationActivity.this);
	}

	/**
	 * Reconnects the Play services client on every start when launched from splash; other launches
	 * do not touch it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (from.equalsIgnoreCase("splash")) {
			if (Appconstants.latlangUtility != null)
				Appconstants.latlangUtility.getlocationClient().connect();
		}

	}

	/**
	 * Fallback path used by LocationUtility; only splash launches act on it, and a null fix is
	 * ignored. Unlike onsuccess, the distance is updated with whichever coordinates were chosen,
	 * including the stored previous ones, and no sign-off check runs.
	 */
	@Override
	public void gotLocation(Location loc) {
		if (from.equalsIgnoreCase("splash")) {
			if (loc != null) {
				if (loc.getLatitude() > 0 && loc.getLongitude() > 0) {
					Appconstants.latitude = loc.getLatitude();
					Appconstants.longitude = loc.getLongitude();
				} else {
					Appconstants.latitude = Appconstants.locationDA.getpreviousLat();
					Appconstants.longitude = Appconstants.locationDA.getPreviouslongs();
				}
				Appconstants.timestamp = AvailableActivity.converttotwentyfourhours(loc.getTime());
				LogUtils.errorLog("gotlocation", "gotlocation");
				if (SharedPrefUtils.getKeyValue(ConfirmationActivity.this, Appconstants.myPrefName, Appconstants.METER_STATUS)
						.equalsIgnoreCase("4")
						|| (SharedPrefUtils.getKeyValue(ConfirmationActivity.this, Appconstants.myPrefName, Appconstants.METER_STATUS)
								.equalsIgnoreCase("5"))) {
					Appconstants.distance = Appconstants.locationDA.insertLatLon(Appconstants.latitude, Appconstants.longitude);
				}
				Appconstants.speed = convertSpeed(loc.getSpeed());
			}
		}
	}

	/**
	 * Creates and opens the database through DatabaseHelper; any exception is logged and
	 * swallowed, so the screen continues either way.
	 */
	@Override
	public void createDataBase() {
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		try {
			myDbHelper.createDataBase();
			DatabaseHelper.openDataBase();
		} catch (Exception ioe) {
			ioe.printStackTrace();
			LogUtils.errorLog("Database Error MSG", "" + ioe);

		}
	}

	/**
	 * Builds the shared location helpers, then uses Play services when checkPlayStoreAvailability
	 * passes, or LocationUtility directly when it does not.
	 */
	public void fromSplashScreenActivate() {
		Appconstants.locationUtility = new LocationUtility(this);
		Appconstants.locationDA = new LocationDA(ConfirmationActivity.this);

		if (checkPlayStoreAvailability()) {
			Appconstants.latlangUtility = LatlangUtility.getInstance(this);
			Appconstants.latlangUtility.setListner(this);
			Handler h = new Handler();
			// Waits three seconds for the client to connect; if it has not connected, the request
			// falls back to LocationUtility.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (Appconstants.latlangUtility != null
							&& Appconstants.latlangUtility.getlocationClient().isConnected()) {
						Appconstants.latlangUtility.getLatLang();
					} else {
						Appconstants.locationUtility.getLocation(ConfirmationActivity.this);
					}

				}
			}, 3000);
		} else {
			Appconstants.locationUtility.getLocation(this);
		}

		// Database work runs off the main thread, and DATABASE_PATH is assigned before
		// createDataBase runs.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Appconstants.DATABASE_PATH = getApplication().getFilesDir().toString() + "/";
				createDataBase();

			}
		});

		thread.start();

	}

}
