// Stand-in for the web directions service: answers each directions query with a straight route between its two points.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Usage: java stubs/DirectionsServer.java [port]   (default 9001)
 * GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng&sensor=false
 */
public class DirectionsServer {

	static final double SPEED_KMH = 30;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9001;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/maps/api/directions/json", DirectionsServer::answer);
		server.start();
		System.out.println("directions stand-in on http://127.0.0.1:" + port + "/maps/api/directions/");
	}

	static void answer(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> query = new HashMap<>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			double[] from = point(query.get("origin"));
			double[] to = point(query.get("destination"));
			body = route(from, to);
		} catch (RuntimeException e) {
			status = 400;
			body = "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
		}
		System.out.println(exchange.getRequestURI() + " -> " + status);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Only numeric "lat,lng" text is accepted; a place name, which the real Directions service
	 * accepts as origin or destination, gives HTTP 400 with INVALID_REQUEST here.
	 */
	static double[] point(String text) {
		String[] parts = text.split(",", -1);
		double lat = Double.parseDouble(parts[0].trim());
		double lng = parts.length == 2 ? Double.parseDouble(parts[1].trim()) : Double.NaN;
		if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) {
			throw new IllegalArgumentException(text);
		}
		return new double[] { lat, lng };
	}

	/**
	 * Always one route with one leg and one step: a straight line between the points, its length
	 * by the great-circle formula and its time at a fixed 30 km/h, where the real service follows
	 * roads.
	 */
	static String route(double[] from, double[] to) {
		int metres = (int) Math.round(haversine(from, to));
		int seconds = (int) Math.round(metres / (SPEED_KMH / 3.6));
		String distance = String.format(Locale.ROOT, "{\"value\":%d,\"text\":\"%.1f km\"}", metres, metres / 1000.0);
		String duration = String.format(Locale.ROOT, "{\"value\":%d,\"text\":\"%d mins\"}", seconds, Math.round(seconds / 60.0));
		String ends = "\"distance\":" + distance + ",\"duration\":" + duration + ",\"start_location\":" + location(from)
				+ ",\"end_location\":" + location(to);
		String step = "{\"polyline\":{\"points\":\"" + encode(from, to).replace("\\", "\\\\") + "\"}," + ends + "}";
		return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{" + ends + ",\"steps\":[" + step + "]}]}]}";
	}

	static String location(double[] p) {
		return String.format(Locale.ROOT, "{\"lat\":%s,\"lng\":%s}", p[0], p[1]);
	}

	static double haversine(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** The encoded polyline format: each coordinate as the delta from the last, x1e5, zigzag, 5-bit chunks + 63. */
	static String encode(double[]... points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			value(out, lat - lastLat);
			value(out, lng - lastLng);
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	static void value(StringBuilder out, long v) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}
}
