/*
 * Runs the driver's screen for one trip, either a pickup (its ID or type contains "TAP") or a
 * drop, and steps through it stop by stop. initialize reads the trip from the intent extras and
 * builds the map, the next-stop panel and a strip of circle cells, one per employee plus the
 * destination. It then wires the buttons. The OTP, no-show and replacement dialogs move the shared
 * index first_person and the counters noOfEmpChecked and noOfUnChecked, and showCircles redraws
 * the strip and the action label from those values. Each trip event goes through SocketServices on
 * the socket kept in Appconstants, carrying the compass heading that onSensorChanged keeps in
 * direction. The route is fetched and parsed by two AsyncTasks and drawn as one polyline, and
 * showTripSummary stores the trip and leads back to the job list.
 */
package com.gardania.employeetransport;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.dataaccesslayer.SummaryDA;
import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.handler.RouteParser;
import com.gardania.employeetransport.listners.ListenerForLanguage;
import com.gardania.employeetransport.object.EmpObject;
import com.gardania.employeetransport.object.JobsObject;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.services.SocketServices;
import com.gardania.employeetransport.utilities.CalenderUtils;
import com.gardania.employeetransport.utilities.LogUtils;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements SensorEventListener so the compass heading can go into every socket message, and
 * ListenerForLanguage so English() and Hindi() can relabel the action panel when the language
 * changes. Much of its behaviour rests on static fields in Appconstants: the socket, the position,
 * speed and distance, the two repeat timers, the no-show list and the shared no-show button. These
 * outlive this activity.
 */
