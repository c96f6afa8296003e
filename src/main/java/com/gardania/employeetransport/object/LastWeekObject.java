/*
 * Plain holder of a date string and two double totals.
 */
package com.gardania.employeetransport.object;

public class LastWeekObject {

	public String LastweekDate;

	public double LastweekKms;

	public double MTD;

}
