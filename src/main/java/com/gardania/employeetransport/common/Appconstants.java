/*
 * Holds process-wide mutable state as public static fields that any class can read and write.
 * These include shared view references, a location data-access object and helpers, a socket, many
 * Timer fields, int counters, position values and trip flags. Many String fields hold fixed names
 * rather than data. DEVICE_ID, DRIVER_ID, CabNo, IPaddress and Port hold default values. No field
 * is synchronized or volatile, so code on different threads gets no visibility or ordering
 * guarantee from this class.
 */
package com.gardania.employeetransport.common;

import android.graphics.Typeface;
import android.widget.Button;
import android.widget.ListView;

import com.gardania.employeetransport.dataaccesslayer.LocationDA;
import com.gardania.employeetransport.object.EmpObject;
import com.gardania.employeetransport.utilities.LatlangUtility;
import com.gardania.employeetransport.utilities.LocationUtility;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * Constants used throughout the application
 * 
 *
 */
public class Appconstants {


	/**
	 * Static view references keep the view, and through it its Context, reachable while set; they
	 * stay null until assigned.
	 */
	public static Button btnPopUpStart;
	public static ArrayList<EmpObject> list;
	public static LocationDA locationDA;
	public static int tripStartedForPickup_count = 0;
	public static String timestamp;
	/**
	 * All Timer fields start null and must be assigned before use; a cancelled Timer cannot be
	 * scheduled again, so a new one is needed each time.
	 */
	public static Timer timer_jv;
	public static Timer timer_tsp;
	public static Timer timer_tep;
	public static Timer timer_tsd;
	public static Timer timer_rfp;
	public static Timer timer_nsp;
	public static Timer timer_nsd;
	public static Timer timer_ted;
	public static Timer timer_rfd;
    public static Timer timer_lsp;
    public static Timer timer_led;
	public static Timer timer_sfp;
	public static Timer timer_sfd;
	public static Timer timer_dce;
	public static int Device_Width;
	public static int Device_Height;

	public static int NOTIFICATION_TRIP = 1;
	public static int NOTIFICATION_POLLING= 2;
	public static String IMEI="";
	public static String version="VLD1.7";

	/**
	 * The value is a name, as the trailing note says; DEVICE_ID further down holds an id value.
	 */
	public static String deviceID="deviceID";//SharedPreferences
	public static String myPrefName = "SocketPreferences";
	public static Socket socket;
	public static LocationUtility locationUtility;
	public static LatlangUtility latlangUtility;
	public static double latitude;
	public static double longitude;
	public static double speed;
	public static double distance;
	public static String direction="0";
	public static String jobPrefName = "JobPreferences";
	public static String tspPrefName = "TSPPreferences";
	public static String tsdPrefName = "TSDPreferences";
	public static String rfpPrefName = "RFPPreferences";
	public static String rfdPrefName = "RFDPreferences";
    public static String lspPrefName = "LSPPreferences";
    public static String ledPrefName = "LEDPreferences";
    public static String sfpPrefName = "SFPPreferences";
    public static String sfdPrefName = "SFDPreferences";
	public static String tepPrefName = "TEPPreferences";
	public static String tedPrefName = "TEDPreferences";
	public static String nspPrefName = "NSPPreferences";
	public static String nsdPrefName = "NSDPreferences";
    /**
     * device_Id through METER_STATUS are fixed names, separate from the default values such as
     * DEVICE_ID, DRIVER_ID and CabNo declared further down.
     */
    public static String devicePrefName = "DevicePreferences";
    public static String device_Id = "DeviceId";
    public static String driver_Id = "DriverId";
    public static String cab_No = "CabNo";
    public static String port_No = "PortNo";
    public static String driver_Name = "DriverName";
    public static String IP_address ="IPaddress";
    public static String METER_STATUS ="meter";
	/**
	 * Both Typeface fields stay null until they are loaded.
	 */
	public static Typeface typefaceHelvetica_LT_57_Condensed;
	public static Typeface typefaceHelvetica_LT_Condensed_Bold;

	public static String DATABASE_NAME="EmployeeTransport.sqlite";
	public static String DATABASE_PATH= "data/data/com.gardania.employeetransport";
	public  static  String ConfigPath = "/sdcard/ConfigDtl.xml";
	public static  String User_Name = "username";
	public static  String Mobile_Number="mobilenumber";
	public  static  String shiftType="shiftType";
	public  static  String shiftdate="shiftDate";
	public  static  boolean NoOfJobs=true;
	public  static  String Login_Status="loginstatus";
	public static String Type_Language="type";
    
    /**
     * These defaults are plain mutable fields, so code may overwrite them at run time. Values set
     * in a process are lost when it restarts, because statics are initialised again with the
     * class.
     */
    public static String DEVICE_ID = "220002";
    public static String DRIVER_ID = "220116";
    public static String TripNo = "";
    public static String CabNo = "AP28VA0017";
    public static String IPaddress = "203.0.113.10";
    public static String DirectionsURL = "https://maps.googleapis.com/maps/api/directions/";
    public static int Port = 9000;
    public static String DriverName = "";
	/**
	 * alNoshow stays null until assigned, unlike alTripIds and storedRequests, which start empty
	 * and can be added to at once.
	 */
	public static ArrayList<String> alNoshow;
	public static double TravellingDistance = 0;
	public static boolean isTripStarted = false;
    public static int current_job = 0;
	public static ArrayList<String> alTripIds = new ArrayList<String>();
	/**
	 * Maps a String key to a list of maps of String pairs; HashMap is unsynchronized, so
	 * concurrent writers need locking outside it.
	 */
	public static HashMap<String, ArrayList<HashMap<String, String>>> storedRequests = new HashMap<String, ArrayList<HashMap<String, String>>>();
public static ListView lvJobs;

	/**
	 * All counter fields start at 0 and keep their value until they are reassigned or the process
	 * restarts.
	 */
	public static int reachedForPickup_count = 0;
	public static int tripEndForPickUp_count = 0;

	public static int legStartedForPickup_count = 0;
	public static int noShowForPickup_count = 0;
	public static int tripEndForDrop_count = 0;
	public static int legEndForDrop_count = 0;
    public static int jobviewed_count = 0;
	public static int startedForPickUp_count = 0;
	public static int reachedForDrop_count = 0;

	public static int tripStartedForDrop_count = 0;
	public static int dce_count = 0;

	public static int startedForDrop_count = 0;

}
