package com.gardania.employeetransport.utilities;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * <h1>CalenderUtils</h1>
 *
 * This class is used to perform calendar functions
 *
 */
public class CalenderUtils {

	/**
	 * this method is used for getting time
	 * 
	 * @return time
	 */
	public static String getDateWithFormat() {

		Calendar c = Calendar.getInstance();
		// 12-hour clock with an AM/PM marker, using the default locale.
		SimpleDateFormat df = new SimpleDateFormat("hh:mm aa");
		String formattedDate = df.format(c.getTime());
		// getparticular Time is used to only display the Time

		return formattedDate;
	}

	/**
	 * this method is used for getting current date
	 * 
	 * @return currentdate
	 */
	public static String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MMM yyyy");
		String formattedDate = df.format(c.getTime());
		// Gives the day, for example "21st", followed by the month and year.
		int day = c.get(Calendar.DATE);
		String value = getDay(day);
		return value + " " + formattedDate;
	}

	/**
	 * this method is used for getting previous date
	 * 
	 * @param date
	 * @return
	 */
	public static String getPreviousDate(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		String previousdate = "";
		try {
			Date myDate = dateFormat.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(myDate);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			Date newDate = calendar.getTime();
			previousdate = dateFormat.format(newDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return previousdate;

	}

	/**
	 * this method is used for getting next date
	 * 
	 * @return
	 */
	public static String getNextDate() {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		SimpleDateFormat df = new SimpleDateFormat("MMM yyyy");
		String nextdate = "";
		String value = "";
		Calendar cal = Calendar.getInstance();
		System.out.println(dateFormat.format(cal.getTime()));
		try {
			// Formatting and then parsing again cuts the time off to midnight before one day is
			// added.
			Date myDate = dateFormat.parse(dateFormat.format(cal.getTime()));
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(myDate);
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			Date newDate = calendar.getTime();
			nextdate = df.format(newDate);
			int day = calendar.get(Calendar.DATE);
			value = getDay(day);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return value + " " + nextdate;

	}

	/**
	 * this method is used for getting next day
	 * 
	 * @return next day
	 */
	public static String getNextDateTime() {
		// The format-parse round trip drops milliseconds. The marker 'a' is read in US English,
		// AM or PM, whatever the device's locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyhhmmssa", Locale.US);
		Calendar cal = Calendar.getInstance();
		String nextdatetime = "";
		try {
			Date myDate = dateFormat.parse(dateFormat.format(cal.getTime()));
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(myDate);
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			Date newDate = calendar.getTime();
			nextdatetime = dateFormat.format(newDate);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return nextdatetime;
	}

	/**
	 * this method is used for getting specific fractions
	 * 
	 * @param value
	 * @param numofFractions
	 * @return
	 */
	public static String float2strSpecificFraction(double value, int numofFractions) {
		String form = "";
		NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
		numberFormat.setMinimumFractionDigits(numofFractions);
		try {
			form = numberFormat.format(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringTokenizer st = null;
		if (form.contains(".")) {
			st = new StringTokenizer(form, ".");
		} else {
			return form;
		}
		String decimal = st.nextToken();
		String fraction = st.nextToken();
		if (fraction.length() != numofFractions) {
			fraction = fraction.substring(0, numofFractions);
			form = numofFractions == 0 ? decimal : decimal + "." + fraction;
		}

		return form;
	}

	/**
	 * this method is used for appending the ordinal suffix to a day number
	 * 
	 * @param number
	 * @return
	 */
	public static String getDay(int number) {
		String attachment;
		if (number == 1 || number == 21 || number == 31) {
			attachment = "st";
		} else if (number == 2 || number == 22) {
			attachment = "nd";
		} else if (number == 3 || number == 23) {
			attachment = "rd";
		} else {
			attachment = "th";
		}

		String value = number + attachment;
		return value;
	}

	/**
	 * this method is used for getting after 12 hours time
	 * @return time
	 */
	public static String getTimeAfter12Hours() {
		
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR, 12);
		// HOUR is the 12-hour field, 0 to 11, with no AM/PM, so noon reads as 0.
		int hours = cal.get(Calendar.HOUR);
		int min = cal.get(Calendar.MINUTE);
		return hours + "hrs " + min + "min";
	}

	/**
	 * this method is used for getting today date
	 * @return
	 */
	public static String getTodayDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		Date newDate = calendar.getTime();
		return dateFormat.format(newDate);
	}
	
	/**
	 * this method is used for getting previous seven date
	 * @return date
	 */
	public static String getDatePreviousSevenDates(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		String previousdate = "";
		try {
			Date myDate = dateFormat.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(myDate);
			// Goes back seven calendar days. On a parse failure the result is "".
			calendar.add(Calendar.DAY_OF_YEAR, -7);
			Date newDate = calendar.getTime();
			previousdate = dateFormat.format(newDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return previousdate;
	}
	

}
