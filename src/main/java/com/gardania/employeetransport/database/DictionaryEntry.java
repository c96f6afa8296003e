/*
 * Mutable holder pairing a string key with a value of any type.
 */
package com.gardania.employeetransport.database;

public class DictionaryEntry {

	public String key;

	public Object value;

	public DictionaryEntry() {

	}

}
