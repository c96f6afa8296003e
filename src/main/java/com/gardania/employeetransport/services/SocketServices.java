/*
 * Builds bracketed, pipe-separated command frames for device, driver, trip and leg events and
 * writes each one to a socket. When a reply is already waiting, it reads one chunk of up to 2048
 * characters and passes it to receivedMessage. Many trip and leg senders first save their frame in
 * a shared-preferences file chosen by command code, so storedRequest and pushStoredRequest can
 * resend it later. A reply carrying that code in a group's second field reaches removeWithKey
 * through splitingOfSrs, which either clears the file or cancels that command's timer. Job replies
 * are merged into the stored job list, acknowledged with DR frames, and raise a notification and
 * the jobs screen; ClientThread replaces the global Appconstants.socket when callers find it
 * missing or broken.
 */
package com.gardania.employeetransport.services;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.gardania.employeetransport.JobslistActivity;
import com.gardania.employeetransport.R;
import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.handler.HandlerClass;
import com.gardania.employeetransport.object.JobsObject;
import com.gardania.employeetransport.object.StoredRequestsDO;
import com.gardania.employeetransport.object.StoringDO;
import com.gardania.employeetransport.object.TotalJobsDO;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.utilities.LogUtils;
import com.gardania.employeetransport.utilities.NetworkUtility;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * Sends pipe-delimited requests to the server over a socket and handles the server's responses.
 * 
 */
public class SocketServices {

	/**
	 * Used for network checks, preference files, ringtones, notifications and starting
	 * JobslistActivity, so every method here needs it non-null.
	 */
	private Context mContext = null;
	/**
	 * Working copy of the stored job list; getJobsFromPreferences replaces it with a fresh list on
	 * each call, so its contents only reflect preferences as of the last reload.
	 */
	private ArrayList<JobsObject> alSocketjobs;
	/**
	 * Thirteen codes that storedRequest walks in this order when replaying saved frames; "JV" has
	 * no matching branch there, so nothing is replayed for it. splitingOfSrs also returns this
	 * array.
	 */
	private String[] commands = new String[] { "SFP", "SFD", "RFP", "RFD","TSD", "TSP","LSP","LED", "TED", "TEP", "JV", "NSP", "NSD" };
	/**
	 * Static, so it is shared by every SocketServices instance; it records which socket
	 * socketReader currently wraps.
	 */
	private static Socket readerSocket;
	/**
	 * Because this reader is shared, switching to another socket discards any characters this
	 * reader had already buffered from the previous one.
	 */
	private static BufferedReader socketReader;

