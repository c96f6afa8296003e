package com.gardania.employeetransport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The test's side of the app's dispatch socket: listens on 127.0.0.1 at the app's fixed port 9000,
 * keeps all that the app writes and sends to the newest connection.
 */
public class DispatchPeer implements AutoCloseable {

	private final ServerSocket server;
	private final StringBuffer received = new StringBuffer();
	private volatile Socket device;

	public DispatchPeer() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 9000));
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					device = socket;
					Thread reader = new Thread(() -> read(socket));
					reader.setDaemon(true);
					reader.start();
				}
			} catch (IOException closed) {
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	private void read(Socket socket) {
		try (InputStream in = socket.getInputStream()) {
			byte[] buffer = new byte[2048];
			int n;
			while ((n = in.read(buffer)) != -1) {
				received.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
			}
		} catch (IOException closed) {
		}
	}

	/** All the app wrote so far. */
	public String received() {
		return received.toString();
	}

	/** Waits up to the time given for the app to write text containing the part; true when it did. */
	public boolean waitFor(String part, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!received.toString().contains(part)) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}

	/** Waits up to the time given for the app to connect; true when it did. */
	public boolean waitForDevice(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (device == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return device != null;
	}

	/** Writes a server message to the connected app. */
	public void send(String message) throws IOException {
		OutputStream out = device.getOutputStream();
		out.write(message.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	@Override
	public void close() throws IOException {
		server.close();
		if (device != null) {
			device.close();
		}
	}
}
