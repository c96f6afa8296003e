/*
 * Static helpers over a named private SharedPreferences file. Text values go in as plain strings.
 * The two object types are stored as Gson JSON under a key and read back into the same class.
 * Every write uses commit, so the value is on disk before the method returns, and a missing key
 * reads back as "" for text or null for objects.
 */
package com.gardania.employeetransport.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardania.employeetransport.object.StoredRequestsDO;
import com.gardania.employeetransport.object.TotalJobsDO;
import com.gardania.employeetransport.objects.KeyValue;
import com.google.gson.Gson;

/**
 * Text values and objects (as JSON) kept in the named SharedPreferences.
 */
public class SharedPrefUtils {

	private static SharedPreferences getPreferences(Context context, String prefName) {
		// MODE_PRIVATE limits the file to this app.
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	/**
	 * Gives "" when nothing is stored under the key.
	 */
	public static String getKeyValue(Context context, String prefName, String key) {
		return getPreferences(context, prefName).getString(key, "");
	}

	public static void setValue(Context context, String prefName, KeyValue keyValue) {
		// commit writes synchronously, so a getKeyValue called right after this sees the new
		// value.
		getPreferences(context, prefName).edit().putString(keyValue.key, keyValue.value).commit();
	}

	public static void clearValues(Context context, String prefName) {
		// Removes every key in that one preferences file, both text values and JSON objects.
		getPreferences(context, prefName).edit().clear().commit();
	}

	/**
	 * Kept as JSON text, so a later read needs the same StoredRequestsDO field layout.
	 */
	public static void saveObjectInPreference(Context context, String prefName, String key, StoredRequestsDO object) {
		saveJson(context, prefName, key, object);
	}

	public static StoredRequestsDO getObjectFromPreference(Context context, String prefName, String key) {
		return getJson(context, prefName, key, StoredRequestsDO.class);
	}

	public static void removeObjectInPreference(Context context, String prefName, String key) {
		// Removes any key, whether it holds an object or a text value.
		getPreferences(context, prefName).edit().remove(key).commit();
	}

	public static void saveJobsObjectInPreference(Context context, String prefName, String key, TotalJobsDO object) {
		saveJson(context, prefName, key, object);
	}

	public static TotalJobsDO getJobsObjectFromPreference(Context context, String prefName, String key) {
		return getJson(context, prefName, key, TotalJobsDO.class);
	}

	private static void saveJson(Context context, String prefName, String key, Object object) {
		// A new Gson instance on each call; the object is written as one JSON string.
		getPreferences(context, prefName).edit().putString(key, new Gson().toJson(object)).commit();
	}

	/**
	 * Gives null when nothing is stored under the key.
	 */
	private static <T> T getJson(Context context, String prefName, String key, Class<T> type) {
		String json = getPreferences(context, prefName).getString(key, null);
		// Gson throws when the stored text is not valid JSON for the given type.
		return json == null ? null : new Gson().fromJson(json, type);
	}
}
