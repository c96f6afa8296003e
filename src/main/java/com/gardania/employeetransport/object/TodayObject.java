/*
 * Plain holder of four string fields and one double total.
 */
package com.gardania.employeetransport.object;

public class TodayObject {

	public String TodayEnd;
	public double TodayKms;
	public String TodayStart;
	public String TodayTime;
	public String TodayTrip;


}
