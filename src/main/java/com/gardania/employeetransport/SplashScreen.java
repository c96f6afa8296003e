/*
 * Shows the splash layout for two seconds and then picks the next screen. A config file at
 * Appconstants.ConfigPath marks a set-up device. If the file is present it is parsed right away,
 * and its values are copied into Appconstants statics and the device preferences. After the delay
 * the app goes to the jobs list when stored jobs exist, to confirmation when meter status is "2",
 * and otherwise to the available screen. The first two routes also start ClientThread, which opens
 * the socket from the parsed IP and port and starts PollingData. Without the file the app goes to
 * login.
 */
package com.gardania.employeetransport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.handler.ReadFiles;
import com.gardania.employeetransport.object.JobsObject;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.services.SocketServices;
import com.gardania.employeetransport.utilities.LogUtils;
import com.gardania.employeetransport.utilities.NetworkUtility;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SplashScreen extends Activity {
	private TelephonyManager telephonyManager;
	private String LoginStatus;
	private SocketServices socketServices;
	/**
	 * Read once when the activity is constructed. The existence check in onCreate and the parse in
	 * readConfigFile both use this same path.
	 */
	private String ConfigPath = Appconstants.ConfigPath;
	private String[] triptype = { "TAP", "TAD" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removing title of the Splash screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LogUtils.setLogEnable(true);
		setContentView(R.layout.splash);
		File f = new File(ConfigPath);
		if (f.exists()) {
			// This runs synchronously, before the delayed task is scheduled, so IPaddress and Port
			// are already set when ClientThread later connects with them.
			readConfigFile();
			// The Handler is bound to the main thread, so run() executes on the UI thread 2000 ms
			// later. The rest of onCreate, including the language and IMEI setup below, has
			// already finished by then.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					ArrayList<JobsObject> alSplashJobs = new ArrayList<JobsObject>();
					socketServices = new SocketServices(SplashScreen.this);
					// The empty list built above is replaced by the stored jobs. Any stored job
					// sends the driver straight back to the jobs list.
					alSplashJobs = socketServices.getJobsFromPreferences();
					if (alSplashJobs.size() > 0) {
						new Thread(new ClientThread()).start();
						Intent mainIntent = new Intent(SplashScreen.this,
								JobslistActivity.class);
						mainIntent.putExtra("from", "splash");
						startActivity(mainIntent);
						SplashScreen.this.finish();
					} else {
						String meterStatus;
						meterStatus = SharedPrefUtils
								.getKeyValue(SplashScreen.this,
										Appconstants.myPrefName,
										Appconstants.METER_STATUS);
						// Any value other than "2" falls through to the available screen, which is
						// the only route that does not open the socket.
						if (meterStatus.equalsIgnoreCase("2")) {
							new Thread(new ClientThread()).start();
							Intent mainIntent = new Intent(SplashScreen.this,
									ConfirmationActivity.class);
							mainIntent.putExtra("from", "splash");
							startActivity(mainIntent);
							SplashScreen.this.finish();
						} else {

							Intent mainIntent = new Intent(SplashScreen.this,
									AvailableActivity.class);
							startActivity(mainIntent);
							SplashScreen.this.finish();
						}
					}
				}
			}, 2000);

		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent mainIntent = new Intent(SplashScreen.this,
							LoginActivity.class);
					startActivity(mainIntent);
					SplashScreen.this.finish();
				}
			}, 2000);

		}
		// This resets the language preference to English on every launch. It is written before the
		// next screen starts, so that screen reads English.
		KeyValue keyValue = new KeyValue(Appconstants.Type_Language, "English");
		SharedPrefUtils.setValue(SplashScreen.this, Appconstants.myPrefName,
				keyValue);
		LoginStatus = SharedPrefUtils.getKeyValue(this,
				Appconstants.myPrefName, Appconstants.Login_Status);
		telephonyManager = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		Appconstants.IMEI = telephonyManager.getDeviceId();
		Appconstants.typefaceHelvetica_LT_57_Condensed = Typeface.SANS_SERIF;
		Appconstants.typefaceHelvetica_LT_Condensed_Bold = Typeface.SANS_SERIF;
		// The returned NetworkInfo is discarded, so this call only logs the active connection.
		getNetworkInfo(SplashScreen.this);
	}

	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		LogUtils.errorLog("Connection", "" + cm.getActiveNetworkInfo());
		// This queries the active network a second time instead of reusing the logged value. The
		// returned value is null when no network is active.
		return cm.getActiveNetworkInfo();
	}

	private void readConfigFile() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// Do not resolve external entities from the config file
			try {
				xmlReader.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				xmlReader.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
			} catch (Exception ignored) {
			}
			ReadFiles pc = new ReadFiles();

			xmlReader.setContentHandler(pc);
			File file = new File(ConfigPath);
			FileInputStream fIn = new FileInputStream(file);
			InputStreamReader is = new InputStreamReader(fIn);

			try {
				// The ReadFiles handler collects the config values during this parse. The finally
				// block closes the reader, and with it the file stream, even when parsing throws.
				xmlReader.parse(new InputSource(is));
			} finally {
				is.close();
			}

			Appconstants.DEVICE_ID = pc.DeviceID;
			Appconstants.CabNo = pc.CabNo;
			Appconstants.IPaddress = pc.IP;
			Appconstants.Port = pc.Port;
			Appconstants.DRIVER_ID = pc.DriverId;
			Appconstants.DriverName = pc.DriverName;
			saveDeviceInfoInPreferences(Appconstants.DEVICE_ID,
					Appconstants.DRIVER_ID, Appconstants.CabNo,
					Appconstants.IPaddress, Appconstants.Port,
					Appconstants.DriverName);

		} catch (Exception e) {
		}
	}

	/**
	 * Each value is written under its own key in devicePrefName, which is separate from the
	 * myPrefName store used for login and language. The port is stored as text, so 5000 becomes
	 * "5000".
	 */
	public void saveDeviceInfoInPreferences(String deviceId, String driverId,
			String cabbNo, String IPaddress, int Port, String DriverName) {
		KeyValue deviceValue = new KeyValue(Appconstants.device_Id, deviceId);
		SharedPrefUtils.setValue(SplashScreen.this,
				Appconstants.devicePrefName, deviceValue);
		KeyValue driverValue = new KeyValue(Appconstants.driver_Id, driverId);
		SharedPrefUtils.setValue(SplashScreen.this,
				Appconstants.devicePrefName, driverValue);
		KeyValue cabvalue = new KeyValue(Appconstants.cab_No, cabbNo);
		SharedPrefUtils.setValue(SplashScreen.this,
				Appconstants.devicePrefName, cabvalue);
		KeyValue ipvalue = new KeyValue(Appconstants.IP_address, IPaddress);
		SharedPrefUtils.setValue(SplashScreen.this,
				Appconstants.devicePrefName, ipvalue);
		KeyValue portvalue = new KeyValue(Appconstants.port_No, Port + "");
		SharedPrefUtils.setValue(SplashScreen.this,
				Appconstants.devicePrefName, portvalue);
		KeyValue drivernamevalue = new KeyValue(Appconstants.driver_Name,
				DriverName);
		SharedPrefUtils.setValue(SplashScreen.this,
				Appconstants.devicePrefName, drivernamevalue);

	}

	/**
	 * Network I/O runs on this worker thread because Android rejects socket connects on the main
	 * thread. The port is the config file's. PollingData starts only after the socket opens, and a
	 * failed connect just prints the stack trace without starting it.
	 */
	class ClientThread implements Runnable {
		public void run() {
			// The field is reassigned here on the worker thread, replacing the instance the
			// delayed task created.
			socketServices = new SocketServices(SplashScreen.this);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(SplashScreen.this)) {
					// The connected socket is kept in a shared static, so any earlier reference
					// held there is replaced.
					Appconstants.socket = new Socket(Appconstants.IPaddress,
							Appconstants.Port);
					Intent intent = new Intent(SplashScreen.this,
							PollingData.class);
					startService(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
