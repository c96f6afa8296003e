/*
 * Shows one transport trip, passed in the "JobObject" extra: its employees in a list, their
 * positions on a map, and buttons that move the trip through the on-the-way, arrived and start
 * steps and report each step to the server through SocketServices. Much of the state is shared
 * through static fields in Appconstants: the socket, the driver and device identity, the latest
 * position, speed and timestamp, the current job index, and the retry timers with their counters.
 * The location callbacks keep that position current and record track points while the stored meter
 * status is "4" or "5". The compass listener keeps the heading that goes into every message.
 * initialize must read the trip and the language before it calls initializeControls, which creates
 * the views and the SocketServices that the later steps use.
 */
package com.gardania.employeetransport;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.dataaccesslayer.LocationDA;
import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.listners.ListClickListner;
import com.gardania.employeetransport.listners.ListenerForLanguage;
import com.gardania.employeetransport.object.EmpObject;
import com.gardania.employeetransport.object.JobsObject;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.services.SocketServices;
import com.gardania.employeetransport.utilities.CalenderUtils;
import com.gardania.employeetransport.utilities.LatlangUtility;
import com.gardania.employeetransport.utilities.LocationUtility;
import com.gardania.employeetransport.utilities.LogUtils;
import com.gardania.employeetransport.utilities.SharedPrefUtils;
import com.gardania.employeetransport.utilities.onConnectionSuccessful;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as its own sensor, list-click, language, location and connection listener. Views such
 * as tvtitle, llBaseMiddle, llRemainingTrips and llSummary, and the counter seqNo, are used here
 * but not declared here, so they come from BaseActivity.
 */
