/*
 * String key and value pair with an optional type code, where -1 means no type was given, as with
 * the one- and two-argument constructors.
 */
package com.gardania.employeetransport.objects;

public class KeyValue {

	public String key = "";

	public String value = "";

	public int dataType = -1;

	public KeyValue() {

	}

	public KeyValue(String k, String v) {
		key = k;
		value = v;
	}

	public KeyValue(String k, String v, int dataType) {
		key = k;
		value = v;
		this.dataType = dataType;
	}

	private String temp = "";

}
