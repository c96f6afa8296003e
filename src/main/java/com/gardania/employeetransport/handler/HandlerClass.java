/*
 * Turns a bracket-delimited job string into a list of trip records, each with its employees.
 * JobsList splits the text on '[' and passes each usable chunk to getOneJobIdObject, which splits
 * on '|' and '~' to fill the fields. Both static fields are overwritten on every call.
 */
package com.gardania.employeetransport.handler;

import com.gardania.employeetransport.object.EmpObject;
import com.gardania.employeetransport.object.JobsObject;
import com.gardania.employeetransport.utilities.LogUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class HandlerClass {

	private static ArrayList<JobsObject> vecJobsObjects;
	static String response = "";

	public static ArrayList<JobsObject> JobsList(String jobsDetails) {

		response = jobsDetails;
		vecJobsObjects = new ArrayList<JobsObject>();
		StringTokenizer stringTokenizer = new StringTokenizer(response, "[");
		LogUtils.infoLog("NO of jobs", stringTokenizer.countTokens() + "==");
		while (stringTokenizer.hasMoreElements()) {
			String object = stringTokenizer.nextToken();

			// Chunks starting with SR, TR or LR are skipped, and only chunks containing ']' are
			// parsed, with the '[' put back in front.
			if (object.startsWith("SR") || object.startsWith("TR")
					|| object.startsWith("LR")) {
			} else {
				if (object.contains("]")) {
					vecJobsObjects.add(getOneJobIdObject("[" + object));
				}

			}

		}

		return vecJobsObjects;

	}

	private static JobsObject getOneJobIdObject(String str) {
		JobsObject jobsObject = new JobsObject();
		// The regex is a character class that matches a single '|', so '||' yields an empty piece
		// between the two bars.
		String[] employeeArray = str.split("[||]");
		try {
			jobsObject.commanID = employeeArray[0];
			jobsObject.tripID = employeeArray[1];
			// The last piece holds the employee count before ']', so '3]' gives 3.
			jobsObject.noOfEmployeesintrip = Integer.parseInt(
					employeeArray[employeeArray.length - 1].split("]")[0]);

			jobsObject.vehicleType = employeeArray[2];
			jobsObject.startTime = employeeArray[3];
			String[] dropAdd = employeeArray[employeeArray.length - 2].split("~");
			jobsObject.dropTime = dropAdd[5];
			jobsObject.area = dropAdd[0];
			jobsObject.subarea = dropAdd[1];
			jobsObject.droplatitude = dropAdd[3];
			jobsObject.droplongitude = dropAdd[4];

			jobsObject.arrEmpObjects = new ArrayList<EmpObject>();
			// Employee records start at index 4. A missing piece or field throws, the exception is
			// printed, and the partly filled object is still returned.
			for (int j = 0; j < jobsObject.noOfEmployeesintrip; j++) {

				String[] employeedetails = employeeArray[j + 4].split("~");
				EmpObject em = new EmpObject();
				em.EmployeeID = employeedetails[0];
				em.Name = employeedetails[1];
				em.Area = employeedetails[2];
				em.Subarea = employeedetails[3];
				em.DoorNo = employeedetails[4];
				em.latitude = employeedetails[5];
				em.longitude = employeedetails[6];
				em.OTP = employeedetails[7];
				em.gender = employeedetails[8];
				em.time = employeedetails[9];
				jobsObject.arrEmpObjects.add(em);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobsObject;

	}

}