public class JobDetailsActivity extends BaseActivity implements SensorEventListener, ListClickListner,
		ListenerForLanguage, LocationUtility.LocationResult, onConnectionSuccessful {
	private ListView lvTripEmp;
	private ImageView ivPickupLine, ivDropLine, ivDropLine2, ivPickDropIcon, ivAc;
	private LinearLayout llJobDetails, llDrop, llPickup, llLabelTrip,
			llAllTrips, llTripStart, llTripArrived, llTripOnTheWay;
	private TextView tvStartingArea, tvStartingTime, tvViewMap, tvEndArea,
			tvEndTime, tvPickDrop, tvTripDate, tvTripId, tvAllTrips,
			tvNextTrips;
	private GoogleMap map;
	private JobsObject jobsObject;
	private JobsAdapter jobsAdapter;
	private String language;
	private TextView tvTripVehicleType, tvJobLocationFrom, tvJobLocationTo,
			tvFrom, tvTo, tvHifun, tvTripOnTheWay;
	/**
	 * True while llLabelTrip is visible. Each tap on tvViewMap flips it together with that view's
	 * visibility.
	 */
	private boolean mapview = true;
	private TextView tvTripStart, tvEndPoint, tvTripArrived, tvStartingPoint;

	/**
	 * Jobs read from preferences by SocketServices. They give the trip count and the list that the
	 * next-trip button walks through. sort reorders this list in place.
	 */
	private ArrayList<JobsObject> alJobsDetailsjobs;
	/**
	 * IDs of the employees the driver did not select. They are passed to EmployeeMap as the
	 * "Names" extra, and the list is empty when every employee was selected.
	 */
	private ArrayList<String> alStr;
	/**
	 * Employees the driver has tapped after arriving. onListClick adds an employee on the first
	 * tap and removes it on the next, so the list never holds duplicates, and its size can be
	 * compared with the trip's employee count.
	 */
	private ArrayList<EmpObject> list;

	/**
	 * Latest readings from each sensor. Each event updates only one of the two arrays, and
	 * getRotationMatrix needs both, so the previous values of the other sensor are kept here.
	 */
	private float[] valuesAccelerometer;
	private float[] valuesMagneticField;

	private float[] matrixR;
	private float[] matrixI;
	private float[] matrixValues;

	/**
	 * Whole-degree heading as text, sent in every socket message. It stays "0" until the first
	 * rotation matrix succeeds.
	 */
	private String direction = "0";
	/**
	 * The "From" extra. When it is "NextTrip", the on-the-way button neither sends a message nor
	 * opens the map.
	 */
	private String from = "";

	private Sensor sensorAccelerometer;
	private Sensor sensorMagneticField;

	SensorManager sensorManager;
	private SocketServices socketServices;
	/**
	 * Set by the arrived button. Until then, row taps in the employee list do nothing.
	 */
	private boolean isArrived = false;

	/**
	 * Order matters: jobsObject and language must be set before initializeControls reads them, and
	 * getJobsFromPreferences must come after it, because initializeControls creates
	 * socketServices. The "JobObject" extra must be present, and its employee list must not be
	 * empty.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void initialize() {

		showLoader("Loading...");

		list = new ArrayList<EmpObject>();
		jobsObject = (JobsObject) getIntent().getExtras().getSerializable(
				"JobObject");

		from = getIntent().getExtras().getString("From");
		tvtitle.setText(jobsObject.arrEmpObjects.get(0).Area);

		language = SharedPrefUtils.getKeyValue(this,
				Appconstants.myPrefName, Appconstants.Type_Language);

		initializeControls();
		alJobsDetailsjobs = socketServices.getJobsFromPreferences();

		lvTripEmp.setAdapter(jobsAdapter = new JobsAdapter(this, jobsObject,
				this));

		// Shows how many jobs are stored in total, not the position of this one.
		if ((tvnooftrips != null) && (alJobsDetailsjobs != null))
			tvnooftrips.setText(alJobsDetailsjobs.size() + "");

		// Starts the three-send arrival timer and sets isArrived, which unlocks employee selection
		// in the list. It then swaps the arrived button for the start button and disables the
		// remaining-trips and summary controls until the trip is started.
		llTripArrived.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reachedForDrop();
				isArrived = true;
				llTripArrived.setVisibility(View.GONE);
				llTripStart.setVisibility(View.VISIBLE);

				llTripStart.setFocusable(true);
				llTripStart.setEnabled(true);

				llRemainingTrips.setFocusable(false);
				llRemainingTrips.setClickable(false);
				llRemainingTrips.setEnabled(false);

				llSummary.setFocusable(false);
				llSummary.setClickable(false);
				llSummary.setEnabled(false);
			}
		});

		// Stores meter status "4", which the location callbacks check before recording track
		// points. It then writes a zero-distance point and marks the trip as started. Trips whose
		// commanID contains "TAP" go straight to EmployeeMap and this screen finishes; other trips
		// start the timed departure message and show the arrived button. With From "NextTrip" only
		// the status, the zero point and hiding llAllTrips take effect.
		llTripOnTheWay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyValue keyvalue = new KeyValue(Appconstants.METER_STATUS, "4");
				SharedPrefUtils.setValue(JobDetailsActivity.this, Appconstants.myPrefName,
						keyvalue);

				// Records the current position with distance 0.0, so later track points are
				// measured from the moment the trip set off.
				insertZero();

				Appconstants.isTripStarted = true;
				llAllTrips.setVisibility(View.INVISIBLE);
				if (jobsObject.commanID.contains("TAP")) {
					if (!from.equalsIgnoreCase("NextTrip")) {
						startedForPickUp();
						Bundle b = new Bundle();
						b.putSerializable("obj", jobsObject);
						alStr = new ArrayList<String>();
						Intent intent = new Intent(JobDetailsActivity.this,
								EmployeeMap.class);

						intent.putExtras(b);
						intent.putExtra("Count", jobsObject.arrEmpObjects.size());
						intent.putExtra("Type", jobsObject.commanID);
						intent.putExtra("Names", alStr);
						startActivityForResult(intent, 1000);
						finish();
					}
				} else {

					if (!from.equalsIgnoreCase("NextTrip")) {
						startedForDrop();
						llTripOnTheWay.setVisibility(View.GONE);
						llTripArrived.setVisibility(View.VISIBLE);

					}
				}

			}
		});

		// The button is disabled first so a second tap cannot start the trip twice.
		// confirmNoShowsDialog enables it again when it is answered.
		llTripStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				llTripStart.setFocusable(false);
				llTripStart.setEnabled(false);

				// Equal sizes mean every employee was tapped into list. The trip then starts at
				// once, and no no-show messages are sent.
				if (list.size() == jobsObject.arrEmpObjects.size()) {
					tripStartedforDrop();
					Bundle b = new Bundle();

					b.putSerializable("obj", jobsObject);
					alStr = new ArrayList<String>();
					// An empty Appconstants.list here means there are no unselected employees to
					// pass on to EmployeeMap.
					Appconstants.list = new ArrayList<EmpObject>();
					Intent intent = new Intent(JobDetailsActivity.this,
							EmployeeMap.class);

					intent.putExtras(b);
					intent.putExtra("Count", list.size());
					intent.putExtra("Type", jobsObject.commanID);
					intent.putExtra("Names", alStr);
					startActivityForResult(intent, 1000);

					llRemainingTrips.setFocusable(true);
					llRemainingTrips.setClickable(true);
					llRemainingTrips.setEnabled(true);

					llSummary.setFocusable(true);
					llSummary.setClickable(true);
					llSummary.setEnabled(true);

					finish();
				} else {
					confirmNoShowsDialog(jobsObject.commanID);

				}

			}
		});

		// Start times are split on single spaces and word 3 is used, so a double space is
		// collapsed first to keep the words at their places. Word 3 ends in a two-letter marker
		// that is split off with a space: "9:30AM" is shown as "9:30 AM". The string needs at
		// least four words.
		if (jobsObject.startTime.contains("  ")) {
			jobsObject.startTime = jobsObject.startTime.replace("  ", " ");
		} 
		
		  String str[] = jobsObject.startTime.split(" ");
		  
		  tvStartingTime.setText(str[3].substring(0, str[3].length()-2)+" "+str[3].substring(str[3].length()-2,str[3].length()));
		
		if (jobsObject.dropTime.contains("  ")) {
			jobsObject.dropTime = jobsObject.dropTime.replace("  ", " ");
		}
		
		String strpd[] = jobsObject.dropTime.split(" ");
		tvEndTime.setText(strpd[3].substring(0, strpd[3].length()-2)+" "+strpd[3].substring(strpd[3].length()-2,strpd[3].length()));

		// Puts the inflated trip layout into the container supplied by the base screen.
		llBaseMiddle.addView(llJobDetails, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Any stored language other than "English", compared without regard to case, gets the
		// Hindi strings. The stored value must not be null.
		if (language.equalsIgnoreCase("English")) {
			tvAllTrips.setText(getString(R.string.all_trips));
			tvNextTrips.setText(getString(R.string.next_trip));
			tvTripStart.setText(getString(R.string.start));
			tvTripArrived.setText(getString(R.string.arrived));
			tvEndPoint.setText(getString(R.string.destination));
			tvStartingPoint.setText(getString(R.string.starting_point));
			tvTripOnTheWay.setText(getString(R.string.ontheway));

			tvtrips.setText(getString(R.string.trips));
			tvsummary.setText(getString(R.string.summary));
			  tvTripStartEnd.setText(getString(R.string.end_shift));
		} else {
			tvAllTrips.setText(getString(R.string.all_trips_hindi));
			tvNextTrips.setText(getString(R.string.next_trip_hindi));
			tvTripStart.setText(getString(R.string.start_hindi));
			tvTripArrived.setText(getString(R.string.arrived_hindi));
			tvEndPoint.setText(getString(R.string.destination_hindi));
			tvStartingPoint.setText(getString(R.string.starting_point_hindi));
			tvTripOnTheWay.setText(getString(R.string.ontheway_hindi));

			tvtrips.setText(getString(R.string.trips_hindi));
			tvsummary.setText(getString(R.string.summary_hindi));
			tvTripStartEnd.setText(getString(R.string.endshift_hindi));
		}

		ivlanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLanguageDialog(ivlanguage, JobDetailsActivity.this);
			}
		});

		// Disabled on tap so a double tap cannot open the jobs list twice. onResume enables it
		// again when this screen returns.
		tvAllTrips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvAllTrips.setClickable(false);
				tvAllTrips.setFocusable(false);
				tvAllTrips.setEnabled(false);

				Intent intent = new Intent(JobDetailsActivity.this,
						JobslistActivity.class);
				intent.putExtra("from", "JobDetails");

				startActivity(intent);
			}
		});

		// Appconstants.current_job is a shared index into the sorted job list. With 3 jobs and
		// current_job 1, the check 3 > 2 passes, job 2 opens and the index becomes 2. The next
		// press checks 3 > 3, which fails, and the no-trips alert is shown. The next job opens as
		// a new instance of this screen, and this one stays on the stack.
		tvNextTrips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (alJobsDetailsjobs.size() > Appconstants.current_job + 1) {
					// Sorting rewrites each job's startTime into 24-hour form, because the
					// comparator stores the converted value back into the objects.
					alJobsDetailsjobs = sort("startTime", alJobsDetailsjobs);	
					jobsObject = alJobsDetailsjobs.get(Appconstants.current_job + 1);
					Appconstants.current_job++; 

					Intent intent = new Intent(
							JobDetailsActivity.this,
							JobDetailsActivity.class);

					intent.putExtra("Type", jobsObject.commanID);
					intent.putExtra("From", "NextTrip");
					intent.putExtra("JobObject", jobsObject);
					startActivity(intent);
				} else {
					// The language is read again because the language dialog may have changed it
					// since initialize.
					language = SharedPrefUtils.getKeyValue(
							JobDetailsActivity.this, Appconstants.myPrefName,
							Appconstants.Type_Language);

					if (language.equalsIgnoreCase("English")) {
						alertDialog("Alert", getResources().getString(
								R.string.no_trips_available));	
					} else {
						alertDialog(getResources().getString(R.string.alert_hindi),
								getResources().getString(
										R.string.no_trips_available_hindi));
					}
				}
			}
		});

	}

	/**
	 * Sends the pickup-start message once. If the socket is null or not connected,
	 * connectionReEstablish runs first, and Appconstants.socket is read again afterwards, so the
	 * send uses whatever socket that call leaves there. Speed is sent with three fraction digits.
	 */
	public void startedForPickUp() {
		if ((Appconstants.socket != null)
				&& Appconstants.socket.isConnected()) {
			socketServices.startedForPickUp(Appconstants.socket,
					"SFP", Appconstants.DEVICE_ID,
					jobsObject.tripID, Appconstants.DRIVER_ID,
					Appconstants.latitude, Appconstants.longitude, CalenderUtils
							.float2strSpecificFraction(
									Appconstants.speed, 3),
					direction, Appconstants.timestamp, "A");
		} else {
			connectionReEstablish(this);
			socketServices.startedForPickUp(Appconstants.socket, "SFP",
					Appconstants.DEVICE_ID,
					jobsObject.tripID, Appconstants.DRIVER_ID,
					Appconstants.latitude, Appconstants.longitude, CalenderUtils
							.float2strSpecificFraction(
									Appconstants.speed, 3),
					direction, Appconstants.timestamp, "A");
		}
	}

	/**
	 * The task runs at once and then every 60000 ms, and its body runs on the UI thread. The
	 * shared counter allows three sends, at 0 s, 60 s and 120 s. At 180 s the counter is reset to
	 * 0 and the timer is cancelled, so the next call starts a full round again. The trip ID is
	 * passed in two argument positions.
	 */
	public void reachedForDrop() {
		Appconstants.timer_rfd = new Timer();
		Appconstants.timer_rfd.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (Appconstants.reachedForDrop_count < 3) {
							Appconstants.reachedForDrop_count++;
							if ((Appconstants.socket != null) && Appconstants.socket.isConnected()) {
								socketServices.reachedForDrop(
										Appconstants.socket, "RFD",
										Appconstants.DEVICE_ID,
										jobsObject.tripID, Appconstants.DRIVER_ID,
										jobsObject.tripID, Appconstants.latitude,
										Appconstants.longitude, CalenderUtils
										.float2strSpecificFraction(
												Appconstants.speed, 3),
										direction, Appconstants.timestamp, "A",
										"20");
							} else {
								connectionReEstablish(
										JobDetailsActivity.this);
								socketServices.reachedForDrop(Appconstants.socket,
										"RFD", Appconstants.DEVICE_ID,
										jobsObject.tripID, Appconstants.DRIVER_ID,
										jobsObject.tripID, Appconstants.latitude,
										Appconstants.longitude, CalenderUtils
										.float2strSpecificFraction(
												Appconstants.speed, 3),
										direction, Appconstants.timestamp, "A",
										"20");
							}
						} else {
							Appconstants.reachedForDrop_count = 0;
							Appconstants.timer_rfd.cancel();
							LogUtils.errorLog("Appconstants.timer_rfd", "cancelled");
						}
					}
				});
			}

		}, 0, 60000);
	}

	/**
	 * Same three-send, 60-second pattern as reachedForDrop, with its own counter and timer, for
	 * the trip on screen.
	 */
	public void startedForDrop() {
		Appconstants.timer_sfd = new Timer();
		Appconstants.timer_sfd.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (Appconstants.startedForDrop_count < 3) {
							Appconstants.startedForDrop_count++;
							if ((Appconstants.socket != null) && Appconstants.socket.isConnected()) {
								socketServices.startedForDrop(
										Appconstants.socket, "SFD",
										Appconstants.DEVICE_ID,
										jobsObject.tripID,
										Appconstants.DRIVER_ID, Appconstants.latitude,
										Appconstants.longitude, CalenderUtils
										.float2strSpecificFraction(
												Appconstants.speed, 3),
										direction, Appconstants.timestamp, "A");
							} else {
								connectionReEstablish(
										JobDetailsActivity.this);
								socketServices.startedForDrop(Appconstants.socket,
										"SFD", Appconstants.DEVICE_ID,
										jobsObject.tripID,
										Appconstants.DRIVER_ID, Appconstants.latitude,
										Appconstants.longitude, CalenderUtils
										.float2strSpecificFraction(
												Appconstants.speed, 3),
										direction, Appconstants.timestamp, "A");
							}
						} else {
							Appconstants.startedForDrop_count = 0;
							Appconstants.timer_sfd.cancel();
							LogUtils.errorLog("Appconstants.timer_sfd", "cancelled");
						}
					}
				});
			}

		}, 0, 60000);
	}

	/**
	 * Same three-tick schedule as the other timers, but a null socket only uses up a tick without
	 * sending. Each send carries TravellingDistance with three fraction digits, then resets it to
	 * 0 and writes a zero-distance point, so every message reports only the distance covered since
	 * the previous one.
	 */
	public void tripStartedforDrop() {
		Appconstants.timer_tsd = new Timer();
		Appconstants.timer_tsd.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (Appconstants.tripStartedForDrop_count < 3) {
							Appconstants.tripStartedForDrop_count++;
							if (Appconstants.socket != null) {
								if (Appconstants.socket.isConnected()) {
									socketServices.tripStartedForDrop(
											Appconstants.socket, "TSD",
											Appconstants.DEVICE_ID,
											jobsObject.tripID,
											Appconstants.DRIVER_ID, Appconstants.timestamp,
											Appconstants.latitude, Appconstants.longitude, 
											CalenderUtils.float2strSpecificFraction(Appconstants.speed, 3),
											direction, CalenderUtils.float2strSpecificFraction(Appconstants.TravellingDistance, 3),
											Appconstants.timestamp, "A");
									Appconstants.TravellingDistance = 0;
									insertZero();
								} else {
									connectionReEstablish(JobDetailsActivity.this);
									socketServices.tripStartedForDrop(Appconstants.socket,
											"TSD", Appconstants.DEVICE_ID,
											jobsObject.tripID,
											Appconstants.DRIVER_ID, Appconstants.timestamp,
											Appconstants.latitude, Appconstants.longitude,
											CalenderUtils
											.float2strSpecificFraction(
													Appconstants.speed, 3),
													direction, CalenderUtils
													.float2strSpecificFraction(
															Appconstants.TravellingDistance, 3),
															Appconstants.timestamp, "A");
									Appconstants.TravellingDistance = 0;
									insertZero();
								}
							}
						} else {
							Appconstants.tripStartedForDrop_count = 0;
							Appconstants.timer_tsd.cancel();
							LogUtils.errorLog("Appconstants.timer_tsd", "cancelled");
						}
					}
				});
			}

		}, 0, 60000);
	}

	/**
	 * Needs jobsObject and language to be set already. It builds the trip layout, creates
	 * SocketServices and the sensor arrays, fills the header and the map, loads the driver
	 * identity into Appconstants, and makes sure the polling service is running.
	 */
	public void initializeControls() {
		llJobDetails = (LinearLayout) inflater.inflate(R.layout.jobdetails,
				null);
		llTripStart = (LinearLayout) llJobDetails
				.findViewById(R.id.llTripStart);
		llTripArrived = (LinearLayout) llJobDetails
				.findViewById(R.id.llTripArrived);
		
		llTripOnTheWay = (LinearLayout) llJobDetails
				.findViewById(R.id.llTripOnTheWay);
		llDrop = (LinearLayout) llJobDetails.findViewById(R.id.llDrop);
		llPickup = (LinearLayout) llJobDetails.findViewById(R.id.llPickUp);
		llLabelTrip = (LinearLayout) llJobDetails
				.findViewById(R.id.llLabelTrip);
		llAllTrips = (LinearLayout) llJobDetails.findViewById(R.id.llAllTrips);
		tvStartingPoint = (TextView) llJobDetails
				.findViewById(R.id.tvStartingPoint);
		tvStartingArea = (TextView) llJobDetails
				.findViewById(R.id.tvStartingArea);
		tvStartingTime = (TextView) llJobDetails
				.findViewById(R.id.tvStartingTime);
		tvTripOnTheWay = (TextView) llJobDetails
				.findViewById(R.id.tvTripOnTheWay);
		tvViewMap = (TextView) llJobDetails.findViewById(R.id.tvViewMap);

		tvEndPoint = (TextView) llJobDetails.findViewById(R.id.tvEndPoint);
		tvEndArea = (TextView) llJobDetails.findViewById(R.id.tvEndArea);
		tvEndTime = (TextView) llJobDetails.findViewById(R.id.tvEndTime);
		tvPickDrop = (TextView) llJobDetails.findViewById(R.id.tvPickDrop);
		ivDropLine = (ImageView) llJobDetails.findViewById(R.id.ivDropLine);
		ivDropLine2 = (ImageView) llJobDetails.findViewById(R.id.ivDropLine2);
		ivPickupLine = (ImageView) llJobDetails.findViewById(R.id.ivPickUpLine);
		ivPickDropIcon = (ImageView) llJobDetails
				.findViewById(R.id.ivPickDropIcon);
		ivAc = (ImageView) llJobDetails.findViewById(R.id.ivAc);
		tvTripDate = (TextView) llJobDetails.findViewById(R.id.tvTripDate);
		tvTripId = (TextView) llJobDetails.findViewById(R.id.tvTripId);

		tvNextTrips = (TextView) llJobDetails.findViewById(R.id.tvNextTrips);
		tvAllTrips = (TextView) llJobDetails.findViewById(R.id.tvAllTrips);
		tvTripVehicleType = (TextView) llJobDetails
				.findViewById(R.id.tvTripVehicleType);
		tvJobLocationFrom = (TextView) llJobDetails
				.findViewById(R.id.tvJobLocationFrom);
		tvJobLocationTo = (TextView) llJobDetails
				.findViewById(R.id.tvJobLocationTo);
		tvFrom = (TextView) llJobDetails.findViewById(R.id.tvFrom);
		tvTo = (TextView) llJobDetails.findViewById(R.id.tvTo);
		tvHifun = (TextView) llJobDetails.findViewById(R.id.tvHifun);
		tvTripStart = (TextView) llJobDetails.findViewById(R.id.tvTripStart);

		tvTripArrived = (TextView) llJobDetails
				.findViewById(R.id.tvTripArrived);

		tvJobLocationFrom.setTypeface(GetFontBold(this));
		tvJobLocationTo.setTypeface(GetFontBold(this));
		tvFrom.setTypeface(GetFontBold(this));
		tvTo.setTypeface(GetFontBold(this));
		tvHifun.setTypeface(GetFontBold(this));
		tvTripOnTheWay.setTypeface(GetFontBold(this));
		tvTripStart.setTypeface(GetFontBold(this));
		tvTripArrived.setTypeface(GetFontBold(this));

		// getMap returns null when the map is not ready. In that case no markers are placed and
		// tvViewMap gets no click listener.
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		lvTripEmp = (ListView) llJobDetails.findViewById(R.id.lvTripEmp);

		socketServices = new SocketServices(this);

		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);

		sensorAccelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorMagneticField = sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// getRotationMatrix takes 3x3 matrices stored as 9 floats, and getOrientation writes
		// azimuth, pitch and roll into 3 floats.
		valuesAccelerometer = new float[3];
		valuesMagneticField = new float[3];

		matrixR = new float[9];
		matrixI = new float[9];

		matrixValues = new float[3];

		tvTripId.setText(jobsObject.tripID);
		tvTripDate.setText(CalenderUtils.getDateWithFormat());
		// Only "0" counts as no air conditioning, compared without regard to case. Every other
		// value shows "A/C", and the Hindi text is used only for the non-A/C case.
		if (jobsObject.vehicleType.equalsIgnoreCase("0")) {
			if (language.equalsIgnoreCase("English")) {
				tvTripVehicleType.setText("Non A/C");
			} else
				tvTripVehicleType.setText(getString(R.string.non));
		} else
			tvTripVehicleType.setText("A/C");

		if (map != null) {
			map.getUiSettings().setZoomGesturesEnabled(false);
			LatLng geoPoint_current = new LatLng(Appconstants.latitude,
					Appconstants.longitude);

			map.addMarker(new MarkerOptions().position(geoPoint_current)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.carlocater_icon)));
			// One marker per employee, parsed from string coordinates. A malformed value throws
			// NumberFormatException here.
			for (int i = 0; i < jobsObject.arrEmpObjects.size(); i++) {
				LatLng geoPoint = new LatLng(Double
						.parseDouble(jobsObject.arrEmpObjects.get(i).latitude),
						Double.parseDouble(jobsObject.arrEmpObjects.get(i).longitude));
				map.addMarker(new MarkerOptions()
				.position(geoPoint)
				.title(jobsObject.arrEmpObjects.get(i).Name)
				.snippet("  ")
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.person_locater_icon)));
			}
			// The camera centres on the first employee at zoom 13, not on the car marker.
			LatLng geoPoint_first = new LatLng(Double
					.parseDouble(jobsObject.arrEmpObjects.get(0).latitude),
					Double.parseDouble(jobsObject.arrEmpObjects.get(0).longitude));
			map.animateCamera(CameraUpdateFactory
					.newLatLngZoom(geoPoint_first, 13));

			map.getUiSettings().setZoomControlsEnabled(false);
			tvViewMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mapview) {
						mapview = false;
						llLabelTrip.setVisibility(View.GONE);
					} else {
						mapview = true;
						llLabelTrip.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		// Without "TAP" in commanID the labels are blue and read from the trip area to the last
		// employee's area. With "TAP" they are pink and read from the first employee's area to the
		// trip area.
		if (!jobsObject.commanID.contains("TAP")) {

			tvJobLocationFrom.setTextColor(getResources().getColor(
					R.color.jobblue));
			tvJobLocationTo.setTextColor(getResources().getColor(
					R.color.jobblue));
			tvFrom.setTextColor(getResources().getColor(R.color.jobblue));
			tvTo.setTextColor(getResources().getColor(R.color.jobblue));
			tvHifun.setTextColor(getResources().getColor(R.color.jobblue));
			tvJobLocationFrom.setText(jobsObject.area);
			tvJobLocationTo
			.setText(jobsObject.arrEmpObjects
					.get(jobsObject.arrEmpObjects.size() - 1).Area);

			// "0" takes the light icon and any other value the dark one. The list adapter sets
			// this icon again, testing for "1".
			if (jobsObject.vehicleType.equalsIgnoreCase("0")) {
				ivAc.setBackgroundResource(R.drawable.blue_ac_icon);
			} else {
				ivAc.setBackgroundResource(R.drawable.blue_ac_icon_dark);
			}

			if (!jobsObject.commanID.contains("TAP")) {
				tvPickDrop.setText(getString(R.string.jobid));
			} else {
				tvPickDrop.setText(getString(R.string.pickid));
			}
		} else {
			tvJobLocationFrom.setTextColor(getResources().getColor(
					R.color.jobpink));
			tvJobLocationTo.setTextColor(getResources().getColor(
					R.color.jobpink));
			tvFrom.setTextColor(getResources().getColor(R.color.jobpink));
			tvTo.setTextColor(getResources().getColor(R.color.jobpink));
			tvHifun.setTextColor(getResources().getColor(R.color.jobpink));
			tvJobLocationFrom.setText(jobsObject.arrEmpObjects.get(0).Area);
			tvJobLocationTo.setText(jobsObject.area);

			if (jobsObject.vehicleType.equalsIgnoreCase("0")) {
				ivAc.setBackgroundResource(R.drawable.pink_ac_icon);
			} else {
				ivAc.setBackgroundResource(R.drawable.pink_ac_icon_dark);
			}

			if (!jobsObject.commanID.contains("TAP")) {
				tvPickDrop.setText(getString(R.string.jobid));
			} else {
				tvPickDrop.setText(getString(R.string.pickid));
			}
		}

		// The driver and device identity go into static fields because every socket message built
		// in this class reads them from there.
		Appconstants.CabNo = SharedPrefUtils.getKeyValue(this,
				Appconstants.devicePrefName, Appconstants.cab_No);
		Appconstants.DriverName = SharedPrefUtils.getKeyValue(this,
				Appconstants.devicePrefName, Appconstants.driver_Name);
		Appconstants.DRIVER_ID = SharedPrefUtils.getKeyValue(this,
				Appconstants.devicePrefName, Appconstants.driver_Id);
		Appconstants.DEVICE_ID = SharedPrefUtils.getKeyValue(this,
				Appconstants.devicePrefName, Appconstants.device_Id);
		tvcabno.setText(Appconstants.CabNo);
		tvDriverName.setText(Appconstants.DriverName);
		tvDriverId.setText(Appconstants.DRIVER_ID);

		// The polling service is started only when it is not already running. When the socket is
		// not connected, a reconnect is attempted first.
		if (!isMyServiceRunning()) {
			if (Appconstants.socket != null && Appconstants.socket.isConnected()) {
				Intent intent = new Intent(this, PollingData.class);
				startService(intent);
			} else {
				connectionReEstablish(this);
				Intent intent = new Intent(this, PollingData.class);
				startService(intent);
			}
		}

		tvAllTrips.setClickable(true);
		tvAllTrips.setFocusable(true);
		tvAllTrips.setEnabled(true);

		hideLoader();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Each event copies its three values into the array for its sensor type, and then the
	 * orientation is recomputed from both arrays. getRotationMatrix returns false when the
	 * readings cannot give a rotation, and direction then keeps its previous value.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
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

		boolean success = SensorManager.getRotationMatrix(matrixR, matrixI,
				valuesAccelerometer, valuesMagneticField);

		if (success) {
			SensorManager.getOrientation(matrixR, matrixValues);

			double azimuth = Math.toDegrees(matrixValues[0]);
			double pitch = Math.toDegrees(matrixValues[1]);
			double roll = Math.toDegrees(matrixValues[2]);

			// getOrientation gives an azimuth between -180 and 180 degrees. Positive values become
			// 360 minus the value, so 30 becomes 330, while negative values keep their sign for
			// the next step.
			if (azimuth > 0) {
				azimuth = 180.0f - azimuth + 180.0f;
			}

			// The whole degrees of the angle are kept, without the sign: 330.0 gives "330", -45.5
			// gives "45", 7.25 gives "7".
			direction = String.valueOf((int) Math.abs(azimuth));
		}
	}

	/**
	 * The sensors are registered here and unregistered in onPause, so the compass runs only while
	 * the screen is visible. Location is requested only when no fix is held yet, that is while
	 * both coordinates are exactly 0.
	 */
	@Override
	protected void onResume() {
		sensorManager.registerListener(this, sensorAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(this, sensorMagneticField,
				SensorManager.SENSOR_DELAY_NORMAL);
		// Clears the shared list of unselected employees left over from an earlier start attempt.
		Appconstants.list = new ArrayList<EmpObject>();

		summarydistance();
		if (Appconstants.latitude == 0 && Appconstants.longitude == 0)
			activate();

		tvAllTrips.setClickable(true);
		tvAllTrips.setFocusable(true);
		tvAllTrips.setEnabled(true);
		super.onResume();
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(this, sensorAccelerometer);
		sensorManager.unregisterListener(this, sensorMagneticField);
		super.onPause();
	}

	/**
	 * Lists the employees not in list, names them in the question, and on confirmation reports
	 * them and starts the trip. Example: employees A, B and C, with only B tapped, give
	 * Appconstants.list [A, C], alStr with their IDs, and the text "Is A, C" followed by the
	 * confirmation string.
	 */
	public void confirmNoShowsDialog(final String type) {
		// Customdialog
		language = SharedPrefUtils.getKeyValue(this,
				Appconstants.myPrefName, Appconstants.Type_Language);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(R.layout.minimum_passengers);

		TextView tvOnly = (TextView) dialog
				.findViewById(R.id.tvOnly);
		String str = "";

		alStr = new ArrayList<String>();
		Appconstants.list = new ArrayList<EmpObject>();

		if (alStr.size() == 0) {
			for (int i = 0; i < jobsObject.arrEmpObjects.size(); i++) {

				// contains relies on EmpObject equality, the same test onListClick uses when it
				// adds and removes employees.
				if (!list.contains(jobsObject.arrEmpObjects.get(i))) {

					Appconstants.list.add(jobsObject.arrEmpObjects.get(i));
					alStr.add(jobsObject.arrEmpObjects.get(i).EmployeeID);
				}
			}

			// The loop runs over the trip's employee count but reads only indexes within
			// Appconstants.list. Names after the first are joined with ", ".
			for (int i = 0; i < jobsObject.arrEmpObjects.size(); i++) {
				if (i < Appconstants.list.size())
					if (!str.equalsIgnoreCase(""))
						str = str + ", " + Appconstants.list.get(i).Name;
					else
						str = Appconstants.list.get(i).Name;
			}

		}

		if (language.equalsIgnoreCase("English")) {
			tvOnly.setText("Is " + str
					+ " " + getResources().getString(R.string.r_u_sure));
		} else {
			tvOnly.setText(getResources().getString(R.string.are_hindi)
					+ " " + str
					+ " " + getResources().getString(R.string.r_u_sure_hindi));
		}

		Button btnOk = (Button) dialog
				.findViewById(R.id.btnMinimumOk);
		Button btn_cancel = (Button) dialog
				.findViewById(R.id.btnMinimumCancel);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Equal sizes mean nobody was selected, so the trip cannot start and an alert is
				// shown. Otherwise each unselected employee is reported with its own message, and
				// the trip starts exactly as in the full-selection case. These messages go to
				// Appconstants.socket as it is, without the connection check the other sends make.
				if (!(Appconstants.list.size() == jobsObject.arrEmpObjects.size())) {

					for (int i = 0; i < Appconstants.list.size(); i++) {
						socketServices.noShowDrop(Appconstants.socket,
								"NSD", Appconstants.DEVICE_ID,
								jobsObject.tripID,
								Appconstants.DRIVER_ID, Appconstants.list
								.get(i).EmployeeID, Appconstants.latitude,
								Appconstants.longitude, CalenderUtils
								.float2strSpecificFraction(
										Appconstants.speed, 3),
										direction, Appconstants.timestamp, "A");
					}
					tripStartedforDrop();
					Bundle b = new Bundle();
					b.putSerializable("obj", jobsObject);
					Intent intent = new Intent(JobDetailsActivity.this,
							EmployeeMap.class);

					intent.putExtras(b);
					intent.putExtra("Count", jobsObject.arrEmpObjects.size());
					intent.putExtra("Type", type);
					intent.putExtra("Names", alStr);
					startActivityForResult(intent, 1000);

					llRemainingTrips.setFocusable(true);
					llRemainingTrips.setClickable(true);
					llRemainingTrips.setEnabled(true);

					llSummary.setFocusable(true);
					llSummary.setClickable(true);
					llSummary.setEnabled(true);

					finish();
				} else {
					noEmployeeSelected();
				}

				// Runs in both outcomes, so the start button works again if the trip did not leave
				// this screen.
				llTripStart.setFocusable(true);
				llTripStart.setEnabled(true);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llTripStart.setFocusable(true);
				llTripStart.setEnabled(true);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Each call flips membership, so two taps on the same row cancel out. Rows call this only
	 * after arrival and only for trips whose commanID contains "TAD".
	 */
	@Override
	public void onListClick(int pos, EmpObject empobj) {
		if (!list.contains(empobj))
			list.add(empobj);
		else
			list.remove(empobj);
	}

	public void noEmployeeSelected() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Alert");

		if (language.equalsIgnoreCase("English")) {
			builder.setMessage("Please select atleast one employee to start the trip.");
		} else {
			builder.setMessage(getResources().getString(R.string.Please_select_hindi));
		}

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * An inner class, so getView reads the activity's list, socketServices and direction. Each row
	 * it builds also sets shared header views such as ivAc, tvPickDrop, llDrop and llPickup. It
	 * keeps its own trip reference, which refresh replaces.
	 */
	public class JobsAdapter extends BaseAdapter {
		private Context context;
		private ListClickListner clickListner;
		private JobsObject jobsObject;

		public JobsAdapter(Context context, JobsObject obj,
				ListClickListner clickListner) {
			this.clickListner = clickListner;
			this.context = context;
			this.jobsObject = obj;
		}

		@Override
		public int getCount() {
			return jobsObject.arrEmpObjects.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so selection
			// state comes from list and the row tag rather than from a reused view.
			LinearLayout rowView = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.job_child_cell2, null);
			TextView tvEmpName = (TextView) rowView.findViewById(R.id.tvEmpName);
			TextView tvEmpArea = (TextView) rowView.findViewById(R.id.tvEmpArea);
			TextView tvEmppickTime = (TextView) rowView
					.findViewById(R.id.tvEmppickTime);

			final ImageView ivGender = (ImageView) rowView.findViewById(R.id.ivGender);
			ImageView ivMapPoint = (ImageView) rowView
					.findViewById(R.id.ivMapPoint);

			ImageView checkBox = (ImageView) rowView.findViewById(R.id.cbSelect);

			final EmpObject empObject = jobsObject.arrEmpObjects.get(position);

			// The gender icon shows blue when the employee is in list and grey otherwise. Only "F"
			// gives the female icon; every other value gives the male one.
			if (list.contains(empObject)) {
				if (empObject.gender.equalsIgnoreCase("F")) {
					ivGender.setBackgroundResource(R.drawable.blue_selected_female);
				} else {
					ivGender.setBackgroundResource(R.drawable.blue_selected_man);
				}
			} else {
				if (empObject.gender.equalsIgnoreCase("F")) {
					ivGender.setBackgroundResource(R.drawable.gray_female_icon);
				} else {
					ivGender.setBackgroundResource(R.drawable.gray_icon_male);
				}
			}

			// Texts over 12 characters are cut to their first 11 plus "..". A 15-character name
			// shows 11 characters and "..", and a name of exactly 12 characters is shown whole.
			if (empObject.Area.length() > 12)
				tvEmpArea.setText(empObject.Area.substring(0, 11) + "..");
			else
				tvEmpArea.setText(empObject.Area);

			if (empObject.Name.length() > 12)
				tvEmpName.setText(empObject.Name.substring(0, 11) + "..");
			else
				tvEmpName.setText(empObject.Name);

			// Same parsing as the trip times in initialize: collapse double spaces, take word 3,
			// and split off its last two characters with a space.
			if (empObject.time.contains("  ")) {
				empObject.time = empObject.time.replace("  ", " ");
			} 

			String str[] = empObject.time.split(" ");
			
			tvEmppickTime.setText(str[3].substring(0, str[3].length()-2)+" "+str[3].substring(str[3].length()-2,str[3].length()));

			// Trips without "TAP" get the drop layout, with the call icon visible. "TAP" trips get
			// the pickup layout, where pink gender icons replace the selection colours and the
			// call icon is hidden.
			if (!jobsObject.commanID.contains("TAP")) {

				ivPickDropIcon.setBackgroundResource(R.drawable.d_icon);
				if (jobsObject.vehicleType.equalsIgnoreCase("1")) {
					ivAc.setBackgroundResource(R.drawable.blue_ac_icon_dark);
				} else {
					ivAc.setBackgroundResource(R.drawable.blue_ac_icon);
				}

				tvPickDrop.setTextColor(getResources().getColor(
						R.color.jobblue));

				ivDropLine.setVisibility(View.VISIBLE);
				ivDropLine2.setVisibility(View.VISIBLE);
				llDrop.setVisibility(View.VISIBLE);
				llPickup.setVisibility(View.GONE);
				tvStartingArea.setText(jobsObject.area);
				ivMapPoint
				.setBackgroundResource(R.drawable.locater_blue);

				checkBox.setVisibility(View.VISIBLE);

				checkBox.setTag("Drop");

			} else {
				ivPickDropIcon.setBackgroundResource(R.drawable.p_icon);

				if (jobsObject.vehicleType.equalsIgnoreCase("1")) {
					ivAc.setBackgroundResource(R.drawable.pink_ac_icon_dark);
				} else {
					ivAc.setBackgroundResource(R.drawable.pink_ac_icon);
				}
				tvPickDrop.setTextColor(getResources().getColor(
						R.color.jobpink));
				ivPickupLine.setVisibility(View.GONE);
				llPickup.setVisibility(View.VISIBLE);
				llDrop.setVisibility(View.GONE);
				tvEndArea.setText(jobsObject.subarea);

				if (empObject.gender.equalsIgnoreCase("F")) {
					ivGender.setBackgroundResource(R.drawable.female_pink_icon);
				} else {
					ivGender.setBackgroundResource(R.drawable.male_pink_icon);
				}
				ivMapPoint
				.setBackgroundResource(R.drawable.pink_locter);

				checkBox.setVisibility(View.GONE);
				checkBox.setTag("Pick");
			}
			// The tag is true while the employee is not selected. Each accepted tap flips it
			// together with the icon and list, which keeps the three in step.
			rowView.setTag(!list.contains(empObject));
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Taps are ignored until the arrived button has been pressed, and then only
					// for trips whose commanID contains "TAD".
					if (isArrived) {
						if (jobsObject.commanID.contains("TAD")) {
							boolean status = (Boolean) v.getTag();
							if (status) {
								if (empObject.gender.equalsIgnoreCase("F")) {
									ivGender.setBackgroundResource(R.drawable.blue_selected_female);
								} else {
									ivGender.setBackgroundResource(R.drawable.blue_selected_man);
								}

								v.setTag(false);
							} else {
								if (empObject.gender.equalsIgnoreCase("F")) {
									ivGender.setBackgroundResource(R.drawable.gray_female_icon);
								} else {
									ivGender.setBackgroundResource(R.drawable.gray_icon_male);
								}
								v.setTag(true);

							}
							clickListner.onListClick(position, empObject);
						}
					}
				}
			});

			// Sends a call request for this employee with the employee's own coordinates and the
			// stored meter status. The send does not depend on the selection state.
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					socketServices.driverCallEmployee(Appconstants.socket,
							"DCE", Appconstants.DEVICE_ID,
							jobsObject.tripID,
							Appconstants.DRIVER_ID, empObject.EmployeeID, seqNo
							+ "", empObject.latitude,
							empObject.longitude, CalenderUtils
							.float2strSpecificFraction(
									Appconstants.speed, 3),
									direction, Appconstants.timestamp, SharedPrefUtils
									.getKeyValue(JobDetailsActivity.this,
											Appconstants.myPrefName,
											Appconstants.METER_STATUS), "A");
				}
			});
			return rowView;
		}

		/**
		 * Replaces the trip this adapter shows and redraws the list. The activity's own jobsObject
		 * field is not changed.
		 */
		public void refresh(JobsObject obj) {
			this.jobsObject = obj;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The super call runs in every case, so on newer platforms the back key goes to the
		// platform's default handling, which in turn calls the empty onBackPressed.
		if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR_MR1
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Take care of calling this method on earlier versions of
			// the platform where it doesn't exist.
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Left empty, so the back key does not close this screen. Leaving goes through the trip
	 * buttons, which finish it.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Called back from the language dialog. It repeats the English labels set in initialize and
	 * also relabels tvPickDrop by trip type.
	 */
	@Override
	public void English() {

		tvAllTrips.setText(getString(R.string.all_trips));
		tvNextTrips.setText(getString(R.string.next_trip));
		tvTripStart.setText(getString(R.string.start));
		tvTripArrived.setText(getString(R.string.arrived));
		tvTripOnTheWay.setText(getString(R.string.ontheway));
		tvEndPoint.setText(getString(R.string.destination));
		tvStartingPoint.setText(getString(R.string.starting_point));

		if (!jobsObject.commanID.contains("TAP")) {
			tvPickDrop.setText(getString(R.string.jobid));
		} else {
			tvPickDrop.setText(getString(R.string.pickid));
		}

		tvtrips.setText(getString(R.string.trips));
		tvsummary.setText(getString(R.string.summary));
		tvTripStartEnd.setText(getString(R.string.end_shift));
	}

	/**
	 * Hindi counterpart of English, with the same choice of tvPickDrop label by trip type.
	 */
	@Override
	public void Hindi() {

		tvAllTrips.setText(getString(R.string.all_trips_hindi));
		tvNextTrips.setText(getString(R.string.next_trip_hindi));
		tvTripStart.setText(getString(R.string.start_hindi));
		tvTripArrived.setText(getString(R.string.arrived_hindi));
		tvTripOnTheWay.setText(getString(R.string.ontheway_hindi));
		tvEndPoint.setText(getString(R.string.destination_hindi));
		tvStartingPoint.setText(getString(R.string.starting_point_hindi));

		if (!jobsObject.commanID.contains("TAP")) {
			tvPickDrop.setText(getString(R.string.jobid_hindi));
		} else {
			tvPickDrop.setText(getString(R.string.pickid_hindi));
		}

		tvtrips.setText(getString(R.string.trips_hindi));
		tvsummary.setText(getString(R.string.summary_hindi));
		tvTripStartEnd.setText(getString(R.string.endshift_hindi));
	}

	public void alertDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Writes one row to tbLatLon with the current coordinates and a distance of 0.0. Any exception
	 * is printed and swallowed, and the database is closed in every case.
	 */
	public void insertZero() {
		SQLiteDatabase database = null;

		try {

			database = DatabaseHelper.openDataBase();
			SQLiteStatement sqLiteStatement = database
					.compileStatement("Insert into tbLatLon (Latitude,Longitude,Distance) values(?,?,?)");

			sqLiteStatement.bindDouble(1, Appconstants.latitude);
			sqLiteStatement.bindDouble(2, Appconstants.longitude);
			sqLiteStatement.bindDouble(3, 0.0);

			sqLiteStatement.executeInsert();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Sorts the given list in place and returns the same list. Each comparison first stores a
	 * padded, 24-hour startTime back into both jobs. A double space becomes " 0", so "x  3:45PM"
	 * becomes "x 03:45PM" and then "x 15:45PM". Converting a value again leaves it unchanged, so
	 * repeated comparisons are stable. The converted strings are compared character by character.
	 */
	public ArrayList<JobsObject> sort(String field,
			ArrayList<JobsObject> jobs) {

		Collections.sort(jobs, new Comparator<JobsObject>() {

			@Override
			public int compare(JobsObject o1, JobsObject o2) {
				if (o1.startTime.contains("  ")) {
					o1.startTime = o1.startTime.replaceAll("  ", " 0");

				}
				o1.startTime = convertto24hours(o1.startTime);

				if (o2.startTime.contains("  ")) {
					o2.startTime = o2.startTime.replaceAll("  ", " 0");
				}
				o2.startTime = convertto24hours(o2.startTime);

				return o1.startTime.compareTo(o2.startTime);
			}
		});

		return jobs;
	}

	/**
	 * The hour is read as the two characters that come seven and six places before the end, just
	 * ahead of ":MM" and the marker. The result keeps the first 12 characters, so the hour must
	 * start at index 12 for the parts to line up. For PM, "03" becomes "15" and 12 stays 12; a
	 * one-digit hour after a space, such as " 3", also becomes "15". For AM, 12 becomes "00". The
	 * marker stays at the end, so a converted value passes through again unchanged.
	 */
	public String convertto24hours(String time) {
		if (time
				.substring(time.length() - 2, time.length())
				.equalsIgnoreCase("PM")) {
			if (!(time.substring(time.length() - 7,
					time.length() - 5).contains(" "))) {
				if (!(Integer.parseInt(time.substring(time.length() - 7,
						time.length() - 5)) == 12)) {

					if (Integer.parseInt(time.substring(
							time.length() - 7, time.length() - 5)) < 12) {
						String hours = ((Integer.parseInt(time.substring(
								time.length() - 7, time.length() - 5)) + 12) + "");

						time = time.substring(0, 12) + hours
								+ time.substring(time.length() - 5, time.length());
					}
				}
			} else {
				String hours = ((Integer.parseInt(time.substring(
						time.length() - 6, time.length() - 5)) + 12) + "");

				time = time.substring(0, 12) + hours
						+ time.substring(time.length() - 5, time.length());
			}
		} else if (time.substring(time.length() - 2, time.length()).equalsIgnoreCase("AM") 
				&& !(time.substring(time.length() - 7, time.length() - 5).contains(" "))) {
			if (Integer.parseInt(time.substring(time.length() - 7, time.length() - 5)) == 12) {
				time = time.substring(0, 12) + "00"
						+ time.substring(time.length() - 5, time.length());
			}
		}
		return time;
	}

	/**
	 * Callback for each new fused fix. Track points are recorded only while the meter status is
	 * "4" or "5" and both coordinates are positive. A fix that is not positive on both axes is
	 * replaced by the previous stored coordinates. The timestamp has the form MMddyyHHmmss, so
	 * characters 2 to 4 give the day and characters 6 onward give HHmmss as a number.
	 */
	@Override
	public void onsuccess(LatLng latLng, long gps_time, double speed) {
		if ((SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName, Appconstants.METER_STATUS)
				.equalsIgnoreCase("4") || SharedPrefUtils.getKeyValue(this,
						Appconstants.myPrefName, Appconstants.METER_STATUS)
						.equalsIgnoreCase("5")) && latLng.latitude > 0 && latLng.longitude > 0) {
			Appconstants.distance = Appconstants.locationDA.insertLatLon(latLng.latitude,
					latLng.longitude);
		}

		if (latLng.latitude > 0 && latLng.longitude > 0) {
			Appconstants.latitude = latLng.latitude;
			Appconstants.longitude = latLng.longitude;
		} else {
			Appconstants.latitude = Appconstants.locationDA.getpreviousLat();
			Appconstants.longitude = Appconstants.locationDA.getPreviouslongs();
		}

		Appconstants.timestamp = converttotwentyfourhours(gps_time);
		Appconstants.speed = convertSpeed(speed);

		// Shift type "0": on the day stored as shiftdate, once the time passes 210000 (21:00:00),
		// the driver is marked unavailable. The polling service stops, a "UR" message is sent and
		// the status becomes "1". An existing status of "1" prevents a repeat.
		if (SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName, Appconstants.shiftType)
				.equalsIgnoreCase("0")) {
			if (SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName,  Appconstants.shiftdate)
					.equalsIgnoreCase(Appconstants.timestamp.substring(2, 4))) {
				if (Integer.parseInt(Appconstants.timestamp.substring(6, Appconstants.timestamp
						.length())) > 210000) {
					if (!SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName,
							Appconstants.METER_STATUS).equalsIgnoreCase("1")) {
						stopService(new Intent(this, PollingData.class));
						socketServices.unAvailableRequest(Appconstants.socket, "UR",

								Appconstants.DEVICE_ID, seqNo, Appconstants.DRIVER_ID, Appconstants.timestamp,

								Appconstants.latitude, Appconstants.longitude,

								CalenderUtils.float2strSpecificFraction(Appconstants.speed, 3),

								Appconstants.timestamp, "A");

						KeyValue keyvalue = new KeyValue(Appconstants.METER_STATUS, "1");
						SharedPrefUtils.setValue(this, Appconstants.myPrefName,
								keyvalue);
					}

				}

			}
		}
		// Shift type "1": on any day other than shiftdate, once the time passes 90000 (09:00:00),
		// the same unavailable steps run, guarded the same way by status "1".
		if (SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName, Appconstants.shiftType)
				.equalsIgnoreCase("1")) {
			if (!SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName, Appconstants.shiftdate)
					.equalsIgnoreCase(Appconstants.timestamp.substring(2, 4))) {
				if (Integer.parseInt(Appconstants.timestamp.substring(6, Appconstants.timestamp
						.length())) > 90000) {
					if (!SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName,
							Appconstants.METER_STATUS).equalsIgnoreCase("1")) {
						stopService(new Intent(this, PollingData.class));  
						socketServices.unAvailableRequest(Appconstants.socket, "UR",

								Appconstants.DEVICE_ID, seqNo, Appconstants.DRIVER_ID, Appconstants.timestamp,

								Appconstants.latitude, Appconstants.longitude,

								CalenderUtils.float2strSpecificFraction(Appconstants.speed, 3),

								Appconstants.timestamp, "A");

						KeyValue keyvalue = new KeyValue(Appconstants.METER_STATUS, "1");
						SharedPrefUtils.setValue(this, Appconstants.myPrefName,  keyvalue);
					}

				}

			}

		}

		// Requests the next fix after 9000 ms, so fixes keep arriving through this callback as
		// long as the client stays connected.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (Appconstants.latlangUtility != null) {
					if (Appconstants.latlangUtility.getlocationClient().isConnected()) {
						Appconstants.latlangUtility.getLatLang();
					}
				}
			}
		}, 9000);
	}

	/**
	 * Acts only while no fix has been obtained. It drops the fused client and falls back to
	 * locationUtility, which activate must already have created.
	 */
	@Override
	public void onfail() {
		if (Appconstants.latitude == 0 && Appconstants.longitude == 0) {
			if (Appconstants.latlangUtility != null) {
				if (Appconstants.latlangUtility.getlocationClient().isConnected()) {
					Appconstants.latlangUtility.getlocationClient().disconnect();
				}
			}
			Appconstants.locationUtility.getLocation(this);
		}
	}

	/**
	 * Fallback result, used only while both coordinates are still 0. A null location is ignored,
	 * and coordinates that are not positive are replaced by the previous stored ones. A track
	 * point is recorded only while the meter status is "4" or "5".
	 */
	@Override
	public void gotLocation(Location loc) {
		if (Appconstants.latitude == 0 && Appconstants.longitude == 0) {
			if (loc != null) {

				if (loc.getLatitude() > 0 && loc.getLongitude() > 0) {
					Appconstants.latitude = loc.getLatitude();
					Appconstants.longitude = loc.getLongitude();
				} else {
					Appconstants.latitude = Appconstants.locationDA.getpreviousLat();

					Appconstants.longitude = Appconstants.locationDA.getPreviouslongs();
				}

				Appconstants.timestamp = converttotwentyfourhours(loc.getTime());
				LogUtils.errorLog("gotlocation", "gotlocation");

				if (SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName, Appconstants.METER_STATUS)
						.equalsIgnoreCase("4")|| SharedPrefUtils.getKeyValue(this,
								Appconstants.myPrefName, Appconstants.METER_STATUS)
								.equalsIgnoreCase("5")) {

					Appconstants.distance = Appconstants.locationDA.insertLatLon(
							Appconstants.latitude, Appconstants.longitude);
				}

				Appconstants.speed = convertSpeed(loc.getSpeed());
			}
		}
	}

	/**
	 * Formats the time in 12-hour form with the marker, then rewrites the hour at indexes 6 to 8.
	 * PM adds 12 unless the hour is 12, and 12 AM becomes "00". The marker is then cut off, which
	 * leaves 12 characters. Example: "…090507PM" becomes "…210507".
	 */
	public static String converttotwentyfourhours(long gpstime) {
		SimpleDateFormat formatter = new SimpleDateFormat("MMddyyhhmmssa", Locale.US);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(gpstime);

		String format = formatter.format(calendar.getTime());

		if (format.substring(format.length() - 2, format.length())
				.equalsIgnoreCase("PM")) {
			if (!(Integer.parseInt(format.substring(6, 8)) == 12)) {
				String hours = ((Integer.parseInt(format.substring(6, 8)) + 12) + "");
				format = format.substring(0, 6) + hours
						+ format.substring(8, format.length());
			}
		} else if (format.substring(format.length() - 2, format.length()).equalsIgnoreCase("AM")) {
			if (Integer.parseInt(format.substring(6, 8)) == 12) {
				format = format.substring(0, 6) + "00" + format.substring(8, format.length());
			}
		}
		return format.substring(0, format.length() - 2);
	}

	/**
	 * Creates the location helpers in Appconstants. When Play services are available, the fused
	 * client gets 3000 ms to connect before a fix is requested; if it is not connected by then,
	 * locationUtility is used instead. Without Play services, locationUtility is used at once.
	 * Results arrive in onsuccess, onfail or gotLocation.
	 */
	public void activate() {

		Appconstants.locationUtility = new LocationUtility(this);

		Appconstants.locationDA = new LocationDA(this);

		if (checkPlayStoreAvailability()) {
			Appconstants.latlangUtility = LatlangUtility.getInstance(this);
			Appconstants.latlangUtility.setListner(this);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (Appconstants.latlangUtility != null
							&& Appconstants.latlangUtility.getlocationClient()
									.isConnected()) {
						Appconstants.latlangUtility.getLatLang();
					} else
						Appconstants.locationUtility.getLocation(JobDetailsActivity.this);
				}
			}, 3000);

		} else {
			Appconstants.locationUtility.getLocation(this);
		}
	}
}
