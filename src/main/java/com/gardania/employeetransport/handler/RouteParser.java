package com.gardania.employeetransport.handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a directions answer into routes, each a list of points with "lat" and "lng" as text.
 */
public class RouteParser {

	private int distance = 0, duration = 0;

	public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		JSONArray jRoutes = jObject.getJSONArray("routes");
		for (int i = 0; i < jRoutes.length(); i++) {
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			for (int j = 0; j < jLegs.length(); j++) {
				JSONObject jLeg = jLegs.getJSONObject(j);
				// the first route is the one drawn, so its legs give the distance and duration
				if (i == 0) {
					distance += jLeg.getJSONObject("distance").getInt("value");
					duration += jLeg.getJSONObject("duration").getInt("value");
				}
				JSONArray jSteps = jLeg.getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					decodePoly(jSteps.getJSONObject(k).getJSONObject("polyline").getString("points"), path);
				}
			}
			routes.add(path);
		}
		return routes;
	}

	/**
	 * Metres.
	 */
	public int getDistance() {
		return distance;
	}

	/**
	 * Seconds.
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * Adds the points of an encoded polyline (the published polyline algorithm) to path.
	 */
	private void decodePoly(String encoded, List<HashMap<String, String>> path) {
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			HashMap<String, String> point = new HashMap<String, String>();
			point.put("lat", Double.toString(lat / 1E5));
			point.put("lng", Double.toString(lng / 1E5));
			path.add(point);
		}
	}
}
