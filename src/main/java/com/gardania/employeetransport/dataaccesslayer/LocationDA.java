/*
 * Keeps the tracked GPS points in tbLatLon. Each insert measures the leg from the newest stored
 * row and stores that distance with the point. Every method opens its own database connection and
 * closes it in finally, so no connection is shared. Errors are printed rather than thrown.
 */
package com.gardania.employeetransport.dataaccesslayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.database.DatabaseHelper;

/**
 * The tracked points in tbLatLon.
 */
public class LocationDA {

	public LocationDA(Context context) {
	}

	/**
	 * Stores the point with its distance in km from the last stored point (0 for the first), adds
	 * that distance to Appconstants.TravellingDistance and returns it.
	 */
	public double insertLatLon(double latitude, double longitude) {
		// Stays 0 for the first point, and is also returned as 0 when the database fails before
		// the distance is measured.
		double distance = 0;
		SQLiteDatabase database = null;
		try {
			database = DatabaseHelper.openDataBase();
			// The newest row by rowid is the previous point, because rows are only ever appended.
			Cursor cursor = database.rawQuery("select Latitude, Longitude from tbLatLon order by rowid desc limit 1", null);
			if (cursor.moveToFirst()) {
				float[] results = new float[1];
				// distanceBetween writes the distance in metres into results[0]. Example:
				// 17.385,78.4867 to 17.395,78.4867 is about 1112 m, stored as about 1.112 km.
				Location.distanceBetween(cursor.getDouble(0), cursor.getDouble(1), latitude, longitude, results);
				// metres to km, as LoginActivity.computeDistanceAndBearing does
				distance = results[0] * 0.001;
			}
			cursor.close();
			ContentValues values = new ContentValues();
			values.put("Latitude", latitude);
			values.put("Longitude", longitude);
			values.put("Distance", distance);
			database.insert("tbLatLon", null, values);
			// The running static total grows only when no exception came before this line, so it
			// matches the distances returned.
			Appconstants.TravellingDistance += distance;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null)
				database.close();
		}
		return distance;
	}

	public double getpreviousLat() {
		return getLast("Latitude");
	}

	public double getPreviouslongs() {
		return getLast("Longitude");
	}

	/**
	 * The column's value in the last stored row, 0 when there is none.
	 */
	private double getLast(String column) {
		// Returns 0 for an empty table, so a caller cannot tell "no point" apart from a point at
		// 0.
		double value = 0;
		SQLiteDatabase database = null;
		try {
			database = DatabaseHelper.openDataBase();
			Cursor cursor = database.rawQuery("select " + column + " from tbLatLon order by rowid desc limit 1", null);
			if (cursor.moveToFirst()) {
				value = cursor.getDouble(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null)
				database.close();
		}
		return value;
	}

	/**
	 * Empties tbLatLon but leaves Appconstants.TravellingDistance as it is.
	 */
	public void deleteRecords() {
		SQLiteDatabase database = null;
		try {
			database = DatabaseHelper.openDataBase();
			database.delete("tbLatLon", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null)
				database.close();
		}
	}
}
