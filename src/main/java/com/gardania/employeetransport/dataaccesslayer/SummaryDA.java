/*
 * Stores finished trips in tbSummary and reads them back, either for one date or as per-day totals
 * for a week. Each method opens and closes its own connection. Errors are printed, and the read
 * methods then return whatever rows were collected so far. Date range checks and month grouping
 * compare the yyyy-MM-dd text directly, which works because that format sorts in the same order as
 * the calendar.
 */
package com.gardania.employeetransport.dataaccesslayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.object.LastWeekObject;
import com.gardania.employeetransport.object.TodayObject;

import java.util.Vector;

/**
 * The finished trips in tbSummary; dates are yyyy-MM-dd (CalenderUtils).
 */
public class SummaryDA {

	public SummaryDA(Context context) {
	}

	/**
	 * Returns nothing; a failed insert is only printed.
	 */
	public void insertJobs(String date, String time, String type, String from, String to, double distance) {
		SQLiteDatabase database = null;
		try {
			database = DatabaseHelper.openDataBase();
			ContentValues values = new ContentValues();
			values.put("Date", date);
			values.put("Time", time);
			values.put("Type", type);
			values.put("FromLocation", from);
			values.put("ToLocation", to);
			values.put("Distance", distance);
			database.insert("tbSummary", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * The trips of that date in the order they were saved.
	 */
	public Vector<TodayObject> getCurrentJobs(String date) {
		Vector<TodayObject> vecTodayObject = new Vector<TodayObject>();
		SQLiteDatabase database = null;
		try {
			database = DatabaseHelper.openDataBase();
			// Ordering by rowid gives the order in which the trips were inserted.
			Cursor cursor = database.rawQuery(
					"select Time, Type, FromLocation, ToLocation, Distance from tbSummary where Date = ? order by rowid",
					new String[] { date });
			// Returns an empty Vector when that date has no trips.
			while (cursor.moveToNext()) {
				TodayObject todayObject = new TodayObject();
				todayObject.TodayTime = cursor.getString(0);
				todayObject.TodayTrip = cursor.getString(1);
				todayObject.TodayStart = cursor.getString(2);
				todayObject.TodayEnd = cursor.getString(3);
				todayObject.TodayKms = cursor.getDouble(4);
				vecTodayObject.add(todayObject);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null)
				database.close();
		}
		return vecTodayObject;
	}

	/**
	 * One row per day with trips from weekAgo to today: that day's kilometres and the month's
	 * kilometres up to that day (MTD).
	 */
	public Vector<LastWeekObject> getLastWeekJobs(String today, String weekAgo) {
		Vector<LastWeekObject> vecLastWeekObject = new Vector<LastWeekObject>();
		SQLiteDatabase database = null;
		try {
			database = DatabaseHelper.openDataBase();
			// The outer query makes one row per date from weekAgo to today inclusive, summing that
			// day's distances; days without trips get no row. The subquery adds up every trip in
			// the same year-month (the first 7 characters) up to that date, including days before
			// weekAgo. Example: a month with 10 km on its 3rd day and 4 km on its 5th gives MTD
			// values of 10 and then 14. If the week crosses into a new month, MTD starts again
			// from that month's first trips.
			Cursor cursor = database.rawQuery("select s.Date, sum(s.Distance), (select sum(m.Distance) from tbSummary m"
					+ " where substr(m.Date, 1, 7) = substr(s.Date, 1, 7) and m.Date <= s.Date)"
					+ " from tbSummary s where s.Date between ? and ? group by s.Date order by s.Date",
					new String[] { weekAgo, today });
			while (cursor.moveToNext()) {
				LastWeekObject lastWeekObject = new LastWeekObject();
				lastWeekObject.LastweekDate = cursor.getString(0);
				lastWeekObject.LastweekKms = cursor.getDouble(1);
				lastWeekObject.MTD = cursor.getDouble(2);
				vecLastWeekObject.add(lastWeekObject);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null)
				database.close();
		}
		return vecLastWeekObject;
	}
}
