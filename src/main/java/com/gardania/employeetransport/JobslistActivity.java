/*
 * Shows the driver's trips for the shift as a list, loaded from preferences through
 * SocketServices, sorted by start time and drawn by the inner JobsAdapter with a timeline of stop
 * times for each trip. initialize builds the views, sends a job-viewed message for each pending
 * trip id and starts a 5 s poll that redraws the list when the trip count changes; onResume drops
 * the trip named in Appconstants.TripNo and rewrites the stored list. Tapping the first row opens
 * JobDetailsActivity, and when no trips remain the shift-complete control reports the driver
 * unavailable and moves to AvailableActivity. When launched with from = "splash", the activity
 * also starts location updates and database setup, and its location callbacks update the shared
 * position, store points while METER_STATUS is "4" or "5", and end the shift after a cutoff time.
 * State is shared through static Appconstants fields and the METER_STATUS preference, which this
 * class sets to "1", "2" or "3".
 */
package com.gardania.employeetransport;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.dataaccesslayer.LocationDA;
import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.listners.ListenerForLanguage;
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

public class JobslistActivity extends BaseActivity implements LocationUtility.LocationResult,onConnectionSuccessful,ListenerForLanguage{
	
	/**
	 * Trips read from preferences; after sort their startTime holds the 24-hour form, and getView
	 * writes each back in 12-hour form as rows are drawn.
	 */
	private ArrayList<JobsObject> alJobsListjobs;
	private TextView tvNodata;
	private JobsAdapter adapter;
	private LinearLayout llJobs;
	private SocketServices socketServices;
	/**
	 * commanID of the earliest trip after sorting.
	 */
	private String strJobType="";
	/**
	 * Launch source from the "from" intent extra; the value "splash" turns on location and
	 * database setup and gates onStart, onfail and gotLocation.
	 */
	private String from="";
	private TextView tvDateTimeJobsList;
	/**
	 * Trip count last shown; refresh redraws only when the stored count differs from it.
	 */
	private int noOfJobs;
	/**
	 * Main-thread handler that runs m_Runnable every 5 s.
	 */
	private  Handler mHandler;
	private String language;
	
	@Override
	public void initialize() {
		Appconstants.list=new ArrayList<>();
		
		tvtitle.setText("List of trips");
		showLoader("Loading...");
		summarydistance();
		
		// initializeControls must run before the code below: it creates socketServices and the
		// list and no-data views that the rest of initialize uses.
		initializeControls();
		from=getIntent().getExtras().getString("from");
		if(from.equalsIgnoreCase("splash"))
		{
			fromSplashScreenActivate();
		}
	 	 alJobsListjobs=new ArrayList<JobsObject>();
		 // Replaces the empty list just created with the stored trips; sort reorders it in place
		 // and rewrites each startTime in 24-hour form.
		 alJobsListjobs=socketServices.getJobsFromPreferences();
		if(alJobsListjobs.size()>0)
		{
			sort("startTime",alJobsListjobs);

			noOfJobs=alJobsListjobs.size();
		}

		mHandler = new Handler();
		// The first refresh runs 5 s from now; m_Runnable then reposts itself.
		mHandler.postDelayed(m_Runnable, 5000);

		// iterate over a copy, jobViewed removes ids from the shared list
		ArrayList<Object> pendingTripIds=new ArrayList<Object>(Appconstants.alTripIds);
		for(int i=0;i<pendingTripIds.size();i++)
		{
			jobViewed(pendingTripIds.get(i).toString());
		}
		
		// Any stored language value other than "English" (ignoring case) gets the Hindi labels.
		language=SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName, Appconstants.Type_Language);
		if(language.equalsIgnoreCase("English"))
		{
			tvtrips.setText(getString(R.string.trips));
			tvsummary.setText(getString(R.string.summary));
			tvTripStartEnd.setText(getString(R.string.end_shift));
		}
		else
		{
			tvtrips.setText(getString(R.string.trips_hindi));
			tvsummary.setText(getString(R.string.summary_hindi));
			tvTripStartEnd.setText(getString(R.string.endshift_hindi));
		}
		// METER_STATUS becomes "3" here whatever the trip count; onResume stores "2" instead when
		// the list is empty.
		KeyValue meterStatus=new KeyValue(Appconstants.METER_STATUS,"3");
		SharedPrefUtils.setValue(JobslistActivity.this, Appconstants.myPrefName, meterStatus);
	
		// this is based on jobs view;
		
		if(alJobsListjobs.size()>0)
		{
			Appconstants.lvJobs.setVisibility(View.VISIBLE);
			tvNodata.setVisibility(View.GONE);
			strJobType =alJobsListjobs.get(0).commanID;

			tvnooftrips.setText(alJobsListjobs.size()+"");
			adapter=new JobsAdapter(this,alJobsListjobs);
			// The adapter holds the same list object as alJobsListjobs, so sorting or removing
			// from that list changes what the adapter draws.
			Appconstants.lvJobs.setAdapter(adapter);
		}
		else
		{
			Appconstants.lvJobs.setVisibility(View.GONE);
			tvNodata.setVisibility(View.VISIBLE);


		}
		
