/*
 * Collects device and driver settings from an XML document through SAX callbacks. characters
 * appends element text to tempStore, and endElement copies it into the public field that matches
 * the element's local name, ignoring case, then clears the buffer.
 */
package com.gardania.employeetransport.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReadFiles extends DefaultHandler

{
	/**
	 * Fields whose element is never read keep their defaults: null for the first eight and an
	 * empty string for the rest.
	 */
	public String IP = null, DeviceID = null, PinToCloseApp = null, PollingIntervalInSec = null, LogOutTimeInmin = null,
			SpeedLimit = null, DeviceShutdownTimeInmin = null, DeviceShutdownLogoutIgOFFInmin = null,
			DriverPinDetails = "", CabNo = "", BluetoothName = "", Host = "", DriverId = "", DriverName = "";
	/**
	 * Stays 0 if no Port element is read.
	 */
	public int Port;
	private String tempStore = "";


	public ReadFiles() // Constructor
	{

	}

	/**
	 * Every branch does the same thing: any opening tag clears the buffer, so text read before it
	 * is dropped.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase("IP")) {
			tempStore = "";
		} else if (localName.equalsIgnoreCase("UnitID")) {
			tempStore = "";
		} else if (localName.equalsIgnoreCase("PinToCloseApp")) {
			tempStore = "";
		} else {
			tempStore = "";
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("IP")) {
			// The 'IP:' label is removed, so 'IP:abc' becomes 'abc'; replace also removes any
			// later occurrence.
			if (tempStore.contains("IP:")) {
				IP = tempStore.replace("IP:", "");
			} else {
				IP = tempStore;
			}

		} else if (localName.equalsIgnoreCase("UnitID")) {

			DeviceID = tempStore;

		} else if (localName.equalsIgnoreCase("PinToCloseApp")) {
			PinToCloseApp = tempStore;

		} else if (localName.equalsIgnoreCase("Port")) {

			// Non-numeric text makes parseInt throw NumberFormatException out of the parse.
			Port = Integer.parseInt(tempStore);
		} else if (localName.equalsIgnoreCase("PollingIntervalInSec")) {
			PollingIntervalInSec = tempStore;
		} else if (localName.equalsIgnoreCase("LogOutTimeInmin")) {
			LogOutTimeInmin = tempStore;
		} else if (localName.equalsIgnoreCase("SpeedLimit")) {
			SpeedLimit = tempStore;
		} else if (localName.equalsIgnoreCase("DeviceShutdownTimeInmin")) {
			DeviceShutdownTimeInmin = tempStore;
		} else if (localName.equalsIgnoreCase("DeviceShutdownLogoutIgOFFInmin")) {
			DeviceShutdownLogoutIgOFFInmin = tempStore;
		} else if (localName.equalsIgnoreCase("No")) {
			CabNo = tempStore;
		} else if (localName.equalsIgnoreCase("BluetoothName")) {
			BluetoothName = tempStore;
		} else if (localName.equalsIgnoreCase("Host")) {
			Host = tempStore;
		} else if (localName.equalsIgnoreCase("DriverId")) {
			DriverId = tempStore;
		} else if (localName.equalsIgnoreCase("DriverName")) {
			DriverName = tempStore;
		}
		tempStore = "";
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Appends rather than assigns because a parser may deliver one element's text in several
		// chunks.
		tempStore += new String(ch, start, length);
	}

}
