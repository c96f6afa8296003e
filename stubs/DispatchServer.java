// Stand-in for the fleet's dispatch server: prints the device's requests, answers SO and stored requests, sends the operator's lines.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Usage: java stubs/DispatchServer.java [port] [operatorFile]
 * Messages for the device (replies and operator lines) are queued and sent one at a time: the app reads
 * what is waiting only right after it writes, and acts on one message per read, so the next goes out
 * after its next request.
 */
public class DispatchServer {

	static final List<String> STORED = List.of("SFP", "TSP", "LSP", "NSP", "NSD", "TEP", "TED", "JV", "DCE",
			"SFD", "RFP", "RFD", "TSD", "LED");
	static final ArrayDeque<String> queue = new ArrayDeque<>();
	static Socket device;
	static boolean unread;
	static int sends;
	static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
		if (args.length > 1) {
			for (String line : Files.readAllLines(Path.of(args[1]))) {
				give(line);
			}
		}
		new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				String line;
				while ((line = in.readLine()) != null) {
					give(line);
				}
			} catch (IOException e) {
			}
		}).start();
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("dispatch stand-in on 127.0.0.1:" + port);
		while (true) {
			Socket s = server.accept();
			System.out.println("device connected from port " + s.getPort());
			synchronized (queue) {
				device = s;
				unread = false;
				flush();
			}
			new Thread(() -> serve(s)).start();
		}
	}

	/** An operator's line, sent as is once a device is connected. */
	static void give(String line) {
		if (line.isBlank()) {
			return;
		}
		synchronized (queue) {
			queue.add(line);
			flush();
		}
	}

	/** Reads the requests of one connection: no line ends, each one ends at ']'. */
	static void serve(Socket s) {
		try {
			Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
			StringBuilder request = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) {
				request.append((char) c);
				if (c == ']') {
					handle(s, request.toString().trim());
					request.setLength(0);
				}
			}
		} catch (IOException e) {
		}
		System.out.println("connection from port " + s.getPort() + " closed");
	}

	static void handle(Socket s, String request) {
		System.out.println("<- " + request);
		String[] f = request.substring(request.indexOf('[') + 1, request.length() - 1).split("\\|", -1);
		int key = f[0].equals("TEP") || f[0].equals("TED") ? 3 : 2;
		// splitingOfSrs splits an acknowledgement on the device id, then reads the command and its key (trip id)
		String reply = f[0].equals("SO") && f.length > 1 ? "[RSO|" + f[1] + "]"
				: STORED.contains(f[0]) && f.length > key ? "[SR|" + f[1] + "|" + f[0] + "|" + f[key] + "]" : null;
		synchronized (queue) {
			// this write made the app read what was sent before it; let that read end before the next goes
			int mark = sends;
			timer.schedule(() -> {
				synchronized (queue) {
					if (reply != null) {
						queue.add(reply);
					}
					if (s == device && mark == sends) {
						unread = false;
					}
					flush();
				}
			}, 200, TimeUnit.MILLISECONDS);
		}
	}

	/** Sends the next queued message unless the device has not yet read the last one. Holds the queue's lock. */
	static void flush() {
		if (device == null || unread || queue.isEmpty()) {
			return;
		}
		String message = queue.poll();
		try {
			device.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
			device.getOutputStream().flush();
			System.out.println("-> " + message);
			unread = true;
			sends++;
		} catch (IOException e) {
			queue.addFirst(message);
			device = null;
		}
	}
}
