/*
 * Wraps a list of job records, which is created empty.
 */
package com.gardania.employeetransport.object;

import java.util.ArrayList;

public class TotalJobsDO {

	public ArrayList<JobsObject> alStoreJobsDOs = new ArrayList<JobsObject>();
}
