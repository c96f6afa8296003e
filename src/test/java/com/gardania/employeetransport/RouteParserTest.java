/*
 * Checks RouteParser on hand-built JSON in the Directions shape. leg builds one leg with a
 * distance, a duration and one step per encoded polyline. The test expects the first route's
 * points from all its steps in order, and distance and duration summed over the first route's legs
 * only.
 */
package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;

import com.gardania.employeetransport.handler.RouteParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RouteParser: the points of the steps' encoded polylines, and the first route's distance and duration.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteParserTest {

	/**
	 * For example leg(1000, 60, "??") gives
	 * {"distance":{"value":1000},"duration":{"value":60},"steps":[{"polyline":{"points":"??"}}]};
	 * a comma goes only before the second and later steps.
	 */
	private static String leg(int metres, int seconds, String... polylines) {
		StringBuilder steps = new StringBuilder();
		for (String points : polylines) {
			steps.append(steps.length() > 0 ? "," : "").append("{\"polyline\":{\"points\":\"").append(points).append("\"}}");
		}
		return "{\"distance\":{\"value\":" + metres + "},\"duration\":{\"value\":" + seconds + "},\"steps\":[" + steps + "]}";
	}

	@Test
	public void decodesPolylinesAndAddsUpTheFirstRoutesLegs() throws Exception {
		RouteParser parser = new RouteParser();
		List<List<HashMap<String, String>>> routes = parser.parse(new JSONObject("{\"routes\":["
				+ "{\"legs\":[" + leg(1000, 60, "_p~iF~ps|U_ulLnnqC_mqNvxq`@") + "," + leg(2500, 120, "_p~iF~ps|U") + "]},"
				+ "{\"legs\":[" + leg(9999, 999, "??") + "]}]}"));
		// Both routes come back as point lists.
		assertEquals(2, routes.size());
		List<HashMap<String, String>> path = routes.get(0);
		// Four points: three from the first leg's step and one from the second leg's, which equals
		// the first point as index 3 shows.
		assertEquals(4, path.size());
		assertEquals("38.5", path.get(0).get("lat"));
		assertEquals("-120.2", path.get(0).get("lng"));
		assertEquals("40.7", path.get(1).get("lat"));
		assertEquals("-120.95", path.get(1).get("lng"));
		assertEquals("43.252", path.get(2).get("lat"));
		assertEquals("-126.453", path.get(2).get("lng"));
		assertEquals("38.5", path.get(3).get("lat"));
		assertEquals("0.0", routes.get(1).get(0).get("lat"));
		// 3500 = 1000 + 2500 and 180 = 60 + 120; the second route's 9999 and 999 are not added.
		assertEquals(3500, parser.getDistance());
		assertEquals(180, parser.getDuration());
	}
}
