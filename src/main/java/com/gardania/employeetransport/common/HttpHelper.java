package com.gardania.employeetransport.common;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Connection with Web server
 * 
 */
public class HttpHelper {

	private int TIMEOUT_CONNECT_MILLIS = 120000;

	/**
	 * 120000 - 5000 = 115000 ms, so the read timeout is 5 seconds shorter than the connect
	 * timeout.
	 */
	private int TIMEOUT_READ_MILLIS = TIMEOUT_CONNECT_MILLIS - 5000;

	/**
	 * Creates and returns the kind of HTTPUrlConnection depending on protocol
	 * 
	 * @param strURL
	 *            complete URL
	 * @param reqType
	 *            request method, e.g. GET or POST
	 * @return HttpURLConnection
	 * @throws IOException
	 */
	public HttpURLConnection getConnection(String strURL, String reqType)
			throws IOException {

		HttpURLConnection con = null;
		try {

			// Only spaces are percent-encoded; every other character is passed through unchanged.
			String strCustomUrl = strURL.replace(" ", "%20");

			URL url = new URL(strCustomUrl);

			// HttpsURLConnection extends HttpURLConnection, so con can hold either kind.
			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				con = https;
			} else {
				con = (HttpURLConnection) url.openConnection();
			}

			con.setDoInput(true);
			// The method name is compared ignoring case; output is enabled only for POST.
			if (reqType.equalsIgnoreCase("POST"))
				con.setDoOutput(true);
			else
				con.setDoOutput(false);
			con.setRequestMethod(reqType);

			if (reqType.equalsIgnoreCase("POST"))
				con.setRequestProperty("Content-Type",
						"text/xml; charset=UTF-8");

			con.setConnectTimeout(TIMEOUT_CONNECT_MILLIS);
			con.setReadTimeout(TIMEOUT_READ_MILLIS);

		} catch (MalformedURLException e) {

			// A malformed URL gives a null connection, while IOException from openConnection
			// reaches the caller.
			e.printStackTrace();
		}

		return con;
	}

	/**
	 * 
	 * @param strPostURL
	 *            URL to post to
	 * @param reqXML
	 *            body to post, may be null
	 * @return InputStream of the Server response
	 */
	public InputStream sendPOSTRequest(String strPostURL, String reqXML) {
		if (strPostURL == null)
			return null;

		HttpURLConnection con = null;
		InputStream is = null;
		DataOutputStream dout = null;

		try {
			con = getConnection(strPostURL, "POST");

			// A null connection means the URL was malformed.
			if (con == null)
				return null;

			con.connect();

			// With a null body the POST is sent with no content.
			if (reqXML != null) {
				dout = new DataOutputStream(con.getOutputStream());
				dout.write(reqXML.getBytes("UTF-8"));
				dout.flush();
			}

			is = con.getInputStream();

		} catch (Exception ex) {
			ex.printStackTrace();
			is = null;
		} finally {
			// Only the writer is closed; the caller reads from the returned stream.
			if (dout != null) {
				try {
					dout.close();
				} catch (Exception exDouts) {
				}

			}
		}
		return is;
	}

	/**
	 * 
	 * @param strGetURL
	 *            URL to request
	 * @return InputStream of the Server response
	 */
	public InputStream sendGETRequest(String strGetURL) {
		InputStream is = null;
		HttpURLConnection con = null;
		try {

			// A null URL throws inside getConnection and is caught below, so the result is null.
			con = getConnection(strGetURL, "GET");
			if (con != null) {
				con.connect();
				int resCode = con.getResponseCode();
				// Any status other than 200 returns null, the same result as a network failure.
				if (resCode == 200)
					is = con.getInputStream();
				else
					con.disconnect();
			} else
				is = null;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return is;
	}

}
