/*
 * Serializable trip record that holds identifiers, vehicle, times, drop point and the list of
 * employees.
 */
package com.gardania.employeetransport.object;

import java.io.Serializable;
import java.util.ArrayList;

public class JobsObject implements Serializable {

	public String commanID = "";
	public String tripID = "";
	public String tripTime = "";
	public String tripType = "";
	public String tripLocation = "";
	/**
	 * Null on a new object; after parsing it holds noOfEmployeesintrip entries.
	 */
	public ArrayList<EmpObject> arrEmpObjects;
	public String vehicleType;
	public String startTime;
	public String dropTime;
	public String area, subarea;
	public String droplatitude, droplongitude;
	public int noOfEmployeesintrip;

}
