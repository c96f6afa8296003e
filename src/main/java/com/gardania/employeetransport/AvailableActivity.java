/*
 * Runs the driver's availability screen. It lets the driver pick a day, night or whole-day shift,
 * counts down to the next cut-off, tracks location and reports availability over a socket.
 * initialize() builds the views, opens the socket on a worker thread, prepares the database,
 * starts location updates and wires the buttons. A chosen shift goes through customDialog to
 * ClientThreadForAvailability, which sends the request, stores METER_STATUS, shiftType and
 * shiftdate in shared preferences and moves to ConfirmationActivity. Location callbacks keep the
 * shared Appconstants position, speed and timestamp current, and onsuccess also closes a shift
 * once its end time passes. Appconstants.timestamp, in the 12-character form MMddyyHHmmss, is read
 * throughout by character position to choose shifts and labels.
 */
package com.gardania.employeetransport;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.common.CSVWriter;
import com.gardania.employeetransport.dataaccesslayer.LocationDA;
import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.listners.ListenerForLanguage;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.services.SocketServices;
import com.gardania.employeetransport.utilities.CalenderUtils;
import com.gardania.employeetransport.utilities.LatlangUtility;
import com.gardania.employeetransport.utilities.LocationUtility;
import com.gardania.employeetransport.utilities.LogUtils;
import com.gardania.employeetransport.utilities.NetworkUtility;
import com.gardania.employeetransport.utilities.SharedPrefUtils;
import com.gardania.employeetransport.utilities.onConnectionSuccessful;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AvailableActivity extends BaseActivity implements LocationUtility.LocationResult,onConnectionSuccessful,ListenerForLanguage {

	private LinearLayout llAvailable;
	private Button btnDayShift,btnNightShift,btnWholeDay;
	private Button btstart,btstop;
	private TextView tvavailable,tvexpires,tvtest,tvtodaydate;
	private String language;
	private SocketServices socketServices;
	/**
	 * Countdown shown in tvexpires. It is created in initialize and set to null by its own
	 * onFinish, so onDestroy checks for null before cancelling.
	 */
	private Timer timer;
	/**
	 * Twenty-four-hour timestamp of the next day. customDialog sets it for the NextdayShift case,
	 * and it is then sent instead of the current timestamp.
	 */
	public static String nextdaytime;
	int balanceHours,balanceMinute;
	
	@Override
	public void initialize() {
		// The views must be inflated first, because the rest of initialize sets their text and
		// listeners.
		intializeControls();
		// socketServices has to exist before ClientThread starts, since its run() calls
		// socketOpenCommand on it.
		socketServices = new SocketServices(this);		

		// Opening the socket runs off the UI thread because Android does not allow network I/O on
		// the main thread.
		Thread fst = new Thread(new ClientThread());
		fst.start();
		tvtitle.setText(getString(R.string.available));
		
		// Both location helpers are stored in Appconstants so that the callbacks and the export
		// task below can reach them.
		Appconstants.locationUtility = new LocationUtility(this);	
		Appconstants.locationDA = new LocationDA(this);
		
		language = SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName, Appconstants.Type_Language);
		
		  // The clock is first formatted with a 12-hour hour and an AM/PM marker, and
		  // converttotwentyfourhours then removes the marker. For example, a reading ending
		  // 083015PM becomes one ending 203015.
		  SimpleDateFormat formatter = new SimpleDateFormat("MMddyyhhmmssa", Locale.US);		    
		  Calendar cal = Calendar.getInstance();
		  Date now = cal.getTime();
		  Appconstants.timestamp = converttotwentyfourhours(formatter.format(now));
		  
          // An empty METER_STATUS means it was never stored, so it starts at "1".
          // ClientThreadForAvailability later writes "2", and onsuccess writes "1" again when it
          // closes a shift.
          if(SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName, Appconstants.METER_STATUS).equalsIgnoreCase(""))
          {
                  KeyValue value = new KeyValue(Appconstants.METER_STATUS,"1");
                  SharedPrefUtils.setValue(this, Appconstants.myPrefName, value);
          } 
	            new Thread(new Runnable() {
					@Override
					public void run() {
						// The path is set just before createDataBase on the same thread, so it is
						// in place when DatabaseHelper runs, and the work stays off the UI thread.
						Appconstants.DATABASE_PATH = getApplication().getFilesDir().toString() + "/";
						createDataBase();
					}
				}).start();
				
	            // When checkPlayStoreAvailability passes, the fused client from LatlangUtility is
	            // tried after a 3-second delay, which gives it time to connect. If it is still not
	            // connected, LocationUtility is used instead.
	            if(checkPlayStoreAvailability())
	            {
	            	Appconstants.latlangUtility = LatlangUtility.getInstance(this);
	            	// Registers this activity as the listener for LatlangUtility results.
	            	Appconstants.latlangUtility.setListner(this);
	    			Handler h= new Handler();
	    			h.postDelayed(new Runnable() {
	    				
	    				@Override
	    				public void run() {
	    					if(Appconstants.latlangUtility!=null && Appconstants.latlangUtility.getlocationClient().isConnected())
	    					{
	    						Appconstants.latlangUtility.getLatLang();
		                   } 
	    					else
	    					{
	    						Appconstants.locationUtility.getLocation(AvailableActivity.this);
	    					}
	    				}
	    			},3000); 	  
	            }
	            else
	            {
	            	Appconstants.locationUtility.getLocation(AvailableActivity.this);
	            }
	            
	            // GPSEnabled checks only the GPS provider, so the prompt appears even when network
	            // location is on.
	            if(!GPSEnabled())
	                {
	                    buildAlertMessageNoGps();
	                }

	            
	            // substring(6, 10) is HHmm read as a number; for example "031524203015" gives
	            // 2030. Before 16:00 today's date is offered, and from 16:00 on the next day's.
	            if (Integer.parseInt(Appconstants.timestamp.substring(6, 10)) < 1600)
	            {
	            	tvtodaydate.setText(CalenderUtils.getCurrentDate()+ "?");
				} else
				{
					tvtodaydate.setText(CalenderUtils.getNextDate()+ "?");
				}
	            
				
				// The countdown targets the next cut-off: 04:00 today before 04:00, 16:00 today
				// between 04:00 and 15:59, and 04:00 tomorrow from 16:00 on.
				if (Integer.parseInt(Appconstants.timestamp.substring(6, 10)) < 400) {
					// Example: at 02:30 the timer runs 1h30m to 04:00 today, and at 18:30
					// getTimeDiffrence gives 9h30m to 04:00 tomorrow.
					timer = new Timer(getTimeMrngDiffrence(),
							1000);
					timer.start();
				} else if (Integer.parseInt(Appconstants.timestamp.substring(6, 10)) < 1600)
				{
					timer = new Timer(getTimeAfterDiffrence(),
							1000);
					timer.start();
				} else
				{
					timer = new Timer(getTimeDiffrence(), 1000);

					timer.start();

				}
								
								
				btnDayShift.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each shift button needs a network connection because confirming sends a
						// socket request; without one, enableNetworkProvider is called instead.
						if(NetworkUtility.isNetworkConnectionAvailable(AvailableActivity.this))
						{
							// The language is read again on each click because the language dialog
							// can change it after initialize.
							language = SharedPrefUtils.getKeyValue(AvailableActivity.this, Appconstants.myPrefName, Appconstants.Type_Language);
							// substring(6, 8) is the hour HH. Hours 00–04 offer today's day shift,
							// 16–23 offer tomorrow's, and 05–15 report the shift as expired. For
							// example, at 17:10 the hour is 17, so NextdayShift is used.
							if (Integer.parseInt(Appconstants.timestamp.substring(6, 8)) < 5)
							{
								customDialog("dayShift");
							}
							else if(Integer.parseInt(Appconstants.timestamp.substring(6, 8)) > 15)
							{
								customDialog("NextdayShift");
							}
							else 
							{
								if(language.equalsIgnoreCase("English"))
								{
									showAlert("Sorry","Time for this shift has expired.");
								}
								else
								{
									showAlert(getResources().getString(R.string.sorry_hindi),getResources().getString(R.string.time_for_shift_completd_hindi));
								}
						       }
														     
						}
						else
						{
							enableNetworkProvider(AvailableActivity.this);
						}
					}
				});
								
				btnNightShift.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(NetworkUtility.isNetworkConnectionAvailable(AvailableActivity.this))
						{
							language = SharedPrefUtils.getKeyValue(AvailableActivity.this, Appconstants.myPrefName, Appconstants.Type_Language);
							// The night shift can be taken only before 16:00: 1545 passes, while
							// 1600 shows the expired alert.
							if (Integer.parseInt(Appconstants.timestamp.substring(6, 10)) < 1600)
							{
								customDialog("nightShift");
							}
							else
							{
								if(language.equalsIgnoreCase("English"))
								{
									showAlert("Sorry","Time for this shift has expired.");
					
								}
								else
								{
									showAlert(getResources().getString(R.string.sorry_hindi),getResources().getString(R.string.time_for_shift_completd_hindi));
								}
							}
						}
						else
						{
							enableNetworkProvider(AvailableActivity.this);
						}
					}
				});
				
				
				btnWholeDay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(NetworkUtility.isNetworkConnectionAvailable(AvailableActivity.this))
						{
							// The whole-day option has no time check and opens the dialog at any
							// hour.
							customDialog("Whole shift");
						}
						else
						{
							enableNetworkProvider(AvailableActivity.this);
						}
					}
				});
							
				btstart.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				btstop.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The export runs first. When it finishes, its onPostExecute clears the
						// location table (if written out) and disconnects the fused client.
						new ExportDatabaseCSVTask().execute("");
						// GPS updates stop right away, while the export and its clean-up finish
						// asynchronously.
						if(Appconstants.locationUtility!=null)
						{
						   Appconstants.locationUtility.stopGpsLocUpdation();
						}
					}
				});
				
				ivlanguage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// This activity is passed as the ListenerForLanguage that receives the
						// chosen language.
						showLanguageDialog(ivlanguage,AvailableActivity.this);
					}
				});
				
		
				//++++++++++++Language++++++++++++++++++++++++
				
				if(SharedPrefUtils.getKeyValue(AvailableActivity.this, Appconstants.myPrefName, Appconstants.Type_Language).equalsIgnoreCase("English"))
				{
					// Mirrors English(): before 16:00 the label and date refer to today, otherwise
					// to tomorrow.
					if(Integer.parseInt(Appconstants.timestamp.substring(6, 10)) < 1600)
					{
                        tvavailable.setText(getString(R.string.avilable));
                        tvtodaydate.setText(CalenderUtils.getCurrentDate()+ "?");
					}
					else
					{
						tvavailable.setText(getString(R.string.avilabletomorrow));  
						 tvtodaydate.setText(CalenderUtils.getNextDate()+ "?");
				     }  
					btnDayShift.setText(getString(R.string.day_shift));
					btnNightShift.setText(getString(R.string.night_shift));
					btnWholeDay.setText(getString(R.string.hours));
					
					tvtrips.setText(getString(R.string.trips));
					tvsummary.setText(getString(R.string.summary));
					tvTripStartEnd.setText(getString(R.string.end_shift));
				}
				else
				{
					// Mirrors Hindi(), with the date word placed after the date instead of a
					// question mark.
					if(Integer.parseInt(Appconstants.timestamp.substring(6, 10)) < 1600)
					{
						tvavailable.setText(getString(R.string.avilable_hindi));
						tvtodaydate.setText(CalenderUtils.getCurrentDate() +" "+getString(R.string.date_hindi));
					}
					else
					{
						tvavailable.setText(getString(R.string.avilable_hindi_tomorrow));
						tvtodaydate.setText(CalenderUtils.getNextDate() +" "+getString(R.string.date_hindi));
					}
					
					btnDayShift.setText(getString(R.string.day_shift_hindi));
					btnNightShift.setText(getString(R.string.night_shift_hindi));
					btnWholeDay.setText(getString(R.string.hours_hindi));
					
					tvtrips.setText(getString(R.string.trips_hindi));
					tvsummary.setText(getString(R.string.summary_hindi));
					tvTripStartEnd.setText(getString(R.string.endshift_hindi));
				}
				
	}
	
	
	/**
	 * Returns the milliseconds from now until 04:00 tomorrow. Hour and minute are set on a copy of
	 * the current time and one day is added; the seconds stay as the current ones, and the
	 * format-parse round trip drops milliseconds. Math.abs keeps the result positive. A parse
	 * failure returns 0, which makes the countdown finish at once.
	 */
	public long getTimeDiffrence() 
	{
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Calendar myCal = Calendar.getInstance();
		myCal.set(Calendar.HOUR_OF_DAY, 4);
		myCal.set(Calendar.MINUTE, 0);
		// add runs after set, so 16:00 today becomes 04:00 tomorrow. DAY_OF_YEAR rolls over month
		// and year ends.
		myCal.add(Calendar.DAY_OF_YEAR, 1);
		String date1 = formatter.format(myCal.getTime());
		Calendar now = Calendar.getInstance();
		String date2 = formatter.format(now.getTime());
		long millis = 0;
		try {
			Date d1 = formatter.parse(date1);
			Date d2 = formatter.parse(date2);
			long diff = d1.getTime() - d2.getTime();
			millis = Math.abs(diff);
		} catch (Exception e) {
		}
		return millis;
	}
	
	/**
	 * Same computation with no day added, giving the time left until 04:00 today; it is used only
	 * before 04:00. At 01:15 it returns 2h45m, which is 9,900,000 ms.
	 */
	public long getTimeMrngDiffrence() 
	{
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Calendar myCal = Calendar.getInstance();
		myCal.set(Calendar.HOUR_OF_DAY, 4);
		myCal.set(Calendar.MINUTE, 0);
		String date1 = formatter.format(myCal.getTime());
		Calendar now = Calendar.getInstance();
		String date2 = formatter.format(now.getTime());
		long millis = 0;
		try {
			Date d1 = formatter.parse(date1);
			Date d2 = formatter.parse(date2);
			long diff = d1.getTime() - d2.getTime();
			millis = Math.abs(diff);
		} catch (Exception e) {
		}
		return millis;
	}
	
	/**
	 * Same computation toward 16:00 today, used between 04:00 and 15:59. At 10:00 it returns 6h,
	 * which is 21,600,000 ms.
	 */
	public long getTimeAfterDiffrence() 
	{
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Calendar myCal = Calendar.getInstance();
		myCal.set(Calendar.HOUR_OF_DAY, 16);
		myCal.set(Calendar.MINUTE, 0);
		String date1 = formatter.format(myCal.getTime());
		Calendar now = Calendar.getInstance();
		String date2 = formatter.format(now.getTime());
		long millis = 0;
		try {
			Date d1 = formatter.parse(date1);
			Date d2 = formatter.parse(date2);
			long diff = d1.getTime() - d2.getTime();
			millis = Math.abs(diff);
		} catch (Exception e) {
		}
		return millis;
	}
	
	/**
	 * Opens the shared socket and sends the "SO" command with the device id, IMEI and version. The
	 * socket is stored in Appconstants, where ClientThreadForAvailability and onsuccess reuse it.
	 */
	class ClientThread implements Runnable {

		@Override
		public void run() {		
			try {
				// Without a network connection the thread ends without touching
				// Appconstants.socket.
				if(NetworkUtility.isNetworkConnectionAvailable(AvailableActivity.this))
				{
					// The port is the config file's. On failure the exception is only printed, and
					// Appconstants.socket is left as it was.
					Appconstants.socket = new Socket(Appconstants.IPaddress,Appconstants.Port);
					socketServices.socketOpenCommand(Appconstants.socket,"SO",Appconstants.DEVICE_ID,Appconstants.IMEI,Appconstants.version,0);
				}
								
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}		  
		}
	}

	/**
	 * Inflates available_screen, looks up its views, applies the fonts and adds the layout to the
	 * inherited llBaseMiddle container.
	 */
	public void intializeControls()
	{
		llAvailable = (LinearLayout)inflater.inflate(R.layout.available_screen, null);
		
		btnDayShift = (Button)llAvailable.findViewById(R.id.btnDayShift);
		btnNightShift = (Button)llAvailable.findViewById(R.id.btnNightShift);
		btnWholeDay = (Button)llAvailable.findViewById(R.id.btnWholeDay);
		
		tvtodaydate = (TextView)llAvailable.findViewById(R.id.tvtodaydate);
		tvavailable = (TextView)llAvailable.findViewById(R.id.tvavailable);
		tvexpires = (TextView)llAvailable.findViewById(R.id.tvexpires);
		
		tvavailable.setTypeface(GetFontBold(this));
		tvtodaydate.setTypeface(GetFontBold(this));
		btnDayShift.setTypeface(GetFontNormal(this));
		btnNightShift.setTypeface(GetFontNormal(this));
		btnWholeDay.setTypeface(GetFontNormal(this));
		
		btstart = (Button)llAvailable.findViewById(R.id.btstart);
		btstop = (Button)llAvailable.findViewById(R.id.btstop);
		
		tvtest = (TextView)llAvailable.findViewById(R.id.tvtest);
		
		tvexpires.setTypeface(GetFontNormal(this));
		
		// FILL_PARENT is the older name for MATCH_PARENT, so the screen fills the whole middle
		// area.
		llBaseMiddle.addView(llAvailable, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Callback for LocationUtility.getLocation. A non-null fix updates the shared position,
	 * timestamp and speed. Points are written to the location table only while METER_STATUS is "4"
	 * or "5", and insertLatLon's return value becomes Appconstants.distance.
	 */
	@Override
	public void gotLocation(Location loc) {
		
		if(loc!=null)
		{
			// Coordinates such as 28.6 and 77.2 are kept. A zero or negative value in either one
			// is replaced by the last point stored in locationDA.
			if(loc.getLatitude()>0 && loc.getLongitude()>0)
			{
	    	   Appconstants.latitude = loc.getLatitude();
	    	   Appconstants.longitude = loc.getLongitude();
            }
	        else
	        {
	    	   Appconstants.latitude = Appconstants.locationDA.getpreviousLat();
	    	   Appconstants.longitude = Appconstants.locationDA.getPreviouslongs();
	        }
			
			// loc.getTime() is in epoch milliseconds, so the static long overload produces the
			// same MMddyyHHmmss form used in initialize.
			Appconstants.timestamp = converttotwentyfourhours(loc.getTime());
			
			LogUtils.errorLog("gotlocation", "gotlocation");
			if(SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName,Appconstants.METER_STATUS).equalsIgnoreCase("4")
					|| SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName,Appconstants.METER_STATUS).equalsIgnoreCase("5"))
			{
				Appconstants.distance = Appconstants.locationDA.insertLatLon(Appconstants.latitude, Appconstants.longitude);
			}
			Appconstants.speed = convertSpeed(loc.getSpeed());
		}
		
	}
	
	@Override
	public void createDataBase()
	{
		// Creates the database through DatabaseHelper and then opens it. Failures are logged and
		// not rethrown.
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		try
		{
			dbHelper.createDataBase();
			DatabaseHelper.openDataBase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtils.errorLog("Database Error MSG",""+e);
		}
	}
	
    public void showAlert(String title,String message)
	{
    	// Shows a dialog whose single button only dismisses it.
    	AlertDialog.Builder builder = new AlertDialog.Builder(AvailableActivity.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
		builder.show();
	}
    
    public boolean GPSEnabled()
    {
    	final LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    	boolean isEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	return isEnabled;
    }
 
    private void buildAlertMessageNoGps() {
        // The dialog cannot be cancelled, and its only button opens the system location settings.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
               .setCancelable(false)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                       startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
    @Override
    protected void onDestroy() {
    // Cancelling the timer stops onTick from writing to tvexpires after the activity is gone.
    if(timer != null)
    {
    	timer.cancel();
    }
    super.onDestroy();
    }
    
	/**
	 * Shows the confirmation dialog for a shift. tripType picks the title text and a shift code:
	 * "dayShift" and "NextdayShift" give 0, "nightShift" gives 1, and any other value, such as
	 * "Whole shift", gives 2. Confirming starts ClientThreadForAvailability with that code.
	 */
	private void customDialog(final String tripType)
	{
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(R.layout.confirmshifts);

		TextView tvshifttype = (TextView) dialog.findViewById(R.id.tvshifttype);
		TextView tvshifttime = (TextView) dialog.findViewById(R.id.tvshifttime);
		
		Button btnyes = (Button) dialog.findViewById(R.id.btnyes);
		Button btnno = (Button) dialog.findViewById(R.id.btnno);
		
		tvshifttype.setTypeface(GetFontBold(this));
		tvshifttime.setTypeface(GetFontBold(this));		
		btnyes.setTypeface(GetFontNormal(this));
		btnno.setTypeface(GetFontNormal(this));
		
		if(SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName,Appconstants.Type_Language).equalsIgnoreCase("English"))
		{
			if(tripType.equalsIgnoreCase("dayShift") || tripType.equalsIgnoreCase("NextdayShift"))
				tvshifttype.setText(getResources().getString(R.string.confirm_day_shift));
			else if(tripType.equalsIgnoreCase("nightShift"))
				tvshifttype.setText(getResources().getString(R.string.confirm_night_shift));
			else
				tvshifttype.setText(getResources().getString(R.string.confirm_whole_shift));
		}
		else
		{
			if(tripType.equalsIgnoreCase("dayShift") || tripType.equalsIgnoreCase("NextdayShift"))
				tvshifttype.setText(getResources().getString(R.string.confirm_day_shift_hindi));
			else if(tripType.equalsIgnoreCase("nightShift"))
				tvshifttype.setText(getResources().getString(R.string.confirm_night_shift_hindi));
			else
				tvshifttype.setText(getString(R.string.confirm_whole_shift_hindi));
		}
		
		// shiftCode is final so that the anonymous click listener below can capture it.
		final int shiftCode;
		if(tripType.equalsIgnoreCase("dayShift"))
		{
			shiftCode=0;
			tvshifttime.setText(getResources().getString(R.string.confirm_day_shift_time));
		}
		else if(tripType.equalsIgnoreCase("nightShift"))
		{
			shiftCode=1;
			tvshifttime.setText(getResources().getString(R.string.confirm_night_shift_time));
		} 
		else if(tripType.equalsIgnoreCase("NextdayShift"))
		{
			shiftCode=0;
			tvshifttime.setText(getResources().getString(R.string.confirm_day_shift_time));
			// nextdaytime is computed when the dialog opens, not when the driver confirms.
			nextdaytime =converttotwentyfourhours(CalenderUtils.getNextDateTime());
		}
		else
		{
			shiftCode=2;
			tvshifttime.setText(getResources().getString(R.string.confirm_whole_shift_time));
		}
		
		btnyes.setOnClickListener(new Button.OnClickListener()  {
			
		 public void onClick(View v) {			
			 // The dialog closes before the request thread starts, so a slow socket write does not
			 // keep it on screen.
			 dialog.dismiss();
			 
			 // NextdayShift sends nextdaytime; every other type sends the current
			 // Appconstants.timestamp.
			 if(tripType.equalsIgnoreCase("NextdayShift"))
					{
					    Thread fst = new Thread(new ClientThreadForAvailability(nextdaytime,shiftCode));
						fst.start();
					}
			 else
			    {
				 Thread fst = new Thread(new ClientThreadForAvailability(Appconstants.timestamp,shiftCode));
					fst.start();
			    }
				}

			});

		btnno.setOnClickListener(new Button.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		dialog.show();
	}
	
	/**
	 * Sends the availability request, then records the shift in preferences and opens
	 * ConfirmationActivity. It relies on Appconstants.socket as ClientThread left it.
	 */
	class ClientThreadForAvailability implements Runnable {
		
		String localtime;
		
		int shift_type;
		
		public ClientThreadForAvailability(String time,int shiftCode)
		{
			localtime = time;
			shift_type = shiftCode;
		}
	
		@Override
		public void run() {		
			try {
			socketServices.availableRequest(Appconstants.socket,"AR",Appconstants.DEVICE_ID,shift_type,Appconstants.DRIVER_ID,Appconstants.latitude,Appconstants.longitude,
					CalenderUtils.float2strSpecificFraction(Appconstants.speed,3),localtime,"1","A");
			
			// METER_STATUS "2" is written only after availableRequest returns. If the request
			// throws, the catch skips these writes and the screen change.
			KeyValue value = new KeyValue(Appconstants.METER_STATUS,"2");
    		SharedPrefUtils.setValue(AvailableActivity.this, Appconstants.myPrefName, value);
    		
    		KeyValue shift = new KeyValue(Appconstants.shiftType,String.valueOf(shift_type));
    		SharedPrefUtils.setValue(AvailableActivity.this, Appconstants.myPrefName, shift);
    		
    		// shiftdate keeps the day-of-month digits dd of the sent time; for example
    		// "031624040000" stores "16". onsuccess compares this value with the current timestamp
    		// to decide when the shift ends.
    		KeyValue shiftDate = new KeyValue(Appconstants.shiftdate,localtime.substring(2, 4));
    		SharedPrefUtils.setValue(AvailableActivity.this, Appconstants.myPrefName, shiftDate);
		    
		    // startActivity and finish run on the UI thread, since this code runs on a worker
		    // thread.
		    runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(AvailableActivity.this,ConfirmationActivity.class);
						intent.putExtra("from", "Available");
						startActivity(intent);
						finish();
					}
				});
			
			} 
			catch(Exception e) 
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Fused-location callback. It stores the point while METER_STATUS is "4" or "5", updates the
	 * shared position, timestamp and speed, and checks whether the current shift has ended. It
	 * then schedules the next request, forming a polling loop of about nine seconds.
	 */
	@Override
	public void onsuccess(LatLng latLng, long gps_time,double vehiclespeed)
	{
		if(SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName,Appconstants.METER_STATUS).equalsIgnoreCase("4")
				|| SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName,Appconstants.METER_STATUS).equalsIgnoreCase("5"))
		{
	    // Unlike gotLocation, the point is inserted before the positive-coordinate fallback, so
	    // the received coordinates are written as they arrive.
	    Appconstants.distance = Appconstants.locationDA.insertLatLon(latLng.latitude, latLng.longitude);
		}
		
		if(latLng.latitude>0 && latLng.longitude>0)
		{
    	   Appconstants.latitude = latLng.latitude;
    	   Appconstants.longitude = latLng.longitude;
        }
        else
        {
    	   Appconstants.latitude = Appconstants.locationDA.getpreviousLat();
    	   Appconstants.longitude = Appconstants.locationDA.getPreviouslongs();
        }		
		
		Appconstants.timestamp = converttotwentyfourhours(gps_time);
		Appconstants.speed = convertSpeed(vehiclespeed);

		// A day shift (code 0) ends on the day it was taken: the stored day must equal today's dd,
		// and HHmmss must be past 210000 (21:00:00), for example 210001.
		if(SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName, Appconstants.shiftType).equalsIgnoreCase("0") 
				&& SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName,Appconstants.shiftdate).equalsIgnoreCase(Appconstants.timestamp.substring(2, 4)))
		{
			// substring(6) is HHmmss. parseInt drops a leading zero, so 09:30:00 becomes 93000.
			if(Integer.parseInt(Appconstants.timestamp.substring(6, Appconstants.timestamp.length()))> 210000)
		    {
				// A METER_STATUS of "1" means no shift is running, so no second "UR" request is
				// sent. After sending, the status becomes "1", so later fixes skip this block.
				if(!SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName,Appconstants.METER_STATUS)
					.equalsIgnoreCase("1"))
            {
			    stopService(new Intent(AvailableActivity.this,PollingData.class));

			    socketServices.unAvailableRequest(Appconstants.socket,"UR",Appconstants.DEVICE_ID,seqNo,Appconstants.DRIVER_ID,Appconstants.timestamp,Appconstants.latitude,
			    		Appconstants.longitude,CalenderUtils.float2strSpecificFraction((Appconstants.speed),3),Appconstants.timestamp,"A");
			    
			    KeyValue value = new KeyValue(Appconstants.METER_STATUS,"1");
	    		SharedPrefUtils.setValue(AvailableActivity.this, Appconstants.myPrefName, value);
            }
			}
	    }
		
		// A night shift (code 1) ends the day after it was taken: the stored day must differ from
		// today's, and HHmmss must be past 090000. For example, a shift taken on day 15 ends at
		// 09:00:01 on day 16.
		if(SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName, Appconstants.shiftType).equalsIgnoreCase("1") 
				&& !SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName,Appconstants.shiftdate).equalsIgnoreCase(Appconstants.timestamp.substring(2, 4)))
		{
			if(Integer.parseInt(Appconstants.timestamp.substring(6, Appconstants.timestamp.length()))> 90000)
		    {
				if(!SharedPrefUtils.getKeyValue(this, Appconstants.myPrefName,Appconstants.METER_STATUS)
					.equalsIgnoreCase("1"))
                {
				stopService(new Intent(AvailableActivity.this,PollingData.class));
				
				socketServices.unAvailableRequest(Appconstants.socket,"UR",Appconstants.DEVICE_ID,seqNo,Appconstants.DRIVER_ID,Appconstants.timestamp,Appconstants.latitude,
			    		Appconstants.longitude,CalenderUtils.float2strSpecificFraction((Appconstants.speed),3),Appconstants.timestamp,"A");				
				KeyValue value = new KeyValue(Appconstants.METER_STATUS,"1");
	    		SharedPrefUtils.setValue(AvailableActivity.this, Appconstants.myPrefName, value);
                }			
		    }
	    }
		
		// The next request is posted after 9 seconds only if the fused client is connected, so the
		// loop stops once the client disconnects, as in onfail or after the export.
		Handler h= new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
       		  if(Appconstants.latlangUtility!=null &&  Appconstants.latlangUtility.getlocationClient().isConnected())
       		  {
          	  Appconstants.latlangUtility.getLatLang();
       		  }
			}
		},9000);
		
	}

	
	
	@Override
	public void onfail() {
		// Disconnects the fused client if it is connected and falls back to LocationUtility, whose
		// results arrive in gotLocation.
		if(Appconstants.latlangUtility !=null && Appconstants.latlangUtility.getlocationClient().isConnected())
		{
		  Appconstants.latlangUtility.getlocationClient().disconnect();
		}
		Appconstants.locationUtility.getLocation(AvailableActivity.this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Connecting here, once latlangUtility exists, lets the delayed checks in initialize and
		// onsuccess find the client connected.
		if(Appconstants.latlangUtility !=null)
		{
		  Appconstants.latlangUtility.getlocationClient().connect();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Copies the database file to the root of external storage on a new thread; errors are only
	 * printed.
	 */
	public void uploadDatabaseIntoSDCARD()
    {
    	try {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						copy(Appconstants.DATABASE_PATH+Appconstants.DATABASE_NAME, Environment.getExternalStorageDirectory().toString()+ "/"+Appconstants.DATABASE_NAME);
				} catch (Exception e) {
						e.printStackTrace();
				   }
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
     /**
      * Streams src to dst in 8 KB chunks. The try-with-resources closes the input and the file
      * stream, while bos is flushed and closed explicitly so buffered bytes reach fos before it
      * closes.
      */
     public static void copy(String src, String dst) throws IOException {
    		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(src));
    				FileOutputStream fos = new FileOutputStream(dst)) {
    		BufferedOutputStream bos = new BufferedOutputStream(fos);
    		byte[] buf = new byte[8192];
    		int len;
    		while((len = bis.read(buf)) != -1) {
    			bos.write(buf,0,len);
    		}
    		bos.flush();

    		bos.close();
    		}
    	}
    
    
    
    
		 
	/**
	 * Formats a duration as hours and minutes only, dropping the seconds. For example, 34,200,000
	 * ms gives "9hrs 30mins". Under an hour the hours part is left out, so 2,700,000 ms gives "
	 * 45mins" with a leading space.
	 */
	public String milliSecondsToTimer(long milliseconds) {
		String finalTimerString = "";
		String secondsString = "";

		int hours = (int)(milliseconds / (1000*60*60));
		// Minutes are taken from the remainder left after whole hours.
		int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);

		if(hours > 0){
			finalTimerString = hours + "hrs";
		}

		if(seconds < 10){
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;}

		finalTimerString = finalTimerString + " " + minutes + "mins";
		return finalTimerString;
	}
	
	/**
	 * Countdown for the cut-off label. It reads the outer timer field and views, so it works only
	 * as an inner class of this activity.
	 */
	public class Timer extends CountDownTimer 
	{
		public Timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() 
		{
			// Clears the outer reference so that onDestroy does not cancel a finished timer.
			if(timer != null)
			{
				timer.cancel();
				timer = null;
			}
		}
		@Override
		public void onTick(long millisUntilFinished)
		{
			// The language is read again on every tick, so a change takes effect within a second.
			language = SharedPrefUtils.getKeyValue(AvailableActivity.this, Appconstants.myPrefName, Appconstants.Type_Language);
	        if(language.equalsIgnoreCase("English"))
	        {
	         tvexpires.setText("Expires in "+ milliSecondsToTimer(millisUntilFinished));
	        }
	        else
	        {
	         tvexpires.setText(milliSecondsToTimer(millisUntilFinished)+" "+getString(R.string.expires_in_hindi));	
	        }
		}
	}
	
	@Override
	public void English() {
		// Language callback that relabels the screen in English. Before 16:00 (HHmm below 1600)
		// the text refers to today, and from 16:00 on to tomorrow, matching the shifts the buttons
		// allow.
		if(Integer.parseInt(Appconstants.timestamp.substring(6, 10)) < 1600)
		{
			tvavailable.setText(getString(R.string.avilable));
			tvtodaydate.setText(CalenderUtils.getCurrentDate() + "?");
		}
		else
		{
			tvavailable.setText(getString(R.string.avilabletomorrow));
			tvtodaydate.setText(CalenderUtils.getNextDate() + "?");
		}

		btnDayShift.setText(getString(R.string.day_shift));
		btnNightShift.setText(getString(R.string.night_shift));
		btnWholeDay.setText(getString(R.string.hours));

		tvtrips.setText(getString(R.string.trips));
		tvsummary.setText(getString(R.string.summary));
		tvTripStartEnd.setText(getString(R.string.end_shift));
	}
	
	
	@Override
	public void Hindi() {
		// Uses the same time rule as English(), with the Hindi string resources and the date word
		// placed after the date.
		if(Integer.parseInt(Appconstants.timestamp.substring(6, 10)) < 1600)
		 {
			tvavailable.setText(getString(R.string.avilable_hindi));
			tvtodaydate.setText(CalenderUtils.getCurrentDate() + " "+ getString(R.string.date_hindi));
		 } 
		else
		{
			tvavailable.setText(getString(R.string.avilable_hindi_tomorrow));
			tvtodaydate.setText(CalenderUtils.getNextDate() + " "+ getString(R.string.date_hindi));
		}
		
		btnDayShift.setText(getString(R.string.day_shift_hindi));
		btnNightShift.setText(getString(R.string.night_shift_hindi));
		btnWholeDay.setText(getString(R.string.hours_hindi));

		tvtrips.setText(getString(R.string.trips_hindi));
		tvsummary.setText(getString(R.string.summary_hindi));
		tvTripStartEnd.setText(getString(R.string.endshift_hindi));
	}
	
	/**
	 * Formats epoch milliseconds as MMddyyhhmmssa, rewrites the 12-hour hour at positions 6–7 into
	 * 24-hour form, and drops the AM/PM marker. Examples: ...010500PM becomes ...130500,
	 * ...120500PM becomes ...120500, and ...120500AM becomes ...000500. Locale.US keeps the marker
	 * as AM/PM so the checks below match.
	 */
	public static String converttotwentyfourhours(long gpstime)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("MMddyyhhmmssa", Locale.US);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(gpstime);
		String changedtime = formatter.format(calendar.getTime());
		String timeMarker = changedtime.substring(changedtime.length() - 2, changedtime.length());

		if(timeMarker.equalsIgnoreCase("PM"))
		{
			if(Integer.parseInt(changedtime.substring(6, 8))!= 12)
			{
			   // Adding 12 to hours 1–11 always gives two digits (13–23), so the result keeps its
			   // 12-character length.
			   String hours =""+ (Integer.parseInt(changedtime.substring(6, 8))+12);
			   changedtime = changedtime.substring(0, 6)+ hours + changedtime.substring(8, changedtime.length());
			}
		}
		else if(timeMarker.equalsIgnoreCase("AM"))
		{
			if(Integer.parseInt(changedtime.substring(6, 8))== 12)
			{
			   changedtime = changedtime.substring(0, 6)+"00" + changedtime.substring(8, changedtime.length());
			}
		}			 			 
		String currentTime =changedtime.substring(0, changedtime.length()-2);
		
		return currentTime;
	}
	
	/**
	 * Same conversion as converttotwentyfourhours(long), but applied to an already formatted
	 * "MMddyyhhmmssa" string.
	 */
	public  String converttotwentyfourhours(String time)
	{
		// time must end with the two-letter marker and hold the hour at positions 6–7. This
		// instance overload is the one initialize uses for the clock reading.
		String changedtime=time;
		String timeMarker = time.substring(time.length() - 2, time.length());

		if(timeMarker.equalsIgnoreCase("PM"))
		{
			if(Integer.parseInt(time.substring(6, 8))!= 12)
			{
			   String hours =""+ (Integer.parseInt(time.substring(6, 8))+12);
			   changedtime = time.substring(0, 6)+ hours + time.substring(8, time.length());
			}
			else
			{
				changedtime = time;
			}
		}
		else if(timeMarker.equalsIgnoreCase("AM"))
		{
			if(Integer.parseInt(time.substring(6, 8))== 12)
			{
			   changedtime = time.substring(0, 6)+"00" + time.substring(8, time.length());
			}
			else
			{
		       changedtime = time;
			}
		       
		}			 			 
		String currentTime =changedtime.substring(0, changedtime.length()-2);
		
		return currentTime;
	}
	
	
	/**
	 * Exports tbLatLon to VLINK.csv in the root of external storage. onPreExecute shows a progress
	 * dialog, and doInBackground writes the file. onPostExecute clears the table on success,
	 * disconnects the fused client and closes the dialog.
	 */
	public class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
	    private final ProgressDialog dialog = new ProgressDialog(AvailableActivity.this);

	    @Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        this.dialog.setMessage("Exporting database...");
	        this.dialog.show();
	    }

	    @Override
	    protected Boolean doInBackground(final String... args) 
	    {
	    	SQLiteDatabase database = DatabaseHelper.openDataBase();
	        String Table_Name = "tbLatLon";
	        File exportDir = new File(Environment.getExternalStorageDirectory(), ""); 
	        if (!exportDir.exists()) {
	            exportDir.mkdirs();
	        }
	        File file = new File(exportDir, "VLINK.csv");
	        try 
	        {
	            if (file.exists() == false) 
	            {
	                file.createNewFile();
	            }
	            // FileWriter opens in append mode, so each export adds a header line and its rows
	            // after any earlier export in the same file.
	            CSVWriter csvWrite = new CSVWriter(new FileWriter(file,true));
	            Cursor curCSV = database.rawQuery("select * from " + Table_Name,null);
	            csvWrite.writeNext(curCSV.getColumnNames());
	            while (curCSV.moveToNext()) 
	            {
	                // Only the first three columns of each row are written, while the header lists
	                // every column name.
	                String arrStr[] = { curCSV.getString(0),curCSV.getString(1), curCSV.getString(2)}; 
	                {
	                    csvWrite.writeNext(arrStr);
	                } 
	            }
	            csvWrite.close();
	            curCSV.close();
	            return true;
	        } 
	        catch (SQLException e) 
	        {

	            LogUtils.errorLog("MainActivity", e.getMessage());
	            return false;
	        } 
	        catch (IOException e)
	        {

	            LogUtils.errorLog("MainActivity", e.getMessage());
	            return false;
	        }
	    }

	    
	    @Override
	    protected void onPostExecute(final Boolean success) {
	        super.onPostExecute(success);
	        // The table is cleared only when doInBackground wrote it out.
	        if (success) Appconstants.locationDA.deleteRecords();
			 // The fused client is disconnected whether or not the export succeeded, which also
			 // ends the onsuccess polling loop.
			 if(Appconstants.latlangUtility !=null)
			 {
				 Appconstants.latlangUtility.getlocationClient().disconnect();
			 }
	        if (this.dialog.isShowing()) 
	        {
	            this.dialog.dismiss();
	        }
	    }
	}
}
