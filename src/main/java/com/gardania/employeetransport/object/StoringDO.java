/*
 * Pairs a key string with a request string, both empty by default.
 */
package com.gardania.employeetransport.object;

public class StoringDO {

	public String Key = "";
	public String Request = "";

}
