/*
 * Wraps a list of stored key and request pairs, which starts empty.
 */
package com.gardania.employeetransport.object;

import java.util.ArrayList;

public class StoredRequestsDO {

	public ArrayList<StoringDO> alStoringDOs = new ArrayList<StoringDO>();
}