public class EmployeeMap extends BaseActivity implements SensorEventListener,
		ListenerForLanguage {

	public int seconds = 59;

	public int minutes = 1;
	/**
	 * noOfEmpChecked counts handled employees. The OTP, no-show and replacement dialogs raise it,
	 * and so does showCircles when it passes a listed employee in drop mode. noOfUnChecked counts
	 * only those showCircles passes, so the difference between the two is the number handled
	 * through dialogs.
	 */
	public int noOfEmpChecked = 0, noOfUnChecked = 0;

	/**
	 * llEndArrived is the main action panel; the text of tvEndArrived inside it decides whether a
	 * tap means arrival/drop or trip end.
	 */
	private LinearLayout llCircles, llEmpMap, llEndArrived;
	private Marker currentPosition;
	private ImageView ivEmployeeCall, ivcurrentloc;
	private ListView lvMapEmployees;
	private TextView tvNextTrips, tvAllTrips, tv_nextPoint, tv_picup,
			tv_eName, tv_starttime;
	private TextView tvEndArrived, tv_nextPointaddress, tv_nextPointaddress1;
	private Button btnTripEnd;
	private ImageView iv_smallEmpPic, iv_msg, iv_menu;
	private GoogleMap map;
	/**
	 * One directions request URL per employee index, filled by addRoute and handed to DownloadTask
	 * as a whole.
	 */
	private String[] url;
	private JobsObject jobsObject;
	private MyAdapter adapter;
	private String type, language;
	/**
	 * cell_width is the width of one circle cell in pixels, derived in initialize from the screen
	 * width and the employee count.
	 */
	private int width, Height, cell_width;
	/**
	 * Heading in whole degrees as text; stays "0" until onSensorChanged first builds a rotation
	 * matrix.
	 */
	private String direction = "0";

	/**
	 * first_person is the index into jobsObject.arrEmpObjects of the employee currently shown in
	 * the panel and targeted by the OTP, call and no-show actions; it can reach
	 * arrEmpObjects.size(), which means every stop is done.
	 */
	private int first_person = 0, endTrip = 0, j = 0;

	/**
	 * Employee IDs passed in the "Names" extra. Drop trips draw these employees as crossed and
	 * skip them when moving to the next stop.
	 */
	private ArrayList<String> alstr;
	private SocketServices socketServices;
	/**
	 * ID and OTP used by the repeated arrival and drop messages; the timers read them again on
	 * every tick.
	 */
	private String employee_id, employee_otp;
	private SummaryDA summaryDA;

	public float pixel = 0;

	private boolean isfirsttime = true;

	/**
	 * Builds the screen once the base layout exists. The intent must carry "Type", "Names" and a
	 * serialized JobsObject under "obj"; type and jobsObject have to be set before
	 * intializeControls runs, because that call draws the route from them. The view built there is
	 * attached to llBaseMiddle only at the end, after every listener is in place.
	 */
	@SuppressLint("NewApi")
	@Override
	public void initialize() {

		summaryDA = new SummaryDA(this);

		llBaseBottom.setVisibility(View.GONE);

		type = getIntent().getExtras().getString("Type");

		alstr = getIntent().getExtras().getStringArrayList("Names");
		jobsObject = (JobsObject) getIntent().getExtras().getSerializable("obj");

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		pixel = metrics.density;

		// Must precede the next line: socketServices is created inside intializeControls, so
		// reversing the order would dereference a null field.
		intializeControls();
		// The header counter shows how many jobs SocketServices returns from preferences, not the
		// number of employees in this trip.
		tvnooftrips.setText(socketServices
				.getJobsFromPreferences().size()
				+ "");

		tvcurrentdate.setVisibility(View.VISIBLE);
		// The trip ID is shown in the date field of the base header.
		tvcurrentdate.setText("Trip ID: " + jobsObject.tripID);

		// Only the value English, in any case, selects English text; every other value selects the
		// non-English strings throughout this class.
		language = SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName,
				Appconstants.Type_Language);

		if (language.equalsIgnoreCase("English")) {
			// type comes from the intent while several later checks use jobsObject.commanID; both
			// are tested for the TAP marker. Pickups show the call icon and start on the arrived
			// label, drops hide it and start on the drop label.
			if (type.contains("TAP")) {
				ivEmployeeCall.setVisibility(View.VISIBLE);
				tvEndArrived.setText(getResources().getString(R.string.arrived));
			} else {
				ivEmployeeCall.setVisibility(View.GONE);
				tvEndArrived.setText(getResources().getString(R.string.drop));
			}
		} else {
			if (type.contains("TAP")) {
				ivEmployeeCall.setVisibility(View.VISIBLE);
				tvEndArrived.setText(getResources().getString(
						R.string.arrived_hindi));
			} else {
				ivEmployeeCall.setVisibility(View.GONE);
				tvEndArrived.setText(getResources().getString(
						R.string.drop_hindi));
			}
		}

		Display mDisplay = getWindowManager().getDefaultDisplay();
		width = mDisplay.getWidth();
		Height = mDisplay.getHeight();
		// Pickups show the destination as an extra cell and drops with TAD do not, so the width is
		// split over n + 1 or n cells. A 720 px screen with 3 employees gives 180 px per cell for
		// a pickup and 240 px for a drop.
		if (jobsObject.commanID.contains("TAP")) {
			cell_width = width / (jobsObject.arrEmpObjects.size() + 1);

		} else {
			cell_width = width / (jobsObject.arrEmpObjects.size());
		}

		// Runs one index past the last employee; that extra index is the destination cell.
		for (int i = 0; i < jobsObject.arrEmpObjects.size() + 1; i++) {
			RelativeLayout llcircle = (RelativeLayout) inflater.inflate(
					R.layout.circle_cell, null);
			ImageView ivCircle = (ImageView) llcircle
					.findViewById(R.id.ivCircle);

			ImageView ivOrangeLine = (ImageView) llcircle
					.findViewById(R.id.ivOrangeLine);
			ImageView ivOrangeLine2 = (ImageView) llcircle
					.findViewById(R.id.ivOrangeLine2);
			TextView tvEmployeePickupDroptime = (TextView) llcircle
					.findViewById(R.id.tvEmployeePickupDroptime);
			ImageView ivStartingCar = (ImageView) llcircle
					.findViewById(R.id.ivStartingCar);
			ImageView ivMainVerticalLine = (ImageView) llcircle
					.findViewById(R.id.ivMainVerticalLine);
			ImageView ivStartingOrangeLine = (ImageView) llcircle
					.findViewById(R.id.ivStartingOrangeLine);
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
					cell_width, LayoutParams.WRAP_CONTENT);

			// Drop trips tag each listed employee "cross" with a blue icon and the rest
			// "empty_round"; showCircles rebuilds these tags the same way. Pickup cells get no tag
			// here.
			if (!type.contains("TAP")) {
				if (i < jobsObject.arrEmpObjects.size()) {
					if (i == 0) {
						ivStartingOrangeLine.setVisibility(View.VISIBLE);
						ivStartingCar.setVisibility(View.VISIBLE);
						// The start-line drawable depends on the count: with one or two employees
						// a drop uses the single variant, and with three or more the full starting
						// drawable.
						if (jobsObject.arrEmpObjects.size() < 2) {
							ivStartingOrangeLine
									.setBackgroundResource(R.drawable.starting_point_single);
						} else {
							if (jobsObject.arrEmpObjects.size() < 3) {
								ivStartingOrangeLine
										.setBackgroundResource(R.drawable.starting_point_single);
							} else {
								ivStartingOrangeLine
										.setBackgroundResource(R.drawable.map_starting_point);
							}
						}
					}

					if (!alstr
							.contains(jobsObject.arrEmpObjects.get(i).EmployeeID)) {
						ivCircle.setTag("empty_round");
						if (jobsObject.arrEmpObjects.get(i).gender
								.equalsIgnoreCase("F")) {
							ivCircle.setBackgroundResource(R.drawable.unselected_female_icon);
						} else {
							ivCircle.setBackgroundResource(R.drawable.unselected_man_icon);
						}

						// The stored time is tidied in place by replacing each pair of spaces with
						// one, so split(" ") puts the wanted token at index 3. The last two
						// characters of that token are split off with a space, so "08:30AM"
						// becomes "08:30 AM". The time needs at least four tokens, otherwise the
						// index 3 access throws.
						if (jobsObject.arrEmpObjects.get(i).time.contains("  ")) {
							jobsObject.arrEmpObjects.get(i).time = jobsObject.arrEmpObjects
									.get(i).time.replace("  ", " ");
						}
						String[] timeParts = jobsObject.arrEmpObjects.get(i).time
								.split(" ");
						tvEmployeePickupDroptime
								.setText(timeParts[3].substring(0,
										timeParts[3].length() - 2)
										+ " "
										+ timeParts[3].substring(
												timeParts[3].length() - 2,
												timeParts[3].length()));
					} else {
						// Listed employees get the same time format as the others, only the icon
						// and tag differ.
						ivCircle.setTag("cross");
						if (jobsObject.arrEmpObjects.get(i).gender
								.equalsIgnoreCase("F")) {
							ivCircle.setBackgroundResource(R.drawable.blue_unckeced_female_icon1);
						} else {
							ivCircle.setBackgroundResource(R.drawable.blue_unchecked_male_icon1);
						}

						if (jobsObject.arrEmpObjects.get(i).time.contains("  ")) {
							jobsObject.arrEmpObjects.get(i).time = jobsObject.arrEmpObjects
									.get(i).time.replace("  ", " ");
						}
						String[] timeParts = jobsObject.arrEmpObjects.get(i).time
								.split(" ");
						tvEmployeePickupDroptime
								.setText(timeParts[3].substring(0,
										timeParts[3].length() - 2)
										+ " "
										+ timeParts[3].substring(
												timeParts[3].length() - 2,
												timeParts[3].length()));
					}

				}
			} else {
				if (i < jobsObject.arrEmpObjects.size()) {
					if (i == 0) {
						ivStartingOrangeLine.setVisibility(View.VISIBLE);
						ivStartingCar.setVisibility(View.VISIBLE);
						if (jobsObject.arrEmpObjects.size() < 2) {
							ivStartingOrangeLine
									.setBackgroundResource(R.drawable.starting_point_single);
						} else {
							// Unlike the drop branch, exactly two employees get their own starting
							// drawable here.
							if (jobsObject.arrEmpObjects.size() < 3) {
								ivStartingOrangeLine
										.setBackgroundResource(R.drawable.starting_point_two);
							} else {
								ivStartingOrangeLine
										.setBackgroundResource(R.drawable.map_starting_point);
							}
						}
					}
					// At the start of a pickup every employee is drawn unselected, whatever is in
					// alstr.
					if (jobsObject.arrEmpObjects.get(i).gender
							.equalsIgnoreCase("F")) {
						ivCircle.setBackgroundResource(R.drawable.unselected_female_icon);
					} else {
						ivCircle.setBackgroundResource(R.drawable.unselected_man_icon);
					}

					if (jobsObject.arrEmpObjects.get(i).time.contains("  ")) {
						jobsObject.arrEmpObjects.get(i).time = jobsObject.arrEmpObjects
								.get(i).time.replace("  ", " ");
					}
					String[] timeParts = jobsObject.arrEmpObjects.get(i).time
							.split(" ");
					tvEmployeePickupDroptime.setText(timeParts[3].substring(0,
							timeParts[3].length() - 2)
							+ " "
							+ timeParts[3].substring(
									timeParts[3].length() - 2,
									timeParts[3].length()));
				}
			}
			// The extra cell hides the vertical line, shows a separator chosen by the employee
			// count and carries the destination icon with the trip's drop time, formatted like the
			// employee times.
			if (i == jobsObject.arrEmpObjects.size()) {
				ivMainVerticalLine.setVisibility(View.GONE);
				ivOrangeLine.setVisibility(View.VISIBLE);

				if (jobsObject.arrEmpObjects.size() < 2) {
					ivOrangeLine
							.setBackgroundResource(R.drawable.black_separetor_single);
				} else {
					if (jobsObject.arrEmpObjects.size() < 3) {
						ivOrangeLine
								.setBackgroundResource(R.drawable.black_separetor_two);
					} else {
						ivOrangeLine
								.setBackgroundResource(R.drawable.black_separetor2);
					}
				}

				ivCircle.setBackgroundResource(R.drawable.map_destination_icon);

				if (jobsObject.dropTime.contains("  ")) {
					jobsObject.dropTime = jobsObject.dropTime.replace("  ", " ");
				}
				String[] timeParts = jobsObject.dropTime.split(" ");

				tvEmployeePickupDroptime.setText(timeParts[3].substring(0,
						timeParts[3].length() - 2)
						+ " "
						+ timeParts[3].substring(timeParts[3].length() - 2,
								timeParts[3].length()));
			}
			// Drops whose ID contains TAD leave out the destination cell, matching the n-cell
			// split used for cell_width; every other trip adds all n + 1 cells.
			if (jobsObject.commanID.contains("TAD")) {
				if (i != jobsObject.arrEmpObjects.size()) {
					llCircles.addView(llcircle, relativeParams);
				}
			} else {
				llCircles.addView(llcircle, relativeParams);
			}
		}

		llEndArrived.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The panel stays disabled until showOtpDialog or showTripSummary enables it again,
				// so a second tap cannot send a duplicate arrival or trip-end message.
				llEndArrived.setClickable(false);
				llEndArrived.setFocusable(false);
				llEndArrived.setEnabled(false);

				// The tap's meaning is read back from the label. It is compared with the literal
				// "End trip" and with the non-English end-trip string, so this branch follows
				// whatever text showCircles or the language callbacks last set.
				if (tvEndArrived.getText().toString()
						.equalsIgnoreCase("End trip")
						|| tvEndArrived
								.getText()
								.toString()
								.equalsIgnoreCase(
										getString(R.string.end_trip_hindi))) {
					// The trip-end message type follows commanID rather than type, and the summary
					// popup opens straight after the message is sent.
					if (jobsObject.commanID.contains("TAP")) {
						tripEndForPickUp();
					} else {
						tripEndForDrop();
					}

					noOfEmpChecked = 0;
					showTripSummary();

				} else {
					// Only pickups start the repeating arrival message. Both kinds then open the
					// OTP dialog for the employee at first_person.
					if (type.contains("TAP")) {
						reachedForPickup();
					}
					showOtpDialog(type);
				}
			}
		});

		btnTripEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ends the trip without reading the panel label and also resets first_person to 0,
				// besides clearing the checked count.
				if (jobsObject.commanID.contains("TAP")) {
					tripEndForPickUp();
				} else {
					tripEndForDrop();
				}

				noOfEmpChecked = 0;
				first_person = 0;

				showTripSummary();

			}
		});

		ivlanguage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showLanguageDialog(ivlanguage, EmployeeMap.this);
			}
		});
		// Opens the job list without finishing this screen, so this screen stays on the back
		// stack.
		tvAllTrips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(EmployeeMap.this,
						JobslistActivity.class);
				intent.putExtra("from", "Employee");
				startActivity(intent);
			}
		});

		ivEmployeeCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends a call request for the current employee. Unlike the call button in the
				// pickup OTP dialog, the position fields here are that employee's stored latitude
				// and longitude strings, not the vehicle's position.
				socketServices
						.driverCallEmployee(
								Appconstants.socket,
								"DCE",
								Appconstants.DEVICE_ID,
								jobsObject.tripID,
								Appconstants.DRIVER_ID,
								jobsObject.arrEmpObjects.get(first_person).EmployeeID,
								seqNo + "",
								jobsObject.arrEmpObjects.get(first_person).latitude,
								jobsObject.arrEmpObjects.get(first_person).longitude,
								CalenderUtils.float2strSpecificFraction(
										Appconstants.speed, 3),
								direction,
								Appconstants.timestamp,
								SharedPrefUtils.getKeyValue(
										EmployeeMap.this,
										Appconstants.myPrefName,
										Appconstants.METER_STATUS), "A");

			}
		});

		ivcurrentloc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon stays unclickable until refreshMap's delayed task re-enables it about
				// three seconds later, which limits taps to one per refresh.
				ivcurrentloc.setClickable(false);
				ivcurrentloc.setFocusable(false);

				refreshMap();

			}
		});

		llBaseMiddle.addView(llEmpMap, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	/**
	 * Finds the views of the inflated employee_map layout, sets up the map and route, fills the
	 * next-stop panel with the first unlisted employee and prepares the sensors and the socket
	 * helper. It reads jobsObject, type and alstr, so initialize must have set them first.
	 */
	public void intializeControls() {
		llEmpMap = (LinearLayout) inflater.inflate(R.layout.employee_map, null);

		llCircles = (LinearLayout) llEmpMap.findViewById(R.id.llCircles);

		llEndArrived = (LinearLayout) llEmpMap.findViewById(R.id.llEndArrived);

		lvMapEmployees = (ListView) llEmpMap.findViewById(R.id.lvMapEmployees);

		tvNextTrips = (TextView) llEmpMap.findViewById(R.id.tvNextTrips);

		tvAllTrips = (TextView) llEmpMap.findViewById(R.id.tvAllTrips);

		ivEmployeeCall = (ImageView) llEmpMap
				.findViewById(R.id.ivEmployeeCall);

		ivcurrentloc = (ImageView) llEmpMap.findViewById(R.id.ivcurrentloc);

		SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		// getMap can return null; then zoom stays as configured, no route is drawn and map stays
		// null, which refreshMap and ParserTask check before use.
		map = fm.getMap();

		if (map != null) {
			// Zoom gestures and buttons are turned off, so the zoom level is the one addRoute sets
			// on the first employee.
			map.getUiSettings().setZoomGesturesEnabled(false);
			map.getUiSettings().setZoomControlsEnabled(false);
			routeMap();
		}

		tv_nextPointaddress = (TextView) llEmpMap
				.findViewById(R.id.tv_nextPointaddress);
		tv_nextPointaddress1 = (TextView) llEmpMap
				.findViewById(R.id.tv_nextPointaddress1);

		tvEndArrived = (TextView) llEmpMap.findViewById(R.id.tvEndArrived);

		tv_eName = (TextView) llEmpMap.findViewById(R.id.tv_eName);

		tv_starttime = (TextView) llEmpMap.findViewById(R.id.tv_starttime);

		iv_smallEmpPic = (ImageView) llEmpMap.findViewById(R.id.iv_smallEmpPic);

		iv_msg = (ImageView) llEmpMap.findViewById(R.id.iv_msg);

		btnTripEnd = (Button) llEmpMap.findViewById(R.id.btnTripEnd);

		// Show the first employee that is not in the skipped list
		for (int i = 0; i < jobsObject.arrEmpObjects.size(); i++) {

			if (i < jobsObject.arrEmpObjects.size()) {

				if (!alstr
						.contains(jobsObject.arrEmpObjects.get(i).EmployeeID)) {
					if (jobsObject.arrEmpObjects.get(i).gender
							.equalsIgnoreCase("F")) {
						iv_smallEmpPic
								.setBackgroundResource(R.drawable.gray_female_icon);
					} else {
						iv_smallEmpPic
								.setBackgroundResource(R.drawable.gray_icon_male);
					}

					tv_eName.setText(jobsObject.arrEmpObjects.get(i).Name);

					tv_nextPointaddress.setText(jobsObject.arrEmpObjects
							.get(i).DoorNo
							+ ", "
							+ jobsObject.arrEmpObjects.get(i).Subarea);

					tvtitle.setText(jobsObject.arrEmpObjects.get(i).Area);
					// first_person starts at the first employee not in alstr. If every employee is
					// listed, the panel keeps its layout text and first_person stays 0.
					first_person = i;
					break;
				}
			}
		}
		// The reading arrays and matrices are allocated here, before onResume registers the
		// listener, because onSensorChanged writes into them; getRotationMatrix needs 9-element
		// matrices and getOrientation a 3-element array.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorAccelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorMagneticField = sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		valuesAccelerometer = new float[3];
		valuesMagneticField = new float[3];

		matrixR = new float[9];
		matrixI = new float[9];
		matrixValues = new float[3];

		// Created here, before any click can send a message; every sender in this class goes
		// through this instance.
		socketServices = new SocketServices(this);
		// The no-show list is reset each time this screen opens; showTripSummary subtracts its size
		// from the picked count.
		Appconstants.alNoshow = new ArrayList<String>();
	}

	/**
	 * Opens a dialog that back or outside taps cannot cancel, so it closes only through its own
	 * buttons. A strType containing TAP gives the pickup layout with OTP entry, call and no-show
	 * buttons; any other value gives the drop layout with OTP entry only. A correct OTP reports
	 * the stop, moves first_person on and redraws the strip.
	 */
	public void showOtpDialog(final String strType) {

		final Dialog dialog = new Dialog(EmployeeMap.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCancelable(false);

		// Language is read again here and again in each OK handler, so a change made while the
		// dialog is open affects the alert and the destination text.
		language = SharedPrefUtils.getKeyValue(EmployeeMap.this,
				Appconstants.myPrefName, Appconstants.Type_Language);

		if (strType.contains("TAP")) {
			dialog.setContentView(R.layout.custom_dialouge_bg);

			final EditText etEnterotp = (EditText) dialog
					.findViewById(R.id.etEnterotp);

			TextView tv_OTP1 = (TextView) dialog.findViewById(R.id.tv_OTP1);

			final TextView tv_msgdeliver = (TextView) dialog
					.findViewById(R.id.tv_msgdeliver);

			Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
			// The no-show button is held in the static Appconstants.btnPopUpStart, and its delayed
			// callback below reaches it through that field; opening another pickup dialog replaces
			// the reference.
			Appconstants.btnPopUpStart = (Button) dialog
					.findViewById(R.id.btn_no_show);
			Button btn_call_passenger = (Button) dialog
					.findViewById(R.id.btn_call_passenger);

			final TextView tvNoShow = (TextView) dialog
					.findViewById(R.id.tvNoShow);

			final TextView tvpleasewait = (TextView) dialog
					.findViewById(R.id.tvpleasewait);

			// The not-reported and please-wait texts stay hidden until the first no-show press
			// swaps them in for the delivery note.
			tvNoShow.setVisibility(View.GONE);
			tvpleasewait.setVisibility(View.GONE);

			tv_msgdeliver.setVisibility(View.VISIBLE);

			if (language.equalsIgnoreCase("English")) {
				tv_OTP1.setText(getResources().getString(R.string.enter_otp));
				tv_msgdeliver
						.setText(getResources()
								.getString(
										R.string.a_message_is_sent_to_the_passenger_n_that_cab_has_arrived));
				Appconstants.btnPopUpStart.setText(getResources().getString(
						R.string.no_show));
				btn_call_passenger.setText(getResources().getString(
						R.string.call_passenger));
				tvNoShow.setText(getResources().getString(
						R.string.employee_not_reported));
				tvpleasewait.setText(getResources().getString(
						R.string.please_wait));

			} else {
				tv_OTP1.setText(getResources().getString(
						R.string.enter_otp_hindi));
				tv_msgdeliver
						.setText(getResources()
								.getString(
										R.string.a_message_is_sent_to_the_passenger_n_that_cab_has_arrived_hindi));
				Appconstants.btnPopUpStart.setText(getResources().getString(
						R.string.no_show_hindi));
				btn_call_passenger.setText(getResources().getString(
						R.string.call_passenger_hindi));
				tvNoShow.setText(getResources().getString(
						R.string.employee_not_reported_hindi));
				tvpleasewait.setText(getResources().getString(
						R.string.please_wait_hindi));
			}

			// Asks for the soft keyboard to stay visible whenever the OTP field takes focus.
			etEnterotp.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if (hasFocus) {
						dialog.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});

			btn_call_passenger.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// This call request carries the vehicle's current position from Appconstants,
					// formatted as text.
					socketServices
							.driverCallEmployee(
									Appconstants.socket,
									"DCE",
									Appconstants.DEVICE_ID,
									jobsObject.tripID,
									Appconstants.DRIVER_ID,
									jobsObject.arrEmpObjects.get(first_person).EmployeeID,
									seqNo + "",
									Appconstants.latitude + "",
									Appconstants.longitude + "",
									CalenderUtils.float2strSpecificFraction(
											Appconstants.speed, 3),
									direction,
									Appconstants.timestamp,
									SharedPrefUtils.getKeyValue(EmployeeMap.this, Appconstants.myPrefName, Appconstants.METER_STATUS), "A");

				}
			});

			btnOk.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {

					language = SharedPrefUtils
							.getKeyValue(EmployeeMap.this,
									Appconstants.myPrefName,
									Appconstants.Type_Language);

					// The entry must be non-empty and equal the current employee's OTP ignoring
					// case. An empty entry is refused even when the stored OTP is empty, and any
					// mismatch shows an alert and leaves the dialog open.
					if (!etEnterotp.getText().toString().equalsIgnoreCase("")
							&& etEnterotp
									.getText()
									.toString()
									.equalsIgnoreCase(
											jobsObject.arrEmpObjects.get(first_person).OTP)) {

						// Meter status 5 is saved to preferences before any message is sent; the
						// call buttons send the stored meter status.
						KeyValue mKeyValue = new KeyValue(
								Appconstants.METER_STATUS, "5");

						SharedPrefUtils.setValue(EmployeeMap.this,
								Appconstants.myPrefName, mKeyValue);

						// Only the stop at index 0 also sends the trip-start message.
						// legStartedForPickup then sends employee_id and employee_otp, which hold
						// whatever reachedForPickup's timer last wrote.
						if (first_person == 0) {
							tripStartedForPickup();
						}
						legStartedForPickup();
						dialog.dismiss();
						noOfEmpChecked++;

						// Pickup moves to the next index without skipping listed employees.
						// Example: with 3 employees and first_person 2, it becomes 3, equal to the
						// size, so the panel shows the trip's own subarea and area and hides the
						// photo and call icon.
						if (first_person < jobsObject.arrEmpObjects.size()) {
							first_person++;

							if (first_person < jobsObject.arrEmpObjects.size()) {
								if (jobsObject.arrEmpObjects.get(first_person).gender
										.equalsIgnoreCase("F")) {
									iv_smallEmpPic
											.setBackgroundResource(R.drawable.gray_female_icon);
								} else {
									iv_smallEmpPic
											.setBackgroundResource(R.drawable.gray_icon_male);
								}

								tv_eName.setText(jobsObject.arrEmpObjects
										.get(first_person).Name);

								tv_nextPointaddress.setText(jobsObject.arrEmpObjects
										.get(first_person).DoorNo
										+ ", "
										+ jobsObject.arrEmpObjects.get(
												first_person).Subarea);

								tvtitle.setText(jobsObject.arrEmpObjects
										.get(first_person).Area);
							} else {
								tv_nextPointaddress.setText(jobsObject.subarea);
								tvtitle.setText(jobsObject.area);

								if (language
										.equalsIgnoreCase("English")) {
									tv_eName.setText("Destination reached");
								} else {
									tv_eName.setText(getString(R.string.destination_reached_hindi));
								}

								iv_smallEmpPic.setVisibility(View.GONE);
								ivEmployeeCall.setVisibility(View.GONE);
							}

							// Redraw runs after the counters have changed, so the strip and label
							// reflect the new stop.
							showCircles();
						}
					} else {
						if (language
								.equalsIgnoreCase("English")) {
							showAlert(EmployeeMap.this,
									"Please Enter OTP correctly.");
						} else {
							showAlert(EmployeeMap.this,
									getString(R.string.enter_otp_hindi));
						}
					}
				}
			});



			Appconstants.btnPopUpStart
					.setOnClickListener(new View.OnClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {

							// The meter status is written on every press, in both states of the
							// button.
							KeyValue mKeyValue = new KeyValue(
									Appconstants.METER_STATUS, "5");

							SharedPrefUtils.setValue(EmployeeMap.this,
									Appconstants.myPrefName, mKeyValue);

							// The button works in two steps. The first press, while the label is
							// not Start, reports the no-show and relabels it Start. The second
							// press, with the label Start in either language, counts the employee
							// as handled, records the ID and moves to the next stop.
							if (Appconstants.btnPopUpStart.getText().toString()
									.equalsIgnoreCase("Start")
									|| Appconstants.btnPopUpStart
											.getText()
											.toString()
											.equalsIgnoreCase(
													getResources()
															.getString(
																	R.string.start_hindi))) {

								// Employee did not show up: mark and move on
								noOfEmpChecked++;
								// alNoshow is what showTripSummary subtracts from the picked count
								// and what showCircles checks to keep a blue unchecked icon on
								// that employee's cell.
								Appconstants.alNoshow
										.add(jobsObject.arrEmpObjects
												.get(first_person).EmployeeID);
								if (first_person < jobsObject.arrEmpObjects
										.size()) {
									// The same advance as the OTP path: at the last employee
									// first_person becomes the size and the panel switches to the
									// destination text.
									first_person++;

									if (first_person < jobsObject.arrEmpObjects
											.size()) {

										if (jobsObject.arrEmpObjects
												.get(first_person).gender
												.equalsIgnoreCase("F")) {
											iv_smallEmpPic
													.setBackgroundResource(R.drawable.gray_female_icon);
										} else {
											iv_smallEmpPic
													.setBackgroundResource(R.drawable.gray_icon_male);
										}

										tv_eName.setText(jobsObject.arrEmpObjects
												.get(first_person).Name);

										tv_nextPointaddress.setText(jobsObject.arrEmpObjects
												.get(first_person).DoorNo
												+ ", "
												+ jobsObject.arrEmpObjects.get(
														first_person).Subarea);

										tvtitle.setText(jobsObject.arrEmpObjects
												.get(first_person).Area);
									} else {
										tv_eName.setText("Destination reached");
										iv_smallEmpPic.setVisibility(View.GONE);
										ivEmployeeCall.setVisibility(View.GONE);
									}

									showCircles();
									// Only the second press closes the dialog; after the first
									// press it stays open with the button disabled.
									dialog.dismiss();
								}
							} else {

								// A no-show at the first stop still starts the trip, so the
								// trip-start message goes out before the no-show message.
								if (first_person == 0) {
									tripStartedForPickup();
								}

								language = SharedPrefUtils.getKeyValue(
										EmployeeMap.this,
										Appconstants.myPrefName,
										Appconstants.Type_Language);

								if (language
										.equalsIgnoreCase("English")) {
									Appconstants.btnPopUpStart.setText("Start");
								} else {
									Appconstants.btnPopUpStart
											.setText(getResources().getString(
													R.string.start_hindi));
								}

								// first_person has not moved yet, so the no-show message names the
								// employee currently shown.
								noShowForPickup();

								tvNoShow.setVisibility(View.VISIBLE);
								tvpleasewait.setVisibility(View.VISIBLE);

								tv_msgdeliver.setVisibility(View.GONE);

								// The button stays disabled until the delayed callback below runs,
								// so the second step cannot happen within the wait.
								Appconstants.btnPopUpStart.setClickable(false);
								Appconstants.btnPopUpStart.setEnabled(false);

								// Re-enable the button after a 4 minute wait
								final Handler handler = new Handler();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										// The callback reads the static field, so it acts on
										// whichever button the field holds 240000 ms later (4 * 60
										// * 1000), and does nothing if the field has been cleared.
										if (Appconstants.btnPopUpStart != null) {
											Appconstants.btnPopUpStart
													.setBackgroundResource(R.drawable.popup_green_btn);
											Appconstants.btnPopUpStart
													.setClickable(true);
											Appconstants.btnPopUpStart
													.setEnabled(true);
										}
									}
								}, 4 * 60 * 1000);
							}
						}

					});
		} else {
			// The drop layout has no call or no-show button; the OTP is the only way to close this
			// dialog.
			dialog.setContentView(R.layout.drop_otp);

			final EditText etEnterotp = (EditText) dialog
					.findViewById(R.id.etEnterotp);

			TextView tv_msgdeliver = (TextView) dialog
					.findViewById(R.id.tv_msgdeliver);
			if (language.equalsIgnoreCase("English")) {
				tv_msgdeliver.setText(getResources().getString(
						R.string.please_enter_otp));
			} else {
				tv_msgdeliver.setText(getResources().getString(
						R.string.please_enter_otp_hindi));
			}
			Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
			etEnterotp.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if (hasFocus) {
						dialog.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});

			btnOk.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {

					language = SharedPrefUtils
							.getKeyValue(EmployeeMap.this,
									Appconstants.myPrefName,
									Appconstants.Type_Language);

					// Same OTP rule as the pickup dialog: non-empty and equal to the current
					// employee's OTP ignoring case.
					if (!etEnterotp.getText().toString().equalsIgnoreCase("")
							&& etEnterotp
									.getText()
									.toString()
									.equalsIgnoreCase(
											jobsObject.arrEmpObjects.get(
													first_person).OTP)) {

						KeyValue mKeyValue = new KeyValue(
								Appconstants.METER_STATUS, "5");

						SharedPrefUtils.setValue(EmployeeMap.this,
								Appconstants.myPrefName, mKeyValue);

						// The ID and OTP are copied to fields before legEndForDrop starts, because
						// its timer reads these fields on every tick rather than taking arguments.
						employee_id = jobsObject.arrEmpObjects.get(first_person).EmployeeID;
						employee_otp = jobsObject.arrEmpObjects.get(
								first_person).OTP;

						// legEndForDrop starts its repeating send first, then the dialog closes
						// and the handled count rises.
						legEndForDrop();
						dialog.dismiss();
						noOfEmpChecked++;

						if (first_person < jobsObject.arrEmpObjects.size()) {
							// After the dropped employee, listed employees are skipped. Example:
							// with A, B, C, D and B, C listed, dropping A moves 0 to 1 (B listed),
							// to 2 (C listed) and stops at 3 to show D. The skip goes at most two
							// deep; a third listed employee in a row is shown.
							first_person++;

							if (first_person < jobsObject.arrEmpObjects.size()) {
								if (!alstr
										.contains(jobsObject.arrEmpObjects
												.get(first_person).EmployeeID)) {
									if (jobsObject.arrEmpObjects
											.get(first_person).gender
											.equalsIgnoreCase("F")) {
										iv_smallEmpPic
												.setBackgroundResource(R.drawable.gray_female_icon);
									} else {
										iv_smallEmpPic
												.setBackgroundResource(R.drawable.gray_icon_male);
									}

									tv_eName.setText(jobsObject.arrEmpObjects
											.get(first_person).Name);

									tv_nextPointaddress.setText(jobsObject.arrEmpObjects
											.get(first_person).DoorNo
											+ ", "
											+ jobsObject.arrEmpObjects.get(
													first_person).Subarea);

									tvtitle.setText(jobsObject.arrEmpObjects
											.get(first_person).Area);

								} else {
									first_person++;

									if (first_person < jobsObject.arrEmpObjects
											.size()) {
										if (!alstr
												.contains(jobsObject.arrEmpObjects
														.get(first_person).EmployeeID)) {
											if (jobsObject.arrEmpObjects
													.get(first_person).gender
													.equalsIgnoreCase("F")) {
												iv_smallEmpPic
														.setBackgroundResource(R.drawable.gray_female_icon);
											} else {
												iv_smallEmpPic
														.setBackgroundResource(R.drawable.gray_icon_male);
											}

											tv_eName.setText(jobsObject.arrEmpObjects
													.get(first_person).Name);

											tv_nextPointaddress.setText(jobsObject.arrEmpObjects
													.get(first_person).DoorNo
													+ ", "
													+ jobsObject.arrEmpObjects
															.get(first_person).Subarea);

											tvtitle.setText(jobsObject.arrEmpObjects
													.get(first_person).Area);

										} else {
											first_person++;

											if (first_person < jobsObject.arrEmpObjects
													.size()) {
												if (jobsObject.arrEmpObjects
														.get(first_person).gender
														.equalsIgnoreCase("F")) {
													iv_smallEmpPic
															.setBackgroundResource(R.drawable.gray_female_icon);
												} else {
													iv_smallEmpPic
															.setBackgroundResource(R.drawable.gray_icon_male);
												}


												tv_eName.setText(jobsObject.arrEmpObjects
														.get(first_person).Name);

												tv_nextPointaddress.setText(jobsObject.arrEmpObjects
														.get(first_person).DoorNo
														+ ", "
														+ jobsObject.arrEmpObjects
																.get(first_person).Subarea);

												tvtitle.setText(jobsObject.arrEmpObjects
														.get(first_person).Area);

											} else {
												if (language
														.equalsIgnoreCase("English")) {
													tv_eName.setText("Destination reached");
												} else {
													tv_eName.setText(getString(R.string.destination_reached_hindi));
												}

												iv_smallEmpPic
														.setVisibility(View.GONE);

												// Running past the end inside the skip ends the trip
												// at once and opens the summary, without the
												// one-second wait used below.
												tripEndForDrop();
												showTripSummary();
											}
										}
									} else {

										if (language
												.equalsIgnoreCase("English")) {
											tv_eName.setText("Destination reached");
										} else {
											tv_eName.setText(getString(R.string.destination_reached_hindi));
										}

										iv_smallEmpPic.setVisibility(View.GONE);

										tripEndForDrop();
										showTripSummary();
									}
								}
							} else {
								if (language
										.equalsIgnoreCase("English")) {
									tv_eName.setText("Destination reached");
								} else {
									tv_eName.setText(getString(R.string.destination_reached_hindi));
								}

								iv_smallEmpPic.setVisibility(View.GONE);

								// showTripSummary runs at once, while the trip-end message is sent
								// one second (1000 ms) later from this handler.
								final Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {

										tripEndForDrop();
									}
								}, 1000);

								showTripSummary();
							}

							// The strip is redrawn in every case, including after the summary
							// popup has opened.
							showCircles();
						}
					} else {
						if (language
								.equalsIgnoreCase("English")) {
							showAlert(EmployeeMap.this, "Please Enter OTP");
						} else {
							showAlert(EmployeeMap.this,
									getString(R.string.enter_otp_hindi));
						}
					}
				}
			});
		}

		dialog.show();
		llEndArrived.setClickable(true);
		llEndArrived.setFocusable(true);
		llEndArrived.setEnabled(true);
	}

	/**
	 * Shows a dialog whose two buttons behave alike: each counts one more handled employee, closes
	 * the dialog and redraws the strip. Nothing is sent over the socket, and closing it by back or
	 * an outside tap counts nothing.
	 */
	public void showReplacementDialog() {
		language = SharedPrefUtils.getKeyValue(EmployeeMap.this,
				Appconstants.myPrefName, Appconstants.Type_Language);

		final Dialog dialog = new Dialog(EmployeeMap.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(R.layout.custom_dialouge_bg_2);
		Button btnOk = (Button) dialog.findViewById(R.id.btn_okinseconddlg);

		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

		TextView tv_OTP1 = (TextView) dialog.findViewById(R.id.tv_OTP1);

		TextView tv_msgdeliver = (TextView) dialog
				.findViewById(R.id.tv_msgdeliver);

		if (language.equalsIgnoreCase("English")) {
			tv_OTP1.setText(getResources().getString(R.string.enter_otp));
			tv_msgdeliver.setText(getResources().getString(
					R.string.if_there_is_a_n_replacement));
		} else {
			tv_OTP1.setText(getResources().getString(R.string.enter_otp_hindi));
			tv_msgdeliver.setText(getResources().getString(
					R.string.if_there_is_a_n_replacement_hindi));
		}

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				noOfEmpChecked++;
				dialog.dismiss();
				showCircles();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				noOfEmpChecked++;
				dialog.dismiss();
				showCircles();
			}
		});

		dialog.show();

	}

	/**
	 * Shows the end-of-trip popup over the whole screen, re-enables the action panel and stores
	 * one summary row through summaryDA each time it runs. Pickups count picked employees as all
	 * minus alNoshow, drops count dropped ones as all minus Appconstants.list; for example 4
	 * employees with 1 no-show give 3 picked.
	 */
	public void showTripSummary() {
		language = SharedPrefUtils.getKeyValue(EmployeeMap.this,
				Appconstants.myPrefName, Appconstants.Type_Language);

		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.conformation_dailog, null);

		TextView tvconfirmMsg = (TextView) layout
				.findViewById(R.id.tvconfirmMsg);
		TextView tvConFrom = (TextView) layout.findViewById(R.id.tvConFrom);
		TextView tvConLocationFrom = (TextView) layout
				.findViewById(R.id.tvConLocationFrom);
		TextView tvConTo = (TextView) layout.findViewById(R.id.tvConTo);
		TextView tvConLocationTo = (TextView) layout
				.findViewById(R.id.tvConLocationTo);

		TextView tvnoofEmployeesDroped = (TextView) layout
				.findViewById(R.id.tvnoofEmployeesDroped);
		TextView tvDistanceTravelled = (TextView) layout
				.findViewById(R.id.tvDistanceTravelled);

		TextView tvsummary = (TextView) layout.findViewById(R.id.tvsummary);
		TextView tvConHifun = (TextView) layout.findViewById(R.id.tvConHifun);

		Button btnConok = (Button) layout.findViewById(R.id.btnConok);

		// The popup covers the window; being non-focusable, it does not take key input from the
		// activity, and its OK button is the way on.
		final PopupWindow dialog = new PopupWindow(layout,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		dialog.setOutsideTouchable(true);
		dialog.setFocusable(false);
		dialog.showAtLocation(layout, Gravity.CENTER, 100, 100);

		// The panel the click handler disabled is enabled again as soon as the popup is up.
		llEndArrived.setClickable(true);
		llEndArrived.setFocusable(true);
		llEndArrived.setEnabled(true);

		// Pickup and drop differ in the trip-ID label, the count wording, the text colour and the
		// direction of the from/to areas.
		if (jobsObject.commanID.contains("TAP")) {
			if (language.equalsIgnoreCase("English")) {
				tvconfirmMsg
						.setText("Your trip ("
								+ getResources().getString(R.string.pickid)
								+ " " + jobsObject.tripID + ") is completed");
				tvDistanceTravelled
						.setText("Distance Travelled : "
								+ CalenderUtils.float2strSpecificFraction(
										Appconstants.TravellingDistance, 2)
								+ " kms");
				// The picked count can include employees still to be visited if the summary is
				// opened early, since it subtracts only recorded no-shows.
				tvnoofEmployeesDroped
						.setText("No. of employees picked  : "
								+ (jobsObject.arrEmpObjects.size() - Appconstants.alNoshow
										.size()));

				btnConok.setText(getResources().getString(
						R.string.go_to_next_trip));

				tvsummary.setText(getResources().getString(
						R.string.summaryofthetrip));

			} else {
				tvconfirmMsg
						.setText(getResources().getString(
								R.string.your_trip_hindi)
								+ " ("
								+ getResources().getString(
										R.string.pickid_hindi)
								+ " "
								+ jobsObject.tripID
								+ ") "
								+ getResources().getString(
										R.string.is_completed_hindi));
				tvDistanceTravelled
						.setText(getResources().getString(
								R.string.distancetravelled_hindi)
								+ " "
								+ CalenderUtils.float2strSpecificFraction(
										Appconstants.TravellingDistance, 2)
								+ " kms");
				tvnoofEmployeesDroped
						.setText(getResources().getString(
								R.string.noofemployeespicked_hindi)
								+ " "
								+ (jobsObject.arrEmpObjects.size() - Appconstants.alNoshow
										.size()));

				btnConok.setText(getResources().getString(
						R.string.go_to_next_trip_hindi));

				tvsummary.setText(getResources().getString(
						R.string.summaryofthetrip_hindi));
			}

			tvConFrom.setTextColor(getResources().getColor(R.color.jobpink));
			tvConLocationFrom.setTextColor(getResources().getColor(
					R.color.jobpink));
			tvConTo.setTextColor(getResources().getColor(R.color.jobpink));
			tvConLocationTo
					.setTextColor(getResources().getColor(R.color.jobpink));
			tvConHifun.setTextColor(getResources().getColor(R.color.jobpink));

			// Pickup runs from the first employee's area to the trip area
			tvConLocationFrom.setText(jobsObject.arrEmpObjects.get(0).Area);
			tvConLocationTo.setText(jobsObject.area);

			// The row stores today's date, the trip time, the kind and the same from/to areas and
			// distance shown above. It is written as soon as the popup opens, so each call adds a
			// row.
			summaryDA.insertJobs(CalenderUtils.getTodayDate(),
					jobsObject.tripTime, "Pickup",
					jobsObject.arrEmpObjects.get(0).Area, jobsObject.area,
					Appconstants.TravellingDistance);
		} else {
			if (language.equalsIgnoreCase("English")) {
				tvconfirmMsg.setText("Your trip ("
						+ getResources().getString(R.string.jobid) + " "
						+ jobsObject.tripID + ") is completed");
				tvDistanceTravelled
						.setText("Distance Travelled : "
								+ CalenderUtils.float2strSpecificFraction(
										Appconstants.TravellingDistance, 2)
								+ " kms");
				tvnoofEmployeesDroped
						.setText("No. of employees dropped  : "
								+ (jobsObject.arrEmpObjects.size() - Appconstants.list
										.size()));

				btnConok.setText(getResources().getString(
						R.string.go_to_next_trip));

				tvsummary.setText(getResources().getString(
						R.string.summaryofthetrip));
			} else {
				tvconfirmMsg
						.setText(getResources().getString(
								R.string.your_trip_hindi)
								+ " ("
								+ getResources().getString(R.string.jobid_hindi)
								+ " "
								+ jobsObject.tripID
								+ ") "
								+ getResources().getString(
										R.string.is_completed_hindi));
				tvDistanceTravelled
						.setText(getResources().getString(
								R.string.distancetravelled_hindi)
								+ " "
								+ CalenderUtils.float2strSpecificFraction(
										Appconstants.TravellingDistance, 2)
								+ " kms");
				tvnoofEmployeesDroped
						.setText(getResources().getString(
								R.string.noofemployeesdropped_hindi)
								+ " "
								+ (jobsObject.arrEmpObjects.size() - Appconstants.list
										.size()));

				btnConok.setText(getResources().getString(
						R.string.go_to_next_trip_hindi));

				tvsummary.setText(getResources().getString(
						R.string.summaryofthetrip_hindi));
			}

			tvConFrom.setTextColor(getResources().getColor(R.color.jobblue));
			tvConLocationFrom
					.setTextColor(getResources().getColor(R.color.jobblue));
			tvConTo.setTextColor(getResources().getColor(R.color.jobblue));
			tvConLocationTo
					.setTextColor(getResources().getColor(R.color.jobblue));
			tvConHifun.setTextColor(getResources().getColor(R.color.jobblue));

			// Drops run the other way, from the trip area to the last employee's area; like the
			// pickup branch this needs at least one employee.
			tvConLocationFrom.setText(jobsObject.area);
			tvConLocationTo.setText(jobsObject.arrEmpObjects
					.get(jobsObject.arrEmpObjects.size() - 1).Area);

			summaryDA.insertJobs(
					CalenderUtils.getTodayDate(),
					jobsObject.tripTime,
					"Drop",
					jobsObject.area,
					jobsObject.arrEmpObjects
							.get(jobsObject.arrEmpObjects.size() - 1).Area,
					Appconstants.TravellingDistance);
		}

		btnConok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A zero-distance point is written and the distance reset before the trip ID goes
				// into TripNo and the job list opens; finish then removes this screen.
				insertZero();

				Appconstants.TravellingDistance = 0.0;

				Appconstants.TripNo = jobsObject.tripID;

				Intent intent = new Intent(EmployeeMap.this,
						JobslistActivity.class);
				intent.putExtra("from", "Employee");
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Registers both sensors while the screen is visible and onPause unregisters them.
	 * sensorManager is set in intializeControls, which initialize runs earlier.
	 */
	@Override
	protected void onResume() {
		sensorManager.registerListener(this, sensorAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(this, sensorMagneticField,
				SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(this, sensorAccelerometer);
		sensorManager.unregisterListener(this, sensorMagneticField);
		super.onPause();
	}

	/**
	 * Rebuilds the whole strip from the counters, alstr, alNoshow and the tags set during this
	 * same pass, and updates tvEndArrived on the way; the last write to the label in the loop
	 * decides what it shows. In drop mode it may also raise noOfEmpChecked and noOfUnChecked, so
	 * calling it changes state as well as the view.
	 */
	public void showCircles() {
		// Every call starts from an empty strip, so repeated redraws never stack cells.
		llCircles.removeAllViews();
		int crossed = 0;
		for (int i = 0; i < jobsObject.arrEmpObjects.size() + 1; i++) {

			RelativeLayout llcircle = (RelativeLayout) inflater.inflate(
					R.layout.circle_cell, null);
			ImageView ivCircle = (ImageView) llcircle
					.findViewById(R.id.ivCircle);

			ImageView ivCar = (ImageView) llcircle.findViewById(R.id.ivCar);

			ImageView ivOrangeLine = (ImageView) llcircle
					.findViewById(R.id.ivOrangeLine);

			ImageView ivMainVerticalLine = (ImageView) llcircle
					.findViewById(R.id.ivMainVerticalLine);

			ImageView ivOrangeLine2 = (ImageView) llcircle
					.findViewById(R.id.ivOrangeLine2);

			ImageView ivStartingCar = (ImageView) llcircle
					.findViewById(R.id.ivStartingCar);

			TextView tvEmployeePickupDroptime = (TextView) llcircle
					.findViewById(R.id.tvEmployeePickupDroptime);

			ImageView ivStartingOrangeLine = (ImageView) llcircle
					.findViewById(R.id.ivStartingOrangeLine);

			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
					cell_width, LayoutParams.WRAP_CONTENT);

			// The drop branch is chosen by commanID here, while initialize chose by type.
			if (!jobsObject.commanID.contains("TAP")) {
				if (i < jobsObject.arrEmpObjects.size()) {

					// The start line and car show on cell 0, and on every employee cell while
					// nothing has been handled.
					if (noOfEmpChecked == 0 || i == 0) {
						ivStartingOrangeLine.setVisibility(View.VISIBLE);
						ivStartingCar.setVisibility(View.VISIBLE);
						if (jobsObject.arrEmpObjects.size() < 2) {
							ivStartingOrangeLine
									.setBackgroundResource(R.drawable.starting_point_single);
						} else {
							if (jobsObject.arrEmpObjects.size() < 3) {
								ivStartingOrangeLine
										.setBackgroundResource(R.drawable.starting_point_single);
							} else {
								ivStartingOrangeLine
										.setBackgroundResource(R.drawable.map_starting_point);
							}
						}

					}

					// Tags are set again on each pass: unlisted employees get "empty_round" and
					// listed ones "cross". The checks further down this pass read these tags.
					if (!alstr
							.contains(jobsObject.arrEmpObjects.get(i).EmployeeID)) {
						ivCircle.setTag("empty_round");
						if (jobsObject.arrEmpObjects.get(i).gender
								.equalsIgnoreCase("F")) {
							ivCircle.setBackgroundResource(R.drawable.unselected_female_icon);
						} else {
							ivCircle.setBackgroundResource(R.drawable.unselected_man_icon);
						}

						if (jobsObject.arrEmpObjects.get(i).time.contains("  ")) {
							jobsObject.arrEmpObjects.get(i).time = jobsObject.arrEmpObjects
									.get(i).time.replace("  ", " ");
						}
						String[] timeParts = jobsObject.arrEmpObjects.get(i).time
								.split(" ");
						tvEmployeePickupDroptime
								.setText(timeParts[3].substring(0,
										timeParts[3].length() - 2)
										+ " "
										+ timeParts[3].substring(
												timeParts[3].length() - 2,
												timeParts[3].length()));

					} else {

						ivCircle.setTag("cross");
						if (jobsObject.arrEmpObjects.get(i).gender
								.equalsIgnoreCase("F")) {
							ivCircle.setBackgroundResource(R.drawable.blue_unckeced_female_icon1);
						} else {
							ivCircle.setBackgroundResource(R.drawable.blue_unchecked_male_icon1);
						}

						// Sets end trip once handled plus listed minus already-counted listed
						// equals the employee count. Example: 3 employees with B listed, after A
						// and C are dropped, noOfEmpChecked is 2 and noOfUnChecked 0, so 3 == 2 +
						// 1 - 0 and the label reads end trip.
						if (jobsObject.arrEmpObjects.size() == noOfEmpChecked
								+ alstr.size() - noOfUnChecked) {
							if (language
									.equalsIgnoreCase("English")) {
								tvEndArrived.setText(getString(R.string.end_trip));
							} else {
								tvEndArrived.setText(getString(R.string.end_trip_hindi));
							}
						} else {
							if (language
									.equalsIgnoreCase("English")) {
								tvEndArrived.setText(getString(R.string.drop));
							} else {
								tvEndArrived.setText(getString(R.string.drop_hindi));
							}
						}

						if (jobsObject.arrEmpObjects.get(i).time.contains("  ")) {
							jobsObject.arrEmpObjects.get(i).time = jobsObject.arrEmpObjects
									.get(i).time.replace("  ", " ");
						}
						String[] timeParts = jobsObject.arrEmpObjects.get(i).time
								.split(" ");
						tvEmployeePickupDroptime
								.setText(timeParts[3].substring(0,
										timeParts[3].length() - 2)
										+ " "
										+ timeParts[3].substring(
												timeParts[3].length() - 2,
												timeParts[3].length()));

					}

				} else if (i == jobsObject.arrEmpObjects.size()) {

					// The destination cell is tagged End_flag so the done-range checks below treat
					// it like a crossed cell.
					ivCircle.setTag("End_flag");

					ivMainVerticalLine.setVisibility(View.GONE);
					ivOrangeLine.setVisibility(View.VISIBLE);

					// Only one or two employees get a separator drawable here; with three or more
					// the separator keeps its layout background.
					if (jobsObject.arrEmpObjects.size() < 2) {
						ivOrangeLine
								.setBackgroundResource(R.drawable.black_separetor);
					} else {
						if (jobsObject.arrEmpObjects.size() < 3) {
							ivOrangeLine
									.setBackgroundResource(R.drawable.black_separetor2);
						}
					}

					ivCircle.setBackgroundResource(R.drawable.map_destination_icon);

					if (jobsObject.dropTime.contains("  ")) {
						jobsObject.dropTime = jobsObject.dropTime.replace(
								"  ", " ");
					}
					String[] timeParts = jobsObject.dropTime.split(" ");

					tvEmployeePickupDroptime.setText(timeParts[3].substring(0,
							timeParts[3].length() - 2)
							+ " "
							+ timeParts[3].substring(
									timeParts[3].length() - 2,
									timeParts[3].length()));
				}

				// Cells below noOfEmpChecked count as done; the bound can grow inside this branch
				// while the loop runs.
				if (i < noOfEmpChecked) {
					if (ivCircle.getTag().toString()
							.equalsIgnoreCase("cross")
							|| ivCircle.getTag().toString()
									.equalsIgnoreCase("End_flag")) {

						if (!ivCircle.getTag().toString()
								.equalsIgnoreCase("End_flag")) {
							if (jobsObject.arrEmpObjects.get(i).gender
									.equalsIgnoreCase("F")) {
								ivCircle.setBackgroundResource(R.drawable.blue_unckeced_female_icon1);
							} else {
								ivCircle.setBackgroundResource(R.drawable.blue_unchecked_male_icon1);
							}

							// These counters change while the circles are being drawn. The bound i
							// < noOfEmpChecked is read again on later iterations, so each crossed
							// employee passed here widens the done range within the same pass.
							// With exactly one listed employee, isfirsttime allows this only once
							// for the life of the screen; with more, crossed skips the ones an
							// earlier redraw has counted already.
							if (alstr.size() == 1) {
								if (isfirsttime) {
									noOfEmpChecked++;
									noOfUnChecked++;

									isfirsttime = false;
								}
							} else if (++crossed > noOfUnChecked) {
								noOfEmpChecked++;
								noOfUnChecked++;
							}

							if (i < noOfEmpChecked) {
								if (!ivCircle.getTag().toString()
										.equalsIgnoreCase("cross")
										&& !ivCircle.getTag().toString()
												.equalsIgnoreCase("End_flag")) {
									if (jobsObject.arrEmpObjects.get(i).gender
											.equalsIgnoreCase("F")) {
										ivCircle.setBackgroundResource(R.drawable.blue_selected_female_icon);
									} else {
										ivCircle.setBackgroundResource(R.drawable.blue_selected_male_iocn);
									}

									if (noOfEmpChecked - 1 == i) {
										ivOrangeLine2.setVisibility(View.GONE);
										ivCar.setVisibility(View.VISIBLE);
									} else {
										ivOrangeLine2
												.setVisibility(View.VISIBLE);
										if (jobsObject.arrEmpObjects.size() < 2) {
											ivOrangeLine2
													.setBackgroundResource(R.drawable.middle_line_single);
										} else {
											if (jobsObject.arrEmpObjects.size() < 3) {
												ivOrangeLine2
														.setBackgroundResource(R.drawable.middle_line_single);
											} else {
												ivOrangeLine2
														.setBackgroundResource(R.drawable.middle_line_two);
											}
										}
										ivCar.setVisibility(View.GONE);
									}

								} else if (ivCircle.getTag().toString()
										.equalsIgnoreCase("cross")) {

									if (jobsObject.arrEmpObjects.get(i).gender
											.equalsIgnoreCase("F")) {
										ivCircle.setBackgroundResource(R.drawable.blue_unckeced_female_icon1);
									} else {
										ivCircle.setBackgroundResource(R.drawable.blue_unchecked_male_icon1);
									}

									ivOrangeLine.setVisibility(View.VISIBLE);
									ivOrangeLine2.setVisibility(View.VISIBLE);
									if (jobsObject.arrEmpObjects.size() < 2) {
										ivOrangeLine
												.setBackgroundResource(R.drawable.middle_line_single);
										ivOrangeLine2
												.setBackgroundResource(R.drawable.middle_line_single);
									} else {
										if (jobsObject.arrEmpObjects.size() < 3) {
											ivOrangeLine
													.setBackgroundResource(R.drawable.middle_line_single);
											ivOrangeLine2
													.setBackgroundResource(R.drawable.middle_line_single);
										} else {
											ivOrangeLine
													.setBackgroundResource(R.drawable.middle_line_two);
											ivOrangeLine2
													.setBackgroundResource(R.drawable.middle_line_two);
										}
									}
								}
							}
						}

					} else {
						// Done cells tagged "empty_round" get the selected icon. Cell 0 draws no
						// left line; later cells do.
						if (i == 0) {
							if (jobsObject.arrEmpObjects.get(i).gender
									.equalsIgnoreCase("F")) {
								ivCircle.setBackgroundResource(R.drawable.blue_selected_female_icon);
							} else {
								ivCircle.setBackgroundResource(R.drawable.blue_selected_male_iocn);
							}

							// The car sits on the last done cell, index noOfEmpChecked - 1;
							// earlier done cells show the onward line instead.
							if (noOfEmpChecked - 1 == i) {
								ivOrangeLine2.setVisibility(View.GONE);
								ivCar.setVisibility(View.VISIBLE);
							} else {
								ivOrangeLine2.setVisibility(View.VISIBLE);
								if (jobsObject.arrEmpObjects.size() < 2) {
									ivOrangeLine2
											.setBackgroundResource(R.drawable.middle_line_single);
								} else {
									if (jobsObject.arrEmpObjects.size() < 3) {
										ivOrangeLine2
												.setBackgroundResource(R.drawable.middle_line_single);
									} else {
										ivOrangeLine2
												.setBackgroundResource(R.drawable.middle_line_two);
									}
								}
								ivCar.setVisibility(View.GONE);
							}
						} else {
							ivOrangeLine.setVisibility(View.VISIBLE);
							if (jobsObject.arrEmpObjects.size() < 2) {
								ivOrangeLine
										.setBackgroundResource(R.drawable.middle_line_single);
							} else {
								if (jobsObject.arrEmpObjects.size() < 3) {
									ivOrangeLine
											.setBackgroundResource(R.drawable.middle_line_single);
								} else {
									ivOrangeLine
											.setBackgroundResource(R.drawable.middle_line_two);
								}
							}

							if (jobsObject.arrEmpObjects.get(i).gender
									.equalsIgnoreCase("F")) {
								ivCircle.setBackgroundResource(R.drawable.blue_selected_female_icon);
							} else {
								ivCircle.setBackgroundResource(R.drawable.blue_selected_male_iocn);
							}

							// On the last done cell the car gives way to the onward line once the
							// label already reads end trip.
							if (noOfEmpChecked - 1 == i) {
								if (tvEndArrived.getText().toString()
										.equalsIgnoreCase("End trip")
										|| tvEndArrived
												.getText()
												.toString()
												.equalsIgnoreCase(
														getString(R.string.end_trip_hindi))) {
									ivOrangeLine2.setVisibility(View.VISIBLE);
									if (jobsObject.arrEmpObjects.size() < 2) {
										ivOrangeLine2
												.setBackgroundResource(R.drawable.middle_line_single);
									} else {
										if (jobsObject.arrEmpObjects.size() < 3) {
											ivOrangeLine2
													.setBackgroundResource(R.drawable.middle_line_single);
										} else {
											ivOrangeLine2
													.setBackgroundResource(R.drawable.middle_line_two);
										}
									}
									ivCar.setVisibility(View.GONE);
								} else {
									ivOrangeLine2.setVisibility(View.GONE);
									ivCar.setVisibility(View.VISIBLE);
								}
							} else {
								ivOrangeLine2.setVisibility(View.VISIBLE);
								if (jobsObject.arrEmpObjects.size() < 2) {
									ivOrangeLine2
											.setBackgroundResource(R.drawable.middle_line_single);
								} else {
									if (jobsObject.arrEmpObjects.size() < 3) {
										ivOrangeLine2
												.setBackgroundResource(R.drawable.middle_line_single);
									} else {
										ivOrangeLine2
												.setBackgroundResource(R.drawable.middle_line_two);
									}
								}
								ivCar.setVisibility(View.GONE);
							}
						}
					}

					// Continuing the example at 1442: passing B raised noOfEmpChecked to 3 and
					// noOfUnChecked to 1, so 3 == 3 - 1 fails here, but the next test 3 == 3 + 1 -
					// 1 holds and the label reads end trip.
					if (jobsObject.arrEmpObjects.size() == noOfEmpChecked
							- noOfUnChecked) {
						if (language
								.equalsIgnoreCase("English")) {
							tvEndArrived.setText("End trip");
						} else {
							tvEndArrived.setText(getString(R.string.end_trip_hindi));
						}
					} else {
						if (i == jobsObject.arrEmpObjects.size()) {
							if (ivCircle.getTag().toString()
									.equalsIgnoreCase("cross")) {
								if (language
										.equalsIgnoreCase("English")) {
									tvEndArrived.setText("End trip");
								} else {
									tvEndArrived.setText(getString(R.string.end_trip_hindi));
								}

							}
						} else if (jobsObject.arrEmpObjects.size() == noOfEmpChecked
								+ alstr.size() - noOfUnChecked) {
							if (language
									.equalsIgnoreCase("English")) {
								tvEndArrived.setText("End trip");
							} else {
								tvEndArrived.setText(getString(R.string.end_trip_hindi));
							}
						} else if (noOfEmpChecked - noOfUnChecked == jobsObject.arrEmpObjects
								.size() - alstr.size()) {
							if (ivCircle.getTag().toString()
									.equalsIgnoreCase("cross")) {
								if (language
										.equalsIgnoreCase("English")) {
									tvEndArrived.setText("End trip");
								} else {
									tvEndArrived.setText(getString(R.string.end_trip_hindi));
								}
							}
						}
					}
				} else {
					// A cell not yet done can still set the label. It reads end trip on a crossed
					// cell when the dialog-handled count equals the unlisted count, or when one
					// employee is left. With one left, an unlisted cell sets drop instead.
					if (noOfEmpChecked - noOfUnChecked == jobsObject.arrEmpObjects
							.size() - alstr.size()) {
						if (ivCircle.getTag().toString()
								.equalsIgnoreCase("cross")) {
							if (language
									.equalsIgnoreCase("English")) {
								tvEndArrived.setText("End trip");
							} else {
								tvEndArrived.setText(getString(R.string.end_trip_hindi));
							}
						}
					} else if (jobsObject.arrEmpObjects.size() == noOfEmpChecked + 1) {

						if (!ivCircle.getTag().toString()
								.equalsIgnoreCase("End_flag")) {
							if (ivCircle.getTag().toString()
									.equalsIgnoreCase("cross")) {
								if (language
										.equalsIgnoreCase("English")) {
									tvEndArrived.setText("End trip");
								} else {
									tvEndArrived.setText(getString(R.string.end_trip_hindi));
								}
							} else {
								if (language
										.equalsIgnoreCase("English")) {
									tvEndArrived.setText("Drop");
								} else {
									tvEndArrived.setText(getString(R.string.drop_hindi));
								}
							}
						}
					}
				}
			} else {
				// Pickup cells below noOfEmpChecked are done. Employees in alNoshow keep the blue
				// unchecked icon, and the others get the pink selected icon.
				if (i < noOfEmpChecked) {

					if (noOfEmpChecked == 0) {
						ivStartingOrangeLine.setVisibility(View.VISIBLE);
						ivStartingCar.setVisibility(View.VISIBLE);
						if (jobsObject.arrEmpObjects.size() < 2) {
							ivStartingOrangeLine
									.setBackgroundResource(R.drawable.starting_point_single);
						} else {
							if (jobsObject.arrEmpObjects.size() < 3) {
								ivStartingOrangeLine
										.setBackgroundResource(R.drawable.starting_point_two);
							} else {
								ivStartingOrangeLine
										.setBackgroundResource(R.drawable.map_starting_point);
							}
						}

					} else {
						if (i == 0) {
							ivStartingOrangeLine.setVisibility(View.VISIBLE);
							if (jobsObject.arrEmpObjects.size() < 2) {
								ivStartingOrangeLine
										.setBackgroundResource(R.drawable.starting_point_single);
							} else {
								if (jobsObject.arrEmpObjects.size() < 3) {
									ivStartingOrangeLine
											.setBackgroundResource(R.drawable.starting_point_two);
								} else {
									ivStartingOrangeLine
											.setBackgroundResource(R.drawable.map_starting_point);
								}
							}

							// Once something is done, cell 0 shows the trip's start time instead
							// of the employee's time, in the same format.
							if (jobsObject.startTime.contains("  ")) {
								jobsObject.startTime = jobsObject.startTime
										.replace("  ", " ");
							}
							String[] timeParts = jobsObject.startTime
									.split(" ");

							tvEmployeePickupDroptime.setText(timeParts[3]
									.substring(0, timeParts[3].length() - 2)
									+ " "
									+ timeParts[3].substring(
											timeParts[3].length() - 2,
											timeParts[3].length()));
						}
					}
					if (i == 0) {
						if (Appconstants.alNoshow
								.contains(jobsObject.arrEmpObjects.get(i).EmployeeID)) {
							if (jobsObject.arrEmpObjects.get(i).gender
									.equalsIgnoreCase("F")) {
								ivCircle.setBackgroundResource(R.drawable.blue_unckeced_female_icon1);
							} else {
								ivCircle.setBackgroundResource(R.drawable.blue_unchecked_male_icon1);
							}
						} else {
							if (jobsObject.arrEmpObjects.get(i).gender
									.equalsIgnoreCase("F")) {
								ivCircle.setBackgroundResource(R.drawable.pink_selected_female_icon);
							} else {

								ivCircle.setBackgroundResource(R.drawable.pink_selected_male_icon);
							}
						}
						// The car sits on the last done cell, except with a single employee, where
						// the onward line is shown and the car hidden.
						if (noOfEmpChecked - 1 == i) {
							if (jobsObject.arrEmpObjects.size() == 1) {
								ivOrangeLine2.setVisibility(View.VISIBLE);
								if (jobsObject.arrEmpObjects.size() < 2) {
									ivOrangeLine2
											.setBackgroundResource(R.drawable.middle_line_single);
								} else {
									if (jobsObject.arrEmpObjects.size() < 3) {
										ivOrangeLine2
												.setBackgroundResource(R.drawable.middle_line_single);
									} else {
										ivOrangeLine2
												.setBackgroundResource(R.drawable.middle_line_two);
									}
								}

								ivCar.setVisibility(View.GONE);
							} else {
								ivOrangeLine2.setVisibility(View.GONE);
								ivCar.setVisibility(View.VISIBLE);
							}

						} else {
							ivOrangeLine2.setVisibility(View.VISIBLE);
							if (jobsObject.arrEmpObjects.size() < 2) {
								ivOrangeLine2
										.setBackgroundResource(R.drawable.middle_line_single);
							} else {
								if (jobsObject.arrEmpObjects.size() < 3) {
									ivOrangeLine2
											.setBackgroundResource(R.drawable.middle_line_single);
								} else {
									ivOrangeLine2
											.setBackgroundResource(R.drawable.middle_line_two);
								}
							}
							ivCar.setVisibility(View.GONE);
						}
					} else if (i == jobsObject.arrEmpObjects.size()) {
						ivCircle.setTag("End_flag");
						ivMainVerticalLine.setVisibility(View.GONE);
						ivOrangeLine.setVisibility(View.VISIBLE);
						ivOrangeLine
								.setBackgroundResource(R.drawable.black_separetor2);
						ivCircle.setBackgroundResource(R.drawable.map_destination_icon);

					} else {

						if (Appconstants.alNoshow
								.contains(jobsObject.arrEmpObjects.get(i).EmployeeID)) {

							if (jobsObject.arrEmpObjects.get(i).gender
									.equalsIgnoreCase("F")) {
								ivCircle.setBackgroundResource(R.drawable.blue_unckeced_female_icon1);
							} else {
								ivCircle.setBackgroundResource(R.drawable.blue_unchecked_male_icon1);
							}

							if (jobsObject.arrEmpObjects.get(i - 1).time.contains("  ")) {
								jobsObject.arrEmpObjects.get(i - 1).time = jobsObject.arrEmpObjects
										.get(i - 1).time.replace("  ", " ");
							}
							String[] timeParts = jobsObject.arrEmpObjects
									.get(i - 1).time.split(" ");
							tvEmployeePickupDroptime
									.setText(timeParts[3].substring(0,
											timeParts[3].length() - 2)
											+ " "
											+ timeParts[3].substring(
													timeParts[3].length() - 2,
													timeParts[3].length()));
						} else {

							if (jobsObject.arrEmpObjects.get(i).gender
									.equalsIgnoreCase("F")) {
								ivCircle.setBackgroundResource(R.drawable.pink_selected_female_icon);
							} else {

								ivCircle.setBackgroundResource(R.drawable.pink_selected_male_icon);
							}

							if (jobsObject.arrEmpObjects.get(i).time.contains("  ")) {
								jobsObject.arrEmpObjects.get(i).time = jobsObject.arrEmpObjects
										.get(i).time.replace("  ", " ");
							}
							String[] timeParts = jobsObject.arrEmpObjects.get(
									i).time.split(" ");
							tvEmployeePickupDroptime
									.setText(timeParts[3].substring(0,
											timeParts[3].length() - 2)
											+ " "
											+ timeParts[3].substring(
													timeParts[3].length() - 2,
													timeParts[3].length()));
						}
						// Done cells after the first draw the line into them from the left.
						ivOrangeLine.setVisibility(View.VISIBLE);
						if (jobsObject.arrEmpObjects.size() < 2) {
							ivOrangeLine
									.setBackgroundResource(R.drawable.middle_line_single);
						} else {
							if (jobsObject.arrEmpObjects.size() < 3) {
								ivOrangeLine
										.setBackgroundResource(R.drawable.middle_line_single);
							} else {
								ivOrangeLine
										.setBackgroundResource(R.drawable.middle_line_two);
							}
						}
						// As in the drop branch, the car on the last done cell gives way to the
						// line once the label reads end trip.
						if (noOfEmpChecked - 1 == i) {

							if (tvEndArrived.getText().toString()
									.equalsIgnoreCase("End trip")
									|| tvEndArrived
											.getText()
											.toString()
											.equalsIgnoreCase(
													getString(R.string.end_trip_hindi))) {
								ivOrangeLine2.setVisibility(View.VISIBLE);
								if (jobsObject.arrEmpObjects.size() < 2) {
									ivOrangeLine2
											.setBackgroundResource(R.drawable.middle_line_single);
								} else {
									if (jobsObject.arrEmpObjects.size() < 3) {
										ivOrangeLine2
												.setBackgroundResource(R.drawable.middle_line_single);
									} else {
										ivOrangeLine2
												.setBackgroundResource(R.drawable.middle_line_two);
									}
								}
								ivCar.setVisibility(View.GONE);
							} else {
								ivOrangeLine2.setVisibility(View.GONE);
								ivCar.setVisibility(View.VISIBLE);
							}

						} else {
							ivOrangeLine2.setVisibility(View.VISIBLE);
							if (jobsObject.arrEmpObjects.size() < 2) {
								ivOrangeLine2
										.setBackgroundResource(R.drawable.middle_line_single);
							} else {
								if (jobsObject.arrEmpObjects.size() < 3) {
									ivOrangeLine2
											.setBackgroundResource(R.drawable.middle_line_single);
								} else {
									ivOrangeLine2
											.setBackgroundResource(R.drawable.middle_line_two);
								}
							}
							ivCar.setVisibility(View.GONE);
						}
					}

					// Pickup labels are simpler: end trip when every employee is done, otherwise
					// Arrived.
					if (jobsObject.arrEmpObjects.size() == noOfEmpChecked) {
						if (language
								.equalsIgnoreCase("English")) {
							tvEndArrived.setText("End trip");
						} else {
							tvEndArrived.setText(getString(R.string.end_trip_hindi));
						}
					} else {
						if (language
								.equalsIgnoreCase("English")) {
							tvEndArrived.setText("Arrived");
						} else {
							tvEndArrived.setText(getString(R.string.arrived_hindi));
						}
					}
				} else {

					// Cells not yet reached show the unselected icon and the employee's own time.
					if (i < jobsObject.arrEmpObjects.size()) {

						if (jobsObject.arrEmpObjects.get(i).gender
								.equalsIgnoreCase("F")) {
							ivCircle.setBackgroundResource(R.drawable.unselected_female_icon);
						} else {
							ivCircle.setBackgroundResource(R.drawable.unselected_man_icon);
						}

						if (jobsObject.arrEmpObjects.get(i).time.contains("  ")) {
							jobsObject.arrEmpObjects.get(i).time = jobsObject.arrEmpObjects
									.get(i).time.replace("  ", " ");
						}
						String[] timeParts = jobsObject.arrEmpObjects.get(i).time
								.split(" ");
						tvEmployeePickupDroptime
								.setText(timeParts[3].substring(0,
										timeParts[3].length() - 2)
										+ " "
										+ timeParts[3].substring(
												timeParts[3].length() - 2,
												timeParts[3].length()));
					}
				}
			}
			// Destination cell for both kinds. When every employee is done (i == noOfEmpChecked),
			// it shows the car in a circle. Otherwise it shows the destination flag. Either way it
			// carries the trip's drop time.
			if (i == jobsObject.arrEmpObjects.size()) {

				if (i == noOfEmpChecked) {
					ivOrangeLine.setVisibility(View.VISIBLE);
					ivMainVerticalLine.setVisibility(View.GONE);

					if (jobsObject.arrEmpObjects.size() < 2) {
						ivOrangeLine
								.setBackgroundResource(R.drawable.middle_line_single);
					} else {
						if (jobsObject.arrEmpObjects.size() < 3) {
							ivOrangeLine
									.setBackgroundResource(R.drawable.middle_line_single);
						} else {
							ivOrangeLine
									.setBackgroundResource(R.drawable.middle_line_two);
						}
					}

					ivCircle.setBackgroundResource(R.drawable.car_with_circle);
				} else {

					ivCircle.setTag("End_flag");
					ivMainVerticalLine.setVisibility(View.GONE);
					ivOrangeLine.setVisibility(View.VISIBLE);

					ivOrangeLine
							.setBackgroundResource(R.drawable.black_separetor2);

					ivCircle.setBackgroundResource(R.drawable.map_destination_icon);
				}

				if (jobsObject.dropTime.contains("  ")) {
					jobsObject.dropTime = jobsObject.dropTime.replace(
							"  ", " ");
				}
				String[] timeParts = jobsObject.dropTime.split(" ");

				tvEmployeePickupDroptime.setText(timeParts[3].substring(0,
						timeParts[3].length() - 2)
						+ " "
						+ timeParts[3].substring(
								timeParts[3].length() - 2,
								timeParts[3].length()));
			}
			// As in initialize, TAD drops leave the destination cell out of the strip.
			if (jobsObject.commanID.contains("TAD")) {
				if (i != jobsObject.arrEmpObjects.size()) {
					llCircles.addView(llcircle, relativeParams);
				} else {
					if (tvEndArrived.getText().toString()
							.equalsIgnoreCase("End trip")) {
					}
				}
			} else {
				llCircles.addView(llcircle, relativeParams);
			}
		}
	}

	// start for sensor

	private Sensor sensorAccelerometer;
	private Sensor sensorMagneticField;
	SensorManager sensorManager;
	/**
	 * Latest three-axis readings of each sensor; onSensorChanged overwrites them in place and they
	 * start as zeros.
	 */
	private float[] valuesAccelerometer;
	private float[] valuesMagneticField;
	/**
	 * Rotation and inclination matrices (3 x 3, stored as 9 floats) and the three orientation
	 * angles that getOrientation fills.
	 */
	private float[] matrixR;
	private float[] matrixI;
	private float[] matrixValues;

	/**
	 * Keeps the latest reading of whichever sensor fired and, when a rotation matrix can be built
	 * from the pair, derives the azimuth into direction. getRotationMatrix returns false when it
	 * cannot build one, and then direction keeps its previous value.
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

		// Uses both arrays each time, so an event from one sensor combines with the last stored
		// reading of the other.
		boolean success = SensorManager.getRotationMatrix(matrixR, matrixI,
				valuesAccelerometer, valuesMagneticField);

		if (success) {
			SensorManager.getOrientation(matrixR, matrixValues);

			double azimuth = Math.toDegrees(matrixValues[0]);
			double pitch = Math.toDegrees(matrixValues[1]);
			double roll = Math.toDegrees(matrixValues[2]);

			// getOrientation gives the azimuth in radians, turned into degrees between -180 and
			// 180 above. Positive values become 360 minus the value: 90 becomes 270 and 30 becomes
			// 330, while -90 stays -90 and gives "90" below.
			if (azimuth > 0) {
				azimuth = 180 - azimuth + 180;
			}
			// The heading string is the whole degrees of the absolute value. For example 90.0
			// gives "90", 270.0 gives "270", 5.3 gives "5" and -45.0 gives "45". Every socket
			// message below sends this string.
			direction = String.valueOf((int) Math.abs(azimuth));
		}
	}

	/**
	 * Accuracy changes are ignored; readings are used as they arrive.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	// end for sensor

	public void routeMap() {

		// Marks the vehicle at the position stored in Appconstants and keeps the marker in
		// currentPosition so refreshMap can remove it later.
		LatLng geoPoint_current = new LatLng(Appconstants.latitude,
				Appconstants.longitude);

		currentPosition = map
				.addMarker(new MarkerOptions()
						.position(geoPoint_current)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.carlocater_icon)));

		// One slot per employee. addRoute fills slot i with the leg from employee i to i + 1, so
		// the last slot, and the slots of skipped employees, stay null.
		url = new String[jobsObject.arrEmpObjects.size()];

		for (int i = 0; i < jobsObject.arrEmpObjects.size(); i++) {

			// On drop trips, employees contained in Appconstants.list get neither a marker nor a
			// leg; pickups route every employee.
			if (!type.contains("TAP")) {
				if (!Appconstants.list.contains(jobsObject.arrEmpObjects.get(i))) {
					addRoute(i);
				}
			} else {
				addRoute(i);

			}
		}

		// The downloads run off the UI thread; DownloadTask hands its results to ParserTask, which
		// draws on the map.
		DownloadTask downloadTask = new DownloadTask();
		downloadTask.execute(url);
	}

	/**
	 * Removes the old vehicle marker at once and adds a new one at the current Appconstants
	 * position 3000 ms later. The position is captured now, not when the marker is added.
	 */
	public void refreshMap() {

		if (currentPosition != null) {
			currentPosition.remove();
		}

		final LatLng geoPoint_current = new LatLng(Appconstants.latitude,
				Appconstants.longitude);

		// The Handler is created inside runOnUiThread, so it is bound to the main thread's looper
		// and the delayed task can touch the map and views.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						// map can still be null if getMap returned null; the icon is re-enabled
						// either way.
						if (map != null) {
							currentPosition = map
									.addMarker(new MarkerOptions()
											.position(geoPoint_current)
											.icon(BitmapDescriptorFactory
													.fromResource(R.drawable.carlocater_icon)));
						}

						ivcurrentloc.setClickable(true);
						ivcurrentloc.setFocusable(true);
					}
				}, 3000);
			}
		});

	}

	/**
	 * Fetches each URL in order on a background thread and returns the bodies in an array of the
	 * same length. downloadUrl turns any failure, a null slot included, into an empty string. Only
	 * an exception escaping it, such as from closing the stream, stops the loop and leaves later
	 * slots null.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... url) {

			// For storing data from web service
			String[] data = new String[url.length];

			try {
				for (int i = 0; i < url.length; i++) {
					data[i] = downloadUrl(url[i]);
				}
			} catch (Exception e) {
			}

			return data;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			// Parsing runs in a second task; the results array is passed on as its varargs.
			ParserTask parserTask = new ParserTask();
			parserTask.execute(result);
		}
	}

	/**
	 * Reads the whole response body with the default GET and joins its lines without separators,
	 * which keeps JSON text intact. Errors while connecting or reading are swallowed and give an
	 * empty string, but close() in finally can still throw IOException to the caller.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.connect();

			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {

		} finally {
			if (iStream != null) {
				iStream.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return data;
	}

	/**
	 * Turns each non-empty response into a route with RouteParser in the background, then draws
	 * all routes together as one red polyline.
	 */
	private class ParserTask extends
			AsyncTask<String, Integer, List<List<List<HashMap<String, String>>>>> {

		/**
		 * Overwritten by each parsed route, so after the loop they hold the last route's distance
		 * and duration.
		 */
		private int distance = 0, duration = 0;

		// Parsing the data in non-ui thread
		@Override
		protected List<List<List<HashMap<String, String>>>> doInBackground(
				String... jsonData) {

			List<List<List<HashMap<String, String>>>> routes = new ArrayList<List<List<HashMap<String, String>>>>();
			JSONObject jObject;
			try {
				LogUtils.errorLog("jsonData.length",
						jsonData.length + "lenght");
				// Each entry must be valid JSON. Empty slots (the last one, and those of skipped
				// employees) are passed over; any other bad entry throws here and ends parsing,
				// keeping the routes already parsed.
				for (int i = 0; i < jsonData.length; i++) {
					if (jsonData[i] == null || jsonData[i].length() == 0) {
						continue;
					}

					jObject = new JSONObject(jsonData[i]);
					// A new parser per response, so each route's distance and duration come from
					// that response alone.
					RouteParser routeParser = new RouteParser();

					// Starts parsing data
					routes.add(routeParser.parse(jObject));

					distance = routeParser.getDistance();
					duration = routeParser.getDuration();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return routes;
		}

		@Override
		protected void onPostExecute(
				List<List<List<HashMap<String, String>>>> result) {
			try {
				// All routes go into one PolylineOptions, so the line joins the end of each leg to
				// the start of the next. A route whose first path or its points cannot be read
				// makes the method return before anything is drawn.
				if (result != null) {
					PolylineOptions lineOptions = new PolylineOptions();

					// Traversing through all the routes
					for (int i = 0; i < result.size(); i++) {
						ArrayList<LatLng> points = new ArrayList<LatLng>();
						try {
							// Fetching i-th route
							List<HashMap<String, String>> path = result.get(i)
									.get(0);

							// Fetching all the points in i-th route
							for (int j = 0; j < path.size(); j++) {
								HashMap<String, String> point = path.get(j);

								// Each point is a map with "lat" and "lng" text values; a missing
								// key or bad number throws and ends drawing as above.
								double lat = Double.parseDouble(point.get("lat"));
								double lng = Double.parseDouble(point.get("lng"));
								LatLng position = new LatLng(lat, lng);

								points.add(position);
							}

							// Adding all the points in the route to LineOptions
							lineOptions.addAll(points);
							lineOptions.width(5);
							lineOptions.color(Color.RED);
						} catch (Exception e) {
							return;
						}
					}

					// Drawing the polyline in the Google Map

					if (map != null) {
						map.addPolyline(lineOptions);
					}
					// Divides by 1000 and by 60 and formats with up to two decimals. Distance
					// 12500 and duration 90 give "12.5 km" and "1.5 mins"; duration 60 gives 1.0,
					// which is not above 1, so "1 min".
					float flDistance = (float) distance / 1000;
					float flduration = (float) duration / 60;

					String dist = new DecimalFormat("##.##").format(flDistance)
							+ " km";

					String timetotal;

					if (flduration > 1) {
						timetotal = new DecimalFormat("##.##")
								.format(flduration) + " mins";
					} else {
						timetotal = new DecimalFormat("##.##")
								.format(flduration) + " min";
					}
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Adds a marker for employee i, titled with the name and with area and subarea as the snippet,
	 * and stores the URL for the leg to employee i + 1 when there is one. Coordinates are parsed
	 * from strings, so a malformed one throws NumberFormatException. For i == 0 the camera moves
	 * to that employee and zooms to level 13.
	 */
	public void addRoute(int i) {
		LatLng geoPoint = new LatLng(
				Double.parseDouble(jobsObject.arrEmpObjects.get(i).latitude),
				Double.parseDouble(jobsObject.arrEmpObjects.get(i).longitude));

		if (i + 1 < jobsObject.arrEmpObjects.size()) {
			LatLng geoPointnext = new LatLng(
					Double.parseDouble(jobsObject.arrEmpObjects.get(i + 1).latitude),
					Double.parseDouble(jobsObject.arrEmpObjects.get(i + 1).longitude));
			url[i] = getDirectionsUrl(geoPoint, geoPointnext);
		}

		map.addMarker(new MarkerOptions()
				.position(geoPoint)
				.title(jobsObject.arrEmpObjects.get(i).Name)
				.snippet(
						jobsObject.arrEmpObjects.get(i).Area + ","
								+ jobsObject.arrEmpObjects.get(i).Subarea)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.person_locater_icon)));

		if (i == 0) {
			map.animateCamera(CameraUpdateFactory.newLatLng(geoPoint));
			// Sets the zoom
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(geoPoint, 13));
		}
	}

	/**
	 * Builds the request as DirectionsURL + "json?origin=lat,lng&destination=lat,lng&sensor=false"
	 * using Java's default double text; an origin of (12.97, 77.59) gives "origin=12.97,77.59".
	 */
	private String getDirectionsUrl(LatLng origin, LatLng dest) {
		String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
		String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

		String sensor = "sensor=false";

		// Building the parameters to the web service

		String parameters = str_origin + "&" + str_dest + "&" + sensor;

		// Output format
		String output = "json";

		// Building the url to the web service
		return Appconstants.DirectionsURL + output + "?" + parameters;
	}

	/**
	 * On platforms before ECLAIR_MR1 the back key is forwarded to onBackPressed by hand, and every
	 * key still goes on to super.onKeyDown. Since onBackPressed is empty here, back does nothing
	 * on either path.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
	 * Lists the trip's employees. getCount uses the list passed in, but getView reads
	 * jobsObject.arrEmpObjects by position, so both lists have to line up. Each call inflates a
	 * new row without reusing convertView.
	 */
	public class MyAdapter extends BaseAdapter {

		ArrayList<EmpObject> alEmpObj;

		public MyAdapter(ArrayList<EmpObject> alEmpObjects) {
			this.alEmpObj = alEmpObjects;
		}

		@Override
		public int getCount() {
			return alEmpObj.size();
		}

		/**
		 * Returns the position itself rather than the employee object.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LinearLayout rowView = (LinearLayout) inflater.inflate(
					R.layout.job_child_cell, null);

			TextView tvEmpName = (TextView) rowView.findViewById(R.id.tvEmpName);

			TextView tvEmpArea = (TextView) rowView.findViewById(R.id.tvEmpArea);
			TextView tvEmppickTime = (TextView) rowView
					.findViewById(R.id.tvEmppickTime);
			TextView tvEmpAddress = (TextView) rowView
					.findViewById(R.id.tvEmpAddress);

			CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.cbSelect);

			final EmpObject empObject = jobsObject.arrEmpObjects.get(position);

			tvEmppickTime.setVisibility(View.GONE);

			tvEmpName.setText(empObject.Name);

			tvEmpArea.setText(empObject.Area);
			tvEmppickTime.setText(empObject.time);

			// The address line combines door number, subarea and area behind a fixed "Flat No.#"
			// prefix.
			tvEmpAddress.setText("Flat No.#" + empObject.DoorNo + ", "
					+ empObject.Subarea + ", " + empObject.Area);

			// The checkbox shows only on drop trips and is tagged with the trip kind.
			if (!jobsObject.commanID.contains("TAP")) {
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setTag("Drop");
			} else {
				checkBox.setVisibility(View.GONE);
				checkBox.setTag("Pick");
			}

			rowView.setTag(true);
			// Tapping a row hides the list and brings back the name and photo of the next-stop
			// panel.
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					tv_eName.setVisibility(View.VISIBLE);
					iv_smallEmpPic.setVisibility(View.VISIBLE);
					lvMapEmployees.setVisibility(View.GONE);
				}
			});

			return rowView;
		}
	}

	/**
	 * Left empty, so the back button does not leave this screen. The ways out are the All Trips
	 * link and the summary's OK button.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Relabels the action panel from the non-English text: arrived and end trip map to their
	 * English strings, and any other text becomes the English drop label.
	 */
	@Override
	public void English() {
		if (tvEndArrived.getText().toString()
				.equalsIgnoreCase(getString(R.string.arrived_hindi))) {

			tvEndArrived.setText(getResources().getString(R.string.arrived));
		} else if (tvEndArrived.getText().toString()
				.equalsIgnoreCase(getString(R.string.end_trip_hindi))) {
			tvEndArrived.setText(getResources().getString(R.string.end_trip));
		} else {

			tvEndArrived.setText(getResources().getString(R.string.drop));
		}
	}

	/**
	 * Reverse mapping. It compares with the literals "Arrived" and "End trip", and any other text
	 * becomes the non-English drop label.
	 */
	@Override
	public void Hindi() {
		if (tvEndArrived.getText().toString().equalsIgnoreCase("Arrived")) {
			tvEndArrived.setText(getResources()
					.getString(R.string.arrived_hindi));
		} else if (tvEndArrived.getText().toString()
				.equalsIgnoreCase("End trip")) {
			tvEndArrived.setText(getResources().getString(
					R.string.end_trip_hindi));
		} else {
			tvEndArrived.setText(getResources().getString(R.string.drop_hindi));
		}
	}

	/**
	 * Fires at once and then every 60000 ms. The count lives in Appconstants, so from a fresh
	 * count it sends at 0, 60 and 120 s, and on the fourth tick it resets the count and cancels
	 * the timer. A later arrival cancels the earlier timer and starts the count again.
	 */
	public void reachedForPickup() {

		// Any earlier arrival timer is cancelled first, so only one repeat series runs at a time.
		if (Appconstants.timer_rfp != null) {
			Appconstants.timer_rfp.cancel();
		}
		Appconstants.reachedForPickup_count = 0;
		Appconstants.timer_rfp = new Timer();

		Appconstants.timer_rfp.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				EmployeeMap.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Runs on the UI thread, the same thread that moves first_person, so each
						// tick sees the index the dialogs last set.
						if (Appconstants.reachedForPickup_count < 3) {
							Appconstants.reachedForPickup_count++;

							// The employee is re-read on every tick, so once the OTP moves to the
							// next employee the remaining ticks name that one. The employee_id and
							// employee_otp written here are what legStartedForPickup sends.
							if (first_person < jobsObject.arrEmpObjects.size()) {

								employee_id = jobsObject.arrEmpObjects
										.get(first_person).EmployeeID;
								employee_otp = jobsObject.arrEmpObjects
										.get(first_person).OTP;

								// When the socket is missing or disconnected,
								// connectionReEstablish is called and the send is tried straight
								// after with whatever Appconstants.socket then holds; every sender
								// below follows the same pattern.
								if ((null != Appconstants.socket)
										&& (true == Appconstants.socket
												.isConnected())) {
									socketServices.reachedForPickUp(
											Appconstants.socket, "RFP",
											Appconstants.DEVICE_ID,
											jobsObject.tripID,
											Appconstants.DRIVER_ID, employee_id,
											Appconstants.latitude,
											Appconstants.longitude,
											CalenderUtils
													.float2strSpecificFraction(
															Appconstants.speed,
															3), direction,
											Appconstants.timestamp, "A");
								} else {
									connectionReEstablish(EmployeeMap.this);
									socketServices.reachedForPickUp(
											Appconstants.socket, "RFP",
											Appconstants.DEVICE_ID,
											jobsObject.tripID,
											Appconstants.DRIVER_ID, employee_id,
											Appconstants.latitude,
											Appconstants.longitude,
											CalenderUtils
													.float2strSpecificFraction(
															Appconstants.speed,
															3), direction,
											Appconstants.timestamp, "A");
								}

							}

						} else {
							Appconstants.reachedForPickup_count = 0;
							Appconstants.timer_rfp.cancel();
							LogUtils.errorLog("Appconstants.timer_rfp",
									"cancelled");
						}
					}
				});
			}

		}, 0, 60 * 1000);
	}

	/**
	 * Sends LSP for employee_id with the current position, speed, heading, travelled distance and
	 * the employee's OTP.
	 */
	public void legStartedForPickup() {

		if ((null != Appconstants.socket)
				&& (true == Appconstants.socket.isConnected())) {

			socketServices.legStartedForPickUp(Appconstants.socket, "LSP",
					Appconstants.DEVICE_ID, jobsObject.tripID,
					Appconstants.DRIVER_ID, employee_id, Appconstants.latitude,
					Appconstants.longitude, CalenderUtils
							.float2strSpecificFraction(Appconstants.speed, 3),
					direction, Appconstants.timestamp, "A",
					CalenderUtils.float2strSpecificFraction(
							Appconstants.TravellingDistance, 3), employee_otp);
		} else {
			connectionReEstablish(EmployeeMap.this);
			socketServices.legStartedForPickUp(Appconstants.socket, "LSP",
					Appconstants.DEVICE_ID, jobsObject.tripID,
					Appconstants.DRIVER_ID, employee_id, Appconstants.latitude,
					Appconstants.longitude, CalenderUtils
							.float2strSpecificFraction(Appconstants.speed, 3),
					direction, Appconstants.timestamp, "A",
					CalenderUtils.float2strSpecificFraction(
							Appconstants.TravellingDistance, 3), employee_otp);
		}
	}

	/**
	 * Sends TEP with the sequence number, position, speed, heading and travelled distance. The
	 * distance is not reset here; the summary's OK button does that.
	 */
	public void tripEndForPickUp() {

		if ((null != Appconstants.socket)
				&& (true == Appconstants.socket.isConnected())) {
			socketServices.tripEndForPickUp(Appconstants.socket, "TEP",
					Appconstants.DEVICE_ID, seqNo + "", jobsObject.tripID,
					Appconstants.DRIVER_ID, Appconstants.timestamp,
					Appconstants.latitude, Appconstants.longitude,
					CalenderUtils.float2strSpecificFraction(
							Appconstants.speed, 3), direction,
					CalenderUtils.float2strSpecificFraction(
							Appconstants.TravellingDistance, 3),
					Appconstants.timestamp, "2", "A");
		} else {
			connectionReEstablish(EmployeeMap.this);
			socketServices.tripEndForPickUp(Appconstants.socket, "TEP",
					Appconstants.DEVICE_ID, seqNo + "", jobsObject.tripID,
					Appconstants.DRIVER_ID, Appconstants.timestamp,
					Appconstants.latitude, Appconstants.longitude,
					CalenderUtils.float2strSpecificFraction(
							Appconstants.speed, 3), direction,
					CalenderUtils.float2strSpecificFraction(
							Appconstants.TravellingDistance, 3),
					Appconstants.timestamp, "2", "A");
		}

	}

	/**
	 * Sends TSP with the distance so far, then resets the distance to 0 and writes a zero-distance
	 * point, so the trip's distance counts from this moment. The reset comes after the send on
	 * both paths.
	 */
	public void tripStartedForPickup() {

		if ((null != Appconstants.socket)
				&& (true == Appconstants.socket.isConnected())) {
			socketServices.tripStartedForPickUp(Appconstants.socket, "TSP",
					Appconstants.DEVICE_ID, jobsObject.tripID,
					Appconstants.DRIVER_ID, Appconstants.timestamp,
					Appconstants.latitude, Appconstants.longitude,
					CalenderUtils.float2strSpecificFraction(
							Appconstants.speed, 3), direction,
					CalenderUtils.float2strSpecificFraction(
							Appconstants.TravellingDistance, 3),
					Appconstants.timestamp, "A");

			Appconstants.TravellingDistance = 0;
			insertZero();

		} else {
			connectionReEstablish(EmployeeMap.this);
			socketServices.tripStartedForPickUp(Appconstants.socket, "TSP",
					Appconstants.DEVICE_ID, jobsObject.tripID,
					Appconstants.DRIVER_ID, Appconstants.timestamp,
					Appconstants.latitude, Appconstants.longitude,
					CalenderUtils.float2strSpecificFraction(
							Appconstants.speed, 3), direction,
					CalenderUtils.float2strSpecificFraction(
							Appconstants.TravellingDistance, 3),
					Appconstants.timestamp, "A");

			Appconstants.TravellingDistance = 0;
			insertZero();
		}

	}

	/**
	 * Sends NSP for the employee at first_person, and does nothing once first_person is past the
	 * last employee.
	 */
	public void noShowForPickup() {
		if (first_person < jobsObject.arrEmpObjects.size()) {

			if ((null != Appconstants.socket)
					&& (true == Appconstants.socket.isConnected())) {

				socketServices.noShowPickUp(Appconstants.socket, "NSP",
						Appconstants.DEVICE_ID, jobsObject.tripID,
						Appconstants.DRIVER_ID,
						jobsObject.arrEmpObjects.get(first_person).EmployeeID,
						Appconstants.latitude, Appconstants.longitude,
						CalenderUtils.float2strSpecificFraction(
								Appconstants.speed, 3), direction,
						Appconstants.timestamp, "A");
			} else {
				connectionReEstablish(EmployeeMap.this);
				socketServices.noShowPickUp(Appconstants.socket, "NSP",
						Appconstants.DEVICE_ID, jobsObject.tripID,
						Appconstants.DRIVER_ID,
						jobsObject.arrEmpObjects.get(first_person).EmployeeID,
						Appconstants.latitude, Appconstants.longitude,
						CalenderUtils.float2strSpecificFraction(
								Appconstants.speed, 3), direction,
						Appconstants.timestamp, "A");

			}
		}

	}

	/**
	 * Drop counterpart of tripEndForPickUp, sent as TED with the same fields.
	 */
	public void tripEndForDrop() {

		if ((null != Appconstants.socket)
				&& (true == Appconstants.socket.isConnected())) {
			socketServices.tripEndForDrop(Appconstants.socket, "TED",
					Appconstants.DEVICE_ID, seqNo + "", jobsObject.tripID,
					Appconstants.DRIVER_ID, Appconstants.timestamp,
					Appconstants.latitude, Appconstants.longitude,
					CalenderUtils.float2strSpecificFraction(
							Appconstants.speed, 3), direction,
					CalenderUtils.float2strSpecificFraction(
							Appconstants.TravellingDistance, 3),
					Appconstants.timestamp, "2", "A");
		} else {

			connectionReEstablish(EmployeeMap.this);
			socketServices.tripEndForDrop(Appconstants.socket, "TED",
					Appconstants.DEVICE_ID, seqNo + "", jobsObject.tripID,
					Appconstants.DRIVER_ID, Appconstants.timestamp,
					Appconstants.latitude, Appconstants.longitude,
					CalenderUtils.float2strSpecificFraction(
							Appconstants.speed, 3), direction,
					CalenderUtils.float2strSpecificFraction(
							Appconstants.TravellingDistance, 3),
					Appconstants.timestamp, "2", "A");

		}
	}

	/**
	 * Same three-send pattern as reachedForPickup, with its own count and timer. A later drop
	 * cancels the earlier drop's timer and starts the count again for the new employee.
	 */
	public void legEndForDrop() {

		if (Appconstants.timer_led != null) {
			Appconstants.timer_led.cancel();
		}
		Appconstants.legEndForDrop_count = 0;
		Appconstants.timer_led = new Timer();

		Appconstants.timer_led.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				EmployeeMap.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (Appconstants.legEndForDrop_count < 3) {
							Appconstants.legEndForDrop_count++;
							// A tick sends only when both fields are non-empty. They are read on
							// each tick, so a later drop's values take over.
							if (!employee_id.equalsIgnoreCase("")
									&& !employee_otp.equalsIgnoreCase("")) {

								if ((null != Appconstants.socket)
										&& (true == Appconstants.socket
												.isConnected())) {
									socketServices.legEndForDrop(
											Appconstants.socket, "LED",
											Appconstants.DEVICE_ID,
											jobsObject.tripID,
											Appconstants.DRIVER_ID,
											employee_id, Appconstants.latitude,
											Appconstants.longitude,
											CalenderUtils
													.float2strSpecificFraction(
															Appconstants.speed,
															3), direction,
											Appconstants.timestamp, "A",
											CalenderUtils
													.float2strSpecificFraction(
															Appconstants.TravellingDistance,
															3), employee_otp);
								} else {
									connectionReEstablish(EmployeeMap.this);
									socketServices.legEndForDrop(
											Appconstants.socket, "LED",
											Appconstants.DEVICE_ID,
											jobsObject.tripID,
											Appconstants.DRIVER_ID,
											employee_id, Appconstants.latitude,
											Appconstants.longitude,
											CalenderUtils
													.float2strSpecificFraction(
															Appconstants.speed,
															3), direction,
											Appconstants.timestamp, "A",
											CalenderUtils
													.float2strSpecificFraction(
															Appconstants.TravellingDistance,
															3), employee_otp);
								}
							}
						} else {
							Appconstants.legEndForDrop_count = 0;
							Appconstants.timer_led.cancel();
							LogUtils.errorLog("Appconstants.timer_led",
									"cancelled");
						}
					}
				});
			}

		}, 0, 60 * 1000);
	}

	/**
	 * Adds one row to tbLatLon with the current Appconstants position and a distance of 0, binding
	 * the values through a compiled statement. Errors are printed and ignored, and the database is
	 * closed in finally whenever it was opened.
	 */
	public void insertZero()
	{
		SQLiteDatabase mSqLiteDatabase = null;
		try {

			mSqLiteDatabase = DatabaseHelper
					.openDataBase();
			if (mSqLiteDatabase != null) {
				SQLiteStatement mSqLiteStatement = mSqLiteDatabase.compileStatement(
						"Insert into tbLatLon (Latitude,Longitude,Distance) values(?,?,?)");

				mSqLiteStatement.bindDouble(1,
						Appconstants.latitude);
				mSqLiteStatement.bindDouble(2,
						Appconstants.longitude);
				mSqLiteStatement.bindDouble(3, 0);

				mSqLiteStatement.executeInsert();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mSqLiteDatabase != null) {
				mSqLiteDatabase.close();
			}
		}
	}
}