		ivlanguage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showLanguageDialog(ivlanguage,JobslistActivity.this);
			}
		});
		llshiftcomplete.setTag(true);
		llshiftcomplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Ending the shift works only when no trips remain; with trips listed the tap does
				// nothing.
				if(alJobsListjobs.size()==0)
				{
					// Stores METER_STATUS "1", stops the PollingData service and clears TripNo,
					// then sends the "UR" unavailable message with the last known position, the
					// speed formatted to 3 fractional digits, and the GPS timestamp.
					KeyValue meterStatus=new KeyValue(Appconstants.METER_STATUS,"1");
					SharedPrefUtils.setValue(JobslistActivity.this, Appconstants.myPrefName, meterStatus);
					stopService(new Intent(JobslistActivity.this,PollingData.class));
					Appconstants.TripNo="";
					
					socketServices.unAvailableRequest(Appconstants.socket, "UR", Appconstants.DEVICE_ID, seqNo, Appconstants.DRIVER_ID,
							Appconstants.timestamp, Appconstants.latitude, Appconstants.longitude, CalenderUtils.float2strSpecificFraction(Appconstants.speed,3),Appconstants.timestamp,"A");

					Intent availableAct=new Intent(JobslistActivity.this,AvailableActivity.class);
					// CLEAR_TASK together with NEW_TASK clears the task below AvailableActivity,
					// so back cannot return to this list.
					availableAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(availableAct);
					finish();
				}
			}
		});
	}

	/**
	 * Creates socketServices, inflates the jobs_list layout into the base activity's middle area,
	 * shows today's date, and copies cab number, driver name, driver id and device id from the
	 * device preferences into Appconstants for the socket messages sent later.
	 */
	public void initializeControls(){
		socketServices=new SocketServices(this);
		llJobs=(LinearLayout) inflater.inflate(R.layout.jobs_list, null);

		Appconstants.lvJobs=(ListView) llJobs.findViewById(R.id.lvJobs_list);

		tvNodata = (TextView)llJobs.findViewById(R.id.tvNodata);
		tvDateTimeJobsList = (TextView)llJobs.findViewById(R.id.tvDateTimeJobsList);
		Appconstants.lvJobs.setDivider(null);
		tvDateTimeJobsList.setText(CalenderUtils.getDateWithFormat());
		Appconstants.CabNo=SharedPrefUtils.getKeyValue(this, Appconstants.devicePrefName, Appconstants.cab_No);
		Appconstants.DriverName=SharedPrefUtils.getKeyValue(this, Appconstants.devicePrefName, Appconstants.driver_Name);
		Appconstants.DRIVER_ID=SharedPrefUtils.getKeyValue(this, Appconstants.devicePrefName, Appconstants.driver_Id);
		Appconstants.DEVICE_ID=SharedPrefUtils.getKeyValue(this, Appconstants.devicePrefName, Appconstants.device_Id);
		tvcabno.setText(Appconstants.CabNo);
		tvDriverName.setText(Appconstants.DriverName);
		tvDriverId.setText(Appconstants.DRIVER_ID);
		llBaseMiddle.addView(llJobs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	
	
	@Override
	protected void onResume() {

		super.onResume();

		// Drops the trip whose id matches Appconstants.TripNo, then saves the list so storage no
		// longer holds that trip; noOfJobs changes only when a trip is removed here.
		alJobsListjobs	=	socketServices.getJobsFromPreferences();
		for(int i=0;i<alJobsListjobs.size();i++)
		{
			
				if(alJobsListjobs.get(i).tripID.equalsIgnoreCase(Appconstants.TripNo))
				{
					
							alJobsListjobs.remove(i);
							noOfJobs=alJobsListjobs.size();
					
				
				}
				
		}
	
		socketServices.saveJobsInPreferences(alJobsListjobs);
		// Reloaded after saving, so the adapter gets the list exactly as storage now returns it.
		alJobsListjobs=socketServices.getJobsFromPreferences();

		if(alJobsListjobs.size()>0)
		{
			KeyValue meterStatus=new KeyValue(Appconstants.METER_STATUS,"3");
			SharedPrefUtils.setValue(JobslistActivity.this, Appconstants.myPrefName, meterStatus);
			sort("startTime",alJobsListjobs);
			Appconstants.lvJobs.setVisibility(View.VISIBLE);
			tvNodata.setVisibility(View.GONE);
			
			strJobType =alJobsListjobs.get(0).commanID;

			tvnooftrips.setText(alJobsListjobs.size()+"");
			ivTripStartEnd.setBackgroundResource(R.drawable.shiftcompleted_icon);
			adapter=new JobsAdapter(this,alJobsListjobs);
			Appconstants.lvJobs.setAdapter(adapter);
		}
		else
		{
			KeyValue meterStatus=new KeyValue(Appconstants.METER_STATUS,"2");
			SharedPrefUtils.setValue(JobslistActivity.this, Appconstants.myPrefName, meterStatus);
			Appconstants.lvJobs.setVisibility(View.GONE);
			tvNodata.setVisibility(View.VISIBLE);
			// Appconstants.NoOfJobs is set true only on this empty path; the row tap sets it back
			// to false.
			Appconstants.NoOfJobs=true;
			
			ivTripStartEnd.setBackgroundResource(R.drawable.end_shift_icon_red);
		}

		summarydistance();
		tvnooftrips.setText(alJobsListjobs.size()+"");
		hideLoader();
	}




	/**
	 * Draws one row per trip from the list it was given; each getView call inflates a fresh row,
	 * so every view is filled from scratch.
	 */
	public class JobsAdapter extends BaseAdapter{

		private ArrayList<JobsObject> aljobsObject;
		private Context context;
		public JobsAdapter(Context c, ArrayList<JobsObject> alobj){
			context=c;
			aljobsObject=alobj;
		}
		public JobsAdapter(ArrayList<JobsObject> alobj){
			aljobsObject=alobj;
		}
		@Override
		public int getCount() {
			return aljobsObject.size();
		}

		/**
		 * Returns the position itself, not the JobsObject.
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
		public View getView(final int position, View row, ViewGroup parent) {
			final JobsObject jobsObject=aljobsObject.get(position);
			row=(LinearLayout)LayoutInflater.from(context).inflate(R.layout.job_list_cell,null);
			final LinearLayout lljobCircles=(LinearLayout)row.findViewById(R.id.llJobCircles);
			TextView tvJobId=(TextView)row.findViewById(R.id.tvJobId);
			TextView tvTripType=(TextView)row.findViewById(R.id.tvTripType);
			TextView tvreportingtime=(TextView)row.findViewById(R.id.tvreportingtime);
			TextView tvJobTime=(TextView)row.findViewById(R.id.tvJobTime);
			TextView tvJobLocationFrom=(TextView)row.findViewById(R.id.tvJobLocationFrom);
			TextView tvJobLocationTo=(TextView)row.findViewById(R.id.tvJobLocationTo);
			TextView tvFromMore=(TextView)row.findViewById(R.id.tvFromMore);
			TextView tvToMore=(TextView)row.findViewById(R.id.tvToMore);
			TextView tvFrom=(TextView)row.findViewById(R.id.tvFrom);
			TextView tvTo=(TextView)row.findViewById(R.id.tvTo);
			TextView tvHifun=(TextView)row.findViewById(R.id.tvHifun);
			TextView tvstarttime=(TextView)row.findViewById(R.id.tvstarttime);
			
			ImageView ivDropPick=(ImageView)row.findViewById(R.id.ivDropPick);

			LinearLayout llStart=(LinearLayout)row.findViewById(R.id.llStart);
			TextView tvStartedTimeHours=(TextView)row.findViewById(R.id.tvStartedTimeHours);
			TextView tvStartedTimeMinites=(TextView)row.findViewById(R.id.tvStartedTimeMinitues);
			TextView tvStartedTimeMeridien=(TextView)row.findViewById(R.id.tvStartedTimeMaridien);

			tvJobId.setText(jobsObject.tripID);
			tvJobId.setTypeface(GetFontBold(JobslistActivity.this));
			tvJobTime.setTypeface(GetFontBold(JobslistActivity.this));
			tvTripType.setTypeface(GetFontBold(JobslistActivity.this));
			tvreportingtime.setTypeface(GetFontBold(JobslistActivity.this));
			tvJobLocationFrom.setTypeface(GetFontBold(JobslistActivity.this));
			tvJobLocationTo.setTypeface(GetFontBold(JobslistActivity.this));
			tvFrom.setTypeface(GetFontBold(JobslistActivity.this));
			tvTo.setTypeface(GetFontBold(JobslistActivity.this));
			tvHifun.setTypeface(GetFontBold(JobslistActivity.this));
			tvStartedTimeHours.setTypeface(GetFontBold(JobslistActivity.this));
			tvStartedTimeMinites.setTypeface(GetFontBold(JobslistActivity.this));
			tvStartedTimeMeridien.setTypeface(GetFontBold(JobslistActivity.this));


			// A double space before a one-digit hour becomes " 0", e.g. "  9:30PM" to " 09:30PM",
			// so the hour fills the two characters the time converters read.
			if(jobsObject.startTime.contains("  "))
			{
				jobsObject.startTime=jobsObject.startTime.replace("  ", " 0");
			}
			
			// The 12-hour text is written back into jobsObject.startTime, e.g. "21:30PM" becomes
			// "9:30PM"; the fourth space-separated token then splits into hours "9", minutes "30"
			// and marker "PM", and tripTime keeps the whole token.
			jobsObject.startTime=convertto12hours(jobsObject.startTime);

			String[] startTimesplitted=jobsObject.startTime.split(" ");
			String[] splitHoursandMinitues=startTimesplitted[3].split(":");
			jobsObject.tripTime=startTimesplitted[3];
			tvStartedTimeHours.setText(splitHoursandMinitues[0]);
			tvStartedTimeMinites.setText(splitHoursandMinitues[1].subSequence(0, splitHoursandMinitues[1].length()-2));
			tvStartedTimeMeridien.setText(splitHoursandMinitues[1].subSequence(splitHoursandMinitues[1].length()-2, splitHoursandMinitues[1].length()));
			
			// A commanID containing "TAP" gets the p icon, the pickid label and pink colours; any
			// other trip gets the d icon, the jobid label and blue.
			if(jobsObject.commanID.contains("TAP"))
			{
				ivDropPick.setBackgroundResource(R.drawable.p_icon);
				tvTripType.setText(getResources().getString(R.string.pickid));
				tvTripType.setTextColor(getResources().getColor(R.color.jobpink));
				tvJobLocationFrom.setTextColor(getResources().getColor(R.color.jobpink));
				tvJobLocationTo.setTextColor(getResources().getColor(R.color.jobpink));
				tvFrom.setTextColor(getResources().getColor(R.color.jobpink));
				tvTo.setTextColor(getResources().getColor(R.color.jobpink));
				tvHifun.setTextColor(getResources().getColor(R.color.jobpink));
				tvJobId.setTextColor(getResources().getColor(R.color.jobpink));
				tvFromMore.setTextColor(getResources().getColor(R.color.jobpink));
				tvToMore.setTextColor(getResources().getColor(R.color.jobpink));
			}
			else
			{
				ivDropPick.setBackgroundResource(R.drawable.d_icon);
				tvTripType.setText(getResources().getString(R.string.jobid));
				tvTripType.setTextColor(getResources().getColor(R.color.jobblue));
				tvJobLocationFrom.setTextColor(getResources().getColor(R.color.jobblue));
				tvJobLocationTo.setTextColor(getResources().getColor(R.color.jobblue));
				tvFrom.setTextColor(getResources().getColor(R.color.jobblue));
				tvTo.setTextColor(getResources().getColor(R.color.jobblue));
				tvHifun.setTextColor(getResources().getColor(R.color.jobblue));
				tvJobId.setTextColor(getResources().getColor(R.color.jobblue));
				tvFromMore.setTextColor(getResources().getColor(R.color.jobblue));
				tvToMore.setTextColor(getResources().getColor(R.color.jobblue));
			}



			lljobCircles.removeAllViews();
			Display mDisplay = getWindowManager().getDefaultDisplay();
			int width = mDisplay.getWidth();

			// Splits the screen width evenly over one dot per employee plus two; e.g. a 720 px
			// screen and 4 employees gives 6 cells of 120 px.
			int cell_width = width/(jobsObject.arrEmpObjects.size()+2);

			for(int i=0;i<jobsObject.arrEmpObjects.size()+2;i++)
			{
				final RelativeLayout llcircle=(RelativeLayout)inflater.inflate(R.layout.dots, null);
				ImageView ivCircle=(ImageView) llcircle.findViewById(R.id.ivdot);
				ImageView ivdotLine=(ImageView) llcircle.findViewById(R.id.ivDotLine);
				ImageView ivDotLineLeft=(ImageView) llcircle.findViewById(R.id.ivDotLineLeft);
				TextView tvTime=(TextView) llcircle.findViewById(R.id.tvTime);

				RelativeLayout.LayoutParams para=new RelativeLayout.LayoutParams(cell_width,RelativeLayout.LayoutParams.WRAP_CONTENT);

				// Drop timeline: dot 0 shows the start time, dot 1 the dropTime in a grey box, and
				// dots 2 to n+1 the employee times at index i-2, with the right connector of the
				// last dot hidden.
				if(!jobsObject.commanID.contains("TAP"))//drop
				{
					//first circle 
					if(i==0)
					{
						ivCircle.setBackgroundResource(R.drawable.blue_dot);
						ivDotLineLeft.setVisibility(View.GONE);
						// Puts a space before the last two characters, e.g. "9:30PM" is shown as
						// "9:30 PM".
						tvTime.setText(startTimesplitted[3].substring(0,startTimesplitted[3].length()-2)+" "+startTimesplitted[3].substring(startTimesplitted[3].length()-2,startTimesplitted[3].length()));
					}
					else if(i==1)
					{
						ivDotLineLeft.setVisibility(View.VISIBLE);
						ivCircle.setBackgroundResource(R.drawable.grey_box);
						if(jobsObject.dropTime.contains("  "))
						{
							// Double spaces collapse to one, with no zero added here, so split("
							// ") puts the time at index 3 and not an empty token.
							jobsObject.dropTime=jobsObject.dropTime.replaceAll("  "," ");
						}
						String[] dropTimeSplitteded=jobsObject.dropTime.split(" ");
						tvTime.setText(dropTimeSplitteded[3].substring(0,dropTimeSplitteded[3].length()-2)+" "+dropTimeSplitteded[3].substring(dropTimeSplitteded[3].length()-2,dropTimeSplitteded[3].length()));
					}
					else
					{
						ivDotLineLeft.setVisibility(View.VISIBLE);
						ivCircle.setBackgroundResource(R.drawable.grey_dot);
						if(i==jobsObject.arrEmpObjects.size()+1)
							ivdotLine.setVisibility(View.GONE);

						if(jobsObject.arrEmpObjects.get(i-2).time.contains("  "))
						{
							jobsObject.arrEmpObjects.get(i-2).time=jobsObject.arrEmpObjects.get(i-2).time.replaceAll("  "," ");
						}

						String[] dropTimeSplitted=jobsObject.arrEmpObjects.get(i-2).time.split(" ");
						tvTime.setText(dropTimeSplitted[3].substring(0,dropTimeSplitted[3].length()-2)+" "+dropTimeSplitted[3].substring(dropTimeSplitted[3].length()-2,dropTimeSplitted[3].length()));
					}
					tvTime.setTextColor(getResources().getColor(R.color.jobblue));
				}
				else  // pickup
				{
					// Pickup timeline: dot 0 shows the start time, dots 1 to n the employee times
					// at index i-1, and the last dot n+1 the dropTime in a grey box with its right
					// connector hidden.
					if(i==0)
					{
						ivCircle.setBackgroundResource(R.drawable.pink_dot);
						ivDotLineLeft.setVisibility(View.GONE);
						tvTime.setText(startTimesplitted[3].substring(0,startTimesplitted[3].length()-2)+" "+startTimesplitted[3].substring(startTimesplitted[3].length()-2,startTimesplitted[3].length()));
						
					}
					else if(i==jobsObject.arrEmpObjects.size()+1)
					{
						ivdotLine.setVisibility(View.GONE);
						ivDotLineLeft.setVisibility(View.VISIBLE);
						ivCircle.setBackgroundResource(R.drawable.grey_box);

						if(jobsObject.dropTime.contains("  "))
						{
							jobsObject.dropTime=jobsObject.dropTime.replaceAll("  "," ");
						}
						String[] dropTimeSplitted=jobsObject.dropTime.split(" ");
						tvTime.setText(dropTimeSplitted[3].substring(0,dropTimeSplitted[3].length()-2)+" "+dropTimeSplitted[3].substring(dropTimeSplitted[3].length()-2,dropTimeSplitted[3].length()));
					}
					else
					{
						ivDotLineLeft.setVisibility(View.VISIBLE);
						ivCircle.setBackgroundResource(R.drawable.grey_dot);
						if(jobsObject.arrEmpObjects.get(i-1).time.contains("  "))
						{
							jobsObject.arrEmpObjects.get(i-1).time=jobsObject.arrEmpObjects.get(i-1).time.replaceAll("  "," ");
						}
						
						String[] pickUpTimeSplitted=jobsObject.arrEmpObjects.get(i-1).time.split(" ");
						tvTime.setText(pickUpTimeSplitted[3].substring(0,pickUpTimeSplitted[3].length()-2)+" "+pickUpTimeSplitted[3].substring(pickUpTimeSplitted[3].length()-2,pickUpTimeSplitted[3].length()));
					}
					tvTime.setTextColor(getResources().getColor(R.color.jobpink));
				}
				tvTime.setTypeface(GetFontBold(JobslistActivity.this));

				lljobCircles.addView(llcircle,para);
			}


			// The row tag becomes the "Type" extra when the row is tapped.
			if(!jobsObject.commanID.contains("TAP"))
			{
				llStart.setVisibility(View.VISIBLE);
				row.setTag("Drop");
			}
			else
			{
				llStart.setVisibility(View.VISIBLE);
				row.setTag("Pick");
			}

			// The language preference is read again for every row, so once English() or Hindi()
			// rebinds the adapter the labels switch.
			if(SharedPrefUtils.getKeyValue(JobslistActivity.this, Appconstants.myPrefName, Appconstants.Type_Language).equalsIgnoreCase("English"))
			{
				if(jobsObject.commanID.contains("TAP"))
				{
					tvTripType.setText(JobslistActivity.this.getString(R.string.pickid));
				}
				else
				{
					tvTripType.setText(JobslistActivity.this.getString(R.string.jobid));
				}
				tvreportingtime.setText(JobslistActivity.this.getString(R.string.reporting));
				
				tvstarttime.setText(JobslistActivity.this.getString(R.string.start_time));
			}
			else
			{
				if(jobsObject.commanID.contains("TAP"))
				{
					tvTripType.setText(JobslistActivity.this.getString(R.string.pickid_hindi));
				}
				else
				{
					tvTripType.setText(JobslistActivity.this.getString(R.string.jobid_hindi));
				}
				tvreportingtime.setText(JobslistActivity.this.getString(R.string.reporting_hindi));
				tvstarttime.setText(JobslistActivity.this.getString(R.string.start_time_hindi));
				
			}

			// Pickup rows run from the first employee's area to the trip area, and drop rows from
			// the trip area to the last employee's area; a "more" marker appears for text over 12
			// characters. Both branches need arrEmpObjects to hold at least one entry.
			if(jobsObject.commanID.contains("TAP"))
			{
				if(jobsObject.arrEmpObjects.get(0).Area.length()>12)
					tvFromMore.setVisibility(View.VISIBLE);
				else
					tvFromMore.setVisibility(View.GONE);
				
				if(jobsObject.area.length()>12)
					tvToMore.setVisibility(View.VISIBLE);
				else
					tvToMore.setVisibility(View.GONE);
				
				tvJobLocationFrom.setText(jobsObject.arrEmpObjects.get(0).Area);
				tvJobLocationTo.setText(jobsObject.area);
			}
			else 
			{
				if(jobsObject.arrEmpObjects.get(jobsObject.arrEmpObjects.size()-1).Area.length()>12)
				{
					tvToMore.setVisibility(View.VISIBLE);
				}
				else
					tvToMore.setVisibility(View.GONE);
				if(jobsObject.area.length()>12)
				{
					tvFromMore.setVisibility(View.VISIBLE);	
				}
				else
					tvFromMore.setVisibility(View.GONE);
				tvJobLocationFrom.setText(jobsObject.area);
				tvJobLocationTo.setText(jobsObject.arrEmpObjects.get(jobsObject.arrEmpObjects.size()-1).Area);
			}

			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the first row, the earliest trip after sorting, opens details; taps on
					// other rows do nothing.
					if(position==0)
					{
						// Disabling the row blocks a second tap during the 1 s delay below.
						view.setClickable(false);
						view.setEnabled(false);
						Appconstants.TripNo="";
						Appconstants.current_job=0;
						final String tag=view.getTag().toString();

						NotificationManager notifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						notifier.cancel(Appconstants.NOTIFICATION_TRIP);
						Appconstants.NoOfJobs=false;
						// After 1 s, starts JobDetailsActivity with the row tag as "Type" and the
						// trip as "JobObject" (so JobsObject must be Serializable or Parcelable),
						// then finishes this activity.
						new Handler().postDelayed(new Runnable() {
				            @Override
				            public void run() {
				            	Intent jobDetailsAct=new Intent(JobslistActivity.this,JobDetailsActivity.class);
								jobDetailsAct.putExtra("Type", tag);
								jobDetailsAct.putExtra("JobObject", jobsObject);
								jobDetailsAct.putExtra("From", "AllTrip");
								startActivityForResult(jobDetailsAct, 1000);
								finish();
				            }
						}, 1000);
						
						
						
					}

				}
			});

			return row;
		}

		private void refresh(ArrayList<JobsObject> obj) 
		{
			// Swaps in the given list and asks the ListView to redraw its rows.
			aljobsObject = obj;
			this.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Build.VERSION.SDK is the API level as a string; below ECLAIR_MR1 a first back-key press
		// is passed to onBackPressed, and super still handles the event.
		if (( Integer.valueOf( Build.VERSION.SDK ) < Build.VERSION_CODES.ECLAIR_MR1 ) && (keyCode == KeyEvent.KEYCODE_BACK) && ( event.getRepeatCount() == 0 )) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
 
	@Override
	public void onBackPressed() {
		// Back is ignored on this screen.
		return;
	}
	
	/**
	 * Sends a "JV" job-viewed message for tripid and removes that id from Appconstants.alTripIds.
	 * When the socket is not connected it first calls connectionReEstablish and then sends; the id
	 * is removed on both paths whatever the send did.
	 */
	public void jobViewed(String tripid){


		if(Appconstants.socket.isConnected())
		{
			socketServices.jobViewed(Appconstants.socket, "JV",Appconstants.DEVICE_ID, tripid, Appconstants.DRIVER_ID);
			Appconstants.alTripIds.remove(tripid);
		}
		else
		{
			connectionReEstablish(this);
			socketServices.jobViewed(Appconstants.socket, "JV",Appconstants.DEVICE_ID, tripid, Appconstants.DRIVER_ID);
			Appconstants.alTripIds.remove(tripid);
		}
	}
	@Override
	public void English() {

		// Rebinding the adapter makes getView read the new language; it happens only when trips
		// exist.
		if(alJobsListjobs!=null&&alJobsListjobs.size()>0)
		{
			adapter.refresh(alJobsListjobs);
		}
		tvtrips.setText(JobslistActivity.this.getString(R.string.trips));
		tvsummary.setText(JobslistActivity.this.getString(R.string.summary));
		tvTripStartEnd.setText(JobslistActivity.this.getString(R.string.end_shift));
		
	}
	@Override
	public void Hindi() {
		if(alJobsListjobs!=null&&alJobsListjobs.size()>0)
		{
			adapter.refresh(alJobsListjobs);
		}
		tvtrips.setText(JobslistActivity.this.getString(R.string.trips_hindi));
		tvsummary.setText(JobslistActivity.this.getString(R.string.summary_hindi));
		tvTripStartEnd.setText(JobslistActivity.this.getString(R.string.endshift_hindi));
	}
	/**
	 * Sorts jobs in place by startTime and returns the same list. Each comparison pads and
	 * converts both startTimes to 24-hour form, writes the result back into the objects, then
	 * compares the strings, so trips order by their first 12 characters, then hour, then minute.
	 */
	public ArrayList<JobsObject> sort(final String field, ArrayList<JobsObject> jobs) {

		Collections.sort(jobs, new Comparator<JobsObject>() {

			public int compare(final JobsObject first, final JobsObject second) {

				int compare = 0;
				
				if(first.startTime.contains("  "))
				{
					first.startTime=first.startTime.replaceAll("  ", " 0");
				}
				// The conversion must give the same result when repeated, because one trip is
				// compared many times: a PM hour of 12 or more and an AM hour "00" are left as
				// they are. E.g. "07:15PM" becomes "19:15PM" and now sorts after "11:00AM"; left
				// in 12-hour form it would sort before.
				first.startTime=convertto24hours(first.startTime);
				
				
				
				if(second.startTime.contains("  "))
				{
					second.startTime=second.startTime.replaceAll("  ", " 0");
				}
				
				second.startTime=convertto24hours(second.startTime);
				
				compare=first.startTime.compareTo(second.startTime);
				
				return compare;
			}
		});
		return jobs;
	}
	
	public void fromSplashScreenActivate()
	{
		Appconstants.locationUtility =new LocationUtility(this);
		Appconstants.locationDA= new LocationDA(this);
		// When checkPlayStoreAvailability returns true, the LatlangUtility singleton reports to
		// this activity through onsuccess and onfail; otherwise LocationUtility is asked directly
		// and answers through gotLocation.
		if(checkPlayStoreAvailability())
		{
			Appconstants.latlangUtility=LatlangUtility.getInstance(this);
			Appconstants.latlangUtility.setListner(this);
			Handler handler=new Handler();
			// onStart connects the location client for splash launches; the 3 s wait gives that
			// connect time before isConnected is checked, and a client that is still not connected
			// falls back to LocationUtility.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(Appconstants.latlangUtility!=null&&Appconstants.latlangUtility.getlocationClient().isConnected())
					{
						Appconstants.latlangUtility.getLatLang();
					}
					else{
						Appconstants.locationUtility.getLocation(JobslistActivity.this);
					}

				}
			}, 3000);
		}
		else
		{
			Appconstants.locationUtility.getLocation(this);
		}
		
		// Database setup runs on a new thread; DATABASE_PATH is set just before createDataBase on
		// that same thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
			
				Appconstants.DATABASE_PATH=getApplication().getFilesDir().toString()+"/";
				createDataBase();
			
			}
		}).start();
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(from.equalsIgnoreCase("splash"))
		{
			// Connects the Play services location client only when it was created by
			// fromSplashScreenActivate.
			if(Appconstants.latlangUtility!=null)
			Appconstants.latlangUtility.getlocationClient().connect();
		}
	}
	@Override
	public void onsuccess(LatLng latLng, long gps_time, double vehiclespeed) {
		
		// While METER_STATUS is "4" or "5" and both coordinates are positive, the point is stored
		// and Appconstants.distance takes the value insertLatLon returns.
		if((SharedPrefUtils.getKeyValue(JobslistActivity.this, Appconstants.myPrefName, Appconstants.METER_STATUS).equalsIgnoreCase("4")||SharedPrefUtils.getKeyValue(JobslistActivity.this, Appconstants.myPrefName, Appconstants.METER_STATUS).equalsIgnoreCase("5"))&&latLng.latitude>0.0&&latLng.longitude>0.0)
		{
			Appconstants.distance= Appconstants.locationDA.insertLatLon(latLng.latitude, latLng.longitude);
		}
	     // A fix with a latitude or longitude of zero or less is replaced by the last point stored
	     // in locationDA.
	     if(latLng.latitude>0.0&&latLng.longitude>0.0)
	     {
    	     Appconstants.latitude=latLng.latitude;
		     Appconstants.longitude=latLng.longitude;
	     }
	     else
	     {
	     	Appconstants.latitude=Appconstants.locationDA.getpreviousLat();
	     	Appconstants.longitude=Appconstants.locationDA.getPreviouslongs();
	     }
	     // The timestamp is a 12-digit MMddyyHHmmss string; characters 2-4 are the day of the
	     // month and characters 6 onward are HHmmss.
	     Appconstants.timestamp=converttotwentyfourhours(gps_time);
		 Appconstants.speed=convertSpeed(vehiclespeed);
		
		// Shift type "0": on the stored shift day, once HHmmss passes 210000 (21:00:00) the driver
		// is made unavailable; e.g. a time part of 223010 triggers it.
		if(SharedPrefUtils.getKeyValue(JobslistActivity.this, Appconstants.myPrefName,Appconstants.shiftType).equalsIgnoreCase("0"))
		{
			if(SharedPrefUtils.getKeyValue(JobslistActivity.this, Appconstants.myPrefName,Appconstants.shiftdate).equalsIgnoreCase(Appconstants.timestamp.substring(2, 4)))
			{
				if(Integer.parseInt(Appconstants.timestamp.substring(6,Appconstants.timestamp.length()))>210000)
				{
					// Skipped once METER_STATUS is "1", so the "UR" message is not sent again on
					// later fixes.
					if(!SharedPrefUtils.getKeyValue(JobslistActivity.this, Appconstants.myPrefName,Appconstants.METER_STATUS).equalsIgnoreCase("1"))
					{
						stopService(new Intent(JobslistActivity.this,PollingData.class));
						socketServices.unAvailableRequest(Appconstants.socket, "UR", Appconstants.DEVICE_ID, seqNo, Appconstants.DRIVER_ID,
								Appconstants.timestamp, Appconstants.latitude, Appconstants.longitude, 
								CalenderUtils.float2strSpecificFraction(Appconstants.speed,3),
								Appconstants.timestamp,"A");
					
						KeyValue meterStatus=new KeyValue(Appconstants.METER_STATUS,"1");
					SharedPrefUtils.setValue(JobslistActivity.this, Appconstants.myPrefName, meterStatus);
					}
				}
			}
		}
		// Shift type "1": once the day differs from the stored shift day and HHmmss passes 90000
		// (09:00:00), the same unavailable steps run.
		if(SharedPrefUtils.getKeyValue(JobslistActivity.this, Appconstants.myPrefName,Appconstants.shiftType).equalsIgnoreCase("1"))
		{
			if(!SharedPrefUtils.getKeyValue(JobslistActivity.this, Appconstants.myPrefName,Appconstants.shiftdate).equalsIgnoreCase(Appconstants.timestamp.substring(2, 4)))
			{
			
					if(Integer.parseInt(Appconstants.timestamp.substring(6,Appconstants.timestamp.length()))>90000)
					{
						if(!SharedPrefUtils.getKeyValue(JobslistActivity.this, Appconstants.myPrefName,Appconstants.METER_STATUS).equalsIgnoreCase("1"))
						{
							stopService(new Intent(JobslistActivity.this,PollingData.class));
							socketServices.unAvailableRequest(Appconstants.socket, "UR", Appconstants.DEVICE_ID, seqNo, Appconstants.DRIVER_ID,
									Appconstants.timestamp, Appconstants.latitude, Appconstants.longitude, 
									CalenderUtils.float2strSpecificFraction(Appconstants.speed,3),
									Appconstants.timestamp,"A");
						
							KeyValue meterStatus=new KeyValue(Appconstants.METER_STATUS,"1");
						SharedPrefUtils.setValue(JobslistActivity.this, Appconstants.myPrefName, meterStatus);
					}
				}
			}
			
		}
		// Asks for another fix after 9 s while the Play services client stays connected.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(Appconstants.latlangUtility!=null&&Appconstants.latlangUtility.getlocationClient().isConnected())
					 Appconstants.latlangUtility.getLatLang();
					
			}
		}, 9000);
		
	  
	}
	
	@Override
	public void onfail() {
		// On a Play services failure for splash launches, the client is disconnected and
		// LocationUtility is used instead.
		if(from.equalsIgnoreCase("splash"))
		{
			if(Appconstants.latlangUtility!=null&&Appconstants.latlangUtility.getlocationClient().isConnected())
			{
				Appconstants.latlangUtility.getlocationClient().disconnect();
			}
			Appconstants.locationUtility.getLocation(this);
		}
	}
	@Override
	public void gotLocation(Location loc)
	{
		// Handles LocationUtility fixes the same way as onsuccess, but only for splash launches
		// and non-null locations, and without the shift-end checks.
		if(from.equalsIgnoreCase("splash"))
		{
			if(loc!=null)
			{
				
				if(loc.getLatitude()>0.0&&loc.getLongitude()>0.0)
				{
					Appconstants.latitude = loc.getLatitude();
				    Appconstants.longitude = loc.getLongitude();
				}
			    else
			    {
			    	Appconstants.latitude=Appconstants.locationDA.getpreviousLat();
			    	Appconstants.longitude=Appconstants.locationDA.getPreviouslongs();
			    }
			    Appconstants.timestamp=converttotwentyfourhours(loc.getTime());
			    
			    LogUtils.errorLog("gotlocation", "gotlocation");
			    if(SharedPrefUtils.getKeyValue(JobslistActivity.this, Appconstants.myPrefName, Appconstants.METER_STATUS).equalsIgnoreCase("4")||SharedPrefUtils.getKeyValue(JobslistActivity.this, Appconstants.myPrefName, Appconstants.METER_STATUS).equalsIgnoreCase("5"))
				{
					Appconstants.distance= Appconstants.locationDA.insertLatLon(Appconstants.latitude, Appconstants.longitude);
				}
			    Appconstants.speed=convertSpeed(loc.getSpeed());
			
			}
		}	
	}

	
	/**
	 * Called on the worker thread from fromSplashScreenActivate; failures are logged and not
	 * rethrown.
	 */
	@Override
	public void createDataBase(){ 
		DatabaseHelper dbHelper=new DatabaseHelper(this); 
		try{
			dbHelper.createDataBase(); 
			DatabaseHelper.openDataBase(); 
		}
		catch(Exception e){
			e.printStackTrace();
			LogUtils.errorLog("Database Error MSG",e+"");
		} 
	}
	/**
	 * Formats gpstime as MMddyyhhmmss plus AM/PM in the device time zone, rewrites the 12-hour
	 * hour at characters 6-8 into 24-hour form and drops the marker. E.g. a time part of 093005PM
	 * becomes 213005, 120000AM becomes 000000, and 120000PM stays 120000.
	 */
	public static String converttotwentyfourhours(long gpstime) {
		SimpleDateFormat formatter = new SimpleDateFormat("MMddyyhhmmssa", Locale.US);  
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(gpstime);
		String date = formatter.format(calendar.getTime());

		String timeMarker = date.substring(date.length()-2,date.length());
		String hours="";
		if(timeMarker.equalsIgnoreCase("PM"))
		{
			if(Integer.parseInt(date.substring(6, 8))!=12)
			{
				hours=Integer.parseInt(date.substring(6, 8))+12+"";
				date=date.substring(0,6)+hours+date.substring(8,date.length());
				
			}
		}
		else
		{
			if(timeMarker.equalsIgnoreCase("AM"))
			{
				if(Integer.parseInt(date.substring(6, 8))==12)
					date=date.substring(0,6)+"00"+date.substring(8,date.length());
			}
		}

		date=date.substring(0,date.length()-2);
		return date;
	}
	
	/**
	 * Reads the two-digit hour just before ":mm" and the marker (characters length-7 to length-5)
	 * and rebuilds the string from its first 12 characters, the new hour and the last 5
	 * characters, keeping the marker. E.g. "09:30PM" ends as "21:30PM" and "12:10AM" as "00:10AM".
	 * The rebuild expects the hour at characters 12 and 13, and Integer.parseInt throws
	 * NumberFormatException when those two characters are not digits.
	 */
	public String convertto24hours(String time) {

		String timeMarker = time.substring(time.length()-2,time.length());
		String hours="";
		if(timeMarker.equalsIgnoreCase("PM"))
		{
			if(Integer.parseInt(time.substring(time.length()-7,time.length()-5))!=12&&Integer.parseInt(time.substring(time.length()-7,time.length()-5))<12)
			{
				hours=Integer.parseInt(time.substring(time.length()-7,time.length()-5))+12+"";
				time=time.substring(0,12)+hours+time.substring(time.length()-5,time.length());
			}
		}
		else
		{
			if(timeMarker.equalsIgnoreCase("AM"))
			{
			
				if(Integer.parseInt(time.substring(time.length()-7,time.length()-5))==12)
					time=time.substring(0,12)+"00"+time.substring(time.length()-5,time.length());
			}
		}

		return time;
	}
	/**
	 * This is the reverse of convertto24hours and uses the same offsets. Example:
	 * "...21:30PM" becomes "...9:30PM" (no zero padding), and "...00:15AM" becomes "...12:15AM".
	 * PM hours of 12 or less are left alone.
	 */
	public String convertto12hours(String time) {
		String timeMarker = time.substring(time.length()-2,time.length());
		String hours="";
		
		if(timeMarker.equalsIgnoreCase("PM"))
		{
			try
			{
				if(Integer.parseInt(time.substring(time.length()-7,time.length()-5))!=12&&Integer.parseInt(time.substring(time.length()-7,time.length()-5))>12)
				{
					hours=Integer.parseInt(time.substring(time.length()-7,time.length()-5))-12+"";
					time=time.substring(0,12)+hours+time.substring(time.length()-5,time.length());
				}
			}catch(NumberFormatException e)
			{
				// Reached when the two characters before the last five are not a number, e.g. a
				// one-digit hour after a space; the single digit read here is at most 9, so this
				// PM branch leaves the time unchanged.
				if(Integer.parseInt(time.substring(time.length()-6,time.length()-5))!=12&&Integer.parseInt(time.substring(time.length()-6,time.length()-5))>12)
				{
					hours=Integer.parseInt(time.substring(time.length()-7,time.length()-5))-12+"";
					time=time.substring(0,12)+hours+time.substring(time.length()-5,time.length());
				}
			}
				
		}
		else
		{
			if(timeMarker.equalsIgnoreCase("AM"))
			{
				try{
					if(Integer.parseInt(time.substring(time.length()-7,time.length()-5))==0)
						time=time.substring(0,12)+"12"+time.substring(time.length()-5,time.length());
				}catch(NumberFormatException e)
				{
					// Likewise a lone "0" hour is read here and replaced with "12".
					if(Integer.parseInt(time.substring(time.length()-6,time.length()-5))==0)
						time=time.substring(0,12)+"12"+time.substring(time.length()-5,time.length());
				}
					
			}
		}

		return time;
	}
	/**
	 * Polled by m_Runnable: reloads the stored trips and redraws only when their count differs
	 * from noOfJobs, so a change that keeps the count the same is not shown by this poll. Unlike
	 * onResume, it does not change METER_STATUS.
	 */
	public void refresh()
	{
		
		 alJobsListjobs=socketServices.getJobsFromPreferences();
		 if(noOfJobs!=alJobsListjobs.size())
		{
		if(alJobsListjobs.size()>0)
		{
			alJobsListjobs=sort("startTime",alJobsListjobs);
			
			Appconstants.lvJobs.setVisibility(View.VISIBLE);
			tvNodata.setVisibility(View.GONE);
			tvnooftrips.setText(alJobsListjobs.size()+"");
			noOfJobs=alJobsListjobs.size();
			ivTripStartEnd.setBackgroundResource(R.drawable.shiftcompleted_icon);
			adapter=new JobsAdapter(this,alJobsListjobs);
			Appconstants.lvJobs.setAdapter(adapter);
		}
		else
		{
			Appconstants.lvJobs.setVisibility(View.GONE);
			tvNodata.setVisibility(View.VISIBLE);
			noOfJobs=0;
			ivTripStartEnd.setBackgroundResource(R.drawable.end_shift_icon_red);


		}
		}
	}
	/**
	 * Runs every 5 s and posts itself again each time, so polling goes on until onDestroy removes
	 * it.
	 */
	private final Runnable m_Runnable = new Runnable() {
	    public void run() {
	    	
	        refresh();
	        mHandler.postDelayed(m_Runnable, 5000);
	    };
	};

	@Override
	protected void onDestroy() {
		// Removing the pending callback ends the poll; without it refresh would keep running
		// against this destroyed activity's views.
		mHandler.removeCallbacks(m_Runnable);
		super.onDestroy();
	}
}
