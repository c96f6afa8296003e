/*
 * Checks ReadFiles, a SAX content handler, by running a namespace-aware parser over inline
 * configuration XML and reading the public fields it fills.
 */
package com.gardania.employeetransport.handler;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ReadFilesTest {

	/**
	 * Each call builds a new handler, so values never carry from one parse to the next.
	 */
	private ReadFiles read(String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		ReadFiles files = new ReadFiles();
		reader.setContentHandler(files);
		reader.parse(new InputSource(new StringReader(xml)));
		return files;
	}

	@Test
	public void readsEachFieldStripsIpPrefixAndIgnoresUnknown() throws Exception {
		// The Extra element has no field and must leave the others intact; the IP value loses its
		// "IP:" prefix, and Port comes back as the int 9100.
		ReadFiles files = read("<ConfigDtl>\n <IP>IP:10.0.0.5</IP>\n <Port>9100</Port>\n <UnitID>220007</UnitID>\n"
				+ " <No>TS09UB1234</No>\n <Extra>ignored</Extra>\n <PinToCloseApp>4321</PinToCloseApp>\n"
				+ " <PollingIntervalInSec>60</PollingIntervalInSec>\n <LogOutTimeInmin>30</LogOutTimeInmin>\n"
				+ " <SpeedLimit>80</SpeedLimit>\n <DeviceShutdownTimeInmin>5</DeviceShutdownTimeInmin>\n"
				+ " <DeviceShutdownLogoutIgOFFInmin>7</DeviceShutdownLogoutIgOFFInmin>\n"
				+ " <BluetoothName>BT1</BluetoothName>\n <Host>dispatch</Host>\n <DriverId>330001</DriverId>\n"
				+ " <DriverName>Ravi Kumar</DriverName>\n</ConfigDtl>");
		assertEquals("10.0.0.5", files.IP);
		assertEquals(9100, files.Port);
		assertEquals("220007", files.DeviceID);
		assertEquals("TS09UB1234", files.CabNo);
		assertEquals("4321", files.PinToCloseApp);
		assertEquals("60", files.PollingIntervalInSec);
		assertEquals("30", files.LogOutTimeInmin);
		assertEquals("80", files.SpeedLimit);
		assertEquals("5", files.DeviceShutdownTimeInmin);
		assertEquals("7", files.DeviceShutdownLogoutIgOFFInmin);
		assertEquals("BT1", files.BluetoothName);
		assertEquals("dispatch", files.Host);
		assertEquals("330001", files.DriverId);
		assertEquals("Ravi Kumar", files.DriverName);

		// A lowercase ip tag also fills IP, and a value without the prefix is kept whole.
		assertEquals("127.0.0.1", read("<ConfigDtl><ip>127.0.0.1</ip></ConfigDtl>").IP);
	}
}
