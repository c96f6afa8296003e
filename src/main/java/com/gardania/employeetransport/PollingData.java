/*
 * Runs as a started foreground service that sends a "PD" polling frame once a minute over the
 * shared Appconstants.socket and asks SocketServices to send stored requests every two minutes.
 * Each frame carries the device ID, a rolling sequence number, position, speed, direction,
 * distance and a 24-hour timestamp. onStartCommand registers the accelerometer and magnetic
 * sensors and calls resetTimer, which cancels any running timers, schedules both again and posts
 * the foreground notification. When the socket is null or not connected, each timer task calls
 * connectionReEstablish, which opens a new socket on a background thread. The polling tick still
 * sends its frame in that case. The socket, coordinates, speed and distance live in static
 * Appconstants fields shared with the rest of the app.
 */
package com.gardania.employeetransport;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.services.SocketServices;
import com.gardania.employeetransport.services.UncaughtExceptionHandler;
import com.gardania.employeetransport.utilities.CalenderUtils;
import com.gardania.employeetransport.utilities.NetworkUtility;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PollingData extends Service implements SensorEventListener {

	private Timer pollingTimer;
	private Timer storedTimer;
	private SocketServices socketServices;
	/**
	 * Counts polling frames: it is 0 before the first tick and then runs 1 to 9999 before
	 * wrapping.
	 */
	private int seqNo;
	/**
	 * Stays null until setnotification runs, so cancelTimer uses it to decide whether there is a
	 * foreground notification to remove.
	 */
	private NotificationManager mNotificationManager;
	private Context context;
	private Sensor sensorAccelerometer;
	private Sensor sensorMagneticField;
	private float[] valuesAccelerometer;
	private float[] valuesMagneticField;

	private float[] matrixR;
	private float[] matrixI;
	private float[] matrixValues;
	SensorManager sensorManager;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind, so the service only runs through startService
		// and onStartCommand.
		return null;
	}

	/**
	 * Creates a fresh pair of Timers each call, because a cancelled Timer cannot be scheduled
	 * again. resetTimer calls cancelTimer first so that only one pair runs at a time.
	 */
	public void timerStart() {
		try {
			pollingTimer = new Timer();

			// Fires immediately and then every 60000 ms on this Timer's own thread. This runs
			// alongside the stored-request Timer, and both tasks write socketServices.
			pollingTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {

					// The wrap keeps the number within four digits: after 9999 the next frame is
					// numbered 1, not 10000.
					++seqNo;
					if (seqNo > 9999) {
						seqNo = 1;
					}
					// The hh pattern gives a 12-hour clock with an AM/PM marker. Locale.US makes
					// that marker the literal "AM" or "PM" that converttotwentyfourhours looks
					// for.
					SimpleDateFormat timestampFormat = new SimpleDateFormat(
							"MMddyyhhmmssa", Locale.US);
					Date curDate = Calendar.getInstance().getTime();
					Appconstants.timestamp = converttotwentyfourhours(timestampFormat
							.format(curDate));
					if (Appconstants.socket != null) {
						if (Appconstants.socket.isConnected()) {
							if (socketServices != null) {

								// Meter status "4" or "5" sends TravellingDistance rounded to
								// three decimals. Any other status sends a fixed "0.000" distance,
								// while speed is always sent with three decimals.
								if (SharedPrefUtils
										.getKeyValue(PollingData.this,
												Appconstants.myPrefName,
												Appconstants.METER_STATUS)
										.equalsIgnoreCase("4")
										|| SharedPrefUtils
												.getKeyValue(
														PollingData.this,
														Appconstants.myPrefName,
														Appconstants.METER_STATUS)
												.equalsIgnoreCase("5")) {
									socketServices
											.pollingData(
													Appconstants.socket,
													"PD",
													Appconstants.DEVICE_ID,
													seqNo,
													Appconstants.latitude,
													Appconstants.longitude,
													CalenderUtils
															.float2strSpecificFraction(
																	Appconstants.speed,
																	3),
													Appconstants.direction,
													CalenderUtils
															.float2strSpecificFraction(
																	Appconstants.TravellingDistance,
																	3),
													Appconstants.timestamp,
													"2", "A");
								} else {
									socketServices
											.pollingData(
													Appconstants.socket,
													"PD",
													Appconstants.DEVICE_ID,
													seqNo,
													Appconstants.latitude,
													Appconstants.longitude,
													CalenderUtils
															.float2strSpecificFraction(
																	Appconstants.speed,
																	3),
													Appconstants.direction,
													"0.000",
													Appconstants.timestamp,
													"2", "A");
								}
							} else {
								// On the first tick that finds a connected socket, the
								// SocketServices instance is created lazily before the frame is
								// sent.
								socketServices = new SocketServices(
										PollingData.this);
								if (SharedPrefUtils
										.getKeyValue(PollingData.this,
												Appconstants.myPrefName,
												Appconstants.METER_STATUS)
										.equalsIgnoreCase("4")
										|| SharedPrefUtils
												.getKeyValue(
														PollingData.this,
														Appconstants.myPrefName,
														Appconstants.METER_STATUS)
												.equalsIgnoreCase("5")) {
									socketServices
											.pollingData(
													Appconstants.socket,
													"PD",
													Appconstants.DEVICE_ID,
													seqNo,
													Appconstants.latitude,
													Appconstants.longitude,
													CalenderUtils
															.float2strSpecificFraction(
																	Appconstants.speed,
																	3),
													Appconstants.direction,
													CalenderUtils
															.float2strSpecificFraction(
																	Appconstants.TravellingDistance,
																	3),
													Appconstants.timestamp,
													"2", "A");
								} else {
									socketServices
											.pollingData(
													Appconstants.socket,
													"PD",
													Appconstants.DEVICE_ID,
													seqNo,
													Appconstants.latitude,
													Appconstants.longitude,
													CalenderUtils
															.float2strSpecificFraction(
																	Appconstants.speed,
																	3),
													Appconstants.direction,
													"0.000",
													Appconstants.timestamp,
													"2", "A");
								}
							}
						} else {
							// The ClientThread constructor assigns socketServices on this thread,
							// so it is non-null for the send below. The new connection is opened
							// on another thread, so this send uses whatever Appconstants.socket
							// holds at this moment.
							connectionReEstablish(PollingData.this);

							if (SharedPrefUtils
									.getKeyValue(PollingData.this,
											Appconstants.myPrefName,
											Appconstants.METER_STATUS)
									.equalsIgnoreCase("4")
									|| SharedPrefUtils.getKeyValue(
											PollingData.this,
											Appconstants.myPrefName,
											Appconstants.METER_STATUS)
											.equalsIgnoreCase("5")) {
								socketServices
										.pollingData(Appconstants.socket, "PD",
												Appconstants.DEVICE_ID, seqNo,
												Appconstants.latitude,
												Appconstants.longitude,
												CalenderUtils
														.float2strSpecificFraction(
																Appconstants.speed,
																3),
												Appconstants.direction,
												CalenderUtils
														.float2strSpecificFraction(
																Appconstants.TravellingDistance,
																3),
												Appconstants.timestamp, "2", "A");
							} else {
								socketServices
										.pollingData(Appconstants.socket, "PD",
												Appconstants.DEVICE_ID, seqNo,
												Appconstants.latitude,
												Appconstants.longitude,
												CalenderUtils
														.float2strSpecificFraction(
																Appconstants.speed,
																3),
												Appconstants.direction,
												"0.000", Appconstants.timestamp,
												"2", "A");
							}
						}
					} else {
						// The same reconnect-then-send order applies here as in the not-connected
						// branch above.
						connectionReEstablish(PollingData.this);

						if (SharedPrefUtils.getKeyValue(PollingData.this,
								Appconstants.myPrefName,
								Appconstants.METER_STATUS).equalsIgnoreCase(
								"4")
								|| SharedPrefUtils.getKeyValue(
										PollingData.this,
										Appconstants.myPrefName,
										Appconstants.METER_STATUS)
										.equalsIgnoreCase("5")) {
							socketServices.pollingData(Appconstants.socket,
									"PD", Appconstants.DEVICE_ID, seqNo,
									Appconstants.latitude,
									Appconstants.longitude,
									CalenderUtils
											.float2strSpecificFraction(
													Appconstants.speed, 3),
									Appconstants.direction,
									CalenderUtils
											.float2strSpecificFraction(
													Appconstants.TravellingDistance,
													3),
									Appconstants.timestamp, "2", "A");
						} else {
							socketServices.pollingData(Appconstants.socket,
									"PD", Appconstants.DEVICE_ID, seqNo,
									Appconstants.latitude,
									Appconstants.longitude,
									CalenderUtils
											.float2strSpecificFraction(
													Appconstants.speed, 3),
									Appconstants.direction, "0.000",
									Appconstants.timestamp, "2", "A");
						}
					}
				}
			}, 0, 60000);

			storedTimer = new Timer();

			// Runs immediately and then every 120000 ms, building a new SocketServices each time.
			// storedRequest is only called when the socket is connected; otherwise the tick only
			// starts a reconnect.
			storedTimer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					socketServices = new SocketServices(PollingData.this);
					if (Appconstants.socket != null) {
						if (Appconstants.socket.isConnected()) {
							
							socketServices.storedRequest();

						} else {
							connectionReEstablish(PollingData.this);
						}
					} else {
						connectionReEstablish(PollingData.this);
					}

				};
			}, 0, 120000);

		} catch (Exception e) {
			e.printStackTrace();
			// When scheduling fails, resetTimer tears both timers down, schedules them again and
			// re-posts the notification.
			resetTimer();

		}

	}

	@Override
	public void onDestroy() {
		// Stops both timers and the notification, then detaches the listener from every sensor
		// registered in onStartCommand.
		cancelTimer();
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void cancelTimer() {
		// cancel stops future runs, and purge drops the cancelled tasks from the Timer's queue;
		// each Timer is handled only if one was created.
		if (pollingTimer != null) {
			pollingTimer.cancel();
			pollingTimer.purge();
		}
		if (storedTimer != null) {
			storedTimer.cancel();
			storedTimer.purge();
		}
		if (mNotificationManager != null) {
			// The foreground state and notification are removed only after setnotification has
			// created mNotificationManager.
			stopForeground(true);
			mNotificationManager.cancel(Appconstants.NOTIFICATION_POLLING);
		}
	}

	// To convert Time from AM or PM format to twenty four hours
	public String converttotwentyfourhours(String time) {
		// Expects the "MMddyyhhmmssa" output, with hours at indexes 6–7 and a two-letter marker at
		// the end. For example, hours "03" with PM become "15", "12" with AM become "00", and "12"
		// PM or "01" AM stay unchanged. Input shorter than eight characters throws from substring.
		if (time.substring(time.length() - 2, time.length())
				.equalsIgnoreCase("PM")) {
			if (Integer.parseInt(time.substring(6, 8)) != 12) {
				String hours = ((Integer.parseInt(time
						.substring(6, 8))) + 12) + "";
				time = time.substring(0, 6) + hours
						+ time.substring(8, time.length());
			}
		} else if (time.substring(time.length() - 2, time.length())
				.equalsIgnoreCase("AM")) {
			if (Integer.parseInt(time.substring(6, 8)) == 12) {
				time = time.substring(0, 6) + "00"
						+ time.substring(8, time.length());

			}
		}

		// Drops the two-letter marker, so a 14-character input returns 12 characters.
		time = time.substring(0, time.length() - 2);
		return time;
	}

	public void resetTimer() {
		// The order matters: the old timers are cancelled before new ones start, and the
		// notification is posted after scheduling.
		cancelTimer();
		timerStart();
		setnotification();
	}

	public void setnotification() {
		// Builds the notification from the app icon and the status and app-name strings, and
		// stores the manager that cancelTimer later checks.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.vlink_app_icon_green;
		CharSequence tickerText = getString(R.string.status);
		long when = System.currentTimeMillis();

		CharSequence contentTitle = getString(R.string.app_name);
		CharSequence contentText = getString(R.string.status);

		Notification notification = new Notification(icon, tickerText, when);

		notification.setLatestEventInfo(this, contentTitle, contentText, null);

		// startForeground and notify use the same NOTIFICATION_POLLING id, so cancelTimer can
		// remove the notification with that one id.
		startForeground(Appconstants.NOTIFICATION_POLLING, notification);
		
		mNotificationManager.notify(Appconstants.NOTIFICATION_POLLING,
				notification);

	}

	/**
	 * The handler set here becomes the default for every thread in the process. Returning
	 * START_STICKY means the system recreates the service after killing it.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {

		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));
		// Every start command registers both sensors again at SENSOR_DELAY_NORMAL. onDestroy
		// removes them all with a single unregisterListener(this).
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		sensorAccelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorMagneticField = sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		sensorManager.registerListener(this, sensorAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(this, sensorMagneticField,
				SensorManager.SENSOR_DELAY_NORMAL);
		// Each start command restarts the timers through resetTimer instead of adding a second
		// pair.
		resetTimer();
		return START_STICKY;

	}

	/***************************************************************************************
	 * 
	 * ==========================Reconnection Code Start Here=================================
	 * 
	 ***************************************************************************************/

	class ClientThread implements Runnable {
		Context mContext;

		/**
		 * Runs on the caller's thread and replaces the service's shared socketServices before any
		 * connection is attempted.
		 */
		private ClientThread(Context context) {
			this.mContext = context;
			socketServices = new SocketServices(mContext);
		}

		public void run() {
			try {
				// With no network nothing happens; the next timer tick tries again through
				// connectionReEstablish.
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
					// The host and port come from Appconstants.IPaddress and Appconstants.Port,
					// which Registration_Pending loads from the config file.
					Appconstants.socket = new Socket(Appconstants.IPaddress,
							Appconstants.Port);
					if (!Appconstants.socket.isConnected()) {
						new Thread(new ClientThread(PollingData.this)).start();
					}
				}
			} catch (UnknownHostException e1) {
				// Failures are only printed, and Appconstants.socket keeps its previous value
				// until a later attempt succeeds.
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void connectionReEstablish(Context context) {
		// Each call starts a separate thread, so overlapping ticks can have more than one
		// connection attempt in flight.
		this.context = context;
		new Thread(new ClientThread(context)).start();
	}

	/***************************************************************************************
	 * 
	 * ==========================Reconnection Code End Here===================================
	 * 
	 ***************************************************************************************/

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		valuesAccelerometer = new float[3];
		valuesMagneticField = new float[3];

		matrixR = new float[9];
		matrixI = new float[9];
		matrixValues = new float[3];

		// Copies the first three axis values from whichever of the two registered sensors fired.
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

		// getRotationMatrix returns false when it cannot build a matrix from the two vectors, and
		// nothing further is computed in that case.
		boolean success = SensorManager.getRotationMatrix(matrixR, matrixI,

		valuesAccelerometer, valuesMagneticField);

		if (success) {

			// getOrientation fills azimuth, pitch and roll in radians, which the lines below
			// convert to degrees.
			SensorManager.getOrientation(matrixR, matrixValues);

			double azimuth = Math.toDegrees(matrixValues[0]);

			double pitch = Math.toDegrees(matrixValues[1]);

			double roll = Math.toDegrees(matrixValues[2]);

			double newazimuth = 0;

			if (azimuth > 0) {

				newazimuth = 180 - azimuth + 180;

			}

		}

	}

}
