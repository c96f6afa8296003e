/*
 * Checks that HandlerClass.JobsList pulls only the TAP and TAD awards out of a stream of bracketed
 * records, in order. Each job's fields, its '~'-separated employees and its drop point must be
 * read into JobsObject and EmpObject. The last call checks that a newline before an award is
 * tolerated.
 */
package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;

import com.gardania.employeetransport.handler.HandlerClass;
import com.gardania.employeetransport.object.EmpObject;
import com.gardania.employeetransport.object.JobsObject;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerClassTest {

	@Test
	public void readsSeveralAwardsAndSkipsOtherRecords() {
		// The SR, TRP and LRP records are mixed in and must yield no jobs.
		ArrayList<JobsObject> jobs = HandlerClass.JobsList("[SR|220002|SFP|T1]"
				+ "[TAP|T100|1|Dec 16 2026  9:30AM|E1~Asha~Hill Road~Block A~12~17.41~78.41~1234~F~Dec 16 2026  9:00AM"
				+ "|E2~Ravi~Lake View~Block B~7~17.42~78.42~5678~M~Dec 16 2026  9:10AM|Office~Tower 2~x~17.5~78.5~Dec 16 2026 10:00AM|2]"
				+ "[TRP|T9][LRP|T100|E1]"
				+ "[TAD|T200|0|Dec 16 2026  6:00PM|E3~Mina~Park Street~Block C~4~17.43~78.43~9999~F~Dec 16 2026  6:40PM"
				+ "|Office~Tower 2~x~17.5~78.5~Dec 16 2026  6:30PM|1]");

		assertEquals(2, jobs.size());
		JobsObject pick = jobs.get(0);
		// The command id keeps its opening bracket.
		assertEquals("[TAP", pick.commanID);
		assertEquals("T100", pick.tripID);
		assertEquals("1", pick.vehicleType);
		assertEquals("Dec 16 2026  9:30AM", pick.startTime);
		assertEquals(2, pick.noOfEmployeesintrip);
		assertEquals(2, pick.arrEmpObjects.size());
		EmpObject ravi = pick.arrEmpObjects.get(1);
		// Fields land in order: id, name, area, subarea, door number, latitude, longitude, OTP,
		// gender, time.
		assertEquals("E2|Ravi|Lake View|Block B|7|17.42|78.42|5678|M|Dec 16 2026  9:10AM",
				ravi.EmployeeID + "|" + ravi.Name + "|" + ravi.Area + "|" + ravi.Subarea + "|" + ravi.DoorNo + "|"
						+ ravi.latitude + "|" + ravi.longitude + "|" + ravi.OTP + "|" + ravi.gender + "|" + ravi.time);
		assertEquals("E1", pick.arrEmpObjects.get(0).EmployeeID);
		// The drop's third field is skipped; area, subarea, coordinates and time are read.
		assertEquals("Office|Tower 2|17.5|78.5|Dec 16 2026 10:00AM", pick.area + "|" + pick.subarea + "|"
				+ pick.droplatitude + "|" + pick.droplongitude + "|" + pick.dropTime);

		JobsObject drop = jobs.get(1);
		assertEquals("[TAD", drop.commanID);
		assertEquals("T200", drop.tripID);
		assertEquals("0", drop.vehicleType);
		assertEquals(1, drop.arrEmpObjects.size());
		assertEquals("Mina", drop.arrEmpObjects.get(0).Name);
		assertEquals("Dec 16 2026  6:30PM", drop.dropTime);
		// A leading newline must not hide the award's trip id.
		assertEquals("T100", HandlerClass.JobsList("\n" + ServerMessagesTest.PICKUP).get(0).tripID);
	}
}
