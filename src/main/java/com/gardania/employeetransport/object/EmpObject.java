/*
 * Serializable record of one trip employee, with every field a string that defaults to empty.
 */
package com.gardania.employeetransport.object;

import java.io.Serializable;

public class EmpObject implements Serializable {

	public String EmployeeID = "";

	public String Name = "";

	public String Area = "";

	public String Subarea = "";

	public String DoorNo = "";
	public String latitude = "";

	public String longitude = "";

	/**
	 * The job parser never sets this field, so it stays empty on parsed trips.
	 */
	public String BuildingNo = "";

	public String OTP = "";

	public String gender = "";

	public String time = "";

}