	/**
	 * Setting a permit-all StrictMode policy lets the socket reads and writes below run on
	 * whatever thread calls them, including the main thread, without NetworkOnMainThreadException.
	 * The policy applies to the thread that constructs this object.
	 */
	@SuppressLint("NewApi")
	public SocketServices(Context mContext) {
		super();
		this.mContext = mContext;
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	/**
	 * this method is used for communication between client and server
	 * @param socket Socket connection
	 */
	public void socketOpenCommand(Socket socket,String CommandID,String DeviceID,String IMEI,String version,int connectionStatus){
		// With command "SOC", device "D1", IMEI "123", version "2" and status 1, the frame is
		// "[SOC|D1|123|2|1]"; fields are joined in parameter order with no escaping, so a value
		// containing '|' or ']' would shift the fields the server sees.
		String request="["+CommandID+"|"+DeviceID+"|"+IMEI+"|"+version+"|"+connectionStatus+"]";
		LogUtils.errorLog("SOCRequest", request);
		try {
			// Without a network connection nothing is written and the frame is not saved anywhere,
			// so this request is simply dropped.
			if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {

				// A new writer wraps the socket stream on each call and is only flushed, not
				// closed; closing it would close the socket's output stream and with it the
				// socket.
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
				out.write(request);
				out.flush();
				// The shared reader keeps read-ahead data between calls on the same socket instead
				// of losing it inside a throwaway reader.
				BufferedReader bufferedReader = readerOf(socket);
				// ready() only reports data that can be read without blocking, so a reply that has
				// not yet arrived is not read here; the next send on this socket will see it
				// instead.
				if (bufferedReader.ready()) {
					int charsRead = 0;
					String message = "";
					char[] buffer = new char[2048];
					// A single read of at most 2048 characters; a longer reply, or one split
					// across packets, reaches receivedMessage in several pieces over later calls.
					if ((charsRead = bufferedReader.read(buffer)) != -1) {

						// The buffer is always 2048 characters long, so the substring keeps only
						// what was read; if 17 characters arrive, only buffer positions 0 to 16
						// become the message.
						message += new String(buffer).substring(0, charsRead);
						LogUtils.errorLog("message", message);
						receivedMessage(socket,message);
					}

				}
			}
		} catch (Exception e) {
			// Clearing the global socket makes storedRequest and pushStoredRequest start a
			// ClientThread the next time they run, instead of writing to this failed connection.
			Appconstants.socket=null;
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a ten-field frame built from seqNo, driverID, position, speed and GPS data. It is not
	 * saved for replay, and a failure is only printed, leaving Appconstants.socket unchanged.
	 */
	public void availableRequest(Socket socket,String CommandId,String DeviceID,int seqNo, String driverID,double latitude, double logitude, String speed, String GPStime, String time,String GPSStatus){
		String request="["+CommandId+"|"+DeviceID+"|"+seqNo+"|"+driverID+"|"+latitude+"|"+logitude+"|"+speed+"|"+GPStime+"|"+time+"|"+GPSStatus+"]";
			LogUtils.errorLog("request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
					BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
					out.write(request);
					out.flush();
					
					BufferedReader bufferedReader = readerOf(socket);
					if (bufferedReader.ready()) {
						int charsRead = 0;
						String message = "";
						char[] buffer = new char[2048];
						if ((charsRead = bufferedReader.read(buffer)) != -1) {
							message += new String(buffer).substring(0, charsRead);
							LogUtils.errorLog("message", message);
							receivedMessage(socket,message);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Same layout as availableRequest, except logintime is inserted right after driverID. The
	 * frame is not saved for replay, and failures are only printed.
	 */
	public void unAvailableRequest(Socket socket,String CommandId,String DeviceID,int seqNo, String driverID,String logintime,double latitude, double logitude, String speed, String GPStime,String GPSStatus){
		String request="["+CommandId+"|"+DeviceID+"|"+seqNo+"|"+driverID+"|"+logintime+"|"+latitude+"|"+logitude+"|"+speed+"|"+GPStime+"|"+GPSStatus+"]";
			LogUtils.errorLog("request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
					BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
					out.write(request);
					out.flush();
					BufferedReader bufferedReader = readerOf(socket);
					if (bufferedReader.ready()) {
						int charsRead = 0;
						String message = "";
						char[] buffer = new char[2048];
						if ((charsRead = bufferedReader.read(buffer)) != -1) {
							message += new String(buffer).substring(0, charsRead);
							LogUtils.errorLog("message", message);
							receivedMessage(socket,message);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	/**
	 * Sends a four-field acknowledgement, for example "[DR|D1|TAP|T9]" for trip T9.
	 * receivedMessage, tripRevoke and legRevoke call it, and since it dispatches any waiting reply
	 * to receivedMessage, handling one reply can lead straight into handling the next.
	 */
	public void deviceResponse(Socket socket, String commandId, String deviceId, String commandIdForIdentity, String transactionId) {
		String request = "[" + commandId + "|" + deviceId + "|" + commandIdForIdentity + "|" + transactionId + "]";
		LogUtils.errorLog("Request", request);
		try {
			if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
				out.write(request);
				out.flush();
				BufferedReader bufferedReader = readerOf(socket);
				if (bufferedReader.ready()) {
					int charsRead = 0;
					String message = "";
					char[] buffer = new char[2048];
					if ((charsRead = bufferedReader.read(buffer)) != -1) {
						message += new String(buffer).substring(0, charsRead);
						LogUtils.errorLog("message", message);
						receivedMessage(socket,message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void pollingData(Socket socket,String commandId, String deviceId, int seqno, double latitude,double longitude, String speed, String direction, String kilometer, String GPStime,String meterStatus,String available){
		
		// The tenth field is read from shared preferences under METER_STATUS, so the meterStatus
		// argument does not appear in the frame.
		String request="["+commandId +"|"+deviceId +"|"+seqno+"|"+ latitude+"|"+ longitude+"|"+speed+"|"+direction+"|"+kilometer+"|"+GPStime+"|"+SharedPrefUtils.getKeyValue(mContext, Appconstants.myPrefName, Appconstants.METER_STATUS)+"|"+available+"]";
		LogUtils.errorLog("request", request);
		try {
			if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
				// A null socket or stream skips the write and falls through to the reconnect
				// branch below, instead of throwing.
				if(socket != null && socket.getOutputStream() != null){
					BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
					out.write(request);
					out.flush();
					BufferedReader bufferedReader = readerOf(socket);
					if (bufferedReader.ready()) {
						int charsRead = 0;
						String message = "";
						char[] buffer = new char[2048];
						if ((charsRead = bufferedReader.read(buffer)) != -1) {
							message += new String(buffer).substring(0, charsRead);
							LogUtils.errorLog("message PPPPPP", message);
							receivedMessage(socket,message);
						}
					}
				}else{
					// Dropping the global socket and starting ClientThread lets a later poll write
					// to a freshly opened connection.
					Appconstants.socket=null;
					new Thread(new ClientThread()).start();
				}
			}else{
				// With no network, the socket is also cleared and a ClientThread started;
				// ClientThread checks the network again itself and does nothing if it is still
				// down.
				Appconstants.socket=null;
				new Thread(new ClientThread()).start();
			}
		}catch (IOException e) {
			// Only IOException is caught here, so other runtime exceptions thrown while sending go
			// up to the caller; a write failure replaces the connection the same way the no-socket
			// branches do.
			Appconstants.socket=null;
			new Thread(new ClientThread()).start();
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends driver, position and GPS fields for a trip after saving the frame under tripId in the
	 * preferences file for commandId.
	 */
	public void startedForPickUp(Socket socket,String commandId,String deviceId,String tripId,String driverId,double Lat,double Lon, String speed,String direction, String GPStime,String GPSStatus ){
			String request = "[" + commandId + "|" + deviceId + "|" + tripId + "|"+ driverId + "|"+ Lat + "|"+ Lon + "|"+ speed + "|"+ direction + "|"+ GPStime + "|"+ GPSStatus + "]";
			// The frame is saved before the network check, so it survives a missing connection or
			// a failed write and can be resent by storedRequest until a reply for this code clears
			// it.
			storeInPreferences(commandId, tripId, request);
			LogUtils.errorLog("Request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
							BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
							out.write(request);
							out.flush();
							BufferedReader bufferedReader = readerOf(socket);
							if (bufferedReader.ready()) {
								int charsRead = 0;
								String message = "";
								char[] buffer = new char[2048];
								if ((charsRead = bufferedReader.read(buffer)) != -1) {
									message += new String(buffer).substring(0,charsRead);
									LogUtils.errorLog("message", message);
									receivedMessage(socket,message);
								}
							}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Carries employeeId after driverId; unlike startedForPickUp, the frame is not saved for
	 * replay.
	 */
	public void reachedForPickUp(Socket socket,String commandId,String deviceId,String tripId,String driverId,String employeeId,double Lat,double Lon,String speed, String direction,String GPStime,String GPSStatus){
			String request = "[" + commandId + "|"+ deviceId + "|"+ tripId + "|"+ driverId + "|"+ employeeId + "|"+ Lat + "|"
					+ Lon + "|" + speed + "|" + direction + "|"+ GPStime + "|" + GPSStatus + "]";
			LogUtils.errorLog("Request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
						BufferedWriter out = new BufferedWriter(
								new OutputStreamWriter(socket.getOutputStream()));
						out.write(request);
						out.flush();
						BufferedReader bufferedReader = readerOf(socket);
						if (bufferedReader.ready()) {
							int charsRead = 0;
							String message = "";
							char[] buffer = new char[2048];
							if ((charsRead = bufferedReader.read(buffer)) != -1) {
								message += new String(buffer).substring(0,charsRead);
								LogUtils.errorLog("message", message);
								receivedMessage(socket,message);
							}
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Adds startedTime after driverId and drydistance after direction. The frame is saved under
	 * tripId before sending.
	 */
	public void tripStartedForPickUp(Socket socket,String commandId,String deviceId,String tripId,String driverId,String startedTime,double Lat,double Lon, String speed,String direction, String drydistance, String GPStime,String GPSStatus){
			String request = "[" + commandId +"|"+ deviceId +"|" + tripId +"|" + driverId+"|" + startedTime +"|"+ Lat +"|"+ Lon +"|" + speed +"|"+ direction + "|"+ drydistance + "|"+ GPStime + "|"+ GPSStatus + "]";
			storeInPreferences(commandId, tripId, request);
			LogUtils.errorLog("Request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {

						BufferedWriter out = new BufferedWriter(
								new OutputStreamWriter(socket.getOutputStream()));
						out.write(request);
						out.flush();
						BufferedReader bufferedReader = readerOf(socket);
						if (bufferedReader.ready()) {
							int charsRead = 0;
							String message = "";
							char[] buffer = new char[2048];
							if ((charsRead = bufferedReader.read(buffer)) != -1) {
								message += new String(buffer).substring(0,charsRead);
								LogUtils.errorLog("message", message);
								receivedMessage(socket,message);
							}
						}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Its frame is the only pickup frame here that ends with distance and OTP, after the GPS
	 * status.
	 */
	public void legStartedForPickUp(Socket socket,String commandId,String deviceId,String tripId,String driverId,String employeeId,double Lat,double Lon, String speed,String direction, String GPStime,String GPSStatus, String distance, String OTP){
			String request = "[" + commandId +"|"+ deviceId +"|" + tripId +"|" + driverId+"|" + employeeId +"|"+ Lat+"|"+ Lon +"|" + speed +"|"+ direction + "|"+ GPStime  + "|"+ GPSStatus + "|"+ distance + "|" + OTP + "]";
			// The key is employeeId, not tripId, so legs for different employees of one trip are
			// stored as separate entries in the same preferences file.
			storeInPreferences(commandId, employeeId, request);
			LogUtils.errorLog("Request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
						BufferedWriter out = new BufferedWriter(
								new OutputStreamWriter(socket.getOutputStream()));
						out.write(request);
						out.flush();
						BufferedReader bufferedReader = readerOf(socket);
						if (bufferedReader.ready()) {
							int charsRead = 0;
							String message = "";
							char[] buffer = new char[2048];
							if ((charsRead = bufferedReader.read(buffer)) != -1) {
								message += new String(buffer).substring(0,charsRead);
								LogUtils.errorLog("message", message);
								receivedMessage(socket,message);
							}
						}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * The frame includes employeeId but is saved under tripId, so a second no-show on the same
	 * trip is stored under the same key.
	 */
	public void noShowPickUp(Socket socket,String commandId,String deviceId,String tripId,String driverId,String employeeId,double Lat,double Lon, String speed,String direction, String GPStime,String GPSStatus){
			String request="["+commandId+"|"+deviceId+"|"+tripId+"|"+driverId+"|"+employeeId+"|"+Lat+"|"+Lon+"|"+speed+"|"+direction+"|"+GPStime+"|"+GPSStatus+"]";
			storeInPreferences(commandId, tripId, request);
			LogUtils.errorLog("Request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
						BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
						out.write(request);
						out.flush();
						
						BufferedReader bufferedReader = readerOf(socket);
						if (bufferedReader.ready()) {
							int charsRead = 0;
							String message = "";
							char[] buffer = new char[2048];
							if ((charsRead = bufferedReader.read(buffer)) != -1) {
								message += new String(buffer).substring(0,charsRead);
								LogUtils.errorLog("message", message);
								receivedMessage(socket,message);
							}
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Seqno follows deviceId and starttime follows driverId; the meterStatus argument is sent as
	 * given, unlike pollingData. The frame is saved under tripId first.
	 */
	public void tripEndForPickUp(Socket socket,String commandId,String deviceId,String Seqno,String tripId,String driverId,String starttime,double Lat,double Lon, String speed,String direction ,String distance, String GPStime, String meterStatus,String GPSStatus){
			String request = "[" + commandId +"|"+ deviceId +"|"+ Seqno +"|" + tripId +"|" + driverId+"|" + starttime +"|"+ Lat+"|"+ Lon +"|" + speed +"|"+ direction +"|"+ distance +"|"+ GPStime +"|"+ meterStatus +"|"+ GPSStatus + "]";
			storeInPreferences(commandId, tripId, request);
			LogUtils.errorLog("Request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {

						BufferedWriter out = new BufferedWriter(
								new OutputStreamWriter(socket.getOutputStream()));
						out.write(request);
						out.flush();
						BufferedReader bufferedReader = readerOf(socket);
						if (bufferedReader.ready()) {
							int charsRead = 0;
							String message = "";
							char[] buffer = new char[2048];
							if ((charsRead = bufferedReader.read(buffer)) != -1) {
								message += new String(buffer).substring(0,charsRead);
								LogUtils.errorLog("message", message);
								receivedMessage(socket,message);
							}
						}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Same field order as startedForPickUp, but the frame is not saved for replay.
	 */
	public void startedForDrop(Socket socket,String commandId,String deviceId,String tripId,String driverId,double Lat,double Lon, String speed,String direction,String GPStime,String GPSStatus){
			String request="["+commandId +"|"+ deviceId +"|"+ tripId+"|" + driverId+"|" + Lat+"|"+ Lon+"|" + speed +"|"+ direction+ "|"+ GPStime +"|"+ GPSStatus +"]";
			LogUtils.errorLog("Request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
						BufferedWriter out = new BufferedWriter(
								new OutputStreamWriter(socket.getOutputStream()));
						out.write(request);
						out.flush();
						BufferedReader bufferedReader = readerOf(socket);
						if (bufferedReader.ready()) {
							int charsRead = 0;
							String message = "";
							char[] buffer = new char[2048];
							if ((charsRead = bufferedReader.read(buffer)) != -1) {
								message += new String(buffer).substring(0,charsRead);
								LogUtils.errorLog("message", message);
								receivedMessage(socket,message);
							}
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	public void reachedForDrop(Socket socket,String commandId,String deviceId,String tripId,String driverId,String employeeId,double Lat, double Lon,String speed, String direction, String GPStime, String GPSStatus, String distance){
			// The frame holds commandId, deviceId, tripId, driverId, coordinates, speed,
			// direction, GPS time and GPS status, in that order.
			String request="["+commandId +"|"+ deviceId +"|"+ tripId+"|" + driverId+"|"+ Lat+"|"+ Lon+"|" + speed +"|"+ direction+ "|"+ GPStime +"|"+ GPSStatus +"]";
			LogUtils.errorLog("Request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
						BufferedWriter out = new BufferedWriter(
								new OutputStreamWriter(socket.getOutputStream()));
						out.write(request);
						out.flush();
						BufferedReader bufferedReader = readerOf(socket);
						if (bufferedReader.ready()) {
							int charsRead = 0;
							String message = "";
							char[] buffer = new char[2048];
							if ((charsRead = bufferedReader.read(buffer)) != -1) {
								message += new String(buffer).substring(0,charsRead);
								LogUtils.errorLog("message", message);
								receivedMessage(socket,message);
							}
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	/**
	 * Mirrors noShowPickUp: the frame carries employeeId but is saved under tripId before sending.
	 */
	public void noShowDrop(Socket socket,String commandId,String deviceId,String tripId,String driverId,String employeeId,double Lat,double Lon, String speed,String direction, String GPStime,String GPSStatus){
			String request="["+commandId +"|"+ deviceId +"|"+ tripId +"|" + driverId +"|"+ employeeId+"|" + Lat+"|"+ Lon+"|" + speed +"|"+ direction + "|"+ GPStime +"|"+ GPSStatus +"]";
			storeInPreferences(commandId, tripId, request);
			LogUtils.errorLog("Request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
						BufferedWriter out = new BufferedWriter(
								new OutputStreamWriter(socket.getOutputStream()));
						out.write(request);
						out.flush();

						BufferedReader bufferedReader = readerOf(socket);
						if (bufferedReader.ready()) {
							int charsRead = 0;
							String message = "";
							char[] buffer = new char[2048];
							if ((charsRead = bufferedReader.read(buffer)) != -1) {
								message += new String(buffer).substring(0,charsRead);
								LogUtils.errorLog("message", message);
								receivedMessage(socket,message);
							}
						}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Same layout as tripStartedForPickUp, but not saved for replay.
	 */
	public void tripStartedForDrop(Socket socket,String commandId,String deviceId,String tripId,String driverId,String startedTime,double Lat,double Lon, String speed,String direction,String drydistance, String GPStime,String GPSStatus){
			String request="["+commandId +"|"+ deviceId +"|"+ tripId +"|" + driverId +"|" + startedTime +"|"+ Lat +"|"+ Lon +"|" + speed +"|"+ direction + "|"+ drydistance +"|"+ GPStime +"|"+ GPSStatus +"]";
			LogUtils.errorLog("Request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {

						BufferedWriter out = new BufferedWriter(
								new OutputStreamWriter(socket.getOutputStream()));
						out.write(request);
						out.flush();
						BufferedReader bufferedReader = readerOf(socket);
						if (bufferedReader.ready()) {
							int charsRead = 0;
							String message = "";
							char[] buffer = new char[2048];
							if ((charsRead = bufferedReader.read(buffer)) != -1) {
								message += new String(buffer).substring(0,charsRead);
								LogUtils.errorLog("message", message);
								receivedMessage(socket,message);
							}
						}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	/**
	 * Same thirteen-field layout as legStartedForPickUp, ending in distance and otp, but not saved
	 * for replay.
	 */
	public void legEndForDrop(Socket socket,String commandId,String deviceId,String tripId,String driverId,String employeeId,double Lat,double Lon, String speed,String direction, String GPStime,String GPSStatus, String distance, String otp){
			String request = "[" + commandId +"|"+ deviceId +"|"+ tripId +"|"+ driverId+"|"+ employeeId +
									"|"+ Lat+"|"+ Lon +"|" + speed +"|"+ direction + "|"+ GPStime  + "|"+ GPSStatus + "|"+ distance + "|" + otp + "]";
			LogUtils.errorLog("Request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {

						BufferedWriter out = new BufferedWriter(
								new OutputStreamWriter(socket.getOutputStream()));
						out.write(request);
						out.flush();

						BufferedReader bufferedReader = readerOf(socket);
						if (bufferedReader.ready()) {
							int charsRead = 0;
							String message = "";
							char[] buffer = new char[2048];
							if ((charsRead = bufferedReader.read(buffer)) != -1) {
								message += new String(buffer).substring(0,charsRead);
								LogUtils.errorLog("message", message);
								receivedMessage(socket,message);
							}
						}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	/**
	 * Same fourteen-field layout as tripEndForPickUp, with kilometer in place of distance. The
	 * frame is saved under tripId first.
	 */
	public void tripEndForDrop(Socket socket,String commandId, String deviceId, String seqno,String tripId,String driverId,String starttime,double Lat, double Lon,String speed,String direction, String kilometer, String GPStime, String meterStatus,String GPSStatus){
			String request = "[" + commandId +"|"+ deviceId+"|"+seqno +"|" + tripId +"|"+ driverId+"|" + starttime +"|"+ Lat+"|"+ Lon +"|" + speed +"|"+ direction+"|"+ kilometer +"|"+ GPStime +"|"+ meterStatus +"|"+ GPSStatus + "]";
			storeInPreferences(commandId, tripId, request);
			LogUtils.errorLog("Request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {

						BufferedWriter out = new BufferedWriter(
								new OutputStreamWriter(socket.getOutputStream()));
						out.write(request);
						out.flush();
						BufferedReader bufferedReader = readerOf(socket);
						if (bufferedReader.ready()) {
							int charsRead = 0;
							String message = "";
							char[] buffer = new char[2048];
							if ((charsRead = bufferedReader.read(buffer)) != -1) {
								message += new String(buffer).substring(0,charsRead);
								LogUtils.errorLog("message", message);
								receivedMessage(socket,message);
							}
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * The registration frame carries imei where other frames carry a device ID; for example
	 * "[REG|123|555|Ann|Pune]" for those arguments.
	 */
	public void registerMobile(Socket socket, String commandId, String imei, String phoneNumber, String name,String cityname){
		String request = "[" + commandId +"|"+ imei +"|"+ phoneNumber+"|" +name+"|"+cityname+ "]";
		LogUtils.errorLog("Request", request);
		try {
			if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
				out.write(request);
				out.flush();
				BufferedReader bufferedReader = readerOf(socket);
				if (bufferedReader.ready()) {
					int charsRead = 0;
					String message = "";
					char[] buffer = new char[2048];
					if ((charsRead = bufferedReader.read(buffer)) != -1) {
						message += new String(buffer).substring(0, charsRead);
						LogUtils.errorLog("message", message);
						receivedMessage(socket,message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void jobViewed(Socket socket,String commandId,String deviceid,String tripId,String driverid){
			String request = "[" + commandId +"|"+ deviceid +"|"+ tripId +"|"+ driverid + "]";
			// requestWithKey only stores frames for its twelve command codes, so a commandId
			// outside them, such as "JV", is logged and sent but never saved.
			storeInPreferences(commandId, tripId, request);
			LogUtils.errorLog("Request", request);
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {

					BufferedWriter out = new BufferedWriter(
							new OutputStreamWriter(socket.getOutputStream()));
					out.write(request);
					out.flush();
					BufferedReader bufferedReader = readerOf(socket);
					if (bufferedReader.ready()) {
						int charsRead = 0;
						String message = "";
						char[] buffer = new char[2048];
						if ((charsRead = bufferedReader.read(buffer)) != -1) {
							message += new String(buffer).substring(0,
									charsRead);
							LogUtils.errorLog("message", message);
							receivedMessage(socket,message);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * Position fields arrive as Strings here and Commandsqno follows EmpID. The frame is saved
	 * under tripId before sending.
	 */
	public void driverCallEmployee(Socket socket,String commandId, String DeviceID, String tripId,
			 String DriverID,String EmpID, String Commandsqno, String Lat,String Long,
			  String Speed,String Direction, String GPSDate,String MeterStatus,String GPSValue){
		String request = "[" + commandId + "|" + DeviceID + "|" + tripId+"|" + DriverID+"|"+EmpID+"|"+Commandsqno+"|"
		+Lat+ "|"+Long+"|"+Speed+"|"+Direction+"|"+GPSDate+"|"+MeterStatus+"|"+GPSValue+"]";
		storeInPreferences(commandId, tripId, request);
		LogUtils.errorLog("Request", request);
		try {
			if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
				out.write(request);
				out.flush();
				BufferedReader bufferedReader = readerOf(socket);
				if (bufferedReader.ready()) {
					int charsRead = 0;
					String message = "";
					char[] buffer = new char[2048];
					if ((charsRead = bufferedReader.read(buffer)) != -1) {
						message += new String(buffer).substring(0, charsRead);
						LogUtils.errorLog("message", message);
						receivedMessage(socket,message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * This method is used for handling a message received from the server
	 * 
	 * @param socket Socket connection
	 * @param message received message
	 */
	@SuppressLint("ShowToast")
	public void receivedMessage(Socket socket,String message) {

		// Branches are tested in order with contains, which matches anywhere in the text, so the
		// first code found wins. A reply containing both "TAP" and "SFP" is handled only as TAP,
		// and any reply containing "SM" never reaches the SFP to NSD branches.
		if (message != null && message.contains("RSO")) {
			// "[||]" is a regex character class whose only member is '|', so this splits on each
			// single pipe; String.split also drops trailing empty pieces.
			String[] parts = message.split("[||]");
			if (parts.length > 1) {
				// For "[RSO|ABC]" the parts are "[RSO" and "ABC]", so "ABC" is stored as the
				// device ID; a reply with no pipe stores nothing.
				KeyValue value = new KeyValue(Appconstants.deviceID, textBeforeBracket(parts[1]));
				SharedPrefUtils.setValue(mContext, Appconstants.myPrefName, value);
			}
		} else if (message.contains("TAP")) {
			// The job list is built by HandlerClass.JobsList; an empty list skips this whole
			// branch, including the return.
			ArrayList<JobsObject> vecJobs = HandlerClass.JobsList(message);
			if (vecJobs.size() > 0) {
				// Reloading from preferences first makes the duplicate check below compare against
				// jobs saved by earlier replies, not just this one.
				alSocketjobs = getJobsFromPreferences();
				for (int i = 0; i < vecJobs.size(); i++) {
					// The check uses the list's contains, so a job already stored is not added,
					// saved, re-announced or chimed again.
					if (!alSocketjobs.contains(vecJobs.get(i))) {
						alSocketjobs.add(vecJobs.get(i));
						// The full list is rewritten after each new job, so jobs added before a
						// later failure in this loop are already persisted.
						saveJobsInPreferences(alSocketjobs);
						Appconstants.alTripIds.add(vecJobs.get(i).tripID);
						// Ringtone failures are swallowed so a missing or unplayable sound cannot
						// stop the remaining jobs from being stored.
						try {
								Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								Ringtone r = RingtoneManager.getRingtone(mContext, notification);
								r.play();
						} catch (Exception e) {
						}
					}
				}

				// Every parsed job is acknowledged, duplicates included, with a DR frame naming
				// "TAP" or "TAD" according to that job's own commanID, not the branch that was
				// taken.
				for (int i = 0; i < vecJobs.size(); i++) {
					if (vecJobs.get(i).commanID.contains("TAP")) {
						deviceResponse(Appconstants.socket, "DR", Appconstants.DEVICE_ID,
								"TAP", vecJobs.get(i).tripID);
					} else {
						deviceResponse(Appconstants.socket, "DR", Appconstants.DEVICE_ID,
								"TAD", vecJobs.get(i).tripID);
					}
				}
				// Needs at least one stored job and the NoOfJobs flag before alerting; the TAD
				// branch checks only the flag.
				if (alSocketjobs.size() >= 1 && Appconstants.NoOfJobs == true) {
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
							.setSmallIcon(R.drawable.vlink_app_icon_green)
							.setContentTitle("Trip Award").setContentText("New Trip is aloted");
					Intent resultIntent = new Intent(mContext, JobslistActivity.class);
					resultIntent.putExtra("from", "Services");
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
					// Adds the back stack for the Intent (but not the Intent
					// itself)
					stackBuilder.addParentStack(JobslistActivity.class);

					// Adds the Intent that starts the Activity to the top of the
					// stack
					resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The stack built from JobslistActivity's declared parents lets Back from the
					// notification's screen go to its parent rather than leaving the app.
					stackBuilder.addNextIntent(resultIntent);
					PendingIntent resultPendingIntent = stackBuilder
							.getPendingIntent(0,
									PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(resultPendingIntent);
					NotificationManager mNotificationManager = (NotificationManager) mContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// NOTIFICATION_TRIP is a fixed ID, so a newer trip notice replaces the one
					// already shown instead of stacking.
					mNotificationManager.notify(Appconstants.NOTIFICATION_TRIP,
							mBuilder.build());
					try {
							Uri notification = RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							Ringtone r = RingtoneManager.getRingtone(
									mContext, notification);
							r.play();
					} catch (Exception e) {
					}

					Intent jobsListIntent = new Intent(mContext, JobslistActivity.class);
					jobsListIntent.putExtra("from", "Services");
					jobsListIntent.setFlags(PendingIntent.FLAG_UPDATE_CURRENT);
					jobsListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity,
					// and Android refuses to start an activity from such a context without it.
					mContext.startActivity(jobsListIntent);
				}

				// After handling jobs, nothing else in this method applies, since the remaining
				// branches are alternatives of the same chain.
				return;
			}
		} else if (message.contains("TAD")) {
			// Handled exactly like the TAP branch, except that the notification and screen depend
			// only on NoOfJobs.
			ArrayList<JobsObject> vecJobs = HandlerClass.JobsList(message);
			if (vecJobs.size() > 0) {
				alSocketjobs = getJobsFromPreferences();
				for (int i = 0; i < vecJobs.size(); i++) {
					if (!alSocketjobs.contains(vecJobs.get(i))) {
						alSocketjobs.add(vecJobs.get(i));
						saveJobsInPreferences(alSocketjobs);
						Appconstants.alTripIds.add(vecJobs.get(i).tripID);
						try {
							Uri notification = RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							Ringtone r = RingtoneManager.getRingtone(
									mContext, notification);
							r.play();
						} catch (Exception e) {
						}
					}
				}
				for (int i = 0; i < vecJobs.size(); i++) {
					if (vecJobs.get(i).commanID
							.contains("TAP")) {
						deviceResponse(Appconstants.socket,
								"DR",
								Appconstants.DEVICE_ID,
								"TAP", vecJobs.get(i).tripID);
					} else {
						deviceResponse(Appconstants.socket,
								"DR",
								Appconstants.DEVICE_ID,
								"TAD", vecJobs.get(i).tripID);
					}
				}

				if (Appconstants.NoOfJobs == true) {
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
							.setSmallIcon(R.drawable.vlink_app_icon_green).setContentTitle("Trip Award")
							.setContentText("New Trip is aloted");
					Intent resultIntent = new Intent(mContext, JobslistActivity.class);
					resultIntent.putExtra("from", "Services");
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
					// Adds the back stack for the Intent (but not the Intent
					// itself)
					stackBuilder.addParentStack(JobslistActivity.class);

					// Adds the Intent that starts the Activity to the top of the
					// stack
					resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					stackBuilder.addNextIntent(resultIntent);
					PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(resultPendingIntent);
					NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.notify(Appconstants.NOTIFICATION_TRIP,mBuilder.build());
					try {
							Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							Ringtone r = RingtoneManager.getRingtone(
									mContext, notification);
							r.play();
					} catch (Exception e) {
					}

					Intent jobsListIntent = new Intent(mContext, JobslistActivity.class);
					jobsListIntent.putExtra("from", "Services");
					jobsListIntent.setFlags(PendingIntent.FLAG_UPDATE_CURRENT);
					jobsListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(jobsListIntent);
				}

				return;
			}
		} else if (message.contains("LRP")) {
			// LRP, LRD, TRP and TRD replies all go to splitingOfSrs, which recognises them again
			// per group and revokes the leg or trip.
			splitingOfSrs(message);
		} else if (message.contains("LRD")){
			splitingOfSrs(message);
		} else if (message.contains("TRP")){
			splitingOfSrs(message);
		} else if (message.contains("TRD")){
			splitingOfSrs(message);
		} else if(message.contains("DSO")){
			// The DSO acknowledgement is sent before closing, because the close below ends this
			// socket.
			deviceResponse(socket, "DR",	Appconstants.DEVICE_ID, "DSO",Appconstants.DRIVER_ID);
			try {
				// Only the socket is closed; Appconstants.socket still refers to it afterwards.
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(message.contains("SM")){
			 // For "[SM|42]" the second part "42]" is trimmed to "42" and echoed back in a DR
			 // frame; a reply with no pipe is not acknowledged.
			 String[] str=message.split("[||]");
			 if (str.length > 1) {
				  deviceResponse(socket, "DR",	Appconstants.DEVICE_ID, "SM", textBeforeBracket(str[1]));
			 }
		}
		else if(message.contains("SFP")){
			 // Replies for saved commands go to splitingOfSrs, which clears the matching
			 // preferences file or cancels the matching timer through removeWithKey.
			 splitingOfSrs(message);
		} else if(message.contains("SFD")){
			splitingOfSrs(message);
		} else if(message.contains("RFP")){
			splitingOfSrs(message);
		} else if(message.contains("RFD")){
			splitingOfSrs(message);
		} else if(message.contains("TSD")){
			splitingOfSrs(message);
		} else if(message.contains("TSP")){
			splitingOfSrs(message);
		} else if(message.contains("LED")){
			splitingOfSrs(message);
		} else if(message.contains("LSP")){
			splitingOfSrs(message);
		} else if(message.contains("TED")){
			splitingOfSrs(message);
		} else if(message.contains("TEP")){
			splitingOfSrs(message);
		} else if(message.contains("JV")){
			splitingOfSrs(message);
		}else if(message.contains("DCE")){
			splitingOfSrs(message);
		}else if(message.contains("NSP")){
			splitingOfSrs(message);
		}else if(message.contains("NSD")){
			splitingOfSrs(message);
		}
	}
	
	/**
	 * Sends an already built frame, used to replay saved frames; the frame is not saved again
	 * here, so it stays stored only until a reply removes it.
	 */
	public void pushRequests(Socket socket, String request) {
		LogUtils.errorLog("Request", request);
		try { 
			if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
				
						BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
						out.write(request);
						out.flush();
						BufferedReader bufferedReader = readerOf(socket);
						if (bufferedReader.ready()) {
							int charsRead = 0;
							String message = "";
							char[] buffer = new char[2048];
							if ((charsRead = bufferedReader.read(buffer)) != -1) {
								message += new String(buffer).substring(0,
										charsRead);
								LogUtils.errorLog("message", message);
								receivedMessage(socket,message);
							}
						}
				
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	public void storedRequest() {

		// A connected global socket is required before replaying; otherwise one ClientThread is
		// started and nothing is sent on this call.
		if (Appconstants.socket != null && Appconstants.socket.isConnected()) {
		   // Each code in commands maps to its own preferences file, so replay order follows the
		   // array, SFP first and NSD last.
		   for (int i = 0; i < commands.length; i++) {
				// This fresh object is passed along, but pushStoredRequest reads its frames from
				// preferences, not from it.
				StoredRequestsDO storedRequestsDO = new StoredRequestsDO();
				if (commands[i].equalsIgnoreCase("SFP")) {
					pushStoredRequest(Appconstants.sfpPrefName, storedRequestsDO);
				} else if (commands[i].equalsIgnoreCase("SFD")) {
					pushStoredRequest(Appconstants.sfdPrefName, storedRequestsDO);
				} else if (commands[i].equalsIgnoreCase("RFP")) {
					pushStoredRequest(Appconstants.rfpPrefName, storedRequestsDO);
				} else if (commands[i].equalsIgnoreCase("RFD")) {
					pushStoredRequest(Appconstants.rfdPrefName, storedRequestsDO);

				} else if (commands[i].equalsIgnoreCase("TSD")) {
					pushStoredRequest(Appconstants.tsdPrefName, storedRequestsDO);

				} else if (commands[i].equalsIgnoreCase("TSP")) {
					pushStoredRequest(Appconstants.tspPrefName, storedRequestsDO);
				}else if (commands[i].equalsIgnoreCase("LSP")) {
					pushStoredRequest(Appconstants.lspPrefName, storedRequestsDO);
				} else if (commands[i].equalsIgnoreCase("LED")) {
					pushStoredRequest(Appconstants.ledPrefName, storedRequestsDO);
	
				} else if (commands[i].equalsIgnoreCase("TED")) {
					pushStoredRequest(Appconstants.tedPrefName,
							storedRequestsDO);
	
				} else if (commands[i].equalsIgnoreCase("TEP")) {
					pushStoredRequest(Appconstants.tepPrefName,
							storedRequestsDO);

				} else if (commands[i].equalsIgnoreCase("NSP")) {
					pushStoredRequest(Appconstants.nspPrefName, storedRequestsDO);
				} else if (commands[i].equalsIgnoreCase("NSD")) {
					pushStoredRequest(Appconstants.nsdPrefName, storedRequestsDO);
				}
			}
		} else {
			// Replay is not retried here after reconnecting; the caller must call storedRequest
			// again once ClientThread has set Appconstants.socket.
			new Thread(new ClientThread()).start();
		}

	}		
	

	
	/**
	 * Wraps one frame in a StoringDO inside a new StoredRequestsDO, so saving under an existing
	 * key replaces its earlier list rather than appending to it.
	 */
	public void storeInPreferences(String commandId, String key, String request) {
		StoringDO obj = new StoringDO();
		obj.Key = key;
		obj.Request = request;
		StoredRequestsDO requestsDO = new StoredRequestsDO();
		requestsDO.alStoringDOs.add(obj);
		requestWithKey(commandId, key, requestsDO);
	}
	
	/**
	 * Cleanup happens by command code through removeWithKey; key is not passed on, so it does not
	 * narrow which entries are affected.
	 */
	public void removeFromPreferences(String commandId, String key) {
		removeWithKey(commandId);
	}
	
	/**
	 * Splits a reply into per-device groups and handles each group as a trip revoke, a leg revoke
	 * or an acknowledgement of a saved command. It returns the commands field whatever the message
	 * contains.
	 */
	public String[] splitingOfSrs(String message) {
		// split treats DEVICE_ID as a regular expression, so an ID with regex characters such as
		// '.' or '+' would match more, or other, text than itself.
		String[] strGroup = message.split(Appconstants.DEVICE_ID);
		for (int i = 0; i < strGroup.length; i++) {
			String[] str = strGroup[i].split("[||]");
			// A group without at least one pipe carries no value to act on and is skipped.
			if (str.length < 2) {
				continue;
			}
			// A group "TRD|55]" becomes "TRD" and "55]", so tripRevoke receives "55"; TRP and TRD
			// need only two fields.
			if (str[0].contains("TRP")) {
				tripRevoke("TRP", textBeforeBracket(str[1]));
			} else if (str[0].contains("TRD")) {
				tripRevoke("TRD", textBeforeBracket(str[1]));
			} else if (str.length < 3) {
				continue;
			} else if (str[0].contains("LRD")) {
				legRevoke("LRD", str[1], textBeforeBracket(str[2]));
			} else if (str[0].contains("LRP")) {
				legRevoke("LRP", str[1], textBeforeBracket(str[2]));
			} else {
				// For a group "X|SFP|T9", the second field "SFP" selects the preferences file or
				// timer to clear, and "T9" is passed as the key.
				removeFromPreferences(str[1], str[2]);
			}
		}
		return commands;
	}

	/**
	 * One reader per socket, so what it reads beyond one 2048-character read is kept for the next.
	 */
	private static synchronized BufferedReader readerOf(Socket socket) throws IOException {
		// Compares by reference: the cached reader is reused only for the exact same Socket
		// object, and a reconnect through ClientThread always gets a new reader.
		if (socket != readerSocket) {
			socketReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			readerSocket = socket;
		}
		return socketReader;
	}

	/**
	 * Returns the text before the first ']', or the whole value if there is none: "T9]" gives
	 * "T9", "T9" stays "T9", and "]x" gives "".
	 */
	private String textBeforeBracket(String value) {
		int end = value.indexOf(']');
		return end >= 0 ? value.substring(0, end) : value;
	}
	
	/**
	 * Resends every frame saved in one preferences file, reading each key back as a
	 * StoredRequestsDO; the storedRequestsDO argument is not read.
	 */
	public void pushStoredRequest(String prefName, StoredRequestsDO storedRequestsDO) {
		SharedPreferences pref = mContext.getSharedPreferences(prefName,Context.MODE_PRIVATE);
		// getAll is a snapshot of the file's keys, so frames saved while this loop runs are not
		// picked up until the next replay.
		Map<String, ?> keys = pref.getAll();
		for (Map.Entry<String, ?> entry : keys.entrySet()) {
			StoredRequestsDO objectFromPreference = SharedPrefUtils.getObjectFromPreference(mContext, prefName, entry.getKey());
			if (objectFromPreference != null && objectFromPreference.alStoringDOs.size() > 0) {
				for (int j = 0; j < objectFromPreference.alStoringDOs.size(); j++) {
					// Connection state is checked per frame, so a connection lost halfway still
					// lets the frames before it go out.
					if (Appconstants.socket != null && Appconstants.socket.isConnected()) {
						pushRequests(Appconstants.socket, objectFromPreference.alStoringDOs.get(j).Request);
					} else {
						// Each frame met while disconnected starts its own ClientThread, so a file
						// with five pending frames can start five connection attempts at once.
						new Thread(new ClientThread()).start();
					}
				}
			} else {
				LogUtils.errorLog("No Stored Requests", "In Preferences");
			}
		}
	}	
	
	/**
	 * Opens a new connection to the server address stored in preferences.
	 */
	class ClientThread implements Runnable {

		/**
		 * Opens a connection to the address saved under IP_address and Appconstants.Port, and
		 * publishes it as Appconstants.socket for every sender. Failures are only printed and not
		 * retried, so reconnecting relies on the callers above starting another thread.
		 */
		@Override
		public void run() {
			try {
				if (NetworkUtility.isNetworkConnectionAvailable(mContext)) {
					// The Socket constructor connects before it returns and throws on failure, so
					// the global field is only set to a socket that did connect; with several
					// threads running at once, the last one to finish wins.
					Appconstants.socket = new Socket(SharedPrefUtils.getKeyValue( mContext, Appconstants.devicePrefName, Appconstants.IP_address),Appconstants.Port);
						if (!Appconstants.socket.isConnected()) {
							new Thread(new ClientThread()).start();
						}
				}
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
	 * Replaces the whole job preferences file with the given list by removing every stored key
	 * first, then writing each job back as a one-job TotalJobsDO.
	 */
	public void saveJobsInPreferences(ArrayList<JobsObject> vecJobs) {
		SharedPreferences pref = mContext.getSharedPreferences(Appconstants.jobPrefName,Context.MODE_PRIVATE);
		Map<String, ?> keys = pref.getAll();
		// Stored jobs are cleared before saving, so jobs left out of vecJobs disappear from
		// preferences; tripRevoke depends on this to drop revoked trips.
		for (Map.Entry<String, ?> entry : keys.entrySet()) {
			SharedPrefUtils.removeObjectInPreference(mContext,Appconstants.jobPrefName, entry.getKey());
			SharedPrefUtils.clearValues(mContext, Appconstants.jobPrefName);
		}
		for (int i = 0; i < vecJobs.size(); i++) {
			TotalJobsDO totalJobsDO = new TotalJobsDO();
			totalJobsDO.alStoreJobsDOs.add(vecJobs.get(i));
			// The key is the trip ID with every '[' removed, so "[T9" is stored under "T9".
			SharedPrefUtils.saveJobsObjectInPreference(mContext, Appconstants.jobPrefName, vecJobs.get(i).tripID.replace("[", ""), totalJobsDO);
		}
	}	
	
	/**
	 * Rebuilds alSocketjobs from every key in the job preferences file, reading each as a
	 * TotalJobsDO and skipping null or empty entries. It assigns the field as well as returning
	 * it.
	 */
	public ArrayList<JobsObject> getJobsFromPreferences() {
		alSocketjobs = new ArrayList<JobsObject>();
		SharedPreferences pref = mContext.getSharedPreferences(Appconstants.jobPrefName,Context.MODE_PRIVATE);
		Map<String, ?> keys = pref.getAll();
		for (Map.Entry<String, ?> entry : keys.entrySet()) {
			TotalJobsDO storeJobsDO = SharedPrefUtils.getJobsObjectFromPreference(mContext, Appconstants.jobPrefName, entry.getKey());
			if (storeJobsDO != null && storeJobsDO.alStoreJobsDOs.size() > 0) {
				for (int j = 0; j < storeJobsDO.alStoreJobsDOs.size(); j++) {
					alSocketjobs.addAll(storeJobsDO.alStoreJobsDOs);
				}
			}
		}
		return alSocketjobs;
	}
	
	/**
	 * Chooses the preferences file by command code, ignoring case, and saves requestsDO under key
	 * there. Any code other than the twelve listed here, such as "JV" or "DCE", matches no branch
	 * and is not saved.
	 */
	public void requestWithKey(String commandId, String key, StoredRequestsDO requestsDO) {
		if (commandId.equalsIgnoreCase("SFP")) {
			SharedPrefUtils.saveObjectInPreference(mContext,Appconstants.sfpPrefName, key, requestsDO);
		} else if (commandId.equalsIgnoreCase("SFD")) {
			SharedPrefUtils.saveObjectInPreference(mContext,Appconstants.sfdPrefName, key, requestsDO);
		} else if (commandId.equalsIgnoreCase("RFP")) {
			SharedPrefUtils.saveObjectInPreference(mContext,Appconstants.rfpPrefName, key, requestsDO);
		} else if (commandId.equalsIgnoreCase("RFD")) {
			SharedPrefUtils.saveObjectInPreference(mContext,Appconstants.rfdPrefName, key, requestsDO);
		} else if (commandId.equalsIgnoreCase("TSD")) {
			SharedPrefUtils.saveObjectInPreference(mContext, Appconstants.tsdPrefName, key, requestsDO);
		} else if (commandId.equalsIgnoreCase("TSP")) {
			SharedPrefUtils.saveObjectInPreference(mContext,Appconstants.tspPrefName, key, requestsDO);
		}else if (commandId.equalsIgnoreCase("LSP")) {
			SharedPrefUtils.saveObjectInPreference(mContext,Appconstants.lspPrefName, key, requestsDO);
		} else if (commandId.equalsIgnoreCase("LED")) {
			SharedPrefUtils.saveObjectInPreference(mContext,Appconstants.ledPrefName, key, requestsDO);
		} else if (commandId.equalsIgnoreCase("TED")) {
			SharedPrefUtils.saveObjectInPreference(mContext,Appconstants.tedPrefName,key, requestsDO);

		} else if (commandId.equalsIgnoreCase("TEP")) {
			SharedPrefUtils.saveObjectInPreference(mContext, Appconstants.tepPrefName, key, requestsDO);

		}  else if (commandId.equalsIgnoreCase("NSP")) {
			SharedPrefUtils.saveObjectInPreference(mContext,Appconstants.nspPrefName, key, requestsDO);
		} else if (commandId.equalsIgnoreCase("NSD")) {
			SharedPrefUtils.saveObjectInPreference(mContext,Appconstants.nsdPrefName, key, requestsDO);
		}
	}
	
	
	/**
	 * Handles an acknowledged command code. SFP, TSP, LSP, TED, TEP, NSP and NSD clear their whole
	 * preferences file; SFD, RFP, RFD, TSD and LED instead reset their counter and cancel their
	 * Appconstants timer, leaving their preferences file as it is.
	 */
	public void removeWithKey(String commandId) {
		if (commandId.equalsIgnoreCase("SFP")) {
			// Clearing the whole file drops every saved frame for this code, not just the one tied
			// to a particular trip.
			SharedPrefUtils.clearValues(mContext, Appconstants.sfpPrefName);
		} else if (commandId.equalsIgnoreCase("SFD")) {
			// For this group of codes, the counter and timer kept in Appconstants are reset here.
			Appconstants.startedForDrop_count = 0;
			Appconstants.timer_sfd.cancel();
			LogUtils.errorLog("Appconstants.timer_sfd", "cancelled");
		} else if (commandId.equalsIgnoreCase("RFP")) {
			Appconstants.reachedForPickup_count = 0;
			Appconstants.timer_rfp.cancel();
			LogUtils.errorLog("Appconstants.timer_rfp", "cancelled");
		} else if (commandId.equalsIgnoreCase("RFD")) {
			Appconstants.reachedForDrop_count = 0;
			Appconstants.timer_rfd.cancel();
			LogUtils.errorLog("Appconstants.timer_rfd", "cancelled");
		} else if (commandId.equalsIgnoreCase("TSD")) {
			Appconstants.tripStartedForDrop_count = 0;
			Appconstants.timer_tsd.cancel();
			LogUtils.errorLog("Appconstants.timer_tsd", "cancelled");
		} else if (commandId.equalsIgnoreCase("TSP")) {
			SharedPrefUtils.clearValues(mContext, Appconstants.tspPrefName);
		} else if (commandId.equalsIgnoreCase("LSP")) {
			SharedPrefUtils.clearValues(mContext, Appconstants.lspPrefName);
		} else if (commandId.equalsIgnoreCase("LED")) {
			Appconstants.legEndForDrop_count = 0;
			Appconstants.timer_led.cancel();
			LogUtils.errorLog("Appconstants.timer_led", "cancelled");		
		}  else if (commandId.equalsIgnoreCase("TED")) {
			SharedPrefUtils.clearValues(mContext, Appconstants.tedPrefName);
		} else if (commandId.equalsIgnoreCase("TEP")) {
			SharedPrefUtils.clearValues(mContext, Appconstants.tepPrefName);
		} else if (commandId.equalsIgnoreCase("NSP")) {
			SharedPrefUtils.clearValues(mContext, Appconstants.nspPrefName);
		} else if (commandId.equalsIgnoreCase("NSD")) {
			SharedPrefUtils.clearValues(mContext, Appconstants.nsdPrefName);
		}
	}
	
	/**
	 * Acknowledges the revoke first, then reloads the stored jobs, removes an entry whenever its
	 * tripID matches tripId ignoring case, and writes the list back.
	 */
	public void tripRevoke(String commanID, String tripId) {
		deviceResponse(Appconstants.socket, "DR", Appconstants.DEVICE_ID, commanID, tripId);
		alSocketjobs = getJobsFromPreferences();
		for (int i = 0; i < alSocketjobs.size(); i++) {
			if (alSocketjobs.get(i).tripID.equalsIgnoreCase(tripId)) {
				alSocketjobs.remove(i);
			}
		}
		// Saving the shortened list replaces every stored job, because saveJobsInPreferences
		// clears the job file first.
		saveJobsInPreferences(alSocketjobs);
	}
	
	/**
	 * Acknowledges a leg revoke with trip and employee joined by a comma, for example
	 * "[DR|D1|LRP|T9,E4]"; the stored jobs are left unchanged.
	 */
	public void legRevoke(String commanId, String tripId, String empId) {
		deviceResponse(Appconstants.socket, "DR", Appconstants.DEVICE_ID, commanId, tripId + "," + empId);
	}
}
