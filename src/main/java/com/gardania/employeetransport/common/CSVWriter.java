/*
 * Subclasses opencsv's CSVWriter, adding only a constructor that takes a Writer.
 */
package com.gardania.employeetransport.common;

import java.io.Writer;

public class CSVWriter extends au.com.bytecode.opencsv.CSVWriter {

	public CSVWriter(Writer writer) {
		super(writer);
	}
}
