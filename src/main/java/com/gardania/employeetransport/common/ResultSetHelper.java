package com.gardania.employeetransport.common;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stores DB values in the form of string array
 * 
 * 
 */
public interface ResultSetHelper {

	String[] getColumnNames(final ResultSet aResultSet) throws SQLException;

	/**
	 * Unlike getColumnNames, reading values may also fail with IOException.
	 */
	String[] getColumnValues(final ResultSet aResultSet) throws SQLException,
			IOException;
}
