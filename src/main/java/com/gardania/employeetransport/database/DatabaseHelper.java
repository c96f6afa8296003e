package com.gardania.employeetransport.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardania.employeetransport.common.Appconstants;

import java.io.File;

/**
 * The app's SQLite database at Appconstants.DATABASE_PATH + Appconstants.DATABASE_NAME: tbLatLon
 * holds the tracked points, tbSummary the finished trips.
 */
public class DatabaseHelper {

	public DatabaseHelper(Context context) {
	}

	/**
	 * Creates the database file and its tables when they are missing.
	 */
	public void createDataBase() {
		File file = new File(Appconstants.DATABASE_PATH + Appconstants.DATABASE_NAME);
		file.getAbsoluteFile().getParentFile().mkdirs();
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
		try {
			database.execSQL("CREATE TABLE IF NOT EXISTS tbLatLon (Latitude REAL, Longitude REAL, Distance REAL)");
			database.execSQL("CREATE TABLE IF NOT EXISTS tbSummary (Date TEXT, Time TEXT, Type TEXT, FromLocation TEXT, ToLocation TEXT, Distance REAL)");
		} finally {
			database.close();
		}
	}

	/**
	 * Opens the existing database read-write; the caller closes it.
	 */
	public static SQLiteDatabase openDataBase() {
		return SQLiteDatabase.openDatabase(Appconstants.DATABASE_PATH + Appconstants.DATABASE_NAME, null,
				SQLiteDatabase.OPEN_READWRITE);
	}
}
